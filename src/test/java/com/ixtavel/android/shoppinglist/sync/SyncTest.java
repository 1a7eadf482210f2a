/*
 * Tests synchronisation end to end under Robolectric against a local SyncServer that each test
 * starts and the After method stops. One installation plays both devices: deviceASendsParty stores
 * a list, names device-B as a member and syncs from the devices screen, clearData wipes lists and
 * members, and deviceBSyncs then fetches with B's id through RemoteSyncClient into the same
 * provider. Sync settings live in the "FFShoppingListSettings" preferences, which tests change
 * before a sync to switch the alarm, the Wi-Fi check or sync on start. A sync started from a
 * screen runs only once runStartedSync is called, and the main looper is then idled before
 * assertions.
 */
package com.ixtavel.android.shoppinglist.sync;

import static com.ixtavel.android.shoppinglist.TestData.addItem;
import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.findFirst;
import static com.ixtavel.android.shoppinglist.TestData.pointSyncAt;
import static com.ixtavel.android.shoppinglist.TestData.runStartedSync;
import static com.ixtavel.android.shoppinglist.TestData.resolver;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemsListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.sync.MembersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.data.ListItemsContract;
import app.data.ListsContract;
import app.data.MembersContract;
import app.sync.DeviceIdHelper;
import app.sync.RemoteSyncClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONObject;
import syncserver.SyncServer;

