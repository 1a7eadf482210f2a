/*
 * Exposes URIs for list items and, each on its own path, for copy, move, bought and unbought
 * operations on them. A builder finds an item by list and title.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * List items table contract
 */
public final class ListItemsContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/listitems");
    public static final Uri COPY_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/listitemscopy");
    public static final Uri MOVE_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/listitemsmove");
    public static final Uri BOUGHT_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/listitemsbought");
    public static final Uri UNBOUGHT_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/listitemsunbought");

    /**
     * The list id comes before the literal segment: list 7 with title Milk gives
     * .../listitems/7/title/Milk, and the title is encoded.
     */
    public static Uri buildListTitleUri(long listId, String title) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(listId)).appendPath("title")
                .appendPath(title).build();
    } // buildListTitleUri

} // ListItemsContract
