/*
 * Checks the shopping list content provider through the application's ContentResolver, one
 * behaviour per test. The tests cover the default rows of a new database, MIME types and the
 * refusal of unknown paths, the list summary, and marking, copying, moving and deleting items.
 * They also cover the reference tables and copying a suggestion's picture. Rows are added with the
 * TestData helpers and read back one column at a time, so most assertions compare lists of
 * strings. URIs that the contract classes do not build are written out from BASE plus path
 * segments.
 */
package com.ixtavel.android.shoppinglist.provider;

import static com.ixtavel.android.shoppinglist.TestData.addItem;
import static com.ixtavel.android.shoppinglist.TestData.addList;
import static com.ixtavel.android.shoppinglist.TestData.column;
import static com.ixtavel.android.shoppinglist.TestData.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.data.CategoriesContract;
import app.data.ListItemSuggestionsContract;
import app.data.ListsContract;
import app.data.UnitTypesContract;

/** J59: the content provider answers its URIs as it implements them. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListProviderTest {

    private static final String BASE = "content://com.ixtavel.provider.ShoppingList/";

    @Test
    public void freshDatabaseHasItsDefaults() {
        assertTrue(column(CategoriesContract.CONTENT_URI, "_id", null).size() > 0);
        assertTrue(column(UnitTypesContract.CONTENT_URI, "_id", null).size() > 0);
        // The suggestions table must start with exactly 127 rows, while categories and unit types
        // need only be non-empty.
        assertEquals(127, column(ListItemSuggestionsContract.CONTENT_URI, "_id", null).size());
    }

    @Test
    public void typesOfListsAndItemsAndUnknownPathsThrow() {
        assertEquals("vnd.android.cursor.dir/vnd.ixtavel.shoppinglist", resolver().getType(ListsContract.CONTENT_URI));
        // Ids 3 and 4 are not inserted here; the expected type follows from the shape of the path:
        // dir for a collection, item for one row.
        assertEquals("vnd.android.cursor.item/vnd.ixtavel.shoppinglist", resolver().getType(Uri.parse(BASE + "lists/3")));
        assertEquals("vnd.android.cursor.dir/vnd.ixtavel.shoppinglistitems", resolver().getType(ListsContract.buildListItemsUri(3)));
        assertEquals("vnd.android.cursor.item/vnd.ixtavel.shoppinglistitems", resolver().getType(Uri.parse(BASE + "listitems/4")));
        // A path the provider does not match is refused with IllegalArgumentException, both when
        // its type is asked for and when it is queried.
        assertThrows(IllegalArgumentException.class, () -> resolver().getType(Uri.parse(BASE + "nothing")));
        assertThrows(IllegalArgumentException.class, () -> resolver().query(Uri.parse(BASE + "nothing"), null, null, null, null));
    }

    @Test
    public void summaryCountsItemsAndBoughtItems() {
        final long list = addList("Party");
        addItem(list, "Milk", true);
        addItem(list, "Bread", false);
        try (Cursor row = resolver().query(ListsContract.SUMMARY_URI,
                new String[]{"SLTITLE", "total", "marked", "SLITEMSMARKED"}, null, null, null)) {
            // Steps the cursor to the Party row and stops there. If no such row exists, the cursor
            // ends past the last row and the reads below throw.
            while (row.moveToNext() && !"Party".equals(row.getString(row.getColumnIndexOrThrow("SLTITLE")))) {
            }
            assertEquals(2, row.getInt(row.getColumnIndexOrThrow("total")));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("marked")));
            // SLITEMSMARKED carries the bought item's title, here only Milk. total counts both
            // items and marked only the bought one.
            assertEquals("Milk", row.getString(row.getColumnIndexOrThrow("SLITEMSMARKED")));
        }
    }

    @Test
    public void boughtAndUnboughtPathsMarkOneItem() {
        final long list = addList("Party");
        final long milk = addItem(list, "Milk", false);
        // The empty ContentValues show that the path alone sets the flag. The column is read back
        // as text, so bought reads "1" and unbought "0".
        resolver().update(Uri.parse(BASE + "listitemsbought/" + milk), new ContentValues(), null, null);
        assertEquals(Collections.singletonList("1"), column(Uri.parse(BASE + "listitems/" + milk), "SLIBOUGHT", null));
        resolver().update(Uri.parse(BASE + "listitemsunbought/" + milk), new ContentValues(), null, null);
        assertEquals(Collections.singletonList("0"), column(Uri.parse(BASE + "listitems/" + milk), "SLIBOUGHT", null));
    }

    @Test
    public void copyAllCopyOneAndMoveOneItem() {
        final long from = addList("From");
        final long to = addList("To");
        final long milk = addItem(from, "Milk", false);
        addItem(from, "Bread", true);

        resolver().update(ListsContract.buildCopyAllItemsUri(from, to), new ContentValues(), null, null);
        // Copying all items copies bought and unbought items alike; sorted by title, Bread comes
        // before Milk.
        assertEquals(Arrays.asList("Bread", "Milk"), column(ListsContract.buildListItemsUri(to), "SLITITLE", "SLITITLE"));

        // The target is given by its position among the other lists, in _id order.
        final int position = column(ListsContract.CONTENT_URI, "_id", "_id").indexOf(String.valueOf(to)) - 1;
        // The segments are source list, target position, item id and item title. With only From
        // and To, To sits at index 1 of the _id order, so the position is 0.
        resolver().update(Uri.parse(BASE + "listitemscopy/" + from + "/" + position + "/" + milk + "/Milk"), new ContentValues(), null, null);
        // A copy leaves the source untouched, so To now holds Bread, Milk and a second Milk.
        assertEquals(3, column(ListsContract.buildListItemsUri(to), "SLITITLE", null).size());
        resolver().update(Uri.parse(BASE + "listitemsmove/" + from + "/" + position + "/" + milk + "/Milk"), new ContentValues(), null, null);
        // A move takes Milk out of From, leaving only Bread, and adds a fourth row to To.
        assertEquals(Collections.singletonList("Bread"), column(ListsContract.buildListItemsUri(from), "SLITITLE", null));
        assertEquals(4, column(ListsContract.buildListItemsUri(to), "SLITITLE", null).size());
    }

    @Test
    public void deletingListItemsRemovesBoughtOnesAndDeletingAListRemovesItsItems() {
        final long list = addList("Party");
        addItem(list, "Milk", true);
        addItem(list, "Candles", false);
        // With no selection, deleting through a list's items URI removes only that list's bought
        // items.
        resolver().delete(ListsContract.buildListItemsUri(list), null, null);
        assertEquals(Collections.singletonList("Candles"), column(ListsContract.buildListItemsUri(list), "SLITITLE", null));

        resolver().delete(Uri.parse(BASE + "lists/" + list), null, null);
        assertTrue(!column(ListsContract.CONTENT_URI, "_id", null).contains(String.valueOf(list)));
        // The list's remaining unbought item goes with it, which is checked through the URI of all
        // items.
        assertTrue(!column(Uri.parse(BASE + "listitems"), "SLITITLE", null).contains("Candles"));
    }

    @Test
    public void referenceTablesAnswerInsertTypeLookupUpdateAndDelete() {
        // table, title column, lookup path and the column it matches, MIME suffix
        final String[][] tables = {
                {"categories", "CTITLE", "title", "CTITLE", "shoppinglistcategories"},
                {"unittypes", "UTTITLE", "title", "UTTITLE", "shoppinglistunittypes"},
                {"mybarcodes", "MBCTITLE", "uid", "MBCUNIQUEIDENT", "shoppinglistmybarcodes"},
                {"members", "MTITLE", "uid", "MUNIQUEIDENT", "shoppinglistmembers"}};
        // Each pass inserts one row, checks both MIME types, finds the row by its lookup path,
        // renames it, deletes it and confirms it is gone.
        for (String[] table : tables) {
            final ContentValues values = new ContentValues();
            values.put(table[1], "Tools");
            // For categories and unit types the lookup column is the title column, so this put
            // sets the same column again.
            values.put(table[3], "Tools");
            final Uri row = resolver().insert(Uri.parse(BASE + table[0]), values);
            assertEquals("vnd.android.cursor.dir/vnd.ixtavel." + table[4], resolver().getType(Uri.parse(BASE + table[0])));
            assertEquals("vnd.android.cursor.item/vnd.ixtavel." + table[4], resolver().getType(row));
            assertEquals(Collections.singletonList("Tools"),
                    column(Uri.parse(BASE + table[0] + "/" + table[2] + "/Tools"), table[1], null));

            values.put(table[1], "Garden");
            // The same values, with the title now Garden, must update exactly the one row the item
            // URI names.
            assertEquals(1, resolver().update(row, values, null, null));
            assertEquals(Collections.singletonList("Garden"), column(row, table[1], null));
            assertEquals(1, resolver().delete(row, null, null));
            assertEquals(Collections.emptyList(), column(row, table[1], null));
        }
    }

    @Test
    public void bulkItemUpdateTakesALiteralSelection() {
        final long list = addList("Party");
        addItem(list, "Milk", false);
        addItem(list, "Bread", false);
        final ContentValues values = new ContentValues();
        values.put("SLIBOUGHT", 1);
        // The selection is a finished SQL condition with no arguments; the update returns 2, the
        // number of that list's items.
        assertEquals(2, resolver().update(Uri.parse(BASE + "listitems"), values, "SLISHOPPING_LIST_ID = " + list, null));
    }

    @Test
    public void aSuggestionsPictureIsCopiedOnceToEachListItAddsTo() {
        final String suggestion = column(ListItemSuggestionsContract.CONTENT_URI, "_id", null).get(0);
        final ContentValues media = new ContentValues();
        media.put("MEDTITLE", "photo");
        media.put("MEDTYPE", "image/jpeg");
        media.put("MEDURI", "content://media/external/images/media/7");
        media.put("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", suggestion);
        // Links one picture to the first suggestion, so each item made from that suggestion should
        // receive a copy.
        resolver().insert(Uri.parse(BASE + "media"), media);
        for (String title : new String[]{"One", "Two", "Three"}) {
            final long list = addList(title);
            final ContentValues values = new ContentValues();
            values.put("_id", suggestion);
            // Inserting the suggestion's _id under a list's suggestions path adds it as an item of
            // that list, which is then the list's only item.
            resolver().insert(Uri.parse(BASE + "listitemsuggestions/" + list), values);
            final String item = column(ListsContract.buildListItemsUri(list), "_id", null).get(0);
            try (Cursor pictures = resolver().query(Uri.parse(BASE + "media"), new String[]{"_id"},
                    "MEDSHOPPING_LIST_ITEM_ID = ?", new String[]{item}, null)) {
                // Each of the three lists must have exactly one picture row for its new item, not
                // one per earlier list; the list title serves as the failure message.
                assertEquals(title, 1, pictures.getCount());
            }
        }
    }
}
