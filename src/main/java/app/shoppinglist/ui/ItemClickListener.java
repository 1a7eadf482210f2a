/*
 * Picks or opens a list item when its row is tapped, following the host activity's intent action.
 */
package app.shoppinglist.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

	public final ItemViewHolder owner;
	public final long itemId;
	
	@Override
	public final void onClick(View paramView) {
		// The item URI is the activity's own intent data with itemId appended, so that intent must
		// carry a collection URI; data D and id 12 give D/12.
		Uri uri = ContentUris.withAppendedId(((Activity) owner.listContext.context).getIntent().getData(), itemId);
		String action = ((Activity) owner.listContext.context).getIntent().getAction();
		if ("android.intent.action.PICK".equals(action) || "android.intent.action.GET_CONTENT".equals(action)) {
			((Activity) owner.listContext.context).setResult(Activity.RESULT_OK, new Intent().setData(uri));
			((Activity) owner.listContext.context).finish();
		} else {
			owner.listContext.context.startActivity(new Intent("android.intent.action.EDIT", uri));
		}
		
	}

	public ItemClickListener(ItemViewHolder owner, long itemId) {
		this.owner = owner;
		this.itemId = itemId;
	}

}
