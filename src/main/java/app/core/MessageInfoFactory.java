/*
 * Declares, per message class, whether it is supported and which RecordInfo describes it.
 */
package app.core;

public interface MessageInfoFactory {

    boolean isSupported(Class<?> messageType);

    RecordInfo getFactory(Class<?> messageType);
}
