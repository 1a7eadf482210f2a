package app.shoppinglist.ui;

import android.view.View;

import popup.ListOption;
import popup.SelectionMode;

/**
 * A long press builds a fresh selection menu each time with the four options in fixed order.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {

	public final ListOption listA;
	public final ItemViewHolder owner;
	public final ListOption listB;
	public final ListOption listC;
	public final ListOption listD;

	@Override
	public final boolean onLongClick(View paramView) {
			owner.menuHelper = new SelectionMode(paramView);
			owner.menuHelper.addOption(listA);
			owner.menuHelper.addOption(listB);
			owner.menuHelper.addOption(listC);
			owner.menuHelper.addOption(listD);
			owner.menuHelper.mode = 4;
			owner.menuHelper.show();
			// Returning true consumes the long press so the plain click handler does not also
			// fire.
			return true;
	}

	public ItemLongClickListener(ItemViewHolder owner, ListOption listA, ListOption listB, ListOption listC, ListOption listD) {
		this.owner = owner;
		this.listA = listA;
		this.listB = listB;
		this.listC = listC;
		this.listD = listD;
	}

}
