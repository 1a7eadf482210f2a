/*
 * Opens the editor for one list item by starting an EDIT intent, then tells the holder's menu
 * helper, if one is set, that the selection changed.
 */
package app.shoppinglist.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.ListItemsContract;
import popup.ItemSelectionListener;

public final class OpenItemInEditorClickListener
implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final long id;

    @Override
    public final void onClick(View v) {
        Context context = this.holder.listContext.context;
        long id = this.id;
        // The URI is ListItemsContract.CONTENT_URI with the item id appended, e.g. id 12 gives
        // CONTENT_URI/12.
        Uri uri = ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, id);
        context.startActivity(new Intent("android.intent.action.EDIT", uri));
        ItemSelectionListener listener = this.holder.menuHelper;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public OpenItemInEditorClickListener(ItemViewHolder holder, long id) {
        this.holder = holder;
        this.id = id;
    }
}
