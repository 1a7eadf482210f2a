/*
 * Drives the unit types list screen and its editor under Robolectric, reached either through the
 * lists screen's drawer or through a pick intent. Each test opens the screen and polls until the
 * list has loaded. It then starts the editor the screen sent, acts on it, and ends that editor's
 * lifecycle by hand. Finally it checks both the titles shown and the rows the provider holds, so
 * what was saved can be told apart from what the list happens to display.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static com.ixtavel.android.shoppinglist.ui.activities.CategoriesTest.openFromDrawer;
import static com.ixtavel.android.shoppinglist.ui.activities.CategoriesTest.rowWith;
import static com.ixtavel.android.shoppinglist.ui.activities.CategoriesTest.startSent;
import static com.ixtavel.android.shoppinglist.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtavel.android.shoppinglist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.data.UnitTypesContract;

/** The unit types screen as the lists screen's drawer opens it, and its editor (J42). */
@RunWith(RobolectricTestRunner.class)
public class UnitTypesTest {

    /**
     * Unit type titles as the provider holds them. The pick test also calls column with "_id" as
     * the last argument, so position i in both lists refers to the same row.
     */
    static List<String> stored() {
        return column(UnitTypesContract.CONTENT_URI, "UTTITLE", "_id");
    }

    @Test
    public void listsCreatesEditsAndDeletesUnitTypes() throws Exception {
        final UnitTypesListActivity screen = openFromDrawer(R.id.nav_unit_types, UnitTypesListActivity.class);
        // The list fills after the activity is set up, so the test polls until more than two
        // titles show before reading any of them.
        waitFor(() -> texts(screen, R.id.title).size() > 2);
        assertEquals(screen.getString(R.string.defUnitType0), texts(screen, R.id.title).get(0));
        // The ad view is expected to stay hidden on this screen.
        assertEquals(View.GONE, screen.adView.getVisibility());

        // The menu item with id 7 is expected to start the editor for a new unit type, which
        // startSent hands back as a controller.
        screen.onOptionsItemSelected(new RoboMenuItem(7));
        final ActivityController<? extends Activity> insert = startSent(screen);
        ((UnitTypesEditActivity) insert.get()).titleField.setText("Crate");
        // Confirming saves the title. The test then runs the editor down to destroyed itself,
        // since a controller only moves through the states the test asks for.
        insert.get().findViewById(R.id.std_affirmative_button).performClick();
        insert.pause().stop().destroy();
        // The list picks up the change later, so the new title is polled for rather than asserted
        // at once.
        waitFor(() -> texts(screen, R.id.title).contains("Crate"));

        // In normal mode a tap on a row opens the editor for that row, unlike the pick mode in the
        // last test.
        rowWith(screen, R.id.title, "Crate").performClick();
        final ActivityController<? extends Activity> edit = startSent(screen);
        ((UnitTypesEditActivity) edit.get()).titleField.setText("Crates");
        edit.get().findViewById(R.id.std_affirmative_button).performClick();
        edit.pause().stop().destroy();
        waitFor(() -> texts(screen, R.id.title).contains("Crates"));

        rowWith(screen, R.id.title, "Crates").performClick();
        final ActivityController<? extends Activity> delete = startSent(screen);
        delete.get().findViewById(R.id.std_delete_button).performClick();
        // The delete confirmation is a dialog, and the test waits until one is showing before
        // pressing its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed delete finishes the editor, and only after that is its lifecycle ended.
        waitFor(() -> delete.get().isFinishing());
        delete.pause().stop().destroy();
        waitFor(() -> !texts(screen, R.id.title).contains("Crates"));
        // Checks the provider as well, so a row hidden from the list but still stored would fail
        // the test.
        assertFalse(stored().contains("Crates"));

        screen.onOptionsItemSelected(new RoboMenuItem(8));
        assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelLeavesTheUnitTypesAsTheyWere() throws Exception {
        final UnitTypesListActivity screen = openFromDrawer(R.id.nav_unit_types, UnitTypesListActivity.class);
        waitFor(() -> texts(screen, R.id.title).size() > 2);
        // Snapshots of both the provider rows and the shown titles, compared after each cancelled
        // action.
        final List<String> before = stored();
        final List<String> shown = texts(screen, R.id.title);

        screen.onOptionsItemSelected(new RoboMenuItem(7));
        final ActivityController<? extends Activity> insert = startSent(screen);
        ((UnitTypesEditActivity) insert.get()).titleField.setText("Never");
        insert.get().findViewById(R.id.std_negative_button).performClick();
        insert.pause().stop().destroy();
        // Cancel must write nothing: the provider rows must equal the snapshot exactly, in the
        // same order.
        assertEquals(before, stored());
        waitFor(() -> texts(screen, R.id.title).equals(shown));

        // Index 1 rather than 0, because the first row is the default unit type, whose editor
        // offers no delete, and the delete step below needs one.
        final String title = texts(screen, R.id.title).get(1);
        rowWith(screen, R.id.title, title).performClick();
        final ActivityController<? extends Activity> edit = startSent(screen);
        ((UnitTypesEditActivity) edit.get()).titleField.setText("Renamed");
        // A pause and resume with an edited title checks that pausing alone does not save the
        // edit; the cancel that follows must still leave the provider unchanged.
        edit.pause().resume();
        edit.get().findViewById(R.id.std_negative_button).performClick();
        edit.pause().stop().destroy();
        assertEquals(before, stored());

        rowWith(screen, R.id.title, title).performClick();
        final ActivityController<? extends Activity> delete = startSent(screen);
        delete.get().findViewById(R.id.std_delete_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no closes the dialog but must leave the editor open, so the row is kept.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(delete.get().isFinishing());
        delete.pause().stop().destroy();
        assertEquals(before, stored());
    }

    @Test
    public void theDefaultUnitTypeCannotBeDeleted() throws Exception {
        final UnitTypesListActivity screen = openFromDrawer(R.id.nav_unit_types, UnitTypesListActivity.class);
        waitFor(() -> texts(screen, R.id.title).size() > 2);
        rowWith(screen, R.id.title, screen.getString(R.string.defUnitType0)).performClick();
        final Activity editor = startSent(screen).get();
        // The default unit type's editor shows the default_unit_type_message text in place of a
        // delete option.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.defaultUnitTypeMessageTitle).getVisibility());
        assertEquals(editor.getString(R.string.default_unit_type_message),
                ((TextView) editor.findViewById(R.id.defaultUnitTypeMessageTitle)).getText().toString());
        final View delete = editor.findViewById(R.id.std_delete_button);
        // null is accepted, so the check holds whether the layout leaves the button out or only
        // hides it.
        assertTrue(delete == null || delete.getVisibility() != View.VISIBLE);
    }

    @Test
    public void pickReturnsTheTappedUnitType() {
        // Opened with ACTION_GET_CONTENT on the unit types URI, the screen acts as a picker: a tap
        // sets a result instead of opening the editor.
        final UnitTypesListActivity screen = Robolectric.buildActivity(UnitTypesListActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT, UnitTypesContract.CONTENT_URI)).setup().get();
        waitFor(() -> texts(screen, R.id.title).size() > 2);
        final String title = texts(screen, R.id.title).get(1);
        rowWith(screen, R.id.title, title).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The id comes from a second column read at the title's position. indexOf takes the first
        // match, so with duplicate titles the expected id would be that of the earliest row.
        final long id = Long.parseLong(column(UnitTypesContract.CONTENT_URI, "_id", "_id").get(stored().indexOf(title)));
        // The result URI is the content URI with the row id appended; for example, id 2 gives
        // CONTENT_URI followed by /2.
        assertEquals(ContentUris.withAppendedId(UnitTypesContract.CONTENT_URI, id), shadowOf(screen).getResultIntent().getData());
        // In pick mode no editor may be started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
