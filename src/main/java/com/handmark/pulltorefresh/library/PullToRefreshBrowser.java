/*
 * Wraps a Browser web view in pull-to-refresh and loads one of four news URLs picked by a layout
 * attribute. init reads the attribute into urlType and resolves url. The first foreground call
 * loads that URL, and each pull reloads it while the network is available. A refresh ends when the
 * Browser reports load finished, or when a check posted 3 seconds after the pull finds progress of
 * at least 10. The view registers for auth events after inflation and unregisters on container
 * removal. A successful initial auth reloads the page through the view's message queue.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AppLog;
import unnamed.AuthListener2;
import unnamed.ComponentContainer;
import unnamed.NetworkUtils;
import unnamed.OnLoadFinishedListener;
import unnamed.PageHeaderConfig;
import unnamed.ResourceUrlManager;
import unnamed.ToastUtils;

public class PullToRefreshBrowser extends PullToRefreshBase implements ComponentContainer, OnLoadFinishedListener, AuthListener2,
        PullToRefreshBase.OnRefreshListener {
    private String logTag = "PullToRefreshBrowser";
    /**
     * Shared check posted by onRefresh; it ends the indicator only once the Browser has reached
     * progressThreshold, so a page still at progress 9 after 3 seconds keeps spinning until
     * onLoadFinished.
     */
    private Runnable progressCheckTask;
    private final int progressThreshold = 10;
    /**
     * Guards onComponentContainerForeground so the URL is loaded only on the first foreground
     * call.
     */
    private boolean needsInitialLoad = true;
    private String url = null;
    /**
     * Stays 0 when the attribute is absent, and getUrlForType maps 0 to a null url.
     */
    private int urlType;

    public PullToRefreshBrowser(Context context) {
        super(context);
        progressCheckTask = new Runnable() {
            @Override
            public void run() {
                Browser browser = (Browser) mRefreshableView;
                if (browser == null) {
                    return;
                }
                int progress = browser.getProgress();
                if (progress >= progressThreshold) {
                    onRefreshComplete();
                }
            }
        };
        // Only the AttributeSet constructor passes layout attributes through to init; the other
        // constructors pass null.
        init(context, null);
    }

    public PullToRefreshBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressCheckTask = new Runnable() {
            @Override
            public void run() {
                Browser browser = (Browser) mRefreshableView;
                if (browser == null) {
                    return;
                }
                int progress = browser.getProgress();
                if (progress >= progressThreshold) {
                    onRefreshComplete();
                }
            }
        };
        init(context, attrs);
    }

    public PullToRefreshBrowser(Context context, Mode mode) {
        super(context, mode);
        progressCheckTask = new Runnable() {
            @Override
            public void run() {
                Browser browser = (Browser) mRefreshableView;
                if (browser == null) {
                    return;
                }
                int progress = browser.getProgress();
                if (progress >= progressThreshold) {
                    onRefreshComplete();
                }
            }
        };
        init(context, null);
    }

    public PullToRefreshBrowser(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        progressCheckTask = new Runnable() {

            @Override
            public void run() {
                Browser browser = (Browser) mRefreshableView;
                if (browser == null) {
                    return;
                }
                int progress = browser.getProgress();
                if (progress >= progressThreshold) {
                    onRefreshComplete();
                }
            }
        };
        init(context, null);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // A new header config with the title hidden is built on each call.
        PageHeaderConfig title = new PageHeaderConfig();
        title.setShowTitle(false);
        return title;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createBrowser(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Paired with removeAuthProcessListener in onComponentContainerRemove.
        MiddlewareProxy.addAuthProcessListener(this);
    }

    @Override
    public void onAuthSuccess(boolean init) {
        // Only the initial-auth case reloads; other auth successes leave the page as it is.
        if (init) {
            reloadBrowser();
        }
    }

    private void reloadBrowser() {
        // Posted so the reload runs on this view's message queue instead of inside the auth
        // callback; the null check covers a refreshable view that was not created.
        post(new Runnable() {

            @Override
            public void run() {
                Browser browser = (Browser) mRefreshableView;
                if (browser != null) {
                    browser.reload();
                }
            }
        });
    }

    private void init(Context context, AttributeSet attrs) {
        setOnRefreshListener(this);
        // Index 4 of PullToRefresh2 selects the URL type; the TypedArray is recycled only after
        // the read.
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh2);
        if (mArray.hasValue(4)) {
            urlType = mArray.getInt(4, 0);
        }
        mArray.recycle();
        // Resolved once and reused by the first foreground load, and by refreshes while logging is
        // off.
        url = getUrlForType(urlType);
    }

    /**
     * Maps types 1 to 4 to four news URL string resources, for example 3 to url_news_headline; any
     * other value, including the default 0, returns null.
     */
    private String getUrlForType(int type) {
        String urls = null;
        switch (type) {
        case 1:// 实时资讯
            urls = ResourceUrlManager.getStringByIdStatic(R.string.url_news_real_time_news);
            break;
        case 2:// 独家评论
            urls = ResourceUrlManager.getStringByIdStatic(R.string.url_news_exclusive_comment);
            break;
        case 3:
            urls = ResourceUrlManager.getStringByIdStatic(R.string.url_news_headline);
            break;
        case 4:
            urls = ResourceUrlManager.getStringByIdStatic(R.string.url_news_trade_skill);
        }
        return urls;
    }

    @Override
    public void onComponentContainerForeground() {
        if (!needsInitialLoad) {
            return;
        }
        needsInitialLoad = false;
        Browser browser = (Browser) mRefreshableView;
        browser.loadCustomerUrl(url);
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerRemove() {
        MiddlewareProxy.removeAuthProcessListener(this);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected Browser createBrowser(Context context, AttributeSet attrs) {
        // Inflated from view_browser with no parent, and attrs is not used; registering this as
        // the load listener lets onLoadFinished end a refresh.
        Browser browser = (Browser) inflate(getContext(), R.layout.view_browser, null);
        browser.setLoadFinishedListener(this);
        return browser;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the start is allowed only when the page sits at its very top.
        return ((Browser) mRefreshableView).getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Content height times scale gives the page's pixel height; with scale 2.0 and content
        // height 1000 that is 2000, so an 800-pixel-tall view is ready once scrollY reaches 1200.
        double cornerPixels = ((Browser) mRefreshableView).getScale() * ((Browser) mRefreshableView).getContentHeight();
        double floor = Math.floor(cornerPixels);
        return ((Browser) mRefreshableView).getScrollY() >= floor - ((Browser) mRefreshableView).getHeight();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // 如果当前reference不是个Browser，则直接返回
        if (!(refreshView.getRefreshableView() instanceof Browser)) {
            return;
        }

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        if (isNetworkAvailable) {
            // Removing before posting keeps a single pending check, so repeated pulls restart the
            // 3-second wait instead of stacking checks.
            removeCallbacks(progressCheckTask);
            postDelayed(progressCheckTask, 3000);

            Browser browser = (Browser) refreshView.getRefreshableView();
            // With logging on, the URL is resolved again from resources on each pull; otherwise
            // the value cached by init is used.
            if (AppLog.isLogEnabled()) {
                browser.loadCustomerUrl(getUrlForType(urlType));
            } else {
                browser.loadCustomerUrl(url);
            }
        } else {
            // Without network the indicator is reset at once and a 2000 ms toast is shown.
            onRefreshComplete();
            ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.network_not_avaliable), 2000,
                    1);
        }
    }

    @Override
    public void onLoadFinished(String url, String loadUrl) {
        // Called by the Browser through setLoadFinishedListener; it ends the refresh whether or
        // not the delayed progress check has run.
        onRefreshComplete();
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }
}
