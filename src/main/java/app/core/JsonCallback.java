/*
 * Callback interface with one method that receives a JSONObject.
 */
package app.core;

import org.json.JSONObject;

public interface JsonCallback {
  void onJson(JSONObject param);
}
