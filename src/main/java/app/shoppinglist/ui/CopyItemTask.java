/*
 * Copies one shopping-list item to another list off the main thread, then confirms with a
 * snackbar. doInBackground encodes the request into a single update URI for the content provider.
 * onPostExecute then runs on the UI thread.
 */
package app.shoppinglist.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.material.snackbar.Snackbar;

import app.data.ListItemsContract;

public final class CopyItemTask extends AsyncTask {

	public final Context context;

	@Override
	public final Object doInBackground(Object[] params) {
		ItemViewHolder.TransferRequest[] requests = (ItemViewHolder.TransferRequest[]) params;

		ContentResolver cnt = context.getContentResolver();
		// Only the first request is read. Path segments follow this order: list id, which, item
		// id, list name. For example, listId 4, which 2, itemId 15 and listName Groceries give
		// COPY_URI/4/2/15/Groceries.
		String currentScreenName = requests[0].listName;
		int sourceListIdentifier = requests[0].which;
		long nameResourceId = requests[0].itemId;
		long listNameResource = requests[0].listId;
		Uri uri = ListItemsContract.COPY_URI.buildUpon().appendPath(String.valueOf(listNameResource)).appendPath(String.valueOf(sourceListIdentifier))
                .appendPath(String.valueOf(nameResourceId)).appendPath(String.valueOf(currentScreenName)).build();

		cnt.update(uri, null, null, null);
		return null;
	}

	public CopyItemTask(FragmentActivity context) {
		super();
		this.context = context;
	}

	@Override
	public final void onPostExecute(Object result) {
		View view1 = ((Activity) context).getWindow().getDecorView().getRootView();
		if ((view1 != null) && (view1.findViewById(R.id.main_content) != null)) {
			Snackbar
			.make(view1.findViewById(R.id.main_content), R.string.menu_copy_item_toast_after_copy_to_another_list_successful,
					0)
					.show();
		}
	}

}
