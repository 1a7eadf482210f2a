/*
 * Turns a consent JSON update into one update call on the ConsentStore held in owner.
 */
package app.core;

import org.json.JSONObject;

import support.ValueHolder;

public final class ConsentUpdateListener implements JsonCallback {

    public final ValueHolder owner;

    public ConsentUpdateListener(ValueHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onJson(JSONObject json) {
        long ts = json.optLong("timestamp");
        // npa_reset takes precedence over npa: a reset gives -1, otherwise a true npa gives 1 and
        // anything else gives 0. A missing timestamp reads as 0.
        int npa = json.optBoolean("npa_reset")
                ? -1
                : json.optBoolean("npa") ? 1 : 0;
        ((ConsentStore) owner.value).update(npa, ts);
    }
}
