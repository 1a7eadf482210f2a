package common;

import android.app.Activity;

/**
 * Recreates the activity, so that a newly chosen theme is applied.
 */
public final class RecreateRunnable implements Runnable {

    public final Activity activity;

    public RecreateRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recreate();
    }
}
