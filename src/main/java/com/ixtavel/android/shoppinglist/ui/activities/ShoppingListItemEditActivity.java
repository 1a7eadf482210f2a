package com.ixtavel.android.shoppinglist.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import base.BaseActivity;
import base.CategorySelectedListener;
import app.productui.DismissClickListener;
import base.UnitTypeSelectedListener;
import app.data.BarcodesContract;
import app.data.CategoriesContract;
import app.data.MediaContract;
import app.data.UnitTypesContract;
import app.db.AppUtils;
import app.db.PicturePagerHost;
import app.db.ShoppingDb;
import app.db.SuggestionAdapter;
import app.dialogs.AddNotRecognizedBarcodeDialog;
import app.dialogs.PictureDialogFragment;
import app.dialogs.ImageDialogFragment;
import helpers.ListsHelper;
import helpers.ResponseCallback;
import image.loader.ImageCache;
import image.loader.ImageFetcher;
import image.loader.ImageLoadTask;
import image.loader.ImageLoader;
import images.ImageUtils;
import app.shoppinglist.ui.ItemViewHolder;
import app.ads.ItemDraft;
import app.ads.MediaDataStore;
import app.ads.MediaItem;
import model.BarcodeAdapterState;
import app.ads.ListSummary;
import app.lists.ui.ScaledPageAdapter;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.views.ItemPicturePagerContainer;
import com.google.android.material.snackbar.Snackbar;

