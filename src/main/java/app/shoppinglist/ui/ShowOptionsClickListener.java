/*
 * Builds and shows the item options menu on click. A new SelectionMode anchored at the clicked
 * view gets the details, delete, copy and move options in that order. It is stored in
 * holder.menuHelper, which the item click listeners notify after their action.
 */
package app.shoppinglist.ui;

import android.view.View;

import popup.ListOption;
import popup.SelectionMode;

public final class ShowOptionsClickListener
implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final ListOption detailsOption;
    public final ListOption deleteOption;
    public final ListOption copyOption;
    public final ListOption moveOption;

    @Override
    public final void onClick(View v) {
        // Each click replaces any earlier SelectionMode on the holder with a fresh one.
        this.holder.menuHelper = new SelectionMode(v);
        this.holder.menuHelper.addOption(this.detailsOption);
        this.holder.menuHelper.addOption(this.deleteOption);
        this.holder.menuHelper.addOption(this.copyOption);
        this.holder.menuHelper.addOption(this.moveOption);
        SelectionMode mode = this.holder.menuHelper;
        mode.mode = 4;
        mode.show();
    }

    public ShowOptionsClickListener(ItemViewHolder holder, ListOption detailsOption, ListOption deleteOption, ListOption copyOption, ListOption moveOption) {
        this.holder = holder;
        this.detailsOption = detailsOption;
        this.deleteOption = deleteOption;
        this.copyOption = copyOption;
        this.moveOption = moveOption;
    }
}
