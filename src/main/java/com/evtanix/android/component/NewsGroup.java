package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.ExtDataTable;
import unnamed.NewsListProcessor;
import unnamed.NewsStruct;
import unnamed.StringArrayDataTable;

/**
 * A paged news list (a news column, the scrolling news, the self-stock news). It requests its
 * URL on the first foreground, shows page 1 and loads the next page when the list is scrolled to
 * its end. The answer is a news page as NewsListProcessor reads it: "total", "pages",
 * "currentPage" and the columns "seq", "title", "ctime", "source", "url".
 */
public abstract class NewsGroup extends NewsBase implements AbsListView.OnScrollListener, ComponentLifecycle {

    /** Shown below the list while more pages can be loaded. */
    protected View footerView;
    /** The items loaded so far, newest first. */
    protected ArrayList<NewsItem> pendingStatus = new ArrayList<NewsItem>();
    /** The items read from the cache, shown until the first answer arrives. */
    protected List<NewsItem> firstVisiblePosition;
    /** The items of the first page, and those of the pages loaded after it. */
    protected List<NewsItem> headItems;
    protected List<NewsItem> tailItems;
    protected NewsDataSource dataSource;
    /** The list's adapter when the subclass keeps the default one. */
    protected NewsAdapter statusHandler;

    protected int currentPage;
    protected int currentRequestCount;
    protected int itemCount;
    protected int loadedPageCount;
    protected int totalCount;
    protected int totalPages;
    /** True until the cached list has been read once. */
    protected boolean cacheLoaded = true;
    /** True while the list still has to be requested on the next foreground. */
    protected boolean needsRequest = true;
    protected boolean refreshing;
    protected boolean firstLoad;
    /** Set once an item of the list has been opened. */
    protected boolean clicked;
    /** The title of the column this list shows, when a column list opened it. */
    protected String customTitle;
    protected long lastRequestTime;

    public NewsGroup(Context context) {
        super(context);
        initView(context, null);
    }

    public NewsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NewsGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Sets the list up: the default adapter, the loading footer, and this view as its own scroll
     * listener.
     */
    protected void initView(Context context, AttributeSet attrs) {
        statusHandler = new NewsAdapter();
        dataSource = statusHandler;
        footerView = inflate(context, R.layout.view_pull_progressbar, null);
        addFooterView(footerView);
        setAdapter(statusHandler);
        super.setOnScrollListener(this);
    }

    @Override
    protected String getClassName() {
        return "NewsGroup";
    }

    /** The self-stock codes the list's URL is filled with; none here. */
    protected String getSelfStockCodeStr() {
        return null;
    }

    /** Requests url with this list's parser. */
    protected void requestNews(String url) {
        if (url == null) {
            return;
        }
        if (dataLoader == null) {
            dataLoader = new NewsListProcessor();
        }
        lastRequestTime = new Date().getTime();
        requestData(url, dataLoader, true);
    }

    /** Drops the loaded items and requests the first page again. */
    public void reloadNews() {
        pendingStatus.clear();
        itemCount = 0;
        currentPage = 0;
        loadedPageCount = 0;
        if (footerView != null && getFooterViewsCount() == 0) {
            addFooterView(footerView);
        }
        requestNews(newsUrl);
    }

    @Override
    protected void parseStruct(ExtDataTable table) {
        if (!(table instanceof StringArrayDataTable)) {
            return;
        }
        StringArrayDataTable data = (StringArrayDataTable) table;
        totalCount = parseInt(data.getValue("total"));
        totalPages = parseInt(data.getValue("pages"));
        currentPage = parseInt(data.getValue("currentPage"));
        List<NewsItem> items = toItems(data);
        currentRequestCount = items.size();
        synchronized (pendingStatus) {
            if (currentPage <= 1) {
                pendingStatus.clear();
                loadedPageCount = 0;
                headItems = new ArrayList<NewsItem>(items);
                tailItems = new ArrayList<NewsItem>();
            } else {
                if (tailItems == null) {
                    tailItems = new ArrayList<NewsItem>();
                }
                tailItems.addAll(items);
            }
            pendingStatus.addAll(items);
        }
        loadedPageCount += 1;
    }

    @Override
    protected void onStructLoaded(ExtDataTable table) {
        if (table instanceof StringArrayDataTable) {
            firstVisiblePosition = toItems((StringArrayDataTable) table);
        }
    }

