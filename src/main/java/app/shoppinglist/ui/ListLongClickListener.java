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
    public final ListOption co;
    public final ListOption co1;
    public final ListOption co2;
    public final ListOption co3;
    public final ListOption co4;
    public final ListOption co5;
    public final ListOption co6;

    @Override
    public final boolean onLongClick(View view) {
        this.holder.selectionMode = new SelectionMode(view);
        this.holder.selectionMode.addOption(this.co);
        this.holder.selectionMode.addOption(this.co1);
        this.holder.selectionMode.addOption(this.co2);
        this.holder.selectionMode.addOption(this.co3);
        this.holder.selectionMode.addOption(this.co4);
        this.holder.selectionMode.addOption(this.co5);
        this.holder.selectionMode.addOption(this.co6);
        SelectionMode mode = this.holder.selectionMode;
        mode.mode = 4;
        mode.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public ListLongClickListener(ShoppingListViewHolder holder, ListOption listOption, ListOption listOption2, ListOption listOption3, ListOption listOption4, ListOption listOption5, ListOption listOption6, ListOption listOption7) {
        this.holder = holder;
        this.co = listOption;
        this.co1 = listOption2;
        this.co2 = listOption3;
        this.co3 = listOption4;
        this.co4 = listOption5;
        this.co5 = listOption6;
        this.co6 = listOption7;
    }
}
