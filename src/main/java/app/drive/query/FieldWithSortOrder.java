/*
 * Names a field to sort on and whether the order is ascending; the two are parceled as id 1 (the
 * name) and id 2 (the flag).
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class FieldWithSortOrder extends u3.a_2 {
    public static final Parcelable.Creator<FieldWithSortOrder> CREATOR = new FieldWithSortOrderCreator();
    public final boolean ascending;
    public final String fieldName;

    public FieldWithSortOrder(String fieldName, boolean ascending) {
        this.fieldName = fieldName;
        this.ascending = ascending;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int q = b1.a_2.q(dest, 20293);
        b1.a_2.l(dest, 1, this.fieldName);
        b1.a_2.e(dest, 2, this.ascending);
        b1.a_2.r(dest, q);
    }

    @Override
    public final String toString() {
        // Locale.US fixes the formatting; for example ("title", true) gives
        // FieldWithSortOrder[title ASC], and false gives DESC.
        return String.format(Locale.US, "FieldWithSortOrder[%s %s]", new Object[]{this.fieldName, this.ascending ? "ASC" : "DESC"});
    }
}
