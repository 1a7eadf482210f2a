/*
 * Opens MoveItemDialogFragment for one item, passing the current list id as "listID" and the item
 * id as "itemID". It then notifies the menu helper if one is set, and the dialog excludes the
 * current list from its choices.
 */
package app.shoppinglist.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import popup.ItemSelectionListener;

public final class PickListForMoveClickListener
implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final long id;
    public int currentLId;

    public PickListForMoveClickListener(ItemViewHolder holder, long id) {
        this.holder = holder;
        this.id = id;
        // The current list id is read once, from the second path segment of the activity's intent
        // data, e.g. a path lists/5/listitems gives 5. The context must be an Activity whose data
        // has that segment as an integer, or construction throws.
        this.currentLId = Integer.valueOf((String)((Activity)holder.listContext.context).getIntent().getData().getPathSegments().get(1));
    }

    @Override
    public final void onClick(View v) {
        ItemViewHolder holder = this.holder;
        // The int list id widens to long for the bundle.
        long listId = this.currentLId;
        long itemId = this.id;
        ItemViewHolder.MoveItemDialogFragment dialogFragment = new ItemViewHolder.MoveItemDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("listID", listId);
        arguments.putLong("itemID", itemId);
        dialogFragment.setArguments(arguments);
        Activity activity = holder.preferencesHolder.activity;
        dialogFragment.show(activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null,
                "PickListForMoveDialogFragment");
        ItemSelectionListener listener = this.holder.menuHelper;
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
}
