package app.lists.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.core.ActivityHost;
import app.reorder.ReorderHost;
import app.reorder.ReorderableAdapter;
import app.shoppinglist.ui.ListItemViewHolder;

/*
 Presents the categories from a cursor; each row can be dragged by its handle.
 */
public final class CategoryListAdapter extends RecyclerView.Adapter implements ReorderableAdapter {
    /**
     * Stays null until assigned, and getItemCount() reports 0 rows until then.
     */
    public Cursor cursor = null;

    public Activity activity;

    public ActivityHost selection = new ActivityHost();

    public final ReorderHost fragment;

    public RecyclerView recyclerView;

    public CategoryListAdapter(final FragmentActivity a, final ReorderHost d) {
        activity = a;
        a.getSharedPreferences("FFShoppingListSettings", 0);
        selection.activity = activity;
        fragment = d;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) { this.recyclerView = recyclerView; }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        return new ListItemViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_category_list, parent, false),
                selection);
    }

    @Override
    public int getItemCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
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
    public long getItemId(final int i) {
        // Returns -1 when the position cannot be reached. Otherwise it returns the id from column
        // 0.
        if (cursor.moveToPosition(i)) {
            return cursor.getLong(0);
        }
        return -1;
    }

    /**
     * Swaps the order of the categories at the two positions: BackupUpdateTask has the provider
     * swap their stored order off the main thread, and the row moves at once. The ids are taken from
     * the rows as shown, since the cursor keeps the old order until the loader reloads.
     */
    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
        final IdPair pair = new IdPair();
        pair.rowId = recyclerView.findViewHolderForAdapterPosition(fromPosition).getItemId();
        pair.groupId = recyclerView.findViewHolderForAdapterPosition(toPosition).getItemId();
        new BackupUpdateTask(this).execute(new IdPair[] {pair});
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Carries the two ids that BackupUpdateTask appends to the reorder URI.
     */
    public final class IdPair {
        public long rowId;
        public long groupId;
    }

} //
