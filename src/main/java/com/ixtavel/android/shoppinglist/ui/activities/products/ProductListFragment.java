/*
 * Shows products from a CursorLoader with id 0, which queries the host activity's dataUri with
 * PROJECTION and the activity's current sort order. A selection, if present, comes from restart
 * arguments. The checked state lives in the adapter's checkedItems map from product id to Boolean.
 * List clicks toggle it, and updateSelectionState recounts it to start, retitle or finish a
 * contextual action mode. SelectionCallback builds that mode's menu and hands delete and copy back
 * to ProductListActivity, which must be the host because the code casts to it. The checked map is
 * saved to the instance state and restored when the fragment is recreated.
 */
package com.ixtavel.android.shoppinglist.ui.activities.products;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.lists.ui.ShoppingListAdapter;
import app.data.ListItemSuggestionsContract;
import app.productui.ScrollStateListener;
import app.db.FlagMap;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Map;

public class ProductListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	// Projections for suggestions-table list items:
		public static final String[] PROJECTION = new String[] { "_id", "SLITITLE", "SLIQUANTITY", "SLIUNITTYPE",
			"SLIUNITTYPE_ID", "SLIPICTUREURI", "SLIPRICE", "CTITLE", "CCOLOR", "CNONCATEGORY", "SLICOUPON", "UTTITLE",
			"UTDEFAULT", "SLICATEGORY_ID", "SLIMODIFIED", "SLINOTE" };
		public ShoppingListAdapter adapter;
		/**
		 * Not set to null after the mode finishes, so actionModeActive is what tells a live mode
		 * from a finished one.
		 */
		public ActionMode actionMode;
		/**
		 * Set true in onCreateActionMode and false in onDestroyActionMode. With a selection
		 * present, a new mode is started whenever this is false.
		 */
		public boolean actionModeActive = false;
		public int selectedCount = 0;
		public Uri uri;
		
		/**
		 * The adapter is created before initLoader so onLoadFinished always has something to swap
		 * into. The restored map replaces the adapter's fresh one, and updateSelectionState then
		 * reopens the action mode if the restored selection is non-empty.
		 */
		@Override public final void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			View emptyView = getListView().getEmptyView();
			if(emptyView != null && emptyView instanceof TextView){
				((TextView) emptyView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
			}
			setHasOptionsMenu(true);

			// Create an empty adapter we will use to display the loaded data.
			adapter = new ShoppingListAdapter(getActivity());
			adapter.fragment = this;
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			getListView().setItemsCanFocus(false);
			setListAdapter(adapter);

			// Hides the list until the first cursor arrives in onLoadFinished.
			setListShown(false);
			// Prepare the loader. Either re-connect with an existing one,
			// or start a new one.
			LoaderManager.getInstance(this).initLoader(0, null, this);
			// Restore!
			if (savedInstanceState != null) {
				// Only selection saved under "parc_selected_products" by onSaveInstanceState is restored.
				if (savedInstanceState.keySet().contains("parc_selected_products")) {
					if(adapter != null){
					    adapter.checkedItems = (FlagMap) savedInstanceState.getParcelable("parc_selected_products");
					}
				}
			}
			updateSelectionState();
			if(getActivity() != null && ((ProductListActivity) getActivity()).imageLoader != null){
				getListView().setOnScrollListener(new ScrollStateListener(this));
			}
			super.onActivityCreated(savedInstanceState);
		}
		
		@Override public final void onDestroyView() {
			super.onDestroyView();
			 // Destroying the loader with the view means the next onActivityCreated starts a fresh
			 // query.
			 LoaderManager.getInstance(this).destroyLoader(0);
		}

		@Override public final void onSaveInstanceState(Bundle outState) {
			// Saved under the key that onActivityCreated checks for. adapter must already exist
			// when this runs.
			outState.putParcelable("parc_selected_products", adapter.checkedItems);
		}

		/**
		 * A selection is used only when both "selection" and "selectionargs" are present. The
		 * single argument is wrapped in a one-element array, which fits the one "?" in each
		 * selection the activity builds. Any "sortorder" argument is ignored; the sort is always
		 * read from the activity, so a restart after a sort change picks up the new order.
		 */
		@Override public final CursorLoader onCreateLoader(int id, Bundle arg) {
			String selection = null;
			String selectionargs[] = null;
			String sortOrder = null;
			if(arg != null && arg.containsKey("selection") && arg.containsKey("selectionargs")){
				selection = arg.getString("selection");
				selectionargs = new String[]{arg.getString("selectionargs")};
			}
			if(getActivity() != null){
				((ProductListActivity) getActivity()).getSortOrder();
				sortOrder = ((ProductListActivity) getActivity()).getSortOrder();
			}
		    // Now create and return a CursorLoader that will take care of
		    // creating a Cursor for the data being displayed.
			uri = ((ProductListActivity) getActivity()).dataUri;
			return new CursorLoader(getActivity(), uri, PROJECTION, selection, selectionargs, sortOrder);
		}

		@Override public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Swap the new cursor in.  (The framework will take care of closing the
			// old cursor once we return.)
			adapter.swapCursor(data);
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

		@Override public final void onLoaderReset(Loader<Cursor> loader) {
			// This is called when the last Cursor provided to onLoadFinished()
		    // above is about to be closed.  We need to make sure we are no
		    // longer using it.
			adapter.swapCursor(null);
		}

		@Override public final void onListItemClick(ListView listView, View view, int position, long id) {
			// Toggles by row id, not by position, so the checked state stays with the product when
			// the cursor is re-sorted or filtered.
			adapter.toggleChecked(id);
			updateSelectionState();

			if (selectedCount > 0 && actionMode == null || (selectedCount > 0 && !actionModeActive)) {
				actionMode = ((AppCompatActivity) getActivity()).getDelegate().startSupportActionMode(new SelectionCallback());
			} else if (selectedCount == 0) {
				if (actionMode != null) {
					actionMode.finish();
				}
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * Collects only ids mapped to true. The order follows the map's iteration. It returns null
		 * when no adapter exists yet.
		 */
		public final ArrayList<Long> getSelectedIds() {
			if (adapter != null) {
				ArrayList<Long> selectedIds = new ArrayList<>();
				for (Map.Entry<Long, Boolean> entry : adapter.checkedItems.flags.entrySet()) {
					Long id = entry.getKey();
					if (entry.getValue().booleanValue()) {
						selectedIds.add(id);
					}
				}
				return selectedIds;
			}
			return null;
		}

		/**
		 * Counts the true flags, then picks one of three cases. If items are selected and no live
		 * mode exists, a new mode is started. If a mode is already live, its title is updated, for
		 * example to show 3 selected. At 0, any open mode is finished. When adapter is null, the
		 * previous count is reused.
		 */
		public final void updateSelectionState() {
			if (adapter != null) {
				int count = 0;
				for (Boolean checked : adapter.checkedItems.flags.values()) {
					if (checked) {
						count++;
					}
				}
				selectedCount = count;
			}
			if (selectedCount > 0 && actionMode == null || (selectedCount > 0 && !actionModeActive)) {
				actionMode = ((AppCompatActivity) getActivity()).getDelegate().startSupportActionMode(new SelectionCallback());
			} else if (selectedCount > 0 && actionMode != null) {
				actionMode.setTitle(getActivity().getString(R.string.selected_number, String.valueOf(selectedCount)));
			} else if (selectedCount == 0) {
				if (actionMode != null)
					actionMode.finish();
			}
		}

		/**
		 * Action mode item ids are 1 uncheck all, 2 delete, 3 copy to list and 4 edit. They are
		 * separate from the activity's toolbar ids.
		 */
		public final class SelectionCallback implements ActionMode.Callback {

			@Override public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.setTitle(getActivity().getString(R.string.selected_number, String.valueOf(selectedCount)));
				 MenuItemImpl copyToMenuItem = (MenuItemImpl) menu.add(0, 3, 0, R.string.menu_copy_to_list);
				copyToMenuItem.setIcon(R.drawable.ic_action_process_start_light);
				copyToMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				 MenuItemImpl editMenuItem = (MenuItemImpl) menu.add(0, 4, 0, R.string.menu_edit_selected);
				editMenuItem.setIcon(R.drawable.ic_action_edit_light);
				editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				 MenuItemImpl uncheckItem = (MenuItemImpl) menu.add(0, 1, 0, R.string.menu_uncheck_all_selected);
				uncheckItem.setIcon(R.drawable.ic_action_import);
				uncheckItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				 MenuItemImpl deleteItem = (MenuItemImpl) menu.add(0, 2, 0, R.string.menu_delete_selected);
				deleteItem.setIcon(R.drawable.ic_action_trash);
				deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				actionModeActive = true;
				return true;
			}

			/**
			 * Returns false because the menu is fully built in onCreateActionMode and never
			 * changes.
			 */
			@Override public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if( item.getItemId() == 1){
					// Unselect all:
					if (adapter != null) {
						adapter.checkedItems.flags.clear();
					}
					updateSelectionState();//will finish actionMode!
					adapter.notifyDataSetChanged();
				} else if (item.getItemId() == 2) {
					// Delete selected:
					if(getActivity() instanceof ProductListActivity){
						((ProductListActivity) getActivity()).showDeleteConfirmation();
					}
				} else if (item.getItemId() == 3) {
					// copy selected to list:
					((ProductListActivity) getActivity()).showTargetListPicker();
				} else if (item.getItemId() == 4) {
					// Edit selected:
					ArrayList<Long> editProductsIds = getSelectedIds();
					// Only the first id is opened for editing. With more than one selected, a
					// Snackbar is shown first on the activity's main_content view, which must
					// exist.
					if (editProductsIds != null) {
						final Context plactivity = getActivity();
						for (Long id : editProductsIds) {
							if (editProductsIds.size() > 1) {
								Snackbar.make(getActivity().findViewById(R.id.main_content), R.string.toast_more_than_one_product_for_edit_selected, Snackbar.LENGTH_LONG).show();
							}
							// Edit only the first product!
							plactivity.startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ListItemSuggestionsContract.CONTENT_URI, id)));
							break;
						}
					}
				} else {
					// unknown option selected
					mode.finish();
				}
				return true;
			}

			@Override public final void onDestroyActionMode(ActionMode mode) {
				// actionMode keeps its old reference. Clearing this flag is what lets the next
				// selection start a new mode.
				actionModeActive = false;
				
			}
		}
	
	}
