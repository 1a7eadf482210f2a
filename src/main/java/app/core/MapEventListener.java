/*
 * Handles map events for a config session. When ConfigSession.hashMatches accepts the map, it
 * queues a new IndexedRunnable, built with 2 and this listener, on the session executor; otherwise
 * it does nothing, and the source is ignored.
 */
package app.core;

import app.task.IndexedRunnable;

import java.util.Map;

public final class MapEventListener implements MapEventHandler {

    public final ConfigSession session;

    public MapEventListener(ConfigSession session) {
        this.session = session;
    }

    @Override
    public final void onEvent(Object source, Map param) {
        if (!ConfigSession.hashMatches(this.session, param)) {
            return;
        }
        IndexedRunnable task = new IndexedRunnable(2, this);
        this.session.executor.execute(task);
    }
}
