/*
 * A ResultReceiver that forwards each result to a replaceable listener; results that arrive while
 * listener is null are logged and lost rather than queued.
 */
package app.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public final class DetachableResultReceiver extends ResultReceiver {
    /**
     * May be set or cleared at any time; only the listener present when a result arrives receives
     * it.
     */
    public ResultListener listener;

    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onReceiveResult(resultCode, resultData);
        } else {
            Log.w("DetachableResultReceiver", "Dropping result on floor for code " + resultCode + ": " + resultData);
        }
    }
}
