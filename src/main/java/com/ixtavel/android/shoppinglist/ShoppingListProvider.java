/*
 * Exposes the shopping-list SQLite tables (lists, list items, item suggestions, categories, unit
 * types, members, barcodes and media) to other components through Android's ContentProvider URI
 * interface. A static UriMatcher turns each incoming URI into an integer code, and query, insert,
 * update, delete and getType each switch on that code to choose a table or join, a projection map,
 * or a helper method. Writes use dbHelper's writable database and send a change notification for
 * the affected URI. Query registers the requested URI on the returned cursor, so those
 * notifications can refresh it. Some update URIs encode a whole action in their path segments
 * rather than in ContentValues, such as reordering a category or copying and moving items between
 * lists.
 */
package com.ixtavel.android.shoppinglist;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Per-request state is kept out of the instance: the matcher and projection maps are static and
 * built once in the static block, and dbHelper is the only instance field, so every call shares
 * one helper.
 */
public class ShoppingListProvider extends ContentProvider {

    /**
     * Filled once in the static block. match returns UriMatcher.NO_MATCH for any unregistered URI,
     * which falls to the default branch of every switch below and raises IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Each projection map gives SQLiteQueryBuilder the SQL expression to use for every column name
     * a caller may request. The item, suggestion, member, barcode and media maps prefix names with
     * their table because their queries join tables that share column names such as _id.
     */
    private static HashMap listsProjectionMap;
    private static HashMap listItemsProjectionMap;
    private static HashMap listItemSuggestionsProjectionMap;
    private static HashMap categoriesProjectionMap;
    private static HashMap membersProjectionMap;
    private static HashMap listSummaryProjectionMap;
    private static HashMap unitTypesProjectionMap;
    private static HashMap barcodesProjectionMap;
    private static HashMap mediaProjectionMap;
    /**
     * Assigned in onCreate, which the platform runs before query, insert, update or delete, so
     * every method below can open its database through this helper.
     */
    private ShoppingListDatabaseHelper dbHelper;

    /**
     * Match codes for the URI patterns registered in the static block; they only need to be
     * distinct from each other, and one pattern is registered and dispatched with the bare literal
     * 40 instead of a named constant.
     */
    private static final int LISTS_URL = 1;
    private static final int LIST_ID_URL = 2;
    private static final int LIST_ITEMS_URL = 3;
    private static final int LIST_ITEM_ID_URL = 4;
    private static final int LIST_ID_ITEM_URL = 5;
    private static final int LIST_ID_ITEM_ID_URL = 6;
    private static final int LIST_ITEM_SUGGESTIONS_URL = 7;
    private static final int CATEGORIES_URL = 8;
    private static final int CATEGORY_ID_URL = 9;
    private static final int LIST_TITLE_URL = 10;
    private static final int LIST_ID_ITEM_TITLE_URL = 11;
    private static final int MEMBERS_URL = 12;
    private static final int MEMBER_ID_URL = 13;
    private static final int LIST_ID_MEMBER_URL = 14;
    private static final int EMPTY_LISTS_URL = 15;
    private static final int LIST_ITEMS_GROUPED_URL = 18;
    private static final int UNITTYPES_URL = 19;
    private static final int UNITTYPES_ID_URL = 20;
    private static final int BARCODES_URL = 21;
    private static final int BARCODES_ID_URL = 22;
    private static final int BARCODES_UID_URL = 23;
    private static final int MEMBER_UID_URL = 24;
    private static final int CATEGORY_REORDER_URL = 25;
    private static final int LIST_ITEM_COPY_URL = 26;
    private static final int LIST_ITEM_MOVE_TO_LIST_URL = 27;
    private static final int LIST_ITEM_BOUGHT_ID_URL = 28;
    private static final int LIST_ITEM_UNBOUGHT_ID_URL = 29;
    private static final int LIST_ITEMS_GROUPED_BOUGHT_URL = 30;
    private static final int LIST_ITEM_COPY_ALL_URL = 31;
    private static final int LIST_ITEM_SUGGESTION_ID_URL = 32;
    private static final int CATEGORY_TITLE_URL = 33;
    private static final int UNITTYPE_TITLE_URL = 34;
    private static final int MEDIA_URL = 35;
    private static final int MEDIA_ID_URL = 36;
    private static final int MEDIA_FOR_ITEM_URL = 37;
    private static final int MEDIA_FOR_ITEM_SUGGESTION_URL = 38;
    private static final int LIST_ITEM_SUGGESTION_TITLE_URL = 39;
    private static final int LIST_ID_FROM_ITEM_SUGGESTION_ID_URL = 41;
    private static final int LIST_ITEMS_MARKED_GROUPED_URL = 42;
    private static final int LIST_ITEMS_NONMARKED_GROUPED_URL = 43;

