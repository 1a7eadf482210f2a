/*
 * Shows the products at the activity's listUri in a multiple-choice list backed by a
 * ProductCursorAdapter, which also holds the selected ids. Loader 0 is created in
 * onActivityCreated with no arguments and restarted by the activity with selection Bundles;
 * onCreateLoader turns these into a CursorLoader query with the activity's sort order, and
 * onLoadFinished swaps the cursor into the adapter. Row clicks toggle selection in the adapter and
 * start or finish a Sherlock action mode from the selected count. The selection is saved as a
 * parcel on state save and restored on recreation, and editing and deleting act on the adapter's
 * selected ids.
 */
package com.ixtavel.android.shoppinglist.activities.products;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ListItemSuggestionUris;
import com.ixtavel.android.shoppinglist.adapters.ProductCursorAdapter;
import com.ixtavel.android.shoppinglista.util.CategoryUtil;
import com.ixtavel.android.shoppinglista.util.ParcelHashMapLongBool;

import java.util.ArrayList;

public class ProductListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Bundle key for the adapter's selection parcel, written in onSaveInstanceState and read back
	 * in onActivityCreated.
	 */
	private final String selectedProductsKey = "parc_selected_products";
	ProductCursorAdapter mAdapter;

	/**
	 * Projection for the loader; the selections and sort orders ProductListActivity builds use
	 * SLITITLE, SLICATEGORY_ID, CTITLE and SLIMODIFIED from this list.
	 */
	private static final String[] PRODUCT_COLUMNS = { "_id", "SLITITLE", "SLIQUANTITY", "SLIUNITTYPE",
			"SLIUNITTYPE_ID", "SLIPICTUREURI", "SLIPRICE", "CTITLE", "CCOLOR", "CNONCATEGORY", "SLICOUPON",
			"UTTITLE", "UTDEFAULT", "SLICATEGORY_ID", "SLIMODIFIED" };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.empty_list_of_products_filter_by_category));
		styleEmptyText();
		
		this.setHasOptionsMenu(true);

		// The adapter starts without a cursor; the list stays hidden until the first load swaps
		// one in.
		mAdapter = new ProductCursorAdapter(getActivity(), null);
		
		mAdapter.listFragment = this;
		
		this.getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		this.getListView().setItemsCanFocus(false);

		setListAdapter(mAdapter);
		setListShown(false);
		// A null Bundle means no selection, so the first load lists every product in the stored
		// sort order.
		getLoaderManager().initLoader(0, null, this);

		if (savedInstanceState != null) {
			// Selection lives in the adapter by row id, not in the cursor, so it can be restored
			// before any data has loaded.
			if (savedInstanceState.keySet().contains(selectedProductsKey) && mAdapter != null) {
				mAdapter.restoreSelection((ParcelHashMapLongBool) savedInstanceState
						.getParcelable(selectedProductsKey));
			}
		}

		// Reopens the action mode when the restored selection is not empty.
		refreshActionModeState();
		
		attachScrollListener();

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The cast requires the host to be ProductListActivity; without a thumbnail loader no scroll
	 * listener is set.
	 */
	private void attachScrollListener() {
		ProductListActivity activity = (ProductListActivity) this.getActivity();
		if (activity != null && activity.getThumbnailLoader() != null)
			getListView().setOnScrollListener(new ScrollListener(this));
	}

	/**
	 * Enlarges the empty-state text to 20dp only when the list's empty view is a TextView.
	 */
	private void styleEmptyText() {
	
		View emptyView = getListView().getEmptyView();
		if(emptyView != null && emptyView instanceof TextView){
			TextView textView = (TextView) emptyView;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		FragmentActivity activity = getActivity();
		
		// This is called when a new Loader needs to be created
		
		// default values cause outer joins and show everything
		String selectionStr = null;
		String[] selectionArgs = null;
		// get extra if searching by name or category
		if (args != null) {
			// Both keys must be present, and only one argument is passed, so a selection must hold
			// exactly one ?, as each one the activity builds does.
			if (args.containsKey("selection") && args.containsKey("selectionargs")) {
				selectionStr = args.getString("selection");
				selectionArgs = new String[] { args.getString("selectionargs") };
			}
		}

		// Sort order
		String sortOrder; 
		// The sort always comes from the activity's stored preference, so a "sortorder" entry in
		// args has no effect.
		if(getActivity() != null && ((ProductListActivity)getActivity()).getSortOrder() != null){
			sortOrder = ((ProductListActivity)getActivity()).getSortOrder();
		} else {
			sortOrder = null;
		}

		// The URI is the one ProductListActivity.onCreate resolved, defaulting to
		// ListItemSuggestionUris.CONTENT_URI.
		mContentUri = ((ProductListActivity) activity).listUri;
		
		return new CursorLoader(getActivity(), mContentUri, PRODUCT_COLUMNS, selectionStr, selectionArgs,
				sortOrder);
	}

	/**
	 * After the swap, a fragment being removed shows a toast instead of revealing the list;
	 * otherwise the list animates in when resumed and appears without animation during startup.
	 */
	public void showCursor(Loader loader, Cursor data) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		mAdapter.swapCursor(data);
		// The list should now be shown.
		if (!isRemoving()) {
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		} else {
			Toast.makeText(getActivity(), "Caught error on loader finishing!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroying loader 0 with the view means the next onActivityCreated starts a fresh query
		// through initLoader.
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Toggles by row id rather than position, then starts or finishes the action mode to match
		// the new count.
		mAdapter.toggleSelection(id);
		updateActionMode();
		// Notifying a change redraws every row so the toggled check state shows.
		mAdapter.notifyDataSetChanged();
	}

	public ArrayList getSelectedIds() {
		// Null before onActivityCreated has created the adapter.
		return mAdapter != null ? mAdapter.getSelectedIds() : null;
	}

	private Uri mContentUri;

	/**
	 * A positive count starts an action mode when none is open or when multiSelectMode is false;
	 * with a mode open and multiSelectMode true it only retitles it with the count, and a count of
	 * 0 finishes an open mode. With no adapter the previous selectedCount is reused.
	 */
	public void refreshActionModeState() {
		if (mAdapter != null) {
			selectedCount = mAdapter.getSelectedCount();
		}
		if (selectedCount > 0 && actionMode == null || selectedCount > 0 && !multiSelectMode) {
			actionMode = getSherlockActivity().startActionMode(new SelectionActionModeCallback(this));
		} else if (actionMode != null && selectedCount > 0) {
			actionMode.setTitle(getActivity().getString(R.string.selected_number, String.valueOf(selectedCount)));
		} else if (selectedCount == 0 && actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Runs refreshActionModeState and then applies its start and finish checks once more with the
	 * same count.
	 */
	private void updateActionMode() {
		refreshActionModeState();
		if (selectedCount > 0 && actionMode == null || selectedCount > 0 && !multiSelectMode) {
			actionMode = getSherlockActivity().startActionMode(new SelectionActionModeCallback(this));
		} else if (selectedCount == 0 && actionMode != null) {
			actionMode.finish();
		}
	}

	int pendingSelection = 0;
	int selectedCount;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCursor(loader, (Cursor) data);

	}

	@Override
	public void onLoaderReset(Loader loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);
	}

	final void editSelectedProduct() {
		// With several products selected a toast warns and only the first id in the list is opened
		// for ACTION_EDIT; a null or empty list opens nothing.
		ArrayList<Long> selectedProductIds = getSelectedIds();
		if (selectedProductIds != null) {
			if (selectedProductIds.size() > 1)
				Toast.makeText(getActivity(), R.string.toast_more_than_one_product_for_edit_selected,
						Toast.LENGTH_LONG).show();
			for (Long productId : selectedProductIds) {
				// Starts activity to edit specific product if selected
				getActivity().startActivity(
						new Intent(Intent.ACTION_EDIT,
								ContentUris.withAppendedId(ListItemSuggestionUris.CONTENT_URI, productId)));
				// Only edit first one
				return;
			}
		}
	}

	private void deleteSelected() {
		// Ids are taken before the selection is cleared; CategoryUtil does the deletion with the
		// activity as context.
		ArrayList<Long> selectedProductIds = getSelectedIds();
		CategoryUtil.deleteProducts(selectedProductIds, this.getActivity());
		clearSelection();
	}

	public void clearSelection() {
		if (mAdapter != null)
			mAdapter.clearSelection();
	}

	boolean multiSelectMode = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onActivityCreated, so checked rows survive recreation such as rotation.
		outState.putParcelable(selectedProductsKey, mAdapter.getSelectionState());
	}

	ActionMode actionMode;

	/**
	 * Clearing first makes refreshActionModeState see a count of 0 and finish the action mode;
	 * notifyDataSetChanged then redraws the rows unchecked.
	 */
	public void refreshAdapter() {
		clearSelection();
		refreshActionModeState();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Called by the activity after a delete is confirmed; the action mode is updated for the
	 * cleared selection.
	 */
	public void refreshAll() {
		deleteSelected();
		refreshActionModeState();
	}

}
