package com.ixtavel.android.shoppinglist.activities.products;

import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixtavel.android.shoppinglist.CategoryContract;
import com.ixtavel.android.shoppinglist.ItemMediaContract;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.UnitTypeContract;
import com.ixtavel.android.shoppinglist.adapters.PicturePagerAdapter;
import com.ixtavel.android.shoppinglist.imagehandling.ImageCache2;
import com.ixtavel.android.shoppinglist.imagehandling.ImageLoader;
import com.ixtavel.android.shoppinglist.views.ItemPicturePagerContainer;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.CursorSpinnerAdapter;
import com.ixtavel.android.shoppinglista.util.MediaPickerHost;
import com.ixtavel.android.shoppinglista.util.lists.ListsIndicatorListener;
import com.ixtavel.android.shoppinglista.util.lists.ListsLookupTask;
import com.ixtavel.android.shoppinglista.util.pojo.ListSummary;
import com.ixtavel.android.shoppinglista.util.pojo.MediaDataStore;
import com.ixtavel.android.shoppinglista.util.pojo.MediaItem;

public class ProductEditFragment extends SherlockFragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks, ListsIndicatorListener, MediaPickerHost {
	/**
	 * fillFromCursor reads these columns by position (1 = SLITITLE, 7 = SLICOUPON, 12 = SLINOTE
	 * and so on). Reordering or inserting entries shifts every index used there.
	 */
	private static final String[] ITEM_COLUMNS = { "_id", "SLITITLE", 
				 						  "SLIQUANTITY", "SLIUNITTYPE", 
										  "SLIPICTUREURI", "SLIPRICE", 
										  "SLICATEGORY_ID", "SLICOUPON", 
										  "SLICATEGORY_INDEX", "SLIUNITTYPE_ID", 
										  "SLIBOUGHTDATE", "UTTITLE", 
										  "SLINOTE"
										};

	private static final String[] CATEGORY_COLUMNS = { "_id", "CTITLE", "CCOLOR" };

	private static final String[] UNIT_TYPE_COLUMNS = { "_id", "UTTITLE", "UTCOLOR" };

	/**
	 * loadMediaRows reads these by position: 3 = MEDTITLE, 4 = MEDURI, 5 =
	 * MEDSHOPPING_LIST_ITEM_ID, 8 = SLTITLE.
	 */
	private static final String[] MEDIA_COLUMNS = { "_id", 						  "MEDCREATED", "MEDMODIFIED", 
		 										    "MEDTITLE",                      "MEDURI", 
		 										    "MEDSHOPPING_LIST_ITEM_ID", 	  "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", 
		 										    "MEDTYPE", 				      "SLTITLE"
												  };

    private static final Rect FOCUS_RECT = new Rect(0, 0, 1, 1);
    	
	private ImageLoader imageLoader;
	
	private View rootView;
    private EditText nameField;
    private EditText quantityField;
    private EditText priceField;
    private TextView priceCurrency;
    private EditText noteField;
    private ImageButton quantityAddButton;
    private ImageButton quantitySubtractButton;
    private ImageButton photoButton;
    private ImageButton copyToListButton;
    private ImageView photoView;
    private Spinner unitTypeSpinner;
    private Spinner categorySpinner;
    private View categoryIcon;
    private TextView listTitle;
    private CheckBox lastCheckedBox;
    private CheckBox couponBox;
    private ImageView couponImage;
    private int mode;
    private Uri itemUri;
    private boolean dataLoaded = false;
    private ViewPager picturePager;
    private PicturePagerAdapter picturePagerAdapter;	
	private SharedPreferences preferences;
	private TextView listsIndicator = null;
    private ListsLookupTask listsLookup;
	private boolean viewRecreated = false;
	
    public Uri photoUri;
    public int unitTypeId;
	public int categoryId;
	public int categoryIndex;
	public int unitTypeIndex;
	
