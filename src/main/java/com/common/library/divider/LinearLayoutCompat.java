/*
 * A LinearLayout that forwards each scroll change, after the framework has handled it, to its own
 * PaddingDispatcher, which getScrollChangeHelper exposes so callers can use that same instance.
 */
package com.common.library.divider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.PaddingDispatcher;

public class LinearLayoutCompat extends LinearLayout {
    private PaddingDispatcher scrollChangeHelper = new PaddingDispatcher();

    public LinearLayoutCompat(Context context) {
        super(context);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after super, so the new offsets are already in effect.
        scrollChangeHelper.dispatchPadding(this, l, t, oldl, oldt);
    }

    public PaddingDispatcher getScrollChangeHelper() {
        return scrollChangeHelper;
    }
}
