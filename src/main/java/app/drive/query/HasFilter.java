/*
 * A filter over one field whose name and value both come from the MetadataBundle. Only the bundle
 * is parceled, as id 1, and field is derived from it again in the constructor.
 */
package app.drive.query;

import android.os.Parcel;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public final class HasFilter<T> extends Filter {
    public static final HasFilterCreator CREATOR = new HasFilterCreator();
    public final MetadataBundle bundle;
    public final c4.b_2<T> field;

    public HasFilter(MetadataBundle metadataBundle) {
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
        c4.b_2<T> field = this.field;
        // Reads the value stored in the bundle's i member, giving has(name,value).
        T value = field.a(this.bundle.i);
        return String.format("has(%s,%s)", new Object[]{field.getName(), value});
    }
}