    private Cursor categoryCursor;
    private Cursor unitTypeCursor;
    
	ItemPicturePagerContainer picturePagerContainer;
	private MediaDataStore mediaStore = new MediaDataStore();
    private View.OnClickListener photoClickListener = new PhotoButtonListener(this);
    private View.OnClickListener copyToListClickListener = new CopyToListListener(this);
    private View.OnClickListener quantityAddClickListener = new QuantityIncrementListener(this);
    private View.OnClickListener quantitySubtractClickListener = new QuantityDecrementListener(this);
	
    /**
     * Select unit type for item editing.
     * 
     * @param unitTypeIndex Specified unit type id.
     */
    private void selectUnitType(int unitTypeIndex) {
    	if (unitTypeSpinner.getAdapter() != null) {
            SimpleCursorAdapter sca = (SimpleCursorAdapter) unitTypeSpinner.getAdapter();
            int count = sca.getCount();
            int index = 0;
            for (int i = 0; i < count; i++) {
            	if (sca.getItem(i) instanceof Cursor) {
            		Cursor c = (Cursor) sca.getItem(i);
            		// Column 0 is _id, so rows are matched by database id, not by spinner
            		// position. A match on row 0 cannot be told apart from "not found", so the
            		// selection stays where it was.
            		if (!c.isNull(0) && c.getInt(0) == unitTypeIndex) {
            			index = i;
            			break;
            		}
            	}
            }
            if (index != 0 && unitTypeSpinner.getCount() > index)
            	unitTypeSpinner.setSelection(index, false);
    	}
    }

    /**
     * Select category for item editing.
     * 
     * @param category Category id to show selected in spinner view.
     */
    private void selectCategory(int category) {
    	if (categorySpinner.getAdapter() != null) {
            SimpleCursorAdapter sca = (SimpleCursorAdapter) categorySpinner.getAdapter();
            int count = sca.getCount();
            int index = 0;
            for (int i = 0; i < count; i++) {
            	if (sca.getItem(i) instanceof Cursor) {
            		Cursor c = (Cursor) sca.getItem(i);
            		// Column 0 is _id, so rows are matched by database id. As with unit types, a
            		// match on row 0 leaves the spinner unchanged.
            		if (!c.isNull(0) && c.getInt(0) == category) {
            			index = i;
            			break;
            		}
            	}
            }
            if (index != 0 && categorySpinner.getCount() > index)
            	categorySpinner.setSelection(index, false);
    	}
    }

    /**
	 * Loads attached media rows of wanted type (from items or suggestions) together with their shopping list titles and adds them to the media store.
	 * 
	 * @param id Item or suggestion ID to load attached media rows for.
	 * @param fromItems If true, we are reading media rows related to real items. If false, we are reading media
	 * 				rows related to item suggestions.
	 */
	private void loadMediaRows(long id, boolean fromItems) {
		Uri mediaUri;
		if (fromItems) mediaUri = ItemMediaContract.buildUriForItem(id);
		else mediaUri = ItemMediaContract.buildUriForSuggestion(id);
		
		Cursor mediaCursor = getActivity().getContentResolver().query(mediaUri, MEDIA_COLUMNS, null, null, null);
		try {
			while (mediaCursor.moveToNext()) {
				// Rows without a URI are skipped. photoUri ends up holding the URI of the last row
				// that had one.
				if (!mediaCursor.isNull(4)) {
					mediaStore.addItem(new MediaItem(Uri.parse(mediaCursor.getString(4)), 
							mediaCursor.getString(3), !mediaCursor.isNull(5), 
							mediaCursor.getString(8)));
					photoUri = Uri.parse(mediaCursor.getString(4));
				}
			}
		} finally {
			// Closed in finally so the cursor is released even if building a MediaItem throws.
			mediaCursor.close();
		}
	}

