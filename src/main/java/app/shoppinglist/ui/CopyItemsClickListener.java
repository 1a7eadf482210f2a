/*
 * Opens the dialog for copying a list's items into another list, passing the list ID in its
 * arguments and showing it through the holder's adapter fragment manager, then tells the holder's
 * current selection mode, if one was started, that the selection changed.
 */
package app.shoppinglist.ui;

import android.os.Bundle;
import android.view.View;

/**
 * A {@link View.OnClickListener} for item copy operation.
 */
public final class CopyItemsClickListener implements View.OnClickListener {

    public final ShoppingListViewHolder holder;
    public long listId;

    public CopyItemsClickListener(long listId, ShoppingListViewHolder holder) {
        this.holder = holder;
        this.listId = listId;
    }

    @Override
    public void onClick(View v) {
        ShoppingListViewHolder.CopyItemsDialogFragment dialog = new ShoppingListViewHolder.CopyItemsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("listID", listId);
        dialog.setArguments(bundle);
        dialog.show(holder.adapter.getSupportFragmentManager(), "CopyItemsToAnotherListDialogFragment");
        if (holder.selectionMode != null)
            holder.selectionMode.onSelectionChanged();
    }
}
