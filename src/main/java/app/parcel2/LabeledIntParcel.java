/*
 * Immutable label-and-count value carried in a Parcel. writeToParcel writes field 1 as the label
 * string and field 2 as the int count between the calls to q and r, and CREATOR reads them back
 * through LabeledIntCreator.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import parcelwriter.SafeParcelWriter;
import safeparcel.AbstractSafeParcelable;

public final class LabeledIntParcel extends AbstractSafeParcelable {

    public final String label;

    public final int count;

    public LabeledIntParcel(String label,
               int count) {
        this.label = label;
        this.count = count;
    }

    public static final Parcelable.Creator<LabeledIntParcel> CREATOR = new LabeledIntCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 20293 marks the start of the object header
        int pos = SafeParcelWriter.q(dest, 20293);
        // Field ids 1 and 2 must match LabeledIntCreator's case labels, or the values come back as
        // null and 0.
        SafeParcelWriter.l(dest, 1, this.label);
        SafeParcelWriter.i(dest, 2, this.count);
        SafeParcelWriter.r(dest, pos);
    }
}
