/*
 * Edits a single shopping list item. onCreate resolves the row: it uses the intent data for
 * ACTION_EDIT, and for ACTION_INSERT it reuses the saved uri or inserts a new row. It then binds
 * the form views and the cursor-backed category and unit spinners. onResume fills the form from
 * itemCursor and applies the visibility preferences. onPause writes the form back to the same row
 * and rewrites its media rows from mediaStore, unless it deletes the item instead. Barcode scans,
 * camera or gallery pictures and smart parsing reach the form through onActivityResult,
 * applyScannedFields and applyDraftFields, and draftItem keeps the replaced values so the undo bar
 * can restore them.
 */
package com.ixtavel.android.shoppinglist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtavel.android.shoppinglist.adapter.PicturePagerAdapter;
import com.ixtavel.android.shoppinglist.imagehandling.ImageCache2;
import com.ixtavel.android.shoppinglist.imagehandling.ImageLoader;
import com.ixtavel.android.shoppinglist.imagehandling.ImageRecycler;
import com.ixtavel.android.shoppinglist.imagehandling.ImageWorkerHost;
import com.ixtavel.android.shoppinglist.views.ItemPicturePagerContainer;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.CategoryUtil;
import com.ixtavel.android.shoppinglista.util.CursorSpinnerAdapter;
import com.ixtavel.android.shoppinglista.util.ItemNameAdapter;
import com.ixtavel.android.shoppinglista.util.MediaPickerHost;
import com.ixtavel.android.shoppinglista.util.barcode.BarcodeResult;
import com.ixtavel.android.shoppinglista.util.barcode.BarcodeScanner;
import com.ixtavel.android.shoppinglista.util.lookup.ListsIndicatorListener;
import com.ixtavel.android.shoppinglista.util.lookup.ListsLookupTask;
import com.ixtavel.android.shoppinglista.util.pojo.ItemDraft;
import com.ixtavel.android.shoppinglista.util.pojo.ListSummary;
import com.ixtavel.android.shoppinglista.util.pojo.MediaDataStore;
import com.ixtavel.android.shoppinglista.util.pojo.MediaItem;
import com.ixtavel.android.shoppinglista.util.pojo.RetainedState;
import com.flurry.android.FlurryAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingListItemEditActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener, ImageWorkerHost, ListsIndicatorListener, MediaPickerHost {
    /**
     * Column order is a contract, because onResume reads by index: 1 SLITITLE, 2 SLIQUANTITY, 3
     * SLTITLE (shown as the list name), 4 SLIUNITTYPE, 6 SLIBOUGHT, 7 SLIPRICE, 8 SLICATEGORY_ID,
     * 9 SLICOUPON, 10 SLICATEGORY_INDEX, 11 SLIUNITTYPE_ID, 14 SLISHOPPING_LIST_ID and 15 SLINOTE.
     * Inserting or moving an entry shifts every one of those reads.
     */
    private static final String[] ITEM_PROJECTION = new String[] { "_id", "SLITITLE", "SLIQUANTITY", "SLTITLE", "SLIUNITTYPE", "SLIPICTUREURI",
            "SLIBOUGHT", "SLIPRICE", "SLICATEGORY_ID", "SLICOUPON", "SLICATEGORY_INDEX", "SLIUNITTYPE_ID", "SLIBOUGHTDATE",
            "UTTITLE", "SLISHOPPING_LIST_ID", "SLINOTE" };
    /**
     * Column 0 must stay _id, because selectCategoryById compares each adapter row's column 0 with
     * the wanted id.
     */
    private static final String[] CATEGORY_PROJECTION = new String[] { "_id", "CTITLE", "CCOLOR" };
    /**
     * Column 0 must stay _id for the same reason, since selectUnitTypeById matches on it.
     */
    private static final String[] UNIT_TYPE_PROJECTION = new String[] { "_id", "UTTITLE", "UTCOLOR" };
    /**
     * loadMedia reads index 3 as the picture title and index 4 as its uri, so those two positions
     * must not move.
     */
    private static final String[] MEDIA_PROJECTION = new String[] { "_id", "MEDCREATED", "MEDMODIFIED", "MEDTITLE", "MEDURI", "MEDSHOPPING_LIST_ITEM_ID", "MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", "MEDTYPE" };
    private Button affirmativeButton;
    private ImageButton deleteButton;
    private Button negativeButton;
    private ImageButton quantityAddButton;
    private ImageButton quantitySubtractButton;
    private ImageButton photoButton;
    private ImageButton barcodeButton;
    private ImageButton menuButton;
    private ImageButton smartParseButton;
    private ImageView photoView;
    private Spinner unitTypeSpinner;
    private Spinner categorySpinner;
    private CheckBox boughtCheckBox;
    private CheckBox couponCheckBox;
    private ImageView boughtImage;
    private ImageView couponImage;
    private ImageLoader imageLoader;
    private TextView currencyView;
    /**
     * Set true when a barcode path has just written the name, so the onResume that follows does
     * not overwrite the name and price from the row. onResume resets it to false.
     */
    private Boolean nameFilled;
    private View categoryIcon;
    private Cursor categoryCursor;
    private Cursor unitTypeCursor;
    /**
     * Set by applyPreferences to reflect the categories and coupon feature switches.
     */
    private Boolean categoryEnabled;
    private Boolean couponEnabled;
    /**
     * Content of the last scan. restoreLastInstance keeps it across recreation, and
     * saveNameSuggestion writes it as MBCUNIQUEIDENT; barcodeType is stored as MBCTYPE.
     */
    String barcodeValue;
    ItemPicturePagerContainer pictureContainer;
    String barcodeType;
    Context activityContext;
    private RelativeLayout.LayoutParams pictureLayoutParams;
    private ListsLookupTask listOverlapChecker;
    /**
     * Form values captured just before applyDraftFields replaced them; restoreDraft feeds them
     * back for the undo bar.
     */
    private ItemDraft draftItem;
    /**
     * Most recent picture uri. onPause stores it as SLIPICTUREURI, or NULL when it is null.
     */
    public Uri pictureUri;
    /**
     * Database ids of the chosen category and unit type. A value of 0 means none, and onPause
     * writes it as NULL. The matching index fields hold spinner positions.
     */
    public int categoryId;
    public int categoryIndex;
    public int unitTypeId;
    public int unitTypeIndex;
    SharedPreferences preferences;
    a.a.a.a.a.h croutonStyle;
    private ViewPager picturePager;
    private PicturePagerAdapter pictureAdapter;
    /**
     * 0 when editing an existing row (ACTION_EDIT), 1 when the row was inserted for ACTION_INSERT.
     * commitAndFinish, the footer setup, the options menu and onPause all branch on it.
     */
    private int editMode;
    private Uri itemUri;
    /**
     * Cursor over itemUri. It becomes null after deleteItem or the edit branch of commitAndFinish,
     * which makes onPause skip its write-back.
     */
    private Cursor itemCursor;
    private AutoCompleteTextView itemNameField;
    EditText quantityField;
    private EditText priceField;
    private EditText noteField;
    private TextView listNameView;
    /**
     * Item title seen at the first onResume, or restored from the saved state. commitAndFinish
     * writes it back when an edit is cancelled.
     */
    private String originalContent;
    /**
     * Pictures attached to the item, in display order. The pager adapter reaches it through
     * getMediaStore, and saveItemMedia rewrites the database from it.
     */
    private MediaDataStore mediaStore = new MediaDataStore();
    private boolean readOnly = false;
    /**
     * Bought state loaded from the row in onResume. onPause compares it with the checkbox to
     * decide whether to stamp SLIBOUGHTDATE.
     */
    private boolean wasBought = false;
    ProgressDialog progressDialog = null;
    private int imageSize = 0;
    private TextView moreListsIndicator = null;
    private View.OnClickListener affirmativeClickListener = new SaveItemClickListener(this);
    private View.OnClickListener deleteClickListener = new DeleteItemClickListener(this);
    private View.OnClickListener negativeClickListener = new CancelItemClickListener(this);
    private View.OnClickListener barcodeClickListener = new BarcodeClickListener(this);
    private View.OnClickListener smartParseClickListener = new SmartParseClickListener(this);
    private View.OnClickListener undoClickListener = new UndoClickListener(this);
    private View.OnClickListener menuClickListener = new ItemMenuClickListener(this);
    private View.OnClickListener photoClickListener = new PhotoClickListener2(this);
    private View.OnClickListener quantityAddClickListener = new QuantityAddClickListener(this);
    private View.OnClickListener quantitySubtractClickListener = new QuantitySubtractClickListener(this);

    /**
     * Moves the unit spinner, without animation, to the row whose _id equals id. Example: for rows
     * with ids 4, 9 and 12, id 9 breaks the loop at position 1; id 50 runs the loop to 3, which is
     * then reset to 0.
     */
    private void selectUnitTypeById(int id) {
        SimpleCursorAdapter adapter = null;
        Cursor dynamicCursor = null;
        int position;

        if (unitTypeSpinner.getAdapter() != null) {
            adapter = (SimpleCursorAdapter) unitTypeSpinner.getAdapter();

            // Go through every element of this adapter and check the item's
            // column 0, fall back to the first row if nothing matches
            for (position = 0; position < adapter.getCount(); position++) {
                // A cursor adapter returns its cursor moved to the requested row, so getInt(0)
                // reads that row's _id.
                if (adapter.getItem(position) instanceof Cursor) {
                    dynamicCursor = (Cursor) adapter.getItem(position);
                    if (!dynamicCursor.isNull(0) && dynamicCursor.getInt(0) == id) {
                        break;
                    }
                }
            }
            if (position >= adapter.getCount()) {
                position = 0;
            }
            // Guards an empty adapter, where even position 0 is not a valid selection.
            if (unitTypeSpinner.getCount() > position) {
                unitTypeSpinner.setSelection(position, false);
            }
        }
    }

    /**
     * Appends every media row with a non-null MEDURI to mediaStore and leaves pictureUri on the
     * last one added; it does not clear existing entries. clearPictureList only picks the query
     * uri: true uses itemMediaUri(itemId), false uses mediaUri(itemId).
     */
    private void loadMedia(long itemId, boolean clearPictureList) {
        Uri mediaUri = null;
        Cursor media = null;

        if (clearPictureList) {
            mediaUri = ItemMediaContract.itemMediaUri(itemId);
        }
        else {
            mediaUri = ItemMediaContract.mediaUri(itemId);
        }
        media = getContentResolver().query(mediaUri, MEDIA_PROJECTION, null, null, null);

        try {
            while (media.moveToNext()) {
                if (media.isNull(4) == false) {
                    mediaStore.addItem(new MediaItem(Uri.parse(media.getString(4)), media.getString(3)));
                    pictureUri = Uri.parse(media.getString(4));
                }
            }
        } finally {
            // Closing in finally releases the cursor even if parsing a row throws.
            media.close();
        }
    }

    /**
     * Sets the checkbox and shows or hides its badge image. The bought badge slides in with
     * push_right_in, and the coupon badge grows with grow_from_bottomleft_to_topright, chosen by
     * isBoughtOrCoupon.
     */
    private void updateCheckState(ImageView imageSymbol, CheckBox checkBox, boolean newState, Boolean isBoughtOrCoupon) {
        checkBox.setChecked(newState);

        /*
         * The OnCheckedChangeListener is called on initialization too, so in
         * light of possibly pre-hidden rows in the item detail page, we would
         * display rows when we shouldn't. Therefore we check the visibility of
         * the checkBox as well, but only in the case where we want to show the
         * page sections
         */
        if (newState && checkBox.getVisibility() == View.VISIBLE) {
            if (isBoughtOrCoupon) {
                imageSymbol.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_right_in));
            }
            else {
                imageSymbol.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.grow_from_bottomleft_to_topright));
            }
            imageSymbol.setVisibility(View.VISIBLE);
        }
        else {
            imageSymbol.setAnimation(null);
            imageSymbol.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the label, icon and spinner together. categoryId is still saved by onPause
     * while they are hidden.
     */
    private void setCategoryVisible(Boolean visible) {
        View categoryLabel;
        View categoryIcon;
        View categorySpinner;

        categoryLabel = findViewById(R.id.spinnerCategoryTitle);
        categoryIcon = findViewById(R.id.iconCategory);
        categorySpinner = findViewById(R.id.spinnerCategory);

        categorySpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        categoryLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        categoryIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A resource id that finds no view is ignored, so a layout without that section does not
     * crash.
     */
    private void setViewVisibilityById(Boolean visible, int resourceId) {
        View symbol;

        symbol = findViewById(resourceId);
        if (symbol != null) {
            symbol.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The badge image is shown only when the row is visible and the box is checked. The cast
     * requires R.id.check to be a CheckBox.
     */
    private void setBoughtVisible(boolean visible) {
        View boughtLabel;
        View boughtSymbol;
        View visibleBoughtCheckbox;

        boughtLabel = findViewById(R.id.boughtTitle);
        visibleBoughtCheckbox = findViewById(R.id.check);
        boughtSymbol = findViewById(R.id.imageBought);

        boughtSymbol.setVisibility(visible && ((CheckBox) visibleBoughtCheckbox).isChecked() ? View.VISIBLE : View.GONE);
        boughtLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        visibleBoughtCheckbox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Same search and first-row fallback as selectUnitTypeById, applied to the category spinner.
     */
    private void selectCategoryById(int id) {
        SimpleCursorAdapter adapter = null;
        Cursor dynamicCursor = null;
        int position;

        if (categorySpinner.getAdapter() != null) {
            adapter = (SimpleCursorAdapter) categorySpinner.getAdapter();

            // Go through every element of this adapter and check the item's
            // column 0, fall back to the first row if nothing matches
            for (position = 0; position < adapter.getCount(); position++) {
                if (adapter.getItem(position) instanceof Cursor) {
                    dynamicCursor = (Cursor) adapter.getItem(position);
                    if (!dynamicCursor.isNull(0) && dynamicCursor.getInt(0) == id) {
                        break;
                    }
                }
            }
            if (position >= adapter.getCount()) {
                position = 0;
            }
            if (categorySpinner.getCount() > position) {
                categorySpinner.setSelection(position, false);
            }
        }
    }

    /**
     * Same rule as setBoughtVisible: the coupon badge appears only when the row is visible and the
     * coupon box is checked.
     */
    private void setCouponVisible(Boolean visible) {
        View couponLabel;
        View couponSymbol;
        View visibleCouponCheckbox;

        couponLabel = findViewById(R.id.couponTitle);
        visibleCouponCheckbox = findViewById(R.id.coupon);
        couponSymbol = findViewById(R.id.imageCoupon);

        couponSymbol.setVisibility(visible && ((CheckBox) visibleCouponCheckbox).isChecked() ? View.VISIBLE : View.GONE);
        couponLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        visibleCouponCheckbox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Title, input field and currency symbol of the price row share one visibility.
     */
    private void setPriceVisible(boolean visible) {
        View labelTitle;
        View labelField;
        View labelCurrency;

        labelTitle = findViewById(R.id.priceTitle);
        labelField = findViewById(R.id.price);
        labelCurrency = findViewById(R.id.priceCurrency);

        labelTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        labelField.setVisibility(visible ? View.VISIBLE : View.GONE);
        labelCurrency.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up a stored name for the scanned code and writes MBCTITLE of the first row into the
     * name field, setting nameFilled. It returns true whenever a row exists, even with no name
     * field, and onActivityResult then skips the online product search.
     */
    private boolean fillNameFromSuggestion(String uniqueIdent) {
        String[] projection = new String[] { "MBCTITLE" };
        Uri item = BarcodeUris.forBarcode(uniqueIdent);
        Cursor cursor = getContentResolver().query(item, projection, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                if (itemNameField != null) {
                    itemNameField.setTextKeepState(cursor.getString(0));
                    nameFilled = true;
                }
                return true;
            }
            else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the item's stored media with mediaStore. All rows under itemMediaUri(itemId) are
     * deleted, then one row is inserted per picture with MEDTYPE 1, both timestamps set to now,
     * and the suggestion id of the item name. Nothing happens when either id is -1, which parseId
     * yields for a non-numeric last segment.
     */
    private void saveItemMedia(String itemName) {
        long itemId = ContentUris.parseId(itemUri);
        long suggestionId = CategoryUtil.findSuggestionId(this, itemName);

        if (itemId != -1 && suggestionId != -1) {
            // Deleting before inserting keeps repeated onPause calls from adding the same pictures
            // twice.
            getContentResolver().delete(ItemMediaContract.itemMediaUri(itemId), null, null);
            if (mediaStore != null && mediaStore.getItems().size() != 0) {
                for (MediaItem mediaItem : mediaStore.getItems()) {
                    ContentValues values = new ContentValues();
                    values.put("MEDMODIFIED", System.currentTimeMillis());
                    values.put("MEDCREATED", System.currentTimeMillis());
                    values.put("MEDTYPE", 1);
                    values.put("MEDTITLE", mediaItem.title);
                    values.put("MEDURI", mediaItem.uri.toString());
                    values.put("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", suggestionId);
                    getContentResolver().insert(ItemMediaContract.itemMediaUri(itemId), values);
                }
            }
        }
    }

    /**
     * Label and spinner of the unit row share one visibility.
     */
    private void setUnitTypeVisible(boolean visible) {
        View unitTypeLabel;
        View unitTypeField;

        unitTypeLabel = findViewById(R.id.spinnerTitle);
        unitTypeField = findViewById(R.id.spinnerUnitType);

        unitTypeLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        unitTypeField.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows an indeterminate progress dialog that cannot be cancelled, then runs
     * BarcodeProductTask on the code. The dialog is kept in the package field progressDialog.
     */
    @SuppressWarnings("deprecation")
    private void searchBarcodeProduct(String barcode) {
        final AsyncTask task;

        task = new BarcodeProductTask(this);
        progressDialog = ProgressDialog.show(this, getString(R.string.progress_bar_barcode_product_title), getString(R.string.progress_bar_barcode_product_message), true, false);

        task.execute(new String[] { barcode });
    }

    private void setQuantityVisible(boolean visible) {
        View quantityLabel;
        View quantity;
        View quantityAdd;
        View quantitySub;

        quantityLabel = findViewById(R.id.quantityTitle);
        quantity = findViewById(R.id.quantity);
        quantityAdd = findViewById(R.id.quantityAdd);
        quantitySub = findViewById(R.id.quantitySubstract);

        quantityLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        quantity.setVisibility(visible ? View.VISIBLE : View.GONE);
        quantityAdd.setVisibility(visible ? View.VISIBLE : View.GONE);
        quantitySub.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("ResourceAsColor")
    private void createCroutonStyle() {

        croutonStyle = new a.a.a.a.a.i().c(R.style.CroutonText).a(R.color.theme_1_item_picture_background).a();
    }

    /**
     * Shows or hides the undo row. Each show binds the undo button and starts a new
     * UndoCountDownTimer of 7000 ms that ticks every 1000 ms.
     */
    final void showUndoBar(boolean visible) {

        final View undoContainer = findViewById(R.id.undo_container);
        final Button undoButton;

        if (visible) {
            undoContainer.setVisibility(View.VISIBLE);
            undoButton = (Button) findViewById(R.id.undo_row_undobutton);
            if (undoButton != null) {
                undoButton.setOnClickListener(undoClickListener);
            }
            new UndoCountDownTimer(this, 7000L, 1000L).start();
        }
        else {
            undoContainer.setVisibility(View.GONE);
        }

        // Move the save/cancel row up by the undo bar's height when it is shown
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The footer's top margin is -100 dp while the bar is shown and -50 dp otherwise. At
        // density 2.0 that is -200 px versus -100 px.
        float posStartPoint = -100;
        float initMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, posStartPoint, metrics);
        float finalMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (posStartPoint + 50), metrics);
        LinearLayout saveCancelTable = (LinearLayout) findViewById(R.id.tableSaveCancel);
        // The new LayoutParams replace the footer's existing ones: full width, content height, and
        // only the top margin set.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.topMargin = (visible ? (int) initMargin : (int) finalMargin);
        saveCancelTable.setLayoutParams(lp);
    }

    /**
     * The offscreen page limit is first taken from the adapter's count; refreshPictures later
     * raises it to the picture count when there are two or more. loadExistingMedia fills
     * mediaStore before the adapter is attached.
     */
    private void setupPictureViewer() {
        pictureAdapter = new PicturePagerAdapter(this);
        pictureContainer = (ItemPicturePagerContainer) this.findViewById(R.id.picture_pager_container);
        picturePager = pictureContainer.getViewPager();
        picturePager.setOffscreenPageLimit(pictureAdapter.getCount());
        picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
        picturePager.setClipChildren(false);

        loadExistingMedia();

        picturePager.setAdapter(pictureAdapter);
        refreshPictures();
    }

    /**
     * Skipped when the uri has no numeric last segment, for which parseId returns -1.
     */
    private void loadExistingMedia() {
        if (ContentUris.parseId(itemUri) != -1) {
            loadMedia(ContentUris.parseId(itemUri), true);
        }
    }

    /**
     * The indicator starts hidden, and showListNames reveals it once other lists are reported.
     * Without that view no lookup task is created.
     */
    private void setupMoreLists() {
        if (findViewById(R.id.onMoreListsIndicator) != null) {
            moreListsIndicator = (TextView) findViewById(R.id.onMoreListsIndicator);
            moreListsIndicator.setVisibility(View.GONE);
            listOverlapChecker = new ListsLookupTask(this, this);
        }
    }

    /**
     * Configures the ImageLoader that getImageLoader hands to the picture views: a cache named
     * images with memory fraction 0.25, and work not paused.
     */
    private void setupImageLoader() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        if (height <= width) {
            height = width;
        }

        // Half of the longer screen side
        height = height / 2;

        ImageCache2 cache = new ImageCache2(this, "images");
        cache.setMemoryFraction(this, 0.25f);
        imageLoader = new ImageLoader(this, 600);

        imageLoader.setImageCache(this, cache);
        imageLoader.setPauseWork(false);
    }

    /**
     * When the activity is recreated with a retained RetainedState, recovers the last barcode
     * value and type. Otherwise both keep their current values.
     */
    private void restoreLastInstance() {
        RetainedState retainedState;

        retainedState = (RetainedState) getLastNonConfigurationInstance();
        if (retainedState != null) {
            barcodeValue = retainedState.getBarcodeValue();
            barcodeType = retainedState.getBarcodeType();
        }
    }

    /**
     * Binds a managed cursor of all categories to the spinner. CNONCATEGORY rows sort first, then
     * rows by CORDER, then by title ignoring case. The adapter shows CTITLE, and
     * CategorySelectedListener reports selections back to this activity.
     */
    private void setupCategorySpinner() {
        categorySpinner = (Spinner) findViewById(R.id.spinnerCategory);
        categoryCursor = managedQuery(CategoryContract.CONTENT_URI, CATEGORY_PROJECTION, null, null, "CNONCATEGORY DESC, CORDER ASC, UPPER(categories.CTITLE) ASC");

        String[] columns = new String[] { "CTITLE" };
        int[] to = new int[] { android.R.id.text1 };
        CursorSpinnerAdapter categoryAdapter = new CursorSpinnerAdapter(this, R.layout.simple_spinner_item_themed, categoryCursor, columns, to);

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new CategorySelectedListener(this));
    }

    /**
     * Same binding for unit types, showing UTTITLE in provider order, with
     * UnitTypeSelectedListener reporting selections.
     */
    private void setupUnitTypeSpinner() {
        unitTypeSpinner = (Spinner) findViewById(R.id.spinnerUnitType);
        unitTypeCursor = managedQuery(UnitTypeContract.CONTENT_URI, UNIT_TYPE_PROJECTION, null, null, null);
        String[] columns = new String[] { "UTTITLE" };
        int[] to = new int[] { android.R.id.text1 };

        CursorSpinnerAdapter unitTypeAdapter = new CursorSpinnerAdapter(this, R.layout.simple_spinner_item_themed, unitTypeCursor, columns, to);
        unitTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitTypeSpinner.setAdapter(unitTypeAdapter);
        unitTypeSpinner.setOnItemSelectedListener(new UnitTypeSelectedListener(this));
    }

    /**
     * Builds the delete confirmation in code. The 6 dp padding and 8 dp margin become pixels, for
     * example 9 px and 12 px at density 1.5, with the int casts truncating. API 11 and up gets
     * Themed_Dialog_3, older versions Themed_Dialog_4.
     */
    final void showDeleteDialog() {
        final DisplayMetrics metrics;
        final Dialog dialog;

        int padding, margin;
        final float smallPadding = 6;
        final float padSize = 8;

        metrics = getResources().getDisplayMetrics();
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, smallPadding, metrics);
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padSize, metrics);
        if (Build.VERSION.SDK_INT >= 11) {
            dialog = new Dialog(this, R.style.Themed_Dialog_3);
        }
        else {
            dialog = new Dialog(this, R.style.Themed_Dialog_4);
        }

        dialog.setTitle(getString(R.string.menu_delete_item));

        LinearLayout l1 = new LinearLayout(this);

        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setPadding(padding * 2, padding, padding * 2, padding);

        TextView text = new TextView(this);

        text.setText(getString(R.string.menu_delete_item_details));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(padding, margin * 2, padding, 0);
        text.setGravity(Gravity.LEFT);
        text.setLayoutParams(lp);
        text.setTextColor(this.getResources().getColor(R.color.theme_1_standard_text_color_for_spinners));
        l1.addView(text);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setPadding(0, margin * 4, 0, 0);
        l1.addView(buttonLayout);

        // Both buttons share one LayoutParams with weight 1, so they split the row evenly.
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        Button negativeButton = new Button(this);
        negativeButton.setText(getString(R.string.negative));
        negativeButton.setPadding(margin, margin, margin, margin);
        negativeButton.setLayoutParams(buttonLayoutParam);
        negativeButton.setOnClickListener(new CloseDeleteDialogClickListener(this, dialog));
        buttonLayout.addView(negativeButton);

        Button affirmativeButton = new Button(this);
        affirmativeButton.setText(getString(R.string.affirmative));
        affirmativeButton.setPadding(margin, margin, margin, margin);
        affirmativeButton.setLayoutParams(buttonLayoutParam);
        // The confirm and close listeners both receive the dialog, so they can dismiss it.
        affirmativeButton.setOnClickListener(new ConfirmDeleteClickListener(this, dialog));
        buttonLayout.addView(affirmativeButton);

        dialog.setContentView(l1);
        dialog.show();
    }

    /**
     * Maps the stored feature switches onto the form. Every key defaults to true, so with no saved
     * settings all sections show. A section container is hidden as a whole only when all of its
     * switches are off; otherwise it stays visible and each part is toggled. Called from onResume,
     * so changes made in the settings screen apply on return.
     */
    final void applyPreferences() {
        // Handle barcode button visibility
        if (preferences.getBoolean("checkbox_preference_feature_barcode", true)) {
            barcodeButton.setVisibility(View.VISIBLE);
        }
        else {
            barcodeButton.setVisibility(View.GONE);
        }

        // Handle smart parse button visibility
        if (preferences.getBoolean("checkbox_preference_feature_smart_parse", true)) {
            smartParseButton.setVisibility(View.VISIBLE);
        }
        else {
            smartParseButton.setVisibility(View.GONE);
        }

        // Handle visibility of quantity and unit
        if (preferences.getBoolean("checkbox_preference_visible_item_attributes_quantity", true) || preferences.getBoolean("checkbox_preference_visible_item_attributes_units", true)) {
            setViewVisibilityById(true, R.id.section_quantity_and_unit);
            setQuantityVisible(preferences.getBoolean("checkbox_preference_visible_item_attributes_quantity", true));
            setUnitTypeVisible(preferences.getBoolean("checkbox_preference_visible_item_attributes_units", true));
        }
        else {
            setViewVisibilityById(false, R.id.section_quantity_and_unit);
        }

        // Handle visibility of category and coupon
        if (preferences.getBoolean("checkbox_preference_feature_categories", true) || preferences.getBoolean("checkbox_preference_feature_coupon", true)) {
            setViewVisibilityById(true, R.id.section_category_and_coupon);

            if (preferences.getBoolean("checkbox_preference_feature_categories", true)) {
                setCategoryVisible(true);
                categoryEnabled = true;
            }
            else {
                setCategoryVisible(false);
                categoryEnabled = false;
            }

            if (preferences.getBoolean("checkbox_preference_feature_coupon", true)) {
                setCouponVisible(true);
                couponEnabled = true;
            }
            else {
                setCouponVisible(false);
                couponEnabled = false;
            }
        }
        else {
            setViewVisibilityById(false, R.id.section_category_and_coupon);
            // Both flags must be cleared here as well, since the per-feature branch above is
            // skipped.
            categoryEnabled = couponEnabled = false;
        }

        // Handle visibility of price and bought button
        if (preferences.getBoolean("checkbox_preference_visible_item_attributes_price", true) || preferences.getBoolean("checkbox_preference_visible_item_attributes_bought", true)) {
            setViewVisibilityById(true, R.id.section_price_and_bought);
            setPriceVisible(preferences.getBoolean("checkbox_preference_visible_item_attributes_price", true));
            setBoughtVisible(preferences.getBoolean("checkbox_preference_visible_item_attributes_bought", true));
        }
        else {
            setViewVisibilityById(false, R.id.section_price_and_bought);
        }

        // Handle visibility of item pictures
        if (preferences.getBoolean("checkbox_preference_visible_item_attributes_pictures", true)) {
            setViewVisibilityById(true, R.id.section_picture);
        }
        else {
            setViewVisibilityById(false, R.id.section_picture);
        }

        // Handle visibility of note
        if (preferences.getBoolean("checkbox_preference_visible_item_attributes_note", true)) {
            setViewVisibilityById(true, R.id.section_note);
        }
        else {
            setViewVisibilityById(false, R.id.section_note);
        }

    }

    /**
     * Cancels the screen. For an existing item the original title is written back; for a new item
     * the row is deleted. The activity then finishes with RESULT_CANCELED. Nothing is written when
     * itemCursor is already null.
     */
    final void commitAndFinish() {
        if (itemCursor != null) {
            // Editing: restore the original title
            if (editMode == 0) {
                // Closing and nulling itemCursor before the update means the onPause that follows
                // finish() skips its write-back, so the form text does not overwrite the restored
                // title.
                itemCursor.close();
                itemCursor = null;
                ContentValues values = new ContentValues();
                values.put("SLITITLE", originalContent);
                getContentResolver().update(itemUri, values, null, null);
            }
            // Inserting: drop the new item
            else if (editMode == 1) {
                deleteItem();
            }
        }

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Deletes the row at most once: the cursor is closed and nulled first, so later calls and
     * onPause do nothing. The name field is cleared afterwards.
     */
    final void deleteItem() {
        if (itemCursor != null) {
            itemCursor.close();
            itemCursor = null;
            getContentResolver().delete(itemUri, null, null);
            itemNameField.setText("");
        }
    }

    /**
     * Inserts an empty MediaStore image row first and passes its uri as EXTRA_OUTPUT, so the
     * camera writes into it. pictureUri keeps that uri for request 65, whose result may carry no
     * intent data.
     */
    final void takePhoto() {
        // define the file-name to save photo taken by Camera activity
        String fileName = "Shopping list";
        String description = "Image Captured by Camera via an Intent for Shoppinglist";

        // create parameters for Intent with filename
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);

        // keep the target uri for when the camera returns
        pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // create new Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

        startActivityForResult(intent, 65);
    }

    /**
     * The result arrives as request 66, with the chosen image's uri in the intent data.
     */
    final void pickPhoto() {
        Intent intent;

        intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to only show images which can be opened.
        intent.setType("image/*");
        startActivityForResult(intent, 66);
    }

    /**
     * 325 is the id that onCreateDialog maps to the no-barcode-data dialog.
     */
    private void showNoBarcodeDialog() {
        showDialog(325);
    }

    /**
     * Runs when the camera returns without a picture. The MediaStore row made by takePhoto is
     * deleted unless mediaStore already holds that uri. pictureUri then falls back to the last
     * stored picture, or null when the list is empty.
     */
    private void discardCameraRow() {
        Uri lastUri = null;
        boolean known = false;
        for (MediaItem mediaItem : mediaStore.getItems()) {
            lastUri = mediaItem.uri;
            known |= pictureUri.equals(mediaItem.uri);
        }
        if (!known) {
            getContentResolver().delete(pictureUri, null, null);
        }
        pictureUri = lastUri;
    }

    /**
     * Rewrites the form from a free-text name. For example, with "2 kg red apples" where only "kg"
     * is a known unit: quantity becomes "2", the unit becomes kg's id, and the name becomes "red
     * apples". When a type matches several tokens, the last one wins. If no token matched, the tip
     * dialog is shown and the form is left alone.
     */
    final void smartParse() {
        final String stringToParse = itemNameField.getText().toString();

        if (!TextUtils.isEmpty(stringToParse)) {
            String token = "";
            final String delims = " ";
            String extractedName = "";
            String extractedQuantity = "";
            long extractedCategoryId = 0;
            long extractedUnitTypeId = 0;
            long foundId;
            boolean tokenParsed = false;
            boolean parserMatch = false;
            // Two spaces in a row produce an empty token, which the isEmpty check below skips.
            String[] tokens = TextUtils.split(stringToParse, delims);
            for (String i : tokens) {
                token = i;

                // Each token is tried as a unit type, then a category, then a
                // quantity; anything else becomes part of the item name
                if (!TextUtils.isEmpty(token)) {
                    foundId = CategoryUtil.findUnitTypeId(getContentResolver(), token);
                    // Both lookups return 0 for no match.
                    if (foundId != 0) {
                        parserMatch = true;
                        tokenParsed = true;
                        extractedUnitTypeId = foundId;
                    }

                    if (!parserMatch) {
                        foundId = CategoryUtil.findCategoryId(getContentResolver(), token);
                        if (foundId != 0) {
                            parserMatch = true;
                            tokenParsed = true;
                            extractedCategoryId = foundId;
                        }
                    }

                    if (!parserMatch && TextUtils.isDigitsOnly(token)) {
                        parserMatch = true;
                        tokenParsed = true;
                        extractedQuantity = token;
                    }

                    if (!parserMatch) {
                        if (TextUtils.isEmpty(extractedName)) {
                            extractedName = token;
                        }
                        else {
                            extractedName += " " + token;
                        }
                    }

                }
                // Reset for each token; tokenParsed stays true once any token has matched.
                parserMatch = false;
            }

            if (tokenParsed) {
                // The ids are cast to int, and an id of 0 leaves that spinner untouched in
                // applyDraftFields.
                applyDraftFields(extractedName, extractedQuantity, (int) extractedUnitTypeId, (int) extractedCategoryId);
                showUndoBar(true);
            }
            else {
                showSmartParseTip();
            }
        }
    }

    /**
     * Inflates the generic tip layout with the smart parse explanation and a note about hiding the
     * button; TipCloseListener handles the close button.
     */
    private void showSmartParseTip() {

        AlertDialog tipDialog;
        LayoutInflater inflater;
        TextView tipTextForMore, tipTextForMoreSubtitle;
        View layout;

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.tiptype1_generic_info, (ViewGroup) findViewById(R.id.layout_root));

        tipTextForMore = (TextView) layout.findViewById(R.id.tipForMore);
        tipTextForMore.setText(R.string.smart_parse_explanation);

        tipTextForMoreSubtitle = (TextView) layout.findViewById(R.id.tipForMoreSubtitle);
        tipTextForMoreSubtitle.setText(R.string.smart_parse_hide_button);

        tipDialog = new AlertDialog.Builder(this).setView(layout).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(this.getResources().getString(R.string.smart_parse))
                .setNeutralButton(R.string.titlebar_close, new TipCloseListener(this)).create();
        tipDialog.show();
    }

    /**
     * Notifies the pager adapter and shows the container only when mediaStore holds pictures. With
     * two or more, the offscreen limit is raised to the picture count so every page stays built.
     * With exactly one, the pager itself is made visible.
     */
    @Override
    public void refreshPictures() {
        if (getMediaStore() != null && getMediaStore().getItems().size() > 0) {
            if (getMediaStore().getItems().size() > 1) {
                pictureAdapter.notifyDataSetChanged();
                pictureContainer.setVisibility(View.VISIBLE);
                picturePager.setOffscreenPageLimit(getMediaStore().getItems().size());
                picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
                picturePager.setClipChildren(false);
            }
            else {
                pictureAdapter.notifyDataSetChanged();
                pictureContainer.setVisibility(View.VISIBLE);
                picturePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
                picturePager.setVisibility(View.VISIBLE);
            }
        }
        else {
            pictureAdapter.notifyDataSetChanged();
            pictureContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Records the selected unit's database id and spinner position, which onPause saves as
     * SLIUNITTYPE_ID and SLIUNITTYPE.
     */
    public void applyUnitIds(int selected, int position, String id, int nonCategory) {
        this.unitTypeId = selected;
        this.unitTypeIndex = position;
    }

    /**
     * Builds a scrollable chooser with a camera button (TakePictureClickListener) and an albums
     * button (PickPictureClickListener). Sizes use the same 6 dp and 8 dp conversion as
     * showDeleteDialog, taken from the passed context.
     */
    @SuppressWarnings("deprecation")
    public void showPhotoDialog(Context context) {
        final Dialog dialog;

        int padding, margin;
        final float smallPadding = 6;
        final float padSize = 8;

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, smallPadding, metrics);
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padSize, metrics);
        if (Build.VERSION.SDK_INT >= 11) {
            dialog = new Dialog(context, R.style.Themed_Dialog_3);
        }
        else {
            dialog = new Dialog(context, R.style.Themed_Dialog_4);
        }

        dialog.setTitle(context.getString(R.string.itemPhotosTitle));
        ScrollView sv1 = new ScrollView(context);
        LinearLayout l1 = new LinearLayout(context);

        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setPadding(padding, padding, padding, padding);
        sv1.addView(l1);

        TextView text2 = new TextView(context);
        text2.setText(context.getString(R.string.take_picture_item_dialog_summary));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, margin * 2, 0, 0);
        text2.setGravity(Gravity.CENTER);
        text2.setTextColor(getResources().getColor(R.color.white));
        text2.setLayoutParams(lp2);
        l1.addView(text2);

        Button camera = new Button(context);
        camera.setText(context.getString(R.string.take_picture_dialog_camera));
        camera.setPadding(margin, margin, margin, margin);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, margin * 2, 0, 0);
        camera.setLayoutParams(lp);
        camera.setOnClickListener(new TakePictureClickListener(this, dialog));
        l1.addView(camera);

        Button albums = new Button(context);
        albums.setText(context.getString(R.string.take_picture_dialog_albums));
        albums.setPadding(margin, margin, margin, margin);
        albums.setOnClickListener(new PickPictureClickListener(this, dialog));
        l1.addView(albums);

        TextView text3 = new TextView(context);
        text3.setText(context.getString(R.string.take_picture_item_dialog_footer));
        text3.setTextColor(getResources().getColor(R.color.white));
        text3.setGravity(Gravity.CENTER_HORIZONTAL);
        l1.addView(text3);

        dialog.setContentView(sv1);
        dialog.show();
    }

    /**
     * Appends a picture to mediaStore and refreshes the pager. A non-null argument also becomes
     * the current pictureUri. The container is invalidated only while at most one picture was
     * stored before the call, that is, when adding the first or the second.
     */
    public void addPicture(Uri pictureUri) {
        if (pictureUri != null) {
            this.pictureUri = pictureUri;
        }
        if (mediaStore.getItems().size() > 1 || pictureContainer == null) {
        }
        else {
            pictureContainer.invalidate();
        }
        mediaStore.addItem(new MediaItem(this.pictureUri, null));
        refreshPictures();
    }

    /**
     * Joins the names of the other lists that hold this item with ", " into also_in_lists. Keys 3
     * and 8 named Home and Work give "Home, Work", in key order. Nothing changes when the result
     * is null or empty, or when the indicator view is absent.
     */
    @Override
    public void showListNames(SparseArray foundLists) {
        if (foundLists != null && foundLists.size() > 0 && moreListsIndicator != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < foundLists.size(); i++) {
                int listId = foundLists.keyAt(i);
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(((ListSummary) foundLists.get(listId)).getName());
            }
            moreListsIndicator.setText(getString(R.string.also_in_lists, builder.toString()));
            moreListsIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the picture from mediaStore. pictureUri is cleared only when no pictures remain.
     */
    @Override
    public void onPictureRemoved(MediaItem item) {
        boolean contains = mediaStore.removeItem(item);
        if (contains) {
            if (getMediaStore().getItems().size() > 0) {
                // pictures are left, keep the current uri
            }
            else {
                pictureUri = null;
            }
        }
    }

    /**
     * Stores the name against the current barcode value and type, in the MBCTITLE column that
     * fillNameFromSuggestion reads. It then puts the name in the field and sets nameFilled so
     * onResume keeps it.
     */
    protected void saveNameSuggestion(String name) {
        ContentValues suggestionValues = new ContentValues();

        suggestionValues.put("MBCMODIFIED", System.currentTimeMillis());
        suggestionValues.put("MBCCREATED", System.currentTimeMillis());
        suggestionValues.put("MBCTITLE", name);
        suggestionValues.put("MBCUNIQUEIDENT", barcodeValue);
        suggestionValues.put("MBCTYPE", barcodeType);

        getContentResolver().insert(BarcodeUris.CONTENT_URI, suggestionValues);
        if (itemNameField != null) {
            itemNameField.setTextKeepState(name);
            nameFilled = true;
        }

    }

    /**
     * Merges values for itemId into the form without overwriting user input. Quantity replaces
     * only an empty field or 1, the unit only a spinner still on its first row, and the price only
     * an empty, default or zero field. Each replaced view plays wave_scale.
     */
    public void applyScannedFields(String quantity, int unitTypeId, String pictureUri, Float price, int categoryId, long itemId, String note) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.wave_scale);

        if (!TextUtils.isEmpty(quantity)) {
            // The length check comes first so an empty field is never parsed. For example, "1" is
            // replaced by the incoming "3", while "2" is kept.
            if (quantityField.length() == 0 || Float.valueOf(quantityField.getText().toString()).floatValue() == 1.0f) {
                quantityField.setTextKeepState(quantity);
                quantityField.startAnimation(animation);
            }
        }

        if (!TextUtils.isEmpty(pictureUri)) {
            // false selects ItemMediaContract.mediaUri(itemId), and the rows are appended to the
            // pictures already shown.
            loadMedia(itemId, false);
            refreshPictures();
        }

        if (!TextUtils.isEmpty(note)) {
            noteField.setTextKeepState(note);
        }

        if (unitTypeId != 0) {
            if (unitTypeSpinner.getSelectedItemPosition() == 0) {
                selectUnitTypeById(unitTypeId);
                unitTypeSpinner.startAnimation(animation);
            }
        }

        // Only overwrite the price when it is empty, the default or zero
        if (price != null) {
            if ((priceField.length() == 0) || (TextUtils.isEmpty(priceField.getText())) || ((Float.valueOf(priceField.getText().toString()) == Float.valueOf(getResources()
                    .getString(R.string.default_item_price)))) || (Float.valueOf(priceField.getText().toString()).floatValue() == 0.0f)) {
                priceField.setTextKeepState(price.toString());
                priceField.startAnimation(animation);
            }
        }
        // Always applied; an id of 0 or an unknown id lands on the first row.
        selectCategoryById(categoryId);
    }

    /**
     * Applies parsed values while saving the replaced ones in draftItem. The old name is always
     * saved. The old quantity is saved only when a digit-only quantity replaces it, and empty
     * otherwise. Old spinner ids are saved only when a new id is given, and 0 otherwise.
     * restoreDraft passes the saved values back through here, and its arguments are read before
     * the draft is overwritten.
     */
    public void applyDraftFields(String name, String quantity, int unitTypeId, int categoryId) {

        if (draftItem == null) {
            draftItem = new ItemDraft();
        }

        draftItem.setName(itemNameField.getText().toString());
        itemNameField.setText(name);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.wave_scale);

        if (!TextUtils.isEmpty(quantity) && TextUtils.isDigitsOnly(quantity)) {
            draftItem.setQuantity(quantityField.getText().toString());
            quantityField.setTextKeepState(quantity);
            quantityField.startAnimation(animation);
        }
        else {
            draftItem.setQuantity("");
        }

        if (unitTypeId != 0) {
            // INVALID_ROW_ID means nothing is selected, which is stored as 0.
            if (unitTypeSpinner.getSelectedItemId() != Spinner.INVALID_ROW_ID) {
                draftItem.setUnitId(unitTypeSpinner.getSelectedItemId());
            }
            else {
                draftItem.setUnitId(0);
            }
            selectUnitTypeById(unitTypeId);
            unitTypeSpinner.startAnimation(animation);
        }
        else {
            draftItem.setUnitId(0);
        }

        if (categoryId != 0) {
            if (categorySpinner.getSelectedItemId() != Spinner.INVALID_ROW_ID) {
                draftItem.setCategoryId(categorySpinner.getSelectedItemId());
            }
            else {
                draftItem.setCategoryId(0);
            }
            selectCategoryById(categoryId);
            categorySpinner.startAnimation(animation);
        }
        else {
            draftItem.setCategoryId(0);
        }
    }

    /**
     * Takes the product title from each result object that has one, so the last non-empty title
     * wins. The no-barcode dialog appears when the reply is null or when no result had a title.
     */
    protected void applyProductResult(final JSONArray jsonReply) {
        boolean foundResult = false;

        if (jsonReply != null) {
            for (int i = 0; i < jsonReply.length(); i++) {
                JSONObject result = jsonReply.optJSONObject(i);
                if (result != null) {
                    if (result.optJSONObject("product") != null && itemNameField != null) {
                        if (!TextUtils.isEmpty(result.optJSONObject("product").optString("title"))) {
                            itemNameField.setTextKeepState(result.optJSONObject("product").optString("title"));
                            nameFilled = true;
                            foundResult = true;
                        }
                    }
                }
            }
            if (!foundResult) {
                showNoBarcodeDialog();
            }
        }
        else {
            showNoBarcodeDialog();
        }
    }

    /**
     * Undo action: reapplies the saved draft and hides the undo bar. It does nothing before the
     * first applyDraftFields call.
     */
    public void restoreDraft() {
        if (draftItem != null) {
            applyDraftFields(draftItem.getName(), draftItem.getQuantity(), (int) draftItem.getUnitId(), (int) draftItem.getCategoryId());
            showUndoBar(false);
        }
    }

    /**
     * Records the selected category's id and spinner position for onPause. The cast requires the
     * category icon's background to be a LayerDrawable, and only layer 0 is tinted with the
     * category color.
     */
    public void applyCategoryIds(int selected, int position, String title, int color) {
        // Tint the category icon with the selected category's color
        ((LayerDrawable) categoryIcon.getBackground()).getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        this.categoryId = selected;
        this.categoryIndex = position;
    }

    /**
     * Builds a dialog with one checkbox per form section, each preset from the same key
     * applyPreferences reads, defaulting to true. One shared SharedPreferences.Editor is handed to
     * every visibility listener, so they all work on the same pending edit.
     */
    public void showAttributesDialog(Context context) {
        final Dialog dialog;

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int padding, margin;
        final float smallPadding = 6;
        final float padSize = 8;

        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, smallPadding, metrics);
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padSize, metrics);
        if (Build.VERSION.SDK_INT >= 11) {
            dialog = new Dialog(context, R.style.Themed_Dialog_3);
        }
        else {
            dialog = new Dialog(context, R.style.Themed_Dialog_4);
        }
        SharedPreferences.Editor editor = preferences.edit();
        dialog.setTitle(context.getString(R.string.item_attribute_dialog_title));

        ScrollView sv1 = new ScrollView(context);
        LinearLayout l1 = new LinearLayout(context);

        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setPadding(padding, padding, padding, padding);
        sv1.addView(l1);

        TextView text2 = new TextView(context);
        text2.setText(context.getString(R.string.item_attribute_dialog_summary));

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text2.setGravity(Gravity.CENTER_VERTICAL);
        text2.setTextColor(getResources().getColor(R.color.white));
        text2.setLayoutParams(lp2);
        l1.addView(text2);

        CheckBox quantity = new CheckBox(context);
        quantity.setText(context.getString(R.string.quantityTitle));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        quantity.setLayoutParams(lp);
        quantity.setChecked(preferences.getBoolean("checkbox_preference_visible_item_attributes_quantity", true));
        quantity.setOnClickListener(new QuantityVisibilityListener(this, editor));
        l1.addView(quantity);

        CheckBox unitType = new CheckBox(context);
        unitType.setText(context.getString(R.string.unitTypeTitle));
        unitType.setChecked(preferences.getBoolean("checkbox_preference_visible_item_attributes_units", true));
        unitType.setOnClickListener(new UnitVisibilityListener(this, editor));
        l1.addView(unitType);

        CheckBox category = new CheckBox(context);
        category.setText(context.getString(R.string.categoryTitle));
        category.setChecked(preferences.getBoolean("checkbox_preference_feature_categories", true));
        category.setOnClickListener(new CategoryVisibilityListener(this, editor));
        l1.addView(category);

        CheckBox coupon = new CheckBox(context);
        coupon.setText(context.getString(R.string.couponTitle));
        coupon.setChecked(preferences.getBoolean("checkbox_preference_feature_coupon", true));
        coupon.setOnClickListener(new CouponVisibilityListener(this, editor));
        l1.addView(coupon);

        CheckBox price = new CheckBox(context);
        price.setText(context.getString(R.string.priceTitle));
        price.setChecked(preferences.getBoolean("checkbox_preference_visible_item_attributes_price", true));
        price.setOnClickListener(new PriceVisibilityListener(this, editor));
        l1.addView(price);

        CheckBox bought = new CheckBox(context);
        bought.setText(context.getString(R.string.boughtTitle));
        bought.setChecked(preferences.getBoolean("checkbox_preference_visible_item_attributes_bought", true));
        bought.setOnClickListener(new BoughtVisibilityListener(this, editor));
        l1.addView(bought);

        CheckBox photos = new CheckBox(context);
        photos.setText(context.getString(R.string.itemPhotosTitle));
        photos.setChecked(preferences.getBoolean("checkbox_preference_visible_item_attributes_pictures", true));
        photos.setOnClickListener(new PictureVisibilityListener(this, editor));
        l1.addView(photos);

        CheckBox note = new CheckBox(context);
        note.setText(context.getString(R.string.itemNoteTitle));
        note.setChecked(preferences.getBoolean("checkbox_preference_visible_item_attributes_note", true));
        note.setOnClickListener(new NoteVisibilityListener(this, editor));
        l1.addView(note);

        Button closeButton1 = new Button(context);
        closeButton1.setText(context.getString(R.string.titlebar_close));
        closeButton1.setPadding(margin, margin, margin, margin);
        closeButton1.setOnClickListener(new CloseAttributesClickListener(this, dialog));
        l1.addView(closeButton1);

        dialog.setContentView(sv1);
        dialog.show();
    }

    /**
     * Shows the picture in an ImagePreviewDialog fragment tagged image_dialog; a null uri is
     * ignored.
     */
    @Override
    public void showPictureDialog(Uri pictureToDisplay) {

        if (pictureToDisplay != null) {
            FragmentManager fm = getSupportFragmentManager();
            ImagePreviewDialog editNameDialog = new ImagePreviewDialog(this, pictureToDisplay);
            editNameDialog.show(fm, "image_dialog");
        }
    }

    @Override
    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    @Override
    public MediaDataStore getMediaStore() {
        return this.mediaStore;
    }

    /**
     * Routes results by request code: 49374 for barcode scans, 65 for the camera started by
     * takePhoto, and 66 for the picker started by pickPhoto. Results are delivered before
     * onResume, which is why the barcode paths set nameFilled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 49374:
                // Handle barcode scan
                if (resultCode != RESULT_CANCELED) {
                    BarcodeResult barcodeResult = BarcodeScanner.parseResult(requestCode, resultCode, data);

                    if (barcodeResult != null) {
                        String uniqueIdent;

                        uniqueIdent = barcodeResult.getContent();
                        barcodeValue = barcodeResult.getContent();
                        barcodeType = barcodeResult.getFormat();
                        // For QR_CODE results the raw content becomes the name, with no lookup.
                        if (barcodeResult.getFormat().equalsIgnoreCase("QR_CODE")) {
                            if (itemNameField != null) {
                                itemNameField.setTextKeepState(uniqueIdent);
                                nameFilled = true;
                            }
                        }
                        else {
                            // Use a stored name for this barcode if there is one,
                            // otherwise query the barcode provider
                            if (!fillNameFromSuggestion(barcodeValue)) {
                                searchBarcodeProduct(uniqueIdent);
                            }
                        }

                    }
                }
                break;
            case 65:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The returned intent carries the image uri
                        addPicture(data.getData());
                    }
                    else {
                        // When photo is taken from Camera, use the uri
                        // that was handed to it
                        if (photoView != null && pictureUri != null) {
                            addPicture(pictureUri);
                        }
                    }
                }
                else if (pictureUri != null) {
                    discardCameraRow();
                }
                break;
            case 66:
                if (resultCode == RESULT_OK && data != null) {
                    addPicture(data.getData());
                }
            default:
                break;
        }
    }

    /**
     * Both checkboxes route here. Any button other than boughtCheckBox is treated as the coupon
     * box.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checkState) {
        // View is also called upon initialization so we need to check in here
        // again if we want to set the image visible or not.
        if (button == boughtCheckBox) {
            updateCheckState(boughtImage, boughtCheckBox, checkState, true);
        }
        else {
            updateCheckState(couponImage, couponCheckBox, checkState, false);
        }
    }

    /**
     * Resolves itemUri from the intent, inflates the form and wires its controls, then opens the
     * item cursor and sets up the image loader, the list lookup and the picture pager. The form is
     * filled later, in onResume. An unknown action or a failed insert finishes at once, before any
     * view is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activityContext = this;
        // Same settings file that applyPreferences and showAttributesDialog read.
        preferences = getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);
        restoreLastInstance();

        final Intent intent = getIntent();
        final String action = intent.getAction();

        if (Intent.ACTION_EDIT.equals(action)) {
            // Requested to edit: set that state, and the data being
            // edited.
            editMode = 0;
            itemUri = intent.getData();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }
        else if (Intent.ACTION_INSERT.equals(action)) {
            // Requested to insert: set that state, and create a new
            // entry in the container.
            editMode = 1;
            // Inserting with null values creates the row immediately. From here on the editor only
            // updates itemUri, and the Discard path deletes the row again. After recreation the
            // row inserted earlier is reused.
            itemUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable("insertedItemUri") : null;
            if (itemUri == null) {
                itemUri = getContentResolver().insert(intent.getData(), null);
            }

            // If we were unable to create a new item, then just finish
            // this activity.
            if (itemUri == null) {
                Log.e("ShoppingListItem - Edit", "Failed to insert new shopping item into " + getIntent().getData());
                finish();
                return;
            }

            // The new entry was created, so assume all will end well and
            // set the result to be returned.
            setResult(RESULT_OK, (new Intent()).setAction(itemUri.toString()));

        }
        else {
            // Unknown action, bail.
            Log.e("ShoppingListItem - Edit", "Unknown action, exiting");
            finish();
            return;
        }

        setContentView(R.layout.shoppinglist_item_edit_v4);
        itemNameField = (AutoCompleteTextView) findViewById(R.id.itemName);
        quantityField = (EditText) findViewById(R.id.quantity);
        priceField = (EditText) findViewById(R.id.price);
        currencyView = (TextView) findViewById(R.id.priceCurrency);
        // replace the default currency symbol with the one
        // specified in the shopping settings, if provided
        currencyView.setText(ActivityLauncher.currencySymbol(preferences.getString("override_currency_from_preference", null)));
        listNameView = (TextView) findViewById(R.id.itemShoppingList);
        categoryIcon = findViewById(R.id.iconCategory);

        barcodeButton = (ImageButton) findViewById(R.id.barcode_button);
        if (barcodeButton != null) {
            barcodeButton.setOnClickListener(barcodeClickListener);
        }
        nameFilled = false;

        smartParseButton = (ImageButton) findViewById(R.id.smart_parse_button);
        if (smartParseButton != null) {
            smartParseButton.setOnClickListener(smartParseClickListener);
        }
        boughtCheckBox = (CheckBox) findViewById(R.id.check);
        boughtCheckBox.setOnCheckedChangeListener(this);
        couponCheckBox = (CheckBox) findViewById(R.id.coupon);
        couponCheckBox.setOnCheckedChangeListener(this);
        boughtImage = (ImageView) findViewById(R.id.imageBought);
        couponImage = (ImageView) findViewById(R.id.imageCoupon);
        noteField = (EditText) findViewById(R.id.note);

        setupCategorySpinner();
        setupUnitTypeSpinner();

        // New items get a footer without the delete button
        deleteButton = (ImageButton) findViewById(R.id.std_delete_button);
        // In insert mode the footer is replaced by a layout without a delete button. This happens
        // before the button lookups below, so those find the buttons of the footer now inflated.
        if (deleteButton != null) {
            if (editMode == 1) {
                deleteButton.setVisibility(View.GONE);
                ViewGroup container = (ViewGroup) findViewById(R.id.tableSaveCancel);
                container.removeAllViews();
                View.inflate(this, R.layout.standard_ok_cancel_footer_v4_without_delete, container);
            }
            else {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(deleteClickListener);
            }
        }

        affirmativeButton = (Button) findViewById(R.id.std_affirmative_button);
        affirmativeButton.setOnClickListener(affirmativeClickListener);
        negativeButton = (Button) findViewById(R.id.std_negative_button);
        negativeButton.setOnClickListener(negativeClickListener);
        quantityAddButton = (ImageButton) findViewById(R.id.quantityAdd);
        if (quantityAddButton != null) {
            quantityAddButton.setOnClickListener(quantityAddClickListener);
        }
        quantitySubtractButton = (ImageButton) findViewById(R.id.quantitySubstract);
        if (quantitySubtractButton != null) {
            quantitySubtractButton.setOnClickListener(quantitySubtractClickListener);
        }

        photoButton = (ImageButton) findViewById(R.id.photo);
        if (photoButton != null) {
            photoButton.setOnClickListener(photoClickListener);
        }
        menuButton = (ImageButton) findViewById(R.id.itemMenuOption);
        if (menuButton != null) {
            menuButton.setOnClickListener(menuClickListener);
        }

        photoView = (ImageView) findViewById(R.id.photoView);
        if (photoView != null) {
            registerForContextMenu(photoView);
        }

        // New items put focus on the name; edits put it on the quantity.
        if (itemNameField != null && editMode == 1) {
            itemNameField.requestFocus();
        }
        else {
            quantityField.requestFocus();
        }

        // The name field autocompletes through ItemNameAdapter, and a picked suggestion goes to
        // NameSuggestionClickListener.
        ItemNameAdapter suggestionAdapter = new ItemNameAdapter(this, null);
        itemNameField.setAdapter(suggestionAdapter);
        itemNameField.setOnItemClickListener(new NameSuggestionClickListener(this));

        // managedQuery hands the cursor's lifecycle to the activity.
        itemCursor = managedQuery(itemUri, ITEM_PROJECTION, null, null, null);

        // Restoring origContent stops onResume from recording an already edited title as the
        // original.
        if (savedInstanceState != null) {
            originalContent = savedInstanceState.getString("origContent");
        }

        imageSize = getResources().getDimensionPixelSize(R.dimen.image_detail_size);
        pictureLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        setupImageLoader();
        setupMoreLists();
        setupPictureViewer();
        createCroutonStyle();

        // Starts with the undo bar hidden and the footer at its -50 dp margin.
        showUndoBar(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // One option, id 1, for deleting the photo.
        menu.setHeaderTitle(R.string.photoTitleDialog);
        menu.add(0, 1, 0, R.string.photoTitleDialogDelete);
    }

    /**
     * 325 builds the no-barcode dialog, whose inflated view goes to ContinueNoBarcodeListener. 13
     * asks for camera or album. Any other id returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 325:
                View nobarcode = LayoutInflater.from(this).inflate(R.layout.dialog_no_barcode_data, null);
                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.no_barcode_title).setView(nobarcode)
                        .setPositiveButton(R.string.affirmative, new ContinueNoBarcodeListener(this, nobarcode))
                        .setNegativeButton(R.string.negative, new CancelNoBarcodeListener(this)).create();
                break;
            case 13:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.take_picture_dialog_title)
                        .setPositiveButton(R.string.take_picture_dialog_camera, new CameraChoiceListener(this))
                        .setNegativeButton(R.string.take_picture_dialog_albums, new AlbumChoiceListener(this)).create();
            default:
                break;
        }
        return dialog;
    }

    /**
     * Item ids match onOptionsItemSelected: 1 revert and 3 delete for edits, 2 discard for
     * inserts, 4 settings and 5 dashboard for both. Delete and the alternative options are added
     * only when readOnly is false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (editMode == 0) {
            menu.add(0, 1, 0, R.string.menu_revert).setShortcut('0', 'r').setIcon(android.R.drawable.ic_menu_revert);

            if (!readOnly) {
                menu.add(0, 3, 0, R.string.menu_delete).setShortcut('1', 'd').setIcon(android.R.drawable.ic_menu_delete);
            }
        }
        else {
            menu.add(0, 2, 0, R.string.menu_discard).setShortcut('0', 'd').setIcon(android.R.drawable.ic_menu_delete);
        }

        // Add options that show logically with the current data item
        if (!readOnly) {
            // Adds options from activities that declare CATEGORY_ALTERNATIVE for this item's data.
            Intent intent = new Intent(null, getIntent().getData());
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, ShoppingListItemEditActivity.class), null, intent, 0, null);
        }

        menu.add(0, 4, 0, R.string.menu_preferences).setIcon(android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('p');
        menu.add(0, 5, 0, R.string.menu_dashboard).setIcon(R.drawable.ic_action_tablet).setAlphabeticShortcut('d');

        return true;
    }

    /**
     * Recycles the photo view's image and detaches it. Pending image loads are told to exit early
     * before the cache is flushed and closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (photoView != null) {
            ImageRecycler.recycle(photoView);
            photoView.setImageDrawable(null);
        }
        if (imageLoader != null) {
            imageLoader.setExitTasksEarly(true);
            imageLoader.flushCache();
            imageLoader.closeCache();
        }

        a.a.a.a.a.c.a();
    }

    /**
     * Revert and discard both go through commitAndFinish, which picks its action from editMode.
     * Delete removes the row before finishing, so the onPause that follows finds no cursor and
     * writes nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Revert
                commitAndFinish();
                break;
            case 2:
                // Discard
                commitAndFinish();
                break;
            case 3:
                deleteItem();
                finish();
                break;
            case 4:
                Intent settingsActivity = new Intent(this, EditPreferences.class);
                startActivity(settingsActivity);
                break;
            case 5:
                ActivityLauncher.openDashboard(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every pause while itemCursor is open, and either deletes the row or writes the whole
     * form back. A finishing activity with an empty name deletes the item. A checked bought box
     * deletes the item and finishes when checkbox_preference_delete_item_bought is on. Otherwise
     * the row is updated and saveItemMedia rewrites the media rows.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Save new value in columns while edited
        if (itemCursor != null) {
            String itemName;
            int nameLength;
            int quantityLength;
            String quantityString;
            String priceString;
            Boolean bought;
            Boolean coupon;

            itemName = itemNameField.getText().toString();
            nameLength = itemName.length();
            quantityString = quantityField.getText().toString();
            quantityLength = quantityString.length();
            // Spinner positions are read here and stored as SLIUNITTYPE and SLICATEGORY_INDEX
            // alongside the ids.
            unitTypeIndex = unitTypeSpinner.getSelectedItemPosition();
            categoryIndex = categorySpinner.getSelectedItemPosition();
            bought = boughtCheckBox.isChecked();
            coupon = couponCheckBox.isChecked();
            priceString = priceField.getText().toString();

            if (isFinishing() && nameLength == 0 && !readOnly) {
                // The user is finishing the activity, and the content is
                // empty so delete it
                setResult(RESULT_CANCELED);
                deleteItem();

            }
            else if (bought && preferences.getBoolean("checkbox_preference_delete_item_bought", false)) {
                deleteItem();

                finish();
            }
            else {
                ContentValues values = new ContentValues();

                if (!readOnly) {
                    // Bump the modification time to now.
                    values.put("SLIMODIFIED", System.currentTimeMillis());

                    // For new items build a title of at most 30 chars, cut at
                    // the last blank if the name is longer
                    if (editMode == 1) {
                        String shortName = itemName.substring(0, Math.min(30, nameLength));

                        if (nameLength > 30) {
                            int lastBlank = shortName.lastIndexOf(' ');
                            if (lastBlank > 0) {
                                shortName = shortName.substring(0, lastBlank);
                            }
                        }
                        values.put("SLITITLE", shortName);
                    }
                }

                values.put("SLITITLE", itemName);
                // An empty quantity or price falls back to default_item_quantity or
                // default_item_price.
                values.put("SLIQUANTITY", (quantityLength == 0) ? getResources().getString(R.string.default_item_quantity) : quantityString);
                values.put("SLIPRICE", (priceString.length() == 0) ? getResources().getString(R.string.default_item_price) : priceString);

                values.put("SLIUNITTYPE", unitTypeIndex);
                values.put("SLICATEGORY_INDEX", categoryIndex);

                values.put("SLIBOUGHT", bought);
                // The bought date is stamped on any change from the state loaded in onResume,
                // whether the box was checked or unchecked.
                if (!wasBought && bought) {
                    values.put("SLIBOUGHTDATE", System.currentTimeMillis());
                }
                else if (wasBought && !bought) {
                    values.put("SLIBOUGHTDATE", System.currentTimeMillis());
                }
                values.put("SLICOUPON", coupon);
                if (pictureUri != null) {
                    values.put("SLIPICTUREURI", pictureUri.toString());
                }
                else {
                    values.putNull("SLIPICTUREURI");
                }

                // 0 means no selection and is stored as NULL. The same rule applies to the unit id
                // below.
                if (categoryId != 0) {
                    values.put("SLICATEGORY_ID", categoryId);
                }
                else {
                    values.putNull("SLICATEGORY_ID");
                }

                if (unitTypeId != 0) {
                    values.put("SLIUNITTYPE_ID", unitTypeId);
                }
                else {
                    values.putNull("SLIUNITTYPE_ID");
                }

                if (noteField != null) {
                    values.put("SLINOTE", noteField.getText().toString());
                }

                getContentResolver().update(itemUri, values, null, null);

                // Runs after the row update. It changes no media when the item name has no
                // suggestion id.
                saveItemMedia(itemName);
            }
        }
    }

    /**
     * Applies the visibility settings, then copies the row into the form following the index order
     * of ITEM_PROJECTION. Name and price are kept when nameFilled was set by a barcode result that
     * arrived just before; nameFilled is then cleared. Without a cursor, an error title and
     * message are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyPreferences();

        if (itemCursor != null) {
            itemCursor.moveToFirst();

            if (editMode == 0) {
                setTitle(getText(R.string.shopping_list_item_title_edit));
            }
            else if (editMode == 1) {
                setTitle(getText(R.string.shopping_list_item_title_create));
            }

            String oldItem = "";
            if (!itemCursor.isNull(1)) {

                oldItem = itemCursor.getString(1);

                // Only do the lookup for more lists if the item belongs to a
                // list
                if (!itemCursor.isNull(14)) {
                    // The title and the list id from column 14 go to the lookup task, whose result
                    // arrives in showListNames.
                    listOverlapChecker.lookup(oldItem, itemCursor.getString(14));
                }
            }

            if (nameFilled != true) {
                itemNameField.setTextKeepState(oldItem);
            }

            // Quantity is always taken from the row, even after a barcode result.
            quantityField.setTextKeepState(itemCursor.getString(2));

            if (nameFilled != true) {
                if (!itemCursor.isNull(7)) {
                    priceField.setTextKeepState(itemCursor.getString(7));
                }
            }

            listNameView.setTextKeepState(itemCursor.getString(3));

            if (!itemCursor.isNull(11)) {
                unitTypeId = itemCursor.getInt(11);
                // Both the id field and the spinner selection are restored, so onPause writes back
                // the same id when nothing changes.
                selectUnitTypeById(itemCursor.getInt(11));
            }
            if (!itemCursor.isNull(4)) {
                unitTypeIndex = itemCursor.getInt(4);
            }
            if (!itemCursor.isNull(8)) {
                categoryId = itemCursor.getInt(8);
                selectCategoryById(itemCursor.getInt(8));
            }
            if (!itemCursor.isNull(10)) {
                categoryIndex = itemCursor.getInt(10);
            }
            if (!itemCursor.isNull(6)) {
                Boolean bought;
                // Integer 1 means checked; any other value is unchecked.
                bought = itemCursor.getInt(6) == 1;
                wasBought = bought;
                updateCheckState(boughtImage, boughtCheckBox, bought, true);
            }
            if (!itemCursor.isNull(9)) {
                // Convert the integer database boolean to real boolean
                Boolean coupon;
                coupon = itemCursor.getInt(9) == 1 ? true : false;
                updateCheckState(couponImage, couponCheckBox, coupon, false);
            }
            if (!itemCursor.isNull(15) && noteField != null) {
                noteField.setTextKeepState(itemCursor.getString(15));
            }

            // Keep the original around in case the user wants to revert
            if (originalContent == null) {
                originalContent = oldItem;
            }
            nameFilled = false;
        }
        else {
            setTitle(getText(R.string.error_title));
            itemNameField.setText(getText(R.string.error_message));
        }
        // Allows image loads again.
        imageLoader.setExitTasksEarly(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The original title and the inserted row are saved; onCreate reads them back.
        outState.putString("origContent", originalContent);
        outState.putParcelable("insertedItemUri", itemUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session for the time the activity is visible; onStop ends it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
