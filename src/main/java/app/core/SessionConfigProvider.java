/*
 * Returns the payload of the session's config on each get; a config that is not a SessionConfig
 * makes the cast throw.
 */
package app.core;

public final class SessionConfigProvider implements ValueSource {
    public final SessionModule session;

    public SessionConfigProvider(SessionModule session) {
        this.session = session;
    }

    @Override
    public final Object get() {
        return ((SessionConfig) this.session.config).payload;
    }
}
