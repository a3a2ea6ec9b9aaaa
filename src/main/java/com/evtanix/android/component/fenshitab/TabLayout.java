/*
 * Couples a TabBar with a TabContentView, and also drives the top bar of the nearest
 * FenshiFrameLayout ancestor when there is one. parseRuntimeParam takes a stock payload and gets
 * its tabs from TabConfig. It picks the selected index from a "segmentname" parameter or the
 * default, then sets up the bar and the content at once and the top bar in a posted Runnable.
 * Lifecycle callbacks become numbered events on the content view. The "tabtopmode" and "pagetop"
 * parameters set flags that schedule a one-shot scroll of the ancestor to its top view or its page
 * header.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.HashMap;
import java.util.List;

import unnamed.TabConfig;
import unnamed.TabItem;
import unnamed.RuntimeModeUtil;
import unnamed.NumberUtils;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.ActionArgs;
import unnamed.ResponseData;

/**
 * 这个类是对TabBar和TabContentView等相关逻辑的封装，提供更为方便的调用入口*
 */
public class TabLayout extends LinearLayout implements ComponentLifecycle, DataReceiver {

    public static final String TAG = "TabLayout";

    public static final String TAB_TOP_MODE_VALUE = "1";

    public static final String PAGE_GOTO_TOP_VALUE = "1";
    /**
     * Both found by id in onFinishInflate, so the inflated layout must contain R.id.tabbar and
     * R.id.tabcontent of these types.
     */
    private TabBar tabBar;
    private TabContentView tabContent;
    /**
     * Set by onActivity and consumed by the next onForeground.
     */
    private boolean pendingScroll = false;
    /**
     * Kept so onBackground can cancel a scroll that is still queued.
     */
    private Runnable pendingRunnable;
    /**
     * Set in parseTabParams; the posted runnables check it again and clear it, so each scroll
     * happens at most once.
     */
    private boolean topModeEnabled = false;

