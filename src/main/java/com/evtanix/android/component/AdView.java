/*
 * Shows a web ad page and rotates it between shown and hidden using timings the page reports
 * through AdSetting. A page jump calls showAd, which maps the page type to an ad id, hides the
 * current ad, and either loads the ad URL or reuses the loaded settings. After a load, AdSetting
 * collects the settings and a message on handler runs refreshDisplay. That starts ShowHideTask,
 * which alternates show and hide through changeState, and, when time slices exist, a
 * DetectionThread that rechecks them each minute. currentState and currentTimeIntervalFlag are
 * read by the main thread, the detection thread and AdSetting's poll.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.BridgeWebView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.List;

import unnamed.PageJumpManager;
import unnamed.UserInfoManager2;
import unnamed.WebViewUtils;

/**
 * 广告组件
 * 
 */
public class AdView extends WebView implements PageJumpManager.PageJumpListener {

    /**
     * 初始化任务
     */
    public static final int INIT_FINISH_WHAT = 0;

    /**
     * 浏览URL任务
     */
    public static final int BROWSE_URL_WHAT = 1;

    /**
     * A single reused instance, so handler.removeCallbacks(showHideTask) cancels any pending step
     * of the rotation.
     */
    private ShowHideTask showHideTask;

    private AdSetting adSetting;

    /**
     * 未设置时间标示
     */
    public static final int FLAG_AD_UNSET_SHOW_TIME_INTERVAL = -1;

    /**
     * 在时间片内
     */
    public static final int FLAG_AD_ENABLE_SHOW_TIME_INTERVAL = 0;

    /**
     * 不在时间片内
     */
    public static final int FLAG_AD_DISABLE_SHOW_TIME_INTERVAL = 1;

    /**
     * 当前时间标示
     */
    public int currentTimeIntervalFlag;

    /**
     * Non-null while a time-slice watcher runs; changeState to ready or destroy stops and clears
     * it, and refreshDisplay starts a new one when it is null.
     */
    private DetectionThread detectionThread;

    /**
     * 新建广告
     */
    public static final int AD_NEW_STATE = 0;

    /**
     * 广告准备就绪
     */
    public static final int AD_READY_STATE = 1;

    /**
     * 显示广告
     */
    public static final int AD_SHOW_STATE = 2;

    /**
     * 广告隐藏
     */
    public static final int AD_HIDDEN_STATE = 3;

    /**
     * 广告销毁
     */
    public static final int AD_DESTROY_STATE = 4;
    /**
     * 广告当前状态
     */
    public int currentState;

    /**
     * 是否处于按下状态
     */
    private boolean pressed;

    /**
     * 背景
     */
    private int bgColor;

    /**
     * When no animation resource is given, the constructor sets both animations to 500 ms fades.
     */
    private Animation showAnimation;

    private Animation hideAnimation;

    /**
     * 是否加载失败
     */
    private boolean loadFailed;

    public static final String TAG = "AdView";

