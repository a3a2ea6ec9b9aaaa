/*
 * Shows one tab's content view at a time and passes lifecycle events and runtime parameters to the
 * components inside each tab. initView and onTabChange look up the tab's view in tabViews and
 * inflate it on first use through createTabView. That call also has the TabViewBinder fill
 * paramReceivers and scrollListeners under the same tab index, so the three SparseArrays are keyed
 * alike and are cleared together. Events reach the current tab's components through dispatchEvent,
 * while dispatchParam rebuilds the stored ActionArgs for each tab with buildTabParam before
 * handing it over. The height from setScrolledHeightChanged becomes a minimum height for created
 * and later-inflated tab views.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.List;

import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.MarketTypeUtils;
import unnamed.TabItem;
import unnamed.TabViewBinderImpl;
import unnamed.RuntimeModeUtil;
import unnamed.StockItem;
import unnamed.NestedScrollCallback;
import unnamed.TabListener;
import unnamed.TabViewBinder;
import unnamed.ComponentLifecycle;
import unnamed.Page;
import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.StockCodeUtils;

/**
 * 仅处理并展示tab切换的操作，维护Tab对象，创造Tab实例，切换一个Tab时所需要处理的容器，调用Tab，
 * tab内部的逻辑都交由Tab传递相关的事件通知的通知主要是由tab中包含的组件处理
 */
public class TabContentView extends LinearLayout implements TabListener {

    /**
     * Binds inflated tab views to their components and sends numbered events to component lists;
     * TabLayout maps 1 to background, 2 to foreground, 3 to removal, 6 to request and 9 to
     * activity.
     */
    private TabViewBinder tabEventDispatcher;

    private int currentTabIndex;
    private List<TabItem> tabList;
    /**
     * Components of each created tab, keyed by tab index and filled by bindTabViews in
     * createTabView.
     */
    private SparseArray<List<ComponentLifecycle>> paramReceivers;
    /**
     * Only stored by setParam; it is re-sent to the newly shown tab on every switch in
     * onTabChange.
     */
    private ActionArgs tabParam;
    /**
     * Null is stored as the string "null", so a later null market compares equal to it in
     * initView.
     */
    private String stockCode;
    private String marketId;

    /**
     * Inflated view per tab index, so switching back to a tab reuses its view instead of inflating
     * it again.
     */
    private SparseArray<ViewGroup> tabViews;
    private SparseArray<NestedScrollCallback> scrollListeners;
    /**
     * Minimum height for tab views, 0 until setScrolledHeightChanged sets it.
     */
    private int scrolledHeight;

    public TabContentView(Context context) {
        super(context);
        // Both constructors build the same empty collections, so later methods use them without
        // null checks.
        tabEventDispatcher = new TabViewBinderImpl();
        paramReceivers = new SparseArray<List<ComponentLifecycle>>();
        tabViews = new SparseArray<ViewGroup>();
        scrollListeners = new SparseArray<NestedScrollCallback>();
    }

