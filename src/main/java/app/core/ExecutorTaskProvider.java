/*
 * Supplies task futures by submitting a new ExecutorTask, built with this provider and 1, to the
 * runner on each get; getId returns 42.
 */
package app.core;

public final class ExecutorTaskProvider implements SignalProvider {
    public final TaskRunner factory;

    public ExecutorTaskProvider(BackgroundRunner factory) {
        this.factory = factory;
    }

    @Override
    public final TaskFuture get() {
        return factory.submit(new ExecutorTask(this, 1));
    }

    @Override
    public final int getId() {
        return 42;
    }
}
