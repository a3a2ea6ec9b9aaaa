/*
 * A ScrollView that records its width at each draw and turns down any gesture whose first press
 * falls in the rightmost strip of that width.
 */
package com.evtanix.android.cbas;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CBASScrollContainer extends ScrollView {

    private int viewWidth;

    public CBASScrollContainer(Context context) {
        super(context);
    }

    public CBASScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBASScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int eventX = (int) ev.getX();
        // The boundary is 85.7% of the last drawn width. For example, a width of 700 gives 599.9,
        // which is truncated to 599. Before the first draw viewWidth is 0, so any press with x
        // above 0 is turned down.
        int edgeX = (int) (viewWidth * 0.857f);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // a press that starts in the right-hand strip is not handled by this view
            if (eventX > edgeX) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
