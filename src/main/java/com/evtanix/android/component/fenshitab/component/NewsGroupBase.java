/*
 * List base for news screens. It adds network loading through a LetterRequester and a cached-file
 * path to the paged list. The request URL and title come from XML attributes. Requester status
 * changes are passed through a Handler so onStatusChanged runs on the thread that created the
 * view, while parsed tables go straight to the subclass's updateStruct. A group's cached file can
 * be parsed on a thread-pool worker and handed to onCacheLoaded. The class also formats server
 * timestamps as either a time of day or a month/day.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.ExtDataTable;
import unnamed.LetterRequester;
import unnamed.NewsStruct;
import unnamed.NumberUtils;
import unnamed.ThreadPool;

/**
 * 新闻界面的具体的实现（该类为实现网络请求）
 * 新闻界面的基类。所有的、继承于该类。并根据上一次的请求类型
 */
public abstract class NewsGroupBase extends ListBaseContent implements LetterRequester.RequestListener2 {

    /**
     * log 的tag
     */
    public static final String TAG = "NewsBase";

    /**
     * 一般来自linux或者windows的时间戳后三位的补充数据
     */
    public static final String TIME_FROM_LINUX_WIN = "000";


    /**
     * 网络请求管理器对象
     */
    protected LetterRequester dataManager;

    /**
     * 请求的分页的Url或者是类型
     */
    protected String url;

    /**
     * 请求默认URl
     */
    protected String defaultUrl;

    /**
     * 标题栏文本ID
     */
    protected int titleResId;


    /**
     * 请求状态改变
     */
    public static final int WHAT_STATUS_CHANGED = 0;

    /**
     * requestListener2回调接口请求状态更新
     */
    private int pendingStatus;

    /**
     * 加载缓存成功标志
     */
    public static final int LOAD_CACHE_SUCCESS = 8;


    /**
     * 缓存文件夹目录
     */
    private String cacheDirPath;



