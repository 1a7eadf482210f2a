// Stand-in for the Google Play services result callback (the Drive client is not part of this
// build).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
