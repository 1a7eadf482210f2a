package app.shoppinglist.ui;

import android.view.View;

import popup.ListOption;
import popup.SelectionMode;

/**
 * A {@link View.OnClickListener} that starts contextual action bar.
 */
public final class StartSelectionClickListener implements View.OnClickListener {

    public final ShoppingListViewHolder fragment;
    public final ListOption option1;
    public final ListOption option2;
    public final ListOption option3;
    public final ListOption option4;
    public final ListOption option5;
    public final ListOption option6;
    public final ListOption option7;

    public StartSelectionClickListener(ShoppingListViewHolder fragment, ListOption option1, ListOption option2, ListOption option3, ListOption option4, ListOption option5, ListOption option6, ListOption option7) {
        this.fragment = fragment;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
        this.option6 = option6;
        this.option7 = option7;
    }

    @Override
    public void onClick(View v) {
        // Every click replaces any previous SelectionMode on the fragment. Other listeners notify
        // whatever instance is current.
        fragment.selectionMode = new SelectionMode(v);
        // Options are added in a fixed order, option1 through option7.
        fragment.selectionMode.addOption(option1);
        fragment.selectionMode.addOption(option2);
        fragment.selectionMode.addOption(option3);
        fragment.selectionMode.addOption(option4);
        fragment.selectionMode.addOption(option5);
        fragment.selectionMode.addOption(option6);
        fragment.selectionMode.addOption(option7);
        // The mode is set before show() so that it is already in effect when the bar appears.
        fragment.selectionMode.mode = 4;
        // show it up
        fragment.selectionMode.show();
    }
}
