/*
 * Robolectric tests that drive the products list screen and the product editor the way a user
 * would, then read the content provider back to check what was stored. The static helpers open the
 * list through the lists screen's navigation drawer, read column values straight from the list
 * fragment's adapter cursor, and work dialogs by the text of their entries or buttons. Tests
 * insert any extra rows through the resolver before opening the screen, since the list is loaded
 * during setup. After each action that reloads the list they wait on the shown rows instead of
 * assuming the reload is done.
 */
package com.ixtavel.android.shoppinglist.ui.activities.products;

import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.TestData;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.data.CategoriesContract;
import app.data.ListItemSuggestionsContract;
import app.data.ListsContract;
import app.data.MediaContract;

/** The products screens as the lists screen's drawer opens them (J37-J39). */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /** The products screen, started with the intent the drawer's products item sends. */
    static ActivityController<ProductListActivity> openProducts() {
        final Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent starts the lists screen as the home screen would, so its
        // drawer is in its normal first state.
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final ShoppingListActivity lists = Robolectric.buildActivity(ShoppingListActivity.class, launcher).setup().get();
        ((NavigationView) lists.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_products, 0);
        final ActivityController<ProductListActivity> products = Robolectric.buildActivity(ProductListActivity.class,
                shadowOf(lists).getNextStartedActivity()).setup();
        // More than two row views must exist before returning, because tests touch positions 0, 1
        // and 2 without waiting again.
        waitFor(() -> rows(products.get()).getChildCount() > 2);
        return products;
    }

    /** The editor the given intent resolves to, as Android resolves it, started with that intent. */
    static ActivityController<ProductEditActivity> openEditor(Intent intent) {
        final Context app = RuntimeEnvironment.getApplication();
        // A copy with the MIME type resolved through the provider, because the intent carries only
        // a URI and activity resolution matches filters on type; the original untyped intent still
        // starts the editor below.
        final Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
        assertEquals(ProductEditActivity.class.getName(), app.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        final ActivityController<ProductEditActivity> editor = Robolectric.buildActivity(ProductEditActivity.class, intent).setup();
        // Runs work that setup posted to the main thread, so the editor's fields are filled before
        // the caller reads them.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    static ProductListFragment fragment(ProductListActivity activity) {
        return (ProductListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.productList);
    }

    /**
     * Row views come from getChildAt, whose index counts from the first visible row, so positions
     * match adapter positions only while the list sits at its top.
     */
    static ListView rows(ProductListActivity activity) {
        return fragment(activity).getListView();
    }

    /** Ticks the check box of the row at the given position, as a finger does. */
    static void check(ProductListActivity activity, int position) {
        rows(activity).getChildAt(position).findViewById(R.id.check).performClick();
    }

    /** The values of one column over the rows the list's adapter holds, top to bottom. */
    static List<String> shown(ProductListActivity activity, String column) {
        final List<String> values = new ArrayList<>();
        final ProductListFragment fragment = fragment(activity);
        // The cursor is checked on every pass, so a list with no loaded cursor yields an empty
        // result and size-based waits keep waiting.
        for (int i = 0; fragment.adapter.getCursor() != null && i < fragment.adapter.getCount(); i++) {
            // For a cursor adapter getItem returns the shared cursor moved to that row, so the
            // value must be read before the next getItem call.
            final Cursor row = (Cursor) fragment.adapter.getItem(i);
            values.add(row.getString(row.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    static Dialog latestDialog() {
        // A dialog shown through a posted call exists only after the looper runs, so
        // getLatestDialog would otherwise return the previous dialog or null.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the entry with the given text in the latest list dialog. */
    static void pick(String text) {
        final Dialog dialog = latestDialog();
        // Screens build both the AndroidX and the framework alert dialog, and the two classes
        // share no getListView type, hence the two casts.
        final ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched on their string form, so an entry whose toString differs from
            // its label is never found; the first match wins.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // A freshly built row view is passed, since a real click hands the listener the
                // view that was touched.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reaching here means no entry had the text, and the failure names the missing text.
        throw new AssertionError("no entry " + text);
    }

    /** Clicks the button with the given text under the view. */
    static void tap(View view, String text) {
        // Depth-first over the whole view tree; every button with that exact text is clicked, not
        // only the first.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static void clickButton(int which) {
        ((android.app.AlertDialog) latestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A product in the category that comes at the given place in _id order. */
    static void addProduct(String title, int category) {
        final ContentValues values = new ContentValues();
        values.put("SLITITLE", title);
        // The category index picks from all category ids read in _id order, so an index past the
        // last category throws.
        values.put("SLICATEGORY_ID", column(CategoriesContract.CONTENT_URI, "_id", "_id").get(category));
        TestData.resolver().insert(ListItemSuggestionsContract.CONTENT_URI, values);
    }

    @Test
    public void browseSearchSortAndFilterTheProducts() {
        // Read before seeding: the title of the same category that addProduct receives on the next
        // line.
        final String category = column(CategoriesContract.CONTENT_URI, "CTITLE", "_id").get(2);
        addProduct("Mild cheese", 2);
        final ProductListActivity activity = openProducts().get();
        final List<String> titles = shown(activity, "SLITITLE");
        // Far more rows than the one added here, so the database starts out with products already
        // in it.
        assertTrue(titles.size() >= 127);
        assertNotNull(activity.adView);
        final List<String> sorted = new ArrayList<>(titles);
        // The default order is by title ignoring case; "apple" and "Banana" would keep that order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, titles);

        // The search box is the action view of the toolbar menu item with id 4; typing into it
        // narrows the list.
        final EditText search = (EditText) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(4).getActionView();
        search.setText("mil");
        // Waits for the list to shrink; "Mild cheese" guarantees at least one title containing
        // "mil".
        waitFor(() -> shown(activity, "SLITITLE").size() < titles.size());
        assertFalse(shown(activity, "SLITITLE").isEmpty());
        for (String title : shown(activity, "SLITITLE")) {
            assertTrue(title, title.toLowerCase().contains("mil"));
        }

        activity.onOptionsItemSelected(new RoboMenuItem(3));
        pick("Category name");
        // The wait expects the full count again, so after this pick the search text no longer
        // narrows the list.
        waitFor(() -> shown(activity, "SLITITLE").size() == titles.size());
        final List<String> categories = shown(activity, "CTITLE");
        final List<String> byCategory = new ArrayList<>(categories);
        // Nulls first because products without a category have a null CTITLE and the sort puts
        // them at the top.
        byCategory.sort(Comparator.nullsFirst(Comparator.naturalOrder()));
        assertEquals(byCategory, categories);

        // The seeded category sorts last by name, and the filter on it must then leave only the
        // product added to it.
        assertEquals(category, categories.get(categories.size() - 1));
        activity.onOptionsItemSelected(new RoboMenuItem(7));
        pick(category);
        waitFor(() -> shown(activity, "SLITITLE").size() < titles.size());
        assertEquals(List.of("Mild cheese"), shown(activity, "SLITITLE"));
    }

    @Test
    public void uncategorizedFilterKeepsProductsWithoutACategoryAndShowAllClearsIt() {
        addProduct("Mild cheese", 2);
        final ProductListActivity activity = openProducts().get();
        final int all = shown(activity, "SLITITLE").size();
        activity.onOptionsItemSelected(new RoboMenuItem(7));
        // The first category in _id order is picked; the wait below expects exactly one row fewer,
        // the product added with a category.
        pick(column(CategoriesContract.CONTENT_URI, "CTITLE", "_id").get(0));
        waitFor(() -> shown(activity, "SLITITLE").size() == all - 1);
        assertFalse(shown(activity, "SLITITLE").contains("Mild cheese"));

        activity.onOptionsItemSelected(new RoboMenuItem(7));
        // The show-all entry is matched by its string resource, so the test follows whatever the
        // resource holds.
        pick(activity.getString(R.string.show_all_categories));
        waitFor(() -> shown(activity, "SLITITLE").size() == all);
    }

    @Test
    public void onlyProductsWithAPictureShowAThumbnail() throws Exception {
        final File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apple.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 40 PNG written to app storage gives the product a real, decodable picture
            // file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ContentValues values = new ContentValues();
        // The "Aaa" prefix sorts this product to the top, so it is row 0 below.
        values.put("SLITITLE", "Aaa apple");
        values.put("SLIPICTUREURI", Uri.fromFile(picture).toString());
        TestData.resolver().insert(ListItemSuggestionsContract.CONTENT_URI, values);
        final ProductListActivity activity = openProducts().get();
        assertEquals(View.VISIBLE, rows(activity).getChildAt(0).findViewById(R.id.imageAndOptionForMore).getVisibility());
        final ImageView thumbnail = (ImageView) rows(activity).getChildAt(0).findViewById(R.id.image);
        // The image view's drawable becomes a TransitionDrawable only once the loaded picture is
        // set, so this waits for the load itself.
        waitFor(() -> thumbnail.getDrawable() instanceof TransitionDrawable);
        // Row 1 has no picture URI, so its whole image block is gone rather than empty.
        assertEquals(View.GONE, rows(activity).getChildAt(1).findViewById(R.id.imageAndOptionForMore).getVisibility());
    }

    @Test
    public void selectionSurvivesARotationAndIsCopiedToAList() {
        final long hardware = addList("Hardware");
        final ActivityController<ProductListActivity> controller = openProducts();
        check(controller.get(), 0);
        check(controller.get(), 2);
        // Titles are taken before recreating, because the rows are reloaded afterwards.
        final List<String> picked = List.of(shown(controller.get(), "SLITITLE").get(0), shown(controller.get(), "SLITITLE").get(2));

        // Recreate runs the full destroy and create cycle of a rotation; the checked state must
        // come back from saved state.
        controller.recreate();
        final ProductListActivity activity = controller.get();
        waitFor(() -> rows(activity).getChildCount() > 2);
        assertTrue(((CheckBox) rows(activity).getChildAt(2).findViewById(R.id.check)).isChecked());
        assertEquals(2, activity.getSelectedIds().size());

        // Action mode menu item 3 opens a dialog listing the shopping lists by name.
        fragment(activity).actionMode.getMenu().performIdentifierAction(3, 0);
        pick("Hardware");
        // The list's items are read sorted by title, which matches the picked order since the
        // shown list is already alphabetical.
        assertEquals(picked, column(ListsContract.buildListItemsUri(hardware), "SLITITLE", "SLITITLE"));
    }

    @Test
    public void editOpensTheFirstSelectedAndUncheckAllClearsTheSelection() {
        final ProductListActivity activity = openProducts().get();
        check(activity, 1);
        check(activity, 0);
        // Two rows are checked, yet edit must start exactly one editor, for one of the selected
        // ids.
        fragment(activity).actionMode.getMenu().performIdentifierAction(4, 0);
        final Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertTrue(activity.getSelectedIds().contains(ContentUris.parseId(edit.getData())));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Activity menu item 5 clears the selection both in the activity and in the rows' check
        // boxes.
        activity.onOptionsItemSelected(new RoboMenuItem(5));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSelectedIds().isEmpty());
        assertFalse(((CheckBox) rows(activity).getChildAt(0).findViewById(R.id.check)).isChecked());
    }

    @Test
    public void deleteAsksFirstAndCancelKeepsTheProducts() {
        final ProductListActivity activity = openProducts().get();
        final int before = shown(activity, "SLITITLE").size();
        final String doomed = shown(activity, "SLITITLE").get(1);
        check(activity, 1);

        fragment(activity).actionMode.getMenu().performIdentifierAction(2, 0);
        // Cancel leaves both the stored rows and the selection as they were.
        clickButton(Dialog.BUTTON_NEGATIVE);
        assertEquals(before, column(ListItemSuggestionsContract.CONTENT_URI, "SLITITLE", null).size());
        assertEquals(1, activity.getSelectedIds().size());

        // The delete is asked for again from the activity menu, and confirming removes the row and
        // clears the selection.
        activity.onOptionsItemSelected(new RoboMenuItem(2));
        clickButton(Dialog.BUTTON_POSITIVE);
        waitFor(() -> shown(activity, "SLITITLE").size() == before - 1);
        assertFalse(shown(activity, "SLITITLE").contains(doomed));
        assertTrue(activity.getSelectedIds().isEmpty());
    }

    /** Taps the editor's save button and lets the screen go, as Android does after finish(). */
    static void save(ActivityController<ProductEditActivity> editor) {
        editor.get().findViewById(R.id.std_affirmative_button).performClick();
        // Saving must finish the editor; the chained calls then move it through the lifecycle,
        // which Robolectric does not do on finish.
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
    }

    static String valueOf(String title, String column) {
        // Both columns are read in the same listitemsuggestions._id order, so equal indexes refer
        // to the same row.
        final List<String> titles = column(ListItemSuggestionsContract.CONTENT_URI, "SLITITLE", "listitemsuggestions._id");
        // lastIndexOf takes the newest row with that title; a title not stored gives -1 and the
        // get throws.
        return column(ListItemSuggestionsContract.CONTENT_URI, column, "listitemsuggestions._id").get(titles.lastIndexOf(title));
    }

    @Test
    public void createAProductWithEveryFieldAndAPicture() {
        final ProductListActivity list = openProducts().get();
        list.onOptionsItemSelected(new RoboMenuItem(1));
        final ActivityController<ProductEditActivity> controller = openEditor(shadowOf(list).getNextStartedActivity());
        final ProductEditActivity editor = controller.get();
        // Copy to list is hidden while creating a new product.
        assertEquals(View.GONE, editor.findViewById(R.id.copyToList).getVisibility());

        ((EditText) editor.findViewById(R.id.itemName)).setText("Zucchini");
        ((EditText) editor.findViewById(R.id.quantity)).setText("2");
        editor.findViewById(R.id.quantityAdd).performClick();
        editor.findViewById(R.id.quantityAdd).performClick();
        editor.findViewById(R.id.quantitySubstract).performClick();
        // Starting at 2, two adds and one subtract give 2 + 1 + 1 - 1 = 3.
        assertEquals("3", ((EditText) editor.findViewById(R.id.quantity)).getText().toString());
        final Spinner units = (Spinner) editor.findViewById(R.id.spinnerUnitType);
        units.setSelection(2);
        final Spinner categories = (Spinner) editor.findViewById(R.id.spinnerCategory);
        categories.setSelection(3);
        // Lets the spinners' selection listeners run before the remaining fields are filled.
        ShadowLooper.idleMainLooper();
        ((EditText) editor.findViewById(R.id.price)).setText("1.5");
        ((CheckBox) editor.findViewById(R.id.coupon)).setChecked(true);

        editor.findViewById(R.id.photo).performClick();
        tap(latestDialog().getWindow().getDecorView(), editor.getString(R.string.take_picture_dialog_camera));
        final Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data because the picture goes to the URI the editor passed
        // as EXTRA_OUTPUT, which is read back next.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        final Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.picture_pager_container).getVisibility());

        save(controller);
        waitFor(() -> shown(list, "SLITITLE").contains("Zucchini"));
        assertEquals("3", valueOf("Zucchini", "SLIQUANTITY"));
        assertEquals(1.5, Double.parseDouble(valueOf("Zucchini", "SLIPRICE")), 0.001);
        assertEquals("1", valueOf("Zucchini", "SLICOUPON"));
        // Unit and category are stored as the ids of the chosen spinner rows, not their positions.
        assertEquals(String.valueOf(units.getItemIdAtPosition(2)), valueOf("Zucchini", "SLIUNITTYPE_ID"));
        assertEquals(String.valueOf(categories.getItemIdAtPosition(3)), valueOf("Zucchini", "SLICATEGORY_ID"));
        final long id = Long.parseLong(valueOf("Zucchini", "_id"));
        // The picture is stored as a media row tied to the new product's id, holding the output
        // URI.
        assertEquals(List.of(photo.toString()), column(MediaContract.buildListItemSuggestionUri(id), "MEDURI", null));
    }

    @Test
    public void editAProductAndCopyItToAListFromTheEditor() {
        final long hardware = addList("Hardware");
        final ProductListActivity list = openProducts().get();
        final String title = shown(list, "SLITITLE").get(0);
        check(list, 0);
        fragment(list).actionMode.getMenu().performIdentifierAction(4, 0);
        final ActivityController<ProductEditActivity> controller = openEditor(shadowOf(list).getNextStartedActivity());
        final ProductEditActivity editor = controller.get();
        final EditText name = (EditText) editor.findViewById(R.id.itemName);
        // The editor loads the product after setup, so the name is waited for before anything is
        // changed.
        waitFor(() -> title.equals(name.getText().toString()));

        editor.findViewById(R.id.copyToList).performClick();
        pick("Hardware");
        // Copying from the editor adds one list item with the product's current title.
        assertEquals(List.of(title), column(ListsContract.buildListItemsUri(hardware), "SLITITLE", null));

        editor.findViewById(R.id.photo).performClick();
        tap(latestDialog().getWindow().getDecorView(), editor.getString(R.string.take_picture_dialog_albums));
        final Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        final Uri photo = Uri.parse("content://media/external/images/media/7");
        // The gallery result hands this URI back as data; the editor must store it as the
        // product's media.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));

        name.setText("Aaa renamed");
        save(controller);
        // The new "Aaa" name sorts the renamed product to the top, and the old title must be gone,
        // so the edit updated rather than inserted.
        waitFor(() -> "Aaa renamed".equals(shown(list, "SLITITLE").get(0)));
        assertFalse(shown(list, "SLITITLE").contains(title));
        // The product id comes from the URI the editor was started with.
        assertEquals(List.of(photo.toString()), column(MediaContract.buildListItemSuggestionUri(ContentUris.parseId(
                controller.getIntent().getData())), "MEDURI", null));
    }

    @Test
    public void aRotatedNewProductEditorKeepsItsOneRow() {
        final int before = column(ListItemSuggestionsContract.CONTENT_URI, "_id", null).size();
        final ProductListActivity list = openProducts().get();
        list.onOptionsItemSelected(new RoboMenuItem(1));
        final ActivityController<ProductEditActivity> controller = openEditor(shadowOf(list).getNextStartedActivity());
        // Rotating a new, unsaved editor must not create a row of its own; the count below allows
        // exactly one new row.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ((EditText) controller.get().findViewById(R.id.itemName)).setText("Garden gloves");
        save(controller);
        assertEquals(before + 1, column(ListItemSuggestionsContract.CONTENT_URI, "_id", null).size());
    }

    @Test
    public void cancelAnEmptyNameOrATakenNameCreatesNoProduct() {
        final int before = column(ListItemSuggestionsContract.CONTENT_URI, "_id", null).size();
        final ProductListActivity list = openProducts().get();
        list.onOptionsItemSelected(new RoboMenuItem(1));
        // One insert intent is reused, so each editor below starts as a fresh new product.
        final Intent insert = shadowOf(list).getNextStartedActivity();

        final ActivityController<ProductEditActivity> cancelled = openEditor(insert);
        ((EditText) cancelled.get().findViewById(R.id.itemName)).setText("Never");
        // The negative button discards the typed name.
        cancelled.get().findViewById(R.id.std_negative_button).performClick();
        cancelled.pause().stop().destroy();

        final ActivityController<ProductEditActivity> empty = openEditor(insert);
        // Saving with no name still finishes the editor but stores nothing.
        save(empty);

        final String taken = shown(list, "SLITITLE").get(0);
        final ActivityController<ProductEditActivity> twin = openEditor(insert);
        ((EditText) twin.get().findViewById(R.id.itemName)).setText(taken.toUpperCase());
        save(twin);
        assertEquals(before, column(ListItemSuggestionsContract.CONTENT_URI, "_id", null).size());
    }
}
