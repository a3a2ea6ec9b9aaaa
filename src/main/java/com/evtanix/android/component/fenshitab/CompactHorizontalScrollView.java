/*
 * A horizontal scroll view that uses finger velocity to decide when a drag belongs to its parent,
 * and reports scroll offsets to an optional listener. Each touch down blocks the parent from
 * intercepting. During moves, unless the view is flagged as coming from the intraday page, it
 * measures velocity and releases the parent once vertical speed exceeds horizontal. One velocity
 * tracker lives from a gesture's first event until up or cancel.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.HorizontalScrollView;

import unnamed.OnScrollListener;

public class CompactHorizontalScrollView extends HorizontalScrollView {
    public static final String TAG = "CompactHorizontalScrollView";

    private VelocityTracker velocityTracker;
    private boolean comeFromFenshi = false;
    private OnScrollListener scrollChangedListener;

    public CompactHorizontalScrollView(Context context) {
        super(context);
    }

    public CompactHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompactHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Passing true lets the parent intercept again and false blocks it; nothing happens while the
     * view has no parent.
     */
    public void setParentScrollAble(boolean flag) {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(!flag);
    }

    public void setComeFromFenshi(boolean flag) {
        comeFromFenshi = flag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Obtained lazily, so every gesture after an up or cancel starts with a fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setParentScrollAble(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // With comeFromFenshi set, moves skip the velocity test, so the parent stays
                // blocked for the rest of the gesture.
                if (comeFromFenshi) return super.dispatchTouchEvent(ev);
                // Units of 1000 give velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = velocityTracker.getYVelocity();
                float y = Math.abs(velocityY);
                float x = Math.abs(velocityX);
                // Only magnitudes are compared: vx -300 and vy 450 release the parent, while equal
                // speeds keep it blocked.
                if (y > x) {
                    setParentScrollAble(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the superclass, so the listener receives the new and old offsets of the
        // completed change.
        if (scrollChangedListener != null) {
            scrollChangedListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }
}
