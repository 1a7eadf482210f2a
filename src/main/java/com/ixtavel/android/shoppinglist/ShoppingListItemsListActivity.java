/*
 * Shows and edits the items of one shopping list, read through the content provider at the
 * intent's data URI, whose second path segment is taken as the list id. Sorting and category
 * filtering travel as intent extras: applySortOption and restartWithCategoryFilter edit the
 * launching intent and restart the activity, and onCreate turns those extras into the query's sort
 * order and selection. The entry bar inserts items, optionally split by smart parsing into title,
 * quantity, unit type and category, and an undo bar can rewrite the last parsed row to its raw
 * text. Barcode scans fill the entry field from a stored title, from a background product lookup
 * or from a prompt that stores a new title. Totals are computed by a background task, and manual
 * sync runs in a service that reports back through a receiver kept in retainedState across
 * configuration changes.
 */
package com.ixtavel.android.shoppinglist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.android.shoppinglist.adapter.ShoppingListItemAdapter;
import com.ixtavel.android.shoppinglist.imagehandling.ImageCache2;
import com.ixtavel.android.shoppinglist.imagehandling.ImageLoader;
import com.ixtavel.android.shoppinglist.imagehandling.ImageWorkerHost;
import com.ixtavel.android.shoppinglist.sync.SyncService;
import com.ixtavel.android.shoppinglist.sync.SyncStatusListener;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.CategoryUtil;
import com.ixtavel.android.shoppinglista.util.ItemNameAdapter;
import com.ixtavel.android.shoppinglista.util.LicenseChecker;
import com.ixtavel.android.shoppinglista.util.ScanResultHelper;
import com.ixtavel.android.shoppinglista.util.barcode.BarcodeResult;
import com.ixtavel.android.shoppinglista.util.barcode.BarcodeScanner;
import com.ixtavel.android.shoppinglista.util.pojo.ItemDraft;
import com.ixtavel.android.shoppinglista.util.pojo.ItemTotals;
import com.ixtavel.android.shoppinglista.util.pojo.RetainedState;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import greendroid.widget.l;
import greendroid.widget.o;
import greendroid.widget.p;
import greendroid.widget.q;
import greendroid.widget.r;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity dealing with shopping list items.
 */
public class ShoppingListItemsListActivity extends ListActivity implements ImageWorkerHost, SyncStatusListener {
	
	/**
	 * Projection for the main item query in onCreate, so itemsCursor exposes exactly these columns
	 * in this order. The column indexes seen by the adapter built on that cursor follow this
	 * array, so inserting or reordering names shifts every later index.
	 */
	private static final String[] itemColumns = new String[] {
		"_id", "SLITITLE", "SLIQUANTITY", "SLTITLE", "SLIBOUGHT", "SLIUNITTYPE", "SLIPICTUREURI", "SLISHOPPING_LIST_ID", "SLIPRICE",
		"CTITLE", "CCOLOR", "CNONCATEGORY", "SLICOUPON", "UTTITLE", "UTDEFAULT", "SLICATEGORY_ID", "SLIBOUGHTDATE", 
		"SLILASTMODIFIEDBY", "SLIMODIFIED", "SLIUNITTYPE_ID", "SLINOTE"
	};
	/**
	 * Dialog id handed to showDialog by showNoBarcodeDialog and matched in onCreateDialog. It
	 * shares that switch with SEND_DIALOG (5) and DIALOG_SORT (9), so the three values must stay
	 * distinct.
	 */
	private static final int BARCODE_NO_MATCH_FOUND = 325;
	int spacingPx;
	int paddingPx;
	float subtotalRatio;
	/**
	 * Boxed flag filled from preferences in onResume. computeSubtotals unboxes it, so totals must
	 * not be computed before onResume has first assigned it, or the unboxing throws
	 * NullPointerException.
	 */
	private Boolean multiplyPriceWithQuantity;
	TextView titleSubtext1;
	TextView titleText;
	private Hashtable<Integer, String> categoryNames;
	/**
	 * Set to true after every barcode scanner result in onActivityResult, whether the scan was
	 * cancelled or not.
	 */
	private Boolean barcodeResultReceived = false;
	ProgressDialog progressDialog = null;
	String sortOrder = null;
	private String pendingSearch = "";
	Cursor itemsCursor;
	/**
	 * 12341 marks that no sort extra was found in the intent. onCreate then replaces it with
	 * getSortPreference, so after onCreate it holds the value from an extra or the stored
	 * preference, which defaults to 1.
	 */
	int sortType = 12341;
	boolean sortChanged = false;
	private boolean initialized = false;
	private int menuCount = 0;
	/**
	 * Set only in onCreate from the filterByCategory extra. A filter id of 0 means no filter, both
	 * in that check and in the save paths, which copy categoryFilterId into SLICATEGORY_ID only
	 * when it is non-zero.
	 */
	boolean categoryFilterActive = false;
	int categoryFilterId = 0;
	AutoCompleteTextView itemNameInput;
	boolean alternateTitlebarVisible = false;
	Animation pushDownOutAnimation;
	Animation fadeAnimation;
	private Animation slideDownAnimation;
	int itemCount;
	boolean itemsLoaded = false;
	boolean barcodeLookupStarted = false;
	private final static int SEND_DIALOG = 5;
	private final static int DIALOG_SORT = 9;
	boolean pointingArrowVisible = true;
	/**
	 * Guards addItemClickListener and quickClickListener so that pressing either button while the
	 * bar is open neither resets pendingCount nor reopens it. cancelClickListener and
	 * saveClickListener clear it again.
	 */
	boolean quickEntryOpen = false;
	boolean undoPending = false;
	/**
	 * Counts saves since the quick entry bar was last opened: quickClickListener resets it to 0
	 * and each save listener adds one.
	 */
	private int pendingCount = 0;
	private int thumbnailSize;
	private int thumbnailSpacing;
	String listTitle;
	SharedPreferences preferences;
	String barcodeValue;
	private ImageButton barcodeButton;
	private ImageButton quickButton;
	private Button saveButton;
	private Button cancelButton;
	private ImageButton homeButton;
	private ImageButton addButton;
	private TextView categoryFilterTitle;
	String lastItemTitle;
	String searchText;
	String pendingTitle;
	/**
	 * Contents and format name of the last scanned barcode. They survive configuration changes
	 * through RetainedState, and insertCategoryAndSelect writes them as the key of a newly stored
	 * title.
	 */
	String uniqueIdent;
	String uniqueIdentType;
	private boolean smartParseEnabled;
	/**
	 * Holds the raw input of the most recent smart-parsed save and, once inserted, its row URI.
	 * addPendingItem uses both to rewrite that row; saveClickListener clears it before every
	 * parse.
	 */
	ItemDraft pendingItem;
	
	public ImageLoader imageLoader;
	/**
	 * Carries the sync receiver, the syncing flag and savedState. The same object is returned from
	 * onRetainNonConfigurationInstance and picked up by restoreRetainedState, so sync status
	 * reaches the recreated activity.
	 */
	private Entry retainedState;
	Context context;
	
	private o actionMenu;
	private ShoppingListItemAdapter itemAdapter;
	int colorGreen;
	int colorYellow;
	int colorWhite;
	int colorRed;
	
