/*
 * List view that replaces its touchProcess with a SlideTouchHandler after inflation. It forwards
 * the NestedScrollCallback notices to that handler: top-view mode as open and parent over-scroll
 * as locked. Nested scroll deltas are ignored.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.NestedScrollCallback;
import unnamed.SlideTouchHandler;

public class TopViewListView extends CompactListView implements NestedScrollCallback {

    public TopViewListView(Context context) {
        super(context);
    }

    public TopViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopViewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before either notify method, since both cast touchProcess to SlideTouchHandler.
        touchProcess = new SlideTouchHandler(this);
    }

    @Override
    public void nestedScrollingChildScrllTo(int deltaScroll, int maxScroll) {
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
