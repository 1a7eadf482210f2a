package app.shoppinglist.ui;

import android.view.View;

import popup.ItemSelectionListener;

public final class UnMarkAllClickListener
implements View.OnClickListener {
    public final ShoppingListViewHolder holder;
    public long listId;

    public UnMarkAllClickListener(long listId, ShoppingListViewHolder holder) {
        this.holder = holder;
        this.listId = listId;
    }

    @Override
    public final void onClick(View v) {
        ShoppingListViewHolder holder = this.holder;
        long listId = this.listId;
        // newInstance takes the list id directly. The adapter gives no fragment manager when its
        // activity is not a FragmentActivity.
        ShoppingListViewHolder.UnbuyAllItemsDialogFragment.newInstance(listId).show(holder.adapter.getSupportFragmentManager(), "UnMarkAllDialogFragment");
        ItemSelectionListener listener = this.holder.selectionMode;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
}
