/*
 * Stores the ad timing settings that the ad page's own script reports back, and maps page types to
 * ad ids. AdView registers an instance under the script name "adSettings". initSettingOnLoad asks
 * the page to call four setters and counts each request in pendingCount; each of those setters
 * counts one down when it runs. pollTask then checks every 100 ms until the count reaches zero and
 * tells AdView the settings are ready, or gives up after 30 retries and puts AdView in its ready
 * state. clear resets everything before another ad page is loaded.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;

/**
 * 广告设置js对象
 * 
 */
public class AdSetting extends View implements ComponentLifecycle {

    /**
     * AdView registers this object with the same name written as a literal, so the two must stay
     * equal.
     */
    public static final String JS_LINK_NAME = "adSettings";

    public static final String TAG = "AdSetting";

    /**
     * 行情资讯
     */
    public final static Integer HANG_QING_ZI_XUN = 10001;

    /**
     * 大盘分时
     */
    public final static Integer DA_PAN_FEN_SHI = HANG_QING_ZI_XUN;

    /**
     * 大盘K线
     */
    public final static Integer DA_PAN_K_XIAN = DA_PAN_FEN_SHI;

    /**
     * 大盘报价
     */
    public final static Integer DA_PAN_BAO_JIA = DA_PAN_K_XIAN;

    /**
     * 个股分时
     */
    public final static Integer GE_GU_FEN_SHI = DA_PAN_BAO_JIA;

    /**
     * 个股K线
     */
    public final static Integer GE_GU_K_XIAN = GE_GU_FEN_SHI;

    /**
     * 个股报价
     */
    public final static Integer GE_GU_BAO_JIA = GE_GU_K_XIAN;

    /**
     * 显示间隔
     */
    private int showInterval;

    /**
     * 隐藏间隔
     */
    private int hideInterval;

    /**
     * 广告时间片
     */
    private List<Integer> adTimeSlice;

    /**
     * 当前广告URL
     */
    private String currentAdUrl;

    /**
     * 页面类型与广告id的对应关系
     */
    private Integer[][] typeIdPairs /* adType,  adId */= {
            {
                    2201, HANG_QING_ZI_XUN
            }, {
                    2203, HANG_QING_ZI_XUN
            }, {
                    2221, HANG_QING_ZI_XUN
            }, {
                    2223, DA_PAN_FEN_SHI
            }, {
                    2214, GE_GU_FEN_SHI
            }, {
                    2216, GE_GU_K_XIAN
            }, {
                    2205, GE_GU_BAO_JIA
            }
    };

    /**
     * 页面类型到广告id的映射
     */
    private Map<Integer, Integer> adIdMap = new HashMap<Integer, Integer>();

    /**
     * 有效期
     */
    private int expires;

    /**
     * 尚未回调的JS请求数
     */
    private volatile int pendingCount;

    /**
     * 轮询次数
     */
    private int attempts = 0;

    /**
     * 广告URL
     */
    private String url;

    /**
     * Set only by the AdView constructor; runScript, pollTask and browseCurrentUrl dereference it,
     * so those paths need an instance built that way.
     */
    private AdView adView;

    /**
     * Bound to the looper of the thread that builds this object; pollTask is posted and re-posted
     * here.
     */
    private Handler handler = new Handler();

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {

    }

    /**
     * 锁定组件
     */
    @Override
    public void lock() {

    }

