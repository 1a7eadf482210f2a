/*
 * Robolectric checks of the items screen, reached the way a user reaches it from the lists screen.
 * Before each test, fill() seeds a list "Party" through the content resolver. open() then taps
 * that list's row, checks that the sent intent resolves to the items activity, and starts it
 * through the shared controller so that scan() can later pause and resume it. Helpers read what
 * the RecyclerView shows and what the provider stores, so each test compares the screen with the
 * data. The tests cover ordering, subtotals, bought toggling and the same-name dialog, quick entry
 * with its suggestions, parsing and undo, the insert menu, barcode scans and missing quantities.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.findFirst;
import static com.ixtavel.android.shoppinglist.TestData.installScanner;
import static com.ixtavel.android.shoppinglist.TestData.resolver;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.SnackbarContentLayout;

import com.ixtavel.android.shoppinglist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.data.BarcodesContract;
import app.data.CategoriesContract;
import app.data.ListItemsContract;
import app.data.ListsContract;

/** The items screen as the lists screen opens it (J18-J23). */
@RunWith(RobolectricTestRunner.class)
public class ItemsScreenTest {

    /**
     * Ids of the rows fill() inserts before each test; they are static so that static helpers such
     * as bought() and partyTitles() can reach them.
     */
    static long party, dairy, fruit, milk, cheese, apples;
    /**
     * Controller of the most recently opened items activity; each open() overwrites it, so scan()
     * only works on the activity opened last.
     */
    static ActivityController<ShoppingListItemsListActivity> controller;

    /** A list "Party" with Milk (1.50) and Cheese (3.00, bought) in Dairy and Apples (2.00) in Fruit. */
    @Before
    public void fill() {
        party = addList("Party");
        dairy = addCategory("Dairy", 1);
        fruit = addCategory("Fruit", 2);
        // Inserted oldest first, so with newest-first ordering the screen lists Milk, Cheese,
        // Apples; only Cheese is bought, which gives the 1/3 count.
        apples = addItem(party, "Apples", fruit, "2.00", false);
        cheese = addItem(party, "Cheese", dairy, "3.00", true);
        milk = addItem(party, "Milk", dairy, "1.50", false);
    }

    /**
     * Inserts one category row and returns the id parsed from the uri the provider hands back; the
     * order argument is stored as CORDER.
     */
    static long addCategory(String title, int order) {
        final ContentValues values = new ContentValues();
        values.put("CTITLE", title);
        values.put("CORDER", order);
        values.put("CCOLOR", -241403);
        values.put("CNONCATEGORY", false);
        return ContentUris.parseId(resolver().insert(CategoriesContract.CONTENT_URI, values));
    }

    /**
     * Shared creation clock; addItem pre-increments it, so the first item gets start+1 and each
     * later item is one millisecond newer, even across tests in the same run.
     */
    private static long created = System.currentTimeMillis();

    /**
     * Adds an item to the given list with quantity "1"; the price may be null, as the second Milk
     * on another list shows, and the returned id is parsed from the inserted row's uri.
     */
    static long addItem(long listId, String title, long categoryId, String price, boolean bought) {
        final ContentValues values = new ContentValues();
        values.put("SLITITLE", title);
        values.put("SLIQUANTITY", "1");
        values.put("SLICATEGORY_ID", categoryId);
        values.put("SLIPRICE", price);
        values.put("SLIBOUGHT", bought);
        // Distinct creation times keep the newest-first order free of ties.
        values.put("SLICREATED", ++created);
        return ContentUris.parseId(resolver().insert(ListsContract.buildListItemsUri(listId), values));
    }

