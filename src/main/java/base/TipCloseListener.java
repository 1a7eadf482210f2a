package base;

import android.content.DialogInterface;

/**
 * Close button of the tip dialog; the button closes the dialog by itself.
 */
public final class TipCloseListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
