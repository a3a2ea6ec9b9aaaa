/*
 * Dialog whose window sits at the bottom of the screen. The bottom gravity and window flags are
 * applied in the initWindow hook after the base class has done its own setup, so they take
 * precedence over it. The touch and key overrides only pass each event on to the base class.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

class BottomDialog extends BaseDialog {

    public BottomDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    protected void initWindow(Context context) {
        super.initWindow(context);
        applyBottomWindowStyle();
    }

    private void applyBottomWindowStyle() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // The second argument is the mask. It includes FLAG_DIM_BEHIND but the flag value does
        // not, so the dim is cleared while watch-outside-touch, layout-in-screen and not-focusable
        // are set. A not-focusable window does not take key input focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

}
