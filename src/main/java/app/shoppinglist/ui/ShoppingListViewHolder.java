/*
 * Holds the views of one row in the list of shopping lists and groups the confirmation dialogs
 * that act on a whole list. The static updateTotals writes the bought/total sums into a row only
 * when that row still shows the list they were computed for. Each nested DialogFragment reads its
 * target list id from a "listID" argument and builds an AlertDialog. On confirmation it changes
 * data through the content resolver, then updates whatever screen hosts it.
 */
package app.shoppinglist.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListEditActivity;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemsListActivity;
import com.google.android.material.snackbar.Snackbar;

import app.ads.ListTotals;
import app.ads.ListDisplaySettings;
import app.data.ListItemsContract;
import app.data.ListsContract;
import app.db.ListTitles;
import app.db.ShoppingDb;
import app.lists.ui.ListOfListsAdapter;
import popup.SelectionMode;

public final class ShoppingListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public final View rowView;
	public TextView titleView = null;
	public TextView itemsCountView;
	public TextView numberOfItemsView;
	public ImageView pictureView;
	public ImageButton itemMenuButton;
	public LinearLayout totalSection;
	public View totalSeparator;
	/**
	 * Its tag carries the id, as a Long, of the list the row currently shows; updateTotals
	 * compares it with the totals' list id.
	 */
	public TextView totalSumView;
	public LinearLayout progressSection;
	public ProgressBar progressBar;
	/**
	 * Supplies the currency suffix used in the total text.
	 */
	public ListDisplaySettings displaySettings;
	public ListOfListsAdapter adapter;
	public SelectionMode selectionMode;
	/**
	 * Sentinel meaning no target list was found in the copy dialog.
	 */
	public static final int DEFAULT_VALUE = 0;


	/**
	 * viewHolder only provides the currency; the row that gets updated is totals.holder, which can
	 * be a different holder.
	 */
	public static void updateTotals(ShoppingListViewHolder viewHolder, ListTotals totals) {
		// Totals belong to one list, and a recycled row may since have been bound to another; the
		// tag comparison detects that. A tag that is not a Long would throw here.
		final boolean isCorrectTotalUpdate = totals.holder != null
				&& totals.holder.totalSumView != null
				&& totals.holder.totalSumView.getTag() != null
				&& ((Long) totals.holder.totalSumView.getTag()).longValue() == totals.listId;
		if(!isCorrectTotalUpdate) {
			// Stale or unmatched totals hide the total area rather than show another list's sums.
			if(totals.holder != null) {
				totals.holder.totalSection.setVisibility(View.GONE);
				totals.holder.totalSeparator.setVisibility(View.GONE);
			}
		} else {
			// When both sums are zero nothing is touched, so the section keeps whatever visibility
			// it already had.
			if (totals.holder.totalSumView != null && (totals.boughtTotal != 0.0D || totals.total != 0.0D)) {
				totals.holder.totalSection.setVisibility(View.VISIBLE);
				totals.holder.totalSeparator.setVisibility(View.VISIBLE);
				// boughtTotal 3.5, total 12 and currency EUR give 3.50/12.00 EUR; the decimal
				// separator follows the default locale.
				totals.holder.totalSumView.setText(String.format("%.2f", totals.boughtTotal) + "/" + String.format("%.2f", totals.total) + " " + viewHolder.displaySettings.currency);
			}
		}
	}

	public ShoppingListViewHolder(View aView, ListDisplaySettings displaySettings, ListOfListsAdapter adapter) {
		super(aView);
		this.rowView = aView;
		this.titleView = (TextView) aView.findViewById(R.id.listTitle);
		this.itemsCountView = (TextView) aView.findViewById(R.id.listItems);
		this.numberOfItemsView = (TextView) aView.findViewById(R.id.numberOfItems);
		this.pictureView = (ImageView) aView.findViewById(R.id.listPicture);
		this.itemMenuButton = (ImageButton) aView.findViewById(R.id.itemMenuOption);
		this.totalSection = (LinearLayout) aView.findViewById(R.id.totalSection);
		this.totalSeparator = aView.findViewById(R.id.totalSectionSeparator);
		this.totalSumView = (TextView) aView.findViewById(R.id.totalSumForList);
		this.progressSection = (LinearLayout) aView.findViewById(R.id.progressSection);
		this.progressBar = (ProgressBar) aView.findViewById(R.id.progress);
		this.displaySettings = displaySettings;
		this.adapter = adapter;
		aView.setOnClickListener(this);
	}

	@Override
	public final void onClick(View aView) {
	}

	/**
	 * Lets the user choose another list and copies every item of the listID list into it.
	 */
	public static class CopyItemsDialogFragment extends DialogFragment {

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			long listId = getArguments().getLong("listID", 0L);
			// The dialog's choices come from ShoppingDb.loadTitlesExcluding for the source list
			// id.
			final ListTitles entry = ShoppingDb.loadTitlesExcluding(listId, getContext());
			final String[] entries = entry.items;
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.menu_copy_items_to_another_list);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface paramDialogInterface, int whichButton) {
					long sourceListId = getArguments().getLong("listID", 0L);
					String title = entry.label;

					Context ctx = getContext();
					int listIdentifier = DEFAULT_VALUE;
					String[] cols = new String[] { "SLTITLE", "_id" };
					String[] args = new String[] { String.valueOf(sourceListId) };
					// The tapped position becomes a list id by walking every list other than the
					// source in _id order and taking the row at that position. This picks the
					// right list only when the shown titles follow the same order.
					Cursor cursor = ctx.getContentResolver().query(ListsContract.CONTENT_URI,
							cols,
							"_id <> ?",
							args,
							"_id");
					int i = 0;
					try {
						// For rows with ids 3, 5 and 9 and whichButton 2, the loop keeps 9; a
						// position past the last row leaves DEFAULT_VALUE.
						while (cursor.moveToNext()) {
							if (i == whichButton) {
								listIdentifier = cursor.getInt(1);
							}
							i += 1;
						}
					} finally {
						// Closed in finally, so the cursor is released even if reading a row
						// throws.
						cursor.close();
					}  

					// 0 means no list matched the tapped position, so nothing is copied and a
					// short failure toast appears; Toast length 0 is the short duration.
					if (listIdentifier == 0) {
						Toast.makeText(ctx, 
								ctx.getString(R.string.menu_copy_list_toast_after_copy_to_another_list_failed), 0).show();
					} else {
						ctx.getContentResolver().update(ListsContract.buildCopyAllItemsUri(sourceListId, listIdentifier), null, null, null);
						// The copy went through a different URI, so observers of the lists URI are
						// notified explicitly.
						ctx.getContentResolver().notifyChange(ListsContract.CONTENT_URI, null);
						View view1 = ((Activity) ctx).getWindow().getDecorView().getRootView();
						if ((view1 != null) && (view1.findViewById(R.id.main_content) != null)) {
							Snackbar
							.make(view1.findViewById(R.id.main_content), R.string.menu_copy_list_toast_after_copy_to_another_list_successful,
									0)
									.show();
						}
					}
					// The dialog is closed on both paths, success or failure.
					paramDialogInterface.cancel();
				}
			};
			builder.setItems(entries, listener);
			return builder.create();
		}
		
	}

	/**
	 * Confirms and deletes the listID list; when the closeOnSuccess argument is true, the host
	 * activity is closed afterwards.
	 */
	public static class DeleteListDialogFragment extends DialogFragment {

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.menu_delete_list_details);
			builder.setTitle(R.string.menu_delete_list);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface paramDialogInterface, int whichButton) {
					long listId = getArguments().getLong("listID", 0L);

					Uri uri;
					Context ctx = getContext();
					// The delete runs only when the dialog's context is an Activity; the snackbar
					// below is shown either way.
					if (ctx instanceof Activity) {
						Activity activity1 = (Activity) ctx;
						uri = ContentUris.withAppendedId(ListsContract.CONTENT_URI, listId);
						ctx.getContentResolver().delete(uri, null, null);
					}
					View decorView = getActivity().getWindow().getDecorView();
					View rootView = decorView.getRootView();

					if (rootView != null && rootView.findViewById(R.id.main_content) != null) {
						Snackbar
						.make(rootView.findViewById(R.id.main_content), R.string.menu_delete_list_toast_after, 0)
						.show();
						// Finishing sits inside the snackbar branch, so the activity stays open
						// when no main_content view is found, even if closeOnSuccess is true.
						if (getArguments().getBoolean("closeOnSuccess", false)) {
							getActivity().finish();
						}
					}
				}
			};
			builder.setPositiveButton(R.string.affirmative, listener);
			// The negative button needs no action of its own, since AlertDialog dismisses the
			// dialog after a button click.
			builder.setNegativeButton(R.string.negative, new NoOpClickListener());
			return builder.create();
		}

		public static final class NoOpClickListener implements DialogInterface.OnClickListener {
			@Override
			public final void onClick(DialogInterface paramDialogInterface, int whichButton) {

			}

		}
	}

	/**
	 * Confirms and removes every bought item of the listID list.
	 */
	public static class DeleteBoughtItemsDialogFragment extends DialogFragment {

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.menu_delete_bought_items_from_list_details);
			builder.setTitle(R.string.menu_delete_bought_items_from_list);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface paramDialogInterface, int whichButton) {
					long listId = getArguments().getLong("listID", 0L);
					Context ctx = getContext();
					ContentResolver resolver = ctx.getContentResolver();
					Uri uri = ListsContract.buildListItemsUri(listId);
					// The filter applies on top of the list-scoped URI, so only rows of that list
					// with SLIBOUGHT set to '1' are deleted.
					String where = " SLIBOUGHT = '1' ";
					String[] args = null;
					resolver.delete(uri, where, args);

					if (getActivity() instanceof ShoppingListItemsListActivity) {
						((ShoppingListItemsListActivity) getActivity()).refresh();
					}
				}
			};
			builder.setPositiveButton(R.string.affirmative, listener);
			builder.setNegativeButton(R.string.negative, new NoOpClickListener());
			return builder.create();
		}

		public static final class NoOpClickListener implements DialogInterface.OnClickListener {
			@Override
			public final void onClick(DialogInterface paramDialogInterface, int whichButton) {

			}

		}
	}

	/**
	 * Confirms and clears the bought mark on all items of a list, then refreshes whichever known
	 * host screen is showing it.
	 */
	public static class UnbuyAllItemsDialogFragment extends DialogFragment {

		/**
		 * Creates the dialog with the listID argument that the confirm listener reads back;
		 * without it the id falls back to 0.
		 */
		public static UnbuyAllItemsDialogFragment newInstance(long listId) {
			UnbuyAllItemsDialogFragment localDialogFragment = new UnbuyAllItemsDialogFragment();
			Bundle localBundle = new Bundle();
			localBundle.putLong("listID", listId);

			localDialogFragment.setArguments(localBundle);
			return localDialogFragment;
		}

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.menu_unbuy_all_items_on_list_details);
			builder.setTitle(R.string.menu_unbuy_all_items_on_list);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface paramDialogInterface, int whichButton) {
					long listId = getArguments().getLong("listID", 0L);
					ContentResolver resolver = getContext().getContentResolver();
					ContentValues values = new ContentValues();
					// Each cleared item gets a fresh bought date and modification time, and its
					// last-modified-by is set to null.
					values.put("SLIBOUGHT", Boolean.FALSE);
					values.put("SLIBOUGHTDATE", Long.valueOf(System.currentTimeMillis()));
					values.putNull("SLILASTMODIFIEDBY");
					values.put("SLIMODIFIED", Long.valueOf(System.currentTimeMillis()));
					// Only items of this list that are currently bought are touched, so
					// already-unbought items keep their timestamps.
					String where = " SLISHOPPING_LIST_ID = ? AND SLIBOUGHT = '1'";
					String[] args = new String[] { String.valueOf(listId) };
					resolver.update(ListItemsContract.CONTENT_URI, values, where, args);
					Activity activity;
					// On the edit screen, the progress section is rebuilt at once from a fresh
					// grouped count.
					if (getActivity() instanceof ShoppingListEditActivity) {
						activity = (ShoppingListEditActivity) getActivity();
						final View progress = activity.findViewById(R.id.section_progress_bar);
						final View buttons = activity.findViewById(R.id.section_buttons);
						final TextView listProgressTitle = (TextView) activity.findViewById(R.id.listProgressTitle);
						final TextView listProgress = (TextView) activity.findViewById(R.id.listProgress);
						final ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
						final View pictureTitle = activity.findViewById(R.id.section_picture_title);

						// This list id comes from the second path segment of the activity's intent
						// data, not from the listID argument; a non-numeric segment throws
						// NumberFormatException.
						final int lId = Integer.valueOf(activity.getIntent().getData().getPathSegments().get(1));
						Cursor cursor = activity.getContentResolver().query(ListsContract.buildAllItemsGroupedBoughtUri(lId), null, null, null,
								"SLTITLE");
						int bought = 0;
						int total = 0;

						try {
							while (cursor.moveToNext()) {
								// Each grouped row gives a bought flag in column 1 and an item
								// count in column 2. The bought group's count is assigned to
								// bought, not added, and every count adds to total. For example,
								// rows (0, 4) and (1, 3) give bought 3 and total 7, shown as 3 /
								// 7.
								if (!cursor.isNull(1) && cursor.getInt(1) == 1) {
									bought = cursor.getInt(2);
								}
								total = total + cursor.getInt(2);
							}
						} finally {
							cursor.close();
						}

						// With no items, the progress bar and buttons are hidden and the title
						// switches to the no-items text.
						if (total != 0) {
							listProgress.setText(bought + " / " + total);

							progressBar.setMax(total);
							progressBar.setProgress(bought);

							progress.setVisibility(View.VISIBLE);
							buttons.setVisibility(View.VISIBLE);
						} else {
							listProgressTitle.setText(R.string.itemsOnListTitleNoItems);
							progress.setVisibility(View.GONE);
							buttons.setVisibility(View.GONE);
						}
					}
					if (getActivity() instanceof ShoppingListItemsListActivity) {
						((ShoppingListItemsListActivity) getActivity()).refresh();
					}

				}
			};
			builder.setPositiveButton(R.string.affirmative, listener);
			builder.setNegativeButton(R.string.negative, new NoOpClickListener());

			return builder.create();
		}

		public static final class NoOpClickListener implements DialogInterface.OnClickListener {
			@Override
			public final void onClick(DialogInterface paramDialogInterface, int whichButton) {

			}

		}
	}

	/**
	 * Confirms removal of the list picture. On the edit screen it clears pictureUri and hides the
	 * picture section; on any other host it does nothing.
	 */
	public static class RemovePhotoDialogFragment extends DialogFragment {

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.listPhotoRemoveDialogSummary);
			builder.setTitle(R.string.itemPhotoRemoveDialogTitle);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface paramDialogInterface, int whichButton) {
					if (getActivity() instanceof ShoppingListEditActivity) {
						ShoppingListEditActivity activity = (ShoppingListEditActivity) getActivity();
						activity.pictureUri = null;
						activity.hidePictureSection();
					}
				}
			};
			builder.setPositiveButton(R.string.affirmative, listener);
			builder.setNegativeButton(R.string.negative, new NoOpClickListener());
			return builder.create();
		}

		public static final class NoOpClickListener implements DialogInterface.OnClickListener {
			@Override
			public final void onClick(DialogInterface paramDialogInterface, int whichButton) {

			}

		}
	}

}
