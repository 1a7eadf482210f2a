/*
 * Shows the item action popup on a long press, building a fresh SelectionMode anchored to the
 * pressed view each time.
 */
package app.shoppinglist.ui;

import android.view.View;

import popup.ListOption;
import popup.SelectionMode;

public final class ItemLongClickListener implements View.OnLongClickListener {

	public final ListOption detailsOption;
	public final ItemViewHolder owner;
	public final ListOption deleteOption;
	public final ListOption copyOption;
	public final ListOption moveOption;

	@Override
	public final boolean onLongClick(View paramView) {
			// The new popup replaces whatever owner.menuHelper held. Options appear in the order
			// added: details, delete, copy, move.
			owner.menuHelper = new SelectionMode(paramView);
			owner.menuHelper.addOption(detailsOption);
			owner.menuHelper.addOption(deleteOption);
			owner.menuHelper.addOption(copyOption);
			owner.menuHelper.addOption(moveOption);
			owner.menuHelper.mode = 4;
			owner.menuHelper.show();
			// Returning true consumes the long press, so no ordinary click is fired for it.
			return true;
	}

	public ItemLongClickListener(ItemViewHolder owner, ListOption detailsOption, ListOption deleteOption, ListOption copyOption, ListOption moveOption) {
		this.owner = owner;
		this.detailsOption = detailsOption;
		this.deleteOption = deleteOption;
		this.copyOption = copyOption;
		this.moveOption = moveOption;
	}

}
