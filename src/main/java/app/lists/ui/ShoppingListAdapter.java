/*
 * Binds rows of a shopping-list cursor to item row views. Each row shows its title, quantity with
 * unit, price total with currency, thumbnail, category color and title, coupon badge and note. The
 * constructor reads the left-handed and category-title settings once, while bindView rereads the
 * other settings on every row, so changes to those show on the next bind. Checked state lives in
 * checkedItems, keyed by the row's _id; toggleChecked flips an entry and asks the attached
 * fragment, if any, to refresh its selection state. Column indices are cached from the first
 * non-empty cursor bound, so every later cursor must keep the same column layout.
 */
package app.lists.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.adapter.BaseCursorAdapter;
import app.ads.CategoryColor;
import app.db.AppUtils;
import app.db.FlagMap;
import app.model.ItemHolder;
import app.model.UnitTypeHolder;
import app.productui.ProductViewHolder;
import app.text.StringBuilderUtils;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListFragment;

public final class ShoppingListAdapter extends BaseCursorAdapter {
   public final LayoutInflater inflater;
   public Context context;
   public ProductListActivity activity;
   /**
    * Built-in unit names, indexed by the row's SLIUNITTYPE value when the row has no UTTITLE.
    */
   public String[] unitTypes = null;
   /**
    * Read only in the constructor, so a changed setting takes effect only in a newly built
    * adapter.
    */
   public boolean leftHanded = false;
   public SharedPreferences preferences;
   public boolean showCategoryTitle = true;
   /**
    * Fallback indicator color for rows flagged as non-category or with a null CCOLOR.
    */
   public CategoryColor defaultCategoryColor = new CategoryColor();
   public int thumbnailSize = 0;
   /**
    * Both dimensions are wrap_content; applied only when the image view's height differs from
    * thumbnailSize.
    */
   public LinearLayout.LayoutParams thumbnailLayoutParams;
   /**
    * Stays null until assigned; while null, toggleChecked only updates the map.
    */
   public ProductListFragment fragment = null;
   /**
    * Only an entry identical to Boolean.TRUE counts as checked; a missing id reads as unchecked.
    */
   public FlagMap checkedItems = new FlagMap();
   public boolean columnsResolved = false;
   /**
    * Each index below is the result of getColumnIndex, so it is -1 when the cursor lacks that
    * column.
    */
   public int idColumn;
   public int titleColumn;
   public int quantityColumn;
   public int unitTitleColumn;
   public int unitTypeColumn;
   public int unitTypeIdColumn;
   public int priceColumn;
   public int pictureUriColumn;
   public int couponColumn;
   public int categoryColorColumn;
   public int categoryTitleColumn;
   public int nonCategoryColumn;
   public int noteColumn;

   public ShoppingListAdapter(FragmentActivity hostActivity) {
      super(hostActivity, new String[]{"SLITITLE", "SLITITLE"});
      this.thumbnailSize = hostActivity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
      this.thumbnailLayoutParams = new LinearLayout.LayoutParams(-2, -2);
      this.inflater = LayoutInflater.from(hostActivity);
      this.context = hostActivity;
      // The cast throws ClassCastException unless the host is a ProductListActivity, whose
      // imageLoader bindView uses.
      this.activity = (ProductListActivity)hostActivity;
      this.unitTypes = hostActivity.getResources().getStringArray(R.array.unit_types);
      new UnitTypeHolder();
      new ItemHolder();
      this.preferences = hostActivity.getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
      this.leftHanded = this.preferences.getBoolean("checkbox_preference_left_handed_synchronization", false);
      this.showCategoryTitle = this.preferences.getBoolean("checkbox_preference_always_show_item_category_title", true);
      // Resolved once from the theme attribute colorDefaultCategoryColor, with black passed in
      // alongside it.
      this.defaultCategoryColor.color = AppUtils.getThemeColor(ContextCompat.getColor(this.context, R.color.black), R.attr.colorDefaultCategoryColor, this.context);
   }

   /**
    * Example: id 42 absent from the map reads as unchecked and becomes TRUE; a second call stores
    * FALSE rather than removing the entry.
    */
   public final void toggleChecked(long productId) {
      Boolean checked;
      if (this.checkedItems.flags.get(productId) != Boolean.TRUE) {
         checked = Boolean.TRUE;
      } else {
         checked = Boolean.FALSE;
      }

      this.checkedItems.putFlag(productId, checked);
      ProductListFragment listFragment = this.fragment;
      if (listFragment != null) {
         listFragment.updateSelectionState();
      }

   }

