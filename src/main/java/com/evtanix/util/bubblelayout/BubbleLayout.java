package com.evtanix.util.bubblelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The tip bubble of the tick list (FenshiQhCJMXTabLayout): a layout holding the tip's views, shown
 * and hidden as a whole.
 */
public class BubbleLayout extends FrameLayout {

    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
