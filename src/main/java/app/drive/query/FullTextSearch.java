/*
 * A filter holding a search string, parceled as id 1 and shown through v.
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullTextSearch extends Filter {
    public static final Parcelable.Creator<FullTextSearch> CREATOR = new FullTextSearchCreator();
    public final String text;

    public FullTextSearch(String str) {
        // May be null when FullTextSearchCreator reads a parcel without id 1.
        this.text = str;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int q = b1.a_2.q(dest, 20293);
        b1.a_2.l(dest, 1, this.text);
        b1.a_2.r(dest, q);
    }

    @Override
    public final String v(m2.g_2 visitor) {
        String str = this.text;
        // For the text "milk" this gives fullTextSearch(milk), so toString shows
        // Filter[fullTextSearch(milk)].
        return String.format("fullTextSearch(%s)", new Object[]{str});
    }
}
