// Stand-in for the Mobile Ads SDK: the ads services are not part of this build, so there is
// nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
