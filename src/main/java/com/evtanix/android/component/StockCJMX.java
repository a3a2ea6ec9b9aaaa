/*
 * A scrolling list of trade-detail rows for one stock, fed by middleware responses, with a
 * pull-down header that loads older rows. request() and requestOnClickToVisible() register
 * requests with MiddlewareProxy under this view's client id. receive() parses each
 * StuffTableStruct into a CJMXData of per-row value and color maps and posts it to UiHandler,
 * which replaces, appends to or prepends to the RowAdapter lists, scrolls, and forwards a copy to
 * a subscribed Callback. Touch drags and flings that reach the top move refreshState from
 * REFRESH_NONE through REFRESH_PREPARE to REFRESH_REFRESHING, which sends a page request for rows
 * older than the first shown row through a separate receiver with a ten second timeout. While
 * isBackground is set, replies only reach the callback and leave the list untouched.
 */
package com.evtanix.android.component;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.android.component.fenshitab.CompactListView;
import com.evtanix.android.component.hangqing.qihuo.QhCJMXTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MarketTypeUtils;
import unnamed.CurLandFrameListener;
import unnamed.SwipeTouchHandler;
import unnamed.QuoteListUtils;
import unnamed.NumberUtils;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.ActionArgs;
import unnamed.ThreadUtils;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.AppLog;

