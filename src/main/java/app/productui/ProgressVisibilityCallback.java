package app.productui;

import android.view.View;

import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListActivity;

/**
 * Both callbacks make the activity's adView visible; neither hides it.
 */
public final class ProgressVisibilityCallback extends s2.c_2 {
    public final ProductListActivity activity;

    @Override
    public final void c(s2.i_2 progress) {
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void e() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    public ProgressVisibilityCallback(ProductListActivity activity) {
        this.activity = activity;
    }
}
