/*
 * Shows one row per shopping list from a Cursor in a RecyclerView. The constructor reads the
 * user's SharedPreferences and theme values once into a single ListDisplaySettings object, which
 * every ShoppingListViewHolder shares. onBindViewHolder moves the cursor to the row's position and
 * reads it by column index: 0 is the list id, 1 the name, 2 the picture, 3 and 4 the title colour,
 * 5 to 7 the item-name strings, and 8 and 9 the total and bought counts. It then fills the views
 * and attaches the click, long-click and menu listeners for that list id. The cursor must be
 * assigned before the RecyclerView asks to bind any rows.
 */
package app.lists.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.ads.ListDisplaySettings;
import app.ads.TotalsRequest;
import app.db.AppUtils;
import app.shoppinglist.ui.ComputeTotalsTask;
import app.shoppinglist.ui.CopyItemsClickListener;
import app.shoppinglist.ui.CopyListClickListener;
import app.shoppinglist.ui.DeleteAllMarkedClickListener;
import app.shoppinglist.ui.DeleteListClickListener;
import app.shoppinglist.ui.EditListClickListener;
import app.shoppinglist.ui.ListLongClickListener;
import app.shoppinglist.ui.OpenItemClickListener;
import app.shoppinglist.ui.OpenListItemsClickListener;
import app.shoppinglist.ui.ShoppingListViewHolder;
import app.shoppinglist.ui.StartSelectionClickListener;
import app.shoppinglist.ui.UnMarkAllClickListener;
import popup.ListOption;
import image.loader.ImageLoader;

public final class ListOfListsAdapter extends RecyclerView.Adapter {
	/**
	 * Built once in the constructor and passed by reference to every holder, so changing a field
	 * here affects rows bound after the change.
	 */
	public ListDisplaySettings displaySettings;
	/**
	 * Set from outside the adapter; while it is null, getItemCount reports zero rows, so
	 * onBindViewHolder is never reached without a cursor.
	 */
	public Cursor cursor;
	public Activity activity;

	public SharedPreferences preferences;

