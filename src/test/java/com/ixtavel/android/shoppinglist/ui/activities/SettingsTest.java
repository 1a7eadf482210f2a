/*
 * Checks under Robolectric the preferences screen, the theme switcher, the about screen and the
 * Dashboard menu item of the editors. Values are read back from the "FFShoppingListSettings" file
 * through settings(), and then through the screens that use them. Screens are reached the way a
 * user reaches them. openFromItemsMenu opens the settings screen from the items screen's menu,
 * openFromDrawer opens a screen from the lists screen's drawer, and tap clicks a preference row
 * and then runs the main looper. Each helper builds the target activity from the intent the source
 * screen recorded, so the intent under test is the one really sent.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.addItem;
import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.preferences.EnterNumberDialogPreference;
import com.ixtavel.android.shoppinglist.ui.activities.sync.MembersEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.data.BarcodesContract;
import app.data.CategoriesContract;
import app.data.ListsContract;
import app.data.MembersContract;
import app.sync.SyncNotifier;

/** The settings screen, the themes screen, the about screen and the editors' Dashboard item (J55-J58). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Mode 0 is the private mode. Every test reads stored values from this file rather than from
     * the screen.
     */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FFShoppingListSettings", 0);
    }

    /** Opens the screen behind a drawer item of the lists screen, with the intent the drawer sends. */
    static <T extends Activity> T openFromDrawer(int navItem, Class<T> screen) {
        // Without a lists screen there is no drawer to tap, so one is launched each time.
        final ShoppingListActivity lists = ShoppingListActivityTest.launch();
        ((NavigationView) lists.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navItem, 0);
        // Robolectric records the drawer's startActivity rather than running it. The target is
        // built from that recorded intent, so the screen sees exactly what the drawer sent.
        return Robolectric.buildActivity(screen, shadowOf(lists).getNextStartedActivity()).setup().get();
    }

    /** Clicks the row of the preference with the key, as a tap on the settings list does. */
    static Preference tap(PreferencesActivity screen, String key) {
        // The row is found by object identity with the preference from findPreference. A key with
        // no row on this list ends in the AssertionError below.
        final Preference preference = screen.findPreference(key);
        final ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // A null view is passed because the click listener works from the position and id
                // only.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // Running the main looper lets the work posted by the click happen before the
                // caller checks anything, such as a dialog opening or a value being stored.
                ShadowLooper.idleMainLooper();
                return preference;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** The settings screen as the items screen's menu opens it. */
    static PreferencesActivity openFromItemsMenu() {
        // Each call adds another list named "Picnic", since the items screen must be opened on a
        // list.
        final long list = addList("Picnic");
        final ShoppingListItemsListActivity items = Robolectric.buildActivity(ShoppingListItemsListActivity.class,
                new Intent(Intent.ACTION_VIEW, ListsContract.buildListItemsUri(list))).setup().get();
        items.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preferences));
        final Intent sent = shadowOf(items).getNextStartedActivity();
        // Fails early if the menu item starts any screen other than the preferences screen.
        assertEquals(PreferencesActivity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(PreferencesActivity.class, sent).setup().get();
    }

    @Test
    public void settingsChangedOnTheScreenChangeTheListsScreen() {
        final long party = addList("Party");
        addItem(party, "Cake", false);
        final PreferencesActivity screen = openFromItemsMenu();
        assertEquals(screen.getString(R.string.menu_preferences), screen.getTitle().toString());
        // The progress bar setting starts checked, so one tap turns it off, as the assertion below
        // confirms.
        tap(screen, "checkbox_preference_show_progress_bar");
        tap(screen, "preference_maximum_lines_of_items_in_list");
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The stored value falls back to "1" here. Two taps on the plus button take it to 3, and
        // OK stores it as the string "3".
        dialog.findViewById(R.id.quantityAdd).performClick();
        dialog.findViewById(R.id.quantityAdd).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's button before the stored values are read.
        ShadowLooper.idleMainLooper();
        assertFalse(settings().getBoolean("checkbox_preference_show_progress_bar", true));
        assertEquals("3", settings().getString("preference_maximum_lines_of_items_in_list", "1"));

        final ShoppingListActivity lists = ShoppingListActivityTest.launch();
        waitFor(() -> ShoppingListActivityTest.titles(lists).contains("Party"));
        // The row is picked by the position of "Party" among the shown titles, so it stays correct
        // whatever order the lists are in.
        final View row = ShoppingListActivityTest.rows(lists).getChildAt(ShoppingListActivityTest.titles(lists).indexOf("Party"));
        assertEquals(View.GONE, row.findViewById(R.id.progressSection).getVisibility());
        // The stored "3" shows up as the row's maximum number of item lines.
        assertEquals(3, ((TextView) row.findViewById(R.id.listItems)).getMaxLines());
    }

    @Test
    public void screenHoldsTheSettingsTheCodeReadsWithTheCodesDefaults() {
        // Each key the screen must have, with the default it must store. List preferences store
        // strings, so "30", "1" and "0" have to stay strings; Integer values would never equal
        // what is read back. Map.ofEntries throws if a key appears twice.
        final Map<String, Object> readByCode = Map.ofEntries(
                Map.entry("checkbox_preference_do_autosync_on_start", false),
                Map.entry("checkbox_preference_auto_synchronization", false),
                Map.entry("list_preference_auto_synchronization_interval", "30"),
                Map.entry(RuntimeEnvironment.getApplication().getString(R.string.sync_only_wifi_key), false),
                Map.entry("checkbox_preference_show_notification_for_synchronization", true),
                Map.entry("checkbox_preference_wake_lock", true),
                Map.entry("checkbox_preference_show_list_picture", true),
                Map.entry("checkbox_preference_lists_show_names_only_for_nonmarked_items", false),
                Map.entry("list_preference_lists_title_on_list_font_size", "1"),
                Map.entry("list_preference_items_title_on_list_font_size", "0"),
                Map.entry("checkbox_preference_items_bought_on_bottom_of_list", false),
                Map.entry("checkbox_preference_always_show_item_quantity", false),
                Map.entry("checkbox_preference_always_perform_change_to_mark_to_same_item_name_in_all_lists", true),
                Map.entry("checkbox_preference_visible_item_attributes_note", true),
                Map.entry("checkbox_preference_append_name_of_list_when_copy_item", false));
        final Context app = RuntimeEnvironment.getApplication();
        // With readAgain set to true, the defaults from the preferences XML are written into this
        // file even if defaults were set earlier. They then match the values in the map.
        PreferenceManager.setDefaultValues(app, "FFShoppingListSettings", 0, R.xml.preferences, true);
        final PreferencesActivity screen = openFromItemsMenu();
        for (Map.Entry<String, Object> setting : readByCode.entrySet()) {
            assertNotNull(setting.getKey(), screen.findPreference(setting.getKey()));
            // The key is the message, so a failure names the setting whose default differs or is
            // missing.
            assertEquals(setting.getKey(), setting.getValue(), settings().getAll().get(setting.getKey()));
        }
        // This key must open the number dialog used in the other tests, not a plain text field.
        assertTrue(screen.findPreference("preference_maximum_lines_of_items_in_list") instanceof EnterNumberDialogPreference);
        assertNotNull(screen.findPreference("override_currency_from_preference"));
    }

    @Test
    public void checkingOneOfAPairUnchecksTheOtherButUncheckingLeavesItAlone() {
        final PreferencesActivity screen = openFromItemsMenu();
        // Checking top and then bottom shows that checking one of the pair unchecks the other.
        final CheckBoxPreference top = (CheckBoxPreference) tap(screen, "checkbox_preference_items_bought_on_top_of_list");
        final CheckBoxPreference bottom = (CheckBoxPreference) tap(screen, "checkbox_preference_items_bought_on_bottom_of_list");
        assertTrue(bottom.isChecked());
        assertFalse(top.isChecked());
        assertFalse(settings().getBoolean("checkbox_preference_items_bought_on_top_of_list", true));
        tap(screen, "checkbox_preference_lists_show_names_only_for_marked_items");
        // Two taps check and then uncheck the "marked" box. If unchecking had turned "nonmarked"
        // on, the next tap would turn it off and the assertion on it below would fail.
        tap(screen, "checkbox_preference_lists_show_names_only_for_marked_items");
        tap(screen, "checkbox_preference_lists_show_names_only_for_nonmarked_items");
        assertFalse(settings().getBoolean("checkbox_preference_lists_show_names_only_for_marked_items", true));
        assertTrue(settings().getBoolean("checkbox_preference_lists_show_names_only_for_nonmarked_items", false));
        // The bought-at-bottom choice made earlier is untouched by the other pair.
        assertTrue(settings().getBoolean("checkbox_preference_items_bought_on_bottom_of_list", false));
    }

    @Test
    public void numberDialogCancelKeepsTheValueAndBlankOrNonDigitsStoreOne() {
        // A stored 4 lets the test show that the dialog opens with the current value.
        settings().edit().putString("preference_maximum_lines_of_items_in_list", "4").commit();
        final PreferencesActivity screen = openFromItemsMenu();
        tap(screen, "preference_maximum_lines_of_items_in_list");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("4", ((EditText) dialog.findViewById(R.id.quantity)).getText().toString());
        dialog.findViewById(R.id.quantitySubstract).performClick();
        // The minus button lowered the number to 3, but cancel must leave the stored "4".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("4", settings().getString("preference_maximum_lines_of_items_in_list", null));
        // Both a blank entry and a non-integer such as "2.5" must end up stored as "1" when OK is
        // pressed.
        for (String typed : new String[]{"", "2.5"}) {
            tap(screen, "preference_maximum_lines_of_items_in_list");
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.quantity)).setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The typed text is the assertion message, so a failure shows which input went wrong.
            assertEquals(typed, "1", settings().getString("preference_maximum_lines_of_items_in_list", null));
        }
    }

    @Test
    public void syncNoticeFollowsTheNotificationSettingOfTheScreen() {
        final Context app = RuntimeEnvironment.getApplication();
        final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification setting starts checked, so this tap turns it off and no notice is
        // posted. The second tap, on a fresh settings screen, turns it back on and one notice
        // appears.
        tap(openFromItemsMenu(), "checkbox_preference_show_notification_for_synchronization");
        SyncNotifier.showSyncNotification(app);
        assertEquals(0, shadowOf(notices).size());
        tap(openFromItemsMenu(), "checkbox_preference_show_notification_for_synchronization");
        SyncNotifier.showSyncNotification(app);
        assertEquals(1, shadowOf(notices).size());
    }

    @Test
    public void themeChosenOnTheThemesScreenShowsOnTheNextScreen() {
        final ThemeListActivity themes = openFromDrawer(R.id.nav_themes, ThemeListActivity.class);
        // No theme is stored at the start, and the third switch is checked, in line with the
        // fallback of 3 read below.
        assertTrue(themes.switchTheme3.isChecked());
        themes.findViewById(R.id.switch_theme_1).performClick();
        // Moves the main looper's clock 300 ms ahead, so the theme change that is posted with a
        // delay has run before the check.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, settings().getInt("active_theme", 3));
        // Checking one theme switch unchecks the one that was on before.
        assertFalse(themes.switchTheme3.isChecked());

        final AboutActivity next = openFromDrawer(R.id.nav_about, AboutActivity.class);
        final int toolbarColor = ((ColorDrawable) next.findViewById(R.id.toolbar).getBackground()).getColor();
        // The theme is judged on a screen opened after the change, by its toolbar colour.
        assertEquals(next.getColor(R.color.theme_1_primary), toolbarColor);
    }

    @Test
    public void aboutShowsTheVersionAndTheBuyButtonOpensTheStoreSearch() {
        final AboutActivity about = openFromDrawer(R.id.nav_about, AboutActivity.class);
        // The version line is the about_text5 string with "1.0" put into it.
        assertEquals(about.getString(R.string.about_text5, "1.0"),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // The bought state is hidden and the buy button is shown.
        assertEquals(View.GONE, about.findViewById(R.id.about_app_bought).getVisibility());
        final View buy = about.findViewById(R.id.about_app_free_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        final Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The buy button opens the store search through a market: URI.
        assertEquals("market://search?q=com.ixtavel.android.shoppinglist.licence", store.getDataString());
    }

    @Test
    public void dashboardItemOfEachEditorOpensTheListsScreen() {
        final long list = addList("Hardware");
        // Each row gives the editor class, the URI it is opened with for ACTION_INSERT, and the id
        // of the menu item to select.
        final Object[][] editors = {
                {ShoppingListEditActivity.class, ListsContract.CONTENT_URI, 7},
                {ShoppingListItemEditActivity.class, ListsContract.buildListItemsUri(list), android.view.Menu.FIRST + 4},
                {CategoryEditActivity.class, CategoriesContract.CONTENT_URI, 6},
                {MyBarcodeEditActivity.class, BarcodesContract.CONTENT_URI, 6},
                {MembersEditActivity.class, MembersContract.CONTENT_URI, 6}};
        for (Object[] editor : editors) {
            final Activity screen = Robolectric.buildActivity(((Class<?>) editor[0]).asSubclass(Activity.class),
                    new Intent(Intent.ACTION_INSERT, (android.net.Uri) editor[1])).setup().get();
            screen.onOptionsItemSelected(new RoboMenuItem((Integer) editor[2]));
            final Intent home = shadowOf(screen).getNextStartedActivity();
            // The editor class is the message, so a failure names the editor that started nothing.
            assertNotNull(editor[0].toString(), home);
            assertEquals(ShoppingListActivity.class.getName(), home.getComponent().getClassName());
            // Only FLAG_ACTIVITY_CLEAR_TOP has to be set, because the mask lets other flags pass.
            // With it, the lists screen clears the editors above it rather than stacking a new
            // copy on top.
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
