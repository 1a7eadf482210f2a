/*
 * Handles a pick in the product editor's category spinner, whose rows are Cursors holding the
 * category id in column 0 and its colour in column 2. It tints the first layer of the editor
 * fragment's category icon background with that colour and stores the id in the fragment's
 * categoryId field. Nothing changes when the row is not a Cursor, the spinner's context is not the
 * ProductEditActivity itself, or the fragment is not found.
 */
package app.productui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductEditActivity;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductEditFragment;

public final class ProductCategorySelectedListener implements AdapterView.OnItemSelectedListener {
    public ProductCategorySelectedListener() {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int idx, long id) {
        Object selectedItem = adapterView.getItemAtPosition(idx);

        if (selectedItem != null && selectedItem instanceof Cursor) {
            Cursor cursor = (Cursor) selectedItem;
            int selectedCategoryId = cursor.getInt(0);
            // Column 1 is read but its value is not used.
            cursor.getString(1);
            int selectedColor = cursor.getInt(2);
            Context selectedItemContext = adapterView.getContext();

            // The check is on the context object directly, so a context that wraps the activity
            // does not pass it.
            if (selectedItemContext != null && selectedItemContext instanceof ProductEditActivity) {
                FragmentActivity activity_ = (ProductEditActivity) selectedItemContext;

                if (activity_.getSupportFragmentManager().findFragmentById(R.id.productEditFragment)
                        != null) {
                    // The icon background must be a LayerDrawable; SRC_ATOP tints only the pixels
                    // layer 0 already draws, keeping its shape.
                    ProductEditFragment fragment =
                            (ProductEditFragment) (activity_.getSupportFragmentManager()
                                    .findFragmentById(R.id.productEditFragment));
                    ((LayerDrawable) fragment.categoryIcon.getBackground()).getDrawable(0)
                            .setColorFilter(
                                    selectedColor,
                                    PorterDuff.Mode.SRC_ATOP
                            );
                    fragment.categoryId = selectedCategoryId;
                }
            }
        }
    }

    /**
     * The last tint and categoryId stay as they were when the selection is cleared.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
