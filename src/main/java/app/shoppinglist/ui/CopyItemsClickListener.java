package app.shoppinglist.ui;

import android.os.Bundle;
import android.view.View;

/**
 * A {@link View.OnClickListener} for item copy operation.
 */
public final class CopyItemsClickListener implements View.OnClickListener {

    public final ShoppingListViewHolder fragment;
    public long listId;

    public CopyItemsClickListener(long listId, ShoppingListViewHolder fragment) {
        this.fragment = fragment;
        this.listId = listId;
    }

    @Override
    public void onClick(View v) {
        ShoppingListViewHolder.CopyItemsDialogFragment fragment2 = new ShoppingListViewHolder.CopyItemsDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog receives the source list id under the key "listID".
        bundle.putLong("listID", listId);
        fragment2.setArguments(bundle);
        fragment2.show(fragment.adapter.getSupportFragmentManager(), "CopyItemsToAnotherListDialogFragment");
        // Runs as soon as the dialog is shown, before any copy has happened.
        if (fragment.selectionMode != null)
            fragment.selectionMode.onSelectionChanged();
    }
}
