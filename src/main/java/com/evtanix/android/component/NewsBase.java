/*
 * Base for news list views that fetch a feed through a LetterRequester and react to its progress.
 * Construction resolves the feed URL, row layout and cache folder from styled attributes in
 * parseAttributes, which then calls onAttributesParsed for subclasses. Requests go out through
 * requestData, requestDataWithMessage or requestWhenPullToFresh. The requester reports back
 * through changeInfoStatus, which posts the status to statusHandler so that the pull-to-refresh
 * control is toggled and onRequestStatus runs on the handler's thread. It also reports through
 * handleStruct, which hands parsed data to the abstract parseStruct. Cached data can also be
 * parsed from a file on a pool thread through loadInformationCache.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.PullToRefreshExpandableListView;
import com.evtanix.android.view.table.HexinAbsListView;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.AppLog;
import unnamed.ExtDataTable;
import unnamed.LetterRequester;
import unnamed.NewsStruct;
import unnamed.NumberUtils;
import unnamed.ResourceUrlManager;
import unnamed.ThreadPool;
import unnamed.ToastUtils;
import unnamed.VersionControl;

/**
 * Description: 资讯类基类
 */
public abstract class NewsBase extends HexinAbsListView implements LetterRequester.RequestListener2 {
    /**
     * Appended to numeric timestamps shorter than 11 digits to turn seconds into milliseconds, so
     * "1234567890" becomes "1234567890000".
     */
    public static final String TIME_FROM_LINUX_WIN = "000";

    /**
     * Resolved from the URL resource in parseAttributes. requestWhenPullToFresh re-reads it when
     * logging is enabled.
     */
    protected String newsUrl;
    protected NewsStruct dataLoader;

    protected LetterRequester dataManager;

    /**
     * Ends with a separator so loadInformationCache can append a bare file name. It stays null
     * when the constructor gets no context or attributes.
     */
    protected String cacheDir;

    protected String formattedUrl;

    protected PullToRefreshExpandableListView refreshList;
    /**
     * Last status applied by statusHandler; it is written only from handleMessage.
     */
    private int pendingStatus;

    public static final String TAG = "NewsBase";
    public static final int WHAT_STATUS_CHANGED = 0;

    /**
     * Passed to onRequestStatus directly from the cache loader thread, not through statusHandler.
     */
    public static final int LOAD_CACHE_SUCCESS = 8;// 加载缓存成功状态

    protected int styleId;

    private int firstVisiblePosition = -1;

    /**
     * Stays 0 until attributes are parsed and becomes -1 when the URL attribute is absent.
     * requestWhenPullToFresh checks it before re-reading the URL.
     */
    private int resourceId = 0;

