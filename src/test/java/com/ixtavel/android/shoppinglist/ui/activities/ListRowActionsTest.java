/*
 * Robolectric checks of the per-row actions on the lists screen. Before each test, two lists are
 * seeded: Market (Milk and Eggs bought, Bread not) and Hardware (Nails bought, Glue not). row()
 * finds a list's view holder, choose() opens its popup by the options button or a long click and
 * taps an option by label, and press() confirms or cancels the dialog that follows. Each test then
 * checks the started intent, the activity result or the provider rows, and the count shown on the
 * row.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addItem;
import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivityTest.launch;
import static com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivityTest.rows;
import static com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtavel.android.shoppinglist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.data.ListsContract;
import app.shoppinglist.ui.ShoppingListViewHolder;

/** The row actions of the lists screen: its options button and long-click menu (J4-J10). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough that every list's row is laid out
public class ListRowActionsTest {

    /**
     * Ids of the seeded lists, set again before each test.
     */
    private long market;
    private long hardware;

    @Before
    public void twoListsOfSeveralItems() {
        market = addList("Market");
        addItem(market, "Milk", true);
        addItem(market, "Bread", false);
        addItem(market, "Eggs", true);
        hardware = addList("Hardware");
        addItem(hardware, "Nails", true);
        addItem(hardware, "Glue", false);
    }

    /**
     * Uses the title's index in the visible titles as the child index, which holds because every
     * row is laid out on the tall screen.
     */
    private static ShoppingListViewHolder row(ShoppingListActivity activity, String title) {
        waitFor(() -> titles(activity).contains(title));
        return (ShoppingListViewHolder) rows(activity).getChildViewHolder(rows(activity).getChildAt(titles(activity).indexOf(title)));
    }

    /** Taps the option with the given label in the row's popup, opened by the options button or the long click. */
    private static void choose(ShoppingListViewHolder row, int label, boolean longClick) {
        // Both ways of opening the popup must show it, and a tapped option must close it; an
        // unknown label fails with AssertionError.
        if (longClick) {
            assertTrue(row.itemView.performLongClick());
        } else {
            row.itemMenuButton.performClick();
        }
        assertTrue(row.selectionMode.popup.isShowing());
        final ViewGroup options = (ViewGroup) row.selectionMode.popup.getContentView();
        final String text = options.getContext().getString(label);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(text)) {
                options.getChildAt(i).performClick();
                assertFalse(row.selectionMode.popup.isShowing());
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /**
     * Waits until the newest dialog exists and is showing, then treats it as an androidx
     * AlertDialog.
     */
    private static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog; its listener runs once the main looper handles the click. */
    private static void press(int button) {
        // The click only posts to the main looper, so the looper is idled before callers check the
        // data.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(long listId) {
        return column(ListsContract.buildListItemsUri(listId), "SLITITLE", "SLITITLE");
    }

    /**
     * Bought flags ordered by title, so they line up with items(): Market's Bread, Eggs, Milk give
     * "0", "1", "1".
     */
    private static List<String> bought(long listId) {
        return column(ListsContract.buildListItemsUri(listId), "SLIBOUGHT", "SLITITLE");
    }

    /**
     * Types the intent with the provider's MIME type so it resolves the way the platform would
     * resolve it.
     */
    private static String resolvedActivity(Intent intent) {
        final Context app = RuntimeEnvironment.getApplication();
        final Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
        return app.getPackageManager().resolveActivity(typed, 0).activityInfo.name;
    }

    /**
     * The row's count text as bought/total, such as "2/3" for Market.
     */
    private static String count(ShoppingListActivity activity, String title) {
        return ((TextView) row(activity, title).itemView.findViewById(R.id.numberOfItems)).getText().toString();
    }

    @Test
    public void rowTapAndListItemsOptionOpenTheListsItems() {
        final ShoppingListActivity activity = launch();
        row(activity, "Market").itemView.performClick();
        final Intent tapped = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tapped.getAction());
        assertEquals(ListsContract.buildListItemsUri(market), tapped.getData());
        assertEquals(ShoppingListItemsListActivity.class.getName(), resolvedActivity(tapped));
        choose(row(activity, "Market"), R.string.menu_list_items, false);
        assertEquals(tapped.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void pickedListIsReturnedInsteadOfOpened() {
        for (String action : new String[]{Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT}) {
            final Intent pick = new Intent(action).setType("vnd.android.cursor.dir/vnd.ixtavel.shoppinglist");
            final Context app = RuntimeEnvironment.getApplication();
            assertEquals(ShoppingListActivity.class.getName(), app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
            final ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class, pick).setup().get();
            row(activity, "Hardware").itemView.performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(ListsContract.buildListItemsUri(hardware), shadowOf(activity).getResultIntent().getData());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void detailsOptionOpensTheListEditor() {
        final ShoppingListActivity activity = launch();
        choose(row(activity, "Hardware"), R.string.menu_list_details, true);
        final Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.withAppendedPath(ListsContract.CONTENT_URI, String.valueOf(hardware)), edit.getData());
        assertEquals(ShoppingListEditActivity.class.getName(), resolvedActivity(edit));
    }

    @Test
    public void deleteOptionDeletesTheListWithItsItems() {
        final ShoppingListActivity activity = launch();
        choose(row(activity, "Market"), R.string.menu_delete_list, false);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !titles(activity).contains("Market"));
        assertFalse(activity.isFinishing());
        assertTrue(items(market).isEmpty());
        assertEquals(List.of("Glue", "Nails"), items(hardware));
    }

    @Test
    public void unbuyOptionUnmarksEveryItemOfThatListOnly() {
        final ShoppingListActivity activity = launch();
        assertEquals("2/3", count(activity, "Market"));
        choose(row(activity, "Market"), R.string.menu_unbuy_all_items_on_list, true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("0", "0", "0"), bought(market));
        assertEquals(List.of("0", "1"), bought(hardware));
        waitFor(() -> count(activity, "Market").equals("0/3"));
    }

    @Test
    public void deleteBoughtOptionDeletesTheBoughtItemsOfThatListOnly() {
        final ShoppingListActivity activity = launch();
        choose(row(activity, "Market"), R.string.menu_delete_bought_items_from_list, false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Bread"), items(market));
        assertEquals(List.of("Glue", "Nails"), items(hardware));
        waitFor(() -> count(activity, "Market").equals("0/1"));
    }

    @Test
    public void copyListOptionDuplicatesTheListWithItsItems() {
        final ShoppingListActivity activity = launch();
        choose(row(activity, "Hardware"), R.string.menu_copy_list, true);
        final String copy = activity.getString(R.string.prefix_of_list_copy) + " Hardware";
        waitFor(() -> titles(activity).contains(copy));
        // Ordered by _id, the last id is taken as the newest list, the copy.
        final List<String> ids = column(ListsContract.CONTENT_URI, "_id", "_id");
        final long copyId = Long.parseLong(ids.get(ids.size() - 1));
        assertEquals(List.of(copy), column(Uri.withAppendedPath(ListsContract.CONTENT_URI, String.valueOf(copyId)), "SLTITLE", null));
        assertEquals(List.of("Glue", "Nails"), items(copyId));
        assertEquals(List.of("Glue", "Nails"), items(hardware));
    }

    @Test
    public void copyItemsOptionCopiesAllItemsIntoThePickedList() {
        final ShoppingListActivity activity = launch();
        choose(row(activity, "Hardware"), R.string.menu_copy_items_to_another_list, false);
        final ListView choices = dialog().getListView();
        int position = -1;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            assertFalse("Hardware".equals(choices.getAdapter().getItem(i).toString()));
            if ("Market".equals(choices.getAdapter().getItem(i).toString())) {
                position = i;
            }
        }
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        assertEquals(List.of("Bread", "Eggs", "Glue", "Milk", "Nails"), items(market));
        assertEquals(List.of("Glue", "Nails"), items(hardware));
        waitFor(() -> count(activity, "Market").equals("3/5"));
    }

    @Test
    public void cancellingADialogLeavesTheData() {
        final ShoppingListActivity activity = launch();
        final int[] options = {R.string.menu_delete_list, R.string.menu_unbuy_all_items_on_list,
                R.string.menu_delete_bought_items_from_list};
        for (int option : options) {
            choose(row(activity, "Market"), option, false);
            press(DialogInterface.BUTTON_NEGATIVE);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        choose(row(activity, "Market"), R.string.menu_copy_items_to_another_list, true);
        dialog().cancel();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(titles(activity).contains("Market"));
        assertEquals(List.of("Bread", "Eggs", "Milk"), items(market));
        assertEquals(List.of("0", "1", "1"), bought(market));
        assertEquals(List.of("Glue", "Nails"), items(hardware));
    }
}
