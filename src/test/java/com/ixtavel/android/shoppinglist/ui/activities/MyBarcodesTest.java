/*
 * Drives the barcode list and barcode editor screens under Robolectric through the steps a user
 * takes, and checks the outcome both on screen and in the rows under BarcodesContract.CONTENT_URI.
 * A test opens a screen, takes the editor it starts as a controller from startSent, fills it in,
 * and ends it with pause, stop and destroy before reading the list again. Scans are faked by scan,
 * which answers the scanner request the activity recorded with a code and a format. In every test
 * that scans, installScanner runs before the button that starts the scan is clicked.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.installScanner;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static com.ixtavel.android.shoppinglist.ui.activities.CategoriesTest.openFromDrawer;
import static com.ixtavel.android.shoppinglist.ui.activities.CategoriesTest.rowWith;
import static com.ixtavel.android.shoppinglist.ui.activities.CategoriesTest.startSent;
import static com.ixtavel.android.shoppinglist.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ixtavel.android.shoppinglist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.data.BarcodesContract;
import app.data.ListsContract;
import app.dialogs.EmptyStateFragment;

/** The my-barcodes screen as the lists screen's drawer opens it, and its editor (J43). */
@RunWith(RobolectricTestRunner.class)
public class MyBarcodesTest {

    /** Hands back to the activity what the scanner app answers to the scan it started. */
    static void scan(Activity activity, String code, String format) {
        // getNextStartedActivityForResult removes the recorded request from Robolectric's queue,
        // so each scan answers one request. If no request was recorded, this line fails instead of
        // the scan passing silently.
        final Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The action and package pin the request to the ZXing scanner app. A request sent to any
        // other app fails here.
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
        assertEquals("com.google.zxing.client.android", started.getPackage());
        // receiveResult calls the activity's onActivityResult with the very intent it started, so
        // request codes match. The two extras carry the scanned code and its format under the
        // names the activity reads.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", format));
    }