    /** Taps the list's row on the lists screen and starts the screen its intent resolves to. */
    static ShoppingListItemsListActivity open(String listTitle) {
        // Starts the lists screen from the package's launcher intent and runs it through setup so
        // its rows can load.
        final Context app = RuntimeEnvironment.getApplication();
        final ShoppingListActivity lists = Robolectric.buildActivity(ShoppingListActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        final RecyclerView listRows = findFirst(lists.findViewById(android.R.id.content), RecyclerView.class);
        // Rows appear only once the lists are loaded, so the tap waits for at least one child.
        waitFor(() -> listRows.getChildCount() > 0);
        scrollTo(listRows, R.id.listTitle, listTitle).performClick();
        final Intent sent = shadowOf(lists).getNextStartedActivity();
        // resolveType fills in the MIME type the provider reports for the data uri, which the
        // package manager needs in order to match the activity's intent filter; the screen itself
        // is still started with the untyped intent, as the lists screen sent it.
        final Intent typed = new Intent(sent).setDataAndType(sent.getData(), sent.resolveType(app));
        assertEquals(ShoppingListItemsListActivity.class.getName(), app.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        controller = Robolectric.buildActivity(ShoppingListItemsListActivity.class, sent).setup();
        final ShoppingListItemsListActivity items = controller.get();
        // Returns only after the items screen has laid out at least one row, so callers can query
        // the rows right away.
        waitFor(() -> rows(items).getChildCount() > 0);
        return items;
    }

    /**
     * The item rows are the first RecyclerView under main_content.
     */
    static RecyclerView rows(ShoppingListItemsListActivity activity) {
        return findFirst(activity.findViewById(R.id.main_content), RecyclerView.class);
    }

    /**
     * Fails with the visible titles in the message, so a missing row shows what was on screen
     * instead.
     */
    static View row(ShoppingListItemsListActivity activity, String title) {
        final View row = rowWithTitle(rows(activity), R.id.title, title);
        if (row == null) {
            throw new AssertionError("no row " + title + " in " + titles(activity));
        }
        return row;
    }

    /**
     * Looks only at children that are currently laid out and returns null when none has the title.
     */
    static View rowWithTitle(RecyclerView rows, int titleId, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(titleId)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Scrolls the rows until the one with the title is laid out, and gives it. */
    static View scrollTo(RecyclerView rows, int titleId, String title) {
        // Scrolls half a screen at a time, stopping as soon as the row appears or after as many
        // scrolls as there are adapter items, so the result can still be null.
        for (int i = 0; rowWithTitle(rows, titleId, title) == null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollBy(0, rows.getHeight() / 2);
        }
        return rowWithTitle(rows, titleId, title);
    }

    /** The item titles the rows show, top to bottom. */
    static List<String> titles(ShoppingListItemsListActivity activity) {
        final RecyclerView rows = rows(activity);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Reads the item's SLIBOUGHT straight from the provider as a string; the tests expect "1" for
     * bought and "0" for not bought.
     */
    static String bought(long itemId) {
        return column(ContentUris.withAppendedId(app.data.ListItemsContract.CONTENT_URI, itemId), "SLIBOUGHT", null).get(0);
    }

    @Test
    public void showsTheItemsWithBadgeAndSubtotals() {
        final ShoppingListItemsListActivity activity = open("Party");
        waitFor(() -> titles(activity).size() == 3);
        assertEquals(List.of("Milk", "Cheese", "Apples"), titles(activity));
        assertEquals("Party", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.adView.getVisibility());
        waitFor(() -> "1/3".equals(activity.itemCountView.getText().toString()));
        assertEquals(String.format("%.2f", 3.0f), ((TextView) activity.findViewById(R.id.subtotalTitle1)).getText().toString());
        assertEquals(String.format("%.2f", 6.5f), ((TextView) activity.findViewById(R.id.subtotalTitle2)).getText().toString());
        assertTrue(((CheckBox) row(activity, "Cheese").findViewById(R.id.check)).isChecked());
    }

    @Test
    public void boughtItemsGoToTheBottomWhenTheSettingSaysSo() {
        RuntimeEnvironment.getApplication().getSharedPreferences("FFShoppingListSettings", 0).edit()
                .putBoolean("checkbox_preference_items_bought_on_bottom_of_list", true).commit();
        final ShoppingListItemsListActivity activity = open("Party");
        waitFor(() -> titles(activity).size() == 3);
        assertEquals(List.of("Milk", "Apples", "Cheese"), titles(activity));
    }

    @Test
    public void checkBoxMarksAnItemBoughtAndNotBought() {
        final ShoppingListItemsListActivity activity = open("Party");
        row(activity, "Milk").findViewById(R.id.check).performClick();
        assertEquals("1", bought(milk));
        waitFor(() -> "2/3".equals(activity.itemCountView.getText().toString()));
        row(activity, "Cheese").findViewById(R.id.check).performClick();
        assertEquals("0", bought(cheese));
    }

    /** The button of the dialog whose text is the given string. */
    static Button button(Dialog dialog, int text) {
        return findButton(dialog.getWindow().getDecorView(), dialog.getContext().getString(text));
    }

    /**
     * Depth-first search that returns the first matching button in child order, or null.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void markingAnItemOnMoreListsAsksAndOnceMarksItThere() {
        final long otherMilk = addItem(addList("Picnic"), "Milk", dairy, null, false);
        final ShoppingListItemsListActivity activity = open("Party");
        row(activity, "Milk").findViewById(R.id.check).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        button(dialog, R.string.once).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", bought(milk));
        assertEquals("1", bought(otherMilk));
    }

    @Test
    public void neverAndAlwaysAreRememberedForTheNextMark() {
        final long otherMilk = addItem(addList("Picnic"), "Milk", dairy, null, false);
        final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("FFShoppingListSettings", 0);
        final ShoppingListItemsListActivity activity = open("Party");
        row(activity, "Milk").findViewById(R.id.check).performClick();
        button(ShadowDialog.getLatestDialog(), R.string.never).performClick();
        assertEquals("0", bought(otherMilk));
        assertTrue(settings.getBoolean("same_name_item_on_more_lists_dontshowagain", false));
        assertFalse(settings.getBoolean("checkbox_preference_always_perform_change_to_mark_to_same_item_name_in_all_lists", true));
        // Kept so the assertSame below proves the second tap opened no new dialog.
        final Dialog never = ShadowDialog.getLatestDialog();
        row(activity, "Milk").findViewById(R.id.check).performClick();
        assertEquals("0", bought(milk));
        assertSame(never, ShadowDialog.getLatestDialog());

        // Cleared with commit so the freshly opened screen reads it before the next tap.
        settings.edit().putBoolean("same_name_item_on_more_lists_dontshowagain", false).commit();
        final ShoppingListItemsListActivity again = open("Party");
        row(again, "Milk").findViewById(R.id.check).performClick();
        button(ShadowDialog.getLatestDialog(), R.string.always).performClick();
        assertEquals("1", bought(otherMilk));
        row(again, "Milk").findViewById(R.id.check).performClick();
        assertEquals("0", bought(otherMilk));
    }

    /**
     * Opens Party and selects quick entry directly through onOptionsItemSelected; it must report
     * the item as handled and show the alternate title bar.
     */
    static ShoppingListItemsListActivity openQuickEntry() {
        final ShoppingListItemsListActivity activity = open("Party");
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_quick_entry)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alternate_titlebar).getVisibility());
        return activity;
    }

    /**
     * The third argument orders the titles, which is why the expected lists are alphabetical.
     */
    static List<String> partyTitles() {
        return column(ListsContract.buildListItemsUri(party), "SLITITLE", "SLITITLE");
    }

    @Test
    public void quickEntrySavesTheTypedItemAndCancelClosesTheBar() {
        final ShoppingListItemsListActivity activity = openQuickEntry();
        final AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.itemName_from_at);
        field.setText("Bread");
        activity.findViewById(R.id.title_save_button).performClick();
        assertEquals(List.of("Apples", "Bread", "Cheese", "Milk"), partyTitles());
        assertEquals("", field.getText().toString());
        waitFor(() -> titles(activity).contains("Bread"));
        activity.findViewById(R.id.title_cancel_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.alternate_titlebar).getVisibility());
    }

    @Test
    public void quickEntryOffersSuggestionsAndCopiesThePickedOne() {
        final ShoppingListItemsListActivity activity = openQuickEntry();
        final AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.itemName_from_at);
        field.setText("Butt");
        // Suggestions load after the text changes, so the wait ends once the adapter holds at
        // least one row.
        waitFor(() -> field.getAdapter().getCount() > 0);
        // A tap on the first suggestion, as the drop-down does it: the text is replaced, then the listener told.
        final ListView dropDown = new ListView(activity);
        dropDown.setAdapter(field.getAdapter());
        field.setText(((CursorAdapter) field.getAdapter()).convertToString((Cursor) field.getAdapter().getItem(0)));
        field.getOnItemClickListener().onItemClick(dropDown, null, 0, field.getAdapter().getItemId(0));
        final String picked = field.getText().toString();
        assertTrue(picked, picked.startsWith("Butt"));
        assertEquals(picked, activity.lastSuggestedName);
        activity.findViewById(R.id.title_save_button).performClick();
        // The saved row is read through pendingItem.uri, and its quantity must match the value the
        // activity held.
        assertEquals(List.of(picked), column(activity.pendingItem.uri, "SLITITLE", null));
        assertEquals(List.of(activity.quantity), column(activity.pendingItem.uri, "SLIQUANTITY", null));
    }

    @Test
    public void emptyQuickEntryInsertsNothing() {
        final ShoppingListItemsListActivity activity = openQuickEntry();
        activity.findViewById(R.id.title_save_button).performClick();
        assertEquals(List.of("Apples", "Cheese", "Milk"), partyTitles());
    }

    @Test
    public void smartParsingSplitsQuantityAndUnitAndUndoRestoresTheEntry() {
        final ShoppingListItemsListActivity activity = openQuickEntry();
        ((AutoCompleteTextView) activity.findViewById(R.id.itemName_from_at)).setText("2 kg pears");
        activity.findViewById(R.id.title_save_button).performClick();
        final android.net.Uri pears = activity.pendingItem.uri;
        assertEquals(List.of("pears"), column(pears, "SLITITLE", null));
        assertEquals(List.of("2"), column(pears, "SLIQUANTITY", null));
        assertEquals(List.of("kg"), column(pears, "UTTITLE", null));
        // The undo snackbar shows up after the save; its action writes the raw entry back as the
        // title.
        waitFor(() -> findFirst(activity.findViewById(R.id.main_content), SnackbarContentLayout.class) != null);
        findFirst(activity.findViewById(R.id.main_content), SnackbarContentLayout.class).getActionView().performClick();
        assertEquals(List.of("2 kg pears"), column(pears, "SLITITLE", null));
    }

    @Test
    public void addMenuOpensTheItemEditorOnInsert() {
        final ShoppingListItemsListActivity activity = open("Party");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_insert_item));
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals(ListsContract.buildListItemsUri(party), started.getData());
        assertEquals(ShoppingListItemEditActivity.class.getName(), resolve(started));
    }

    /** The activity Android would start for the intent. */
    static String resolve(Intent intent) {
        final Context app = RuntimeEnvironment.getApplication();
        final Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
        return app.getPackageManager().resolveActivity(typed, 0).activityInfo.name;
    }

    /** Taps the scan button and hands back what the scanner app read, as Android does around onResume. */
    static void scan(ShoppingListItemsListActivity activity, String code, String format) throws Exception {
        // Makes a scanner app resolvable so that the button starts it for a result.
        installScanner();
        activity.findViewById(R.id.barcode_button).performClick();
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals("com.google.zxing.client.android", request.intent.getPackage());
        // Request code the activity is expected to use for the scan.
        assertEquals(0xC0DE, request.requestCode);
        // Pausing before the result and resuming after it mirrors how a returning activity gets
        // the result between onPause and onResume.
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", format));
        controller.resume();
    }

    @Test
    public void aKnownBarcodeNamesTheItem() throws Exception {
        final ContentValues barcode = new ContentValues();
        barcode.put("MBCTITLE", "Butter");
        barcode.put("MBCTYPE", "EAN_13");
        barcode.put("MBCUNIQUEIDENT", "4001234567890");
        resolver().insert(BarcodesContract.CONTENT_URI, barcode);
        final ShoppingListItemsListActivity activity = openQuickEntry();
        scan(activity, "4001234567890", "EAN_13");
        assertEquals("Butter", ((AutoCompleteTextView) activity.findViewById(R.id.itemName_from_at)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AddNewNotRecognizedBarcodeDialogFragment"));
    }

    @Test
    public void aQrCodeGoesStraightIntoTheEntry() throws Exception {
        final ShoppingListItemsListActivity activity = openQuickEntry();
        scan(activity, "Oat milk", "QR_CODE");
        assertEquals("Oat milk", ((AutoCompleteTextView) activity.findViewById(R.id.itemName_from_at)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AddNewNotRecognizedBarcodeDialogFragment"));
    }

    @Test
    public void anItemWithoutAQuantityShowsOnlyItsUnitPlaceholder() {
        final ContentValues values = new ContentValues();
        values.putNull("SLIQUANTITY");
        resolver().update(ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, milk), values, null, null);
        final ShoppingListItemsListActivity activity = open("Party");
        waitFor(() -> titles(activity).contains("Milk"));
        assertEquals("  -", ((TextView) row(activity, "Milk").findViewById(R.id.quantity)).getText().toString());
    }
}
