/*
 * Exposes the content URI for unit types and a builder that looks up a unit type by title.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Unit types table contract
 */
public final class UnitTypesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ixtavel.provider.ShoppingList/unittypes");

    /**
     * Appends "title" and the encoded title, so "kg" gives .../unittypes/title/kg.
     */
    public static Uri buildTitleUri(String unitTypeTitle) {
        return CONTENT_URI.buildUpon().appendPath("title").appendPath(unitTypeTitle).build();
    } // buildTitleUri

}
