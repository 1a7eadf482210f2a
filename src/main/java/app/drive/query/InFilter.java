/*
 * A contains-style filter whose field holds a collection. The bundle is parceled as id 1, and
 * collectionField is derived from it again on construction.
 */
package app.drive.query;

import android.os.Parcel;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.Collection;

public final class InFilter<T> extends Filter {
    public static final InFilterCreator CREATOR = new InFilterCreator();
    public final c4.d_2<T> collectionField;
    public final MetadataBundle bundle;

    public InFilter(MetadataBundle metadataBundle) {
        this.bundle = metadataBundle;
        // The cast throws ClassCastException when the derived field is not a c4.d_2.
        this.collectionField = (c4.d_2) j0.b_2.f(metadataBundle);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int q = b1.a_2.q(dest, 20293);
        b1.a_2.k(dest, 1, this.bundle, flags);
        b1.a_2.r(dest, q);
    }

    @Override
    public final String v(m2.g_2 visitor) {
        c4.c_2 field = this.collectionField;
        // Shows only the first element the collection's iterator returns; an empty collection
        // makes next() throw NoSuchElementException.
        Object next = ((Collection) field.a(this.bundle.i)).iterator().next();
        return String.format("contains(%s,%s)", new Object[]{field.a, next});
    }
}
