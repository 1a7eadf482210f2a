/*
 * Runs the category reorder off the main thread: doInBackground takes the IdPair that
 * CategoryListAdapter.onItemMove built, and puts both ids into the reorder URI it passes to the
 * content resolver's update. Only the first pair in the array is used.
 */
package app.lists.ui;

import android.content.ContentResolver;
import android.os.AsyncTask;

import app.data.CategoriesContract;

public final class CategoryReorderTask extends AsyncTask {
    public final CategoryListAdapter adapter;

    public CategoryReorderTask(final CategoryListAdapter a) {
        super();
        adapter = a;
    }

    @Override public Object doInBackground(final Object[] ids) {
        final CategoryListAdapter.IdPair[] pairs =
            (CategoryListAdapter.IdPair[]) ids;
        final ContentResolver cr = adapter.activity.getContentResolver();
        final CategoryListAdapter.IdPair pair = pairs[0];
        // The row id is appended first and the group id second, so ids 5 and 9 become the path
        // segments 5 then 9.
        cr.update(CategoriesContract.REORDER_URI.buildUpon()
                .appendPath(String.valueOf(pair.rowId))
                .appendPath(String.valueOf(pair.groupId)).build(),
                null, null, null);
        return pairs[0];
    }

    @Override public void onPostExecute(final Object id) {
        final CategoryListAdapter.IdPair pair = (CategoryListAdapter.IdPair) id;
    }

} //