	/**
	 * Find and bind fragment views.
	 * 
	 * @param root The root view that contains all child views.
	 */
	private void bindViews(View root) {
		nameField = (EditText) root.findViewById(R.id.itemName);
		listTitle = (TextView) root.findViewById(R.id.itemShoppingList);
		// mode 0 edits an existing product and any other value creates one. Only mode 1 hides the
		// copy-to-list button.
		if (mode == 0) listTitle.setText(R.string.changing_product);
		else listTitle.setText(R.string.new_product);
		quantityField = (EditText) root.findViewById(R.id.quantity);
		priceField = (EditText) root.findViewById(R.id.price);
		priceCurrency = (TextView) root.findViewById(R.id.priceCurrency);
		priceCurrency.setText(ActivityLauncher.getCurrencySymbol(preferences.getString("override_currency_from_preference", null)));
		categoryIcon = root.findViewById(R.id.iconCategory);
		couponBox = (CheckBox) root.findViewById(R.id.coupon);
		couponBox.setOnCheckedChangeListener(this);
		couponImage = (ImageView) root.findViewById(R.id.imageCoupon);
		initCategorySpinner();
		initUnitTypeSpinner();
		
		quantityAddButton = (ImageButton) root.findViewById(R.id.quantityAdd);
		quantityAddButton.setOnClickListener(quantityAddClickListener);

		quantitySubtractButton = (ImageButton) root.findViewById(R.id.quantitySubstract);
		quantitySubtractButton.setOnClickListener(quantitySubtractClickListener);

		copyToListButton = (ImageButton) root.findViewById(R.id.copyToList);
		copyToListButton.setOnClickListener(copyToListClickListener);
		if (mode == 1) copyToListButton.setVisibility(View.GONE);

		photoButton = (ImageButton) root.findViewById(R.id.photo);
		photoButton.setOnClickListener(photoClickListener);

		photoView = (ImageView) root.findViewById(R.id.photoView);
		registerForContextMenu(photoView);

		noteField = (EditText) root.findViewById(R.id.note);
	}

