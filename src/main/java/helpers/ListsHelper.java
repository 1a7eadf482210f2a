package helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import app.ads.ListSummary;
import app.db.ShoppingDb;

/**
 * Looks up, off the main thread, which other shopping lists hold an item of the same name, and
 * hands the result to the callback, which shows the "also on lists ..." line.
 */
public final class ListsHelper {

    public final Context context;
    public final ResponseCallback callback;

    public ListsHelper(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Finds the lists other than listId that hold an item titled itemTitle (case ignored).
     */
    public void updateLists(final String itemTitle, final String listId) {
        new AsyncTask<Void, Void, SparseArray<ListSummary>>() {
            @Override
            protected SparseArray<ListSummary> doInBackground(Void... params) {
                return ShoppingDb.loadDuplicateItems(context, itemTitle, listId);
            }

            @Override
            protected void onPostExecute(SparseArray<ListSummary> lists) {
                callback.showListNames(lists);
            }
        }.execute();
    }
}
