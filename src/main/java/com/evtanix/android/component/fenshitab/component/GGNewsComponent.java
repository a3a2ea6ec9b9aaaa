/*
 * Shows a paged list of news for one stock and handles taps on items and their tags.
 * parseRuntimeParam stores the stock and builds urlBuilder. onForeground then clears the list,
 * replays a cached page-one file on a pool thread and requests page one from the network, while
 * requestData fetches later pages. Both paths go through handleResponse, which turns table rows
 * into NewsItem objects and hands them to uiHandler, so newsItems, the adapter's copy and the page
 * counters are changed on the handler's thread. requestedKey records which stock was last
 * requested, which lets onForeground skip reloading when that stock's list is already shown.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.ExpandListView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PageTransitionEvent;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;
import unnamed.ClientHtmlJump;
import unnamed.CbasJumpPageModel;
import unnamed.ComponentLifecycle;
import unnamed.ExtDataTable;
import unnamed.NewsUrlFactory;
import unnamed.NumberUtils;
import unnamed.PendingAction;
import unnamed.QuoteRecord;
import unnamed.ResourceUrlManager;
import unnamed.RuntimeModeUtil;
import unnamed.StockAction;
import unnamed.StringArrayDataTable;
import unnamed.TextNumberUtils;
import unnamed.ThreadPool;
import unnamed.ToastUtils;
import unnamed.VersionControl;

/**
 * Filling the list takes two steps: messages 2 and 3 add rows to newsItems, and message 0 copies
 * newsItems into adapter2 for display. The class is also its own item click listener.
 */
public class GGNewsComponent extends NewsGroupBase implements ComponentLifecycle, ListBaseContent.OnItemClickListener{


    /**
     * First page number; addFootView resets currentPage to it, and onForeground builds the cache
     * file name from this page's URL.
     */
    public static final int DEFAULT_CURRENTPAGE = 1;
    public static final int DEFAULT_PAGES = 1;
    private String stockCode = "";
    /**
     * Stock code of the last list request, or empty when none is pending. onForeground compares it
     * with stockCode to decide whether to reload, and a toast message or addFootView clears it to
     * force the next reload.
     */
    private String requestedKey = "";
    private EQBasicStockInfo stockInfo;
    private NewsHandler uiHandler = new NewsHandler();
    /**
     * Rows gathered from responses on the handler thread; adapter2 keeps its own copy, which is
     * filled only on message 0.
     */
    private List<NewsItem> newsItems;
    private NewsListAdapter adapter2 = null;
    private NewsUrlFactory.NewsUrlBuilder urlBuilder;
    private String pageUrl = "";
    /**
     * Decides whether an incoming batch replaces newsItems or is appended; see message kinds 2 and
     * 3 in NewsHandler.
     */
    private boolean alternate = false;
    private int currentPage = DEFAULT_CURRENTPAGE;
    /**
     * Mode read once at construction; trackItemShow logs only for modes 28, 29 and 4.
     */
    private int channelId = RuntimeModeUtil.getMode();
    private String cacheDir; // 根据此变量决定文件缓存在哪里
    /**
     * Total page count from the last response; -1 means none was received, which makes requestData
     * stop at once unless isSourceIdAllowed forces it to 4.
     */
    private int pages = -1;