    /**
     * Init the list that shows the category selection for item.
     */
    private void initCategorySpinner() {
    	// Uses rootView rather than bindViews' argument, so rootView must already be set by
    	// onCreateView.
    	categorySpinner = (Spinner) rootView.findViewById(R.id.spinnerCategory);
        // Non-category rows sort first, then by the stored order, then by title ignoring case.
        // managedQuery ties the cursor to the activity lifecycle.
        categoryCursor = getActivity().managedQuery(CategoryContract.CONTENT_URI, CATEGORY_COLUMNS, null, null, 
		    "CNONCATEGORY DESC, CORDER ASC, UPPER(categories.CTITLE) ASC");

        String[] categoryFields = { "CTITLE" };
        int[] categoryViews = { android.R.id.text1 };

        CursorSpinnerAdapter categoryAdapter = new CursorSpinnerAdapter(getActivity(), R.layout.simple_spinner_item_themed, categoryCursor, categoryFields, categoryViews);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new CategorySelectedListener(this));
    }

    /**
     * Init the list that shows the possible units for item.
     */
    private void initUnitTypeSpinner() {
		unitTypeSpinner = (Spinner) rootView.findViewById(R.id.spinnerUnitType);
		unitTypeCursor = getActivity().managedQuery(UnitTypeContract.CONTENT_URI, UNIT_TYPE_COLUMNS, null, null, null);

		String[] unitTypeFields = { "UTTITLE" };
		int[] unitTypeViews = { android.R.id.text1 };

		CursorSpinnerAdapter unittypeAdapter = new CursorSpinnerAdapter(getActivity(), R.layout.simple_spinner_item_themed, unitTypeCursor, unitTypeFields, unitTypeViews);
		unittypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitTypeSpinner.setAdapter(unittypeAdapter);
		unitTypeSpinner.setOnItemSelectedListener(new UnitTypeSelectedListener(this));
	}

    /**
     * Removes the currently attached image.
     */
    private void removePhoto() {
		TextView photoTitleText = (TextView) rootView.findViewById(R.id.photoTitle);
		// INVISIBLE keeps the title's space in the layout, while the photo itself collapses with
		// GONE.
		photoTitleText.setVisibility(View.INVISIBLE);
		photoView.setVisibility(View.GONE);
		// FOCUS_RECT is the 1x1 rectangle at the name field's top-left, so the screen scrolls back
		// to the start of the form.
		nameField.requestRectangleOnScreen(new Rect(FOCUS_RECT), false);
    }

	@Override
	public void refreshPictures() {
		// The store is empty here, so the pager container is hidden entirely.
		if (getMediaStore() == null || getMediaStore().getItems().size() <= 0) {
			picturePagerAdapter.notifyDataSetChanged();
			picturePagerContainer.setVisibility(View.GONE);
		} else {
			if (getMediaStore().getItems().size() <= 1) {				
				picturePagerAdapter.notifyDataSetChanged();
				picturePagerContainer.setVisibility(View.VISIBLE);
				picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
				picturePager.setVisibility(View.VISIBLE);
			} else {
				picturePagerAdapter.notifyDataSetChanged();
				picturePagerContainer.setVisibility(View.VISIBLE);
				// Keeps every picture page alive. With 3 pictures, all 3 stay attached instead of
				// being rebuilt on swipe.
				picturePager.setOffscreenPageLimit(getMediaStore().getItems().size());
				picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
				// Lets neighbouring pages draw outside the pager bounds, so the edges of adjacent
				// pictures stay visible.
				picturePager.setClipChildren(false);
			}
		}
	}
	
    /**
     * Used from the unit type spinner to set a new unit. Allows to encapsulate the spinner.
     * 
     * @param unitTypeId New unit type ID.
     * @param unitTypeIndex New unit type index.
     */
    public void setUnitAndCategory(int unitTypeId, int unitTypeIndex, String title, int color) {
		// title and color are accepted but not used. Only the id and index are stored.
		this.unitTypeId = unitTypeId;
		this.unitTypeIndex = unitTypeIndex;
    }
    
    /**
     * Sets a new photo Uri for item.
     * 
     * @param uri Uri to item photo. Leave null to use current Uri.
     */
    public void setPhotoUri(Uri uri) {
		if (uri != null)
			this.photoUri = uri;

		// The invalidate only happens while the store holds at most one item, that is, before the
		// pager switches to its multi-page setup.
		if (mediaStore.getItems().size() <= 1 && picturePagerContainer != null) {
			picturePagerContainer.invalidate();
		}
		// A null argument re-adds the current photoUri instead of a new one.
		mediaStore.addItem(new MediaItem(photoUri, null));
		refreshPictures();
    }

    /**
     * Show data from the loaded item as (pre)filled values.
     * 
     * @param loader The loader that delivered the cursor.
     * @param cursor Cursor to use for data querying.
     */
    public void fillFromCursor(Loader<Cursor> loader, Cursor cursor) {
		// On an empty cursor moveToFirst fails, isAfterLast is true and nothing is filled.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// All columns are copied only while dataLoaded is false. If the cursor holds several
			// rows, later rows overwrite earlier ones.
			if (!dataLoaded) {
				if (!cursor.isNull(1)) {
					// setTextKeepState keeps the field's cursor and selection while replacing its
					// text.
					nameField.setTextKeepState(cursor.getString(1));				
		            listsLookup.lookup(cursor.getString(1), "-674");					
				}
				
				if (!cursor.isNull(2)) 
					quantityField.setTextKeepState(cursor.getString(2));

				if (!cursor.isNull(5)) 
					priceField.setTextKeepState(cursor.getString(5));

				// Column 9 is the unit type's database id and column 3 its stored index. The id
				// drives the spinner selection.
				if (!cursor.isNull(9)) {
					unitTypeId = cursor.getInt(9);
					selectUnitType(cursor.getInt(9));
				}
				
				if (!cursor.isNull(3)) 
					unitTypeIndex = cursor.getInt(3);

				if (!cursor.isNull(6)) {
					categoryId = cursor.getInt(6);
					selectCategory(cursor.getInt(6));
				}

				if (!cursor.isNull(8)) 
					categoryIndex = cursor.getInt(8);

				if (!cursor.isNull(7)) {
					// The coupon flag is stored as an integer. Only 1 counts as set, and any other
					// value shows it as unset.
					Boolean bCoupon = cursor.getInt(7) == 1;
					showCouponState(couponImage, couponBox, bCoupon, false);
				}

				if (!cursor.isNull(12)) 
					noteField.setTextKeepState(cursor.getString(12));
			}
			cursor.moveToNext();
			if (cursor.isAfterLast()) dataLoaded = true;
		}     	
    }
    
    /**
     * Called when the lists indicator receives a list info array and can use it to display indicator view.
     * 
     * @param listInfo Array of lists for indicator.
     */
	@Override
	public void onListsLoaded(SparseArray listInfo) {
		// Only ever shows the indicator. An empty or null result leaves it as it was.
		if (listInfo != null && listInfo.size() > 0 && listsIndicator != null) {
			StringBuilder listText = new StringBuilder();
			// Titles are joined in ascending key order of the SparseArray. Lists "Bread" and
			// "Milk" give "Bread, Milk".
			for (int keyIndex = 0; keyIndex < listInfo.size(); keyIndex++) {
				int key = listInfo.keyAt(keyIndex);
				if (keyIndex > 0) listText.append(", ");
				listText.append(((ListSummary) listInfo.get(key)).getTitle());
			}			
			listsIndicator.setText(getString(R.string.currently_on_lists, listText.toString()));
			listsIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onMediaRemoved(MediaItem item) {
		// photoUri is cleared only when the item was actually removed and no media remains.
		if (mediaStore.removeItem(item) && getMediaStore().getItems().size() <= 0) photoUri = null;
	}

	/**
     * If it is possible, look up the lists that currently contain the typed in item and show them in the indicator.
     */
    public void refreshListsIndicator() {
		// A blank name gives no lookup. Otherwise the indicator is hidden until the new result
		// arrives.
		if (listsIndicator != null && listsLookup != null && !TextUtils.isEmpty(nameField.getText().toString())) {
			listsIndicator.setVisibility(View.GONE);
			listsLookup.reset();
            listsLookup.lookup(nameField.getText().toString(), "-674");			               	
		}    	
    }
	
    /**
     * Used from the category spinner to set a new color and category. Allows to encapsulate the spinner.
     * 
     * @param catId New category ID.
     * @param catIndex New category index.
     * @param catColor New category color.
     */
    public void setColorAndCategory(int catId, int catIndex, String catTitle, int catColor) {
        LayerDrawable layers = (LayerDrawable) categoryIcon.getBackground();
        // Only layer 0 of the icon background is tinted. The background must be a LayerDrawable or
        // the cast fails. SRC_ATOP keeps that layer's own transparency.
        layers.getDrawable(0).setColorFilter(catColor, PorterDuff.Mode.SRC_ATOP);
        categoryId = catId;
        categoryIndex = catIndex;
    }
    
	/**
	 * Shows a dialog with the given image on a screen.
	 * 
	 * @param photoUri Specified Uri for the image to show.
	 */
	@Override
	public void showImageDialog(Uri photoUri) {
		// A null URI shows no dialog.
		if (photoUri != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			PhotoDialogFragment imageDialog = new PhotoDialogFragment(this, photoUri);
			imageDialog.show(fm, "image_dialog");
		}
	}
	
	@Override
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
    
	@Override
	public MediaDataStore getMediaStore() {
		return mediaStore;
	}
    
	/**
	 * Takes over the host activity's state, binds the views, starts the item loader and sets up the image loader and picture pager.
	 * 
	 * @param savedInstanceState The instance state data.
	 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ProductEditActivity activity = (ProductEditActivity) getActivity();
        // preferences and mode must be set before bindViews, which reads both for the currency
        // symbol, the title and the copy button.
        preferences = activity.preferences;

        mode = activity.mode;
        itemUri = activity.itemUri;
        bindViews(rootView);
        // The same loader id is used in onResume and onDestroyView. All three must match.
        getLoaderManager().initLoader(123123146, null, this);
    	// The image loader is created before the pager, so getImageLoader() already returns it
    	// when the pager adapter is built.
    	initImageLoader();     
        initPicturePager();
    }

    /**
     * If the coupon box was checked, show a visible property to the user.
     */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean couponStatus;
			
		if (buttonView != lastCheckedBox) {				
			couponStatus = isChecked;
			showCouponState(couponImage, couponBox, couponStatus, false);
		}
	}

	/**
	 * If a photo was clicked and context menu selection was made, remove the item's current photo.
	 * 
	 * @param item The selected menu option.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item id 1 is the delete entry added in onCreateContextMenu. The method returns true for
		// every item, so no other handler sees the selection.
		if (item.getItemId() == 1) {
			removePhoto();
			photoUri = null;
		}

		return true;
	}
	
	/**
	 * Creates a context menu to provide delete option to the user.
	 * 
	 * @param menu Context menu object to fill.
	 * @param v The context clicked view.
	 * @param menuInfo Additional menu settings.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.photoTitleDialog);
		menu.add(0, 1, 0, R.string.photoTitleDialogDelete);
	}
	
    /**
     * Prepare and create a new loader that will handle data per one item.
     */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
    	return new CursorLoader(getActivity(), itemUri, ITEM_COLUMNS, null, null, null);
	}
	
    /**
     * Create the view that contains all UI elements of this fragment.
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks the fresh view so the following onResume skips restartLoader, because
		// onActivityCreated has already started the loader with initLoader.
		viewRecreated = true;
		rootView = inflater.inflate(R.layout.product_edit_fragment_v2, container, false);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getLoaderManager().destroyLoader(123123146);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { }

	/**
     * When the loader has finished loading data, pass this data to the cursor reader to fill in values and/or activate these values.
     */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		fillFromCursor((Loader<Cursor>) loader, (Cursor) data);		
	}

	@Override
	public void onLoaderReset(Loader loader) { }

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
	
    /**
     * Now that we are going to background, save all edits of the current activity onto the activity's item object.
     */
	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			// The spinner positions are saved as indices. They become stale if the cursor order
			// changes.
			unitTypeIndex = unitTypeSpinner.getSelectedItemPosition();
			categoryIndex = categorySpinner.getSelectedItemPosition();

			if (nameField != null) ((ProductEditActivity) getActivity()).item.setTitle(nameField.getText().toString());

			String quantity = quantityField.getText().toString();

			// An empty quantity or price is saved as the default resource string, never as an
			// empty string.
			if (quantity.length() == 0) quantity = getResources().getString(R.string.default_item_quantity);

			((ProductEditActivity) getActivity()).item.setQuantity(quantity);

			String price = priceField.getText().toString();

			if (price.length() == 0) price = getResources().getString(R.string.default_item_price);

			((ProductEditActivity) getActivity()).item.setPrice(price);
			((ProductEditActivity) getActivity()).item.setCoupon(couponBox.isChecked());
			if (photoUri != null) ((ProductEditActivity) getActivity()).item.setPictureUri(photoUri.toString());
			else ((ProductEditActivity) getActivity()).item.setPictureUri(null);

			// An id of 0 means none was chosen, so the item keeps its previous category or unit
			// type.
			if (categoryId != 0) ((ProductEditActivity) getActivity()).item.setCategoryId(categoryId);
			if (unitTypeId != 0) ((ProductEditActivity) getActivity()).item.setUnitTypeId(unitTypeId);

			((ProductEditActivity) getActivity()).item.setNote(noteField.getText().toString());
		}		
	}

	/**
	 * When activity is resumed, restart the item loader unless the view was just created, and set up the lists indicator.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared here, so only the first resume after onCreateView skips the restart.
		// Later resumes reload the item.
		if (!viewRecreated) getLoaderManager().restartLoader(123123146, null, this);
		viewRecreated = false;
		initListsIndicator();
	}
	
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
     * Show selected state of item coupon.
     * 
     * @param couponImage The image view that should show the coupon is clipped to current item.
     * @param couponBox The checkbox that defines whether a ShoppingListItem has a coupon attached to it or not.
     * @param couponStatus The flag that defines whether to show coupon as used or unused.
     * @param slideIn If set to true, the coupon slides in from the side instead of growing. The flag does not have effect if status is false.
     */
    private void showCouponState(ImageView couponImage, CheckBox couponBox, boolean couponStatus, Boolean slideIn) {
    	// setChecked with the box's current state does not notify listeners again, so calling this
    	// from onCheckedChanged does not loop.
    	couponBox.setChecked(couponStatus);
		if (couponStatus) {
			if (slideIn) couponImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
			else couponImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottomleft_to_topright));
			couponImage.setVisibility(View.VISIBLE);
		} else {
			// The animation is cleared before hiding so a running grow or slide does not keep the
			// image drawn.
			couponImage.setAnimation(null);
			couponImage.setVisibility(View.GONE);
		}    	
    }
    
    /**
     * Create the picture slide pager that allows to see all attached pictures as a single swipe-able product photo set.
     */
	private void initPicturePager() {
		picturePagerAdapter = new PicturePagerAdapter(this, true);
		picturePagerContainer = (ItemPicturePagerContainer) rootView.findViewById(R.id.picture_pager_container);
		picturePager = picturePagerContainer.getViewPager();
		// This runs before any media is loaded. refreshPictures later sets the limit from the
		// store size.
		picturePager.setOffscreenPageLimit(picturePagerAdapter.getCount());
		picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
		picturePager.setClipChildren(false);
		// Media is loaded before setAdapter so the adapter sees the items on its first layout.
		// refreshPictures then adjusts the pager to the real item count.
		loadMediaForItem();
		picturePager.setAdapter(picturePagerAdapter);
		refreshPictures();
	}

	private void loadMediaForItem() {
		// load media rows for displaying in the pager
		if (ContentUris.parseId(((ProductEditActivity) getActivity()).itemUri) != -1L)
			loadMediaRows(ContentUris.parseId(((ProductEditActivity) getActivity()).itemUri), false);
	}
    
    
	/**
     * Hide the lists indicator element and create its lookup task if the indicator is present on the current page.
     */
	private void initListsIndicator() {
        // Not every layout has the indicator. Without it, neither the indicator nor the lookup
        // task is set up. A new lookup task is created on every resume.
        if (rootView.findViewById(R.id.onListsIndicator) != null) {
			listsIndicator = (TextView) rootView.findViewById(R.id.onListsIndicator);
			listsIndicator.setVisibility(View.GONE);
			listsLookup = new ListsLookupTask(getActivity(), this);
        }
    }
    
    /**
     * Init the imageLoader object for better image manipulation.
     */
    private void initImageLoader() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

        // creation of image cache
		String cacheDirectory = "images";

        // Create an image cache that uses a quarter of the available cache memory
		ImageCache2 imageCache = new ImageCache2(getActivity(), cacheDirectory); 
		// The memory cache is limited to a quarter of the available cache memory.
		imageCache.setMemCacheSizePercent(getActivity(), 0.25f);		
		imageLoader = new ImageLoader(getActivity(), 600);			
		imageLoader.addImageCache(getActivity(), imageCache);
		imageLoader.setFadeIn(false); 
    }
}
