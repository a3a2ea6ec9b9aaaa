/*
 * Decides on each move event whether the parent of the enclosing view may intercept the gesture,
 * using the finger's velocity and the open state set through setOpen. requestIntercept(true) lets
 * the parent intercept, and requestIntercept(false) forbids it. Every path returns false, so this
 * handler never consumes an event itself.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;

/**
 * 滑动handler，
 * 滑动视图关闭状态，竖直滑动和水平滑动都不拦截
 * 滑动视图打开状态，水平滑动拦截
 *
 */
public class SlideTouchHandler extends TouchInterceptHandler {

    private boolean isOpen;
    private boolean isLocked;
    
    public SlideTouchHandler(ViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Units of 1000 give velocities in pixels per second. A horizontal speed above 300
            // that also exceeds the vertical speed hands the gesture to the parent.
            velocityTracker.computeCurrentVelocity(1000);
            float vx = velocityTracker.getXVelocity();
            float vy = velocityTracker.getYVelocity();
            if (Math.abs(vx) > 300  && Math.abs(vx) - Math.abs(vy) > 0) {
                requestIntercept(true);
                return false;
            }
            // While closed, every other move also lets the parent intercept.
            if (!isOpen) {
                // 竖直滚动不拦截，以下不处理
                requestIntercept(true);
                return false;
            }
            if (isOpen || (!isOpen && intercepting || isLocked)) {
                // While open, a gesture already marked intercepting is switched to forbid parent
                // interception.
                if (isOpen && intercepting) {
                    // 开启滑动时，滑动会拦截操作
                    requestIntercept(false);
                    return false;
                }
            } else {
                requestIntercept(true);
                return false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            // UP and CANCEL release the tracker, and the next event obtains a fresh one.
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return false;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setLocked(boolean locked) {
        this.isLocked = locked;
    }
}
