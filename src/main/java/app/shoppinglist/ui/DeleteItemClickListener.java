/*
 * Opens the delete-item confirmation for one list item on click. The id goes into the "listItemID"
 * argument, which DeleteItemDialogFragment's OK handler reads, and the dialog is shown in the
 * adapter's activity. The holder's menu helper, when set, is then told that the selection changed.
 */
package app.shoppinglist.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import popup.ItemSelectionListener;

public final class DeleteItemClickListener
implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final long id;

    @Override
    public final void onClick(View v) {
        ItemViewHolder holder = this.holder;
        long id = this.id;
        ItemViewHolder.DeleteItemDialogFragment dialogFragment = new ItemViewHolder.DeleteItemDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("listItemID", id);
        dialogFragment.setArguments(arguments);
        Activity activity = holder.preferencesHolder.activity;
        // If the adapter's activity is not a FragmentActivity, null is passed as the fragment
        // manager.
        dialogFragment.show(activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null,
                "DeleteListItemDialogFragment");
        ItemSelectionListener listener = this.holder.menuHelper;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public DeleteItemClickListener(ItemViewHolder holder, long id) {
        this.holder = holder;
        this.id = id;
    }
}
