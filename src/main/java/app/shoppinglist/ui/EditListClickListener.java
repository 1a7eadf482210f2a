/*
 * Starts an EDIT intent for one list on click, then notifies the holder's selection listener if
 * one is set.
 */
package app.shoppinglist.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.ListsContract;
import popup.ItemSelectionListener;

public final class EditListClickListener
implements View.OnClickListener {
    public final ShoppingListViewHolder holder;
    public long listId;

    public EditListClickListener(long listId, ShoppingListViewHolder holder) {
        this.holder = holder;
        this.listId = listId;
    }

    @Override
    public final void onClick(View v) {
        Context context = this.holder.displaySettings.context;
        long cId = this.listId;
        // The URI is ListsContract.CONTENT_URI with the list id appended, e.g. id 7 gives
        // CONTENT_URI/7. The activity that handles it is chosen by intent resolution.
        Uri uri = ContentUris.withAppendedId(ListsContract.CONTENT_URI, cId);
        context.startActivity(new Intent("android.intent.action.EDIT", uri));
        ItemSelectionListener listener = this.holder.selectionMode;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
}
