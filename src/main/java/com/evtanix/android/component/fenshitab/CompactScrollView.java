/*
 * An abstract ScrollView base that delegates touches the same way the list variant does. A
 * subclass-set TouchInterceptHandler sees every interception check and may consume touch events
 * before scrolling. After each over-scroll it is told whether vertical movement was clamped.
 * Without a handler the view behaves as a plain ScrollView.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import unnamed.TouchInterceptHandler;

public abstract class CompactScrollView extends ScrollView {

    protected TouchInterceptHandler touchProcess;

    public CompactScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompactScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchProcess != null) {
            // The handler's return value is ignored; interception is still decided by ScrollView.
            touchProcess.handleActionDown(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag =
                (touchProcess != null ? touchProcess.onTouchEvent(ev) : false);
        // When the handler consumes an event, ScrollView never receives it, so no scroll or fling
        // starts from it.
        return flag ? true : super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (touchProcess != null) {
            // Forwarded only after the superclass has applied the over-scroll.
            touchProcess.requestIntercept(clampedY);
        }
    }

}
