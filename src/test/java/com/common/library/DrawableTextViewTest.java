/*
 * Checks that DrawableTextView reports a touch release over its right drawable with that
 * drawable's index, ignores one in the middle, and sizes the drawable from the set width.
 */
package com.common.library;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableTextViewTest {

    /**
     * Only ACTION_UP events are built, so the test covers a release with no matching press.
     */
    private static MotionEvent up(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
    }

    @Test
    public void aTapOnASideDrawableIsReportedWithThatSide() {
        DrawableTextView view = new DrawableTextView(RuntimeEnvironment.getApplication());
        view.setRwidth(20);
        view.setRheight(20);
        // Index 2 is the right side in compound-drawable order (left, top, right, bottom).
        view.setDrawable(2, new ColorDrawable(Color.RED));
        view.layout(0, 0, 200, 40);
        List<Integer> taps = new ArrayList<>();
        view.setCompoundDrawableClickListener(taps::add);

        // At x 190 the release lies inside the right 20 px of the 200 px view; the one at x 100
        // does not.
        view.onTouchEvent(up(190, 20));
        view.onTouchEvent(up(100, 20));

        assertEquals(List.of(2), taps);
        // Confirms that setRwidth(20) sized the drawable's bounds.
        assertEquals(20, view.getCompoundDrawables()[2].getBounds().width());
    }
}
