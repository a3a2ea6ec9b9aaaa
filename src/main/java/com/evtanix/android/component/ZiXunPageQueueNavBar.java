/*
 * Binds a tab bar to a paged workspace in both directions. After inflation it takes the
 * ToolBarView found under zixun_channel_bar, or adds a full-size NaviBar when none is there, and
 * registers itself with that bar. initToolBarModel fills the bar with one tab per name. A tab
 * change is passed to the scroller given by setViewScroller, and a page-focus change from the page
 * queue is passed back to the bar. Tabs fed before inflation, and tab changes before
 * setViewScroller, are dropped.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.ParamSettingToolBar;
import com.evtanix.android.zx.channel.NaviBar;

import java.util.ArrayList;

import unnamed.ActionArgs;
import unnamed.ChannelModel;
import unnamed.ComponentLifecycle;
import unnamed.OnPageQueueFocusListener;
import unnamed.ToolBarView;
import unnamed.WorkspaceView;

/**
 * The tab bar over a page queue whose tabs are the pages' names (PageContainer gives names and
 * descriptions from the menu node): a tap on a tab turns the pager to that page, and a page turned
 * to selects its tab. Subclasses say which tabs carry a red point.
 */
public class ZiXunPageQueueNavBar extends RelativeLayout
        implements ComponentLifecycle, OnPageQueueFocusListener, ZiXunToolBar.TabNewsCallback,
        ParamSettingToolBar.IndexChangeListener {

    protected ToolBarView navBar;
    protected WorkspaceView pageScroller;

    public ZiXunPageQueueNavBar(Context context) {
        super(context);
    }

    public ZiXunPageQueueNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any other view type under that id, or no view at all, falls through to the NaviBar
        // fallback below.
        View bar = findViewById(R.id.zixun_channel_bar);
        if (bar instanceof ToolBarView) {
            navBar = (ToolBarView) bar;
        } else {
            NaviBar naviBar = new NaviBar(getContext());
            addView(naviBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            navBar = naviBar;
        }
        // The bar gets this view as its state-change listener and as its TabNewsCallback, so
        // subclasses that override isTabExistsNews or needClearTabNews reach the bar without
        // further wiring.
        navBar.addStateChangeListener(this);
        navBar.addTabExitsNewsCallBack(this);
        navBar.changeTheme();
    }

    /** One tab a page: the name is its title, the description its log id. */
    public void initToolBarModel(String[] names, String[] descs) {
        ArrayList<ChannelModel> tabs = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            ChannelModel tab = new ChannelModel();
            tab.setTitle(names[i]);
            // descs may be null or shorter than names; for example, three names with a one-element
            // descs give log ids descs[0], null and null.
            tab.setLogId(descs != null && i < descs.length ? descs[i] : null);
            tabs.add(tab);
        }
        // Before onFinishInflate has run, navBar is null and the tabs built above are discarded.
        if (navBar != null) {
            navBar.initToolBarModel(tabs);
        }
    }

    public void setViewScroller(WorkspaceView pageScroller) {
        this.pageScroller = pageScroller;
    }

    @Override
    public void onSelectedIndexChange(int position) {
        if (pageScroller != null) {
            pageScroller.setCurrentView(position);
        }
    }

    @Override
    public void pageQueueFocusPageChange(int leftPage, int rightPage, int focusIndex) {
        if (navBar != null) {
            navBar.pageQueueFocusPageChange(leftPage, rightPage, focusIndex);
        }
    }

    @Override
    public boolean isTabExistsNews(int index) {
        // Returning false for every index means this base bar shows no red point on any tab.
        return false;
    }

    @Override
    public boolean needClearTabNews() {
        return false;
    }

    @Override
    public void onHideRedPoint(int flag) {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg) {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onRemove() {
    }
}
