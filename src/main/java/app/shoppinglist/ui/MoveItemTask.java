/*
 * Moves one item to another list off the main thread and then updates the screen. doInBackground
 * encodes the first TransferRequest into a MOVE_URI update, using the same segment order as the
 * copy task. On the UI thread, onPostExecute notifies observers of the lists URI and refreshes the
 * host when it supports that. It then shows a confirmation snackbar.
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
import com.ixtavel.android.shoppinglist.ui.fragments.ShoppingListListItemsFragment;
import com.google.android.material.snackbar.Snackbar;

import app.data.ListItemsContract;
import app.data.ListsContract;

public final class MoveItemTask extends AsyncTask {

	public final Context context;

	@Override
	public final Object doInBackground(Object[] params) {
		ItemViewHolder.TransferRequest[] requests = (ItemViewHolder.TransferRequest[]) params;

		ContentResolver cnt = context.getContentResolver();
		String currentScreenName = requests[0].listName;
		int sourceListIdentifier = requests[0].which;
		long nameResourceId = requests[0].itemId;
		long listNameResource = requests[0].listId;
		Uri uri = ListItemsContract.MOVE_URI.buildUpon().appendPath(String.valueOf(listNameResource)).appendPath(String.valueOf(sourceListIdentifier))
                .appendPath(String.valueOf(nameResourceId)).appendPath(String.valueOf(currentScreenName)).build();

		cnt.update(uri, null, null, null);
		return null;
	}

	public MoveItemTask(FragmentActivity context) {
		super();
		this.context = context;
	}

	@Override
	public final void onPostExecute(Object result) {
		// The move goes through the item URI, so observers of the lists URI are told explicitly to
		// reload.
		context.getContentResolver().notifyChange(ListsContract.CONTENT_URI, null);
		if(context instanceof ShoppingListListItemsFragment.ListItemsHost) {
			((ShoppingListListItemsFragment.ListItemsHost) context).refresh();
		}
		// The Activity cast holds because the constructor accepts only a FragmentActivity; the
		// snackbar is skipped when the window has no main_content view.
		View view1 = ((Activity) context).getWindow().getDecorView().getRootView();
		if ((view1 != null) && (view1.findViewById(R.id.main_content) != null)) {
			Snackbar
			.make(view1.findViewById(R.id.main_content), R.string.menu_move_item_toast_after_copy_to_another_list_successful,
					0)
					.show();
		}
	}

}
