/*
 * Binds shopping-list item rows from a Cursor into a RecyclerView. The constructor reads display
 * preferences once into a single ListContext, which is shared by every ItemViewHolder that
 * onCreateViewHolder creates. onBindViewHolder moves the cursor to the row and reads columns by
 * fixed index to fill the title, quantity, price, note, picture, category, coupon, bought
 * checkbox, sync markers and option menus. The cursor starts null and must be assigned by the
 * caller; until then getItemCount reports 0. The "on other lists" indicator is resolved by queuing
 * a request for the holder's DialogHelper worker thread instead of during the bind.
 */
package app.lists.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemsListActivity;
import com.ixtavel.android.shoppinglist.ui.fragments.ShoppingListListItemsFragment;

import model.ListContext;
import app.data.MembersContract;
import app.db.AppUtils;
import helpers.DialogHelper;
import popup.ListOption;
import app.shoppinglist.ui.BoughtCheckListener;
import app.shoppinglist.ui.DeleteItemClickListener;
import app.shoppinglist.ui.ItemClickListener;
import app.shoppinglist.ui.ItemLongClickListener;
import app.shoppinglist.ui.ItemViewHolder;
import app.shoppinglist.ui.OpenItemInEditorClickListener;
import app.shoppinglist.ui.PickListForCopyClickListener;
import app.shoppinglist.ui.PickListForMoveClickListener;
import app.shoppinglist.ui.ShowOptionsClickListener;
import app.sync.DeviceIdHelper;
import app.text.StringBuilderUtils;

