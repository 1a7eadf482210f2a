/*
 * Exposes URIs for categories and for reordering them, plus a builder that looks up a category by
 * title.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Categories table contract
 */
public final class CategoriesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ixtavel.provider.ShoppingList/categories");
    public static final Uri REORDER_URI = Uri.parse("content://com.ixtavel.provider.ShoppingList/categoriesreorder");

    /**
     * Appends "title" and then the title as one encoded segment, so "Dairy" gives the content URI
     * followed by /title/Dairy.
     */
    public static Uri buildTitleUri(String categoryTitle) {
       return CONTENT_URI.buildUpon().appendPath("title").appendPath(categoryTitle).build();
    } // buildTitleUri

}
