/*
 * Static query helpers over the app's content provider, all going through a ContentResolver. They
 * look up ids by title for suggestions, categories and unit types, and renumber category order in
 * one batch. They also find items that share a title across other lists and gather list titles
 * with one list held apart. The projection, index and selection constants at the end are shared by
 * the duplicate queries, and the index constants must stay aligned with the projection's column
 * order.
 */
package app.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import app.ads.ListSummary;
import app.data.CategoriesContract;
import app.data.ListItemSuggestionsContract;
import app.data.ListItemsContract;
import app.data.ListsContract;
import app.data.UnitTypesContract;
import app.sync.ContentQueries;

import com.ixtavel.android.shoppinglist.sync.SyncQueries;

import java.util.ArrayList;

public final class ShoppingDb {
	
	public static long getIdByTitle(Context context, String title){
		// A null or empty title returns -1 without querying.
		if (TextUtils.isEmpty(title)) {
			return -1;
		}
		
		// The title becomes the last path segment of the suggestions URI, after a "title" segment.
		Cursor cursor = context.getContentResolver().query(
				ListItemSuggestionsContract.CONTENT_URI.buildUpon().appendPath("title").appendPath(title).build(),
				new String[]{"_id"}, null, null, null);
	
		try{
	        // Only the first matching row's _id is used.
	        if (cursor.moveToFirst()) {
	        	return cursor.getLong(0);
	        } else {
	        	return -1;
	        }
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Renumbers the order column of all categories in their current sort order.
	 */
	public static void resetItemOrder(Context ctx) {
		
		// all categories, no filter
		Cursor cursor = ctx.getContentResolver().query(
				CategoriesContract.CONTENT_URI,
				null, null, null, 
				"CNONCATEGORY DESC, CORDER ASC, UPPER(categories.CTITLE) ASC");
		
		String id[] = new String[1];
		// Numbering starts at 1 and rises by one per row in the sort order. Non-category rows come
		// first, then existing order, then title ignoring case, so three rows get 1, 2 and 3.
		int order = 1;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		
		while (cursor.moveToNext()) {
			
			id[0] = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
			
			ContentProviderOperation op =
					ContentProviderOperation.newUpdate(CategoriesContract.CONTENT_URI). 
							withSelection("_id = ?", id).
							withValue("CORDER", order).
							build();
			
			ops.add(op);
			order++;
		}
		cursor.close();
		
		try {
			// All updates go to the provider in one applyBatch call on this authority. Any
			// exception is caught and ignored, so the caller is not told whether the orders
			// changed.
			ctx.getContentResolver().applyBatch("com.ixtavel.provider.ShoppingList", ops);
		} catch (Exception e) {
		}
	}
	
	public static long findIdForUri(ContentResolver cr, String title) {

		// 0 is returned when no category has this title.
		long result = 0;

		// filter out by title
		final boolean exists = ContentQueries.exists(CategoriesContract.buildTitleUri(title), PROJECTION_ID_ONLY, cr);

		// Two queries run: an existence check on the title URI, then the id lookup on the same
		// URI.
		if (exists) {

			// remember id of the selected item
			result = ContentQueries.queryId(CategoriesContract.buildTitleUri(title), PROJECTION_ID_ONLY, cr);

		}
		
		return result;
	}
	
	public static long getRowIdOrDefault(ContentResolver cr, String _id) {

		// default is 0
		long rowId = 0;
		final Uri uri = UnitTypesContract.buildTitleUri(_id);
		
		// There are three outcomes: 0 when no unit type has this title, -1 when the second query
		// returns no row, and otherwise the row's _id read as an int.
		final boolean exists = hasRows(uri, null, null, null, cr);
		
		Cursor cursor;
		int columnIndex;
		
		if (exists) {

			cursor = cr.query(uri, PROJECTION_ROW_ID, null, null, null);

			try {
				if (cursor.moveToFirst()) {
					columnIndex = cursor.getColumnIndexOrThrow("_id");
					rowId = cursor.getInt(columnIndex);
				} else {
					rowId = -1;
				}
			} finally {
				cursor.close();
			}
		}
		
		return rowId;
	}
	
	public static boolean existsDuplicateTitle(Context ctx, String title, String id) {
	    
	    // The list id fills the <> placeholder and the title fills UPPER(?), so a match is the
	    // same title, ignoring case, on any other list.
	    Cursor cursor = ctx.getContentResolver().query(
	            ListItemsContract.CONTENT_URI, PROJECTION_DUPLICATES_EXT, SELECTION_DUPLICATES,
	            new String[] { id, title }, ARCHIVE_ORDER_SORT);
	
	    // A null cursor counts as no duplicate.
	    if (cursor != null) {
	
	        try {
	            return cursor.getCount() > 0;
	        } finally {
	            cursor.close();
	        }
	    }
	    return false;
	}
	
	public static boolean hasRows(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, ContentResolver cr) {

		final Cursor c = cr.query(uri, projection, selection, selectionArgs, null);

		try {
			// Returns true as soon as one row exists; no sort order is requested.
			if (c.moveToFirst()) {
				return true;
			}
			return false;
		} finally {
			c.close();
		}
	}

	/**
	 * Query db for items having the same name not placed on the current list.
	 */
	public static SparseArray<ListSummary> loadDuplicateItems(Context ctx, String name, String id) {

		// items with the same title on all other lists
		final Cursor cursor = ctx.getContentResolver().query(
				ListItemsContract.CONTENT_URI,
				PROJECTION_DUPLICATES_EXT, SELECTION_DUPLICATES,
				new String[] {id, name}, ARCHIVE_ORDER_SORT);

		// Keyed by list id. When one list holds several matching items, the later row replaces the
		// earlier one.
		SparseArray<ListSummary> items = new SparseArray<>();

		try {
			
			while (cursor.moveToNext()) {
				
				final int listId = cursor.getInt(INDEX_SL_DUP_LI_ID);
				final String title = cursor.getString(INDEX_SL_DUP_LI_TITLE_EXT);
				final int itemId = cursor.getInt(INDEX_DUP_ITEM_ID);
				final String itemTitle = cursor.getString(INDEX_DUP_ITEM_TITLE);
				
				// Built from the item id, the list title and the item title, in that order.
				ListSummary info = new ListSummary(itemId, title, itemTitle);
				items.put(cursor.getInt(INDEX_SL_DUP_LI_ID), info);
			}

		} finally {
			cursor.close();
		}
		
		return items;
	}
	
	/**
	 * Get titles of all shopping lists except the one having id == excluded id;
	 * the excluded list's title is kept as the label.
	 */
	public static ListTitles loadTitlesExcluding(long excludedId, Context ctx) {

		// items
		ListTitles adapter = new ListTitles();

		// counter
		int idx = 0;

		// fetch all shopping lists
		final Cursor cursor = ctx.getContentResolver().query(
				ListsContract.CONTENT_URI, PROJECTION_TITLE_ID,
				null, null, "_id");
		
		// Sized for every list, or one slot fewer when an id is excluded, because that row's title
		// goes into label instead.
		final int total = cursor.getCount();
		
		if (excludedId == -1) {
			adapter.items = new String[total];
		} else {
			adapter.items = new String[total - 1];
		}

		try {

			while (cursor.moveToNext()) {

				// Column 1 is _id per PROJECTION_TITLE_ID. Rows arrive sorted by _id, so items
				// keep that order.
				if (cursor.getInt(1) == excludedId) {
					// store current to exclude in adapter
					adapter.label = cursor.getString(0);
				} else {
					adapter.items[idx++] = cursor.getString(0);
				}
			}
		} finally {
			cursor.close();
		}
		
		return adapter;
	}
	

	// projections for id lookups
	private static final String[] PROJECTION_ID_ONLY = SyncQueries.IdQuery.PROJECTION;

	/**
	 * Same projection as PROJECTION_ID_ONLY, used for the unit type lookup.
	 */
	private static final String[] PROJECTION_ROW_ID = SyncQueries.IdQuery.PROJECTION;
	
	// PROJECTION columns for querying duplicates
	
	private static final String[] PROJECTION_DUPLICATES_EXT = new String[] { "SLISHOPPING_LIST_ID",
		"SLTITLE", "_id", "SLITITLE" };
	
	// indexes
	private static final int INDEX_SL_DUP_LI_ID = 0;
	/**
	 * Indexes 0 to 3 follow the column order of PROJECTION_DUPLICATES_EXT.
	 */
	private static final int INDEX_SL_DUP_LI_TITLE_EXT = 1;
	private static final int INDEX_DUP_ITEM_ID = 2;
	private static final int INDEX_DUP_ITEM_TITLE = 3;
	
	// selections
	private static final String SELECTION_DUPLICATES = "SLISHOPPING_LIST_ID <> ? AND (UPPER(" +
			"SLITITLE) = UPPER(?))";
	
	/**
	 * Duplicate results come back sorted by list title.
	 */
	private static final String ARCHIVE_ORDER_SORT = "SLTITLE ASC";
	
	// list title and id
	private static final String[] PROJECTION_TITLE_ID = new String[] { "SLTITLE", "_id" };
	
}