	public ListOfListsAdapter(FragmentActivity activity) {
		this.cursor = null;
		this.displaySettings = new ListDisplaySettings();
		this.activity = activity;

		// read the preferences
		this.preferences = activity.getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

		/**
		 * Settings for the way the list is displayed by the adapter
		 */
		this.displaySettings.context = activity;
		// apply changes from the preferences (these may be a result of the user's deliberate choice)
		this.displaySettings.priceMultiplyWithQuantity = preferences.getBoolean("checkbox_preference_price_multiply_with_quantity", true);
		// Passes the override-currency preference, or null when the key is absent, to
		// AppUtils.currencyOrDefault.
		this.displaySettings.currency = AppUtils.currencyOrDefault(preferences.getString("override_currency_from_preference", null));
		this.displaySettings.showListPicture = preferences.getBoolean("checkbox_preference_show_list_picture", true);
		this.displaySettings.showTotalPriceForList = preferences.getBoolean("checkbox_preference_show_total_price_for_list", true);
		this.displaySettings.showItemsUnderListName = preferences.getBoolean("checkbox_preference_show_under_list_name_items_in_list", true);
		this.displaySettings.showProgressBar = preferences.getBoolean("checkbox_preference_show_progress_bar", true);
		this.displaySettings.showNamesOnlyForMarkedItems = preferences.getBoolean("checkbox_preference_lists_show_names_only_for_marked_items", false);
		this.displaySettings.showNamesOnlyForNonmarkedItems = preferences.getBoolean("checkbox_preference_lists_show_names_only_for_nonmarked_items", false);
		// read the raw value for maximum number of lines of items unde a list
		String maximumLinesText = preferences.getString("preference_maximum_lines_of_items_in_list", "1");
		// isDigitsOnly is true for an empty string, so the isEmpty check is needed to keep "" away
		// from parseInt. For example, "abc" and "" both fall back to "1", while "3" passes
		// through.
		if (TextUtils.isEmpty(maximumLinesText) == true || TextUtils.isDigitsOnly(maximumLinesText) == false) {
			// otherwise this thing will crash
			maximumLinesText = "1";
		} else {
			maximumLinesText = preferences.getString("preference_maximum_lines_of_items_in_list", "1");
		}
		// Applied to each row's item-names view as its maximum line count, but only when that row
		// has names to show.
		this.displaySettings.maxLinesOfItems = Integer.parseInt(maximumLinesText);
		// colours 
		this.displaySettings.greenColor = ContextCompat.getColor(this.activity, R.color.green_holo_dark);
		this.displaySettings.yellowColor = ContextCompat.getColor(this.activity, R.color.yellow_holo);
		this.displaySettings.redColor = ContextCompat.getColor(this.activity, R.color.red_holo_bright);
		// Runs before titleColor is assigned below, so the fallback passed here is whatever
		// titleColor held after ListDisplaySettings was constructed. It becomes the colour of the
		// bought/total label when nothing on the list is bought yet.
		this.displaySettings.neutralColor = AppUtils.getThemeColor(this.displaySettings.titleColor, R.attr.colorListTitleTextColorInListOfLists, this.activity);
		this.displaySettings.titleColor = ContextCompat.getColor(this.activity, R.color.theme_1_box_text_shopping_list_title);
		// The value from the line above is passed again as the first argument, together with the
		// theme attribute, so the theme can replace the resource colour.
		this.displaySettings.titleColor = AppUtils.getThemeColor(this.displaySettings.titleColor, R.attr.colorListTitleTextColorInListOfLists, this.activity);
		this.displaySettings.tintMenuColor = ContextCompat.getColor(this.activity, R.color.lighter_gray);
		this.displaySettings.tintMenuColor = AppUtils.getThemeColor(this.displaySettings.tintMenuColor, R.attr.listOfListsTintMenuColor, this.activity);
		// Reads a single boolean from the current theme. It defaults to false when the theme does
		// not set it, and the TypedArray is recycled right after the read.
		TypedArray array = this.activity.obtainStyledAttributes(new int[] { R.attr.listOfListsTintMenuNeeded });
		boolean themeHasSomethingSet = array.getBoolean(0, false);
		array.recycle();
		this.displaySettings.tintMenuNeeded = themeHasSomethingSet;
		// "1" selects the medium title font, anything else the large one
		final String titleFontSizeForListOfListsText = preferences.getString("list_preference_lists_title_on_list_font_size", "1"); 
		// Any value other than "1", in any letter case, stores 0, which onBindViewHolder maps to
		// the large text appearance.
		if (titleFontSizeForListOfListsText.equalsIgnoreCase("1") == false) {
			this.displaySettings.titleFontSize = 0;
		} else {
			this.displaySettings.titleFontSize = 1;
		}
		this.displaySettings.copyToastText = this.activity.getString(R.string.menu_copy_list_toast_after_copy_successful);
		// positioning the image inside the row 
		this.displaySettings.imageHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		// One wrap-content LayoutParams instance is created here and shared through
		// displaySettings.
		this.displaySettings.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override 
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with attachToRoot false, because RecyclerView itself adds the row view to the
		// parent.
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.row_shoppinglist_lists, parent, false);
		// The holder keeps the shared settings and this adapter, so its listeners can reach both,
		// for example getSupportFragmentManager.
		ShoppingListViewHolder listViewHolder = new ShoppingListViewHolder(view, displaySettings, this);
		return listViewHolder;
	} 

	@Override 		
	public final void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
		// Every column read below depends on this moveToPosition having placed the cursor on the
		// row being bound.
		ShoppingListViewHolder holder = ((ShoppingListViewHolder) view);
		cursor.moveToPosition(position);
		/**
		 * The shopping list name
		 */
		holder.titleView.setText(this.cursor.getString(1));
		final TextView titleView = holder.titleView;
		final int titleAppearance;
		// Stored value 1 selects the medium appearance and any other value the large one.
		if (holder.displaySettings.titleFontSize == 1) {
			titleAppearance = android.R.style.TextAppearance_Medium;
		} else {
			titleAppearance = android.R.style.TextAppearance_Large;
		}
		// before API 23 only the variant taking a context exists
		if (Build.VERSION.SDK_INT < 23) {
			titleView.setTextAppearance(titleView.getContext(), titleAppearance);
		} else {
			titleView.setTextAppearance(titleAppearance);
		}
		// The custom colour in column 3 is used only when both columns are non-null and column 4
		// is zero. Otherwise the themed title colour applies.
		if (cursor.isNull(3) || cursor.isNull(4) || cursor.getInt(4) != 0) {
			// color is not set, neutral color
			holder.titleView.setTextColor(holder.displaySettings.titleColor);
		} else {
			// color is set, text will be of the predefined custom color
			holder.titleView.setTextColor(cursor.getInt(3));
		}
		/**
		 * The number of items on the list
		 * Label as: number of bought items/total number of items
		 */
		final int totalItems = cursor.getInt(8);
		final int boughtItems = cursor.getInt(9);
		// The label is cleared first, so a recycled row shows nothing when the list has no items.
		holder.numberOfItemsView.setText(null);
		if (totalItems != 0) {
			holder.numberOfItemsView.setText(boughtItems + "/" + totalItems);
			// color it by the part of the items already bought
			if (boughtItems >= totalItems) {
				holder.numberOfItemsView.setTextColor(holder.displaySettings.greenColor);
			} else if (boughtItems > totalItems / 2) {
				holder.numberOfItemsView.setTextColor(holder.displaySettings.yellowColor);
			} else if (boughtItems > 0) {
				holder.numberOfItemsView.setTextColor(holder.displaySettings.redColor);
			} else {
				holder.numberOfItemsView.setTextColor(holder.displaySettings.neutralColor);
			}
		}
		/**
		 * Set the progress bar to give you some feeling at a glance
		 */
		if (holder.displaySettings.showProgressBar == true) {
			holder.progressSection.setVisibility(View.VISIBLE);
			// The bar's maximum is the total count, so the filled part is the bought/total ratio.
			holder.progressBar.setMax(totalItems);
			holder.progressBar.setProgress(boughtItems);
		} else {
			holder.progressSection.setVisibility(View.GONE);
			// When the section is hidden, the bar is reset to zero, so no progress from an earlier
			// binding remains in the view.
			holder.progressBar.setMax(0);
			holder.progressBar.setProgress(0);
		}
		/**
		 * Show the item names on the list or not
		 */
		String itemNames = cursor.getString(5);
		String itemNamesMarked = cursor.getString(6);
		String itemNamesUnmarked = cursor.getString(7);
		// Only the visibility changes here; the text is still set below even when the view is
		// hidden.
		if (holder.displaySettings.showItemsUnderListName == false) {
			holder.itemsCountView.setText(null);
			holder.itemsCountView.setVisibility(View.GONE);
		} else {
			holder.itemsCountView.setVisibility(View.VISIBLE);
		}
		// apply user preferences on what to show and what to not show
		if (holder.displaySettings.showNamesOnlyForMarkedItems == true) {
			itemNames = itemNamesMarked;
		} else if (holder.displaySettings.showNamesOnlyForNonmarkedItems == true) {
			itemNames = itemNamesUnmarked;
		}
		// set the content of the item list
		if (TextUtils.isEmpty(itemNames) == false) {
			// there are items on the list, this supposedly should not be empty string (I suppose)
			holder.itemsCountView.setText(itemNames);
			holder.itemsCountView.setMaxLines(holder.displaySettings.maxLinesOfItems);
		} else {
			// Empty or null names show the no-items string; the max-lines setting is applied only
			// in the branch above.
			holder.itemsCountView.setText(R.string.no_items);
		}
		/**
		 * Set the list's sum of the prices, if present
		 */
		if (holder.displaySettings.showTotalPriceForList == true) {
			// Each bind starts with an empty, hidden totals area, so a recycled row never shows
			// the previous list's sum. The tag records which list id this bind is for, before the
			// ComputeTotalsTask is started with a TotalsRequest for it.
			final long listId = cursor.getLong(0);
			holder.totalSumView.setText("");
			holder.totalSumView.setTag(listId);
			holder.totalSection.setVisibility(View.GONE);
			holder.totalSeparator.setVisibility(View.GONE);
			new ComputeTotalsTask(holder).execute(new TotalsRequest(listId, holder));
		} else {
			holder.totalSection.setVisibility(View.GONE);
			holder.totalSeparator.setVisibility(View.GONE);
		}
		/**
		 * The image of the list, if present
		 */
		if (holder.displaySettings.showListPicture == true) {
			// The old bitmap is cleared and the view hidden first, so a recycled row without a
			// picture shows none.
			holder.pictureView.setImageBitmap(null);
			holder.pictureView.setVisibility(View.GONE);
			// A non-null column 2 is handed as a string to the image fetcher of the context, which
			// must implement ImageLoader or this cast throws.
			if (cursor.isNull(2) == false) {
				holder.pictureView.setVisibility(View.VISIBLE);
				((ImageLoader)holder.displaySettings.context).getImageFetcher().displayImage(cursor.getString(2), holder.pictureView);
			}
		} else {
			holder.pictureView.setVisibility(View.GONE);
		}
		/**
		 * Assign an action to the star, and the menu option
		 */
		final long id = cursor.getLong(0);
		// the view itself
		final View ui = holder.itemView;
		
		/*- now register events for items */
		/* start: menu options to create for view */
		// first menu option
		final ListOption listItemOption = new ListOption();
		// The seven options are rebuilt on every bind so that their listeners carry this row's
		// list id.
		listItemOption.label = holder.displaySettings.context.getString(R.string.menu_list_items);
		listItemOption.icon = ContextCompat.getDrawable(holder.displaySettings.context, R.drawable.ic_action_list);
		// Opens this list's items.
		listItemOption.action = new OpenListItemsClickListener(id, holder);

		final ListOption showListOption = new ListOption();
		showListOption.label = holder.displaySettings.context.getString(R.string.menu_list_details);
		showListOption.icon = ContextCompat.getDrawable(holder.displaySettings.context, R.drawable.ic_action_edit);
		// Edits this list's details.
		showListOption.action = new EditListClickListener(id, holder);

		final ListOption doDeleteListOption = new ListOption();
		doDeleteListOption.label = holder.displaySettings.context.getString(R.string.menu_delete_list);
		doDeleteListOption.icon = ContextCompat.getDrawable(holder.displaySettings.context, R.drawable.ic_action_trash_dark);
		// Deletes this list.
		doDeleteListOption.action = new DeleteListClickListener(id, holder);

		final ListOption unmarkOtherItemsOption = new ListOption();
		unmarkOtherItemsOption.label = holder.displaySettings.context.getString(R.string.menu_unbuy_all_items_on_list);
		unmarkOtherItemsOption.icon = ContextCompat.getDrawable(holder.displaySettings.context, R.drawable.ic_action_import_black);
		// Unmarks all items on this list.
		unmarkOtherItemsOption.action = new UnMarkAllClickListener(id, holder);

		final ListOption deleteMarkedAllOption = new ListOption();
		deleteMarkedAllOption.label = holder.displaySettings.context.getString(R.string.menu_delete_bought_items_from_list);
		deleteMarkedAllOption.icon = ContextCompat.getDrawable(holder.displaySettings.context, R.drawable.ic_action_exit);
		// Deletes the bought items from this list.
		deleteMarkedAllOption.action = new DeleteAllMarkedClickListener(id, holder);

		final ListOption copyToOption = new ListOption();
		copyToOption.label = holder.displaySettings.context.getString(R.string.menu_copy_list);
		copyToOption.icon = ContextCompat.getDrawable(holder.displaySettings.context, R.drawable.ic_action_flags);
		// Copies this list.
		copyToOption.action = new CopyListClickListener(id, holder);

		final ListOption copyItemsOption = new ListOption();
		copyItemsOption.label = holder.displaySettings.context.getString(R.string.menu_copy_items_to_another_list);
		copyItemsOption.icon = ContextCompat.getDrawable(holder.displaySettings.context, R.drawable.ic_action_process_start);
		// Copies this list's items to another list.
		copyItemsOption.action = new CopyItemsClickListener(id, holder);
		/*- end */
		// set the action to start a menu
		holder.itemMenuButton.setOnClickListener(new StartSelectionClickListener(holder, listItemOption, showListOption, unmarkOtherItemsOption, deleteMarkedAllOption,
				copyToOption, copyItemsOption, doDeleteListOption));

		// tint the menu image, for themes compat
		if (holder.displaySettings.tintMenuNeeded == true) {
			// The current drawable is wrapped and tinted, then set back on the button; this
			// repeats on every bind when the theme asks for it.
			final ImageView menuButton = holder.itemMenuButton;
			Drawable drawable = DrawableCompat.wrap(menuButton.getDrawable());
			DrawableCompat.setTint(drawable, holder.displaySettings.tintMenuColor);
			menuButton.setImageDrawable(drawable);
		}

		/**
		 * Assign the click action to the row
		 */
		ui.setOnClickListener(new OpenItemClickListener(id, holder));
		/**
		 * Assign the long click action to the row
		 */
		ui.setOnLongClickListener(new ListLongClickListener(holder, listItemOption, showListOption, unmarkOtherItemsOption, deleteMarkedAllOption,
				copyToOption, copyItemsOption, doDeleteListOption));
	}

	@Override
	public final int getItemCount() {
		// Zero when no cursor has been set, so the RecyclerView shows an empty list instead of
		// reading from a null cursor.
		return cursor == null ? 0 : cursor.getCount();
	}

	public final FragmentManager getSupportFragmentManager() {
		final FragmentManager manager;
		// Returns null when the activity is not a FragmentActivity.
		if (this.activity instanceof FragmentActivity) {
			manager = ((FragmentActivity)this.activity).getSupportFragmentManager();
		} else {
			manager = null;
		}
		return manager;
	}

	/**
	 * Does nothing; nothing is registered when the adapter is attached to a RecyclerView.
	 */
	@Override
	public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
	}

	/**
	 * Does nothing; the cursor is not closed or released here when the adapter is detached.
	 */
	@Override
	public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
	}
}
