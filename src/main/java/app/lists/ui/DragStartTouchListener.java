package app.lists.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.p_2;

import com.ixtavel.android.shoppinglist.ui.fragments.CategoryListFragment;

import app.reorder.ReorderHost;
import app.shoppinglist.ui.ListItemViewHolder;
import app.viewsupport.ViewSupport;

/**
 * Starts a drag of its row as soon as the handle is pressed.
 */
public final class DragStartTouchListener implements View.OnTouchListener {

    public final CategoryListAdapter adapter;
    public final ListItemViewHolder holder;

    public DragStartTouchListener(final CategoryListAdapter a, final ListItemViewHolder h) {
        adapter = a;
        holder = h;
    }

    @Override public boolean onTouch(final View v, final MotionEvent event) {
        // Only ACTION_DOWN is handled. Every path returns false, so the touch is never consumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final ReorderHost host = adapter.fragment;
            final RecyclerView.a0_2 viewHolder = holder;
            final p_2 helper = ((CategoryListFragment) host).touchHelper;
            final p_2.d_2 callback = helper.m;
            final RecyclerView recyclerView = helper.q;
            final int dragFlags;
            final int swipeFlags;
            // Grids use drag flags 15 with no swipe; lists use drag flags 3 and swipe flags 48.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = 15;
                swipeFlags = 0;
            } else {
                dragFlags = 3;
                swipeFlags = 48;
            }
            int flags = p_2.d_2.c(dragFlags, swipeFlags);
            final int layoutDirection = ViewSupport.Layout.layoutDirection(recyclerView);
            // turn the relative start/end flags into absolute left/right ones
            final int relativeFlags = flags & 0x303030;
            if (relativeFlags != 0) {
                int absoluteFlags = flags & ~relativeFlags;
                final int shifted;
                // Direction 0 shifts each relative bit right by 2, so 0x10 becomes 0x04. Otherwise
                // 0x10 becomes 0x08 and 0x20 becomes 0x04, swapping the two.
                if (layoutDirection == 0) {
                    shifted = relativeFlags >> 2;
                } else {
                    final int half = relativeFlags >> 1;
                    absoluteFlags |= ~0x303030 & half;
                    shifted = (half & 0x303030) >> 2;
                }
                flags = absoluteFlags | shifted;
            }
            final String message;
            // Empty drag bits in the third byte mean dragging is off, so the code only logs.
            if ((flags & 0xff0000) == 0) {
                message = "Start drag has been called but dragging is not enabled";
            } else {
                // The row's view must be a direct child of the helper's RecyclerView.
                if (viewHolder.i.getParent() == helper.q) {
                    final VelocityTracker tracker = helper.s;
                    if (tracker != null) {
                        tracker.recycle();
                    }
                    // The previous tracker is recycled before a new one is obtained, and both
                    // float fields restart at 0.
                    helper.s = VelocityTracker.obtain();
                    helper.i = 0.0F;
                    helper.h = 0.0F;
                    helper.q(viewHolder, 2);
                    return false;
                }
                message = "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.";
            }
            Log.e("ItemTouchHelper", message);
        }
        return false;
    }


} //
