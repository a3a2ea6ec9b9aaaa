/*
 * Checks that a horizontal DividerLinearLayout uses its divider height as the space between
 * children.
 */
package com.common.library.divider;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DividerLinearLayoutTest {

    @Test
    public void dividerHeightIsTheGapBetweenChildren() {
        DividerLinearLayout layout = new DividerLinearLayout(RuntimeEnvironment.getApplication());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        View first = new View(layout.getContext());
        View second = new View(layout.getContext());
        layout.addView(first, new LinearLayout.LayoutParams(10, 10));
        layout.addView(second, new LinearLayout.LayoutParams(10, 10));

        // It is set before measure and layout so the gap applies to the children's positions.
        layout.setDividerHeight(30);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 10);

        assertEquals(30, layout.getDividerHeight());
        // The first child spans 0 to 10, and adding the 30 px gap puts the second child at 40.
        assertEquals(40, second.getLeft());
    }
}
