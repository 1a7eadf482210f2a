/*
 * Serves a shopping-list SQLite database to other components through Android's ContentProvider
 * interface. Each incoming URI is matched by the static UriMatcher to an integer code, and query,
 * insert, update, delete and getType switch on that code to pick tables, joins, where clauses and
 * MIME types. The static projection maps turn requested column names into the SQL expressions
 * SQLiteQueryBuilder selects. The nested DatabaseHelper builds and seeds the schema or steps an
 * older file forward, and every operation gets its database from the helper that onCreate stores.
 * Writes to list items also keep the suggestion table in step through updateOrInsertSuggestion,
 * and update and delete always notify both the request URI and the lists summary URI so cursors
 * registered in query reload.
 */
package com.ixtavel.android.shoppinglist.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixtavel.android.shoppinglist.R;

import app.data.BarcodesContract;
import app.data.CategoriesContract;
import app.data.ListItemSuggestionsContract;
import app.data.ListItemsContract;
import app.data.ListsContract;
import app.data.MediaContract;
import app.data.MembersContract;
import app.data.UnitTypesContract;

import app.db.AppUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * The instance holds only the database helper. URI routing and the projection maps are static and
 * filled once by the static initializer, so every instance shares them.
 */
public class ShoppingListProvider extends ContentProvider {
  /**
   * Maps each accepted path under the provider authority to an integer code. It is built with -1
   * as its no-match value, and -1 has no case in any switch, so an unknown URI reaches the default
   * branch and throws IllegalArgumentException in getType, update, delete and query, and the final
   * else in insert.
   */
  public static final UriMatcher uriMatcher;
  /**
   * Each map pairs a column name a caller may request with the SQL expression SQLiteQueryBuilder
   * puts in the select list; query installs one map per URI code before building the statement.
   */
  public static HashMap<String, String> listsProjectionMap;
  public static HashMap<String, String> listsSummaryProjectionMap;
  public static HashMap<String, String> listItemsProjectionMap;
  public static HashMap<String, String> listItemSuggestionsProjectionMap;
  public static HashMap<String, String> categoriesProjectionMap;
  public static HashMap<String, String> membersProjectionMap;
  public static HashMap<String, String> listsCountProjectionMap;
  public static HashMap<String, String> unitTypesProjectionMap;
  public static HashMap<String, String> barcodesProjectionMap;
  public static HashMap<String, String> mediaProjectionMap;
  /**
   * Created in onCreate and used by every read and write; the provider methods assume onCreate has
   * already run.
   */
  public DatabaseHelper databaseHelper;

  @Override
  public final boolean onCreate() {
    // Only the helper is built here. SQLiteOpenHelper opens or creates the file on the first
    // getReadableDatabase or getWritableDatabase call, so schema creation and upgrades happen on
    // first access, and returning true reports a successful load.
    this.databaseHelper = new DatabaseHelper(this.getContext());
    return true;
  }

  @Override
  public final String getType(Uri uri) {
    // Codes that can return many rows get a "dir" type and single-row codes get an "item" type.
    // URI codes that other methods accept but this switch lacks, such as the copy, move, bought
    // and grouped-summary codes, throw here instead of returning a type.
    switch(uriMatcher.match(uri)) {
      case 1:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglist";
      case 2:
      case 10:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglist";
      // Code 3 is every list item and code 5 the items of one list (lists/#/listitems); codes 4
      // and 6 address one item, directly or under its list.
      case 3:
      case 5:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistitems";
      case 4:
      case 6:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglistitems";
      case 7:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistitemsuggestions";
      case 8:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistcategories";
      case 9:
      // Code 33 looks up a category by title, so it is typed like a single category.
      case 33:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglistcategories";
      case 12:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistmembers";
      case 13:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglistmembers";
      // Code 14 is the members of one list (lists/#/members), a collection with the same type as
      // code 12.
      case 14:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistmembers";
      case 19:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistunittypes";
      case 20:
      // Code 34 finds a unit type by title, so it shares the single unit-type type with code 20.
      case 34:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglistunittypes";
      case 21:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistmybarcodes";
      case 22:
      // Code 23 finds a barcode by its MBCUNIQUEIDENT value, so it is typed like one barcode row.
      case 23:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglistmybarcodes";
      // Code 24 looks up one member by its MUNIQUEIDENT value.
      case 24:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglistmembers";
      case 32:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglistitemsuggestions";
      case 35:
        return "vnd.android.cursor.dir/vnd.ixtavel.media";
      case 36:
        return "vnd.android.cursor.item/vnd.ixtavel.media";
      // Code 39 looks up a suggestion by title and shares the single-suggestion type with code 32.
      case 39:
        return "vnd.android.cursor.item/vnd.ixtavel.shoppinglistitemsuggestions";
      // Code 44 is the lists summary query and reports the same type as the plain lists
      // collection.
      case 44:
        return "vnd.android.cursor.dir/vnd.ixtavel.shoppinglist";
      default:
        throw new IllegalArgumentException("Unknown URI in GetType of Provider for URI: " + uri);
    }
  }

