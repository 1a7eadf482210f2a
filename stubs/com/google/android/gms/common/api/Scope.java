// Stand-in for the Google Play services OAuth scope (the Drive client is not part of this build).
package com.google.android.gms.common.api;

public final class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
