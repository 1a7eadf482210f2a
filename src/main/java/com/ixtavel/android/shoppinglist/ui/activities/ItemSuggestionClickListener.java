/*
 * Fills the item edit screen from a picked name suggestion. It reads the row from the cursor the
 * adapter returns and closes that cursor. It then walks the context chain to the hosting
 * ShoppingListItemEditActivity. Finally it copies quantity, pictures, note, unit type, price and
 * category into that screen, keeping quantity, unit and price values the user has already changed.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.ixtavel.android.shoppinglist.R;

/** Responds to a suggestion being selected in the item name field */
public final class ItemSuggestionClickListener implements AdapterView.OnItemClickListener {
    public ItemSuggestionClickListener() {
		super();
	}

	@Override
	public void onItemClick(final AdapterView<?> parantContainer, final View viewClicked, final int position, final long id) {
		// Without a container there is no adapter to read the suggestion from.
		if (parantContainer == null) {
			return;
		}

		final Object itemAtPos = parantContainer.getItemAtPosition(position);
		// Only cursor-backed rows carry the columns read below, so anything else is ignored.
		if (itemAtPos == null || !(itemAtPos instanceof Cursor)) {
			// the passed object can't be handled
			return;
		}

		final Cursor c = (Cursor) itemAtPos;
		// get selected item data
		final int serverIDColumnIndex = c.getColumnIndexOrThrow("_id");
		final int itemTitleColumnIndex = c.getColumnIndexOrThrow("SLITITLE");
		// Unlike the other lookups, a missing quantity column yields -1 here instead of throwing.
		final int quantityColumnIndex = c.getColumnIndex("SLIQUANTITY");
		final int unitTypeColumnIndex = c.getColumnIndexOrThrow("SLIUNITTYPE");
		final int pictureUriColumnIndex = c.getColumnIndexOrThrow("SLIPICTUREURI");
		final int priceColumnIndex = c.getColumnIndexOrThrow("SLIPRICE");
		final int categoryColumnIndex = c.getColumnIndexOrThrow("SLICATEGORY_INDEX");
		final int categoryIdColumnIndex = c.getColumnIndexOrThrow("SLICATEGORY_ID");
		final int unitTypeIdColumnIndex = c.getColumnIndexOrThrow("SLIUNITTYPE_ID");
		final int noteColumnIndex = c.getColumnIndexOrThrow("SLINOTE");

		final String itemTitle = c.getString(itemTitleColumnIndex);
		final String quantity = c.getString(quantityColumnIndex);
		final int unitType = c.getInt(unitTypeColumnIndex);
		final Float price = c.getFloat(priceColumnIndex);
		final String pictureUri = c.getString(pictureUriColumnIndex);
		final int category = c.getInt(categoryColumnIndex);
		final int categoryId = c.getInt(categoryIdColumnIndex);
		final int unitTypeId = c.getInt(unitTypeIdColumnIndex);
		final long idToEdit = c.getLong(serverIDColumnIndex);
		final String note = c.getString(noteColumnIndex);

		// close previous cursor after we use the cursor to get the data
		c.close();

		// get the activity the list belongs to
		final Context lContextWrapper = parantContainer.getContext();
		// Views may hold a ContextWrapper (a themed one, for example) around the activity, so base
		// contexts are unwrapped until an Activity appears.
		Activity newActivity = null;
		Context context = lContextWrapper;
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				newActivity = (Activity)context;
				break;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}

		if (newActivity == null || !(newActivity instanceof ShoppingListItemEditActivity)) {
			// either no activity is related to the context or the related activity can't be handled by the code we have
			return;
		}

		final ShoppingListItemEditActivity htActivity = (ShoppingListItemEditActivity)newActivity;
		// One animation instance is shared by every field that gets filled.
		final Animation anim = AnimationUtils.loadAnimation(htActivity, R.anim.wave_scale);

		// map suggestion data to item edit screen
		if (!TextUtils.isEmpty(quantity) &&
				(htActivity.quantityField.length() == 0
				|| parseOrNaN(htActivity.quantityField.getText().toString()) == 1.0f)) {
			// Quantity is replaced only if the field is empty or reads exactly 1. For example, "1"
			// becomes the suggested "3", while "2" or "abc" (NaN) is kept.
			htActivity.quantityField.setTextKeepState(quantity);
			htActivity.quantityField.startAnimation(anim);
		}
		if (!TextUtils.isEmpty(pictureUri)) {
			// add all pictures belonging to this item suggestion
			htActivity.loadPictures(idToEdit, false);
			htActivity.refresh();
		}
		if(!TextUtils.isEmpty(note)) {
			htActivity.noteField.setTextKeepState(note);
		}
		// The unit is applied only while the spinner still shows its first entry.
		if (unitTypeId != 0 && htActivity.unitSpinner.getSelectedItemPosition() == 0) {
			htActivity.selectUnitType(unitTypeId);
			htActivity.unitSpinner.startAnimation(anim);
		}
		// Price is replaced when the field is empty, equals the default price resource, or reads
		// 0. For example, "0" is overwritten, while "2.5" or unparsable text is kept.
		if (price != null &&
				(htActivity.priceField.length() == 0 || TextUtils.isEmpty(htActivity.priceField.getText())
				|| parseOrNaN(htActivity.priceField.getText().toString()) == Float.valueOf(htActivity.getResources().getString(R.string.default_item_price)).floatValue()
				|| parseOrNaN(htActivity.priceField.getText().toString()) == 0f)) {
			htActivity.priceField.setTextKeepState(price.toString());
			htActivity.priceField.startAnimation(anim);
		}
		// Category is applied unconditionally, even over a user's choice.
		htActivity.selectCategory(categoryId);
	}

	/**
	 * NaN compares unequal to everything, so unparsable text fails each equality test above.
	 */
	private static float parseOrNaN(final String text) {
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}
}
