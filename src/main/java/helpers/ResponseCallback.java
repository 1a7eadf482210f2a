package helpers;

import android.util.SparseArray;

import app.ads.ListSummary;

/**
 * Receives, on the main thread, the answer of a ListsHelper lookup: the other lists holding an
 * item of the same name, keyed by list id.
 */
public interface ResponseCallback {

    void showListNames(SparseArray<ListSummary> listData);
}
