package base;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemEditActivity;

/**
 * Unit type spinner of the item editor: stores the id in column 0 of the selected row as the
 * item's unit type.
 */
public final class UnitTypeSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        final ShoppingListItemEditActivity activity = CategorySelectedListener.findEditor(parent.getContext());
        if (!(item instanceof Cursor) || activity == null) {
            return;
        }
        activity.unitTypeId = ((Cursor) item).getInt(0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
