package app.lists.ui;

import android.app.Activity;
import android.content.Context;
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
import app.shoppinglist.ui.CategoryViewHolder;

/*
 Presents the categories from a cursor; each row can be dragged by its handle.
 */
public final class CategoryListAdapter extends RecyclerView.Adapter implements ReorderableAdapter {
    /**
     * Stays null until assigned, and getItemCount() reports 0 rows until then.
     */
    public Cursor cursor = null;

    public Activity activity;

    public ActivityHost host = new ActivityHost();

    public final ReorderHost fragment;

    /** The cursor position of each row shown, following the moves made since this cursor came. */
    public final java.util.ArrayList<Integer> shown = new java.util.ArrayList<>();
    public Cursor shownCursor;

    public CategoryListAdapter(final FragmentActivity a, final ReorderHost d) {
        activity = a;
        a.getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
        host.activity = activity;
        fragment = d;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        return new CategoryViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_category_list, parent, false),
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
        final CategoryViewHolder vh = (CategoryViewHolder) holder;
        // The result is ignored. pos is taken to be within the cursor's count.
        cursor.moveToPosition(cursorPosition(pos));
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
        if (cursor.moveToPosition(cursorPosition(i))) {
            return cursor.getLong(0);
        }
        return -1;
    }

    /**
     * Swaps the order of the categories at the two positions: CategoryReorderTask has the provider
     * swap their stored order off the main thread, and the row moves at once.
     */
    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
        final IdPair pair = new IdPair();
        pair.rowId = getItemId(fromPosition);
        pair.groupId = getItemId(toPosition);
        new CategoryReorderTask(this).execute(new IdPair[] {pair});
        shown.add(toPosition, shown.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Until the loader brings the new order, rows moved by a drag keep their categories. */
    public int cursorPosition(final int pos) {
        if (shownCursor != cursor) {
            shownCursor = cursor;
            shown.clear();
            for (int i = 0; i < getItemCount(); i++) shown.add(i);
        }
        return pos >= 0 && pos < shown.size() ? shown.get(pos) : -1;
    }

    /**
     * Carries the two ids that CategoryReorderTask appends to the reorder URI.
     */
    public final class IdPair {
        public long rowId;
        public long groupId;
    }

} //
