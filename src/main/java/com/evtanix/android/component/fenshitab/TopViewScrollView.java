/*
 * Scroll view that replaces its touchProcess with a SlideTouchHandler after inflation. It passes
 * the parent's top-view mode and over-scroll notices to that handler as open and locked states,
 * and ignores nested scroll deltas.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.NestedScrollCallback;
import unnamed.SlideTouchHandler;

public class TopViewScrollView extends CompactScrollView implements NestedScrollCallback {

    public TopViewScrollView(Context context) {
        super(context);
    }

    public TopViewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopViewScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before either notify method, since both cast touchProcess to SlideTouchHandler.
        touchProcess = new SlideTouchHandler(this);
    }

    @Override
    public void nestedScrollingChildScrllTo(int deltaScroll, int maxScrollY) {
        // do nothing here

    }

    @Override
    public void notifyTopViewMode(boolean isTopViewMode) {
        ((SlideTouchHandler) touchProcess).setOpen(isTopViewMode);
    }

    @Override
    public void notifyParentOverScroll(boolean shouldOverScrollText) {
        ((SlideTouchHandler) touchProcess).setLocked(shouldOverScrollText);
    }
}
