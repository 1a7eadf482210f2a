package app.core;

import android.app.Activity;

/**
 * Carries the host activity from an adapter to the row holders it creates. The adapter sets
 * activity once; the holders read it to check the launching intent's action and to start screens.
 */
public final class ActivityHost {
    public Activity activity;
}
