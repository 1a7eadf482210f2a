/*
 * Sums the item prices of one list on a background thread and passes running and final totals to
 * ShoppingListViewHolder.updateTotals. doInBackground expects a TotalsRequest as its first
 * parameter. It queries that list's items sorted by title and adds into one ListTotals object,
 * which it publishes after each priced item and returns at the end. onProgressUpdate and
 * onPostExecute both hand that object to updateTotals.
 */
package app.shoppinglist.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.data.ListsContract;
import app.ads.ListTotals;
import app.ads.TotalsRequest;

public final class ComputeTotalsTask
extends AsyncTask {
    public final ShoppingListViewHolder holder;

    public ComputeTotalsTask(ShoppingListViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        TotalsRequest event;
        ListTotals state = new ListTotals((event = (TotalsRequest) params[0]).viewHolder, event.listId);
        Cursor cursor = this.holder.displaySettings.context.getContentResolver().query(ListsContract.buildListItemsUri(event.listId), null, null, null, "SLTITLE");
        int priceColumn = cursor.getColumnIndex("SLIPRICE");
        int boughtColumn = cursor.getColumnIndex("SLIBOUGHT");
        int quantityColumn = cursor.getColumnIndex("SLIQUANTITY");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows whose price is null, empty or zero are skipped entirely. They add nothing to
            // either total and publish no progress.
            if (!cursor.isNull(priceColumn) && !TextUtils.isEmpty(cursor.getString(priceColumn))
                    && cursor.getDouble(priceColumn) != 0.0) {
                double price = cursor.getDouble(priceColumn);
                // When the display setting asks for it, the price is multiplied by the quantity; a
                // null quantity keeps the unit price. Example: price 2.50 and quantity 3 add 7.50
                // to total, and also to boughtTotal when SLIBOUGHT is 1.
                if (this.holder.displaySettings.priceMultiplyWithQuantity && !cursor.isNull(quantityColumn)) {
                    price *= cursor.getDouble(quantityColumn);
                }
                state.total += price;
                if (!cursor.isNull(boughtColumn) && cursor.getInt(boughtColumn) == 1) {
                    state.boughtTotal += price;
                }
                // The same ListTotals instance is published each time, so each update carries the
                // sums reached so far.
                publishProgress(new ListTotals[]{state});
                // short pause between progress updates
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {}
            }
            cursor.moveToNext();
        }
        cursor.close();
        return state;
    }

    @Override
    public final void onPostExecute(Object result) {
        ListTotals totals = (ListTotals) result;
        ShoppingListViewHolder.updateTotals(this.holder, totals);
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        ListTotals[] infos = (ListTotals[]) values;
        ShoppingListViewHolder.updateTotals(this.holder, infos[0]);
    }
}
