// Stand-in for the Google Play services availability helper (the Drive client is not part of this
// build): gives a plain dialog that names the connection error code.
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class ApiAvailability {
    public static final ApiAvailability INSTANCE = new ApiAvailability();

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
