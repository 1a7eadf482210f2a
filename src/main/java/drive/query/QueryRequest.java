/*
 * Holds the parameters of a Drive query (filter, page token, sort order, collection names, trash
 * and space options). It writes them into a Parcel as tagged fields, which QueryRequestCreator
 * reads back. The field ids written here must match the creator's switch cases, and id 2 is used
 * by neither.
 */
package drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveSpace;

import app.drive.query.QueryScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class QueryRequest extends parcels.AbstractSafeParcelable{
  public final QueryScope filter;
  public final String pageToken;
  public final SortOrder sortOrder;
  public final List<String> collectionNames;
  public final boolean includeTrashed;
  public final List<DriveSpace> spaces;
  public final boolean includeAll;
  
  // always throws
  public QueryRequest(){
    throw null;
  }
  public QueryRequest(QueryScope filter,String pageToken,SortOrder sortOrder,List<String> collectionNames,
      boolean includeTrashed,ArrayList<DriveSpace>spaces,boolean includeAll){
    this.filter=filter;
    this.pageToken=pageToken;
    this.sortOrder=sortOrder;
    this.collectionNames=collectionNames;
    this.includeTrashed=includeTrashed;
    this.spaces=spaces;
    this.includeAll=includeAll;
  }
  @Override
  public final String toString(){
    // Formats with Locale.US so the output does not vary with the device locale. Collection names
    // and both booleans are left out.
    return String.format(Locale.US,"Query[%s,%s,PageToken=%s,Spaces=%s]",filter,sortOrder,pageToken,spaces);
  }
  @Override
  public final void writeToParcel(Parcel dest,int flags){
    // beginObjectHeader returns the header position, which finishObjectHeader needs to fill in the
    // object's length after all fields are written.
    int size=safeparcel.SafeParcelWriter.beginObjectHeader(dest,20293);
    safeparcel.SafeParcelWriter.writeParcelable(dest,1,filter,flags);
    safeparcel.SafeParcelWriter.writeString(dest,3,pageToken);
    safeparcel.SafeParcelWriter.writeParcelable(dest,4,sortOrder,flags);
    safeparcel.SafeParcelWriter.writeStringList(dest,5,collectionNames);
    safeparcel.SafeParcelWriter.writeBoolean(dest,6,includeTrashed);
    safeparcel.SafeParcelWriter.writeTypedList(dest,7,spaces);
    safeparcel.SafeParcelWriter.writeBoolean(dest,8,includeAll);
    safeparcel.SafeParcelWriter.finishObjectHeader(dest,size);
  }
  public static final Parcelable.Creator<QueryRequest> CREATOR=new QueryRequestCreator();
}