    /**
     * Bound to the thread that constructs the view, so messages and tasks posted from
     * DetectionThread also run on that thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_FINISH_WHAT:
                    // AdSetting's poll sends this once all settings have arrived.
                    refreshDisplay();
                    break;
                case BROWSE_URL_WHAT:
                    String url = (String) msg.obj;
                    // msg.obj must be a String URL; ACTION_VIEW leaves the choice of app to the
                    // system.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(i);
                    break;
            }
        }
    };

    /**
     * 刷新显示
     */
    private void refreshDisplay() {

        // 之前没有加载adSetting
        if (adSetting == null) {
            // After destroy there is nothing to do, since changeState(AD_DESTROY_STATE) sets
            // adSetting to null.
            return;
        }

        List<Integer> adTimeSlice = adSetting.getAdTimeSlice();

        // Without slices, the ad follows the show and hide intervals at any time of day.
        boolean enableTimeSlice = adTimeSlice != null && adTimeSlice.size() > 0;

        // 是否使用时间片
        if (!enableTimeSlice) {
            // 没有时间片，始终显示
            postAdShow();
            return;
        }

        // Read before the slice check, so a change made in the meantime by the detection thread
        // can be detected below.
        int oldTimeIntervalFlag = currentTimeIntervalFlag;

        // 第一次时设定当前时间标示
        if (detectionThread == null) {
            // Only the first setup sets the flag directly; after that the detection thread updates
            // it. Old and new values are made equal so the check below posts the show task when
            // the time is inside a slice.
            if (currentTimeIntervalFlag == FLAG_AD_UNSET_SHOW_TIME_INTERVAL) {
                if (adSetting.isAdShowTimeSlice()) {
                    currentTimeIntervalFlag = FLAG_AD_ENABLE_SHOW_TIME_INTERVAL;
                }
                else {
                    currentTimeIntervalFlag = FLAG_AD_DISABLE_SHOW_TIME_INTERVAL;
                }

                oldTimeIntervalFlag = currentTimeIntervalFlag;
            }

            // 如果有时间片，则开启线程每分钟检查一次当前时间
            detectionThread = new DetectionThread(this, "detectionThread");

            // Started on the first call that has slices; it waits a full minute before its first
            // check.
            detectionThread.start();
        }

        // Locks the view, as DetectionThread does when it updates the flag. If that thread changed
        // the flag since it was read above, it has already posted the matching show or hide, so
        // nothing is posted here.
        synchronized (this) {

            if (currentTimeIntervalFlag == FLAG_AD_ENABLE_SHOW_TIME_INTERVAL
                    && (oldTimeIntervalFlag == currentTimeIntervalFlag)) {
                // 在时间片内，开启显示广告任务
                postAdShow();
            }
        }

    }

    /**
     * 显示广告，有延时
     * 
     * @param adType 页面类型
     * @param sessionId 会话ID
     */
    public void showAd(int adType, String sessionId) {
        // Returns without any action after destroy.
        if (adSetting == null) {
            return;
        }
        int adId = adSetting.getAdId(adType);
        // 隐藏任何显示的广告
        postAdHidden();

        // Set again after postAdHidden so that the next ShowHideTask run starts from hidden and
        // shows the ad.
        currentState = AdView.AD_HIDDEN_STATE;

        if (adId != -1) {
            // The URL is the base URL plus "?pid=10001&s_id=" and the session id, so a new session
            // id alone changes the URL and forces a reload.
            String url = adSetting.getUrl() + "?pid=" + adId + "&s_id=" + sessionId;
            if (url.equals(adSetting.getCurrentAdUrl())) {
                // 当前显示的地址和要加载的地址一样，直接刷新页面
                refreshDisplay();
            }
            else {
                // 清除原来广告的所有设置
                adSetting.clear();
                adSetting.setCurrentAdUrl(url);
                // Reset before loading; onReceivedError sets it during the load and onPageFinished
                // reads it.
                loadFailed = false;
                // The load ends in onPageFinished, which either starts AdSetting.initSettingOnLoad
                // or, after an error, goes to the ready state.
                safeLoad(url);
            }
        }
        else {
            // With no ad for this page type, the view stays hidden and the detection thread is
            // stopped.
            changeState(AD_READY_STATE);
        }

    }

    /**
     * Every load goes through WebViewUtils.loadUrl, including the javascript: calls from
     * AdSetting.
     */
    public void safeLoad(final String url) {
        WebViewUtils.loadUrl(url, this);
    }

    /**
     * The state is stored first so tasks reading currentState see the new value; AD_NEW_STATE only
     * records the state.
     */
    public void changeState(int state) {
        currentState = state;
        switch (state) {
            case AD_READY_STATE:
                if (detectionThread != null) {
                    // running is cleared and the sleep is interrupted, so the thread ends at once
                    // instead of after its next minute.
                    detectionThread.running = false;
                    detectionThread.interrupt(); // 中断线程
                    detectionThread = null;
                }
                break;
            case AD_SHOW_STATE:
                showWithAnimation();
                break;
            case AD_HIDDEN_STATE:
                hideWithAnimation();
                break;
            // 销毁
            case AD_DESTROY_STATE:
                // 移除显示、隐藏任务
                handler.removeCallbacks(showHideTask);

                if (detectionThread != null) {
                    detectionThread.running = false;
                    detectionThread.interrupt(); // 中断线程
                    detectionThread = null;
                }

                // 清除广告设置数据
                if (adSetting != null) {
                    adSetting.clear();
                    // With the reference dropped, showAd and refreshDisplay return early from now
                    // on.
                    adSetting = null;
                }

                break;
            default:
                break;
        }
    }

