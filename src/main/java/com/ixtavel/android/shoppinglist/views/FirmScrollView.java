/*
 * A ScrollView with no fading edge that intercepts a touch only when ScrollView itself would and a
 * GestureDetector fed by FirmScrollGestureListener also handles the event.
 */
package com.ixtavel.android.shoppinglist.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FirmScrollView extends ScrollView {
    private GestureDetector gestureDetector;

    public FirmScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new FirmScrollGestureListener(this));
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, the detector only sees events the base class already wants to
        // intercept.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

}
