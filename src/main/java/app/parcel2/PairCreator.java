/*
 * Rebuilds a PairParcel from the layout its writeToParcel produces. A loop reads each field's int
 * header and dispatches on its low 16 bits: field 1 fills first, field 2 fills second, and any
 * other id is passed to o.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class PairCreator implements Parcelable.Creator<PairParcel> {
  @Override
  public PairParcel createFromParcel(Parcel parcel) {
    int l = SafeParcelReader.p(parcel);
    String first = null;
    String second = null;
    // The value from p is the loop's end position; a string absent from the parcel stays null.
    while (parcel.dataPosition() < l) {
      int pos = parcel.readInt();
      switch ((char)pos) {
        case 1:
          first = SafeParcelReader.d(parcel, pos);
          break;
        case 2:
          second = SafeParcelReader.d(parcel, pos);
          break;
        default:
          SafeParcelReader.o(parcel, pos);
          break;
      }
    }
    SafeParcelReader.i(parcel, l);
    return new PairParcel(first, second);
  }

  @Override
  public PairParcel[] newArray(int i) {
    return new PairParcel[i];
  }
}
