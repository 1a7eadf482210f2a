package app.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ixtavel.android.shoppinglist.R;

import app.data.ListsContract;
import z.q_2;

public final class SyncNotifier {
    /**
     * Notification id 1 is reused, so each sync replaces the earlier notice instead of stacking.
     * Does nothing when the user turned the preference off; it defaults to on.
     */
    public static void showSyncNotification(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkbox_preference_show_notification_for_synchronization", true)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            System.currentTimeMillis();
            Intent intent = new Intent("android.intent.action.VIEW", ListsContract.CONTENT_URI);
            PendingIntent contentIntent = null;
            // Android 12 (API 31) and later demand an explicit mutability flag on every
            // PendingIntent.
            if (Build.VERSION.SDK_INT < 31) {
                contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            } else if (Build.VERSION.SDK_INT >= 31) {
                // FLAG_IMMUTABLE
                contentIntent = PendingIntent.getActivity(context, 0, intent, 67108864);
            }
            q_2 mBuilder = new q_2(context, null);
            mBuilder.c();
            mBuilder.o.defaults = -1;
            mBuilder.o.flags |= 1;
            mBuilder.e = q_2.b(context.getString(R.string.synchronization_shoppinglist_updated_data_general));
            mBuilder.f = q_2.b(context.getString(R.string.synchronization_shoppinglist_updated_data_lists_subtitle));
            mBuilder.o.icon = R.drawable.iconsl_2;
            mBuilder.o.tickerText = q_2.b(context.getString(R.string.synchronization_shoppinglist_updated_data_general));
            mBuilder.g = contentIntent;
            notificationManager.notify(1, mBuilder.a());
        }
    }
}