	int titleHeight;
	AdView adView;
	/**
	 * Opens the entry bar without setting quickEntryOpen, and hides any visible undo bar first so
	 * the two bars are not shown together.
	 */
	private View.OnClickListener addItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!quickEntryOpen) {
				setUndoBarVisible(false);
				setAlternateTitlebarVisible(true);				
			}
		}
	};
	
	private View.OnClickListener homeClickListener = new HomeClickListener(this);
	
	/**
	 * Same insert steps as saveClickListener, except that there is no empty-input check,
	 * pendingItem is neither cleared nor given the new row's URI, and quickEntryOpen keeps its
	 * value.
	 */
	private View.OnClickListener saveClickListenerLast = new View.OnClickListener() {
		public void onClick(View v) {
			
			final ContentValues values = new ContentValues();
			
			// parseSmartItemInput returns false when smart parsing is off, the text is empty or no
			// token was recognized; in those cases the raw text becomes the title with the default
			// quantity, no unit type and the filter category if one is active.
			if (!parseSmartItemInput(itemNameInput.getText().toString(), values)) {
				values.put("SLITITLE", itemNameInput.getText().toString());
				values.put("SLIQUANTITY", getResources().getString(R.string.default_item_quantity));
				values.put("SLIUNITTYPE_ID", 0);
				values.put("SLICATEGORY_ID", 0);
				if (categoryFilterActive && categoryFilterId != 0) {
					values.put("SLICATEGORY_ID", categoryFilterId);
				}
			} 
				
			values.put("SLIMODIFIED", System.currentTimeMillis());
			
			// The row is inserted under the intent's data URI, the same URI that onCreate queries,
			// so the new item belongs to the list being shown.
			getContentResolver().insert(getIntent().getData(), values);
				
			// Requerying makes the new row appear in the list at once; the null check covers a
			// cursor that is not yet set.
			if (itemsCursor != null)
				itemsCursor.requery();
				
			itemNameInput.setText("");
			pendingCount += 1;
			
			setAlternateTitlebarVisible(false);
		}
	};
	
	private View.OnClickListener quickClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!quickEntryOpen)
			{
				// Opening quick entry starts a fresh count; the quickEntryOpen check above keeps a
				// second tap from resetting it while the bar is open.
				pendingCount = 0;
				setAlternateTitlebarVisible(true);
				quickEntryOpen = true;
			}
		}
	};
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clearing the text before hiding keeps a half-typed name from reappearing when the
			// bar is next opened.
			itemNameInput.setText("");
			setAlternateTitlebarVisible(false);
			quickEntryOpen = false;
		}
	};
	
	private View.OnClickListener undoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			addPendingItem();
		}
	};
	
	/**
	 * Inserts one item from the entry field and closes the bar. Empty input only shows a toast and
	 * leaves the bar open.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!TextUtils.isEmpty(itemNameInput.getText().toString())) {
				final ContentValues values = new ContentValues();
				// Cleared before parsing because fillItemValues creates a new draft only when
				// parsing recognized something; after the call, a non-null pendingItem therefore
				// means this very entry was parsed, and only then is the inserted URI attached for
				// undo.
				pendingItem = null;
				
				if (!parseSmartItemInput(itemNameInput.getText().toString(), values)) {
					values.put("SLITITLE", itemNameInput.getText().toString());
					values.put("SLIQUANTITY", getResources().getString(R.string.default_item_quantity));
					values.put("SLIUNITTYPE_ID", 0);
					values.put("SLICATEGORY_ID", 0);
					if (categoryFilterActive && categoryFilterId != 0) {
						values.put("SLICATEGORY_ID", categoryFilterId);
					}
				} 
					
				values.put("SLIMODIFIED", System.currentTimeMillis());
				
				// The URI returned by insert identifies the new row; addPendingItem later updates
				// exactly that row.
				final Uri itemUri = getContentResolver().insert(getIntent().getData(), values);
				// A parsed entry keeps its row for the undo bar's addPendingItem.
				if (pendingItem != null)
					pendingItem.setUri(itemUri);
					
				if (itemsCursor != null)
					itemsCursor.requery();
					
				itemNameInput.setText("");
				pendingCount += 1;
				
				setAlternateTitlebarVisible(false);
				quickEntryOpen = false;
			} else {
				// Nothing is inserted and no state changes besides the toast.
				Toast.makeText(context, getResources().getString(R.string.hint_no_item_name), Toast.LENGTH_SHORT).show();
			}	
		}
	};
	
	private View.OnClickListener barcodeClickListener = new BarcodeScanClickListener(this);
	
	private p actionMenuListener = new QuickActionListener(this);

	/**
	 * Relaunch activity with category filter.
	 */
	private void restartWithCategoryFilter(int filterCategoryId) {
		// Reuses the launching intent, so its data URI and sort extras carry over to the new
		// instance. A missing data URI is filled with the item content URI first, because onCreate
		// and its query need one. onCreate treats a filter id of 0 as no filter. finish leaves
		// only the restarted instance on the stack.
		final Intent intent = getIntent();
        if (intent.getData() == null) {
        	intent.setData(ListItemUris.CONTENT_URI);
        }
        intent.putExtra("com.ixtavel.android.shoppinglist.filterByCategory", filterCategoryId);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Add category item to action menu.
	 */
	final void addCategoryMenuItem(int categoryId, String categoryName, int color) {
		// The action menu is rebuilt when actionMenu is null or its e() returns 0;
		// createActionMenu assigns a new menu object each time.
		if (actionMenu == null || actionMenu.e() == 0)
			createActionMenu();
		
		// The first call adds an extra entry with id 0 before the category itself; onCreate treats
		// a filter id of 0 as no filter. Names are recorded even for the category that is
		// currently filtered, which gets no menu entry, so updateFilterTitle can still show its
		// name. Ids already present in the map are ignored, so duplicates add nothing. onResume
		// clears the map but leaves it non-null, so later calls take the second branch and add no
		// second id-0 entry.
		if (categoryNames == null) {
			categoryNames = new Hashtable<Integer, String>();
			actionMenu.a(new q(this, R.drawable.ic_category_small, getString(R.string.show_all_categories), 
					0, Color.BLACK));
			categoryNames.put(categoryId, categoryName);
			if (categoryFilterId != categoryId) {
			actionMenu.a(new q(this, R.drawable.ic_category_small, categoryName, 
					categoryId, color));
			}
		} else if (!categoryNames.containsKey(categoryId)) {
			categoryNames.put(categoryId, categoryName);
			if (categoryFilterId != categoryId) {
			actionMenu.a(new q(this, R.drawable.ic_category_small, categoryName, 
					categoryId, color));
			}
		}
		
		updateFilterTitle();
	}
	
	/**
	 * Compute subtotals.
	 */
	private void computeSubtotals(ItemTotals totals) {
		// Column positions 0, 1 and 2 in this projection are the indexes read in the loop below.
		// The list id is the second path segment of the intent data, as in loadItemTotals.
		final String[] columns = new String[] { "SLIBOUGHT", "SLIPRICE", "SLIQUANTITY" };
		final String[] selectionArgs = new String[] { getIntent().getData().getPathSegments().get(1) };
		
		Float boughtSubtotal = new Float(0);
		Float allSubtotal = new Float(0);
    	Cursor cursor = getContentResolver().query(ListItemUris.CONTENT_URI, columns, "listitems.SLISHOPPING_LIST_ID = ?", selectionArgs, null);
    	
		try {
			while (cursor.moveToNext()) {
				// Rows without a price are skipped.
				if (!cursor.isNull(1) && !TextUtils.isEmpty(cursor.getString(1))) {
					Float price = cursor.getFloat(1);
					// Example with multiplication on: a price of 2.5 and a quantity of 3 add 7.5;
					// with it off, or when the quantity is null, 2.5 is added.
					if (multiplyPriceWithQuantity && !cursor.isNull(2)) {
    					price = price * cursor.getFloat(2);
					}
					allSubtotal = allSubtotal + price;
					// A row counts toward the bought subtotal only when SLIBOUGHT is exactly 1;
					// every priced row counts toward the overall subtotal.
					if (!cursor.isNull(0) && cursor.getInt(0) == 1) {
						boughtSubtotal = boughtSubtotal + price;
					}
				}
			}
		} finally {
			cursor.close();
		}
    	
    	// Both sums start at 0, so a list without priced rows yields 0 for each.
    	totals.setBoughtPrice(boughtSubtotal);
    	totals.setTotalPrice(allSubtotal);
	}

	/**
	 * Set visibility of alternate titlebar.
	 */
	private void setAlternateTitlebarVisible(Boolean visible) {
		// Height of the category filter title: 20dp converted to pixels, for example 40 px at a
		// display density of 2.0.
		final int titleHeightTwo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());
		final RelativeLayout alternateTitlebar = (RelativeLayout) findViewById(R.id.alternate_titlebar);
		
		// Showing the bar also focuses the entry field and asks for the soft keyboard. Hiding it
		// leaves the keyboard state unchanged. The method does not update
		// alternateTitlebarVisible, so callers that want the state kept across onResume must set
		// that field themselves, as showSearchBar does.
		if (visible) {		
			alternateTitlebar.setVisibility(View.VISIBLE);
            if (itemNameInput != null)
            {
    			itemNameInput.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } 
		} else {
			alternateTitlebar.setVisibility(View.GONE);
		}
		
		// params is for the list body, paramsTwo for the ad view and titleParams for the category
		// filter title. Each anchors below the entry bar when it is shown and below the main
		// titlebar otherwise; body and ad anchor below the filter title instead while a filter is
		// active.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final RelativeLayout.LayoutParams paramsTwo = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsTwo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleHeightTwo);
		
		if (visible) {
			titleParams.addRule(RelativeLayout.BELOW, R.id.alternate_titlebar);
			if (categoryFilterActive) {
				params.addRule(RelativeLayout.BELOW, R.id.categoryFilterTitle);
				paramsTwo.addRule(RelativeLayout.BELOW, R.id.categoryFilterTitle);
			} else {
				params.addRule(RelativeLayout.BELOW, R.id.alternate_titlebar);
				paramsTwo.addRule(RelativeLayout.BELOW, R.id.alternate_titlebar);
			}
		} else {
			titleParams.addRule(RelativeLayout.BELOW, R.id.titlebar);
			if (categoryFilterActive) {
				params.addRule(RelativeLayout.BELOW, R.id.categoryFilterTitle);
				paramsTwo.addRule(RelativeLayout.BELOW, R.id.categoryFilterTitle);
			} else {
				params.addRule(RelativeLayout.BELOW, R.id.titlebar);
				paramsTwo.addRule(RelativeLayout.BELOW, R.id.titlebar);
			}			
		}
				
		TextView categoryFilterTitle = (TextView) findViewById(R.id.categoryFilterTitle);
		categoryFilterTitle.setLayoutParams(titleParams);
		
		final FrameLayout body = (FrameLayout) findViewById(R.id.body);
		// In the ad-supported case the ad takes the anchor computed above and the body is moved
		// below the ad. The second BELOW rule replaces the first, because RelativeLayout keeps one
		// anchor per rule verb.
		if (LicenseChecker.isAdSupported(this.getApplicationContext(), this)) {
			adView.setLayoutParams(paramsTwo);
			params.addRule(RelativeLayout.BELOW, R.id.adView);
			body.setLayoutParams(params);
		} else {
			body.setLayoutParams(params);
		}
	}

	/**
	 * Save preference for item list sorting.
	 */
	private void saveSortPreference(String key, int value) {
		// commit writes synchronously, so the restarted activity started right after by
		// applySortOption reads the new value in onCreate.
		final SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt(key, value);
    	editor.commit();
	}
	
	/**
	 * Toggle visibility of pointing arrow.
	 *
	 * @param hide true hides the arrow, false shows and animates it
	 */
	private void setPointingArrowVisible(boolean hide) {
		// The parameter is inverted relative to the name: true hides and stops the animation,
		// false shows the arrow and starts the slide animation. The null checks cover layouts
		// without the arrow view.
		final View pointingArrow = findViewById(R.id.pointingArrow);	
	    if (hide) {
	        if (pointingArrow != null) {
				pointingArrow.setVisibility(View.GONE);
				pointingArrow.clearAnimation();
	        }
	    } else {
			if (pointingArrow != null) {
				pointingArrow.setVisibility(View.VISIBLE);
				pointingArrow.startAnimation(slideDownAnimation);	
			}
		}
	}
	
	/**
	 * Advanced parsing for item names.
	 * 
	 * @return true if a unit type, category or quantity was recognized
	 */
	private boolean parseSmartItemInput(String itemNameInput, ContentValues values) {
		// Splits the text on single spaces and classifies each token. The first test that matches
		// a token wins, in this order: unit type lookup, category lookup, digits-only quantity;
		// any other token joins the title. Example: for "2 kg apples", if only "kg" is found as a
		// unit type, the quantity becomes "2", the unit type is that id and the title is "apples".
		// Empty tokens from repeated spaces are skipped.
		if (smartParseEnabled && !TextUtils.isEmpty(itemNameInput)) {
			boolean somethingRecognized = false;
			
			final String[] itemNameParts = TextUtils.split(itemNameInput, " ");
			long unitTypeId = 0;
			long categoryId = 0;
			String amount = new String();
			String title = new String();
			
			for (String itemNamePart : itemNameParts) {
				boolean handled = false;	
				if (!TextUtils.isEmpty(itemNamePart)) {
					// A token found as both unit type and category counts as unit type, since the
					// category lookup is skipped once a token is handled. A later unit token
					// overwrites an earlier one, and the same holds for category and quantity.
					final long unitTypeIdTmp = CategoryUtil.findUnitTypeId(getContentResolver(), itemNamePart);
					if (unitTypeIdTmp != 0) {
						unitTypeId = unitTypeIdTmp;
						handled = true;
						somethingRecognized = true;
					}
					if (!handled) {
						final long categoryIdTmp = CategoryUtil.findCategoryId(getContentResolver(), itemNamePart);
						if (categoryIdTmp != 0) {
							categoryId = categoryIdTmp;
							handled = true;
							somethingRecognized = true;
						}
					}
					// Only plain digits count as a quantity, so "1.5" or "2x" become part of the
					// title.
					if (!handled && TextUtils.isDigitsOnly(itemNamePart)) {
						amount = itemNamePart;
						handled = true;
						somethingRecognized = true;
					}	
					if (!handled) {
						// Unrecognized tokens are joined with single spaces in their original
						// order, so "red  apples" with two spaces yields "red apples".
						if (TextUtils.isEmpty(title)) {
							title = itemNamePart;	
						} else {
							title += (" " + itemNamePart);
						}
					}
				}	
			}
			
			// The undo bar is shown here, during parsing and before the caller inserts the row. If
			// every token was recognized, the title passed on is empty.
			if (somethingRecognized) {
				fillItemValues(itemNameInput, values, title, amount, unitTypeId, categoryId);
				setUndoBarVisible(true);
			}
			return somethingRecognized;
		} else {
			return false;
		}
	}
	
	/**
	 * Apply sort option.
	 */
	private void applySortOption(int sortType) {
		// Exactly one sort extra stays on the intent, which matters because onCreate checks the
		// extras in a fixed order and takes the first it finds. The choice is also saved as the
		// default for launches without a sort extra.
		final Intent intent = getIntent();

        if (intent.getData() == null) {
        	intent.setData(ListItemUris.CONTENT_URI);
        }

        switch (sortType) {
	        case 0:
	        	// Sorting by category order.
	        	intent.putExtra("com.ixtavel.android.shoppinglist.sortCategoryOrder", 1);
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortNewOnTop");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortCategory");
	        	saveSortPreference("pref_sortTypeForListItems", 0);
	        	break;

	        case 1:
	        	// Sorting by date created.
	        	intent.putExtra("com.ixtavel.android.shoppinglist.sortNewOnTop", 1);
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortCategoryOrder");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortCategory");
	        	saveSortPreference("pref_sortTypeForListItems", 1);
	        	break;
	        	
	        case 2:
	        	// Sorting by item name.
	        	intent.putExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly", 1);
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortNewOnTop");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortCategoryOrder");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortCategory");
	        	saveSortPreference("pref_sortTypeForListItems", 2);
	        	break;
	        	
	        case 3:
	        	// Sorting by category name.
	        	intent.putExtra("com.ixtavel.android.shoppinglist.sortCategory", 1);
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortNewOnTop");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortCategoryOrder");
	        	saveSortPreference("pref_sortTypeForListItems", 3);
	        	break;		        		        	

	        // Any value outside 0 to 3 falls back to sorting by item name and stores 2.
	        default:
	        	// Sorting by item name.
	        	intent.putExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly", 1);
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortNewOnTop");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortCategoryOrder");
	        	intent.removeExtra("com.ixtavel.android.shoppinglist.sortCategory");
	        	saveSortPreference("pref_sortTypeForListItems", 2);
	        	break;
        }

        // The activity restarts with the edited intent so that onCreate builds the query with the
        // new sort order.
        startActivity(intent);
		finish();
	}
    
    /**
     * Show subtotals.
     */
    private void showSubtotals(ItemTotals totals) {
   	 	// The subtotal bar shows only when the separate price layout preference is on (default
   	 	// true) and the totals contain a price. In every other case the bar is hidden and the
   	 	// second title subtext shown again.
   	 	if ((preferences != null && preferences.getBoolean("checkbox_preference_itemList_show_separate_price_layout", true))
   	 		&& totals.hasPrice()) {
   	 		setSubtotalVisible(totals.hasPrice());
	   	 	
	   	 	final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	   	 			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	   	 	final RelativeLayout.LayoutParams paramsTwo = new RelativeLayout.LayoutParams(
	   	 			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			final FrameLayout body = (FrameLayout) findViewById(R.id.body);
			final RelativeLayout subtotalLayout = (RelativeLayout) findViewById(R.id.subtotalLayout);
			
			// With ads, the subtotal bar is placed below the ad and the list body below the
			// subtotal bar; without ads only the body is re-anchored.
			if (LicenseChecker.isAdSupported(this.getApplicationContext(), this)) {			
	   	 		paramsTwo.addRule(RelativeLayout.BELOW, R.id.adView);
				subtotalLayout.setLayoutParams(paramsTwo);
				params.addRule(RelativeLayout.BELOW, R.id.subtotalLayout);
				body.setLayoutParams(params);
			} else {
	   	 		params.addRule(RelativeLayout.BELOW, R.id.subtotalLayout);
				body.setLayoutParams(params);	   	 				
			}
			
			final TextView subtotalTitle1 = (TextView) findViewById(R.id.subtotalTitle1);
	
			if (subtotalTitle1 != null) {
				// Formatted with two decimals in the default locale, so 7.5 shows as "7.50", or
				// "7,50" in locales that use a decimal comma.
				subtotalTitle1.setText(String.format("%.2f", totals.getSubtotal1()));
				subtotalTitle1.startAnimation(fadeAnimation);
			}
			
			final TextView subtotalTitle2 = (TextView) findViewById(R.id.subtotalTitle2);
	
			if (subtotalTitle2 != null) {
				subtotalTitle2.setText(String.format("%.2f", totals.getSubtotal2()));
				subtotalTitle2.startAnimation(fadeAnimation);
			}
   	 	} else {
   	 		// Restore original layout.
   	 		setSubtotalVisible(false);	
   	 	}
    }
    
    /**
     * Set visibility of undo bar.
     */
    private void setUndoBarVisible(boolean visible) {
		if (visible) {
			// The undo button's listener is set each time the bar is shown; tapping it runs
			// addPendingItem.
			findViewById(R.id.undo_container).setVisibility(View.VISIBLE);
			Button undo = (Button) findViewById(R.id.undo_row_undobutton);
			if (undo != null) {
				undo.setOnClickListener(undoClickListener);
			}
			
			// The bar hides itself after 7000 ms; the one-second ticks do nothing. Each call with
			// true starts its own timer, and none of them is cancelled when the bar is hidden by
			// other means.
			new CountDownTimer(7000, 1000) {
	
			     @Override
				public void onTick(long millisUntilFinished) {
			     }
	
			     @Override
				public void onFinish() {
			    	 setUndoBarVisible(false);
			     }
			}.start();
         } else {
        	 findViewById(R.id.undo_container).setVisibility(View.GONE);
         }
    }
    
    /**
     * Set visibility of subtotal layout.
     */
    private void setSubtotalVisible(boolean visible) {
		// The subtotal bar and the second title subtext swap visibility: when one is shown the
		// other is hidden. Views missing from the layout are skipped.
		final RelativeLayout subtotalLayout = (RelativeLayout) findViewById(R.id.subtotalLayout);
		final TextView mSubtext2 = (TextView) findViewById(R.id.title_subtext_2);
		final TextView mSubtext1 = (TextView) findViewById(R.id.title_subtext_1);
		
		if (visible) {
			if (subtotalLayout != null) {
				subtotalLayout.setVisibility(View.VISIBLE);
			}
			if (mSubtext2 != null) {
				mSubtext2.setVisibility(View.GONE);
			}
		} else  {
			if (subtotalLayout != null) {
				subtotalLayout.setVisibility(View.GONE);	
			}
			if (mSubtext2 != null) {
				mSubtext2.setVisibility(View.VISIBLE);
			}
		}
    }
		
	/**
	 * Lookup title by barcode from database.
	 */
	private boolean lookupCategoryTitle(String barcode) {
		// Looks for a title stored locally for this barcode. When one is found it goes straight
		// into the entry field and true is returned; false sends onActivityResult on to the
		// background product lookup.
		final String[] projection = new String[]  {
				"MBCTITLE"
		};
		
		final Cursor cursor = getContentResolver().query(BarcodeUris.buildBarcodeUri(barcode), projection, null, null, null);
		
		try {
        	if (cursor.moveToFirst()) {
            	setSearchText(cursor.getString(0));
        		return true;
            } else {
            	return false;
            }
        } finally {
            cursor.close();
        }
	}
	
	/**
	 * Lookup product title by barcode in the background.
	 */
    private void lookupBarcodeProduct(String barcode) {
    	// The progress dialog is indeterminate and cannot be cancelled by the user. It is stored
    	// in progressDialog, so dismissProgressDialog can close it later.
    	final BarcodeProductTask barcodeServiceAsyncTask = new BarcodeProductTask(this);
    	progressDialog = ProgressDialog.show(this, getString(R.string.progress_bar_barcode_product_title),
    			getString(R.string.progress_bar_barcode_product_message), true, false);
    	barcodeServiceAsyncTask.execute(new String[] { barcode });
	}
	
	/**
	 * Fill item values from the parts recognized in the smart input string.
	 */
	public void fillItemValues(String rawValue, ContentValues values, String itemName, String quantity, long unitTypeId, long categoryId) {
		// Each save clears pendingItem, so it holds only the raw input of the latest parsed entry,
		// for undo.
		if (pendingItem == null) {
			pendingItem = new ItemDraft();			
		}
		// Only the raw input is kept here; the row URI is added by saveClickListener after the
		// insert.
		pendingItem.setRawInput(rawValue);	
		values.put("SLITITLE", itemName);
		// A quantity that is empty or not all digits falls back to the default quantity resource.
		if (!TextUtils.isEmpty(quantity) && TextUtils.isDigitsOnly(quantity)) {
			values.put("SLIQUANTITY", quantity);	
		} else {
			values.put("SLIQUANTITY", getResources().getString(R.string.default_item_quantity));
		}
		if (unitTypeId != 0) {
			values.put("SLIUNITTYPE_ID", unitTypeId);
		} else {
			values.put("SLIUNITTYPE_ID", 0);
		}
		// SLIUNITTYPE is written as 0 on every call, whatever unit type id was found.
		values.put("SLIUNITTYPE", 0);
		// Category precedence: the parsed category first, then the active filter's category, then
		// 0.
		if (categoryId != 0) {
			values.put("SLICATEGORY_ID", categoryId);
		} else {
			values.put("SLICATEGORY_ID", 0);	
			if (categoryFilterActive && categoryFilterId != 0) {
				values.put("SLICATEGORY_ID", categoryFilterId);
			}
		}
		values.put("SLICATEGORY_INDEX", 0);
		values.put("SLIMODIFIED", System.currentTimeMillis());
	}
	
	/**
	 * Handle JSON product array returned by barcode lookup service.
	 */
	protected void handleBarcodeProducts(JSONArray array) {
		// A null array and an array without any usable title both open the no-match dialog.
		// Entries without a product object or with an empty title are skipped.
		if (array != null) {
			boolean productFound = false;
	    	for (int i = 0; i < array.length(); ++i) {
	    		final JSONObject response = array.optJSONObject(i);
	            // Every matching entry overwrites the entry field, so the last product with a
	            // non-empty title is the one left showing.
	            if (response != null && response.optJSONObject("product") != null && !TextUtils.isEmpty(response.optJSONObject("product").optString("title"))) {    	
	            	setSearchText(response.optJSONObject("product").optString("title"));
	            	productFound = true;
	            }
	    	}

	    	if (!productFound) {
	    		showNoBarcodeDialog();
	    	}
		} else {
    		showNoBarcodeDialog();	    		
	    }
	}
	
    /**
     * Show no barcode result dialog
     */	
	private void showNoBarcodeDialog() {
		showDialog(BARCODE_NO_MATCH_FOUND);
	}
	
	/**
	 * Load list title, item counts and subtotals.
	 */
	public ItemTotals loadItemTotals() {
		final ItemTotals totals = new ItemTotals();
		int boughtTemp = 0;
		int allTemp = 0;
		final Intent intent = getIntent();
		// The list id is the second path segment of the data URI; a non-numeric segment makes
		// Integer.valueOf throw NumberFormatException.
		final String list_id = intent.getData().getPathSegments().get(1);
		final String mSortOrder = "SLTITLE";
		final Uri uri = ListsContract.buildItemCountsUri(Integer.valueOf(list_id).intValue());
	    final Cursor mCursor = getContentResolver().query(uri, null, null, null, mSortOrder);

	    lastItemTitle = "";

	    try {
		    // For each row, column 0 becomes lastItemTitle, so the last row's value is kept.
		    // allTemp sums column 2 over all rows, while boughtTemp takes column 2 of a row whose
		    // column 1 is 1, replacing rather than adding. Example: rows (T, 0, 3) and (T, 1, 2)
		    // give 2 bought out of 5. With no rows both counts stay 0 and the title stays empty.
		    while (mCursor.moveToNext()) {
		    	lastItemTitle = mCursor.getString(0);
		    	if (!mCursor.isNull(1)) {
		    		if (mCursor.getInt(1) == 1) {
		    			boughtTemp = mCursor.getInt(2);
		    		}
		    	}
		    	allTemp = allTemp + mCursor.getInt(2);
		    }
	    } finally {
	    	mCursor.close();
	    }
	    
    	totals.setListTitle(lastItemTitle);
    	totals.setBoughtCount(boughtTemp);
    	totals.setItemCount(allTemp);
    	
		// Runs on the same thread as the caller; through UpdateTotalsTask that is the background
		// thread.
		computeSubtotals(totals);

        return (totals);
	}
	
	/**
	 * Set text of searchbar.
	 */
	public void setSearchText(String searchText) {
    	if (itemNameInput != null) {
        	// setTextKeepState replaces the text while keeping the view's selection state. When
        	// the field is not bound yet, the text is dropped.
        	itemNameInput.setTextKeepState(searchText);
        }
    }

	@Override
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Reset the last smart-parsed item to its raw input text.
	 */
	public void addPendingItem() {
		// Undo applies only to a draft that has both a stored row URI and non-empty raw input. It
		// resets that row to the raw text with the default quantity, no unit type and the filter
		// category or 0, in the same way an unparsed save would have stored it.
		if (pendingItem != null && pendingItem.getUri() != null && !TextUtils.isEmpty(pendingItem.getRawInput())) {
			final ContentValues values = new ContentValues();
			
			values.put("SLITITLE", pendingItem.getRawInput());
			values.put("SLIQUANTITY", getResources().getString(R.string.default_item_quantity));
			values.put("SLIUNITTYPE_ID", 0);
			values.put("SLICATEGORY_ID", 0);
			if (categoryFilterActive && categoryFilterId != 0) {
				values.put("SLICATEGORY_ID", categoryFilterId);
			}
			values.put("SLIMODIFIED", System.currentTimeMillis());

			// Only the row inserted by the last parsed save is updated; earlier parsed rows cannot
			// be undone this way.
			getContentResolver().update(pendingItem.getUri(), values, null, null);
				
			if (itemsCursor != null)
				itemsCursor.requery();
			setUndoBarVisible(false);
		}
	}

	/**
	 * Store a title for the scanned barcode and put it into the item name input.
	 */
	protected void insertCategoryAndSelect(String categoryName) {
		// Stores the typed title together with the last scan's contents and format, so that a
		// later lookupCategoryTitle for the same code can find it, then shows the title in the
		// entry field.
		final ContentValues values = new ContentValues();
		values.put("MBCMODIFIED", System.currentTimeMillis());
		values.put("MBCCREATED", System.currentTimeMillis());
		values.put("MBCTITLE", categoryName);
		values.put("MBCUNIQUEIDENT", uniqueIdent);
		values.put("MBCTYPE", uniqueIdentType);

		getContentResolver().insert(BarcodeUris.CONTENT_URI, values);
		
		setSearchText(categoryName);
	}

	/**
	 * The list title, then one line per item with the attributes chosen in the send dialog. The
	 * data URI carries the list id as its second path segment, as in computeSubtotals.
	 */
	private String getSendText(boolean onlyMarked, boolean onlyNotMarked, boolean quantityAndName,
			boolean price, boolean note) {
		// Column positions used below: 0 title, 1 quantity, 2 price, 3 note.
		final String[] columns = new String[] { "SLITITLE", "SLIQUANTITY", "SLIPRICE", "SLINOTE" };
		final String[] selectionArgs = new String[] { getIntent().getData().getPathSegments().get(1) };
		// Marked-only takes precedence if both flags are set; the send dialog's checkboxes keep
		// them exclusive.
		final String boughtFilter = onlyMarked ? " AND listitems.SLIBOUGHT = 1"
				: onlyNotMarked ? " AND listitems.SLIBOUGHT = 0" : "";
		// Starts with lastItemTitle as filled by loadItemTotals, followed by one line per row.
		// Example with all options on: title "Weekly" and a row (Milk, 2, 1.5, fresh) give
		// "Weekly\n2 Milk, 1.5 'fresh'". With quantity and name off, a priced line starts with ",
		// ".
		final StringBuilder text = new StringBuilder(lastItemTitle);
		Cursor cursor = getContentResolver().query(ListItemUris.CONTENT_URI, columns,
				"listitems.SLISHOPPING_LIST_ID = ?" + boughtFilter, selectionArgs, null);
		try {
			while (cursor.moveToNext()) {
				text.append('\n');
				if (quantityAndName)
					text.append(cursor.isNull(1) ? "" : cursor.getString(1) + " ").append(cursor.getString(0));
				if (price && !cursor.isNull(2) && !TextUtils.isEmpty(cursor.getString(2)))
					text.append(", ").append(cursor.getString(2));
				if (note && !cursor.isNull(3) && !TextUtils.isEmpty(cursor.getString(3)))
					text.append(" '").append(cursor.getString(3)).append("'");
			}
		} finally {
			cursor.close();
		}
		return text.toString();
	}

	/**
	 * Show/create dialog to send list per SMS, email per intent.
	 */
	protected void showSendDialog() {
		// Builds the dialog in code each time it is shown. The send buttons read the checkboxes
		// only when tapped, so the chosen options apply to the text built at that moment.
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, metrics);
       	final int paddingBig = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, metrics);
	    final Dialog dialog;
	    
       	// Honeycomb and later use one dialog theme, older versions the other.
       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
       		dialog = new Dialog(context, R.style.Themed_Dialog);
       	} else {
       		dialog = new Dialog(context, R.style.Themed_Dialog_2);	 
       	}

       	// Set header.
       	dialog.setTitle(context.getString(R.string.menu_send_list));
       	
   		final ScrollView scroll = new ScrollView(context);
   		final LinearLayout layout = new LinearLayout(context);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.setPadding(padding, padding, padding, padding);
    	scroll.addView(layout);
    	
		final CheckBox checkBoxMarked = new CheckBox(context);
		final CheckBox checkBoxNotMarked = new CheckBox(context);
   	 
		checkBoxMarked.setText(context.getString(R.string.menu_send_list_option_send_only_marked_items));
		// The left padding is six times the 8dp step; at a density of 1.5 that is 6 × 12 = 72 px.
		checkBoxMarked.setPadding(6 * paddingBig, 0, 0, 0);

		// Checking one of the two filter boxes unchecks the other, so at most one bought filter
		// reaches getSendText; unchecking leaves the other as it was.
		checkBoxMarked.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {	
	    	    if (((CheckBox) v).isChecked()) {
	    	    	checkBoxNotMarked.setChecked(false);
	    	    }
	    	}
	    });

	    layout.addView(checkBoxMarked);
	   	 
	    checkBoxNotMarked.setText(context.getString(R.string.menu_send_list_option_send_only_not_marked_items));	 
	    checkBoxNotMarked.setPadding(6 * paddingBig, 0, 0, 0);

	   	checkBoxNotMarked.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {	
	    	    if (((CheckBox) v).isChecked()) {
	    	    	checkBoxMarked.setChecked(false);
	    	    }
	    	}
	    });

	   	layout.addView(checkBoxNotMarked);
	    
		final TextView titleAttribute = new TextView(context);
		titleAttribute.setText(context.getString(R.string.menu_send_list_atributes_show));
		final LinearLayout.LayoutParams paramsAttribute = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		paramsAttribute.setMargins(paddingBig, 2 * paddingBig, paddingBig, paddingBig);
		titleAttribute.setGravity(Gravity.CENTER_VERTICAL);
		titleAttribute.setTextColor(getResources().getColor(R.color.white));
		titleAttribute.setLayoutParams(paramsAttribute);
		layout.addView(titleAttribute);

		// Show item quantity and item name within same layout.
	    final CheckBox checkBoxQuantityAndName = new CheckBox(context);
	    
	    checkBoxQuantityAndName.setText(context.getString(R.string.menu_send_list_option_show_attr_item_name_and_quantity));	 
	    checkBoxQuantityAndName.setPadding(6 * paddingBig, 0, 0, 0);
		// Quantity and name start checked, while price and note start unchecked.
		checkBoxQuantityAndName.setChecked(true);

		checkBoxQuantityAndName.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {	
	    	}
	    });
	   	
	    layout.addView(checkBoxQuantityAndName);
	    
	    // Add option to show item price within details.
	    final CheckBox checkBoxPrice = new CheckBox(context);
	    
	    checkBoxPrice.setText(context.getString(R.string.menu_send_list_option_show_attr_item_price));	 
	    checkBoxPrice.setPadding(6 * paddingBig, 0, 0, 0);

	    checkBoxPrice.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {	
	    	}
	    });
	   	
	    layout.addView(checkBoxPrice);
	    
	    // Add option to add column using item notes.
	    final CheckBox checkBoxNote = new CheckBox(context);
	    
	    checkBoxNote.setText(context.getString(R.string.menu_send_list_option_show_attr_item_note));	 
	    checkBoxNote.setPadding(6 * paddingBig, 0, 0, 0);

	    checkBoxNote.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {	
	    	}
	    });
	   	
	    layout.addView(checkBoxNote);
	    
	    // Send list method title.
		final TextView title = new TextView(context);
		title.setText(context.getString(R.string.menu_send_list_method));
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setLayoutParams(paramsAttribute);
		layout.addView(title);
	    
		final LinearLayout jobsLayout = new LinearLayout(context);
		jobsLayout.setOrientation(LinearLayout.HORIZONTAL);
		jobsLayout.setPadding(padding, padding, padding, padding);
		layout.addView(jobsLayout);

		final LinearLayout.LayoutParams parmJobs = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		
	    // Add SMS button.
		parmJobs.weight = 1;

		final Button smsButton = new Button(context);
		smsButton.setText(context.getString(R.string.button_SMS));
		smsButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
		smsButton.setLayoutParams(parmJobs);

		smsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Send list with information as preset.
			    final String body = getSendText(checkBoxMarked.isChecked(), checkBoxNotMarked.isChecked(),
			    		checkBoxQuantityAndName.isChecked(), checkBoxPrice.isChecked(), checkBoxNote.isChecked());

				final Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", body); 
		        startActivity(sendIntent);

		    	dialog.dismiss();
			}
		});
		jobsLayout.addView(smsButton);
		
	    // Add email button.
		final Button emailButton = new Button(context);
		emailButton.setText(context.getString(R.string.button_Email));
		emailButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
		emailButton.setLayoutParams(parmJobs);

		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Send list with information as preset.
			    final String title = getString(R.string.title_mail_own_list);
			    final String body = getSendText(checkBoxMarked.isChecked(), checkBoxNotMarked.isChecked(),
			    		checkBoxQuantityAndName.isChecked(), checkBoxPrice.isChecked(), checkBoxNote.isChecked());
			    // The email path uses a plain-text ACTION_SEND with a fixed subject resource, so
			    // any app that accepts text can receive it.
			    final Intent sendIntent = new Intent(Intent.ACTION_SEND);         
		        sendIntent.setType("text/plain"); 
		        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		        startActivity(sendIntent);
		        
		    	dialog.dismiss();
			}
		});
		jobsLayout.addView(emailButton);

		// Add close button.
		final Button closeButton = new Button(context);
		closeButton.setText(context.getString(R.string.titlebar_close));
		closeButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
		final LinearLayout.LayoutParams parmJobsButton = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parmJobsButton.setMargins(0, 3 * paddingBig, 0, 0);
		closeButton.setLayoutParams(parmJobsButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(closeButton);
	    dialog.setContentView(scroll);
		
		dialog.show();	
	}
	
	/**
	 * Restart activity.
	 */
	protected void reloadActivity() {
		// Restarts with the unchanged intent, so the current extras and the sort and
		// bought-position preferences are read again in onCreate.
		final Intent intent = getIntent();			
        if (intent.getData() == null) {
        	intent.setData(ListItemUris.CONTENT_URI);
        }
		startActivity(intent);
		finish();
	}
	
	/**
	 * Return shopping listId.
	 * 
	 * @return the list id, or null if the data uri carries none
	 */
	public String getListId() {
		final Intent intent = getIntent();
	    String listId = null;

	    // Returns the second path segment only when it is all digits, for example "42"; any other
	    // value returns null.
	    if (intent.getData() != null && intent.getData().isHierarchical()) {
	    	if (intent.getData().getPathSegments() != null) {
	    		if (intent.getData().getPathSegments().get(1) != null && TextUtils.isDigitsOnly(intent.getData().getPathSegments().get(1))) {
	    			listId = intent.getData().getPathSegments().get(1);
	    		}
	    	}
	    }
	    
	    return listId;
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			// Result of the barcode scanner.
			case 49374:
            if (resultCode != RESULT_CANCELED) 
            {
            	// Only results that were not cancelled are parsed; a null parse result leaves the
            	// input untouched.
            	final BarcodeResult barcodeResult = BarcodeScanner.parseActivityResult(requestCode, resultCode, intent);
            	
            	if (barcodeResult != null) {
	            	uniqueIdent = barcodeResult.getContents();
	            	uniqueIdentType = barcodeResult.getFormatName();
	            	
	            	// QR contents go into the entry field as they are; other formats are looked up
	            	// first in the stored titles and then in the background product lookup.
	            	if (barcodeResult.getFormatName().equalsIgnoreCase("QR_CODE")) {
	        		    setSearchText(uniqueIdent);
	            	} else {
		            	if (!lookupCategoryTitle(uniqueIdent)) {
		            		lookupBarcodeProduct(uniqueIdent);
		            	}
	            	}
            	}
            }
            
            // Set even for cancelled scans.
            barcodeResultReceived = true;
            
			break;

			default:
				break;
		}
	}
	
	/**
	 * Show the title of the active category filter.
	 */
	private void updateFilterTitle() {
		// The title shows only when the filter is active and its name has been recorded by
		// addCategoryMenuItem; until then nothing changes.
		if (categoryFilterActive && categoryNames != null && categoryNames.containsKey(categoryFilterId)) {
			categoryFilterTitle.setText(getString(R.string.showing_only, categoryNames.get(categoryFilterId)));
			categoryFilterTitle.setVisibility(View.VISIBLE);
			((LayerDrawable) categoryFilterTitle.getBackground()).getDrawable(0).setColorFilter(-16422376, PorterDuff.Mode.SRC_ATOP);				
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
	        // The order matters: retained state must be restored before anything reads
	        // retainedState or alternateTitlebarVisible, categoryFilterTitle must be bound before
	        // the filter branch uses it, and initThumbnails must run here because onResume,
	        // onPause and onDestroy call imageLoader without a null check.
	        super.onCreate(icicle);
	        context = this;
	        final Intent intent = getIntent();
	        if (intent.getData() == null) {
	        	intent.setData(ListItemUris.CONTENT_URI);
	        }
	        
	        setContentView(R.layout.shoppinglist_item_activity);	
	        restoreRetainedState();
	        
	        adView = (AdView) findViewById(R.id.adView);
			if (adView != null) {
				adView.setAdListener(new AdViewListener(this));
				ActivityLauncher.setupAdView(adView, this.getApplicationContext(), this); 
				// The ad view starts hidden.
				adView.setVisibility(View.GONE);
			}
			
			addButton = (ImageButton) findViewById(R.id.title_button_add);
			addButton.setOnClickListener(addItemClickListener);
					
			quickButton = (ImageButton) findViewById(R.id.title_button_quick);
			quickButton.setOnClickListener(quickClickListener);
			
			homeButton = (ImageButton) findViewById(R.id.title_button_home);
			homeButton.setOnClickListener(homeClickListener);
			
			categoryFilterTitle = (TextView) findViewById(R.id.categoryFilterTitle);
			
			saveButton = (Button) findViewById(R.id.title_save_button);
			saveButton.setOnClickListener(saveClickListener);
			
			cancelButton = (Button) findViewById(R.id.title_cancel_button);
			cancelButton.setOnClickListener(cancelClickListener);
			
			itemNameInput = (AutoCompleteTextView) findViewById(R.id.itemName_from_at);
			setupItemNameInput();

	        barcodeButton = (ImageButton) findViewById(R.id.barcode_button);
	        barcodeButton.setOnClickListener(barcodeClickListener);
	        
	        pushDownOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
	        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
	        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down_and_back_up);

	        if (intent.getExtras() != null) {
				// Only the first key found in this order sets sortType; applySortOption leaves
				// just one of them on the intent.
				if (intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortAlphabeticaly")) {
					sortType = 2;
				} else if (intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortCategory")) {
	        		sortType = 3;
				} else if (intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortCategoryOrder")) {
		        	sortType = 0;
				} else if (intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortNewOnTop")) {
	        		sortType = 1;
				} 
	        }

	        preferences = getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

	        // Both flags shape the sort order below; when both are true the bought-on-bottom order
	        // is used.
	        final boolean itemsBoughtOnBottom = preferences.getBoolean("checkbox_preference_items_bought_on_bottom_of_list", false);  
	        final boolean itemsBoughtOnTop = preferences.getBoolean("checkbox_preference_items_bought_on_top_of_list", false); 

	        String sortOrder = null;
	        
	        if (sortType == 12341) {
	        	sortType = getSortPreference();
	        }

			// Each sort type has three variants: bought rows first by SLIBOUGHT DESC, bought rows
			// last by SLIBOUGHT ASC, or no bought grouping. Example: category name with
			// bought-on-bottom gives "listitems.SLIBOUGHT ASC, CTITLE ASC,
			// UPPER(listitems.SLITITLE) ASC". Any sortType other than 0, 2 or 3 sorts by creation
			// date, newest first.
			if (sortType == 2) {
				// Sorting by item name.
				if (itemsBoughtOnBottom) {
					sortOrder = "listitems.SLIBOUGHT ASC, UPPER(listitems.SLITITLE) ASC";
				} else {
					if (itemsBoughtOnTop) {
						sortOrder = "listitems.SLIBOUGHT DESC, UPPER(listitems.SLITITLE) ASC";
					} else {
						sortOrder = "UPPER(listitems.SLITITLE) ASC";
					}	
				}
			} else if (sortType == 3) {
				// Sorting by category name.
				if (itemsBoughtOnBottom) {
					sortOrder = "listitems.SLIBOUGHT ASC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
				} else {
					if (itemsBoughtOnTop) {
						sortOrder = "listitems.SLIBOUGHT DESC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
					} else {
						sortOrder = "CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
					}				
				}
			} else if (sortType == 0) {
				// Sorting by category order.
				if (itemsBoughtOnBottom) {
					sortOrder = "listitems.SLIBOUGHT ASC, CORDER ASC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
				} else {
					if (itemsBoughtOnTop) {
						sortOrder = "listitems.SLIBOUGHT DESC, CORDER ASC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
					} else {
						sortOrder = "CORDER ASC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
					}				
				}
			} else {
				// Sorting by date created.
				if (itemsBoughtOnBottom) {
					sortOrder = "listitems.SLIBOUGHT ASC, listitems.SLICREATED DESC";
				} else {
					if (itemsBoughtOnTop) {
						sortOrder = "listitems.SLIBOUGHT DESC, listitems.SLICREATED DESC";
					} else {
						sortOrder = "listitems.SLICREATED DESC";
					}
				}
			}
	        
	        String selection = null;
	        String[] selectionArgs = null;
	        
	        // A filter extra of 0 counts as no filter, so restarting with id 0 shows every item
	        // and clears the filter title.
	        if (intent.getExtras() != null && intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.filterByCategory")
	        		&& intent.getExtras().getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0) != 0) {
        		categoryFilterActive = true;
        		categoryFilterId = intent.getExtras().getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0);
        		selection = "SLICATEGORY_ID = ?";
        		selectionArgs = new String[] { String.valueOf(intent.getExtras().getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0)) };
	        } else {
				categoryFilterTitle.setText(null);
	        	categoryFilterActive = false;
	        	categoryFilterId = 0;
	        	selection = null;
	        }
	        
	        // managedQuery ties the cursor to the activity's lifecycle; the chosen sort order is
	        // also stored in the field.
	        itemsCursor = managedQuery(getIntent().getData(), itemColumns, selection, selectionArgs, sortOrder);
	        this.sortOrder = sortOrder;
	        
	        // Maps item rows from the database to views.
	        itemAdapter = new ShoppingListItemAdapter(this, itemsCursor);
	        setListAdapter(itemAdapter);
	        
	        final int itemCount = itemsCursor.getCount();
	        
	        // Empty and unfiltered: the pointing arrow is shown. Empty and filtered: only a toast.
	        // Not empty: the arrow is hidden.
	        if (itemCount == 0) {
	        	if (categoryFilterActive) {
	        		Toast.makeText(getBaseContext(), getString(R.string.toastForNoItems_inSelectedCategory, "Baby"), Toast.LENGTH_LONG).show();
	        	} else {
		        	setPointingArrowVisible(false);
	        	}
	        } else {
	        	setPointingArrowVisible(true);
	        }
	        
	        createActionMenu();
	        ScanResultHelper.init(this);
	        initThumbnails();
	        colorGreen = context.getResources().getColor(R.color.green_holo_dark);
	        colorYellow = context.getResources().getColor(R.color.yellow_holo);
	        colorRed = context.getResources().getColor(R.color.red_holo_bright);
	        colorWhite = context.getResources().getColor(R.color.white_holo);
	        
	        // Bind onCreate View objects
	        bindTitleViews();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {  
		AlertDialog dialog = null;  
	    	    	    
	    // For the send and sort ids this builds and shows a custom dialog and returns null. For
	    // the barcode id it returns an AlertDialog that the activity manages, so later showDialog
	    // calls can reuse the same instance and any text left in its prompt.
	    switch (id) {  
		    case SEND_DIALOG: 	    
		    	showSendDialog();
		    	break;
		    	
		    case DIALOG_SORT: 
				showSortDialog();
	        	break;
	        	
		    case BARCODE_NO_MATCH_FOUND:
	         	final LayoutInflater mInflater = LayoutInflater.from(this);
		        final View dataWarning = mInflater.inflate(R.layout.dialog_no_barcode_data, null);
				
		        dialog = new AlertDialog.Builder(this)
		        	.setIcon(R.drawable.alert_dialog_icon)
			    	.setTitle(R.string.no_barcode_title)
			    	.setView(dataWarning)
		    		.setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int whichButton) { 
				        	// The trimmed prompt text is stored only when non-empty; an empty
				        	// confirm stores nothing.
				        	final String title = ((TextView) dataWarning.findViewById(R.id.textAlertDialogPrompt)).getText().toString().trim();
				    		if (!TextUtils.isEmpty(title)) {
				    			insertCategoryAndSelect(title);
				    		}
				    	}
				    })
				    .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
				    	}
		        	})
		        	.create();
				break;

		    default:
		    	break;
	    } 
	     
	    return dialog;  
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);

	    // The ids 2, 3, 5, 6, 7 and 8 added here are the ones matched in onOptionsItemSelected.
	    menu.add(0, 2, 0, R.string.menu_insert_item).setShortcut('3', 'a').setIcon(android.R.drawable.ic_menu_add);
	    
    	final Intent intent = new Intent(null, getIntent().getData());
    	intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
    	// Adds options from other activities that declare an alternative action for this list's
    	// data URI.
    	menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, ShoppingListItemsListActivity.class), null, intent, 0, null);

        // Preference menu
        menu.add(0, 3, 0, R.string.menu_preferences).setIcon(android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('p');
        menu.add(0, 5, 0, R.string.menu_share).setIcon(R.drawable.menu_share).setAlphabeticShortcut('s');
        menu.add(0, 6, 0, R.string.menu_sort).setIcon(R.drawable.ic_action_sort_1).setAlphabeticShortcut('n');
        menu.add(0, 7, 0, R.string.menu_delete_bought_items_from_list).setIcon(R.drawable.menu_delete_bought).setAlphabeticShortcut('b');
        menu.add(0, 8, 0, R.string.menu_dashboard).setIcon(R.drawable.ic_action_tablet).setAlphabeticShortcut('d');
	    
	    return true;
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Closes the image cache opened in initThumbnails.
		imageLoader.closeCache();
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row id is appended to the list's data URI to address the tapped item.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
		final String action = getIntent().getAction();
		
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            // The caller is waiting for a selected item, so return it now.
            setResult(RESULT_OK, (new Intent()).setData(uri));
            finish();
        } else {
        	// Launch activity to view/edit the currently selected item
            startActivity(new Intent(Intent.ACTION_EDIT, uri));
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	    // Only the insert option returns true directly; all others fall through to the superclass
	    // result after acting.
	    switch (item.getItemId()) {
		    case 2:
		    	startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
		    	return true;
		        
		    case 8:
	        	ActivityLauncher.startDashboard(this);
	        	break;
		    	
	        case 3:
	        	startActivity(new Intent(this, EditPreferences.class));
	            break;
	            
	        case 5:
	        	showDialog(SEND_DIALOG);
	        	break;
	        		        
	        case 6:
	        	showSortDialog();
	  	        break;
	            
	        case 7:
	        	showDeleteBoughtDialog();
	  	        break;

	        default:
	        	break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		// Loader tasks may end early while paused, and the cache is written out; onResume turns
		// early exit off again.
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	
	    // Alternative actions for the selected item are offered only when the list has rows;
	    // otherwise the group is removed.
	    final boolean haveItems = getListAdapter().getCount() > 0;
	    
	    if (haveItems) {
	    	final Uri uri = ContentUris.withAppendedId(getIntent().getData(), getSelectedItemId());
	        final Intent[] specifics = { new Intent(Intent.ACTION_EDIT, uri) };
	        final MenuItem[] items = { null };
	        final Intent intent = new Intent(null, uri);
	        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

	        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);
	        
	        if (items[0] != null) {
	            // Sets the item shortcut for trackball users.
	            items[0].setShortcut('1', 'e');
	        }
	    } else {
	        menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
	    }
	
	    return true;
	}
	
	@Override
	protected void onResume() {
        // Reapplies everything that preferences or other screens may have changed while paused:
        // the barcode button, price multiplication, the entry bar, totals, the adapter, category
        // names, sync state, the arrow and smart parsing.
        super.onResume();
        if (adView != null) {
			adView.resume();
        }
        imageLoader.setExitTasksEarly(false);
        ActivityLauncher.applyPreferences(preferences, this);   
        if (preferences.getBoolean("checkbox_preference_feature_barcode", true)) {
			barcodeButton.setVisibility(View.VISIBLE);
		} else {
			barcodeButton.setVisibility(View.GONE);
        }
		
		// Read before reloadItemTotals, whose background computeSubtotals unboxes this value.
		multiplyPriceWithQuantity = preferences.getBoolean("checkbox_preference_price_multiply_with_quantity", true);
		// Restores the entry bar state kept in alternateTitlebarVisible, including after a
		// configuration change.
		setAlternateTitlebarVisible(alternateTitlebarVisible);
		reloadItemTotals();
		itemAdapter.refresh();
		// The map is cleared but kept, so addCategoryMenuItem can collect the names again for the
		// current data.
		if (categoryNames != null) {
			categoryNames.clear();
		}
		if (actionMenu != null) {
			actionMenu.f();
		}
		loadSyncState();
		
		// The arrow shows only for an empty, unfiltered list; a filtered empty list leaves it as
		// it was.
		if (itemsCursor != null && itemsCursor.getCount() == 0) {
	    	if (!categoryFilterActive) {
	    		setPointingArrowVisible(false);
	    	}
		} else {
	    	setPointingArrowVisible(true);
		}    
		
		smartParseEnabled = preferences.getBoolean("checkbox_preference_feature_smart_parse", true);
    }
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detach the sync receiver before handing the state over.
        retainedState.receiver.clearReceiver();

        // Keeps the entry bar state and the last scan's data for the recreated activity, which
        // restoreRetainedState reads back.
        retainedState.savedState = new RetainedState(alternateTitlebarVisible, uniqueIdentType, uniqueIdent);

        return retainedState;
	}

	/** Shows the quick action grid for the given view. */
	public void onShowGrid(View view) {
		actionMenu.a(view);
	}

	@Override
	public void onStart() {
	    // The analytics session opened here is closed in onStop.
	    super.onStart();

	    // starting session
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Create action menu.
	 */
	final void createActionMenu() {
		// Replaces any earlier menu object with a new one, adds six r instances built from an
		// icon, a label resource and a number, then attaches actionMenuListener.
		actionMenu = new l(this);
		
		actionMenu.a(new r(this, R.drawable.ic_action_flash, R.string.menu_quick_entry, 123));
        actionMenu.a(new r(this, R.drawable.ic_action_reload_dark, R.string.menu_sync_now, 127));
        actionMenu.a(new r(this, R.drawable.ic_action_exit, R.string.menu_delete_bought_items_from_list, 124));
        actionMenu.a(new r(this, R.drawable.ic_action_sort_1_dark, R.string.menu_sort, 128));
        actionMenu.a(new r(this, R.drawable.ic_action_share_dark, R.string.menu_send, 129));
        actionMenu.a(new r(this, R.drawable.ic_action_import_black, R.string.menu_unbuy_all_items_on_list, 130));
	
		actionMenu.a(actionMenuListener);
	}
	
	/**
	 * Create/show dialog to change the sorting of the items.
	 */
	final void showSortDialog() {
		// Radio buttons apply a sort at once and restart the activity. The two bought-position
		// checkboxes write preferences immediately, but those take effect only after a restart,
		// which Close triggers.
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, metrics);
       	final int paddingSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, metrics);
       	final int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, metrics);
	    final Dialog dialog;
	    
       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
       		dialog = new Dialog(context, R.style.Themed_Dialog);
       	} else {
       		dialog = new Dialog(context, R.style.Themed_Dialog_2);	 
       	}
       	
       	// One editor is shared by both checkbox listeners; each click commits its changes.
       	final SharedPreferences.Editor editor = preferences.edit();

       	dialog.setTitle(context.getString(R.string.title_sort_by));
       	
   		final ScrollView scroll = new ScrollView(context);
   		final LinearLayout layout = new LinearLayout(context);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.setPadding(padding, padding, padding, padding);
    	scroll.addView(layout);
    	
    	final RadioGroup sortGroup = new RadioGroup(context);
    	sortGroup.setOrientation(LinearLayout.VERTICAL);
    	sortGroup.setPadding(padding, padding, padding, padding);
    	layout.addView(sortGroup);
    	
    	final RadioButton categoryOrderButton = new RadioButton(context);
    	categoryOrderButton.setText(context.getString(R.string.menu_sort_by_category_order));
		final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		categoryOrderButton.setPadding(6 * paddingSmall, 0, 0, 0);
		categoryOrderButton.setLayoutParams(parms);
		// The current sortType decides which radio button starts checked.
		categoryOrderButton.setChecked(sortType == 0);
		categoryOrderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed first because applySortOption finishes this activity.
				dialog.dismiss();
				applySortOption(0);
			}
		});
		sortGroup.addView(categoryOrderButton);
		
		final RadioButton dateCreatedButton = new RadioButton(context);
		dateCreatedButton.setText(context.getString(R.string.menu_sort_by_date_created));
		dateCreatedButton.setPadding(6 * paddingSmall, 0, 0, 0);
		dateCreatedButton.setLayoutParams(parms);
		dateCreatedButton.setChecked(1 == sortType);
		dateCreatedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				applySortOption(1);
			}
		});
		sortGroup.addView(dateCreatedButton);
		
		final RadioButton itemNameButton = new RadioButton(context);
		itemNameButton.setText(context.getString(R.string.menu_sort_by_item_name));
		itemNameButton.setPadding(6 * paddingSmall, 0, 0, 0);
		itemNameButton.setLayoutParams(parms);
		itemNameButton.setChecked(2 == sortType);
		itemNameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				applySortOption(2);
			}
		});
		sortGroup.addView(itemNameButton);
		
		final RadioButton categoryNameButton = new RadioButton(context);
		categoryNameButton.setText(context.getString(R.string.menu_sort_by_category_name));
		categoryNameButton.setPadding(6 * paddingSmall, 0, 0, 0);
		categoryNameButton.setLayoutParams(parms);
		categoryNameButton.setChecked(3 == sortType);
		categoryNameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				applySortOption(3);
			}
		});
		sortGroup.addView(categoryNameButton);
		
		final TextView markedTitle = new TextView(context);
		markedTitle.setText(context.getString(R.string.change_sorting_for_items_dialog_marked_items_move_to));
		markedTitle.setTextColor(getResources().getColor(R.color.blue_holo_light));
		markedTitle.setTextSize(getResources().getDimension(R.dimen.text_size_dialog_subtitle));
		markedTitle.setGravity(Gravity.LEFT);
		markedTitle.setPadding(2 * paddingSmall, paddingSmall, 0, paddingSmall);
		layout.addView(markedTitle);
		
		final View divider = new View(context);
		divider.setBackgroundColor(getResources().getColor(R.color.blue_holo_light));
		divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight));
		layout.addView(divider);
		
		final RadioGroup markedGroup = new RadioGroup(context);
		markedGroup.setOrientation(LinearLayout.VERTICAL);
		markedGroup.setPadding(padding, padding, padding, padding);
		layout.addView(markedGroup);
		
		final CheckBox checkBoxBottom = new CheckBox(context);
		final CheckBox checkBoxTop = new CheckBox(context);
		
		checkBoxBottom.setText(context.getString(R.string.change_sorting_for_items_dialog_marked_items_move_to_bottom));
		checkBoxBottom.setPadding(6 * paddingSmall, 0, 0, 0);
		checkBoxBottom.setLayoutParams(parms);
		checkBoxBottom.setChecked(preferences.getBoolean("checkbox_preference_items_bought_on_bottom_of_list", false));
		// Checking the box unchecks the other one, and both keys are written, so the stored pair
		// never holds two true values. Example: with top checked, checking bottom stores bottom
		// true and top false.
		checkBoxBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final boolean checked = ((CheckBox) v).isChecked();
				if (checked) {
					checkBoxTop.setChecked(false);
				}
				editor.putBoolean("checkbox_preference_items_bought_on_bottom_of_list", checked);
				editor.putBoolean("checkbox_preference_items_bought_on_top_of_list", checkBoxTop.isChecked());
				editor.commit();
			}
		});
		markedGroup.addView(checkBoxBottom);
		
		checkBoxTop.setText(context.getString(R.string.change_sorting_for_items_dialog_marked_items_move_to_top));
		checkBoxTop.setPadding(6 * paddingSmall, 0, 0, 0);
		checkBoxTop.setLayoutParams(parms);
		checkBoxTop.setChecked(preferences.getBoolean("checkbox_preference_items_bought_on_top_of_list", false));
		checkBoxTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final boolean checked = ((CheckBox) v).isChecked();
				if (checked) {
					checkBoxBottom.setChecked(false);
				}
				editor.putBoolean("checkbox_preference_items_bought_on_top_of_list", checked);
				editor.putBoolean("checkbox_preference_items_bought_on_bottom_of_list", checkBoxBottom.isChecked());
				editor.commit();
			}
		});
		markedGroup.addView(checkBoxTop);
		
		final Button closeButton = new Button(context);
		closeButton.setText(context.getString(R.string.titlebar_close));
		closeButton.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		// Closing always restarts the activity so changed bought-position settings are applied to
		// the query.
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				reloadActivity();
			}
		});
		layout.addView(closeButton);
		
	    dialog.setContentView(scroll);
		
		dialog.show();
	}
	
	/**
	 * Delete all bought items of the current list.
	 */
	final void deleteBoughtItems() {
		// Deletes the current list's rows whose SLIBOUGHT equals '1', then recomputes totals in
		// the background.
		getContentResolver().delete(ListsContract.buildItemsUri(Integer.valueOf(getIntent().getData().getPathSegments().get(1)).intValue()), " SLIBOUGHT = '1' ", null);
		Toast.makeText(this, getResources().getString(R.string.message_items_bought_are_deleted), Toast.LENGTH_SHORT).show();
		reloadItemTotals();
	}
	
	/**
	 * Create/show dialog to for unbuying all items on the list.
	 */
	final void showUnbuyAllDialog() {
		final Intent intent = getIntent();
		
		// The dialog opens only when the data URI carries a numeric second segment; otherwise
		// nothing happens.
		if (intent != null && intent.getData() != null && !intent.getData().getPathSegments().isEmpty() && TextUtils.isDigitsOnly(intent.getData().getPathSegments().get(1))) {
			final long id = Long.parseLong(intent.getData().getPathSegments().get(1));
			
			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, metrics);
	       	final int paddingSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, metrics);
		    final Dialog dialog;
		    
	       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	       		dialog = new Dialog(context, R.style.Themed_Dialog);
	       	} else {
	       		dialog = new Dialog(context, R.style.Themed_Dialog_2);	 
	       	}

	       	dialog.setTitle(context.getString(R.string.menu_unbuy_all_items_on_list));
	       	
	   		final ScrollView scroll = new ScrollView(context);
	   		final LinearLayout layout = new LinearLayout(context);
	    	layout.setOrientation(LinearLayout.VERTICAL);
	    	layout.setPadding(padding, padding, padding, padding);
	    	scroll.addView(layout);

			final TextView info = new TextView(context);
			info.setText(context.getString(R.string.menu_unbuy_all_items_on_list_details));
			final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			parms.setMargins(paddingSmall, paddingSmall, paddingSmall, 4 * paddingSmall);
			info.setGravity(Gravity.CENTER_VERTICAL);
			info.setTextColor(getResources().getColor(R.color.white));
			info.setLayoutParams(parms);
			layout.addView(info);

			final LinearLayout jobsLayout = new LinearLayout(context);
			jobsLayout.setOrientation(LinearLayout.HORIZONTAL);
			jobsLayout.setPadding(padding, padding, padding, padding);
			layout.addView(jobsLayout);

			final LinearLayout.LayoutParams parmJobs = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			parmJobs.weight = 1;

			final Button cancel = new Button(context);
			cancel.setText(context.getString(R.string.negative));
			cancel.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
			cancel.setLayoutParams(parmJobs);

			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			jobsLayout.addView(cancel);

			final Button affirmativeButton = new Button(context);
			affirmativeButton.setText(context.getString(R.string.affirmative));
			affirmativeButton.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
			affirmativeButton.setLayoutParams(parmJobs);

			affirmativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final ContentValues values = new ContentValues();
					// Every row of the list is set to not bought and given a new modified time,
					// then totals are recomputed.
					values.put("SLIBOUGHT", 0);
					values.put("SLIMODIFIED", System.currentTimeMillis());

					getContentResolver().update(ListsContract.buildItemsUri((int) id), values, null, null); 
					
					reloadItemTotals();
			    	dialog.dismiss();
				}
			});
			jobsLayout.addView(affirmativeButton);
			
		    dialog.setContentView(scroll);
			
			dialog.show();
		}
	}
	
	/**
	 * Create/show dialog to delete bought items.
	 */
	final void showDeleteBoughtDialog() {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, metrics);
       	final int paddingSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, metrics);
	    final Dialog dialog;
	    
       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
       		dialog = new Dialog(context, R.style.Themed_Dialog);
       	} else {
       		dialog = new Dialog(context, R.style.Themed_Dialog_2);	 
       	}

       	dialog.setTitle(context.getString(R.string.menu_delete_bought_items_from_list));
       	
   		final ScrollView scroll = new ScrollView(context);
   		final LinearLayout layout = new LinearLayout(context);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.setPadding(padding, padding, padding, padding);
    	scroll.addView(layout);

		final TextView info = new TextView(context);
		info.setText(context.getString(R.string.menu_delete_bought_items_from_list_details));
		final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		parms.setMargins(paddingSmall, paddingSmall, paddingSmall, 4 * paddingSmall);
		info.setGravity(Gravity.CENTER_VERTICAL);
		info.setTextColor(getResources().getColor(R.color.white));
		info.setLayoutParams(parms);
		layout.addView(info);

		final LinearLayout jobsLayout = new LinearLayout(context);
		jobsLayout.setOrientation(LinearLayout.HORIZONTAL);
		jobsLayout.setPadding(padding, padding, padding, padding);
		layout.addView(jobsLayout);

		final LinearLayout.LayoutParams parmJobs = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		parmJobs.weight = 1;

		final Button cancel = new Button(context);
		cancel.setText(context.getString(R.string.negative));
		cancel.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		cancel.setLayoutParams(parmJobs);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		jobsLayout.addView(cancel);

		final Button affirmativeButton = new Button(context);
		affirmativeButton.setText(context.getString(R.string.affirmative));
		affirmativeButton.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		affirmativeButton.setLayoutParams(parmJobs);

		affirmativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteBoughtItems();
		    	dialog.dismiss();
			}
		});
		jobsLayout.addView(affirmativeButton);
		
	    dialog.setContentView(scroll);
		
		dialog.show();
	}
	
	/**
	 * Get sort preferences.
	 */
	private int getSortPreference() {
		// Without a stored value the sort is 1, by date created.
		return preferences.getInt("pref_sortTypeForListItems", 1);
	}
	
	/**
	 * start manual synchronization.
	 */
	final void startSync() {
		// The progress dialog stays up until onReceiveResult reports a finish or an error.
		progressDialog = ProgressDialog.show(this, getString(R.string.progress_bar_synchronization), getString(R.string.progress_bar_synchronization_message), true, false);
		final Intent intent = new Intent(Intent.ACTION_SYNC, null, context, SyncService.class);
		// The receiver from retainedState is passed, so results still arrive after a configuration
		// change has reattached it to the new activity.
		intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", retainedState.receiver);
		// Do not show notifications for manual sync.
		intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true);
		startService(intent);
	}
	
	/**
	 * Dismiss the progress dialog and refresh the list once no sync is running.
	 */
	private void refreshAfterSync() {
		// Acts only when no sync is running: it closes the progress dialog and reloads the adapter
		// and cursor. A running report changes nothing.
		if (!retainedState.syncing) {
			dismissProgressDialog();
			itemAdapter.refresh();
			itemsCursor.requery();
		}
	}

	/**
	 * Load last sync state in the background.
	 */
	private void loadSyncState() {
		// Each call starts a new background task.
		new LoadLastSyncTask(this).execute(new Void[0]);
	}

	final void dismissProgressDialog() {
		// The IllegalArgumentException is swallowed for a dialog whose window is no longer
		// attached; the field is cleared only after a successful dismiss.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (final IllegalArgumentException e) {
			// Do nothing.
		}
	}

	/** Loads the totals in the background and shows them afterwards. */
	private class UpdateTotalsTask extends AsyncTask<Void, Void, ItemTotals> {
		@Override
		protected ItemTotals doInBackground(Void... params) {
			// The totals queries run off the UI thread.
			return (loadItemTotals());
		}

		@Override
		protected void onPostExecute(final ItemTotals result) {
			// Views are updated on the UI thread once the totals are ready.
			showSubtotals(result);
		}
	}
	
	public void reloadItemTotals() {
		// Each call starts a separate task; results are shown in the order the tasks finish.
		new UpdateTotalsTask().execute(new Void[0]);
	}

	/**
	 * Sets up the item name field and its listeners.
	 */
  	private void setupItemNameInput() {
  		final ItemNameAdapter adapter = new ItemNameAdapter(this, null);
  		// The item-name field gets suggestions from ItemNameAdapter, and choosing one is handled
  		// by ItemNameClickListener.
  		itemNameInput.setAdapter(adapter);
  		itemNameInput.setOnItemClickListener(new ItemNameClickListener(this));
  	}

  	final void showSearchBar() {
		// Unlike setAlternateTitlebarVisible, this also records the state in
		// alternateTitlebarVisible, so onResume and the retained state keep the bar open.
		final RelativeLayout alternateTitlebar = (RelativeLayout) findViewById(R.id.alternate_titlebar);
		alternateTitlebar.setVisibility(View.VISIBLE);
			
		if (itemNameInput != null) {
  			itemNameInput.requestFocus();
	        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(itemNameInput, InputMethodManager.SHOW_IMPLICIT);
		}
		alternateTitlebarVisible = true;
		setAlternateTitlebarVisible(true);
	}
  	
    private void bindTitleViews() {
  		titleSubtext1 = (TextView) findViewById(R.id.title_subtext_1);
  		titleText = (TextView) findViewById(R.id.title_text);
    }
  	
	private void initThumbnails() {
	  	// The thumbnail size in pixels is passed to ImageLoader, and a cache named "thumbs" is
	  	// attached to it.
	  	thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
	  	thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
	
		// Initialize image cache
		final ImageCache2 imageCache = new ImageCache2(this, "thumbs");
		imageCache.setMemCachePercent(this, 0.25f);
		// Initialize image fetcher and worker
		imageLoader = new ImageLoader(this, thumbnailSize);
		imageLoader.setLoadingImage(android.R.drawable.ic_menu_camera);
		imageLoader.addImageCache(this, imageCache);
		
		// The scroll listener is set on the list view here, next to the loader it works with.
		getListView().setOnScrollListener(new ThumbnailScrollListener(this));
	}
	
	private void restoreRetainedState() {
		// Reattach the sync receiver after a configuration change.
		retainedState = (Entry) getLastNonConfigurationInstance();
		final boolean connect = retainedState != null;

		if (connect) {
			retainedState.receiver.setReceiver(this);
		} else {
			retainedState = new Entry();
			retainedState.receiver.setReceiver(this);
		}

		if (connect) {
			final RetainedState saved = ((Entry) getLastNonConfigurationInstance()).savedState;
			if (saved != null) {
				alternateTitlebarVisible = saved.isAlternateTitlebarVisible();
				uniqueIdent = saved.getUniqueIdent();
				uniqueIdentType = saved.getUniqueIdentType();
			}
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Sync status codes: 1 marks a running sync, 2 an error whose message comes from the
		// EXTRA_TEXT value, and 3 a finished sync. Codes 2 and 3 clear the flag so
		// refreshAfterSync closes the dialog and reloads the list.
		switch (resultCode) {
			case 1: {
				retainedState.syncing = true;
				refreshAfterSync();
				break;
			}

			case 2: {
				retainedState.syncing = false;
				refreshAfterSync();
				Toast.makeText(this, getString(R.string.toast_sync_error, resultData.getString(Intent.EXTRA_TEXT)), Toast.LENGTH_LONG).show();
				break;
			}

			case 3: {
				retainedState.syncing = false;
				refreshAfterSync();
				break;
			}

			default:
				break;
		}
	}
}
