/*
 * Adds up and down swipe detection to the table list view and still passes every touch to the
 * parent for normal scrolling.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evtanix.android.view.table.HexinAbsListView;

public class LgtListView extends HexinAbsListView {
    private ScrollDirectionListener scrollDirectionListener;
    /**
     * Vertical drag distance in pixels that must be exceeded before a direction is reported.
     */
    private int scrollThres = 100;
    private float lastTouchY = 0.0f;

    public LgtListView(Context context) {
        super(context);
    }

    public LgtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // ACTION_DOWN fixes the reference point.
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past 100 px from the down point, every further move event reports again, because
                // lastTouchY is reset only on ACTION_DOWN. Example: down at y 300 and a move to
                // 450 give onScrollDown; a move to 150 gives onScrollUp.
                if (Math.abs(ev.getY() - this.lastTouchY) > this.scrollThres) {
                    if (ev.getY() - this.lastTouchY > 0.0f) {
                        this.scrollDirectionListener.onScrollDown();
                        break;
                    } else {
                        this.scrollDirectionListener.onScrollUp();
                        break;
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {
        this.scrollDirectionListener = scrollDirectionListener;
    }

    public interface ScrollDirectionListener {
        void onScrollDown();

        void onScrollUp();
    }
}
