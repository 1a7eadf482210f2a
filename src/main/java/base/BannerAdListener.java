package base;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.ixtavel.android.shoppinglist.R;

/**
 * Shows the screen's banner (R.id.adView), which starts hidden, once an ad has loaded.
 */
public final class BannerAdListener extends AdListener {

    public final Activity activity;

    public BannerAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        final View adView = activity.findViewById(R.id.adView);
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
