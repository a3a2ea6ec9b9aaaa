package com.evtanix.android.component;

/**
 * The news tab bar's contract with the page that hosts it: ToolBarView implementations
 * (NaviBar, the bill scroll view) take a TabNewsCallback that tells them which tabs carry news.
 */
public final class ZiXunToolBar {

    private ZiXunToolBar() {
    }

    /** Tells a tab bar which of its tabs show the red point for unread news. */
    public interface TabNewsCallback {
        /** Whether the tab at pageIndex has unread news. */
        boolean isTabExistsNews(int pageIndex);

        /** Whether a tap on a tab clears its red point. */
        boolean needClearTabNews();

        /** Called when the bar hides the red point of the tab flag. */
        void onHideRedPoint(int flag);
    }
}
