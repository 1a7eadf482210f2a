/*
 * Exposes URIs for lists, an empty path derived from the main URI, and a summary view. Builders
 * cover per-list item queries and copying all items between lists.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Lists table contract
 */
public final class ListsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ixtavel.provider.ShoppingList/lists");
    public static final Uri EMPTY_URI = CONTENT_URI.buildUpon().appendPath("empty").build();
    public static final Uri SUMMARY_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/listsswithsummaryattributes");

    public static Uri buildListItemsUri(long listId) {
        // The id comes first, then the literal: list 5 gives .../lists/5/listitems.
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(listId)).
                appendPath("listitems").build();
    } // buildListItemsUri

    public static Uri buildAllItemsGroupedBoughtUri(long listId) {
        // Here the literal comes before the id: list 5 gives .../lists/allitemsgroupedbought/5.
        return CONTENT_URI.buildUpon().appendPath("allitemsgroupedbought").
                appendPath(String.valueOf(listId)).build();
    } // buildAllItemsGroupedBoughtUri

    public static Uri buildCopyAllItemsUri(long fromListId, long toListId) {
        // The source id comes before the destination id: copying list 2 into list 9 gives
        // .../lists/copyallitems/2/9.
        return CONTENT_URI.buildUpon().appendPath("copyallitems").
                appendPath(String.valueOf(fromListId)).appendPath(String.valueOf(toListId)).build();
    } // buildCopyAllItemsUri

} // ListsContract
