/*
 * Robolectric tests that open MembersActivity through the drawer of ShoppingListActivity, then
 * check the device list, the help dialog, sync refresh and errors, the device editor and sharing
 * the id. open() and startEditor() read the intents that a screen has recorded as started and
 * build the next activity from each of them. fillAndPress() drives one editor through to its end.
 * Rows come from the members content provider and appear asynchronously, so tests poll with
 * waitFor before reading texts(). Tests that start SyncServer rely on the @After method to stop
 * it.
 */
package com.ixtavel.android.shoppinglist.ui.activities.sync;

import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.findFirst;
import static com.ixtavel.android.shoppinglist.TestData.pointSyncAt;
import static com.ixtavel.android.shoppinglist.TestData.runStartedSync;
import static com.ixtavel.android.shoppinglist.TestData.resolver;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.data.MembersContract;
import app.sync.DeviceIdHelper;
import syncserver.SyncServer;

/** The devices screen as the lists screen's drawer opens it, its editor and sharing the id (J44-J46). */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * The lists screen is built from the package's launch intent, as a launcher would start it.
     * The drawer item only records the intent it starts, so the devices screen is built from that
     * recorded intent. Each call builds a new pair of activities.
     */
    static MembersActivity open() {
        final Context app = RuntimeEnvironment.getApplication();
        final ShoppingListActivity lists = Robolectric.buildActivity(ShoppingListActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ((NavigationView) lists.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_devices, 0);
        // getNextStartedActivity takes the recorded intent off the queue, so each started intent
        // is read only once.
        return Robolectric.buildActivity(MembersActivity.class, shadowOf(lists).getNextStartedActivity()).setup().get();
    }

    /** Starts the editor Android resolves the screen's last implicit intent to. */
    static ActivityController<MembersEditActivity> startEditor(MembersActivity screen) {
        final Context app = RuntimeEnvironment.getApplication();
        final Intent sent = shadowOf(screen).getNextStartedActivity();
        // The copy carries the MIME type that the resolver reports for the data URI, so an intent
        // filter that matches on type can match it. The editor itself is still built from the
        // intent as it was sent.
        final Intent typed = new Intent(sent).setDataAndType(sent.getData(), sent.resolveType(app));
        // Fails if Android would send this intent to an activity other than MembersEditActivity.
        assertEquals(MembersEditActivity.class.getName(), app.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        return Robolectric.buildActivity(MembersEditActivity.class, sent).setup();
    }

    /** Types into the editor, presses the button and leaves it as Android would. */
    static void fillAndPress(ActivityController<MembersEditActivity> editor, String title, String id, int button) {
        ((EditText) editor.get().findViewById(R.id.title)).setText(title);
        ((EditText) editor.get().findViewById(R.id.unique_identifier)).setText(id);
        // The click comes before pause, stop and destroy, so whatever the button sets off happens
        // before the editor's lifecycle ends. Any work done in those callbacks is finished before
        // the caller reads the list or the store.
        editor.get().findViewById(button).performClick();
        editor.pause().stop().destroy();
    }

    /**
     * Reads the text view with the given id from each row that the first RecyclerView under
     * main_content has attached. For example, one stored member gives ["Anna's phone"], and an
     * empty list gives [].
     */
    static List<String> texts(MembersActivity screen, int id) {
        final RecyclerView rows = findFirst(screen.findViewById(R.id.main_content), RecyclerView.class);
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Inserts straight through the content resolver, bypassing the editor. Tests call this before
     * open() so that the screen loads the row.
     */
    static void addMember(String title, String id) {
        final ContentValues values = new ContentValues();
        values.put("MTITLE", title);
        values.put("MUNIQUEIDENT", id);
        resolver().insert(MembersContract.CONTENT_URI, values);
    }

    static List<String> storedTitles() {
        return column(MembersContract.CONTENT_URI, "MTITLE", "MTITLE");
    }

    @After
    public void stopServer() {
        SyncServer.stop();
    }

    /**
     * On the first open, the screen shows the device id, the intro help dialog and the preinserted
     * member. On the second open the help dialog stays hidden until menu item 3 asks for it.
     */
    @Test
    public void showsThisDeviceTheDevicesAndTheHelpOnce() {
        addMember("Anna's phone", "dev-anna");
        final MembersActivity screen = open();
        assertEquals(screen.getString(R.string.nav_devices), screen.getSupportActionBar().getTitle().toString());
        assertEquals(DeviceIdHelper.getDeviceId(screen), ((TextView) screen.findViewById(R.id.memberText3)).getText().toString());
        // The dialog shown by the first open() is the help dialog checked here.
        final AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(screen.getString(R.string.sync_devices_intro_info), shadowOf(help).getMessage().toString());
        // The rows load asynchronously, so the test polls until the title appears before it reads
        // the ids.
        waitFor(() -> texts(screen, R.id.memberTitleTextView).equals(List.of("Anna's phone")));
        assertEquals(List.of("dev-anna"), texts(screen, R.id.memberUIDTextView));

        // Clears the record of the last dialog, so the null check below sees only what the second
        // screen shows.
        ShadowDialog.reset();
        final MembersActivity again = open();
        assertNull(ShadowDialog.getLatestDialog());
        again.onOptionsItemSelected(new RoboMenuItem(3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshShowsTheSyncRunningThenItsEnd() throws Exception {
        // Port 0 lets the system choose a free port; start() returns that port, and pointSyncAt
        // directs the sync at it.
        pointSyncAt(SyncServer.start(0));
        final MembersActivity screen = open();
        final View refresh = screen.findViewById(R.id.body_refresh);
        final View progress = screen.findViewById(R.id.body_refresh_progress);
        // What the screen shows right after each result the service sends to it (Robolectric
        // delivers them at once, so the state in between is read here).
        final List<String> shown = new ArrayList<>();
        // Wraps the receiver: each result is passed on to the screen first, and only then is the
        // visibility recorded. For example, code 1 arriving while the progress view is visible and
        // the refresh view is gone gives "1 progress".
        screen.syncState.statusReceiver.listener = (code, data) -> {
            screen.onReceiveResult(code, data);
            shown.add(code + (progress.getVisibility() == View.VISIBLE && refresh.getVisibility() == View.GONE ? " progress" : " refresh"));
        };
        refresh.performClick();
        // The sync that the click started runs here. Idling the main looper then delivers the
        // results it posted.
        runStartedSync();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("1 progress", "3 refresh"), shown);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // A successful sync shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aSyncErrorEndsTheProgressWithAToast() throws Exception {
        // Starting and then stopping the server gives a port that was just freed, so the sync
        // should find no server listening there.
        final int port = SyncServer.start(0);
        SyncServer.stop();
        pointSyncAt(port);
        final MembersActivity screen = open();
        // Clicking memberText5 starts a sync, just as the refresh button does.
        screen.findViewById(R.id.memberText5).performClick();
        runStartedSync();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.body_refresh).getVisibility());
        // Formatting with an empty argument gives the message without its detail. The prefix check
        // then accepts whatever error text was filled in.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.toast_sync_error, "")));
    }

    @Test
    public void addsADeviceFromTheMenu() {
        final MembersActivity screen = open();
        // Menu item 1 opens the editor for a new device.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        fillAndPress(startEditor(screen), "Anna's phone", "dev-anna", R.id.std_affirmative_button);
        waitFor(() -> texts(screen, R.id.memberTitleTextView).equals(List.of("Anna's phone")));
        assertEquals(List.of("dev-anna"), column(MembersContract.CONTENT_URI, "MUNIQUEIDENT", null));
    }

    @Test
    public void aRotatedNewDeviceEditorKeepsItsOneRow() {
        final MembersActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        final ActivityController<MembersEditActivity> editor = startEditor(screen);
        ((EditText) editor.get().findViewById(R.id.title)).setText("Anna's phone");
        editor.recreate();
        assertEquals("Anna's phone", ((EditText) editor.get().findViewById(R.id.title)).getText().toString());
        fillAndPress(editor, "Anna's phone", "dev-anna", R.id.std_affirmative_button);
        assertEquals(List.of("Anna's phone"), storedTitles());
    }

    @Test
    public void tappingADeviceEditsItAndDeleteRemovesIt() {
        addMember("Anna's phone", "dev-anna");
        final MembersActivity screen = open();
        // The row has to be laid out before it can be clicked.
        waitFor(() -> texts(screen, R.id.memberTitleTextView).size() == 1);
        final RecyclerView rows = findFirst(screen.findViewById(R.id.main_content), RecyclerView.class);
        rows.getChildAt(0).performClick();
        final ActivityController<MembersEditActivity> editor = startEditor(screen);
        assertEquals("Anna's phone", ((EditText) editor.get().findViewById(R.id.title)).getText().toString());
        // Editing changes both fields of the same row; the list still holds one device, now with
        // the new title and id.
        fillAndPress(editor, "Anna's tablet", "dev-anna-2", R.id.std_affirmative_button);
        waitFor(() -> texts(screen, R.id.memberTitleTextView).equals(List.of("Anna's tablet")));
        assertEquals(List.of("dev-anna-2"), texts(screen, R.id.memberUIDTextView));

        // Reuses the same RecyclerView; its first child is now the edited row.
        rows.getChildAt(0).performClick();
        final ActivityController<MembersEditActivity> again = startEditor(screen);
        again.get().findViewById(R.id.std_delete_button).performClick();
        again.pause().stop().destroy();
        waitFor(() -> texts(screen, R.id.memberTitleTextView).isEmpty());
        assertEquals(List.of(), storedTitles());
    }

    @Test
    public void cancelAndAnEmptyNameKeepTheDevicesAsTheyWere() {
        addMember("Anna's phone", "dev-anna");
        final MembersActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        fillAndPress(startEditor(screen), "Bob's phone", "dev-bob", R.id.std_negative_button);
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        // An affirmative press with an empty title must store nothing, so only dev-anna remains.
        fillAndPress(startEditor(screen), "", "dev-carl", R.id.std_affirmative_button);
        assertEquals(List.of("dev-anna"), column(MembersContract.CONTENT_URI, "MUNIQUEIDENT", null));

        waitFor(() -> texts(screen, R.id.memberTitleTextView).size() == 1);
        findFirst(screen.findViewById(R.id.main_content), RecyclerView.class).getChildAt(0).performClick();
        // Cancelling after changing the fields keeps the old title, even though the id typed is
        // the existing one.
        fillAndPress(startEditor(screen), "Someone else", "dev-anna", R.id.std_negative_button);
        assertEquals(List.of("Anna's phone"), storedTitles());
    }

    @Test
    public void shareSendsThisDeviceIdAsText() {
        final MembersActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(2));
        final Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(screen.getString(R.string.share_device_id_prefix, DeviceIdHelper.getDeviceId(screen)),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
