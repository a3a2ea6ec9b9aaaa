/*
 * A scrolling news list that loads paged news data through its base class, parses each page's
 * parallel string columns into NewsItem objects, and shows them through its own adapter.
 * parseStruct fills newsItems from each page, replacing it when page 1 arrives and appending
 * otherwise. onRequestStatus then posts numbered messages to a main-looper handler, which copies
 * newsItems into the adapter and shows or hides the paging footer. Scrolling to the footer
 * requests nextPageUrl. onForeground chooses between a first load, a full refresh after five
 * minutes, or re-reading read flags on a worker thread. Clicks mark an item read and dispatch a
 * page-jump action, and onRemove clears and nulls the handler, adapter and lists.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.evtanix.android.component.firstpage.HotNews;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.middleware.data.news.StuffTouTiaoAdsStruct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.ResourceUrlManager;
import unnamed.PushManager3;
import unnamed.DownloadListener2;
import unnamed.ComponentLifecycle;
import unnamed.ToastUtils;
import unnamed.StockAction;
import unnamed.PendingAction;
import unnamed.ActionArgs;
import unnamed.QuoteRecord;
import unnamed.NewsListProcessor;
import unnamed.ExtDataTable;
import unnamed.StringArrayDataTable;
import unnamed.ThreadPool;
import unnamed.AppLog;
import unnamed.ClientHtmlJump;
import unnamed.ColorUtils;
import unnamed.ImageLoader;

/**
 * The view registers itself as its own scroll and item-click listener in onAttributesParsed, and
 * receives foreground, background and removal calls through ComponentLifecycle.
 */
public class NewsTouTiao extends NewsBase implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ComponentLifecycle {
    /**
     * The last ad model passed to adsView by setFirstItem; it is replaced only when adsView
     * reports that the new model is a different ad.
     */
    private StuffTouTiaoAdsStruct.TouTiaoAdModel adModel;
    /**
     * Every use of adsView checks it for null first, and releaseAdView sets it back to null.
     */
    private NewsTouTiaoAdsView adsView;
    /**
     * The cache folder path built in onAttributesParsed, ending in a separator; cacheImages and
     * deleteExpiredImage both read it.
     */
    private String imageCacheDir;
    private SiteDownloadListener siteDownloadListener;
    /**
     * Taken from the "columnName" value of each page, and used as the group label in onItemClick
     * when groupType is 2.
     */
    protected String columnName;
    /**
     * The master list, filled by parseStruct across pages and cleared when page 1 arrives; the
     * adapter shows a separate copy that is refreshed by handler messages 3 and 5.
     */
    protected List<NewsItem> newsItems = new ArrayList();
    protected NewsAdapter newsAdapter;
    /**
     * File names of images that have no cached file yet. cacheImages adds them while holding a
     * lock on this list, and a finished download removes its name.
     */
    private CopyOnWriteArrayList<String> downloadingImages = new CopyOnWriteArrayList<>();
    /**
     * The row count of the most recently parsed page, not of all pages; a value of zero stops
     * message 5 from being posted and leaves the footer unchanged.
     */
    protected int totalCount;
    protected CopyOnWriteArrayList<String> requestedUrls = new CopyOnWriteArrayList<>();
    /**
     * Set from the "currentPage" value; every NewsItem parsed from that page is stamped with it.
     */
    protected int currentPage;
    /**
     * Set from the "pages" value and compared with pageCount in hasNextPage.
     */
    protected int totalPages;
    /**
     * Set from the "nextPage" value; a null or empty string means there is no further page.
     */
    protected String nextPageUrl;
    /**
     * The progress row at the bottom of the list. It is added during setup, removed by message 4
     * after a failure, and shown or hidden by message 5 depending on hasNextPage.
     */
    protected View footerView;
    /**
     * True from setup until the first updateData call. While set, it makes updateData scroll to
     * the top, and makes onForeground purge expired images and do a full load.
     */
    protected boolean firstLoad;
    /**
     * Set when status 2 arrives; once it is set, onRequestStatus ignores status 8.
     */
    protected boolean loadComplete = false;
    /**
     * Counts the pages parsed since the last page-1 response; for example, after pages 1 and 2 it
     * holds 2.
     */
    protected int pageCount = 0;
    /**
     * Set by failure statuses and by layout errors, so that the next onForeground reloads from
     * newsUrl instead of keeping the current list.
     */
    protected boolean loadFailed = false;
    /**
     * The time in epoch milliseconds of the last full load, which onForeground compares against a
     * five-minute window.
     */
    private long lastRefreshTime = 0;
    /**
     * Set by a click and cleared at the end of onForeground, so the first foreground after a click
     * only re-reads read flags instead of refreshing the list.
     */
    private boolean itemClicked = false;
    private List<RelativeLayout> adViewList = new ArrayList();
    private Handler handler = new MainHandler();
    /**
     * A suffix for load statistics, counting extra pages loaded since the last onForeground reset
     * it to zero.
     */
    private int loadStatIndex;
    /**
     * Read from attribute index 0 of the NewsGroup styleable, or -1 when absent; onItemClick uses
     * it to choose the read-state group label.
     */
    protected int groupType;
    private OnDataSetChangedListener dataSetListener;