  @Override
  public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Routing takes two shapes. Plain table codes only set finalTable and finalWhere and share one
    // db.update after the switch. Item, bought, copy, move, suggestion and reorder codes do their
    // own SQL inside the switch and leave finalTable null. Because count starts at 1, codes that
    // write through execSQL or updateOrInsertSuggestion and never assign count (26, 27, 31, 32,
    // 46) return 1 however many rows they touched.
    SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
    // Starting from the caller's selection means the collection codes (1, 8, 12, 19, 21, 35)
    // update by that selection alone; a null selection there updates every row of the table.
    String finalWhere = selection;
    String finalTable = null;
    int count = 1;
    switch(uriMatcher.match(uri)) {
      case 1:
        finalTable = "lists";
        break;
      case 2:
        finalTable = "lists";
        // The id is path segment 1 of lists/#. The caller's selection, if present, is ANDed in
        // parentheses, so lists/7 with selection "SLTITLE=?" becomes the where clause _id=7 AND
        // (SLTITLE=?), and selectionArgs still bind to the caller's placeholders.
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 3:
        // Unless the caller supplies it, SLILASTMODIFIEDBY is written as null, so an edit made
        // through this provider clears whatever modifier the row held before.
        if(!values.containsKey("SLILASTMODIFIEDBY")) {
          values.putNull("SLILASTMODIFIEDBY");
        }
        // The collection URI updates by the caller's selection and args. The list whose items are
        // notified is taken from selectionArgs[0], so that first argument must be the list id; a
        // non-numeric value makes Long.valueOf throw after the rows are already written.
        count = db.update("listitems", values, selection, selectionArgs);
        if(count > 0 && selectionArgs != null && selectionArgs.length >= 1) {
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri(Long.valueOf(selectionArgs[0]).longValue()), null);
        }
        break;
      case 4:
        if(!values.containsKey("SLILASTMODIFIEDBY")) {
          values.putNull("SLILASTMODIFIEDBY");
        }
        // The item id is path segment 1 of listitems/#. The where is qualified with the table
        // name, and any caller selection is ANDed in as in the lists case.
        count = db.update("listitems", values, "listitems._id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":""), selectionArgs);
        if(count > 0) {
          // The modifier key is dropped before the same values feed updateOrInsertSuggestion,
          // because listitemsuggestions has no such column. itemId 0 means a title with no
          // matching suggestion is inserted as a new suggestion rather than updated by id.
          values.remove("SLILASTMODIFIEDBY");
          updateOrInsertSuggestion(db, values, 0L);
          // The list id is read back from the database after the update, so if the values moved
          // the item to another list, the list that is notified is the new one.
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri(getShoppingListIdOfItem(db, Long.valueOf((String)uri.getPathSegments().get(1)).longValue())), null);
        }
        break;
      case 6:
        if(!values.containsKey("SLILASTMODIFIEDBY")) {
          values.putNull("SLILASTMODIFIEDBY");
        }
        // For lists/#/listitems/# the item id is segment 3, and only that id, plus any caller
        // selection, limits the update. Apart from the request and summary URIs notified at the
        // end, no list-items URI is notified here.
        count = db.update("listitems", values, "listitems._id=" + (String)uri.getPathSegments().get(3) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":""), selectionArgs);
        if(count > 0) {
          values.remove("SLILASTMODIFIEDBY");
          updateOrInsertSuggestion(db, values, 0L);
        }
        break;
      case 8:
        finalTable = "categories";
        break;
      case 9:
        finalTable = "categories";
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 12:
        finalTable = "members";
        break;
      case 13:
        finalTable = "members";
        finalWhere = "members._id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 19:
        finalTable = "unittypes";
        break;
      case 20:
        finalTable = "unittypes";
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 21:
        finalTable = "mybarcodes";
        break;
      case 22:
        finalTable = "mybarcodes";
        finalWhere = "mybarcodes._id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 26: {
        // copies one item into the list found at the given position among all other lists
        int temp_source_list = Integer.valueOf((String)uri.getPathSegments().get(1)).intValue();
        // The copy URI carries, after the listitemscopy segment, the source list id, a target
        // position and the item id, all parsed with Integer.valueOf, so a number beyond int range
        // throws NumberFormatException even though the matcher accepted it.
        int temp_targetposition = Integer.valueOf((String)uri.getPathSegments().get(2)).intValue();
        int temp_itemID = Integer.valueOf((String)uri.getPathSegments().get(3)).intValue();
        String temp_title = (String)uri.getPathSegments().get(4);
        // The other lists are ordered by _id so that a position picks a stable target. With lists
        // 1, 3, 5 and 8 and source 3, the cursor yields 1, 5, 8, and position 1 selects list 5.
        Cursor otherListsCursor = db.rawQuery("SELECT lists._id FROM lists WHERE lists._id <> ? ORDER BY lists._id", new String[]{String.valueOf(temp_source_list)});
        otherListsCursor.moveToFirst();
        int temp_target_list = 0;
        int temp_integer = 0;
        // The loop walks the whole cursor instead of stopping at the match. A negative position,
        // or one past the last row, never matches, so temp_target_list stays 0 and nothing is
        // copied.
        while(!otherListsCursor.isAfterLast()) {
          if(temp_integer == temp_targetposition) {
            temp_target_list = otherListsCursor.getInt(0);
          }
          temp_integer++;
          otherListsCursor.moveToNext();
        }

        otherListsCursor.close();
        // Zero stands for "no target found". List ids come from INTEGER PRIMARY KEY values, which
        // this schema assigns from 1 upward.
        if(temp_target_list != 0) {
          Long current_time = Long.valueOf(System.currentTimeMillis());
          // INSERT ... SELECT copies the row with the target list id and a fresh SLIMODIFIED,
          // keeping SLICREATED, bought state, price and note. SLILASTMODIFIEDBY is not listed, so
          // the copy gets null there. The filter needs both the source list and the item id, so an
          // item that is not in the source list copies nothing.
          db.execSQL("INSERT INTO listitems (SLISHOPPING_LIST_ID,SLITITLE,SLIQUANTITY,SLIBOUGHT,SLIPICTUREURI,SLIUNITTYPE,SLICREATED,SLIMODIFIED,SLICATEGORY_ID,SLIPRICE,SLICOUPON,SLICATEGORY_INDEX,SLIUNITTYPE_ID,SLIBOUGHTDATE, SLINOTE) SELECT ?,SLITITLE,SLIQUANTITY,SLIBOUGHT,SLIPICTUREURI,SLIUNITTYPE,SLICREATED,?,SLICATEGORY_ID,SLIPRICE,SLICOUPON,SLICATEGORY_INDEX,SLIUNITTYPE_ID,SLIBOUGHTDATE, SLINOTE FROM listitems WHERE SLISHOPPING_LIST_ID = ? AND _id = ?", new String[]{String.valueOf(temp_target_list), String.valueOf(current_time), String.valueOf(temp_source_list), String.valueOf(temp_itemID)});
          // Both lists are notified because each one's item view changes.
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri((long)temp_source_list), null);
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri((long)temp_target_list), null);
        }
        break;
      }
      case 27: {
        // moves one item into the list found at the given position among all other lists
        int temp_source_list = Integer.valueOf((String)uri.getPathSegments().get(1)).intValue();
        // Segments are parsed the same way as in the copy case: source list, target position among
        // the other lists, then item id.
        int temp_targetposition = Integer.valueOf((String)uri.getPathSegments().get(2)).intValue();
        int temp_itemID = Integer.valueOf((String)uri.getPathSegments().get(3)).intValue();
        String temp_title = (String)uri.getPathSegments().get(4);
        // The target is chosen the same way as for the copy: the position indexes the other lists
        // sorted by _id, and an unmatched position leaves the target at 0.
        Cursor otherListsCursor = db.rawQuery("SELECT lists._id FROM lists WHERE lists._id <> ? ORDER BY lists._id", new String[]{String.valueOf(temp_source_list)});
        otherListsCursor.moveToFirst();
        int temp_target_list = 0;
        int temp_integer = 0;
        while(!otherListsCursor.isAfterLast()) {
          if(temp_integer == temp_targetposition) {
            temp_target_list = otherListsCursor.getInt(0);
          }
          temp_integer++;
          otherListsCursor.moveToNext();
        }

        otherListsCursor.close();
        if(temp_target_list != 0) {
          // Only the list id changes. The row is found by item id alone, so it moves even if it
          // was not in the source list named in the URI, and its SLIMODIFIED is left unchanged.
          db.execSQL("UPDATE listitems SET SLISHOPPING_LIST_ID = ? WHERE _id = ?", new String[]{String.valueOf(temp_target_list), String.valueOf(temp_itemID)});
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri((long)temp_source_list), null);
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri((long)temp_target_list), null);
        }
        break;
      }
      case 28: {
        // listitemsbought/# ignores the caller's values and writes a fresh set: bought true,
        // bought date set to now, and the modifier cleared. The item id from segment 1 is parsed
        // to an int before it is concatenated into the where clause.
        ContentValues boughtValues = new ContentValues();
        boughtValues.put("SLIBOUGHT", Boolean.TRUE);
        boughtValues.put("SLIBOUGHTDATE", Long.valueOf(System.currentTimeMillis()));
        boughtValues.putNull("SLILASTMODIFIEDBY");
        count = db.update("listitems", boughtValues, "listitems._id=" + Integer.valueOf((String)uri.getPathSegments().get(1)), selectionArgs);
        if(count > 0) {
          // The owning list is looked up only when a row changed, so an unknown item id notifies
          // only the request and summary URIs at the end.
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri(getShoppingListIdOfItem(db, Long.valueOf((String)uri.getPathSegments().get(1)).longValue())), null);
        }
        break;
      }
      case 29: {
        // Marking an item not bought also stamps SLIBOUGHTDATE with the current time, so that
        // column holds the time of the last toggle in either direction.
        ContentValues boughtValues = new ContentValues();
        boughtValues.put("SLIBOUGHT", Boolean.FALSE);
        boughtValues.put("SLIBOUGHTDATE", Long.valueOf(System.currentTimeMillis()));
        boughtValues.putNull("SLILASTMODIFIEDBY");
        count = db.update("listitems", boughtValues, "listitems._id=" + Integer.valueOf((String)uri.getPathSegments().get(1)), selectionArgs);
        if(count > 0) {
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri(getShoppingListIdOfItem(db, Long.valueOf((String)uri.getPathSegments().get(1)).longValue())), null);
        }
        break;
      }
      case 31: {
        // For lists/copyallitems/#/# segment 2 is the source list and segment 3 the target.
        // colApply binds the three placeholders in order: target list id, new SLIMODIFIED, source
        // list id. So lists/copyallitems/4/9 copies every item of list 4, bought or not, into list
        // 9.
        String temp_old_list_id = (String)uri.getPathSegments().get(2);
        String[] colApply = new String[]{(String)uri.getPathSegments().get(3), String.valueOf(Long.valueOf(System.currentTimeMillis())), temp_old_list_id};
        if(this.getContext().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE).getBoolean("checkbox_preference_append_name_of_list_when_copy_item", false)) {
          db.execSQL("INSERT INTO listitems (SLISHOPPING_LIST_ID,SLITITLE,SLIQUANTITY,SLIBOUGHT,SLIPICTUREURI,SLIUNITTYPE,SLICREATED,SLIMODIFIED,SLICATEGORY_ID,SLIPRICE,SLICOUPON,SLICATEGORY_INDEX,SLIUNITTYPE_ID,SLIBOUGHTDATE, SLINOTE) SELECT ?,SLITITLE,SLIQUANTITY,SLIBOUGHT,SLIPICTUREURI,SLIUNITTYPE,SLICREATED,?,SLICATEGORY_ID,SLIPRICE,SLICOUPON,SLICATEGORY_INDEX,SLIUNITTYPE_ID,SLIBOUGHTDATE,SLINOTE FROM listitems WHERE SLISHOPPING_LIST_ID = ?",colApply);
        } else {
          db.execSQL("INSERT INTO listitems (SLISHOPPING_LIST_ID,SLITITLE,SLIQUANTITY,SLIBOUGHT,SLIPICTUREURI,SLIUNITTYPE,SLICREATED,SLIMODIFIED,SLICATEGORY_ID,SLIPRICE,SLICOUPON,SLICATEGORY_INDEX,SLIUNITTYPE_ID,SLIBOUGHTDATE, SLINOTE) SELECT ?,SLITITLE,SLIQUANTITY,SLIBOUGHT,SLIPICTUREURI,SLIUNITTYPE,SLICREATED,?,SLICATEGORY_ID,SLIPRICE,SLICOUPON,SLICATEGORY_INDEX,SLIUNITTYPE_ID,SLIBOUGHTDATE, SLINOTE FROM listitems WHERE SLISHOPPING_LIST_ID = ?",colApply);
        }
        break;
      }
      // ContentUris.parseId takes the last path segment, the suggestion id.
      // updateOrInsertSuggestion uses it only when no suggestion already has the title given in
      // values.
      case 32:
        // only the suggestion itself is updated or inserted
        updateOrInsertSuggestion(db, values, ContentUris.parseId(uri));
        break;
      case 35:
        finalTable = "media";
        break;
      case 36:
        finalTable = "media";
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 46: {
        // swaps the order of two categories
        String position1_id = (String)uri.getPathSegments().get(1);
        String position2_id = (String)uri.getPathSegments().get(2);
        String[] colApply_position1 = new String[]{"CORDER"};
        Uri position1CursorUri = CategoriesContract.CONTENT_URI;
        long position1 = 0L;
        // position1's CORDER is read through this provider's own query on categories/#, which goes
        // through the categories projection map; the cursor is closed in finally even if reading
        // fails.
        Cursor position1Cursor = this.query(position1CursorUri.buildUpon().appendPath(position1_id).build(), colApply_position1, (String)null, (String[])null, (String)null);

        try {
          if(position1Cursor.moveToFirst()) {
            position1 = (long)position1Cursor.getInt(0);
          }
        } finally {
          position1Cursor.close();
        }

        // The swap runs only when position1's order is above zero; a missing category also reads
        // as 0 and leaves both rows untouched.
        if(position1 > 0L) {
          // The order of the two statements matters: position1 first takes position2's order
          // through a subquery, then position2 gets position1's remembered old value. Orders 3 and
          // 5 thus become 5 and 3. Reversing the statements would write the same value to both
          // rows.
          db.execSQL("UPDATE categories SET CORDER = (SELECT CORDER FROM categories WHERE _id = " + position2_id + ") WHERE _id = " + position1_id + " ");
          db.execSQL("UPDATE categories SET CORDER = " + position1 + " WHERE _id = " + position2_id + " ");
          // The categories collection URI is notified, so category lists reload with the new
          // order.
          this.getContext().getContentResolver().notifyChange(position1CursorUri, null);
        }

        // The reorder URI is logged whether or not a swap took place.
        Log.d("Categories ReorderURI:", uri.toString());
        break;
      }
      default:
        throw new IllegalArgumentException("Unknown URI in update: " + uri);
    }

    // Only the plain table codes reach this shared update, with the caller's values and the where
    // clause built in the switch; for the other codes count keeps the value set inside their case.
    if(finalTable != null) {
      count = db.update(finalTable, values, finalWhere, selectionArgs);
    }

    // The request URI and the summary URI are notified even when no row changed, so the lists
    // overview reloads after any update call.
    this.getContext().getContentResolver().notifyChange(uri, null);
    this.getContext().getContentResolver().notifyChange(ListsContract.SUMMARY_URI, null);
    return count;
  }

  @Override
  public final int delete(Uri uri, String selection, String[] selectionArgs) {
    // Works like update: some codes delete and return early, the rest set finalTable and
    // finalWhere for one shared delete after the switch. Deleting an item fires the media triggers
    // created by DatabaseHelper, which remove or unlink that item's media rows.
    SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
    String finalWhere = selection;
    String finalTable;
    switch(uriMatcher.match(uri)) {
      // The lists are deleted by the caller's selection, and then the same selection and args run
      // against listitems. The selection must therefore make sense on both tables; with a null
      // selection both tables are emptied.
      case 1:
        db.delete("lists", selection, selectionArgs);
        finalTable = "listitems";
        break;
      case 2:
      case 45: {
        // Code 45 shares this path with lists/#. The list row goes first and its items follow
        // through SLISHOPPING_LIST_ID; the caller's selection and args are applied to both
        // deletes.
        String rowId = (String)uri.getPathSegments().get(1);
        db.delete("lists", "_id=" + rowId + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":""), selectionArgs);
        finalTable = "listitems";
        finalWhere = "SLISHOPPING_LIST_ID=" + rowId + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      }
      case 4: {
        String ItemID = (String)uri.getPathSegments().get(1);
        // The list id is read before the delete because afterwards the row is gone and
        // getShoppingListIdOfItem would return -1.
        long listId = getShoppingListIdOfItem(db, Long.valueOf((String)uri.getPathSegments().get(1)).longValue());
        int count_delete = db.delete("listitems", "_id=" + ItemID + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":""), selectionArgs);
        if(count_delete > 0) {
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri(listId), null);
        }

        this.getContext().getContentResolver().notifyChange(uri, null);
        this.getContext().getContentResolver().notifyChange(ListsContract.SUMMARY_URI, null);
        return count_delete;
      }
      case 5: {
        // removes the bought items of the list
        int count_temp = db.delete("listitems", "SLISHOPPING_LIST_ID= ?  AND SLIBOUGHT = '1' ", new String[]{(String)uri.getPathSegments().get(1)});
        this.getContext().getContentResolver().notifyChange(uri, null);
        this.getContext().getContentResolver().notifyChange(ListsContract.SUMMARY_URI, null);
        return count_temp;
      }
      case 6:
        finalTable = "listitems";
        // For lists/#/listitems/# the item id is segment 3, and only that id plus any caller
        // selection limits the delete.
        String ItemID_SL = (String)uri.getPathSegments().get(3);
        finalWhere = "_id=" + ItemID_SL + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 8:
        finalTable = "categories";
        break;
      case 9:
        finalTable = "categories";
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 12:
        finalTable = "members";
        break;
      case 13:
        finalTable = "members";
        // The member id from segment 1 is compared with the unqualified _id, since this delete
        // touches the members table only.
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 19:
        finalTable = "unittypes";
        break;
      case 20:
        finalTable = "unittypes";
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 21:
        finalTable = "mybarcodes";
        break;
      case 22:
        finalTable = "mybarcodes";
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 32:
        finalTable = "listitemsuggestions";
        // Deleting a suggestion fires the suggestion trigger on media, which removes media linked
        // only to that suggestion and unlinks media shared with an item.
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 35:
        finalTable = "media";
        break;
      case 36:
        finalTable = "media";
        finalWhere = "_id=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 37:
        finalTable = "media";
        // media/#/listitem removes every media row linked to that item, whatever its suggestion
        // link.
        finalWhere = "MEDSHOPPING_LIST_ITEM_ID=" + (String)uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 38:
        finalTable = "media";
        // Only media tied to the suggestion and not to any item are removed. NULLIF(x, '') IS NULL
        // treats both NULL and the empty string as "no item".
        finalWhere = "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID=" + (String)uri.getPathSegments().get(1) + "  AND NULLIF(" + "MEDSHOPPING_LIST_ITEM_ID" + ", '') IS NULL" + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      case 40:
        finalTable = "media";
        // In media/#/listitem/#/listitemsuggestion, segment 1 is the item id and segment 3 the
        // suggestion id, and both must match.
        String temp_listitemID = (String)uri.getPathSegments().get(1);
        String temp_suggestionID = (String)uri.getPathSegments().get(3);
        finalWhere = "MEDSHOPPING_LIST_ITEM_ID=" + temp_listitemID + " AND " + "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID" + "=" + temp_suggestionID + (!TextUtils.isEmpty(selection)?" AND (" + selection + ")":"");
        break;
      default:
        throw new IllegalArgumentException("Unknown URI in SLProvider for delete: " + uri);
    }

    // The caller's selectionArgs pass through unchanged, so they must line up with any
    // placeholders left in finalWhere by the caller's selection.
    int count1 = db.delete(finalTable, finalWhere, selectionArgs);
    this.getContext().getContentResolver().notifyChange(uri, null);
    this.getContext().getContentResolver().notifyChange(ListsContract.SUMMARY_URI, null);
    return count1;
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    // Values are copied so that defaults can be added without changing the caller's object; a null
    // values argument starts from an empty set.
    ContentValues initialValues;
    if(values != null) {
      initialValues = new ContentValues(values);
    } else {
      initialValues = new ContentValues();
    }

    Long now = Long.valueOf(System.currentTimeMillis());
    // Codes 1 and 44 insert a list and codes 3 and 5 insert an item; every other code is tested
    // one at a time. A failed insert (SQLiteDatabase.insert returns -1) throws SQLException, and
    // success returns the new row's URI built on the matching contract URI.
    if(uriMatcher.match(uri) != 1 && uriMatcher.match(uri) != 44) {
      if(uriMatcher.match(uri) != 3 && uriMatcher.match(uri) != 5) {
        if(uriMatcher.match(uri) == 8) {
          if(!initialValues.containsKey("CCREATED")) {
            initialValues.put("CCREATED", now);
          }

          if(!initialValues.containsKey("CENABLED")) {
            initialValues.put("CENABLED", Boolean.TRUE);
          }

          if(!initialValues.containsKey("CMODIFIED")) {
            initialValues.put("CMODIFIED", now);
          }

          SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
          // The second argument is SQLiteDatabase's null-column hack, which is needed only for an
          // empty value set; the defaults added before this call mean the set is never empty here.
          long rowId = db.insert("categories", "CTITLE", initialValues);
          if(rowId <= 0L) {
            throw new SQLException("Failed to insert row - category: " + uri);
          } else {
            Uri rowUri = ContentUris.withAppendedId(CategoriesContract.CONTENT_URI, rowId);
            // Only the new category's URI is notified; unlike list and item inserts, no summary
            // URI is notified.
            this.getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
          }
        } else if(uriMatcher.match(uri) == 19) {
          if(!initialValues.containsKey("UTCREATED")) {
            initialValues.put("UTCREATED", now);
          }

          if(!initialValues.containsKey("UTENABLED")) {
            initialValues.put("UTENABLED", Boolean.TRUE);
          }

          if(!initialValues.containsKey("UTMODIFIED")) {
            initialValues.put("UTMODIFIED", now);
          }

          SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
          // Unit types get the same created, enabled and modified defaults as categories, and only
          // the new row's URI is notified.
          long rowId = db.insert("unittypes", "UTTITLE", initialValues);
          if(rowId <= 0L) {
            throw new SQLException("Failed to insert row - unit type: " + uri);
          } else {
            Uri rowUri = ContentUris.withAppendedId(UnitTypesContract.CONTENT_URI, rowId);
            this.getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
          }
        } else if(uriMatcher.match(uri) == 12) {
          if(!initialValues.containsKey("MCREATED")) {
            initialValues.put("MCREATED", now);
          }

          if(!initialValues.containsKey("MMODIFIED")) {
            initialValues.put("MMODIFIED", now);
          }

          // When the path has more than one segment, segment 1 overrides any list id in values;
          // otherwise a missing MSHOPPING_LIST_ID defaults to 1, the id the first seeded list gets
          // in a fresh database.
          if(uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1) != null) {
            initialValues.put("MSHOPPING_LIST_ID", (String)uri.getPathSegments().get(1));
          } else if(!initialValues.containsKey("MSHOPPING_LIST_ID")) {
            initialValues.put("MSHOPPING_LIST_ID", Integer.valueOf(1));
          }

          SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
          long rowId = db.insert("members", "MTITLE", initialValues);
          if(rowId <= 0L) {
            throw new SQLException("Failed to insert row - member: " + uri);
          } else {
            Uri rowUri = ContentUris.withAppendedId(MembersContract.CONTENT_URI, rowId);
            this.getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
          }
        } else if(uriMatcher.match(uri) == 21) {
          // Barcodes get only created and modified defaults; MBCTITLE serves as the null-column
          // hack.
          if(!initialValues.containsKey("MBCCREATED")) {
            initialValues.put("MBCCREATED", now);
          }

          if(!initialValues.containsKey("MBCMODIFIED")) {
            initialValues.put("MBCMODIFIED", now);
          }

          SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
          long rowId = db.insert("mybarcodes", "MBCTITLE", initialValues);
          if(rowId <= 0L) {
            throw new SQLException("Failed to insert row - mybarcode: " + uri);
          } else {
            Uri rowUri = ContentUris.withAppendedId(BarcodesContract.CONTENT_URI, rowId);
            this.getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
          }
        } else if(uriMatcher.match(uri) == 32) {
          // copies the suggestion into the list and links its media to the new item
          String SQLINSERT = "INSERT INTO listitems (SLISHOPPING_LIST_ID,SLITITLE,SLIQUANTITY,SLIBOUGHT,SLIPICTUREURI,SLIUNITTYPE,SLICREATED,SLIMODIFIED,SLICATEGORY_ID,SLIPRICE,SLICOUPON,SLICATEGORY_INDEX,SLIUNITTYPE_ID, SLINOTE) SELECT ?,SLITITLE,SLIQUANTITY,0,SLIPICTUREURI,SLIUNITTYPE,?,?,SLICATEGORY_ID,SLIPRICE,SLICOUPON,SLICATEGORY_INDEX,SLIUNITTYPE_ID,SLINOTE FROM listitemsuggestions WHERE listitemsuggestions._id = ?";
          // For listitemsuggestions/# the path number is read as the target list id. The
          // suggestion to copy is named by _id in the values, not by the path.
          String targetShoppingListId = (String)uri.getPathSegments().get(1);
          SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
          Long currentTime = Long.valueOf(System.currentTimeMillis());
          // The new item starts not bought (the literal 0) with created and modified both set to
          // now, and takes title, quantity, price, category, unit and note from the suggestion.
          // The values must carry _id: without it, the getAsLong on the next line returns null and
          // unboxing it throws.
          db.execSQL(SQLINSERT, new String[]{targetShoppingListId, String.valueOf(currentTime), String.valueOf(currentTime), initialValues.getAsString("_id")});
          long suggestionId = initialValues.getAsLong("_id").longValue();
          long targetShoppingListIdLong = Long.parseLong(targetShoppingListId);
          String[] projection = new String[]{"_id"};
          // The new item is found through code 41, which joins a list's items to suggestions by
          // case-insensitive title. Sorting by item id descending puts the most recently inserted
          // matching row, the one just copied, first.
          Cursor cursor = this.query(ListItemsContract.CONTENT_URI.buildUpon().appendPath("list").appendPath(String.valueOf(targetShoppingListIdLong)).appendPath("suggestion").appendPath(String.valueOf(suggestionId)).build(), projection, (String)null, (String[])null, "listitems._ID DESC");
          long listItemId = 0L;

          try {
            if(cursor.moveToFirst()) {
              listItemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
          } finally {
            cursor.close();
          }

          // listItemId stays 0 when the lookup finds nothing, and the media rows are then left
          // alone.
          if(listItemId > 0L) {
            Long mediaTime = Long.valueOf(System.currentTimeMillis());
            // Media attached only to the suggestion are linked to the new item as well. This
            // UPDATE fires the media AFTER UPDATE trigger, which deletes other rows with the same
            // URI and suggestion that have no item link or repeat the same link.
            String mediaSQLUPDATE = "UPDATE media SET MEDSHOPPING_LIST_ITEM_ID = " + listItemId + " WHERE MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = " + suggestionId + " AND MEDSHOPPING_LIST_ITEM_ID IS NULL;";
            db.execSQL(mediaSQLUPDATE);
            // Media that already link this suggestion to some other item are copied once per
            // distinct title, type and URI as new rows for this item. The placeholders bind in
            // order: created, modified, new item id, suggestion id, then the suggestion id and the
            // item id to exclude.
            String mediaSQLINSERT = "INSERT INTO media (MEDTITLE,MEDTYPE,MEDURI,MEDCREATED,MEDMODIFIED,MEDSHOPPING_LIST_ITEM_ID,MEDSHOPPING_LIST_ITEM_SUGGESTION_ID) " + "  SELECT DISTINCT MEDTITLE,MEDTYPE,MEDURI,?,?,?,?" + "  FROM media WHERE MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = ? " + " AND MEDSHOPPING_LIST_ITEM_ID IS NOT NULL " + " AND MEDSHOPPING_LIST_ITEM_ID <> ?" + ";";
            db.execSQL(mediaSQLINSERT, new String[]{String.valueOf(mediaTime), String.valueOf(mediaTime), String.valueOf(listItemId), String.valueOf(suggestionId), String.valueOf(suggestionId), String.valueOf(listItemId)});
          }

          // Returns null rather than a row URI; the lists screen hears of the added item.
          this.getContext().getContentResolver().notifyChange(ListsContract.SUMMARY_URI, null);
          return null;
        } else if(uriMatcher.match(uri) == 7) {
          // Suggestions get modified, quantity and price defaults but no SLICREATED, since the
          // suggestions table has no such column; the quantity and price defaults are string
          // resources.
          if(!initialValues.containsKey("SLIMODIFIED")) {
            initialValues.put("SLIMODIFIED", now);
          }

          if(!initialValues.containsKey("SLIQUANTITY")) {
            initialValues.put("SLIQUANTITY", this.getContext().getResources().getString(R.string.default_item_quantity));
          }

          if(!initialValues.containsKey("SLIPRICE")) {
            initialValues.put("SLIPRICE", this.getContext().getResources().getString(R.string.default_item_price));
          }

          SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
          long rowId = db.insert("listitemsuggestions", "SLITITLE", initialValues);
          if(rowId <= 0L) {
            throw new SQLException("Failed to insert row - shopping list item suggestion for URI: " + uri);
          } else {
            Uri rowUri = ContentUris.withAppendedId(ListItemSuggestionsContract.CONTENT_URI, rowId);
            this.getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
          }
        } else if(uriMatcher.match(uri) == 35) {
          // All three media insert codes end in insertMedia. media/#/listitem and
          // media/#/listitemsuggestion fill their link column from segment 1 only when the values
          // lack it.
          return this.insertMedia(uri, initialValues, now);
        } else if(uriMatcher.match(uri) == 37) {
          if(!initialValues.containsKey("MEDSHOPPING_LIST_ITEM_ID")) {
            initialValues.put("MEDSHOPPING_LIST_ITEM_ID", (String)uri.getPathSegments().get(1));
          }

          return this.insertMedia(uri, initialValues, now);
        } else if(uriMatcher.match(uri) == 38) {
          if(!initialValues.containsKey("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID")) {
            initialValues.put("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", (String)uri.getPathSegments().get(1));
          }

          return this.insertMedia(uri, initialValues, now);
        } else {
          throw new IllegalArgumentException("Unknown URI for insert in provider " + uri);
        }
      } else {
        // New items default to not bought and take created and modified time now; quantity and
        // price default to string resources when not supplied.
        if(!initialValues.containsKey("SLICREATED")) {
          initialValues.put("SLICREATED", now);
        }

        if(!initialValues.containsKey("SLIBOUGHT")) {
          initialValues.put("SLIBOUGHT", Boolean.FALSE);
        }

        if(!initialValues.containsKey("SLIMODIFIED")) {
          initialValues.put("SLIMODIFIED", now);
        }

        if(!initialValues.containsKey("SLIQUANTITY")) {
          initialValues.put("SLIQUANTITY", this.getContext().getResources().getString(R.string.default_item_quantity));
        }

        if(!initialValues.containsKey("SLIPRICE")) {
          initialValues.put("SLIPRICE", this.getContext().getResources().getString(R.string.default_item_price));
        }

        // For lists/5/listitems the 5 from the path wins over any SLISHOPPING_LIST_ID in the
        // values. For plain listitems a missing list id defaults to 1.
        if(uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1) != null) {
          initialValues.put("SLISHOPPING_LIST_ID", (String)uri.getPathSegments().get(1));
        } else if(!initialValues.containsKey("SLISHOPPING_LIST_ID")) {
          initialValues.put("SLISHOPPING_LIST_ID", Integer.valueOf(1));
        }

        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        long rowId = db.insert("listitems", "SLITITLE", initialValues);
        if(rowId <= 0L) {
          throw new SQLException("Failed to insert row - shopping list item " + uri);
        } else {
          Uri rowUri = ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, rowId);
          this.getContext().getContentResolver().notifyChange(rowUri, null);
          // The list id is read back from the stored row, so the notified list is the one actually
          // saved, whether it came from the path, the values or the default.
          this.getContext().getContentResolver().notifyChange(ListsContract.buildListItemsUri(getShoppingListIdOfItem(db, rowId)), null);
          this.getContext().getContentResolver().notifyChange(ListsContract.SUMMARY_URI, null);
          // This runs last because it removes the created, bought and list id keys from
          // initialValues, and the item row is already stored by then. The last modifier is
          // dropped first, as listitemsuggestions has no such column.
          initialValues.remove("SLILASTMODIFIEDBY");
          // With itemId 0, a suggestion whose title matches ignoring case is overwritten with
          // these values, and otherwise a new suggestion is added.
          updateOrInsertSuggestion(db, initialValues, 0L);
          return rowUri;
        }
      }
    } else {
      // New lists get created and modified time now and SLCOLORISDEFAULT 1, the same value the
      // seeded lists start with, unless the caller supplies them.
      if(!initialValues.containsKey("SLCREATED")) {
        initialValues.put("SLCREATED", now);
      }

      if(!initialValues.containsKey("SLMODIFIED")) {
        initialValues.put("SLMODIFIED", now);
      }

      if(!initialValues.containsKey("SLCOLORISDEFAULT")) {
        initialValues.put("SLCOLORISDEFAULT", Integer.valueOf(1));
      }

      SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
      long rowId = db.insert("lists", "SLTITLE", initialValues);
      if(rowId <= 0L) {
        throw new SQLException("Failed to insert row into shopping list " + uri);
      } else {
        Uri rowUri = ContentUris.withAppendedId(ListsContract.CONTENT_URI, rowId);
        this.getContext().getContentResolver().notifyChange(rowUri, null);
        // Both the new row and the summary are notified, so an open lists overview shows the new
        // list.
        this.getContext().getContentResolver().notifyChange(ListsContract.SUMMARY_URI, null);
        return rowUri;
      }
    }
  }

  @Override
  public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Most codes configure an SQLiteQueryBuilder with tables, a projection map and either
    // appendWhere, which the builder ANDs with the caller's selection, or a replacement where and
    // args that discard the caller's selection. Codes 18, 30, 42, 43 and 44 instead run fixed raw
    // SQL with arguments from the path and ignore projection and selection.
    String groupItemsSQL = null;
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // The inner select keeps at most 15 of the list's items. The outer left join counts them and
    // joins their titles twice, with the default comma and with a space, each cut to 300
    // characters. A list with no items still yields one row with count 0. Both placeholders take
    // the same list id.
    String ALLITEMSGROUPEDSQL = "SELECT lists.SLTITLE, count(b._id), substr(GROUP_CONCAT(b.SLITITLE),1,300) as SLITEMS, substr(GROUP_CONCAT(b.SLITITLE, ' '),1,300) as SLITEMSFORADD FROM lists left join (select listitems.* from lists left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID where lists._id = ? limit 15) as b  on lists._id = b.SLISHOPPING_LIST_ID where lists._id = ? group by lists.SLTITLE";
    // Same shape as the all-items query, but the inner select keeps only items with slibought = 1,
    // so count and titles cover bought items only.
    String MARKEDITEMSGROUPEDSQL = "SELECT lists.SLTITLE, count(b._id), substr(GROUP_CONCAT(b.SLITITLE),1,300) as SLITEMS, substr(GROUP_CONCAT(b.SLITITLE, ' '),1,300) as SLITEMSFORADD FROM lists left join (select listitems.* from lists left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID where lists._id = ? and listitems.slibought = 1 limit 15) as b  on lists._id = b.SLISHOPPING_LIST_ID where lists._id = ? group by lists.SLTITLE";
    // Same again for items with slibought = 0. Rows whose SLIBOUGHT is NULL are left out, since
    // NULL = 0 is not true.
    String NONMARKEDITEMSGROUPEDSQL = "SELECT lists.SLTITLE, count(b._id), substr(GROUP_CONCAT(b.SLITITLE),1,300) as SLITEMS, substr(GROUP_CONCAT(b.SLITITLE, ' '),1,300) as SLITEMSFORADD FROM lists left join (select listitems.* from lists left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID where lists._id = ? and listitems.slibought = 0 limit 15) as b  on lists._id = b.SLISHOPPING_LIST_ID where lists._id = ? group by lists.SLTITLE";
    // Gives one row per bought state of a list with its item count. A list with 3 unbought and 2
    // bought items yields (title, 0, 3) and (title, 1, 2), and an empty list yields one row with a
    // NULL state and count 0.
    String BOUGHTITEMSGROUPEDSQL = "SELECT lists.SLTITLE, listitems.SLIBOUGHT, count(listitems._id) FROM lists left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID where lists._id = ? group by lists.SLTITLE, listitems.SLIBOUGHT order by lists.SLTITLE";
    String LISTSSWITHSUMMARYATTRIBUTESSQL = "SELECT A._ID, A.SLTITLE, A.SLPICTUREURI, A.SLCOLOR, A.SLCOLORISDEFAULT, I.SLITEMSALL, E.SLITEMSMARKED, F.SLITEMSUNMARKED, B.total, C.marked, D.unmarked from lists A inner join (SELECT lists._ID, substr(GROUP_CONCAT(listitems.SLITITLE, ', '),1,300) as SLITEMSALL FROM lists left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID group by lists._ID) I on A._ID = I._ID left join (SELECT lists._ID, substr(GROUP_CONCAT(listitems.SLITITLE, ', '),1,100) as SLITEMSMARKED FROM lists left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID  WHERE listitems.SLIBOUGHT = 1 AND listitems.SLIBOUGHT IS NOT NULL group by lists._ID) E on A._ID = E._ID left join (SELECT lists._ID, substr(GROUP_CONCAT(listitems.SLITITLE, ', '),1,100) as SLITEMSUNMARKED FROM lists left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID  WHERE listitems.SLIBOUGHT = 0 OR listitems.SLIBOUGHT IS NULL group by lists._ID) F on A._ID = F._ID left join (SELECT lists._ID, count(*) total from lists inner join listitems on lists._id = listitems.SLISHOPPING_LIST_ID group by lists._ID) B on A._ID = B._ID left join (SELECT lists._ID, count(*) marked from lists inner join (SELECT listitems._ID, listitems.SLISHOPPING_LIST_ID FROM listitems WHERE  listitems.SLIBOUGHT = 1 AND listitems.SLIBOUGHT IS NOT NULL) MI on lists._id = MI.SLISHOPPING_LIST_ID group by lists._ID) C on A._ID = C._ID left join (SELECT lists._ID, count(*) unmarked from lists inner join (SELECT listitems._ID, listitems.SLISHOPPING_LIST_ID FROM listitems WHERE  listitems.SLIBOUGHT = 0 OR listitems.SLIBOUGHT IS NULL) UI on lists._id = UI.SLISHOPPING_LIST_ID group by lists._ID) D on A._ID = D._ID";
    // Codes that look up by title or unique identifier replace both of these, so for them the
    // caller's selection and args are dropped.
    String whereStatement = selection;
    String[] whereArg = selectionArgs;
    Cursor c;
    String defaultOrder;
    switch(uriMatcher.match(uri)) {
      case 1:
        qb.setTables("lists");
        qb.setProjectionMap(listsProjectionMap);
        break;
      case 2:
        qb.setTables("lists");
        qb.setProjectionMap(listsProjectionMap);
        qb.appendWhere("_id=" + (String)uri.getPathSegments().get(1));
        break;
      case 3:
        // Items are joined to lists through the appended where, and categories and unit types are
        // left-joined, so an item with no category or unit still appears with NULL in those
        // columns.
        qb.setTables("lists,listitems LEFT JOIN categories ON listitems.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitems.SLIUNITTYPE_ID = unittypes._id");
        qb.appendWhere("listitems.SLISHOPPING_LIST_ID=lists._id");
        qb.setProjectionMap(listItemsProjectionMap);
        break;
      case 4:
        qb.setTables("lists INNER JOIN listitems ON (lists._id = listitems.SLISHOPPING_LIST_ID) LEFT JOIN unittypes ON listitems.SLIUNITTYPE_ID = unittypes._id");
        qb.setProjectionMap(listItemsProjectionMap);
        // The item id from segment 1 is qualified with listitems because both joined tables have
        // an _id column.
        qb.appendWhere("listitems._id=" + (String)uri.getPathSegments().get(1));
        break;
      case 5:
        qb.setTables("lists,listitems LEFT JOIN categories ON listitems.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitems.SLIUNITTYPE_ID = unittypes._id");
        qb.setProjectionMap(listItemsProjectionMap);
        // The list id from segment 1 is appended to the join condition, and any caller selection
        // is ANDed to this by the builder.
        qb.appendWhere("lists._id = listitems.SLISHOPPING_LIST_ID AND SLISHOPPING_LIST_ID=" + (String)uri.getPathSegments().get(1));
        break;
      case 6:
        qb.setTables("lists,listitems LEFT JOIN categories ON listitems.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitems.SLIUNITTYPE_ID = unittypes._id");
        qb.setProjectionMap(listItemsProjectionMap);
        // Segment 1 limits the list and segment 3 the item, so both must agree for a row to come
        // back.
        qb.appendWhere("lists._id = listitems.SLISHOPPING_LIST_ID AND SLISHOPPING_LIST_ID=" + (String)uri.getPathSegments().get(1) + " AND " + "listitems" + "." + "_id" + "=" + (String)uri.getPathSegments().get(3));
        break;
      case 7:
        qb.setTables("listitemsuggestions LEFT JOIN categories ON listitemsuggestions.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitemsuggestions.SLIUNITTYPE_ID = unittypes._id");
        qb.setProjectionMap(listItemSuggestionsProjectionMap);
        break;
      case 8:
        qb.setTables("categories");
        qb.setProjectionMap(categoriesProjectionMap);
        break;
      case 9:
        qb.setTables("categories");
        qb.setProjectionMap(categoriesProjectionMap);
        qb.appendWhere("_id=" + (String)uri.getPathSegments().get(1));
        break;
      case 10:
        qb.setTables("lists");
        qb.setProjectionMap(listsProjectionMap);
        whereArg = new String[]{(String)uri.getPathSegments().get(2)};
        whereStatement = "SLTITLE=?";
        break;
      case 11:
        qb.setTables("lists INNER JOIN listitems ON (lists._id = listitems.SLISHOPPING_LIST_ID)");
        qb.setProjectionMap(listItemsProjectionMap);
        whereArg = new String[]{(String)uri.getPathSegments().get(1), (String)uri.getPathSegments().get(3)};
        whereStatement = "SLISHOPPING_LIST_ID=? AND UPPER(SLITITLE)=UPPER(?)";
        break;
      case 12:
        qb.setTables("members");
        qb.setProjectionMap(membersProjectionMap);
        break;
      case 13:
        qb.setTables("members");
        qb.setProjectionMap(membersProjectionMap);
        qb.appendWhere("_id=" + (String)uri.getPathSegments().get(1));
        break;
      case 14:
        qb.setTables("members,lists");
        qb.setProjectionMap(membersProjectionMap);
        // The list id from segment 1 limits the members, and the lists table is joined through the
        // appended where.
        qb.appendWhere("lists._id = members.MSHOPPING_LIST_ID AND MSHOPPING_LIST_ID=" + (String)uri.getPathSegments().get(1));
        break;
      case 15:
        qb.setTables("lists");
        qb.setProjectionMap(listsProjectionMap);
        // Returns lists that no item points to. Under SQL's NOT IN rules, if any item has a NULL
        // SLISHOPPING_LIST_ID, the test is never true and no list is returned.
        qb.appendWhere("_id NOT IN (SELECT DISTINCT SLISHOPPING_LIST_ID FROM listitems)");
        break;
      case 18:
        groupItemsSQL = ALLITEMSGROUPEDSQL;
        break;
      case 19:
        qb.setTables("unittypes");
        qb.setProjectionMap(unitTypesProjectionMap);
        break;
      case 20:
        qb.setTables("unittypes");
        qb.setProjectionMap(unitTypesProjectionMap);
        qb.appendWhere("_id=" + (String)uri.getPathSegments().get(1));
        break;
      case 21:
        qb.setTables("mybarcodes");
        qb.setProjectionMap(barcodesProjectionMap);
        break;
      case 22:
        qb.setTables("mybarcodes");
        qb.setProjectionMap(barcodesProjectionMap);
        qb.appendWhere("_id=" + (String)uri.getPathSegments().get(1));
        break;
      case 23:
        qb.setTables("mybarcodes");
        qb.setProjectionMap(barcodesProjectionMap);
        whereArg = new String[]{(String)uri.getPathSegments().get(2)};
        whereStatement = "MBCUNIQUEIDENT=?";
        break;
      case 24:
        qb.setTables("members");
        qb.setProjectionMap(membersProjectionMap);
        whereArg = new String[]{(String)uri.getPathSegments().get(2)};
        whereStatement = "MUNIQUEIDENT=?";
        break;
      case 30:
        groupItemsSQL = BOUGHTITEMSGROUPEDSQL;
        break;
      case 32:
        qb.setTables("listitemsuggestions LEFT JOIN categories ON listitemsuggestions.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitemsuggestions.SLIUNITTYPE_ID = unittypes._id");
        qb.setProjectionMap(listItemSuggestionsProjectionMap);
        qb.appendWhere("listitemsuggestions._id=" + (String)uri.getPathSegments().get(1));
        break;
      case 33:
        qb.setTables("categories");
        qb.setProjectionMap(categoriesProjectionMap);
        whereArg = new String[]{(String)uri.getPathSegments().get(2)};
        // Category titles are compared case-insensitively, so categories/title/fruit finds
        // "Fruit".
        whereStatement = "UPPER(CTITLE) = UPPER(?)";
        break;
      case 34:
        qb.setTables("unittypes");
        qb.setProjectionMap(unitTypesProjectionMap);
        whereArg = new String[]{(String)uri.getPathSegments().get(2)};
        // Unit type titles are compared case-insensitively as well.
        whereStatement = "UPPER(UTTITLE) = UPPER(?)";
        break;
      case 35:
        qb.setTables("media");
        qb.setProjectionMap(mediaProjectionMap);
        break;
      case 36:
        // media/# left-joins the item and its list, so lists.SLTITLE in the media projection map
        // can be filled; media with no item get NULL there.
        qb.setTables("media LEFT JOIN listitems ON (media.MEDSHOPPING_LIST_ITEM_ID = listitems._id) LEFT JOIN lists ON (listitems.SLISHOPPING_LIST_ID = lists._id)");
        qb.setProjectionMap(mediaProjectionMap);
        qb.appendWhere("media._id=" + (String)uri.getPathSegments().get(1));
        break;
      case 37:
        qb.setTables("media");
        qb.setProjectionMap(mediaProjectionMap);
        qb.appendWhere("MEDSHOPPING_LIST_ITEM_ID=" + (String)uri.getPathSegments().get(1));
        break;
      case 38:
        qb.setTables("media LEFT JOIN listitems ON (media.MEDSHOPPING_LIST_ITEM_ID = listitems._id) LEFT JOIN lists ON (listitems.SLISHOPPING_LIST_ID = lists._id)");
        qb.setProjectionMap(mediaProjectionMap);
        // Media of one suggestion are joined the same way, so each row can carry the title of any
        // list its item belongs to.
        qb.appendWhere("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID=" + (String)uri.getPathSegments().get(1));
        break;
      case 39:
        qb.setTables("listitemsuggestions LEFT JOIN categories ON listitemsuggestions.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitemsuggestions.SLIUNITTYPE_ID = unittypes._id");
        qb.setProjectionMap(listItemSuggestionsProjectionMap);
        whereArg = new String[]{(String)uri.getPathSegments().get(2)};
        whereStatement = "(UPPER(SLITITLE) = UPPER(?))";
        break;
      case 41:
        // Returns items of one list whose title equals, ignoring case, the title of a given
        // suggestion; segment 2 is the list id and segment 4 the suggestion id. insert's
        // suggestion branch uses this to find the item it has just copied.
        qb.setTables("lists INNER JOIN listitems ON (lists._id = listitems.SLISHOPPING_LIST_ID) INNER JOIN listitemsuggestions ON (UPPER(listitemsuggestions.SLITITLE) = UPPER(listitems.SLITITLE))");
        qb.setProjectionMap(listItemsProjectionMap);
        whereArg = new String[]{(String)uri.getPathSegments().get(2), (String)uri.getPathSegments().get(4)};
        whereStatement = "SLISHOPPING_LIST_ID=? AND listitemsuggestions._id=?";
        break;
      case 42:
        groupItemsSQL = MARKEDITEMSGROUPEDSQL;
        break;
      case 43:
        groupItemsSQL = NONMARKEDITEMSGROUPEDSQL;
        break;
      case 44:
        groupItemsSQL = LISTSSWITHSUMMARYATTRIBUTESSQL;
        break;
      default:
        throw new IllegalArgumentException("Unknown URI in query of Provider for URI: " + uri);
    }

    // Each group of codes gets an order naming columns its tables have. Every other code,
    // including the lists codes and the summary code 44, falls back to SLCREATED DESC.
    if(TextUtils.isEmpty(sortOrder)) {
      switch(uriMatcher.match(uri)) {
        case 3:
        case 4:
        case 5:
        case 6:
          defaultOrder = "listitems.SLICREATED DESC";
          break;
        case 7:
        case 32:
        case 39:
          defaultOrder = "SLIMODIFIED DESC";
          break;
        case 8:
        case 9:
        case 33:
          // Categories whose CNONCATEGORY is true sort first (1 before 0), then the rest by title,
          // case-insensitively.
          defaultOrder = "CNONCATEGORY DESC, UPPER(categories.CTITLE) ASC";
          break;
        case 12:
        case 13:
        case 14:
        case 24:
          defaultOrder = "members.MTITLE ASC";
          break;
        case 19:
        case 20:
        case 34:
          // Unit types flagged UTDEFAULT come first, then the rest in insertion order.
          defaultOrder = "UTDEFAULT DESC,unittypes._ID ASC";
          break;
        case 21:
        case 22:
        case 23:
          defaultOrder = "mybarcodes.MBCTITLE ASC";
          break;
        case 35:
        case 36:
        case 37:
        case 38:
          defaultOrder = "MEDTITLE";
          break;
        default:
          defaultOrder = "SLCREATED DESC";
      }
    } else {
      // A caller's sort order is used only after checkSortOrder accepts it, which either returns
      // it unchanged or throws.
      defaultOrder = checkSortOrder(sortOrder);
    }

    SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
    // lists/allitemsgrouped/# binds segment 2, the list id, to both placeholders.
    if(uriMatcher.match(uri) == 18) {
      c = db.rawQuery(groupItemsSQL, new String[]{(String)uri.getPathSegments().get(2), (String)uri.getPathSegments().get(2)});
    } else if(uriMatcher.match(uri) == 30) {
      // lists/allitemsgroupedbought/# binds segment 2 once, for its single placeholder.
      c = db.rawQuery(groupItemsSQL, new String[]{(String)uri.getPathSegments().get(2)});
    } else if(uriMatcher.match(uri) != 42 && uriMatcher.match(uri) != 43) {
      if(uriMatcher.match(uri) == 44) {
        // The summary query is the only raw query that takes a sort order, appended as an ORDER BY
        // clause.
        c = db.rawQuery(!TextUtils.isEmpty(defaultOrder) ? groupItemsSQL + " ORDER BY " + defaultOrder : groupItemsSQL, (String[])null);
      } else {
        // The builder adds no GROUP BY or HAVING here; projection is mapped through the map set
        // for the code.
        c = qb.query(db, projection, whereStatement, whereArg, (String)null, (String)null, defaultOrder);
      }
    } else {
      // The marked and nonmarked paths have one more segment, so the list id is segment 3, bound
      // twice.
      c = db.rawQuery(groupItemsSQL, new String[]{(String)uri.getPathSegments().get(3), (String)uri.getPathSegments().get(3)});
    }

    // The cursor watches the request URI, so a notifyChange on that URI from the write methods
    // makes observers reload.
    c.setNotificationUri(this.getContext().getContentResolver(), uri);
    return c;
  }

  /**
   * Accepts only letters, digits, underscore, dot, comma, space and parentheses, then rejects any
   * word equal to SELECT. "SLTITLE DESC, _id" passes, "SLTITLE; DROP" fails on the semicolon, and
   * "(select 1)" fails on the keyword. An accepted string is returned unchanged.
   */
  private static String checkSortOrder(String sortOrder) {
    for(int i = 0; i < sortOrder.length(); i++) {
      char ch = sortOrder.charAt(i);
      if(!Character.isLetterOrDigit(ch) && ch != '_' && ch != '.' && ch != ',' && ch != ' ' && ch != '(' && ch != ')') {
        throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
      }
    }

    // Upper-casing with Locale.ROOT makes the keyword test independent of the device locale.
    // Splitting on runs of characters outside A-Z, 0-9 and underscore turns "MTITLE ASC,(SELECT"
    // into MTITLE, ASC and SELECT.
    for(String word : sortOrder.toUpperCase(Locale.ROOT).split("[^A-Z0-9_]+")) {
      if(word.equals("SELECT")) {
        throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
      }
    }

    return sortOrder;
  }

  /**
   * Shared by the three media insert codes: fills missing created and modified times with the
   * caller's now, inserts, notifies only the new media row's URI, and throws SQLException when the
   * insert returns a value not above zero.
   */
  public final Uri insertMedia(Uri uri, ContentValues initialValues, Long now) {
    if(!initialValues.containsKey("MEDCREATED")) {
      initialValues.put("MEDCREATED", now);
    }

    if(!initialValues.containsKey("MEDMODIFIED")) {
      initialValues.put("MEDMODIFIED", now);
    }

    SQLiteDatabase db1 = this.databaseHelper.getWritableDatabase();
    long rowId4 = db1.insert("media", "MEDTITLE", initialValues);
    if(rowId4 <= 0L) {
      throw new SQLException("Failed to insert row - media: " + uri);
    } else {
      Uri uri10 = ContentUris.withAppendedId(MediaContract.CONTENT_URI, rowId4);
      this.getContext().getContentResolver().notifyChange(uri10, null);
      return uri10;
    }
  }

  // Keeps the suggestion list in step with an item's values: matched by title, else by id, else inserted.
  public static void updateOrInsertSuggestion(SQLiteDatabase db, ContentValues values, long itemId) {
    // Nothing happens unless the values hold a title that is not blank. The method changes the
    // caller's ContentValues itself: SLICREATED, SLIBOUGHT and SLISHOPPING_LIST_ID are removed
    // because the suggestions table has no such columns.
    if(values.containsKey("SLITITLE")) {
      String title = values.getAsString("SLITITLE");
      if(title != null && !title.trim().isEmpty()) {
        if(values.containsKey("SLICREATED")) {
          values.remove("SLICREATED");
        }

        if(values.containsKey("SLIBOUGHT")) {
          values.remove("SLIBOUGHT");
        }

        if(values.containsKey("SLISHOPPING_LIST_ID")) {
          values.remove("SLISHOPPING_LIST_ID");
        }

        // The title match ignores case, so "Milk" and "MILK" name the same suggestion. The loop
        // sets iscontained if any returned row has a non-null title, which every row matched here
        // does.
        String sqlCheck = "SELECT SLITITLE FROM listitemsuggestions WHERE (UPPER(SLITITLE) = UPPER(?))";
        Cursor itemCursor = db.rawQuery(sqlCheck, new String[]{title});
        Boolean iscontained = Boolean.FALSE;

        for(itemCursor.moveToFirst(); !itemCursor.isAfterLast(); itemCursor.moveToNext()) {
          if(!itemCursor.isNull(0)) {
            iscontained = Boolean.TRUE;
          }
        }

        itemCursor.close();
        if(iscontained.booleanValue()) {
          // Every suggestion with that title, in any case, is overwritten with the item's values.
          // Those include the title as sent, so the stored spelling follows the latest item.
          db.update("listitemsuggestions", values, "UPPER(SLITITLE) = UPPER(?)", new String[]{title});
        } else if(itemId > 0L) {
          // Of the calls in this class, only update's listitemsuggestions/# case passes an id
          // above zero; that lets a suggestion be renamed to a title no other suggestion has.
          db.update("listitemsuggestions", values, "_id=" + itemId, (String[])null);
        } else {
          // A title that is new and comes with no id becomes a new suggestion row.
          db.insert("listitemsuggestions", "SLITITLE", values);
        }

      }
    }
  }

  /**
   * Returns the item's list id, or -1 when the item row is missing or its list id is NULL. Callers
   * in this class pass the result straight to ListsContract.buildListItemsUri.
   */
  public static long getShoppingListIdOfItem(SQLiteDatabase db, long itemId) {
    new ContentValues();
    // The id is a long concatenated into the where clause, so only digits and a minus sign can
    // reach the SQL; the cursor is closed in finally on every return path.
    Cursor ext_cursor = db.query("listitems", new String[]{"SLISHOPPING_LIST_ID"}, "_id=" + itemId, (String[])null, (String)null, (String)null, (String)null);

    try {
      ext_cursor.moveToFirst();
      if(!ext_cursor.isAfterLast()) {
        if(!ext_cursor.isNull(0)) {
          return ext_cursor.getLong(0);
        }

        return -1L;
      }
    } finally {
      ext_cursor.close();
    }

    return -1L;
  }

  static {
    // # matches only a numeric segment and * any single segment, so lists/empty and lists/title/x
    // are not taken by lists/#. Every pattern uses the same authority, so a URI with any other
    // authority gives -1.
    uriMatcher = new UriMatcher(-1);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists", 1);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/#", 2);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitems", 3);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitems/#", 4);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/#/listitems", 5);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/#/listitems/#", 6);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsuggestions", 7);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "categories", 8);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "categories/#", 9);
    // The title segment may be any text; query binds it as an argument.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/title/*", 10);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitems/#/title/*", 11);
    // Segments are "listitems", "list", the list id, "suggestion" and the suggestion id, which is
    // why query reads segments 2 and 4 for this code.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitems/list/#/suggestion/#", 41);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "members", 12);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "members/#", 13);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "members/uid/*", 24);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/#/members", 14);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/empty", 15);
    // Under lists/allitemsgrouped the id is segment 2, while in the marked and nonmarked forms
    // below it moves to segment 3.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/allitemsgrouped/#", 18);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/allitemsgrouped/marked/#", 42);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/allitemsgrouped/nonmarked/#", 43);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "unittypes", 19);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "unittypes/#", 20);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "mybarcodes", 21);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "mybarcodes/#", 22);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "mybarcodes/uid/*", 23);
    // Both numbers are category ids; update swaps their CORDER values.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "categoriesreorder/#/#", 46);
    // Segments 1 to 4 are the source list, the target position among the other lists, the item id
    // and a free text segment; the move pattern below uses the same layout.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemscopy/#/#/#/*", 26);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsmove/#/#/#/*", 27);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsbought/#", 28);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsunbought/#", 29);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/allitemsgroupedbought/#", 30);
    // Segment 2 is the list copied from and segment 3 the list copied into.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/copyallitems/#/#", 31);
    // Query, update and delete read this number as a suggestion id, while insert reads it as the
    // target list id.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsuggestions/#", 32);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsuggestions/title/*", 39);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "categories/title/*", 33);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "unittypes/title/*", 34);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media", 35);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media/#", 36);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media/#/listitem", 37);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media/#/listitemsuggestion", 38);
    // Segment 1 is the item id and segment 3 the suggestion id; only delete handles this code.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media/#/listitem/#/listitemsuggestion", 40);
    // Code 44 is read by query and inserted into by insert as a list; code 45 is handled only by
    // delete, which removes the list and its items.
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listsswithsummaryattributes", 44);
    uriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listsswithsummaryattributes/#", 45);
    // Single-table codes use identity entries. The item and suggestion maps qualify each column
    // with its table because their queries join tables that share names such as _id and SLITITLE.
    listsProjectionMap = new HashMap<>();
    listsProjectionMap.put("_id", "_id");
    listsProjectionMap.put("SLTITLE", "SLTITLE");
    listsProjectionMap.put("SLCREATED", "SLCREATED");
    listsProjectionMap.put("SLMODIFIED", "SLMODIFIED");
    listsProjectionMap.put("SLPICTUREURI", "SLPICTUREURI");
    listsProjectionMap.put("SLCOLOR", "SLCOLOR");
    listsProjectionMap.put("SLCOLORISDEFAULT", "SLCOLORISDEFAULT");
    listsSummaryProjectionMap = new HashMap<>();
    listsSummaryProjectionMap.put("_id", "_id");
    listsSummaryProjectionMap.put("SLTITLE", "SLTITLE");
    listsSummaryProjectionMap.put("SLCREATED", "SLCREATED");
    listsSummaryProjectionMap.put("SLMODIFIED", "SLMODIFIED");
    listsSummaryProjectionMap.put("SLPICTUREURI", "SLPICTUREURI");
    listsSummaryProjectionMap.put("SLCOLOR", "SLCOLOR");
    listsSummaryProjectionMap.put("SLCOLORISDEFAULT", "SLCOLORISDEFAULT");
    listsSummaryProjectionMap.put("SLITEMS", "SLITEMS");
    listsSummaryProjectionMap.put("total", "total");
    listsSummaryProjectionMap.put("marked", "marked");
    listsSummaryProjectionMap.put("unmarked", "unmarked");
    listItemsProjectionMap = new HashMap<>();
    listItemsProjectionMap.put("_id", "listitems._id");
    listItemsProjectionMap.put("SLISHOPPING_LIST_ID", "listitems.SLISHOPPING_LIST_ID");
    listItemsProjectionMap.put("SLITITLE", "listitems.SLITITLE");
    listItemsProjectionMap.put("SLIQUANTITY", "listitems.SLIQUANTITY");
    listItemsProjectionMap.put("SLICREATED", "listitems.SLICREATED");
    listItemsProjectionMap.put("SLIMODIFIED", "listitems.SLIMODIFIED");
    listItemsProjectionMap.put("SLIBOUGHT", "listitems.SLIBOUGHT");
    listItemsProjectionMap.put("SLIUNITTYPE", "listitems.SLIUNITTYPE");
    listItemsProjectionMap.put("SLIPICTUREURI", "listitems.SLIPICTUREURI");
    listItemsProjectionMap.put("SLIPRICE", "listitems.SLIPRICE");
    listItemsProjectionMap.put("SLICATEGORY_ID", "listitems.SLICATEGORY_ID");
    listItemsProjectionMap.put("SLICOUPON", "listitems.SLICOUPON");
    listItemsProjectionMap.put("SLICATEGORY_INDEX", "listitems.SLICATEGORY_INDEX");
    listItemsProjectionMap.put("SLIUNITTYPE_ID", "listitems.SLIUNITTYPE_ID");
    listItemsProjectionMap.put("SLIBOUGHTDATE", "listitems.SLIBOUGHTDATE");
    listItemsProjectionMap.put("SLILASTMODIFIEDBY", "listitems.SLILASTMODIFIEDBY");
    listItemsProjectionMap.put("SLINOTE", "listitems.SLINOTE");
    // These entries bring in columns from joined tables, so one item row also carries its list
    // title and its category and unit-type fields.
    listItemsProjectionMap.put("SLTITLE", "lists.SLTITLE");
    listItemsProjectionMap.put("CTITLE", "categories.CTITLE");
    listItemsProjectionMap.put("CCOLOR", "categories.CCOLOR");
    listItemsProjectionMap.put("CNONCATEGORY", "categories.CNONCATEGORY");
    listItemsProjectionMap.put("CORDER", "categories.CORDER");
    listItemsProjectionMap.put("UTTITLE", "unittypes.UTTITLE");
    listItemsProjectionMap.put("UTCOLOR", "unittypes.UTCOLOR");
    listItemsProjectionMap.put("UTDEFAULT", "unittypes.UTDEFAULT");
    listItemSuggestionsProjectionMap = new HashMap<>();
    listItemSuggestionsProjectionMap.put("_id", "listitemsuggestions._id");
    listItemSuggestionsProjectionMap.put("SLITITLE", "listitemsuggestions.SLITITLE");
    listItemSuggestionsProjectionMap.put("SLIQUANTITY", "listitemsuggestions.SLIQUANTITY");
    listItemSuggestionsProjectionMap.put("SLIMODIFIED", "listitemsuggestions.SLIMODIFIED");
    listItemSuggestionsProjectionMap.put("SLIUNITTYPE", "listitemsuggestions.SLIUNITTYPE");
    listItemSuggestionsProjectionMap.put("SLIUNITTYPE_ID", "listitemsuggestions.SLIUNITTYPE_ID");
    listItemSuggestionsProjectionMap.put("SLIPICTUREURI", "listitemsuggestions.SLIPICTUREURI");
    listItemSuggestionsProjectionMap.put("SLIPRICE", "listitemsuggestions.SLIPRICE");
    listItemSuggestionsProjectionMap.put("SLICATEGORY_ID", "listitemsuggestions.SLICATEGORY_ID");
    listItemSuggestionsProjectionMap.put("SLICOUPON", "listitemsuggestions.SLICOUPON");
    listItemSuggestionsProjectionMap.put("SLICATEGORY_INDEX", "listitemsuggestions.SLICATEGORY_INDEX");
    listItemSuggestionsProjectionMap.put("SLIBOUGHTDATE", "listitemsuggestions.SLIBOUGHTDATE");
    listItemSuggestionsProjectionMap.put("SLINOTE", "listitemsuggestions.SLINOTE");
    listItemSuggestionsProjectionMap.put("UTTITLE", "unittypes.UTTITLE");
    listItemSuggestionsProjectionMap.put("UTDEFAULT", "unittypes.UTDEFAULT");
    listItemSuggestionsProjectionMap.put("CTITLE", "categories.CTITLE");
    listItemSuggestionsProjectionMap.put("CCOLOR", "categories.CCOLOR");
    listItemSuggestionsProjectionMap.put("CNONCATEGORY", "categories.CNONCATEGORY");
    listItemSuggestionsProjectionMap.put("CORDER", "categories.CORDER");
    categoriesProjectionMap = new HashMap<>();
    categoriesProjectionMap.put("_id", "_id");
    categoriesProjectionMap.put("CTITLE", "CTITLE");
    categoriesProjectionMap.put("CCREATED", "CCREATED");
    categoriesProjectionMap.put("CMODIFIED", "CMODIFIED");
    categoriesProjectionMap.put("CCOLOR", "CCOLOR");
    categoriesProjectionMap.put("CORDER", "CORDER");
    categoriesProjectionMap.put("CENABLED", "CENABLED");
    categoriesProjectionMap.put("CNONCATEGORY", "CNONCATEGORY");
    membersProjectionMap = new HashMap<>();
    membersProjectionMap.put("_id", "members._id");
    membersProjectionMap.put("MSHOPPING_LIST_ID", "members.MSHOPPING_LIST_ID");
    membersProjectionMap.put("MTITLE", "members.MTITLE");
    membersProjectionMap.put("MUNIQUEIDENT", "members.MUNIQUEIDENT");
    membersProjectionMap.put("MCREATED", "members.MCREATED");
    membersProjectionMap.put("MMODIFIED", "members.MMODIFIED");
    listsCountProjectionMap = new HashMap<>();
    listsCountProjectionMap.put("SLTITLE", "SLTITLE");
    listsCountProjectionMap.put("count(listitems._id)", "count");
    unitTypesProjectionMap = new HashMap<>();
    unitTypesProjectionMap.put("_id", "_id");
    unitTypesProjectionMap.put("UTTITLE", "UTTITLE");
    unitTypesProjectionMap.put("UTCREATED", "UTCREATED");
    unitTypesProjectionMap.put("UTMODIFIED", "UTMODIFIED");
    unitTypesProjectionMap.put("UTCOLOR", "UTCOLOR");
    unitTypesProjectionMap.put("UTORDER", "UTORDER");
    unitTypesProjectionMap.put("UTENABLED", "UTENABLED");
    unitTypesProjectionMap.put("UTDEFAULT", "UTDEFAULT");
    barcodesProjectionMap = new HashMap<>();
    barcodesProjectionMap.put("_id", "mybarcodes._id");
    barcodesProjectionMap.put("MBCTITLE", "mybarcodes.MBCTITLE");
    barcodesProjectionMap.put("MBCTYPE", "mybarcodes.MBCTYPE");
    barcodesProjectionMap.put("MBCUNIQUEIDENT", "mybarcodes.MBCUNIQUEIDENT");
    barcodesProjectionMap.put("MBCCREATED", "mybarcodes.MBCCREATED");
    barcodesProjectionMap.put("MBCMODIFIED", "mybarcodes.MBCMODIFIED");
    mediaProjectionMap = new HashMap<>();
    // _id is qualified because the media queries for media/# and media/#/listitemsuggestion join
    // listitems and lists, which also have _id.
    mediaProjectionMap.put("_id", "media._id");
    mediaProjectionMap.put("MEDTITLE", "MEDTITLE");
    mediaProjectionMap.put("MEDURI", "MEDURI");
    mediaProjectionMap.put("MEDCREATED", "MEDCREATED");
    mediaProjectionMap.put("MEDMODIFIED", "MEDMODIFIED");
    mediaProjectionMap.put("MEDSHOPPING_LIST_ITEM_ID", "MEDSHOPPING_LIST_ITEM_ID");
    mediaProjectionMap.put("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID");
    mediaProjectionMap.put("MEDTYPE", "MEDTYPE");
    // lists.SLTITLE can be filled only by the media codes whose query joins the lists table.
    mediaProjectionMap.put("SLTITLE", "lists.SLTITLE");
  }

  /**
   * Owns schema version 13 of shopping_list.db: onCreate builds and seeds the current schema on a
   * new file, and onUpgrade steps an older file forward; the provider reaches the database only
   * through this helper.
   */
  public static final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used only for string resources when seeding default lists, items, categories and unit types.
     */
    public Context context;

    public DatabaseHelper(Context context) {
      // Version 13 must equal the version onUpgrade's last step reaches, or every upgrade ends in
      // the drop-and-recreate branch.
      super(context, "shopping_list.db", (SQLiteDatabase.CursorFactory)null, 13);
      this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
      // listitemsuggestions, categories and media use IF NOT EXISTS here, with the same
      // definitions their upgrade steps use.
      db.execSQL("CREATE TABLE lists (_id INTEGER PRIMARY KEY,SLTITLE TEXT DEFAULT \"\",SLCREATED INTEGER,SLMODIFIED INTEGER,SLTEMPLATE BOOL DEFAULT 0,SLPICTUREURI TEXT,SLCOLOR INTEGER,SLCOLORISDEFAULT BOOL NOT NULL DEFAULT TRUE);");
      db.execSQL("CREATE TABLE listitems (_id INTEGER PRIMARY KEY,SLISHOPPING_LIST_ID INTEGER,SLITITLE TEXT DEFAULT \"\",SLIQUANTITY INTEGER,SLIBOUGHT BOOL NOT NULL DEFAULT FALSE,SLIPICTUREURI TEXT,SLIUNITTYPE INTEGER,SLICREATED INTEGER,SLIMODIFIED INTEGER,SLICATEGORY_ID INTEGER,SLIPRICE INTEGER,SLICOUPON BOOL NOT NULL DEFAULT FALSE,SLICATEGORY_INDEX INTEGER,SLIUNITTYPE_ID INTEGER,SLIBOUGHTDATE INTEGER,SLILASTMODIFIEDBY TEXT,SLINOTE TEXT);");
      ContentValues initialValues = new ContentValues();
      Long now = Long.valueOf(System.currentTimeMillis());
      // In a fresh table the three seeded lists get ids 1, 2 and 3, which the seeded items
      // reference. One ContentValues is reused: list 2 keeps list 1's timestamps, and list 3 also
      // sets SLCOLOR and SLCOLORISDEFAULT 0.
      initialValues.put("SLTITLE", this.context.getString(R.string.defSLTitle1));
      initialValues.put("SLCREATED", now);
      initialValues.put("SLMODIFIED", now);
      initialValues.put("SLCOLORISDEFAULT", Integer.valueOf(1));
      db.insert("lists", (String)null, initialValues);
      initialValues.put("SLTITLE", this.context.getString(R.string.defSLTitle2));
      initialValues.put("SLCOLORISDEFAULT", Integer.valueOf(1));
      db.insert("lists", (String)null, initialValues);
      initialValues.put("SLTITLE", this.context.getString(R.string.defSLTitle3));
      initialValues.put("SLCOLOR", Integer.valueOf(-14486));
      initialValues.put("SLCOLORISDEFAULT", Integer.valueOf(0));
      db.insert("lists", (String)null, initialValues);
      // Clearing removes the list keys before the item inserts; listitems has no such columns, and
      // a leftover key would make those inserts fail.
      initialValues.clear();
      // Each item block changes only some keys and the rest carry over, so all nine items share
      // the same timestamps. Items 1 to 3 go to list 1, 4 and 5 to list 2, and 6 to 9 to list 3.
      initialValues.put("SLISHOPPING_LIST_ID", Integer.valueOf(1));
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle1));
      initialValues.put("SLIQUANTITY", Double.valueOf(2.5));
      initialValues.put("SLIBOUGHT", Integer.valueOf(0));
      initialValues.put("SLIUNITTYPE", Integer.valueOf(1));
      initialValues.put("SLICREATED", now);
      initialValues.put("SLIMODIFIED", now);
      db.insert("listitems", (String)null, initialValues);
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle2));
      initialValues.put("SLIQUANTITY", Double.valueOf(2.5));
      db.insert("listitems", (String)null, initialValues);
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle3));
      initialValues.put("SLIQUANTITY", Integer.valueOf(4));
      initialValues.put("SLIBOUGHT", Integer.valueOf(1));
      initialValues.put("SLIUNITTYPE", Integer.valueOf(2));
      db.insert("listitems", (String)null, initialValues);
      initialValues.put("SLISHOPPING_LIST_ID", Integer.valueOf(2));
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle4));
      initialValues.put("SLIQUANTITY", Integer.valueOf(1));
      initialValues.put("SLIBOUGHT", Integer.valueOf(0));
      initialValues.put("SLIUNITTYPE", Integer.valueOf(0));
      db.insert("listitems", (String)null, initialValues);
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle5));
      initialValues.put("SLIQUANTITY", Integer.valueOf(2));
      initialValues.put("SLIBOUGHT", Integer.valueOf(1));
      initialValues.put("SLIUNITTYPE", Integer.valueOf(6));
      db.insert("listitems", (String)null, initialValues);
      initialValues.put("SLISHOPPING_LIST_ID", Integer.valueOf(3));
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle6));
      initialValues.put("SLIQUANTITY", Integer.valueOf(5));
      initialValues.put("SLIBOUGHT", Integer.valueOf(0));
      initialValues.put("SLIUNITTYPE", Integer.valueOf(9));
      db.insert("listitems", (String)null, initialValues);
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle7));
      initialValues.put("SLIQUANTITY", Integer.valueOf(6));
      initialValues.put("SLIBOUGHT", Integer.valueOf(0));
      initialValues.put("SLIUNITTYPE", Integer.valueOf(6));
      db.insert("listitems", (String)null, initialValues);
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle8));
      initialValues.put("SLIQUANTITY", Integer.valueOf(1));
      initialValues.put("SLIBOUGHT", Integer.valueOf(0));
      initialValues.put("SLIUNITTYPE", Integer.valueOf(0));
      db.insert("listitems", (String)null, initialValues);
      initialValues.put("SLITITLE", this.context.getString(R.string.defSLITitle9));
      initialValues.put("SLIQUANTITY", Integer.valueOf(2));
      initialValues.put("SLIBOUGHT", Integer.valueOf(0));
      initialValues.put("SLIUNITTYPE", Integer.valueOf(0));
      db.insert("listitems", (String)null, initialValues);
      // The suggestions table is created before AppUtils.insertDefaultSuggestions fills it, and
      // before the triggers that refer to it.
      db.execSQL("CREATE TABLE IF NOT EXISTS listitemsuggestions (_id INTEGER PRIMARY KEY,SLITITLE TEXT DEFAULT \"\",SLIQUANTITY INTEGER,SLIPICTUREURI TEXT,SLIUNITTYPE INTEGER,SLIMODIFIED INTEGER,SLICATEGORY_ID INTEGER,SLIPRICE INTEGER,SLICOUPON BOOL NOT NULL DEFAULT FALSE,SLICATEGORY_INDEX INTEGER,SLIUNITTYPE_ID INTEGER,SLIBOUGHTDATE INTEGER,SLINOTE TEXT);");
      AppUtils.insertDefaultSuggestions(db, this.context);
      db.execSQL("CREATE TABLE IF NOT EXISTS categories (_id INTEGER PRIMARY KEY,CTITLE TEXT DEFAULT \"\",CORDER INTEGER,CENABLED BOOL NOT NULL DEFAULT TRUE,CCOLOR INTEGER,CCREATED INTEGER,CMODIFIED INTEGER,CNONCATEGORY BOOL NOT NULL DEFAULT TRUE);");
      // Categories are created and seeded before the trigger that reacts to category deletes.
      this.createDefaultCategories(db);
      db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY,MSHOPPING_LIST_ID INTEGER,MCREATED INTEGER,MMODIFIED INTEGER,MTITLE TEXT,MUNIQUEIDENT TEXT);");
      // After a category is deleted, items and suggestions that pointed at it get NULL category id
      // and index, so no row keeps the id of a category that is gone.
      db.execSQL("CREATE TRIGGER \"listItemsAndSuggestions_fix_after_category_delete\" AFTER DELETE ON categories BEGIN UPDATE listitems SET SLICATEGORY_ID = null, SLICATEGORY_INDEX = null  WHERE SLICATEGORY_ID = old._ID;  UPDATE listitemsuggestions SET SLICATEGORY_ID = null, SLICATEGORY_INDEX = null  WHERE SLICATEGORY_ID = old._ID;  END");
      db.execSQL("CREATE TABLE unittypes (_id INTEGER PRIMARY KEY,UTTITLE TEXT DEFAULT \"\",UTORDER INTEGER,UTENABLED BOOL NOT NULL DEFAULT TRUE,UTCOLOR INTEGER,UTCREATED INTEGER,UTMODIFIED INTEGER,UTDEFAULT BOOL NOT NULL DEFAULT FALSE);");
      // After a unit type is deleted, items and suggestions that used it get NULL in both
      // SLIUNITTYPE_ID and SLIUNITTYPE.
      db.execSQL("CREATE TRIGGER \"listItemsAndSuggestions_fix_after_unittype_delete\" AFTER DELETE ON unittypes BEGIN UPDATE listitems SET SLIUNITTYPE_ID = null, SLIUNITTYPE = null  WHERE SLIUNITTYPE_ID = old._ID;  UPDATE listitemsuggestions SET SLIUNITTYPE_ID = null, SLIUNITTYPE = null  WHERE SLIUNITTYPE_ID = old._ID;  END");
      this.createDefaultUnitTypes(db);
      db.execSQL("CREATE TABLE mybarcodes (_id INTEGER PRIMARY KEY,MBCCREATED INTEGER,MBCMODIFIED INTEGER,MBCTITLE TEXT,MBCTYPE TEXT,MBCUNIQUEIDENT TEXT);");
      db.execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY,MEDTITLE TEXT DEFAULT \"\",MEDTYPE INTEGER,MEDURI TEXT,MEDCREATED INTEGER,MEDMODIFIED INTEGER,MEDSHOPPING_LIST_ITEM_ID INTEGER, MEDSHOPPING_LIST_ITEM_SUGGESTION_ID INTEGER );");
      // When an item is deleted, its media rows are deleted if they have no suggestion link (NULL
      // or ''); otherwise they only lose the item link, so a picture shared with a suggestion is
      // kept.
      db.execSQL("CREATE TRIGGER \"media_clear_or_delete_after_list_item_delete\" AFTER DELETE ON listitems BEGIN DELETE FROM media WHERE media.MEDSHOPPING_LIST_ITEM_ID = old._ID  AND NULLIF(media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID, '') IS NULL; UPDATE media SET MEDSHOPPING_LIST_ITEM_ID = NULL  WHERE media.MEDSHOPPING_LIST_ITEM_ID = old._ID  AND NULLIF(media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID, '') IS NOT NULL; END");
      // Mirrors the item trigger: media linked only to the deleted suggestion are removed, and
      // media also linked to an item keep that link.
      db.execSQL("CREATE TRIGGER \"media_clear_or_delete_after_list_item_suggestion_delete\" AFTER DELETE ON listitemsuggestions BEGIN DELETE FROM media WHERE media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = old._ID  AND NULLIF(media.MEDSHOPPING_LIST_ITEM_ID, '') IS NULL; UPDATE media SET MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = NULL  WHERE media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = old._ID  AND NULLIF(media.MEDSHOPPING_LIST_ITEM_ID, '') IS NOT NULL; END");
      // Runs after each UPDATE on media. Using the updated row's URI and suggestion, it deletes
      // other rows that have no item link or the same item link, leaving one row per link.
      db.execSQL("CREATE TRIGGER IF NOT EXISTS \"media_delete_orphan_suggestion_id_only_media_after_media_insert\" AFTER UPDATE ON media BEGIN DELETE FROM media WHERE media.MEDURI = new.MEDURI AND media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = new.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID AND NULLIF(media.MEDSHOPPING_LIST_ITEM_ID, '') IS NULL  AND media._id  != new._id; DELETE FROM media WHERE media.MEDURI = new.MEDURI AND media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = new.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID AND media.MEDSHOPPING_LIST_ITEM_ID = new.MEDSHOPPING_LIST_ITEM_ID AND media._id  != new._id; END");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Each step handles exactly one version and advances upgradeTo, so a version 7 file runs
      // steps 7 to 12 in order and ends at 13. SQLiteOpenHelper already wraps onUpgrade in one
      // transaction, so the per-step transactions nest inside it and an exception rolls back the
      // whole upgrade.
      int upgradeTo = oldVersion;
      // Version 0 is treated as 1, so it still takes the first step.
      if(oldVersion == 0) {
        upgradeTo = 1;
      }

      if(upgradeTo < 2) {
        // Creates an early six-column suggestions table, seeds the default suggestions, then
        // copies title, quantity, picture, unit and modified time from every existing item; later
        // steps add the remaining columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS listitemsuggestions (_id INTEGER PRIMARY KEY,SLITITLE TEXT DEFAULT \"\",SLIQUANTITY INTEGER,SLIPICTUREURI TEXT,SLIUNITTYPE INTEGER,SLIMODIFIED INTEGER);");
        AppUtils.insertDefaultSuggestions(db, this.context);
        db.execSQL("INSERT INTO listitemsuggestions (SLITITLE, SLIQUANTITY, SLIPICTUREURI, SLIUNITTYPE, SLIMODIFIED) SELECT SLITITLE, SLIQUANTITY, SLIPICTUREURI, SLIUNITTYPE, SLIMODIFIED FROM  listitems;");
        upgradeTo = 2;
      }

      if(upgradeTo == 2) {
        db.beginTransaction();

        try {
          // Adds category and price columns to both items and suggestions, and the SLTEMPLATE flag
          // to lists.
          db.execSQL("ALTER TABLE listitems ADD COLUMN SLICATEGORY_ID INTEGER");
          db.execSQL("ALTER TABLE listitems ADD COLUMN SLIPRICE INTEGER");
          db.execSQL("ALTER TABLE listitemsuggestions ADD COLUMN SLICATEGORY_ID INTEGER");
          db.execSQL("ALTER TABLE listitemsuggestions ADD COLUMN SLIPRICE INTEGER");
          db.execSQL("ALTER TABLE lists ADD COLUMN SLTEMPLATE BOOL NOT NULL DEFAULT 0");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 3;
      }

      if(upgradeTo == 3) {
        db.beginTransaction();

        try {
          // Adds coupon and category index columns, the list picture column, and the categories
          // table with its default rows, all in one transaction.
          db.execSQL("ALTER TABLE listitems ADD COLUMN SLICOUPON BOOL NOT NULL DEFAULT FALSE");
          db.execSQL("ALTER TABLE listitemsuggestions ADD COLUMN SLICOUPON BOOL NOT NULL DEFAULT FALSE");
          db.execSQL("ALTER TABLE listitems ADD COLUMN SLICATEGORY_INDEX INTEGER");
          db.execSQL("ALTER TABLE listitemsuggestions ADD COLUMN SLICATEGORY_INDEX INTEGER");
          db.execSQL("ALTER TABLE lists ADD COLUMN SLPICTUREURI TEXT");
          db.execSQL("CREATE TABLE IF NOT EXISTS categories (_id INTEGER PRIMARY KEY,CTITLE TEXT DEFAULT \"\",CORDER INTEGER,CENABLED BOOL NOT NULL DEFAULT TRUE,CCOLOR INTEGER,CCREATED INTEGER,CMODIFIED INTEGER,CNONCATEGORY BOOL NOT NULL DEFAULT TRUE);");
          this.createDefaultCategories(db);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 4;
      }

      if(upgradeTo == 4) {
        db.beginTransaction();

        try {
          // Members arrive in version 5; unlike onCreate, the step creates the table without IF
          // NOT EXISTS.
          db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY,MSHOPPING_LIST_ID INTEGER,MCREATED INTEGER,MMODIFIED INTEGER,MTITLE TEXT,MUNIQUEIDENT TEXT);");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 5;
      }

      if(upgradeTo == 5) {
        db.beginTransaction();

        try {
          // Adds the trigger that clears category links after a category delete, with the same
          // definition onCreate uses.
          db.execSQL("CREATE TRIGGER \"listItemsAndSuggestions_fix_after_category_delete\" AFTER DELETE ON categories BEGIN UPDATE listitems SET SLICATEGORY_ID = null, SLICATEGORY_INDEX = null  WHERE SLICATEGORY_ID = old._ID;  UPDATE listitemsuggestions SET SLICATEGORY_ID = null, SLICATEGORY_INDEX = null  WHERE SLICATEGORY_ID = old._ID;  END");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 6;
      }

      if(upgradeTo == 6) {
        db.beginTransaction();

        try {
          // Creates unit types with their trigger and defaults, then adds unit id and bought date
          // columns. It also drops members_delete_after_list_delete if present, as the step for
          // version 7 does too.
          db.execSQL("CREATE TABLE unittypes (_id INTEGER PRIMARY KEY,UTTITLE TEXT DEFAULT \"\",UTORDER INTEGER,UTENABLED BOOL NOT NULL DEFAULT TRUE,UTCOLOR INTEGER,UTCREATED INTEGER,UTMODIFIED INTEGER,UTDEFAULT BOOL NOT NULL DEFAULT FALSE);");
          db.execSQL("CREATE TRIGGER \"listItemsAndSuggestions_fix_after_unittype_delete\" AFTER DELETE ON unittypes BEGIN UPDATE listitems SET SLIUNITTYPE_ID = null, SLIUNITTYPE = null  WHERE SLIUNITTYPE_ID = old._ID;  UPDATE listitemsuggestions SET SLIUNITTYPE_ID = null, SLIUNITTYPE = null  WHERE SLIUNITTYPE_ID = old._ID;  END");
          this.createDefaultUnitTypes(db);
          db.execSQL("ALTER TABLE listitems ADD COLUMN SLIUNITTYPE_ID INTEGER");
          db.execSQL("ALTER TABLE listitemsuggestions ADD COLUMN SLIUNITTYPE_ID INTEGER");
          db.execSQL("ALTER TABLE listitems ADD COLUMN SLIBOUGHTDATE INTEGER");
          db.execSQL("ALTER TABLE listitemsuggestions ADD COLUMN SLIBOUGHTDATE INTEGER");
          db.execSQL("DROP TRIGGER IF EXISTS members_delete_after_list_delete");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 7;
      }

      if(upgradeTo == 7) {
        db.beginTransaction();

        try {
          // Creates the barcodes table.
          db.execSQL("CREATE TABLE mybarcodes (_id INTEGER PRIMARY KEY,MBCCREATED INTEGER,MBCMODIFIED INTEGER,MBCTITLE TEXT,MBCTYPE TEXT,MBCUNIQUEIDENT TEXT);");
          db.execSQL("DROP TRIGGER IF EXISTS members_delete_after_list_delete");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 8;
      }

      if(upgradeTo == 8) {
        db.beginTransaction();

        try {
          // Adds the last-modifier column that update clears on each item write.
          db.execSQL("ALTER TABLE listitems ADD COLUMN SLILASTMODIFIEDBY TEXT");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 9;
      }

      if(upgradeTo == 9) {
        // renumbers the category order from zero
        ContentValues recvValues = new ContentValues();
        // Rows are read ordered by their current CORDER, so the relative order survives: orders 2,
        // 5 and 9 become 0, 1 and 2. One ContentValues is reused, with only CORDER changing per
        // row. This step runs outside a step transaction.
        Cursor cursor = db.query("categories", new String[]{"_id"}, (String)null, (String[])null, (String)null, (String)null, "CORDER");

        try {
          if(cursor.moveToFirst()) {
            int index = 0;

            do {
              long categoryId = (long)cursor.getInt(0);
              recvValues.put("CORDER", String.valueOf(index));
              db.update("categories", recvValues, "_id = " + categoryId, (String[])null);
              ++index;
            } while(cursor.moveToNext());
          }
        } finally {
          cursor.close();
        }

        upgradeTo = 10;
      }

      if(upgradeTo == 10) {
        db.beginTransaction();

        try {
          // Creates media and its item and suggestion triggers, and adds note columns. Every item
          // and suggestion with a non-empty SLIPICTUREURI then gets a media row of type 1 linked
          // to it; SLIPICTUREURI itself stays in place.
          db.execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY,MEDTITLE TEXT DEFAULT \"\",MEDTYPE INTEGER,MEDURI TEXT,MEDCREATED INTEGER,MEDMODIFIED INTEGER,MEDSHOPPING_LIST_ITEM_ID INTEGER, MEDSHOPPING_LIST_ITEM_SUGGESTION_ID INTEGER );");
          db.execSQL("CREATE TRIGGER \"media_clear_or_delete_after_list_item_delete\" AFTER DELETE ON listitems BEGIN DELETE FROM media WHERE media.MEDSHOPPING_LIST_ITEM_ID = old._ID  AND NULLIF(media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID, '') IS NULL; UPDATE media SET MEDSHOPPING_LIST_ITEM_ID = NULL  WHERE media.MEDSHOPPING_LIST_ITEM_ID = old._ID  AND NULLIF(media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID, '') IS NOT NULL; END");
          db.execSQL("CREATE TRIGGER \"media_clear_or_delete_after_list_item_suggestion_delete\" AFTER DELETE ON listitemsuggestions BEGIN DELETE FROM media WHERE media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = old._ID  AND NULLIF(media.MEDSHOPPING_LIST_ITEM_ID, '') IS NULL; UPDATE media SET MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = NULL  WHERE media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = old._ID  AND NULLIF(media.MEDSHOPPING_LIST_ITEM_ID, '') IS NOT NULL; END");
          db.execSQL("ALTER TABLE listitems ADD COLUMN SLINOTE TEXT");
          db.execSQL("ALTER TABLE listitemsuggestions ADD COLUMN SLINOTE TEXT");
          db.execSQL("INSERT INTO media (MEDTYPE, MEDURI, MEDCREATED, MEDMODIFIED, MEDSHOPPING_LIST_ITEM_ID)  SELECT 1, SLIPICTUREURI, SLICREATED, SLIMODIFIED, listitems._id FROM  listitems  WHERE NULLIF(listitems.SLIPICTUREURI, '') IS NOT NULL;");
          db.execSQL("INSERT INTO media (MEDTYPE, MEDURI, MEDCREATED, MEDMODIFIED, MEDSHOPPING_LIST_ITEM_SUGGESTION_ID)  SELECT 1, SLIPICTUREURI, SLIMODIFIED, SLIMODIFIED, listitemsuggestions._id FROM  listitemsuggestions  WHERE NULLIF(listitemsuggestions.SLIPICTUREURI, '') IS NOT NULL;");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 11;
      }

      if(upgradeTo == 11) {
        db.beginTransaction();

        try {
          // Adds the list SLCOLOR column and SLCOLORISDEFAULT, which starts as TRUE for existing
          // lists.
          db.execSQL("ALTER TABLE lists ADD COLUMN SLCOLOR INTEGER");
          db.execSQL("ALTER TABLE lists ADD COLUMN SLCOLORISDEFAULT BOOL NOT NULL DEFAULT TRUE");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 12;
      }

      if(upgradeTo == 12) {
        db.beginTransaction();

        try {
          // Adds the media AFTER UPDATE trigger; IF NOT EXISTS lets the step run on a file that
          // already has it.
          db.execSQL("CREATE TRIGGER IF NOT EXISTS \"media_delete_orphan_suggestion_id_only_media_after_media_insert\" AFTER UPDATE ON media BEGIN DELETE FROM media WHERE media.MEDURI = new.MEDURI AND media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = new.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID AND NULLIF(media.MEDSHOPPING_LIST_ITEM_ID, '') IS NULL  AND media._id  != new._id; DELETE FROM media WHERE media.MEDURI = new.MEDURI AND media.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID = new.MEDSHOPPING_LIST_ITEM_SUGGESTION_ID AND media.MEDSHOPPING_LIST_ITEM_ID = new.MEDSHOPPING_LIST_ITEM_ID AND media._id  != new._id; END");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        upgradeTo = 13;
      }

      // Runs only when the steps stop short of newVersion, which happens if the version passed to
      // the constructor is raised without a matching step. All known tables and triggers are
      // dropped and onCreate rebuilds and reseeds the database, discarding user data.
      if(upgradeTo != newVersion) {
        Log.w("ShoppingListProvider", "Got stuck trying to upgrade from version " + upgradeTo + ", must wipe the settings provider");
        db.execSQL("DROP TABLE IF EXISTS listitems");
        db.execSQL("DROP TABLE IF EXISTS listitemsuggestions");
        db.execSQL("DROP TABLE IF EXISTS lists");
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS members");
        db.execSQL("DROP TRIGGER IF EXISTS members_delete_after_list_delete");
        db.execSQL("DROP TRIGGER IF EXISTS listItemsAndSuggestions_fix_after_category_delete");
        db.execSQL("DROP TABLE IF EXISTS unittypes");
        db.execSQL("DROP TRIGGER IF EXISTS listItemsAndSuggestions_fix_after_unittype_delete");
        db.execSQL("DROP TABLE IF EXISTS mybarcodes");
        db.execSQL("DROP TABLE IF EXISTS media");
        db.execSQL("DROP TRIGGER IF EXISTS media_clear_or_delete_after_list_item_delete");
        db.execSQL("DROP TRIGGER IF EXISTS media_clear_or_delete_after_list_item_suggestion_delete");
        db.execSQL("DROP TRIGGER IF EXISTS media_delete_orphan_suggestion_id_only_media_after_media_insert");
        // onCreate works on the same database handle, so the rebuilt schema is part of the upgrade
        // SQLiteOpenHelper commits.
        this.onCreate(db);
      }

    }

    /**
     * Inserts 18 categories with CORDER 0 to 17, reusing one ContentValues and changing title,
     * order and CCOLOR each time. Only the first has CNONCATEGORY true, so query's default
     * category order lists it first. The INTEGER affinity of CORDER and CCOLOR stores the numeric
     * strings as integers.
     */
    public final void createDefaultCategories(SQLiteDatabase db) {
      ContentValues initialValues = new ContentValues();
      Long now = Long.valueOf(System.currentTimeMillis());
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory0));
      initialValues.put("CORDER", "0");
      initialValues.put("CCOLOR", "-16777216");
      initialValues.put("CCREATED", now);
      initialValues.put("CMODIFIED", now);
      initialValues.put("CNONCATEGORY", Boolean.TRUE);
      db.insert("categories", (String)null, initialValues);
      // From here on CNONCATEGORY stays false for every later category, since no later block puts
      // it again.
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory1));
      initialValues.put("CNONCATEGORY", Boolean.FALSE);
      initialValues.put("CORDER", "1");
      initialValues.put("CCOLOR", "-241403");
      initialValues.put("CCREATED", now);
      initialValues.put("CMODIFIED", now);
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory2));
      initialValues.put("CORDER", "2");
      initialValues.put("CCOLOR", "-225275");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory3));
      initialValues.put("CORDER", "3");
      initialValues.put("CCOLOR", "-13312");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory4));
      initialValues.put("CORDER", "4");
      initialValues.put("CCOLOR", "-4993818");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory5));
      initialValues.put("CORDER", "5");
      initialValues.put("CCOLOR", "-15750145");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory6));
      initialValues.put("CORDER", "6");
      initialValues.put("CCOLOR", "-14002535");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory7));
      initialValues.put("CORDER", "7");
      initialValues.put("CCOLOR", "-16305808");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory8));
      initialValues.put("CORDER", "8");
      initialValues.put("CCOLOR", "-288544");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory9));
      initialValues.put("CORDER", "9");
      initialValues.put("CCOLOR", "-2552622");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory10));
      initialValues.put("CORDER", "10");
      initialValues.put("CCOLOR", "-56798");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory11));
      initialValues.put("CORDER", "11");
      initialValues.put("CCOLOR", "-4259840");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory12));
      initialValues.put("CORDER", "12");
      initialValues.put("CCOLOR", "-6238617");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory13));
      initialValues.put("CORDER", "13");
      initialValues.put("CCOLOR", "-9122555");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory14));
      initialValues.put("CORDER", "14");
      initialValues.put("CCOLOR", "-13306853");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory15));
      initialValues.put("CORDER", "15");
      initialValues.put("CCOLOR", "-10489159");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory16));
      initialValues.put("CORDER", "16");
      initialValues.put("CCOLOR", "-16422376");
      db.insert("categories", (String)null, initialValues);
      initialValues.put("CTITLE", this.context.getString(R.string.defCategory17));
      initialValues.put("CORDER", "17");
      initialValues.put("CCOLOR", "-5370486");
      db.insert("categories", (String)null, initialValues);
    }

    /**
     * Inserts 18 unit types with UTORDER 0 to 17 in the same reuse pattern. Only the first has
     * UTDEFAULT true, so query's default unit-type order lists it first; UTORDER and UTCOLOR
     * strings are stored as integers by column affinity.
     */
    public final void createDefaultUnitTypes(SQLiteDatabase db) {
      ContentValues initialValues = new ContentValues();
      Long now = Long.valueOf(System.currentTimeMillis());
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType0));
      initialValues.put("UTORDER", "0");
      initialValues.put("UTCOLOR", "-16777216");
      initialValues.put("UTCREATED", now);
      initialValues.put("UTMODIFIED", now);
      initialValues.put("UTDEFAULT", Boolean.TRUE);
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType1));
      // UTDEFAULT stays false for every later unit type, since no later block puts it again.
      initialValues.put("UTDEFAULT", Boolean.FALSE);
      initialValues.put("UTORDER", "1");
      initialValues.put("UTCOLOR", "-241403");
      initialValues.put("UTCREATED", now);
      initialValues.put("UTMODIFIED", now);
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType2));
      initialValues.put("UTORDER", "2");
      initialValues.put("UTCOLOR", "-225275");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType3));
      initialValues.put("UTORDER", "3");
      initialValues.put("UTCOLOR", "-13312");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType4));
      initialValues.put("UTORDER", "4");
      initialValues.put("UTCOLOR", "-4993818");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType5));
      initialValues.put("UTORDER", "5");
      initialValues.put("UTCOLOR", "-15750145");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType6));
      initialValues.put("UTORDER", "6");
      initialValues.put("UTCOLOR", "-14002535");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType7));
      initialValues.put("UTORDER", "7");
      initialValues.put("UTCOLOR", "-16305808");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType8));
      initialValues.put("UTORDER", "8");
      initialValues.put("UTCOLOR", "-288544");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType9));
      initialValues.put("UTORDER", "9");
      initialValues.put("UTCOLOR", "-2552622");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType10));
      initialValues.put("UTORDER", "10");
      initialValues.put("UTCOLOR", "-56798");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType11));
      initialValues.put("UTORDER", "11");
      initialValues.put("UTCOLOR", "-4259840");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType12));
      initialValues.put("UTORDER", "12");
      initialValues.put("UTCOLOR", "-6238617");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType13));
      initialValues.put("UTORDER", "13");
      initialValues.put("UTCOLOR", "-9122555");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType14));
      initialValues.put("UTORDER", "14");
      initialValues.put("UTCOLOR", "-13306853");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType15));
      initialValues.put("UTORDER", "15");
      initialValues.put("UTCOLOR", "-10489159");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType16));
      initialValues.put("UTORDER", "16");
      initialValues.put("UTCOLOR", "-16422376");
      db.insert("unittypes", (String)null, initialValues);
      initialValues.put("UTTITLE", this.context.getString(R.string.defUnitType17));
      initialValues.put("UTORDER", "17");
      initialValues.put("UTCOLOR", "-5370486");
      db.insert("unittypes", (String)null, initialValues);
    }
  }
}
