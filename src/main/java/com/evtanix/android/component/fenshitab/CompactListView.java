/*
 * An abstract list base that lets an optional TouchInterceptHandler observe interception checks,
 * take over touch events and learn when vertical scrolling hits a bound. The handler lives in the
 * protected touchProcess field and is set only by subclasses. With no handler, each override
 * simply defers to HexinAbsListView.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evtanix.android.view.table.HexinAbsListView;

import unnamed.TouchInterceptHandler;

public abstract class CompactListView extends HexinAbsListView {

    protected TouchInterceptHandler touchProcess;

    public CompactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchProcess != null) {
            // The handler only observes here; the interception decision still comes from the
            // superclass.
            touchProcess.handleActionDown(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag =
                (touchProcess != null ? touchProcess.onTouchEvent(ev) : false);
        // A true result from the handler consumes the event, so the list's own scrolling never
        // sees it.
        return flag ? true : super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (touchProcess != null) {
            // clampedY is true when the vertical scroll was held at a bound, so the handler learns
            // whether the list reached its top or bottom.
            touchProcess.requestIntercept(clampedY);
        }
    }
}
