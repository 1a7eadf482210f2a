/*
 * Holds a list of field sort orders plus an ascending flag. They are written into a Parcel as
 * fields 1 and 2 and read back by SortOrderCreator.
 */
package drive.query;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.drive.query.FieldWithSortOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SortOrder extends parcels.AbstractSafeParcelable{
  public final List<FieldWithSortOrder>orders;
  public final boolean ascending;
  public SortOrder(ArrayList<FieldWithSortOrder>orders,boolean ascending){
    this.orders=orders;
    this.ascending=ascending;
  }
  @Override
  public final String toString(){
    // Joins the orders with commas, so entries a and b with ascending true print as SortOrder[a,b,
    // true].
    return String.format(Locale.US,"SortOrder[%s, %s]",TextUtils.join(",",orders),ascending);
  }
  @Override
  public final void writeToParcel(Parcel dest,int flags){
    int size=safeparcel.SafeParcelWriter.beginObjectHeader(dest,20293);
    safeparcel.SafeParcelWriter.writeTypedList(dest,1,orders);
    safeparcel.SafeParcelWriter.writeBoolean(dest,2,ascending);
    safeparcel.SafeParcelWriter.finishObjectHeader(dest,size);
  }
  public static final Parcelable.Creator<SortOrder> CREATOR=new SortOrderCreator();
}