    static {
        // Every pattern uses the same authority. In UriMatcher '#' matches one numeric segment and
        // '*' any single segment, and the segment positions fixed here are what the later
        // getPathSegments().get(n) calls read. For example, lists/5/listitems/9 splits into
        // [lists, 5, listitems, 9], so index 1 is the list id and index 3 the item id.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists", LISTS_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/#", LIST_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitems", LIST_ITEMS_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitems/#", LIST_ITEM_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/#/listitems", LIST_ID_ITEM_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/#/listitems/#", LIST_ID_ITEM_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsuggestions", LIST_ITEM_SUGGESTIONS_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "categories", CATEGORIES_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "categories/#", CATEGORY_ID_URL);
        // The title lookups take the text after 'title/' as segment 2. 'lists/empty' does not
        // collide with 'lists/#' because '#' accepts only digits.
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/title/*", LIST_TITLE_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitems/#/title/*", LIST_ID_ITEM_TITLE_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitems/list/#/suggestion/#", LIST_ID_FROM_ITEM_SUGGESTION_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "members", MEMBERS_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "members/#", MEMBER_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "members/uid/*", MEMBER_UID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/#/members", LIST_ID_MEMBER_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/empty", EMPTY_LISTS_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/allitemsgrouped/#", LIST_ITEMS_GROUPED_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/allitemsgrouped/marked/#", LIST_ITEMS_MARKED_GROUPED_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/allitemsgrouped/nonmarked/#", LIST_ITEMS_NONMARKED_GROUPED_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "unittypes", UNITTYPES_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "unittypes/#", UNITTYPES_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "mybarcodes", BARCODES_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "mybarcodes/#", BARCODES_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "mybarcodes/uid/*", BARCODES_UID_URL);
        // Action URIs read by update: categoriesreorder carries category id, old position and new
        // position; listitemscopy and listitemsmove carry source list id, target list position,
        // item id and a trailing text segment.
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "categoriesreorder/#/#/#", CATEGORY_REORDER_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemscopy/#/#/#/*", LIST_ITEM_COPY_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsmove/#/#/#/*", LIST_ITEM_MOVE_TO_LIST_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsbought/#", LIST_ITEM_BOUGHT_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsunbought/#", LIST_ITEM_UNBOUGHT_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/allitemsgroupedbought/#", LIST_ITEMS_GROUPED_BOUGHT_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "lists/copyallitems/#/#", LIST_ITEM_COPY_ALL_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsuggestions/#", LIST_ITEM_SUGGESTION_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "listitemsuggestions/title/*", LIST_ITEM_SUGGESTION_TITLE_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "categories/title/*", CATEGORY_TITLE_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "unittypes/title/*", UNITTYPE_TITLE_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media", MEDIA_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media/#", MEDIA_ID_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media/#/listitem", MEDIA_FOR_ITEM_URL);
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media/#/listitemsuggestion", MEDIA_FOR_ITEM_SUGGESTION_URL);
        // Media tied to one list item (segment 1) and one suggestion (segment 3); delete is the
        // only method with a case for code 40, so every other operation rejects this URI.
        sUriMatcher.addURI("com.ixtavel.provider.ShoppingList", "media/#/listitem/#/listitemsuggestion", 40);

        // Lists are always read from the lists table alone, so each requested name maps to itself.
        listsProjectionMap = new HashMap();
        listsProjectionMap.put("_id", "_id");
        listsProjectionMap.put("SLTITLE", "SLTITLE");
        listsProjectionMap.put("SLCREATED", "SLCREATED");
        listsProjectionMap.put("SLMODIFIED", "SLMODIFIED");
        listsProjectionMap.put("SLPICTUREURI", "SLPICTUREURI");
        listsProjectionMap.put("SLCOLOR", "SLCOLOR");
        listsProjectionMap.put("SLCOLORISDEFAULT", "SLCOLORISDEFAULT");

        // Item queries join lists, categories and unittypes, so item columns are qualified with
        // listitems, and the list title, category fields and unit type fields are read from their
        // joined tables under their own names.
        listItemsProjectionMap = new HashMap();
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
        listItemsProjectionMap.put("SLTITLE", "lists.SLTITLE");
        listItemsProjectionMap.put("CTITLE", "categories.CTITLE");
        listItemsProjectionMap.put("CCOLOR", "categories.CCOLOR");
        listItemsProjectionMap.put("CNONCATEGORY", "categories.CNONCATEGORY");
        listItemsProjectionMap.put("CORDER", "categories.CORDER");
        listItemsProjectionMap.put("UTTITLE", "unittypes.UTTITLE");
        listItemsProjectionMap.put("UTCOLOR", "unittypes.UTCOLOR");
        listItemsProjectionMap.put("UTDEFAULT", "unittypes.UTDEFAULT");

        // Suggestion queries LEFT JOIN categories and unittypes, so the suggestion's own columns
        // are qualified to avoid clashing with the joined tables' _id.
        listItemSuggestionsProjectionMap = new HashMap();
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

        categoriesProjectionMap = new HashMap();
        categoriesProjectionMap.put("_id", "_id");
        categoriesProjectionMap.put("CTITLE", "CTITLE");
        categoriesProjectionMap.put("CCREATED", "CCREATED");
        categoriesProjectionMap.put("CMODIFIED", "CMODIFIED");
        categoriesProjectionMap.put("CCOLOR", "CCOLOR");
        categoriesProjectionMap.put("CORDER", "CORDER");
        categoriesProjectionMap.put("CENABLED", "CENABLED");
        categoriesProjectionMap.put("CNONCATEGORY", "CNONCATEGORY");

        membersProjectionMap = new HashMap();
        membersProjectionMap.put("_id", "members._id");
        membersProjectionMap.put("MSHOPPING_LIST_ID", "members.MSHOPPING_LIST_ID");
        membersProjectionMap.put("MTITLE", "members.MTITLE");
        membersProjectionMap.put("MUNIQUEIDENT", "members.MUNIQUEIDENT");
        membersProjectionMap.put("MCREATED", "members.MCREATED");
        membersProjectionMap.put("MMODIFIED", "members.MMODIFIED");

        listSummaryProjectionMap = new HashMap();
        listSummaryProjectionMap.put("SLTITLE", "SLTITLE");
        listSummaryProjectionMap.put("count(listitems._id)", "count");

        unitTypesProjectionMap = new HashMap();
        unitTypesProjectionMap.put("_id", "_id");
        unitTypesProjectionMap.put("UTTITLE", "UTTITLE");
        unitTypesProjectionMap.put("UTCREATED", "UTCREATED");
        unitTypesProjectionMap.put("UTMODIFIED", "UTMODIFIED");
        unitTypesProjectionMap.put("UTCOLOR", "UTCOLOR");
        unitTypesProjectionMap.put("UTORDER", "UTORDER");
        unitTypesProjectionMap.put("UTENABLED", "UTENABLED");
        unitTypesProjectionMap.put("UTDEFAULT", "UTDEFAULT");

        barcodesProjectionMap = new HashMap();
        barcodesProjectionMap.put("_id", "mybarcodes._id");
        barcodesProjectionMap.put("MBCTITLE", "mybarcodes.MBCTITLE");
        barcodesProjectionMap.put("MBCTYPE", "mybarcodes.MBCTYPE");
        barcodesProjectionMap.put("MBCUNIQUEIDENT", "mybarcodes.MBCUNIQUEIDENT");
        barcodesProjectionMap.put("MBCCREATED", "mybarcodes.MBCCREATED");
        barcodesProjectionMap.put("MBCMODIFIED", "mybarcodes.MBCMODIFIED");

        // _id is qualified as media._id because some media queries join listitems and lists, which
        // also have _id. SLTITLE comes from the joined list and is null when the media row has no
        // list item.
        mediaProjectionMap = new HashMap();
        mediaProjectionMap.put("_id", "media._id");
        mediaProjectionMap.put("MEDTITLE", "MEDTITLE");
        mediaProjectionMap.put("MEDURI", "MEDURI");
        mediaProjectionMap.put("MEDCREATED", "MEDCREATED");
        mediaProjectionMap.put("MEDMODIFIED", "MEDMODIFIED");
        mediaProjectionMap.put("MEDSHOPPING_LIST_ITEM_ID", "MEDSHOPPING_LIST_ITEM_ID");
        mediaProjectionMap.put("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID");
        mediaProjectionMap.put("MEDTYPE", "MEDTYPE");
        mediaProjectionMap.put("SLTITLE", "lists.SLTITLE");
    }

    // MEDIA
    private Uri insertMedia(Uri uri, ContentValues values, Long now) {
        // Creation and modification times default to the shared 'now' from insert only when
        // absent, so values supplied by the caller are kept.
        if (!values.containsKey("MEDCREATED"))
            values.put("MEDCREATED", now);

        if (!values.containsKey("MEDMODIFIED"))
            values.put("MEDMODIFIED", now);

        SQLiteDatabase sld = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure; MEDTITLE is the null-column hack, so an
        // empty ContentValues still produces a row. On success the row URI is built from
        // ItemMediaContract.CONTENT_URI and notified; otherwise an SQLException is thrown instead
        // of returning null.
        long mediaId = sld.insert("media", "MEDTITLE", values);
        if (mediaId > 0) {
            Uri newMediaUri = ContentUris.withAppendedId(ItemMediaContract.CONTENT_URI, mediaId);
            getContext().getContentResolver().notifyChange(newMediaUri, null);
            return newMediaUri;
        }

        throw new SQLException("Failed to insert row - media: " + uri);
    }

    // LIST ITEMS
    private Uri insertListItemFromSuggestion(String listId, ContentValues values)
    {
        // Copies one suggestion row into listitems with an INSERT ... SELECT. The item is placed
        // in list listId, SLIBOUGHT is forced to 0, and both timestamps are set to now. Bind order
        // is list id, created, modified, then the suggestion _id taken from values. If no
        // suggestion has that _id, nothing is inserted and the media step below finds no item.
        Long now = Long.valueOf(System.currentTimeMillis());
        dbHelper.getWritableDatabase().execSQL(
                "INSERT INTO listitems " +
                        "(" +
                            "SLISHOPPING_LIST_ID," +
                            "SLITITLE," +
                            "SLIQUANTITY," +
                            "SLIBOUGHT," +
                            "SLIPICTUREURI," +
                            "SLIUNITTYPE," +
                            "SLICREATED," +
                            "SLIMODIFIED," +
                            "SLICATEGORY_ID," +
                            "SLIPRICE," +
                            "SLICOUPON," +
                            "SLICATEGORY_INDEX," +
                            "SLIUNITTYPE_ID," +
                            "SLINOTE" +
                        ") " +
                "SELECT ?," +
                            "SLITITLE," +
                            "SLIQUANTITY," +
                            "0," +
                            "SLIPICTUREURI," +
                            "SLIUNITTYPE," +
                            "?," +
                            "?," +
                            "SLICATEGORY_ID," +
                            "SLIPRICE," +
                            "SLICOUPON," +
                            "SLICATEGORY_INDEX," +
                            "SLIUNITTYPE_ID," +
                            "SLINOTE " +
                "FROM listitemsuggestions WHERE listitemsuggestions._id = ?",
                new String[] { listId, String.valueOf(now), String.valueOf(now), values.getAsString("_id") });

        // media
        linkMediaToListItem(values, listId);
        // execSQL does not report the id of the new row, so no row URI is built here. insert
        // therefore returns null for this URI, and no change notification is sent on this path.
        return null;
    }

    /**
     * Removes the fields that belong only to list items before values are written to
     * listitemsuggestions. The ContentValues passed in is changed in place, so the caller sees it
     * without these keys afterwards.
     */
    private void removeListItemSystemFields(ContentValues values){
        if (values.containsKey("SLICREATED"))
            values.remove("SLICREATED");

        if (values.containsKey("SLIBOUGHT"))
            values.remove("SLIBOUGHT");

        if (values.containsKey("SLISHOPPING_LIST_ID"))
            values.remove("SLISHOPPING_LIST_ID");
    }

    /**
     * Runs after the INSERT in insertListItemFromSuggestion. It finds the item just created by
     * querying this provider with a URI built from the list id and suggestion id and taking the
     * highest listitems._ID. If no row comes back, listItemId stays 0 and no media is touched.
     * values must carry the suggestion _id: getAsLong returns null for a missing key, and unboxing
     * that into a long throws.
     */
    private void linkMediaToListItem(ContentValues values, String listId)
    {
        long suggestionId = values.getAsLong("_id");
        String[] projection = new String[]{"_id"};

        // The cursor is closed in finally, so an exception from getColumnIndexOrThrow does not
        // leave it open.
        Cursor aCursor = query(ListItemUris.buildListItemsForSuggestionUri(Long.parseLong(listId), suggestionId), projection, null, null, "listitems._ID DESC");
        long listItemId = 0;
        try {
            if (aCursor.moveToFirst()) {
                int idColumnIndex = aCursor.getColumnIndexOrThrow("_id");
                listItemId = aCursor.getLong(idColumnIndex);

            }
        } finally {
            aCursor.close();
        }

        if (listItemId > 0)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Two statements run in this order. First, media attached only to the suggestion (no
            // list item yet) is claimed by the new item. Second, media of the suggestion's other
            // items is copied: the copy excludes rows whose item id equals the new item, so rows
            // claimed in the first step are not duplicated. DISTINCT on title, type and URI copies
            // each file once even when several items carry it. Binds are created and modified
            // time, new item id, suggestion id for the new row, then suggestion id and new item id
            // for the filter.
            Long now = Long.valueOf(System.currentTimeMillis());
            //link media to created list item
            db.execSQL("UPDATE media SET " +
                    "MEDSHOPPING_LIST_ITEM_ID" +
                            " = " + listItemId +
                                " WHERE " +
                            "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID" +
                            " = " + suggestionId +
                                " AND " +
                            "MEDSHOPPING_LIST_ITEM_ID" +
                            " IS NULL;"
                );
            // copy media of other list items with this suggestion to the created list item
            db.execSQL(
                    "INSERT INTO media " +
                            "(" +
                            "MEDTITLE" +
                            "," +
                            "MEDTYPE" +
                            "," +
                            "MEDURI" +
                            "," +
                            "MEDCREATED" +
                            "," +
                            "MEDMODIFIED" +
                            "," +
                            "MEDSHOPPING_LIST_ITEM_ID" +
                            "," +
                            "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID" +
                            ")   " +
                            "SELECT DISTINCT " +
                            "MEDTITLE" +
                            "," +
                            "MEDTYPE" +
                            "," +
                            "MEDURI" +
                            "," +
                            "?,?,?,? " +
                            " FROM media WHERE " +
                            "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID" +
                            " = ? " +
                            " AND " +
                            "MEDSHOPPING_LIST_ITEM_ID" +
                            " IS NOT NULL " +
                            " AND " +
                            "MEDSHOPPING_LIST_ITEM_ID" +
                            " <> ?;",
                    new String[]{
                            String.valueOf(now),
                            String.valueOf(now),
                            String.valueOf(listItemId),
                            String.valueOf(suggestionId),
                            String.valueOf(suggestionId),
                            String.valueOf(listItemId)}
            );
        }
    }

    /**
     * listTo is a position, not a list id: it indexes the lists other than listFrom in ascending
     * _id order. With lists 1, 3 and 7 and listFrom 3, the cursor yields 1 and then 7, so listTo 1
     * picks list 7. A position past the end leaves finalListId at 0, and the item stays where it
     * is.
     */
    private void moveListItemToListAt(SQLiteDatabase oSLD, int listFrom, int listTo, int oldListItemID, String stId) {
        Cursor oCursor = oSLD.rawQuery("SELECT lists._id FROM lists WHERE lists._id <> ? ORDER BY lists._id", new String[]{String.valueOf(listFrom)});
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        oCursor.moveToFirst();
        int i = 0;
        int finalListId = 0;
        while (!oCursor.isAfterLast()) {
            if (i == listTo) {
                finalListId = oCursor.getInt(0);
            }
            i++;
            oCursor.moveToNext();
        }

        oCursor.close();
        // 0 is the no-match marker from the position loop. Only SLISHOPPING_LIST_ID changes, so
        // the item keeps its timestamps, bought state and media rows.
        if (finalListId != 0) {
            oSLD.execSQL("UPDATE listitems SET SLISHOPPING_LIST_ID = ? WHERE _id = ?", new String[]{String.valueOf(finalListId), String.valueOf(oldListItemID)});
        }
    }

    /**
     * Mirrors an item's fields into the suggestions table, keyed by title. Nothing happens unless
     * values holds a non-blank SLITITLE. A suggestion whose title matches, ignoring case, is
     * overwritten. Otherwise a positive newSuggestionId selects the row to update, and with 0 a
     * new suggestion is inserted. Example: saving an item titled 'milk' updates a suggestion
     * stored as 'Milk' instead of adding a second one.
     */
    private void updateListItemSuggestion(SQLiteDatabase sld, ContentValues values, long newSuggestionId) {
        if (values.containsKey("SLITITLE")) {
            String stTitle = values.getAsString("SLITITLE");
            if (stTitle != null && !stTitle.trim().isEmpty()) {
                // The system fields are stripped before any write, so listitemsuggestions never
                // gets the list id, bought flag or created time. Because values is the caller's
                // object, the code that runs after this call sees it without those keys.
                removeListItemSystemFields(values);
                if (suggestionExists(sld, stTitle))
                {
                    // The title is bound as a parameter, and every suggestion matching it
                    // case-insensitively is updated, not just one.
                    sld.update("listitemsuggestions", values, "UPPER(SLITITLE) = UPPER(?)", new String[] { String.valueOf(stTitle)});
                }
                else if (newSuggestionId > 0)
                {
                    // newSuggestionId is a long, so only digits are concatenated into the where
                    // clause.
                    sld.update("listitemsuggestions", values, "_id=" + newSuggestionId, null);
                }
                else
                {
                    sld.insert("listitemsuggestions", "SLITITLE", values);
                }
            }
        }
    }

    /**
     * Copies every item of list idFrom into list idTo with one INSERT ... SELECT. Each copy keeps
     * its bought state, bought date and created time, and gets SLIMODIFIED set to now. Bind order
     * is target list, now, source list. Media rows and the suggestions table are not touched.
     */
    private void copyListItemsToList(SQLiteDatabase sld, String idFrom, String idTo){
        Long now = Long.valueOf(System.currentTimeMillis());

        // check preference for setting title
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("FFShoppingListSettings", 0);

        // Reads the preference from the 'FFShoppingListSettings' file; when the key is unset the
        // default false is used.
        if (sharedPreferences.getBoolean("checkbox_preference_append_name_of_list_when_copy_item", false))
        {
            sld.execSQL(
                "INSERT INTO listitems " +
                    "(" +
                        "SLISHOPPING_LIST_ID," +
                        "SLITITLE," +
                        "SLIQUANTITY," +
                        "SLIBOUGHT," +
                        "SLIPICTUREURI," +
                        "SLIUNITTYPE," +
                        "SLICREATED," +
                        "SLIMODIFIED," +
                        "SLICATEGORY_ID," +
                        "SLIPRICE," +
                        "SLICOUPON," +
                        "SLICATEGORY_INDEX," +
                        "SLIUNITTYPE_ID," +
                        "SLIBOUGHTDATE," +
                        "SLINOTE) " +
                "SELECT ?," +
                        "SLITITLE," +
                        "SLIQUANTITY," +
                        "SLIBOUGHT," +
                        "SLIPICTUREURI," +
                        "SLIUNITTYPE," +
                        "SLICREATED," +
                        "?," +
                        "SLICATEGORY_ID," +
                        "SLIPRICE," +
                        "SLICOUPON," +
                        "SLICATEGORY_INDEX," +
                        "SLIUNITTYPE_ID," +
                        "SLIBOUGHTDATE," +
                        "SLINOTE " +
                "FROM listitems WHERE SLISHOPPING_LIST_ID = ?",
                new String[]{ idTo, String.valueOf(now), idFrom }
            );
        }
        else
        {
            sld.execSQL(
                "INSERT INTO listitems " +
                    "(" +
                        "SLISHOPPING_LIST_ID," +
                        "SLITITLE," +
                        "SLIQUANTITY," +
                        "SLIBOUGHT," +
                        "SLIPICTUREURI," +
                        "SLIUNITTYPE," +
                        "SLICREATED," +
                        "SLIMODIFIED," +
                        "SLICATEGORY_ID," +
                        "SLIPRICE," +
                        "SLICOUPON," +
                        "SLICATEGORY_INDEX," +
                        "SLIUNITTYPE_ID," +
                        "SLIBOUGHTDATE," +
                        "SLINOTE) " +
                        "SELECT ?," +
                        "SLITITLE," +
                        "SLIQUANTITY," +
                        "SLIBOUGHT," +
                        "SLIPICTUREURI," +
                        "SLIUNITTYPE," +
                        "SLICREATED," +
                        "?," +
                        "SLICATEGORY_ID," +
                        "SLIPRICE," +
                        "SLICOUPON," +
                        "SLICATEGORY_INDEX," +
                        "SLIUNITTYPE_ID," +
                        "SLIBOUGHTDATE," +
                        "SLINOTE " +
                        "FROM listitems WHERE SLISHOPPING_LIST_ID = ?",
                new String[]{ idTo, String.valueOf(now), idFrom }
            );
        }
    }

    /**
     * Moves one category to position 'to' and shifts the categories between its old and new
     * positions by one to close the gap. 'from' only chooses the direction. The old position is
     * read from the row itself by the subquery, so the shift must run before the row's own CORDER
     * is overwritten. Example, moving down: orders 0 to 4, the category at 1 goes to 3; rows at 2
     * and 3 become 1 and 2, then it takes 3. Moving up from 3 to 1 turns 1 and 2 into 2 and 3.
     */
    private void reorderCategory(SQLiteDatabase sld, String id, String from, String to)
    {
        String reorderQuery = "";
        // Integer.parseInt throws NumberFormatException for text that is not a number or does not
        // fit in an int. from equal to to takes this branch; when the row is already at 'to', no
        // other row matches and the row is rewritten with the same position.
        if (Integer.parseInt(from) <= Integer.parseInt(to))
        {
            reorderQuery = "UPDATE categories SET CORDER = CORDER - 1 WHERE CORDER <= " + to +" AND CORDER > (SELECT CORDER FROM categories WHERE _id = " + id + ")";
        }
        else
        {
            reorderQuery = "UPDATE categories SET CORDER = CORDER + 1 WHERE CORDER >= " + to +" AND CORDER < (SELECT CORDER FROM categories WHERE _id = " + id + ")";
        }

        // The shift runs outside a transaction, so the shift and the write of the moved row below
        // are two separate statements.
        sld.execSQL(reorderQuery);
        // save reordered item
        ContentValues toReorderValues = new ContentValues();

        // CORDER is written from the string 'to', and the row is chosen by the id from the URI.
        toReorderValues.put("CORDER", to);
        sld.update("categories", toReorderValues, "categories._id=" + id, null);
    }

    /**
     * Returns true when any suggestion title equals stTitle ignoring case, using SQLite UPPER,
     * which folds ASCII letters only. The loop visits every matching row and counts a row only if
     * its SLITITLE is non-null.
     */
    private boolean suggestionExists(SQLiteDatabase sld, String stTitle)
    {
        Boolean stok = false;
        Cursor oCursor = sld.rawQuery("SELECT SLITITLE FROM listitemsuggestions WHERE (UPPER(SLITITLE) = UPPER(?))", new String[] { String.valueOf(stTitle)});
        oCursor.moveToFirst();
        while (!oCursor.isAfterLast()) {
            if (!oCursor.isNull(0)) {
                stok = true;
            }
            oCursor.moveToNext();
        }
        oCursor.close();
        return stok;
    }

    /**
     * Fills in missing fields on the copied values: created and modified time now, not bought, and
     * quantity and price from string resources. The created and modified stamps of one row share
     * the same 'now'.
     */
    private Uri insertListItem(Uri uri, ContentValues values, Long now) {
        if (!values.containsKey("SLICREATED"))
            values.put("SLICREATED", now);

        if (!values.containsKey("SLIBOUGHT"))
            values.put("SLIBOUGHT", false);

        if (!values.containsKey("SLIMODIFIED"))
            values.put("SLIMODIFIED", now);

        if (!values.containsKey("SLIQUANTITY"))
            values.put("SLIQUANTITY", this.getContext().getResources().getString(R.string.default_item_quantity));

        if (!values.containsKey("SLIPRICE"))
            values.put("SLIPRICE", this.getContext().getResources().getString(R.string.default_item_price));

        // For lists/#/listitems the list id always comes from URI segment 1 and replaces any value
        // sent by the caller. For plain listitems the caller's SLISHOPPING_LIST_ID is kept, and
        // list 1 is used when none is given. Example: inserting into lists/4/listitems with
        // SLISHOPPING_LIST_ID 9 stores 4.
        if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1) != null)
            values.put("SLISHOPPING_LIST_ID", (String) uri.getPathSegments().get(1));
        else if (values.containsKey("SLISHOPPING_LIST_ID")) ;
        else
            values.put("SLISHOPPING_LIST_ID", 1);

