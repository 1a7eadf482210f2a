/*
 * Rebuilds a FullTextSearch by reading tagged fields until the bound p; a tag whose low 16 bits
 * equal 1 supplies the text, and every other tag goes to u3.b_2.o.
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullTextSearchCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = u3.b_2.p(parcel);
        String str = null;
        while (parcel.dataPosition() < p) {
            int readInt = parcel.readInt();
            if (((char) readInt) != 1) {
                u3.b_2.o(parcel, readInt);
            } else {
                str = u3.b_2.d(parcel, readInt);
            }
        }
        u3.b_2.i(parcel, p);
        return new FullTextSearch(str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FullTextSearch[i];
    }
}
