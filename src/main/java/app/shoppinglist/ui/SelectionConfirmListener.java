/*
 * Confirms the other-lists selection dialog by passing the chosen lists and the stored flag to
 * owner.applyToLists, then dismisses the dialog. The flag is fixed when the listener is built.
 */
package app.shoppinglist.ui;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;

import app.ads.ListSummary;

public final class SelectionConfirmListener implements View.OnClickListener {


	@Override
	public final void onClick(View paramView) {
		owner.applyToLists(selectedItems, checkedFlag);
		dialog.dismiss();
	}

	public SelectionConfirmListener(ItemViewHolder owner, SparseArray<ListSummary> selectedItems, boolean alsoIn,
			Dialog dialog) {
		this.owner = owner;
		this.selectedItems = selectedItems;
		this.checkedFlag = alsoIn;
		this.dialog = dialog;
	}

	public final ItemViewHolder owner;
	public final SparseArray<ListSummary> selectedItems;
	public final boolean checkedFlag;
	public final Dialog dialog;

}
