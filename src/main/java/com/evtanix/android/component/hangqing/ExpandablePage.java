/*
 * Builds an abstract page around an ExpandableListView with a floating header view added to the
 * list. After inflation it runs the subclass's initViews, then inflates the header and wires the
 * group-click, scroll and touch listeners. Group clicks toggle expansion only when the subclass
 * allows it and reports data loaded, then ask the subclass to refresh its expand state. Scroll
 * direction shows or hides the nearest ancestor ViewScroller, which is found on attach. Coming to
 * the foreground binds the adapter once and expands every group, and the page also supplies its
 * title-bar layout and forwards tracking codes to BehaviorTracker.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.TitleBarLeftPopMoreView;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.ComponentContainer;
import unnamed.HqDataModel;
import unnamed.ImageItem;
import unnamed.PageHeaderConfig;
import unnamed.ThemeChangeListener;

public abstract class ExpandablePage extends FrameLayout implements ThemeChangeListener, ComponentContainer {

    /**
     * Created empty by each constructor, so it is non-null from construction on.
     */
    protected SparseArray<Boolean> expandStates;
    protected ExpandableListView listView;
    protected BaseExpandableListAdapter adapter;
    protected ViewScroller scroller;
    protected Handler handler;
    /**
     * Per-group flags indexed like groups; bindAdapter writes one entry per group, so both arrays
     * must be at least groups.length long before it runs.
     */
    protected boolean[] groupShown;
    protected boolean[] groupExpanded;
    /**
     * 数据对应的group内容
     */
    protected HqDataModel[] groups;
    /**
     * Starts true, becomes false on touch-scroll or fling, and returns to true when the list
     * settles.
     */
    protected boolean isIdle;
    protected HxURLIntent urlIntent;

    /**
     * While true, the next scroll-idle event calls notifyDataSetChanged once and then clears it;
     * it starts true, so the first idle always refreshes.
     */
    public boolean mIsReceiveNewDatas;
    /**
     * Holds the firstVisibleItem from the previous onScroll; starting at -1 means the first
     * callback, even at item 0, counts as an upward move and hides the scroller.
     */
    protected int scrollPosition = -1;// 用于判断上下滑动

    // 悬浮层布局
    protected FrameLayout floatLayout;
    // 悬浮层背景
    protected LinearLayout headerBackground;
    protected View headerView;
    protected TitleBarLeftPopMoreView titleLeftView;

    /**
     * All three constructors set the same initial state; a field added to one needs adding to the
     * others.
     */
    public ExpandablePage(Context context) {
        super(context);
        handler = new Handler();
        urlIntent = null;
        isIdle = true;
        mIsReceiveNewDatas = true;
        expandStates = new SparseArray<Boolean>();
    }

    public ExpandablePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        urlIntent = null;
        isIdle = true;
        mIsReceiveNewDatas = true;
        expandStates = new SparseArray<Boolean>();
    }

    public ExpandablePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
        urlIntent = null;
        isIdle = true;
        mIsReceiveNewDatas = true;
        expandStates = new SparseArray<Boolean>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first: initHeader goes on to initListView, which dereferences
        // listView, and only the subclass provides it.
        initViews();
        initHeader();
    }

    protected void initHeader() {
        // Inflated with no parent, so the header's layout params come from the list when it is
        // added as a list header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_header, null);// 绑定悬浮层
        headerBackground = (LinearLayout) headerView.findViewById(R.id.headbackgroud);// 绑定悬浮层背景
        floatLayout = (FrameLayout) headerView.findViewById(R.id.guzhi_layout);
        initListView();
    }

    protected void initListView() {
        urlIntent = new HxURLIntent();
        // The header is added here, before bindAdapter sets the adapter, an order older ListView
        // versions require.
        listView.addHeaderView(headerView);
        // The null indicator and zero bounds remove the default expand arrow from group rows.
        listView.setGroupIndicator(null);
        listView.setIndicatorBounds(0, 0);
        listView.setClickable(true);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true in every case stops the list's own toggle, so expansion changes
                // only through these explicit calls; clicks while expansion is disabled or data is
                // missing do nothing.
                if (canExpandGroups() && isDataLoaded()) {
                    if (!listView.isGroupExpanded(groupPosition)) {
                        listView.expandGroup(groupPosition);
                        onGroupExpandChanged(true, groupPosition);
                    } else {
                        listView.collapseGroup(groupPosition);
                        onGroupExpandChanged(false, groupPosition);
                    }
                    // After either toggle the subclass refreshes its expand state without
                    // scrolling to the bottom.
                    updateExpandState(false, true);
                }
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isIdle = true;
                        // Expand state is refreshed only once data is loaded; any data that
                        // arrived during the scroll is then pushed to the adapter in a single
                        // notify.
                        if (isDataLoaded()) {
                            updateExpandState(false, true);
                        }
                        AppLog.log("hqinfo", "onScrollStateChanged_idel");
                        if (mIsReceiveNewDatas) {
                            adapter.notifyDataSetChanged();
                            mIsReceiveNewDatas = false;

                        }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isIdle = false;
                        AppLog.log("hqinfo", "onScrollStateChanged_fling");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isIdle = false;
                        AppLog.log("hqinfo", "onScrollStateChanged_scroll");
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem going from 3 to 5 hides the scroller and 5 to 2
                // shows it; an unchanged value leaves it alone.
                if (firstVisibleItem > scrollPosition) {// 上滑
                    notifyScrollerVisibleChanged(false);
                } else if (firstVisibleItem < scrollPosition) {// 下滑
                    notifyScrollerVisibleChanged(true);
                }
                scrollPosition = firstVisibleItem;
            }

        });
        // Returning false leaves each touch to the list's normal handling.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    protected void bindAdapter() {

        // Runs only while the list has no adapter, so later foreground calls do not reset the
        // user's expansion; with 3 groups, groups 0 to 2 are expanded and both flags are set true.
        // groups must be non-null by then.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
            for (int i = 0; i < groups.length; ++i) {
                listView.expandGroup(i);
                groupExpanded[i] = true;
                groupShown[i] = true;
            }
        }
    }

    public void notifyScrollerVisibleChanged(boolean visble) {
        // Does nothing until findScroller has located a ViewScroller ancestor.
        if (scroller != null) {
            scroller.visibleChanged(visble);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findScroller(getParent());
    }

    /**
     * Walks up the parent chain and takes the first ViewScroller it meets; if none exists,
     * scroller keeps its previous value.
     */
    private void findScroller(ViewParent parent) {
        if (parent != null) {
            if (parent instanceof ViewScroller) {
                scroller = (ViewScroller) parent;
            } else {
                findScroller(parent.getParent());
            }
        }
    }

    /**
     * 在ui线程执行
     */
    protected abstract void initViews();

    /**
     * 在ui线程执行
     * 
     * @param needScrollBottom
     */
    protected abstract void updateExpandState(boolean needScrollBottom, boolean isOpen);

    /**
     * Empty hook, called right after the list itself has expanded or collapsed the group.
     */
    protected void onGroupExpandChanged(boolean isExpand, int groupPosition) {

    }

    protected abstract boolean isDataLoaded();

    protected abstract boolean canExpandGroups();

    @Override
    public void notifyThemeChanged() {
        requestLayout();
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // Builds a new config on every call and keeps the left view in titleLeftView, so
        // onComponentContainerBackground can close its popup.
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        titleLeftView = getTitleBarLeftMoreView();
        headerConfig.setLeftView(titleLeftView);
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_title_search, null,
                false);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        headerConfig.setRightView(view);
        headerConfig.setCenterView(getDefaultMiddleView());
        headerConfig.setShowTitle(true);
        return headerConfig;
    }

    private TitleBarLeftPopMoreView getTitleBarLeftMoreView() {
        TitleBarLeftPopMoreView titleBarLeftMoreView = (TitleBarLeftPopMoreView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_title_left_more_poup, null);
        return titleBarLeftMoreView;
    }

    /**
     * Maps the last page node id to a frame id: 2311, 2312 or 2314 give 2246, 2313 gives 2247, and
     * any other id gives -1.
     */
    private int getGotoRealFrameId() {
        int framId = -1;
        switch (MiddlewareProxy.getLastPageNode().getNodeId()) {
            case 2311:
            case 2312:
            case 2314:
                framId = 2246;
                break;
            case 2313:
                framId = 2247;
                break;
            default:
                break;
        }
        return framId;

    }

    private List<ImageItem> getTitleBarMoreItemModels() {
        // Returns a new empty list on each call.
        return new ArrayList<ImageItem>();
    }

    @Override
    public void onComponentContainerForeground() {
        bindAdapter();
    }

    @Override
    public void onComponentContainerBackground() {
        // titleLeftView is null until getTitleStruct has run, hence the check.
        if (titleLeftView != null) {
            titleLeftView.closePoupWin();
        }
    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean getBottomVisiable() {

        return true;
    }

    protected abstract String getCurrentPageCbas();

    protected abstract String getCurrentPageMoreCbas();

    /**
     * Passes 1 as the first argument and null as the third to BehaviorTracker.logStockAction.
     */
    public void sendStandardFunctionCbasByClick(String cbasCode, boolean changedCoded) {
        BehaviorTracker.logStockAction(1, cbasCode, null, changedCoded);
    }

    public void sendStandardJumpPageCbas(String cbasCode, int pageId, boolean changedCoded) {
        BehaviorTracker.logPageCode(cbasCode, pageId, changedCoded);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem param) {
        return false;
    }

    private View getDefaultMiddleView() {
        // Builds a centred, clickable title TextView with its text size in pixels from a dimension
        // resource and no background.
        TextView tv_mid = new TextView(getContext());
        tv_mid.setGravity(Gravity.CENTER);
        tv_mid.setId(R.id.title_bar_middle);
        tv_mid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tv_mid.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.titlebar_title_size));
        tv_mid.setTextColor(getResources().getColor(com.evtanix.android.futures.R.color.white));
        tv_mid.setBackgroundResource(0);
        tv_mid.setClickable(true);
        tv_mid.setText(R.string.hangqing_title);
        tv_mid.setContentDescription(getResources().getString(R.string.hangqing_title)); // 给主框架界面标题置入description
        return tv_mid;
    }
}
