/*
 * Implements RecordInfo with every method throwing NullPointerException, so any call on it fails.
 */
package app.core;

public final class PlaceholderRecordInfo implements RecordInfo {

    @Override
    public boolean isEmpty() {
        throw null;
    }

    @Override
    public int getCount() {
        throw null;
    }

    @Override
    public RecordSchema getSchema() {
        throw null;
    }
}
