/*
 * Tests the item editor as the items screen starts it, covering creation, editing, suggestions,
 * smart parsing, barcodes, pictures and attribute settings. openItems keeps the items screen in
 * the items field and start keeps the editor's controller. So insert, edit and row need openItems
 * to have run, and leave needs start to have run. After leave tears the editor down, tests read
 * the provider through value and column. Rows are found by their exact text, and menu entries by
 * their title string instead of an id.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addItem;
import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.findFirst;
import static com.ixtavel.android.shoppinglist.TestData.installScanner;
import static com.ixtavel.android.shoppinglist.TestData.resolver;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.data.BarcodesContract;
import app.data.CategoriesContract;
import app.data.ListItemSuggestionsContract;
import app.data.ListItemsContract;
import app.data.ListsContract;
import app.data.MediaContract;

/** The item editor as the items screen opens it (J33-J36). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListItemEditActivityTest {

    /**
     * Settings file shared with the app, used to change options between two editor runs.
     */
    private static final String SETTINGS = "FFShoppingListSettings";

    /**
     * The items screen opened most recently: row() searches it, and insert and edit read its
     * started intents.
     */
    private ShoppingListItemsListActivity items;
    /**
     * Controller of the editor started most recently. leave() and recreate act on it, so start a
     * new editor before each leave.
     */
    private ActivityController<ShoppingListItemEditActivity> controller;

    /** The items screen of the list, opened as the lists screen opens it. */
    private ShoppingListItemsListActivity openItems(long list) {
        // The intent carries the list's items URI with ACTION_VIEW.
        items = Robolectric.buildActivity(ShoppingListItemsListActivity.class,
                new Intent(Intent.ACTION_VIEW, ListsContract.buildListItemsUri(list))).setup().get();
        return items;
    }

    /** The editor as the items screen's "add item" menu starts it. */
    private ShoppingListItemEditActivity insert(long list) {
        openItems(list).onOptionsItemSelected(new RoboMenuItem(R.id.menu_insert_item));
        // The started intent is read from items, which openItems has just replaced.
        return start(shadowOf(items).getNextStartedActivity());
    }

    /** The editor as a tap on the item's row starts it. */
    private ShoppingListItemEditActivity edit(long list, String title) {
        openItems(list);
        // The row must be laid out before it can be clicked, so the test waits for it to appear.
        waitFor(() -> row(title) != null);
        row(title).performClick();
        return start(shadowOf(items).getNextStartedActivity());
    }

    /** The items screen's row showing the title, or null. */
    private View row(String title) {
        final ViewGroup rows = findFirst(items.getWindow().getDecorView(), RecyclerView.class);
        // Only attached children are checked, and the first row holding a view with exactly the
        // title is returned.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (hasText(rows.getChildAt(i), title)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // contentEquals makes the match exact and case-sensitive, so "Nails" does not match a row
        // reading "nails".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches depth-first through nested groups, stopping at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the editor the intent resolves to, as Android does. */
    private ShoppingListItemEditActivity start(Intent intent) {
        final Context app = RuntimeEnvironment.getApplication();
        final Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
        // Fails unless the type-filled intent resolves to the item editor. The editor itself gets
        // the untyped intent.
        assertEquals(ShoppingListItemEditActivity.class.getName(),
                app.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        controller = Robolectric.buildActivity(ShoppingListItemEditActivity.class, intent).setup();
        return controller.get();
    }

    /** Leaves the editor: it saves in onPause. */
    private void leave() {
        controller.pause().stop().destroy();
    }

    private static String value(Uri item, String column) {
        final List<String> values = column(item, column, null);
        // Returns null when no row matches, which the deletion checks use with the _id column.
        return values.isEmpty() ? null : values.get(0);
    }

    private static long idAt(Spinner spinner, int position) {
        // Spinner entries are cursors moved to that position, and column 0 holds the id the editor
        // stores for the choice.
        return ((Cursor) spinner.getItemAtPosition(position)).getLong(0);
    }

    /** The editor's options menu entry with the given title. */
    private static MenuItem menuItem(Activity activity, int title) {
        final Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Compares the resource string with each item's title, and fails naming the text when
            // none matches.
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** Types the start of a product's name and picks the one suggestion the name field offers. */
    private static void pickSuggestion(ShoppingListItemEditActivity editor, String typed) {
        editor.itemNameField.setText(typed);
        // Waits until filtering offers exactly one suggestion. The drop-down has to be shown and
        // the looper idled before a selection can be set and completed.
        waitFor(() -> editor.itemNameField.getAdapter().getCount() == 1);
        editor.itemNameField.showDropDown();
        ShadowLooper.idleMainLooper();
        editor.itemNameField.setListSelection(0);
        ShadowLooper.idleMainLooper();
        editor.itemNameField.performCompletion();
    }

    private static Uri itemUri(long item) {
        return ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, item);
    }

    @Test
    public void addsAnItemWithAllItsFields() {
        final long list = addList("Hardware");
        final ShoppingListItemEditActivity editor = insert(list);
        // The editor shows the name of the list it is adding to.
        assertEquals("Hardware", editor.listNameView.getText().toString());
        editor.itemNameField.setText("Nails");
        editor.findViewById(R.id.quantityAdd).performClick();
        editor.findViewById(R.id.quantityAdd).performClick();
        // Two plus taps and one minus tap add 1 overall, and the saved quantity is 2, so a new
        // item starts at 1.
        editor.findViewById(R.id.quantitySubstract).performClick();
        // Selections are set without animation, and the looper idle below lets the spinners'
        // selection callbacks run.
        editor.unitSpinner.setSelection(2, false);
        editor.categorySpinner.setSelection(3, false);
        ShadowLooper.idleMainLooper();
        editor.priceField.setText("4.5");
        editor.boughtCheckBox.performClick();
        editor.couponCheckBox.performClick();
        editor.noteField.setText("galvanised");
        editor.findViewById(R.id.std_affirmative_button).performClick();
        assertTrue(editor.isFinishing());
        // The editor passes back the new item's URI as the action of its result intent. It is read
        // before leave() tears the editor down.
        final Uri item = Uri.parse(shadowOf(editor).getResultIntent().getAction());
        leave();

        assertEquals("Nails", value(item, "SLITITLE"));
        assertEquals("2", value(item, "SLIQUANTITY"));
        // Spinner choices are stored as the ids of the chosen rows.
        assertEquals(String.valueOf(idAt(editor.unitSpinner, 2)), value(item, "SLIUNITTYPE_ID"));
        assertEquals(String.valueOf(idAt(editor.categorySpinner, 3)), value(item, "SLICATEGORY_ID"));
        assertEquals("4.5", value(item, "SLIPRICE"));
        assertEquals("1", value(item, "SLIBOUGHT"));
        assertEquals("1", value(item, "SLICOUPON"));
        assertEquals("galvanised", value(item, "SLINOTE"));
        // After saving, the items screen still open behind the editor lists the new row.
        waitFor(() -> row("Nails") != null);
    }

    @Test
    public void editsAnItemOpenedFromItsDetailsOption() {
        final long list = addList("Hardware");
        final long item = addItem(list, "Screws", false);
        openItems(list);
        waitFor(() -> row("Screws") != null);
        // A long press opens a popup, whose entry is found by the details string and clicked.
        row("Screws").performLongClick();
        final ArrayList<View> details = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(details, items.getString(R.string.menu_item_details), View.FIND_VIEWS_WITH_TEXT);
        details.get(0).performClick();
        final ShoppingListItemEditActivity editor = start(shadowOf(items).getNextStartedActivity());
        assertEquals("Screws", editor.itemNameField.getText().toString());
        assertEquals("Hardware", editor.listNameView.getText().toString());
        // An existing item shows the delete button.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.std_delete_button).getVisibility());
        editor.itemNameField.setText("Wood screws");
        editor.findViewById(R.id.std_affirmative_button).performClick();
        leave();
        assertEquals("Wood screws", value(itemUri(item), "SLITITLE"));
    }

    @Test
    public void suggestionFillsTheOtherFields() {
        final ContentValues product = new ContentValues();
        // A product is stored in the suggestions provider with a title, quantity 4 and a note.
        product.put("SLITITLE", "Birch plywood");
        product.put("SLIQUANTITY", "4");
        product.put("SLINOTE", "untreated");
        resolver().insert(ListItemSuggestionsContract.CONTENT_URI, product);
        final ShoppingListItemEditActivity editor = insert(addList("Hardware"));
        // The typed fragment sits inside the name, and the single match fills title, quantity and
        // note.
        pickSuggestion(editor, "plywo");
        assertEquals("Birch plywood", editor.itemNameField.getText().toString());
        assertEquals("4", editor.quantityField.getText().toString());
        assertEquals("untreated", editor.noteField.getText().toString());
    }

    @Test
    public void emptyNewItemIsDroppedAndCancelUndoesTheEdit() {
        final long list = addList("Hardware");
        // Pressing back on an untouched new item saves nothing.
        insert(list).onBackPressed();
        leave();
        assertTrue(column(ListsContract.buildListItemsUri(list), "_id", null).isEmpty());

        final ShoppingListItemEditActivity newOne = insert(list);
        newOne.itemNameField.setText("Nails");
        // Cancel on a named new item reports RESULT_CANCELED and still saves nothing. On an
        // existing item, cancel leaves the stored title.
        newOne.findViewById(R.id.std_negative_button).performClick();
        leave();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(newOne).getResultCode());
        assertTrue(column(ListsContract.buildListItemsUri(list), "_id", null).isEmpty());

        final long item = addItem(list, "Screws", false);
        final ShoppingListItemEditActivity editor = edit(list, "Screws");
        editor.itemNameField.setText("Bolts");
        editor.findViewById(R.id.std_negative_button).performClick();
        leave();
        assertEquals("Screws", value(itemUri(item), "SLITITLE"));
    }

    @Test
    public void recreatingTheEditorKeepsTheOneNewItem() {
        final long list = addList("Hardware");
        insert(list);
        // After recreate, controller.get() returns the new instance. Finishing it must leave
        // exactly one item titled Nails, not one per instance.
        controller.recreate();
        controller.get().itemNameField.setText("Nails");
        controller.get().finish();
        leave();
        assertEquals(List.of("Nails"), column(ListsContract.buildListItemsUri(list), "SLITITLE", null));
    }

    @Test
    public void boughtItemIsDeletedOnlyWhenThatSettingIsOn() {
        final long list = addList("Hardware");
        final long kept = addItem(list, "Screws", false);
        ShoppingListItemEditActivity editor = edit(list, "Screws");
        // With the delete-when-bought setting off, ticking bought keeps the item and stores 1.
        editor.boughtCheckBox.performClick();
        leave();
        assertEquals("1", value(itemUri(kept), "SLIBOUGHT"));

        RuntimeEnvironment.getApplication().getSharedPreferences(SETTINGS, 0).edit()
                .putBoolean("checkbox_preference_delete_item_bought", true).commit();
        final long dropped = addItem(list, "Nails", false);
        editor = edit(list, "Nails");
        editor.boughtCheckBox.performClick();
        leave();
        assertEquals(null, value(itemUri(dropped), "_id"));
    }

    @Test
    public void quantityMinusStopsAtOne() {
        final ShoppingListItemEditActivity editor = insert(addList("Hardware"));
        // Minus never goes below 1, and plus adds 1 while keeping the fraction, so 2.5 becomes
        // 3.5.
        editor.quantityField.setText("1");
        editor.findViewById(R.id.quantitySubstract).performClick();
        assertEquals("1", editor.quantityField.getText().toString());
        editor.quantityField.setText("2.5");
        editor.findViewById(R.id.quantityAdd).performClick();
        assertEquals("3.5", editor.quantityField.getText().toString());
    }

    @Test
    public void menuAndDeleteButtonRemoveTheItem() {
        final long list = addList("Hardware");
        final long screws = addItem(list, "Screws", false);
        ShoppingListItemEditActivity editor = edit(list, "Screws");
        editor.onOptionsItemSelected(menuItem(editor, R.string.menu_preferences));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The delete menu entry finishes at once, without a dialog, and the item is gone after
        // leave.
        editor.onOptionsItemSelected(menuItem(editor, R.string.menu_delete));
        assertTrue(editor.isFinishing());
        leave();
        assertEquals(null, value(itemUri(screws), "_id"));

        final long nails = addItem(list, "Nails", false);
        final ContentValues media = new ContentValues();
        media.put("MEDURI", "content://media/external/images/media/3");
        // A media row tied to the item lets the second delete check that its media are removed
        // along with it.
        resolver().insert(MediaContract.buildListItemUri(nails), media);
        editor = edit(list, "Nails");
        // The delete button asks first, and finishing comes after the confirmation, so the test
        // waits for it.
        editor.findViewById(R.id.std_delete_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ShoppingListItemEditActivity deleting = editor;
        waitFor(deleting::isFinishing);
        leave();
        assertEquals(null, value(itemUri(nails), "_id"));
        assertTrue(column(MediaContract.buildListItemUri(nails), "MEDURI", null).isEmpty());
    }

    @Test
    public void smartParseSplitsTheNameAndUndoPutsItBack() {
        final ContentValues category = new ContentValues();
        category.put("CTITLE", "Fasteners");
        final long fasteners = ContentUris.parseId(resolver().insert(CategoriesContract.CONTENT_URI, category));
        final ShoppingListItemEditActivity editor = insert(addList("Hardware"));
        // The unit's display name is column 1 of the cursor at position 2, so the typed text uses
        // whatever name that unit has.
        final String unit = ((Cursor) editor.unitSpinner.getItemAtPosition(2)).getString(1);
        // The text "3 <unit> wood screws fasteners" must split into quantity 3, the unit at
        // position 2, the category Fasteners matched despite the lower case, and the name "wood
        // screws".
        final String typed = "3 " + unit + " wood screws fasteners";
        editor.itemNameField.setText(typed);
        editor.findViewById(R.id.smart_parse_button).performClick();
        assertEquals("wood screws", editor.itemNameField.getText().toString());
        assertEquals("3", editor.quantityField.getText().toString());
        assertEquals(idAt(editor.unitSpinner, 2), editor.unitSpinner.getSelectedItemId());
        assertEquals(fasteners, editor.categorySpinner.getSelectedItemId());
        // The snackbar offers an undo, and its action restores the whole typed text.
        waitFor(() -> editor.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        editor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(typed, editor.itemNameField.getText().toString());
    }

    @Test
    public void barcodeButtonScansAndTheCodeNamesTheItem() throws Exception {
        final ContentValues known = new ContentValues();
        known.put("MBCTITLE", "Wood glue");
        known.put("MBCUNIQUEIDENT", "4006381333931");
        known.put("MBCTYPE", "EAN_13");
        // A stored barcode whose code the first scan returns.
        resolver().insert(BarcodesContract.CONTENT_URI, known);
        final ShoppingListItemEditActivity editor = insert(addList("Hardware"));

        // installScanner makes the scan intent resolvable, so the barcode button starts it for a
        // result.
        installScanner();
        editor.findViewById(R.id.barcode_button).performClick();
        final ShadowActivity.IntentForResult scan = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(editor).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // A known code fills the item name from the stored barcode's title.
        assertEquals("Wood glue", editor.itemNameField.getText().toString());

        editor.findViewById(R.id.barcode_button).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "9999").putExtra("SCAN_RESULT_FORMAT", "EAN_8"));
        controller.pause().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_new_barcode).performClick();
        final ShadowActivity.IntentForResult save = shadowOf(editor).getNextStartedActivityForResult();
        final Context app = RuntimeEnvironment.getApplication();
        // The add-barcode request resolves to MyBarcodeEditActivity, which is run for real, and
        // its result intent is handed back to the editor.
        assertEquals(MyBarcodeEditActivity.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(save.intent).setDataAndType(save.intent.getData(), save.intent.resolveType(app)), 0).activityInfo.name);
        final ActivityController<MyBarcodeEditActivity> barcodeEditor =
                Robolectric.buildActivity(MyBarcodeEditActivity.class, new Intent(save.intent)).setup();
        ((TextView) barcodeEditor.get().findViewById(R.id.title)).setText("Sandpaper");
        barcodeEditor.get().findViewById(R.id.std_affirmative_button).performClick();
        barcodeEditor.pause().stop().destroy();
        shadowOf(editor).receiveResult(save.intent, Activity.RESULT_OK, shadowOf(barcodeEditor.get()).getResultIntent());
        // The new barcode's title becomes the item name, and the barcode is stored under its code.
        assertEquals("Sandpaper", editor.itemNameField.getText().toString());
        assertEquals(List.of("Sandpaper"), column(BarcodesContract.CONTENT_URI.buildUpon().appendPath("uid").appendPath("9999").build(), "MBCTITLE", null));
    }

    @Test
    public void pictureFromDocumentsIsShownAndStoredWithTheItem() {
        final long list = addList("Hardware");
        final ShoppingListItemEditActivity editor = insert(list);
        editor.itemNameField.setText("Nails");
        editor.findViewById(R.id.photo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_pic_from_gallery).performClick();
        // The tap asks for the permission first; the picker opens once the user allows.
        final ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        // Storage access is not granted here, so choosing the gallery first goes through a
        // permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(editor).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        final ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // After the grant, the picker is started for a result with ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        final Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // One page in the picture pager means the picked URI is shown.
        waitFor(() -> editor.pictureViewPager.getChildCount() == 1);
        assertEquals(View.VISIBLE, editor.itemPicturePager.getVisibility());
        final Uri item = Uri.parse(shadowOf(editor).getResultIntent().getAction());
        leave();

        // Leaving stores the URI on the item and as its single media row, and reopening the item
        // shows it again.
        assertEquals(picture.toString(), value(item, "SLIPICTUREURI"));
        assertEquals(List.of(picture.toString()), column(MediaContract.buildListItemUri(ContentUris.parseId(item)), "MEDURI", null));
        final ShoppingListItemEditActivity again = edit(list, "Nails");
        waitFor(() -> again.pictureViewPager.getChildCount() == 1);
    }

    @Test
    public void storedPictureCanBeViewedAndRemovedAndACameraPictureAdded() {
        // Access is granted up front, so the camera button starts capture directly, unlike the
        // permission flow in the test above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        final long list = addList("Hardware");
        final long item = addItem(list, "Nails", false);
        final ContentValues media = new ContentValues();
        media.put("MEDURI", "content://media/external/images/media/3");
        resolver().insert(MediaContract.buildListItemUri(item), media);
        final ShoppingListItemEditActivity editor = edit(list, "Nails");
        waitFor(() -> editor.pictureViewPager.getChildCount() == 1);
        // The page of the stored picture, kept so it can be acted on after the camera page is
        // added.
        final ViewGroup stored = (ViewGroup) editor.pictureViewPager.getChildAt(0);

        editor.findViewById(R.id.photo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_pic).performClick();
        final ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        final Uri photo = Uri.parse("content://media/external/images/media/7");
        // The camera result adds a second page.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> editor.pictureViewPager.getChildCount() == 2);

        // Tapping the stored image opens ShowImageDialogFragment with that image's URI as its
        // argument.
        findFirst(stored, ImageView.class).performClick();
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("ShowImageDialogFragment") != null);
        assertEquals("content://media/external/images/media/3", editor.getSupportFragmentManager()
                .findFragmentByTag("ShowImageDialogFragment").getArguments().getString("image_url_ident"));
        // The page's button removes the picture after the affirmative answer, leaving one page.
        // Leaving then keeps only the camera picture's media row.
        findFirst(stored, ImageButton.class).performClick();
        final ArrayList<View> yes = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes,
                editor.getString(R.string.affirmative), View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        assertEquals(1, editor.pictureViewPager.getAdapter().getCount());
        leave();
        assertEquals(List.of(photo.toString()), column(MediaContract.buildListItemUri(item), "MEDURI", null));
    }

    @Test
    public void attributesDialogHidesAFieldAndKeepsThatInTheSettings() {
        final long list = addList("Hardware");
        final ShoppingListItemEditActivity editor = insert(list);
        assertEquals(View.VISIBLE, editor.priceField.getVisibility());
        // The item option button opens the attributes dialog, with one checkbox per field labelled
        // with the field's name.
        editor.findViewById(R.id.itemMenuOption).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        final ArrayList<View> price = new ArrayList<>();
        dialog.findViewsWithText(price, editor.getString(R.string.priceTitle), View.FIND_VIEWS_WITH_TEXT);
        final CheckBox box = (CheckBox) price.get(0);
        assertTrue(box.isChecked());
        box.performClick();
        // Unticking price hides the field at once and stores false under the price visibility key,
        // so the next new item also hides it.
        assertEquals(View.GONE, editor.priceField.getVisibility());
        assertFalse(editor.getSharedPreferences(SETTINGS, 0).getBoolean("checkbox_preference_visible_item_attributes_price", true));
        leave();
        assertEquals(View.GONE, insert(list).priceField.getVisibility());
    }

    @Test
    public void namesTheOtherListsHoldingAnItemOfTheSameName() {
        final long hardware = addList("Hardware");
        // The same name is added to other lists: lower-case nails in Garden and bought Nails in
        // Workshop, while Kitchen holds another name.
        addItem(addList("Garden"), "nails", false);
        addItem(addList("Workshop"), "Nails", true);
        addItem(addList("Kitchen"), "Screws", false);
        addItem(hardware, "Nails", false);
        addItem(hardware, "Hooks", false);
        final ShoppingListItemEditActivity editor = edit(hardware, "Nails");
        waitFor(() -> editor.listsIndicator.getVisibility() == View.VISIBLE);
        // The indicator names Garden and Workshop: matching ignores case and bought state, leaves
        // out the edited item's own list and skips Kitchen.
        assertEquals(editor.getString(R.string.also_in_lists, "Garden, Workshop"), editor.listsIndicator.getText().toString());
        leave();
        final ShoppingListItemEditActivity unique = edit(hardware, "Hooks");
        // A hidden indicator cannot be waited for, so the test lets 500 ms of wall time pass for
        // the lookup before checking that it stays GONE.
        final long lookupDone = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > lookupDone);
        assertEquals(View.GONE, unique.listsIndicator.getVisibility());
    }

    @Test
    public void aQuantityThatIsNotANumberIsLeftByPlusMinusAndASuggestion() {
        final ContentValues product = new ContentValues();
        product.put("SLITITLE", "Birch plywood");
        product.put("SLIQUANTITY", "4");
        resolver().insert(ListItemSuggestionsContract.CONTENT_URI, product);
        final ShoppingListItemEditActivity editor = insert(addList("Hardware"));
        // "." is not a number, and minus, plus and a suggestion with quantity 4 must all leave it
        // as typed.
        editor.quantityField.setText(".");
        editor.findViewById(R.id.quantitySubstract).performClick();
        editor.findViewById(R.id.quantityAdd).performClick();
        pickSuggestion(editor, "plywo");
        assertEquals("Birch plywood", editor.itemNameField.getText().toString());
        assertEquals(".", editor.quantityField.getText().toString());
    }
}
