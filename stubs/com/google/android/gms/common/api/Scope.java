// Stand-in for the Google Play services OAuth scope (the Drive client is not part of this build).
package com.google.android.gms.common.api;

public final class Scope {
}