public class StockCJMX extends CompactListView implements CurLandFrameListener,
        AbsListView.OnScrollListener, ComponentLifecycle, DataReceiver {
    /**
     * Receives the data this view gets. onEmpty fires for a non-table reply, onSingleData after a
     * full replacement, onDataChanged after appended rows with flag FRAME_DATA, and onRequestSent
     * after requestOnClickToVisible. onSubscribed gets a snapshot when the callback is attached.
     */
    public interface Callback {
        void onEmpty();

        void onSingleData(CJMXData data);

        void onDataChanged(CJMXData data, int rowCount, int flag);

        void onSubscribed(List<Map<String, String>> rows, List<Map<String, Integer>> rowColors);

        void onRequestSent();
    }

    private static final String TAG = "StockCJMX";
    /**
     * Message.what codes read by UiHandler; MESSAGE_COLOR carries no object.
     */
    private static final int MESSAGE_DATA = 1;
    private static final int MESSAGE_COLOR = 2;
    /**
     * Request kinds, carried in Message.arg1 and also used by buildRequestParams to pick
     * parameters. REQUEST_MINUTE replaces the list, REQUEST_MINUTE_NO_PUSH appends to it,
     * REQUEST_REFRESH prepends older rows, and the two BACKGROUND kinds only notify the callback.
     */
    private static final int REQUEST_DEFAULT = -1;
    private static final int REQUEST_MINUTE = 1001;
    private static final int REQUEST_MINUTE_NO_PUSH = 1002;
    private static final int REQUEST_REFRESH = 1003;
    private static final int REQUEST_MINUTE_BACKGROUND = 1004;
    private static final int REQUEST_MINUTE_NO_PUSH_BACKGROUND = 1005;
    /**
     * Insertion mode for RowAdapter.addData: FRAME_DATA is also used as list index 0 so rows go to
     * the top, while ROW_DATA appends at the bottom.
     */
    private static final int FRAME_DATA = 0;
    private static final int ROW_DATA = 1;
    /**
     * refreshState values: NONE is idle, PREPARE means the header was pulled far enough to load on
     * release, and REFRESHING means a page request is outstanding.
     */
    private static final int REFRESH_NONE = 0;
    private static final int REFRESH_PREPARE = 1;
    private static final int REFRESH_REFRESHING = 2;
    /**
     * pullDirection values set by onTouchEvent; DIRECTION_DEFAULT means no move past the threshold
     * since the last touch down.
     */
    private static final int DIRECTION_UP = 0;
    private static final int DIRECTION_DOWN = 1;
    private static final int DIRECTION_DEFAULT = -1;
    /**
     * Multiplied by the touch slop to get the drag distance that decides pullDirection; with a
     * slop of 8 px the finger must travel 80 px.
     */
    private static final int MARGIN_DIFF = 10;
    private static final int REFRESH_TIMEOUT = 10 * 1000;
    /**
     * Starting page size for refresh requests; parseData also treats at least 30 - 10 = 20 rows as
     * a sign that older data exists.
     */
    private static final int DEFAULT_ROW_COUNT = 30;
    /**
     * How many rows the last visible position may lag the row count and still count as being at
     * the bottom.
     */
    private static final int DEFAULT_VISIABLE_COUNT = 14;
    /**
     * Must be set by parseRuntimeParam before requests or before getView runs, since getView reads
     * its market without a null check.
     */
    private EQBasicStockInfo stockInfo;
    /**
     * Switches receive() to the BACKGROUND request kinds and makes the refresh receiver drop
     * replies.
     */
    private boolean isBackground = false;
    /**
     * Created with the view, so it runs on the looper of the thread that constructs the view.
     */
    private Handler handler = new UiHandler();
    /**
     * landFrameId is used only in landscape; requestFrameId remembers the frame of the last
     * subscription so removeRequestStruct can unregister that same frame even if the orientation
     * changed.
     */
    private int landFrameId = -1;
    private int requestFrameId = -1;
    /**
     * Page size sent as rowcount for refresh requests; parseRuntimeParam may raise it to 500.
     */
    private int rowCount = DEFAULT_ROW_COUNT;
    /**
     * Time sent as endtime in a refresh request and matched against the last time in the reply; 0
     * means no rows are loaded.
     */
    private long endTime;
    /**
     * Whether older pages may exist; it decides whether a pull can reach REFRESH_PREPARE and
     * whether the header shows a progress bar.
     */
    private boolean hasMore = true;
    private int refreshState;
    // 下拉开始位置
    private float downY;
    /**
     * Header padding runs from -headerHeight (hidden above the first row) to 0 (fully shown).
     */
    private int headerHeight;
    private LinearLayout headerView;
    private ProgressBar headerProgressBar;
    private TextView headerTextView;
    private RowAdapter adapter;
    /**
     * When true, appended rows scroll the list to the bottom; drags past the threshold turn it
     * off.
     */
    private boolean autoScrollToBottom = true;
    /**
     * Set by onScrollStateChanged and read by onScroll to detect a fling that reaches the top
     * after a touch scroll.
     */
    private boolean isScrolling;
    private boolean isFling;
    // 触屏滑动距离
    private float pullDistance = 0;
    // 上次点的坐标
    private float lastTouchY;
    // 下拉上拉
    private int pullDirection = DIRECTION_UP;
    /**
     * Built once by getHideHeaderAnimator and dropped by resetState.
     */
    private ValueAnimator hideHeaderAnimator;
    /**
     * Separate receiver so refresh replies get their own client id and do not pass through
     * receive().
     */
    private DataReceiver refreshClient ;
    /**
     * The timeout runnable is a single reused instance so removeCallbacks in the refresh receiver
     * cancels exactly what was posted; refreshTimedOut makes a late reply be ignored.
     */
    private Runnable refreshTimeOutTask;
    private boolean refreshTimedOut;
    private int touchSlop;
    private Callback callback = null;
    private int pendingSelection = -1;

    public StockCJMX(Context context) {
        super(context);
    }

    public StockCJMX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockCJMX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Installs the swipe handler in the inherited touchProcess field, then builds the header,
     * scroll listener and adapter.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchProcess = new SwipeTouchHandler(this);
        initHeader();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE: {
                // 处理静止的情况
                isScrolling = false;
                // Once scrolling stops away from the top, the header is hidden again so it does
                // not stay revealed after a fling left it open.
                if (getFirstVisiblePosition() != 0) {
                    headerView.setPadding(0, -headerHeight, 0, 0);
                }
                if(pendingSelection != -1){
                    setSelection(pendingSelection);
                    pendingSelection = -1;
                }
            }
            break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                // 处理触摸滚动的情况
                isScrolling = true;
                isFling = false;
                setVerticalScrollBarEnabled(true);
            }
            break;
            // A fling that follows a touch scroll opens the header fully in advance, so that
            // onScroll can start a load when the fling reaches the first row.
            case OnScrollListener.SCROLL_STATE_FLING: {
                // 处理飞快滚动的情况
                if (isScrolling) {
                    // 必须是scroll和fling连续事件
                    headerProgressBar.setVisibility(hasMore ? View.VISIBLE
                            : View.INVISIBLE);
                    headerTextView.setVisibility(View.INVISIBLE);
                    headerView.setPadding(0, 0, 0, 0);
                }
                isFling = true;
            }
            break;
        }
    }

    /**
     * When a touch-started fling shows row 0, it is treated like releasing a pull. An ongoing
     * refresh keeps its state so it is not restarted, and both flags are cleared so this fires
     * once per gesture.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 当滑动取顶部的时候可以加载
        if (firstVisibleItem == 0 && isScrolling && isFling) {
            if (refreshState != REFRESH_REFRESHING) {
                refreshState = hasMore ? REFRESH_PREPARE : REFRESH_NONE;
            }
            onPullReleased();
            isScrolling = false;
            isFling = false;
        }
    }

    private void initHeader() {
        // Touch slop scales the MARGIN_DIFF threshold to the device density.
        touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
        headerView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.fenshi_mingxi_pull_to_refresh_header_view, null);
        headerProgressBar = (ProgressBar) headerView
                .findViewById(R.id.header_progress_bar);
        headerTextView = (TextView) headerView
                .findViewById(R.id.header_text_view);
        // 获得header的高度
        headerView.measure(0, 0);
        // measure(0, 0) passes unspecified specs, so the header reports its natural height before
        // layout; negative padding of that height then hides it.
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView);
        this.setStackFromBottom(false);
        this.setOnScrollListener(this);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        // The adapter is created once and set before any data arrives, so the handler can always
        // add rows to it.
        if (adapter == null) {
            adapter = new RowAdapter();
            setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In landscape with a frame id set through setmCurLandFrameid that id is used; otherwise the
     * current page id is used.
     */
    private int getFrameId() {
        if (HexinUtils.isLandscape() && landFrameId != -1) {
            return landFrameId;
        }
        return MiddlewareProxy.getCurrentPageId();
    }

    /**
     * Gets the registry id for a receiver. A null receiver, or a full registry (logged), yields
     * -1.
     */
    private int getClientId(DataReceiver client) {
        if (client != null) {
            try {
                return ClientInstanceRegistry.allocateInstanceId(client);
            } catch (QueueFullException e) {
                AppLog.logThrowable(e);
            }
        }
        return -1;
    }

    /**
     * Push data (isRealData) becomes REQUEST_MINUTE_NO_PUSH and is appended; other table data
     * becomes REQUEST_MINUTE and replaces the list. Parsing runs on the calling thread and only
     * the list update is posted to the handler. Any non-table reply posts onEmpty to the UI
     * thread.
     */
    public void receive(ResponseData data) {
        if (data instanceof StuffTableStruct) {
            StuffTableStruct struct = (StuffTableStruct) data;
            int requestType = struct.isRealData() ? REQUEST_MINUTE_NO_PUSH : REQUEST_MINUTE;
            CJMXData dataObject = parseData(struct);

            if (isBackground) {
                requestType = requestType == REQUEST_MINUTE_NO_PUSH ? REQUEST_MINUTE_NO_PUSH_BACKGROUND
                        : REQUEST_MINUTE_BACKGROUND;
            }

            sendDataMessage(dataObject, struct.getRowCount(), requestType);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (REQUEST_DEFAULT != REQUEST_MINUTE_NO_PUSH && callback != null) {
                        callback.onEmpty();
                    }
                }
            });
        }
    }

    /**
     * Buffers a real-time request for the first page, built with the NO_PUSH parameters. It
     * proceeds when the view is visible or isUseWDHangqing accepts the stock, and only for a
     * non-empty code, and it records the frame for later removal.
     */
    public void request() {
        boolean visibleEnable = HexinUtils.isUseWDHangqing(stockInfo) || getVisibility() == View.VISIBLE;

        if (stockInfo != null && visibleEnable) {
            String stockCode = stockInfo.getCode();
            if (!TextUtils.isEmpty(stockCode)) {
                String paramString = buildRequestParams(stockCode,
                        REQUEST_MINUTE_NO_PUSH);
                requestFrameId = getFrameId();
                MiddlewareProxy.justAddRequestToBufferForRealdata(requestFrameId,
                        1214, getClientId(this), paramString);
            }
        }
    }

    /**
     * Runs only while visible. It turns auto-scrolling back on, buffers the subscription and also
     * sends it at once, tells the callback, then sets the state to NONE and releases so the header
     * hides (animated when hasMore is false).
     */
    public void requestOnClickToVisible() {
        if (stockInfo != null && getVisibility() == View.VISIBLE) {
            autoScrollToBottom = true;
            String stockCode = stockInfo.getCode();
            if (!TextUtils.isEmpty(stockCode)) {
                String paramString = buildRequestParams(stockCode, REQUEST_MINUTE);
                requestFrameId = getFrameId();
                MiddlewareProxy.justAddRequestToBufferForRealdata(requestFrameId,
                        1214, getClientId(this), paramString);
                MiddlewareProxy.request(getFrameId(), 1214,
                        getClientId(this), paramString);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRequestSent();
                        }
                    }
                });
                refreshState = REFRESH_NONE;
                onPullReleased();
            }
        }
    }

    /**
     * The order matters: offline shows the idle header text, an outstanding refresh is never
     * doubled, and an empty list gives endTime 0. In that case hasMore becomes false and the
     * header animates away without a request. A missing stock or code also ends at the idle
     * header.
     */
    private void requestRefresh() {
        if (!HexinUtils.isNetWorking()) {
            showHeaderIdle();
            return;
        }
        if (refreshState == REFRESH_REFRESHING) {
            return;
        }
        endTime = getEndTime();
        if (endTime == 0) {
            // 数据不存在
            hasMore = false;
            refreshState = REFRESH_NONE;
            onPullReleased();
            return;
        }
        refreshState = REFRESH_REFRESHING;
        if (stockInfo != null) {
            String stockCode = stockInfo.getCode();
            if (!TextUtils.isEmpty(stockCode)) {
                String paramString = buildRequestParams(stockCode, REQUEST_REFRESH);
                int clientId = getClientId(getRefreshNetWorkClient());
                MiddlewareProxy.request(getFrameId(),
                        1214, clientId,
                        paramString, true, false);
                // The flag is cleared before arming the timer so that a timeout from an earlier
                // refresh does not discard this reply.
                refreshTimedOut = false;
                Runnable runnable = getRefreshTimeOutRunnable();
                // 10秒内收到数据则取消runnable，否则设置为idle头
                handler.postDelayed(runnable, REFRESH_TIMEOUT);
                return;
            }
        }
        showHeaderIdle();
    }

    /**
     * Called after refreshed rows are merged; hides the header and makes the next pull possible.
     */
    private void resetHeaderPadding() {
        refreshState = REFRESH_NONE;
        headerView.setPadding(0, -headerHeight, 0, 0);
    }

    // 显示静止 PullToRefreshListView 头部
    private void showHeaderIdle() {
        refreshState = REFRESH_NONE;
        headerProgressBar.setVisibility(View.INVISIBLE);
        headerTextView.setVisibility(View.VISIBLE);
        headerView.setPadding(0, 0, 0, 0);
    }

    /**
     * Built lazily and kept for the view's life; request() is empty because this receiver only
     * takes refresh replies.
     */
    private DataReceiver getRefreshNetWorkClient() {
        if (refreshClient == null) {
            refreshClient = new DataReceiver() {
                @Override
                public void request() {
                }

                @Override
                public void receive(ResponseData data) {
                    // The timeout is cancelled before anything else. A reply after the timeout is
                    // dropped because the header has already gone idle. A reply that arrives in
                    // the background is dropped and the header is set idle.
                    handler.removeCallbacks(refreshTimeOutTask);
                    if (refreshTimedOut) {
                        return;
                    }
                    if (!isBackground && data instanceof StuffTableStruct) {
                        StuffTableStruct struct = (StuffTableStruct) data;
                        CJMXData dataObject = parseRefreshData(struct);
                        if (dataObject != null) {
                            sendDataMessage(dataObject, dataObject.rows.size(), REQUEST_REFRESH);
                            return;
                        }
                    }
                    // Also reached when parseRefreshData rejects the reply; View.post runs the
                    // header change on the UI thread.
                    post(new Runnable() {
                        public void run() {
                            showHeaderIdle();
                        }
                    });
                }
            };
        }
        return refreshClient;
    }

    /**
     * The same runnable is returned every time, so postDelayed and removeCallbacks refer to one
     * object.
     */
    private Runnable getRefreshTimeOutRunnable() {
        if (refreshTimeOutTask == null) {
            refreshTimeOutTask = new Runnable() {
                @Override
                public void run() {
                    showHeaderIdle();
                    refreshTimedOut = true;
                }
            };
        }
        return refreshTimeOutTask;
    }

    /**
     * Returns 0 when there is no adapter or its rows are not a valid list, which requestRefresh
     * reads as having nothing to page back from.
     */
    private long getEndTime() {
        long endTime = 0;
        if (adapter != null) {
            List<Map<String, String>> rows = adapter.getRows();
            if (HexinUtils.isListValid(rows)) {
                // 往回拼数据，以第一条时间为页尾
                endTime = QuoteListUtils.getLatestValue(rows, true);
            }
        }
        return endTime;
    }

    /**
     * Builds lines each led by CRLF. For example code X with market M and REQUEST_MINUTE gives
     * "\r\nstockcode=X\r\nmarketcode=M\r\ncurrentpage=1". REQUEST_REFRESH with rowCount 30 and
     * endTime 1234 ends in "\r\nnopush=1\r\nrowcount=30\r\nendtime=1234". stockInfo must be
     * non-null, which every caller checks first.
     */
    private String buildRequestParams(String stockCode, int requestType) {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\nstockcode=");
        sb.append(stockCode);
        if (stockInfo.hasMarket()) {
            String market = stockInfo.getMarket();
            if (!TextUtils.isEmpty(market)) {
                sb.append("\r\nmarketcode=").append(market);
            }
        }
        switch (requestType) {
            case REQUEST_MINUTE:
            case REQUEST_MINUTE_NO_PUSH: {
                sb.append("\r\ncurrentpage=1");
                break;
            }
            case REQUEST_REFRESH: {
                sb.append("\r\nnopush=1");
                sb.append("\r\nrowcount=");
                sb.append(rowCount);
                sb.append("\r\nendtime=");
                sb.append(endTime);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * hasMore stays true only for a full page, so 30 rows for rowCount 30 means more while 12
     * means none. The reply is accepted only with at least two rows whose last time equals endTime
     * (unparsable times count as 0). Otherwise null is returned and the header goes idle. Walking
     * j from the last row and inserting each at index 0 keeps the source order: rows 2, 1, 0 end
     * up as [0, 1, 2].
     */
    private CJMXData parseRefreshData(StuffTableStruct struct) {
        CJMXData dataObject = null;
        List<Map<String, String>> rows = null;
        List<Map<String, Integer>> rowColors = null;
        int nextCount = struct.getRowCount();
        hasMore = nextCount >= rowCount;
        // 根据最后一条记录的时间判断是否与请求的endtime一致
        String[] times = struct.getData(QuoteListUtils.fieldCodes[5]);
        if (nextCount >= 2 && times != null
                && endTime == NumberUtils.parseLongOrDefault(times[times.length - 1], 0)) {
            rows = new ArrayList<Map<String, String>>();
            rowColors = new ArrayList<Map<String, Integer>>();
            // 增量的数据已经是升序,插入rows时都需要放到第一个位置
            for (int j = nextCount - 1; j >= 0; j--) {
                Map<String, String> rowsItem = new HashMap<String, String>();
                Map<String, Integer> rowsItemColor = new HashMap<String, Integer>();
                fillRow(struct, rowsItem, rowsItemColor, j);
                // 倒叙数据插到第一位
                rows.add(0, rowsItem);
                rowColors.add(0, rowsItemColor);
            }
            // 移除最新一条，重复的
            QuoteListUtils.removeNewestEntry(rows, rowColors, endTime);
            dataObject = new CJMXData(rows, rowColors);
        }
        return dataObject;
    }

    /**
     * Rows keep their source order. Only a non-push reply updates hasMore, so at least 20 rows
     * means more, and push updates leave it unchanged.
     */
    private CJMXData parseData(StuffTableStruct struct) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        List<Map<String, Integer>> rowColors = new ArrayList<Map<String, Integer>>();
        int nextCount = struct.getRowCount();
        // 不是推送数据时判断行数
        if (!struct.isRealData()) {
            hasMore = nextCount >= DEFAULT_ROW_COUNT - 10;
        }
        for (int j = 0; j < nextCount; j++) {
            Map<String, String> rowsItem = new HashMap<String, String>();
            Map<String, Integer> rowsItemColor = new HashMap<String, Integer>();
            fillRow(struct, rowsItem, rowsItemColor, j);
            rows.add(rowsItem);
            rowColors.add(rowsItemColor);
        }
        return new CJMXData(rows, rowColors);
    }

    /**
     * Each map is keyed by the field code as a string. A null value is stored as "", and a column
     * that is null or empty is skipped, so the maps can lack keys; fillCell later shows "--" and
     * black for those.
     */
    private void fillRow(StuffTableStruct struct, Map<String, String> map, Map<String, Integer> colors, int position) {
        for (int rowsId : QuoteListUtils.fieldCodes) {
            String[] array = struct.getData(rowsId);
            int[] colorArray = struct.getDataColors(rowsId);
            if (array != null && array.length > 0) {
                String value = array[position];
                if (value == null) {
                    value = "";
                }
                map.put(String.valueOf(rowsId), value);
            }
            if (colorArray != null && colorArray.length > 0) {
                Integer colorValue = colorArray[position];
                colors.put(String.valueOf(rowsId), colorValue);
            }
        }
    }

    /**
     * Replies with no object or a row count of 0 or less are dropped, so no message is sent. arg1
     * carries the request kind and arg2 the row count used for scrolling.
     */
    private void sendDataMessage(CJMXData dataObject, int rowCount, int requestType) {
        if (dataObject != null && rowCount > 0) {
            Message message = Message.obtain();
            message.what = MESSAGE_DATA;
            message.arg1 = requestType;
            message.arg2 = rowCount;
            message.obj = dataObject;
            handler.sendMessage(message);
        }
    }

    /**
     * Unregisters the main subscription under the frame of the last request, falling back to the
     * current frame, and the refresh receiver under the current frame.
     */
    public void removeRequestStruct() {
        MiddlewareProxy.removeRequestStruct(requestFrameId != -1 ? requestFrameId : getFrameId(),
                1214, getClientId(this));
        if (refreshClient != null) {
            MiddlewareProxy.removeRequestStruct(getFrameId(),
                    1214, getClientId(
                            refreshClient));
        }

    }

    public void lock() {
    }

    public void unlock() {
    }

    /**
     * From now on replies only reach the callback, and refresh replies just reset the header.
     */
    public void onBackground() {
        isBackground = true;
    }

    /**
     * setTheme posts MESSAGE_COLOR without an object, so handling it clears the adapter's rows
     * until the next data reply refills them.
     */
    public void onForeground() {
        setTheme();
        isBackground = false;
        // 重新点击显示时，自动到底部滚动下
        autoScrollToBottom = true;
    }

    /**
     * Theme colors are read from ThemeManager on each call so they follow the current theme.
     */
    public void setTheme() {
        Message message = Message.obtain();
        message.what = MESSAGE_COLOR;
        handler.sendMessage(message);
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_ffffff_212125));
        int color = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
        headerTextView.setTextColor(color);
    }

    /**
     * removeCallbacksAndMessages(null) also drops a pending refresh timeout and any data messages
     * not yet handled.
     */
    public void onRemove() {
        ClientInstanceRegistry.releaseInstanceId(this);
        handler.removeCallbacksAndMessages(null);
        if (refreshClient != null) {
            ClientInstanceRegistry.releaseInstanceId(
                    refreshClient);
        }
        this.clearAnimation();
    }

    public void onPageFinishInflate() {
    }

    /**
     * Repaints the background and starts from a clean refresh state with the subscriptions
     * removed.
     */
    public void onActivity() {
        this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_ffffff_212125));
        resetState();
    }

    /**
     * Listeners are removed before cancel() and the animator is dropped, so the next hide builds a
     * new one. Setting NONE and releasing then hides the header.
     */
    private void resetState() {
        removeRequestStruct();
        if (hideHeaderAnimator != null) {
            hideHeaderAnimator.removeAllListeners();
            hideHeaderAnimator.cancel();
            hideHeaderAnimator = null;
        }
        refreshState = REFRESH_NONE;
        onPullReleased();
    }

    /**
     * Only an EQBasicStockInfo payload is taken. For that one code or for CN stocks the refresh
     * page size becomes 500; otherwise rowCount keeps its current value.
     */
    public void parseRuntimeParam(ActionArgs argumentObj) {
        if (argumentObj != null) {
            Object object = argumentObj.getPayload();
            if (object instanceof EQBasicStockInfo) {
                stockInfo = (EQBasicStockInfo) object;
                if ("@CL0Y".equals(stockInfo.getCode()) || MarketTypeUtils.isCnStock(stockInfo)) {
                    rowCount = 500;
                }
            }
        }
    }

    /**
     * DOWN records the start point and clears the direction. MOVE adds the relative movement to
     * pick a direction and uses the offset from downY to size the header. UP and CANCEL release
     * the pull. The event always goes on to the list so normal scrolling still works.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = event.getY();
                lastTouchY = event.getY();
                pullDirection = DIRECTION_DEFAULT;
                pullDistance = 0;
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                onPullReleased();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // 刷新中不处理下拉
                if (refreshState != REFRESH_REFRESHING) {
                    pullDistance += event.getY() - lastTouchY;
                    // Example: with a touch slop of 8, a total downward drag of 90 px exceeds 80
                    // and sets DIRECTION_UP; an upward drag of 90 px sets DIRECTION_DOWN. Either
                    // direction stops auto-scrolling.
                    if (pullDistance > MARGIN_DIFF * touchSlop) {
                        pullDirection = DIRECTION_UP;
                        autoScrollToBottom = false;
                    } else if (pullDistance < -MARGIN_DIFF * touchSlop) {
                        pullDirection = DIRECTION_DOWN;
                        autoScrollToBottom = false;
                    }
                    updatePullOffset((int) (event.getY() - downY));
                    lastTouchY = event.getY();
                }
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Padding is offset minus header height, so with a height of 60 an offset of 40 shows the
     * header partly at -20. An offset of 70 gives 10 and PREPARE when hasMore is true. An offset
     * of 150 is capped at 60. The state only changes for a downward pull while row 0 is first
     * visible.
     */
    private void updatePullOffset(int offset) {
        int paddingTop = -headerHeight + offset;
        if (offset > 0 && getFirstVisiblePosition() == 0) {
            if (paddingTop >= 0) {
                refreshState = hasMore ? REFRESH_PREPARE : REFRESH_NONE;
            } else {
                refreshState = REFRESH_NONE;
            }
        }
        paddingTop = paddingTop > headerHeight ? headerHeight : paddingTop;
        headerProgressBar.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        headerTextView.setVisibility(View.INVISIBLE);
        headerView.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * NONE hides the header, at once when hasMore is true and animated otherwise. PREPARE starts a
     * load only if the top row is still first visible, and otherwise stays in PREPARE. REFRESHING
     * keeps the spinner shown.
     */
    private void onPullReleased() {
        switch (refreshState) {
            case REFRESH_NONE: {
                if (hasMore) {
                    headerView.setPadding(0, -headerHeight, 0, 0);
                } else {
                    getHideHeaderAnimator(headerView.getPaddingTop()).start();
                }
            }
            break;
            case REFRESH_PREPARE: {
                if (getFirstVisiblePosition() == 0) {
                    headerProgressBar.setVisibility(View.VISIBLE);
                    headerTextView.setVisibility(View.INVISIBLE);
                    headerView.setPadding(0, 0, 0, 0);
                    requestRefresh();
                }
            }
            break;
            case REFRESH_REFRESHING: {
                headerProgressBar.setVisibility(View.VISIBLE);
                headerTextView.setVisibility(View.INVISIBLE);
                headerView.setPadding(0, 0, 0, 0);
            }
            break;
        }
    }

    /**
     * Each call resets the start to the current padding, so the 500 ms slide always ends at
     * -headerHeight.
     */
    private ValueAnimator getHideHeaderAnimator(int start) {
        if (hideHeaderAnimator == null) {
            hideHeaderAnimator = new ValueAnimator();
            hideHeaderAnimator.setTarget(headerView);
            hideHeaderAnimator.setDuration(500);
            hideHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int paddingTop = (Integer) animation.getAnimatedValue();
                    headerView.setPadding(0, paddingTop, 0, 0);
                }
            });
        }
        hideHeaderAnimator.setIntValues(start, -headerHeight);
        return hideHeaderAnimator;
    }

    class UiHandler extends Handler {
        /**
         * MESSAGE_COLOR and a replacing data message both go through handleDataObject.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DATA: {
                    handleDataMessage(msg);
                }
                break;
                case MESSAGE_COLOR: {
                    handleDataObject(msg.obj);
                }
                break;
            }
            super.handleMessage(msg);
        }

        /**
         * Cases fall through on purpose: a foreground update first changes the list and then runs
         * the matching background case to notify the callback.
         */
        private void handleDataMessage(Message msg) {
            switch (msg.arg1) {
                case REQUEST_MINUTE: {
                    // After replacing the list, the jump to the last row is delayed 50 ms. The
                    // position adds the header count because the header view holds position 0.
                    handleDataObject(msg.obj);
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.getCount() > 0) {
                                int last = adapter.getCount() - 1 + getHeaderViewsCount();
                                setSelection(last);
                            }
                        }
                    }, 50);
                }
                // 继续通知回调
                case REQUEST_MINUTE_BACKGROUND: {
                    // The callback gets new lists from CJMXData's constructor, so changes to the
                    // adapter's lists do not change them; the row maps themselves are shared.
                    if (callback != null && msg.obj instanceof CJMXData) {
                        CJMXData data = (CJMXData) msg.obj;
                        CJMXData sendData = new CJMXData(data.rows, data.rowColors);
                        callback.onSingleData(sendData);
                    }
                    break;
                }
                // The near-bottom check counts the header view. For example, a count of 100 with
                // position 90 last visible differs by 10, which is within 14.
                case REQUEST_MINUTE_NO_PUSH: {
                    // 在手动滚动时，数据不能到底部自动滚动
                    adapter.addData(ROW_DATA, msg.obj);
                    boolean isBottomItemVisible = Math.abs(getCount() - getLastVisiblePosition()) <= DEFAULT_VISIABLE_COUNT;

                    // With auto-scroll off, a last drag that pulled the content down keeps it off.
                    // A drag the other way re-enables it only when near the bottom. After a touch
                    // with no large move (DIRECTION_DEFAULT) nothing changes.
                    if (autoScrollToBottom) {
                        handleReceivedRows(msg.arg2);
                    } else {
                        // pull事件的方向会影响autoScrollToBottom
                        if (pullDirection == DIRECTION_UP) {
                            autoScrollToBottom = false;
                        } else if (pullDirection == DIRECTION_DOWN && isBottomItemVisible) {
                            autoScrollToBottom = true;
                        }
                        if (autoScrollToBottom) {
                            handleReceivedRows(msg.arg2);
                        }
                    }
                }
                // 继续通知回调
                case REQUEST_MINUTE_NO_PUSH_BACKGROUND:
                    if (callback != null && msg.obj instanceof CJMXData) {
                        CJMXData data = (CJMXData) msg.obj;
                        CJMXData sendData = new CJMXData(data.rows, data.rowColors);
                        callback.onDataChanged(sendData, msg.arg2, FRAME_DATA);
                    }
                    break;
                case REQUEST_REFRESH: {
                    // Older rows go on top, and the selection moves to the last prepended row. For
                    // example, 29 new rows under one header gives position 29, so the view stays
                    // near where the old first row was.
                    adapter.addData(FRAME_DATA, msg.obj);
                    setSelection(msg.arg2 - 1 + getHeaderViewsCount());
                    resetHeaderPadding();
                    break;
                }
            }
        }

        /**
         * Anything other than a CJMXData with both lists set clears the adapter.
         */
        private void handleDataObject(Object obj) {
            if (obj instanceof CJMXData) {
                CJMXData data = (CJMXData) obj;
                List<Map<String, String>> rows = data.rows;
                List<Map<String, Integer>> rowColor = data.rowColors;
                if (rows != null && rowColor != null) {
                    adapter.replaceData(rows, rowColor);
                    return;
                }
            }
            adapter.replaceData(null, null);
        }

        /**
         * If the last row is not yet the last visible one it smooth-scrolls there with the scroll
         * bar hidden (a touch scroll turns it back on); otherwise it jumps directly.
         */
        private void handleReceivedRows(int receiveRows) {
            AppLog.logInfo(TAG, "cjmx data receive rows:" + receiveRows);
            pendingSelection = -1;
            int last = adapter.getCount() - 1;
            last += getHeaderViewsCount();
            int lastVisable = getLastVisiblePosition();
            if (last != lastVisable) {
                setVerticalScrollBarEnabled(false);
                smoothScrollToPosition(last);
            } else {
                setSelection(last);// 当数据是一边接受一边更新是，滚动到底部
            }
        }
    }

    /**
     * Holds parallel value and color lists that every mutator changes together, so index i of both
     * describes the same row; getRows and getRowColors hand out the live lists.
     */
    class RowAdapter extends BaseAdapter {
        /**
         * Three placeholder cells for positions without data; the color array is shared and
         * rewritten by getColorArray.
         */
        private final String[] placeHolderCells = new String[]{"--", "--", "--"};
        private final int[] placeHolderColors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE};
        private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        private final List<Map<String, Integer>> rowColors = new ArrayList<Map<String, Integer>>();

        public List<Map<String, String>> getRows() {
            return rows;
        }

        public List<Map<String, Integer>> getRowColors() {
            return rowColors;
        }

        private void replaceData(List<Map<String, String>> rows, List<Map<String, Integer>> rowColorData) {
            this.rows.clear();
            this.rowColors.clear();
            if (rows != null && rowColorData != null) {
                rowColors.addAll(rowColorData);
                this.rows.addAll(rows);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Does nothing unless both lists are present. FRAME_DATA inserts at index 0 and ROW_DATA
         * appends.
         */
        private void addData(int type, Object obj) {
            if (obj instanceof CJMXData) {
                CJMXData data = (CJMXData) obj;
                List<Map<String, String>> addRow = data.rows;
                List<Map<String, Integer>> addColor = data.rowColors;
                if (addRow != null && addColor != null) {
                    switch (type) {
                        case FRAME_DATA: {
                            rows.addAll(FRAME_DATA, addRow);// 加载的数据放到顶部
                            rowColors.addAll(FRAME_DATA, addColor);
                        }
                        break;
                        case ROW_DATA: {
                            rows.addAll(addRow);
                            rowColors.addAll(addColor);
                        }
                        break;
                    }
                    this.notifyDataSetChanged();
                }
            }
        }

        public int getCount() {
            return rows.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Market decides the row view type, and a recycled view is kept only when it is of that
         * type. A row shows every field code except the last one. A row with a null map gets null
         * text and colors, which the Qh view then skips. Out-of-range positions show the
         * placeholders in the theme text color, and the Qh view receives its own copy of the
         * colors.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (MarketTypeUtils.isFundA(stockInfo.getMarket())) {
                if (!(convertView instanceof QhCJMXTextView)) {
                    convertView = new QhCJMXTextView(getContext());
                }
            } else {
                if (!(convertView instanceof CJMXTextView)) {
                    convertView = new CJMXTextView(getContext());
                }
            }
            String[] itemText = null;
            int[] itemColor = null;
            if (position < rows.size() && position < rowColors.size()) {
                Map<String, String> map = rows.get(position);
                Map<String, Integer> colorMap = rowColors.get(position);
                if (map == null || colorMap == null) {
                    itemText = null;
                } else {
                    int count = QuoteListUtils.fieldCodes.length - 1;
                    itemText = new String[count];
                    itemColor = new int[count];
                    for (int i = 0; i < count; i++) {
                        fillCell(map, colorMap, itemText, itemColor, i);
                    }
                }
            } else {
                itemText = placeHolderCells;
                itemColor = getColorArray(ThemeManager.getColor(
                        getContext(), R.color.theme_text_222222_dddddd));
            }
            if (convertView instanceof CJMXTextView) {
                CJMXTextView textValue = (CJMXTextView) convertView;
                textValue.setValueAndDraw(itemText, itemColor);
            }
            if (convertView instanceof QhCJMXTextView && itemColor != null) {
                QhCJMXTextView qhTextValue = (QhCJMXTextView) convertView;
                int[] color = new int[itemColor.length];
                System.arraycopy(itemColor, 0, color, 0, itemColor.length);
                qhTextValue.setValueAndDraw(itemText, color);
            }
            return convertView;
        }

        /**
         * An empty value shows "--"; a missing color falls back to black, and any other color is
         * passed through getTransformedColor for the context.
         */
        private void fillCell(Map<String, String> map, Map<String, Integer> colorMap, String[] itemText, int[] itemColor, int i) {
            String valueTime = map.get(String.valueOf(QuoteListUtils.fieldCodes[i]));
            itemText[i] = TextUtils.isEmpty(valueTime) ? "--" : valueTime;
            Integer color = colorMap.get(String.valueOf(QuoteListUtils.fieldCodes[i]));
            if (color != null) {
                itemColor[i] = HexinUtils.getTransformedColor(color,
                        getContext());
            } else {
                // 默认设置黑色
                itemColor[i] = Color.BLACK;
            }
        }

        /**
         * Rewrites the shared array only when the color changes, so callers always get the same
         * array.
         */
        private int[] getColorArray(int defaultColor) {
            if (placeHolderColors[0] != defaultColor) {
                placeHolderColors[0] = defaultColor;
                placeHolderColors[1] = defaultColor;
                placeHolderColors[2] = defaultColor;
            }
            return placeHolderColors;
        }
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    @Override
    public void setmCurLandFrameid(int landFrameid) {
        this.landFrameId = landFrameid;
    }

    /**
     * A null callback is ignored and any earlier one stays. When an adapter exists the callback
     * gets new lists copied from its rows and colors; otherwise it gets nulls.
     */
    public void subscribeForwarder(Callback callback) {
        if (callback == null) {
            return;
        }

        this.callback = callback;

        List<Map<String, String>> rows = null;
        List<Map<String, Integer>> rowColors = null;

        boolean hasData = adapter != null && (adapter.getCount() > 0 || adapter.getRowColors() != null);
        if (hasData) {
            rows = new ArrayList<Map<String, String>>(adapter.getRows());
            rowColors = new ArrayList<Map<String, Integer>>(adapter.getRowColors());
        }

        this.callback.onSubscribed(rows, rowColors);
    }

    public void unsubscribeForwarder() {
        this.callback = null;
    }

    @Override
    public void smoothScrollToPositionFromTop(int position, int offset, int duration) {
        super.smoothScrollToPositionFromTop(position, offset, duration);
    }

    public int OnNotifyProcess(String content) {
        return 0;
    }

    /**
     * Setters ignore null, leaving the field null when built with null, and otherwise refill the
     * list they own; the row maps are shared, not copied.
     */
    public class CJMXData {
        public List<Map<String, String>> rows;
        public List<Map<String, Integer>> rowColors;

        public CJMXData(List<Map<String, String>> rows,
                        List<Map<String, Integer>> rowColors) {
            setRows(rows);
            setRowColors(rowColors);
        }

        public void setRows(List<Map<String, String>> rows) {
            if (rows == null)
                return;

            if (this.rows == null) {
                this.rows = new ArrayList<Map<String, String>>();
            } else {
                this.rows.clear();
            }
            this.rows.addAll(rows);
        }

        public void setRowColors(List<Map<String, Integer>> rowColors) {
            if (rowColors == null)
                return;

            if (this.rowColors == null) {
                this.rowColors = new ArrayList<Map<String, Integer>>();
            } else {
                this.rowColors.clear();
            }
            this.rowColors.addAll(rowColors);
        }
    }
}
