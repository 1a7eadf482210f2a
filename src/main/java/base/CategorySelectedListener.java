package base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemEditActivity;

/**
 * Category spinner of the item editor: rows hold the category id in column 0 and its colour in
 * column 2. Stores the id as the item's category and tints the category icon with the colour.
 */
public final class CategorySelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        final ShoppingListItemEditActivity activity = findEditor(parent.getContext());
        if (!(item instanceof Cursor) || activity == null) {
            return;
        }
        final Cursor c = (Cursor) item;
        activity.categoryId = c.getInt(0);
        if (activity.categoryIcon != null && activity.categoryIcon.getBackground() instanceof LayerDrawable) {
            ((LayerDrawable) activity.categoryIcon.getBackground()).getDrawable(0)
                    .setColorFilter(c.getInt(2), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** The item editor the spinner belongs to, or null. */
    static ShoppingListItemEditActivity findEditor(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof ShoppingListItemEditActivity) {
                return (ShoppingListItemEditActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
