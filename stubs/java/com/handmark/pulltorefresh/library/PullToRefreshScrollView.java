/*
 * Stand-in for the app's fork of Android-PullToRefresh (com.handmark.pulltorefresh.library; the
 * library is not served). A small working pull-to-refresh container: pulling the refreshable view
 * past its start (or end) shows a header (or footer) and, once released far enough, calls the
 * refresh listener until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The fork's scroll view container. Its refreshable view is the app's first-page scroller
 * (com.evtanix.android.component.firstpage.FirstpageVerticalScroller, a ScrollView), which its
 * subclasses cast getRefreshableView() to; a plain ScrollView while that class is not built.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    private static final String SCROLLER = "com.evtanix.android.component.firstpage.FirstpageVerticalScroller";

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView;
        try {
            scrollView = (ScrollView) Class.forName(SCROLLER)
                    .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (ReflectiveOperationException e) {
            scrollView = new ScrollView(context, attrs);
        }
        scrollView.setId(View.generateViewId());
        return scrollView;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = mRefreshableView.getChildAt(0);
        return child == null || mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
    }
}