    public TabContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabEventDispatcher = new TabViewBinderImpl();
        paramReceivers = new SparseArray<List<ComponentLifecycle>>();
        tabViews = new SparseArray<ViewGroup>();
        scrollListeners = new SparseArray<NestedScrollCallback>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The theme color is set on inflate and read again on each attach, so it follows the theme
        // in effect at attach time.
        applyBackground();
    }

    private void applyBackground() {
        int bgColor = ThemeManager.getColor(getContext(), R.color.color_fafafa_242428);
        setBackgroundColor(bgColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBackground();
    }

    public void setParam(ActionArgs args) {
        tabParam = args;
    }

    public void initView(List<TabItem> tabList, int currentTabIndex, String stockcode, String mMarketId) {
        // On the first call marketId is still null while the argument is at least "null", so the
        // reset always runs once. Later it runs when the tab count or the market changes: the
        // current tab gets event 1, every tab gets event 3, and all cached views and bindings are
        // dropped.
        if ((this.tabList != null && tabList.size() != this.tabList.size())
                || !TextUtils.equals(marketId, mMarketId == null ? "null" : mMarketId)) {
            dispatchEvent(1);
            dispatchEvent(3);
            clearAll();
        }
        this.tabList = tabList;
        this.currentTabIndex = currentTabIndex;
        // A cached view gets event 9 for its components; a newly inflated one is bound inside
        // createTabView instead.
        ViewGroup tabView = tabViews.get(this.currentTabIndex);
        if (null == tabView) {
            tabView = createTabView(this.currentTabIndex);
        } else {
            dispatchEvent(9);
        }
        // Null when the index is negative or inflation failed, and the previous content then stays
        // on screen.
        if (tabView != null) {
            removeAllViews();
            addView(tabView);
        }

        // Stored only after the check above, so that check always compares against the previous
        // call's market.
        stockCode = stockcode == null ? "null" : stockcode;
        this.marketId = mMarketId == null ? "null" : mMarketId;
    }

    public String getmMarketId() {
        return marketId;
    }

    @Override
    public void onTabChange(View tab, int oldTabIndex, int currentIndex) {
        // Reselecting the same index does nothing.
        if (oldTabIndex != currentIndex) {
            this.currentTabIndex = currentIndex;
            TabItem item = tabList.get(currentIndex);
            RuntimeModeUtil.selectTabItem(item);
            // The old tab's components get event 1 before its view is removed.
            tabEventDispatcher.updateTabItems(1, paramReceivers.get(oldTabIndex));
            removeAllViews();
            ViewGroup tabView = tabViews.get(currentIndex);
            List<ComponentLifecycle> listenerList;
            if (null == tabView) {
                tabView = createTabView(currentIndex);
                listenerList = paramReceivers.get(currentTabIndex);
            } else {
                listenerList = paramReceivers.get(currentTabIndex);
                tabEventDispatcher.updateTabItems(9, listenerList);
            }
            // If creation failed, the method returns with the content already removed and
            // currentTabIndex already moved to the new index.
            if (null == tabView) {
                return;
            }
            addView(tabView);
            // Order on a switch: parameter first, then event 2, then event 6 and a flush when
            // either the old or the new tab is loadable.
            dispatchParam(tabParam);
            tabEventDispatcher.updateTabItems(2, listenerList);
            if (isTabLoadable(oldTabIndex) || isTabLoadable(currentIndex)) {
                tabEventDispatcher.updateTabItems(6, listenerList);
                MiddlewareProxy.requestFlush(false);
            }

            // Click tracking runs only for tabs with a cbas id; the stock comes from the tabParam
            // payload, or is rebuilt from the stored code and market.
            if (item != null && item.getCbasId() != null) {
                EQBasicStockInfo info = null;
                if (tabParam != null && (tabParam.getPayload() instanceof EQBasicStockInfo)) {
                    info = (EQBasicStockInfo) tabParam.getPayload();
                } else {
                    info = new EQBasicStockInfo(null, stockCode, marketId);
                }
                BehaviorTracker.logStockClick(1, item.getCbasId(), info);

                int tabType = item.getTabType();
                // For these tab types the last tracking record gets "g_<page name>.<cbas id>", or
                // "g_fenshi.<cbas id>" without a page name; for example page "abc" and id "x" give
                // "g_abc.x".
                if (tabType == 13 || tabType == 15 || tabType == 14 || tabType == 24 || tabType ==9) {
                    CbasJumpPageModel cbasJumpPageModel = BehaviorTracker.getLastRecord();
                    if (cbasJumpPageModel != null) {
                        Page pageController = MiddlewareProxy.getCurrentPage();
                        String pageId = null;
                        if (pageController != null && pageController.getPageNode() != null) {
                            pageId = pageController.getPageNode().getName();
                        }
                        String prefix;
                        if (pageId == null) {
                            prefix = "g_fenshi.";
                        } else {
                            prefix = "g_" + pageId + ".";
                        }
                        cbasJumpPageModel.setSpecialCbasObj(prefix + item.getCbasId());
                    }

                }
            }


        }
    }

    /**
     * Returns null when there is no list, the index is out of range or the item is null.
     */
    public String getCurrentTabCbasId() {
        String cbasId = null;
        if (tabList != null && currentTabIndex >= 0 && currentTabIndex < tabList.size()) {
            TabItem item = tabList.get(currentTabIndex);
            if (item != null) {
                cbasId = item.getCbasId();
            }
        }
        return cbasId;
    }

    /**
     * False for an invalid index or a null item.
     */
    private boolean isTabLoadable(int index) {
        if (isIndexValid(index)) {
            TabItem itme = tabList.get(index);
            if (itme != null && itme.isLoadable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only raises the minimum: a current 300 with height 200 stays 300, while a current 100
     * becomes 200.
     */
    private void setMinHeight(View view, int height) {
        if (view == null) {
            return;
        }
        AppLog.logDebug("TabLayout", "view is: " + view);
        int tempHeight = view.getMinimumHeight();
        AppLog.logDebug("TabLayout", "height is " + tempHeight + "  minHeight: " + height);
        view.setMinimumHeight(Math.max(tempHeight, height));
    }

    /**
     * A negative index gives null, but an index past the list end throws IllegalArgumentException.
     */
    private ViewGroup createTabView(int index) {
        if (index < 0) {
            return null;
        }
        if (tabList == null || !isIndexValid(index)) {
            throw new IllegalArgumentException(
                    "Your tablist size is not below the index, tabList=" + tabList + ", index=" + index);
        }
        TabItem item = tabList.get(index);
        ViewGroup tabView = null;
        if (item != null) {
            try {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated with this view as parent but not attached, so the LinearLayout's layout
                // params apply; addView is done by the caller.
                tabView = (ViewGroup) inflater.inflate(item.getLayoutId(), this, false);
                setMinHeight(tabView, scrolledHeight);
                tabViews.put(index, tabView);
                tabEventDispatcher.bindTabViews(tabView, index, paramReceivers);
                tabEventDispatcher.bindScrollViews(tabView, index, scrollListeners);
            } catch (InflateException e) {
                // Inflate errors are rethrown with the layout id, while any other exception is
                // logged and gives a null view.
                throw new InflateException("Error occur when inflate layout, layoutid="
                        + item.getLayoutId() + "\r\n" + e.toString());
            } catch (Exception e) {
                AppLog.logError("TabLayout", "initView():e=" + e);
                tabView = null;
            }
        }
        return tabView;
    }

    /**
     * Valid only with a non-null list and 0 <= index < size.
     */
    private boolean isIndexValid(int index) {
        return index >= 0 && tabList != null && tabList.size() > index;
    }

    public void dispatchEvent(int event) {
        // event 3 goes to the components of every created tab, any other event only to the current tab
        if (event == 3) {
            int count = paramReceivers.size();
            for (int i = 0; i < count; i++) {
                int key = paramReceivers.keyAt(i);
                List<ComponentLifecycle> list = paramReceivers.get(key);
                tabEventDispatcher.updateTabItems(3, list);
            }
        } else {
            List<ComponentLifecycle> ps = paramReceivers.get(currentTabIndex);
            tabEventDispatcher.updateTabItems(event, ps);
        }
    }

    /**
     * Each component gets its own ActionArgs from buildTabParam; nothing happens when param is
     * null or the current tab has no components.
     */
    public void dispatchParam(ActionArgs param) {
        List<ComponentLifecycle> ps = paramReceivers.get(currentTabIndex);
        if (ps != null && param != null) {
            int size = ps.size();
            for (int i = 0; i < size; i++) {
                ComponentLifecycle comp = ps.get(i);
                comp.parseRuntimeParam(buildTabParam(param));
            }
        }
    }

    /**
     * Without a list or a current item, or with a blank URL, the parameter is returned unchanged.
     * Otherwise it is replaced by ActionArgs(54, StockItem) whose title is the URL, whose value is
     * the cbas id, and whose stock is the payload when it is an EQBasicStockInfo.
     */
    private ActionArgs buildTabParam(ActionArgs param) {
        if (tabList == null || tabList.get(currentTabIndex) == null) {
            return param;
        }
        TabItem tabItem = tabList.get(currentTabIndex);
        String url = tabList.get(currentTabIndex).getUrl();
        if (url != null && !"".equals(url.trim())) {
            // 替换URL中的占位符
            if (param.getPayload() instanceof EQBasicStockInfo) {
                EQBasicStockInfo stockInfo = (EQBasicStockInfo) param.getPayload();
                String variety = StockCodeUtils.cleanStockName(stockInfo.getName());
                String code = stockInfo.getCode();
                // Tab type 46 fills the URL with code, flag and cleaned name, and other types with
                // code and raw name. The flag is computed as 1 when the market is fund A or "64"
                // and 0 otherwise, then flipped by XOR; so "64" gives 0 and any other non-fund
                // market gives 1.
                if (tabItem.getTabType() == 46) {
                    boolean isHKorUSmarket = MarketTypeUtils.isFundA(stockInfo.getMarket())
                            || MarketTypeUtils.isOneOf("64", new String[]{stockInfo.getMarket()});
                    int foreign = isHKorUSmarket ? 1 : 0;
                    foreign ^= 1;
                    AppLog.logDebug("TabLayout", "code: " + code + "  foreign: " + foreign + "  variety: " + variety);
                    url = String.format(url, code, foreign, variety);
                } else {
                    url = String.format(url, code, stockInfo.getName());
                }
            }
            AppLog.logDebug("TabLayout", "tab url: " + (url == null ? "null" : url));
            StockItem item = new StockItem();
            item.stock = param.getPayload() instanceof EQBasicStockInfo
                    ? (EQBasicStockInfo) param.getPayload() : null;
            item.title = url;
            item.value = tabItem.getCbasId();
            param = new ActionArgs(54, item);
        }
        return param;
    }

    /**
     * Only the caches are emptied; the attached content view stays until the next initView or
     * switch.
     */
    public void clearAll() {
        tabViews.clear();
        paramReceivers.clear();
        scrollListeners.clear();
    }

    public List<TabItem> getTabList() {
        return tabList;
    }

    @Override
    public void onTabClick(View tab, int index) {
    }


    /**
     * Null when the current tab's layout had no scroll callback bound.
     */
    public NestedScrollCallback getCurrentScrollListener() {
        return scrollListeners.get(currentTabIndex);
    }

    /**
     * An unchanged height is skipped; a new one is applied to every cached view, and it can only
     * raise each view's minimum.
     */
    public void setScrolledHeightChanged(int height) {
        if (height != scrolledHeight) {
            scrolledHeight = height;
            int size = tabViews.size();
            for (int i = 0; i < size; i++) {
                int key = tabViews.keyAt(i);
                ViewGroup v = tabViews.get(key);
                setMinHeight(v, scrolledHeight);
            }
        }
    }
}
