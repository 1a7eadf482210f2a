/*
 * Provider that, on each get call, pairs the primary executor with the runner of the origin object
 * in a new TaskContext.
 */
package app.core;

import app.check.Checks;

public final class SessionProvider implements Provider {

    public final ProviderHandle originProvider;

    public SessionProvider(final ProviderHandle originProvider) {
        super();
        this.originProvider = originProvider;
    }

    @Override // app.core.Provider
    public final Object get() {
        final TaskExecutor executor = KeyHolder.primary;
        Checks.notNull(executor);
        // The handle itself, not its get result, is cast to OpOrigin, so it must be an OpOrigin or
        // the cast fails.
        final TaskRunner runner = ((OpOrigin) this.originProvider).runner();
        TaskContext taskContext = new TaskContext(executor, runner);
        return taskContext;
    }
}
