package app.lists.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.ads.AdSignalProvider;
import app.reorder.ReorderHost;
import app.reorder.ReorderableAdapter;
import app.shoppinglist.ui.ListItemViewHolder;

/*
 Presents the categories from a cursor; each row can be dragged by its handle.
 */
public final class CategoryListAdapter extends RecyclerView.d_2 implements ReorderableAdapter {
    /**
     * Stays null until assigned, and a() reports 0 rows until then.
     */
    public Cursor cursor = null;

    public Activity activity;

    public AdSignalProvider selection = new AdSignalProvider();

    public final ReorderHost fragment;

    public CategoryListAdapter(final FragmentActivity a, final ReorderHost d) {
        activity = a;
        a.getSharedPreferences("FFShoppingListSettings", 0);
        selection.activity = activity;
        fragment = d;
    }

    @Override
    public void e() {}

    @Override
    public void h() {}

    @Override
    public RecyclerView.a0_2 g(final RecyclerView parent,
            final int viewType) {
        return new ListItemViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_category_list, parent, false),
                selection);
    }

    @Override
    public int a() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public void f(final RecyclerView.a0_2 holder,
            final int pos) {
        // assume Cursor.moveTo() succeeded
        final ListItemViewHolder vh = (ListItemViewHolder) holder;
        // The result is ignored. pos is taken to be within the cursor's count.
        cursor.moveToPosition(pos);
        final Cursor c = cursor;
        // Column 1 is the title, column 2 the icon colour and column 0 the row id.
        vh.titleView.setText(c.getString(1));
        ((LayerDrawable)vh.iconView.getBackground()).getDrawable(0)
                .setColorFilter(c.getInt(2),
                PorterDuff.Mode.SRC_ATOP);
        vh.itemId = c.getLong(0);
        // Each bind attaches a new listener tied to this holder, replacing the one from the row's
        // previous use.
        vh.handleView.setOnTouchListener(new DragStartTouchListener(this, vh));
    }

    @Override
    public long b(final int i) {
        // Returns -1 when the position cannot be reached. Otherwise it returns the id from column
        // 0.
        if (cursor.moveToPosition(i)) {
            return cursor.getLong(0);
        }
        return -1;
    }

    /**
     * Carries the two ids that BackupUpdateTask appends to the reorder URI.
     */
    public final class IdPair {
        public long rowId;
        public long groupId;
    }

} //
