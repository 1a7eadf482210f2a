// Stand-in for the Mobile Ads SDK: the ads services are not part of this build. Passed when no ad
// was loaded.
package com.google.android.gms.ads;

public final class LoadAdError {
}
