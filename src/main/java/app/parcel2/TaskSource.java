/*
 * Supplies a Task whose result is a SourceInfo.
 */
package app.parcel2;

import tasks.Task;

public interface TaskSource {
    Task<SourceInfo> getTask();
}