public class ShoppingListItemEditActivity extends BaseActivity 
implements CompoundButton.OnCheckedChangeListener, ImageLoader, ResponseCallback, PicturePagerHost {

	public static final String	LOG_TAG						= "ShoppingListItem - Edit";

	private static final int	MODE_EDIT					= 0;				// Standard mode
	private static final int	MODE_INSERT					= 1;				// Called with ACTION_INSERT intent

	private static final int	MENU_REVERT					= Menu.FIRST;		// Revert to previous state - from options menu
	private static final int	MENU_DISCARD				= Menu.FIRST + 1;	// Discard effect on item list - from options menu
	private static final int	MENU_DELETE					= Menu.FIRST + 2;	// Delete item from shopping list - from options menu
	private static final int	MENU_PREFERENCES			= Menu.FIRST + 3;	// Open the preferences - from options menu
	private static final int	MENU_DASHBOARD				= Menu.FIRST + 4;	// Dashboard entry - from options menu

	/**
	 * Also used as a request code in onActivityResult, where the returned intent action carries
	 * the uri of the barcode row.
	 */
	public static final int		dialogBarcodeInsert			= 325;				// Show dialog with which we can enter the name of a new barcode, because it was not found in DB
	public static final int		dialogCameraPicturePick		= 13;				// Show dialog with which we can pick a picture either by taking a photo with the camera or from the albums

	private final static int	REQUEST_MAKE_PHOTO			= 65;				// Shows that a photo was taken with the camera 
	private final static int	REQUEST_PICK_PHOTO			= 66;				// Calls the Android OS "Documents UI"
	/**
	 * Matched in onActivityResult to route the scanner result; the value must not clash with the
	 * other request codes.
	 */
	private final static int	REQUEST_SCAN_BARCODE		= IntentIntegrator.REQUEST_CODE;			// Result of the barcode scanner

	/**
	 * onResume reads this cursor by column position (1 title, 2 quantity, 3 list title, 4 unit
	 * type index, 6 bought, 7 price, 8 category id, 9 coupon, 10 category index, 11 unit type id,
	 * 14 list id, 15 note), so reordering or inserting columns shifts those reads.
	 */
	public final static String[] ITEM_PROJECTION =
			new String[] {
				"_id",
				"SLITITLE",
				"SLIQUANTITY",
				"SLTITLE",
				"SLIUNITTYPE",
				"SLIPICTUREURI",
				"SLIBOUGHT",
				"SLIPRICE",
				"SLICATEGORY_ID",
				"SLICOUPON",
				"SLICATEGORY_INDEX",
				"SLIUNITTYPE_ID",
				"SLIBOUGHTDATE",
				"UTTITLE",
				"SLISHOPPING_LIST_ID",
				"SLINOTE",
		};

	/**
	 * SimpleCursorAdapter needs the "_id" column; selectCategory also matches ids against column 0
	 * and the spinner shows "CTITLE".
	 */
	public final static String[] CATEGORY_PROJECTION =
			new String[] {
				"_id",
				"CTITLE",
				"CCOLOR",
		};

	/**
	 * As with categories, "_id" must stay at position 0, because selectUnitType compares column 0
	 * with the wanted unit type id.
	 */
	public final static String[] UNIT_PROJECTION =
		new String[] {
			"_id",
			"UTTITLE",
			"UTCOLOR"
	};

	/**
	 * loadPictures reads the title from position 3 and the uri from position 4, so these two must
	 * not move.
	 */
	public final static String[] MEDIA_PROJECTION =
			new String[] {
				"_id",
				"MEDCREATED",
				"MEDMODIFIED",
				"MEDTITLE",
				"MEDURI",
				"MEDSHOPPING_LIST_ITEM_ID",
				"MEDSHOPPING_LIST_ITEM_SUGGESTION_ID",
				"MEDTYPE",
		};

	public ItemPicturePagerContainer	itemPicturePager;
	public ViewPager 					pictureViewPager;
	public ScaledPageAdapter 			pictureAdapter;

	/** Holds the pictures of the item */
	public MediaDataStore mediaStoreState = new MediaDataStore();
	
	public int					mode;
	public Uri					itemUri;

	public Cursor				itemCursor;

	public AutoCompleteTextView	itemNameField;
	public EditText			quantityField;
	public EditText			priceField;
	public EditText			noteField;
	public TextView			listNameView;
	public String				originalContent;
	public ImageButton			deleteButton;
	public ImageButton			barcodeButton;
	public ImageButton			smartParseButton;
	public ImageView			pictureView;

	public Uri pictureUri; 		// URI of the picture to add to the shopping list item
	public int categoryId;	// ID of selected category
	public int categoryIndex;
	public int unitTypeId;	// ID of selected unit type
	public int unitTypeIndex;

	public Spinner unitSpinner;
	public Spinner categorySpinner;
	public CheckBox boughtCheckBox;
	public CheckBox couponCheckBox;
	public ImageView boughtImage;
	public ImageView couponImage;
	
	public ImageFetcher imageLoader;

	public SharedPreferences preferences;

	/** Indicates if an ItemEditor/View attribute has been set by a barcode scan result */
	public Boolean nameSetByScan;

	public View categoryIcon;

	public Cursor categoryCursor;

	public Cursor unitCursor;

	/** Bought state of the item as loaded from the database */
	public boolean wasBought = false;

	public String barcodeId;

	/** Stores what type of barcode was found as scan result */
	public String barcodeType;

	/** Set when a scanned barcode was not found, so the dialog to name it is shown on resume */
	public boolean pendingBarcodeDialog = false;

	/** with this the members of this activity are accessible also in anonymous classes.
	 * <code>ShoppingListItemEditActivity.this</code> is actually also possible since this object isn't static */
	public ShoppingListItemEditActivity self;

	/** View which shows when the item is also on other shopping lists */
	public TextView listsIndicator = null;

	/** Main view of the activity, used to show Toasts/Snackbars */
	public View mainContentView;

	/** Helps to fill the list of shopping list which also contain an article */
	public ListsHelper listsHelper;

	/** Values shown before the last smart parse, used to undo it */
	public ItemDraft pendingState;
	
	/** Finish the activity if the user has finished the item insert */
	public View.OnClickListener finishListener =
			new View.OnClickListener() { @Override public void onClick(View v) { finish(); } };

	/** if we are in EDIT mode, this is the click listener for the delete button */
	public View.OnClickListener deleteListener =
			new View.OnClickListener() { public void onClick(View arg0) {
				// parseId gives -1 when the uri carries no id; deletion is offered only for a row
				// that exists.
				if (ContentUris.parseId(itemUri) != -1) {
					// Only created shopping list item data can be deleted && clicking on delete button is acceptable means to delete those data
					final long idToDelete = ContentUris.parseId(itemUri);
					final ItemViewHolder.DeleteItemDialogFragment newFragment = new ItemViewHolder.DeleteItemDialogFragment();
					final Bundle args = new Bundle();  // Supply shopping list item ID as an argument to the dialog
					args.putLong("listItemID", idToDelete);
					newFragment.setArguments(args);
					newFragment.show(getSupportFragmentManager(), "DeleteListItemDialogFragment");
				}
			}
	};

	/** if we are in INSERT or EDIT mode, this is the click listener for the cancel button */
	public View.OnClickListener cancelListener =
			new View.OnClickListener() { public void onClick(View arg0) {
				// Same path as the Revert/Discard menu entries: edit mode restores the title,
				// insert mode deletes the new row.
				revertAndFinish();
			}
	};

	/** if we are in INSERT or EDIT mode, this is the click listener for the barcode button */
	public View.OnClickListener barcodeListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Start scanning: currently no previous scan has found something
					barcodeId = null;
					// Cleared before scanning so a stale id from an earlier scan cannot reach
					// insertNewBarcode or the not-recognized dialog.
					barcodeType = null;
					final IntentIntegrator scanner = new IntentIntegrator(ShoppingListItemEditActivity.this);
					scanner.initiateScan();
		}
	};

	/** if we are in INSERT or EDIT mode, this is the click listener for the smart parse button */
	public View.OnClickListener smartParseListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final String[] values;
					int categoryIdLocal = 0;
					int unitIdLocal = 0;
					String itemNameLocal = "";
					String quantityLocal = "";
					boolean found = false;
					final String enteredText = itemNameField.getText().toString();
					// Empty input does nothing. The text is split on single spaces, so doubled
					// spaces give empty tokens, which are skipped.
					if (!TextUtils.isEmpty(enteredText)) {
						values = TextUtils.split(enteredText, " ");

						// Each token is tried as unit type, then category, then plain digits, and
						// otherwise joins the name. A token that matches both a unit and a
						// category counts as a unit, and a digit token counts as a quantity only
						// if it matched neither. When several tokens match the same kind, the last
						// one wins.
						for (final String potentialValue : values) {
							long potentialValueId;
							if (!TextUtils.isEmpty(potentialValue)) {
								boolean idSet = false;
								if (!idSet) {
									// Try to get a unit type out of potentialValue
									potentialValueId = ShoppingDb.getRowIdOrDefault(getContentResolver(), potentialValue);
									// A returned id of 0 means the token matched no unit type.
									if (potentialValueId != 0) {
										unitIdLocal = (int) potentialValueId;
										idSet = true;
										found = true;
									}
								}
								if (!idSet) {
									// Otherwise try to get a category out of potentialValue
									potentialValueId = ShoppingDb.findIdForUri(
											getContentResolver(),
											potentialValue);
									if (potentialValueId != 0) {
										categoryIdLocal = (int) potentialValueId;
										idSet = true;
										found = true;
									}
								}
								if (!idSet) {
									// Try to find quantity number
									if (TextUtils.isDigitsOnly(potentialValue)) {
										quantityLocal = potentialValue;
										idSet = true;
										found = true;
									}
								}
								// Name tokens keep their order, e.g. "2 red apples", with no unit
								// or category matched, gives quantity "2" and name "red apples".
								if (!idSet) {
									// Otherwise the potentialValue is the item name
									if (!TextUtils.isEmpty(itemNameLocal)) {
										itemNameLocal = itemNameLocal + " " + potentialValue;
									} else {
										itemNameLocal = potentialValue;
									}
									idSet = true;
								}
							}
						}

						// If we found something proceed:
						if (found) {
							applyParsedItem(unitIdLocal, categoryIdLocal, itemNameLocal, quantityLocal);

							// Feedback to user
							final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator),
									R.string.smart_item_name_parsing_happened,
									0);
							// The snackbar action runs restoreStateListener, which undoes this
							// parse.
							snackbar.setAction(R.string.undo, restoreStateListener);
							snackbar.show();


						} else {
							// Show info help for item name
							final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final int textItemResId = R.layout.tiptype1_generic_info;
							final View messageView = li.inflate(textItemResId, null);

							((TextView)messageView.findViewById(R.id.tipForMore)).setText(R.string.smart_parse_explanation);
							((TextView)messageView.findViewById(R.id.tipForMoreSubtitle)).setText(R.string.smart_parse_hide_button);
							// Open dialog to explain better the functionality
							new AlertDialog.Builder(ShoppingListItemEditActivity.this)
									.setView(messageView)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(getResources().getString(R.string.smart_parse))
									.setNeutralButton(R.string.titlebar_close, new DismissClickListener())
									.create().show();
						}


					}
				}
			};

	/** Undo anchor of the smart parse feedback: restores the values shown before the last smart parse */
	public View.OnClickListener restoreStateListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Revert last change done with smart parse
					if (pendingState != null) {
						// Ids of 0 and an empty quantity are ignored by applyParsedItem, so only
						// the fields the parse changed are put back. applyParsedItem also
						// overwrites pendingState with the values shown now, so a second undo
						// restores the parsed name again.
						applyParsedItem((int) pendingState.previousUnitTypeId, (int) pendingState.previousCategoryId,
								pendingState.previousName, pendingState.previousQuantity);
					}
				}
			};

	/** Shows in which other shopping lists the item is also present */
	@Override
	public final void showListNames(final SparseArray<ListSummary> listData) {
		// Nothing changes for a null or empty list; the indicator keeps its earlier state, which
		// onCreate sets to GONE.
		if ( (listData != null && listData.size() > 0) && ( listsIndicator != null) ){
			final StringBuilder listsBuilder = new StringBuilder();
			// SparseArray iterates keys in ascending order, so titles are joined in key order,
			// e.g. two lists give "Weekly, Party".
			for(int i = 0; i < listData.size(); i++) {
				final int key = listData.keyAt(i);
				if (i > 0) {
					listsBuilder.append(", ");
				}
				// get the object by the key.
				listsBuilder.append(listData.get(key).listTitle);
			}

			listsIndicator.setText(getString(R.string.also_in_lists, listsBuilder.toString()));
			listsIndicator.setVisibility(View.VISIBLE);
		}
	}

	// .................. nested class :Item Settings Button Listener ....................
	/** Handles clicks on the attributes menu option button  */
	public final class AttributesClickListener implements View.OnClickListener {
		AttributesClickListener() {
			super();
		}

		@Override
		public void onClick(final View arg0) {
			final VisibleAttributesDialogFragment newFragment = new VisibleAttributesDialogFragment();
			newFragment.show(getSupportFragmentManager(), "VisibleAttributesDialogFragment"); //$NON-NLS-1$
		}
	}

	/** Allows the user to show/hide the attributes in the edit mode */
	public static class VisibleAttributesDialogFragment extends DialogFragment {

		/** Builds the dialog with one check box per item attribute */
		@Override
		public final Dialog onCreateDialog(final Bundle savedInstanceState) {
			// At density 2.0, 6dp becomes 12px and 8dp becomes 16px; the int cast drops any
			// fraction.
			final DisplayMetrics displayMetrics = requireContext().getResources().getDisplayMetrics();
			final int mDpPaddingSmall = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, displayMetrics));
			final int mDpPaddingMedium = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, displayMetrics));


			// This must be the same preferences file and key set that applyVisibilitySettings
			// reads, or the checkboxes would change nothing on screen.
			final SharedPreferences mPrefs = requireContext().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = mPrefs.edit();
			final ScrollView scrollView = new ScrollView(requireContext());
			final LinearLayout flowingList = new LinearLayout(requireContext());

			flowingList.setOrientation(LinearLayout.VERTICAL);
			flowingList.setPadding(mDpPaddingSmall, mDpPaddingSmall, mDpPaddingSmall, mDpPaddingSmall);
			scrollView.addView(flowingList);

			final TextView summary = new TextView(requireContext());
			summary.setText(requireContext().getString(R.string.item_attribute_dialog_summary));
			final LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			summary.setGravity(Gravity.CENTER_VERTICAL);
			summary.setLayoutParams(textLayoutParams);
			summary.setPadding(mDpPaddingMedium, mDpPaddingMedium, mDpPaddingMedium, mDpPaddingMedium);
			flowingList.addView(summary);

			final CheckBox checkQuantity = new CheckBox(requireContext());
			checkQuantity.setText(requireContext().getString(R.string.quantityTitle));
			final LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			checkQuantity.setLayoutParams(checkBoxLayoutParams);
			// The default true matches the default used in applyVisibilitySettings, so a key never
			// written shows the attribute and a checked box.
			checkQuantity.setChecked(mPrefs.getBoolean("checkbox_preference_visible_item_attributes_quantity", true));
			checkQuantity.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					if (editor != null) {
						editor.putBoolean("checkbox_preference_visible_item_attributes_quantity", ((CheckBox) v).isChecked());
						// The value is stored before applyVisibilitySettings re-reads the
						// preferences, so the editor updates at once.
						editor.commit();
						((ShoppingListItemEditActivity) requireContext()).applyVisibilitySettings();
					}
				}
			});
			flowingList.addView(checkQuantity);

			final CheckBox checkUnit = new CheckBox(requireContext());
			checkUnit.setText(requireContext().getString(R.string.unitTypeTitle));
			checkUnit.setChecked(mPrefs.getBoolean("checkbox_preference_visible_item_attributes_units", true));
			checkUnit.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					if (editor != null) {
						editor.putBoolean("checkbox_preference_visible_item_attributes_units", ((CheckBox) v).isChecked());
						editor.commit();
						((ShoppingListItemEditActivity) requireContext()).applyVisibilitySettings();
					}
				}
			});
			flowingList.addView(checkUnit);

			final CheckBox checkCategory = new CheckBox(requireContext());
			checkCategory.setText(requireContext().getString(R.string.categoryTitle));
			// This writes the same "feature" key that applyVisibilitySettings uses for the
			// category controls, not a separate item-attribute key.
			checkCategory.setChecked(mPrefs.getBoolean("checkbox_preference_feature_categories", true));
			checkCategory.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					if (editor != null) {
						editor.putBoolean("checkbox_preference_feature_categories", ((CheckBox) v).isChecked());
						editor.commit();
						((ShoppingListItemEditActivity) requireContext()).applyVisibilitySettings();
					}
				}
			});
			flowingList.addView(checkCategory);

			final CheckBox checkCoupon = new CheckBox(requireContext());
			checkCoupon.setText(requireContext().getString(R.string.couponTitle));
			// Like categories, coupon uses the shared "feature" key.
			checkCoupon.setChecked(mPrefs.getBoolean("checkbox_preference_feature_coupon", true));
			checkCoupon.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					if (editor != null) {
						editor.putBoolean("checkbox_preference_feature_coupon", ((CheckBox) v).isChecked());
						editor.commit();
						((ShoppingListItemEditActivity) requireContext()).applyVisibilitySettings();
					}
				}
			});
			flowingList.addView(checkCoupon);

			final CheckBox checkPrice = new CheckBox(requireContext());
			checkPrice.setText(requireContext().getString(R.string.priceTitle));
			checkPrice.setChecked(mPrefs.getBoolean("checkbox_preference_visible_item_attributes_price", true));
			checkPrice.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					if (editor != null) {
						editor.putBoolean("checkbox_preference_visible_item_attributes_price", ((CheckBox) v).isChecked());
						editor.commit();
						((ShoppingListItemEditActivity) requireContext()).applyVisibilitySettings();
					}
				}
			});
			flowingList.addView(checkPrice);

			final CheckBox checkBought = new CheckBox(requireContext());
			checkBought.setText(requireContext().getString(R.string.boughtTitle));
			checkBought.setChecked(mPrefs.getBoolean("checkbox_preference_visible_item_attributes_bought", true));
			checkBought.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					if (editor != null) {
						editor.putBoolean("checkbox_preference_visible_item_attributes_bought", ((CheckBox) v).isChecked());
						editor.commit();
						((ShoppingListItemEditActivity) requireContext()).applyVisibilitySettings();
					}
				}
			});
			flowingList.addView(checkBought);

			final CheckBox checkPictures = new CheckBox(requireContext());
			checkPictures.setText(requireContext().getString(R.string.itemPhotosTitle));
			checkPictures.setChecked(mPrefs.getBoolean("checkbox_preference_visible_item_attributes_pictures", true));
			checkPictures.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					if (editor != null) {
						editor.putBoolean("checkbox_preference_visible_item_attributes_pictures", ((CheckBox) v).isChecked());
						editor.commit();
						((ShoppingListItemEditActivity) requireContext()).applyVisibilitySettings();
					}
				}
			});
			flowingList.addView(checkPictures);

			final CheckBox checkNote = new CheckBox(requireContext());
			checkNote.setText(requireContext().getString(R.string.itemNoteTitle));
			checkNote.setChecked(mPrefs.getBoolean("checkbox_preference_visible_item_attributes_note", true));
			checkNote.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					if (editor != null) {
						editor.putBoolean("checkbox_preference_visible_item_attributes_note", ((CheckBox) v).isChecked());
						editor.commit();
						((ShoppingListItemEditActivity) requireContext()).applyVisibilitySettings();
					}
				}
			});
			flowingList.addView(checkNote);

			final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.item_attribute_dialog_title);
			builder.setView(scrollView);
			builder.setNegativeButton(R.string.titlebar_close, new NoOpDialogClickListener());
			return builder.create();
		}
	}

	// .................. nested class :Add Picture Button Listener ....................
	/** Handles clicks on the add new picture button */
	public final class AddPictureClickListener implements View.OnClickListener {
		/**
		 * Opens the dialog for adding a picture to the item.
		 */
		public AddPictureClickListener() { super(); }

		@Override
		public void onClick(final View arg0) {
			final PictureDialogFragment newFragment = new PictureDialogFragment();
			final Bundle bundle = new Bundle();
			bundle.putInt("entityType", 2);
			newFragment.setArguments(bundle);
			newFragment.show(getSupportFragmentManager(), "AddPictureToEntityDialogFragment");
		}
	}
	
	public AttributesClickListener attributesListener = new AttributesClickListener();
	
	public AddPictureClickListener addPictureListener = new AddPictureClickListener();

	/** Increase the value for the quantity - "plus" button */
	public View.OnClickListener quantityAddListener =
			new View.OnClickListener() {
				public void onClick(final View v) {
					if (quantityField == null) {
						return;
					}
					// An empty field cannot be incremented; the user gets a short hint instead.
					if (quantityField.length() == 0) {
						Snackbar.make(
								mainContentView, R.string.toast_quantity_empty, -1).show();
						return;
					}
					// Add a quantity but only one at a time - always integers
					final Animation anim = AnimationUtils.loadAnimation(self, R.anim.wave_scale);
					// Text that is not a number is left as it is.
					final Float initialValue;
					try {
						initialValue = Float.valueOf(quantityField.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					final Float addedValue = initialValue + 1f; // set the increment steps here
					// Whole results are written without a decimal part, e.g. 2 becomes "3" rather
					// than "3.0", while 2.5 becomes "3.5".
					if (addedValue.intValue() < addedValue) {
						quantityField.setTextKeepState(addedValue.toString());
					} else {
						quantityField.setTextKeepState(String.valueOf(addedValue.intValue()));
					}
					quantityField.startAnimation(anim);
				}
			};


	/** Decrease the value for the quantity - "minus" button */
	public View.OnClickListener quantitySubtractListener =
			new View.OnClickListener() {
				public void onClick(final View v) {
					if (quantityField == null) {
						return;
					}
					if (quantityField.length() > 0) {
						try {
							Float.valueOf(quantityField.getText().toString());
						} catch (NumberFormatException e) {
							// Text that is not a number is left as it is.
							return;
						}
					}
					int toastMessage;
					if (quantityField.length() == 0) {
						toastMessage = R.string.toast_quantity_empty;
					} else if (Float.valueOf(quantityField.getText().toString()) - 1f <= 0f) {
						toastMessage = R.string.toast_cant_substract_from_less_than_zero;
					} else {
						// Substract a quantity but only one at a time - always integers
						final Animation anim = AnimationUtils.loadAnimation(self, R.anim.wave_scale);
						final Float initialValue = Float.valueOf(quantityField.getText().toString());
						final Float addedValue = initialValue - 1f; // set the reduce steps here
						if (addedValue.intValue() < addedValue) {
							quantityField.setTextKeepState(addedValue.toString());
						} else {
							quantityField.setTextKeepState(String.valueOf(addedValue.intValue()));
						}
						quantityField.startAnimation(anim);
						// Returning here skips the snackbar below, which only reports refused
						// steps.
						return;
					}
					Snackbar.make(
							mainContentView, toastMessage, -1).show();

				}
			};

	/** react to state change of bought and coupon checkboxes */
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		ImageView img;
		CheckBox box;
		Boolean pushRight;
		// Any button other than the bought box is handled as the coupon box.
		if (buttonView == boughtCheckBox) {
			pushRight = true;
			img = boughtImage;
			box = boughtCheckBox;
		} else {
			pushRight = false;
			img = couponImage;
			box = couponCheckBox;
		}
		updateCheckState(img, box, isChecked, pushRight);
	}

	/** Sets up the editor for the item given by the intent */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this; // access to the members of this object for anonymous classes
		preferences = getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

		// check if any non configuration instance is set - if it is set clear the last scanned barcode
		try {
			// A retained BarcodeAdapterState means a configuration change; the last scanned
			// barcode is cleared. Any exception here is ignored so setup goes on.
			if (getLastNonConfigurationInstance() != null) {
				if (getLastNonConfigurationInstance() instanceof BarcodeAdapterState) {
					BarcodeAdapterState state = (BarcodeAdapterState) getLastNonConfigurationInstance();
					if (state != null) {
						barcodeId = null;
						barcodeType = null;
					}
				}
			}
		} catch (Exception e) {
		}

		// Do some setup based on the action being performed.
		final Intent intent = getIntent();
		final String action = intent.getAction();
		if (Intent.ACTION_EDIT.equals(action)) {
			mode = MODE_EDIT;
			// Requested to edit: set that state, and the data being edited.
			itemUri = intent.getData();
			// Leave the soft input state unchanged
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		} else if (Intent.ACTION_INSERT.equals(action)) {
			// Requested to insert: set that state, and create a new entry in the container.
			mode = MODE_INSERT;
			Uri insertedItem = null;
			// After recreation in insert mode the row created earlier is reused; inserting again
			// would leave an empty extra row behind.
			if (savedInstanceState != null && savedInstanceState.containsKey("mybc_current_uri_important_for_entity_insert")) {
				// Resume previous operation
				final String uriString = savedInstanceState.getString("mybc_current_uri_important_for_entity_insert");
				insertedItem = Uri.parse(uriString);
			} else {
				// Start new operation
				insertedItem = getContentResolver().insert(intent.getData(), null);
			}
			itemUri = insertedItem;

			// If we were unable to create a new item, then just finish this activity
			if (itemUri == null) {
				Log.e(LOG_TAG, "Failed to insert new shopping item into " + getIntent().getData());
				finish();
				return;
			}

			// The new entry was created, so return its uri as the result
			setResult(RESULT_OK, (new Intent()).setAction(itemUri.toString()));
		} else {
			// Whoops, unknown action!  Bail.
			Log.e(LOG_TAG, "Unknown action, exiting"); //$NON-NLS-1$
			finish();
			return;
		}

		// The layout must be set before any findViewById below.
		setContentView(R.layout.shoppinglist_item_edit_v4);
		itemNameField = (AutoCompleteTextView) findViewById(R.id.itemName);
		quantityField = (EditText) findViewById(R.id.quantity);
		priceField = (EditText) findViewById(R.id.price);
		final TextView priceCurrency = (TextView) findViewById(R.id.priceCurrency);
		priceCurrency.setText(AppUtils.currencyOrDefault(preferences.getString("override_currency_from_preference", null)));
		listNameView = (TextView) findViewById(R.id.itemShoppingList);
		categoryIcon = findViewById(R.id.iconCategory);
		barcodeButton = (ImageButton) findViewById(R.id.barcode_button);
		if (barcodeButton != null) {
			barcodeButton.setOnClickListener(barcodeListener);
		}
		nameSetByScan = false;
		smartParseButton = (ImageButton) findViewById(R.id.smart_parse_button);
		if (smartParseButton != null) {
			smartParseButton.setOnClickListener(smartParseListener);
		}
		boughtCheckBox = (CheckBox) findViewById(R.id.check);
		boughtCheckBox.setOnCheckedChangeListener(this);
		couponCheckBox = (CheckBox) findViewById(R.id.coupon);
		couponCheckBox.setOnCheckedChangeListener(this);
		boughtImage = (ImageView) findViewById(R.id.imageBought);
		couponImage = (ImageView) findViewById(R.id.imageCoupon);
		noteField = (EditText) findViewById(R.id.note);
		
		mainContentView = findViewById(R.id.main_content);
		
		// Set up the category spinner
		categorySpinner = (Spinner) findViewById(R.id.spinnerCategory);
		// Rows with a larger CNONCATEGORY come first, then by CORDER, then by title ignoring case;
		// selectCategory falls back to the first row.
		categoryCursor = managedQuery(CategoriesContract.CONTENT_URI,
				CATEGORY_PROJECTION, null, null, "CNONCATEGORY DESC, CORDER ASC, UPPER(categories.CTITLE) ASC");
		final String[] from = new String[] {"CTITLE"};
		final int[] to = new int[] {android.R.id.text1};
		// Setup the 'theme' required for the Spinner widget
		final ResourceCursorAdapter categoryAdapter =
				new SimpleCursorAdapter(this, R.layout.simple_spinner_item_themed, categoryCursor, from, to);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// apply the adapter to the spinner
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(new CategorySelectedListener());

		// Set up the unit type spinner
		unitSpinner = (Spinner) findViewById(R.id.spinnerUnitType);
		unitCursor = managedQuery(UnitTypesContract.CONTENT_URI,
				UNIT_PROJECTION, null, null, null);
		final String[] unitFrom = new String[] {"UTTITLE"};
		final int[] unitTo = new int[] {android.R.id.text1};
		final ResourceCursorAdapter unitAdapter = new SimpleCursorAdapter(this, R.layout.simple_spinner_item_themed, unitCursor, unitFrom, unitTo);
		unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// apply the adapter to the spinner
		unitSpinner.setAdapter(unitAdapter);
		unitSpinner.setOnItemSelectedListener(new UnitTypeSelectedListener());

		// Adapt layout to the insert or edit mode
		deleteButton = (ImageButton) findViewById(R.id.std_delete_button);
		if (deleteButton != null) {
			// In insert mode the footer is swapped for one without a delete button. This has to
			// happen before the affirmative and negative buttons are looked up, so their listeners
			// bind to the buttons of the new footer.
			if(mode == MODE_INSERT) {
				deleteButton.setVisibility(View.GONE);
				// remove delete button
				// use insert specific footer
				final ViewGroup saveControlsContainer =	(ViewGroup) findViewById(R.id.tableSaveCancel);
				saveControlsContainer.removeAllViews();
				LayoutInflater.from(this).inflate(R.layout.standard_ok_cancel_footer_v4_without_delete, saveControlsContainer);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(deleteListener);
			}
		}
		final Button affirmativeButton = (Button) findViewById(R.id.std_affirmative_button);
		affirmativeButton.setOnClickListener(finishListener);
		// Bind the "cancel" button
		final Button negativeButton =	(Button) findViewById(R.id.std_negative_button);
		negativeButton.setOnClickListener(cancelListener);

		final View buttonQuantityAdd = (ImageButton) findViewById(R.id.quantityAdd);
		if (buttonQuantityAdd != null) {
			buttonQuantityAdd.setOnClickListener(quantityAddListener);
		}
		final View buttonQuantitySubstract = (ImageButton) findViewById(R.id.quantitySubstract);
		if (buttonQuantitySubstract != null) {
			buttonQuantitySubstract.setOnClickListener(quantitySubtractListener);
		}
		final View buttonPhoto = (ImageButton) findViewById(R.id.photo);
		if (buttonPhoto != null) {
			buttonPhoto.setOnClickListener(addPictureListener);
		}
		final View buttonAttributes = (ImageButton) findViewById(R.id.itemMenuOption);
		if (buttonAttributes != null) {
			buttonAttributes.setOnClickListener(attributesListener);
		}

		pictureView = (ImageView) findViewById(R.id.photoView);
		if (pictureView != null) {
			registerForContextMenu(pictureView);
		}

		// Give focus to the name field in insert mode, otherwise to the quantity field
		View providerMarkDefaultFocusBaseOnMode = itemNameField;
		// Without a name field the focus also falls back to the quantity field.
		if (itemNameField == null || mode != MODE_INSERT) {
			providerMarkDefaultFocusBaseOnMode = quantityField;
		}
		providerMarkDefaultFocusBaseOnMode.requestFocus();

		// Clicking on an autocomplete suggestion fills the other fields with its values
		final SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this);
		itemNameField.setAdapter(suggestionAdapter);
		itemNameField.setOnItemClickListener(new ItemSuggestionClickListener());

		// Load the item being edited
		itemCursor = managedQuery(itemUri, ITEM_PROJECTION, null, null, null);

		// Restore original content
		if (savedInstanceState != null) {
			// The title from before editing survives recreation, because onResume fills
			// originalContent only while it is null.
			originalContent = savedInstanceState.getString("origContent");
		}

		final int imageDetailSize = getResources().getDimensionPixelSize(R.dimen.image_detail_size);
		RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int longest = (metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels :
			metrics.widthPixels);
		final int longestSide = longest / 2;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
		cacheParams.setMemCacheSizeFromContext(this);
		
		imageLoader = new ImageFetcher(this, 600);
		imageLoader.addImageCache(cacheParams);
		
		// Bitmaps appear without the fade-in transition.
		imageLoader.fadeInBitmap = false;

		// show in which other shopping lists the item is
		if (findViewById(R.id.onMoreListsIndicator) != null) {
			// listsHelper exists only when the layout has the indicator view.
			listsIndicator = (TextView) findViewById(R.id.onMoreListsIndicator);
			listsIndicator.setVisibility(View.GONE);
			listsHelper = new ListsHelper(this, this);
		}

		// setup fields for pictures
		pictureAdapter = new ScaledPageAdapter(this);
		itemPicturePager = (ItemPicturePagerContainer) findViewById(R.id.picture_pager_container);
		pictureViewPager = itemPicturePager.getViewPager();
		pictureViewPager.setOffscreenPageLimit(pictureAdapter.getCount());
		pictureViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
		pictureViewPager.setClipChildren(false);
		// Pictures are loaded only for an uri that carries an id.
		if (ContentUris.parseId(itemUri) != -1) {
			// Existing item - load its pictures
			loadPictures(ContentUris.parseId(itemUri), true);
		}
		pictureViewPager.setAdapter(pictureAdapter);
		refresh();
	}

	/** Cancels a pending image load and shuts down the image loader */
	 @Override
	 public final void onDestroy() {
	 super.onDestroy();
		 // cancel a pending load and free bound drawable for our one image
		 if (pictureView != null) {
			 // Cancels a pending load for the detail image and releases its drawable so it is not
			 // kept after destruction.
			 final ImageLoadTask.LoadTask loadTask = ImageLoadTask.getLoadTask(pictureView);
			 if (loadTask != null) {
				 loadTask.cancel(true);
			 }
			 pictureView.setImageDrawable(null);
		 }

		// New loads stop before the cache is flushed and then closed; the cache must not be used
		// after closeCache.
		if (imageLoader != null) {
			imageLoader.exitTasksEarly = true;
			imageLoader.flushCache();
			imageLoader.closeCache();
		}
	 }

	/** Called when the Activity loses focus. 
	 * We use it to save changes to an item when the activity is pushed into the background.  */
	@Override public final void onPause() {
		// If the item editor is closed when it is empty then the item gets deleted.
		// If the activity is finished while it has text, then save the text to the item.

		super.onPause();
		// A null cursor means deleteItem or revertAndFinish already ran, so nothing is written
		// back.
		if (itemCursor != null) {
			String text = itemNameField.getText().toString();
			int length = text.length();
			String quantity = quantityField.getText().toString();
			unitTypeIndex = unitSpinner.getSelectedItemPosition();
			categoryIndex = categorySpinner.getSelectedItemPosition();
			Boolean bought = boughtCheckBox.isChecked();
			Boolean coupon = couponCheckBox.isChecked();
			String price = priceField.getText().toString();
			// Leaving with an empty name deletes the row; this also drops a new, never-named item
			// when the user backs out of insert mode.
			if (isFinishing() && (length == 0)) {
				setResult(RESULT_CANCELED);
				deleteItem();
			} else if(bought && preferences.getBoolean("checkbox_preference_delete_item_bought", false)) {
				// if an item was bought and it should be deleted after buying, then delete it now
				deleteItem();
				finish();
			} else {
				// Save and close item
				ContentValues values = new ContentValues();
				values.put("SLIMODIFIED", System.currentTimeMillis());
				if (mode == MODE_INSERT) {
					String title = text.substring(0, Math.min(30, length));
					if (length > 30) {
						int lastSpace = title.lastIndexOf(' ');
						if (lastSpace > 0) {
							title = title.substring(0, lastSpace);
						}
					}
					values.put("SLITITLE", title);
				}
				values.put("SLITITLE", text);
				// Empty quantity and price fields are stored as the default string resources.
				values.put("SLIQUANTITY", (quantity.length() == 0) ? getResources().getString(R.string.default_item_quantity) : quantity);
				values.put("SLIPRICE", (price.length() == 0) ? getResources().getString(R.string.default_item_price) : price);
				// SLIUNITTYPE and SLICATEGORY_INDEX hold spinner positions; the matching row ids
				// go to SLIUNITTYPE_ID and SLICATEGORY_ID.
				values.put("SLIUNITTYPE", unitTypeIndex);
				values.put("SLICATEGORY_INDEX", categoryIndex);
				values.put("SLIBOUGHT", bought);
				// The bought date changes only when the bought state differs from the value loaded
				// in onResume.
				if ((wasBought == false && bought == true) || (wasBought == true && bought == false)) {
					values.put("SLIBOUGHTDATE", System.currentTimeMillis());
				}
				values.put("SLICOUPON", coupon);
				// Only one picture uri is stored on the item row; after loadPictures or
				// setPictureUri it is the most recently added one.
				if (pictureUri != null) {
					values.put("SLIPICTUREURI", pictureUri.toString());
				} else {
					values.putNull("SLIPICTUREURI");
				}
				// An id of 0 means nothing selected and is stored as NULL.
				if (categoryId != 0) {
					values.put("SLICATEGORY_ID", categoryId);
				} else {
					values.putNull("SLICATEGORY_ID");
				}
				if (unitTypeId != 0) {
					values.put("SLIUNITTYPE_ID", unitTypeId);
				} else {
					values.putNull("SLIUNITTYPE_ID");
				}
				// Layouts without a note field leave the stored note untouched.
				if(noteField != null) {
					values.put("SLINOTE", noteField.getText().toString());
				}
				getContentResolver().update(itemUri, values, null, null);
				final long listItemId = ContentUris.parseId(itemUri);
				final long listItemIdSuggestion = ShoppingDb.getIdByTitle(this, text);
				// Pictures are rewritten only when both the item id and a suggestion id for the
				// title are known (neither is -1). All media rows of the item are deleted first,
				// then one row per current entry is inserted.
				if (listItemId != -1 && listItemIdSuggestion != -1) {
					// replace the pictures linked to the item with the current ones
					getContentResolver().delete(MediaContract.buildListItemUri(listItemId), null, null);
					// entries is static and therefore shared by every MediaDataStore, not only
					// mediaStoreState.
					if (mediaStoreState != null && MediaDataStore.entries.size() != 0) {
						for (final MediaItem entry : MediaDataStore.entries) {
							final ContentValues mediaValues = new ContentValues();
							mediaValues.put("MEDMODIFIED", System.currentTimeMillis());
							mediaValues.put("MEDCREATED", System.currentTimeMillis());
							mediaValues.put("MEDTYPE", 1);
							mediaValues.put("MEDTITLE", entry.label);
							mediaValues.put("MEDURI", entry.uri.toString());
							mediaValues.put("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", listItemIdSuggestion);
							getContentResolver().insert(MediaContract.buildListItemUri(listItemId), mediaValues);
						}
					}
				}
			}
		}
	}

	/** Called when the Activity gets focus or starts up after creation
	 * We use it to restore the values of the UI elements or to change them corresponding to changes */
	@Override public final void onResume() {
		super.onResume();
		applyVisibilitySettings();

		if (itemCursor != null) {
			// The managed cursor may have been requeried while paused, so it is repositioned
			// before any reads.
			itemCursor.moveToFirst(); // refresh the cursor
			// Update shopping item title.
			if (mode == MODE_EDIT) {
				setTitle(getText(R.string.shopping_list_item_title_edit));
			} else if (mode == MODE_INSERT) {
				setTitle(getText(R.string.shopping_list_item_title_create));
			}

			String itemTitleText = ""; //$NON-NLS-1$
			String checkBoughtShoppingListId;
			// Column 1 is the title and 14 the shopping list id; the other lists are looked up
			// only when both are present.
			if (!itemCursor.isNull(1)) {
				itemTitleText = itemCursor.getString(1);
				if (!itemCursor.isNull(14)) {
					checkBoughtShoppingListId = itemCursor.getString(14);
					listsHelper.updateLists(itemTitleText, checkBoughtShoppingListId);
				}
			}
			// onActivityResult runs before onResume, so a name set by a scan would be overwritten
			// here without this check.
			if (nameSetByScan == false) {
				itemNameField.setTextKeepState(itemTitleText);
			}

			// Quantity is always reloaded from the row, even after a scan.
			quantityField.setTextKeepState(itemCursor.getString(2));
			if (nameSetByScan == false && !itemCursor.isNull(7)) {
				priceField.setTextKeepState(itemCursor.getString(7));
			}

			// Set the shopping list title - not editable
			listNameView.setTextKeepState(itemCursor.getString(3));

			// Set the unit type spinner
			if (!itemCursor.isNull(11)) {
				// selectUnitType also fires the spinner's selection listener.
				unitTypeId = itemCursor.getInt(11);
				selectUnitType(itemCursor.getInt(11));
			}

			if (!itemCursor.isNull(4)) {
				unitTypeIndex = itemCursor.getInt(4);
			}

			// Set the category spinner
			if (!itemCursor.isNull(8)) {
				categoryId = itemCursor.getInt(8);
				selectCategory(itemCursor.getInt(8));
			}

			if (!itemCursor.isNull(10)) {
				categoryIndex = itemCursor.getInt(10);
			}

			if (!itemCursor.isNull(6)) {
				// The stored flag counts as bought only when it is 1; the result is kept for the
				// bought-date check in onPause.
				wasBought = (itemCursor.getInt(6) == 1);
				updateCheckState(boughtImage, boughtCheckBox, wasBought, true);
			}

			// Set "is Coupon" check box
			if (!itemCursor.isNull(9)) {
				Boolean isCoupon = (itemCursor.getInt(9) == 1) ? true : false;
				updateCheckState(couponImage, couponCheckBox, isCoupon, false);
			}
			
			if (!itemCursor.isNull(15)) {
				if (noteField != null) {
					noteField.setTextKeepState(itemCursor.getString(15));
				}
			}

			// Captured once, so later resumes keep the title from before editing for
			// revertAndFinish.
			if (originalContent == null) {
				originalContent = itemTitleText;
			}

			// Reset so the next resume loads name and price from the row again.
			nameSetByScan = false;
		} else {
			setTitle(getText(R.string.error_title));
			itemNameField.setText(getText(R.string.error_message));
		}

		// Undoes the exitTasksEarly flag so image loading resumes.
		imageLoader.exitTasksEarly = false;

		// Set in onActivityResult when a scanned barcode was unknown; the dialog is shown here,
		// after the activity has resumed.
		if (pendingBarcodeDialog == true) {
			if (this.barcodeId != null && this.barcodeType != null) {
				AddNotRecognizedBarcodeDialog newFragment1 = new AddNotRecognizedBarcodeDialog();
				final Bundle bundle1 = new Bundle();
				bundle1.putString("notRecognizedBarcodeType", this.barcodeType);
				bundle1.putString("notRecognizedBarcodeID", this.barcodeId);
				newFragment1.setArguments(bundle1);
				newFragment1.show(getSupportFragmentManager(),
						"AddNewNotRecognizedBarcodeDialogFragment");
			}
			pendingBarcodeDialog = false;
		}
	}
	
	/** Removes the given picture from the item's pictures */
	@Override
	public final void removePicture(MediaItem item) {
		// When the last picture is removed pictureUri is cleared, so onPause stores NULL as the
		// item picture.
		if (MediaDataStore.entries.remove(item)) {
			if (MediaDataStore.entries.size() <= 0) {
				pictureUri = null;
			}
		}
	}
	
	@Override
	public final void refresh() {
		// More than one picture keeps every page in memory and lets neighbours show beside the
		// current page; one picture shows the pager alone; none hides it.
		if (mediaStoreState != null && MediaDataStore.entries.size() > 0) {
			if (MediaDataStore.entries.size() > 1) {
				pictureAdapter.notifyDataSetChanged();
				itemPicturePager.setVisibility(View.VISIBLE);
				pictureViewPager.setOffscreenPageLimit(MediaDataStore.entries.size());
				pictureViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
				pictureViewPager.setClipChildren(false);
			} else {
				pictureAdapter.notifyDataSetChanged();
				itemPicturePager.setVisibility(View.VISIBLE);
				pictureViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.item_picture_viewpager_margin));
				pictureViewPager.setVisibility(View.VISIBLE);
			}
		} else {
			pictureAdapter.notifyDataSetChanged();
			itemPicturePager.setVisibility(View.GONE);
		}
	}

	 // .................. helper functions ...................

	/** Utility function used to update the check box states and the check box images */
	public final void updateCheckState(final ImageView img, final CheckBox box,
			boolean isChecked, Boolean pushRight) {
		// refresh the checkbox
		box.setChecked(isChecked);
		// and the corresponding image view with the stock image
		if (isChecked && box.getVisibility() == View.VISIBLE) {
			Animation anim = null;
			if (pushRight) {
				anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_right_in);
			} else {
				anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.grow_from_bottomleft_to_topright);
			}
			img.startAnimation(anim);
			img.setVisibility(View.VISIBLE);
		} else {
			// Clearing the animation keeps a running one from showing the hidden image again.
			img.setAnimation(null);
			img.setVisibility(View.GONE);
		}
	}

	/** Used to bring back the contents of the editor to the state when we first entered it
	 *  Used to restore original text, if in the EDIT mode or to delete the item that was created when we choose to add a new item and cancel it */		
	public final void revertAndFinish() {
		// Closing and nulling the cursor makes onPause skip saving. In edit mode only the original
		// title is written back and other changes are never saved; in insert mode the new row is
		// deleted.
		if (itemCursor != null) {
			int state = mode;
			if (state == MODE_EDIT) {
				// Put the original title back
				itemCursor.close();
				itemCursor = null;
				ContentValues values = new ContentValues();
				values.put("SLITITLE", originalContent);
				getContentResolver().update(itemUri, values, null, null);
			} else if (state == MODE_INSERT) {
				// we were just inserting, so delete it
				deleteItem();
			}
		}

		setResult(RESULT_CANCELED);
		finish();
	}

	/** Delete the current shopping list item */
	public final void deleteItem() {
		// Nulling the cursor stops onPause from writing the deleted row back, and clearing the
		// name keeps the empty-name path consistent.
		if (itemCursor != null) {
			itemCursor.close();
			itemCursor = null;
			getContentResolver().delete(itemUri, null, null);
			itemNameField.setText(""); //$NON-NLS-1$
		}
	}

	/** Loads the pictures stored for an item or an item suggestion
	 * @param isShoppingListItemEntity true if the id belongs to a shopping list item, false if it belongs to an item suggestion */
	public final void loadPictures(long id, boolean isShoppingListItemEntity) {
		// Found pictures are added to the existing entries, which are not cleared; pictureUri ends
		// up as the last non-null uri read.
		final Uri mediaUri = isShoppingListItemEntity ?
				MediaContract.buildListItemUri(id) :
					MediaContract.buildListItemSuggestionUri(id);
				final Cursor cursor = getContentResolver().query(mediaUri, MEDIA_PROJECTION, null, null, null);
				
				try {
					while (cursor.moveToNext()) {
						if (!cursor.isNull(4)) {
							MediaDataStore.addEntry(new MediaItem(Uri.parse(cursor.getString(4)), cursor.getString(3)));
							pictureUri = Uri.parse(cursor.getString(4));
						}
					}
				} finally {
					cursor.close();
				}
	}

	/** Insert new barcode into DB for the actual/current barcodeId
	 *  Populates it with name of a not recognized item
	 * @param currentBarcodeTitle */
	public final void insertNewBarcode(final String currentBarcodeTitle) {
		// Uses the barcodeId and barcodeType from the last scan, so it must run before another
		// scan clears them.
		final ContentValues values = new ContentValues();
		values.put("MBCMODIFIED", System.currentTimeMillis());
		values.put("MBCCREATED", System.currentTimeMillis());
		values.put("MBCTITLE", currentBarcodeTitle);
		values.put("MBCUNIQUEIDENT", this.barcodeId);
		values.put("MBCTYPE", this.barcodeType);
		getContentResolver().insert(BarcodesContract.CONTENT_URI, values);
		if (itemNameField != null) {
			itemNameField.setTextKeepState(currentBarcodeTitle);
			// Keeps the next onResume from replacing the name with the stored title.
			nameSetByScan = true;
		}
	}

	/** sets the category spinner to the item with certain categoryId (or the first one if not found), this will also trigger the onItemSelectedListener */
	public final void selectCategory(final int categoryId) {
		if (categorySpinner.getAdapter() != null) {
			final SimpleCursorAdapter categoryAdapter = (SimpleCursorAdapter) categorySpinner.getAdapter();
			int i = 0;
			// Matches on column 0 ("_id"); when no row matches, the first row is chosen.
			for(i = 0; i < categoryAdapter.getCount(); i++) {
				if (categoryAdapter.getItem(i) instanceof Cursor) {
					final Cursor cursor = (Cursor) categoryAdapter.getItem(i);
					if(!cursor.isNull(0) && cursor.getInt(0) == categoryId) {
						break;
					}
				}
			}
			if (i >= categoryAdapter.getCount()) {
				i = 0;
			}
			// An empty adapter selects nothing. setSelection without animation still fires the
			// selection listener.
			if (categorySpinner.getCount() > i) {
				categorySpinner.setSelection(i, false);
			}
		}
	}

	/** sets the unit type spinner to the item with certain unit type id (or the first one if not found), this will also trigger the onItemSelectedListener */
	public final void selectUnitType(final int unitType) {
		if (unitSpinner.getAdapter() != null) {
			final SimpleCursorAdapter unitAdapter = (SimpleCursorAdapter) unitSpinner.getAdapter();
			int i = 0;
			// Same matching as selectCategory: column 0 against the wanted id, first row as
			// fallback.
			for(i = 0; i < unitAdapter.getCount(); i++) {
				if (unitAdapter.getItem(i) instanceof Cursor) {
					final Cursor cursor = (Cursor) unitAdapter.getItem(i);
					if(!cursor.isNull(0) && cursor.getInt(0) == unitType) {
						break;
					}
				}
			}
			if (i >= unitAdapter.getCount()) {
				i = 0;
			}
			if (unitSpinner.getCount() > i) {
				unitSpinner.setSelection(i, false);
			}
		}
	}

	/** hide or show elements acording to Shopping List Preferences */
	public final void applyVisibilitySettings() {	
		// show or hide barcode button
		final boolean isVisibleBarcodeButton = preferences.getBoolean("checkbox_preference_feature_barcode", true);
		if (isVisibleBarcodeButton) {
			barcodeButton.setVisibility(View.VISIBLE);
		} else {
			barcodeButton.setVisibility(View.GONE);
		}

		// show or hide smart parse button
		final boolean isVisibleSmartParseButton = preferences.getBoolean("checkbox_preference_feature_smart_parse", true);
		if (isVisibleSmartParseButton) {
			smartParseButton.setVisibility(View.VISIBLE);
		} else {
			smartParseButton.setVisibility(View.GONE);
		}

		// show or hide item attribute: quantity
		{
			final boolean isVisibleQuantity = preferences.getBoolean("checkbox_preference_visible_item_attributes_quantity", true);
			final boolean isVisibleUnits = preferences.getBoolean("checkbox_preference_visible_item_attributes_units", true);
			// The section is hidden only when both quantity and units are off; otherwise it stays
			// and each part is toggled.
			if (!isVisibleQuantity && !isVisibleUnits) {
				setSectionVisible(false, R.id.section_quantity_and_unit);
			} else {
				setSectionVisible(true, R.id.section_quantity_and_unit);
				// the units and quantity headlines, pickers, labels and text fields
				final View quantityTitle = findViewById(R.id.quantityTitle);
				final View quantity = findViewById(R.id.quantity);
				final View add = findViewById(R.id.quantityAdd);
				final View subtract = findViewById(R.id.quantitySubstract);
				// show/hide the subviews of the section
				quantityTitle.setVisibility(isVisibleQuantity ? View.VISIBLE : View.GONE);
				quantity.setVisibility(isVisibleQuantity ? View.VISIBLE : View.GONE);
				add.setVisibility(isVisibleQuantity ? View.VISIBLE : View.GONE);
				subtract.setVisibility(isVisibleQuantity ? View.VISIBLE : View.GONE);
				// the units headlines, labels and pickers
				final View spinnerTitle = findViewById(R.id.spinnerTitle);
				final View unit = findViewById(R.id.spinnerUnitType);
				// show/hide the subviews of the section
				spinnerTitle.setVisibility(isVisibleUnits ? View.VISIBLE : View.GONE);
				unit.setVisibility(isVisibleUnits ? View.VISIBLE : View.GONE);
			}
		}

		// show or hide item attributes: coupon and category
		final boolean isVisibleCategories = preferences.getBoolean("checkbox_preference_feature_categories", true);
		final boolean isVisibleCoupon = preferences.getBoolean("checkbox_preference_feature_coupon", true);
		// As with quantity and units, the section is hidden only when both categories and coupon
		// are off.
		if (!isVisibleCategories && !isVisibleCoupon) {
			setSectionVisible(false, R.id.section_category_and_coupon);
		} else {
			setSectionVisible(true, R.id.section_category_and_coupon);
			if (preferences.getBoolean("checkbox_preference_feature_categories", true)) {
				setCategoryVisible(true);
			} else {
				setCategoryVisible(false);
			}
			if (preferences.getBoolean("checkbox_preference_feature_coupon", true)) {
				setCouponVisible(true);
			} else {
				setCouponVisible(false);
			}
		}

		// show or hide item attribute: price and bought
		final boolean isVisiblePrice1 = preferences.getBoolean("checkbox_preference_visible_item_attributes_price", true);
		final boolean isVisibleBought1 = preferences.getBoolean("checkbox_preference_visible_item_attributes_bought", true);
		if (!isVisiblePrice1 && !isVisibleBought1) {
			setSectionVisible(false, R.id.section_price_and_bought);
		} else {
			setSectionVisible(true, R.id.section_price_and_bought);
			// price title, field and currency
			final boolean visiblePrice = preferences.getBoolean("checkbox_preference_visible_item_attributes_price", true);
			View priceTitle = findViewById(R.id.priceTitle);
			View price = findViewById(R.id.price);
			View priceCurrency = findViewById(R.id.priceCurrency);
			priceTitle.setVisibility(visiblePrice ? View.VISIBLE : View.GONE);
			price.setVisibility(visiblePrice ? View.VISIBLE : View.GONE);
			priceCurrency.setVisibility(visiblePrice ? View.VISIBLE : View.GONE);
			// bought title, check box and image
			final boolean visibleBought = preferences.getBoolean("checkbox_preference_visible_item_attributes_bought", true);
			final View boughtTitle = findViewById(R.id.boughtTitle);
			final View checkBox = findViewById(R.id.check);
			// if we unchecked the visibility of the bought feature, hide image and label as well
			findViewById(R.id.imageBought).setVisibility(visibleBought && ((CheckBox) checkBox).isChecked() ? View.VISIBLE : View.GONE);
			boughtTitle.setVisibility(visibleBought ? View.VISIBLE : View.GONE);
			checkBox.setVisibility(visibleBought ? View.VISIBLE : View.GONE);
		}

		// show or hide item attributes: pictures
		final boolean isVisiblePictures = preferences.getBoolean("checkbox_preference_visible_item_attributes_pictures", true);
		setSectionVisible(isVisiblePictures, R.id.section_picture);

		// show or hide item attributes: note
		final boolean isVisibleNote = preferences.getBoolean("checkbox_preference_visible_item_attributes_note", true);
		setSectionVisible(isVisibleNote, R.id.section_note);
	}

	public final void setCategoryVisible(Boolean isVisible) {
		final View categoryTitle = findViewById(R.id.spinnerCategoryTitle);
		final View category = findViewById(R.id.iconCategory);
		findViewById(R.id.spinnerCategory).setVisibility(isVisible ? View.VISIBLE : View.GONE);
		categoryTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		category.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public final void setCouponVisible(Boolean isVisible) {
		final View couponTitle = findViewById(R.id.couponTitle);
		View checkBox = findViewById(R.id.coupon);
		// if we unchecked the visibility of the coupon feature, hide image and label as well
		findViewById(R.id.imageCoupon).setVisibility(isVisible && ((CheckBox) checkBox).isChecked() ? View.VISIBLE : View.GONE);
		couponTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		checkBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public final void setSectionVisible(Boolean isVisible, int sectionResId) {
		final View section = findViewById(sectionResId);
		// Layouts without the section are left as they are.
		if (section == null) {
			return;
		}
		section.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/** Launches the camera to take a picture into a new media store entry */
	public final void launchCamera() {
		final ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "Shopping list");
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image Captured by Camera via an Intent for Shoppinglist");

		// A MediaStore row is created first so the camera writes into it through EXTRA_OUTPUT;
		// pictureUri is kept for a result without data.
		pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// Standard Intent action that can be sent to have the camera application capture an image and return it.
		final Intent intent = new Intent(  MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

		startActivityForResult(intent, REQUEST_MAKE_PHOTO);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PictureDialogFragment.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_MAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				// With EXTRA_OUTPUT the camera may return no intent; the uri handed to it is used
				// instead, and only while pictureView exists.
				if (data == null) {
					if (pictureView != null) {
						// Without returned data use the uri handed to the camera
						if(pictureUri != null) {
							setPictureUri(pictureUri);
						}
					}
				} else {
					setPictureUri(data.getData());
					// Persist the chosen picture Uri
					ImageUtils.persistUriPermission(getContentResolver(), data, data.getData());
				}
			} else if (pictureUri != null && !MediaDataStore.entries.contains(new MediaItem(pictureUri, null))) {
				// Without a photo the camera's empty row goes, and the last picture stays the item's.
				getContentResolver().delete(pictureUri, null, null);
				pictureUri = MediaDataStore.entries.isEmpty() ? null : MediaDataStore.entries.get(MediaDataStore.entries.size() - 1).uri;
			}
			break;
		case REQUEST_PICK_PHOTO:
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				} else {
					// The result of ACTION_OPEN_DOCUMENT carries the picture uri.
					setPictureUri(data.getData());
					// Persist the chosen picture Uri
					ImageUtils.persistUriPermission(getContentResolver(), data, data.getData());
				}
			}
			break;
		case REQUEST_SCAN_BARCODE:
			// Any result except cancel is parsed; a null parse result leaves everything unchanged.
			if (resultCode != RESULT_CANCELED) {
				IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if(result != null) {
					this.barcodeId = result.getContents();
					this.barcodeType = result.getFormatName();
					// QR codes are used as item name directly, barcodes are looked up
					if (result.getFormatName().equalsIgnoreCase("QR_CODE")) {
						if (itemNameField != null) {
							itemNameField.setTextKeepState(result.getContents());
							this.nameSetByScan = true;
						}

					} else {
						final Cursor cursor = getContentResolver().query(BarcodesContract.CONTENT_URI.buildUpon().appendPath("uid").appendPath(this.barcodeId).build(),
								new String[] {"MBCTITLE"}, null, null, null);

						boolean barcodeFound = false;
						try {
							if (cursor.moveToFirst()) {
								// none empty cursor/cursor with result found
								if (itemNameField != null) {
									itemNameField.setTextKeepState(cursor.getString(0));
									this.nameSetByScan = true;
								}
								barcodeFound = true;
							}
						} finally {
							cursor.close();
						}

						if (!barcodeFound) {
							// Unknown barcodes open the naming dialog in onResume.
							pendingBarcodeDialog = true;
						}
					}
				}
			}
			break;
		case dialogBarcodeInsert:
			if (resultCode == RESULT_OK) {
				// The action string has to hold the uri of the barcode row to read the name from.
				if (data != null && data.getAction() != null && TextUtils.isEmpty(data.getAction()) == false) {
					final String action = data.getAction();
					final Uri uri = Uri.parse(action);
					final Cursor cursor = getContentResolver().query(uri, new String[] {"MBCTITLE"}, null, null, null);
					try {
						if (cursor.moveToFirst()) {
							if (itemNameField != null) {
								itemNameField.setTextKeepState(cursor.getString(0));
								this.nameSetByScan = true;
							}
						}
					} finally {
						cursor.close();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/** Adds the picture behind the given uri (or the last known picture uri) to the item's pictures
	 * @param data the uri of the picture, may be null */
	public final void setPictureUri(final Uri data) {
		// A null uri keeps the previous pictureUri, and that uri is added again as a new entry.
		if (data != null) {
			pictureUri = data;
		}
		if (MediaDataStore.entries.size() <= 1) {
			if (itemPicturePager != null) {
				itemPicturePager.invalidate();
			}
		}
		MediaDataStore.addEntry(new MediaItem(pictureUri, null));
		refresh();
	}
	
	@Override
	public final void onRestoreInstanceState(final Bundle savedInstanceState, final PersistableBundle persistentState) {
	    super.onRestoreInstanceState(savedInstanceState, persistentState);
		// Restore state members from saved instance
		if(savedInstanceState.containsKey("media_store_instance_state")) {
			// Replaces the holder with the one saved in onSaveInstanceState.
			mediaStoreState = (MediaDataStore) savedInstanceState.getParcelable("media_store_instance_state");
		}
	}

	/** Callback for saving activity information when the phone changes the orientation */
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		// Save away the original text, so we still have it if the activity needs to be killed while paused.
		outState.putString("origContent", originalContent);
		// Saved so insert mode reuses this row after recreation instead of inserting another.
		outState.putString("mybc_current_uri_important_for_entity_insert", itemUri.toString());
		outState.putParcelable("media_store_instance_state", mediaStoreState);
		super.onSaveInstanceState(outState);
	}

	/** Used to allow context menu interaction: delete picture */
	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.photoTitleDialog);
		final int groupId = 0;
		// Menu.FIRST is the only entry and stands for deleting the picture.
		menu.add(groupId, Menu.FIRST, 0, R.string.photoTitleDialogDelete);
	}

    /** Creates dialogs for the ShoppingListItemEditActivity
     * @param id dialogCameraPicturePick or dialogBarcodeInsert */
	@Override
	public final Dialog onCreateDialog(final int id) {  
		switch (id) {
		/** Lets the user take a picture with the camera or pick one from the albums */
		case dialogCameraPicturePick:
			final AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
					.setTitle(R.string.take_picture_dialog_title)
					.setPositiveButton(R.string.take_picture_dialog_camera, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
						launchCamera();
					}})
					.setNegativeButton(R.string.take_picture_dialog_albums, new DialogInterface.OnClickListener() { @Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent openDocumentAction = new Intent(Intent.ACTION_OPEN_DOCUMENT);
						openDocumentAction.addCategory(Intent.CATEGORY_OPENABLE);
						openDocumentAction.setType("image/*");
						startActivityForResult(openDocumentAction, REQUEST_PICK_PHOTO);
					}});
			return builder1.create();
		case dialogBarcodeInsert:
			final LayoutInflater inflater = LayoutInflater.from(this);
			final View dialogView = inflater.inflate(R.layout.dialog_no_barcode_data, null);
			final AlertDialog.Builder builder2 = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.no_barcode_title).setView(dialogView)
					.setPositiveButton(R.string.affirmative,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									final EditText editText = (EditText) dialogView.findViewById(R.id.barcode_name);
									// An empty name stores the barcode under the default name
									// string.
									if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
										insertNewBarcode(editText.getText().toString());
									} else {
										insertNewBarcode(self.getString(R.string.my_new_barcode));
									}
								}
							})
							.setNegativeButton(R.string.negative, new NoOpClickListener());
			return builder2.create();
		}
		return null;
	}

	/** Adds and defines the basic content of the menu */
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		final int groupId = 0;

		// Build the menus that are shown when editing.
		if (mode == MODE_EDIT) {
			menu.add(groupId, MENU_REVERT, 0, R.string.menu_revert).setShortcut('0', 'r').setIcon(android.R.drawable.ic_menu_revert);
			menu.add(groupId, MENU_DELETE, 0, R.string.menu_delete).setShortcut('1', 'd').setIcon(android.R.drawable.ic_menu_delete);
		} else {
			menu.add(groupId, MENU_DISCARD, 0, R.string.menu_discard).setShortcut('0', 'd').setIcon(android.R.drawable.ic_menu_delete);
		}

		// Build the Intent used to query other activities that could act as alternative actions for the data
		final Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		// Add the entries found from the query
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, ShoppingListItemEditActivity.class), null, intent, 0, null);

		menu.add(groupId, MENU_PREFERENCES, 0, R.string.menu_preferences).setIcon(android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('p');
		menu.add(groupId, MENU_DASHBOARD, 0, R.string.menu_dashboard).setIcon(R.drawable.ic_action_tablet).setAlphabeticShortcut('d');

		return true;
	}

	/** Defines the actions we trigger when selecting the different menu options */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// cancel inserting or editing of shopping item
		case MENU_DISCARD:
		case MENU_REVERT:
			revertAndFinish();
			break;

		// delete shopping item
		case MENU_DELETE:
			deleteItem();
			finish();
			break;

		case MENU_PREFERENCES:
			startActivity(new Intent(this, PreferencesActivity.class));
			break;

		case MENU_DASHBOARD:
			AppUtils.openShoppingList(this);
			break;

		default:
			break;
		}

		// The superclass still sees every selection, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final ImageFetcher getImageFetcher() {
		return this.imageLoader;
	}

	@Override
	public final MediaDataStore getPictures() {
		return mediaStoreState;
	}

	/** Applies the given parsed data to ShoppingListItemEditActivity and remembers the previous values for undo
	 * @param unitTypeIdLocal if 0 ignores it, otherwise set the id and switches the unit type spinner accordingly
	 * @param categoryIdLocal if 0 ignores it, otherwise set the id and switches the category type spinner accordingly
	 * @param itemNameLocal name of the item
	 * @param quantityLocal number if not empty, otherwise ignored */
    public final void applyParsedItem(final int unitTypeIdLocal,
                                 final int categoryIdLocal,
                                 final String itemNameLocal,
                                 final String quantityLocal) {
        // A single pendingState is reused; each call overwrites it, so only the last change can be
        // undone.
        if (pendingState == null) {
            pendingState = new ItemDraft();
        }
        // save previous state shown and apply change from current data
        pendingState.previousName = itemNameField.getText().toString();
        itemNameField.setText(itemNameLocal);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
        // Only plain digits replace the quantity; otherwise the previous quantity is stored as
        // empty, which an undo ignores.
        if (!TextUtils.isEmpty(quantityLocal) && TextUtils.isDigitsOnly(quantityLocal)) {
            pendingState.previousQuantity = quantityField.getText().toString();
            quantityField.setTextKeepState(quantityLocal);
            quantityField.startAnimation(anim);
        } else {
            pendingState.previousQuantity = "";
        }
        // Set the unit type spinner
        if (unitTypeIdLocal != 0) {
            // getSelectedItemId gives the row's "_id" from the cursor adapter, the same value
            // selectUnitType matches. With no selection 0 is saved, which an undo ignores.
            if (unitSpinner.getSelectedItemId() != AdapterView.INVALID_ROW_ID) {
                pendingState.previousUnitTypeId = unitSpinner.getSelectedItemId();
            } else {
                pendingState.previousUnitTypeId = 0;
            }
            selectUnitType(unitTypeIdLocal);
            unitSpinner.startAnimation(anim);
        } else {
            pendingState.previousUnitTypeId = 0;
        }
        // Set the category spinner
        if (categoryIdLocal != 0) {
            // Same as for the unit spinner: the "_id" of the selected category, or 0 when none is
            // selected.
            if (categorySpinner.getSelectedItemId() != AdapterView.INVALID_ROW_ID) {
                pendingState.previousCategoryId = categorySpinner.getSelectedItemId();
            } else {
                pendingState.previousCategoryId = 0;
            }
            selectCategory(categoryIdLocal);
            categorySpinner.startAnimation(anim);
        } else {
            pendingState.previousCategoryId = 0;
        }
    }

	/** Shows the picture behind the given uri in a dialog
	 * @param uri the picture to show */
	@Override
	public final void openUri(final Uri uri) {
		if(uri != null) {
			// Opens the picture in a dialog; a null uri does nothing.
			getSupportFragmentManager();
			final ImageDialogFragment newFragment = new ImageDialogFragment();
			final Bundle bundle = new Bundle();
			bundle.putString("image_url_ident", uri.toString());
			newFragment.setArguments(bundle);
			newFragment.show(getSupportFragmentManager(), "ShowImageDialogFragment"); //$NON-NLS-1$
		}
	}
}
