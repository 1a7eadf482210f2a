/*
 * Opens the items of one list by starting a VIEW intent, then notifies the holder's selection
 * listener if one is set.
 */
package app.shoppinglist.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import popup.ItemSelectionListener;

public final class OpenListItemsClickListener
implements View.OnClickListener {
    public final ShoppingListViewHolder holder;
    public long listId;

    public OpenListItemsClickListener(long listId, ShoppingListViewHolder holder) {
        this.holder = holder;
        this.listId = listId;
    }

    @Override
    public final void onClick(View v) {
        Context context = this.holder.displaySettings.context;
        long cId = this.listId;
        // The list id sits between the lists and listitems path segments, e.g. id 5 gives
        // .../lists/5/listitems.
        Uri uri = Uri.parse("content://com.ixtavel.provider.ShoppingList/lists/" + cId + "/listitems");
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
        ItemSelectionListener listener = this.holder.selectionMode;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
}
