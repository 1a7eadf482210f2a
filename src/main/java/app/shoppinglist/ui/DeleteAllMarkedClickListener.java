/*
 * Opens the delete-bought-items confirmation for one list on click. The list id goes in the
 * "listID" argument, and the dialog is shown through the adapter's support fragment manager.
 * Afterwards the holder's selection listener, if any, is told that the selection changed.
 */
package app.shoppinglist.ui;

import android.os.Bundle;
import android.view.View;

import popup.ItemSelectionListener;

public final class DeleteAllMarkedClickListener
implements View.OnClickListener {
    public final ShoppingListViewHolder holder;
    public long listId;

    public DeleteAllMarkedClickListener(long listId, ShoppingListViewHolder holder) {
        this.holder = holder;
        this.listId = listId;
    }

    @Override
    public final void onClick(View v) {
        ShoppingListViewHolder holder = this.holder;
        long listId = this.listId;
        ShoppingListViewHolder.DeleteBoughtItemsDialogFragment dialogFragment = new ShoppingListViewHolder.DeleteBoughtItemsDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("listID", listId);
        dialogFragment.setArguments(arguments);
        // The adapter gives no fragment manager when its activity is not a FragmentActivity.
        dialogFragment.show(holder.adapter.getSupportFragmentManager(), "DeleteAllMarkedDialogFragment");
        // selectionMode is null when no selection menu has been set up, and then nothing is
        // notified.
        ItemSelectionListener listener = this.holder.selectionMode;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
}
