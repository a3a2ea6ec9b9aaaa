/*
 * Shows a full-screen web overlay for an opening-screen page. On inflate, it loads a URL into a
 * transparent Browser and starts a 3-second timeout. If onPageFinished arrives first, the timeout
 * is cancelled; otherwise the view is marked failed and closed. show() attaches the view to a
 * parent only when no load failure is recorded. A load failure, a cleared back stack or the
 * timeout all end in closeToujiao, which calls the cancel listener and clears the runtime
 * multi-select flag. A static field holds one instance for other code to fetch.
 */
package com.evtanix.plat.android.toujiao;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ThreadUtils;
import unnamed.ResourceUrlManager;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.RuntimeDataManager;
import unnamed.ToujiaoStore;

/**
 * @category 投教引导界面显示.
 */
public class ToujiaoWebView extends RelativeLayout implements Browser.FailedToLoadUrlListener,
        Browser.OnPageStateListener, Browser.onBackStackClearListener {

    public static final String TAG = "ToujiaoWebView";

    /**
     * Shared instance, set and read only through the static accessors below.
     */
    private static ToujiaoWebView touJiaoRootView;
    /**
     * 广告浏览器
     */
    private Browser browser;
    /**
     * Set by the timeout and by setFinishLoadADURL and never cleared, so once it is true every
     * later show() returns false.
     */
    private boolean loadFailed = false;
    private boolean pageFinished = false;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * 执行定时任务
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            AppLog.logDebug(TAG, "倒计时结束： time: " + System.currentTimeMillis());
            loadFailed = true;
            SpFunctionConfig.INSTANCE.setHasShowdToujiao(false);
            closeToujiao();
        }
    };


    public ToujiaoWebView(Context context) {
        super(context);
    }

    public ToujiaoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToujiaoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AppLog.logDebug(TAG, "onFinishInflate : time: " + System.currentTimeMillis());
        browser = (Browser) findViewById(R.id.browser);
        // A transparent background, a software layer and a zero-alpha background drawable, when
        // one exists, let the views behind show through.
        browser.setBackgroundColor(Color.TRANSPARENT);
        browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if(browser.getBackground() != null){
            browser.getBackground().setAlpha(0);
        }
        String url = ResourceUrlManager.getStringByIdStatic(R.string.url_toujiao_open_screen);
        browser.safeLoadUrl(url);
        browser.setBackStackClearListener(this);
        browser.setFailedToLoadUrlListener(this);
        browser.setOnPageStateListener(this);
        // Posted only after the listeners are set, so the 3 × 1000 ms = 3000 ms countdown runs
        // alongside the page load.
        ThreadUtils.postDelayed(timeoutTask, 3 * 1000L);
    }

    public static ToujiaoWebView getTouJiaoRootView() {
        return touJiaoRootView;
    }

    public static void setTouJiaoRootView(ToujiaoWebView rootView) {
        ToujiaoWebView.touJiaoRootView = rootView;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {

    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onBackStackClear() {
        // Clearing the browser back stack closes the overlay 100 ms later rather than at once.
        scheduleHide();
    }

    @Override
    public void setFinishLoadADURL(boolean isFinish) {
        // Any call marks the load as failed; only a false argument also closes the overlay
        // immediately.
        loadFailed = true;
        if (!isFinish) {
            closeToujiao();
        }
    }

    /**
     * A missing browser counts as an error, so callers treat it like a failed load.
     */
    private boolean isLoadError() {
        if (null != browser) {
            AppLog.logDebug(TAG, "isError: " + loadFailed);
            return loadFailed;
        }
        AppLog.logDebug(TAG, "isError: browser==null");
        return true;
    }

    /**
     * True once the page has finished, the load has failed or the browser is missing; false only
     * while a load is still pending.
     */
    public boolean isFinish() {
        if (null != browser) {
            AppLog.logDebug(TAG, "isFinish: " + pageFinished);
            return pageFinished || isLoadError();
        }
        AppLog.logDebug(TAG, "isFinish: browser==null");
        return true;
    }

    public boolean show(ViewGroup parent) {
        // The view detaches from any current parent first, because Android refuses to add a view
        // that already has a parent.
        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(this);
        }
        // A recorded failure closes the overlay and skips attaching, so the caller receives false
        // and should show nothing.
        if (isLoadError()) {
            closeToujiao();
            return false;
        }
        setShowingToujiao(true);

        browser.reloadUAString();

        // Added at full width and height, so the overlay covers the parent.
        parent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(View.VISIBLE);
        ToujiaoStore.saveResultTime();
        return true;
    }

    private void setShowingToujiao(boolean isShow) {
        // The runtime data manager may be null; the flag is then left unchanged.
        RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (null != dataManager) {
            dataManager.setMultiSelect(isShow);
        }
    }

    protected void scheduleHide() {
        // Uses a 100 ms delay, so the close runs after the current callback has returned.
        ThreadUtils.postDelayedCompat(new Runnable() {

            @Override
            public void run() {
                closeToujiao();
            }
        }, 100L);

    }

    private void closeToujiao() {
        // The cancel listener is called with a null dialog, so listeners must not rely on that
        // argument. The runtime flag is cleared afterwards, even when no listener is set.
        if (null != cancelListener) {
            cancelListener.onCancel(null);
        }
        setShowingToujiao(false);
    }

    @Override
    public void onPageFinished() {
        pageFinished = true;
        // Removing the pending timeout keeps a loaded page from being closed later as a failure.
        ThreadUtils.removeCallbacksCompat(timeoutTask);// 不再执行倒计时
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        // Hides the view, stops the timeout, detaches from the parent and destroys the browser, in
        // that order. An IllegalArgumentException during removal is only printed, so the browser
        // is still destroyed.
        setVisibility(GONE);
        ThreadUtils.removeCallbacksCompat(timeoutTask);//不再执行倒计时
        ViewParent parent = getParent();
        try {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        browser.destroy();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }
}
