/*
 * Runs a stock search page: typed text is forwarded to a StockSearchResultLayout, search history
 * is shown as a flow collapsed to three lines or expanded, and hot stock recommendations fill a
 * two-column grid. Recommendations are requested on a ThreadPool thread, posted back to the UI
 * thread, cached through SpHotStockRecommend on success and read from that cache on failure or
 * without network. A chosen recommendation is routed by handleActionEvent according to
 * backFrameId, then added to history. Views are bound in onFinishInflate, so later calls rely on
 * that having run; lifecycle events are forwarded to the result layout.
 */
package com.evtanix.android.component.stocksearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.sp.SpHotStockRecommend;
import com.evtanix.android.view.ClearEditText;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.hxutils.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import unnamed.ActivityResultListener;
import unnamed.BackKeyAction;
import unnamed.BehaviorTracker;
import unnamed.ColorUtils;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.ConditionManager;
import unnamed.DebugMenu;
import unnamed.FloatWindowPermissionManager;
import unnamed.GotoUnknownFrameAction;
import unnamed.HistoryGridAdapter;
import unnamed.HotStockAdapter;
import unnamed.KeyboardInputHelper;
import unnamed.MainContractManager;
import unnamed.PageHeaderConfig;
import unnamed.PendingAction;
import unnamed.ProductServicesCache;
import unnamed.ResourceUrlManager;
import unnamed.ScreenSizeUtils;
import unnamed.SelfStockFloatManager;
import unnamed.SoftInputHelper;
import unnamed.StockAction;
import unnamed.Page;
import unnamed.StockRecommendResponse;
import unnamed.StockSearchHistoryManager;
import unnamed.TextNumberUtils;
import unnamed.ThreadPool;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.GsonUtil;
import unnamed.PageLifecycle;
import unnamed.ActionArgs;

/**
 * Container callbacks, lock, unlock, onActivity and menu selection do nothing here, and
 * getTitleStruct asks for the title to be hidden.
 */
public class StockSearch extends LinearLayout implements ActivityResultListener, ComponentLifecycle, ComponentContainer {
    public static final int DEFAULT_DELAY_TIME = 500;
    public static final int DEFAULT_SEARCH_HISTORY_MAX_LINES = 3;
    /**
     * Codes passed to dispatchPageEvent, which tests the same literal values 1, 2 and 3.
     */
    public static final int EVENT_ONBACKGROUND = 1;
    public static final int EVENT_ONFOREGROUND = 2;
    public static final int EVENT_ONREMOVE = 3;
    public static final int SEARCH_AUTO = 1;
    public static final int SEARCH_NOT_ASSOCIATE = 0;
    /**
     * Response code that parseJsonString requires, compared there as the literal 0.
     */
    public static final int SUCCESSFUL_CODE = 0;
    private ClearEditText searchEditText;
    private RecyclerView hotStockRecyclerView = null;
    private LinearLayout noNetWorkView = null;
    private LinearLayout noDataView = null;
    private RelativeLayout historyLayout = null;
    private RelativeLayout hotStockRecommendLayout = null;
    private StockSearchResultLayout resultLayout = null;
    private StockSearchHistoryFlowLayout historyFlowLayout = null;
    /**
     * Target frame for a chosen stock; 2360 makes handleActionEvent skip main-contract resolution,
     * and only parseRuntimeParam replaces it.
     */
    private int backFrameId = 2360;
    /**
     * Last visibility the result layout reported through onHistoryUpdate; showHistory only reveals
     * the history section while this is true.
     */
    private boolean historyShown = true;

    /**
     * True while history is limited to three lines; onForeground uses it to redraw in the mode
     * last picked with show more or hide more.
     */
    private boolean historyCollapsed = true;
    /**
     * Computed by getLimitedSearchHistoryList and handed to the flow layout; the unlimited path
     * leaves the previous value in place.
     */
    private boolean needAddMoreView = true;

    private HotStockAdapter hotStockAdapter = new HotStockAdapter();

