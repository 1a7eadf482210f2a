/*
 * Tests the items screen's actions on the Party list that ItemsScreenTest's fill stores before
 * each test, reusing that class's helpers to open the screen, find rows and read the shown titles.
 * Actions come in through the toolbar menu (select), dialog fragments found by tag (dialog), a
 * row's popup (option) and the copy or move list picker (pickList). Results are checked in the
 * provider with titlesOf and on screen with titles, the latter polled with waitFor. The
 * rate-dialog tests instead prime the "apprater" preferences and open the screen several times,
 * since each open counts as a launch.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static com.ixtavel.android.shoppinglist.ui.activities.ItemsScreenTest.open;
import static com.ixtavel.android.shoppinglist.ui.activities.ItemsScreenTest.resolve;
import static com.ixtavel.android.shoppinglist.ui.activities.ItemsScreenTest.row;
import static com.ixtavel.android.shoppinglist.ui.activities.ItemsScreenTest.rows;
import static com.ixtavel.android.shoppinglist.ui.activities.ItemsScreenTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.data.ListItemsContract;
import app.data.ListsContract;
import app.shoppinglist.ui.ItemViewHolder;

/** What the items screen does to one list's items: sort, filter, search, open, delete, copy, move (J24-J30, J32). */
@RunWith(RobolectricTestRunner.class)
public class ItemsScreenActionsTest {

    /**
     * An ItemsScreenTest instance stores the data, and the tests read its static ids such as
     * party, milk, dairy and fruit.
     */
    private final ItemsScreenTest data = new ItemsScreenTest();

    @Before
    public void fill() {
        // The data is filled before each test, so every test starts from the same lists.
        data.fill();
    }

    /** Picks an item of the screen's options menu as a tap on it does. */
    static void select(ShoppingListItemsListActivity activity, int id) {
        // The menu is taken from the toolbar, so only items the screen put there can be selected;
        // a missing id fails assertNotNull.
        final MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertNotNull(item);
        // FEATURE_OPTIONS_PANEL is the feature id the framework passes for options-menu items.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    static AlertDialog dialog(ShoppingListItemsListActivity activity, String tag) {
        // Idling first lets the pending fragment transaction from show() run; without it
        // findFragmentByTag would find no fragment.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Opens the row's options (long press) and taps the option at the index: details, delete, copy, move. */
    static void option(ShoppingListItemsListActivity activity, String title, int index) {
        final View row = row(activity, title);
        // A long press opens the row's popup menu.
        row.performLongClick();
        final ItemViewHolder holder = (ItemViewHolder) rows(activity).getChildViewHolder(row);
        ((ViewGroup) holder.menuHelper.popup.getContentView()).getChildAt(index).performClick();
        // Tapping an option must also close the popup.
        assertFalse(holder.menuHelper.popup.isShowing());
    }

    /** Taps the list with the title in the copy/move dialog. */
    static void pickList(AlertDialog dialog, String title) {
        final ListView lists = dialog.getListView();
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            // Adapter items are compared with the title as strings; performItemClick with a null
            // view passes the index as both position and id.
            if (title.equals(lists.getAdapter().getItem(i))) {
                lists.performItemClick(null, i, i);
                return;
            }
        }
        // A title the dialog does not offer fails the test here.
        throw new AssertionError("no list " + title);
    }

    static List<String> titlesOf(long listId) {
        // Provider titles sorted by title, independent of how the screen sorts them.
        return column(ListsContract.buildListItemsUri(listId), "SLITITLE", "SLITITLE");
    }

    @Test
    public void sortDialogOrdersByName() {
        final ShoppingListItemsListActivity activity = open("Party");
        // Menu item 1 opens the sort dialog.
        select(activity, 1);
        dialog(activity, "ChooseSortingOfListDialogFragment").findViewById(R.id.radio_item_name).performClick();
        waitFor(() -> titles(activity).equals(List.of("Apples", "Cheese", "Milk")));
        // Sorting by name stores sort type 2; the default of 1 makes a missing value fail.
        assertEquals(2, activity.getSharedPreferences("FFShoppingListSettings", 0).getInt("pref_sortTypeForListItems", 1));
    }

