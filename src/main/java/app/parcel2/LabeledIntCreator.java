/*
 * Rebuilds a LabeledIntParcel from the layout its writeToParcel produces. A loop reads each
 * field's int header and dispatches on its low 16 bits: field 1 fills label, field 2 fills count,
 * and any other id is passed to o.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class LabeledIntCreator implements Parcelable.Creator<LabeledIntParcel> {
  @Override
  public LabeledIntParcel createFromParcel(Parcel parcel) {
    int l = SafeParcelReader.p(parcel);
    int count = 0;
    String label = null;
    // The value from p is the loop's end position; a field absent from the parcel leaves label
    // null or count 0.
    while (parcel.dataPosition() < l) {
      int pos = parcel.readInt();
      switch ((char)pos) {
        case 1:
          label = SafeParcelReader.d(parcel, pos);
          break;
        case 2:
          count = SafeParcelReader.l(parcel, pos);
          break;
        default:
          SafeParcelReader.o(parcel, pos);
          break;
      }
    }
    SafeParcelReader.i(parcel, l);
    return new LabeledIntParcel(label, count);
  }

  @Override
  public LabeledIntParcel[] newArray(int i) {
    return new LabeledIntParcel[i];
  }
}
