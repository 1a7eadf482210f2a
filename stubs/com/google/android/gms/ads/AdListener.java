// Stand-in for the Mobile Ads SDK: the ads services are not part of this build. Banner listeners
// override the callbacks they need; with the stand-in only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
