/*
 * Exposes the content URI for barcode records, with the standard _ID and _COUNT column names from
 * BaseColumns.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Barcodes content provider contract
 */
public final class BarcodesContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.ixtavel.provider.ShoppingList/mybarcodes");

} // BarcodesContract
