/*
 * Drives the lists screen under Robolectric, starting it through the launcher intent so the
 * manifest entry point is checked as well. launch, rows and titles are shared helpers that the
 * list-editor tests also use statically. titles reads only the row views the RecyclerView has
 * attached, which is why the class asks for a tall screen. Tests add data through TestData before
 * launching, then wait on the shown titles instead of asserting at once.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addItem;
import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.findFirst;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.data.ListsContract;

/** The lists screen as the launcher opens it (J1-J3, J11, J12, J14). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShoppingListActivityTest {

    /**
     * Fails first if the launcher intent does not resolve to ShoppingListActivity. It then drives
     * the activity through setup(), meaning create, start, resume and visible, and returns it.
     */
    static ShoppingListActivity launch() {
        final Context app = RuntimeEnvironment.getApplication();
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ShoppingListActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(ShoppingListActivity.class, launcher).setup().get();
    }

    /**
     * Returns the first RecyclerView found under the decor view, which the lists screen uses to
     * hold its rows.
     */
    static RecyclerView rows(Activity activity) {
        return findFirst(activity.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The list titles the rows show, top to bottom. */
    static List<String> titles(Activity activity) {
        final RecyclerView rows = rows(activity);
        final List<String> titles = new ArrayList<>();
        // Only children currently laid out are visited, so rows scrolled off screen are missing.
        // Positions in the returned list match getChildAt indexes, and the tests rely on that when
        // they look up a row by title.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.listTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void showsTheListsWithTheirCounts() {
        // Party gets one bought and one open item, so its counter should read 1/2 and its summary
        // should show both names.
        final long party = addList("Party");
        addItem(party, "Cake", true);
        addItem(party, "Candles", false);
        addList("Hardware");
        final ShoppingListActivity activity = launch();
        waitFor(() -> titles(activity).containsAll(List.of("Hardware", "Party")));
        // The index comes from titles, whose order equals the child order, so it picks the Party
        // row view.
        final View partyRow = rows(activity).getChildAt(titles(activity).indexOf("Party"));
        assertEquals("1/2", ((TextView) partyRow.findViewById(R.id.numberOfItems)).getText().toString());
        assertEquals("Cake, Candles", ((TextView) partyRow.findViewById(R.id.listItems)).getText().toString());
        // Without the licence app the banner asks for an ad, hears that none came and stays hidden.
        assertEquals(View.GONE, activity.adView.getVisibility());

        // An item added while the screen is open shows in the row.
        addItem(party, "Balloons", false);
        // The row is looked up again on every check because the adapter may rebind views after the
        // change. 1/3 means one bought item out of three.
        waitFor(() -> ((TextView) rows(activity).getChildAt(titles(activity).indexOf("Party"))
                .findViewById(R.id.numberOfItems)).getText().toString().equals("1/3"));
    }

    @Test
    public void sortToggleOrdersByNameThenByCreation() {
        // The lists are inserted straight into the provider with creation times 1000, 2000 and
        // 3000, so their creation order is fixed and differs from their name order.
        final String[] titles = {"Banana", "apple", "Cherry"};
        for (int i = 0; i < titles.length; i++) {
            final ContentValues values = new ContentValues();
            values.put("SLTITLE", titles[i]);
            values.put("SLCREATED", 1000L * (i + 1));
            TestData.resolver().insert(ListsContract.CONTENT_URI, values);
        }
        final ShoppingListActivity activity = launch();
        // Six rows are expected: these three plus three lists already present when the screen
        // opens.
        waitFor(() -> titles(activity).size() == 6);
        // Before the toggle the new lists come last, newest first: Cherry (3000), apple (2000),
        // Banana (1000).
        assertEquals(List.of("Cherry", "apple", "Banana"), titles(activity).subList(3, 6));
        // Menu item id 5 is passed to the first fragment's handler, which must report that it
        // handled it.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0)
                .onOptionsItemSelected(new RoboMenuItem(5)));
        // Afterwards all six rows sort by name ignoring case, so lower-case apple comes before
        // Banana.
        waitFor(() -> titles(activity).equals(List.of("apple", "Banana", "Cherry", "Drugstore", "Groceries", "Weekend")));
        // The choice is kept as true in the app's settings file.
        assertTrue(activity.getSharedPreferences("FFShoppingListSettings", 0).getBoolean("pref_sortAlphabeticaly", false));
    }

    @Test
    public void createListMenuOpensTheListEditor() {
        final ShoppingListActivity activity = launch();
        // The menu handler is called only once the activity's intent has data.
        waitFor(() -> activity.getIntent().getData() != null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_insert_item));
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        final Context app = RuntimeEnvironment.getApplication();
        // The started intent carries only a content URI. The test fills in the MIME type from the
        // provider, as the platform does, because manifest filters match on that type and
        // resolveActivity needs it.
        final Intent typed = new Intent(started).setDataAndType(started.getData(), started.resolveType(app));
        assertEquals(ShoppingListEditActivity.class.getName(), app.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
    }

    @Test
    public void drawerRoutesToEachScreen() {
        final ShoppingListActivity activity = launch();
        final NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // items and screens are parallel arrays: entry i of one belongs to entry i of the other,
        // so both need the same length and order.
        final int[] items = {R.id.nav_products, R.id.nav_categories, R.id.nav_unit_types, R.id.nav_my_barcodes,
                R.id.nav_devices, R.id.nav_backup, R.id.nav_themes, R.id.nav_preferences, R.id.nav_about};
        final Class<?>[] screens = {com.ixtavel.android.shoppinglist.ui.activities.products.ProductListActivity.class,
                CategoryListActivity.class, UnitTypesListActivity.class, MyBarcodeListActivity.class,
                com.ixtavel.android.shoppinglist.ui.activities.sync.MembersActivity.class,
                com.ixtavel.android.shoppinglist.ui.activities.backup.BackupActivity.class, ThemeListActivity.class,
                PreferencesActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertNotNull(drawer.getMenu().findItem(items[i]));
            // Each tap must start the mapped screen. getNextStartedActivity consumes the recorded
            // intent, so each round sees only its own.
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tipsItemShowsTheTipDialog() {
        final ShoppingListActivity activity = launch();
        final NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_tips, 0);
        final AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(activity.getString(R.string.title_view_tip),
                ((TextView) tip.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The tip dialog's negative button leads to the about screen. Idling the main looper runs
        // any work the click posted before the check.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepScreenOnFollowsTheSetting() {
        final ShoppingListActivity on = launch();
        // With the setting untouched the flag is set, so keeping the screen on is the default.
        assertTrue((on.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // commit() writes synchronously, so the next launch already reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("FFShoppingListSettings", 0).edit()
                .putBoolean("checkbox_preference_wake_lock", false).commit();
        final ShoppingListActivity off = launch();
        assertEquals(0, off.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
