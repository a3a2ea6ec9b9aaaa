/*
 * A paging carousel of ad images that sits in the news list, with a headline item kept in page 0.
 * After inflation it builds a ViewPager and schedules fetchRunnable on a thread pool. The fetch
 * result is posted to a main-thread handler, parsed into ad models and handed to AdPagerAdapter.
 * iteratorviews then posts autoRepeatRunnable with a per-ad delay, and each run advances or wraps
 * the page and posts itself again. release() clears the pager, adapter, handler and runnables,
 * after which the null checks in the other methods turn them into no-ops.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.news.StuffTouTiaoAdsStruct;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.HttpStatManager;
import unnamed.BehaviorTracker;
import unnamed.SeenItemSet;
import unnamed.NumberUtils;
import unnamed.StockAction;
import unnamed.PendingAction;
import unnamed.ThreadPool;
import unnamed.AppLog;
import unnamed.ClientHtmlJump;
import unnamed.PagerAdapterBase;

/**
 * Clicks on the pager and on each page image arrive through onClick. An ad-list notice triggers a
 * refetch, and a finished bitmap download refreshes the pages. As the touch-intercept listener of
 * an ancestor ViewScroller, the view claims touches that land inside its child view group.
 */
public class NewsTouTiaoAdsView extends LinearLayout implements View.OnClickListener, HxAdManager.OnAdsListReceiverListener, FirstpageBitmapManager.BitmapDownloadListener, ViewScroller.InterceptTouchListener {
    public static final int DEFAULT_AD_SHOW_TIME = 3000;
    public static final int DEFAULT_MIN_AD_SHOW_TIME = 1000;
    private ViewPager viewPager;
    private AdPagerAdapter adapter;
    private PageIndex pageIndex;
    private int screenWidth;
    private int adHeight;
    /**
     * Headline item kept at page 0. setAds re-inserts it on every data change, so before
     * notifyLoadFinished runs, page 0 holds null.
     */
    private StuffTouTiaoAdsStruct.TouTiaoAdModel currentAd;
    /**
     * Mirrors the pager position and is written by onPageSelected, auto-advance and the random
     * pick in refreshAdapter.
     */
    private int currentIndex;
    private NewsTouTiao newsTouTiao;
    /**
     * On the first setAds the adapter keeps this same list object, so until the next fetch,
     * clearing this list also empties the adapter's list.
     */
    private ArrayList<StuffTouTiaoAdsStruct.TouTiaoAdModel> adList = new ArrayList();
    private LinearLayout container;
    private ViewScroller viewScroller;
    /**
     * Non-null from onFinishInflate until release; onAdsListReceive refetches only while it is
     * set.
     */
    private ScheduledFuture<?> fetchTask = null;
    /**
     * While true, autoRepeatRunnable neither advances nor re-posts itself. onForeground does not
     * re-post it, so auto-advance resumes only when iteratorviews is next called by a touch or a
     * data change.
     */
    private boolean inBackground = false;
    /**
     * reportAdStat consults this set only when its checkReported argument is true.
     */
    private SeenItemSet adStatChecker = new SeenItemSet();
    private String statUrl = "https://stat.ads.example/q?";
    /**
     * Runs on the main looper, so adapter updates happen on the UI thread. A result that is not a
     * JSONObject leaves adList empty, and the adapter then holds only the page-0 item.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                NewsTouTiaoAdsView.this.adList.clear();
                if (msg.obj instanceof JSONObject) {
                    NewsTouTiaoAdsView.this.adList = NewsTouTiaoAdsView.this.parseAds((JSONObject) msg.obj);
                }

                NewsTouTiaoAdsView.this.setDataAndNotifyViewChanged(NewsTouTiaoAdsView.this.adList);
            }

        }
    };
    /**
     * Runs on a scheduler thread and only passes the result on as message 1. The null check
     * matters because release() clears the handler while a fetch may still be running.
     */
    private Runnable fetchRunnable = new Runnable() {
        public void run() {
            JSONObject result = HxAdManager.parseAdListData(NewsTouTiaoAdsView.this.getContext(), "jiaodian");
            Message m = Message.obtain();
            m.obj = result;
            m.what = 1;
            if (NewsTouTiaoAdsView.this.handler != null) {
                NewsTouTiaoAdsView.this.handler.sendMessage(m);
            }

        }
    };
    /**
     * Runs on the pager's handler. With 4 pages, index 1 moves to 2 and index 3 wraps to 0.
     * iteratorviews(false) then re-posts this runnable with the delay of the newly shown ad.
     */
    private Runnable autoRepeatRunnable = new Runnable() {
        public void run() {
            AppLog.logInfo("AM_ADS", "NewsTouTiaoAdsView autoRepeatRunnable1 index=" + NewsTouTiaoAdsView.this.currentIndex + ",isBackground=" + NewsTouTiaoAdsView.this.inBackground);
            if (!NewsTouTiaoAdsView.this.inBackground) {
                if (NewsTouTiaoAdsView.this.viewPager != null && NewsTouTiaoAdsView.this.adapter != null) {
                    int adSize = NewsTouTiaoAdsView.this.adapter.getCount();
                    if (NewsTouTiaoAdsView.this.currentIndex < adSize - 1) {
                        ++NewsTouTiaoAdsView.this.currentIndex;
                        NewsTouTiaoAdsView.this.viewPager.setCurrentItem(NewsTouTiaoAdsView.this.currentIndex);
                    } else if (NewsTouTiaoAdsView.this.currentIndex >= adSize - 1) {
                        NewsTouTiaoAdsView.this.currentIndex = 0;
                        NewsTouTiaoAdsView.this.viewPager.setCurrentItem(NewsTouTiaoAdsView.this.currentIndex);
                    }

                    NewsTouTiaoAdsView.this.iteratorviews(false);
                }
            }
        }
    };
    /**
     * Set when a finger lifts or a touch is cancelled. onPageSelected compares it with 3000 ms to
     * tell a swipe from an automatic page change.
     */
    private long lastTouchTime = 0L;

