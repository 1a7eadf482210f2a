package com.ixtavel.android.shoppinglist.sync;

/**
 * Projections of the look-ups made while applying synchronised data.
 */
public final class SyncQueries {

    /**
     * Only the row id, for ContentQueries.queryId and exists.
     */
    public interface IdQuery {
        String[] PROJECTION = { "_id" };
    }

    /**
     * A list item's id and last change time.
     */
    public interface ItemQuery {
        String[] PROJECTION = { "_id", "SLIMODIFIED" };
        int _ID = 0;
        int SLIMODIFIED = 1;
    }
}
