// Stand-in for the Mobile Ads SDK: the ads services are not part of this build. A request carries
// no targeting data.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
