package barcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts a barcode scanner app through the ZXing SCAN intent and reads its answer. The result
 * comes back to the activity's onActivityResult under REQUEST_CODE (0xC0DE = 49374).
 */
public final class BarcodeScanner {

    public static final int REQUEST_CODE = 0xC0DE;

    public final Activity activity;

    public BarcodeScanner(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the scanner app. Returns false when no installed app answers the SCAN intent.
     */
    public boolean startScan() {
        final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Gives the scanned code and its format, or null when the result is not a successful scan.
     */
    public static BarcodeResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        final String contents = intent.getStringExtra("SCAN_RESULT");
        final String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
        if (contents == null || format == null) {
            return null;
        }
        return new BarcodeResult(contents, format);
    }
}
