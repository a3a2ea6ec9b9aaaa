/*
 * Shows either stock search results or the search history list, switching as the query text
 * changes. afterTextChanged normalizes the text and, for a non-empty query, posts a delayed
 * message 1001 to the main-thread handler, which asks StockSearchClient (built with that same
 * handler) for results. The handler's other codes then drive the display and the delayed analytics
 * reports. Results still matching the current query are filtered and listed, or a lone
 * numeric-code match is opened at once, while a list click resolves the stock from whichever
 * adapter is installed and hands it to StockSearch.
 */
package com.evtanix.android.component.stocksearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.StockSearchComponent;
import unnamed.StockSearchAdapterBase;
import unnamed.StockSearchClient;
import unnamed.SearchHistoryDataAdapter;
import unnamed.StockSearchHistoryManager;
import unnamed.StockSearchHighlightAdapter;
import unnamed.BundleUtils;
import unnamed.TextNumberUtils;
import unnamed.DataReceiver;
import unnamed.SoftKeyboardController;
import unnamed.ActionArgs;
import unnamed.ResponseData;
import unnamed.AppLog;
import unnamed.ListUtils;

/**
 * 搜索结果
 *
 */
public class StockSearchResultLayout extends RelativeLayout implements StockSearchComponent,
        StockSearchAdapterBase.OnItemSelectListener, AdapterView.OnItemClickListener,
        DataReceiver, SoftKeyboardController {

    public static final String TAG = "StockSearchResultLayout";

    /**
     * 无搜索结果时上报的位置值
     */
    public static final int NO_DATA = 0;
    private RelativeLayout noStockView;
    private LinearLayout deleteHistoryFooter;
    private ListView resultListView;
    private TextView deleteHistoryButton;
    private StockSearchClient stockSearchClient;
    /**
     * The query after stockSearchDeleteSPChars; it is null until the first text change, and
     * results whose key differs from it are ignored.
     */
    private String currentEditString;
    /**
     * Text as it was before the latest edit, reported along with an auto-selected stock code.
     */
    private String beforeText;
    /**
     * Raw text of the latest edit; it is trimmed only when reported.
     */
    private String searchText;
    private StockSearchHighlightAdapter searchResultAdapter;
    private SearchHistoryDataAdapter historyAdapter;
    private HotStockRecommendListener hotStockRecommendListener;
    private HistoryViewListener historyListener;

    /**
     * True only when the latest shown result arrived as code 1002; a stock then picked from search
     * results is also written to the local stock database.
     */
    private boolean needUpdateStockDb;
    private AdapterView.OnItemClickListener externalItemClickListener;
    /**
     * Receives the chosen stock; handleStockSelected calls it without a null check, so it must be
     * set before any selection.
     */
    private StockSearch stockSearch;

    /**
     * Snapshot of the list behind the last click, taken in onItemClick.
     */
    private List<EQBasicStockInfo> stockInfoList;
    /**
     * Raw ListView position of the last click, footer row included.
     */
    private int selectedPosition;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {//启动查询请求
                    // obj carries the string the message was queued for, so a search queued for
                    // older text is dropped. Both listeners are used without null checks and must
                    // be set before typing starts.
                    if (currentEditString != null && currentEditString.equals(msg.obj) && stockSearchClient != null && searchText != null) {
                        requestSearch(currentEditString, searchText);
                        historyListener.onHistoryHide();
                        hotStockRecommendListener.onHotStockHide();
                    } else {
                        AppLog.logError("AM_SEARCHER", "StockSearchResultLayout_handleMessage: error param, currentString=" + currentEditString
                                + ", msg obj=" + msg.obj + ", mStockSearchClient=" + stockSearchClient);
                    }
                    break;
                }
                case 1002:
                case 1004:
                case 1006: {//处理查询成功
                    if (!TextUtils.isEmpty(currentEditString)) {
                        showResultList();
                        // Only 1002 sets the database-update flag; 1004 and 1006 clear it.
                        needUpdateStockDb = (msg.what == 1002);
                        // obj is cast to a list of stock info; the bundle holds the query key,
                        // type and flag, read as null or 0 when absent.
                        List<EQBasicStockInfo> stockList = (ArrayList<EQBasicStockInfo>) msg.obj;
                        handleSearchResult(stockList,
                                BundleUtils.getStringOrNull(msg.getData(), "bundle_key")
                                , BundleUtils.getIntOrZero(msg.getData(), "type")
                                , BundleUtils.getIntOrZero(msg.getData(), "flag"));
                        // A non-empty result replaces any pending report with one 1008 report 1.5
                        // s later, which a click cancels.
                        if (ListUtils.isNotEmpty(stockList)) {
                            handler.removeMessages(1001);
                            handler.removeMessages(1007);
                            handler.removeMessages(1008);
                            handler.sendEmptyMessageDelayed(1008, 1500);
                        }
                    }
                    break;
                }
                case 1003: {
                    if (!TextUtils.isEmpty(currentEditString)) {
                        showNoStockView();

                        handler.removeMessages(1001);
                        //清除待上报的消息
                        handler.removeMessages(1007);
                        handler.removeMessages(1008);
                        // The no-result report is deferred 1500 ms, so further typing, which
                        // removes 1007 in afterTextChanged, suppresses it; obj is carried over,
                        // but the report itself reads searchText.
                        Message trackerMessage = handler.obtainMessage();
                        trackerMessage.what = 1007;
                        trackerMessage.obj = msg.obj;
                        handler.sendMessageDelayed(trackerMessage, 1500);
                    }
                    break;
                }
                case 1007:
                    // Reports the trimmed query with position NO_DATA, that is 0.
                    BehaviorTracker.logSearchResult(trimSearchText(searchText),NO_DATA);
                    break;
                case 1008:
                    // -1 marks results shown with no click; clicks report 1-based positions, so
                    // neither value collides with a real row.
                    BehaviorTracker.logSearchResult(trimSearchText(searchText),-1);
                    break;
                default:
                    break;
            }
        }
    };

    public StockSearchResultLayout(Context context) {
        super(context);
    }

    public StockSearchResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockSearchResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStockSearch(StockSearch stockSearch) {
        this.stockSearch = stockSearch;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        // Runs from onFinishInflate, so the child views must already exist; the client gets the
        // handler whose handleMessage processes the codes above.
        stockSearchClient = new StockSearchClient(handler);

        searchResultAdapter = new StockSearchHighlightAdapter(getContext(), this);
        historyAdapter = new SearchHistoryDataAdapter(getContext(), null, this);
        resultListView = (ListView) findViewById(R.id.stock_search_result_listview);
        resultListView.setOnItemClickListener(this);
        noStockView = (RelativeLayout) findViewById(R.id.view_no_stock);
        // Inflated against the list for its layout params but not attached; addFooterView attaches
        // it.
        deleteHistoryFooter = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.view_delete_stock_history_layout, resultListView, false);
        deleteHistoryButton = deleteHistoryFooter.findViewById(R.id.delete_stock_history_btn);
        TextView deleteButton = deleteHistoryFooter.findViewById(R.id.delete_stock_history_btn);
        deleteButton.setOnClickListener(this::onDeleteHistoryButtonClick);
        deleteButton.setOnClickListener(this::onDeleteHistoryFooterClick);
        resultListView.setFooterDividersEnabled(false);
        resultListView.setHeaderDividersEnabled(false);
        // Adding the footer before setAdapter makes ListView wrap historyAdapter in a
        // HeaderViewListAdapter, which onItemClick unwraps.
        resultListView.addFooterView(deleteHistoryFooter);
        resultListView.setAdapter(historyAdapter);
    }

    private void onDeleteHistoryButtonClick(View view) {
        deleteSearchHistory();
    }
    private void onDeleteHistoryFooterClick(View view) {
        deleteSearchHistory();
    }

    private void showNoStockView() {
        noStockView.setVisibility(View.VISIBLE);
        resultListView.setVisibility(GONE);//如果搜索是无结果，则展示无结果view
        if (hotStockRecommendListener != null) {
            hotStockRecommendListener.onHotStockShow();
        }
        if (historyListener != null) {
            historyListener.onHistoryHide();
        }
    }

    private void showResultList() {
        noStockView.setVisibility(GONE);
        resultListView.setVisibility(View.VISIBLE);
    }

    private void deleteSearchHistory() {
        // History is cleared only while the footer is visible, which is how afterTextChanged and
        // updateHistoryVisibility mark history as on screen.
        if (deleteHistoryFooter.getVisibility() == View.VISIBLE) {
            MiddlewareProxy.delAllSearchLogData();
        }
    }

    private void requestSearch(String searchText, String editTextContent) {
        AppLog.logDebug("AM_SEARCHER", "StockSearchResultLayout_doAfterTextChanged: metod enter");
        if (stockSearchClient != null) {
            stockSearchClient.search(searchText,editTextContent);
        }
    }

    /**
     * 处理搜索结果
     */
    private void handleSearchResult(List<EQBasicStockInfo> stockList, String key, int type, int showBlockStockType) {
        // Drops a reply for a stale key: one for "ab" arriving after the text became "abc" fails
        // the equality test and changes nothing.
        if (null != stockList && TextUtils.equals(key, currentEditString)) {
            List<EQBasicStockInfo> unsuspendedStockInfos = new ArrayList<>();
            // Expired entries are skipped before counting, so one live match among expired ones
            // still counts as a single match.
            for (EQBasicStockInfo stockInfo : stockList) {
                if(stockInfo.isExpired()) {
                    continue;
                }
                unsuspendedStockInfos.add(stockInfo);
            }
            // A single live match for a key that passes checkStockNum is opened directly without
            // listing it; fromHistory 0 sends it through validation and history recording.
            if (unsuspendedStockInfos.size() == 1 && HexinUtils.checkStockNum(key)) {
                EQBasicStockInfo stockInfo = unsuspendedStockInfos.get(0);
                BehaviorTracker.logJpjl(stockInfo.getCode(),beforeText);// 搜索时有提示情况下的数字码上报
                handleStockSelected(0, stockInfo);
            } else {
                // The delete-history footer belongs to history mode, so it is removed before the
                // result adapter is set; with no footer left, setAdapter installs the adapter
                // unwrapped.
                if(resultListView.getFooterViewsCount() > 0) {
                    resultListView.removeFooterView(deleteHistoryFooter);
                }
                if(searchResultAdapter == null) {
                    //设置搜索结果adapter
                    searchResultAdapter = new StockSearchHighlightAdapter(getContext(), this);
                    searchResultAdapter.setOnItemSelectListener(this);
                }
                resultListView.setAdapter(searchResultAdapter);
                searchResultAdapter.setData(unsuspendedStockInfos,key);
                searchResultAdapter.setOnItemSelectListener(this);
            }
        }
    }

    /**
     * 去除掉查询字段中的多余字段
     *
     * @param searchChars 要查询的字段
     * @return 去除掉多余字段的字符串
     */
    private String trimSearchText(String searchChars) {
        // For example "a b" followed by a newline becomes "ab" after half-width conversion and
        // removal of newlines and spaces.
        return TextNumberUtils.toHalfWidth(searchChars).replaceAll("\n", "").replaceAll(" ", "");
    }


    /**
     * 选中股票
     *
     * @param stockInfo 选中的股票
     */
    private boolean handleStockSelected(int fromHistory, EQBasicStockInfo stockInfo) {
        // A non-zero fromHistory skips validation, the database update and history recording.
        // Either way the keyboard is hidden, and the result of stockSearch.handleActionEvent is
        // returned, which decides whether onItemClick forwards to the external listener.
        if (fromHistory == 0) {// 非历史记录
            if (!HexinUtils.isStockInfoValidate(stockInfo)) {
                return false;
            }
            if (needUpdateStockDb) {
                //将本地数据中没有的新股更新数据库
                MiddlewareProxy.updateStockInfoToDb(stockInfo);
            }
            recordSelectedStock(stockInfo);
        }
        hideSoftKeyboard();
        return stockSearch.handleActionEvent(stockInfo);
    }

    private void recordSelectedStock(EQBasicStockInfo stockInfo) {
        // 保存历史记录
        MiddlewareProxy.recordSearchHistory(stockInfo);
        StockSearchHistoryManager.getInstance().addHistory(stockInfo);
    }

    public void afterTextChanged(String editString) {
        searchText = editString;
        // Special characters are stripped before comparing, so an edit that only adds or removes
        // them leaves the pending search and reports alone.
        String trimString = HexinUtils.stockSearchDeleteSPChars(editString);
        if (trimString.equals(currentEditString)) {
            AppLog.logDebug("AM_SEARCHER", "StockSearchResultLayout_afterTextChanged: text is same after remove sp key");
            return;
        }
        currentEditString = trimString;
        // Any queued search or pending report belongs to the old text, so all three are dropped
        // before deciding what to show.
        handler.removeMessages(1001);
        //清除待上报的消息
        handler.removeMessages(1007);
        handler.removeMessages(1008);
        AppLog.logInfo("AM_SEARCHER", "StockSearchResultLayout_afterTextChanged: mCurrentEditString=" + currentEditString);

        if (currentEditString.length() > 0) {
            resultListView.removeFooterView(deleteHistoryFooter);
            // The 200 ms delay debounces typing: each keystroke removes the previous 1001, so only
            // text left unchanged for 200 ms is searched.
            Message queueSearchMsg = new Message();
            queueSearchMsg.what = 1001;
            queueSearchMsg.obj = currentEditString;
            handler.sendMessageDelayed(queueSearchMsg, 200);
            //进入查询结果模式，历史记录隐藏
            hotStockRecommendListener.onHotStockHide();
            historyListener.onHistoryHide();
            // These listeners are called without null checks, so both must be set before the first
            // text change.
            historyListener.onHistoryUpdate(false);
        } else {
            //搜索栏没有输入内容，展示历史记录
            if (historyAdapter != null && historyAdapter.getCount() > 0 && resultListView.getFooterViewsCount() < 1) {
                resultListView.addFooterView(deleteHistoryFooter);
                deleteHistoryFooter.setVisibility(View.VISIBLE);
            }
            // Setting the adapter after the footer is added wraps history in a
            // HeaderViewListAdapter again.
            resultListView.setAdapter(historyAdapter);
            showResultList();
            //此时热门记录和历史记录展示的低优先
            resultListView.setVisibility(View.GONE);
            //搜索栏输入内容为空时，显示热门推荐和历史搜索
            hotStockRecommendListener.onHotStockShow();
            historyListener.onHistoryShow();
        }
    }

    public void beforeTextChanged(String s) {
        beforeText = s;
    }

    public void handleOnImeActionEvent(int keyEvent) {
    }

    public void setHistoryViewVisibility(HistoryViewListener historyListener) {
        this.historyListener = historyListener;
    }

    public void setHotStockRecommendViewVisibility(HotStockRecommendListener listener) {
        this.hotStockRecommendListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.externalItemClickListener = listener; // 保存外部设置的监听器
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A HeaderViewListAdapter means a footer was attached when the adapter was set; then
        // fromHistory is 1 even for a wrapped result adapter, and only history entries are
        // recorded here, directly.
        selectedPosition = position;
        EQBasicStockInfo stockInfo = null;
        int fromHistory = 0;
        ListAdapter adapter = resultListView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
            if (headerViewListAdapter.getWrappedAdapter() instanceof SearchHistoryDataAdapter) {
                SearchHistoryDataAdapter wrapperAdapter = (SearchHistoryDataAdapter) headerViewListAdapter.getWrappedAdapter();
                stockInfoList = wrapperAdapter.getHistoryStocks();
                // Positions at or past the item count are the footer row, which yields no stock.
                if (position < wrapperAdapter.getCount()) {
                    stockInfo = wrapperAdapter.getItem(position);
                    recordSelectedStock(stockInfo);
                }
            } else if (headerViewListAdapter.getWrappedAdapter() instanceof StockSearchHighlightAdapter) {
                StockSearchHighlightAdapter wrapperAdapter = (StockSearchHighlightAdapter) headerViewListAdapter.getWrappedAdapter();
                stockInfo = wrapperAdapter.getItem(position);
                stockInfoList = wrapperAdapter.getStockList();
            }
            fromHistory = 1;
        } else if (adapter instanceof StockSearchHighlightAdapter) {
            StockSearchHighlightAdapter stockSearchHighlightAdapter = (StockSearchHighlightAdapter) adapter;
            stockInfo = stockSearchHighlightAdapter.getItem(position);
            stockInfoList = stockSearchHighlightAdapter.getStockList();
        }

        // A click supersedes the pending no-click report and logs a 1-based position instead, so
        // the first row is reported as 1.
        handler.removeMessages(1008);
        BehaviorTracker.logSearchResult(trimSearchText(searchText), position + 1);
        if (stockInfo != null) {
            resultListView.setVisibility(View.VISIBLE);
            BehaviorTracker.logStockAction(1, "jieguo", null, true);
            boolean isValid = handleStockSelected(fromHistory, stockInfo);
            // The external listener fires only when StockSearch accepted the stock.
            if (isValid && externalItemClickListener != null) {
                externalItemClickListener.onItemClick(adapterView, view, position, id);
            }
        }
    }

    public void setFrameIdAndPageId(int frameId, int pageId, int languageId) {
    }

    @Override
    public void request() {
    }

    @Override
    public void receive(ResponseData responseData) {
    }

    public void onAddOrRemoveSelfCode(boolean isAddSelfCode, EQBasicStockInfo stockInfo) {
    }

    public void onBindStockSearch(StockSearch stockSearch) {
    }


    @Override
    public boolean hideSoftKeyboard() {
        // Always returns false after asking the system keyboard to hide.
        HexinUtils.hideSystemSoftInput();
        return false;
    }

    public void parseRuntimeParam(ActionArgs actionArgs) {
    }

    @Override
    public void onBackground() {
        // Drops the adapter's history while in the background; onForeground only recomputes
        // visibility.
        if (historyAdapter != null) {
            historyAdapter.setHistory(null);
        }
    }

    @Override
    public void onForeground() {
        // History visibility is recomputed only while no search results are listed.
        if (searchResultAdapter == null || searchResultAdapter.getCount() <= 0) {
            updateHistoryVisibility();
        }
    }

    private void updateHistoryVisibility() {
        // Queries MiddlewareProxy on every call, passing 50 as a short; a null or empty list hides
        // both the list and the delete footer.
        List<SearchHistoryStockInfo> searchLogList = getSearchLogList();
        boolean hasHistory = searchLogList != null && searchLogList.size() > 0;
        resultListView.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
        deleteHistoryFooter.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
    }

    private List<SearchHistoryStockInfo> getSearchLogList() {
        return MiddlewareProxy.querySearchHistry((short) 50);
    }

    @Override
    public void onRemove() {
        // Clears history the same way onBackground does.
        if(historyAdapter != null) {
            historyAdapter.setHistory(null);
        }
    }


    /**
     * 历史记录视图显示、更新和隐藏的回调
     */
    interface HistoryViewListener {
        void onHistoryShow();
        /**
         * Called with false when a non-empty query takes over the list.
         */
        void onHistoryUpdate(boolean hasHistoryRecord);
        void onHistoryHide();

    }


    /**
     * 热门推荐视图显示和隐藏的回调
     */
    interface HotStockRecommendListener {
        /**
         * Shown when the query is empty or returns nothing; hidden once a non-empty query is
         * entered and again when its search starts.
         */
        void onHotStockShow();
        void onHotStockHide();
    }
}
