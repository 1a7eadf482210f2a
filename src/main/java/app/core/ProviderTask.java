/*
 * Supplies a TaskFuture by submitting a TaskCallable built around this object to the given pooled
 * executor. getId always returns the fixed value 23.
 */
package app.core;

public final class ProviderTask implements InfoSource {
    public final TaskExecutor taskSource;
    public final TaskBuilder taskBuilder;

    public ProviderTask(PooledExecutor executor, TaskBuilder taskBuilder) {
        this.taskSource = executor;
        this.taskBuilder = taskBuilder;
    }

    @Override
    public final TaskFuture getTask() {
        return taskSource.submit(new TaskCallable(this, 0));
    }

    @Override
    public final int getId() {
        return 23;
    }
}
