/*
 * Shows the items of one shopping list and manages the quick-entry bar, barcode lookups, menu
 * actions, manual sync and a bought/total badge with price subtotals. The list id is the second
 * path segment of the launch intent's data URI, and getListId, refresh and its price query all
 * read it. refresh runs an AsyncTask that queries counts and prices off the main thread, then
 * updates the badge and subtotal views in onPostExecute; onResume, onCreateOptionsMenu and each
 * quick-entry save call it. Quick-entry saves may pass through smartParseItem, which pulls unit,
 * category and quantity keywords out of the typed text and keeps a draft so UndoClickListener can
 * restore the typed title. Sync runs in SyncService and reports through the receiver in syncState,
 * whose listener is set in onCreate and cleared in onDestroy.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.shoppinglist.ui.ShoppingListViewHolder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import base.BannerAdListener;
import base.BaseActivity;
import base.SuggestionClickListener;
import app.dialogs.AddNotRecognizedBarcodeDialog;
import app.dialogs.AppRaterDialog;
import app.dialogs.SendListDialogFragment;
import image.loader.ImageCache;
import image.loader.ImageFetcher;
import image.loader.ImageLoader;
import app.ads.ItemDraft;
import app.ads.ItemTotals;
import app.data.BarcodesContract;
import app.data.ListItemsContract;
import app.data.ListsContract;
import app.sync.DetachableResultReceiver;
import app.db.AppUtils;
import app.db.ShoppingDb;
import app.db.SuggestionAdapter;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.sync.SyncService;
import com.ixtavel.android.shoppinglist.ui.fragments.ShoppingListListItemsFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Method;

/**
 * This activity shows {@link com.ixtavel.android.shoppinglist.ui.fragments.ShoppingListListItemsFragment}.
 */
