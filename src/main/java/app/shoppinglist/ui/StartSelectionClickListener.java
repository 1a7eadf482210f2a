/*
 * Opens a contextual options popup for a list row: each click builds a new SelectionMode anchored
 * on the clicked view, fills it with the seven options handed to the constructor, sets its mode
 * and shows it. The instance is stored on the holder, where the copy listeners in this package
 * call onSelectionChanged on it after they finish their work.
 */
package app.shoppinglist.ui;

import android.view.View;

import popup.ListOption;
import popup.SelectionMode;

/**
 * A {@link View.OnClickListener} that starts contextual action bar.
 */
public final class StartSelectionClickListener implements View.OnClickListener {

    public final ShoppingListViewHolder holder;
    /**
     * The options are final, so every click on this listener rebuilds the popup from the same
     * seven instances.
     */
    public final ListOption listItemsOption;
    public final ListOption showListOption;
    public final ListOption unmarkOtherItemsOption;
    public final ListOption deleteMarkedAllOption;
    public final ListOption copyToOption;
    public final ListOption copyItemsOption;
    public final ListOption deleteListOption;

    /**
     * Parameter order matches the order in which onClick adds the options to the popup.
     */
    public StartSelectionClickListener(ShoppingListViewHolder holder, ListOption listItemsOption, ListOption showListOption, ListOption unmarkOtherItemsOption, ListOption deleteMarkedAllOption, ListOption copyToOption, ListOption copyItemsOption, ListOption deleteListOption) {
        this.holder = holder;
        this.listItemsOption = listItemsOption;
        this.showListOption = showListOption;
        this.unmarkOtherItemsOption = unmarkOtherItemsOption;
        this.deleteMarkedAllOption = deleteMarkedAllOption;
        this.copyToOption = copyToOption;
        this.copyItemsOption = copyItemsOption;
        this.deleteListOption = deleteListOption;
    }

    @Override
    public void onClick(View v) {
        // Every click replaces any previous SelectionMode on the holder. Other listeners notify
        // whatever instance is current.
        holder.selectionMode = new SelectionMode(v);
        // Options are added in a fixed order, listItemsOption through deleteListOption.
        holder.selectionMode.addOption(listItemsOption);
        holder.selectionMode.addOption(showListOption);
        holder.selectionMode.addOption(unmarkOtherItemsOption);
        holder.selectionMode.addOption(deleteMarkedAllOption);
        holder.selectionMode.addOption(copyToOption);
        holder.selectionMode.addOption(copyItemsOption);
        holder.selectionMode.addOption(deleteListOption);
        // The mode is assigned after all options are added and just before show() is called.
        holder.selectionMode.mode = 4;
        // show it up
        holder.selectionMode.show();
    }
}