    /**
     * Message code 1 redraws rows. The other codes are bare numbers: 2 is a full reload, 3 applies
     * refreshed read flags, 4 handles a failed load, 5 handles a loaded page, and 6 releases ad
     * views.
     */
    public static final int UPDATE_IMAGE = 1;

    /**
     * Bound to the main looper, so results posted from worker threads and request callbacks touch
     * views and adapter data only on the UI thread.
     */
    class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (Integer.valueOf(msg.what)) {
                case UPDATE_IMAGE:
                    if (newsAdapter != null)
                        newsAdapter.notifyDataSetChanged();
                    break;
                // Empties both the master list and the adapter's copy, stamps the refresh time,
                // and loads newsUrl again, so paging restarts from page 1.
                case 2:
                    if (newsAdapter != null) {
                        newsItems.clear();
                        newsAdapter.clearData();
                        lastRefreshTime = new Date().getTime();
                        loadUrl(newsUrl);
                    }

                    break;
                case 3:
                    // This redraws the field after refreshReadStates. The copy holds the same
                    // NewsItem objects with updated read flags, so the current list shows them
                    // without being replaced.
                    if (newsAdapter != null && newsItems != null)
                        newsAdapter.updateData(newsItems);
                    break;
                // After a failed load the spinner footer is dropped, and the adapter is notified
                // so the list redraws without it.
                case 4:
                    if (getFooterViewsCount() > 0) {
                        removeFooterView(footerView);
                    }
                    newsAdapter.notifyDataSetChanged();
                    break;
                // The footer stays only while more pages exist. For example, with totalPages 3,
                // pageCount 1 and a non-empty nextPageUrl it is added; on the last page it is
                // removed. The adapter then receives a fresh copy of newsItems.
                case 5:
                    if (newsAdapter != null) {
                        if (totalCount > 0) {
                            if (hasNextPage()) {
                                if (getFooterViewsCount() == 0) {
                                    addFooterView(footerView);
                                }
                            } else {
                                if (getFooterViewsCount() > 0) {
                                    removeFooterView(footerView);
                                }
                            }
                        }
                        newsAdapter.updateData(newsItems);
                    }
                    break;
                // Posted one minute after onBackground, and onForeground removes it, so ads are
                // released only after a full minute in the background.
                case 6:
                    releaseAdView();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reapplies the themed footer text colour; onForeground calls it so a theme change made while
     * hidden takes effect.
     */
    private void updateFooterTextColor() {
        if (footerView != null) {
            final TextView progressText = (TextView) footerView.findViewById(R.id.progress_text);
            progressText.setTextColor(ColorUtils.getColor(getContext(), R.color.theme_text_444444_888888));
        }
    }

    public static interface OnDataSetChangedListener {
        void onNotifyDataSetChanged();
    }

    /**
     * Download callbacks for cached images. Only the finish callback does work: it removes the
     * file name from the pending set and posts UPDATE_IMAGE, so the rows redraw on the main
     * thread.
     */
    public class SiteDownloadListener implements DownloadListener2 {
        NewsTouTiao owner;

        @Override
        public void onNotifyProgress(String downId, boolean canContinue,
                                     long curPros, long maxPros) {
        }

        @Override
        public void onNotifyfinish(EQSiteInfoBean eqsb) {
            final String fileName = eqsb.getFileName();
            if (owner.handler == null) {
                return;
            }
            owner.downloadingImages.remove(fileName);
            Message msg = new Message();
            msg.what = UPDATE_IMAGE;
            owner.handler.sendMessage(msg);
        }

        @Override
        public void onNotifyStoped(boolean canContinue) {
        }

        @Override
        public void onNotifyDownLoadError(int statusCode, EQSiteInfoBean eqsb) {

        }

    }

    /**
     * Keeps its own item list, separate from newsItems, so parsing that appends to newsItems does
     * not change what the list shows until updateData copies it over.
     */
    public class NewsAdapter extends BaseAdapter {
        private List<NewsItem> items;