    /**
     * Created with no looper argument, so it runs on the thread that built the component; every
     * kind of message ends by redrawing the list and ending the loading state.
     */
    class NewsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Kind 0, sent on status 2, publishes newsItems to the adapter and works out
                // whether paging may go on. With isSourceIdAllowed the limit is fixed at 4 pages;
                // otherwise the server's pages value is used, e.g. pages 3 and currentPage 2 gives
                // true, and pages -1 always gives false.
                case 0:
                    adapter2.setItems(newsItems);
                    if (VersionControl.isSourceIdAllowed()) {
                        hasMoreData = (currentPage < 4);
                    } else {
                        hasMoreData = (currentPage < pages && pages != -1);

                    }
                    break;
                // Kind 1 shows msg.obj as a toast; clearing requestedKey makes the next
                // onForeground reload instead of reusing the list.
                case 1:
                    ToastUtils.showWithContextDurationGravity(getContext(), (String) msg.obj, 2000, 3);
                    requestedKey = "";
                    break;
                // Kinds 2 (network) and 3 (cache) carry rows from handleResponse. A batch clears
                // newsItems first when it is kind 3 while alternate is false, or kind 2 while
                // alternate is true, and each clear flips alternate. Trace from false: the cache
                // batch (3) clears and sets true, the network page-one batch (2) clears and sets
                // false, and a later page batch (2) is appended.
                case 2:
                case 3:
                    if (msg.obj instanceof ArrayList<?>) {
                        if ((alternate && (msg.what == 2)) || (!alternate && (msg.what == 3))) {
                            newsItems.clear();
                            alternate = !alternate;
                        }
                        List<NewsItem> list = (List<NewsItem>) msg.obj;
                        newsItems.addAll(list);
                    }
                    break;
                default:
                    break;
            }
            refreshAllItems();
            finishLoading();
        }
    }

    public GGNewsComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public GGNewsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public GGNewsComponent(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * Shared by all constructors: creates the list and adapter, attaches them, and makes sure the
     * cache folder under the app cache directory exists before any request or cache read uses it.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        newsItems = new ArrayList<NewsItem>();
        adapter2 = new NewsListAdapter();
        setAdapter(adapter2);
        setOnItemClickListener(this);
        cacheDir = context.getCacheDir() + File.separator + "ggNewsCache" + File.separator;
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Network responses arrive here and are marked as not from cache, so they become kind 2
     * messages.
     */
    @Override
    protected void updateStruct(ExtDataTable result) {
        handleResponse(result, false);
    }


    /**
     * Builds one NewsItem per row and posts them as kind 3 when read from the cache file, or kind
     * 2 otherwise. It may run on a pool thread from loadCache, so it changes shared state only
     * through uiHandler. Nothing is posted for a table of another type, before a stock is set, or
     * for a table with no rows or columns.
     */
    private void handleResponse(ExtDataTable result, boolean isFromCache) {
        if (!(result instanceof StringArrayDataTable)) {
            return;
        }
        if (stockInfo == null) {
            return;
        }
        StringArrayDataTable arrayResult = (StringArrayDataTable) result;
        String[] times = arrayResult.getColumnData("ctime");
        String[] titles = arrayResult.getColumnData("title");
        String[] url = arrayResult.getColumnData("url");
        String[] seq = arrayResult.getColumnData("seq");
        String[] source = arrayResult.getColumnData("source");
        String[] tags = arrayResult.getColumnData("tags");
        String[] isPdfs = arrayResult.getColumnData("isPdf");
        int rowcount = arrayResult.getRowCount();
        int columncount = arrayResult.getColumnCount();
        if ((rowcount <= 0) || (columncount <= 0)) {
            return;
        }
        // pages and currentPage are taken from the response only when present and within int
        // range; otherwise the previous values stay. They are set on uiHandler's thread.
        final String pagesString = arrayResult.getValue("pages");
        final String currentPageString = arrayResult.getValue("currentPage");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(pagesString) && TextNumberUtils.isInIntRange(pagesString)) {
                    pages = Integer.parseInt(pagesString);
                }
                if (!TextUtils.isEmpty(currentPageString) && TextNumberUtils.isInIntRange(currentPageString)) {
                    currentPage = Integer.parseInt(currentPageString);
                }
            }
        });
        // This local list shadows the newsItems field; it is handed to the handler as msg.obj and
        // is not read here again.
        List<NewsItem> newsItems = new ArrayList<NewsItem>(rowcount);
        for (int i = 0; i < rowcount; i++) {
            NewsItem item = new NewsItem();
            item.setTitle(titles[i]);
            // The url column may be absent or shorter than the row count, so missing urls become
            // null; the other columns are indexed directly.
            item.setUrl(url != null && url.length > i ? url[i] : null);
            item.setSeq(seq[i]);
            item.setSource(source[i]);
            // A seq made only of digits is looked up in the read-state store, where state 2 means
            // read; any other seq or any other state shows as unread.
            if (NumberUtils.isDigits(seq[i])) {
                int newsState = MiddlewareProxy.getNewsState(Integer.parseInt(item.getSeq()), null);
                if (newsState == 2) {
                    item.setRead(true);
                } else {
                    item.setRead(false);
                }
            } else {
                item.setRead(false);
            }
            item.setCtime(times[i]);
            item.setPdf(isPdfs[i]);
            // A tags string that is empty or not valid JSON yields null tags, and the row then
            // shows no tag buttons.
            item.setTags(item.parseTags(tags[i]));
            newsItems.add(item);
        }
        // Rows reach newsItems only through this message, so the field is changed on the handler's
        // thread.
        Message msg = new Message();
        msg.what = isFromCache ? 3 : 2;
        msg.obj = newsItems;
        uiHandler.sendMessage(msg);
    }

    /**
     * Taps before data arrives or outside the adapter's range are ignored. The row is marked read
     * at once so its title color changes on the next redraw. The read is recorded on a pool thread
     * and the tap is logged. The item is then opened through a StockAction carrying a QuoteRecord.
     */
    @Override
    public void onItemClick(View view, int index) {
        if (this.newsItems == null || this.newsItems.size() == 0 || this.adapter2 == null) {
            return;
        }
        if (index < 0 || index >= adapter2.getCount2()) {
            return;
        }
        final NewsItem item = adapter2.getItem2(index);
        item.setRead(true);
        final String code = item.getSeq();
        final String ctime = item.getCtime();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A new formatter is made for each task. A ctime not in this pattern, or a seq
                // that is not an int, throws and is only printed, so the read is not stored.
                SimpleDateFormat stringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Date date;
                try {
                    date = stringFormat.parse(ctime);
                    MiddlewareProxy.insertNewsReaded(Integer.parseInt(code), "FenshiGGNewsComponent",
                            date.getTime());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        trackItemShow(item, index); // 统计阅读量

        // The record carries the row's index as its type, the url in the stock-name slot and the
        // title in the remark slot.
        QuoteRecord record = new QuoteRecord();
        record.setType(index);
        record.setStockName(item.getUrl());
        record.setRemark(item.getTitle());
        record.setSelected(true);
        record.setLevel(1);
        PageTransitionEvent action = new StockAction(1, 2209);
        PendingAction pendingAction = new PendingAction(24, null);
        pendingAction.setValue(record);
        action.setData(pendingAction);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * Logs a tap with a 1-based position under a prefix chosen by channelId, e.g. mode 4 and index
     * 0 give fenshi_xinwen.1. Any other mode logs nothing.
     */
    private void trackItemShow(NewsItem newsItem, int itemIndex) {
        if (newsItem != null && itemIndex >= 0) {
            String webId = ClientHtmlJump.getWebIdOrDefault(null, String.valueOf(2209));
            CbasJumpPageModel model = new CbasJumpPageModel(webId, null, "qihuotong_c_" + newsItem.seq);
            String format = null;
            if (channelId == 28) {
                format = "fenshi_jiepan.%s";
            } else if (channelId == 29) {
                format = "fenshi_jingping.%s";
            } else if (channelId == 4) {
                format = "fenshi_xinwen.%s";
            }
            if (TextUtils.isEmpty(format)) {
                return;
            }
            BehaviorTracker.logRecordFlag(String.format(format, itemIndex + 1), model, false);
        }
    }

    @Override
    protected String getClassName() {
        return "FenshiGGNewsComponent";
    }

    /**
     * Drops queued messages and posted tasks, including a pending pages update or toast, so queued
     * list updates are discarded; a load in progress is ended.
     */
    @Override
    public void onBackground() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (isLoading()) {
            finishLoading();
        }
    }

    /**
     * Paging is re-enabled first. When the shown list already belongs to stockCode, it is only
     * redrawn. Otherwise the list and page counter are reset, and if urlBuilder exists the
     * pull-down indicator starts, the page-one cache file is replayed and page one is requested
     * under the same file name. Before any stock is set, stockCode and requestedKey are both
     * empty, but the empty adapter sends control down the reload branch, where a null urlBuilder
     * just ends loading.
     */
    @Override
    public void onForeground() {
        hasMoreData = true;
        if (stockCode != null && requestedKey != null ) {
            if (stockCode.equals(requestedKey) && (adapter2 == null || (adapter2 != null && adapter2.getCount2() > 0))) {
                refreshAllItems();
                finishLoading();
            } else {
                removeFootView();
                if (urlBuilder != null) {
                    startPullDownRefresh();
                    // The cache file name comes from the page-one URL, so loadCache and the
                    // request refer to the same file.
                    String fileName = HexinUtils.createFileName(urlBuilder.getUrl("" + DEFAULT_CURRENTPAGE), urlBuilder.fileExtension);
                    loadCache(fileName);
                    requestNewsList(stockCode, fileName);
                } else {
                    refreshAllItems();
                    finishLoading();
                }
            }
        } else {
            finishLoading();
        }
    }

    /**
     * Does nothing when no cache file exists. Otherwise the file is parsed on a pool thread with
     * the same data provider as network responses and fed through handleResponse as a cache batch.
     * Status 2 is then sent so the handler publishes the rows. Only a missing file is caught, and
     * the stream, once opened, is closed in finally.
     */
    private void loadCache(final String fileName) {
        final String cachePath = cacheDir + fileName;
        File file = new File(cachePath);
        if (!file.exists()) {
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(cachePath);
                    ExtDataTable result = urlBuilder.dataProvider.parse(stream);
                    if (result != null) {
                        handleResponse(result, true);
                        dispatchStatus(2);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }

    /**
     * Empties the collected rows, then resets the request key, page counter, handler queue and
     * adapter through addFootView.
     */
    private void removeFootView() {
        if (this.newsItems != null) {
            this.newsItems.clear();
        }
        addFootView();
    }

    /**
     * Leaves the component blank: pending messages are dropped, views are looked up again, every
     * list and counter is reset, and the now-empty list is redrawn.
     */
    @Override
    public void onRemove() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        findViews();
        removeFootView();
        addFootView();
        refreshAllItems();
    }

    /**
     * Clearing requestedKey makes the next onForeground reload, and resetting currentPage makes
     * the next request start from page one.
     */
    private void addFootView() {
        requestedKey = "";
        currentPage = DEFAULT_CURRENTPAGE;
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
        if (this.adapter2 != null) {
            this.adapter2.clear();
        }
    }

    /**
     * Skips empty codes, and does nothing before a stock has built urlBuilder. Setting
     * requestedKey here is what lets a later onForeground reuse the list for the same stock. The
     * page requested is currentPage, which onForeground resets to 1 just before calling this.
     */
    public void requestNewsList(String code, String cacheFileName) {
        if (code == null || "".equals(code) || urlBuilder == null) {
            return;
        }
        requestedKey = code;
        dataManager.request(urlBuilder.getUrl("" + currentPage), urlBuilder.dataProvider, cacheDir, cacheFileName,
                false);
    }

    /**
     * Turns load statuses into handler messages after the base class has handled them. Statuses 5
     * and 6 queue a timeout or no-network toast, replacing any toast still queued. Status 2 queues
     * one publish of newsItems, replacing any pending one. Statuses 4 and 7, and all others, add
     * nothing here.
     */
    @Override
    protected void dispatchStatus(int status) {
        super.dispatchStatus(status);
        if (status == 4 || status == 7) {
            // no feedback for these statuses
        } else if (status == 5) {
            String tip = getContext().getResources().getString(R.string.request_timeout_tip);
            uiHandler.removeMessages(1);
            Message msg = uiHandler.obtainMessage(1, tip);
            uiHandler.sendMessage(msg);
        } else if (status == 6) {
            String tip = getContext().getResources().getString(R.string.network_not_avaliable);
            uiHandler.removeMessages(1);
            Message msg = uiHandler.obtainMessage(1, tip);
            uiHandler.sendMessage(msg);
        } else if (status == 2) {
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onStatusChanged(int statusCode) {
        super.onStatusChanged(statusCode);
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {
    }

    public int OnNotifyProcess(String notify) {
        return 0;
    }

    /**
     * Only actions 1 and 21 carry a stock. The payload becomes the current stock and urlBuilder is
     * rebuilt, but no request is sent from here.
     */
    @Override
    public void parseRuntimeParam(ActionArgs args) {
        int id = args.getActionId();
        if (id == 1 || id == 21) {
            stockInfo = (EQBasicStockInfo) args.getPayload();
            stockCode = stockInfo.getCode();
            updateStock(stockInfo);
        }
    }

    @Override
    public void notifyTopViewMode(boolean isDarkMode) {
    }

    /**
     * A missing market is looked up from the stock code; if that also gives nothing, an empty
     * market id is passed on.
     */
    private void updateStock(EQBasicStockInfo info) {
        if (info == null) {
            return;
        }
        String stockMarket = info.getMarket();
        if (stockMarket == null || "".equals(stockMarket)) {
            stockMarket = MiddlewareProxy.getStockMarket(info.getCode());
        }
        createRequestParams((stockMarket == null ? "" : stockMarket), info);
    }

    /**
     * Replaces urlBuilder on each call, so later page requests use the new stock's URLs.
     */
    private void createRequestParams(String marketid, EQBasicStockInfo info) {
        NewsUrlFactory factory = new NewsUrlFactory();
        urlBuilder = factory.create(getContext(), marketid, info);
    }

    /**
     * Loads the next page, and currentPage stays raised even when no request is made. With
     * isSourceIdAllowed the page limit is forced to 4. E.g. with pages 3 and currentPage 3,
     * currentPage becomes 4, which exceeds 3, so paging stops without a request. While pages is
     * still -1, the first call stops at once.
     */
    @Override
    protected void requestData() {
        currentPage++;
        if (VersionControl.isSourceIdAllowed()) {
            pages = 4;
        }
        if (currentPage > pages) {
            hasMoreData = false;
            finishLoading();
            return;
        }
        pageUrl = urlBuilder.getUrl("" + currentPage);
        // A caret in the URL is replaced by its URL-encoded form before the request.
        if (pageUrl.contains("^")) {
            pageUrl = pageUrl.replace("^", URLEncoder.encode("^"));
        }
        requestData(pageUrl, urlBuilder.dataProvider);
    }



    /**
     * Holds its own copy of the rows, filled by setItems from message 0, so rows collected in
     * newsItems are not drawn until that message runs.
     */
    public class NewsListAdapter implements ListBaseContent.ItemAdapter {
        protected List<NewsItem> items;

        protected NewsListAdapter() {
        }

        /**
         * Copies the given rows instead of keeping the list, so later changes to newsItems do not
         * reach the adapter until the next call; the component is then redrawn.
         */
        public void setItems(List<NewsItem> items) {
            if (this.items == null) {
                this.items = new ArrayList<NewsItem>();
            }
            this.items.clear();
            this.items.addAll(items);
            GGNewsComponent.this.refreshAllItems();
        }

        public void clear() {
            if (this.items != null) {
                this.items.clear();
            }
        }

        @Override
        public int getCount2() {
            if (this.items == null) {
                return 0;
            }
            return this.items.size();
        }

        /**
         * Returns null for any index outside the copy; onItemClick checks the range first.
         */
        public NewsItem getItem2(int index) {
            if (this.items == null) {
                return null;
            }
            if (index < 0 || index >= this.items.size()) {
                return null;
            }
            return this.items.get(index);
        }

        /**
         * Reuses a recycled row when one is given, otherwise inflates titleResId; the row root
         * must be a RelativeLayout.
         */
        @Override
        public View getView2(int position, View view) {
            View retView = view;
            RelativeLayout contentView = null;
            if (view == null) {
                contentView = (RelativeLayout) View.inflate(getContext(), titleResId, null);
                retView = contentView;
            } else {
                contentView = (RelativeLayout) view;
            }

            NewsItem newsItem = this.items.get(position);
            final TextView txtTitle = (TextView) contentView.findViewById(R.id.view_newsgroup_item_title);
            txtTitle.setText(newsItem.getTitle().trim());
            final TextView txtTime = (TextView) contentView.findViewById(R.id.view_newsgroup_item_source);
            final TextView txtTime2 = (TextView) contentView.findViewById(R.id.view_newsgroup_item_source2);
            final TextView txtYanBao = (TextView) contentView.findViewById(R.id.view_newsgroup_item_yanbao);
            // Pdf flag 1 shows the report label and 0 or empty hides it; any other value leaves
            // the label as the recycled row had it.
            if (TextUtils.equals(newsItem.getPdf(), "1")) {
                txtYanBao.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(newsItem.getPdf(), "0") || TextUtils.isEmpty(newsItem.getPdf())) {
                txtYanBao.setVisibility(View.GONE);
            }
            int txtTitleColor = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
            int txtTimeColor = ThemeManager.getColor(getContext(), R.color.theme_text_888888_666666);
            txtTime.setText(getRefreshShowTime(newsItem.getCtime()));
            txtTime2.setText(newsItem.getSource());
            // Read rows give their title the same color as the time text.
            if (newsItem.isRead()) {
                txtTitle.setTextColor(txtTimeColor);
            } else {
                txtTitle.setTextColor(txtTitleColor);
            }
            ExpandListView tag_ll = (ExpandListView) contentView.findViewById(R.id.view_newsgroup_tag_ll);
            ArrayList<NewsTag> tag_values = newsItem.getTags();
            TagAdapter tadapter = (TagAdapter) tag_ll.getAdapter();
            // Tag layout params are rebuilt only when the row has tags and the tag adapter is new
            // or holds a different count, so a row whose tag count is unchanged keeps its params.
            if (tag_values != null && !tag_values.isEmpty() && (tadapter == null || tadapter.getCount() != tag_values.size())) {
                // On big screens, up to three tags sit at the right, bottom-aligned with the
                // report label; otherwise they go on their own line below the source text with
                // left and bottom margins.
                if (HexinUtils.isBigScreen() && tag_values.size() <= 3) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.view_newsgroup_item_yanbao);
                    tag_ll.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
                    layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.view_newsgroup_item_source);
                    tag_ll.setLayoutParams(layoutParams);
                }
            }
            // Each row view gets one TagAdapter, created on first use and given new tags when the
            // row is reused.
            if (tadapter == null) {
                tadapter = new TagAdapter();
                tadapter.setTags(tag_values);
                tag_ll.setOrientation(LinearLayout.HORIZONTAL);
                tag_ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                tag_ll.setAdapter(tadapter);
            } else {
                tadapter.setTags(tag_values);
            }
            return retView;
        }

    }

    /**
     * One news row. The string fields hold raw column values from the response table, and read is
     * set in handleResponse and set again on tap.
     */
    public static class NewsItem {
        public String seq;
        private String title;
        private String ctime;
        private boolean read;
        private String source;
        private String url;
        private String pdf;
        private ArrayList<NewsTag> tags;

        public String getPdf() {
            return pdf;
        }

        public void setPdf(String pdf) {
            this.pdf = pdf;
        }

        public ArrayList<NewsTag> getTags() {
            return tags;
        }

        public void setTags(ArrayList<NewsTag> tags) {
            this.tags = tags;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Parses a JSON array of objects into tags, reading seq, name and weight with optString so
         * a missing key gives an empty string; e.g. [{"name":"A"}] yields one tag named A. An
         * empty input or any JSON error returns null rather than a partial list.
         */
        public ArrayList<NewsTag> parseTags(String tagsStr) {
            if (TextUtils.isEmpty(tagsStr)) {
                return null;
            }
            ArrayList<NewsTag> tags = new ArrayList<NewsTag>();
            try {
                JSONArray jsonArray = new JSONArray(tagsStr);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject obj = jsonArray.getJSONObject(index);
                    NewsTag tag = new NewsTag();
                    tag.seq = obj.optString("seq");
                    tag.name = obj.optString("name");
                    tag.weight = obj.optString("weight");
                    tags.add(tag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return tags;
        }
    }

    /**
     * Only name is read back, as the tag button text.
     */
    public static class NewsTag {
        private String seq;
        private String name;
        private String weight;

        public String getName() {
            return name;
        }
    }

    /**
     * Backs the horizontal tag strip in a row; a null tag list counts as zero tags.
     */
    static class TagAdapter extends BaseAdapter {
        private ArrayList<NewsTag> tags;

        private TagAdapter() {
        }

        public void setTags(ArrayList<NewsTag> tags) {
            this.tags = tags;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }

        /**
         * Returns null for every position; getView reads from tags directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The tag layout's root is used directly as a TextView. A new click listener is set on
         * every bind so it captures this position and name.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View ret = convertView;
            if (ret == null) {
                ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fenshi_gg_newsgroup_tag, null);
            }
            TextView tag = (TextView) ret;
            final String name = tags.get(position).getName();
            tag.setText(name);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The log key uses a 1-based position; e.g. the first tag logs
                    // fenshi_zixun_biaoqian.1.
                    BehaviorTracker.logStockAction(1, "fenshi_zixun_biaoqian." + (position + 1), null,
                            false);
                    // The tag name is URL-encoded before it is put into the URL template.
                    String url = String.format(ResourceUrlManager.getInstance().getStringById(R.string.zixun_tag_url_pre), URLEncoder.encode(name));
                    // Opens the built URL with the hot-news tag title and code 2804.
                    ClientHtmlJump.openUrl(url, parent.getContext().getResources().getString(R.string.hot_news_tag_title), 2804);
                }
            });

            return ret;
        }
    }
}
