/*
 * Handles a tap on an item's bought checkbox by changing that item through the content resolver
 * and then refreshing the list screen. The box's new state picks the path. A checked item is
 * deleted or marked bought, depending on the list's deleteBought setting. An unchecked item is
 * marked unbought. Both non-delete paths then ask the owning row to offer the same change on other
 * lists.
 */
package app.shoppinglist.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.ixtavel.android.shoppinglist.ui.fragments.ShoppingListListItemsFragment;

import app.data.ListItemsContract;

public final class BoughtCheckListener implements View.OnClickListener {

	public final ItemViewHolder owner;
	public final long itemId;

	@Override
	public final void onClick(View paramView) {
		// isChecked already reflects the state after the tap.
		if(((CheckBox) paramView).isChecked()) {
			if (this.owner.listContext.deleteBought == true) {
				Context ctx = owner.listContext.context;
				long itemIdentifier = itemId;
				Uri uri = ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, itemIdentifier);
				ctx.getContentResolver().delete(uri, null, null);
			}
			else {
				Context ctx = owner.listContext.context;
				long resourceId = itemId;

				ContentResolver resolver = ctx.getContentResolver();
				Uri url = ListItemsContract.BOUGHT_URI.buildUpon().appendPath(String.valueOf(resourceId)).build();

				// No values are sent; the bought path plus the item id alone selects the change.
				resolver.update(url, null, null, null);

				this.owner.showAlsoInListsDialog(true);

			}
		}
		else {
			Context ctx = owner.listContext.context;
			long resourceId = itemId;

			ContentResolver resolver = ctx.getContentResolver();
			Uri url = ListItemsContract.UNBOUGHT_URI.buildUpon().appendPath(String.valueOf(resourceId)).build();
			resolver.update(url, null, null, null);

			this.owner.showAlsoInListsDialog(false);
		}
		((ShoppingListListItemsFragment.ListItemsHost) this.owner.listContext.context).refresh();
	}

	public BoughtCheckListener(ItemViewHolder owner, long itemId) {
		this.owner = owner;
		this.itemId = itemId;
	}

}
