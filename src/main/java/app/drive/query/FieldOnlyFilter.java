/*
 * A filter that names one field, taken from a MetadataBundle, with no operator or value. Only the
 * bundle is parceled, under id 1, and field is recomputed from it by the constructor on both
 * sides.
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public final class FieldOnlyFilter extends Filter {
    public static final Parcelable.Creator<FieldOnlyFilter> CREATOR = new FieldOnlyFilterCreator();
    public final MetadataBundle bundle;
    public final c4.b_2<?> field;

    public FieldOnlyFilter(MetadataBundle metadataBundle) {
        this.bundle = metadataBundle;
        this.field = j0.b_2.f(metadataBundle);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int q = b1.a_2.q(dest, 20293);
        b1.a_2.k(dest, 1, this.bundle, flags);
        b1.a_2.r(dest, q);
    }

    @Override
    public final String v(m2.g_2 visitor) {
        // Prints only the field name, for example fieldOnly(title).
        return String.format("fieldOnly(%s)", new Object[]{this.field.getName()});
    }
}
