/*
 * Exposes the media content URI and builders that attach media to a list item or to a suggestion.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Media content provider contract
 */
public final class MediaContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/media");

    /**
     * Both builders put the id before a literal that names its table. Item 12 gives
     * .../media/12/listitem, and suggestion 12 gives .../media/12/listitemsuggestion.
     */
    public static Uri buildListItemUri(long listItemId) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(listItemId)).
                appendPath("listitem").build();
    } // buildListItemUri

    public static Uri buildListItemSuggestionUri(long suggestionId) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(suggestionId)).
                appendPath("listitemsuggestion").build();
    } // buildListItemSuggestionUri

} // MediaContract
