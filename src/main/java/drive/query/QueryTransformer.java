/*
 * Turns a Request into its string form, for types that are also marked safe-parcelable.
 */
package drive.query;

import app.db.Request;

public interface QueryTransformer extends parcels.SafeParcelableMarker{
  public abstract String toRequestString(Request request);
}
