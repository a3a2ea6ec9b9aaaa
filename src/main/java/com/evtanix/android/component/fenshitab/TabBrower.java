/*
 * Holds a Browser web view for tab content and lets vertical drags that start on chart areas
 * reported by the page be claimed through a ViewScroller ancestor. Each loadUrl or safeLoadUrl
 * clears history and registers a "webChartLocation" task watcher. Messages from that watcher store
 * an array of rectangles in chartLocation. On ACTION_DOWN, dispatchTouchEvent tests the touch
 * against those rectangles and, on a hit, registers this view with the nearest ViewScroller
 * ancestor, which is cached after the first search. ACTION_UP and ACTION_CANCEL unregister it.
 * Nested-scroll and top-view signals are passed to a SlideTouchHandler, and the width can be
 * pinned for portrait display.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.task.TaskWatcher;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.NestedScrollCallback;
import unnamed.OnLoadFinishedListener;
import unnamed.SlideTouchHandler;
import unnamed.ViewUtils;

public class TabBrower extends Browser implements NestedScrollCallback, OnLoadFinishedListener, ViewScroller.InterceptTouchListener {

    public static final String TAG = "TabBrower";

    private Handler handler = new Handler(Looper.getMainLooper());
    private OverrideUrlListener overrideUrlListener = null;
    private boolean keepOrientationPortrait = false; //保持画面竖向
    /**
     * Objects with left, top, right and bottom in page units, scaled in isTouchOnChart; null until
     * the page reports them or after a non-javascript loadUrl.
     */
    private JSONArray chartLocation;

    public TabBrower(Context context) {
        super(context);
    }

    public TabBrower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBrower(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For instances built in code, which never get onFinishInflate; the web view is set up before
     * init applies the touch handler and background.
     */
    public void initTabBrowserByNew(){
        initWebView();
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        init();

    }

    public void init() {
        isWebviewOnTop = false;
        // A new handler replaces the old one on each call; the casts in notifyTopViewMode and
        // notifyParentOverScroll rely on this type.
        mTouchProcess = new SlideTouchHandler(this);
        setLayerType(View.LAYER_TYPE_NONE, null);
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_f5f5f5_212125));
    }

    /**
     * 是否保持画面竖向
     *
     * @param on
     */
    public void setKeepOrientationPortrait(boolean on) {
        keepOrientationPortrait = on;
    }

    @Override
    public void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void notifyTopViewMode(boolean defaultMode) {
        // Stored as well as passed on, so the next init resets it to false.
        isWebviewOnTop = defaultMode;
        if (mTouchProcess != null) {
            ((SlideTouchHandler) mTouchProcess).setOpen(isWebviewOnTop);
        }
    }

    @Override
    public void nestedScrollingChildScrllTo(int x, int y) {
        // The x and y arguments are ignored. A synthetic ACTION_DOWN at (getTop(), getTop()) also
        // passes through the chart check in dispatchTouchEvent, and 100 ms later the page scroll
        // is reset to the origin.
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, getTop(), getTop(), 0));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, 0);
            }
        }, 100);

    }

    @Override
    public void notifyParentOverScroll(boolean topView) {
        if (mTouchProcess != null) {
            ((SlideTouchHandler) mTouchProcess).setLocked(topView);
        }
    }

    @Override
    @Deprecated
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keepOrientationPortrait) { //修改大小，维持竖向
            int pView_width = MeasureSpec.getSize(widthMeasureSpec);
            // A positive value replaces the parent's width; 0 or less keeps the parent's width,
            // both as EXACTLY.
            int change_pView_width = HexinUtils.getChangeToLandModeWidth();
            // This requires layout params to be set; an explicit height of 0 or more is used
            // exactly.
            int height = getLayoutParams().height;
            int wSpec = 0;
            int hSpec = 0;
            if (height >= 0) {
                hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                // MATCH_PARENT and WRAP_CONTENT are negative, so they get an AT_MOST bound of (1
                // << 29) - 1 = 536870911, which lets the content decide the height.
                hSpec = MeasureSpec
                        .makeMeasureSpec((1 << (32 - 3)) - 1, MeasureSpec.AT_MOST);
            }

            if (change_pView_width <= 0) {
                wSpec = MeasureSpec.makeMeasureSpec(pView_width, MeasureSpec.EXACTLY);
            } else {
                wSpec = MeasureSpec.makeMeasureSpec(change_pView_width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(wSpec, hSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void loadUrl(String url) {
        // History is cleared on every load, so back navigation does not return to an earlier tab
        // page.
        clearHistory();
        // A "javascript:" URL runs script in the page shown, so that page's chart rectangles stay.
        if (url == null || !url.startsWith("javascript:")) {
            chartLocation = null;
        }
        super.loadUrl(url);
        // The watcher is registered again after every load, including script URLs.
        registerChartLocationWatcher();
    }

    @Override
    public void safeLoadUrl(String url) {
        clearHistory();
        // Unlike loadUrl, this keeps the current chartLocation until the page sends a new one.
        super.safeLoadUrl(url);
        registerChartLocationWatcher();
    }

    @Override
    public String getUAString() {
        return HexinUtils.getHexinUA(getContext());
    }

    @Override
    public void onLoadFinished(String title, String url) {
        // For example, a 2340 px screen with a 150 px title bar and a 160 px bottom bar leaves
        // 2030 px.
        double pageMaxHeight = (double) ViewUtils.getScreenHeight(HexinApplication.getHxApplication()) -
                HexinApplication.getDimension(R.dimen.titlebar_height) - HexinApplication.getDimension(R.dimen.stock_bottom_height);// 屏幕高度-标题栏-底部栏
        AppLog.logDebug(TAG, "onLoadFinished: maxHeight " +
                "  " + pageMaxHeight);
        getWebViewContentHeight((int) pageMaxHeight);//参数代表页面可用高度
    }

    @Override
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The view detaches from its parent before super.destroy runs; the watcher is unregistered
        // only after that.
        ViewGroup parent = ((ViewGroup) getParent());
        if (parent != null) {
            parent.removeView(this);
        }
        super.destroy();
        unregisterChartLocationWatcher();

    }

    /**
     * 设置 overrideurl 监听
     *
     * @param listener
     */
    public void setOnTabBrowserOverrideUrlListener(OverrideUrlListener listener) {
        this.overrideUrlListener = listener;
    }

    @Override
    public void onBrowserOverrideUrlNotify() {
        super.onBrowserOverrideUrlNotify();
        if (overrideUrlListener != null) {
            overrideUrlListener.onOverrideUrl();
        }
    }

    /**
     * 页面覆盖监听
     */
    public interface OverrideUrlListener {
        void onOverrideUrl();
    }

    /**
     * 注册相应任务  "webChartLocation"
     */
    private void registerChartLocationWatcher(){
        // Each message replaces chartLocation; a message without a "chartLocation" array keeps the
        // old value and only prints the exception.
        registerWatcher("webChartLocation", new TaskWatcher() {
            @Override
            public boolean onTaskMessage(String statuscode, JSONObject content) {
                try {
                    chartLocation = content.getJSONArray("chartLocation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void unregisterChartLocationWatcher(){
        unRegisterWatcher("webChartLocation");

    }

    private ViewScroller vrEventControllView;//拦截触摸事件的父控件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN, UP and CANCEL are handled here; every event still goes on to super, so the
        // page keeps receiving touches.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnChart(ev.getX(), ev.getY())) {
                    if (vrEventControllView != null) {
                        vrEventControllView.setInterceptTouchListener(this);
                    } else {
                        // With no cached ancestor, the search starts at this view itself and
                        // climbs until it finds a ViewScroller.
                        setInterceptVSListener(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Unregistering on UP or CANCEL makes each gesture start without an intercept
                // listener.
                if (vrEventControllView != null) {
                    vrEventControllView.removeInterceptTouchListener();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isNeedInterceptTouchEvent(MotionEvent ev) {
        // The ViewScroller's query gets true whenever any rectangles are known, not only for the
        // touched one.
        return chartLocation != null;
    }

    private boolean isTouchOnChart(float x, float y) {
        if (chartLocation == null) {
            return false;
        }
        int scrollY = getScrollY();
        // Page units are multiplied by the scale. With scale 2.75, top 100, bottom 300 and scrollY
        // 0, y must lie strictly between 275 and 825; only the vertical test subtracts the scroll.
        float scale = getScale();
        for (int i = 0; i < chartLocation.length(); i++) {
            try {
                JSONObject object = chartLocation.getJSONObject(i);
                int L = object.getInt("left");
                int T = object.getInt("top");
                int R = object.getInt("right");
                int B = object.getInt("bottom");

                boolean isInVerticalBounds = false;
                boolean isInHorizontalBounds = false;
                // left和right都不大于0时视为横向不限
                if (((L <= 0 && R <= 0) || ((x > (L * scale)) && (x < (R * scale)))))
                {
                    isInHorizontalBounds = true;

                }
                if ((y > (T * scale) - scrollY) && (y < (B * scale) - scrollY))
                {
                    isInVerticalBounds = true;
                }
                if (isInVerticalBounds && isInHorizontalBounds) {
                    return true;
                }
            } catch (JSONException e) {
                // A malformed entry is skipped and the loop goes on to the next rectangle.
                e.printStackTrace();
            }
        }
        return false;
    }

    private void setInterceptVSListener(ViewParent parent) {
        // The recursion stops at the top of the hierarchy or when an ancestor is already cached,
        // so the first ViewScroller found is kept for later gestures.
        if (parent == null || vrEventControllView != null) return;
        if (parent instanceof ViewScroller) {
            vrEventControllView = (ViewScroller) parent;
            vrEventControllView.setInterceptTouchListener(this);
        } else {
            setInterceptVSListener(parent.getParent());
        }
    }
}
