/*
 * Holds a key, a storage source and an executor for one configuration session, with two listeners
 * built around the session itself and a replaceable session listener; hashMatches checks a
 * key/value map against the session key.
 */
package app.core;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.Executor;

public final class ConfigSession {

    public final String key;
    public final InfoSource storage;
    public final Executor executor;
    public final MapEventListener clientListener = new MapEventListener(this);
    public final DataListener dataListener = new DataListener(this);

    public SessionListener listener;

    public ConfigSession(String key, InfoSource storage, BackgroundExecutor executor) {
        this.key = key;
        this.storage = storage;
        this.executor = executor;
    }

    /**
     * Returns true only for a non-null map whose "hashCode" entry is a non-empty String equal to
     * the key: for key "abc", {hashCode=abc} matches, while a missing entry, "" or a null map
     * gives false. A non-String entry fails the cast.
     */
    public static boolean hashMatches(ConfigSession configManager, Map pairs) {
        if (pairs != null) {
            String hashCode = (String) pairs.get("hashCode");
            if (!TextUtils.isEmpty(hashCode) && hashCode.equals(configManager.key)) {
                return true;
            }
        }
        return false;
    }
}
