/*
 * Exposes the content URI for member records, with the standard BaseColumns column names.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Members content provider contract
 */
public final class MembersContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/members");

} // MembersContract
