/*
 * Wraps a ViewPager, which must be its first child, in a FrameLayout that draws children unclipped
 * on a software layer. After inflation it registers itself as the pager's page-change listener. It
 * tracks whether a scroll is in progress and redraws itself on each scroll callback while one is.
 * It also records its own centre point whenever its size changes.
 */
package com.ixtavel.android.shoppinglist.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ItemPicturePagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * True from any non-idle scroll state until the pager reports idle again; onPageScrolled only
     * redraws while it is set.
     */
    boolean scrolling = false;

	private Point center = new Point();
	private Point extraPoint = new Point();

    public ItemPicturePagerContainer(Context context) {
        super(context);
        init();
    }

    public ItemPicturePagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemPicturePagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        // With child clipping off, the pager's pages can draw beyond the pager's own bounds inside
        // this container.
        setClipChildren(false);

        // software layer on Honeycomb and later
         if (Build.VERSION.SDK_INT >= 11) {
             setLayerType(View.LAYER_TYPE_SOFTWARE, null);
         }
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (scrolling) {
            // Invalidating only while scrolling means an idle pager triggers no redraws of the
            // container.
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    	scrolling = state != ViewPager.SCROLL_STATE_IDLE;
    }

    /** Retrieve the wrapped view pager */
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onFinishInflate() {
        try {
        	// getChildAt(0) gives null when there is no child (NPE on the next line) and a
        	// ClassCastException for any other view type; both land in the catch below.
        	viewPager = ((ViewPager) getChildAt(0));
        	viewPager.addOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer halves of the new size, for example 481x800 gives (240, 400).
        center.x = w/2;
        center.y = h/2;
    }

}
