package app.shoppinglist.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.data.ListsContract;
import app.ads.LocationAdInfo;
import app.ads.TimedAdEvent;

/**
 * Sums a list's item prices off the UI thread, plus a subtotal for bought items. Each priced row
 * publishes the running totals.
 */
public final class ComputeTotalsTask
extends AsyncTask {
    public final ShoppingListViewHolder fragment;

    public ComputeTotalsTask(ShoppingListViewHolder fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Object[] locationList = params;
        TimedAdEvent event;
        // Only the first parameter is read; any further events are ignored.
        LocationAdInfo state = new LocationAdInfo((event = (TimedAdEvent) locationList[0]).viewHolder, event.listId);
        Cursor cursor = this.fragment.displaySettings.context.getContentResolver().query(ListsContract.buildListItemsUri(event.listId), null, null, null, "SLTITLE");
        int priceColumn = cursor.getColumnIndex("SLIPRICE");
        int boughtColumn = cursor.getColumnIndex("SLIBOUGHT");
        int quantityColumn = cursor.getColumnIndex("SLIQUANTITY");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows with a null, empty or zero price add nothing and publish no progress.
            if (!cursor.isNull(priceColumn) && !TextUtils.isEmpty(cursor.getString(priceColumn))
                    && cursor.getDouble(priceColumn) != 0.0) {
                double price = cursor.getDouble(priceColumn);
                // A null quantity leaves the price as is. For example, price 2.5 with quantity 3
                // adds 7.5 to the total, and also to boughtTotal if the row is bought.
                if (this.fragment.displaySettings.priceMultiplyWithQuantity && !cursor.isNull(quantityColumn)) {
                    price *= cursor.getDouble(quantityColumn);
                }
                state.total += price;
                if (!cursor.isNull(boughtColumn) && cursor.getInt(boughtColumn) == 1) {
                    state.boughtTotal += price;
                }
                // The same state object is published each time, so receivers see a value that
                // keeps changing.
                publishProgress(new LocationAdInfo[]{state});
                // short pause between progress updates
                try {
                    // Waits 50 ms per priced row, so 100 priced rows take about 5 seconds. An
                    // interrupt is ignored and the loop continues.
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
        LocationAdInfo adInfo_ = (LocationAdInfo) result;
        ShoppingListViewHolder.updateTotals(this.fragment, adInfo_);
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        LocationAdInfo[] infos = (LocationAdInfo[]) values;
        ShoppingListViewHolder.updateTotals(this.fragment, infos[0]);
    }
}
