/*
 * Posts a notification after a sync unless the user has turned this off in settings; tapping it
 * opens ListsContract.SUMMARY_URI with a VIEW intent. On API 26 and later the channel is created
 * on each call, and the notification always uses id 1.
 */
package app.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixtavel.android.shoppinglist.R;

import androidx.core.app.NotificationCompat;

import app.data.ListsContract;

public final class SyncNotifier {
    public static void showSyncNotification(Context context) {
        // The preference defaults to true, so notifications show until the user clears the
        // checkbox.
        if (context.getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE).getBoolean("checkbox_preference_show_notification_for_synchronization", true)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            System.currentTimeMillis();
            Intent intent = new Intent("android.intent.action.VIEW", ListsContract.SUMMARY_URI);
            PendingIntent contentIntent = null;
            // From API 31 a PendingIntent must declare its mutability, so the flag is added only
            // there; earlier releases get 0.
            if (Build.VERSION.SDK_INT < 31) {
                contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            } else if (Build.VERSION.SDK_INT >= 31) {
                // FLAG_IMMUTABLE
                contentIntent = PendingIntent.getActivity(context, 0, intent, 67108864);
            }
            // Android 8 (API 26) and later post no notification without a channel.
            if (Build.VERSION.SDK_INT >= 26) {
                // Creating a channel whose id already exists makes no second channel, so repeating
                // this call each time is allowed.
                notificationManager.createNotificationChannel(new NotificationChannel("sync", context.getString(R.string.progress_bar_synchronization), NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "sync");
            // Tapping the notification also dismisses it.
            mBuilder.setAutoCancel(true);
            // DEFAULT_ALL; it also sets FLAG_SHOW_LIGHTS
            mBuilder.setDefaults(-1);
            mBuilder.setContentTitle(context.getString(R.string.synchronization_shoppinglist_updated_data_general));
            mBuilder.setContentText(context.getString(R.string.synchronization_shoppinglist_updated_data_lists_subtitle));
            mBuilder.setSmallIcon(R.drawable.iconsl_2);
            mBuilder.setTicker(context.getString(R.string.synchronization_shoppinglist_updated_data_general));
            mBuilder.setContentIntent(contentIntent);
            // Posting with the same id replaces an earlier sync notification still on screen
            // instead of adding another.
            notificationManager.notify(1, mBuilder.build());
        }
    }
}