    /**
     * 显示、隐藏广告的轮换任务
     */
    class ShowHideTask implements Runnable {

        /**
         * Copied from the view when init builds the task, so it is the AdSetting created there.
         */
        AdSetting adSetting;

        AdView adView;

        public ShowHideTask(AdView adView) {
            this.adView = adView;
            adSetting = adView.getAdSetting();
        }

        @Override
        public void run() {
            // A two-state loop: from shown it hides and waits hideInterval, and from ready or
            // hidden it shows and waits showInterval. With 5000 and 10000 the ad stays up 5 s and
            // down 10 s, repeating.
            switch (adView.currentState) {
                case AD_SHOW_STATE:
                    adView.changeState(AdView.AD_HIDDEN_STATE);
                    // 隐藏后延迟执行显示广告任务
                    adView.handler.postDelayed(this, adSetting.getHideInterval());
                    return;
                case AD_READY_STATE:
                case AD_HIDDEN_STATE:
                    // 停留时间大于0 才开启定时任务
                    if (adSetting.getShowInterval() <= 0) {
                        return;
                    }

                    adView.changeState(AdView.AD_SHOW_STATE);

                    // 显示后延迟执行隐藏广告任务
                    // 如果隐藏时间不大于0 不再重新执行任务
                    if (adSetting.getHideInterval() > 0) {
                        // A zero or negative hide interval leaves the ad shown with no further
                        // step.
                        adView.handler.postDelayed(this, adSetting.getShowInterval());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 放置显示广告任务
     */
    public void postAdShow() {
        // Posted rather than run directly, so showing happens on the handler's thread even when
        // DetectionThread calls this.
        handler.post(showHideTask);
    }

    /**
     * 放置隐藏广告任务
     */
    public void postAdHidden() {
        // Cancels the rotation first so that a pending show step cannot bring the ad back.
        handler.removeCallbacks(showHideTask);

        // Set right away rather than in the posted task, so a ShowHideTask that runs next starts
        // from hidden.
        currentState = AD_HIDDEN_STATE;

        // The view change is posted because DetectionThread calls this off the handler's thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                hideWithAnimation();
            }
        });

    }

    /**
     * 销毁广告
     */
    public void destroyAd() {
        changeState(AD_DESTROY_STATE);
    }

    /**
     * 时间检测线程
     * 
     */
    class DetectionThread extends Thread {

        /**
         * Cleared by changeState, or by the thread itself when interrupted, to end the loop.
         */
        public boolean running = false;

        AdSetting adSetting;

        AdView adView;

        int intervalMs = 60 * 1000;

        public DetectionThread(AdView adView, String threadName) {
            super(threadName);
            this.adView = adView;
            adSetting = adView.getAdSetting();
            running = true;

        }

        @Override
        public void run() {

            while (running) {

                try {
                    // An interrupt, sent by changeState, ends the thread here without a final
                    // check.
                    Thread.sleep(intervalMs);
                }
                catch (InterruptedException e1) {
                    e1.printStackTrace();
                    running = false;
                    return;
                }

                // Computed outside the lock; only reading and updating the shared flag are
                // synchronized.
                boolean isAdShowTimeSlice = adSetting.isAdShowTimeSlice();

                int currentFlag = isAdShowTimeSlice ? FLAG_AD_ENABLE_SHOW_TIME_INTERVAL
                        : FLAG_AD_DISABLE_SHOW_TIME_INTERVAL;

                synchronized (adView) {

                    // Posts only when the flag changes, so staying inside or outside a slice does
                    // not restart the rotation every minute.
                    if (currentFlag != adView.currentTimeIntervalFlag) {
                        adView.currentTimeIntervalFlag = currentFlag;
                        if (currentFlag == FLAG_AD_ENABLE_SHOW_TIME_INTERVAL) {
                            adView.postAdShow();
                        }
                        else {
                            // 不在有效时间片，隐藏广告
                            adView.postAdHidden();
                        }
                    }
                }

            }

        }
    }

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads index 0 of the AdView styleable as the background color, index 2 as the show
        // animation and index 1 as the hide animation.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdView,
                defStyle, 0);