public final class ShoppingListItemsAdapter
  extends RecyclerView.Adapter
{
  /**
   * Used in onCreateViewHolder for its LayoutInflater.
   */
  public Activity activity;
  /**
   * Column indexes read in onBindViewHolder are fixed, so the query that produces this cursor must
   * keep its column order. A null cursor means an empty list.
   */
  public Cursor cursor;
  /**
   * Filled once in the constructor and handed to every holder, so preference changes made later do
   * not reach rows bound by this adapter instance.
   */
  public ListContext settings;
  public SharedPreferences preferences;

  public ShoppingListItemsAdapter(FragmentActivity fragmentActivity)
  {
    this.cursor = null;
    this.activity = fragmentActivity;
    this.preferences = fragmentActivity.getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
    this.settings = new ListContext();
    this.settings.unitTypes = fragmentActivity.getResources().getStringArray(R.array.unit_types);
    this.settings.context = fragmentActivity;
    new DialogHelper();
    this.settings.leftHanded = preferences.getBoolean("checkbox_preference_left_handed_synchronization", false);
    this.settings.showCategoryTitle = preferences.getBoolean("checkbox_preference_always_show_item_category_title", true);
    // The string "0" selects TextAppearance_Large for titles in onBindViewHolder; any other value
    // selects Medium.
    this.settings.fontSize = preferences.getString("list_preference_items_title_on_list_font_size", "0");
    this.settings.showQuantity = preferences.getBoolean("checkbox_preference_always_show_item_quantity", false);
    this.settings.multiplyPrice = preferences.getBoolean("checkbox_preference_price_multiply_with_quantity", true);
    this.settings.showPriceAlways = preferences.getBoolean("checkbox_preference_always_show_items_set_price", false);
    this.settings.currency = preferences.getString("override_currency_from_preference", null);
    this.settings.showPicture = preferences.getBoolean("checkbox_preference_itemList_show_picture", true);
    this.settings.thumbnailSize = fragmentActivity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
    // -2 is WRAP_CONTENT for both width and height; this one instance is applied to any image view
    // whose height differs from thumbnailSize.
    this.settings.thumbnailParams = new LinearLayout.LayoutParams(-2, -2);

    // Only this host activity supplies an image fetcher; with a null imageLoader the whole picture
    // block in onBindViewHolder is skipped.
    if ((fragmentActivity instanceof ShoppingListItemsListActivity))
    {
      ShoppingListItemsListActivity listActivity = (ShoppingListItemsListActivity)fragmentActivity;
      this.settings.imageLoader = listActivity.imageFetcher;
    }
    else
    {
      this.settings.imageLoader = null;
    }

    this.settings.featureCategories = preferences.getBoolean("checkbox_preference_feature_categories", true);
    boolean bought_on_bottom = preferences.getBoolean("checkbox_preference_items_bought_on_bottom_of_list", false);
    boolean bought_on_top = preferences.getBoolean("checkbox_preference_items_bought_on_top_of_list", false);
    this.settings.deleteBought = preferences.getBoolean("checkbox_preference_delete_item_bought", false);
    // The activity must implement ShoppingListListItemsFragment.ListItemsHost, otherwise this cast
    // throws ClassCastException.
    this.settings.listId = ((ShoppingListListItemsFragment.ListItemsHost)fragmentActivity).getListId();
    this.settings.dontShowSameNameAgain = preferences.getBoolean("same_name_item_on_more_lists_dontshowagain", false);
    this.settings.alwaysPerformChange = preferences.getBoolean("checkbox_preference_always_perform_change_to_mark_to_same_item_name_in_all_lists", true);
    boolean device_shake = this.preferences.getBoolean("checkbox_preference_shake_buy", true);
    String by_device = fragmentActivity.getString(R.string.item_changed_by_device);

    int defaultColor = ContextCompat.getColor(fragmentActivity, R.color.black);
    // Black is passed as the fallback for the theme attribute; the result colors the category
    // indicator of items with no category color.
    this.settings.defaultColor = AppUtils.getThemeColor(defaultColor, R.attr.colorDefaultCategoryColor, fragmentActivity);

  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    ItemViewHolder holder = (ItemViewHolder)viewHolder;

    // Every later column read refers to this row, so the move must happen before any getString or
    // getInt.
    this.cursor.moveToPosition(position);

    holder.titleView.setText(this.cursor.getString(1));
    holder.boughtIcon.setVisibility(View.GONE);

    int textAppearance = android.R.style.TextAppearance_Medium;
    if (holder.listContext.fontSize.equalsIgnoreCase("0"))
    {
      textAppearance = android.R.style.TextAppearance_Large;
    }

    TextView textView = holder.titleView;

    // The one-argument setTextAppearance exists only from API 23; older devices need the overload
    // that takes a Context.
    if(Build.VERSION.SDK_INT < 23)
    {
      textView.setTextAppearance(textView.getContext(), textAppearance);
    }
    else
    {
      textView.setTextAppearance(textAppearance);
    }

    if (holder.rowView != null)
    {
      String quantity;

      // Quantity comes from column 2; a null quantity is shown as an empty string.
      if (this.cursor.isNull(2))
      {
        quantity = "";
      }
      else
      {
        quantity = this.cursor.getString(2);
      }

      String str = null;
      // A non-null text unit in column 13 takes precedence; otherwise column 5 indexes unitTypes.
      // For example, quantity "2" with column 5 = 1 gives "2 " plus unitTypes[1], while a null,
      // negative or too-large index gives "2  -".
      if (this.cursor.isNull(13))
      {
        if (this.cursor.isNull(5))
        {
          str = quantity + "  -";
        }
        else
        {
          if ((this.cursor.getInt(5) < 0) || (holder.listContext.unitTypes.length <= this.cursor.getInt(5)))
          {
            str = quantity + "  -";
          }
          else
          {
            str = StringBuilderUtils.concat(quantity, " ").toString();
            str = str + holder.listContext.unitTypes[this.cursor.getInt(5)];
          }
        }
      }
      else
      {
        str = StringBuilderUtils.concat(quantity, " ").toString();
        str = str + this.cursor.getString(13);
      }

      TextView textView_QUANTITY = (TextView)holder.rowView.findViewById(R.id.quantity);
      textView_QUANTITY.setText(str);

      // Stays true only when the quantity is null or exactly 1.0; any other stored quantity sets
      // it false.
      boolean quantityDifferentThanOne = true;
      if ((!this.cursor.isNull(2)) && ((this.cursor.getFloat(2) != 1.0F)))
      {
        quantityDifferentThanOne = false;
      }

      boolean quantityUseUnitsOnPaused = quantityDifferentThanOne;
      // Cleared when column 19 or column 5 is non-zero and column 19 is not exactly 1. For
      // example, quantity 1 with column 5 = 0 and column 19 null keeps it true, so the quantity is
      // hidden unless showQuantity is set.
      if ((((!this.cursor.isNull(19)) && (this.cursor.getInt(19) != 0)) || ((!this.cursor.isNull(5)) && (this.cursor.getInt(5) != 0))) && ((this.cursor.isNull(19)) || (this.cursor.getInt(19) != 1)))
      {
        quantityUseUnitsOnPaused = false;
      }

      // The quantity shows whenever the user asked for it or the row has a non-trivial quantity or
      // unit.
      if ((holder.listContext.showQuantity) || (!quantityUseUnitsOnPaused))
      {
        textView_QUANTITY.setVisibility(View.VISIBLE);
      }
      else
      {
        textView_QUANTITY.setVisibility(View.GONE);
      }
    }

    if (holder.rowView != null)
    {
      boolean beSetPrice = true;
      TextView textViewPrice = (TextView)holder.rowView.findViewById(R.id.price);
      Float value = null;
      // A null, empty, NaN or zero price in column 8 hides the price. value is assigned inside the
      // condition, so it is non-null only when evaluation reaches that clause.
      if ((this.cursor.isNull(8)) || ((TextUtils.isEmpty(this.cursor.getString(8)))) || ((value = this.cursor.getFloat(8)).isNaN()) || (value == 0.0F))
      {
        textViewPrice.setText("");
        textViewPrice.setVisibility(View.GONE);
        beSetPrice = false;
      }
      else
      {
        textViewPrice.setVisibility(View.VISIBLE);
        Float quantity = this.cursor.getFloat(2);
        Float total = value;

        // The unit price is multiplied only for a usable non-zero quantity with multiplyPrice on.
        // For example, price 1.5 and quantity 4 gives total 6.0.
        if ((quantity != null) && ((!quantity.isNaN())) && (quantity != 0.0F) && (holder.listContext.multiplyPrice))
        {
          total = Float.valueOf(quantity.floatValue() * value.floatValue());
        }

        String price = null;

        // total price, followed by the unit price in parentheses
        if (holder.listContext.showPriceAlways)
        {
          // With the example above this yields "6.00 (1.50)", with the decimal separator of the
          // default locale.
          price = String.format("%1.2f (%2.2f)", total, value);
        }
        else
        {
          price = String.format("%.2f", total);
        }

        textViewPrice.setText(price);
      }

      TextView textViewCurrency = (TextView)holder.rowView.findViewById(R.id.currency);
      // The currency view is optional in the layout and is shown only when a price was shown. The
      // override preference, null when unset, is passed to AppUtils.currencyOrDefault.
      if (textViewCurrency != null)
      {
        if (beSetPrice)
        {
          textViewCurrency.setVisibility(View.VISIBLE);
          
          String currency = AppUtils.currencyOrDefault(holder.listContext.currency);

          textViewCurrency.setText(currency);
        }
        else
        {
          textViewCurrency.setVisibility(View.GONE);
          textViewCurrency.setText("");
        }
      }

    }

    if (holder.rowView != null)
    {
      TextView textView_NOTE = (TextView)holder.rowView.findViewById(R.id.note);

      String note = null;

      // The note comes from column 20; null or empty hides the view, and setText(null) clears any
      // text left from a recycled row.
      if ((this.cursor.isNull(20)) || (TextUtils.isEmpty(this.cursor.getString(20))))
      {
        textView_NOTE.setVisibility(View.GONE);
      }
      else
      {
        textView_NOTE.setVisibility(View.VISIBLE);
        note = this.cursor.getString(20);
      }

      textView_NOTE.setText(note);
    }

    if (holder.listContext.imageLoader != null)
    {
      // The container starts hidden and becomes visible only when column 6 holds an image path.
      // With a loader present, a row without a picture therefore has no visible options button.
      LinearLayout imageAndOptions = (LinearLayout)holder.rowView.findViewById(R.id.imageAndOptionForMore);
      imageAndOptions.setVisibility(View.GONE);
      ImageView imageView = (ImageView)holder.rowView.findViewById(R.id.image);

      if (holder.listContext.showPicture)
      {
        imageView.setVisibility(View.VISIBLE);

        if (!this.cursor.isNull(6))
        {
          imageAndOptions.setVisibility(View.VISIBLE);
          // The path is stored as the view's tag before displayImage is called with the same path.
          imageView.setTag(this.cursor.getString(6));

          int im_height = imageView.getLayoutParams().height;

          // Layout params are replaced only when the current height differs from thumbnailSize.
          if (im_height != holder.listContext.thumbnailSize)
          {
            imageView.setLayoutParams(holder.listContext.thumbnailParams);
          }

          holder.listContext.imageLoader.displayImage(this.cursor.getString(6), imageView);
        }
      }
    }

    View layout_category_indicator_horizontal = holder.rowView;
    View categoryIndicator = layout_category_indicator_horizontal.findViewById(R.id.categoryIndicator);
    TextView textView_CATEGORY = (TextView)layout_category_indicator_horizontal.findViewById(R.id.category);

    // The coupon flag is column 12 equal to 1; null counts as no coupon.
    Boolean coupon = Boolean.valueOf((!this.cursor.isNull(12)) && (this.cursor.getInt(12) == 1));
    Boolean category = null;

    if (!holder.listContext.featureCategories)
    {
      categoryIndicator.setVisibility(View.GONE);
      textView_CATEGORY.setVisibility(View.GONE);
      category = Boolean.valueOf(false);
    }
    else
    {
      categoryIndicator.setVisibility(View.VISIBLE);
      textView_CATEGORY.setVisibility(View.VISIBLE);
      int color = 0;

      // Column 11 equal to 1, or a null color in column 10, uses the theme default color;
      // otherwise column 10 holds the color int.
      if (((!this.cursor.isNull(11)) && (this.cursor.getInt(11) == 1)) || ((this.cursor.isNull(10))))
      {
        color = holder.listContext.defaultColor;
      }
      else
      {
        color = this.cursor.getInt(10);
      }

      categoryIndicator.setBackgroundColor(color);

      // The category title from column 9 shows only when titles are enabled and column 11 is
      // exactly 0.
      if ((holder.listContext.showCategoryTitle) && (!this.cursor.isNull(9)) && (!this.cursor.isNull(11)) && (this.cursor.getInt(11) == 0))
      {
        textView_CATEGORY.setVisibility(View.VISIBLE);
        textView_CATEGORY.setText(this.cursor.getString(9));
        category = Boolean.valueOf(true);
      }
      else
      {
        textView_CATEGORY.setVisibility(View.GONE);
        textView_CATEGORY.setText("");
        category = Boolean.valueOf(false);
      }
    }

    View imageCoupon = layout_category_indicator_horizontal.findViewById(R.id.imageCoupon);
    RelativeLayout.LayoutParams rel_coupon = new RelativeLayout.LayoutParams(-2, -2);
    // Verbs 11 and 10 are RelativeLayout ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP, which pin the
    // coupon badge to the top-right corner.
    rel_coupon.addRule(11, 1);
    rel_coupon.addRule(10, 1);

    if (coupon.booleanValue())
    {
      imageCoupon.setVisibility(View.VISIBLE);

      if (category.booleanValue())
      {
        rel_coupon.setMargins(0, -4, -4, 0);
      }
      else
      {
        rel_coupon.setMargins(0, -4, -4, 0);
      }

      imageCoupon.setLayoutParams(rel_coupon);
    }
    else
    {
      imageCoupon.setVisibility(View.GONE);
    }

    // Recycled holders may still carry an animation from a previous row.
    holder.boughtIcon.setAnimation(null);
    holder.rowView.setAnimation(null);

    final long id = this.cursor.getLong(0);

    holder.checkBox.setTag(null);

    // Column 4 equal to 1 marks the item as bought; null counts as not bought.
    if ((!this.cursor.isNull(4)) && (this.cursor.getInt(4) == 1))
    {
      holder.checkBox.setChecked(true);
    }
    else
    {
      holder.checkBox.setChecked(false);
    }

    // A new listener is created on each bind so that it captures this row's id instead of one from
    // the row the holder showed before.
    BoughtCheckListener boughtTapper = new BoughtCheckListener(holder, id);
    holder.checkBox.setOnClickListener(boughtTapper);

    long elementId = this.cursor.getLong(0);

    // The four options are built on every bind and the same instances serve both the options
    // button and the long-press menu.
    ListOption detailsListOption = new ListOption();
    detailsListOption.label = holder.listContext.context.getString(R.string.menu_item_details);
    detailsListOption.icon = ContextCompat.getDrawable(holder.listContext.context, R.drawable.ic_action_edit);
    detailsListOption.action = new OpenItemInEditorClickListener(holder, elementId);

    ListOption deleteListOption = new ListOption();
    deleteListOption.label = holder.listContext.context.getString(R.string.menu_delete_item);
    deleteListOption.icon = ContextCompat.getDrawable(holder.listContext.context, R.drawable.ic_action_trash_dark);
    deleteListOption.action = new DeleteItemClickListener(holder, elementId);

    ListOption copyListOption = new ListOption();
    copyListOption.label = holder.listContext.context.getString(R.string.menu_copy_item_to_another_list);
    copyListOption.icon = ContextCompat.getDrawable(holder.listContext.context, R.drawable.ic_action_flags);
    copyListOption.action = new PickListForCopyClickListener(holder, elementId);

    ListOption moveListOption = new ListOption();
    moveListOption.label = holder.listContext.context.getString(R.string.menu_move_item_to_another_list);
    moveListOption.icon = ContextCompat.getDrawable(holder.listContext.context, 2131231034);
    moveListOption.action = new PickListForMoveClickListener(holder, elementId);

    // This is the same container that the picture block may have hidden.
    LinearLayout imageAndOptions = (LinearLayout)holder.rowView.findViewById(R.id.imageAndOptionForMore);
    imageAndOptions.setOnClickListener(new ShowOptionsClickListener(holder, detailsListOption, deleteListOption, copyListOption, moveListOption));

    holder.rowView.setClickable(true);
    holder.rowView.setFocusable(true);
    holder.rowView.setBackgroundResource(android.R.drawable.menuitem_background);
    holder.rowView.setOnClickListener(new ItemClickListener(holder, elementId));
    holder.rowView.setOnLongClickListener(new ItemLongClickListener(holder, detailsListOption, deleteListOption, copyListOption, moveListOption));

    if (holder.rowView != null)
    {
      TextView textView_NEW_ITEM = (TextView)holder.rowView.findViewById(R.id.newItem);
      TextView textView_MODIFIED_BY = (TextView)holder.rowView.findViewById(R.id.modifiedBy);

      // Column 17 holds the id of the device that last changed the item. The markers are hidden
      // when it is null, empty or equal to this device's id.
      if ((this.cursor.isNull(17)) || (TextUtils.isEmpty(this.cursor.getString(17))) || (this.cursor.getString(17).equalsIgnoreCase(DeviceIdHelper.getDeviceId(holder.listContext.context))))
      {
        textView_NEW_ITEM.setVisibility(View.GONE);
        textView_MODIFIED_BY.setVisibility(View.GONE);
      }
      else
      {
        String muid = this.cursor.getString(17);
        String modBy = null;

        String[] projeccja = { "MTITLE" };

        // Looks up the member title for that device id under the members content URI extended with
        // "uid" and the id. The cursor is closed in the finally block.
        Cursor curr = holder.listContext.context.getContentResolver().query(MembersContract.CONTENT_URI.buildUpon().appendPath("uid").appendPath(muid).build(), projeccja, null, null, null);
        try
        {
          if ((curr.moveToFirst()) && (!curr.isNull(0)) && (!TextUtils.isEmpty(curr.getString(0))))
          {
            modBy = curr.getString(0);
          }
        }
        finally
        {
          if (curr != null)
            curr.close();
        }

        // Without a member title only the "modified by" text is hidden; the recently-changed check
        // below still runs.
        if ((modBy == null) || ((TextUtils.isEmpty(modBy))))
        {
          textView_MODIFIED_BY.setVisibility(View.GONE);
          textView_MODIFIED_BY.setText("");
        }
        else
        {
          textView_MODIFIED_BY.setVisibility(View.VISIBLE);
          textView_MODIFIED_BY.setText(holder.listContext.context.getString(R.string.item_changed_by_device, new Object[] { modBy }));
        }

        long cre = 0L;
        long modi = 0L;

        if (!this.cursor.isNull(16))
        {
          cre = this.cursor.getLong(16);
        }

        if (!this.cursor.isNull(18))
        {
          modi = this.cursor.getLong(18);
        }

        // Uses the later of creation time (column 16) and modification time (column 18), with 0
        // for a null column.
        long now = Math.max(cre, modi);

        // items changed within the last five minutes are marked as recently changed
        long searchAfterMillis = 300000L;

        // For example, a change made 200000 ms ago is still within the 300000 ms window and gets
        // the marker.
        if (now + searchAfterMillis > System.currentTimeMillis())
        {
          textView_NEW_ITEM.setVisibility(View.VISIBLE);
          textView_NEW_ITEM.setText(", " + holder.listContext.context.getString(R.string.item_changed_recently) + " ");
        }
        else
        {
          textView_NEW_ITEM.setVisibility(View.GONE);
          textView_NEW_ITEM.setText("");
          // Outside the window a trailing space is appended to whatever "modified by" text was set
          // above.
          textView_MODIFIED_BY.setText(textView_MODIFIED_BY.getText() + " ");
        }
      }
    }

    // The check needs the item name (column 1) and the list title (column 7), both non-null.
    if ((holder.moreListsIndicator != null) && (!this.cursor.isNull(1)) && (!this.cursor.isNull(7)))
    {
      holder.moreListsIndicator.setTag(this.cursor.getString(1));
      holder.moreListsIndicator.setVisibility(View.GONE);

      DialogHelper dialog = holder.dialogHelper;
      String nameWithListSearch = this.cursor.getString(1);
      String listTitle = this.cursor.getString(7);
      View viewToModify = holder.moreListsIndicator;

      // containsKey is checked first so that get does not unbox a null Boolean.
      if ((dialog.results.containsKey(nameWithListSearch)) && (dialog.results.get(nameWithListSearch)))
      {
        viewToModify.setVisibility(View.VISIBLE);
      }
      else
      {
        DialogHelper.RequestQueue cache = dialog.queue;

        // drop pending requests that still target this recycled view
        synchronized (cache.requests)
        {
        if (cache.requests.size() > 0)
        {
          int i = 0;
          while (i < cache.requests.size())
          {
            if ((cache.requests.get(i) != null) && (cache.requests.get(i).view != null) && (cache.requests.get(i).view == viewToModify))
            {
              cache.requests.remove(i);
              // After a removal, later elements shift down to index i, so i is not incremented.
              continue;
            }
            i++;
          }

        }
        }

        // Requests are pushed and workers are notified under the same lock that the removal loop
        // holds.
        DialogHelper.Request newReq = new DialogHelper.Request(nameWithListSearch, listTitle, viewToModify);

        synchronized (dialog.queue.requests)
        {
          dialog.queue.requests.push(newReq);
          // notifyAll wakes any worker thread waiting on the requests list.
          dialog.queue.requests.notifyAll();
        }

        // The worker thread is started lazily on the first queued request; a Thread can be started
        // only once, hence the NEW state check.
        if (dialog.worker.getState() == Thread.State.NEW)
        {
          dialog.worker.start();
        }

        // The indicator stays hidden until the worker's result makes it visible.
        viewToModify.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    int layout = R.layout.row_shoppinglist_items;

    // The left-handed preference read in the constructor swaps in a mirrored row layout.
    if (this.settings.leftHanded)
    {
      layout = R.layout.row_shoppinglist_items_left_handed;
    }

    View localView = this.activity.getLayoutInflater().inflate(layout , parent, false);

    // Every holder receives the same settings object and a reference to this adapter.
    return new ItemViewHolder(localView, this.settings, this);
  }

  @Override
  public final int getItemCount()
  {
    if (this.cursor == null)
    {
      return 0;
    }

    return this.cursor.getCount();
  }
  @Override
  public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {

  }

  @Override
  public final long getItemId(int position)
  {
    // Returns the item id from column 0, or -1 when the cursor cannot reach the position.
    if (this.cursor.moveToPosition(position))
    {
      return this.cursor.getLong(0);
    }

    return -1;
  }

  @Override
  public final void onAttachedToRecyclerView(RecyclerView recyclerView) {

  }
}
