/*
 * Hosts the product list screen: it resolves the content URI the list queries, builds the action
 * bar menu, and turns each menu choice into a dialog or a loader restart on the
 * ProductListFragment found by id productList. Category filters, searches and sort changes all
 * restart loader 0 with a Bundle whose "selection" and "selectionargs" keys the fragment turns
 * into a query, while the sort order is read back from SharedPreferences through getSortOrder.
 * Dialog results come back through the callback interfaces it implements, and a confirmed delete
 * ends in the fragment's refreshAll. A thumbnail ImageLoader is created in onCreate, paused in
 * onPause, unpaused in onResume and released in onDestroy.
 */
package com.ixtavel.android.shoppinglist.activities.products;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtavel.android.shoppinglist.ListItemSuggestionUris;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.fragments.CategoryPickCallback;
import com.ixtavel.android.shoppinglist.fragments.ConfirmActionCallback;
import com.ixtavel.android.shoppinglist.fragments.ConfirmActionDialogFragment;
import com.ixtavel.android.shoppinglist.fragments.PickCategoryDialogFragment;
import com.ixtavel.android.shoppinglist.fragments.PickSortOptionDialogFragment;
import com.ixtavel.android.shoppinglist.fragments.SortOptionCallback;
import com.ixtavel.android.shoppinglist.imagehandling.ImageCache2;
import com.ixtavel.android.shoppinglist.imagehandling.ImageLoader;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ProductListActivity extends SherlockFragmentActivity implements ProductListCallbacks,
		ConfirmActionCallback, CategoryPickCallback, SortOptionCallback {

	/**
	 * Subdirectory name handed to ImageCache2 for the thumbnail cache.
	 */
	private static final String THUMBS_CACHE_DIR = "thumbs";

	/**
	 * Created by initThumbnails during onCreate; onPause, onResume and onDestroy use it directly,
	 * and the fragment attaches its scroll listener only when getThumbnailLoader returns non-null.
	 */
	public ImageLoader thumbnailLoader;
	private int thumbnailSize;
	private int thumbnailSpacing;

	public ImageLoader getThumbnailLoader() {
		return this.thumbnailLoader;
	}

	/**
	 * Incremented before each category-filter or target-list dialog opens and passed to that
	 * dialog's newInstance; both dialogs share this one counter, so the first open gets 1, the
	 * next 2, whichever dialog it is.
	 */
	private int getFilterCategoryCount = 0;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views created afterwards.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);

		Intent suggIntent = getIntent();
		// With no data in the launching intent the list falls back to
		// ListItemSuggestionUris.CONTENT_URI; the add action in onOptionsItemSelected reuses this
		// same intent data as its insert URI.
		if (suggIntent.getData() == null)
			suggIntent.setData(ListItemSuggestionUris.CONTENT_URI);
		// ProductListFragment.onCreateLoader queries listUri, so it is set before setContentView
		// inflates the layout that holds that fragment.
		listUri = getIntent().getData();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.shoppinglist_products_activity);

		mAdView = (AdView) findViewById(R.id.adView);
		if (mAdView != null)
			ActivityLauncher.loadAd(mAdView, this.getApplicationContext(), this);

		// Opened here, before showTipIfNeeded and any sort lookup read it; holds the tip-shown
		// flag and the sort option.
		settings = getSharedPreferences("FFShoppingListSettings", 0);
		showTipIfNeeded();

		initThumbnails();

	}

	/**
	 * Reads thumbnail size and spacing in pixels from dimension resources, builds an ImageCache2
	 * under THUMBS_CACHE_DIR configured with 0.25f, and gives it to a loader that works at
	 * thumbnailSize and shows the camera icon as placeholder.
	 */
	private void initThumbnails() {
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

		ImageCache2 cache = new ImageCache2(this, THUMBS_CACHE_DIR);
		cache.configure(this,0.25f);

		thumbnailLoader = new ImageLoader(this, thumbnailSize);
		thumbnailLoader.setPlaceholder(android.R.drawable.ic_menu_camera);
		thumbnailLoader.init(this, cache);

	}

	/**
	 * Builds the EditText used as the search item's action view; it fills the width, gets a fixed
	 * resource id, and passes its text changes to a SearchTextWatcher bound to this activity.
	 */
	private EditText createSearchField() {
		EditText searchET = new EditText(this);
		searchET.setHint(R.string.hint_products_search);
		searchET.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		searchET.setId(R.id.dynamic_search_product_edittext);
		searchET.requestFocus();
		searchET.addTextChangedListener(new SearchTextWatcher(this));
		return searchET;
	}

	/**
	 * Item ids are plain numbers that onOptionsItemSelected switches on: 4 search, 1 add, 5
	 * uncheck all, 6 copy to list, 2 delete, 3 sort, 7 filter; changing one here means changing it
	 * there. The search item always shows and collapses into its EditText action view, with expand
	 * and collapse handled by SearchExpandListener.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		EditText searchET = createSearchField();

		MenuItem menuSearch = menu.add(Menu.NONE, 4, Menu.NONE,
				R.string.menu_products_search);
		menuSearch.setIcon(R.drawable.ic_action_search_light).setActionView(searchET);

		menuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menuSearch.setOnActionExpandListener(new SearchExpandListener(this));

		MenuItem menuAdd = menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_products_add_new);
		menuAdd.setIcon(R.drawable.ic_menu_add).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem menuUnhcheckAll = menu.add(Menu.NONE, 5, Menu.NONE,
				R.string.menu_uncheck_all_selected);
		menuUnhcheckAll.setIcon(R.drawable.ic_action_import).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem menuCopy = menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_copy_to_list);
		menuCopy.setIcon(R.drawable.ic_action_process_start_light).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem menuDelete = menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_delete_selected);
		menuDelete.setIcon(R.drawable.ic_action_trash).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem menuSort = menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_sort);
		menuSort.setIcon(R.drawable.ic_action_sort_1).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem menuFilter = menu.add(Menu.NONE, 7, Menu.NONE,
				R.string.menu_filter_by_category);
		menuFilter.setIcon(R.drawable.pyramid).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public void onDestroy() {
		if (mAdView != null)
			mAdView.a();
		thumbnailLoader.release();
		super.onDestroy();
	}

	/**
	 * Each known id runs its action and still falls through to super, whose result is returned; id
	 * 4 has no case because search works through its action view.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Opens the insert editor for the same URI the list shows.
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
			break;
		case 6:
			showListPicker();
			break;
		case 2:
			confirmDeleteSelected();
			break;
		case 3:
			showSortDialog();
			break;

		case 7:
			showCategoryFilterDialog();
			break;

		case 5:
			uncheckAll();
			break;

		case android.R.id.home:
			ActivityLauncher.navigateUp(this);
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restarts loader 0 with a selection for the picked category; the Bundle keys match what
	 * ProductListFragment.onCreateLoader reads, and nothing happens when the fragment is not
	 * found.
	 */
	private void filterByCategory(long categoryId) {
		ProductListFragment frag = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		if (frag != null) {
			Bundle bundle = new Bundle();

			// Category 1 also matches rows with no category, so uncategorized products show under
			// it; the id is bound as the single ? argument.
			if (categoryId == 1L) {
				String selectionStr = "SLICATEGORY_ID = ? OR SLICATEGORY_ID IS NULL";
				bundle.putString("selection", selectionStr);
				bundle.putString("selectionargs", String.valueOf(categoryId));
				frag.getLoaderManager().restartLoader(0, bundle, frag);
			} else if (categoryId == -1L) {
				frag.getLoaderManager().restartLoader(0, bundle, frag);
			} else {
				// Any other id matches that category exactly, e.g. 5 gives SLICATEGORY_ID = ? with
				// argument "5".
				String selectionStr = "SLICATEGORY_ID = ? ";
				bundle.putString("selection", selectionStr);
				bundle.putString("selectionargs", String.valueOf(categoryId));
				frag.getLoaderManager().restartLoader(0, bundle, frag);
			}

		}
	}

	@Override
	public void onCategorySelected(long categoryId) {
		filterByCategory(categoryId);

	}

	/**
	 * The flag defaults to false, so the tip dialog shows on the first run; it is written true
	 * right after showing, so later runs skip it however the dialog was closed.
	 */
	private void showTipIfNeeded() {
		// tips - show once and remember it was shown
		Boolean showTipWebsite = settings.getBoolean("pref_show_tip_type1_products", false);
		if (!showTipWebsite) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The inflate root is looked up among the activity's own views; if layout_root is
			// absent it is null and the layout is inflated without a parent.
			View layout = inflater.inflate(R.layout.tiptype1_products_general_info,
					(ViewGroup) findViewById(R.id.layout_root));
			AlertDialog dialog = new AlertDialog.Builder(this).setView(layout)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getResources().getString(R.string.title_view_tip))
					.setPositiveButton(R.string.titlebar_close, new TipDismissListener(this))
					.create();
			dialog.show();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("pref_show_tip_type1_products", true);
			editor.commit();
		}
	}

	/**
	 * Sort preference dialog
	 */
	private void showSortDialog() {
		// Removes any sort dialog still attached under the same tag and adds the transaction to
		// the back stack, so reopening does not stack two dialogs and back closes it; show commits
		// the transaction.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_sort_option");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		DialogFragment fragment = PickSortOptionDialogFragment.newInstance(getSortOption());
		fragment.show(ft, "dialog_pick_sort_option");
	}

	// Open a Dialog fragment with the category names
	private void showCategoryFilterDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_filter_category");
		if (prev != null) {
			ft.remove(prev);
		}
		getFilterCategoryCount += 1;
		ft.addToBackStack(null);

		// Create and show the dialog.
		DialogFragment fragment = PickCategoryDialogFragment.newInstance(getFilterCategoryCount);
		fragment.show(ft, "dialog_pick_filter_category");

	}

	/**
	 * Sort Callback (sort order picked)
	 */
	@Override
	public void onSortOptionPicked(int option) {
		applySortOption(option);
	}

	/**
	 * The option is saved first because onCreateLoader ignores the "sortorder" entry of this
	 * Bundle and calls getSortOrder, which reads the preference; swapping the two steps would
	 * reload with the old order. The Bundle carries no selection keys, so the restart also drops
	 * any category filter or search.
	 */
	private void applySortOption(int option) {
		saveIntPreference("pref_products_list_sort_by", option);

		ProductListFragment frag = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		if (frag != null) {
			Bundle bundle = new Bundle();
			bundle.putString("sortorder", getSortOrder());
			frag.getLoaderManager().restartLoader(0, bundle, frag);
		}
	}

	private int getSortOption() {
		// 2, the product-name order, is returned when nothing is stored.
		return settings.getInt("pref_products_list_sort_by", 2);
	}

	// option 0. Sort by category order, category name, then product name
	// 1. Sort by recently updated
	// 2. Sort by Product name (default)
	// 3. Sort by category name, then product name
	public String getSortOrder() {
		// Any value other than 0, 1 or 3, including the default 2, falls through to the
		// product-name order; e.g. option 3 gives CTITLE, UPPER(SLITITLE) ASC, sorting by category
		// title and then product name case-insensitively.
		int sortOption = getSortOption();
		String sortOrder;
		if (sortOption == 1) {
			sortOrder = "SLIMODIFIED DESC ";
		} else if (sortOption == 3) {
			sortOrder = "CTITLE, UPPER(SLITITLE) ASC";
		} else if ((sortOption == 0)) {
			sortOrder = "CORDER, CTITLE, UPPER(SLITITLE) ASC";
		} else {
			sortOrder = "UPPER(SLITITLE) ASC";
		}
		return sortOrder;
	}

	/**
	 * commit writes the value before returning, so the getSortOrder call that follows in
	 * applySortOption reads it.
	 */
	private void saveIntPreference(String key, int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	@Override
	public void onDialogDismissed(int dialogid) {

	}

	/**
	 * Fragment that allows for target list pick
	 * 
	 */
	public void showListPicker() {

		// Same remove-then-back-stack pattern as showSortDialog, here for the ListOfListsFragment
		// that picks a target list; it also bumps the shared counter.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_target_list");
		if (prev != null) {
			ft.remove(prev);
		}
		getFilterCategoryCount += 1;
		ft.addToBackStack(null);

		// Create and show the dialog.
		DialogFragment fragment = ListOfListsFragment.newInstance(getFilterCategoryCount);
		fragment.show(ft, "dialog_pick_target_list");

	}

	/**
	 * 
	 * Asks for confirmation before deleting the selected products
	 * 
	 */

	public void confirmDeleteSelected() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_confirmation_delete_selected");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Action code 512 is handed to the dialog along with icon, title and details text;
		// onPositiveActionReceived does not check it.
		DialogFragment fragment = ConfirmActionDialogFragment.newInstance(R.drawable.ic_action_trash,
				getString(R.string.menu_delete_selected), getString(R.string.menu_delete_selected_products_details),
				512);
		fragment.show(ft, "dialog_confirmation_delete_selected");

	}

	/**
	 * Ids of the products selected in the list
	 * 
	 */

	@Override
	public ArrayList getSelectedProducts() {
		// Returns null, not an empty list, when the productList fragment is absent.
		ProductListFragment frag = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		if (frag != null)
			return frag.getSelectedIds();

		return null;
	}

	private void updateSelectionState() {
		ProductListFragment frag = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		// refreshAll deletes the selected products and then updates the action mode, so this is
		// the delete step of a confirmed delete.
		if (frag != null)
			frag.refreshAll();
	}

	private void uncheckAll() {
		ProductListFragment frag = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		// refreshAdapter clears the selection, finishes the action mode once nothing is selected
		// and redraws the rows.
		if (frag != null)
			frag.refreshAdapter();
	}

	/**
	 * The typed text is bound as the ? argument and wrapped in % by the SQL concatenation, so
	 * typing milk matches Soy milk; this selection replaces any category filter.
	 */
	private void restartSearch(Editable s) {
		ProductListFragment frag = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		if (frag != null) {
			Bundle bundle = new Bundle();
			String selectionStr = "SLITITLE LIKE '%' || ? || '%' ";
			bundle.putString("selection", selectionStr);
			bundle.putString("selectionargs", s.toString());
			frag.getLoaderManager().restartLoader(0, bundle, frag);
		}
	}

	/**
	 * Set in onCreate and read by ProductListFragment.onCreateLoader each time the loader is
	 * created.
	 */
	public Uri listUri;

	/**
	 * Confirmed action: deletes the selected products
	 */
	@Override
	public void onPositiveActionReceived(int actionCode) {
		// actionCode is not compared, so any positive confirmation delivered here deletes the
		// current selection through updateSelectionState.
		updateSelectionState();
	}

	// AD
	private AdView mAdView;

	@Override
	public void onPause() {
		if (mAdView != null)
			mAdView.b();
		// Pausing the loader and clearing its pending queue stops thumbnail work while the
		// activity is in the background; onResume lifts the pause.
		thumbnailLoader.setPaused(true);
		thumbnailLoader.clearQueue();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		thumbnailLoader.setPaused(false);
		if (mAdView != null)
			mAdView.c();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Opens the analytics session that onEndSession in onStop closes.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
