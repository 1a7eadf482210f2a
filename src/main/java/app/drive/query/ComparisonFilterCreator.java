/*
 * Rebuilds a ComparisonFilter from a parcel by reading tagged fields until the bound p. Id 1 is
 * kept as the operator and id 2 as the bundle, and both go to the public constructor, so
 * valueField is derived again.
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import app.drive.query.v_2;

public final class ComparisonFilterCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = u3.b_2.p(parcel);
        v_2 operator = null;
        MetadataBundle metadataBundle = null;
        while (parcel.dataPosition() < p) {
            int readInt = parcel.readInt();
            // The cast keeps the low 16 bits of the int as the field id. A repeated id overwrites
            // the earlier value, and an absent id leaves its variable null.
            switch ((char) readInt) {
                case 1:
                    operator = (v_2) u3.b_2.c(parcel, readInt, v_2.CREATOR);
                    break;
                case 2:
                    metadataBundle = (MetadataBundle) u3.b_2.c(parcel, readInt, MetadataBundle.CREATOR);
                    break;
                default:
                    u3.b_2.o(parcel, readInt);
                    break;
            }
        }
        u3.b_2.i(parcel, p);
        return new ComparisonFilter<>(operator, metadataBundle);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ComparisonFilter[i];
    }
}