    /**
     * Reports false both when the container is empty and when it holds a fragment of any other
     * type.
     */
    static boolean emptyStateShown(MyBarcodeListActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.no_data_fragment_container) instanceof EmptyStateFragment;
    }

    /**
     * Reads the MBCTITLE column of the stored barcode rows. The tests use it to check the database
     * itself, not only what the list shows.
     */
    static List<String> stored() {
        return column(BarcodesContract.CONTENT_URI, "MBCTITLE", "_id");
    }

    @Test
    public void scansCreatesEditsAndDeletesABarcode() throws Exception {
        final MyBarcodeListActivity screen = openFromDrawer(R.id.nav_my_barcodes, MyBarcodeListActivity.class);
        // The list starts with no barcodes, so the empty-state fragment must be up before the
        // first one is added.
        waitFor(() -> emptyStateShown(screen));

        screen.onOptionsItemSelected(new RoboMenuItem(7));
        final ActivityController<? extends Activity> insert = startSent(screen);
        final MyBarcodeEditActivity editor = (MyBarcodeEditActivity) insert.get();
        installScanner();
        editor.findViewById(R.id.barcode_button).performClick();
        // The editor is paused while the scanner is in front and resumed after the answer, as on a
        // device, so the result arrives between the two calls.
        insert.pause();
        scan(editor, "4006381333931", "EAN_13");
        insert.resume();
        editor.titleEdit.setText("Pencils");
        editor.findViewById(R.id.std_affirmative_button).performClick();
        // Ending the editor's lifecycle after the save lets the list see the saved row before the
        // next check.
        insert.pause().stop().destroy();
        waitFor(() -> texts(screen, R.id.title).contains("Pencils"));
        assertEquals(List.of("4006381333931"), texts(screen, R.id.uid));
        // The list row shows the format followed by a colon, so "EAN_13" from the scan reads
        // "EAN_13:" here.
        assertEquals(List.of("EAN_13:"), texts(screen, R.id.barcode_type));
        waitFor(() -> !emptyStateShown(screen));

        rowWith(screen, R.id.title, "Pencils").performClick();
        final ActivityController<? extends Activity> edit = startSent(screen);
        ((MyBarcodeEditActivity) edit.get()).titleEdit.setText("Red pencils");
        edit.get().findViewById(R.id.std_affirmative_button).performClick();
        edit.pause().stop().destroy();
        // Comparing with equals rather than contains proves that the edit renamed the row and did
        // not add a second one.
        waitFor(() -> texts(screen, R.id.title).equals(List.of("Red pencils")));

        rowWith(screen, R.id.title, "Red pencils").performClick();
        final ActivityController<? extends Activity> delete = startSent(screen);
        delete.get().findViewById(R.id.std_delete_button).performClick();
        final AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor finishes only after the positive answer to the delete question, so this wait
        // also proves the question came first.
        waitFor(() -> delete.get().isFinishing());
        delete.pause().stop().destroy();
        waitFor(() -> texts(screen, R.id.title).isEmpty() && emptyStateShown(screen));
        // An empty result shows that the row is gone from the provider, not just hidden from the
        // list.
        assertEquals(List.of(), stored());
    }

    @Test
    public void anUnknownScanOnTheItemsScreenCreatesABarcodeWithItsCode() throws Exception {
        // The items screen needs a list in the URI it is opened with, so a list is made first.
        final long list = addList("Market");
        final ActivityController<ShoppingListItemsListActivity> items = Robolectric.buildActivity(ShoppingListItemsListActivity.class,
                new Intent(Intent.ACTION_VIEW, ListsContract.buildListItemsUri(list))).setup();
        items.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_quick_entry));
        installScanner();
        items.get().findViewById(R.id.barcode_button).performClick();
        items.pause();
        scan(items.get(), "9780201379624", "EAN_13");
        items.resume();
        // The unknown code brings up a dialog, which may only appear once the posted work has run.
        // The test therefore waits for a showing dialog before clicking in it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_new_barcode).performClick();

        // peek leaves the request in Robolectric's queue so that startSent on the next line can
        // still take it. The same intent is kept for the receiveResult call further down.
        final Intent sent = shadowOf(items.get()).peekNextStartedActivityForResult().intent;
        final ActivityController<? extends Activity> insert = startSent(items.get());
        final MyBarcodeEditActivity editor = (MyBarcodeEditActivity) insert.get();
        // The editor arrives already filled with the scanned code and format, which is the point
        // of this test.
        assertEquals("9780201379624", editor.uidView.getText().toString());
        assertEquals("EAN_13", editor.barcodeTypeView.getText().toString());
        editor.titleEdit.setText("Book");
        editor.findViewById(R.id.std_affirmative_button).performClick();
        insert.pause().stop().destroy();
        // Checks the MBCUNIQUEIDENT column, which holds the scanned code, not the title.
        assertEquals(List.of("9780201379624"), column(BarcodesContract.CONTENT_URI, "MBCUNIQUEIDENT", null));

        // The editor's answer fills the items screen's entry field with the new barcode's title.
        items.pause();
        // Passes the editor's own result code and intent back to the items screen, as if it had
        // returned from the editor.
        shadowOf(items.get()).receiveResult(sent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        items.resume();
        assertEquals("Book", ((TextView) items.get().findViewById(R.id.itemName_from_at)).getText().toString());
    }

    @Test
    public void cancelLeavesTheBarcodesAsTheyWere() throws Exception {
        final MyBarcodeListActivity screen = openFromDrawer(R.id.nav_my_barcodes, MyBarcodeListActivity.class);
        screen.onOptionsItemSelected(new RoboMenuItem(7));
        final ActivityController<? extends Activity> first = startSent(screen);
        ((MyBarcodeEditActivity) first.get()).titleEdit.setText("Glue");
        first.get().findViewById(R.id.std_affirmative_button).performClick();
        first.pause().stop().destroy();
        waitFor(() -> texts(screen, R.id.title).contains("Glue"));

        // Cancel of a new barcode removes the row made for it.
        screen.onOptionsItemSelected(new RoboMenuItem(7));
        final ActivityController<? extends Activity> insert = startSent(screen);
        ((MyBarcodeEditActivity) insert.get()).titleEdit.setText("Never");
        insert.get().findViewById(R.id.std_negative_button).performClick();
        insert.pause().stop().destroy();
        // The stored titles are read straight after destroy, so the row made for the cancelled
        // barcode is already removed by then.
        assertEquals(List.of("Glue"), stored());
        waitFor(() -> texts(screen, R.id.title).equals(List.of("Glue")));

        // Cancel of an edit puts the old title back, even after a pause saved the new one.
        rowWith(screen, R.id.title, "Glue").performClick();
        final ActivityController<? extends Activity> edit = startSent(screen);
        ((MyBarcodeEditActivity) edit.get()).titleEdit.setText("Paste");
        // pause then resume forces the editor's save-on-pause with the title "Paste". The cancel
        // below must then undo a stored change, not only an unsaved one.
        edit.pause().resume();
        edit.get().findViewById(R.id.std_negative_button).performClick();
        edit.pause().stop().destroy();
        // "Glue" and not "Paste" proves that the cancel wrote the old title back.
        assertEquals(List.of("Glue"), stored());

        // No on the delete question keeps the barcode.
        rowWith(screen, R.id.title, "Glue").performClick();
        final ActivityController<? extends Activity> delete = startSent(screen);
        delete.get().findViewById(R.id.std_delete_button).performClick();
        final AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The answer is only certain to be handled once the dialog is gone, so the test waits for
        // that before checking the editor.
        waitFor(() -> !question.isShowing());
        // A negative answer must leave the editor open.
        assertTrue(!delete.get().isFinishing());
        delete.pause().stop().destroy();
        assertEquals(List.of("Glue"), stored());
    }

    @Test
    public void pickReturnsTheTappedBarcode() throws Exception {
        final MyBarcodeListActivity screen = openFromDrawer(R.id.nav_my_barcodes, MyBarcodeListActivity.class);
        screen.onOptionsItemSelected(new RoboMenuItem(7));
        final ActivityController<? extends Activity> insert = startSent(screen);
        ((MyBarcodeEditActivity) insert.get()).titleEdit.setText("Tape");
        insert.get().findViewById(R.id.std_affirmative_button).performClick();
        insert.pause().stop().destroy();
        // The editor's result intent carries the new row's URI in its action string. That URI is
        // kept to compare with what the picker hands back.
        final Uri tape = Uri.parse(shadowOf(insert.get()).getResultIntent().getAction());

        // Opened with ACTION_PICK on the barcodes URI, the list works as a picker rather than as a
        // place to edit.
        final MyBarcodeListActivity picker = Robolectric.buildActivity(MyBarcodeListActivity.class,
                new Intent(Intent.ACTION_PICK, BarcodesContract.CONTENT_URI)).setup().get();
        waitFor(() -> texts(picker, R.id.title).contains("Tape"));
        rowWith(picker, R.id.title, "Tape").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns the tapped row's URI as the result data, equal to the one the editor
        // reported for "Tape".
        assertEquals(tape, shadowOf(picker).getResultIntent().getData());
        // A tap in pick mode must not also start the editor.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
