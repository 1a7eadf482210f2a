/*
 * Exposes the content URI for list item suggestions, with the standard BaseColumns column names.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * List item suggestions table contract
 */
public final class ListItemSuggestionsContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/listitemsuggestions");

} // ListItemSuggestionsContract
