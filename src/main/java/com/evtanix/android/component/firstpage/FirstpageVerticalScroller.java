/*
 * A ScrollView that gives up a drag to a nested horizontally scrolling child. ACTION_DOWN resets
 * the touch origin and the running distances. Each ACTION_MOVE adds its absolute x and y steps.
 * Once horizontal travel exceeds vertical travel and the touch lies over one of the recognised
 * list types among the first child's direct children, interception is refused. In every other case
 * ScrollView's own logic decides, and scroll changes are passed to an optional listener.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.evtanix.android.component.ProgressBrowser;

/**
 * 首页容器 父视图滚动控件
 *
 */
public class FirstpageVerticalScroller extends ScrollView {
    /**
     * 累计移动的距离
     */
    private float totalDx, totalDy;
    /**
     * 记录X轴的坐标，用于计算水平方向滑动幅度
     */
    private float lastX = 0;
    /**
     * 记录Y轴的坐标，用于计算垂直方向滑动幅度
     */
    private float lastY = 0;

    /**
     * ScrollView滚动回调
     */
    private OnScrollChangedListener scrollListener;

    public FirstpageVerticalScroller(Context context) {
        super(context);
    }

    public FirstpageVerticalScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstpageVerticalScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Masking strips the pointer-index bits, so the comparisons below see only the action
        // code.
        action = action & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            //计算两个动作间的移动幅度，用于手势动作中的 left, right方向判断
            totalDx += Math.abs(x - lastX);
            // The totals add absolute steps, so a zigzag counts in full: x moves of +10 then -10
            // give totalDx 20 even though the net displacement is 0.
            totalDy += Math.abs(y - lastY);
            lastX = x;
            lastY = y;
            // Ties count as vertical; when totalDx equals totalDy the normal ScrollView
            // interception runs.
            if (totalDx > totalDy) {
                // A ScrollView hosts a single child, and its direct children are the ones
                // hit-tested.
                View touchView = getChildAt(0);
                boolean scrollableViewTouched = isTouchOnNestedList(touchView, ev);
                if (scrollableViewTouched) {
                    // Returning false keeps this ScrollView from taking the gesture, so the
                    // touched child keeps receiving the move events.
                    return false;
                }
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // Resetting here keeps distances from an earlier gesture from carrying over; otherwise
            // the first move would be measured from the last gesture's final point.
            lastX = ev.getX();
            lastY = ev.getY();
            totalDy = 0;
            totalDx = 0;
        }
        // This covers mostly vertical moves, touches outside the listed types and all other
        // actions; ScrollView may then intercept for vertical scrolling.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 手指触摸点是否在可滑动的列表中
     *
     * @param v  按下点所在的View对象
     * @param ev 按下事件的MotionEvent对象
     * @return 触摸点落在可滑动的子控件上时返回true
     */
    private boolean isTouchOnNestedList(View v, MotionEvent ev) {
        // Hit rects of v's children are in v's coordinates, so the touch point is shifted by this
        // scroller's scroll offset, v's position and v's own scroll offset. Only v's direct
        // children are tested, and only the four listed types count.
        float x = ev.getX() + getScrollX() - v.getLeft() + v.getScrollX();
        // Example: a touch at y 100 with this scroller at scrollY 300, child top 0 and child
        // scrollY 0 becomes y 400 in the child's coordinates.
        float y = ev.getY() + getScrollY() - v.getTop() + v.getScrollY();
        Rect rect = new Rect();
        int intX = (int) x;
        int intY = (int) y;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            if (childCount == 0) {
                return false;
            }
            for (int i = childCount - 1; i >= 0; i--) {
                View childView = vg.getChildAt(i);
                // Children that are mid-animation are hit-tested even when not VISIBLE, so a view
                // that is fading out can still claim the gesture.
                if (childView.getVisibility() == View.VISIBLE || childView.getAnimation() != null) {
                    childView.getHitRect(rect);
                    if (rect.contains(intX, intY)) {
                        // A hit on any other type does not end the loop, so overlapping children
                        // are still checked.
                        if (childView instanceof EntryList || childView instanceof AdsYunYing
                                || childView instanceof HangQingTable || childView instanceof ProgressBrowser) {
                            return true;
                        }
                    }
                }
            }
        }
        // This is reached when v is not a ViewGroup or when no matching child contains the point.
        return false;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setScrollViewListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional; without one, scrolling behaves exactly like a plain
        // ScrollView.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
