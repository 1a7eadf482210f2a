/*
 * Reads a FieldWithSortOrder from a parcel by looping over tagged fields up to the bound p, taking
 * id 1 as the field name and id 2 as the ascending flag.
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

public final class FieldWithSortOrderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = u3.b_2.p(parcel);
        String str = null;
        // Stays false when id 2 is absent, so such an entry sorts descending; a missing name stays
        // null.
        boolean z = false;
        while (parcel.dataPosition() < p) {
            int readInt = parcel.readInt();
            switch ((char) readInt) {
                case 1:
                    str = u3.b_2.d(parcel, readInt);
                    break;
                case 2:
                    z = u3.b_2.j(parcel, readInt);
                    break;
                default:
                    u3.b_2.o(parcel, readInt);
                    break;
            }
        }
        u3.b_2.i(parcel, p);
        return new FieldWithSortOrder(str, z);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FieldWithSortOrder[i];
    }
}