    /**
     * 解锁组件
     */
    @Override
    public void unlock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs arg0) {

    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * The layout constructors neither set adView nor fill adIdMap, so getAdId returns -1 for every
     * page type on such an instance.
     */
    public AdSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The only constructor that links to an AdView and builds adIdMap; AdView.init calls it before
     * registering the object with the page script.
     */
    public AdSetting(AdView adView) {
        super(adView.getContext());
        this.adView = adView;

        // 设置广告多对多类型和id
        for (Integer[] pair : typeIdPairs) {
            // Each id constant is assigned from the one before it, so all seven hold 10001; for
            // example getAdId(2201) and getAdId(2214) both return 10001.
            adIdMap.put(pair[0], pair[1]);
        }
    }

    /**
     * 初始化设置
     */
    public void initSettingOnLoad() {

        // 显示间隔
        String showIntervalCmd = "setShowInterval(ad_display_sec)";
        // Each runScript sends one call and increments pendingCount, so after these four lines the
        // count is 4 when it started from 0 after clear.
        runScript(showIntervalCmd);

        // 隐藏间隔
        String hideIntervalCmd = "setHideInterval(ad_hidden_sec)";
        runScript(hideIntervalCmd);

        // 时间片
        String timeSliceCmd = "setAdTimeSlice(ad_timeslice)";
        runScript(timeSliceCmd);

        // 有效期
        String expiresCmd = "setExpires(expire_days)";
        runScript(expiresCmd);

        // The first check runs after 10 ms; pollTask re-posts itself every 100 ms while any of the
        // four setters has not yet run.
        handler.postDelayed(pollTask, 10);
    }

    /**
     * 清空属性值
     */
    public void clear() {
        // -1 marks an unset interval or expiry, the same value the setters store for empty input.
        showInterval = -1;
        hideInterval = -1;
        if (adTimeSlice != null) {
            adTimeSlice.clear();
        }
        adTimeSlice = null;
        expires = -1;
        // Stops a poll still waiting on the previous page, so it cannot report completion for
        // settings that were just wiped.
        handler.removeCallbacks(pollTask);
        attempts = 0;
        synchronized (this) {
            // Takes the same lock as runScript and the setters, because the page script may call
            // the setters from another thread.
            pendingCount = 0;
        }

        // With the URL forgotten, AdView.showAd loads the page again instead of reusing these
        // settings.
        currentAdUrl = "";
    }

    /**
     * 执行JS脚本
     * 
     * @param script 要执行的adSettings方法调用
     */
    private void runScript(String script) {
        // The call becomes a javascript: URL, so names such as ad_display_sec are evaluated in the
        // page's script and passed to the Java method of the same name on this object.
        adView.safeLoad("javascript:window.adSettings." + script);
        synchronized (this) {
            // Counted after the load request; the matching decrement happens when the page calls
            // the setter back.
            pendingCount++;
        }
    }

    /**
     * 轮询查看广告JS配置是否加载成功
     */
    Runnable pollTask = new Runnable() {

        @Override
        public void run() {
            // A new or destroyed view stops polling without rescheduling and without changing
            // state.
            if (adView.currentState == AdView.AD_NEW_STATE ||
                    adView.currentState == AdView.AD_DESTROY_STATE) {
                return;
            }
            if (pendingCount > 0) {
                // Up to 30 retries at 100 ms, so polling gives up about 3 s after the first 10 ms
                // check.
                if (attempts < 30) {
                    attempts++;
                    handler.postDelayed(pollTask, 100);
                }
                else {
                    // On timeout the counter is forced to zero and AdView goes to the ready state;
                    // no INIT_FINISH_WHAT is sent, so refreshDisplay does not run.
                    attempts = 0;
                    synchronized (AdSetting.this) {
                        pendingCount = 0; // 放弃加载
                    }
                    adView.changeState(AdView.AD_READY_STATE);
                }
            }
            else {
                attempts = 0;
                // All four setters have run, so the message makes AdView run refreshDisplay, which
                // reads the intervals and slices just stored.
                adView.handler.sendEmptyMessage(AdView.INIT_FINISH_WHAT);
            }
        }
    };

    /**
     * 设置广告显示的间隔。
     * 
     * @param show_sec 显示秒数，为空时为-1，不显示
     */
    public void setShowInterval(String show_sec) {
        // Converts seconds to milliseconds, so "5" gives 5000; null or empty gives -1, and
        // ShowHideTask then never shows the ad.
        if (show_sec != null && show_sec.length() > 0) {
            showInterval = Integer.parseInt(show_sec) * 1000;
        }
        else {
            showInterval = -1;
        }
        synchronized (this) {
            pendingCount--;
        }
    }

    /**
     * 获取广告显示的间隔。单位为ms
     * 
     * @return 返回广告显示的间隔. 单位为ms
     */
    public int getShowInterval() {
        return showInterval;
    }

    /**
     * 设置广告隐藏的间隔。
     * 
     * @param hide_sec 隐藏秒数，为空时为-1，一直显示，不隐藏
     */
    public void setHideInterval(String hide_sec) {
        if (hide_sec != null && hide_sec.length() > 0) {
            // Same conversion as the show interval; -1 makes ShowHideTask leave the ad shown after
            // its first display.
            hideInterval = Integer.parseInt(hide_sec) * 1000;
        }
        else {
            hideInterval = -1;
        }
        synchronized (this) {
            pendingCount--;
        }
    }

    /**
     * 获取广告隐藏的间隔
     * 
     * @return 返回广告隐藏的间隔
     */
    public int getHideInterval() {
        return hideInterval;
    }

    /**
     * 设置广告的时间片，用以限定广告显示的时间段。
     * 
     * @param adtime 时间片，格式为xxxx-yyyy;xxxx-yyyy
     */
    public void setAdTimeSlice(String adtime) {
        // 广告时间片格式为xxxx-yyyy;xxxx-yyyy;xxxx-yyyy，不完整的项被忽略
        if (adtime != null && adtime.length() > 0) {
            // A fresh list replaces the old one only when text is present; null or empty input
            // leaves the field as it was.
            adTimeSlice = new ArrayList<Integer>();
            // For example "0930-1130;1300-1500" yields [930, 1130, 1300, 1500]; start and end are
            // added together, so the list length is always even.
            String[] interval = adtime.split(";");
            if (interval != null && interval.length > 0) {
                for (String item : interval) {
                    int idx = item.indexOf("-");
                    // Requires a dash with text on both sides, so "-1130", "0930-" and "0930" are
                    // skipped.
                    if (idx > 0 && idx < item.length() - 1) {
                        String before = item.substring(0, idx);
                        String after = item.substring(idx + 1);
                        // If either side is not a number, the item is dropped before either bound
                        // is added, which keeps the pairs aligned.
                        try {
                            Integer start = Integer.parseInt(before);
                            Integer end = Integer.parseInt(after);
                            adTimeSlice.add(start);
                            adTimeSlice.add(end);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        synchronized (this) {
            // Decrements even when nothing was parsed, so polling can still finish.
            pendingCount--;
        }
    }

    /**
     * 获取广告的时间片
     * 
     * @return 返回广告的时间片.
     */
    public List<Integer> getAdTimeSlice() {
        return adTimeSlice;
    }

    /**
     * Returns true when there are no slices; otherwise returns whether the current local time lies
     * in any start-end pair, bounds included.
     */
    public boolean isAdShowTimeSlice() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        boolean isShowSlice = false;

        // 若没有时间片则完全显示广告
        if (adTimeSlice == null || adTimeSlice.size() == 0) {
            return true;
        }
        // 获取当前时间，格式为HHmm
        int value = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
        // At 14:05 the value is 1405, which is compared with the HHmm numbers from setAdTimeSlice;
        // the loop stops at the first matching pair, and a pair whose start exceeds its end never
        // matches.
        for (int i = 0; !isShowSlice && i < adTimeSlice.size() / 2; i++) {
            Integer temp = adTimeSlice.get(2 * i);
            Integer temp1 = adTimeSlice.get(2 * i + 1);
            if (value >= temp && value <= temp1) {
                isShowSlice = true;
            }
        }

        return isShowSlice;
    }

    /**
     * 设置有效期，单位为天
     * 
     * @param expire_days 有效期，单位为天
     */
    public void setExpires(int expire_days) {
        // The value comes as an int directly from the page script and is -1 after clear until the
        // page calls this.
        expires = expire_days;
        synchronized (this) {
            pendingCount--;
        }
    }

    /**
     * 获取有效期。
     * 
     * @return 返回有效期.
     */
    public int getExpires() {
        return expires;
    }

    /**
     * 浏览当前广告的URL,js回传参数
     */
    public void browseCurrentUrl() {
        // Unlike runScript, this does not touch pendingCount, so it has no effect on polling.
        adView.safeLoad("javascript:window.adSettings.fetchCurrentUrl(aObj)");
    }

    /**
     * 根据页面类型获取广告ID。
     * 
     * @param adType 页面类型
     * @return 返回广告ID，没有对应广告时为-1.
     */
    public int getAdId(int adType) {
        // For example 2214 gives 10001, while an unlisted type such as 2999 gives -1, which
        // AdView.showAd treats as no ad for that page.
        int adId = -1;
        if (adIdMap != null) {
            Integer adIdI = adIdMap.get(adType);
            if (adIdI != null) {
                adId = adIdI;
            }
        }
        return adId;
    }

    /**
     * 设置广告URL
     */
    public void setUrl(String url) {
        // AdView.showAd uses this as the base address and appends the pid and s_id query to it.
        this.url = url;
    }

    /**
     * 获取广告URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取当前广告URL
     */
    public String getCurrentAdUrl() {
        return currentAdUrl;
    }

    /**
     * 设置当前广告URL
     */
    public void setCurrentAdUrl(String currentAdUrl) {
        // AdView.showAd stores the URL here before loading and compares against it later to choose
        // between a reload and refreshDisplay.
        this.currentAdUrl = currentAdUrl;
    }
}
