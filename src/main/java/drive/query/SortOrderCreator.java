/*
 * Rebuilds a SortOrder from a Parcel by reading tagged fields up to the object's end.
 */
package drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import app.drive.query.FieldWithSortOrder;

import java.util.ArrayList;

public final class SortOrderCreator implements Parcelable.Creator{
  @Override
  public final Object createFromParcel(Parcel parcel){
    int size = parcels.SafeParcelReader.validateObjectHeader(parcel);
    ArrayList list = null;
    // Missing fields stay null and false, so an empty object gives a SortOrder with a null list.
    boolean ascending = false;
    while (parcel.dataPosition() < size) {
      int readInt = parcel.readInt();
      // Id 1 is the typed list of field orders and id 2 is the flag. Other ids are skipped, and a
      // repeated id keeps the last value read.
      switch ((char) readInt) {
          case 1: {
              list = parcels.SafeParcelReader.createTypedList(parcel, readInt, FieldWithSortOrder.CREATOR);
              break;
          }
          case 2: {
              ascending = parcels.SafeParcelReader.readBoolean(parcel, readInt);
              break;
          }
          default: {
              parcels.SafeParcelReader.skipUnknownField(parcel, readInt);
              break;
          }
      }
    }
    parcels.SafeParcelReader.ensureAtEnd(parcel, size);
    return new SortOrder(list, ascending);
  }
  @Override
  public final Object[] newArray(int size){
    return new SortOrder[size];
  }
}
