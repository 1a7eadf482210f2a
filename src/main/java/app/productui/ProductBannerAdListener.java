/*
 * Ties the banner ad's load results to the adView field of a ProductListActivity.
 */
package app.productui;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListActivity;

/**
 * Both callbacks make the activity's adView visible; neither hides it.
 */
public final class ProductBannerAdListener extends AdListener {
    /**
     * Read on every callback, so the activity's adView must be non-null by the time an ad load
     * finishes, or the call throws.
     */
    public final ProductListActivity activity;

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    public ProductBannerAdListener(ProductListActivity activity) {
        this.activity = activity;
    }
}
