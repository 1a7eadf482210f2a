/*
 * Edits one shopping-list item. onActivityCreated binds the views from rootView, fills the
 * category and unit spinners from content queries, reads the item's saved pictures into
 * MediaDataStore and starts a cursor loader on the activity's item URI. onLoadFinished copies the
 * loaded row into the fields and selects spinner entries by id. onPause copies the current field
 * values back into the activity's draft. Picture state is kept in MediaDataStore's static entries
 * list, which addPicture, removePicture and refresh change or read to update the pager, and a
 * ListsHelper reports list titles for the loaded name through showListNames.
 */
package com.ixtavel.android.shoppinglist.ui.activities.products;

import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.views.ItemPicturePagerContainer;

import app.data.CategoriesContract;
import app.data.MediaContract;
import app.data.UnitTypesContract;

import app.dialogs.ImageDialogFragment;

import image.loader.ImageCache;
import image.loader.ImageFetcher;

import app.ads.ListSummary;
import app.ads.MediaItem;
import app.ads.MediaDataStore;

import helpers.ListsHelper;
import helpers.ResponseCallback;

import app.lists.ui.ScaledPageAdapter;

import app.productui.ProductUnitTypeSelectedListener;
import app.productui.ProductCategorySelectedListener;
import app.productui.CopyToListDialogFragment;
import app.productui.PhotoSourceDialogFragment;

import app.db.AppUtils;
import app.db.PicturePagerHost;

/**
 * Product edit fragment is used to edit a single product.
 */