   /**
    * Rules 11 and 10 pin the coupon to the parent's right
    * and top edges. The negative margins push it 4 px past that corner.
    */
   public static void showCoupon(Boolean showCategory, Boolean hasCoupon, View view) {
      View couponView = view.findViewById(R.id.imageCoupon);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
      params.addRule(11, 1);
      params.addRule(10, 1);
      // When hidden, the view is set to GONE so it takes no space, and its layout params are left
      // as they were.
      if (hasCoupon.booleanValue()) {
         couponView.setVisibility(View.VISIBLE);
         if (showCategory.booleanValue()) {
            params.setMargins(0, -4, -4, 0);
         } else {
            params.setMargins(0, -4, -4, 0);
         }

         couponView.setLayoutParams(params);
      } else {
         couponView.setVisibility(View.GONE);
      }

   }

   /**
    * Every view is reset field by field, because recycled rows would otherwise keep the previous
    * item's text, visibility and images.
    */
   @Override
   public final void bindView(View view, Cursor cursor) {
      // An empty cursor leaves the view untouched and skips column resolution.
      if (cursor.getCount() == 0) {
         return;
      }

      // Column indices are looked up once and reused for every row
      if (!this.columnsResolved) {
         this.idColumn = cursor.getColumnIndex("_id");
         this.titleColumn = cursor.getColumnIndex("SLITITLE");
         this.quantityColumn = cursor.getColumnIndex("SLIQUANTITY");
         this.unitTitleColumn = cursor.getColumnIndex("UTTITLE");
         this.unitTypeColumn = cursor.getColumnIndex("SLIUNITTYPE");
         this.unitTypeIdColumn = cursor.getColumnIndex("SLIUNITTYPE_ID");
         this.priceColumn = cursor.getColumnIndex("SLIPRICE");
         this.pictureUriColumn = cursor.getColumnIndex("SLIPICTUREURI");
         this.couponColumn = cursor.getColumnIndex("SLICOUPON");
         this.categoryColorColumn = cursor.getColumnIndex("CCOLOR");
         this.categoryTitleColumn = cursor.getColumnIndex("CTITLE");
         this.nonCategoryColumn = cursor.getColumnIndex("CNONCATEGORY");
         this.noteColumn = cursor.getColumnIndex("SLINOTE");
         this.columnsResolved = true;
      }

      // A null _id binds as 0, which is also the key used for the checkbox state.
      long id = 0L;
      if (!cursor.isNull(this.idColumn)) {
         id = cursor.getLong(this.idColumn);
      }

      // The holder is cached in the view's tag; its id is refreshed on every bind because the view
      // may now show another row.
      ProductViewHolder holder = (ProductViewHolder)view.getTag();
      if (holder == null) {
         holder = new ProductViewHolder(view);
         holder.id = id;
         view.setTag(holder);
      } else {
         holder.id = id;
      }

      Boolean showCategory = Boolean.TRUE;
      holder.checkBox.setChecked(this.checkedItems.flags.get(id) == Boolean.TRUE);
      // setOnClickListener replaces any listener left on the recycled checkbox with a fresh one
      // tied to this adapter.
      holder.checkBox.setOnClickListener(new ItemRowClickListener(this));
      if (!cursor.isNull(this.titleColumn) && holder.titleView != null) {
         holder.titleView.setText(cursor.getString(this.titleColumn));
      } else if (holder.titleView != null) {
         // Clearing the text stops a recycled row from showing an earlier title.
         holder.titleView.setText((CharSequence)null);
      }

      if (holder.titleView != null) {
         String fontSize;
         // A value of "0", including the default when unset, selects the Large appearance; any
         // other value selects Medium.
         if (this.preferences.getString("list_preference_items_title_on_list_font_size", "0").equalsIgnoreCase("0")) {
            fontSize = "large";
         } else {
            fontSize = "medium";
         }

         if (fontSize.equalsIgnoreCase("large")) {
            holder.titleView.setTextAppearance(this.context, android.R.style.TextAppearance_Large);
         } else {
            holder.titleView.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
         }
      }

      String quantity;
      if (!cursor.isNull(this.quantityColumn)) {
         quantity = cursor.getString(this.quantityColumn);
      } else {
         quantity = "";
      }

      StringBuilder quantityText;
      // The unit text is chosen in this order: the custom unit title, then the built-in name at
      // index SLIUNITTYPE, then the quantity followed by two spaces and a dash.
      if (!cursor.isNull(this.unitTitleColumn)) {
         quantityText = StringBuilderUtils.concat(quantity, " ").append(cursor.getString(this.unitTitleColumn));
      } else if (!cursor.isNull(this.unitTypeColumn) && cursor.getInt(this.unitTypeColumn) >= 0) {
         // Example: quantity "2" with SLIUNITTYPE 1 gives "2 " plus unitTypes[1]; an index past
         // the array's end gives "2  -".
         if (this.unitTypes.length > cursor.getInt(this.unitTypeColumn)) {
            quantityText = StringBuilderUtils.concat(quantity, " ").append(this.unitTypes[cursor.getInt(this.unitTypeColumn)]);
         } else {
            quantityText = (new StringBuilder()).append(quantity).append("  -");
         }
      } else {
         quantityText = (new StringBuilder()).append(quantity).append("  -");
      }

      TextView quantityView = (TextView)view.findViewById(R.id.quantity);
      quantityView.setText(quantityText.toString());
      // A quantity of one without a unit is hidden unless the user wants it shown
      boolean defaultQuantity = cursor.isNull(this.quantityColumn) || cursor.getFloat(this.quantityColumn) == 1.0F;
      // Example: quantity 1.0 with unit type id 3 stays visible, while quantity 1.0 with both unit
      // fields null or 0 is hidden.
      if (!cursor.isNull(this.unitTypeIdColumn) && cursor.getInt(this.unitTypeIdColumn) != 0
            || !cursor.isNull(this.unitTypeColumn) && cursor.getInt(this.unitTypeColumn) != 0) {
         defaultQuantity = false;
      }

      if (!this.preferences.getBoolean("checkbox_preference_always_show_item_quantity", false) && defaultQuantity) {
         quantityView.setVisibility(View.GONE);
      } else {
         quantityView.setVisibility(View.VISIBLE);
      }

      TextView priceView = (TextView)view.findViewById(R.id.priceTitle);
      boolean hasPrice;
      // A null or empty price string hides the price, and it then also hides the currency.
      if (!cursor.isNull(this.priceColumn) && !TextUtils.isEmpty(cursor.getString(this.priceColumn))) {
         Float price = cursor.getFloat(this.priceColumn);
         // A price of zero or NaN is treated as no price.
         if (!price.isNaN() && price != 0.0F) {
            priceView.setVisibility(View.VISIBLE);
            Float itemQuantity = cursor.getFloat(this.quantityColumn);
            float total = price;
            if (itemQuantity != null) {
               if (!itemQuantity.isNaN()) {
                  // A zero quantity keeps the unit price, so the total never becomes 0 from a zero
                  // quantity.
                  if (itemQuantity == 0.0F) {
                     total = price;
                  } else {
                     total = price;
                     // Example: price 2.50 and quantity 3 give 7.50 while multiplication is on,
                     // which is the default.
                     if (this.preferences.getBoolean("checkbox_preference_price_multiply_with_quantity", true)) {
                        total = itemQuantity * price;
                     }
                  }
               } else {
                  total = price;
               }
            }

            String priceText;
            // With the set price shown, the text reads "7.50 (2.50)"; String.format uses the
            // default locale, so the decimal separator follows it.
            if (this.preferences.getBoolean("checkbox_preference_always_show_items_set_price", false)) {
               priceText = String.format("%1.2f (%2.2f)", total, price);
            } else {
               priceText = String.format("%.2f", total);
            }

            priceView.setText(priceText);
            hasPrice = true;
         } else {
            priceView.setText("");
            priceView.setVisibility(View.GONE);
            hasPrice = false;
         }
      } else {
         priceView.setText("");
         priceView.setVisibility(View.GONE);
         hasPrice = false;
      }

      // The currency is shown only beside a visible price; the override preference is passed as
      // null when unset.
      TextView currencyView = (TextView)view.findViewById(R.id.currency);
      if (currencyView != null) {
         if (hasPrice) {
            currencyView.setVisibility(View.VISIBLE);
            currencyView.setText(AppUtils.currencyOrDefault(this.preferences.getString("override_currency_from_preference", (String)null)));
         } else {
            currencyView.setVisibility(View.GONE);
            currencyView.setText("");
         }
      }

      LinearLayout imageContainer = (LinearLayout)view.findViewById(R.id.imageAndOptionForMore);
      // The container is hidden first and becomes visible again only for a row with a picture URI.
      // The bought marker is always hidden here.
      imageContainer.setVisibility(View.GONE);
      ImageView imageView = (ImageView)view.findViewById(R.id.image);
      ImageView boughtView = (ImageView)view.findViewById(R.id.imageBought);
      boughtView.setVisibility(View.GONE);
      if (this.preferences.getBoolean("checkbox_preference_itemList_show_picture", true)) {
         // The image view itself is made visible even without a picture, but it stays inside the
         // hidden container.
         imageView.setVisibility(View.VISIBLE);
         if (this.pictureUriColumn != -1 && !cursor.isNull(this.pictureUriColumn)) {
            imageContainer.setVisibility(View.VISIBLE);
            imageContainer.setBackgroundColor(AppUtils.getThemeColor(ContextCompat.getColor(this.activity, R.color.black), R.attr.colorDefaultCategoryColor, this.activity));
            imageView.setTag(cursor.getString(this.pictureUriColumn));
            if (imageView.getLayoutParams().height != this.thumbnailSize) {
               imageView.setLayoutParams(this.thumbnailLayoutParams);
            }

            // The host activity's imageLoader does the loading; the URI is also stored in the
            // image view's tag.
            this.activity.imageLoader.displayImage(cursor.getString(this.pictureUriColumn), imageView);
         }
      }

      View categoryIndicator = view.findViewById(R.id.categoryIndicator);
      TextView categoryView = (TextView)view.findViewById(R.id.category);
      // Only a coupon value of exactly 1 counts; null or any other number hides the badge.
      Boolean hasCoupon = !cursor.isNull(this.couponColumn) && cursor.getInt(this.couponColumn) == 1;

      if (this.preferences.getBoolean("checkbox_preference_feature_categories", true)) {
         categoryIndicator.setVisibility(View.VISIBLE);
         categoryView.setVisibility(View.VISIBLE);
         // The row's own color is used unless CNONCATEGORY is 1 or CCOLOR is null.
         if ((cursor.isNull(this.nonCategoryColumn) || cursor.getInt(this.nonCategoryColumn) != 1) && !cursor.isNull(this.categoryColorColumn)) {
            categoryIndicator.setBackgroundColor(cursor.getInt(this.categoryColorColumn));
         } else {
            categoryIndicator.setBackgroundColor(this.defaultCategoryColor.color);
         }

         if (this.showCategoryTitle && !cursor.isNull(this.categoryTitleColumn)) {
            // The title shows only when CNONCATEGORY is non-null and exactly 0, so a null flag
            // hides it just like a flag of 1.
            if (!cursor.isNull(this.nonCategoryColumn) && cursor.getInt(this.nonCategoryColumn) == 0) {
               categoryView.setVisibility(View.VISIBLE);
               categoryView.setText(cursor.getString(this.categoryTitleColumn));
            } else {
               categoryView.setVisibility(View.GONE);
               categoryView.setText("");
               showCategory = Boolean.FALSE;
            }
         } else {
            categoryView.setVisibility(View.GONE);
            categoryView.setText("");
            showCategory = Boolean.FALSE;
         }
      } else {
         categoryIndicator.setVisibility(View.GONE);
         categoryView.setVisibility(View.GONE);
         showCategory = Boolean.FALSE;
      }

      // Called after the category branches, so showCategory is FALSE whenever the category title
      // ended up hidden.
      showCoupon(showCategory, hasCoupon, view);
      TextView noteView = (TextView)view.findViewById(R.id.note);
      if (noteView != null) {
         CharSequence note;
         // A null or empty note hides the view, and setText(null) clears any earlier note.
         if (!cursor.isNull(this.noteColumn) && !TextUtils.isEmpty(cursor.getString(this.noteColumn))) {
            noteView.setVisibility(View.VISIBLE);
            note = cursor.getString(this.noteColumn);
         } else {
            note = null;
            noteView.setVisibility(View.GONE);
         }

         noteView.setText(note);
      }

   }

   /**
    * The mirrored layout is picked from leftHanded; attachToRoot is false, so the list attaches
    * the row itself.
    */
   @Override
   public final View createView(ViewGroup parent) {
      return this.leftHanded ? this.inflater.inflate(R.layout.row_shoppinglist_product_item_for_lefthanded, parent, false) : this.inflater.inflate(R.layout.row_shoppinglist_product_item, parent, false);
   }
}
