package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation in synchronisation: sent to the server as "duid", stored in
 * SLILASTMODIFIEDBY of items other devices changed, and shown so that other devices can add this
 * one as a member. Made once at random and kept in the sync preferences, so it stays the same until
 * the app's data is cleared.
 */
public final class DeviceIdHelper {
    private static String deviceId;

    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences("ixtavel_shoppinglist_sync", Context.MODE_PRIVATE);
            String id = prefs.getString("device_uid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_uid", id).commit();
            }
            deviceId = id;
        }
        return deviceId;
    }
}
