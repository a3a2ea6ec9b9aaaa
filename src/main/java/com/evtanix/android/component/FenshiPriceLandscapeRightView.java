/*
 * A FrameLayout subclass that adds nothing beyond the three standard view constructors, each
 * passing its arguments straight to the superclass.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FenshiPriceLandscapeRightView extends FrameLayout {
    public FenshiPriceLandscapeRightView(Context context) {
        super(context);
    }

    public FenshiPriceLandscapeRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FenshiPriceLandscapeRightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
