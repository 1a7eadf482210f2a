// Stand-in for the Google Play services Api token (the Drive client is not part of this build):
// names the service a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
