/*
 * Builds an x_2 from a parcel without keeping any field: every tag read before the bound p goes to
 * u3.b_2.o, and the x_2 is made with no arguments.
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import app.drive.query.x_2;

public final class NoOpFilterCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = u3.b_2.p(parcel);
        while (parcel.dataPosition() < p) {
            u3.b_2.o(parcel, parcel.readInt());
        }
        u3.b_2.i(parcel, p);
        return new x_2();
    }

    @Override
    public final Object[] newArray(int i) {
        return new x_2[i];
    }
}
