/*
 * Shows a channel as a web page inside the news pager. The ZXBrower view is inflated only on the
 * first onForeground, and onRemove drops it again through showProgressView. Each later foreground
 * reloads the error page, or reloads the current page once more than ten minutes have passed since
 * onBackground, unless an in-page navigation was flagged. It also looks up the pager once and
 * installs a touch listener that blocks swipes while touchIntercepted is true.
 */
package com.evtanix.android.zx.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evtanix.android.component.TabCommonBrowserLayout;
import com.evtanix.android.component.fenshitab.TabBrower;
import com.evtanix.android.futures.R;

import unnamed.ActionArgs;
import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.ResourceUrlManager;
import unnamed.ThemeChangeListener;
import unnamed.WorkspaceView;

public class NewsWeb extends TabCommonBrowserLayout implements ThemeChangeListener, ComponentContainer{

    WorkspaceView pageScroller;
    
    private ZXBrower browser2;
    
    @Override
    public int OnNotifyProcess(String toastMessage) {
        return 0;
    }

    public int getCurFrameid() {
        return 1570;
    }

    /**
     * Set by the override-url listener and cleared after each later foreground, so a page the user
     * navigated to inside the web view is not reloaded.
     */
    private boolean urlOverridden = false;

    /**
     * Stamped in onBackground and compared in onForeground.
     */
    private long lastBackgroundTime = 0;
    private boolean touchIntercepted = false; // 某个页面对触摸消息进行拦截

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig struct = new PageHeaderConfig();
        struct.setShowTitle(false);
        return struct;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public static final String KEY_IS_LEFT_SCROLL = "isLeftScroll";
    public static final String TRUE = "true";

    public static final String FALSE = "false";

    public WebView getWeb() {
        return browser2;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
    }

    @Override
    public void onFinishInflate() {
        initTheme();
        initBrowserLayout();
    }

    /**
     * Sets up the refresh bar and the header view it shows in; the browser itself is inflated on
     * the first foreground.
     */
    private void initBrowserLayout() {
        initViews();
    }

    private void initProgressView(){
        // Loads the URL from getCurrentLoadUrl into the browser, so browser2 must be non-null
        // here.
        browser2.safeLoadUrl(getCurrentLoadUrl());
    }

    private void showProgressView() {
        if (browser2 != null) {
            // Removes the browser from the view tree and releases it. The next onForeground then
            // inflates a new one.
            removeAllViews();
            browser2.onRemove();
            browser2 = null;
        }
    }

    @Override
    public void onForeground() {
        initTheme();
        if(browser2!=null){
            browser2.onForeground();
        }
        if(browser2 ==null){
            // The layout's root must be a ZXBrower for this cast to succeed.
            browser2 = (ZXBrower) LayoutInflater.from(getContext()).inflate(R.layout.view_tab_browser, null);
            browser2.setOnWebViewLoadProgressListener(this);
            browser2.setLoadFinishedListener(browser2);
            setBrowser(browser2);
            initProgressView();
        }else if (getErrorUrl().equals(browser2.getUrl())) {
            // 网页加载失败时重新加载
            initProgressView();
        }else{

            long resumeTime = System.currentTimeMillis() - lastBackgroundTime;
            // 600000 ms is ten minutes. For example, after eleven minutes in the background the
            // page reloads, unless a link was followed inside it.
            if (!urlOverridden && resumeTime > 600000L) {
                browser2.reload();
            }
            urlOverridden = false;
        }
        // Set again on every foreground; the listener only raises the flag.
        browser2.setOnTabBrowserOverrideUrlListener(new TabBrower.OverrideUrlListener() {
            @Override
            public void onOverrideUrl() {
                urlOverridden = true; // 标记网页内发生了跳转
            }
        });

        // The pager is found once through the root view, by id, and kept. If it is absent, the
        // lookup is tried again on the next foreground.
        if (pageScroller == null) {
            pageScroller = (WorkspaceView) getRootView().findViewById(R.id.queue_scroller);
            if (pageScroller != null) {
                // 某些情况下拦截界面左右滑动
                pageScroller.addInterceptTouchListener(new WorkspaceView.InterceptTouchListener() {
                    @Override
                    public boolean onInterceptTouch(MotionEvent event) {
                        // Returning true makes the pager take the touch, which stops the web page
                        // from receiving it.
                        if(touchIntercepted){
                            return true;
                        }else{
                            return false;
                        }
                    }
                });
            }
        }
    }


    @Override
    public void notifyThemeChanged() {
    }

    @Override
    public void initTheme() {
        setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        applyProgressColor(getResources().getColor(R.color.text_dark_color));
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {
        super.onBackground();
        if(browser2!=null){
            browser2.onBackground();
        }
        // Read in onForeground to measure how long the page was hidden.
        lastBackgroundTime = System.currentTimeMillis();
    }

    @Override
    public String getErrorUrl() {
        // Compared with the browser's current URL to detect a failed load.
        return ResourceUrlManager
                .getStringByIdStatic(R.string.webview_requesterror_url);
    }
    
    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
        
    }

    @Override
    public void onRemove() {
        super.onRemove();
        showProgressView();
    }

    public NewsWeb(Context context) {
        super(context);
    }

    public NewsWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageFinishInflate() {
        
    }
}