    @Test
    public void sortDialogPutsBoughtItemsOnTopOnClose() {
        final ShoppingListItemsListActivity activity = open("Party");
        select(activity, 1);
        final AlertDialog sort = dialog(activity, "ChooseSortingOfListDialogFragment");
        // Ticks the option that moves bought items to the top.
        sort.findViewById(R.id.chk_move_marked_to_top_of_list).performClick();
        // The list is reordered after the close button is pressed.
        sort.findViewById(R.id.btn_close).performClick();
        waitFor(() -> titles(activity).equals(List.of("Cheese", "Milk", "Apples")));
        // The choice is also stored in the settings.
        assertTrue(activity.getSharedPreferences("FFShoppingListSettings", 0).getBoolean("checkbox_preference_items_bought_on_top_of_list", false));
    }

    @Test
    public void categoryFilterShowsOneCategoryAndShowAllEndsIt() {
        final ShoppingListItemsListActivity activity = open("Party");
        // Category filter items have menu id 10000 plus the category id; a category with id 3
        // would give 10003.
        final int dairyItem = 10000 + (int) ItemsScreenTest.dairy;
        // The filter items are added only once the categories have loaded.
        waitFor(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(dairyItem) != null);
        select(activity, dairyItem);
        waitFor(() -> titles(activity).equals(List.of("Milk", "Cheese")));
        // A header names the shown category, formatted with showing_only.
        assertEquals(View.VISIBLE, activity.categoryFilterTitle.getVisibility());
        assertEquals(activity.getString(R.string.showing_only, "Dairy"), activity.categoryFilterTitle.getText().toString());
        // Show all removes the filter and hides the header.
        select(activity, R.id.menu_category_filter_show_all);
        waitFor(() -> titles(activity).size() == 3);
        assertEquals(View.GONE, activity.categoryFilterTitle.getVisibility());
    }

    @Test
    public void quickEntryUnderACategoryFilterGivesTheItemThatCategory() {
        final ShoppingListItemsListActivity activity = open("Party");
        // The Fruit filter follows the same id rule.
        final int fruitItem = 10000 + (int) ItemsScreenTest.fruit;
        waitFor(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(fruitItem) != null);
        select(activity, fruitItem);
        waitFor(() -> titles(activity).equals(List.of("Apples")));
        // Quick entry is opened while the filter is still on.
        select(activity, R.id.menu_quick_entry);
        ((android.widget.TextView) activity.findViewById(R.id.itemName_from_at)).setText("Pears");
        activity.findViewById(R.id.title_save_button).performClick();
        // Pears shows under the Fruit filter, so it was given that category.
        waitFor(() -> titles(activity).equals(List.of("Pears", "Apples")));
    }

    @Test
    public void searchShowsTheItemsWhoseTitleMatches() {
        final ShoppingListItemsListActivity activity = open("Party");
        final SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        // The query "ee" matches only Cheese.
        search.setQuery("ee", false);
        waitFor(() -> titles(activity).equals(List.of("Cheese")));
        // An empty query shows all three items again.
        search.setQuery("", false);
        waitFor(() -> titles(activity).size() == 3);
    }

    @Test
    public void tappingAnItemOpensItInTheEditor() {
        final ShoppingListItemsListActivity activity = open("Party");
        row(activity, "Milk").performClick();
        // A row tap sends an edit intent.
        final Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Its data is the item id appended to the list's items URI.
        assertEquals(ContentUris.withAppendedId(ListsContract.buildListItemsUri(ItemsScreenTest.party), ItemsScreenTest.milk), edit.getData());
        assertEquals(ShoppingListItemEditActivity.class.getName(), resolve(edit));
    }

