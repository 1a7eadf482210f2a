/*
 * Immutable pair of strings carried in a Parcel. writeToParcel writes field 1 as first and field 2
 * as second between the calls to q and r, and CREATOR reads them back through PairCreator.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import parcelwriter.SafeParcelWriter;
import safeparcel.AbstractSafeParcelable;

public final class PairParcel extends AbstractSafeParcelable {

    public final String first;

    public final String second;

    public static final Parcelable.Creator<PairParcel> CREATOR = new PairCreator();

    public PairParcel(String first,
               String second) {
        this.first = first;
        this.second = second;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 20293 marks the start of the object header
        int pos = SafeParcelWriter.q(dest, 20293);
        // Field ids 1 and 2 must match PairCreator's case labels, or both strings come back null.
        SafeParcelWriter.l(dest, 1, this.first);
        SafeParcelWriter.l(dest, 2, this.second);
        SafeParcelWriter.r(dest, pos);
    }
}
