/*
 * Exercises the list editor as the lists screen reaches it. insertIntent and editIntent capture
 * the intents the lists screen really sends, and editor checks that the manifest resolves them to
 * ShoppingListEditActivity before starting it. Tests then edit fields, press buttons or call menu
 * handlers, and close the editor with clickAndClose or a manual lifecycle teardown. Results are
 * read back from the provider through title and listColumn, or by relaunching the lists screen.
 * Dialogs are fragments found by tag after the main looper idles, and the share tests inspect the
 * chooser intent that the send dialog starts.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addItem;
import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.resolver;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivityTest.launch;
import static com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivityTest.rows;
import static com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.data.ListsContract;
import app.shoppinglist.ui.ShoppingListViewHolder;

/** The list editor as the lists screen opens it (J15 create/edit, J16 picture, J17 share). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListEditActivityTest {

    /** The intent the lists screen's add menu sends. */
    static Intent insertIntent() {
        // Each call launches a fresh lists screen, so the returned intent comes from a newly
        // started activity.
        final ShoppingListActivity lists = launch();
        waitFor(() -> lists.getIntent().getData() != null);
        lists.onOptionsItemSelected(new RoboMenuItem(R.id.menu_insert_item));
        return shadowOf(lists).getNextStartedActivity();
    }

    /** The intent the "list details" entry of a row's menu on the lists screen sends. */
    static Intent editIntent(String title) {
        final ShoppingListActivity lists = launch();
        waitFor(() -> titles(lists).contains(title));
        final View row = rows(lists).getChildAt(titles(lists).indexOf(title));
        // Clicking the row's option button first creates the holder's popup, whose content is read
        // below.
        row.findViewById(R.id.itemMenuOption).performClick();
        final ShoppingListViewHolder holder = (ShoppingListViewHolder) rows(lists).getChildViewHolder(row);
        ((ViewGroup) holder.selectionMode.popup.getContentView()).getChildAt(1).performClick();
        return shadowOf(lists).getNextStartedActivity();
    }

    /** Starts the activity Android resolves the intent to, which must be the list editor. */
    static ActivityController<ShoppingListEditActivity> editor(Intent intent) {
        // The MIME type is resolved only for the manifest lookup. The activity itself is built
        // with the untyped intent, exactly as it was sent.
        final Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(RuntimeEnvironment.getApplication()));
        assertEquals(ShoppingListEditActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        return Robolectric.buildActivity(ShoppingListEditActivity.class, intent).setup();
    }

    /** Clicks a view of the editor, then closes the editor as Android does after finish(). */
    static void clickAndClose(ActivityController<ShoppingListEditActivity> editor, int id) {
        editor.get().findViewById(id).performClick();
        // The assertion requires the click itself to have called finish(). Robolectric does not
        // tear an activity down after finish(), so the controller walks it through pause, stop and
        // destroy.
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
    }

    static String title(long listId) {
        // Returns null when the list row is gone, which the delete tests use as their check.
        final List<String> titles = column(ContentUris.withAppendedId(ListsContract.CONTENT_URI, listId), "SLTITLE", null);
        return titles.isEmpty() ? null : titles.get(0);
    }

    static String listColumn(long listId, String name) {
        // Unlike title, this throws when the list no longer exists, so it suits only lists
        // expected to remain.
        return column(ContentUris.withAppendedId(ListsContract.CONTENT_URI, listId), name, null).get(0);
    }

    static <T extends DialogFragment> T shownDialog(FragmentActivity activity, String tag) {
        // DialogFragment.show commits its transaction asynchronously, so the looper is idled
        // before the tag is looked up.
        ShadowLooper.idleMainLooper();
        // The cast is unchecked, so a wrong T shows up only as a ClassCastException at the caller.
        @SuppressWarnings("unchecked")
        final T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(fragment.getDialog().isShowing());
        return fragment;
    }

    /** The editor's own options-menu item with that id. */
    static MenuItem menuItem(Activity activity, int id) {
        // Reads the options menu Robolectric recorded for the activity. The numeric ids 1 to 6
        // used below are the editor's own item ids.
        final MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        assertNotNull(item);
        return item;
    }

    static void clickPositive(DialogFragment fragment) {
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result reach the activity before the caller checks the provider
        // or the views.
        ShadowLooper.idleMainLooper();
    }

    /** The text the send dialog hands to the share chooser. */
    static String sentText(Activity activity) {
        // Consumes the next started activity, so call it once per send and only after the send
        // button was clicked.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void createdListShowsOnTheListsScreenWithItsTitleAndColour() {
        final ActivityController<ShoppingListEditActivity> editor = editor(insertIntent());
        final ShoppingListEditActivity activity = editor.get();
        ((EditText) activity.findViewById(R.id.title)).setText("Garden");
        ((CheckBox) activity.findViewById(R.id.hasDefaultColor)).performClick();
        assertTrue(activity.findViewById(R.id.seekRed).isEnabled());
        ((SeekBar) activity.findViewById(R.id.seekRed)).setProgress(200);
        ((SeekBar) activity.findViewById(R.id.seekGreen)).setProgress(20);
        ((SeekBar) activity.findViewById(R.id.seekBlue)).setProgress(40);
        // Saving with red 200, green 20 and blue 40 must give the list title the colour
        // Color.rgb(200, 20, 40) on the lists screen.
        clickAndClose(editor, R.id.std_affirmative_button);

        final ShoppingListActivity lists = launch();
        waitFor(() -> titles(lists).contains("Garden"));
        final TextView row = (TextView) rows(lists).getChildAt(titles(lists).indexOf("Garden")).findViewById(R.id.listTitle);
        assertEquals(Color.rgb(200, 20, 40), row.getCurrentTextColor());
    }

    @Test
    public void editedTitleShowsOnTheListsScreenAfterSave() {
        addList("Hardware");
        final ActivityController<ShoppingListEditActivity> editor = editor(editIntent("Hardware"));
        final EditText title = (EditText) editor.get().findViewById(R.id.title);
        // The edit intent preloads the stored title into the field.
        assertEquals("Hardware", title.getText().toString());
        title.setText("Hardware store");
        clickAndClose(editor, R.id.std_affirmative_button);

        final ShoppingListActivity lists = launch();
        waitFor(() -> titles(lists).contains("Hardware store"));
        // The old title must be gone, which shows the row was updated rather than a second list
        // added.
        assertFalse(titles(lists).contains("Hardware"));
    }

    @Test
    public void insertEndedByCancelOrDiscardOrWithAnEmptyTitleCreatesNothing() {
        // Counting all list ids before and after shows that none of the three editors inserted a
        // row.
        final int before = column(ListsContract.CONTENT_URI, "_id", null).size();
        final ActivityController<ShoppingListEditActivity> cancelled = editor(insertIntent());
        ((EditText) cancelled.get().findViewById(R.id.title)).setText("Not wanted");
        clickAndClose(cancelled, R.id.std_negative_button);

        final ActivityController<ShoppingListEditActivity> discarded = editor(insertIntent());
        ((EditText) discarded.get().findViewById(R.id.title)).setText("Not wanted either");
        // Menu item 2 ends the insert without saving. The teardown is done by hand because this
        // path is not checked for isFinishing.
        discarded.get().onOptionsItemSelected(menuItem(discarded.get(), 2));
        discarded.pause().stop().destroy();

        // An editor saved with its title never set is the third path that must add nothing.
        clickAndClose(editor(insertIntent()), R.id.std_affirmative_button);
        assertEquals(before, column(ListsContract.CONTENT_URI, "_id", null).size());
        // Cancel also reports RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled.get()).getResultCode());
    }

    @Test
    public void recreatedInsertEditorKeepsItsOneNewList() {
        final int before = column(ListsContract.CONTENT_URI, "_id", null).size();
        final ActivityController<ShoppingListEditActivity> editor = editor(insertIntent());
        ((EditText) editor.get().findViewById(R.id.title)).setText("Tools");
        // recreate destroys the activity and rebuilds it from saved state. The typed title must
        // survive, and the save must still add exactly one list, not one per instance.
        editor.recreate();
        assertEquals("Tools", ((EditText) editor.get().findViewById(R.id.title)).getText().toString());
        clickAndClose(editor, R.id.std_affirmative_button);
        assertEquals(before + 1, column(ListsContract.CONTENT_URI, "_id", null).size());
        assertTrue(column(ListsContract.CONTENT_URI, "SLTITLE", null).contains("Tools"));
    }

    @Test
    public void cancelAndRevertOnAnEditKeepTheOriginalTitle() {
        final long id = addList("Bakery");
        final ActivityController<ShoppingListEditActivity> cancelled = editor(editIntent("Bakery"));
        ((EditText) cancelled.get().findViewById(R.id.title)).setText("Butcher");
        clickAndClose(cancelled, R.id.std_negative_button);
        // Cancelling after typing leaves the stored title unchanged.
        assertEquals("Bakery", title(id));

        final ActivityController<ShoppingListEditActivity> reverted = editor(editIntent("Bakery"));
        ((EditText) reverted.get().findViewById(R.id.title)).setText("Butcher");
        // Menu item 1 reverts the edit, so the stored title again stays Bakery.
        reverted.get().onOptionsItemSelected(menuItem(reverted.get(), 1));
        reverted.pause().stop().destroy();
        assertEquals("Bakery", title(id));
    }

    @Test
    public void menuAndDeleteButtonActOnTheList() {
        final long kept = addList("Pharmacy");
        final long item = addItem(kept, "Plasters", true);
        final ActivityController<ShoppingListEditActivity> editor = editor(editIntent("Pharmacy"));
        // One bought item out of one shows as "1 / 1".
        assertEquals("1 / 1", ((TextView) editor.get().findViewById(R.id.listProgress)).getText().toString());
        // Menu item 5 asks through UnMarkAllDialogFragment. Confirming clears the bought flag in
        // the provider, and the progress drops to "0 / 1" while the editor stays open.
        editor.get().onOptionsItemSelected(menuItem(editor.get(), 5));
        clickPositive(shownDialog(editor.get(), "UnMarkAllDialogFragment"));
        assertEquals("0", column(ContentUris.withAppendedId(app.data.ListItemsContract.CONTENT_URI, item), "SLIBOUGHT", null).get(0));
        assertEquals("0 / 1", ((TextView) editor.get().findViewById(R.id.listProgress)).getText().toString());

        // Item 4 opens the preferences screen. Item 3 deletes the list at once, with no dialog,
        // and finishes the editor.
        editor.get().onOptionsItemSelected(menuItem(editor.get(), 4));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(editor.get()).getNextStartedActivity().getComponent().getClassName());
        editor.get().onOptionsItemSelected(menuItem(editor.get(), 3));
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        assertNull(title(kept));

        final long other = addList("Optician");
        final ActivityController<ShoppingListEditActivity> asking = editor(editIntent("Optician"));
        // The delete button, unlike menu item 3, asks first through DeleteListDialogFragment.
        asking.get().findViewById(R.id.std_delete_button).performClick();
        clickPositive(shownDialog(asking.get(), "DeleteListDialogFragment"));
        assertNull(title(other));
        assertTrue(asking.get().isFinishing());
    }

    @Test
    public void pictureFromTheGalleryIsStoredShownAndViewed() {
        final long id = addList("Shoes");
        addItem(id, "Laces", false);
        // Granting storage access up front keeps a permission request out of this flow, unlike in
        // the camera test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        final ActivityController<ShoppingListEditActivity> editor = editor(editIntent("Shoes"));
        final ShoppingListEditActivity activity = editor.get();
        final View addPicture = activity.findViewById(R.id.photo);
        assertTrue(addPicture.isShown());
        addPicture.performClick();
        final DialogFragment choose = shownDialog(activity, "AddPictureToEntityDialogFragment");
        choose.getDialog().findViewById(R.id.btn_choose_pic_from_gallery).performClick();
        final Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        final ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "shoes.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A real MediaStore row is inserted so the picture is a content URI that the provider
        // knows.
        final Uri picture = resolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // The gallery result is delivered directly with request code 0. The camera test uses 1.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(activity.findViewById(R.id.photoView).isShown());
        activity.findViewById(R.id.photoView).performClick();
        final Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(picture, view.getData());
        // Saving writes the picture URI to SLPICTUREURI, and the lists screen then shows the row's
        // picture view.
        clickAndClose(editor, R.id.std_affirmative_button);
        assertEquals(picture.toString(), listColumn(id, "SLPICTUREURI"));
        final ShoppingListActivity lists = launch();
        waitFor(() -> titles(lists).contains("Shoes"));
        assertTrue(rows(lists).getChildAt(titles(lists).indexOf("Shoes")).findViewById(R.id.listPicture).isShown());
    }

    @Test
    public void cameraPictureIsStoredAndRemoveAsksBeforeDroppingIt() {
        final long id = addList("Toys");
        addItem(id, "Ball", false);
        final ActivityController<ShoppingListEditActivity> camera = editor(editIntent("Toys"));
        camera.get().findViewById(R.id.photo).performClick();
        shownDialog(camera.get(), "AddPictureToEntityDialogFragment").getDialog().findViewById(R.id.btn_take_pic).performClick();
        // The tap asks for the permission first; the camera opens once the user allows.
        final ShadowActivity.PermissionsRequest asked = shadowOf(camera.get()).getLastRequestedPermission();
        // Robolectric records a permission request as a started activity with this action. It must
        // be consumed before the capture intent can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(camera.get()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant is set in the shadow application as well as passed to the callback, so later
        // permission checks also see it.
        camera.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        final Intent capture = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        final Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The camera result arrives with request code 1 and no data. The stored URI must equal the
        // EXTRA_OUTPUT the editor gave the camera.
        camera.get().onActivityResult(1, Activity.RESULT_OK, null);
        clickAndClose(camera, R.id.std_affirmative_button);
        assertEquals(output.toString(), listColumn(id, "SLPICTUREURI"));

        final ActivityController<ShoppingListEditActivity> editor = editor(editIntent("Toys"));
        assertTrue(editor.get().findViewById(R.id.photoView).isShown());
        editor.get().findViewById(R.id.removePhoto).performClick();
        final DialogFragment ask = shownDialog(editor.get(), "RemovePictureFromListDialogFragment");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(editor.get().findViewById(R.id.photoView).isShown());
        editor.get().findViewById(R.id.removePhoto).performClick();
        clickPositive(shownDialog(editor.get(), "RemovePictureFromListDialogFragment"));
        // Confirming hides the whole picture section, and the save then clears SLPICTUREURI.
        assertFalse(editor.get().findViewById(R.id.section_picture_content).isShown());
        clickAndClose(editor, R.id.std_affirmative_button);
        assertNull(listColumn(id, "SLPICTUREURI"));
    }

    @Test
    public void shareButtonSendsTheListAsText() {
        final long id = addList("Picnic");
        addItem(id, "Bread", false);
        addItem(id, "Cheese", true);
        // The list has one open and one bought item, and the default send options include both.
        final ShoppingListEditActivity activity = editor(editIntent("Picnic")).get();
        activity.findViewById(R.id.shareImage).performClick();
        final DialogFragment send = shownDialog(activity, "SendListDialogFragment");
        send.getDialog().findViewById(R.id.btn_send_list).performClick();
        final String text = sentText(activity);
        assertTrue(text, text.contains("Bread") && text.contains("Cheese"));
    }

    @Test
    public void shareOptionsChooseTheItemsAndParts() {
        final long id = addList("Party");
        addItem(id, "Cups", false);
        final long cake = addItem(id, "Cake", true);
        final ContentValues values = new ContentValues();
        // Price 12.5 and the note chocolate are set only on the bought item Cake.
        values.put("SLIPRICE", 12.5);
        values.put("SLINOTE", "chocolate");
        resolver().update(ContentUris.withAppendedId(app.data.ListItemsContract.CONTENT_URI, cake), values, null, null);
        final ShoppingListEditActivity activity = editor(editIntent("Party")).get();
        activity.onOptionsItemSelected(menuItem(activity, 6));
        final android.app.Dialog dialog = shownDialog(activity, "SendListDialogFragment").getDialog();
        // With only bought items and with price and note added, Cake appears with its note in
        // quotes and its price with two decimals, while the open item Cups is left out.
        dialog.findViewById(R.id.chk_only_marked).performClick();
        dialog.findViewById(R.id.chk_attr_item_price).performClick();
        dialog.findViewById(R.id.chk_attr_item_note).performClick();
        dialog.findViewById(R.id.btn_send_list).performClick();
        final String text = sentText(activity);
        assertTrue(text, text.contains("Cake") && text.contains("'chocolate'") && text.contains(String.format("%.2f", 12.5f)));
        assertFalse(text, text.contains("Cups"));

        final ShoppingListEditActivity again = editor(editIntent("Party")).get();
        again.onOptionsItemSelected(menuItem(again, 6));
        final android.app.Dialog second = shownDialog(again, "SendListDialogFragment").getDialog();
        // With only unbought items and the name-and-quantity box clicked, the text names neither
        // item but still holds the " (-) " marker.
        second.findViewById(R.id.chk_only_not_marked).performClick();
        second.findViewById(R.id.chk_attr_item_name_and_quantity).performClick();
        second.findViewById(R.id.btn_send_list).performClick();
        final String unmarked = sentText(again);
        assertFalse(unmarked, unmarked.contains("Cups") || unmarked.contains("Cake"));
        assertTrue(unmarked, unmarked.contains(" (-) "));
    }

    @Test
    public void itemsScreenSendMenuOpensTheShareDialog() {
        final long id = addList("Camping");
        addItem(id, "Tent", false);
        final ShoppingListActivity lists = launch();
        waitFor(() -> titles(lists).contains("Camping"));
        // Tapping the row starts the items screen, and its intent is used as given to build that
        // screen.
        rows(lists).getChildAt(titles(lists).indexOf("Camping")).performClick();
        final Intent open = shadowOf(lists).getNextStartedActivity();
        final ShoppingListItemsListActivity items = Robolectric.buildActivity(ShoppingListItemsListActivity.class, open).setup().get();
        // menu_send is handled by the items screen and opens the same SendListDialogFragment.
        assertTrue(items.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send)));
        shownDialog(items, "SendListDialogFragment").getDialog().findViewById(R.id.btn_send_list).performClick();
        assertTrue(sentText(items).contains("Tent"));
    }

    @Test
    public void editorsStartedWithAnUnknownActionCloseWithoutACrash() {
        // Each editor is started with an action it does not handle and must already be finishing
        // after create(). Only create() runs before destroy().
        final Class<?>[] editors = {ShoppingListEditActivity.class, ShoppingListItemEditActivity.class, ProductEditActivity.class};
        for (Class<?> editor : editors) {
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    editor.asSubclass(Activity.class), new Intent("unknown", ListsContract.CONTENT_URI)).create();
            assertTrue(editor.getSimpleName(), controller.get().isFinishing());
            controller.destroy();
        }
    }
}
