package app.lists.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.ui.fragments.CategoryListFragment;

import app.reorder.ReorderHost;
import app.shoppinglist.ui.CategoryViewHolder;

/**
 * Starts a drag of its row as soon as the handle is pressed.
 */
public final class DragStartTouchListener implements View.OnTouchListener {

    public final CategoryListAdapter adapter;
    public final CategoryViewHolder holder;

    public DragStartTouchListener(final CategoryListAdapter a, final CategoryViewHolder h) {
        adapter = a;
        holder = h;
    }

    @Override public boolean onTouch(final View v, final MotionEvent event) {
        // Only ACTION_DOWN is handled. Every path returns false, so the touch is never consumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final ReorderHost host = adapter.fragment;
            final RecyclerView.ViewHolder viewHolder = holder;
            final ItemTouchHelper helper = ((CategoryListFragment) host).itemTouchHelper;
            // The helper checks that its callback allows dragging and that the row is a child of
            // its RecyclerView, and only logs when either is not the case.
            helper.startDrag(viewHolder);
        }
        return false;
    }


} //
