/*
 * Exercises the backup screen and its editor under Robolectric, opened from the lists screen's
 * drawer. openFromDrawer builds the lists screen, waits until its loader has finished, follows the
 * drawer's backup item and keeps the new screen's controller in screenController. close() later
 * pauses and resumes that controller, so in each test it must run after openFromDrawer. The
 * helpers create, open, restore and mail backups the way a user would, through buttons, menu items
 * and confirmation dialogs. The tests check the outcome in the backups folder on disk, in the
 * lists provider, in toasts and in the intents started, for backups kept in phone memory, on the
 * SD card or on Drive.
 */
package com.ixtavel.android.shoppinglist.ui.activities.backup;

import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.findFirst;
import static com.ixtavel.android.shoppinglist.TestData.resolver;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.data.ListsContract;
import app.lists.ui.ListOfListsAdapter;

/** Backup and restore, reached from the lists screen's drawer (J48-J54), on the phone and on the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The Robolectric application context, used here for resources, the files directory and the
     * package manager.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The last backups screen opened, to pause and resume it as when the editor above it closes. */
    static ActivityController<BackupActivity> screenController;

    /** The backups screen as the drawer of the lists screen opens it. */
    static BackupActivity openFromDrawer() {
        // The same intent the launcher would use, so the lists screen starts as it does on a
        // device.
        final Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        final ShoppingListActivity lists = Robolectric.buildActivity(ShoppingListActivity.class, launcher).setup().get();
        // The lists screen's loader creates the database on its own thread; a backup copies it.
        final RecyclerView shown = findFirst(lists.findViewById(android.R.id.content), RecyclerView.class);
        // A non-null adapter cursor is taken as the sign that the loader has finished.
        waitFor(() -> ((ListOfListsAdapter) shown.getAdapter()).cursor != null);
        final NavigationView drawer = (NavigationView) lists.findViewById(R.id.navigation_view);
        // Runs the drawer's backup item as a tap would. The lists screen then records the intent
        // it started, which the next line reads.
        drawer.getMenu().performIdentifierAction(R.id.nav_backup, 0);
        // Each call replaces screenController, so close() always acts on the screen opened last.
        screenController = Robolectric.buildActivity(BackupActivity.class, shadowOf(lists).getNextStartedActivity()).setup();
        return screenController.get();
    }

    /** The backup names the list shows, top to bottom, with where each is kept. */
    static List<String> rows(BackupActivity screen) {
        // Reads only the child views the RecyclerView has laid out, so rows scrolled out of view
        // would not appear.
        final RecyclerView list = findFirst(screen.findViewById(R.id.main_content), RecyclerView.class);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each entry reads as title, then " @ ", then location, for example "card copy @ SD
            // card"; row() and the tests match on this form.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.backup_title)).getText() + " @ "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.backup_location)).getText());
        }
        return rows;
    }

    static View row(BackupActivity screen, String name) {
        // Waiting on the prefix with " @ " keeps a title from matching a longer one, such as
        // "first" against "first two @ Phone memory".
        waitFor(() -> rows(screen).stream().anyMatch(row -> row.startsWith(name + " @ ")));
        final RecyclerView list = findFirst(screen.findViewById(R.id.main_content), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The loop compares the whole title. If the row is gone between the wait and the loop,
            // the error lists what was shown.
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.backup_title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(screen));
    }

    /** The editor the new-backup button opens, not yet saved. */
    static ActivityController<BackupEditActivity> newBackupEditor(BackupActivity screen) {
        screen.findViewById(R.id.backup_button).performClick();
        // The editor is built from the intent the screen started, so it gets the same extras as on
        // a device.
        return Robolectric.buildActivity(BackupEditActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    /** Creates a backup through the editor: name, target switch (null keeps the phone), confirm, leave. */
    static void createBackup(BackupActivity screen, String name, Integer target) {
        final ActivityController<BackupEditActivity> editor = newBackupEditor(screen);
        ((EditText) editor.get().findViewById(R.id.title)).setText(name);
        if (target != null) {
            // The target is a view id, such as R.id.switch_backup_to_sd_card, clicked as a user
            // would pick the location.
            editor.get().findViewById(target).performClick();
        }
        editor.get().findViewById(R.id.std_affirmative_button).performClick();
        // close() resumes the backups screen, and callers then poll rows() for the new entry.
        close(editor);
    }

    /** Leaves the editor; the backups screen under it comes back to the front. */
    static void close(ActivityController<BackupEditActivity> editor) {
        editor.pause().stop().destroy();
        screenController.pause().resume();
    }

    /** The editor a click on the backup's row opens. */
    static ActivityController<BackupEditActivity> openBackup(BackupActivity screen, String name) {
        row(screen, name).performClick();
        return Robolectric.buildActivity(BackupEditActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    static Dialog latestDialog() {
        // A dialog may appear only after background work, so this polls until the latest one is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's yes (android.R.id.button1) or no (button2) button. */
    static void answer(Dialog dialog, int button) {
        // The button is found by id inside the dialog's own view, for example android.R.id.button1
        // for yes.
        dialog.findViewById(button).performClick();
        waitFor(() -> true);
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Connects the Drive stand-in with the screen's Drive button. */
    static void connectDrive(BackupActivity screen) {
        screen.findViewById(R.id.google_drive_button).performClick();
        waitFor(screen::isApiClientConnected);
    }

    static File internalBackup(String name) {
        // The backups folder in the app's files directory, which is where the assertions expect
        // phone backups. mkdirs lets a test write a file there before any screen has been opened,
        // as the first test does.
        final File folder = new File(app().getFilesDir(), "backups");
        folder.mkdirs();
        return new File(folder, name);
    }

    static List<String> listTitles() {
        // List titles as the provider holds them; the tests compare snapshots of this before and
        // after a restore.
        return column(ListsContract.CONTENT_URI, "SLTITLE", "SLTITLE");
    }

    static void renameList(String from, String to) {
        final ContentValues values = new ContentValues();
        values.put("SLTITLE", to);
        // Exactly one row must change, so a title that is missing or used twice fails the test.
        assertEquals(1, resolver().update(ListsContract.CONTENT_URI, values, "SLTITLE = ?", new String[]{from}));
    }

    /** Restores the backup from its editor and checks the app returns to the lists screen. */
    static void restore(BackupActivity screen, String name) {
        final ActivityController<BackupEditActivity> editor = openBackup(screen, name);
        // Waits until the editor's confirm button is enabled before asking for a restore.
        waitFor(() -> editor.get().findViewById(R.id.std_affirmative_button).isEnabled());
        editor.get().findViewById(R.id.restore_button).performClick();
        answer(latestDialog(), android.R.id.button1);
        // peek leaves the intent in place for the next line to take. A successful restore starts
        // the lists screen.
        waitFor(() -> shadowOf(editor.get()).peekNextStartedActivity() != null);
        final Intent home = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(ShoppingListActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void listsBackupsOfThePhoneTheSdCardAndDrive() throws Exception {
        // External storage is marked mounted before the SD card backup below is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A one-byte file placed straight into the backups folder must still show as a phone
        // backup.
        Files.write(internalBackup("phone copy").toPath(), new byte[]{1});
        final BackupActivity screen = openFromDrawer();
        createBackup(screen, "card copy", R.id.switch_backup_to_sd_card);
        connectDrive(screen);
        createBackup(screen, "drive copy", R.id.switch_backup_to_gdrive);
        // Three rows are expected, for phone, SD card and Drive, listed in that order.
        waitFor(() -> rows(screen).size() == 3);
        assertEquals(List.of("phone copy @ Phone memory", "card copy @ SD card", "drive copy @ Google Drive"), rows(screen));
    }

    @Test
    public void driveButtonConnectsAndDisconnectsAndTheChoiceIsKept() {
        final BackupActivity screen = openFromDrawer();
        final TextView status = (TextView) screen.findViewById(R.id.googleDriveTitle);
        // Before connecting, the status line reads disconnected.
        assertEquals(app().getString(R.string.google_drive_disconnected), status.getText().toString());
        connectDrive(screen);
        assertEquals(app().getString(R.string.google_drive_connected), status.getText().toString());
        // The defaults passed make each check fail if its key was never written: a missing
        // connected_to_gdrive reads false, and a missing asked key reads true.
        assertTrue(screen.settings.getBoolean("connected_to_gdrive", false));
        assertFalse(screen.settings.getBoolean("asked_user_for_google_drive_connection", true));

        // A second screen connects by itself from the stored choice, with no click.
        final BackupActivity again = openFromDrawer();
        waitFor(again::isApiClientConnected);

        // A click on a connected screen disconnects and clears the stored choice; the default of
        // true makes a missing key fail the check.
        again.findViewById(R.id.google_drive_button).performClick();
        assertFalse(again.isApiClientConnected());
        assertFalse(again.settings.getBoolean("connected_to_gdrive", true));
        assertEquals(app().getString(R.string.google_drive_disconnected),
                ((TextView) again.findViewById(R.id.googleDriveTitle)).getText().toString());
    }

    @Test
    public void localBackupBringsBackTheListsAsTheyWere() {
        addList("Party");
        addList("Hardware");
        final List<String> before = listTitles();
        final BackupActivity screen = openFromDrawer();
        createBackup(screen, "two lists", null);
        // The success toast must follow the backup.
        assertEquals(app().getString(R.string.backup_toast_after_successful_backup), ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows(screen).contains("two lists @ Phone memory"));

        renameList("Party", "Picnic");
        addList("Garden");
        // Makes sure the lists really changed, so the final check shows the restore worked rather
        // than an unchanged database.
        assertNotEquals(before, listTitles());
        // restore() also checks that the app goes back to the lists screen.
        restore(screen, "two lists");
        assertEquals(before, listTitles());
    }

    @Test
    public void driveBackupBringsBackTheListsAsTheyWere() {
        addList("Party");
        addList("Hardware");
        final List<String> before = listTitles();
        final BackupActivity screen = openFromDrawer();
        connectDrive(screen);
        createBackup(screen, "on drive", R.id.switch_backup_to_gdrive);
        waitFor(() -> rows(screen).contains("on drive @ Google Drive"));

        renameList("Party", "Picnic");
        addList("Garden");
        restore(screen, "on drive");
        // Polled rather than asserted at once, unlike the phone restore.
        waitFor(() -> before.equals(listTitles()));
    }

    @Test
    public void renameAndDeleteALocalBackup() {
        final BackupActivity screen = openFromDrawer();
        createBackup(screen, "old name", null);
        waitFor(() -> rows(screen).contains("old name @ Phone memory"));

        final ActivityController<BackupEditActivity> editor = openBackup(screen, "old name");
        ((EditText) editor.get().findViewById(R.id.title)).setText("new name");
        editor.get().findViewById(R.id.std_affirmative_button).performClick();
        close(editor);
        // A rename moves the file: the old name is gone and the new name is a regular file.
        assertFalse(internalBackup("old name").exists());
        assertTrue(internalBackup("new name").isFile());
        waitFor(() -> rows(screen).contains("new name @ Phone memory"));

        final ActivityController<BackupEditActivity> deleter = openBackup(screen, "new name");
        deleter.get().findViewById(R.id.std_delete_button).performClick();
        // After yes, the file must already be deleted and the editor must be finishing.
        answer(latestDialog(), android.R.id.button1);
        assertFalse(internalBackup("new name").exists());
        assertTrue(deleter.get().isFinishing());
        close(deleter);
        waitFor(() -> !rows(screen).contains("new name @ Phone memory"));
    }

    @Test
    public void renameAndDeleteADriveBackup() {
        final BackupActivity screen = openFromDrawer();
        connectDrive(screen);
        createBackup(screen, "drive old", R.id.switch_backup_to_gdrive);
        waitFor(() -> rows(screen).contains("drive old @ Google Drive"));

        final ActivityController<BackupEditActivity> editor = openBackup(screen, "drive old");
        // As in restore(), the Drive editor is used only after its confirm button is enabled.
        waitFor(() -> editor.get().findViewById(R.id.std_affirmative_button).isEnabled());
        ((EditText) editor.get().findViewById(R.id.title)).setText("drive new");
        editor.get().findViewById(R.id.std_affirmative_button).performClick();
        close(editor);
        waitFor(() -> rows(screen).contains("drive new @ Google Drive"));
        assertFalse(rows(screen).contains("drive old @ Google Drive"));

        final ActivityController<BackupEditActivity> deleter = openBackup(screen, "drive new");
        // Here the delete goes through the editor's options menu item with id 2 instead of the
        // delete button.
        deleter.get().onOptionsItemSelected(new RoboMenuItem(2));
        answer(latestDialog(), android.R.id.button1);
        waitFor(() -> !rows(screen).contains("drive new @ Google Drive"));
        // A Drive deletion is checked through the delete toast and the row vanishing.
        assertEquals(app().getString(R.string.backup_toast_after_successful_backup_delete), ShadowToast.getTextOfLatestToast());
    }

    /** E-mails the backup from its editor; the attached file as the app that gets it sees it. */
    static Cursor mail(BackupActivity screen, String name) {
        final BackupEditActivity editor = openBackup(screen, name).get();
        // The menu item with id 4 is expected to start a chooser that wraps the send intent.
        editor.onOptionsItemSelected(new RoboMenuItem(4));
        final Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read-permission flag must travel with the intent for the receiving app to open the
        // attachment.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must use the app's FileProvider authority rather than a plain file URI.
        assertEquals("com.ixtavel.android.shoppinglist.fileprovider", attached.getAuthority());
        // Querying the URI gives the file's OpenableColumns, as a receiver would see them. The
        // caller must close the cursor.
        final Cursor file = resolver().query(attached, null, null, null, null);
        assertTrue(file.moveToFirst());
        return file;
    }

    @Test
    public void emailSendsThePhoneOrSdCardBackupThroughTheFileProvider() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final BackupActivity screen = openFromDrawer();
        createBackup(screen, "to mail", null);
        createBackup(screen, "card mail", R.id.switch_backup_to_sd_card);
        // try-with-resources closes both cursors even if an assertion fails.
        try (Cursor phone = mail(screen, "to mail"); Cursor card = mail(screen, "card mail")) {
            assertEquals("to mail", phone.getString(phone.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // The size the provider reports must match the phone file's length on disk.
            assertEquals(internalBackup("to mail").length(), phone.getLong(phone.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("card mail", card.getString(card.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void helpAndInfoDialogsNameTheBackupFolders() {
        final BackupActivity screen = openFromDrawer();
        // Menu item 3 on the backups screen opens a help dialog whose message must contain the
        // backups folder path.
        screen.onOptionsItemSelected(new RoboMenuItem(3));
        final Dialog help = latestDialog();
        final String folder = internalBackup("").getAbsolutePath();
        assertTrue(message(help).contains(folder));
        answer(help, android.R.id.button1);
        assertFalse(help.isShowing());

        // The editor's info dialog, opened with menu item 1, must name the same folder.
        final BackupEditActivity editor = newBackupEditor(screen).get();
        editor.onOptionsItemSelected(new RoboMenuItem(1));
        final Dialog info = latestDialog();
        assertTrue(message(info).contains(folder));
        answer(info, android.R.id.button1);
        assertFalse(info.isShowing());
    }

    @Test
    public void cancelSavesNothingAndAnEmptyNameGivesTheDefaultName() {
        final BackupActivity screen = openFromDrawer();
        final ActivityController<BackupEditActivity> cancelled = newBackupEditor(screen);
        ((EditText) cancelled.get().findViewById(R.id.title)).setText("never");
        // The negative button leaves the editor without creating the file.
        cancelled.get().findViewById(R.id.std_negative_button).performClick();
        close(cancelled);
        assertFalse(internalBackup("never").exists());

        createBackup(screen, "", null);
        // An empty name must give a file named by the backup_default_name string.
        assertTrue(internalBackup(app().getString(R.string.backup_default_name)).isFile());
    }

    @Test
    public void anExistingNameOrOneOutsideTheFolderIsRefused() throws Exception {
        // A file holding the single byte 7 already exists, so the test can tell whether it gets
        // overwritten.
        Files.write(internalBackup("taken").toPath(), new byte[]{7});
        final BackupActivity screen = openFromDrawer();
        createBackup(screen, "taken", null);
        // The same bytes as before mean the existing backup was not replaced, and a toast must say
        // the name is taken.
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(internalBackup("taken").toPath()));
        assertEquals(app().getString(R.string.backup_toast_existing_backup_with_same_name_already_exists),
                ShadowToast.getTextOfLatestToast());

        // A name with a parent-directory step would resolve outside the backups folder. No file
        // may appear in the files directory, and the failure toast must show.
        createBackup(screen, "../escaped", null);
        assertFalse(new File(app().getFilesDir(), "escaped").exists());
        assertEquals(app().getString(R.string.backup_toast_after_failed_backup), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledDeleteOrRestoreLeavesEverythingAsItWas() {
        addList("Party");
        final BackupActivity screen = openFromDrawer();
        createBackup(screen, "kept", null);
        // Added after the backup, so a restore run by mistake would change the titles.
        addList("Later");
        final List<String> now = listTitles();
        final ActivityController<BackupEditActivity> editor = openBackup(screen, "kept");
        editor.get().findViewById(R.id.std_delete_button).performClick();
        // button2 answers no, here for the delete dialog and below for the restore dialog.
        answer(latestDialog(), android.R.id.button2);
        // This time the restore starts from its text label, not the restore_button that restore()
        // uses.
        editor.get().findViewById(R.id.restore_button_text).performClick();
        answer(latestDialog(), android.R.id.button2);
        waitFor(() -> true);
        assertTrue(internalBackup("kept").isFile());
        assertEquals(now, listTitles());
        assertFalse(editor.get().isFinishing());
        // Nothing may be started, since a restore would have opened the lists screen.
        assertNull(shadowOf(editor.get()).getNextStartedActivity());
    }

    @Test
    public void aNameEditedBeforeLeavingForAnotherAppIsStillARenameOfTheSameBackup() {
        final BackupActivity screen = openFromDrawer();
        createBackup(screen, "first", null);
        final ActivityController<BackupEditActivity> editor = openBackup(screen, "first");
        ((EditText) editor.get().findViewById(R.id.title)).setText("second");
        // Runs the stop and restart that a trip to another app causes, with the new title already
        // typed. The save must still rename the same file.
        editor.pause().stop().restart().start().resume();
        editor.get().findViewById(R.id.std_affirmative_button).performClick();
        close(editor);
        assertEquals(app().getString(R.string.backup_toast_after_successful_backup_rename), ShadowToast.getTextOfLatestToast());
        assertTrue(internalBackup("second").isFile());
        assertFalse(internalBackup("first").exists());
    }

    @Test
    public void aRestoreThatCannotReadTheBackupSaysSoAndKeepsTheLists() {
        addList("Party");
        final List<String> now = listTitles();
        // A directory under a backup's name, which the restore cannot read as a backup.
        internalBackup("a folder").mkdirs();
        // Opens the editor straight from an intent whose extras name that folder as a backup in
        // local storage.
        final Intent edit = new Intent(Intent.ACTION_EDIT, null, app(), BackupEditActivity.class)
                .putExtra("int_extra_backup_filename", "a folder")
                .putExtra("int_extra_backup_is_in_local_storage", true);
        final ActivityController<BackupEditActivity> editor = Robolectric.buildActivity(BackupEditActivity.class, edit).setup();
        editor.get().findViewById(R.id.restore_button).performClick();
        answer(latestDialog(), android.R.id.button1);
        final String failed = app().getString(R.string.backup_toast_after_failed_backup_restore);
        // The failure toast may come after background work, so it is polled for.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // No lists screen may start, and the titles must stay as they were.
        assertNull(shadowOf(editor.get()).getNextStartedActivity());
        assertEquals(now, listTitles());
    }

    @Test
    public void aBackupSwitchedBackFromDriveToThePhoneAfterAPauseIsMadeOnThePhone() {
        final BackupActivity screen = openFromDrawer();
        final ActivityController<BackupEditActivity> editor = newBackupEditor(screen);
        // Switches to Drive without a connection, pauses and resumes, then switches back; the
        // backup must still be made on the phone.
        editor.get().findViewById(R.id.switch_backup_to_gdrive).performClick();
        editor.pause().resume();
        editor.get().findViewById(R.id.switch_backup_to_phone).performClick();
        ((EditText) editor.get().findViewById(R.id.title)).setText("phone after all");
        editor.get().findViewById(R.id.std_affirmative_button).performClick();
        close(editor);
        waitFor(() -> rows(screen).contains("phone after all @ Phone memory"));
        assertTrue(internalBackup("phone after all").isFile());
    }
}
