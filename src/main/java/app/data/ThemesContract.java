package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Themes table content provider contract
 */
public final class ThemesContract implements BaseColumns {
    /**
     * Base URI for theme rows; _ID comes from BaseColumns.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/themes");

} // ThemesContract
