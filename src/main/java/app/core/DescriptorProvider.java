/*
 * Supplies a signal descriptor by running EmptySignalTask on the given executor and reports a
 * fixed record size of 24.
 */
package app.core;

public final class DescriptorProvider implements SignalSource {
    public final ListeningExecutor schemaFactory;

    public DescriptorProvider(AdExecutor schemaFactory) {
        this.schemaFactory = schemaFactory;
    }

    @Override
    public PendingResult descriptor() {
        // The result is pending until the executor runs the task.
        return schemaFactory.submit(EmptySignalTask.INSTANCE);
    }

    @Override
    public int recordSize() {
        return 24;
    }
}