    private HistoryGridAdapter historyAdapter = new HistoryGridAdapter();

    private KeyboardInputHelper keyboardHelper = null;

    public StockSearch(Context context) {
        super(context);
    }

    public StockSearch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Focus leaves the search box even when no keyboard helper exists; the result is then false,
     * otherwise whatever the helper's dismissKeyboard returns.
     */
    public boolean hideSoftKeyboard() {
        ClearEditText clearEditText = this.searchEditText;
        if (clearEditText != null) {
            clearEditText.clearFocus();
        }
        if (this.keyboardHelper != null) {
            HexinUtils.hideSystemSoftInput();
            return this.keyboardHelper.dismissKeyboard();
        }
        return false;
    }

    /**
     * Child views can only be found once inflation has finished, so all lookups and listener
     * wiring are deferred to here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void parseRuntimeParam(ActionArgs actionArgs) {
        // Only action id 18 with a positive Integer payload changes the target frame; any other
        // argument keeps the current one.
        if (actionArgs != null && actionArgs.getActionId() == 18) {
            Object payload = actionArgs.getPayload();
            if ((payload instanceof Integer) && ((Integer) payload).intValue() > 0) {
                this.backFrameId = ((Integer) payload).intValue();
            }
        }
    }

    /**
     * Null pages and codes other than 1, 2 and 3 are ignored.
     */
    private void dispatchPageEvent(PageLifecycle page, int event) {
        if (page != null) {
            if (event == 1) {
                page.onBackground();
            } else if (event == 2) {
                page.onForeground();
            } else if (event == 3) {
                page.onRemove();
            }
        }
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public void onPageFinishInflate() {
        // First display is always the collapsed three-line history.
        showHistory(3);
    }

    @Override
    public void onBackground() {
        // The editor action listener and the title-bar back listener are detached while the page
        // is hidden, then the result layout is told.
        clearFocus();
        ClearEditText clearEditText = this.searchEditText;
        if (clearEditText != null) {
            clearEditText.setOnEditorActionListener(null);
        }
        // Both the UI manager and its title bar may be absent, so each is checked before the back
        // listener is removed.
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
        dispatchPageEvent(this.resultLayout, 1);
    }

    @Override
    public void onRemove() {
        clearState();
        if (this.keyboardHelper != null) {
            this.keyboardHelper = null;
        }
        // Drops the keyboard helper reference, then forwards the remove event to the result
        // layout.
        dispatchPageEvent(this.resultLayout, 3);
    }

    @Override
    public void onForeground() {
        ClearEditText clearEditText = this.searchEditText;
        if (clearEditText != null) {
            clearEditText.clearFocus();
        }
        ensureProductServices();
        // The result layout hears the foreground event even when there is no current page, but
        // history is only reloaded and redrawn after that page is found and marked active.
        dispatchPageEvent(this.resultLayout, 2);
        Page currentPage = MiddlewareProxy.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        currentPage.setActive(true);
        StockSearchHistoryManager.getInstance().reload();
        // Redraws in the last chosen mode; Integer.MAX_VALUE selects the unlimited list.
        if (this.historyCollapsed) {
            showHistory(3);
        } else {
            showHistory(Integer.MAX_VALUE);
        }
    }

    // Collects the newest history entries that fit into at most three lines of the flow layout.
    private List<EQBasicStockInfo> getLimitedSearchHistoryList() {
        List<EQBasicStockInfo> historyList = StockSearchHistoryManager.getInstance().getHistoryList();
        ArrayList arrayList = new ArrayList();
        // Reverses the list returned by the manager in place, so entries are read in the reverse
        // of its stored order.
        Collections.reverse(historyList);
        int i = 0;
        // Each chip takes its text width plus padding on both sides, then one more padding as the
        // gap; a chip is capped at half of the screen width minus dp_32.
        int padding = ((int) getContext().getResources().getDimension(R.dimen.dp_12)) + 0;
        int maxItemWidth = (ScreenSizeUtils.getScreenWidth(getContext()) - ((int) getContext().getResources().getDimension(R.dimen.dp_32))) / 2;
        int size = historyList.size();
        int usedWidth = 0;
        int reservedWidth = 0;
        int line = 1;
        while (i < size) {
            int itemWidth = (int) TextNumberUtils.measureTextWidth(historyList.get(i).getName(), getContext().getResources().getDimension(R.dimen.dp_14)) + padding + padding;
            if (itemWidth >= maxItemWidth) {
                itemWidth = maxItemWidth;
            }
            int itemSpace = itemWidth + padding;
            // The third line is narrower, with a dp_26 margin instead of dp_20.
            int lineWidth = line == 3 ? ScreenSizeUtils.getScreenWidth(getContext()) - ((int) getContext().getResources().getDimension(R.dimen.dp_26)) : ScreenSizeUtils.getScreenWidth(getContext()) - ((int) getContext().getResources().getDimension(R.dimen.dp_20));
            usedWidth += itemSpace;
            // An item that overflows moves to the next line and is still added; one that would
            // open a fourth line ends the loop without being added.
            if (usedWidth > lineWidth - reservedWidth) {
                int nextLine = line + 1;
                if (nextLine > 3) {
                    break;
                }
                arrayList.add(historyList.get(i));
                reservedWidth = nextLine == 3 ? (int) getContext().getResources().getDimension(R.dimen.dp_42) : 0;
                line = nextLine;
                usedWidth = itemSpace;
            } else {
                arrayList.add(historyList.get(i));
            }
            // False only once the last entry has been placed; a break keeps the true value set by
            // the previous entry, so the more control appears whenever entries were dropped. An
            // empty list leaves it unchanged.
            this.needAddMoreView = i != size + (-1) || line > 3;
            i++;
        }
        return arrayList;
    }

    /**
     * Returns every entry in reversed order and leaves needAddMoreView as it was.
     */
    private List<EQBasicStockInfo> getNoLimitedSearchHistoryList() {
        ArrayList<EQBasicStockInfo> historyList = StockSearchHistoryManager.getInstance().getHistoryList();
        Collections.reverse(historyList);
        return historyList;
    }

    /**
     * An absent or empty history hides the section whatever maxLines is; otherwise
     * Integer.MAX_VALUE picks the full list and any other value the three-line fit.
     */
    private void showHistory(int maxLines) {
        if (StockSearchHistoryManager.getInstance().getHistoryList() != null && StockSearchHistoryManager.getInstance().getHistoryList().size() != 0) {
            if (this.historyShown) {
                showHistoryLayout();
            }
            showHistoryList(maxLines == Integer.MAX_VALUE ? getNoLimitedSearchHistoryList() : getLimitedSearchHistoryList(), maxLines);
            return;
        }
        hideHistoryLayout();
    }

    private void showHistoryList(List<EQBasicStockInfo> list, int maxLines) {
        // needAddMoreView already reflects the list passed in, because the caller computes that
        // list as the argument before this method runs.
        this.historyFlowLayout.setIsNeedAddMoreView(this.needAddMoreView);
        this.historyAdapter.setStockList(list);
        this.historyFlowLayout.setMaxLines(maxLines);
        // The listener is replaced on every redraw; each toggle redraws history, hides the
        // keyboard and records the mode for onForeground.
        this.historyFlowLayout.setOnShowMoreOrHideMoreListener(new StockSearchHistoryFlowLayout.OnShowMoreOrHideMoreListener() {
            @Override
            public void onShowMore() {
                StockSearch.this.showHistory(Integer.MAX_VALUE);
                SoftInputHelper.setSoftInputVisible(StockSearch.this.searchEditText, false);
                StockSearch.this.searchEditText.clearFocus();
                StockSearch.this.historyCollapsed = false;
            }

            @Override
            public void onHideMore() {
                StockSearch.this.showHistory(3);
                SoftInputHelper.setSoftInputVisible(StockSearch.this.searchEditText, false);
                StockSearch.this.searchEditText.clearFocus();
                StockSearch.this.historyCollapsed = true;
            }
        });
    }

    private StockRecommendResponse getHotStockRecommendBean() {
        // Parses the JSON that parseJsonString cached after the last accepted response.
        return GsonUtil.fromJson(SpHotStockRecommend.INSTANCE.getHotStockRecommend(), StockRecommendResponse.class);
    }

    private void loadHotStockRecommend() {
        // Without a connection no request is made and the cache is tried, with the no-network view
        // as the outcome when the cache has nothing.
        if (HexinUtils.isNetWorkConnected(getContext())) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public final void run() {
                    StockSearch.this.requestHotStockData();
                }
            });
        } else {
            showHotStockFallback(false);
        }
    }

    private void requestHotStockData() {
        // Runs on a pool thread, so the blocking request happens here and the text is posted back
        // to the view's UI thread before any view is touched.
        final String requestJsonString = HexinUtils.requestJsonString(ResourceUrlManager.getStringByIdStatic(com.evtanix.android.futures.R.string.query_hot_stock_recommend));
        post(new Runnable() {
            @Override
            public final void run() {
                StockSearch.this.handleHotStockResponse(requestJsonString);
            }
        });
    }

    private void handleHotStockResponse(String str) {
        handleHotStockText(str);
    }

    private void handleHotStockText(String str) {
        // Empty or null response text counts as a server failure, not a network one.
        if (TextUtils.isEmpty(str)) {
            showHotStockFallback(true);
        } else {
            parseJsonString(str);
        }
    }

    /**
     * Falls back to cached recommendations; with no usable cache, serverFailed picks the no-data
     * view over the no-network view.
     */
    private void showHotStockFallback(boolean serverFailed) {
        StockRecommendResponse hotStockRecommendBean = getHotStockRecommendBean();
        if (hotStockRecommendBean == null || hotStockRecommendBean.getData() == null || hotStockRecommendBean.getData().getRecommendContracts().size() == 0) {
            if (serverFailed) {
                showNoDataView();
                return;
            } else {
                showNoNetworkView();
                return;
            }
        }
        showHotStockList(hotStockRecommendBean.getData().getRecommendContracts());
    }

    public void parseJsonString(String str) {
        StockRecommendResponse stockRecommendResponse = GsonUtil.fromJson(str, StockRecommendResponse.class);
        // Accepted only with code 0 and a non-empty list; anything else, including a null parse
        // result, goes to the cache fallback as a server failure.
        if (stockRecommendResponse != null && stockRecommendResponse.getData() != null && stockRecommendResponse.getCode() == 0 && stockRecommendResponse.getData().getRecommendContracts() != null && stockRecommendResponse.getData().getRecommendContracts().size() != 0) {
            final List<StockRecommendResponse.RecommendStock> stockList = stockRecommendResponse.getData().getRecommendContracts();
            // Re-serialises the accepted response so a later failure can still show these stocks.
            SpHotStockRecommend.INSTANCE.setHotStockRecommend(GsonUtil.toJson(stockRecommendResponse));
            showHotStockList(stockList);
            return;
        }
        showHotStockFallback(true);
    }

    private void showHotStockList(final List<StockRecommendResponse.RecommendStock> list) {
        // Both error views are hidden and the grid shown before the adapter receives the list.
        hideNoNetworkView();
        hideEmptyViews();
        this.hotStockAdapter.setStocks(list);
        // Click positions are looked up in the list passed here.
        this.hotStockAdapter.setListener(position -> onHotStockItemClick(list, position));
        // Two columns; the adapter and a new layout manager are set again on every call.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        this.hotStockRecyclerView.setAdapter(this.hotStockAdapter);
        this.hotStockRecyclerView.setLayoutManager(gridLayoutManager);
    }

    private void onHotStockItemClick(List list, int position) {
        // The event name records whether history was hidden, with a 1-based
        // position.
        if (this.historyLayout.getVisibility() == View.GONE) {
            BehaviorTracker.trackEvent("redian.null." + (position + 1), true);
        } else {
            BehaviorTracker.trackEvent("redian." + (position + 1), true);
        }
        // Navigation is attempted first, and the stock is added to history whether or not
        // handleActionEvent succeeds.
        StockRecommendResponse.RecommendStock recommendStock = (StockRecommendResponse.RecommendStock) list.get(position);
        EQBasicStockInfo eQBasicStockInfo = new EQBasicStockInfo(recommendStock.getContractName(), recommendStock.getContractCode(), recommendStock.getMarket());
        handleActionEvent(eQBasicStockInfo);
        StockSearchHistoryManager.getInstance().addHistory(eQBasicStockInfo);
    }

    /**
     * Leaves the no-network view to its own hide call.
     */
    private void hideEmptyViews() {
        hideNoDataView();
        showRecycler();
    }

    private void hideNoDataView() {
        this.noDataView.setVisibility(View.GONE);
    }

    /**
     * Each error view hides the grid so the two are never visible together.
     */
    private void showNoDataView() {
        this.noDataView.setVisibility(View.VISIBLE);
        hideRecycler();
    }

    private void hideNoNetworkView() {
        this.noNetWorkView.setVisibility(View.GONE);
    }

    private void showNoNetworkView() {
        this.noNetWorkView.setVisibility(View.VISIBLE);
        hideRecycler();
    }

    private void hideRecycler() {
        this.hotStockRecyclerView.setVisibility(View.GONE);
    }

    private void showRecycler() {
        this.hotStockRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showHotStockLayout() {
        this.hotStockRecommendLayout.setVisibility(View.VISIBLE);
    }

    private void hideHotStockLayout() {
        this.hotStockRecommendLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the result layout's show request from revealing an empty history section.
     */
    private void showHistoryLayout() {
        if (StockSearchHistoryManager.getInstance().getHistoryList() != null && StockSearchHistoryManager.getInstance().getHistoryList().size() != 0) {
            this.historyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideHistoryLayout() {
        this.historyLayout.setVisibility(View.GONE);
    }

    /**
     * Passed as the delete dialog's callback; restores the collapsed, visible defaults and pushes
     * them to the flow layout, reusing the current needAddMoreView.
     */
    private void resetHistoryState() {
        hideHistoryLayout();
        this.historyCollapsed = true;
        this.historyShown = true;
        this.historyFlowLayout.setShowMore(this.historyCollapsed);
        this.historyFlowLayout.setIsNeedAddMoreView(this.needAddMoreView);
    }

    private void initViews() {
        this.historyFlowLayout = (StockSearchHistoryFlowLayout) findViewById(com.evtanix.android.futures.R.id.flStockHistory);
        // Both the history adapter and the result layout get a reference back to this view before
        // any data arrives.
        this.historyFlowLayout.setAdapter(this.historyAdapter);
        this.historyAdapter.setStockSearch(this);
        this.hotStockRecyclerView = (RecyclerView) findViewById(com.evtanix.android.futures.R.id.rvHotStockRecommend);
        this.noNetWorkView = (LinearLayout) findViewById(com.evtanix.android.futures.R.id.llNoNetWorkView);
        this.noDataView = (LinearLayout) findViewById(com.evtanix.android.futures.R.id.llNoDataView);
        ImageView imageView = (ImageView) findViewById(com.evtanix.android.futures.R.id.ivStockHistoryDelete);
        this.historyLayout = (RelativeLayout) findViewById(com.evtanix.android.futures.R.id.rlStockSearchHistory);
        this.hotStockRecommendLayout = (RelativeLayout) findViewById(com.evtanix.android.futures.R.id.rlHotStockRecommend);
        this.resultLayout = (StockSearchResultLayout) findViewById(com.evtanix.android.futures.R.id.stock_search_result_layout);
        this.resultLayout.setStockSearch(this);
        this.searchEditText = (ClearEditText) findViewById(R.id.stock_search_edittext);
        setupSearchIcons();
        this.searchEditText.setFocusable(true);
        this.searchEditText.setFocusableInTouchMode(true);
        this.searchEditText.setHideClearIcon(false);
        this.searchEditText.setCursorVisible(true);
        // Focus is requested now and again after 500 ms, and the soft keyboard is asked to show.
        this.searchEditText.requestFocus();
        this.searchEditText.postDelayed(new Runnable() {
            @Override
            public final void run() {
                StockSearch.this.focusSearchText();
            }
        }, 500L);
        SoftInputHelper.setSoftInputVisible(this.searchEditText, true);
        // A DebugMenu watcher is added only when HexinUtils.is10JQKAWifi() returns true.
        if (HexinUtils.is10JQKAWifi()) {
            this.searchEditText.addTextChangedListener(new DebugMenu(this.searchEditText));
        }
        // Forwards the full text before and after each edit to the result layout; the per-change
        // callback is left empty.
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (StockSearch.this.resultLayout != null) {
                    StockSearch.this.resultLayout.beforeTextChanged(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StockSearch.this.resultLayout != null) {
                    StockSearch.this.resultLayout.afterTextChanged(editable.toString());
                }
            }
        });
        findViewById(com.evtanix.android.futures.R.id.stock_search_cancel_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StockSearch.onCancelClick(view);
            }
        });
        this.resultLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
                StockSearch.onResultItemClick(adapterView, view, position, id);
            }
        });
        // The result layout drives history and hot-stock visibility through these callbacks, and
        // onHistoryUpdate feeds historyShown.
        this.resultLayout.setHistoryViewVisibility(new StockSearchResultLayout.HistoryViewListener() {
            @Override
            public void onHistoryShow() {
                StockSearch.this.showHistoryLayout();
            }

            @Override
            public void onHistoryHide() {
                StockSearch.this.hideHistoryLayout();
            }

            @Override
            public void onHistoryUpdate(boolean shown) {
                StockSearch.this.historyShown = shown;
            }
        });
        this.resultLayout.setHotStockRecommendViewVisibility(new StockSearchResultLayout.HotStockRecommendListener() {
            @Override
            public void onHotStockShow() {
                StockSearch.this.showHotStockLayout();
            }

            @Override
            public void onHotStockHide() {
                StockSearch.this.hideHotStockLayout();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StockSearch.this.onDeleteHistoryClick(view);
            }
        });
        findViewById(com.evtanix.android.futures.R.id.tvRefreshData).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StockSearch.this.onRefreshDataClick(view);
            }
        });
        findViewById(com.evtanix.android.futures.R.id.tvNoNetWorkRefreshData).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StockSearch.this.onNoNetworkRefreshClick(view);
            }
        });
        // The grid stays hidden until a list or a fallback decides what to show, then the first
        // load starts.
        hideRecycler();
        loadHotStockRecommend();
    }

    private void focusSearchText() {
        this.searchEditText.requestFocus();
    }

    /**
     * Hides the system keyboard, then issues BackKeyAction(1) 100 ms later through ThreadUtils.
     */
    private static void onCancelClick(View view) {
        HexinUtils.hideSystemSoftInput();
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public final void run() {
                MiddlewareProxy.executorAction(new BackKeyAction(1));
            }
        }, 100L);
    }

    private static void onResultItemClick(AdapterView adapterView, View view, int position, long id) {
    }

    private void onDeleteHistoryClick(View view) {
        BehaviorTracker.trackEvent("delete", true);
        // Only the dialog's callback resets history state; the click itself just tracks the event
        // and opens the dialog.
        StockSearchHistoryManager.getInstance().showDeleteDialog(() -> StockSearch.this.resetHistoryState());
    }

    /**
     * Each refresh button hides its own error view, reloads, dismisses the keyboard and tracks a
     * distinct event name.
     */
    private void onRefreshDataClick(View view) {
        hideNoDataView();
        loadHotStockRecommend();
        SoftInputHelper.setSoftInputVisible(this.searchEditText, false);
        this.searchEditText.clearFocus();
        BehaviorTracker.trackEvent("redian.fuwuqi.shuaxin", true);
    }

    private void onNoNetworkRefreshClick(View view) {
        hideNoNetworkView();
        loadHotStockRecommend();
        SoftInputHelper.setSoftInputVisible(this.searchEditText, false);
        this.searchEditText.clearFocus();
        BehaviorTracker.trackEvent("redian.wangluo.shuaxin", true);
    }

    private void clearState() {
    }

    public int getBackFrameId() {
        return this.backFrameId;
    }

    private void ensureProductServices() {
        // Refreshes the product services cache only when it reports not loaded.
        if (!ProductServicesCache.getInstance().isLoaded()) {
            ProductServicesCache.getInstance().refresh();
        }
    }

    public int OnNotifyProcess(String str) {
        return 0;
    }

    private void setupSearchIcons() {
        // setCompoundDrawables uses each drawable's own bounds, so the 16 dp search icon and 14 dp
        // clear icon are sized explicitly; the search icon replaces the left drawable while top,
        // right and bottom are kept.
        int dimensionPixelSize = getResources().getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_16dp);
        Drawable searchIcon = ColorUtils.getDrawable(getContext(), com.evtanix.android.futures.R.drawable.seach_icon);
        searchIcon.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
        Drawable[] compoundDrawables = this.searchEditText.getCompoundDrawables();
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_14dp);
        this.searchEditText.getClearDrawable().setBounds(0, 0, dimensionPixelSize2, dimensionPixelSize2);
        this.searchEditText.setCompoundDrawables(searchIcon, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        this.searchEditText.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(com.evtanix.android.futures.R.dimen.dimen_6dp));
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void lock() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig pageHeaderConfig = new PageHeaderConfig();
        pageHeaderConfig.setShowTitle(false);
        return pageHeaderConfig;
    }

    /**
     * Returns true once an action is issued or a condition is added, false when no main contract
     * resolves for the stock.
     */
    public boolean handleActionEvent(EQBasicStockInfo eQBasicStockInfo) {
        StockAction stockAction;
        // Frame 2360 navigates with the original stock through GotoUnknownFrameAction and its
        // market; every other frame first resolves the main contract.
        if (this.backFrameId != 2360) {
            EQBasicStockInfo resolvedInfo = MainContractManager.getInstance().resolveMainContract(eQBasicStockInfo);
            if (resolvedInfo == null) {
                // The toast text depends on whether the code and market identify a main-contract
                // stock.
                if (MainContractManager.isMainContractStock(eQBasicStockInfo.getCode(), eQBasicStockInfo.getMarket())) {
                    ToastUtils.showResId(com.evtanix.android.futures.R.string.invaild_stock2);
                } else {
                    ToastUtils.showResId(com.evtanix.android.futures.R.string.invaild_stock);
                }
                return false;
            } else if (this.backFrameId == 2918) {
                ConditionManager.getInstance().sendAddCondition(resolvedInfo);
                return true;
            } else {
                stockAction = new StockAction(1, this.backFrameId);
                // Later steps use the resolved stock instead of the one passed in.
                eQBasicStockInfo = resolvedInfo;
            }
        } else {
            stockAction = new GotoUnknownFrameAction(1, this.backFrameId, (byte) 1, eQBasicStockInfo.getMarket());
        }
        // The title label list is cleared, and a prepared PendingAction carrying the stock is
        // attached before the action runs.
        MiddlewareProxy.saveTitleLabelListStruct(null);
        PendingAction pendingAction = new PendingAction(1, eQBasicStockInfo);
        pendingAction.prepare();
        stockAction.setParam(pendingAction);
        MiddlewareProxy.executorAction(stockAction);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Only request code 4 is handled: without float-window permission a 4000 ms toast is
        // shown, otherwise the float window is updated.
        if (requestCode == 4) {
            if (!FloatWindowPermissionManager.getInstance().hasPermission(getContext())) {
                ToastUtils.showResIdWithDuration(com.evtanix.android.futures.R.string.floatwindow_permission_request_manually, 4000);
            } else {
                SelfStockFloatManager.updateFloatWindow();
            }
        }
    }
}
