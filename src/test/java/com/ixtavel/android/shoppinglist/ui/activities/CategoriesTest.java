/*
 * Tests the categories screen and its editor under Robolectric, reaching them the way the app
 * does: through the lists screen's drawer, or by resolving the implicit intents the screens send,
 * with the type taken from the provider. Helpers read what the RecyclerView shows (texts, rowWith)
 * and what the provider stores (storedOrder, categoryId), and tests compare the two, polling with
 * waitFor because loaders deliver their rows asynchronously. Each editor is driven through its
 * controller and closed with pause, stop and destroy after use, before the list screen is checked
 * again.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.resolver;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixtavel.android.shoppinglist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.data.CategoriesContract;
import app.data.ListsContract;

/** The categories screen as the lists screen's drawer opens it, and its editor (J40, J41). */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /** Opens the screen behind a drawer item of the lists screen, with the intent the drawer sends. */
    static <T extends Activity> T openFromDrawer(int navItem, Class<T> screen) {
        // The lists screen is launched first so the drawer item is handled by the screen that owns
        // it.
        final ShoppingListActivity lists = ShoppingListActivityTest.launch();
        ((NavigationView) lists.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navItem, 0);
        // Robolectric records started activities instead of running them; the assertion checks
        // that the drawer targeted the expected screen before that screen is built with the very
        // intent sent.
        final Intent sent = shadowOf(lists).getNextStartedActivity();
        assertEquals(screen.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, sent).setup().get();
    }

    /** Starts the activity Android resolves the implicit intent the screen sent to (type from the provider). */
    static ActivityController<? extends Activity> startSent(Activity from) throws ClassNotFoundException {
        final Intent sent = shadowOf(from).getNextStartedActivity();
        final Context app = RuntimeEnvironment.getApplication();
        // The sent intent carries a content URI but no type; resolveType asks the provider for the
        // type, as the system does, so the manifest's type-based filters can match.
        final Intent typed = new Intent(sent).setDataAndType(sent.getData(), sent.resolveType(app));
        // The activity name comes from the package manager's match and is loaded by reflection, so
        // callers get whichever editor the intent resolves to.
        final String name = app.getPackageManager().resolveActivity(typed, 0).activityInfo.name;
        // The activity is built from a copy of the intent as sent, not from the typed one.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(sent)).setup();
    }

    /** The texts of the view with the given id in each shown row, top to bottom. */
    static List<String> texts(Activity activity, int id) {
        // Only rows laid out as children are read, so rows below the screen are missing; callers
        // therefore compare sizes or leading rows.
        final RecyclerView rows = ShoppingListActivityTest.rows(activity);
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first shown row whose view with the id has exactly that text; it throws
     * AssertionError when none does, so a missing row fails the test at the lookup.
     */
    static View rowWith(Activity activity, int id, String text) {
        final RecyclerView rows = ShoppingListActivityTest.rows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The category titles in the stored order. */
    static List<String> storedOrder() {
        // Sorting by CNONCATEGORY descending and then by CORDER ascending gives the order the
        // screen is expected to show and the order a drag rewrites.
        return column(CategoriesContract.CONTENT_URI, "CTITLE", "CNONCATEGORY DESC, CORDER ASC");
    }

    /** Drags the row at the position by its handle down by the given number of rows, one frame a row. */
    static void drag(RecyclerView rows, int position, int steps) {
        final View row = rows.getChildAt(position);
        final View handle = row.findViewById(R.id.handle);
        // The touch lands on the handle's horizontal centre and on the row's vertical centre.
        final float x = handle.getLeft() + handle.getWidth() / 2f;
        final float y = row.getTop() + row.getHeight() / 2f;
        final long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A small move follows the down before the row-sized steps begin.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        for (int i = 1; i <= steps; i++) {
            // Step i moves to i row heights below the start plus 5 px, just past the row boundary;
            // with 100 px rows, step 2 sits at y + 205.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() + 5, 0));
            // Idling after each move lets the swap that move causes be applied before the next
            // one.
            ShadowLooper.idleMainLooper();
        }
        // Lifting at the last position drops the row there and ends the drag.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + steps * row.getHeight() + 5, 0));
    }

    @Test
    public void listsTheCategoriesShowsTheTipOnceAndOpensAbout() {
        final CategoryListActivity first = openFromDrawer(R.id.nav_categories, CategoryListActivity.class);
        // The first open of the screen shows a tip dialog.
        final AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // Waits until the loader has delivered more than three rows, so four can be compared.
        waitFor(() -> texts(first, R.id.title).size() > 3);
        // Only the first four are compared, since rows beyond the screen are not laid out.
        assertEquals(storedOrder().subList(0, 4), texts(first, R.id.title).subList(0, 4));
        // The ad view is hidden on this screen.
        assertEquals(View.GONE, first.adView.getVisibility());
        first.onOptionsItemSelected(new RoboMenuItem(8));
        assertEquals(AboutActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Dialog tracking is reset so that a null latest dialog proves the second open showed no
        // tip.
        ShadowDialog.reset();
        openFromDrawer(R.id.nav_categories, CategoryListActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dragStoresTheNewOrderAndTheItemsScreenSortsByIt() {
        final CategoryListActivity screen = openFromDrawer(R.id.nav_categories, CategoryListActivity.class);
        final RecyclerView rows = ShoppingListActivityTest.rows(screen);
        // More than four rows ensures that rows 1 to 3, the ones the drag passes, are laid out.
        waitFor(() -> rows.getChildCount() > 4);
        final List<String> before = storedOrder();

        // Row 1 dragged down two rows ends at position 3.
        drag(rows, 1, 2);
        final List<String> expected = new ArrayList<>(before);
        // The same move applied to the stored list: [N, A, B, C, ...] becomes [N, B, C, A, ...].
        expected.add(3, expected.remove(1));
        // First the provider must hold the new order, then the screen must show it.
        waitFor(() -> storedOrder().equals(expected));
        waitFor(() -> texts(screen, R.id.title).subList(0, 4).equals(expected.subList(0, 4)));

        // The items screen, sorting by category order, follows the new order.
        final long list = addList("Market");
        // One item for each category originally at positions 1 to 3, named after that category.
        for (int i = 1; i <= 3; i++) {
            final ContentValues values = new ContentValues();
            values.put("SLITITLE", "item of " + before.get(i));
            values.put("SLICATEGORY_ID", categoryId(before.get(i)));
            resolver().insert(ListsContract.buildListItemsUri(list), values);
        }
        // Sort type 0 is the category-order sort that the items screen uses here.
        RuntimeEnvironment.getApplication().getSharedPreferences("FFShoppingListSettings", 0).edit()
                .putInt("pref_sortTypeForListItems", 0).commit();
        // The items screen is opened on the new list's items URI.
        final ShoppingListItemsListActivity items = Robolectric.buildActivity(ShoppingListItemsListActivity.class,
                new Intent(Intent.ACTION_VIEW, ListsContract.buildListItemsUri(list))).setup().get();
        waitFor(() -> ShoppingListActivityTest.rows(items).getChildCount() == 3);
        // Items follow the new category order, not the order they were added in.
        assertEquals(List.of("item of " + expected.get(1), "item of " + expected.get(2), "item of " + expected.get(3)),
                texts(items, R.id.title));
    }

    /**
     * Pairs the id and title columns by index, which holds as long as both unsorted queries return
     * rows in the same order; an unknown title gives index -1, and get then throws.
     */
    static long categoryId(String title) {
        return Long.parseLong(column(CategoriesContract.CONTENT_URI, "_id", null)
                .get(column(CategoriesContract.CONTENT_URI, "CTITLE", null).indexOf(title)));
    }

    @Test
    public void createEditAndDeleteACategoryWithItsColour() throws Exception {
        final CategoryListActivity screen = openFromDrawer(R.id.nav_categories, CategoryListActivity.class);
        // Menu item 7 sends the insert intent that startSent resolves to the editor.
        screen.onOptionsItemSelected(new RoboMenuItem(7));
        final ActivityController<? extends Activity> insert = startSent(screen);
        final CategoryEditActivity editor = (CategoryEditActivity) insert.get();
        editor.titleField.setText("Garden");
        // Red, green and blue come from three seek bars; saving stores Color.rgb(10, 200, 30) as
        // CCOLOR, which reads back as its decimal string.
        editor.redSeekBar.setProgress(10);
        editor.greenSeekBar.setProgress(200);
        editor.blueSeekBar.setProgress(30);
        editor.findViewById(R.id.std_affirmative_button).performClick();
        // The editor is closed through its controller before the list is checked.
        insert.pause().stop().destroy();
        // The new title appears once the list's loader reloads.
        waitFor(() -> texts(screen, R.id.title).contains("Garden"));
        assertEquals(String.valueOf(Color.rgb(10, 200, 30)),
                column(ContentUris.withAppendedId(CategoriesContract.CONTENT_URI, categoryId("Garden")), "CCOLOR", null).get(0));

        // Tapping a row sends an edit intent for that category, again resolved by startSent.
        rowWith(screen, R.id.title, "Garden").performClick();
        final ActivityController<? extends Activity> edit = startSent(screen);
        ((CategoryEditActivity) edit.get()).titleField.setText("Garden tools");
        edit.get().findViewById(R.id.std_affirmative_button).performClick();
        edit.pause().stop().destroy();
        waitFor(() -> texts(screen, R.id.title).contains("Garden tools"));

        rowWith(screen, R.id.title, "Garden tools").performClick();
        final ActivityController<? extends Activity> delete = startSent(screen);
        // Delete first asks for confirmation in an AppCompat dialog.
        delete.get().findViewById(R.id.std_delete_button).performClick();
        // The dialog appears asynchronously, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the category and finishes the editor.
        waitFor(() -> delete.get().isFinishing());
        delete.pause().stop().destroy();
        waitFor(() -> !texts(screen, R.id.title).contains("Garden tools"));
        // The category is gone from the provider as well as from the screen.
        assertFalse(column(CategoriesContract.CONTENT_URI, "CTITLE", null).contains("Garden tools"));
    }

    @Test
    public void cancelLeavesTheCategoriesAsTheyWere() throws Exception {
        final CategoryListActivity screen = openFromDrawer(R.id.nav_categories, CategoryListActivity.class);
        waitFor(() -> texts(screen, R.id.title).size() > 3);
        // Titles in id order form the baseline that every cancel below must leave unchanged.
        final List<String> before = column(CategoriesContract.CONTENT_URI, "CTITLE", "_id");
        final List<String> shown = texts(screen, R.id.title);

        // Cancel of a new category removes the row made for it.
        screen.onOptionsItemSelected(new RoboMenuItem(7));
        // The insert intent opens the editor on a new category.
        final ActivityController<? extends Activity> insert = startSent(screen);
        ((CategoryEditActivity) insert.get()).titleField.setText("Never");
        insert.get().findViewById(R.id.std_negative_button).performClick();
        insert.pause().stop().destroy();
        // The provider holds exactly the baseline again.
        assertEquals(before, column(CategoriesContract.CONTENT_URI, "CTITLE", "_id"));
        // The screen returns to the rows it showed before.
        waitFor(() -> texts(screen, R.id.title).equals(shown));

        // Cancel of an edit puts the old title back, even after a pause saved the new one.
        final String title = texts(screen, R.id.title).get(2);
        // The third shown category is the one edited.
        rowWith(screen, R.id.title, title).performClick();
        final ActivityController<? extends Activity> edit = startSent(screen);
        ((CategoryEditActivity) edit.get()).titleField.setText("Renamed");
        // Pausing and then resuming makes the editor store "Renamed" before the cancel.
        edit.pause().resume();
        edit.get().findViewById(R.id.std_negative_button).performClick();
        edit.pause().stop().destroy();
        // The old title is back.
        assertEquals(before, column(CategoriesContract.CONTENT_URI, "CTITLE", "_id"));

        // No on the delete question keeps the category.
        rowWith(screen, R.id.title, title).performClick();
        final ActivityController<? extends Activity> delete = startSent(screen);
        delete.get().findViewById(R.id.std_delete_button).performClick();
        // This is the same confirmation dialog as in the delete test.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The editor stays open.
        assertFalse(delete.get().isFinishing());
        delete.pause().stop().destroy();
        assertEquals(before, column(CategoriesContract.CONTENT_URI, "CTITLE", "_id"));
    }

    @Test
    public void pickReturnsTheTappedCategory() {
        final Context app = RuntimeEnvironment.getApplication();
        // A pick request for a category, as another screen would send it.
        final Intent pick = new Intent(Intent.ACTION_PICK, CategoriesContract.CONTENT_URI);
        final Intent typed = new Intent(pick).setDataAndType(pick.getData(), pick.resolveType(app));
        // The typed pick intent must resolve to the categories screen.
        assertEquals(CategoryListActivity.class.getName(), app.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        final CategoryListActivity screen = Robolectric.buildActivity(CategoryListActivity.class, pick).setup().get();
        waitFor(() -> texts(screen, R.id.title).size() > 3);
        // The second shown category is the one picked.
        final String title = texts(screen, R.id.title).get(1);
        rowWith(screen, R.id.title, title).performClick();
        // In pick mode a tap sets RESULT_OK with the category's URI as data and starts no screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ContentUris.withAppendedId(CategoriesContract.CONTENT_URI, categoryId(title)),
                shadowOf(screen).getResultIntent().getData());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
