/*
 * Opens the delete-list confirmation for one list on click. It passes the list id as "listID" and
 * closeOnSuccess as false, and shows the dialog through the adapter's support fragment manager. It
 * then notifies the holder's selection listener if one is set.
 */
package app.shoppinglist.ui;

import android.os.Bundle;
import android.view.View;

import popup.ItemSelectionListener;

public final class DeleteListClickListener implements View.OnClickListener {
    public final ShoppingListViewHolder holder;
    public long listId;

    public DeleteListClickListener(long listId, ShoppingListViewHolder holder) {
        this.holder = holder;
        this.listId = listId;
    }

    @Override
    public final void onClick(View v) {
        ShoppingListViewHolder holder = this.holder;
        long listId = this.listId;
        ShoppingListViewHolder.DeleteListDialogFragment dialogFragment = new ShoppingListViewHolder.DeleteListDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("listID", listId);
        // closeOnSuccess is stored in the arguments for DeleteListDialogFragment to read.
        arguments.putBoolean("closeOnSuccess", false);
        dialogFragment.setArguments(arguments);
        // The adapter gives no fragment manager when its activity is not a FragmentActivity.
        dialogFragment.show(holder.adapter.getSupportFragmentManager(), "DeleteListDialogFragment");
        // A null selectionMode means there is no listener, and the notification is skipped.
        ItemSelectionListener listener = this.holder.selectionMode;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
}
