/*
 * Pauses the product list activity's image loader while the list flings and resumes it on any
 * other scroll state. The fragment must be attached to a ProductListActivity whenever the state
 * changes, since its activity is cast to that type.
 */
package app.productui;

import android.widget.AbsListView;

import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListFragment;

import image.loader.ImageLoadTask;

public final class ScrollStateListener implements AbsListView.OnScrollListener {
    public final ProductListFragment fragment;

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        ImageLoadTask imageLoadTask;
        boolean flinging;

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            imageLoadTask = ((ProductListActivity) fragment.getActivity()).imageLoader;
            flinging = true;
        } else {
            imageLoadTask = ((ProductListActivity) fragment.getActivity()).imageLoader;
            flinging = false;
        }

        // paused is true only for SCROLL_STATE_FLING; idle and touch scrolling both resume
        // loading.
        imageLoadTask.setPaused(flinging);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    public ScrollStateListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }
}
