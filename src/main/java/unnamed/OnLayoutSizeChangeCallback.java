/*
 * Turns layout changes into a size callback, run later on the view's message queue, with height
 * before width.
 */
package unnamed;

import android.view.View;

/**
 * 距新布局完成后才有尺寸小, 需要使用post(Runnable)获得尺寸
 */

public interface OnLayoutSizeChangeCallback extends View.OnLayoutChangeListener{
    @Override
    default void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top;
        int width = right - left;
        // Sizes come from the new bounds; for example, left 10 and right 110 give a width of 100.
        // Old bounds are ignored, so the callback fires even when the size is unchanged.
        v.post(new Runnable() {
            @Override
            public void run() {
                onLayoutSizeChanged(v, height, width);
            }
        });
    }

    void onLayoutSizeChanged(View v, int height, int width);
}
