/*
 * Reads a FieldOnlyFilter back from a parcel: id 1 becomes the bundle and every other id goes to
 * u3.b_2.o, so a parcel without id 1 yields a filter built from a null bundle.
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public final class FieldOnlyFilterCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = u3.b_2.p(parcel);
        MetadataBundle metadataBundle = null;
        while (parcel.dataPosition() < p) {
            int readInt = parcel.readInt();
            // The char cast compares only the low 16 bits of the int against id 1.
            if (((char) readInt) != 1) {
                u3.b_2.o(parcel, readInt);
            } else {
                metadataBundle = (MetadataBundle) u3.b_2.c(parcel, readInt, MetadataBundle.CREATOR);
            }
        }
        u3.b_2.i(parcel, p);
        return new FieldOnlyFilter(metadataBundle);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FieldOnlyFilter[i];
    }
}
