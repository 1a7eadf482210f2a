/*
 * Long-press handler for a list row that shows a popup of seven ListOption actions for that row
 * each time it is pressed. The options are given once at construction, and the popup is kept on
 * the shared row holder.
 */
package app.shoppinglist.ui;

import android.view.View;

import popup.ListOption;
import popup.SelectionMode;

/**
 * A long press builds a new seven-option popup anchored to the row. It is stored in
 * holder.selectionMode, which the list action listeners notify after they act.
 */
public final class ListLongClickListener
implements View.OnLongClickListener {
    public final ShoppingListViewHolder holder;
    public final ListOption listItemsOption;
    public final ListOption showListOption;
    public final ListOption unmarkOtherItemsOption;
    public final ListOption deleteMarkedAllOption;
    public final ListOption copyToOption;
    public final ListOption copyItemsOption;
    public final ListOption deleteListOption;

    @Override
    public final boolean onLongClick(View view) {
        // A fresh SelectionMode replaces any earlier one, so a popup from a previous press is no
        // longer reachable through holder.selectionMode.
        this.holder.selectionMode = new SelectionMode(view);
        // Options are added in the same order as the constructor parameters.
        this.holder.selectionMode.addOption(this.listItemsOption);
        this.holder.selectionMode.addOption(this.showListOption);
        this.holder.selectionMode.addOption(this.unmarkOtherItemsOption);
        this.holder.selectionMode.addOption(this.deleteMarkedAllOption);
        this.holder.selectionMode.addOption(this.copyToOption);
        this.holder.selectionMode.addOption(this.copyItemsOption);
        this.holder.selectionMode.addOption(this.deleteListOption);
        SelectionMode mode = this.holder.selectionMode;
        // mode is set after the options are added and before show(), so show already sees 4.
        mode.mode = 4;
        mode.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Stores every option as given, and the same seven instances are reused on every long press.
     */
    public ListLongClickListener(ShoppingListViewHolder holder, ListOption listItemsOption, ListOption showListOption, ListOption unmarkOtherItemsOption, ListOption deleteMarkedAllOption, ListOption copyToOption, ListOption copyItemsOption, ListOption deleteListOption) {
        this.holder = holder;
        this.listItemsOption = listItemsOption;
        this.showListOption = showListOption;
        this.unmarkOtherItemsOption = unmarkOtherItemsOption;
        this.deleteMarkedAllOption = deleteMarkedAllOption;
        this.copyToOption = copyToOption;
        this.copyItemsOption = copyItemsOption;
        this.deleteListOption = deleteListOption;
    }
}
