package app.shoppinglist.ui;

import android.view.View;

import popup.ListOption;
import popup.SelectionMode;

/**
 * Each tap builds a new four-option popup anchored to the tapped view. It is stored in
 * holder.menuHelper, which the item action listeners notify after they act.
 */
public final class ShowOptionsClickListener
implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final ListOption co;
    public final ListOption co1;
    public final ListOption co2;
    public final ListOption co3;

    @Override
    public final void onClick(View v) {
        this.holder.menuHelper = new SelectionMode(v);
        this.holder.menuHelper.addOption(this.co);
        this.holder.menuHelper.addOption(this.co1);
        this.holder.menuHelper.addOption(this.co2);
        this.holder.menuHelper.addOption(this.co3);
        SelectionMode mode = this.holder.menuHelper;
        mode.mode = 4;
        mode.show();
    }

    public ShowOptionsClickListener(ItemViewHolder holder, ListOption listOption, ListOption listOption2, ListOption listOption3, ListOption listOption4) {
        this.holder = holder;
        this.co = listOption;
        this.co1 = listOption2;
        this.co2 = listOption3;
        this.co3 = listOption4;
    }
}
