/*
 * Compact scroll view whose touch handling is replaced with a SwipeTouchHandler bound to this
 * view, assigned in onFinishInflate after the superclass has finished inflating.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.SwipeTouchHandler;

public class SimpleCompactScrollView extends CompactScrollView {

    public SimpleCompactScrollView(Context context) {
        super(context);
    }

    public SimpleCompactScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCompactScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchProcess = new SwipeTouchHandler(this);
    }
}
