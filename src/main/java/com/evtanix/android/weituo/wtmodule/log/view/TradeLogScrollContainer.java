/*
 * A ScrollView that refuses touch gestures starting in the right part of its width, using the
 * width recorded on each draw.
 */
package com.evtanix.android.weituo.wtmodule.log.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TradeLogScrollContainer extends ScrollView {
    private int viewWidth;

    public TradeLogScrollContainer(Context context) {
        super(context);

    }

    public TradeLogScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TradeLogScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the first draw this stays 0, so any down event with x above 0 is refused.
        viewWidth = getWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        // 右侧约 28.6% 的区域不由此view处理
        int rawX = (int) (viewWidth * 0.714f);
        // Only the down event is tested; refusing it keeps the rest of that gesture away from this
        // view. Width 700 gives threshold 499, so x=500 is refused and x=499 is handled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN  && x>rawX ) {
            // 如果点击范围在范围内此view不处理事件
            return false;
        } else {
            // 其他范围此view处理事件
            return super.dispatchTouchEvent(ev);
        }
    }

}
