package app.lists.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.barcodes.BarcodeRowHandler;
import app.shoppinglist.ui.BarcodeViewHolder;

/*
 Manages the presentation of a list of barcodes.
 */
public final class BarcodeListAdapter extends RecyclerView.d_2 {

    /**
     * Stays null until assigned, and a() reports 0 rows until then.
     */
    public Cursor cursor = null;

    public Activity activity;

    public BarcodeRowHandler model = new BarcodeRowHandler();

    public BarcodeListAdapter(final FragmentActivity activity) {
        this.activity = activity;
        activity.getSharedPreferences("FFShoppingListSettings",
                Context.MODE_PRIVATE);
        model.activity = this.activity;
    }

    @Override
    public void e() {}

    @Override
    public void h() {}

    @Override
    public RecyclerView.a0_2 g(final RecyclerView parent,
            final int viewType) {
        return new BarcodeViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_mybarcode_list, parent, false),
                model);
    }

    @Override
    public int a() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public void f(final RecyclerView.a0_2 holder,
            final int pos) {

        // assume Cursor.moveTo() succeeded
        final BarcodeViewHolder vh = (BarcodeViewHolder) holder;
        // The result is ignored. pos is taken to be within the cursor's count.
        cursor.moveToPosition(pos);
        // Column 1 is the name, column 2 the uid, column 5 the barcode type and column 0 the row
        // id.
        String displayName = cursor.getString(1);
        vh.titleView.setText(displayName);
        String uid = cursor.getString(2);
        vh.uidView.setText(uid);
        // The type shows with a trailing colon. Through string concatenation, a null column shows
        // as "null:".
        uid = cursor.getString(5) + ":";
        vh.barcodeTypeView.setText(uid);
        vh.itemId = cursor.getLong(0);
    }

    @Override
    public long b(final int pos) {
        // Returns -1 when the position cannot be reached. Otherwise it returns the id from column
        // 0.
        if (cursor.moveToPosition(pos)) {
            return cursor.getLong(0);
        }
        return -1;
    }
}
