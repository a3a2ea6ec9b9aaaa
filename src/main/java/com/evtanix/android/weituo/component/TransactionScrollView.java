/*
 * A vertical ScrollView that lets a ColumnDragableTable inside it take horizontal drags. For each
 * gesture it adds up the horizontal and vertical finger travel, and resets both totals on
 * ACTION_DOWN. When a move's horizontal total exceeds its vertical total and the touch lies over a
 * ColumnDragableTable, it declines to intercept. Every other event goes to ScrollView's own
 * interception logic. Hit-testing looks only at the single content child and, when that child is a
 * ViewGroup, at its direct children.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.evtanix.android.view.table.ColumnDragableTable;

/**
 * 拦截触摸事件的ScrollView，水平滑动ColumnDragableTable时不拦截，
 * 避免与ColumnDragableTable的处理冲突
 */
public class TransactionScrollView extends ScrollView {

    private float downX;
    private float downY ;
    private float totalDeltaX = 0;
    private float totalDeltaY = 0;

    public TransactionScrollView(Context context) {
        super(context);
    }

    public TransactionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            totalDeltaX = 0;
            totalDeltaY = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Each move adds only the step since the previous event, because downX/downY are moved
            // forward right after. Example: down at (0,0), then a move to (10,3) gives totals 10
            // and 3, which counts as horizontal.
            totalDeltaX += Math.abs(ev.getX() - downX);
            totalDeltaY += Math.abs(ev.getY() - downY);
            downX = ev.getX();
            downY = ev.getY();
            View view = getChildAt(0);
            boolean isHorizontalMove = isHorizontalMove(totalDeltaX, totalDeltaY);
            // Returning false here skips super.onInterceptTouchEvent, so the ScrollView does not
            // start its own drag and the table receives the move.
            if (isHorizontalMove && isTouchingScrollableChild(view , ev)) {
                return false;
            }
        }
        isIntercept = super.onInterceptTouchEvent(ev);
        return isIntercept;
    }

    /**
     * 检查触摸点是否在可滚动的子视图区域内
     */
    private boolean isTouchingScrollableChild(View child , MotionEvent event) {
        if (child instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) child;
            int count = parentView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = parentView.getChildAt(i);
                if (isPointInView(view , event) && isColumnDragableTable(view)) {
                    return true;
                }
            }
        } else if(child instanceof View) {
            View view = child;
            if (isPointInView(view, event) && isColumnDragableTable(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断触摸点是否在子元素边界内
     */
    private boolean isPointInView(View view , MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        // The event coordinates are relative to this view, while getHitRect reports bounds in the
        // parent's coordinates. Adding the scroll offset moves the point into the scrolled content
        // space.
        x += getScrollX();
        y += getScrollY();
        Rect rect = new Rect();
        view.getHitRect(rect);
        if (rect.contains((int) x, (int) y)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是需要特殊处理 水平滚动的对象
     */
    protected boolean isColumnDragableTable(View childView) {
        if (childView instanceof ColumnDragableTable) {
            return true;
        }
        return false;
    }

    /**
     * @return true为水平方向移动, false为垂直方向移动
     */
    private boolean isHorizontalMove(float xTotal, float yTotal) {
        // Equal totals count as vertical, so a purely diagonal move stays with the ScrollView.
        return xTotal > yTotal ? true : false;
    }

}
