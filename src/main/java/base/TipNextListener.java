package base;

import android.content.DialogInterface;

import app.db.AppUtils;

/**
 * "Next" button of the tip dialog: goes on to the about screen.
 */
public final class TipNextListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;

    public TipNextListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.openAbout(activity);
    }
}