    private List<NewsItem> toItems(StringArrayDataTable data) {
        List<NewsItem> items = new ArrayList<NewsItem>();
        String[] seqs = data.getArray("seq");
        String[] titles = data.getArray("title");
        String[] times = data.getArray("ctime");
        String[] sources = data.getArray("source");
        String[] urls = data.getArray("url");
        int count = data.getItemCount();
        for (int i = 0; i < count; i++) {
            NewsItem item = new NewsItem();
            item.setSeq(at(seqs, i));
            item.setTitle(at(titles, i));
            item.setTime(at(times, i));
            item.setSource(at(sources, i));
            item.setUrl(at(urls, i));
            item.setPage(currentPage);
            items.add(item);
        }
        return items;
    }

    private static String at(String[] column, int i) {
        return column != null && i < column.length ? column[i] : "";
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void setStatus(int status) {
        super.setStatus(status);
        if (status == 2 || status == LOAD_CACHE_SUCCESS) {
            post(new Runnable() {
                @Override
                public void run() {
                    showItems();
                }
            });
        }
    }

    @Override
    protected void onRequestStatus(int type) {
        super.onRequestStatus(type);
        if (type == LOAD_CACHE_SUCCESS) {
            post(new Runnable() {
                @Override
                public void run() {
                    showItems();
                }
            });
        }
    }

    /** Hands the loaded items (or, before the first answer, the cached ones) to the list. */
    protected void showItems() {
        List<NewsItem> items;
        synchronized (pendingStatus) {
            items = new ArrayList<NewsItem>(pendingStatus.isEmpty() && firstVisiblePosition != null
                    ? firstVisiblePosition : pendingStatus);
        }
        itemCount = items.size();
        if (dataSource != null) {
            dataSource.setData(items);
        }
        if (footerView != null && currentPage > 0 && currentPage >= totalPages && getFooterViewsCount() > 0) {
            removeFooterView(footerView);
        }
        refreshing = false;
    }

    /** The URL of page of this list: the page parameter of its URL set to page. */
    protected String getPageUrl(int page) {
        if (newsUrl == null) {
            return null;
        }
        Matcher current = Pattern.compile("([?&])page=\\d*").matcher(newsUrl);
        if (current.find()) {
            return current.replaceFirst("$1page=" + page);
        }
        return newsUrl + (newsUrl.contains("?") ? "&" : "?") + "page=" + page;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** Loads the next page when the list comes to rest at its end. */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
                && currentPage > 0 && currentPage < totalPages && !isRequesting()) {
            requestNews(getPageUrl(currentPage + 1));
        }
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onForeground() {
        if (needsRequest) {
            needsRequest = false;
            requestNews(newsUrl);
        } else {
            showItems();
        }
    }

    @Override
    public void onBackground() {
        if (isRequesting()) {
            cancelRequest();
            needsRequest = true;
        }
    }

    @Override
    public void onActivity() {
    }

    /** A news column opened from the column list gives this list its URL. */
    @Override
    public void parseRuntimeParam(ActionArgs args) {
        Object payload = args == null ? null : args.getPayload();
        if (payload instanceof NewsColumn.ColumnItem) {
            customTitle = ((NewsColumn.ColumnItem) payload).getTitle();
            newsUrl = ((NewsColumn.ColumnItem) payload).getUrl();
            formattedUrl = newsUrl;
            pendingStatus.clear();
            needsRequest = true;
        }
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onRemove() {
        cancelRequest();
        if (dataManager != null) {
            dataManager.release();
        }
    }

    /** The default adapter: one row a news item with its title and its time and source. */
    protected class NewsAdapter extends BaseAdapter implements NewsDataSource {
        private List<NewsItem> items = new ArrayList<NewsItem>();

        public void setItems(List<NewsItem> newItems) {
            items = newItems == null ? new ArrayList<NewsItem>() : new ArrayList<NewsItem>(newItems);
        }

        @Override
        public void setData(List<NewsItem> newItems) {
            setItems(newItems);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            setData(null);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NewsItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            NewsItem item = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
            String source = item.getSource();
            ((TextView) view.findViewById(android.R.id.text2)).setText(
                    item.getTimeText() + (source == null || source.length() == 0 ? "" : "  " + source));
            view.setAlpha(item.isRead() ? 0.6f : 1f);
            return view;
        }
    }
}
