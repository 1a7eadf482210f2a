/*
 * Rebuilds a QueryRequest from a Parcel by reading tagged fields up to the object's end position
 * and mapping each field id to a constructor argument.
 */
package drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveSpace;

import app.drive.query.QueryScope;

import java.util.ArrayList;

public final class QueryRequestCreator implements Parcelable.Creator{
  @Override
  public final Object createFromParcel(Parcel parcel){
    // Returns the position where this object's data ends, and the loop stops there.
    int size = parcels.SafeParcelReader.validateObjectHeader(parcel);
    // Fields absent from the parcel keep these defaults, so a parcel with no spaces entry gives
    // null spaces, and missing flags stay false.
    QueryScope filter = null;
    String string = null;
    SortOrder order = null;
    ArrayList list = null;
    boolean includeTrashed = false;
    ArrayList spaces = null;
    boolean includeAll = false;
    while (parcel.dataPosition() < size) {
      int readInt = parcel.readInt();
      // The char cast keeps the low 16 bits of the header as the field id. If an id appears twice,
      // the later value wins.
      switch ((char) readInt) {
          case 1: {
              filter = parcels.SafeParcelReader.createParcelable(parcel, readInt, QueryScope.CREATOR);
              break;
          }
          case 3: {
              string = parcels.SafeParcelReader.createString(parcel, readInt);
              break;
          }
          case 4: {
              order = parcels.SafeParcelReader.createParcelable(parcel, readInt, SortOrder.CREATOR);
              break;
          }
          case 5: {
              list = parcels.SafeParcelReader.createStringList(parcel, readInt);
              break;
          }
          case 6: {
              includeTrashed = parcels.SafeParcelReader.readBoolean(parcel, readInt);
              break;
          }
          case 7: {
              spaces = parcels.SafeParcelReader.createTypedList(parcel, readInt, DriveSpace.CREATOR);
              break;
          }
          case 8: {
              includeAll = parcels.SafeParcelReader.readBoolean(parcel, readInt);
              break;
          }
          default: {
              // Skips any id without a case, including 2, so parcels that carry extra fields still
              // parse.
              parcels.SafeParcelReader.skipUnknownField(parcel, readInt);
              break;
          }
      }
    }
    // Checks that reading stopped exactly at the object's end.
    parcels.SafeParcelReader.ensureAtEnd(parcel, size);
    return new QueryRequest(filter, string, order, list, includeTrashed, spaces, includeAll);
  }
  @Override
  public final Object[] newArray(int size){
    return new QueryRequest[size];
  }
}
