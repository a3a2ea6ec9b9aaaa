/*
 * Lays out a Queue inside a bare activity at a fixed width of 400 px, first with four orders and
 * then with twelve. With four orders a row, that is one row and then three, so the height must
 * triple.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The order queue of the buy/sell queue panel, four orders a row. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text with its real height
public class QueueTest {

    /** Shown with one row, the queue given twelve orders grows to three rows. */
    @Test
    public void aLongerQueueGrowsToItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Queue queue = new Queue(activity);
        queue.setValues(orders(4));
        LinearLayout root = new LinearLayout(activity);
        // The width is fixed and the height wraps its content, so the height follows only the
        // number of rows.
        root.addView(queue, new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // The looper is paused, so the layout and drawing run only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        int oneRow = queue.getHeight();
        assertTrue(oneRow > 0);
        queue.setValues(orders(12));
        shadowOf(Looper.getMainLooper()).idle();
        // Twelve orders over four per row gives 3 rows, and each row is as tall as the single row
        // measured before.
        assertEquals(3 * oneRow, queue.getHeight());
    }

    private static Vector<String[]> orders(int n) {
        Vector<String[]> orders = new Vector<>();
        for (int i = 0; i < n; i++) {
            // Each order is a two-item array of a rising value (10, 11, 12… for i = 0, 1, 2…) and
            // "0".
            orders.add(new String[]{String.valueOf(10 + i), "0"});
        }
        return orders;
    }
}
