// Stand-in for the Google Play services call result (the Drive client is not part of this build).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