        SQLiteDatabase sld = dbHelper.getWritableDatabase();
        // -1 means the insert failed and leads to the SQLException below; SLITITLE is the
        // null-column hack for an otherwise empty row.
        long listItemId = sld.insert("listitems", "SLITITLE", values);
        if (listItemId > 0) {
            Uri itemUri = ContentUris.withAppendedId(ListItemUris.CONTENT_URI, listItemId);
            getContext().getContentResolver().notifyChange(itemUri, null);
            // This must follow sld.insert, because updateListItemSuggestion strips
            // SLISHOPPING_LIST_ID, SLIBOUGHT and SLICREATED from the same values object.
            // newSuggestionId is 0, so a title that is not already known creates a new suggestion.
            updateListItemSuggestion(sld, values, 0);
            return itemUri;
        }

        throw new SQLException("Failed to insert row - shopping list item " + uri);
    }

    /**
     * Uses the same position lookup as moveListItemToListAt: listTo indexes the lists other than
     * listFrom by ascending _id. It then inserts a copy of item oldListItemID into that list. The
     * copy keeps its bought state, dates and created time, and SLIMODIFIED is set to now. The
     * WHERE requires the item to belong to listFrom, so a wrong pairing copies nothing, and so
     * does a position past the end.
     */
    private void copyListItemToList(SQLiteDatabase oSLD, int listFrom, int listTo, int oldListItemID, String stId) {
        Cursor oCursor = oSLD.rawQuery("SELECT lists._id FROM lists WHERE lists._id <> ? ORDER BY lists._id", new String[]{String.valueOf(listFrom)});
        oCursor.moveToFirst();
        int i = 0;
        int finalListId = 0;
        while (!oCursor.isAfterLast()) {
            if (i == listTo) {
                finalListId = oCursor.getInt(0);
            }
            i++;
            oCursor.moveToNext();
        }

        oCursor.close();
        if (finalListId != 0) {
            // Binds in order: target list id, modification time, source list id, item id. Media
            // rows of the original item are not copied.
            Long now = System.currentTimeMillis();
            oSLD.execSQL("INSERT INTO listitems " +
                        "(" +
                            "SLISHOPPING_LIST_ID," +
                            "SLITITLE," +
                            "SLIQUANTITY," +
                            "SLIBOUGHT," +
                            "SLIPICTUREURI," +
                            "SLIUNITTYPE," +
                            "SLICREATED," +
                            "SLIMODIFIED," +
                            "SLICATEGORY_ID," +
                            "SLIPRICE," +
                            "SLICOUPON," +
                            "SLICATEGORY_INDEX," +
                            "SLIUNITTYPE_ID," +
                            "SLIBOUGHTDATE," +
                            "SLINOTE) " +
                            "SELECT ?," +
                            "SLITITLE," +
                            "SLIQUANTITY," +
                            "SLIBOUGHT," +
                            "SLIPICTUREURI," +
                            "SLIUNITTYPE," +
                            "SLICREATED," +
                            "?," +
                            "SLICATEGORY_ID," +
                            "SLIPRICE," +
                            "SLICOUPON," +
                            "SLICATEGORY_INDEX," +
                            "SLIUNITTYPE_ID," +
                            "SLIBOUGHTDATE," +
                            "SLINOTE " +
                            "FROM listitems WHERE SLISHOPPING_LIST_ID = ? AND _id = ?", new String[]
                            {
                                String.valueOf(finalListId),
                                String.valueOf(now),
                                String.valueOf(listFrom),
                                String.valueOf(oldListItemID)
                            });
        }
    }

    // SUGGESTIONS
    private Uri insertListItemSuggestion(Uri uri, ContentValues values, Long now) {
        // Only SLIMODIFIED, quantity and price get defaults; no created time or bought flag is
        // added to suggestions here. No lookup by title is made on this path; deduplication by
        // title happens in updateListItemSuggestion.
        if (!values.containsKey("SLIMODIFIED"))
            values.put("SLIMODIFIED", now);

        if (!values.containsKey("SLIQUANTITY"))
            values.put("SLIQUANTITY", this.getContext().getResources().getString(R.string.default_item_quantity));

        if (!values.containsKey("SLIPRICE"))
            values.put("SLIPRICE", this.getContext().getResources().getString(R.string.default_item_price));


        SQLiteDatabase sld = dbHelper.getWritableDatabase();
        long suggestionId = sld.insert("listitemsuggestions", "SLITITLE", values);
        if (suggestionId > 0) {
            Uri suggestionUri = ContentUris.withAppendedId(ListItemSuggestionUris.CONTENT_URI, suggestionId);
            getContext().getContentResolver().notifyChange(suggestionUri, null);
            return suggestionUri;
        }

        throw new SQLException("Failed to insert row - shopping list item suggestion for URI: " + uri);
    }

    // UNITTYPES
    private Uri insertUnitType(Uri uri, ContentValues values, Long now) {
        // New unit types are enabled unless the caller says otherwise, and both timestamps default
        // to now.
        if (!values.containsKey("UTCREATED"))
            values.put("UTCREATED", now);

        if (!values.containsKey("UTENABLED"))
            values.put("UTENABLED", true);

        if (!values.containsKey("UTMODIFIED"))
            values.put("UTMODIFIED", now);

        SQLiteDatabase sld = dbHelper.getWritableDatabase();

        long unitId = sld.insert("unittypes", "UTTITLE", values);
        if (unitId > 0) {
            Uri unitUri = ContentUris.withAppendedId(UnitTypeContract.CONTENT_URI, unitId);
            getContext().getContentResolver().notifyChange(unitUri, null);
            return unitUri;
        }

        throw new SQLException("Failed to insert row - unit type: " + uri);
    }

    // CATEGORIES
    private Uri insertCategory(Uri uri, ContentValues values, Long now) {
        // New categories are enabled unless the caller says otherwise. CORDER is stored only if
        // the caller supplies it.
        if (!values.containsKey("CCREATED"))
            values.put("CCREATED", now);
        if (!values.containsKey("CENABLED"))
            values.put("CENABLED", true);
        if (!values.containsKey("CMODIFIED"))
            values.put("CMODIFIED", now);

        SQLiteDatabase sld = dbHelper.getWritableDatabase();
        long categoryID = sld.insert("categories", "CTITLE", values);
        if (categoryID > 0) {
            Uri categoryURI = ContentUris.withAppendedId(CategoryContract.CONTENT_URI, categoryID);
            getContext().getContentResolver().notifyChange(categoryURI, null);
            return categoryURI;
        }

        throw new SQLException("Failed to insert row - category: " + uri);
    }

    // MEMBERS
    private Uri insertMember(Uri uri, ContentValues values, Long now) {
        // insert sends only the plain 'members' URI here, whose path has a single segment, so the
        // list id comes from values, or list 1 when absent.
        if (!values.containsKey("MCREATED"))
            values.put("MCREATED", now);
        if (!values.containsKey("MMODIFIED"))
            values.put("MMODIFIED", now);

        if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1) != null)
            values.put("MSHOPPING_LIST_ID", (String) uri.getPathSegments().get(1));
        else if (values.containsKey("MSHOPPING_LIST_ID")) ;
        else
            values.put("MSHOPPING_LIST_ID", 1);

        SQLiteDatabase sld = dbHelper.getWritableDatabase();
        long memberID = sld.insert("members", "MTITLE", values);
        if (memberID > 0) {
            Uri memberURI = ContentUris.withAppendedId(MemberUris.CONTENT_URI, memberID);
            getContext().getContentResolver().notifyChange(memberURI, null);
            return memberURI;
        }

        throw new SQLException("Failed to insert row - member: " + uri);
    }

    // MY BARCODES
    private Uri insertBarcode(Uri uri, ContentValues values, Long now) {
        // Barcode rows get creation and modification times now when missing; MBCTITLE is the
        // null-column hack.
        if (!values.containsKey("MBCCREATED"))
            values.put("MBCCREATED", now);
        if (!values.containsKey("MBCMODIFIED"))
            values.put("MBCMODIFIED", now);

        SQLiteDatabase sld = dbHelper.getWritableDatabase();
        long barcodeID = sld.insert("mybarcodes", "MBCTITLE", values);
        if (barcodeID > 0) {
            Uri barcodeURI = ContentUris.withAppendedId(BarcodeUris.CONTENT_URI, barcodeID);
            getContext().getContentResolver().notifyChange(barcodeURI, null);
            return barcodeURI;
        }

        throw new SQLException("Failed to insert row - mybarcode: " + uri);
    }

    // SHOPPING LISTS
    private Uri insertShoppingList(Uri uri, ContentValues values, Long now) {
        // SLCOLORISDEFAULT defaults to 1 when the caller sends no value, alongside the two
        // timestamps.
        if (!values.containsKey("SLCREATED"))
            values.put("SLCREATED", now);
        if (!values.containsKey("SLMODIFIED"))
            values.put("SLMODIFIED", now);
        if (!values.containsKey("SLCOLORISDEFAULT"))
            values.put("SLCOLORISDEFAULT", 1);


        SQLiteDatabase sld = dbHelper.getWritableDatabase();
        long shoppingListId = sld.insert("lists", "SLTITLE", values);
        if (shoppingListId > 0) {
            Uri shoppingListUri = ContentUris.withAppendedId(ListsContract.CONTENT_URI, shoppingListId);
            getContext().getContentResolver().notifyChange(shoppingListUri, null);
            return shoppingListUri;
        }

        throw new SQLException("Failed to insert row into shopping list " + uri);
    }

    /**
     * Returns the helper created in onCreate, which is null until onCreate has run.
     */
    public ShoppingListDatabaseHelper getDbHelper(){
        return this.dbHelper;
    }
    /**
     * Id URIs restrict the delete to the id taken from the path and append the caller's where in
     * parentheses, so a clause such as 'a OR b' cannot widen the id filter; whereArgs bind the
     * placeholders of that where. notifyChange runs for the URI as given, even when no rows were
     * removed.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase sld = dbHelper.getWritableDatabase();
        String itemId;
        int count;
        switch (sUriMatcher.match(uri)) {
            // Deletes from lists and then from listitems with the same where and whereArgs. The
            // returned count is that of the listitems delete only.
            case LISTS_URL:
                sld.delete("lists", where, whereArgs);
                count = sld.delete("listitems", where, whereArgs);
                break;
            // Removes the list row and all of its items. count reports only the items, so deleting
            // an empty list returns 0 even though the list row is gone.
            case LIST_ID_URL:
                String listId = uri.getPathSegments().get(1);
                sld.delete("lists", "_id" + "=" + listId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                count = sld.delete("listitems", "SLISHOPPING_LIST_ID" + "=" + listId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case LIST_ID_ITEM_URL:
                // removes the bought items of the list
                String listIdForBoughtItems = uri.getPathSegments().get(1);
                // where and whereArgs from the caller are ignored here. The list id is bound as a
                // parameter, and only rows whose SLIBOUGHT equals '1' are removed.
                count = sld.delete("listitems", "SLISHOPPING_LIST_ID= ?  AND SLIBOUGHT = '1' ", new String[]{listIdForBoughtItems});
                break;
            case LIST_ITEM_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.delete("listitems", "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case LIST_ID_ITEM_ID_URL:
                // Segment 3 is the item id. The list id in segment 1 is not used as a filter, so
                // the item is removed by id alone.
                itemId = uri.getPathSegments().get(3);
                count = sld.delete("listitems", "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case LIST_ITEM_SUGGESTION_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.delete("listitemsuggestions", "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case UNITTYPES_URL:
                count = sld.delete("unittypes", where, whereArgs);
                break;
            case CATEGORIES_URL:
                count = sld.delete("categories", where, whereArgs);
                break;
            case MEMBERS_URL:
                count = sld.delete("members", where, whereArgs);
                break;
            case BARCODES_URL:
                count = sld.delete("mybarcodes", where, whereArgs);
                break;
            case CATEGORY_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.delete("categories", "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case UNITTYPES_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.delete("unittypes", "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case MEMBER_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.delete("members", "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case BARCODES_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.delete("mybarcodes", "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            // media
            case MEDIA_URL:
                count = sld.delete("media", where, whereArgs);
                break;
            case MEDIA_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.delete("media",
                        "_id" +
                                "=" +
                                itemId +
                                (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case MEDIA_FOR_ITEM_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.delete("media",
                        "MEDSHOPPING_LIST_ITEM_ID" +
                                "=" +
                                itemId +
                                (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case MEDIA_FOR_ITEM_SUGGESTION_URL:
                itemId = uri.getPathSegments().get(1);
                // Removes only media of the suggestion that are not attached to any list item.
                // NULLIF maps an empty-string MEDSHOPPING_LIST_ITEM_ID to NULL, so both NULL and
                // '' count as unattached.
                count = sld.delete("media",
                        "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID" +
                                "=" +
                                itemId +
                                " " +
                                " AND " +
                                "NULLIF(" +
                                "MEDSHOPPING_LIST_ITEM_ID" +
                                ", '') IS NULL" +
                                (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            // Removes media tied to both the list item in segment 1 and the suggestion in segment
            // 3.
            case 40:
                itemId = uri.getPathSegments().get(1);
                String suggestionId =  uri.getPathSegments().get(3);
                count = sld.delete("media", "MEDSHOPPING_LIST_ITEM_ID" + "=" + itemId +
                        " AND " +
                        "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID" +
                        "=" +
                        suggestionId +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            default:
                // Action URIs, grouped URIs and title or uid lookups have no delete case and land
                // here.
                throw new IllegalArgumentException("Unknown URI in SLProvider for delete: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a 'vnd.android.cursor.dir' type for collection URIs and a 'vnd.android.cursor.item'
     * type for single rows, including the title and uid lookups. Action URIs, grouped URIs, empty
     * lists, media-for-item URIs and listitem title lookups have no case and throw like unknown
     * URIs.
     */
    public String getType(Uri uri) {
        String returnType = null;
        switch (sUriMatcher.match(uri)) {
            case LIST_ID_URL:
            case LIST_TITLE_URL:
                returnType = "vnd.android.cursor.item/vnd.ixtavel.shoppinglist";
                break;
            case LISTS_URL:
                returnType = "vnd.android.cursor.dir/vnd.ixtavel.shoppinglist";
                break;
            case LIST_ID_ITEM_URL:
            case LIST_ITEMS_URL:
                returnType = "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistitems";
                break;
            case LIST_ID_ITEM_ID_URL:
            case LIST_ITEM_ID_URL:
                returnType = "vnd.android.cursor.item/vnd.ixtavel.shoppinglistitems";
                break;
            case LIST_ITEM_SUGGESTION_ID_URL:
            case LIST_ITEM_SUGGESTION_TITLE_URL:
                returnType = "vnd.android.cursor.item/vnd.ixtavel.shoppinglistitemsuggestions";
                break;
            case LIST_ITEM_SUGGESTIONS_URL:
                returnType = "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistitemsuggestions";
                break;
            case CATEGORIES_URL:
                returnType = "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistcategories";
                break;
            case CATEGORY_ID_URL:
            case CATEGORY_TITLE_URL:
                returnType = "vnd.android.cursor.item/vnd.ixtavel.shoppinglistcategories";
                break;
            case MEMBERS_URL:
            case LIST_ID_MEMBER_URL:
                returnType = "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistmembers";
                break;
            case MEMBER_ID_URL:
            case MEMBER_UID_URL:
                returnType = "vnd.android.cursor.item/vnd.ixtavel.shoppinglistmembers";
                break;
            case UNITTYPES_URL:
                returnType = "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistunittypes";
                break;
            case UNITTYPES_ID_URL:
            case UNITTYPE_TITLE_URL:
                returnType = "vnd.android.cursor.item/vnd.ixtavel.shoppinglistunittypes";
                break;
            case BARCODES_URL:
                returnType = "vnd.android.cursor.dir/vnd.ixtavel.shoppinglistmybarcodes";
                break;
            case BARCODES_ID_URL:
            case BARCODES_UID_URL:
                returnType = "vnd.android.cursor.item/vnd.ixtavel.shoppinglistmybarcodes";
                break;
            // media
            case MEDIA_URL:
                returnType = "vnd.android.cursor.dir/vnd.ixtavel.media";
                break;
            case MEDIA_ID_URL:
                returnType = "vnd.android.cursor.item/vnd.ixtavel.media";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI in GetType of Provider for URI: " + uri);
        }
        return returnType;
    }

    /**
     * Works on a copy of values, or on an empty ContentValues when values is null, so defaults and
     * stripped fields never reach the caller's object. One 'now' is shared by the helpers, so a
     * row's created and modified stamps match. Only the URIs tested here create rows; anything
     * else throws IllegalArgumentException.
     */
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues sl;
        if (values != null)
            sl = new ContentValues(values);
        else
            sl = new ContentValues();
        Uri uriResult = null;
        Long now = Long.valueOf(System.currentTimeMillis());
        if (sUriMatcher.match(uri) == LISTS_URL)
            uriResult = insertShoppingList(uri, sl, now);
        else if (sUriMatcher.match(uri) == LIST_ITEMS_URL || sUriMatcher.match(uri) == LIST_ID_ITEM_URL) {
            uriResult = insertListItem(uri, sl, now);
        } else if (sUriMatcher.match(uri) == CATEGORIES_URL) {
            uriResult = insertCategory(uri, sl, now);
        } else if (sUriMatcher.match(uri) == UNITTYPES_URL) {
            uriResult = insertUnitType(uri, sl, now);
        } else if (sUriMatcher.match(uri) == MEMBERS_URL) {
            uriResult = insertMember(uri, sl, now);
        } else if (sUriMatcher.match(uri) == BARCODES_URL) {
            uriResult = insertBarcode(uri, sl, now);
        } else if (sUriMatcher.match(uri) == LIST_ITEM_SUGGESTION_ID_URL) {
            // For listitemsuggestions/# the numeric segment is the target list id, not a
            // suggestion id; the suggestion to copy is identified by _id in values. This branch
            // returns null.
            uriResult = insertListItemFromSuggestion(uri.getPathSegments().get(1), sl);
        } else if (sUriMatcher.match(uri) == LIST_ITEM_SUGGESTIONS_URL) {
            uriResult = insertListItemSuggestion(uri, sl, now);
        } else if (sUriMatcher.match(uri) == MEDIA_URL) {
            uriResult = insertMedia(uri, sl, now);
        } else if (sUriMatcher.match(uri) == MEDIA_FOR_ITEM_URL) {
            // A MEDSHOPPING_LIST_ITEM_ID given in values takes precedence over the URI. Otherwise
            // segment 1 is stored as a string.
            if (!sl.containsKey("MEDSHOPPING_LIST_ITEM_ID"))
                sl.put("MEDSHOPPING_LIST_ITEM_ID", (String) uri.getPathSegments().get(1));
            uriResult = insertMedia(uri, sl, now);
        } else if (sUriMatcher.match(uri) == MEDIA_FOR_ITEM_SUGGESTION_URL) {
            // A MEDSHOPPING_LIST_ITEM_SUGGESTION_ID given in values takes precedence over the URI.
            // Otherwise segment 1 is stored.
            if (!sl.containsKey("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID"))
                sl.put("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", (String) uri.getPathSegments().get(1));
            uriResult = insertMedia(uri, sl, now);
        } else
            throw new IllegalArgumentException("Unknown URI for insert in provider " + uri);
        return uriResult;
    }

    /**
     * Only builds the helper. SQLiteOpenHelper opens the database the first time
     * getReadableDatabase or getWritableDatabase is called. Returning true reports a successful
     * load to the platform.
     */
    public boolean onCreate() {
        dbHelper = new ShoppingListDatabaseHelper(getContext());
        return true;
    }

    /**
     * Configures one SQLiteQueryBuilder per match code: tables or joins, a projection map, and
     * either a where appended from URI segments or a replacement selection with bound arguments.
     * Title and uid lookups overwrite the caller's selection and selectionArgs instead of
     * combining with them. The four grouped URIs run raw SQL instead. The cursor is registered on
     * the requested URI, so a notifyChange on it from the write methods reaches the cursor's
     * observers.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder oSQL = new SQLiteQueryBuilder();
        String groupBy = null;
        String rawSelect = null;

        switch (sUriMatcher.match(uri)) {
            case LISTS_URL:
                oSQL.setTables("lists");
                oSQL.setProjectionMap(listsProjectionMap);
                break;
            case LIST_ID_URL:
                oSQL.setTables("lists");
                oSQL.setProjectionMap(listsProjectionMap);
                // appendWhere is ANDed with any selection from the caller. The id is spliced from
                // a '#' segment, which holds only digits.
                oSQL.appendWhere("_id" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case LIST_TITLE_URL:
                oSQL.setTables("lists");
                oSQL.setProjectionMap(listsProjectionMap);
                // The caller's selection is replaced, and the list title must match exactly, case
                // included, unlike the category, unit type and suggestion title lookups.
                selection = "SLTITLE=?";
                selectionArgs = new String[]{(String) uri.getPathSegments().get(2)};
                break;
            case LIST_ITEMS_URL:
                // The comma join with lists is tied to the items by the appended where. categories
                // and unittypes are LEFT JOINed, so items with no category or unit still appear,
                // with those columns null.
                oSQL.setTables("lists,listitems LEFT JOIN categories ON listitems.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitems.SLIUNITTYPE_ID = unittypes._id");
                oSQL.appendWhere("listitems.SLISHOPPING_LIST_ID=lists._id");
                oSQL.setProjectionMap(listItemsProjectionMap);
                break;
            case LIST_ITEM_ID_URL:
                // This single-item query joins lists and unittypes only, so a projection here must
                // stay within columns of those tables and listitems.
                oSQL.setTables("lists INNER JOIN listitems ON (" + "lists" + "." + "_id" +
                        " = " +
                        "listitems" + "." + "SLISHOPPING_LIST_ID" +
                        ")" +
                        " LEFT JOIN unittypes ON listitems.SLIUNITTYPE_ID = unittypes._id");
                oSQL.setProjectionMap(listItemsProjectionMap);
                oSQL.appendWhere("listitems._id" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case CATEGORIES_URL:
                oSQL.setTables("categories");
                oSQL.setProjectionMap(categoriesProjectionMap);
                break;
            case CATEGORY_ID_URL:
                oSQL.setTables("categories");
                oSQL.setProjectionMap(categoriesProjectionMap);
                oSQL.appendWhere("_id" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case CATEGORY_TITLE_URL:
                oSQL.setTables("categories");
                oSQL.setProjectionMap(categoriesProjectionMap);
                // Matches the category title ignoring case and replaces the caller's selection.
                selection = "UPPER(CTITLE) = UPPER(?)";
                selectionArgs = new String[]{(String) uri.getPathSegments().get(2)};
                break;
            case LIST_ID_ITEM_URL:
                oSQL.setTables("lists,listitems LEFT JOIN categories ON listitems.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitems.SLIUNITTYPE_ID = unittypes._id");
                oSQL.setProjectionMap(listItemsProjectionMap);
                // Both the join condition and the list filter go through appendWhere, so a caller
                // selection is ANDed on top of them.
                oSQL.appendWhere("lists" + "." + "_id" +
                        " = " + "listitems" + "." + "SLISHOPPING_LIST_ID" +
                        " AND " +
                        "SLISHOPPING_LIST_ID" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case LIST_ID_ITEM_ID_URL:
                oSQL.setTables("lists,listitems LEFT JOIN categories ON listitems.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitems.SLIUNITTYPE_ID = unittypes._id");
                oSQL.setProjectionMap(listItemsProjectionMap);
                oSQL.appendWhere("lists" + "." + "_id" +
                        " = " + "listitems" + "." + "SLISHOPPING_LIST_ID" +
                        " AND " + "SLISHOPPING_LIST_ID" + "=" + (String) uri.getPathSegments().get(1) +
                        " AND " + "listitems._id=" + (String) uri.getPathSegments().get(3));
                break;
            case LIST_ID_ITEM_TITLE_URL:
                // Finds an item by list id (segment 1) and title (segment 3), ignoring case; no
                // categories or unittypes join is made here.
                oSQL.setTables("lists INNER JOIN listitems ON (" + "lists" + "." + "_id" +
                        " = " + "listitems" + "." + "SLISHOPPING_LIST_ID" + ")");
                oSQL.setProjectionMap(listItemsProjectionMap);
                selection = "SLISHOPPING_LIST_ID" + "=?" +
                        " AND " + "UPPER(" + "SLITITLE" + ")" +  "=UPPER(?)";
                selectionArgs = new String[] {(String) uri.getPathSegments().get(1), (String) uri.getPathSegments().get(3)};
                break;
            case LIST_ITEM_SUGGESTIONS_URL:
                oSQL.setTables("listitemsuggestions LEFT JOIN categories ON listitemsuggestions.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitemsuggestions.SLIUNITTYPE_ID = unittypes._id");
                oSQL.setProjectionMap(listItemSuggestionsProjectionMap);
                break;
            case LIST_ITEM_SUGGESTION_ID_URL:
                oSQL.setTables("listitemsuggestions LEFT JOIN categories ON listitemsuggestions.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitemsuggestions.SLIUNITTYPE_ID = unittypes._id");
                oSQL.setProjectionMap(listItemSuggestionsProjectionMap);
                // The id filter is qualified with listitemsuggestions because the joined
                // categories and unittypes tables also have _id.
                oSQL.appendWhere("listitemsuggestions" + "." + "_id" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case LIST_ITEM_SUGGESTION_TITLE_URL:
                oSQL.setTables("listitemsuggestions LEFT JOIN categories ON listitemsuggestions.SLICATEGORY_ID = categories._id LEFT JOIN unittypes ON listitemsuggestions.SLIUNITTYPE_ID = unittypes._id");
                oSQL.setProjectionMap(listItemSuggestionsProjectionMap);
                // Suggestion lookup by title, ignoring case; it replaces the caller's selection.
                selection = "(" + "UPPER(" + "SLITITLE" + ")" + " = UPPER(?))";
                selectionArgs = new String[]{(String) uri.getPathSegments().get(2)};
                break;
            case EMPTY_LISTS_URL:
                oSQL.setTables("lists");
                oSQL.setProjectionMap(listsProjectionMap);
                // Lists with no items: the subquery collects each list id that appears in at least
                // one listitems row.
                oSQL.appendWhere("_id" + " NOT IN " + "(SELECT DISTINCT " + "SLISHOPPING_LIST_ID" + " FROM listitems)");
                break;
            case MEMBERS_URL:
                oSQL.setTables("members");
                oSQL.setProjectionMap(membersProjectionMap);
                break;
            case MEMBER_ID_URL:
                oSQL.setTables("members");
                oSQL.setProjectionMap(membersProjectionMap);
                oSQL.appendWhere("_id" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case MEMBER_UID_URL:
                oSQL.setTables("members");
                oSQL.setProjectionMap(membersProjectionMap);
                selection = "MUNIQUEIDENT" + "=?";
                selectionArgs = new String[]{(String) uri.getPathSegments().get(2)};
                break;
            case LIST_ID_MEMBER_URL:
                oSQL.setTables("members," + "lists");
                oSQL.setProjectionMap(membersProjectionMap);
                // Restricts to members of the list in segment 1; the comma join with lists is tied
                // by the same appended where.
                oSQL.appendWhere("lists" + "." + "_id" +
                        " = " + "members" + "." + "MSHOPPING_LIST_ID" +
                        " AND " + "MSHOPPING_LIST_ID" + "=" + (String) uri.getPathSegments().get(1)
                );
                break;
            case LIST_ITEMS_GROUPED_BOUGHT_URL:
                // In the raw-SQL branches oSQL and the caller's arguments are cleared, because the
                // statement in rawSelect runs directly below. This one returns one row per
                // SLIBOUGHT value with its item count for the list bound from segment 2. A list
                // with no items still gives one row, with SLIBOUGHT NULL and count 0, through the
                // LEFT JOIN.
                sortOrder = null;
                groupBy = null;
                selection = null;
                oSQL = null;
                projection = null;

                selectionArgs = null;
                rawSelect =
                        "SELECT lists.SLTITLE, listitems.SLIBOUGHT, count(listitems._id) " +
                                "FROM lists " +
                                "left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID " +
                                "where lists._id = ? " +
                                "group by lists.SLTITLE, listitems.SLIBOUGHT " +
                                "order by lists.SLTITLE";
                break;
            case LIST_ITEMS_GROUPED_URL:
                // Summarises one list. The subquery takes at most 15 of its items, so count(b._id)
                // is at most 15. The titles are joined with commas into SLITEMS and with spaces
                // into SLITEMSFORADD, each cut to its first 300 characters. Example: a list of 20
                // items reports 15. Both placeholders take the same list id, and a list without
                // items yields count 0 with NULL titles.
                sortOrder = null;
                groupBy = null;
                selection = null;
                oSQL = null;
                projection = null;

                selectionArgs = null;
                rawSelect =
                        "SELECT lists.SLTITLE, " +
                                "count(b._id), " +
                                "substr(GROUP_CONCAT(b.SLITITLE),1, 300) as SLITEMS, " +
                                "substr(GROUP_CONCAT(b.SLITITLE, ' '),1, 300) as SLITEMSFORADD " +
                                "FROM lists " +
                                "left join " +
                                "(" +
                                "select listitems.* " +
                                "from lists " +
                                "left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID where lists._id = ? limit 15" +
                                ") as b  " +
                                "on lists._id = b.SLISHOPPING_LIST_ID " +
                                "where lists._id = ? " +
                                "group by lists.SLTITLE";

                break;
            case LIST_ITEMS_MARKED_GROUPED_URL:
                // The same summary, limited to items with slibought = 1. The path has an extra
                // 'marked' segment, so the list id is read from segment 3.
                sortOrder = null;
                groupBy = null;
                selection = null;
                oSQL = null;
                projection = null;

                selectionArgs = null;
                rawSelect =
                        "SELECT lists.SLTITLE, " +
                                "count(b._id), " +
                                "substr(GROUP_CONCAT(b.SLITITLE),1, 300) as SLITEMS, " +
                                "substr(GROUP_CONCAT(b.SLITITLE, ' '),1, 300) as SLITEMSFORADD " +
                                "FROM lists " +
                                "left join " +
                                "(" +
                                "select listitems.* " +
                                "from lists " +
                                "left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID where lists._id = ? and listitems.slibought = 1 limit 15" +
                                ") as b  " +
                                "on lists._id = b.SLISHOPPING_LIST_ID " +
                                "where lists._id = ? " +
                                "group by lists.SLTITLE";

                break;
            case LIST_ITEMS_NONMARKED_GROUPED_URL:
                // The same summary, limited to items with slibought = 0, again with the list id
                // from segment 3.
                sortOrder = null;
                groupBy = null;
                selection = null;
                oSQL = null;
                projection = null;

                selectionArgs = null;
                rawSelect =
                        "SELECT lists.SLTITLE, " +
                                "count(b._id), " +
                                "substr(GROUP_CONCAT(b.SLITITLE),1, 300) as SLITEMS, " +
                                "substr(GROUP_CONCAT(b.SLITITLE, ' '),1, 300) as SLITEMSFORADD " +
                                "FROM lists " +
                                "left join " +
                                "(" +
                                "select listitems.* " +
                                "from lists " +
                                "left join listitems on lists._id = listitems.SLISHOPPING_LIST_ID where lists._id = ? and listitems.slibought = 0 limit 15" +
                                ") as b  " +
                                "on lists._id = b.SLISHOPPING_LIST_ID " +
                                "where lists._id = ? " +
                                "group by lists.SLTITLE";

                break;
            case UNITTYPES_URL:
                oSQL.setTables("unittypes");
                oSQL.setProjectionMap(unitTypesProjectionMap);
                break;
            case UNITTYPES_ID_URL:
                oSQL.setTables("unittypes");
                oSQL.setProjectionMap(unitTypesProjectionMap);
                oSQL.appendWhere("_id" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case UNITTYPE_TITLE_URL:
                oSQL.setTables("unittypes");
                oSQL.setProjectionMap(unitTypesProjectionMap);
                // Unit type lookup by title, ignoring case; it replaces the caller's selection.
                selection = "UPPER(" + "UTTITLE" + ") = UPPER(?)";
                selectionArgs = new String[]{(String) uri.getPathSegments().get(2)};
                break;
            case BARCODES_URL:
                oSQL.setTables("mybarcodes");
                oSQL.setProjectionMap(barcodesProjectionMap);
                break;
            case BARCODES_ID_URL:
                oSQL.setTables("mybarcodes");
                oSQL.setProjectionMap(barcodesProjectionMap);
                oSQL.appendWhere("_id" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case BARCODES_UID_URL:
                oSQL.setTables("mybarcodes");
                oSQL.setProjectionMap(barcodesProjectionMap);
                // Barcode lookup by MBCUNIQUEIDENT, exact match, bound as a parameter.
                selection = "MBCUNIQUEIDENT" + "=?";
                selectionArgs = new String[]{(String) uri.getPathSegments().get(2)};
                break;
            //media
            case MEDIA_URL:
                oSQL.setTables("media");
                oSQL.setProjectionMap(mediaProjectionMap);
                break;
            case MEDIA_ID_URL:
                // A single media row with the title of its list, reached through listitems. The
                // LEFT JOINs keep media that have no list item, with SLTITLE null.
                oSQL.setTables("media LEFT JOIN listitems ON (media.MEDSHOPPING_LIST_ITEM_ID = listitems._id) LEFT JOIN lists ON (listitems.SLISHOPPING_LIST_ID = lists._id)");
                oSQL.setProjectionMap(mediaProjectionMap);
                oSQL.appendWhere("media._id" + "=" + (String) uri.getPathSegments().get(1));
                break;
            case MEDIA_FOR_ITEM_URL:
            case MEDIA_FOR_ITEM_SUGGESTION_URL:
                // Both codes share this case and match the URI again to pick a branch. Item media
                // are read from media alone, while suggestion media also join listitems and lists
                // so that SLTITLE can be selected.
                if (sUriMatcher.match(uri) == MEDIA_FOR_ITEM_URL) {
                    oSQL.setTables("media");
                    oSQL.setProjectionMap(mediaProjectionMap);
                    oSQL.appendWhere("MEDSHOPPING_LIST_ITEM_ID" + "=" + (String) uri.getPathSegments().get(1));
                } else {
                    oSQL.setTables("media LEFT JOIN listitems ON (media.MEDSHOPPING_LIST_ITEM_ID = listitems._id)  LEFT JOIN lists ON (listitems.SLISHOPPING_LIST_ID = lists._id)");
                    oSQL.setProjectionMap(mediaProjectionMap);
                    oSQL.appendWhere("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID" + "=" + (String) uri.getPathSegments().get(1));
                }
                break;
            case LIST_ID_FROM_ITEM_SUGGESTION_ID_URL:
                // Joins items to suggestions by title, ignoring case, to find the items in the
                // list from segment 2 whose title equals that of the suggestion from segment 4.
                // With no sortOrder it falls to the default SLCREATED DESC order.
                oSQL.setTables("lists" +
                        " INNER JOIN " +
                        "listitems" +
                        " ON (" + "lists" + "." + "_id" + " = " + "listitems" + "." + "SLISHOPPING_LIST_ID" + ")" +
                        " INNER JOIN " +
                        "listitemsuggestions" +
                        " ON " +
                        "(" +
                        "UPPER(" + "listitemsuggestions" + "." + "SLITITLE" + ")" +
                        " = " +
                        "UPPER(" + "listitems" + "." + "SLITITLE" + ")" +
                        ")");
                oSQL.setProjectionMap(listItemsProjectionMap);
                selection = "SLISHOPPING_LIST_ID" + "=?" +
                        " AND " + "listitemsuggestions" + "." + "_id" + "=?";
                selectionArgs = new String[] {(String) uri.getPathSegments().get(2), (String) uri.getPathSegments().get(4)};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI in query of Provider for URI: " + uri);
        }
        String orderBy;
        // A sortOrder from the caller is used as given; the defaults below apply only when it is
        // empty. Categories list CNONCATEGORY rows first and then titles in case-insensitive
        // order. Unit types list the default unit first and then by id.
        if (TextUtils.isEmpty(sortOrder)) {
            switch (sUriMatcher.match(uri)) {
                case EMPTY_LISTS_URL:
                case LISTS_URL:
                case LIST_ITEMS_GROUPED_URL:
                case LIST_ITEMS_MARKED_GROUPED_URL:
                case LIST_ITEMS_NONMARKED_GROUPED_URL:
                case LIST_ITEMS_GROUPED_BOUGHT_URL:
                    orderBy = "SLCREATED" + " DESC";
                    break;
                case LIST_ID_URL:
                    orderBy = "SLCREATED" + " DESC";
                    break;
                case LIST_ITEMS_URL:
                    orderBy = "listitems" + "." + "SLICREATED" + " DESC";
                    ;
                    break;
                case LIST_ID_ITEM_URL:
                case LIST_ID_ITEM_ID_URL:
                case LIST_ITEM_ID_URL:
                    orderBy = "listitems" + "." + "SLICREATED" + " DESC";
                    break;
                case LIST_ITEM_SUGGESTIONS_URL:
                case LIST_ITEM_SUGGESTION_ID_URL:
                case LIST_ITEM_SUGGESTION_TITLE_URL:
                    orderBy = "SLIMODIFIED" + " DESC";
                    break;
                case CATEGORIES_URL:
                case CATEGORY_ID_URL:
                case CATEGORY_TITLE_URL:
                    orderBy = "CNONCATEGORY DESC, UPPER(categories.CTITLE) ASC";
                    break;
                case MEMBERS_URL:
                case MEMBER_ID_URL:
                case LIST_ID_MEMBER_URL:
                case MEMBER_UID_URL:
                    orderBy = "members.MTITLE ASC";
                    break;
                case UNITTYPES_URL:
                case UNITTYPES_ID_URL:
                case UNITTYPE_TITLE_URL:
                    orderBy = "UTDEFAULT DESC,unittypes._ID ASC";
                    break;
                case BARCODES_URL:
                case BARCODES_ID_URL:
                case BARCODES_UID_URL:
                    orderBy = "mybarcodes.MBCTITLE ASC";
                    break;
                case MEDIA_URL:
                case MEDIA_FOR_ITEM_URL:
                case MEDIA_ID_URL:
                case MEDIA_FOR_ITEM_SUGGESTION_URL:
                    orderBy = "MEDTITLE";
                    break;
                case LIST_ID_FROM_ITEM_SUGGESTION_ID_URL:
                default:
                    orderBy = "SLCREATED" + " DESC";
                    break;
            }
        } else
            orderBy = sortOrder;

        Cursor c;
        // Reads go through the readable database. Each raw branch binds the list id from the
        // segment position of its pattern: 2 for allitemsgrouped and allitemsgroupedbought, and 3
        // for the marked and nonmarked forms.
        SQLiteDatabase sld = dbHelper.getReadableDatabase();
        if (sUriMatcher.match(uri) == LIST_ITEMS_GROUPED_URL) {

            c = sld.rawQuery(
                    rawSelect,
                    new String[]{(String) uri.getPathSegments().get(2), (String) uri.getPathSegments().get(2)});
        } else if (sUriMatcher.match(uri) == LIST_ITEMS_GROUPED_BOUGHT_URL){
            c = sld.rawQuery(
                    rawSelect,
                    new String[]{(String) uri.getPathSegments().get(2)});
        } else if (sUriMatcher.match(uri) == LIST_ITEMS_MARKED_GROUPED_URL
                   || sUriMatcher.match(uri) == LIST_ITEMS_NONMARKED_GROUPED_URL){
            c = sld.rawQuery(
                    rawSelect,
                    new String[]{(String) uri.getPathSegments().get(3), (String) uri.getPathSegments().get(3)});
        } else
        {
            // groupBy stays null for every builder-based case, and no HAVING clause is passed.
            c = oSQL.query(sld, projection, selection, selectionArgs, groupBy, null, orderBy);
        }

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Like delete, id URIs restrict the update to the id from the path and AND the caller's where
     * in parentheses. Updates of list items set SLILASTMODIFIEDBY to NULL unless the caller
     * supplies it, and single-item updates then mirror the fields into the suggestions table. The
     * values object is the caller's own and is changed here. Action URIs run helper SQL and always
     * return 1.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase sld = dbHelper.getWritableDatabase();

        String itemId;
        switch (sUriMatcher.match(uri)) {
            case LISTS_URL:
                count = sld.update("lists", values, where, whereArgs);
                break;
            case LIST_ID_URL:
                String listId = uri.getPathSegments().get(1);
                count = sld.update("lists", values, "_id" + "=" + listId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case LIST_ID_ITEM_ID_URL:
                // Without a caller value, SLILASTMODIFIEDBY is written as NULL, so an edit through
                // this path clears any earlier value.
                if (!values.containsKey("SLILASTMODIFIEDBY"))
                    values.putNull("SLILASTMODIFIEDBY");
                itemId = uri.getPathSegments().get(3);
                count = sld.update(
                        "listitems",
                        values,
                        "listitems" + "." + "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs
                );

                // Mirroring runs only when an item row changed. SLILASTMODIFIEDBY is removed first
                // so it is not written to listitemsuggestions, and updateListItemSuggestion then
                // strips the system fields from the same values.
                if (count > 0) {
                    values.remove("SLILASTMODIFIEDBY");
                    updateListItemSuggestion(sld, values, 0);
                }
                break;
            case LIST_ITEM_ID_URL:
                if (!values.containsKey("SLILASTMODIFIEDBY"))
                    values.putNull("SLILASTMODIFIEDBY");

                itemId = uri.getPathSegments().get(1);

                count = sld.update("listitems", values, "listitems" + "." + "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                if (count > 0) {
                    values.remove("SLILASTMODIFIEDBY");
                    updateListItemSuggestion(sld, values, 0);
                }
                break;
            case LIST_ITEMS_URL:
                if (!values.containsKey("SLILASTMODIFIEDBY"))
                    values.putNull("SLILASTMODIFIEDBY");

                // Bulk update with the caller's where; unlike the single-item cases, nothing is
                // mirrored into suggestions.
                count = sld.update("listitems", values, where, whereArgs);
                break;
            case LIST_ITEM_SUGGESTION_ID_URL:
                // parseId reads the last path segment as the suggestion id. The row is updated by
                // title match when one exists, otherwise by this id. count is fixed at 1, even
                // when a blank or missing SLITITLE means nothing is written.
                long id = ContentUris.parseId(uri);
                updateListItemSuggestion(sld, values, id);
                count = 1;
                break;
            case CATEGORIES_URL:
                count = sld.update("categories", values, where, whereArgs);
                break;
            case CATEGORY_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.update("categories", values, "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case UNITTYPES_URL:
                count = sld.update("unittypes", values, where, whereArgs);
                break;
            case UNITTYPES_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.update("unittypes", values, "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case MEMBERS_URL:
                count = sld.update("members", values, where, whereArgs);
                break;
            case MEMBER_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.update("members", values, "members" + "." + "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case BARCODES_URL:
                count = sld.update("mybarcodes", values, where, whereArgs);
                break;
            case BARCODES_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.update("mybarcodes", values, "mybarcodes" + "." + "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case MEDIA_URL:
                count = sld.update("media", values, where, whereArgs);
                break;
            case MEDIA_ID_URL:
                itemId = uri.getPathSegments().get(1);
                count = sld.update("media", values, "_id" + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case CATEGORY_REORDER_URL:
                // Segments of categoriesreorder/#/#/#: 1 is the category id, 2 the old position
                // and 3 the new position.
                String to =  uri.getPathSegments().get(3);
                String from = uri.getPathSegments().get(2);
                itemId = uri.getPathSegments().get(1);
                reorderCategory(sld, itemId, from, to);
                count = 1;
                break;
            case LIST_ITEM_COPY_URL:
                String stFromId = uri.getPathSegments().get(1);
                String stToId = uri.getPathSegments().get(2);
                itemId = uri.getPathSegments().get(3);
                String stIgnore = uri.getPathSegments().get(4);
                copyListItemToList(sld, Integer.valueOf(stFromId).intValue(), Integer.valueOf(stToId).intValue(), Integer.valueOf(itemId).intValue(), stIgnore);
                count = 1;
                break;
            case LIST_ITEM_MOVE_TO_LIST_URL:
                // listitemsmove uses the same segment layout as listitemscopy, and
                // moveListItemToListAt resolves the target position the same way.
                stFromId = uri.getPathSegments().get(1);
                stToId = uri.getPathSegments().get(2);
                itemId = uri.getPathSegments().get(3);
                stIgnore = uri.getPathSegments().get(4);
                moveListItemToListAt(sld, Integer.valueOf(stFromId).intValue(), Integer.valueOf(stToId).intValue(), Integer.valueOf(itemId).intValue(), stIgnore);
                count = 1;
                break;
            case LIST_ITEM_BOUGHT_ID_URL:
                ContentValues sl = new ContentValues();
                // Both the bought and unbought cases stamp SLIBOUGHTDATE with the current time and
                // clear SLILASTMODIFIEDBY. The caller's values and where are not used; only the
                // item id from segment 1 is.
                sl.put("SLIBOUGHT", true);
                sl.put("SLIBOUGHTDATE", Long.valueOf(System.currentTimeMillis()));
                sl.putNull("SLILASTMODIFIEDBY");

                count = sld.update("listitems", sl, "listitems" + "." + "_id" + "=" + Integer.valueOf((String) uri.getPathSegments().get(1)), whereArgs);
                break;
            case LIST_ITEM_UNBOUGHT_ID_URL:
                sl = new ContentValues();
                sl.put("SLIBOUGHT", false);
                sl.put("SLIBOUGHTDATE", Long.valueOf(System.currentTimeMillis()));
                sl.putNull("SLILASTMODIFIEDBY");

                count = sld.update("listitems", sl, "listitems" + "." + "_id" + "=" + Integer.valueOf((String) uri.getPathSegments().get(1)), whereArgs);
                break;
            case LIST_ITEM_COPY_ALL_URL:
                // Segments of lists/copyallitems/#/#: 2 is the source list id and 3 the target
                // list id, which here is an id, not a position.
                String idFrom = uri.getPathSegments().get(2);
                String idTo = uri.getPathSegments().get(3);

                copyListItemsToList(sld, idFrom, idTo);

                count = 1;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI in update: " + uri);
        }
        // Sent for the URI as given after every branch that returns, including those that changed
        // no rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
