/*
 * Supplies task futures by submitting a new SetTask, built with 2 and this provider, to the runner
 * on each get; the task can reach the entries set through this provider. getId returns 27.
 */
package app.core;

import app.base.SetTask;

import java.util.Set;

public final class SetBackedProvider implements SignalProvider {
    public final TaskRunner factory;
    public final Set entries;

    public SetBackedProvider(BackgroundRunner factory, Set entries) {
        this.factory = factory;
        this.entries = entries;
    }

    @Override
    public final TaskFuture get() {
        SetTask task = new SetTask(2, this);
        return factory.submit(task);
    }

    @Override
    public final int getId() {
        return 27;
    }
}
