/*
 * Handler bound to an explicit Looper, with or without a Callback, adding no behaviour of its own.
 */
package app.remote;

import android.os.Handler;
import android.os.Looper;

import android.os.Handler.Callback;

public class LooperHandler extends Handler  {
    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
