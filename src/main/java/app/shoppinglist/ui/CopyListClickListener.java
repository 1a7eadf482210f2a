/*
 * Duplicates a shopping list on click: reads the source list's title, picture URI and color fields
 * from the lists provider, inserts a new list carrying them with a prefixed title and fresh
 * timestamps, then asks the provider, through an update on a copy-all-items URI, to copy the
 * source list's items into the new list. The outcome is shown as a snackbar on the holder's row,
 * and any active selection mode is notified afterwards.
 */
package app.shoppinglist.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.material.snackbar.Snackbar;

import app.data.ListsContract;

/**
 * A {@link View.OnClickListener} for list copy operation.
 */
public final class CopyListClickListener implements View.OnClickListener {

    public final ShoppingListViewHolder holder;
    public long listId;

    public CopyListClickListener(long listId, ShoppingListViewHolder holder) {
        this.holder = holder;
        this.listId = listId;
    }

    @Override
    public void onClick(View v) {
        // Query first.
        String[] projection = new String[] {
                "SLTITLE",
                "SLPICTUREURI",
                "SLCOLORISDEFAULT",
                "SLCOLOR"
        };
        String[] selectionArgs = new String[]{String.valueOf(listId)};
        Cursor cursor = holder.adapter.activity.getContentResolver().query(ListsContract.CONTENT_URI, projection, "_id = ?", selectionArgs, null);

        // These defaults are kept when no row matches or a column is null, so with no row the copy
        // gets just the prefix and a space as its title.
        String title = "";
        String pictureUri = "";
        int colorIsDefault = 1;
        int color = 0;
        try {
            // If several rows came back, the values of the last row read are the ones kept.
            while (cursor.moveToNext()) {
                title = cursor.getString(0);
                pictureUri = cursor.getString(1);
                if (!cursor.isNull(2))
                    colorIsDefault = cursor.getInt(2);
                if (!cursor.isNull(3))
                    color = cursor.getInt(3);
            }
        }
        finally {
            cursor.close();
        }

        // Create a new value set containing the copied list's attributes
        ContentValues newItem = new ContentValues();
        newItem.put("SLMODIFIED", System.currentTimeMillis());
        newItem.put("SLCREATED", System.currentTimeMillis());
        // Prefix the title with the copy prefix
        newItem.put("SLTITLE", holder.adapter.activity.getString(R.string.prefix_of_list_copy) + " " + title);
        newItem.put("SLPICTUREURI", pictureUri);
        // Only non-default color values are put, so for example colorIsDefault 0 with color 0
        // stores SLCOLORISDEFAULT but leaves SLCOLOR out of the insert.
        if (colorIsDefault != 1)
            newItem.put("SLCOLORISDEFAULT", colorIsDefault);
        if (color != 0)
            newItem.put("SLCOLOR", color);
        // Create a new list and copy all its items.
        Uri uri = holder.adapter.activity.getContentResolver().insert(ListsContract.CONTENT_URI, newItem);
        if (uri == null) {
            Snackbar.make(holder.rowView, holder.adapter.activity.getString(R.string.menu_copy_list_toast_after_copy_failed), Snackbar.LENGTH_SHORT).show();
        }
        else {
            // The new list's ID is the second path segment of the returned URI, so a path of the
            // form a/17 gives 17.
            long lastSegmentId = Long.valueOf(uri.getPathSegments().get(1));
            // The update carries no values: the source ID and the new ID in the URI tell the
            // provider which items to copy and where.
            holder.adapter.activity.getContentResolver().update(ListsContract.buildCopyAllItemsUri(listId, lastSegmentId), null, null, null);
            Snackbar.make(holder.rowView, holder.displaySettings.copyToastText, Snackbar.LENGTH_SHORT).show();
        }
        if (holder.selectionMode != null)
            holder.selectionMode.onSelectionChanged();
    }
}