    /**
     * Status 1 disables pull-to-refresh while a request runs, and statuses 2, 4, 5, 6 and 7 end
     * the refresh and enable it again.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_STATUS_CHANGED) {
                pendingStatus = msg.arg1;
                // onRequestStatus is called only inside this check, so a view with no refresh
                // control set never receives status callbacks.
                if (refreshList != null) {
                    if (1 == pendingStatus) {
                        refreshList.setPullToRefreshEnabled(false);
                    } else if (2 == pendingStatus || 4 == pendingStatus
                            || 7 == pendingStatus || 5 == pendingStatus
                            || 6 == pendingStatus) {
                        refreshList.onRefreshComplete();
                        refreshList.setPullToRefreshEnabled(true);
                    }
                    onRequestStatus(pendingStatus);
                }
            }
        }
    };

    public NewsBase(Context context) {
        this(context, null);
    }

    /**
     * The requester is created and this view is registered as its listener before parseAttributes,
     * so dataManager is already set when onAttributesParsed runs. The one-argument constructor
     * also comes through here.
     */
    public NewsBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataManager = new LetterRequester(context, getClassName());
        dataManager.setListener(this);
        parseAttributes(context, attrs);
    }

    public NewsBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This constructor parses attributes but creates no requester, so dataManager stays null
        // for views built this way.
        parseAttributes(context, attrs);
    }

    public int getStatus() {
        return dataManager.getState();
    }

    public boolean isRequesting() {
        return dataManager.isBusy();
    }

    private final void parseAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsBase);
            // Index 1 of the NewsBase styleable holds the URL string resource, and -1 marks it
            // absent.
            resourceId = a.getResourceId(1, -1);
            if (resourceId != -1) {
                newsUrl = getResources().getString(resourceId);
                // 如果是参考资讯拼接不同的地址
                if (VersionControl.isSourceIdAllowed()
                        && ResourceUrlManager.getStringByIdStatic(R.string.url_news_touzi_cankao).equals(newsUrl)) {
                    newsUrl = ResourceUrlManager.getStringByIdStatic(R.string.url_news_touzi_cankao_no_trade);
                } else {
                    newsUrl = HexinUtils.formatNewsUrl(newsUrl, null);
                }
                formattedUrl = newsUrl;
            }
            // Index 0 holds the layout resource; NewsColumn inflates its rows from it.
            styleId = a.getResourceId(0, 0);
            a.recycle();

            cacheDir = context.getCacheDir() + File.separator + "infomationCache" + File.separator;
        }

        // Called even when context or attributes are null, so subclass setup always runs once per
        // parse.
        onAttributesParsed(context, attrs);
    }

    /**
     * parseAttributes函数调用时的回调
     * 
     * @param context
     * @param attrs
     */
    protected void onAttributesParsed(Context context, AttributeSet attrs) {
    }

    protected void requestData(String url, NewsStruct loader) {
        requestData(url, loader, false);
    }

    protected void requestData(String url, NewsStruct loader, boolean addKey) {
        // The request time is stamped before sending so the refresh header can report it.
        if (refreshList instanceof NewsPullToRefreshComponent) {
            ((NewsPullToRefreshComponent) refreshList).setRequestTimeBefore(System.currentTimeMillis());
        }
        // The two-argument overload passes addKey as false. Only the pull-to-refresh path sends
        // true.
        dataManager.request(url, loader, null, null, addKey);
    }

    protected void requestDataWithMessage(String url, NewsStruct loader, String msg) {
        if (refreshList instanceof NewsPullToRefreshComponent) {
            ((NewsPullToRefreshComponent) refreshList).setRequestTimeBefore(System.currentTimeMillis());
        }
        dataManager.request(url, loader, msg);
    }

    /**
     * 请求地址为待填充的自选股列表地址时的回调
     */
    protected void onStockListRequest() {
    }

    /**
     * 下拉刷新时发起数据请求
     */
    public void requestWhenPullToFresh() {
        if (newsUrl != null) {
            // A URL with both "stock_mlist" and an unfilled "%s" is a watchlist template. The hook
            // runs first, and because newsUrl is protected it may fill the template. The same test
            // is then repeated, so the request goes ahead only if the URL was filled; otherwise
            // the header is reset and a toast ends the pull.
            if (newsUrl.indexOf("stock_mlist") != -1 && newsUrl.indexOf("%s") != -1) {
                onStockListRequest();
            }
            if (newsUrl.indexOf("stock_mlist") != -1 && newsUrl.indexOf("%s") != -1) {
                if (refreshList != null) {
                    refreshList.resetHeader();
                }
                ToastUtils.showWithContextDurationGravity(getContext(), "您未添加自选股", 2000, 3);
                return;
            }
            if (refreshList instanceof NewsPullToRefreshComponent) {
                ((NewsPullToRefreshComponent) refreshList).setRequestTimeBefore(System.currentTimeMillis());
            }
            // With logging on, the URL is re-read from its resource and formatted on every pull,
            // which skips the cankao swap done in parseAttributes.
            if (AppLog.isLogEnabled() && resourceId != -1) {
                newsUrl = getResources().getString(resourceId);
                newsUrl = HexinUtils.formatNewsUrl(newsUrl, null);
            }
            if (refreshList != null) {
                refreshList.hideNoDataView();
            }
            // With logging on, the request goes to getTestUrl, which resolves the same resource
            // through ResourceUrlManager instead of getResources.
            requestData(AppLog.isLogEnabled() ? getTestUrl() : newsUrl, dataLoader, true);
        }
    }

    private String getTestUrl() {
        String url = ResourceUrlManager.getStringByIdStatic(resourceId);
        return HexinUtils.formatNewsUrl(url, null);
    }

    /**
     * 取消正在进行的请求
     */
    protected void cancelRequest() {
        if (dataManager != null) {
            dataManager.cancel();
        }
    }

    /**
     * 为请求状态设置监听
     */
    protected void registerStatusListener() {
        if (dataManager != null) {
            dataManager.registerListener(this);
        }
    }

    protected abstract String getClassName();

    /**
     * 根据请求状态更改显示内容视图
     * 
     * @param type
     */
    protected void onRequestStatus(int type) {
    }

    @Override
    public final void changeInfoStatus(int type) {
        // Final so that subclasses react through setStatus or onRequestStatus rather than this
        // callback.
        setStatus(type);
    }

    /**
     * 处理请求返回的状态
     * 
     * @param interfaceStatus
     */
    protected void setStatus(int interfaceStatus) {
        // Each message carries its own status in arg1; pendingStatus is written only on the
        // handler's thread.
        statusHandler.sendMessage(statusHandler.obtainMessage(WHAT_STATUS_CHANGED, interfaceStatus, 0));
    }

    /**
     * 设置刷新组件
     * 
     * @param pullList
     */
    public void setPullToRefresh(PullToRefreshExpandableListView pullList) {
        refreshList = pullList;
    }

    /**
     * 对日期进行格式化
     * 
     * @param date
     * @return 当天时间返回00:00格式，否则返回00月00日格式
     */
    public String getRefreshShowTime(Date date) {
        // A null date yields an empty string.
        String time = "";
        if (date != null) {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());

            Calendar target = Calendar.getInstance();
            target.setTime(date);

            SimpleDateFormat sdf = new SimpleDateFormat();

            // A date on the current day of the current year formats as hour and minute, such as
            // "09:05". Any other day, including the same day in another year, formats as month and
            // day.
            if (target.get(Calendar.YEAR) != now.get(Calendar.YEAR) || target.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
                sdf.applyPattern("MM月dd日");
            } else {
                sdf.applyPattern("HH:mm");
            }

            time = sdf.format(date);
        }
        return time;
    }

    /**
     * 对note处理,使时间显示正确
     * 
     * @param note
     * @return
     */
    public String getRefreshShowTime(String note) {
        String result = "";
        // A null or non-numeric note yields an empty string; otherwise a 10-digit seconds value is
        // widened with TIME_FROM_LINUX_WIN before parsing.
        if (note != null && NumberUtils.isNumeric(note)) {
            if (note.length() < 11) {
                note += TIME_FROM_LINUX_WIN;
            }
            result = getRefreshShowTime(new Date(Long.parseLong(note)));
        }
        return result;
    }

    /**
     * 解析请求到的数据
     * 
     * @param data
     */
    @Override
    public final void handleStruct(ExtDataTable data) {
        // Final so that every response goes to parseStruct.
        parseStruct(data);
    }

    protected abstract void parseStruct(ExtDataTable data);

    /**
     * 加载本地信息缓存
     * 
     * @param fileName
     *            缓存的名字
     * @param struct
     *            加载数据解析类
     */
    public void loadInformationCache(String fileName, final NewsStruct struct) {
        // The existence check runs on the calling thread, while opening and parsing happen on a
        // ThreadPool worker. A missing file does nothing.
        final String path = cacheDir + fileName;
        File file = new File(path);
        boolean isExist = file.exists();
        if (isExist) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileInputStream fStream = null;
                    try {
                        fStream = new FileInputStream(path);
                        ExtDataTable struct2 = struct.parse(fStream);
                        // A null parse result returns early, and the finally block still closes
                        // the stream.
                        if (struct2 == null) {
                            return;
                        }
                        try {
                            // Both callbacks run on the pool thread. An exception from either is
                            // printed and does not stop the stream from closing.
                            onStructLoaded(struct2);
                            onRequestStatus(LOAD_CACHE_SUCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fStream != null) {
                            try {
                                fStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * 用于调试的数据输入流，默认为空
     * 
     * @return
     */
    protected InputStream getDebugStream() {
        // Returns null by default; subclasses may override it to supply a debug input stream.
        return null;
    }

    /**
     * 缓存数据解析完成后的回调
     * 
     * @param struct
     */
    protected void onStructLoaded(ExtDataTable struct) {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        /* 只有SDK>=14的状态下才能保存 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Saves the first visible row when the view leaves the window, only on API 14 or
            // later.
            firstVisiblePosition = getFirstVisiblePosition();
        }
    }
}
