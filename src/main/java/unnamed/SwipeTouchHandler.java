/*
 * Lets the parent intercept any move whose horizontal velocity exceeds its vertical velocity, with
 * no minimum speed, and reports such moves as handled by returning true.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;

/**
 * 滑动handler，竖直方向滑动不拦截，水平方向滑动拦截
 *
 */
public class SwipeTouchHandler extends TouchInterceptHandler {

    public SwipeTouchHandler(ViewGroup viewGroup) {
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
            // Velocities are in pixels per second, and only their sizes are compared. For example,
            // vx -500 and vy 200 compare as 500 > 200, so the parent may intercept.
            velocityTracker.computeCurrentVelocity(1000);
            float vx = velocityTracker.getXVelocity();
            float vy = velocityTracker.getYVelocity();
            if (Math.abs(vx) - Math.abs(vy) > 0) {
                requestIntercept(true);
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return false;
    }
    

}
