package base;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemsListActivity;

/**
 * Quick entry: remembers the attributes of the suggestion picked in the item name field, so that
 * saving an item under that name can copy them.
 */
public final class SuggestionClickListener implements AdapterView.OnItemClickListener {

    public final ShoppingListItemsListActivity activity;

    public SuggestionClickListener(ShoppingListItemsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Cursor)) {
            return;
        }
        final Cursor c = (Cursor) item;
        activity.lastSuggestedName = c.getString(c.getColumnIndexOrThrow("SLITITLE"));
        activity.quantity = c.getString(c.getColumnIndexOrThrow("SLIQUANTITY"));
        activity.unitType = c.getInt(c.getColumnIndexOrThrow("SLIUNITTYPE"));
        activity.unitTypeId = c.getInt(c.getColumnIndexOrThrow("SLIUNITTYPE_ID"));
        activity.pictureUri = c.getString(c.getColumnIndexOrThrow("SLIPICTUREURI"));
        activity.price = c.getFloat(c.getColumnIndexOrThrow("SLIPRICE"));
        activity.categoryIndex = c.getInt(c.getColumnIndexOrThrow("SLICATEGORY_INDEX"));
        activity.categoryId = c.getInt(c.getColumnIndexOrThrow("SLICATEGORY_ID"));
        activity.note = c.getString(c.getColumnIndexOrThrow("SLINOTE"));
    }
}