public class ProductEditFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener, ResponseCallback,
        PicturePagerHost {

    /**
     * Loader id shared by initLoader in onActivityCreated, restartLoader in onResume and
     * destroyLoader in onDestroyView; all three must use the same value or they act on
     * different loaders.
     */
    private static final int ITEM_LOADER = 123123146;

    /**
     * Cursors from managedQuery in onActivityCreated that back the two spinner adapters;
     * onLoadFinished searches their rows by the _id column.
     */
    public Cursor categoryCursor;
    public Cursor unitTypeCursor;
    /**
     * Toggling it calls onCheckedChanged, which shows or hides couponImage; onLoadFinished also
     * sets it through animateCouponVisibility.
     */
    public CheckBox couponCheckBox;
    public ImageView couponImage;
    public View categoryIcon;
    /**
     * 0 when an existing product is being changed; 1 hides the copy-to-list button in onActivityCreated.
     */
    public int mode;
    /**
     * Copied from the activity's itemUri; onCreateLoader queries this URI with itemProjection, so
     * it must be set before the loader starts.
     */
    public Uri productUri;
    public EditText nameField;
    public EditText quantityField;
    public EditText priceField;
    public EditText noteField;
    /**
     * Both ids stay 0 until the item loader delivers a row with the column set, and onPause only writes
     * them into the draft when they are non-zero.
     */
    public int unitTypeId;
    public int categoryId;
    public Spinner unitTypeSpinner;
    public Spinner categorySpinner;
    public ImageView photoView;
    public ImageButton copyToListButton;
    /**
     * Holds the most recently loaded or added picture; onPause writes it into the draft through
     * setTitle, or null when it is null.
     */
    public Uri pictureUri;
    public View rootView;
    /**
     * Created by onResume only when the layout contains onListsIndicator; onLoadFinished calls
     * updateLists on it for each row with a non-null name.
     */
    public ListsHelper onListsHelper;
    /**
     * Stays null until onResume finds the indicator view; showListNames checks for null before
     * writing to it.
     */
    public TextView onListsIndicator = null;
    public ViewPager picturePager;
    public ItemPicturePagerContainer picturePagerContainer;
    /**
     * Built with this fragment as its PicturePagerHost, so pages obtain the image fetcher and
     * pictures through the getters below.
     */
    public ScaledPageAdapter pictureAdapter;
    /**
     * If set to true, the next resume does not restart the item loader.
     */
    public boolean skipNextLoad = false;
    /**
     * Created in onActivityCreated with a memory cache sized from the context, and handed to pages
     * through getImageFetcher.
     */
    public ImageFetcher imageLoader;
    /**
     * getPictures returns this instance, while refresh, addPicture and removePicture count and
     * change MediaDataStore.entries, which is reached statically.
     */
    public MediaDataStore pictureHolder = new MediaDataStore();

    /**
     * Relies on rootView set by onCreateView and on getActivity() being a ProductEditActivity; both casts
     * throw otherwise.
     */
    @Override
    public void onActivityCreated(Bundle data) {
        super.onActivityCreated(data);
        ProductEditActivity productEditActivity = (ProductEditActivity) getActivity();
        // Settings, edit mode and item URI come from the activity, so the activity must set them
        // before this fragment's view is created.
        preferences = productEditActivity.settings;
        mode = productEditActivity.editMode;
        productUri = productEditActivity.itemUri;

        nameField = (EditText) rootView.findViewById(R.id.itemName);

        TextView listName = (TextView) rootView.findViewById(R.id.itemShoppingList);
        // Mode 0 shows the "changing product" label; any other value shows the "new product"
        // label.
        listName.setText((mode == 0)
                ? R.string.changing_product
                : R.string.new_product
        );
        quantityField = (EditText) rootView.findViewById(R.id.quantity);
        priceField = (EditText) rootView.findViewById(R.id.price);
        TextView priceCurrency = (TextView) rootView.findViewById(R.id.priceCurrency);
        // With no override preference saved, null is passed and AppUtils.currencyOrDefault picks
        // the shown currency.
        priceCurrency.setText(AppUtils.currencyOrDefault(preferences.getString("override_currency_from_preference", null)));

        categoryIcon = rootView.findViewById(R.id.iconCategory);

        couponCheckBox = (CheckBox) rootView.findViewById(R.id.coupon);
        couponCheckBox.setOnCheckedChangeListener(this);
        couponImage = (ImageView) rootView.findViewById(R.id.imageCoupon);

        categorySpinner = (Spinner) this.rootView.findViewById(R.id.spinnerCategory);
        // Rows are ordered by CNONCATEGORY descending, then CORDER, then title ignoring case; the
        // spinner shows them in this order.
        categoryCursor = getActivity().managedQuery(CategoriesContract.CONTENT_URI, categoryProjection, null, null,
                "CNONCATEGORY DESC, CORDER ASC, UPPER(categories.CTITLE) ASC");

        // Only CTITLE is shown, bound to the standard text1 view of the item layout.
        String[] categoryColumns = new String[] {"CTITLE"};
        int[] categoryFields = new int[] {android.R.id.text1};
        SimpleCursorAdapter scv = new SimpleCursorAdapter(getActivity(), R.layout.simple_spinner_item_themed, categoryCursor, categoryColumns, categoryFields);

        scv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(scv);
        // Category choices go to ProductCategorySelectedListener, not to this fragment's empty
        // onItemSelected.
        categorySpinner.setOnItemSelectedListener(new ProductCategorySelectedListener());

        unitTypeSpinner = (Spinner) this.rootView.findViewById(R.id.spinnerUnitType);
        // No sort order is given, so unit types come in the provider's default order.
        unitTypeCursor = getActivity().managedQuery(UnitTypesContract.CONTENT_URI, unitTypeProjection,
                null, null, null);

        String[] unitTypeColumns = new String[] {"UTTITLE"};
        int[] unitTypeFields = new int[] {android.R.id.text1};

        SimpleCursorAdapter utcv = new SimpleCursorAdapter(getActivity(), R.layout.simple_spinner_item_themed,
                unitTypeCursor, unitTypeColumns, unitTypeFields);

        utcv.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        unitTypeSpinner.setAdapter(utcv);
        unitTypeSpinner.setOnItemSelectedListener(new ProductUnitTypeSelectedListener());

        ImageButton imageButton;
        imageButton = (ImageButton) rootView.findViewById(R.id.quantityAdd);
        // Both quantity listeners find the quantity field through the clicked button's parent, so
        // the buttons and the field must share that parent.
        imageButton.setOnClickListener(quantityIncrementListener);

        imageButton = (ImageButton) rootView.findViewById(R.id.quantitySubstract);
        imageButton.setOnClickListener(quantityDecrementListener);

        copyToListButton = ((ImageButton) rootView.findViewById(R.id.copyToList));
        copyToListButton.setOnClickListener(copyToListListener);
        if (mode == 1) {
            copyToListButton.setVisibility(View.GONE);
        }
        imageButton = (ImageButton) rootView.findViewById(R.id.photo);
        imageButton.setOnClickListener(pickPictureListener);

        photoView = (ImageView) rootView.findViewById(R.id.photoView);
        // Registers photoView for a context menu; onCreateContextMenu adds the delete item that
        // onContextItemSelected handles.
        photoView.setOnCreateContextMenuListener(this);

        noteField = (EditText) rootView.findViewById(R.id.note);

        // The spinner adapters are set above, so when onLoadFinished runs it can map loaded ids to
        // spinner positions.
        LoaderManager.getInstance(this).initLoader(ITEM_LOADER, null, this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity()
                .getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Cache parameters use the "images" cache name, and the memory cache size is derived from
        // the context.
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), "images");

        cacheParams.setMemCacheSizeFromContext(getActivity());


        imageLoader = new ImageFetcher(getActivity(), 600);
        imageLoader.addImageCache(cacheParams);
        imageLoader.fadeInBitmap = false;

        pictureAdapter = new ScaledPageAdapter(this);

        picturePagerContainer = (ItemPicturePagerContainer) this.rootView.findViewById(R.id.picture_pager_container);
        picturePager = picturePagerContainer.getViewPager();
        // Sets the page limit to the adapter's count at this moment; refresh raises it to the
        // entry count when more pictures are present.
        picturePager.setOffscreenPageLimit(pictureAdapter.getCount());
        picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
        // With clipping off, pages beside the current one can draw outside the pager's bounds, so
        // neighbouring pictures show at the edges.
        picturePager.setClipChildren(false);

        // parseId returns -1 when the URI has no last path segment; then no saved pictures are
        // read.
        if (ContentUris.parseId(((ProductEditActivity) getActivity()).itemUri) != -1) {
            Uri listItemSuggestions = MediaContract.buildListItemSuggestionUri(ContentUris.parseId(((ProductEditActivity) getActivity()).itemUri));
            // Column indexes below follow pictureProjection: 3 is the title, 4 the URI, 5 the list
            // item id.
            Cursor listItemCursor =
                    getActivity()
                            .getContentResolver()
                            .query(listItemSuggestions,
                                    pictureProjection, null, null, null);
            try {
                // Rows with a null MEDURI are skipped; for example, a row with URI and title but
                // null item id adds an entry whose enabled flag is false.
                while (listItemCursor.moveToNext()) {
                    if (!listItemCursor.isNull(4)) {
                        Uri uri = Uri.parse(listItemCursor.getString(4));
                        String title = listItemCursor.getString(3);
                        boolean locked = (!listItemCursor.isNull(5));
                        String originListTitle = listItemCursor.getString(8);


                        MediaItem ad = new MediaItem(uri, title);
                        ad.enabled = locked;

                        // Entries go into MediaDataStore's static list, the same list refresh
                        // counts to decide pager visibility.
                        MediaDataStore.addEntry(ad);
                        // After the loop pictureUri holds the URI of the last row that had one, or
                        // stays as it was if none did.
                        pictureUri = Uri.parse(listItemCursor.getString(4));
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                listItemCursor.close();
            }
        }

        // The adapter is attached after the store is filled, and refresh then shows or hides the
        // pager container by entry count.
        picturePager.setAdapter(pictureAdapter);
        refresh();
    }

    @Override
    public void showListNames(SparseArray<ListSummary> items) {
        // A null or empty result, or a layout without the indicator, leaves the indicator as
        // onResume left it, hidden. Titles are joined in key order, e.g. "Home, Work".
        if (null != items && items.size() > 0 && null != onListsIndicator) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                int key = items.keyAt(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(items.get(key).listTitle);
            }
            onListsIndicator.setText(getResources().getString(R.string.currently_on_lists, sb.toString()));
            onListsIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only item id 1, the delete entry from onCreateContextMenu, changes anything; the method
        // returns true for every id.
        switch (item.getItemId()) {
            case 1:
                TextView photoTitle = (TextView) rootView.findViewById(R.id.photoTitle);
                photoTitle.setVisibility(View.INVISIBLE);
                photoView.setVisibility(View.GONE);
                // A copy of the shared static focusRect is passed, so the shared rectangle stays
                // unchanged whatever the call does with its argument; the 1x1 area at the field's
                // origin brings the name field into view.
                nameField.requestRectangleOnScreen(new Rect(focusRect), false);
                // With pictureUri null, the next onPause writes a null picture URI into the draft.
                pictureUri = null;
                break;
        }

        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the loader here stops it delivering rows to views that no longer exist;
        // onActivityCreated starts it again for a new view.
        LoaderManager.getInstance(this).destroyLoader(ITEM_LOADER);
    }

    /**
     * A 1x1 rectangle at the origin, copied at each use in onContextItemSelected.
     */
    public static final Rect focusRect = new Rect(0,0,1,1);

    @Override
    public void onPause() {
        super.onPause();

        // Skipped while detached; every cast below assumes the activity is a ProductEditActivity.
        if (getActivity() != null) {
            int unitTypeSpinnerPosition = unitTypeSpinner.getSelectedItemPosition();
            int categorySpinnerPosition = categorySpinner.getSelectedItemPosition();

            // The name is written only when the field exists; the other fields are read without a
            // null check and must be bound by onActivityCreated.
            if (nameField != null) {
                ((ProductEditActivity) getActivity()).draft.name = nameField.getText().toString();
                ((ProductEditActivity) getActivity()).draft.nameSet = true;
            }

            String extractedQuantity = quantityField.getText().toString();
            // An empty quantity becomes the default_item_quantity string, so a cleared field still
            // gives the draft a value.
            if (extractedQuantity.length() == 0) {
                extractedQuantity = getResources().getString(R.string.default_item_quantity);
            }

            ((ProductEditActivity) getActivity()).draft.quantity = extractedQuantity;
            ((ProductEditActivity) getActivity()).draft.quantitySet = true;

            String extractedPrice = priceField.getText().toString();
            // An empty price becomes default_item_price in the same way.
            if (extractedPrice.length() == 0) {
                extractedPrice = getResources().getString(R.string.default_item_price);
            }
            ((ProductEditActivity) getActivity()).draft.price = extractedPrice;
            ((ProductEditActivity) getActivity()).draft.priceSet = true;
            ((ProductEditActivity) getActivity()).draft.checked = couponCheckBox.isChecked();
            ((ProductEditActivity) getActivity()).draft.checkedSet = true;

            // A null pictureUri writes null, so a picture removed through the context menu is also
            // cleared in the draft.
            if (pictureUri != null) {
                ((ProductEditActivity) getActivity()).draft.setPictureUri(pictureUri.toString());
            } else {
                ((ProductEditActivity) getActivity()).draft.setPictureUri(null);
            }

            // Zero means no id arrived from the loader, so the draft keeps its own category and
            // unit values in that case.
            if (categoryId != 0) {
                ((ProductEditActivity) getActivity()).draft.categoryId = categoryId;
                ((ProductEditActivity) getActivity()).draft.categoryIdSet = true;
            }

            if (unitTypeId != 0) {
                ((ProductEditActivity) getActivity()).draft.unitTypeId = unitTypeId;
                ((ProductEditActivity) getActivity()).draft.unitTypeIdSet = true;
            }
            ((ProductEditActivity) getActivity()).draft.note = noteField.getText().toString();
            ((ProductEditActivity) getActivity()).draft.noteSet = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // onCreateView sets skipNextLoad, so the first onResume after a new view does not restart the
        // loader onActivityCreated just initialised; the flag is cleared so later calls reload.
        if (!skipNextLoad) {

            // Each later resume queries productUri again, and onLoadFinished refills the fields
            // from the provider.
            LoaderManager.getInstance(this).restartLoader(ITEM_LOADER, null, this);
        }

        skipNextLoad = false;


        // The indicator is optional in the layout; when present it starts hidden until
        // showListNames has titles, and a new helper is created on every call.
        if (null != rootView.findViewById(R.id.onListsIndicator)) {
            onListsIndicator = (TextView) rootView.findViewById(R.id.onListsIndicator);
            onListsIndicator.setVisibility(View.GONE);

            onListsHelper = new ListsHelper(getActivity(), this);
        }

    }

    @Override
    public void openUri(Uri uri) {
        // A null uri is ignored, and nothing is shown while getActivity() returns null.
        if (uri == null) {
            return;
        }

        if (getActivity() != null) {
            ImageDialogFragment f;

            f = new ImageDialogFragment();
            Bundle args = new Bundle();
            // The URI travels as a string in the dialog's arguments under the image_url_ident key.
            args.putString("image_url_ident", uri.toString());
            f.setArguments(args);
            f.show(getActivity().getSupportFragmentManager(), "ShowImageDialogFragment");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor c = (Cursor) data;

        // On an empty cursor isAfterLast is already true, so no field changes; with several rows
        // each one overwrites the last.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            // Indexes follow itemProjection: 1 title, 2 quantity, 5 price, 6 category id, 7
            // coupon, 9 unit type id, 12 note.
            if (!c.isNull(1)) {
                // setTextKeepState replaces the text but keeps the cursor position where possible.
                nameField.setTextKeepState(c.getString(1));
                // The result of this lookup arrives in showListNames.
                onListsHelper.updateLists(c.getString(1), "-674");
            }

            if (!c.isNull(2)) {
                quantityField.setTextKeepState(c.getString(2));
            }

            if (!c.isNull(5)) {
                priceField.setTextKeepState(c.getString(5));
            }

            if (!c.isNull(9)) {
                // Stored so onPause can copy the loaded unit type id into the draft.
                unitTypeId = c.getInt(9);
                int id = c.getInt(9);
                if (null != unitTypeSpinner.getAdapter()) {
                    SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) unitTypeSpinner.getAdapter();
                    int i = 0;
                    // Linear search over the adapter rows by _id in column 0; for ids 3, 5, 8 and
                    // a loaded id of 5 the loop stops at i = 1 and position 1 is selected.
                    for (i = 0; i < cursorAdapter.getCount(); i++) {
                        if (!(cursorAdapter.getItem(i) instanceof Cursor)) {
                            continue;
                        }
                        Cursor item = (Cursor) cursorAdapter.getItem(i);
                        if (!item.isNull(0)) {
                            if (item.getInt(0) == id) {
                                break;
                            }
                        }
                    }

                    // With no match i equals the count, so the selection is left as it was.
                    if (unitTypeSpinner.getCount() > i) {
                        unitTypeSpinner.setSelection(i, false);
                    }
                }
            }

            if (!c.isNull(3)) {
                int representationType = c.getInt(3);
            }

            if (!c.isNull(6)) {
                // Stored so onPause can copy the loaded category id into the draft; the search
                // below works like the unit type search.
                categoryId = c.getInt(6);
                int id = c.getInt(6);
                if (null != categorySpinner.getAdapter()) {
                    SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) categorySpinner.getAdapter();
                    int i = 0;
                    for (i = 0; i < cursorAdapter.getCount(); i++) {
                        if (!(cursorAdapter.getItem(i) instanceof Cursor)) {
                            continue;
                        }
                        Cursor item = (Cursor) cursorAdapter.getItem(i);
                        if (!item.isNull(0)) {
                            if (item.getInt(0) == id) {
                                break;
                            }
                        }
                    }

                    if (categorySpinner.getCount() > i) {
                        categorySpinner.setSelection(i, false);
                    }
                }
            }

            if (!c.isNull(8)) {
                int categoryIndex = c.getInt(8);
            }

            if (!c.isNull(7)) {
                // A stored 1 checks the coupon and any other value clears it; false picks the grow
                // animation.
                Boolean isChecked = (c.getInt(7) == 1) ? true : false;
                animateCouponVisibility(couponImage, couponCheckBox, isChecked, false);
            }

            if (!c.isNull(12)) {
                noteField.setTextKeepState(c.getString(12));
            }

            // Advancing past the last row ends the loop through isAfterLast.
            c.moveToNext();
        }
    }

    /**
     * Adds a new picture to the picture list and refreshes the pager.
     * @param uri Uri of new picture. If null, the previously set picture uri is added again.
     */
    public void addPicture(Uri uri) {
        // A null argument keeps the previous pictureUri, which is then added again.
        if (uri != null) {
            pictureUri = uri;
        }
        // The container is null-checked because it is only bound in onActivityCreated.
        if (MediaDataStore.entries.size() <= 1) {
            if (null != picturePagerContainer) {
                picturePagerContainer.invalidate();
            }
        }
        // The new entry has a null title; refresh then updates the pager for the new count.
        MediaDataStore.addEntry(new MediaItem(pictureUri, null));
        refresh();
    }

    @Override
    public ImageFetcher getImageFetcher() {
        return imageLoader;
    }

    @Override
    public CursorLoader onCreateLoader(int id, Bundle args) {
        // The id and args are not read; one loader queries productUri with itemProjection, with no
        // selection or sort order.
        CursorLoader loader = new CursorLoader(getActivity(),
                productUri, itemProjection, null, null, null);

        return loader;
    }

    /**
     * Sets the coupon checkbox and shows or hides the coupon image.
     *
     * @param isChecked  Is it checked?
     * @param checkedValue If true, the push-in animation is used instead of the grow animation.
     */
    public void animateCouponVisibility(ImageView couponImage, CheckBox couponCheckBox, boolean isChecked, Boolean checkedValue) {
        // When called from onCheckedChanged the box already holds isChecked, so setChecked does
        // not fire the listener again.
        couponCheckBox.setChecked(isChecked);
        if (isChecked) {
            if (checkedValue) {
                couponImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
            } else {
                couponImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottomleft_to_topright));
            }
            couponImage.setVisibility(View.VISIBLE);
        } else {
            // Clearing the animation before hiding stops a running show animation from being left
            // on the image.
            couponImage.setAnimation(null);
            couponImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public final class PickPictureListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ProductEditActivity activity = (ProductEditActivity) getActivity();
            // Removing a fragment already shown under the same tag in this transaction keeps a
            // single dialog, and addToBackStack lets Back undo the transaction.
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(
                    "dialog_pick_picture");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            PhotoSourceDialogFragment newFragment = new PhotoSourceDialogFragment();
            Bundle args = new Bundle();
            args.putInt("num", 51);
            newFragment.setArguments(args);
            // show commits the prepared transaction with the dialog added under the tag searched
            // above.
            newFragment.show(ft, "dialog_pick_picture");
        }
    };

    public final class CopyToListListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ProductEditActivity activity = (ProductEditActivity) getActivity();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Same pattern as the picture dialog, with its own tag, so the two dialogs do not
            // replace each other.
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog_pick_target_list");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            CopyToListDialogFragment newFragment = new CopyToListDialogFragment();
            Bundle args = new Bundle();
            args.putInt("num", 13);
            newFragment.setArguments(args);
            newFragment.show(ft, "dialog_pick_target_list");
        }
    };


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every non-null button gets the same handling, using the fragment's own coupon views
        // rather than buttonView.
        if (buttonView != null) {
            animateCouponVisibility(couponImage, couponCheckBox, isChecked, false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.photoTitleDialog);
        // Item id 1 must match the case handled in onContextItemSelected.
        menu.add(0, 1, 0, R.string.photoTitleDialogDelete); //groupId, itemId, order, title
    }


    /**
     * Field initialisers run at construction, so both listeners exist before onActivityCreated
     * attaches them.
     */
    public QuantityIncrementListener quantityIncrementListener = new QuantityIncrementListener();
    public QuantityDecrementListener quantityDecrementListener = new QuantityDecrementListener();

    /**
     * onLoadFinished reads columns by index into this array, so reordering it changes which value
     * each field receives.
     */
    public static final String[] itemProjection = new String[] { "_id", "SLITITLE",
            "SLIQUANTITY", "SLIUNITTYPE",
            "SLIPICTUREURI", "SLIPRICE",
            "SLICATEGORY_ID", "SLICOUPON",
            "SLICATEGORY_INDEX", "SLIUNITTYPE_ID",
            "SLIBOUGHTDATE", "UTTITLE",
            "SLINOTE"
    };

    /**
     * _id must stay at index 0, because the spinner search in onLoadFinished compares column 0
     * with the loaded id.
     */
    public static final String[] categoryProjection = {
            "_id",
            "CTITLE",
            "CCOLOR"};

    public static final String[] unitTypeProjection = {
            "_id",
            "UTTITLE",
            "UTCOLOR"};

    /**
     * The order fixes the column indexes read by the picture loop in onActivityCreated.
     */
    public static final String[] pictureProjection = {
            "_id",
            "MEDCREATED",
            "MEDMODIFIED",
            "MEDTITLE",
            "MEDURI",
            "MEDSHOPPING_LIST_ITEM_ID",
            "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID",
            "MEDTYPE",
            "SLTITLE"
    };

    /**
     * Assigned from the activity's settings in onActivityCreated, before the currency lookup reads
     * it.
     */
    public SharedPreferences preferences;

    public PickPictureListener pickPictureListener = new PickPictureListener();
    public CopyToListListener copyToListListener = new CopyToListListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the next onResume skip restarting the loader that onActivityCreated initialises.
        skipNextLoad = true;

        // onActivityCreated reads every view through rootView, so it must be assigned here.
        return rootView = inflater.inflate(R.layout.product_edit_fragment_v2, container, false);
    }

    // Intentionally does not call the superclass.
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * The spinners register their own listeners in onActivityCreated, so neither spinner calls
     * these methods.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void refresh() {
        // With at least one entry the container is shown; for three entries the page limit becomes
        // 3, so all three pages stay created.
        if (pictureHolder != null && MediaDataStore.entries.size() > 0) {
            // A single entry also makes the pager itself visible.
            if (MediaDataStore.entries.size() <= 1) {
                pictureAdapter.notifyDataSetChanged();
                picturePagerContainer.setVisibility(View.VISIBLE);
                picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
                picturePager.setVisibility(View.VISIBLE);
            } else {
                pictureAdapter.notifyDataSetChanged();
                picturePagerContainer.setVisibility(View.VISIBLE);
                picturePager.setOffscreenPageLimit(MediaDataStore.entries.size());
                picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
                picturePager.setClipChildren(false);
            }
        } else {
            // With no entries the adapter is still notified so it drops old pages, and the
            // container is hidden.
            pictureAdapter.notifyDataSetChanged();
            picturePagerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void removePicture(MediaItem item) {
        // remove returns true only when the item was present, so pictureUri is cleared only when
        // that removal empties the list.
        if (MediaDataStore.entries.remove(item) && MediaDataStore.entries.size() <= 0) {
            pictureUri = null;
        }
    }

    @Override
    public MediaDataStore getPictures() {
        return pictureHolder;
    }
}
