/*
 * Builds a five-item WheelView with a fixed text size and a 100 by 200 layout, feeds it hand-made
 * touch sequences, and checks the selected item. It also checks the (old, new) pairs the selection
 * listener records, both for a wheel that stops at its ends and for one that wraps.
 */
package com.evtanix.android.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.WheelAdapter;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /** Rows are 40 px high with text size 20. */
    private static WheelView wheel(boolean cyclic, List<int[]> changes) {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        // Text size 20 gives 40 px rows, the unit the drag distances below are measured in.
        wheel.setTextSize(20);
        wheel.setValueTextSize(20);
        wheel.setAdapter(new WheelAdapter(Arrays.asList("a", "b", "c", "d", "e")));
        wheel.setCyclic(cyclic);
        wheel.setInitialItem(0);
        wheel.layout(0, 0, 100, 200);
        wheel.setItemSelectedListener((w, oldItem, newItem) -> changes.add(new int[]{oldItem, newItem}));
        return wheel;
    }

    /** A slow drag from y0 to y1, slow enough not to fling. */
    private static void drag(WheelView wheel, float y0, float y1) {
        // Down, move and up are one second apart, so the release speed stays below a fling and the
        // wheel settles on whole rows.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y0, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 50, y1, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    @Test
    public void draggingTurnsTheWheelByRowsAndStopsAtTheEndsUnlessCyclic() {
        List<int[]> changes = new ArrayList<>();
        WheelView wheel = wheel(false, changes);
        // Dragging up 120 px is three 40 px rows, so item 0 becomes item 3.
        drag(wheel, 180, 60);
        assertEquals(3, wheel.getCurrentItem());
        // A 580 px drag would pass the end, so the non-cyclic wheel stops at the last item, 4.
        drag(wheel, 180, -400);
        assertEquals(4, wheel.getCurrentItem());
        // Dragging down 190 px from item 4 is 4.75 rows, which passes the top and stops at item 0.
        drag(wheel, 0, 190);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[0, 3] [3, 4] [4, 0]", describe(changes));

        List<int[]> cyclicChanges = new ArrayList<>();
        WheelView cyclic = wheel(true, cyclicChanges);
        // Dragging down 40 px, one row, from item 0 wraps to the last item, 4.
        drag(cyclic, 60, 100);
        assertEquals(4, cyclic.getCurrentItem());
        assertEquals("[0, 4]", describe(cyclicChanges));
    }

    /**
     * Joins the pairs with spaces, each written by Arrays.toString; an empty list gives an empty
     * string.
     */
    private static String describe(List<int[]> changes) {
        StringBuilder sb = new StringBuilder();
        for (int[] c : changes) {
            sb.append(sb.length() == 0 ? "" : " ").append(Arrays.toString(c));
        }
        return sb.toString();
    }
}
