/*
 * Edits or creates one product suggestion row through a content provider and shows its picture
 * flows. onCreate picks EDIT or INSERT mode from the intent action; INSERT creates a blank row at
 * once. The screen's fields build up a ProductItem draft, and onPause writes the fields the draft
 * marks as set to that row. Camera and album results are passed to the ProductEditFragment as
 * picture uris, and on save the item's media rows are rebuilt from MediaDataStore.entries. The
 * save and cancel buttons only set saveOnPause and finish, so every write happens in onPause.
 */
package com.ixtavel.android.shoppinglist.ui.activities.products;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ads.MediaItem;
import app.ads.MediaDataStore;
import app.data.ListItemSuggestionsContract;
import app.data.MediaContract;
import app.db.ShoppingDb;
import app.db.Updatable;
import app.productui.PhotoSourceListener;
import app.productui.ProductItem;
import app.productui.SelectionProvider;

import com.ixtavel.android.shoppinglist.R;

import base.BaseActivity;

import image.loader.ImageCache;
import image.loader.ImageFetcher;

import java.util.ArrayList;

public class ProductEditActivity extends BaseActivity implements
		SelectionProvider, PhotoSourceListener, Updatable {

	/**
	 * ACTION_EDIT and ACTION_VIEW both map to EDIT; only INSERT makes onPause run its duplicate
	 * check and delete a cancelled row.
	 */
	private static final int EDIT = 0;
	private static final int INSERT = 1;
	/**
	 * Request codes matched in onActivityResult to tell a camera result from an album result.
	 */
	private static final int REQ_CAPTURE_PICTURE = 65;
	private static final int REQ_PICK_PHOTO = 66;

	/**
	 * Row that every update and delete in onPause targets. It is assigned in onCreate and kept
	 * across recreation through onSaveInstanceState.
	 */
	public Uri itemUri;
	public int editMode;
	public SharedPreferences settings;

	public ImageFetcher imageLoader;

	/**
	 * True by default, so leaving the screen in any way other than cancel saves the draft.
	 */
	public boolean saveOnPause = true;

	/**
	 * Each value in the draft comes with a matching *Set flag, and onPause writes only the columns
	 * whose flag is true.
	 */
	public ProductItem draft = new ProductItem();

	public View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveOnPause = true;
			finish();
		}
	};

	/**
	 * Clearing the flag before finish makes onPause skip the write. In INSERT mode it deletes the
	 * blank row instead.
	 */
	public View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveOnPause = false;
			finish();
		}
	};

	/**
	 * Refreshes the fragment's related-lists view. It does nothing unless the fragment and both of
	 * its helper objects exist.
	 */
	@Override
	public final void update() {
		ProductEditFragment prodFrag = ((ProductEditFragment) getSupportFragmentManager()
				.findFragmentById(R.id.productEditFragment));
		if (prodFrag != null && prodFrag.onListsIndicator != null && prodFrag.onListsHelper != null) {
			// Related lists are reloaded only for a non-empty name. The indicator is hidden first
			// and shown again only when the new lookup finds lists.
			if (!TextUtils.isEmpty(prodFrag.nameField.getText().toString())) {
				prodFrag.onListsIndicator.setVisibility(View.GONE);
				prodFrag.onListsHelper .updateLists(prodFrag.nameField
						.getText().toString(), "-674");
			}
		}
	}

	/**
	 * The transaction is committed even when no dialog is found, and it is then empty.
	 */
	public final void removePickerDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment dialog = getSupportFragmentManager().findFragmentByTag("dialog_pick_picture");
		if (dialog != null) {
			ft.remove(dialog);
		}
		ft.commit();
	}

	@Override
	public final void onCreate(Bundle retainer) {
		super.onCreate(retainer);

		// Check from incoming Intent to see what action we should take
		Intent intent = getIntent();
		String action = intent.getAction();

		// A local is used and copied to the field only after the action is accepted, so an
		// unsupported action leaves the field null.
		Uri itemUri = null;
		if (Intent.ACTION_EDIT.equals(action)) {
			editMode = EDIT;
			itemUri = intent.getData();
			// Only ACTION_EDIT sets this soft-input mode; ACTION_VIEW keeps the window default.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		} else if (Intent.ACTION_INSERT.equals(action)) {
			editMode = INSERT;
			// A blank row is inserted up front, and the returned uri is the one every later update
			// and delete targets. After recreation the row inserted earlier is reused, so no
			// second blank row is inserted.
			if (retainer != null && retainer.containsKey("mybc_current_uri_important_for_entity_insert")) {
				itemUri = Uri.parse(retainer.getString("mybc_current_uri_important_for_entity_insert"));
			} else {
				itemUri = getContentResolver().insert(intent.getData(), null);
			}
		} else if (Intent.ACTION_VIEW.equals(action)) {
			editMode = EDIT;
			itemUri = intent.getData();
		} else {
			// unsupported action, nothing to set up
			finish();
			return;
		}

		this.itemUri = itemUri;

		setContentView(R.layout.activity_product_edit);

		Button button = (Button) findViewById(R.id.std_affirmative_button);
		button.setOnClickListener(saveClickListener);

		button = (Button) findViewById(R.id.std_negative_button);
		button.setOnClickListener(cancelClickListener);

		settings = getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);

		// Reset here so each new instance starts in save mode.
		saveOnPause = true;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int actionBarHeight;
		if (metrics.heightPixels > metrics.widthPixels)
			actionBarHeight = metrics.heightPixels / 2;
		else
			actionBarHeight = metrics.widthPixels / 2;

		// The image fetcher gets a memory cache sized from the context under the "images" name. It
		// is unpaused so loading can start at once.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "images");
		cacheParams.setMemCacheSizeFromContext(this);
		imageLoader = new ImageFetcher(this, 600);
		imageLoader.addImageCache(cacheParams);
		imageLoader.setPaused(false);
	}
	
	/**
	 * Destroy the image loader
	 */
	@Override
	public final void onDestroy(){
		// Tasks are marked to exit before paused ones are released, so work in flight stops, and
		// the cache is flushed afterwards.
		if (imageLoader != null) {
			imageLoader.exitTasksEarly = true;
			imageLoader.setPaused(false);
			imageLoader.flushCache();
		}
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();

		// An empty draft name skips the write. In INSERT mode, when the activity is finishing, the
		// blank row is then deleted by the branch below. For example, a new product left without a
		// name leaves no row.
		if (saveOnPause && !TextUtils.isEmpty(draft.name)) {
			ContentValues values = new ContentValues();
			// The modified time is written on every save, even when no *Set flag is true.
			values.put("SLIMODIFIED",
					System.currentTimeMillis());
			if (draft.nameSet)
				values.put("SLITITLE", draft.name);
			if (draft.quantitySet)
				values.put("SLIQUANTITY", draft.quantity);
			if (draft.priceSet)
				values.put("SLIPRICE", draft.price);
			if (draft.pictureUriSet)
				values.put("SLIPICTUREURI", draft.pictureUri);
			if (draft.noteSet)
				values.put("SLINOTE", draft.note);
			if (draft.checkedSet)
				values.put("SLICOUPON", draft.checked);
			if (draft.categoryIdSet)
				values.put("SLICATEGORY_ID",
						draft.categoryId);
			if (draft.unitTypeIdSet)
				values.put("SLIUNITTYPE_ID",
						draft.unitTypeId);

			// The title match ignores case, so a draft named "milk" matches an existing "Milk".
			if (editMode == INSERT) {
				// if we insert a new product with the same name as an existing
				// one we simply delete it
				if (ShoppingDb
						.hasRows(
								ListItemSuggestionsContract.CONTENT_URI,
								new String[] {
										BaseColumns._ID },
								"UPPER(SLITITLE) = UPPER(?)",
								new String[] { draft.name }, getContentResolver())) {
					getContentResolver().delete(itemUri, null, null);
				}
			}

			// Save to the provider
			getContentResolver().update(itemUri, values, null, null);

			// replace the photos attached to this item
			if (draft.nameSet) {
				// Looks up the row id by the saved title. A result of -1 or less means no match,
				// and photo handling is skipped.
				long itemId = ShoppingDb
						.getIdByTitle(this, draft.name);
				if (itemId > -1) {
					ProductEditFragment pedf = (ProductEditFragment) getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
				
					MediaDataStore pictures = null;
					
					// pictures stays null when the fragment is not attached, and then only the
					// purge runs.
					if (pedf!=null)
						pictures = pedf.pictureHolder;
					// purge
					getContentResolver().delete(
							MediaContract
									.buildListItemSuggestionUri(itemId),
							null, null);

					// check if there are additional photos to tag
					if (null != pictures) {
						// The loop reads the static MediaDataStore.entries; pictureHolder is only
						// checked for null.
						if (MediaDataStore.entries.size() != 0) {
							// add the new one
							for (MediaItem picture : MediaDataStore.entries) {
								// Only entries whose enabled flag is false get a media row.
								if (!picture.enabled) {
									// A fresh ContentValues keeps the product columns from the
									// first update out of each media insert.
									values = new ContentValues();
									values.put(
											"MEDMODIFIED",
											System.currentTimeMillis());
									values.put(
											"MEDCREATED",
											System.currentTimeMillis());
									values.put("MEDTYPE",
											1);
									values.put("MEDTITLE",
											picture.label);
									values.put("MEDURI",
											picture.uri.toString());
									values.put(
											"MEDSHOPPING_LIST_ITEM_SUGGESTION_ID",
											itemId);
									// Each picture becomes its own row under the item's media uri,
									// keyed again by itemId in the values.
									getContentResolver()
											.insert(
													MediaContract
															.buildListItemSuggestionUri(itemId),
													values);
								}
							}
						}
					}
				}
			}
		} else if (isFinishing()) {
			// In EDIT mode nothing is written and the row is left as it was. Only the blank INSERT
			// row is removed, and the caller gets RESULT_CANCELED.
			if (editMode == INSERT) {
				setResult(RESULT_CANCELED);
				// Nuke the draft
				getContentResolver().delete(itemUri, null, null);
			}
		}
	}

	@Override
	public final void onPickFromAlbums() {
		// The picker dialog is removed before the external activity starts, so it is not left
		// showing on return.
		removePickerDialog();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQ_PICK_PHOTO);
	}

	@Override
	public final void onTakePicture() {
		removePickerDialog();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "Shopping list");
		values.put(MediaStore.Images.Media.DESCRIPTION,
				"Image Captured by Camera via an Intent for Shoppinglist");
		// A MediaStore entry is created first and passed as EXTRA_OUTPUT, so the camera writes its
		// image to this uri.
		Uri pictureUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Fragment pedf = getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
		// The uri is kept on the fragment because a capture result can come back with no data, and
		// onActivityResult then reads it from there.
		if (pedf != null && pedf instanceof ProductEditFragment) {
			((ProductEditFragment) pedf).pictureUri = pictureUri;
		}

		Intent capturePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		capturePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		startActivityForResult(capturePictureIntent, REQ_CAPTURE_PICTURE);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent responseIntent) {
		Uri pictureUri = null;
		switch (requestCode) {
		case REQ_CAPTURE_PICTURE:
			if (resultCode != RESULT_OK)
				return;
			// With no data in the result, the uri stored by onTakePicture is used. Otherwise the
			// returned uri takes its place.
			if (responseIntent == null || responseIntent.getData() == null) {
				Fragment actfrag = getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
				if (actfrag == null || !(actfrag instanceof ProductEditFragment))
					return;
				pictureUri = ((ProductEditFragment) actfrag).pictureUri;
				((ProductEditFragment)(actfrag)).addPicture(pictureUri);
			} else {
				Fragment actfrag = getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
				if (actfrag == null || !(actfrag instanceof ProductEditFragment))
					return;
				pictureUri = responseIntent.getData();
				((ProductEditFragment)(actfrag)).addPicture(pictureUri);
			}
			break;
		case REQ_PICK_PHOTO:
			if (resultCode != RESULT_OK)
				return;
			// An album pick is used only when it returns a uri; other cases add no picture.
			if (responseIntent == null || responseIntent.getData() == null)
				return;
			Fragment actfrag = getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
			if (actfrag == null || !(actfrag instanceof ProductEditFragment))
				return;
			pictureUri = responseIntent.getData();
			((ProductEditFragment)(actfrag)).addPicture(pictureUri);
			break;
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes without touching saveOnPause, so it saves like the affirmative button.
		case android.R.id.home:
			finish();
			break;
		}

		// The event still goes to the superclass for every item, including home.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored in every mode but read back only by the INSERT branch of onCreate, which reuses
		// the row it names.
		outState.putString("mybc_current_uri_important_for_entity_insert", itemUri.toString());
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public final ArrayList<Long> getSelectedIds() {
		// ContentUris.parseId gives -1 when the uri has no id path segment, and then null is
		// returned. Otherwise the result is a one-item list, e.g. [42] for a uri ending in /42.
		long id = ContentUris.parseId(itemUri);
		if (id == -1) {
			return null;
		}

		ArrayList<Long> itemIds = new ArrayList<Long>();
		itemIds.add(id);
		return itemIds;
	}

}
