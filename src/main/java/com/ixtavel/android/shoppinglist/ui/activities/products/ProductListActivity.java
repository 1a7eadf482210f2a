/*
 * Runs the product screen: it hosts a ProductListFragment under R.id.productList, builds the
 * toolbar menu, and turns menu picks and dialog results into actions on that fragment. The sort
 * choice is saved in prefs and turned into an SQL ORDER BY by getSortOrder. The fragment's loader
 * calls getSortOrder each time it is created, so every loader restart here picks up the current
 * sort. A category pick restarts the same loader with a selection, and a confirmed delete removes
 * all selected ids in one content provider batch. The thumbnail ImageFetcher is paused and flushed
 * in onPause, resumed in onResume and closed in onDestroy.
 */
package com.ixtavel.android.shoppinglist.ui.activities.products;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import app.lists.ui.ShoppingListAdapter;
import base.BaseActivity;
import app.data.ListItemSuggestionsContract;
import app.dialogs.CategoryPickListener;
import app.dialogs.CategoryPickerDialogFragment;
import app.dialogs.ConfirmDialogFragment;
import app.dialogs.ConfirmDialogListener;
import app.dialogs.SortDialogFragment;
import app.dialogs.SortOptionListener;
import image.loader.ImageCache;
import image.loader.ImageFetcher;
import app.productui.CopyToListDialogFragment;
import app.productui.DismissClickListener;
import app.productui.ProductBannerAdListener;
import app.productui.SearchTextWatcher;
import app.productui.SelectionProvider;
import app.db.AppUtils;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ProductListActivity extends BaseActivity implements SelectionProvider, ConfirmDialogListener, CategoryPickListener,
		SortOptionListener {

	public static final int UNSET = 0;
	/**
	 * Set in onCreate from the intent, defaulting to the product table URI. The fragment's
	 * onCreateLoader reads it as the query URI, so it must be set before the loader is created.
	 */
	public Uri dataUri;
	public ActionBar actionBar;

	public ImageFetcher imageLoader;
	public int thumbnailSize;
	/**
	 * Raised by one before each target-list or category picker is shown and passed as its "num"
	 * argument. It starts at 0, so the first picker gets 1.
	 */
	public int pickerRequests;

	public AdView adView;
	/**
	 * Assigned in onCreate. getSortOrder and onSortOptionPicked dereference it, so neither may run
	 * before onCreate.
	 */
	public SharedPreferences prefs;

	/**
	 * Any earlier dialog with the same tag is removed first, so only one confirmation is ever on
	 * screen, and the back stack entry lets Back dismiss it. A positive answer arrives in
	 * onConfirmed.
	 */
	public final void showDeleteConfirmation(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_confirmation_delete_selected");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(R.drawable.ic_action_trash, 512
				, getString(R.string.menu_delete_selected), getString(R.string.menu_delete_selected_products_details));
		confirmDialogFragment.show(ft, "dialog_confirmation_delete_selected");
	}

	/**
	 * Used by both the toolbar item and the fragment's action mode. It follows the same
	 * tag-replace pattern as the delete dialog.
	 */
	public final void showTargetListPicker(){
		pickerRequests++;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_target_list");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		CopyToListDialogFragment personPickerDialogFragment = new CopyToListDialogFragment();
		Bundle args = new Bundle();
		args.putInt("num", pickerRequests);
		personPickerDialogFragment.setArguments(args);
		personPickerDialogFragment.show(ft, "dialog_pick_target_list");
	}

	/**
	 * The preference is committed synchronously before the restart, because onCreateLoader reads
	 * it back through getSortOrder. The restart args carry no "selection" key, so the reloaded
	 * list has no category filter.
	 */
	@Override public final void onSortOptionPicked(int sortOption) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pref_products_list_sort_by", sortOption);
		editor.commit();
		ProductListFragment fragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		if (fragment != null) {
			Bundle args = new Bundle();
			args.putString("sortorder", getSortOrder());
			LoaderManager.getInstance(fragment).restartLoader(0, args, fragment);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity was started with no data URI, default to all products
    	Intent intent = getIntent();
    	// Writing the default into the intent itself also makes the "add new" item, which reads
    	// getIntent().getData(), target the product table.
    	if(intent.getData() == null){
    		intent.setData(ListItemSuggestionsContract.CONTENT_URI);
    	}
    	// Read after the default is set, so this is non-null.
    	dataUri = getIntent().getData();
		setContentView(R.layout.activity_product_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.menu_products);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Check for tip-viewed before:
		boolean alreadyViewedTip = false;
		prefs = getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
		alreadyViewedTip = prefs.getBoolean("pref_show_tip_type1_products", false);
		// The flag is written right after the dialog is shown, not when it is closed. The tip
		// therefore appears only on the first launch, even if the user leaves without reading it.
		if (!alreadyViewedTip) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.tiptype1_products_general_info, null);
			new AlertDialog.Builder(this).setView(view)
					.setTitle(getResources().getString(R.string.title_view_tip)).setPositiveButton(R.string.titlebar_close, new DismissClickListener())
					.create().show();

			// Save an indication of a shown tip:
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pref_show_tip_type1_products", true);
			editor.commit();
		}

		// ImageFetcher managing the thumbnail loading:
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		int thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		cacheParams.setMemCacheSizeFromContext(this);
		imageLoader = new ImageFetcher(this, thumbnailSize);
		// The camera icon is used as the placeholder while thumbnails load.
		Bitmap cameraicon = BitmapFactory.decodeResource(imageLoader.resources, android.R.drawable.ic_menu_camera);
		imageLoader.loadingBitmap = cameraicon;
		// The memory cache size comes from the context set on cacheParams just above. The fragment
		// installs its scroll listener only when this fetcher exists.
		imageLoader.addImageCache(cacheParams);

		// AdView for showing ads:
		adView = (AdView) findViewById(R.id.adView);
		// The layout may lack an ad view, so every ad step is skipped when it is absent.
		if(adView != null){
			adView.setAdListener(new ProductBannerAdListener(this));
			AppUtils.showAdIfLicensed(adView, getApplicationContext(), this);
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Item ids: 1 add, 2 delete selected, 3 sort, 4 search, 5 uncheck all, 6 copy to list, 7
	 * filter by category. onOptionsItemSelected dispatches on these bare numbers, so both places
	 * must change together.
	 */
	@Override public final boolean onCreateOptionsMenu(Menu menu) {
		int order = Menu.NONE;
        int orderInCategory = Menu.NONE;

        // Add the search-EditText:
        EditText searchEditText = new EditText(this);
        searchEditText.setHint(R.string.hint_products_search);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchEditText.setLayoutParams(lp);
        searchEditText.setId(R.id.dynamic_search_product_edittext);
        searchEditText.requestFocus();
        // Search text is handed to SearchTextWatcher with this activity. The collapsible action
        // view lets the search field replace the icon when expanded.
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        MenuItem searchmenuitem = menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_products_search);
        searchmenuitem.setIcon(R.drawable.ic_action_search_light);
        searchmenuitem.setActionView(searchEditText);
        searchmenuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Both callbacks return true, so expanding and collapsing the search field are always
        // allowed.
        MenuItemCompat.OnActionExpandListener actionExpandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override public boolean onMenuItemActionExpand(MenuItem menuItem) { return true; }
            @Override public boolean onMenuItemActionCollapse(MenuItem menuItem) { return true; }
        };
        MenuItemCompat.setOnActionExpandListener(searchmenuitem, actionExpandListener);

		// Add new
		MenuItem item = menu.add(order, 1, orderInCategory, R.string.menu_products_add_new);
		item.setIcon(R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// uncheck all
		item = menu.add(order, 5, orderInCategory, R.string.menu_uncheck_all_selected);
		item.setIcon(R.drawable.ic_action_import).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// copy to list
		item = menu.add(order, 6, orderInCategory, R.string.menu_copy_to_list);
		item.setIcon(R.drawable.ic_action_process_start_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// delete selected
		item = menu.add(order, 2, orderInCategory, R.string.menu_delete_selected);
		item.setIcon(R.drawable.ic_action_trash).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// sort groups
		item = menu.add(order, 3, orderInCategory, R.string.menu_sort);
		item.setIcon(R.drawable.ic_action_sort_1).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// filter by category
		item = menu.add(order, 7, orderInCategory, R.string.menu_filter_by_category);
		item.setIcon(R.drawable.pyramid).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Clearing the flags and then calling updateSelectionState brings the count to 0, which
		// finishes any open action mode. notifyDataSetChanged then redraws the rows without check
		// marks.
		if (itemId == 5) {
			// uncheck all
			ProductListFragment fragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
			if (fragment != null) {
				ShoppingListAdapter adapter = fragment.adapter;
				if (adapter != null) {
					adapter.checkedItems.flags.clear();
				}
				fragment.updateSelectionState();
				fragment.adapter.notifyDataSetChanged();
			}
		} else if (itemId == android.R.id.home) {
			// Up opens the shopping list through AppUtils instead of just finishing this activity.
			AppUtils.openShoppingList(this);
		} else if (itemId == 3) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_sort_option");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			// The default 2 falls into the else branch of getSortOrder, so the dialog starts on
			// alphabetical-by-title when nothing has been saved yet.
			int currentSortorder = prefs.getInt("pref_products_list_sort_by", 2);
			SortDialogFragment sortDialogFragment = new SortDialogFragment();
			Bundle args = new Bundle();
			args.putInt("currentSortOption", currentSortorder);
			sortDialogFragment.setArguments(args);
			sortDialogFragment.show(ft, "dialog_pick_sort_option");
		} else if (itemId == 1) {
			// Sends an insert intent for the product URI, so whichever activity handles inserts on
			// that URI opens.
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
		} else if (itemId == 6) {
			// copy selected to list:
			showTargetListPicker();
		} else if (itemId == 2) {
			showDeleteConfirmation();
		} else if (itemId == 7) {
			// Shares the pickerRequests counter with the target-list picker. The chosen category
			// comes back through onCategoryPicked.
			pickerRequests++;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_filter_category");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			CategoryPickerDialogFragment categoryPickerDialogFragment = new CategoryPickerDialogFragment();
			Bundle args = new Bundle();
			args.putInt("num", pickerRequests);
			categoryPickerDialogFragment.setArguments(args);
			categoryPickerDialogFragment.show(ft, "dialog_pick_filter_category");
		}
		// super is called for every id, handled or not.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResume() {
		super.onResume();
		imageLoader.setPaused(false);
	}

	@Override
	public final void onPause() {
		// The fetcher is paused and its cache flushed while the screen is hidden. onResume turns
		// loading back on.
		imageLoader.setPaused(true);
		imageLoader.flushCache();
		super.onPause();
	}

	@Override
	public final void onStart(){
		super.onStart();
	}

	@Override public final void onStop() {
		super.onStop();
	}

	@Override public final void onDestroy() {
		// The cache is closed here, so imageLoader must not be used after onDestroy.
		imageLoader.closeCache();
		super.onDestroy();
	}

	/**
	 * resultCode is not checked. One delete operation is built per selected id. For example, ids
	 * {4, 9} give deletes on CONTENT_URI/4 and CONTENT_URI/9, applied together in one applyBatch.
	 * An empty selection gives an empty batch.
	 */
	@Override public final void onConfirmed(int resultCode) {
		ProductListFragment fragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		if(fragment != null){
			ArrayList<Long> removeFromlist = fragment.getSelectedIds();
			Context plactivity = fragment.getActivity();
			ArrayList< ContentProviderOperation > batch = new ArrayList< ContentProviderOperation >();
			for(Long id : removeFromlist){
				batch.add(ContentProviderOperation
					     .newDelete(ContentUris.withAppendedId(ListItemSuggestionsContract.CONTENT_URI, id))
					     .build());
			}
			try {
				// The authority string must match the provider that serves
				// ListItemSuggestionsContract.CONTENT_URI.
				plactivity.getContentResolver().applyBatch("com.ixtavel.provider.ShoppingList", batch);
				Toast.makeText(plactivity, plactivity.getString(R.string.toast_delete_products_after_successful), Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {
				// Any exception from the batch only shows the failure toast. The code below still
				// runs.
				Toast.makeText(plactivity, plactivity.getString(R.string.toast_delete_products_after_failed), Toast.LENGTH_SHORT).show();
			}
			// The selection is cleared whether or not the delete succeeded, and
			// updateSelectionState then finishes the action mode.
			ShoppingListAdapter adapter = fragment.adapter;
			if (adapter != null) {
				adapter.checkedItems.flags.clear();
			}
			fragment.updateSelectionState();
		}
	}

	/**
	 * Cancelling leaves the selection and action mode as they were.
	 */
	@Override public final void onNegativeClicked() {
	}

	/**
	 * Returns null when no fragment is attached, and otherwise whatever the fragment returns.
	 */
	@Override public final ArrayList<Long> getSelectedIds() {
		ArrayList<Long> selectedIds = null;
		ProductListFragment fragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		if (fragment != null) {
			selectedIds = fragment.getSelectedIds();
		}
		return selectedIds;
	}

	@Override public final void onCategoryPicked(long categoryId) {

		ProductListFragment fragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.productList);
		if (fragment != null) {
			Bundle args = new Bundle();
			// Category 1 also matches rows whose SLICATEGORY_ID is NULL. -1 puts nothing in args,
			// so onCreateLoader runs an unfiltered query. Any other id is an exact match, for
			// example 5 gives "SLICATEGORY_ID = ? " with arg "5". The sort order is still read
			// from prefs on restart.
			if (categoryId == 1) {//Uncategorized
				args.putString("selection", "SLICATEGORY_ID = ? OR SLICATEGORY_ID IS NULL");
				args.putString("selectionargs", String.valueOf(categoryId));
			} else if (categoryId != -1) {
				args.putString("selection", "SLICATEGORY_ID = ? ");
				args.putString("selectionargs", String.valueOf(categoryId));
			}
			LoaderManager.getInstance(fragment).restartLoader(0, args, fragment);
		}
	}

	/**
	 * Maps the saved option to an ORDER BY clause: 1 puts the newest modified first, 0 uses
	 * category order and then the titles, 3 uses category title and then product title, and any
	 * other value, including the default 2, sorts by product title. UPPER makes the title
	 * comparison ignore case.
	 */
	public final String getSortOrder() {
		String sortOrder = null;
		int currentSortorder = prefs.getInt("pref_products_list_sort_by", 2);
		if (currentSortorder == 1) {
			sortOrder = "SLIMODIFIED DESC ";
		} else if (currentSortorder == 3) {
			sortOrder = "CTITLE, UPPER(SLITITLE) ASC";
		} else if (currentSortorder == 0) {
			sortOrder = "CORDER, CTITLE, UPPER(SLITITLE) ASC";
		} else {
			sortOrder = "UPPER(SLITITLE) ASC";
		}
		return sortOrder;
	}

}