public class ShoppingListItemsListActivity extends BaseActivity implements
        ShoppingListListItemsFragment.ListItemsHost, ImageLoader,
        DetachableResultReceiver.ResultListener {
    /**
     * Created only by the sync menu action and released by dismissProgressDialog or onDestroy;
     * null means no sync dialog is showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Whether the quick-entry bar is open; the menu action and CancelClickListener set it, and it
     * survives recreation through the instance state bundle.
     */
    public boolean alternateTitleBarShown = false;
    /**
     * Set in onActivityResult when a scanned non-QR code has no stored title; onResume shows the
     * unrecognized-barcode dialog and then clears it.
     */
    public boolean barcodeDialogPending = false;
    /**
     * Each listener is created once with the activity and reused for every view or snackbar it is
     * attached to.
     */
    public BarcodeClickListener barcodeClickListener = new BarcodeClickListener();
    public SaveClickListener saveClickListener = new SaveClickListener();
    public CancelClickListener cancelClickListener = new CancelClickListener();
    public UndoClickListener undoClickListener = new UndoClickListener();
    public TextView itemCountView;
    /**
     * Resolved from the theme in onCreate; onPostExecute picks one by how much of the list is
     * bought.
     */
    public int colorItemCountFull, colorItemCountHalf, colorItemCountPartial, colorItemCountDefault;
    public Animation fadeInAnimation, pushDownOutAnimation;
    public MenuItem itemCountMenuItem;
    public AutoCompleteTextView quickEntryField;
    public int thumbnailSize;
    public ImageFetcher imageFetcher;
    public SharedPreferences preferences;
    public TextView categoryFilterTitle;
    /**
     * Read from preferences on every onResume and used in refresh's background price loop; it is
     * boxed and unboxed there.
     */
    public Boolean multiplyPriceByQuantity;
    /**
     * barcodeId and barcodeType hold the last scan result; the other fields are the suggestion
     * values SaveClickListener copies into a new row when the typed text equals lastSuggestedName.
     */
    public String lastSuggestedName, quantity, note, barcodeId, barcodeType;
    public int unitType, categoryIndex, unitTypeId, categoryId;
    public float price;
    public String pictureUri;
    public SyncState syncState;
    /**
     * The launch intent, with a default data URI applied in onCreate; getListUri returns its data.
     */
    public Intent intent;
    public androidx.appcompat.app.ActionBar actionBar;
    /**
     * Written by refresh's background task and again in onPostExecute from the returned totals.
     */
    public String listTitle;
    public AdView adView;
    /**
     * Draft of the last quick-entry insert: its row URI and, after smart parsing, the text as
     * typed, which undo needs.
     */
    public ItemDraft pendingItem;
    /**
     * Read on every onResume; when false, smartParseItem returns false at once and leaves the
     * values untouched.
     */
    public boolean smartParseEnabled;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String itemName = "";
        Cursor theCursor = null;

        // Two request codes are handled: 325, whose result carries a content URI, and the
        // scanner's REQUEST_CODE. Any other code is ignored.
        switch (requestCode) {
            case 325:
                if (resultCode == RESULT_OK) {
                    // The result's action string, not its data, is treated as a content URI. Its
                    // first row's MBCTITLE fills the quick-entry field.
                    if (data != null && data.getAction() != null && !TextUtils.isEmpty(data.getAction())) {
                        String uri = data.getAction();

                        theCursor = getContentResolver().query(
                                Uri.parse(uri),
                                new String[]{
                                        "MBCTITLE"
                                }, null, null, null);

                        try {
                            if (theCursor.moveToFirst()) {
                                itemName = theCursor.getString(0);

                                if (quickEntryField != null) {
                                    quickEntryField.setTextKeepState(itemName);
                                }
                            }
                        } finally {
                            theCursor.close();
                        }
                    }
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                //result of the barcode scanner
                if (resultCode != RESULT_CANCELED) {
                    IntentResult res = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                    if (res != null) {
                        // Starts true and is cleared when the scan is a QR code or a stored title
                        // is found. Only a non-QR code with no match leaves it set.
                        boolean dialogPending = true;
                        barcodeId = res.getContents();
                        barcodeType = res.getFormatName();
                        // A QR code's contents go into the field as they are, with no barcode
                        // lookup.
                        if (barcodeType.equalsIgnoreCase("QR_CODE")) {
                            dialogPending = false;
                            if (quickEntryField != null) {
                                quickEntryField.setTextKeepState(barcodeId);
                            }
                        } else {
                            // Other formats are looked up under CONTENT_URI/uid/<contents>. For
                            // example, contents 123 query .../uid/123, and the first row's
                            // MBCTITLE becomes the item name.
                            theCursor = getContentResolver().query(
                                    BarcodesContract.CONTENT_URI.buildUpon().appendPath("uid").appendPath(barcodeId).build(),
                                    new String[]{
                                            "MBCTITLE"
                                    }, null, null, null);

                            try {
                                if (theCursor.moveToFirst()) {
                                    dialogPending = false;
                                    itemName = theCursor.getString(0);

                                    if (quickEntryField != null) {
                                        quickEntryField.setTextKeepState(itemName);
                                    }
                                }
                            } finally {
                                theCursor.close();
                            }
                        }

                        // The dialog is not shown from here: onResume shows it, using barcodeId
                        // and barcodeType, which stay set.
                        if (dialogPending) {
                            barcodeDialogPending = true;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();

        // Without data, the default list-items URI is used, so insert actions and getListUri still
        // have a target.
        if (intent.getData() == null) {
            intent.setData(ListItemsContract.CONTENT_URI); //set default uri
        }

        // The same preferences file is reread in onResume and used by refresh and
        // SaveClickListener.
        preferences = this.getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);

        //setup layout
        setContentView(R.layout.activity_shoppinglist_items);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        actionBar = getSupportActionBar();
        // The title stays empty until refresh's onPostExecute sets the list title read from the
        // database.
        actionBar.setTitle(null);
        actionBar.setDisplayHomeAsUpEnabled(true);

        categoryFilterTitle = findViewById(R.id.categoryFilterTitle);

        // One TypedValue is reused, so each color is copied out right after its resolveAttribute
        // call, before the next call overwrites it.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorNumberOfItemsInList1, typedValue, true);
        colorItemCountFull = typedValue.data;
        theme.resolveAttribute(R.attr.colorNumberOfItemsInList2, typedValue, true);
        colorItemCountHalf = typedValue.data;
        theme.resolveAttribute(R.attr.colorNumberOfItemsInList3, typedValue, true);
        colorItemCountPartial = typedValue.data;
        colorItemCountDefault = androidx.core.content.ContextCompat.getColor(this, R.color.white_holo);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
        pushDownOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);

        final Button saveButton = findViewById(R.id.title_save_button);
        saveButton.setOnClickListener(saveClickListener);

        final Button cancelButton = (Button) findViewById(R.id.title_cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);

        quickEntryField = (AutoCompleteTextView) findViewById(R.id.itemName_from_at);

        // Suggestions for the typed text come from SuggestionAdapter, and picking one is handled
        // by SuggestionClickListener, which gets this activity.
        SuggestionAdapter adapter = new SuggestionAdapter(this);
        quickEntryField.setAdapter(adapter);
        quickEntryField.setOnItemClickListener(new SuggestionClickListener(this));

        final ImageButton barcodeButton = (ImageButton) findViewById(R.id.barcode_button);
        barcodeButton.setOnClickListener(barcodeClickListener);

        //setup imageFetcher that will be used later for fetching thumbnail images(listPictures)
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Thumbnails are cached under "thumbs" with a memory cache sized from the device context,
        // before the fetcher is given the cache.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizeFromContext(this);

        imageFetcher = new ImageFetcher(this, thumbnailSize);
        // The camera icon is the placeholder bitmap the fetcher shows while a thumbnail loads.
        imageFetcher.loadingBitmap = BitmapFactory.decodeResource(imageFetcher.resources, android.R.drawable.ic_menu_camera);
        imageFetcher.addImageCache(cacheParams);

        //Sync State - keep activity reference to sync
        syncState = new SyncState();
        // Points the sync status receiver at this activity so onReceiveResult gets progress and
        // errors.
        syncState.statusReceiver.listener = this;

        //admob ads
        adView = findViewById(R.id.adView);

        // The layout may have no ad view. When it does, the listener and ad request are set up and
        // the view starts hidden.
        if (adView != null) {
            adView.setAdListener(new BannerAdListener(this));
            AppUtils.showAdIfLicensed(adView, getApplicationContext(), this);
            adView.setVisibility(View.GONE);
        }

        //apprater
        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);

        // Launches are counted only until the user opts out through the dontshowagain flag.
        if (!prefs.getBoolean("apprater_dontshowagain", false)) {
            long launchNumber, launchDate;
            SharedPreferences.Editor editor = prefs.edit();
            // The count rises on each onCreate, so a rotation that recreates the activity also
            // counts as a launch.
            launchNumber = prefs.getLong("launch_count", 0);
            launchNumber += 1;
            editor.putLong("launch_count", launchNumber);
            launchDate = prefs.getLong("date_firstlaunch", 0);
            // The first-launch time is stored once: only when the saved value is still 0.
            if (launchDate == 0) {
                launchDate = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", launchDate);
            }

            //ask for rating after 10 launches and 5 days since the first launch
            if (launchNumber >= 10L) {
                // 432000000 ms is 5 × 86,400,000 ms. With a first launch at time t, the dialog can
                // appear on the 10th or later count once the clock reaches t + 432000000.
                if (System.currentTimeMillis() >= launchDate + 432000000L) {
                    // The tag check keeps a second rater dialog from stacking on one the fragment
                    // manager already holds, for example after recreation.
                    if (getSupportFragmentManager().findFragmentByTag("fragment_app_rater") == null) {
                        new AppRaterDialog().show(getSupportFragmentManager(), "fragment_app_rater");
                    }
                }
            }

            // commit writes the count and the first-launch date at once, whether or not the dialog
            // was shown.
            editor.commit();
        }
    }

    /**
     * Builds a new badge view on each call and replaces the field. The old view is no longer
     * updated, so callers must attach the new one where it is shown.
     */
    public final void ensureItemCountView() {
        itemCountView = new TextView(this);
        itemCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Padding is converted from dp so the text sits inside the bookmark shape on any screen
        // density.
        itemCountView.setPadding(AppUtils.dpToPx(24), AppUtils.dpToPx(6), AppUtils.dpToPx(24),
                AppUtils.dpToPx(14));
        itemCountView.setBackgroundResource(R.drawable.ic_bookmark_24dp);

        int color = 0;
        color = androidx.core.content.ContextCompat.getColor(this, R.color.green_3);

        // The background is wrapped with DrawableCompat so the green tint also applies on platform
        // versions without native drawable tinting.
        Drawable background = androidx.core.graphics.drawable.DrawableCompat.wrap(itemCountView.getBackground());
        androidx.core.graphics.drawable.DrawableCompat.setTint(background, color);
        itemCountView.setBackgroundDrawable(background);
    }

    /**
     * Reads the filter state from the list fragment. Without the fragment there is no filter.
     */
    public final boolean hasCategoryFilter() {
        ShoppingListListItemsFragment itemList = (ShoppingListListItemsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.shoppinglist_list_items_fragment);
        if (itemList != null) {
            return itemList.categoryFilterActive;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when there is no fragment. Callers treat 0 as no category and check it together
     * with hasCategoryFilter.
     */
    public final int getCategoryId() {
        ShoppingListListItemsFragment itemList = (ShoppingListListItemsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.shoppinglist_list_items_fragment);
        if (itemList != null) {
            return itemList.categoryFilterId;
        } else {
            return 0;
        }
    }

    /**
     * Swaps the subtotal row with the second subtitle: one is visible, the other gone. Each view
     * is null-checked in case the layout lacks it.
     */
    public final void setSubtotalVisible(boolean visible) {
        RelativeLayout subtotalView = findViewById(R.id.subtotalLayout);
        TextView titleStat = findViewById(R.id.title_subtext_2);
        TextView titleStat2 = findViewById(R.id.title_subtext_1);

        if (visible) {
            if (subtotalView != null) {
                subtotalView.setVisibility(View.VISIBLE);
            }
            if (titleStat != null) {
                titleStat.setVisibility(View.GONE);
            }
        } else {
            if (subtotalView != null) {
                subtotalView.setVisibility(View.GONE);
            }
            if (titleStat != null) {
                titleStat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the bar with focus and a keyboard-visible input mode, or closes it. Closing also hides
     * the keyboard using the field's window token.
     */
    public final void setQuickEntryVisible(Boolean visible) {
        View titleBar = findViewById(R.id.alternate_titlebar);

        if (visible) {
            titleBar.setVisibility(View.VISIBLE);
            if (quickEntryField != null) {
                quickEntryField.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        } else {
            titleBar.setVisibility(View.GONE);
            if (quickEntryField != null) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(quickEntryField.getWindowToken(), 0);
            }
        }
    }

    /**
     * Splits the name on single spaces and tests each word in turn: a unit type lookup, then a
     * category lookup, then a digits-only check for quantity. Unmatched words are rejoined as the
     * title. A later match overwrites an earlier one of the same kind. For example, if only "kg"
     * is a stored unit with id 5, "2 kg red apples" gives unit 5, quantity "2" and title "red
     * apples".
     */
    public static boolean smartParseItem(ShoppingListItemsListActivity target, String itemName,
                                  android.content.ContentValues values) {
        boolean smartParsed = false;
        if (target.smartParseEnabled) {
            long templateCategoryId = 0;
            long templateUnitTypeId = 0;
            String itemNameWOParsedKeywords = "";
            String itemQuantity = "";
            if (!TextUtils.isEmpty(itemName)) {
                // Consecutive spaces give empty words, which are skipped below, so they never
                // reach the lookups or the title.
                for (String theWord : TextUtils.split(itemName, " ")) {
                    boolean matched = false;

                    if (!TextUtils.isEmpty(theWord)) {
                        //get a possible quantity type id out of item name
                        long possibleId = ShoppingDb.getRowIdOrDefault(target.getContentResolver(), theWord);
                        // A returned 0 means no unit type row matched the word.
                        if (possibleId != 0) {
                            templateUnitTypeId = possibleId;
                            matched = true;
                            smartParsed = true;
                        }
                        //get a possible category id out of item name
                        if (!matched) {
                            // The category lookup runs only when the word did not match a unit, so
                            // one word fills at most one field.
                            long possibleCategoryId = ShoppingDb.findIdForUri(target.getContentResolver(), theWord);
                            if (possibleCategoryId != 0) {
                                templateCategoryId = possibleCategoryId;
                                matched = true;
                                smartParsed = true;
                            }
                        }
                        //try to fetch possible quantity from item name
                        if (!matched && TextUtils.isDigitsOnly(theWord)) {
                            itemQuantity = theWord;
                            smartParsed = true;
                            matched = true;
                        }

                        //store all words which are not recognized in our internal tables to item name without any keywords
                        if (!matched) {
                            // Unmatched words are joined with one space, so extra spaces in the
                            // input do not reach the stored title.
                            if (!TextUtils.isEmpty(itemNameWOParsedKeywords)) {
                                itemNameWOParsedKeywords = itemNameWOParsedKeywords + " " + theWord;
                            } else {
                                itemNameWOParsedKeywords = theWord;
                            }
                        }
                    }
                }

                //put values if item parsing happened
                if (smartParsed) {
                    if (target.pendingItem == null) {
                        target.pendingItem = new ItemDraft();
                    }
                    // The full typed text is kept for undo. The caller sets the draft's uri after
                    // the insert.
                    target.pendingItem.previousName = itemName;
                    // The title can end up empty when every word was a keyword, for example input
                    // "2 kg".
                    values.put("SLITITLE", itemNameWOParsedKeywords);
                    if (!TextUtils.isEmpty(itemQuantity) && TextUtils.isDigitsOnly(itemQuantity)) {
                        values.put("SLIQUANTITY", itemQuantity);
                    } else {
                        // Without a parsed number, the default quantity string from resources is
                        // used.
                        values.put("SLIQUANTITY", target.getResources().getString(R.string.default_item_quantity));
                    }
                    if (templateUnitTypeId != 0) {
                        values.put("SLIUNITTYPE_ID", templateUnitTypeId);
                    } else {
                        values.put("SLIUNITTYPE_ID", 0);
                    }
                    values.put("SLIUNITTYPE", 0);
                    if (templateCategoryId != 0) {
                        values.put("SLICATEGORY_ID", templateCategoryId);
                    } else {
                        values.put("SLICATEGORY_ID", 0);

                        // With no category word, an active filter's category is used, so the new
                        // item stays visible in the filtered list.
                        if (target.hasCategoryFilter() && target.getCategoryId() != 0) {
                            values.put("SLICATEGORY_ID", target.getCategoryId());
                        }
                    }
                    values.put("SLICATEGORY_INDEX", 0);
                    values.put("SLIMODIFIED", System.currentTimeMillis());

                    // The snackbar offers undo through UndoClickListener, which rewrites the
                    // inserted row from pendingItem.
                    Snackbar snackbar = Snackbar.make(target.findViewById(R.id.main_content), R.string.smart_item_name_parsing_happened, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.undo, target.undoClickListener);
                    snackbar.show();
                }
            }
        }

        return smartParsed;
    }

    /**
     * @param theOption one of following:
     *                  0 - sort by category order
     *                  1 - sort by date created (default sort order)
     *                  2 - sort by item name
     *                  3 - sort by category name
     * @param sep       one of following:
     *                  1 - bought items on top of the list
     *                  2 - bought items on bottom of the list
     *                  0 - bought items not separated
     */
    public final void applySortOrder(int theOption, int sep) {
        // Does nothing when the list fragment is absent.
        if (getSupportFragmentManager().findFragmentById(R.id.shoppinglist_list_items_fragment) != null) {
            ShoppingListListItemsFragment itemList = (ShoppingListListItemsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.shoppinglist_list_items_fragment);

            itemList.sortOrder = theOption;

            SharedPreferences.Editor editor = itemList.preferences.edit();
            // The sort type is written to the fragment's preferences so it persists beyond this
            // session.
            editor.putInt("pref_sortTypeForListItems", itemList.sortOrder);
            editor.commit();

            // A sep other than 0, 1 or 2 clears both flags but writes neither preference, so the
            // stored choice and the live list can differ until the next change.
            itemList.moveBoughtToBottom = sep == 2;
            itemList.moveBoughtToTop = sep == 1;
            if (sep == 2) {
                itemList.saveBooleanPreference("checkbox_preference_items_bought_on_bottom_of_list", true);
                itemList.saveBooleanPreference("checkbox_preference_items_bought_on_top_of_list", false);
            } else if (sep == 1) {
                itemList.saveBooleanPreference("checkbox_preference_items_bought_on_top_of_list", true);
                itemList.saveBooleanPreference("checkbox_preference_items_bought_on_bottom_of_list", false);
            } else if (sep == 0) {
                itemList.saveBooleanPreference("checkbox_preference_items_bought_on_top_of_list", false);
                itemList.saveBooleanPreference("checkbox_preference_items_bought_on_bottom_of_list", false);
            }
            // Restarting loader 0 makes the fragment query again with the new order and bought
            // placement.
            androidx.loader.app.LoaderManager.getInstance(itemList).restartLoader(0, null, itemList);

            // The message defaults to date-created; the switch replaces it for options 0, 2 and 3.
            String notificationMessage = itemList.getString(R.string.menu_sort_by_date_created);

            switch (itemList.sortOrder) {
                case 2:
                    notificationMessage = itemList.getString(R.string.menu_sort_by_item_name);
                    break;
                case 3:
                    notificationMessage = itemList.getString(R.string.menu_sort_by_category_name);
                    break;
                case 0:
                    notificationMessage = itemList.getString(R.string.menu_sort_by_category_order);
                    break;
                case 1:
                default:
                    notificationMessage = itemList.getString(R.string.menu_sort_by_date_created);
                    break;
            }

            // The snackbar attaches to main_content of the fragment's activity, the same root
            // smartParseItem uses.
            Snackbar snackbar = Snackbar.make(itemList.getActivity()
                    .findViewById(R.id.main_content), notificationMessage, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Both settings are reread on each resume so changes made in PreferencesActivity apply
        // when the user returns.
        multiplyPriceByQuantity = preferences.getBoolean(
                "checkbox_preference_price_multiply_with_quantity",
                true);

        smartParseEnabled = preferences.getBoolean("checkbox_preference_feature_smart_parse",
                true);

        // Recomputes counts and totals each time the activity returns, for example after items
        // were edited elsewhere. Its task reads the settings just read.
        refresh();

        // The dialog needs both the code and its format. The flag is cleared either way, so it is
        // shown at most once per scan.
        if (barcodeDialogPending) {
            if (barcodeId != null) {
                if (barcodeType != null) {
                    AddNotRecognizedBarcodeDialog newFragment = new AddNotRecognizedBarcodeDialog();
                    Bundle args = new Bundle();
                    args.putString("notRecognizedBarcodeType", barcodeType);
                    args.putString("notRecognizedBarcodeID", barcodeId);
                    newFragment.setArguments(args);
                    newFragment.show(getSupportFragmentManager(), "AddNewNotRecognizedBarcodeDialogFragment");
                }
            }

            barcodeDialogPending = false;
        }

        // Wake-lock behaviour follows the current preferences on every resume.
        AppUtils.applyWakeLockPreference(preferences, this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_of_items_menu, menu);
        // The count badge becomes a new view on each menu build. refresh is then run again so the
        // new view gets current values.
        itemCountMenuItem = menu.findItem(R.id.menu_item_count_title);
        if (itemCountMenuItem != null) {
            ensureItemCountView();
            itemCountMenuItem.setActionView(itemCountView);
        }

        refresh();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.menu_insert_item:
                // The insert activity is given this list's data URI, so the new item goes to the
                // same list.
                intent = new Intent(Intent.ACTION_INSERT, getIntent().getData());
                startActivity(intent);
                return true;
            case R.id.menu_send:
                // This default clause is used when the fragment is missing. A missing list id ends
                // the action with no dialog.
                String sortClause = "listitems.SLICREATED DESC";
                if (getListId() == null) {
                    return true;
                }

                if (getSupportFragmentManager().findFragmentById(R.id.shoppinglist_list_items_fragment) != null) {
                    ShoppingListListItemsFragment itemList = (ShoppingListListItemsFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.shoppinglist_list_items_fragment);

                    // The intent's data is defaulted again before the fragment builds the clause
                    // from it.
                    Intent intent2 = getIntent();
                    if (intent2.getData() == null) {
                        intent2.setData(ListItemsContract.CONTENT_URI); //set default uri
                    }

                    sortClause = itemList.buildSortClause(intent2);
                }

                SendListDialogFragment newFragment = new SendListDialogFragment();
                Bundle args = new Bundle();
                args.putString("listCurrentSortOrder", sortClause);
                newFragment.setArguments(args);
                newFragment.show(getSupportFragmentManager(), "SendListDialogFragment");

                return true;


            case R.id.menu_delete_bought_items_from_list:
                if (getListId() != null) {
                    // getListId returns only a digits-only segment, so the parse here gets a
                    // number string.
                    long listId = Long.parseLong(getListId());

                    ShoppingListViewHolder.DeleteBoughtItemsDialogFragment newFragment2 = new ShoppingListViewHolder.DeleteBoughtItemsDialogFragment();
                    Bundle args2 = new Bundle();
                    args2.putLong("listID", listId);
                    newFragment2.setArguments(args2);
                    newFragment2.show(getSupportFragmentManager(), "DeleteAllMarkedDialogFragment");
                }

                return true;
            case R.id.menu_unmark_all_items_on_list:
                if (getListId() != null) {
                    long listId2 = Long.parseLong(getListId());

                    ShoppingListViewHolder.UnbuyAllItemsDialogFragment newFragment3 = ShoppingListViewHolder.UnbuyAllItemsDialogFragment.newInstance(listId2);

                    newFragment3.show(getSupportFragmentManager(), "UnMarkAllDialogFragment");
                }

                return true;
            case R.id.menu_preferences:
                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_quick_entry:
                // The bar is shown at once. Focus is requested now and again 300 ms later in
                // FocusInputRunnable, which also opens the keyboard once the bar is laid out.
                View titleBar = findViewById(R.id.alternate_titlebar);

                titleBar.setVisibility(View.VISIBLE);

                if (quickEntryField != null) {
                    quickEntryField.setFocusableInTouchMode(true);
                    quickEntryField.requestFocus();
                    quickEntryField.postDelayed(new FocusInputRunnable(), 300L);
                }

                // The bar flag is set here, and setQuickEntryVisible then applies the visibility
                // and input mode.
                alternateTitleBarShown = true; //mark it here
                setQuickEntryVisible(true); //really show it
                return true;
            case R.id.menu_sync_now:
                // The dialog is indeterminate and cannot be cancelled. Only onReceiveResult, through
                // dismissProgressDialog, takes it down.
                progressDialog = ProgressDialog.show(this, getString(R.string.progress_bar_synchronization),
                        getString(R.string.progress_bar_synchronization_message),
                        true, false);
                // The service receives the status receiver in the intent, so results come back to
                // onReceiveResult while the listener is attached.
                Intent syncIntent = new Intent(Intent.ACTION_SYNC, null, this, SyncService.class);
                syncIntent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", syncState.statusReceiver);
                syncIntent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true); //all notifications are managed by progress dialog
                startService(syncIntent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * For the support MenuBuilder, the private setOptionalIconsVisible is called by reflection so
     * overflow items show icons. Any failure is logged, and the menu opens without icons.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public final boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(menu, true);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public final void onDestroy() {
        // The image cache is closed, the sync listener detached so late results do not reach a
        // destroyed activity, and an open dialog is dismissed before the window goes.
        imageFetcher.closeCache();
        syncState.statusReceiver.listener = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key exists only when the bar was open, because onSaveInstanceState removes it
        // otherwise. Restoring it sets the flag and reopens the bar with its keyboard mode.
        if (savedInstanceState.containsKey("BundleAlternativeTitleBarShown")) {
            setQuickEntryVisible(alternateTitleBarShown = savedInstanceState.getBoolean("BundleAlternativeTitleBarShown"));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (alternateTitleBarShown) {
            outState.putBoolean("BundleAlternativeTitleBarShown", true);
        } else {
            outState.remove("BundleAlternativeTitleBarShown");
        }
    }


    @SuppressLint("StringFormatInvalid")
    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {

        // Code 1 marks syncing and leaves the dialog open, since dismissProgressDialog acts only
        // when syncing is false. Code 2 ends syncing and shows the service's EXTRA_TEXT in an
        // error toast. Code 3 ends syncing quietly. Other codes are ignored.
        switch (resultCode) {
            case 1:
                syncState.syncing = true;
                dismissProgressDialog();

                break;
            case 2:
                syncState.syncing = false;
                dismissProgressDialog();
                Toast.makeText(this, getString(R.string.toast_sync_error, resultData.getString(android.content.Intent.EXTRA_TEXT)), Toast.LENGTH_LONG).show();

                break;
            case 3:
                syncState.syncing = false;
                dismissProgressDialog();
                break;
            default:
                break;
        }
    }


    @Override
    public final ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public final void dismissProgressDialog() {
        try {
            // The dialog is dismissed only once syncing is false, so the onReceiveResult code that sets
            // syncing keeps it open. IllegalArgumentException is what dismiss throws when the
            // dialog's window is already gone.
            if (!syncState.syncing) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (IllegalArgumentException e) {
            //ignored
        }
    }

    @Override
    public final void setListTitle(String title) {
        // Null-checked because onPostExecute calls this and the action bar reference is set only
        // in onCreate.
        if (this.actionBar != null) {
            this.actionBar.setTitle(title);
        }
    }

    @Override
    public final void refresh() {
        // Counts and prices are queried in doInBackground, off the main thread. onPostExecute then
        // applies them to the views on the main thread.
        AsyncTask<Void, ItemTotals, ItemTotals> task = new AsyncTask<Void, ItemTotals, ItemTotals>() {

            @Override
            protected ItemTotals doInBackground(Void[] params) {
                ItemTotals totals = new ItemTotals();
                // The list id is the second path segment of the intent's data, parsed as an
                // Integer. Rows are sorted by SLTITLE.
                Cursor cursor = getContentResolver().query(ListsContract.buildAllItemsGroupedBoughtUri(
                        Integer.valueOf(getIntent().getData().getPathSegments().get(1))),
                        null, null, null, "SLTITLE");
                listTitle = "";
                int boughtItems = 0;
                int allItems = 0;
                try {
                    // Each row carries the list title, a bought flag and an item count. Every
                    // row's count is added to the total, and the count from a row flagged 1 is
                    // taken as the bought count. Rows (0, 3) and (1, 2) give 2 bought of 5.
                    while (cursor.moveToNext()) {
                        listTitle = cursor.getString(0);

                        if (!cursor.isNull(1) && cursor.getInt(1) == 1) {
                            boughtItems = cursor.getInt(2);
                        }

                        allItems += cursor.getInt(2);
                    }
                } finally {
                    cursor.close();
                }

                totals.listTitle = listTitle;
                totals.boughtCount = boughtItems;
                totals.itemCount = allItems;

                // All items of the same list are read with their bought flag, price and quantity
                // to sum the prices.
                Cursor cursorTotalPrice = getContentResolver().query(ListItemsContract.CONTENT_URI,
                        new String[]{"SLIBOUGHT",
                                "SLIPRICE",
                                "SLIQUANTITY"},
                        "listitems.SLISHOPPING_LIST_ID = ?",
                        new String[]{getIntent().getData().getPathSegments().get(1)}, null);

                Float totalBoughtPrice = 0.0f;
                Float totalPrice = 0.0f;
                try {
                    while (cursorTotalPrice.moveToNext()) {
                        Float price;
                        // Null or empty prices are skipped, so unpriced items add nothing to
                        // either total.
                        if (!cursorTotalPrice.isNull(1) && !TextUtils.isEmpty(cursorTotalPrice.getString(1))) {
                            price = cursorTotalPrice.getFloat(1);

                            //do quantity multiply
                            if (multiplyPriceByQuantity &&
                                    !cursorTotalPrice.isNull(2)) {
                                price *= cursorTotalPrice.getFloat(2);
                            }

                            totalPrice += price;

                            // The bought total is the subset of the same products for rows whose
                            // bought flag is 1.
                            if (!cursorTotalPrice.isNull(0) && cursorTotalPrice.getInt(0) == 1) {
                                totalBoughtPrice += price;
                            }
                        }
                    }
                } finally {
                    cursorTotalPrice.close();
                }

                totals.boughtPrice = totalBoughtPrice;
                totals.totalPrice = totalPrice;

                return totals;
            }

            @Override
            protected void onPostExecute(ItemTotals totals) {
                setListTitle(listTitle = totals.listTitle);
                int allItems = totals.itemCount;
                int boughtItems = totals.boughtCount;
                // No items, or none bought, shows either the plain total or nothing. Otherwise the
                // badge shows bought/total. For example, 0 of 4 shows "4", and 0 of 0 hides the
                // badge.
                if (allItems == 0 || boughtItems <= 0) {
                    if (allItems != 0 && boughtItems == 0) {
                        itemCountView.setText(String.valueOf(allItems));
                        itemCountView.setTextColor(colorItemCountDefault);
                        itemCountView.setVisibility(View.VISIBLE);
                    } else {
                        itemCountView.setText(null);
                        itemCountView.setTextColor(colorItemCountDefault);
                        itemCountView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    itemCountView.setText(boughtItems + "/" + allItems);
                    // Thresholds use integer division. For 5 items, 5/2 is 2: 5 bought gives the
                    // full color, 3 the half color, and 2 the partial color.
                    if (boughtItems >= allItems) {
                        itemCountView.setTextColor(colorItemCountFull);
                    } else if (boughtItems > allItems / 2) {
                        itemCountView.setTextColor(colorItemCountHalf);
                    } else if (boughtItems > 0) {
                        itemCountView.setTextColor(colorItemCountPartial);
                    } else {
                        itemCountView.setTextColor(colorItemCountDefault);
                    }
                    itemCountView.setText(boughtItems + "/" + allItems);
                    itemCountView.setVisibility(View.VISIBLE);
                }
                // The badge fades in after every refresh, including when it was just hidden.
                itemCountView.startAnimation(fadeInAnimation);

                // The separate price layout is on unless the preference is off. A total of exactly
                // 0 hides the subtotal row and shows the subtitle instead.
                if (preferences != null && preferences.getBoolean("checkbox_preference_itemList_show_separate_price_layout", true)) {
                    if (totals.totalPrice != 0.0f) {
                        setSubtotalVisible(true);

                        TextView boughtPrice = (TextView) findViewById(R.id.subtotalTitle1);
                        if (boughtPrice != null) {
                            // Both totals use "%.2f" in the default locale, so 4.5 shows as
                            // "4.50", or "4,50" in a locale with a decimal comma.
                            boughtPrice.setText(String.format("%.2f", totals.boughtPrice));
                            boughtPrice.startAnimation(fadeInAnimation);
                        }
                        TextView totalPriceX = findViewById(R.id.subtotalTitle2);
                        if (totalPriceX != null) {
                            totalPriceX.setText(String.format("%.2f", totals.totalPrice));
                            totalPriceX.startAnimation(fadeInAnimation);

                        }
                    } else {
                        setSubtotalVisible(false);
                    }
                } else {
                    setSubtotalVisible(false);
                }
            }
        };
        // The badge must exist before the task runs, because onPostExecute writes to it even when
        // the menu has not been built yet.
        if (itemCountView == null) {
            ensureItemCountView();
        }
        task.execute();
    }

    @Override
    public final Uri getListUri() {
        // Returns the data of the intent stored in onCreate, which already has the default URI
        // applied.
        return this.intent.getData();
    }

    @Override
    public final String getListId() {
        // Returns the second path segment only when it is digits-only; otherwise null. For
        // example, a path of lists/42 gives "42". The URI is logged at debug level.
        Intent intent = getIntent();
        String listId = null;

        if (intent.getData() != null
                && intent.getData().isHierarchical()
                && intent.getData().getPathSegments() != null
                && intent.getData().getPathSegments().get(1) != null
                && TextUtils.isDigitsOnly(intent.getData().getPathSegments().get(1))) {
            listId = intent.getData().getPathSegments().get(1);
            Log.d(">ListItemsActivity>Url:", intent.getData().toString());
        }

        return listId;
    }

    /**
     * Holds the sync receiver and whether a sync is running. The receiver's Handler is created in
     * onCreate on the main thread, so results are delivered there.
     */
    public static final class SyncState {
        public DetachableResultReceiver statusReceiver;
        public boolean syncing = false;

        SyncState() {
            statusReceiver = new DetachableResultReceiver(new Handler());
        }
    }

    /**
     * Clears the previous scan first, so an old code cannot trigger the unrecognized-barcode
     * dialog. The scan result comes back to onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    final class BarcodeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            barcodeId = null;
            barcodeType = null;
            IntentIntegrator scanner = new IntentIntegrator(ShoppingListItemsListActivity.this);
            scanner.initiateScan();
        }
    }

    /**
     * Runs 300 ms after the quick-entry action. It repeats focus and explicitly asks the input
     * method to show the keyboard for the field.
     */
    public final class FocusInputRunnable implements Runnable {
        public void run() {
            if (quickEntryField != null) {
                quickEntryField.setFocusableInTouchMode(true);
                quickEntryField.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(quickEntryField, 0);
            }
        }
    }

    /**
     * Inserts only when the field has text. The row goes to the intent's data URI, then the field
     * is cleared and the counts refreshed.
     */
    final class SaveClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (quickEntryField != null && quickEntryField.getText() != null
                    && !TextUtils.isEmpty(quickEntryField.getText().toString())) {
                ContentValues values = new ContentValues();
                // The draft from the previous insert is dropped, so undo can only affect the row
                // inserted here.
                pendingItem = null;
                values.put("SLITITLE",
                        quickEntryField.getText().toString());

                values.put("SLIMODIFIED", System.currentTimeMillis());

                //properly set other information if last entered item should copy them
                if (!TextUtils.isEmpty(lastSuggestedName) &&
                        quickEntryField.getText().toString().contentEquals(lastSuggestedName)) {
                    // With copy-only-name on, the suggestion is treated like typed text: smart
                    // parse first, otherwise default quantity and unit plus the filter category.
                    if (preferences.getBoolean("checkbox_preference_quickentry_copy_only_name_from_suggestion", false)) {
                        if (!smartParseItem(ShoppingListItemsListActivity.this, quickEntryField.getText().toString(), values)) {
                            values.put("SLIQUANTITY",
                                    getResources().getString(R.string.default_item_quantity));
                            values.put("SLIUNITTYPE", 0);
                            values.put("SLIUNITTYPE_ID", 0);

                            //set category if there is active filter
                            if (hasCategoryFilter() && getCategoryId() != 0) {
                                values.put("SLICATEGORY_ID", getCategoryId());
                            }
                        }
                    } else {
                        // Otherwise every stored suggestion field is copied, and an active
                        // category filter overrides the suggestion's category.
                        values.put("SLIPICTUREURI", pictureUri);
                        values.put("SLIQUANTITY", quantity);
                        values.put("SLIPRICE", price);
                        values.put("SLIUNITTYPE", unitType);
                        values.put("SLIUNITTYPE_ID", unitTypeId);
                        values.put("SLICATEGORY_INDEX", categoryIndex);
                        values.put("SLINOTE", note);

                        //set category if there is active filter
                        if (hasCategoryFilter() && getCategoryId() != 0) {
                            values.put("SLICATEGORY_ID", getCategoryId());
                        } else {
                            values.put("SLICATEGORY_ID", categoryId);
                        }
                    }
                } else {
                    if (!smartParseItem(ShoppingListItemsListActivity.this, quickEntryField.getText().toString(), values)) {
                        values.put("SLIQUANTITY",
                                getResources().getString(R.string.default_item_quantity));
                        values.put("SLIUNITTYPE", 0);
                        values.put("SLIUNITTYPE_ID", 0);

                        //set category if there is active filter
                        if (hasCategoryFilter() && getCategoryId() != 0) {
                            values.put("SLICATEGORY_ID", getCategoryId());
                        }
                    }
                }

                // A draft is created even without parsing, to hold the uri. Its previousName stays
                // empty, so undo does nothing for such an insert.
                if (pendingItem == null)
                    pendingItem = new ItemDraft();

                // The resulting row URI is kept in the draft, which undo uses to update this exact
                // row.
                Uri itemUri = getContentResolver().insert(getIntent().getData(), values);
                pendingItem.uri = itemUri; //store entered item for undo

                //small animation about insert operation
                quickEntryField.startAnimation(pushDownOutAnimation);

                quickEntryField.setText("");

                //refresh views
                refresh();
            }
        }
    }

    /**
     * Clears the flag first so onSaveInstanceState stops saving the bar, then hides it and the
     * keyboard.
     */
    final class CancelClickListener implements View.OnClickListener {
        public void onClick(View v) {
            alternateTitleBarShown = false; //mark it here
            setQuickEntryVisible(false); //really hide it
        }
    }

    final class UndoClickListener implements View.OnClickListener {
        /**
         * Acts only when the draft has both a row URI and the text as typed, which is the case
         * only after a parsed insert. It writes back that text with the default quantity, unit id
         * 0 and category 0, or the filter category when a filter is active.
         */
        public void onClick(View v) {
            //undo smart parsing: restore the entered title and reset category, quantity and unit
            if (pendingItem != null && pendingItem.uri != null && !TextUtils.isEmpty(pendingItem.previousName)) {
                ContentValues values = new ContentValues();
                values.put("SLITITLE",
                        pendingItem.previousName);
                values.put("SLIQUANTITY",
                        getResources().getString(R.string.default_item_quantity));
                values.put("SLIUNITTYPE_ID", 0);
                values.put("SLICATEGORY_ID", 0);

                //set category if there is active filter
                if (hasCategoryFilter() && getCategoryId() != 0) {
                    values.put("SLICATEGORY_ID", getCategoryId());
                }

                values.put("SLIMODIFIED", System.currentTimeMillis());

                getContentResolver().update(pendingItem.uri, values, null, null);
            }
        }
    }

}