/** Synchronisation through the local sync server (J47), on start (J13) and from the items screen (J31). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Settings are written with commit rather than apply, so each value is stored before the
     * screen or sync that reads it starts.
     */
    static SharedPreferences settings() {
        return app().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
    }

    /**
     * Port 0 lets the system pick a free port; pointSyncAt points the app's sync at that server
     * and returns the base URL that deviceBSyncs and serverAnswerFor add a duid query to.
     */
    static String startServer() throws IOException {
        return pointSyncAt(SyncServer.start(0));
    }

    /** Syncs from the devices screen's refresh button and lets the results reach the screen. */
    static MembersActivity syncFromDevicesScreen() {
        // setup creates, starts and resumes the devices screen before its refresh button is
        // clicked.
        final MembersActivity screen = Robolectric.buildActivity(MembersActivity.class).setup().get();
        screen.findViewById(R.id.body_refresh).performClick();
        // The click only starts the sync; runStartedSync runs it, and idling the main looper then
        // runs whatever the sync posted back to the main thread before the caller asserts.
        runStartedSync();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * A member row names another device by title and id; the first test shows that naming device-B
     * this way is what lets device B later fetch the list.
     */
    static void addMember(String title, String id) {
        final ContentValues values = new ContentValues();
        values.put("MTITLE", title);
        values.put("MUNIQUEIDENT", id);
        resolver().insert(MembersContract.CONTENT_URI, values);
    }

    /**
     * Looks the list up through the provider's title path and takes the first id; it gives 0 when
     * no list has the title, which is how the first test checks that clearData removed Party.
     */
    static long listId(String title) {
        final List<String> ids = column(ListsContract.CONTENT_URI.buildUpon().appendPath("title").appendPath(title).build(), "_id", null);
        return ids.isEmpty() ? 0 : Long.parseLong(ids.get(0));
    }

    /**
     * Titles come sorted by title, so Cake always comes before Candles whatever order they were
     * stored in.
     */
    static List<String> items(long listId) {
        return column(ListsContract.buildListItemsUri(listId), "SLITITLE", "SLITITLE");
    }

    /** Device A (this installation) names device B and syncs its list "Party" with Cake and Candles (bought). */
    static void deviceASendsParty() {
        // The id device-B must match the duid that deviceBSyncs and serverAnswerFor query with.
        addMember("B's phone", "device-B");
        final long party = addList("Party");
        addItem(party, "Cake", false);
        // Candles is stored as bought so the first test can check that the bought flag survives
        // the round trip as "1".
        addItem(party, "Candles", true);
        syncFromDevicesScreen();
    }

    /** Device B's sync: a fresh installation with B's id fetches and applies its answer. */
    static void deviceBSyncs(String getUrl) throws Exception {
        // B's id goes in the duid query, so the server answers with what was sent to device-B, and
        // the client writes that answer into this installation's provider, which clearData emptied
        // first.
        new RemoteSyncClient(new OkHttpClient(), resolver()).syncAll(new String[]{getUrl + "?duid=device-B"}, new ResponseCallback());
    }

    /** Another device ("device-A") has sent the server its list "Party" with Cake, naming this device. */
    static void otherDeviceSharesParty() throws Exception {
        final JSONObject upload = new JSONObject("{\"synctime\": 1, \"myduid\": \"device-A\","
                + " \"lists\": [{\"title\": \"Party\", \"products\": [{\"title\": \"Cake\", \"quantity\": \"2\"}]}]}");
        // The members array lists both the sender and this installation's own device id, which
        // makes this installation a recipient of Party.
        upload.put("members", new JSONArray().put("device-A").put(DeviceIdHelper.getDeviceId(app())));
        // Posts straight to the send URL that pointSyncAt stored; nothing reaches the local
        // provider until this installation itself syncs.
        new RemoteSyncClient(new OkHttpClient(), resolver()).uploadList(settings().getString("sync_send_url", null), upload.toString());
    }

    static void clearData() {
        // Deleting every list and member lets the same installation take device B's place;
        // listId("Party") then returns 0.
        resolver().delete(ListsContract.CONTENT_URI, null, null);
        resolver().delete(MembersContract.CONTENT_URI, null, null);
    }

    static String serverAnswerFor(String getUrl, String duid) throws IOException {
        // Fetches the answer the server holds for a device without applying it, so a test can see
        // what was sent; the Wi-Fi test expects "[]" when nothing was.
        return new OkHttpClient().newCall(new Request.Builder().url(getUrl + "?duid=" + duid).build()).execute().body().string();
    }

    @After
    public void stopServer() {
        // Runs after every test, passed or failed, so each test's startServer begins with its own
        // server.
        SyncServer.stop();
    }

    @Test
    public void aListNamingAnotherDeviceReachesItAndASecondSyncAddsNothingTwiceKeepsNewerLocalChangesAndTakesNewerRemoteOnes() throws Exception {
        final String getUrl = startServer();
        deviceASendsParty();

        // Without this wipe the Party found below could be A's own copy rather than the one
        // fetched from the server.
        clearData();
        assertEquals(0, listId("Party"));
        deviceBSyncs(getUrl);
        final long party = listId("Party");
        assertTrue(party != 0);
        assertEquals(List.of("Cake", "Candles"), items(party));
        // Bought flags in the same title order: Cake not bought ("0"), Candles bought ("1").
        assertEquals(List.of("0", "1"), column(ListsContract.buildListItemsUri(party), "SLIBOUGHT", "SLITITLE"));

        // Cake's id is looked up by title within Party through the items provider.
        final long cake = Long.parseLong(column(ListItemsContract.buildListTitleUri(party, "Cake"), "_id", null).get(0));
        final ContentValues newer = new ContentValues();
        newer.put("SLIQUANTITY", "3");
        // Stamped a minute ahead of now, so this local change is newer than the server's copy and
        // must survive the next sync.
        newer.put("SLIMODIFIED", System.currentTimeMillis() + 60_000);
        resolver().update(ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, cake), newer, null, null);
        final long candles = Long.parseLong(column(ListItemsContract.buildListTitleUri(party, "Candles"), "_id", null).get(0));
        final ContentValues older = new ContentValues();
        older.put("SLIQUANTITY", "9");
        // A modified time of 1 is older than anything the server holds, so the next sync must
        // replace the local quantity 9.
        older.put("SLIMODIFIED", 1L);
        resolver().update(ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, candles), older, null, null);

        // A second sync of the same answer exercises the merge instead of the first insert.
        deviceBSyncs(getUrl);
        // Exactly one Party list: the second sync matched the existing list instead of adding
        // another.
        assertEquals(1, column(ListsContract.CONTENT_URI, "SLTITLE", null).stream().filter("Party"::equals).count());
        assertEquals(List.of("Cake", "Candles"), items(party));
        // Cake keeps its newer local 3, while Candles' older 9 gave way to the server's quantity,
        // which reads back as 1.
        assertEquals(List.of("3", "1"), column(ListsContract.buildListItemsUri(party), "SLIQUANTITY", "SLITITLE"));
    }

    @Test
    public void autoSyncSettingsScheduleTheRepeatingSyncOrCancelIt() throws Exception {
        startServer();
        // The interval "15" is in minutes: the alarm checked below repeats every 15 * 60 * 1000 =
        // 900000 ms.
        settings().edit().putBoolean("checkbox_preference_auto_synchronization", true)
                .putString("list_preference_auto_synchronization_interval", "15").commit();
        // The sync pass applies the auto-sync settings, which schedules the repeating alarm.
        syncFromDevicesScreen();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's pending intent must target SyncService.
        assertEquals(SyncService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // With auto sync switched off, the next sync must cancel the alarm, leaving none
        // scheduled.
        settings().edit().putBoolean("checkbox_preference_auto_synchronization", false).commit();
        syncFromDevicesScreen();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void wifiOnlySendsNothingUntilWifiIsConnected() throws Exception {
        final String getUrl = startServer();
        // This key comes from a string resource, unlike the other setting keys, which are written
        // here as literals.
        settings().edit().putBoolean(app().getString(R.string.sync_only_wifi_key), true).commit();
        final ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as present but disconnected, so a sync limited to Wi-Fi must not send.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        deviceASendsParty();
        // An empty JSON array from the server means nothing was filed for device-B, so the sync
        // sent nothing.
        assertEquals("[]", serverAnswerFor(getUrl, "device-B"));

        // Once Wi-Fi is connected, the same unsent data must go out on the next sync.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        syncFromDevicesScreen();
        assertTrue(serverAnswerFor(getUrl, "device-B").contains("\"Party\""));
    }

    @Test
    public void theSyncNotificationOpensTheListsScreen() throws Exception {
        startServer();
        syncFromDevicesScreen();
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The sync's notification is looked up under id 1.
        final Notification notification = shadowOf(manager).getNotification(1);
        // The channel the notification names must have been created.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        final Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The saved intent carries a content URI but no type; resolving the type through the
        // provider, as the system does on start, lets the manifest's intent filters match.
        final Intent typed = new Intent(opened).setDataAndType(opened.getData(), opened.resolveType(app()));
        assertEquals(ShoppingListActivity.class.getName(), app().getPackageManager().resolveActivity(typed, 0).activityInfo.name);

        // The lists screen is then started with the notification's own intent, not the typed copy.
        final ShoppingListActivity lists = Robolectric.buildActivity(ShoppingListActivity.class, opened).setup().get();
        final RecyclerView rows = findFirst(lists.findViewById(android.R.id.content), RecyclerView.class);
        // Rows arrive through the screen's loader, so the test polls until three are laid out.
        waitFor(() -> rows.getChildCount() == 3);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.listTitle)).getText().length() > 0);
    }

    /**
     * The 1000dp tall screen gives the RecyclerView room to lay out every row, which the wait for
     * four children below needs, since rows outside the screen are not children.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void syncOnStartFollowsTheSettingAndTheListsScreenShowsWhatArrived() throws Exception {
        startServer();
        // Party waits on the server for this installation before any screen opens.
        otherDeviceSharesParty();
        final Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // With sync on start not enabled, launching the lists screen must start no service.
        Robolectric.buildActivity(ShoppingListActivity.class, launcher).setup();
        assertNull(shadowOf(app()).getNextStartedService());

        settings().edit().putBoolean("checkbox_preference_do_autosync_on_start", true).commit();
        // On the second launch, with the setting on, the screen starts a sync and shows a progress
        // dialog.
        final ShoppingListActivity lists = Robolectric.buildActivity(ShoppingListActivity.class, launcher).setup().get();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The started sync runs and its result is delivered on the main looper, which must close
        // the dialog.
        runStartedSync();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        final RecyclerView rows = findFirst(lists.findViewById(android.R.id.content), RecyclerView.class);
        // Rows load asynchronously; four are expected once Party has arrived.
        waitFor(() -> rows.getChildCount() == 4);
        final List<String> titles = new ArrayList<>();
        // Only laid-out children are read, and the tall screen qualifier makes that every row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.listTitle)).getText().toString());
        }
        assertTrue(titles.contains("Party"));
    }

    @Test
    public void syncNowFromTheItemsScreenMenu() throws Exception {
        startServer();
        final Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        final ShoppingListActivity lists = Robolectric.buildActivity(ShoppingListActivity.class, launcher).setup().get();
        final RecyclerView rows = findFirst(lists.findViewById(android.R.id.content), RecyclerView.class);
        waitFor(() -> rows.getChildCount() > 0);
        // Tapping the first list starts the items screen; Robolectric only records the intent, so
        // the test builds that screen from it.
        rows.getChildAt(0).performClick();
        final Intent open = shadowOf(lists).getNextStartedActivity();
        final ActivityController<ShoppingListItemsListActivity> screen = Robolectric.buildActivity(ShoppingListItemsListActivity.class, open).setup();
        final ShoppingListItemsListActivity items = screen.get();
        // The sync-now menu item is selected directly on the activity.
        items.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sync_now));
        final Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog shows while the sync runs and must close when it ends.
        assertTrue(progress.isShowing());
        runStartedSync();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        // A finished sync records last_remote_sync in the separate sync preferences file, so its
        // presence shows that the sync completed.
        assertNotNull(app().getSharedPreferences("ixtavel_shoppinglist_sync", 0).getAll().get("last_remote_sync"));
        // Closing the screen drops its loaders, so no reload lands in the next test.
        screen.pause().stop().destroy();
    }
}