        /**
         * Replaces the contents with a copy of the given list. On the first call it scrolls to the
         * top if any rows exist, and it clears firstLoad even when the list is empty.
         */
        public void updateData(List<NewsItem> newsItems) {
            if (items == null) {
                items = new ArrayList<NewsTouTiao.NewsItem>();
            }
            items.clear();
            items.addAll(newsItems);
            notifyDataSetChanged();
            if (firstLoad && getCount() > 0) {
                NewsTouTiao.this.setSelection(0);
            }
            if (firstLoad) {
                firstLoad = false;
            }
        }

        public void clearData() {
            if (items != null) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Every adapter refresh, including those made by updateData and clearData, is also
         * forwarded to the registered data-set listener.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (dataSetListener != null) {
                dataSetListener.onNotifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * Returns null while the adapter has never received data; positions index the adapter's
         * own list, which does not count the header or footer.
         */
        public NewsItem getItemAt(int position) {
            if (items == null)
                return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows reuse convertView, falling back to the base class's styleId layout. Every bound
         * field is reset for each row so a recycled view does not keep the previous item's spacer,
         * image or tags.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), styleId, null);
            }
            final NewsItem item = items.get(position);
            if (item == null)
                return convertView;
            TextView hotNewsTitle = (TextView) convertView.findViewById(R.id.hot_news_title);
            hotNewsTitle.setText(item.getTitle());
            TextView hotNewsTime = (TextView) convertView.findViewById(R.id.hot_news_time);
            hotNewsTime.setText(getTimeText(item));
            // Only the last row may show the bottom spacer, and only once no further page will be
            // loaded below it.
            if(position == getCount() - 1 ){
                View bottomSpace = convertView.findViewById(R.id.bottomSpace);
                if(bottomSpace != null ) {
                    bottomSpace.setVisibility(hasNextPage() ? View.GONE : View.VISIBLE);
                }
            } else {
                View bottomSpace = convertView.findViewById(R.id.bottomSpace);
                if (bottomSpace != null) {
                    bottomSpace.setVisibility(View.GONE);
                }
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.hot_news_image);
            // An empty image URL shows the bundled placeholder; otherwise ImageLoader loads the
            // URL into the view.
            if (TextUtils.isEmpty(item.getImageUrl())) {
                imageView.setImageResource(R.drawable.first_news_image);
            } else {
                ImageLoader.with(imageView.getContext()).setModel(item.getImageUrl()).into(imageView);
            }
            final LinearLayout tags = (LinearLayout) convertView.findViewById(R.id.news_tags);
            // Tags are rebuilt on every bind and capped at two, so an item with five tags shows
            // only its first two.
            if (item.tags != null && item.tags.size() > 0) {
                tags.setVisibility(View.VISIBLE);
                tags.removeAllViews();
                int tagSize = item.tags.size();
                if (item.tags.size() > 2) tagSize = 2;
                for (int i = 0; i < tagSize; i++) {
                    final NewsItem.NewsTag tagModel = item.tags.get(i);
                    TextView tagTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_newsgroup_tag, tags, false);
                    final String tagName = tagModel.name;
                    tagTv.setText(tagName);
                    final int tIndex = i;
                    tagTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag click logs its 1-based tag index, then opens the tag URL
                            // template filled with the tag name, targeting page 2804.
                            BehaviorTracker.logStockAction(1, "zixun_biaoqian." + (tIndex + 1), null, false);
                            String tagUrl = String.format(ResourceUrlManager.getInstance().getStringById(R.string.zixun_tag_url_pre), tagName);
                            String title = getResources().getString(R.string.hot_news_tag_title);
                            ClientHtmlJump.openUrl(tagUrl,title, 2804);
                        }
                    });
                    tags.addView(tagTv);
                }
            } else {
                tags.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Both conditions must hold; for example, with pageCount 2 and totalPages 2 it returns false
     * even when a next-page URL is present.
     */
    private boolean hasNextPage() {
        return pageCount < totalPages && getNextPageRequestUrl() != null;
    }

    public NewsTouTiao(Context context) {
        super(context);
    }

    public NewsTouTiao(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsTouTiao(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Sets up the view once its attributes are known. The header spacer and the footer are added
     * before setAdapter, which older platform versions require for list header and footer views.
     */
    @Override
    protected void onAttributesParsed(Context context, AttributeSet attrs){
        super.onAttributesParsed(context, attrs);
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.NewsGroup);
            groupType = a.getInt(0, -1);
            a.recycle();
        }
        imageCacheDir = context.getCacheDir() + File.separator + "newsimage" + File.separator;
        File dir = new File(imageCacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The adapter and footer are created here, so methods that use them depend on this call
        // having run.
        newsAdapter = new NewsAdapter();
        footerView = inflate(getContext(), R.layout.view_progressbar, null);
        TextView footerText = (TextView) footerView.findViewById(R.id.progress_text);
        footerText.setTextColor(getContext().getResources().getColor(R.color.theme_text_444444_888888));
        firstLoad = true;
        addFooterView(footerView);
        Space space = new Space(getContext());
        space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dimen_15dp)));
        addHeaderView(space);
        setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
        setOnScrollListener(this);
        setAdapter(newsAdapter);
    }

    /**
     * Runs on a worker thread and deletes every file in the image cache folder last modified more
     * than 86,400,000 ms (24 hours) before the current time.
     */
    public void deleteExpiredImage() {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long lastModified = new Date().getTime();
                long expiredTime = lastModified - 24 * 60 * 60 * 1000;
                File dir = new File(imageCacheDir);
                if (dir.exists()) {
                    File[] filelist = dir.listFiles();
                    for (int i = 0; i < filelist.length; i++) {
                        File currentFile = filelist[i];

                        long lm = currentFile.lastModified();
                        if (lm < expiredTime)
                            currentFile.delete();
                    }
                }
            }
        });
    }

    /**
     * Wraps an item's link and image in an ad model. An equal ad keeps the existing model object,
     * and adsView is notified either way.
     */
    private void setFirstItem(NewsItem firstItem) {
        if (firstItem != null) {
            StuffTouTiaoAdsStruct.TouTiaoAdModel newModel = new StuffTouTiaoAdsStruct.TouTiaoAdModel();
            newModel.setLinkUrl(firstItem.getUrl());
            newModel.setImageUrl(firstItem.imageUrl);
            if (adsView != null) {
                if (adModel == null || !adsView.isSameAd(adModel, newModel)) {
                    adModel = newModel;
                }
                adsView.notifyLoadFinished(adModel);
            }
        }
    }

    /**
     * Returns the text after the last slash, so "a/b/c.png" gives "c.png"; no slash gives null,
     * and a trailing slash gives an empty string.
     */
    private String getFileName(String urlString) {
        int begin = urlString.lastIndexOf("/");
        String fileName = null;
        if (begin != -1) {
            fileName = urlString.substring(begin + 1);
        }
        return fileName;
    }

    /**
     * The adapter taken from parent is the list's header/footer wrapper, so position 0 is the
     * spacer header; its item is null and the method returns early.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (newsItems == null || newsItems.size() == 0) {
            return;
        }
        if (position < 0) {
            return;
        }
        // Set before any checks that can return, so even a click that opens nothing stops the next
        // foreground from refreshing the list.
        itemClicked = true;
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        if (adapter != null && adapter.getCount() > position) {
            final NewsItem item = (NewsItem) adapter.getItem(position);
            if (item == null)
                return;
            reportItemShow(item, position);
            // Items with seq -1 are the ones parsed by this view: they are marked read, saved to
            // the read store and opened. Items with another seq are passed to the push manager,
            // except type 3.
            if (item.getType() == -1) {
                String newsGroupType = null;
                // Group type 1 and 0 map to fixed labels and 2 maps to the page's column name; any
                // other type leaves the label null, so no read state is stored.
                if (1 == groupType) {
                    newsGroupType = "自选股";
                } else if (groupType == 0) {
                    newsGroupType = "每日精选";
                } else if (2 == groupType) {
                    newsGroupType = columnName;
                }
                if (!item.isRead() && newsGroupType != null) {
                    // A news id that Long.parseLong cannot read throws here; the exception is
                    // caught so the navigation below still runs.
                    try {
                        TextView tv = (TextView) view.findViewById(R.id.view_newsgroup_item_title);
                        if (tv != null) {
                            item.setRead(true);
                            tv.setTypeface(Typeface.DEFAULT);
                            tv.setTextColor(0xff808080);
                            View bgView = view.findViewById(R.id.view_background);
                            bgView.setBackgroundColor(Color.TRANSPARENT);
                            MiddlewareProxy.insertNewsReaded(Long.parseLong(item.getNewsId()), newsGroupType, item.getDate() != null ? item.getDate().getTime() : 0L);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The record carries the click position, URL, news id, time, current page title,
                // group label and news title to the target page.
                QuoteRecord record = new QuoteRecord();
                record.setType(position);// 类别：点击位置
                record.setStockName(item.getUrl()); // 跳转url
                record.setMarketCode(item.getNewsId());// 设置newsid;
                record.setTimestamp(item.getDate() != null ? item.getDate().getTime() : 0L);//时间
                String structTitle = getStructTitle();
                record.setStockCode(structTitle); // 设置标题
                record.setVisible(true);
                record.setExtra(newsGroupType);
                record.setRemark(item.getTitle()); // 获取新闻标题。
                record.setSelected(false);
                record.setLevel(1);
                StockAction stockAction = null;
                // From page 2997 the item opens in a browser page (2804) with its URL; from any
                // other page it opens page 2704 with the record attached.
                if (MiddlewareProxy.getCurrentPageId() == 2997) {
                    stockAction = new StockAction(1, 2804);
                    PendingAction pendingAction = new PendingAction(19, BrowserEntity.create(structTitle, item.getUrl(), null, false, true));
                    stockAction.setPendingAction(pendingAction);
                } else {
                    stockAction = new StockAction(1, 2704);
                    PendingAction pendingAction = new PendingAction(24, null);
                    pendingAction.setValue(record);
                    stockAction.setPendingAction(pendingAction);
                }
                MiddlewareProxy.executorAction(stockAction);
            } else if (item.getType() != 3) {
                PushManager3.getInstance().doPushMessage(item.getSeq());
            }
        }
    }

    protected String getStructTitle() {
        String structTitle = null;
        if (MiddlewareProxy.getCurrentPage() != null && MiddlewareProxy.getCurrentPage().getPageStruct() != null) {
            structTitle = MiddlewareProxy.getCurrentPage().getPageStruct().getTitleText();
        }
        return structTitle;
    }

    /**
     * 打点记录：点击点item
     *
     * @param item     点击的新闻item
     * @param position 点击的新闻位置
     */
    protected void reportItemShow(NewsItem item, int position) {
        // Logs "<yyMMdd>.<position+1>", so an item dated with six digits D and clicked at position
        // 4 logs "D.5". Items without a date are not logged, and the page id 2704 passes through
        // getWebIdOrDefault.
        if (item == null || position < 0) return;
        String pageId = String.valueOf(2704);
        pageId = ClientHtmlJump.getWebIdOrDefault(null, pageId);
        CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(pageId, null, "qihuotong_c_" + item.getNewsId());

        String time = null;
        Date date = item.getDate();
        if (date != null) {
            time = new SimpleDateFormat("yyMMdd").format(date);
        }
        if (time != null) {
            BehaviorTracker.logRecord(time + "." + (position + 1), cbasJumpPageModel);
        }
    }

    /**
     * Reads one page of parallel columns. A page-1 response resets the list and the page counter;
     * every response appends its rows, increments pageCount and reports load statistics.
     */
    @Override
    protected void parseStruct(ExtDataTable struct) {
        if (struct instanceof StringArrayDataTable) {
            StringArrayDataTable dataTable = (StringArrayDataTable) struct;
            columnName = dataTable.getValue("columnName");
            String pageString = dataTable.getValue("pages");
            String currentPageString = dataTable.getValue("currentPage");
            // The "pages" and "currentPage" values must be integer strings, since Integer.parseInt
            // throws on null or non-numeric text.
            totalPages = Integer.parseInt(pageString);
            currentPage = Integer.parseInt(currentPageString);
            nextPageUrl = dataTable.getValue("nextPage");
            String seq[] = dataTable.getValues("seq");
            String title[] = dataTable.getValues("title");
            String ctime[] = dataTable.getValues("ctime");
            String source[] = dataTable.getValues("source");
            String url[] = dataTable.getValues("url");
            String imgurl[] = dataTable.getValues("imgurl");
            String commentnums[] = dataTable.getValues("commentnum");
            String likenums[] = dataTable.getValues("likenum");
            String[] tags = dataTable.getValues("tags");
            if (imgurl != null) {
                cacheImages(imgurl);
            }
            totalCount = dataTable.getItemCount();
            if (currentPage == 1) {
                // 只有请求第一页的情况下才清空已有数据
                if (newsItems.size() != 0) {
                    newsItems.clear();
                }
                // Resetting the counter here means a page-1 response always ends with pageCount 1
                // after the increment below.
                pageCount = 0;
            }
            parseNewsItems(dataTable.getItemCount(), seq, title, ctime, source, url, imgurl, commentnums, likenums, tags, newsItems);
            pageCount++;
            reportLoadCount();
        }
    }

    /**
     * Builds one NewsItem per row index from the parallel arrays. An exception stops the remaining
     * rows, but rows already added stay in resultList.
     */
    protected void parseNewsItems(int itemCount, String[] seq, String[] title, String[] ctime, String[] source, String[] url, String[] imgurl, String[] commentnums, String[] likenums, String[] tags, List<NewsItem> resultList) {
        try {
            for (int i = 0; i < itemCount; i++) {
                NewsItem news = new NewsItem();
                // Rows with an empty URL, title or seq are skipped; a null value is not equal to
                // "" and so passes this check.
                if (!"".equals(url[i]) && !"".equals(title[i]) && !"".equals(seq[i])) {
                    news.setNewsId(seq[i]);
                    news.setTitle(title[i] != null ? title[i].trim() : title[i]);
                    news.setTimeText(ctime[i]);
                    news.setSource(source[i]);
                    news.setUrl(url[i]);
                    // Comment and like counts are used only when their column has exactly
                    // itemCount entries; otherwise each row gets an empty string.
                    news.setCommentCount(commentnums != null && commentnums.length == itemCount ? commentnums[i] : "");
                    news.setLikeCount(likenums != null && likenums.length == itemCount ? likenums[i] : "");
                    if (imgurl != null && i < imgurl.length) {
                        news.setImageUrl(imgurl[i]);
                        String filename = getFileName(imgurl[i]);
                        news.setFileName(filename);
                    }
                    news.setPage(currentPage);
                    // Stored state 0 marks the item unread and 2 marks it read; any other value
                    // leaves the default read flag.
                    int state = MiddlewareProxy.getNewsState(Long.parseLong(news.getNewsId()), null);
                    if (state == 0) {
                        news.setRead(false);
                    } else if (state == 2) {
                        news.setRead(true);
                    }
                    // Each tags cell is a JSON array of objects with name, weight and tagSeq;
                    // entries that are not objects are skipped.
                    if (tags != null && tags.length == itemCount) {
                        JSONArray jsonArray = new JSONArray(tags[i]);
                        int tagLength = jsonArray.length();
                        news.tags = new ArrayList<>(tagLength);
                        for (int j = 0; j < tagLength; j++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(j);
                            if (jsonObject != null) {
                                NewsItem.NewsTag tag = news.new NewsTag();
                                tag.name = jsonObject.optString("name");
                                tag.weight = jsonObject.optString("weight");
                                tag.seq = jsonObject.optString("tagSeq");
                                news.tags.add(tag);
                            }
                        }
                    }
                    // Duplicates are dropped by news id, so a row repeated on the next page is not
                    // listed twice.
                    addNewsIfAbsent(resultList, news);
                }

            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取下一页新闻数据的请求url
     *
     * @return 下一页url，没有时为null
     */
    private String getNextPageRequestUrl() {
        // An empty string counts as no next page; each call also logs the URL.
        if (nextPageUrl != null && !"".equals(nextPageUrl)) {
            AppLog.logInfo("NewsBase", "mNextPageUrl is " + nextPageUrl);
            return nextPageUrl;
        }
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * States 0, 1 and 2 are idle, touch-scroll and fling. For example, with 1 header, 10 rows and
     * a footer the count is 12 and dataCount 11, so seeing position 11 (the footer) loads the next
     * page. With the footer removed, dataCount is 11, the last row is position 10, and reaching it
     * shows the no-more-data toast.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case 0:
                if (!isRequesting()) {
                    int dataCount = (getAdapter() != null ? getAdapter().getCount() : 0) - getFooterViewsCount();
                    if (getLastVisiblePosition() >= dataCount) {
                        if (getNextPageRequestUrl() != null) {
                            loadUrl(getNextPageRequestUrl());
                        }
                    } else if (dataCount > 1 && getLastVisiblePosition() >= dataCount - 1 && !hasNextPage()) {
                        ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.zixun_no_more_data), 2000, 1);
                    }
                }
                break;
            case 1:
                break;
            // A fling only triggers a load when the footer comes into view; it never shows the
            // toast.
            case 2:
                if (!isRequesting()) {
                    int dataCount = (getAdapter() != null ? getAdapter().getCount() : 0) - getFooterViewsCount();
                    if (dataCount > 0 && getLastVisiblePosition() >= dataCount) {
                        if (getNextPageRequestUrl() != null) {
                            loadUrl(getNextPageRequestUrl());
                        }
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Pauses the ads, then schedules message 6 so ad views are released after 60,000 ms unless
     * onForeground cancels it first.
     */
    @Override
    public void onBackground() {
        if (adsView != null) {
            adsView.onBackground();
            adsView.removeTask();
        }
        if (handler != null)
            handler.sendEmptyMessageDelayed(6, 1 * 60 * 1000);
    }

    /**
     * With a URL set, a first or failed load reloads it in full; otherwise a refresh older than
     * 300,000 ms (five minutes) with no click triggers a full reload. In the remaining case only
     * read flags are re-read, for example after returning from a clicked article.
     */
    @Override
    public void onForeground() {
        updateFooterTextColor();
        if (handler != null) {
            handler.removeMessages(6);
        }
        if (adsView != null) {
            adsView.onForeground();
            adsView.iteratorviews(true);
        }
        if (firstLoad) {
            deleteExpiredImage();
        }
        if (newsUrl != null) {
            if (firstLoad || loadFailed) {
                if (MiddlewareProxy.getDebugMode()) {
                    newsUrl = "http://203.0.113.42:8080/newsapp/headline/head_zixun.xml";//test server
                }
                lastRefreshTime = new Date().getTime();
                loadUrl(newsUrl);
                loadFailed = false;
            } else {
                long current = new Date().getTime();
                if (!itemClicked && (current - lastRefreshTime) >= (5 * 60 * 1000)) {
                    refresh();
                } else {
                    if (newsAdapter != null && newsItems != null && newsItems.size() > 0) {
                        // The worker receives a copy of the list, so it iterates a list that
                        // parsing cannot grow, while still updating the same NewsItem objects.
                        List<NewsItem> items = new ArrayList<NewsItem>();
                        items.addAll(newsItems);
                        refreshReadStates(items);
                    }
                }
            }
        }
        itemClicked = false;
        // Resets the load-statistics suffix, so extra pages loaded in the next visit log from
        // "load.1" again.
        loadStatIndex = 0;
    }

    /**
     * On a worker thread, items with seq -1 read their stored news state and other items read
     * their push-message flag, where 1 means read and 0 unread. Message 3 then redraws the list on
     * the main thread.
     */
    private void refreshReadStates(final List<NewsItem> items) {
        ThreadPool.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    NewsItem news = items.get(i);
                    if (news.getType() != -1) {
                        int readStatus = PushManager3.getInstance().getPushMessage(news.getSeq()).getFlag();
                        if (readStatus == 1) {
                            news.setRead(true);
                        } else if (readStatus == 0) {
                            news.setRead(false);
                        }
                    } else {
                        try {
                            int state = MiddlewareProxy.getNewsState(Long.parseLong(news.getNewsId()), null);
                            if (state == 0) {
                                news.setRead(false);
                            } else if (state == 2) {
                                news.setRead(true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // The handler is copied into a local first because onRemove may set the field to
                // null while this runs.
                Handler h = handler;
                if (h != null) {
                    h.obtainMessage(3, items).sendToTarget();
                }
            }
        });
    }

    protected String getTimeText(NewsItem newsItem) {
        if (newsItem != null) {
            return HotNews.getTime(newsItem.getTimeText());
        }
        return null;
    }

    /**
     * Scans from the end of a copy of dest for a matching news id and appends only if none is
     * found; an item or list with a null id is ignored.
     */
    private void addNewsIfAbsent(List<NewsItem> dest, NewsItem news) {
        if (dest == null || news == null || news.getNewsId() == null) return;
        List<NewsItem> copy = new ArrayList<>();
        copy.addAll(dest);
        boolean exists = false;
        int size = copy.size();
        for (int i = size - 1; i >= 0; i--) {
            NewsItem other = copy.get(i);
            if (other != null && other.getNewsId() != null && other.getNewsId().equals(news.getNewsId())) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            dest.add(news);
        }
    }

    /**
     * On a worker thread, under a lock on downloadingImages, adds the file name of every non-empty
     * image URL with no file in the cache folder; a name already listed is added again.
     */
    protected void cacheImages(final String imgurl[]) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (downloadingImages) {
                    for (int i = 0; i < imgurl.length; i++) {
                        String urlString = imgurl[i];
                        if (urlString != null && !"".equals(urlString)) {
                            String filename = getFileName(urlString);
                            if (filename != null) {
                                File cacheFile = new File(imageCacheDir, filename);
                                if (!cacheFile.exists()) {
                                    downloadingImages.add(filename);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the data loader on first use, clears the record of requested URLs, and hands the URL
     * to the base class request.
     */
    protected void loadUrl(String url) {
        if (dataLoader == null) {
            dataLoader = new NewsListProcessor();
        }
        requestedUrls.clear();
        requestData(url, dataLoader);
    }

    /**
     * The first page is not counted; each later page adds one, so pages 2 and 3 log "load.1" and
     * "load.2".
     */
    protected void reportLoadCount() {
        if (pageCount == 1)
            return;
        loadStatIndex++;
        String count = "load." + loadStatIndex;
        BehaviorTracker.logPageNoInfo(count, true);
    }

    /**
     * Statuses 4, 5, 6 and 7 mark the load as failed, show an error toast and post message 4.
     * Status 2 posts message 5 only when the page had rows, and status 8 is ignored once a load
     * has completed.
     */
    @Override
    protected void onRequestStatus(int status) {
        AppLog.logDebug("KOP", "status" + status);
        super.onRequestStatus(status);
        if (handler == null) {
            return;
        }
        switch (status) {
            case 4:
            case 5:
                loadFailed = true;
                ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.data_request_error), 2000, 3);
                handler.obtainMessage(4).sendToTarget();
                break;
            case 6:
                loadFailed = true;
                ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.network_not_avaliable), 2000, 3);
                handler.obtainMessage(4).sendToTarget();
                break;
            case 7:
                loadFailed = true;
                ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.data_request_error), 2000, 3);
                handler.obtainMessage(4).sendToTarget();
                break;
            case 2:
                loadComplete = true;
                if (totalCount > 0) {
                    handler.obtainMessage(5).sendToTarget();
                }
                break;
            case 8:
                if (loadComplete) {
                    return;
                }
                if (totalCount > 0) {
                    handler.obtainMessage(8).sendToTarget();
                }
                break;
        }

    };

    /**
     * A pointer-down event with a negative index is consumed here and never reaches the list's own
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            final int index = event.getActionIndex();
            if (index < 0) {
                AppLog.logDebug("sendlog", "NewsTouTiao onTouchEvent index=" + index);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The list throws IllegalStateException during layout when its adapter data changed without a
     * notification; this is treated as a failed load, and the footer is removed.
     */
    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            loadFailed = true;
            handler.obtainMessage(4).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStructLoaded(ExtDataTable struct) {
    }

    /**
     * The reload runs through message 2, so it always happens on the main thread.
     */
    protected void refresh() {
        handler.obtainMessage(2).sendToTarget();
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * Releases and drops the ads view, then asks the bitmap cache to recycle bitmaps held by each
     * ad container.
     */
    private void releaseAdView() {
        if (adsView != null) {
            adsView.release();
            adsView = null;
        }
        for (int i = 0, size = adViewList == null ? 0 : adViewList.size(); i < size; i++) {
            BitmapCacheManager.getInstance().recycleBitmapByView(adViewList.get(i));
        }
    }

    /**
     * Sets the list to null, which is why onRemove checks it for null before calling this.
     */
    private void removeAdViews() {
        for (RelativeLayout layout : adViewList) {
            layout.removeAllViews();
        }
        adViewList.clear();
        adViewList = null;
    }

    /**
     * Cancels the pending request and purges expired images first, then clears and nulls the
     * lists, adapter and handler, dropping any queued messages such as a pending message 6.
     */
    @Override
    public void onRemove() {
        registerStatusListener();
        cancelRequest();
        deleteExpiredImage();
        releaseAdView();
        if(this.newsItems != null ){
            this.newsItems.clear();
            this.newsItems = null;
        }
        if(this.newsAdapter != null ){
            this.newsAdapter.clearData();
            this.newsAdapter = null;
        }
        if(this.handler != null ){
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null ;
        }
        if (adViewList != null) {
            removeAdViews();
        }
        siteDownloadListener = null;
        setOnNotifyDataSetChangedListener(null);
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    protected String getClassName() {
        return "NewsTouTiao";
    }

    /**
     * Action 19 carries a new news URL as its payload; refresh then clears the list and loads that
     * URL.
     */
    @Override
    public void parseRuntimeParam(ActionArgs argObject) {
        if (argObject.getActionId() == 19) {
            newsUrl = (String) argObject.getPayload();
            refresh();
        }
    }


    /**
     * An inner class, so each instance belongs to a view, and its tags are created with news.new
     * NewsTag().
     */
    public class NewsItem extends com.evtanix.android.component.NewsItem {
        private String imageUrl;
        private String fileName;
        private String commentCount;
        private String likeCount;

        List<NewsTag> tags;

        /**
         * Items built by this view keep seq -1. Other values are only checked by the click and
         * read-state paths.
         */
        private int seq = -1;

        protected NewsItem() {
        }

        public int getSeq() {
            return seq;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setCommentCount(String commentCount) {
            this.commentCount = commentCount;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

        /**
         * @return the imageUrl
         */
        public String getImageUrl() {
            return imageUrl;
        }
        /**
         * @param url
         */
        public void setImageUrl(String url) {
            imageUrl = url;
        }

        /**
         * Fields are private but are still set directly by parseNewsItems, because Java allows
         * access within the same top-level class.
         */
        class NewsTag {
            private String seq;
            private String name;
            private String weight;

            private NewsTag() {
            }

            @Override
            public String toString() {
                return "NewsTagModel{" +
                        "seq='" + seq + '\'' +
                        ", name='" + name + '\'' +
                        ", weight='" + weight + '\'' +
                        '}';
            }
        }

    }

    /**
     * Counts the adapter's own copy of the rows, not including the header or footer.
     */
    public int getNewsGroupAdapterCount() {
        return newsAdapter.getCount();
    }

    public void setOnNotifyDataSetChangedListener(OnDataSetChangedListener listener){
        dataSetListener = listener ;
    }

    /**
     * Always returns 0.
     */
    public int OnNotifyProcess(String arg0) {
        return 0;
    }

}