        bgColor = a.getColor(0, 0);

        int showAnimRes = a.getResourceId(2, -1);
        if (showAnimRes != -1) {
            showAnimation = AnimationUtils.loadAnimation(context, showAnimRes);
        }
        else {
            // With no resource, a 500 ms fade-in is used; the hide default below is the matching
            // fade-out.
            Animation in = new AlphaAnimation(0.0f, 1.0f);
            in.setDuration(500);
            showAnimation = in;
        }

        int hideAnimRes = a.getResourceId(1, -1);
        if (hideAnimRes != -1) {
            hideAnimation = AnimationUtils.loadAnimation(context, hideAnimRes);
        }
        else {
            Animation out = new AlphaAnimation(1.0f, 0.0f);
            out.setDuration(500);
            hideAnimation = out;
        }
        a.recycle();

        init();
    }

    private void init() {
        changeState(AD_NEW_STATE);

        // Unset, so the first refreshDisplay that has slices sets the flag itself.
        currentTimeIntervalFlag = FLAG_AD_UNSET_SHOW_TIME_INTERVAL;

        loadFailed = false;

        // Must come before ShowHideTask, whose constructor copies getAdSetting().
        adSetting = new AdSetting(this);

        showHideTask = new ShowHideTask(this);

        setBackgroundColor(bgColor);

        setWebViewClient(new BridgeWebView.BridgeWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After destroy, adSetting is null and finished loads are ignored.
                if (adSetting != null) {
                    // onPageFinished also runs after an error, so loadFailed decides between
                    // asking the page for settings and giving up with the ready state.
                    if (!loadFailed) {
                        adSetting.initSettingOnLoad();
                    }
                    else {
                        changeState(AD_READY_STATE);
                        adSetting.clear();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // 加载失败置标识
                loadFailed = true;
            }

        });
        WebSettings settings = getSettings();

        if (settings != null) {
            WebViewUtils.configureSettings(settings);

            // Appends the app's own agent text to the default user agent string.
            settings.setUserAgentString(settings.getUserAgentString() + " "
                    + HexinUtils.getHexinUA(getContext()));
        }

        // The name must match the window.adSettings prefix that AdSetting uses in its script
        // calls.
        addJavascriptInterface(adSetting, "adSettings");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never passes events to WebView's own handling and always returns true, so the page gets
        // no touches. A tap only highlights the view and, when released inside it, asks the page
        // for the current ad URL.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                Rect r = new Rect();
                getDrawingRect(r);
                if (adSetting != null && r.contains((int) event.getX(), (int) event.getY())) {
                    // 执行点击URL js任务
                    adSetting.browseCurrentUrl();
                }
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pressed) {
            // Tint drawn over the page while pressed; the invalidate calls in onTouchEvent trigger
            // the redraw.
            canvas.drawColor(0x22ffffff);
        }
    }

    void showWithAnimation() {
        // Acts only when the view is GONE, so repeated show calls do not restart the animation;
        // hideWithAnimation likewise acts only when it is VISIBLE.
        if (getVisibility() == GONE) {
            startAnimation(showAnimation);
            setVisibility(VISIBLE);
        }
    }

    void hideWithAnimation() {
        if (getVisibility() == VISIBLE) {
            startAnimation(hideAnimation);
            setVisibility(GONE);
        }
    }

    public AdSetting getAdSetting() {
        return adSetting;
    }

    @Override
    public void onPageJump(int adType) {

        // Falls back to a fixed default session id when there is no user info or no id.
        String sessionId = null;
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        if (userInfoManager != null) {
            sessionId = userInfoManager.getSessionId();
        }
        if (sessionId == null) {
            sessionId = "0000000000000000";
        }

        showAd(adType, sessionId);
    }

    public void setShowAnimation(Animation showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setHiddenAnimation(Animation hiddenAnimation) {
        this.hideAnimation = hiddenAnimation;
    }
}