    /**
     * 构造函数
     *
     * @param context
     */
    public NewsGroupBase(Context context) {
        // Delegating with null attributes skips attribute parsing, but the cache path is still set
        // from the context.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public NewsGroupBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getClassName is abstract and is called during construction, before the subclass's own
        // fields are initialized, so implementations must not depend on those fields.
        dataManager = new LetterRequester(context, getClassName());
        dataManager.addListener(this);
        initAttributes(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public NewsGroupBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dataManager = new LetterRequester(context, getClassName());
        dataManager.addListener(this);
        initAttributes(context, attrs);
    }

    /**
     * 获取请求状态
     *
     * @return
     */
    public int getStatus() {
        return dataManager.getStatus();
    }

    /**
     * 判断是否处于加载状态
     *
     * @return
     */
    public boolean isRequesting() {
        return dataManager.isRequesting();
    }


    /**
     * 初始化属性设置
     *
     * @param context
     * @param attrs
     */
    private final void initAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            // Index 1 of the NewsBase styleable holds the URL string resource and index 0 the
            // title resource. A missing URL leaves url and defaultUrl null.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NewsBase);
            int resid = array.getResourceId(1, -1);
            if (resid != -1) {
                url = getResources().getString(resid);
                url = HexinUtils.formatNewsUrl(url, null);
                defaultUrl = url;

            }
            this.titleResId = array.getResourceId(0, 0);
            array.recycle();
        }
        if (context != null) {
            // The cache path is set whenever a context is given, with or without attributes.
            cacheDirPath = context.getCacheDir() + File.separator + "infomationCache" + File.separator;
        }
        // The subclass hook runs last, after url, titleResId and cacheDirPath are set, even when
        // the context or the attributes are null.
        onInitAttributes(context, attrs);
    }




    /**
     * 请求数据
     *
     * @param groupName 头条分组名称
     * @param newsData  传输对象
     */
    protected void requestData(String groupName, NewsStruct newsData) {
        requestData(groupName, newsData, false);
    }

    /**
     * 请求数据
     *
     * @param groupName 头条分组名称
     * @param newsData  传输对象
     * @param reset     重置标志
     */
    protected void requestData(String groupName, NewsStruct newsData, boolean reset) {
        // Without the reset flag, the two-argument overload passes false.
        dataManager.request(groupName, newsData, null, null, reset);
    }


    /**
     * 释放请求管理器
     */
    protected void releaseDataManager() {
        if (dataManager != null) {
            dataManager.release();
        }

    }

    /**
     * 移除请求监听
     */
    protected void removeRequestListener() {
        if (dataManager != null) {
            dataManager.removeListener(this);
        }
    }

    /**
     * 分发请求状态
     *
     * @param status
     */
    protected void dispatchStatus(int status) {
        // Each message carries its own status in arg1; pendingStatus is written only on the
        // handler's thread.
        statusHandler.sendMessage(statusHandler.obtainMessage(WHAT_STATUS_CHANGED, status, 0));
    }


    /**
     * 动态刷新更新时间
     */
    public String getRefreshShowTime(Date time) {
        // A null date yields an empty string.
        String timestr = "";
        if (time != null) {
            Calendar cNow = Calendar.getInstance();
            cNow.setTime(new Date());
            Calendar cOld = Calendar.getInstance();
            cOld.setTime(time);
            SimpleDateFormat df = new SimpleDateFormat();
            // Same calendar year and day as now gives "HH:mm". Anything else, including a future
            // date, gives "MM/dd".
            if (cOld.get(Calendar.YEAR) == cNow.get(Calendar.YEAR) && cOld.get(Calendar.DAY_OF_YEAR) == cNow.get(Calendar.DAY_OF_YEAR)) {
                df.applyPattern("HH:mm");
            } else {
                df.applyPattern("MM/dd");
            }
            timestr = df.format(time);
        }
        return timestr;
    }


    public String getRefreshShowTime(String timestamp) {
        String timestr = "";
        // Null or non-digit input yields an empty string.
        if (!(timestamp == null || !NumberUtils.isDigits(timestamp))) {
            // Values shorter than 11 digits are treated as seconds and padded to milliseconds. For
            // example, "1234567890" becomes "1234567890000" before it is parsed as a Date.
            if (timestamp.length() < 11) {
                timestamp += TIME_FROM_LINUX_WIN;
            }
            timestr = getRefreshShowTime(new Date(Long.parseLong(timestamp)));
        }
        return timestr;
    }


    /**
     * 状态改变的Handler
     */
    private Handler statusHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == WHAT_STATUS_CHANGED) {
                pendingStatus = msg.arg1;
                onStatusChanged(pendingStatus);
            }
        }
    };


    @Override
    public final void changeInfoStatus(int status) {
        // Requester status callbacks are redirected to the handler instead of calling
        // onStatusChanged directly.
        dispatchStatus(status);

    }

    @Override
    public final void handleStruct(ExtDataTable struct) {

        // Unlike status changes, parsed data is passed on directly on the requester's calling
        // thread.
        updateStruct(struct);

    }

    /**
     * 加载即读缓存
     * @param groupName
     * @param struct
     */
    public void loadInfomaitionCache(String groupName, final NewsStruct struct) {
        // The file name is the group name under the infomationCache folder. The read is skipped
        // when no such file exists.
        final String path = cacheDirPath + groupName;
        final File cacheFile = new File(path);
        if (cacheFile != null && cacheFile.exists()) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileInputStream fis = new FileInputStream(path);
                        try {
                            // Parsing, onCacheLoaded and the LOAD_CACHE_SUCCESS status all run on
                            // the thread-pool worker, not through statusHandler. A null parse
                            // result ends the task silently.
                            ExtDataTable extData = struct.parse(fis);
                            if (extData == null) {
                                return;
                            }
                            try {
                                onCacheLoaded(extData);
                                onStatusChanged(NewsGroupBase.LOAD_CACHE_SUCCESS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } finally {
                            fis.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 获取数据流
     * @return
     */
    protected InputStream getDebugStream() {
        // Default hook that supplies no stream. Subclasses may override it.
        return null;
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

        }
    }

    protected void onInitAttributes(Context context, AttributeSet attrs) {
    }

    /**
     * 状态改变
     *
     * @param status
     */
    protected void onStatusChanged(int status) {
    }

    /**
     * 数据更新（这个由子类来实现。根据不同的页面有所不同）
     *
     * @param struct
     */
    protected abstract void updateStruct(ExtDataTable struct);


    /**
     * 缓存读取加载完毕
     *
     * @param struct
     */
    protected void onCacheLoaded(ExtDataTable struct) {

    }

    /**
     * 获取类名
     *
     * @return
     */
    protected abstract String getClassName();
}
