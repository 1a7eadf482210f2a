/*
 * Supplies task futures: each get builds a new ContextTask around this provider, which carries the
 * context and task factory, and submits it to the runner. getId returns 35.
 */
package app.core;

import android.content.Context;

public final class ContextTaskProvider implements SignalProvider {
    public final TaskRunner factory;
    public final Context context;
    public final TaskFactory taskFactory;

    public ContextTaskProvider(BackgroundRunner factory, Context context, TaskFactory taskFactory) {
        this.factory = factory;
        this.context = context;
        this.taskFactory = taskFactory;
    }

    @Override
    public final TaskFuture get() {
        ContextTask task = new ContextTask(this, 0);
        return factory.submit(task);
    }

    @Override
    public final int getId() {
        return 35;
    }
}