    public NewsTouTiaoAdsView(Context context) {
        super(context);
    }

    public NewsTouTiaoAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter is attached before the fetch is scheduled, so the handler's callback finds a
     * non-null adapter. The page index starts with 3 dots until refreshAdapter resizes it to the
     * real count.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.container = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.view_newsgroup_first_item1, (ViewGroup) null);
        this.pageIndex = (PageIndex) this.container.findViewById(R.id.pageindex);
        this.screenWidth = this.getSreenWidth();
        this.pageIndex.setParam(this.screenWidth, 3);
        this.viewPager = (ViewPager) this.container.findViewById(R.id.viewpager);
        this.viewPager.setOnClickListener(this);
        this.viewPager.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Each move re-arms the delay, so the carousel does not advance while the finger is down.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    NewsTouTiaoAdsView.this.removeTask();
                    NewsTouTiaoAdsView.this.iteratorviews(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    NewsTouTiaoAdsView.this.iteratorviews(false);
                    NewsTouTiaoAdsView.this.lastTouchTime = System.currentTimeMillis();
                }

                return false;
            }
        });
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Pages other than 0 are reported. If the finger lifted 800 ms before the change, 800
            // < 3000 gives code 4 with no dedup check. Otherwise code 5 is sent with checkReported
            // set.
            public void onPageSelected(int position) {
                AppLog.logInfo("AM_ADS", "NewsTouTiaoAdsView onPageSelected index=" + position);
                NewsTouTiaoAdsView.this.currentIndex = position;
                NewsTouTiaoAdsView.this.pageIndex.notifyPageChanged(position);
                if (NewsTouTiaoAdsView.this.currentIndex != 0) {
                    StuffTouTiaoAdsStruct.TouTiaoAdModel ad = NewsTouTiaoAdsView.this.adapter.getAd(NewsTouTiaoAdsView.this.currentIndex);
                    if (ad != null) {
                        long duration = System.currentTimeMillis() - NewsTouTiaoAdsView.this.lastTouchTime;
                        if (duration < 3000L) {
                            NewsTouTiaoAdsView.this.reportAdStat(4, ad.getTitle(), false);
                        } else {
                            NewsTouTiaoAdsView.this.reportAdStat(5, ad.getTitle(), true);
                        }
                    }

                }
            }
        });
        this.adapter = new NewsTouTiaoAdsView.AdPagerAdapter();
        this.viewPager.setAdapter(this.adapter);
        this.addView(this.container);
        this.fetchTask = ThreadPool.getScheduler().schedule(this.fetchRunnable, 0L, TimeUnit.SECONDS);
    }

    /**
     * Tests the event point against the hit rect of each direct child that is a ViewGroup, and
     * returns true on the first hit.
     */
    public boolean isNeedInterceptTouchEvent(MotionEvent event) {
        int xTouch = (int) event.getX();
        int yTouch = (int) event.getY();
        Rect rect = new Rect();
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.getHitRect(rect);
                if (rect.contains(xTouch, yTouch)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Registration must wait until attach, because the parent chain is only complete then.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setInterceptTouchListener(this.getParent());
    }

    /**
     * Only refreshes the pages and clears the flag; the auto-advance timer is not restarted here.
     */
    public void onForeground() {
        this.inBackground = false;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    public void onBackground() {
        this.inBackground = true;
    }

    /**
     * Recurses up the parent chain until it reaches a ViewScroller. If there is none, no listener
     * is set and viewScroller stays null.
     */
    private void setInterceptTouchListener(ViewParent viewParent) {
        if (viewParent != null) {
            if (viewParent instanceof ViewScroller) {
                this.viewScroller = (ViewScroller) viewParent;
                this.viewScroller.setInterceptTouchListener(this);
            } else {
                this.setInterceptTouchListener(viewParent.getParent());
            }
        }

    }

    /**
     * Each key is an ad title whose value is an object with jumpurl, imgurl, isOpenInnerWebView
     * and showtime; keys whose value is not an object are skipped. A missing isOpenInnerWebView
     * becomes "true", so enabled defaults to true, while any value other than a case-insensitive
     * "true" gives false. The showtime string is stored unparsed in source for iteratorviews.
     */
    private ArrayList<StuffTouTiaoAdsStruct.TouTiaoAdModel> parseAds(JSONObject data) {
        ArrayList list = new ArrayList();
        if (data != null) {
            Iterator keys = data.keys();

            while (true) {
                while (keys.hasNext()) {
                    String title = (String) keys.next();
                    JSONObject params = data.optJSONObject(title);
                    if (params != null) {
                        StuffTouTiaoAdsStruct.TouTiaoAdModel model = new StuffTouTiaoAdsStruct.TouTiaoAdModel();
                        String jumpUrl = params.optString("jumpurl");
                        String imgUrl = params.optString("imgurl");
                        String isOpenInnerWebView = params.optString("isOpenInnerWebView");
                        String showTime = params.optString("showtime");
                        model.setTitle(title);
                        if ("".equals(isOpenInnerWebView)) {
                            isOpenInnerWebView = "true";
                        }

                        model.enabled = Boolean.parseBoolean(isOpenInnerWebView);
                        model.setLinkUrl(jumpUrl);
                        model.setImageUrl(imgUrl);
                        model.source = showTime;
                        list.add(model);
                    }
                }

                return list;
            }
        } else {
            return list;
        }
    }

    /**
     * Posts nothing unless the pager is attached (so it has a handler) and there are at least 2
     * pages. showtime "5" gives 5000 ms. "0" gives 0, which falls below 1000 and becomes 3000.
     * Non-digit text or a null ad keeps 3000. "3000000" times 1000 wraps to a negative int and so
     * also becomes 3000.
     */
    public void iteratorviews(boolean isStart) {
        int showTime = 3000;
        if (this.viewPager != null && this.viewPager.getHandler() != null && this.adapter != null) {
            this.viewPager.getHandler().removeCallbacks(this.autoRepeatRunnable);
            if (this.adapter.getCount() > 1) {
                if (isStart) {
                    this.currentIndex = this.getRandomIndex();
                    this.viewPager.setCurrentItem(this.currentIndex);
                    this.pageIndex.notifyPageChanged(this.currentIndex);
                }

                if (this.adapter != null && this.adapter.getAd(this.currentIndex) != null) {
                    if (NumberUtils.isDigits(this.adapter.getAd(this.currentIndex).source)) {
                        showTime = Integer.valueOf(this.adapter.getAd(this.currentIndex).source) * 1000;
                    }

                    if (showTime < 1000) {
                        showTime = 3000;
                    }
                }

                AppLog.logInfo("AM_ADS", "iteratorviews showTime=" + showTime);
                this.viewPager.getHandler().postDelayed(this.autoRepeatRunnable, (long) showTime);
            }

        }
    }

    /**
     * Cancels only the pending auto-advance; the scheduled fetch is left alone.
     */
    public void removeTask() {
        if (this.viewPager != null && this.viewPager.getHandler() != null) {
            this.viewPager.getHandler().removeCallbacks(this.autoRepeatRunnable);
        }

    }

    /**
     * Page 0 goes to the list's own item click. Other pages record the click first and then open
     * the link. enabled ads are routed through MiddlewareProxy with the url as a pending
     * parameter, and the rest through an external ACTION_VIEW intent. That intent is dropped when
     * no activity resolves it.
     */
    public void onClick(View v) {
        String url;
        if (this.viewPager != null && this.adapter != null) {
            // the first page is the headline news item, the rest are ads
            if (this.currentIndex == 0) {
                if (this.newsTouTiao != null) {
                    this.newsTouTiao.onItemClick(this.newsTouTiao, this, 0, 0L);
                }

            } else {
                StuffTouTiaoAdsStruct.TouTiaoAdModel model = this.adapter.getAd(this.currentIndex);
                if (model != null) {
                    this.reportAdClick(model);
                    url = model.getLinkUrl();
                    if (model.getEnabled()) {
                        StockAction action = new StockAction(1, 2798);
                        PendingAction pa = new PendingAction(19, url);
                        action.setParam(pa);
                        MiddlewareProxy.executorAction(action);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(this.getContext().getPackageManager()) != null) {
                            this.getContext().startActivity(intent);
                        }
                    }

                }
            }
        }
    }

    /**
     * Code 2 goes to the click counter and every other code to the generic stat. From this class
     * it is reached only with codes 4 and 5.
     */
    private void reportAdStat(int code, String adid, boolean checkReported) {
        if (!checkReported || !this.adStatChecker.addIfAbsent(adid)) {
            if (code == 2) {
                HttpStatManager.sendClickStat("jiaodian", adid, 1);
            } else {
                HttpStatManager.sendStat(code, "jiaodian", adid);
            }
        }

    }

    /**
     * The record's resource is "exit" for ads opened outside the app and the web id otherwise. The
     * record key embeds the page index, so page 2 gives "jiaodian.2".
     */
    private void reportAdClick(StuffTouTiaoAdsStruct.TouTiaoAdModel ad) {
        if (ad != null) {
            String webid = ClientHtmlJump.getWebIdOrDefault((String) null, String.valueOf(2798));
            String resource = !ad.enabled ? "exit" : webid;
            CbasJumpPageModel jumpPage = new CbasJumpPageModel(resource, (String) null, "adver_" + ad.title);
            BehaviorTracker.logRecord(String.format("jiaodian.%s", this.currentIndex), jumpPage);
        }
    }

    /**
     * setAdapterData jumps to a random page, and iteratorviews then starts the timer with that
     * page's delay.
     */
    private void setDataAndNotifyViewChanged(List<StuffTouTiaoAdsStruct.TouTiaoAdModel> data) {
        if (this.adapter != null) {
            this.setAdapterData(data);
            this.removeTask();
            this.iteratorviews(false);
        }

    }

    /**
     * removeTask runs before viewPager is cleared because it reads viewPager. Clearing the handler
     * makes late fetch results and bitmap callbacks do nothing, and clearing fetchTask stops
     * onAdsListReceive from rescheduling.
     */
    public void release() {
        this.pageIndex = null;
        if (this.adapter != null) {
            this.adapter.clearAds();
            this.adapter = null;
        }

        if (this.viewPager != null) {
            this.removeTask();
            this.viewPager.removeAllViews();
            this.viewPager = null;
        }

        if (this.adList != null) {
            this.adList.clear();
        }

        if (this.fetchTask != null) {
            ThreadPool.cancel(this.fetchTask, true);
            this.fetchTask = null;
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object) null);
            this.handler = null;
        }

        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        if (this.viewScroller != null) {
            this.viewScroller.removeInterceptTouchListener();
            this.viewScroller = null;
        }

        this.fetchRunnable = null;
        this.autoRepeatRunnable = null;
        this.newsTouTiao = null;
        this.currentAd = null;
    }

    /**
     * Ignored when data is null or pageIndex is gone, that is, after release.
     */
    public void setAdapterData(List<StuffTouTiaoAdsStruct.TouTiaoAdModel> data) {
        if (this.adapter != null && this.pageIndex != null && data != null) {
            this.adapter.setAds(data);
            this.refreshAdapter();
        }

    }

    /**
     * Replaces whatever sits at page 0 only when the image or link url differs. On the first call
     * currentAd is null, so isSameAd is false and the null placeholder that setAds inserted is
     * swapped out.
     */
    public void notifyLoadFinished(StuffTouTiaoAdsStruct.TouTiaoAdModel ad) {
        if (ad != null && this.adapter != null && this.viewPager != null && this.pageIndex != null) {

                if (!this.isSameAd(this.currentAd, ad)) {
                    this.adapter.removeFirstAd();
                    this.currentAd = ad;
                    this.adapter.addAdFirst(this.currentAd);
                    this.refreshAdapter();
                }

        }
    }

    /**
     * Every data change lands on a random page rather than keeping the current one, and the dot
     * count follows the new page count.
     */
    private void refreshAdapter() {
        if (this.adapter != null && this.pageIndex != null) {
            this.adapter.notifyDataSetChanged();
            this.pageIndex.setParam(this.screenWidth, this.adapter.getCount());
            this.currentIndex = this.getRandomIndex();
            this.viewPager.setCurrentItem(this.currentIndex);
            this.pageIndex.notifyPageChanged(this.currentIndex);
        }

    }

    /**
     * With 4 pages it returns 0 to 3 uniformly; with 0 or 1 page it keeps currentIndex.
     */
    private int getRandomIndex() {
        return this.adapter != null && this.adapter.getCount() > 1 ? (new Random()).nextInt(this.adapter.getCount()) : this.currentIndex;
    }

    /**
     * Both urls are compared ignoring case. A null old item, a null old url or a null new item
     * counts as different, so the caller replaces page 0.
     */
    boolean isSameAd(StuffTouTiaoAdsStruct.TouTiaoAdModel oldAd, StuffTouTiaoAdsStruct.TouTiaoAdModel newAd) {
        return oldAd != null && oldAd.getImageUrl() != null && oldAd.getLinkUrl() != null && newAd != null ? oldAd.getImageUrl().equalsIgnoreCase(newAd.getImageUrl()) && oldAd.getLinkUrl().equalsIgnoreCase(newAd.getLinkUrl()) : false;
    }

    /**
     * Also sets adHeight as a side effect: the dimension in pixels divided by density, so 300 px
     * at density 2.0 gives 150. The returned width stays in raw pixels.
     */
    private int getSreenWidth() {
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        this.adHeight = (int) ((float) this.getResources().getDimensionPixelSize(R.dimen.news_toutiaoads_height) / metrics.density);
        return metrics.widthPixels;
    }

    public void setNewTouTiao(NewsTouTiao newsTouTiao) {
        this.newsTouTiao = newsTouTiao;
    }

    /**
     * The position argument is ignored. The running fetch is cancelled and a new one is scheduled
     * at once, but only between inflation and release.
     */
    public void onAdsListReceive(String position) {
        if (this.fetchTask != null) {
            ThreadPool.cancel(this.fetchTask, true);
            this.fetchTask = ThreadPool.getScheduler().schedule(this.fetchRunnable, 0L, TimeUnit.SECONDS);
        }

    }

    /**
     * May be called off the main thread, so the refresh is posted to the main-looper handler.
     */
    public void onBitmapDownloadComplete() {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    if (NewsTouTiaoAdsView.this.adapter != null) {
                        NewsTouTiaoAdsView.this.adapter.notifyDataSetChanged();
                    }

                }
            });
        }

    }

    /**
     * Its list always has the headline item at index 0 followed by the fetched ads. Each page is a
     * bare ImageView, weakly cached by position.
     */
    public class AdPagerAdapter extends PagerAdapterBase {
        private List<StuffTouTiaoAdsStruct.TouTiaoAdModel> ads;
        /**
         * Expects arg1 to be a page position and obj a File. It decodes the file downsampled to
         * this view's width by 150 and falls back to the default image when the view, the file or
         * the decode is missing. The no-argument Handler binds to the looper of the thread that
         * builds the adapter, which is the main thread in onFinishInflate.
         */
        private Handler imageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg != null && AdPagerAdapter.this.viewCache != null) {
                    WeakReference<ImageView> weakReference = (WeakReference) AdPagerAdapter.this.viewCache.get(msg.arg1);
                    ImageView imageView = weakReference == null ? null : weakReference.get();
                    File f = (File) msg.obj;
                    if (imageView == null || f == null) {
                        AppLog.logError("AM_NEWS", "NewsTouTiaoAdsView_download image failed");
                        if (imageView != null) {
                            imageView.setImageResource(ThemeManager.getDrawableRes(NewsTouTiaoAdsView.this.getContext(), R.drawable.news_default_img));
                        }

                        return;
                    }
                    Bitmap bitmap = AdPagerAdapter.this.decodeSampledBitmap(f.getAbsolutePath(), NewsTouTiaoAdsView.this.getWidth(), 150);
                    if (bitmap != null) {
                        imageView.setImageBitmap(ThemeManager.getTransformedBitmap(bitmap));
                    } else {
                        AppLog.logWarn("AM_NEWS", "NewsTouTiaoAdsView_handleMessage:bitmap is null");
                        imageView.setImageResource(ThemeManager.getDrawableRes(NewsTouTiaoAdsView.this.getContext(), R.drawable.news_default_img));
                    }
                }

            }
        };
        /**
         * Weak references let detached pages be collected. Because the key is a position, a view
         * may be reused for a different ad after the data changes.
         */
        private HashMap<Integer, WeakReference<ImageView>> viewCache = new HashMap();
        private String cacheDir;

        public AdPagerAdapter() {
            this.cacheDir = NewsTouTiaoAdsView.this.getContext().getCacheDir() + File.separator + "newsimage" + File.separator;
        }

        /**
         * First call adopts the given list object and prepends currentAd; later calls copy into
         * the existing list. Parsed [A, B] becomes [currentAd, A, B], a count of 3.
         */
        public void setAds(List<StuffTouTiaoAdsStruct.TouTiaoAdModel> ads) {
            if (this.ads == null) {
                this.ads = ads;
                this.addAdFirst(NewsTouTiaoAdsView.this.currentAd);
            } else {
                this.ads.clear();
                this.ads.add(NewsTouTiaoAdsView.this.currentAd);
                this.ads.addAll(ads);
            }

        }

        public void addAdFirst(StuffTouTiaoAdsStruct.TouTiaoAdModel ad) {
            if (this.ads != null) {
                this.ads.add(0, ad);
            } else {
                this.ads = new ArrayList();
                this.ads.add(ad);
            }

        }

        public void removeFirstAd() {
            if (this.ads != null && this.ads.size() > 0) {
                this.ads.remove(0);
            }

        }

        /**
         * Out-of-range positions return null rather than throwing.
         */
        public StuffTouTiaoAdsStruct.TouTiaoAdModel getAd(int currentIndex) {
            if (this.ads == null) {
                return null;
            } else {
                return currentIndex >= 0 && currentIndex < this.ads.size() ? this.ads.get(currentIndex) : null;
            }
        }

        public int getCount() {
            return this.ads == null ? 0 : this.ads.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The pager passes in the ImageView returned by instantiateItem, never an ad model, so
         * this returns -2 (POSITION_NONE). Every notifyDataSetChanged therefore rebuilds all
         * pages, which is how downloaded bitmaps appear.
         */
        public int getItemPosition(Object object) {
            return this.ads != null && this.ads.contains(object) ? this.ads.indexOf(object) : -2;
        }

        /**
         * Starts a new page with the default image. It asks FirstpageBitmapManager for the ad
         * image, passing this view, which implements BitmapDownloadListener, and on a hit scales
         * it to screenWidth by adHeight. A null ad, such as an unset page 0, returns a view that
         * is never added to the container.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            StuffTouTiaoAdsStruct.TouTiaoAdModel ad = this.ads.get(position);
            ImageView root = this.getCachedView(position);
            if (root == null) {
                root = new ImageView(NewsTouTiaoAdsView.this.getContext());
                this.viewCache.put(position, new WeakReference(root));
                root.setOnClickListener(NewsTouTiaoAdsView.this);
                root.setScaleType(ImageView.ScaleType.FIT_XY);
                root.setImageResource(ThemeManager.getDrawableRes(NewsTouTiaoAdsView.this.getContext(), R.drawable.news_default_img));
            }

            if (ad != null) {
                Bitmap bitmap = FirstpageBitmapManager.getInstance().get(NewsTouTiaoAdsView.this.getContext(), ad.imageUrl, NewsTouTiaoAdsView.this, true);
                if (bitmap != null) {
                    Bitmap scaledBitmap = this.scaleBitmap(bitmap, NewsTouTiaoAdsView.this.screenWidth, NewsTouTiaoAdsView.this.adHeight);
                    if (scaledBitmap != null) {
                        root.setImageBitmap(ThemeManager.getTransformedBitmap(scaledBitmap));
                    }
                }

                container.addView(root);
            }

            return root;
        }

        /**
         * Dropping the cache entry makes the next instantiateItem for this position build a fresh
         * view.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            this.removeCachedView(position);
        }

        /**
         * The first decode reads only the bounds, so inSampleSize can be chosen before any pixels
         * are allocated. Any exception yields null, and the caller shows the default image.
         */
        private Bitmap decodeSampledBitmap(String url, int reqWidth, int reqHeight) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url, options);
                options.inSampleSize = HexinUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(url, options);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * No decode happens here, so the bitmap's own size is put into the out fields for the
         * sample-size helper. An inSampleSize of 2 halves both sides; 1 keeps the size.
         */
        private Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outHeight = bitmap.getHeight();
                options.outWidth = bitmap.getWidth();
                options.inSampleSize = HexinUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                float scale = 1.0F / (float) options.inSampleSize;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private ImageView getCachedView(int position) {
            WeakReference reference = (WeakReference) this.viewCache.get(position);
            return reference != null ? (ImageView) reference.get() : null;
        }

        private void removeCachedView(int position) {
            WeakReference reference = (WeakReference) this.viewCache.get(position);
            if (reference != null) {
                this.viewCache.remove(position);
            }

        }

        /**
         * After this, imageHandler is null and any message still queued finds viewCache null and
         * returns early.
         */
        public void clearAds() {
            if (this.ads != null) {
                this.ads.clear();
                this.ads = null;
            }

            if (this.viewCache != null) {
                this.viewCache.clear();
                this.viewCache = null;
            }

            this.imageHandler = null;
        }
    }
}
