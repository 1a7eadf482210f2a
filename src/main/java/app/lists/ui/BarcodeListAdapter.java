/*
 * Shows barcode rows from a cursor in a RecyclerView. Rows inflated in onCreateViewHolder all
 * share one ActivityHost, and onBindViewHolder and getItemId each move the shared cursor to the
 * requested position before reading its columns. Column 0 supplies the row id both to the holder
 * and to getItemId, so the two stay consistent. With no cursor assigned the list has no rows.
 */
package app.lists.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.core.ActivityHost;
import app.shoppinglist.ui.BarcodeViewHolder;

/*
 Manages the presentation of a list of barcodes.
 */
public final class BarcodeListAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until assigned, and getItemCount() reports 0 rows until then.
     */
    public Cursor cursor = null;

    public Activity activity;

    public ActivityHost host = new ActivityHost();

    public BarcodeListAdapter(final FragmentActivity activity) {
        this.activity = activity;
        activity.getSharedPreferences("FFShoppingListSettings",
                Context.MODE_PRIVATE);
        // Every holder made by onCreateViewHolder gets this host, so it has to carry the activity
        // before the first row is created.
        host.activity = this.activity;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        return new BarcodeViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_mybarcode_list, parent, false),
                host);
    }

    @Override
    public int getItemCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
            final int pos) {

        // assume Cursor.moveTo() succeeded
        final BarcodeViewHolder vh = (BarcodeViewHolder) holder;
        cursor.moveToPosition(pos);
        String displayName = cursor.getString(1);
        vh.titleView.setText(displayName);
        String uid = cursor.getString(2);
        vh.uidView.setText(uid);
        // The column 5 value is shown with a colon appended, so a value X is displayed as "X:";
        // the uid variable is reused for it.
        uid = cursor.getString(5) + ":";
        vh.barcodeTypeView.setText(uid);
        vh.itemId = cursor.getLong(0);
    }

    @Override
    public long getItemId(final int pos) {
        // For a position outside the cursor, moveToPosition returns false and -1 is returned
        // instead of an id.
        if (cursor.moveToPosition(pos)) {
            return cursor.getLong(0);
        }
        return -1;
    }
}