    private boolean gotoTopEnabled = false;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabBar = (TabBar) findViewById(R.id.tabbar);
        tabContent = (TabContentView) findViewById(R.id.tabcontent);
        tabBar.getScroll().setComeFromFenshi(true);
    }

    @Override
    public void onBackground() {
        // Going to background also drops the scroll flags and cancels the queued runnable.
        tabContent.dispatchEvent(1);
        topModeEnabled = false;
        gotoTopEnabled = false;
        if (pendingRunnable != null) {
            removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }


    private void removeTabClickListeners() {
        if (tabBar != null) {
            tabBar.removeTabClickListener();
        }

        // The ancestor's top bar, if any, loses its listeners as well.
        TabBar bar = findTopBar(this);
        if (bar != null) {
            bar.removeTabClickListener();
        }
    }

    private void initTabBarTheme() {
        tabBar.initTheme();
        TabBar bar = findTopBar(this);
        // The top bar's theme is applied again only while that bar is visible.
        if (bar != null && bar.getVisibility() == VISIBLE) {
            bar.initTheme();
        }
    }


    @Override
    public void onForeground() {
        initTabBarTheme();
        tabContent.dispatchEvent(2);
        // After onActivity the ancestor is scrolled with top mode false, once.
        if (pendingScroll) {
            pendingScroll = false;
            scrollToTopView(this, false);
        }
    }

    @Override
    public void onRemove() {
        // Event 3 must go out before clearAll, since clearAll empties the receivers that
        // dispatchEvent walks.
        tabBar.scrollToOrigin();
        tabContent.dispatchEvent(3);
        tabContent.clearAll();
        tabBar.clearListener();
        removeTabClickListeners();
    }

    @Override
    public void onActivity() {
        pendingScroll = true;
        tabBar.initTheme();
        tabContent.dispatchEvent(9);
    }

    @Override
    public void parseRuntimeParam(ActionArgs paramEntity) {


        // Needs an EQBasicStockInfo payload with a non-empty code; a missing market is looked up
        // by code and written back into the payload.
        if (paramEntity != null) {
            Object obj = paramEntity.getPayload();
            if (obj instanceof EQBasicStockInfo) {
                EQBasicStockInfo eqBasicStockInfo = (EQBasicStockInfo) obj;
                if (eqBasicStockInfo.getCode() == null || "".equals(eqBasicStockInfo.getCode())) {
                    return;
                }
                String mMarketId = eqBasicStockInfo.getMarket();
                if (mMarketId == null || "".equals(mMarketId)) {
                    mMarketId = MiddlewareProxy.getStockMarket(eqBasicStockInfo.getCode());
                    eqBasicStockInfo.setMarket(mMarketId);
                }

                final List<TabItem> tabs = TabConfig.getTabs(mMarketId, eqBasicStockInfo.getCode());
                // Runs first and removes "tabtopmode" and "pagetop" from the map; "segmentname"
                // stays for the index lookup below.
                parseTabParams(eqBasicStockInfo);
                HashMap<String, String> params = eqBasicStockInfo.getMoreParams();
                int selectIndex;
                if (params == null) {
                    selectIndex = RuntimeModeUtil.getDefaultTabIndex(tabs);
                } else {
                    String segmentTitle = params.get("segmentname");
                    selectIndex = RuntimeModeUtil.getSegmentTabIndex(tabs, segmentTitle);
                }
                // Must run before initView, because it compares with the content's previous tab
                // list and market.
                updateSelectIndex(selectIndex, mMarketId, tabs);
                tabBar.initViews(tabs, selectIndex);
                tabBar.addTabClickListener(tabContent);
                tabContent.setParam(paramEntity);
                tabContent.initView(tabs, selectIndex, eqBasicStockInfo.getCode(), mMarketId);
                tabContent.dispatchParam(paramEntity);

                final int finalIndex = selectIndex;

                // Runs later on the UI thread; if no top bar is found, no scroll is scheduled
                // either.
                post(new Runnable() {
                    @Override
                    public void run() {
                        TabBar bar = findTopBar(TabLayout.this);
                        if (bar != null) {
                            bar.initViews(tabs, finalIndex);
                            bar.addTabClickListener(tabContent);
                            scheduleScrollAction();
                        }
                    }
                });

            }
        }
    }


    /**
     * Same condition as the reset in initView. Because the content stores "null" for a null
     * market, a null nowMarketId always counts as changed: TextUtils.equals("null", null) is
     * false.
     */
    private void updateSelectIndex(int selectIndex, String nowMarketId, List<TabItem> tabs) {
        if ((tabContent.getTabList() != null && tabs.size() != tabContent.getTabList().size())
                || (!TextUtils.equals(tabContent.getmMarketId(), nowMarketId))) {
            tabBar.setSelectIndex(selectIndex);
            TabBar bar = findTopBar(this);
            if (bar != null) {
                bar.setSelectIndex(selectIndex);
            }
        }
    }

    @Override
    public void onPageFinishInflate() {
        // nothing here
    }

    @Override
    public void request() {
        tabContent.dispatchEvent(6);
    }

    public String getCurrentTabCbasId() {
        if (tabContent == null) {
            return null;
        }
        return tabContent.getCurrentTabCbasId();
    }

    @Override
    public void receive(ResponseData data) {
    }

    /**
     * Always returns 0.
     */
    public int OnNotifyProcess(String content) {
        // do nothing here
        return 0;
    }

    @Override
    public void lock() {
        // nothing here
    }

    @Override
    public void unlock() {
        // do nothing here
    }

    /**
     * A "tabid" is used only when it is all digits. Top mode needs "tabtopmode" equal to "1" plus
     * runtime support, and goto-top needs "pagetop" equal to "1". Absent values leave both flags
     * false.
     */
    private void parseTabParams(EQBasicStockInfo eqBasicStockInfo) {
        String tabMode = "";
        String toTop = "";
        int tabId = -1;
        HashMap<String, String> params = eqBasicStockInfo.getMoreParams();
        if (params != null) {
            String tab = params.get("tabid");
            if (NumberUtils.isDigits(tab)) {
                tabId = Integer.valueOf(tab);
            }
            tabMode = params.get("tabtopmode");
            params.remove("tabtopmode");
            toTop = params.get("pagetop");
            params.remove("pagetop");
        }

        if (tabId != -1) {
            RuntimeModeUtil.setTabId(tabId);
        }
        topModeEnabled = TAB_TOP_MODE_VALUE.equals(tabMode) && RuntimeModeUtil.isTopModeSupported();
        gotoTopEnabled = PAGE_GOTO_TOP_VALUE.equals(toTop);

    }

    /**
     * Walks up the parents to the first FenshiFrameLayout and returns its top bar, or null when
     * there is none.
     */
    private TabBar findTopBar(final ViewGroup target) {
        if (target == null) {
            return null;
        }
        if (target.getParent() instanceof FenshiFrameLayout) {
            return ((FenshiFrameLayout) target.getParent()).getTopBar();
        } else if (target.getParent() instanceof ViewGroup) {
            return findTopBar((ViewGroup) target.getParent());
        }
        return null;
    }

    /**
     * Same walk as findTopBar; nothing happens when no FenshiFrameLayout ancestor exists.
     */
    private void scrollToTopView(ViewGroup target, boolean topMode) {
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        if (parent instanceof FenshiFrameLayout) {
            ((FenshiFrameLayout) parent).scroll2TopViewMode(topMode);
        } else if (parent instanceof ViewGroup) {
            scrollToTopView((ViewGroup) parent, topMode);
        }
    }

    private void scrollToPageHeader(ViewGroup target) {
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        if (parent instanceof FenshiFrameLayout) {
            ((FenshiFrameLayout) parent).scroll2PageHeaderView();
        } else if (parent instanceof ViewGroup) {
            scrollToPageHeader((ViewGroup) parent);
        }
    }

    /**
     * Top mode takes priority over goto-top, and only one runnable is posted.
     */
    private void scheduleScrollAction() {
        if (topModeEnabled) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (topModeEnabled) {
                        scrollToTopView(TabLayout.this, topModeEnabled);
                        topModeEnabled = false;
                    }
                }
            };
            post(pendingRunnable);
        } else if (gotoTopEnabled) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (gotoTopEnabled) {
                        scrollToPageHeader(TabLayout.this);
                        gotoTopEnabled = false;
                    }
                }
            };
            post(pendingRunnable);
        }
    }

}
