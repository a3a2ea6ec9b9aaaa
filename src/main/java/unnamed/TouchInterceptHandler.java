/*
 * Base for gesture helpers that follow a touch and tell the parent of a ViewGroup whether it may
 * intercept the gesture. Subclasses implement onTouchEvent and call requestIntercept.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;

public abstract class TouchInterceptHandler {

    /**
     * 触摸按下时候的坐标
     */
    protected float downX, downY;

    /**
     * 触摸速度
     */
    protected VelocityTracker velocityTracker;

    /**
     * 所属的viewgroup
     */
    protected ViewGroup viewGroup;

    /**
     * 本移动手势过程是不是拦截的。
     */
    protected boolean intercepting;

    public TouchInterceptHandler(ViewGroup viewGroup) {
        if (viewGroup == null) {
            throw new NullPointerException("viewGroup is null");
        }
        this.viewGroup = viewGroup;
    }

    /**
     * Called with a down event, it resets to forbidding parent interception and records the start
     * point.
     */
    public void handleActionDown(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestIntercept(false);
            downX = event.getX();
            downY = event.getY();
        }
    }

    /**
     * true lets the parent intercept and false forbids it. With no parent attached nothing
     * happens, and intercepting keeps its old value.
     */
    public void requestIntercept(boolean intercept) {
        if (viewGroup != null && viewGroup.getParent() != null) {
            intercepting = intercept;
            viewGroup.getParent().requestDisallowInterceptTouchEvent(!intercept);
        }
    }

    public abstract boolean onTouchEvent(MotionEvent event);
}
