package app.remote;

import android.os.Handler;
import android.os.Looper;

import callbacks.HandlerCallback;

/**
 * Handler whose messages run on the given looper's thread, optionally with a callback.
 */
public class LooperHandler extends Handler  {
    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, HandlerCallback callback) {
        super(looper, callback);
    }
}
