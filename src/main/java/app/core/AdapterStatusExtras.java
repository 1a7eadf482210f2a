/*
 * Writes an RTB signal and adapter initialization status into a Bundle passed in as an Object.
 */
package app.core;

import android.os.Bundle;

public final class AdapterStatusExtras implements ExtrasWriter {
    public final String rtbSignal;
    public final Bundle initStatus;

    public AdapterStatusExtras(Bundle initStatus, String rtbSignal) {
        this.rtbSignal = rtbSignal;
        this.initStatus = initStatus;
    }

    @Override
    public void apply(Object target) {
        // target must be a Bundle, or the cast throws ClassCastException.
        Bundle builder = (Bundle) target;
        builder.putString("rtb", rtbSignal);
        // The status bundle is written only when it has entries. The "rtb" string is always
        // written, even when it is null.
        if (!initStatus.isEmpty()) builder.putBundle("adapter_initialization_status", initStatus);
    }
}
