/*
 * Copies the chosen unit type's id from the spinner's selected cursor row into the product edit
 * fragment. The row comes from getItemAtPosition, and the spinner's own context must be a
 * ProductEditActivity. The fragment is then looked up by R.id.productEditFragment and its
 * unitTypeId field is set; nothing else is shared or kept.
 */
package app.productui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductEditActivity;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductEditFragment;

/**
 * Stores column 0 of the selected row as the fragment's unitTypeId. Columns 1 and 2 are read but
 * not used.
 */
public final class ProductUnitTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    public ProductUnitTypeSelectedListener() {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int idx, long id) {
        Object selectedItem = adapterView.getItemAtPosition(idx);

        // Items that are not cursors, such as strings from an array adapter, are ignored.
        if (selectedItem != null && selectedItem instanceof Cursor) {
            Cursor cursor = (Cursor) selectedItem;
            int unitTypeId = cursor.getInt(0);
            cursor.getString(1);
            cursor.getInt(2);
            // The spinner's context decides whether the fragment can be reached. A wrapping
            // context that is not itself the activity fails the instanceof test below.
            Context selectedItemContext = adapterView.getContext();

            // Does nothing outside ProductEditActivity or when the edit fragment is absent.
            if (selectedItemContext != null && selectedItemContext instanceof ProductEditActivity) {
                FragmentActivity activity_ = (ProductEditActivity) selectedItemContext;

                if (activity_.getSupportFragmentManager()
                        .findFragmentById(R.id.productEditFragment) != null) {
                    // The cast assumes the fragment found at that id is a ProductEditFragment.
                    ProductEditFragment fragment =
                            (ProductEditFragment) (activity_.getSupportFragmentManager()
                                    .findFragmentById(R.id.productEditFragment));
                    fragment.unitTypeId = unitTypeId;
                }
            }
        }
    }

    /**
     * Clearing the selection leaves the fragment's unitTypeId at its last value.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