    @Test
    public void detailsOptionOpensTheItemInTheEditor() {
        final ShoppingListItemsListActivity activity = open("Party");
        final View row = row(activity, "Milk");
        // The more button opens the same popup as a long press; option 0 is details.
        row.findViewById(R.id.imageAndOptionForMore).performClick();
        final ItemViewHolder holder = (ItemViewHolder) rows(activity).getChildViewHolder(row);
        ((ViewGroup) holder.menuHelper.popup.getContentView()).getChildAt(0).performClick();
        final Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Details sends the plain items URI with the id, unlike the row tap, yet both resolve to
        // the same editor.
        assertEquals(ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, ItemsScreenTest.milk), edit.getData());
        assertEquals(ShoppingListItemEditActivity.class.getName(), resolve(edit));
    }

    @Test
    public void deleteOptionDeletesTheItemOnlyWhenConfirmed() {
        final ShoppingListItemsListActivity activity = open("Party");
        option(activity, "Milk", 1);
        // Answering no deletes nothing.
        dialog(activity, "DeleteListItemDialogFragment").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Apples", "Cheese", "Milk"), titlesOf(ItemsScreenTest.party));
        option(activity, "Milk", 1);
        // Answering yes deletes Milk from the provider.
        dialog(activity, "DeleteListItemDialogFragment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Apples", "Cheese"), titlesOf(ItemsScreenTest.party));
        // The screen then shows what remains, in its own order.
        waitFor(() -> titles(activity).equals(List.of("Cheese", "Apples")));
    }

    @Test
    public void copyOptionCopiesTheItemToThePickedList() {
        final long picnic = addList("Picnic");
        final ShoppingListItemsListActivity activity = open("Party");
        // Option 2 copies the item.
        option(activity, "Milk", 2);
        pickList(dialog(activity, "PickListForCopyDialogFragment"), "Picnic");
        // Milk appears in Picnic.
        waitFor(() -> titlesOf(picnic).equals(List.of("Milk")));
        // The source list keeps all three items.
        assertEquals(List.of("Apples", "Cheese", "Milk"), titlesOf(ItemsScreenTest.party));
    }

    @Test
    public void moveOptionMovesTheItemToThePickedList() {
        final long picnic = addList("Picnic");
        final ShoppingListItemsListActivity activity = open("Party");
        // Option 3 moves the item.
        option(activity, "Milk", 3);
        pickList(dialog(activity, "PickListForMoveDialogFragment"), "Picnic");
        waitFor(() -> titlesOf(picnic).equals(List.of("Milk")));
        // Milk leaves the source list.
        assertEquals(List.of("Apples", "Cheese"), titlesOf(ItemsScreenTest.party));
        // The provider announces the change on the lists URI; Android passes that on to the rows' loader,
        // Robolectric does not, so the refreshed count shows it here.
        waitFor(() -> "1/2".equals(activity.itemCountView.getText().toString()));
    }

    @Test
    public void rateDialogComesAfterTenLaunchesAndFiveDays() {
        final SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Eight earlier launches and a first launch six days ago; this open makes nine, still
        // under ten, so no dialog appears.
        rater.edit().putLong("launch_count", 8).putLong("date_firstlaunch", System.currentTimeMillis() - 6 * 86400000L).commit();
        assertNull(open("Party").getSupportFragmentManager().findFragmentByTag("fragment_app_rater"));
        // The tenth launch, more than five days after the first, shows the rate dialog.
        final ShoppingListItemsListActivity tenth = open("Party");
        assertEquals(10, rater.getLong("launch_count", 0));
        final Dialog dialog = ((DialogFragment) tenth.getSupportFragmentManager().findFragmentByTag("fragment_app_rater")).getDialog();
        assertTrue(dialog.isShowing());
        // Rate opens the app's store page.
        dialog.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + tenth.getPackageName(), shadowOf(tenth).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogWaitsForFiveDaysAndNoThanksEndsIt() {
        final SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Twenty launches, but the first was only a day ago, so no dialog appears yet.
        rater.edit().putLong("launch_count", 20).putLong("date_firstlaunch", System.currentTimeMillis() - 86400000L).commit();
        assertNull(open("Party").getSupportFragmentManager().findFragmentByTag("fragment_app_rater"));
        // The first launch is moved six days back.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * 86400000L).commit();
        final ShoppingListItemsListActivity later = open("Party");
        ((DialogFragment) later.getSupportFragmentManager().findFragmentByTag("fragment_app_rater")).getDialog()
                .findViewById(R.id.btn_no_thanks).performClick();
        // No thanks stores a flag that keeps the dialog away.
        assertTrue(rater.getBoolean("apprater_dontshowagain", false));
        // The next open shows no dialog.
        assertNull(open("Party").getSupportFragmentManager().findFragmentByTag("fragment_app_rater"));
    }
}
