/*
 * Filters the product list on every edit of the search text by restarting loader 0 of the product
 * list fragment with a selection and argument bundle, using the fragment as its own loader
 * callbacks. No reload happens when the fragment is not present.
 */
package app.productui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.loader.app.LoaderManager;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListFragment;

public final class SearchTextWatcher implements TextWatcher {
    public final ProductListActivity activity;

    @Override
    public final void afterTextChanged(Editable editable) {
        ProductListFragment fragment = (ProductListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.productList);

        if (fragment != null) {
            Bundle arguments = new Bundle();
            // The typed text is bound as the ? argument and wrapped in % wildcards by SQL
            // concatenation, so "milk" matches a title "oat milk"; an empty field gives '%%',
            // which matches every non-null title, and a typed % or _ still acts as a wildcard.
            arguments.putString(
                    "selection",
                    "SLITITLE LIKE '%' || ? || '%' "
            );
            arguments.putString(
                    "selectionargs",
                    editable.toString()
            );
            // restartLoader replaces loader 0's earlier query with these arguments, so the list
            // follows the latest text.
            LoaderManager.getInstance(fragment)
                    .restartLoader(0, arguments, fragment);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int idx, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int idx, int before, int count) {
    }

    public SearchTextWatcher(ProductListActivity activity) {
        this.activity = activity;
    }
}
