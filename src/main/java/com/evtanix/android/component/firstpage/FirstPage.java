/*
 * Drives the first page's pull-to-refresh content view. When it comes to the foreground, it sets
 * the status bar style from the VIP state, requests page nodes and ads if the network is up, and
 * may prompt a freshly logged-in user to bind a phone. Ad lists arrive through onAdsListReceive,
 * which picks one popup ad using a per-user shown-ads record stored as JSON, then posts a message
 * to AdPopupHandler. The handler builds the dialog, which appears only after its image loads and
 * an update-wait latch has been passed. Listeners are registered in onFinishInflate and on
 * foreground, and cleared on background and on removal.
 */
package com.evtanix.android.component.firstpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.KaihuFlagManager;
import unnamed.UserSourceManager;
import unnamed.UserSourceListener;
import unnamed.FirstpageNodeManager;
import unnamed.OneKeyBindPopup;
import unnamed.OneKeyLoginManager;
import unnamed.VersionControl;
import unnamed.AppConfigStore;
import unnamed.AutoUpdateManager;
import unnamed.UpdateManager;
import unnamed.ResourceUrlManager;
import unnamed.ThemeChangeListener;
import unnamed.PageHeaderConfig;
import unnamed.ToastUtils;
import unnamed.DialogFactory;
import unnamed.AlertDialog2;
import unnamed.RuntimeDataManager;
import unnamed.UserInfoManager2;
import unnamed.StockAction;
import unnamed.ThreadUtils;
import unnamed.ConnectionManager;
import unnamed.ThemeChangeListener2;
import unnamed.DateUtils2;
import unnamed.GsonUtil;
import unnamed.ThreadPool;
import unnamed.AppLog;
import unnamed.ClientHtmlJump;
import unnamed.SharedPrefs;
import unnamed.ImageLoader;

public class FirstPage extends FirstpageNodeCreator
        implements KaihuFlagManager.KaihuFlagListener, UserSourceListener, ThemeChangeListener,
        ThemeChangeListener2,
        PullToRefreshBase.OnRefreshListener<FirstpageVerticalScroller>, HxAdManager.OnAdsListReceiverListener, FirstpageBitmapManager.BitmapDownloadListener {
    /**
     * Set outside this class. Together with isForeground and userInfoLoaded it gates the
     * bind-phone prompt, and showBindPhonePromptIfNeeded resets it so the prompt is considered
     * once per such login.
     */
    public static boolean isSelfLogin = false;

    /**
     * 会员态
     */
    private static final int VIP_STATE_ON = 1;

    /**
     * 非会员态
     */
    private static final int VIP_STATE_OFF = 2;


    /**
     * Ad chosen by onAdsListReceive and read later by the handler, the ad click listener and the
     * report methods. A newer list replaces it, so a dialog already open follows the newest choice
     * on click.
     */
    private HxAdManager.TanChuangAdModel popupAd;
    private PopupWindow popupWindow;

    /**
     * Latest VIP state, written by updateTitleStyleByVip or notifyVipState and applied by
     * setTitleStyle; 0 means not yet known.
     */
    private AtomicInteger vipState = new AtomicInteger(0);

    // titleStyle 有效值 VIP_STATE_ON和VIP_STATE_OFF 两个
    private AtomicInteger titleStyle = new AtomicInteger(0);

    //用户信息是否已经加载
    private boolean userInfoLoaded = false;

    //firstpage是否可见
    private boolean isForeground = false;


    /**
     * Created in onFinishInflate on the looper of the inflating thread; senders check for null, so
     * messages sent before inflation are dropped.
     */
    private AdPopupHandler handler;

    public FirstPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstPage(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getResources().getColor(R.color.new_color_f6f7f8));
        // Created before the listeners below are registered, because their callbacks (ad lists,
        // bitmap downloads) end in sendAdShowMessage, which needs the handler.
        handler = new AdPopupHandler();
        setOnRefreshListener(this);
        setScrollingWhileRefreshingEnabled(true);
        setShowViewWhileRefreshing(true);
        ThemeManager.addThemeChangeListener(this);
        HxAdManager.getInstance(getContext()).addOnAdsListReceiverListener(this);
        // Stays the node listener until onComponentContainerRemove clears it.
        FirstpageNodeManager.getInstance().setNodeListener(this);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Every menu item runs this same action; the item itself is never inspected.
        StockAction stockAction = new StockAction(1, 1726);
        MiddlewareProxy.executorAction(stockAction);
        return true;
    }


    @Override
    public void onComponentContainerForeground() {
        // The order matters: isForeground is set before showBindPhonePromptIfNeeded, which
        // requires it. initViews runs last, so a deferred popup replays the ad chosen from any
        // earlier list.
        super.onComponentContainerForeground();
        //长亮界面关闭按钮监听
        registerCloseImageListener();
        updateTitleStyleByVip();
        clearNodes();
        requestAdsIfConnected();
        isForeground = true;
        showBindPhonePromptIfNeeded();
        initViews();
    }

    private void initViews() {
        // Replays a popup that showPopupAd deferred. When showPopupAd found the runtime data
        // manager persisted, it set the highlight flag; here that flag posts a new show message
        // and is cleared, so the replay happens once.
        RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (mRuntimeDataManager != null && mRuntimeDataManager.isHighlight()) {
            sendAdShowMessage();
            mRuntimeDataManager.setHighlight(false);
        }
    }

    /**
     * 开屏动画进行中时，延迟结束开屏动画状态
     */
    private boolean clearNodes() {
        // Returns true when the opening animation is running and its end has been scheduled. The
        // delay is 1500 ms plus the middleware's first-page wait; a wait of 500 gives 2000 ms.
        // Foreground handling ignores the return value.
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity instanceof Hexin && ((Hexin) activity).isKaipingAnimation()) {
            long duration = 1500 + MiddlewareProxy.getDelayWaitFirstpageNodecreate();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Hexin) activity).setKaipingAnimation(false);
                }
            }, duration);
            return true;
        }
        return false;
    }

    @Override
    public void onComponentContainerBackground() {
        // Undoes the foreground registrations. The activity's close-image listener and both flag
        // listeners are cleared, so their callbacks stop reaching a hidden page, and any open
        // popup window is dismissed.
        super.onComponentContainerBackground();
        isForeground = false;
        unregisterCloseImageListener();
        dispatchEvent(1);
        dismissPopupWindow();
        KaihuFlagManager.getInstance().setListener(null);
        UserSourceManager.getInstance().setListener(null);
    }


    private void updateTitleStyleByVip() {
        // Both branches store the state before applying it, so notifyVipState's handler message
        // and setTitleStyle read the same value.
        if (HexinUtils.isUserVIP()) {
            vipState.set(VIP_STATE_ON);
            setTitleStyle(vipState.get());
        } else {
            vipState.set(VIP_STATE_OFF);
            setTitleStyle(vipState.get());
        }
    }


    private void requestAdsIfConnected() {
        // The event is dispatched even when offline. Only a connected device registers the
        // KaihuFlagManager and UserSourceManager listeners and requests nodes. Ads are requested
        // if the flag changed (reset first so the next call does not repeat) and again if the
        // resource URL manager is valid, so one call can issue two ad requests.
        dispatchEvent(2);
        if (isConnected(getContext())) {
            KaihuFlagManager.getInstance().setListener(this);
            UserSourceManager.getInstance().setListener(this);
            FirstpageNodeManager.getInstance().requestNodes(this);
            if (KaihuFlagManager.getInstance().isFlagChanged()) {
                KaihuFlagManager.getInstance().resetFlagChanged();
                HxAdManager.getInstance(HexinApplication.getHxApplication()).requestAds();
            }
            if (ResourceUrlManager.getInstance().isValid()) {
                HxAdManager.getInstance(HexinApplication.getHxApplication()).requestAds();
            }
        }
    }

    private void registerCloseImageListener() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity instanceof Hexin) {
            ((Hexin) activity).setCloseImageClickListener(this);
        }
    }

    private void dismissPopupWindow() {
        // The reference is cleared only after a successful dismiss; an exception from dismissing
        // is caught and ignored.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {

        }
    }

    private void setTitleStyle(int value) {
        // The background is changed only when the value differs from the last applied one.
        // titleStyle starts at 0, so the first call with 1 or 2 always applies. Other values
        // change no background but are still stored.
        if (titleStyle.get() != value) {
            if (value == VIP_STATE_ON) {
                setTitleBGRes(true);
            } else if (value == VIP_STATE_OFF) {
                setTitleBGRes(false);
            }
            titleStyle.set(value);
        }
    }

    public void setTitleBGRes(boolean isChangeBGToIntrAPP) {
        // Does nothing until the UI manager and its root view exist; true selects the VIP status
        // background.
        if (MiddlewareProxy.getUiManager() == null || MiddlewareProxy.getUiManager().getRootView() == null) {
            return;
        }
        MiddlewareProxy.changeStatusBackgroud(MiddlewareProxy.getHexin(), isChangeBGToIntrAPP);
    }

    /**
     * 是否是会员身份 回调
     *
     * @param vipState
     */
    public void notifyVipState(int vipState) {
        // The state is stored at once, but it is applied through message 9, so the background
        // change runs on the handler's looper whatever thread calls in.
        this.vipState.set(vipState);
        if (handler != null) {
            handler.sendEmptyMessage(9);
        }
    }

    /**
     * 注销首页长亮关闭图片监听事件
     */
    private void unregisterCloseImageListener() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity instanceof Hexin) {
            ((Hexin) activity).setCloseImageClickListener(null);
        }
    }

    public void onCloseImageClick() {
        // Called by the activity once registerCloseImageListener has installed this page. It
        // replays a deferred popup, then requests nodes with the extra true argument, unlike the
        // plain requests elsewhere.
        initViews();
        //重新请求首页节点数据
        FirstpageNodeManager.getInstance().requestNodes(this, true);
    }

    @Override
    public void onKaihuFlagLoadFinished() {
        // Acts only when the flag changed, resetting it before requesting ads and nodes so a
        // repeated callback does not refetch.
        if (KaihuFlagManager.getInstance().isFlagChanged()) {
            KaihuFlagManager.getInstance().resetFlagChanged();
            HxAdManager.getInstance(HexinApplication.getHxApplication()).requestAds();
            FirstpageNodeManager.getInstance().requestNodes(this);
        }
    }

    @Override
    public void userSourceUpdate() {
        // Refetches ads and nodes only while no saved qsid exists.
        if (TextUtils.isEmpty(KaihuFlagManager.getInstance().getSavedQsid())) {
            HxAdManager.getInstance(HexinApplication.getHxApplication()).requestAds();
            FirstpageNodeManager.getInstance().requestNodes(this);
        }
    }

    public boolean isConnected(Context context) {
        // Returns false when there is no connectivity service or no active network; a network that
        // is still connecting counts as connected.
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo network = manager.getActiveNetworkInfo();
            if (network != null) {
                result = network.isConnectedOrConnecting();
            }
        }
        return result;
    }

    @Override
    public void onRefresh(PullToRefreshBase<FirstpageVerticalScroller> refreshView) {
        // When connected, it starts the connection manager if isHangqingAuthed is false, then
        // requests nodes. When offline, it shows a 2000 ms toast and completes the refresh at
        // once, since no request is made.
        if (isConnected(getContext())) {
            CommunicationService service = CommunicationService.getInstance();
            if (service != null) {
                ConnectionManager manager = service.getConnectionManager();
                if (manager != null && !manager.isHangqingAuthed()) {
                    manager.startConnect();
                }
            }

            FirstpageNodeManager.getInstance().requestNodes(this);
        } else {
            ToastUtils.showWithContextDurationGravity(getContext(), getContext().getResources().getString(R.string.network_not_avaliable), 2000, 1);
            onRefreshComplete();
        }
    }


    @Override
    public PageHeaderConfig getTitleStruct() {
        // All four header parts are hidden, so this page shows no standard title bar.
        PageHeaderConfig config = new PageHeaderConfig();
        config.setShowRight(false);
        config.setShowLeft(false);
        config.setShowCenter(false);
        config.setShowTitle(false);
        return config;
    }

    @Override
    public void notifyThemeChanged() {
        changeBackground();
    }

    @Override
    public void onComponentContainerRemove() {
        // Final teardown of the listeners. It also removes the parent FirstPageLayout from the
        // user-info listeners, undoing the registration that layout makes in its own
        // onFinishInflate.
        super.onComponentContainerRemove();
        dispatchEvent(3);
        HxAdManager.getInstance(HexinApplication.getHxApplication()).removeOnAdsListReceiverListener(this);
        FirstpageNodeManager.getInstance().setNodeListener(null);
        ThemeManager.removeThemeChangeListener(this);
        if (getParent() instanceof FirstPageLayout && MiddlewareProxy.getUserInfo() != null) {
            MiddlewareProxy.getUserInfo().removeListener((FirstPageLayout) getParent());
        }
    }


    @Override
    public void changeBackground() {
        // The title background is restored from titleStyle, not vipState, so only an already
        // applied style is reapplied.
        super.changeBackground();
        setBackgroundColor(getResources().getColor(R.color.new_color_f6f7f8));
        //皮肤变化的时候 标题栏背景需要重新设置
        setTitleBGRes(titleStyle.get() == VIP_STATE_ON);
    }


    /**
     * 用户信息加载完毕
     *
     * @param fromCache
     */
    public void onLoadUserInfoFinish(boolean fromCache) {
        // Called by FirstPageLayout. Only a non-cached load counts toward the bind-phone prompt,
        // while nodes are requested after either kind of load when online.
        AppLog.logInfo("Firstpage", "onLoadUserInfoFinish() fromCache " + fromCache);
        if (!fromCache) {
            userInfoLoaded = true;
            showBindPhonePromptIfNeeded();
        }
        if (isConnected(getContext())) {
            FirstpageNodeManager.getInstance().requestNodes(this);
        }
    }

    private void showBindPhonePromptIfNeeded() {
        // Fires whichever of foreground or the user-info load comes last. The login and load flags
        // are reset before the phone number is read, so the check runs once even when a number is
        // already bound.
        if (isSelfLogin && isForeground && userInfoLoaded) {
            isSelfLogin = false;
            userInfoLoaded = false;
            String bindPhoneNum = HexinUtils.getCurUserBindPhoneNum();
            final Activity activity = MiddlewareProxy.getCurrentActivity();
            if (TextUtils.isEmpty(bindPhoneNum) && activity != null) {
                ThreadUtils.runOnUiThread(() -> showBindPhonePopup(activity));
            }
        }
    }

    private void showBindPhonePopup(Activity activity) {
        // When one-key login is supported by the operator, a bottom popup opens whose callback
        // goes to createAllNodes; otherwise the login success dialog is posted directly.
        if (OneKeyLoginManager.getInstance().isOperatorSupported()) {
            new OneKeyBindPopup(activity, this::createAllNodes).showAtLocation(this, Gravity.BOTTOM, 0, 0);
        } else {
            postLoginSuccessDialog();
        }
    }

    private void postLoginSuccessDialog() {
        ThreadUtils.runOnUiThread(this::showLoginSuccessDialog);
    }

    private void showLoginSuccessDialog() {
        // requireNonNull throws if there is no current activity. The dialog cannot be cancelled by
        // back or by an outside touch, only by its buttons.
        AlertDialog2.newBuilder(Objects.requireNonNull(MiddlewareProxy.getCurrentActivity()))
                .setCancelable(false).setCanceledOnTouchOutside(false).setMessage(R.string.login_succ_tip).setPositiveButton(R.string.liji_qianwang, this::onLoginSuccessConfirmed)
                .setTitle(R.string.revise_notice).setNegativeButton(R.string.cancel, null).show();
    }

    private void onLoginSuccessConfirmed(DialogInterface dialog, int which) {
        createAllNodes(false);
    }

    private void createAllNodes(boolean needLoginSuccessDialog) {
        // true reposts the login success dialog and false runs the page action. The popup chooses
        // which, and confirming the dialog always passes false.
        if (needLoginSuccessDialog) {
            postLoginSuccessDialog();
        } else {
            MiddlewareProxy.executorAction(new StockAction(1, 2799));
        }
    }

    /**
     * 判断广告是否可显示
     *
     * @param model
     * @return true 显示
     */
    private boolean isAdShowable(HxAdManager.TanChuangAdModel model) {
        // An ad qualifies only inside its window, whose start and end are seconds converted to
        // milliseconds. With start 1000 and end 2000, the current time must fall between 1,000,000
        // and 2,000,000 ms. Once the handler has shown any popup this session, every ad is
        // refused.
        if (model == null) {
            return false;
        }
        if (System.currentTimeMillis() < DateUtils2.secondsToMillis(model.startTime) || System.currentTimeMillis() > DateUtils2.secondsToMillis(model.endTime)) {
            return false;
        }
        //相同session已显示过不显示
        return !HxAdManager.getInstance(getContext()).isShowedPopupAds();

    }

    @Override
    public void onAdsListReceive(String adsJson) {
        // The chosen ad is saved as shown as soon as it is picked, before the handler tries to
        // display it. If no unseen ad exists, the frequency rules may clear shown marks, and a
        // second pass picks again.
        if (TextUtils.isEmpty(adsJson)) {
            return;
        }
        ArrayList<HxAdManager.TanChuangAdModel> allTanChuangAds = HxAdManager.parsePopupAd(adsJson);
        if (allTanChuangAds == null || allTanChuangAds.size() == 0) {
            return;
        }
        //广告位按照开始时间降序排序
        sortAdsByStartTime(allTanChuangAds);
        //获取当前用户已显示的广告
        HashMap<Integer, HxAdManager.TanChuangAdModel> shownAds = getShownAdsForUser();
        //选择可显示的新广告
        popupAd = selectAdToShow(shownAds, allTanChuangAds);
        if (popupAd == null && !allTanChuangAds.isEmpty()) {
            //根据广告展示频率重置广告展示标识
            resetAdShowState(allTanChuangAds, shownAds);
            popupAd = selectAdToShow(shownAds, allTanChuangAds);
        }
        sendAdShowMessage();
        saveShownAd(shownAds, popupAd);
    }

    private void saveShownAd(HashMap<Integer, HxAdManager.TanChuangAdModel> shownAds,
                             HxAdManager.TanChuangAdModel popupAd) {
        // Marks the ad shown with the current time and stores it under its id in this user's map.
        // It then rewrites the whole per-user JSON record, so other users' entries are kept.
        if (shownAds == null || popupAd == null) {
            return;
        }
        String userId = HexinUtils.getUserIdFromCache();
        int adId = popupAd.getAdid();
        popupAd.setHasShow(true);
        popupAd.setShowTime(System.currentTimeMillis());
        shownAds.put(adId, popupAd);
        HashMap<String, HashMap<Integer, HxAdManager.TanChuangAdModel>> shownAdsCache =
                loadShownAdsCache();
        shownAdsCache.put(userId, shownAds);
        String json = GsonUtil.toJson(shownAdsCache);
        AppConfigStore.INSTANCE.setPopAdRecord(json);
    }

    private HxAdManager.TanChuangAdModel selectAdToShow(HashMap<Integer, HxAdManager.TanChuangAdModel> shownAds,
                                                        ArrayList<HxAdManager.TanChuangAdModel> allTanChuangAds) {
        // Walks the sorted list and returns the first valid, in-window ad that is either absent
        // from shownAds (it is then inserted unmarked) or cached with hasShow false. With A (start
        // 200) cached as shown and B (start 100) absent, B is added and returned. Returns null
        // when nothing qualifies.
        if (allTanChuangAds != null && allTanChuangAds.size() > 0) {
            int size = allTanChuangAds.size();
            // 选择可以显示的广告，优先级是按照开始时间的先后
            for (int i = 0; i < size; i++) {
                HxAdManager.TanChuangAdModel node = allTanChuangAds.get(i);
                if (!HxAdManager.isAdModelValid(node)) {
                    continue;
                }
                if (!isAdShowable(node)) {
                    continue;
                }
                int adId = node.getAdid();
                if (!shownAds.containsKey(adId)) {
                    node.setHasShow(false);
                    shownAds.put(adId, node);
                    return node;
                }
                HxAdManager.TanChuangAdModel nodeCache = shownAds.get(adId);
                if (nodeCache != null && !nodeCache.getHasShow()) {
                    return node;
                }
                if (i == size - 1) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 每天显示和登录显示要清空广告显示的标记
     */
    private void resetAdShowState(ArrayList<HxAdManager.TanChuangAdModel> allTanChuangAds, HashMap<Integer, HxAdManager.TanChuangAdModel>
            shownAds) {
        // 如果是每天/每次登录弹窗，需要重新选取
        for (int i = 0; i < allTanChuangAds.size(); i++) {
            HxAdManager.TanChuangAdModel node = allTanChuangAds.get(i);
            int adId = node.getAdid();
            if (shownAds.containsKey(adId)) {
                HxAdManager.TanChuangAdModel cacheNode = shownAds.get(adId);
                int frequency = cacheNode.getFrequency();
                if (frequency == HxAdManager.TanChuangAdModel.FREQUENCY_EVERY_DAY) {
                    if (!DateUtils2.isSameDay(System.currentTimeMillis(), cacheNode.getShowTime())) {
                        cacheNode.setHasShow(false);
                    }
                } else if (frequency == HxAdManager.TanChuangAdModel.FREQUENCY_EVERY_LOGIN) {
                    cacheNode.setHasShow(false);
                }
            }
        }
    }

    private HashMap<Integer, HxAdManager.TanChuangAdModel> getShownAdsForUser() {
        // Looks up the cached user id in the stored record. A user with no entry gets a fresh
        // empty map, which reaches storage only if saveShownAd runs.
        String userId = HexinUtils.getUserIdFromCache();
        HashMap<String, HashMap<Integer, HxAdManager.TanChuangAdModel>> popAdsShowInfoMap =
                loadShownAdsCache();
        if (popAdsShowInfoMap.containsKey(userId)) {
            HashMap<Integer, HxAdManager.TanChuangAdModel> shownAdsMap = popAdsShowInfoMap.get(userId);
            if (shownAdsMap != null) {
                return shownAdsMap;
            }
        }
        return new HashMap<>();
    }

    @NotNull
    private HashMap<String, HashMap<Integer, HxAdManager.TanChuangAdModel>> loadShownAdsCache() {
        String cacheStr = AppConfigStore.INSTANCE.getPopAdRecord();
        if (!TextUtils.isEmpty(cacheStr)) {
            Type type = new TypeToken<HashMap<String, HashMap<Integer, HxAdManager.TanChuangAdModel>>>() {
            }.getType();
            HashMap<String, HashMap<Integer, HxAdManager.TanChuangAdModel>> cache =
                    (HashMap<String, HashMap<Integer, HxAdManager.TanChuangAdModel>>) GsonUtil.fromJson(cacheStr, type);
            if (cache != null) {
                return cache;
            }
        }
        return new HashMap<>();
    }

    private void sortAdsByStartTime(ArrayList<HxAdManager.TanChuangAdModel> allTanChuangAds) {
        // Later start times sort first: starts of 100 and 200 seconds sort as 200, then 100. Null
        // entries go ahead of all others, and equal starts compare as 0; Collections.sort is
        // stable, so their order is kept.
        Collections.sort(allTanChuangAds, new Comparator<HxAdManager.TanChuangAdModel>() {
            public int compareByStartTime(HxAdManager.TanChuangAdModel o1, HxAdManager.TanChuangAdModel o2) {
                if (o1 != null && o2 != null) {
                    Date date1 = new Date();
                    date1.setTime(DateUtils2.secondsToMillis(o1.getStartTime()));
                    Date date2 = new Date();
                    date2.setTime(DateUtils2.secondsToMillis(o2.getStartTime()));
                    if (date1.after(date2)) {
                        return -1;
                    } else if (date1.equals(date2)) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else if (o1 == null && o2 != null) {
                    return -1;
                } else if (o1 != null && o2 == null) {
                    return 1;
                } else {
                    return 0;
                }
            }

            @Override
            public int compare(HxAdManager.TanChuangAdModel o1, HxAdManager.TanChuangAdModel o2) {
                return compareByStartTime(o1, o2);
            }
        });
    }

    /**
     * 弹出弹窗广告
     */
    private boolean showPopupAd(String url) {
        // Returns true once the dialog is built and image loading has begun, not when the dialog
        // is on screen; the handler treats true as shown. When the runtime data manager reports
        // persisted, it only sets the highlight flag for initViews to replay later. A null url, a
        // finished activity, or a BadTokenException while building all return false.
        RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (mRuntimeDataManager != null && mRuntimeDataManager.isPersisted()) {
            mRuntimeDataManager.setHighlight(true);
            return false;
        }
        if (url == null) {
            return false;
        } else {
            if (HexinUtils.isHexinActivityFinished()) {
                return false;
            }
            try {
                final Dialog emptyDialog = DialogFactory.createEmptyDialog(getContext());
                if (emptyDialog == null) {
                    return false;
                }
                ImageView closeImage = emptyDialog.findViewById(R.id.closeImageView);
                closeImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the close event for the current ad before dismissing.
                        reportAdEvent("_tanchuangad.guanbi.ad%s");
                        if (emptyDialog != null) {
                            emptyDialog.dismiss();
                        }
                    }
                });
                final ImageView adImageView = emptyDialog.findViewById(R.id.adImageView);
                adImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportAdClick();
                        if (emptyDialog != null) {
                            emptyDialog.dismiss();
                        }
                        // popupAd is read at click time, and its jump URL opens in the inner web
                        // view or an external browser according to isOpenInnerWebView.
                        if (HxAdManager.isAdModelValid(popupAd)) {
                            if (popupAd.isOpenInnerWebView) {
                                ClientHtmlJump.openUrl(popupAd.jumpUrl, "", 2804);
                            } else {
                                HexinUtils.openWithExternalWebView(popupAd.jumpUrl);
                            }
                        }
                    }
                });
                emptyDialog.setCancelable(false);
                ImageLoader.with(getContext())
                        .setModel(url).into(new ImageLoader.LoadCallback() {
                    @Override
                    public void onResourceLoaded(Bitmap bitmap) {
                        // The dialog is shown only from this callback, after the bitmap has been
                        // set.
                        adImageView.setImageBitmap(bitmap);
                        showDialogWhenReady(emptyDialog);
                    }
                });
                return true;
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 等待升级弹框结束再弹窗口广告
     */
    private void showDialogWhenReady(Dialog dialog) {
        // Waits on a background thread for up to 2000 ms on the force-update latch. It then shows
        // the dialog on the UI thread only if the update file-list manager exists and no upgrade
        // has started. A timeout or an interrupt still reaches that check through finally.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LatchInstance.getInstance()
                            .getLatch(LatchInstance.LatchSituation.POP_AD_WAIT_FORCE_UPDATE)
                            .await(2000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    UpdateManager fileListManager = AutoUpdateManager.getInstance().getFileListManager();
                    if (fileListManager != null && !fileListManager.isUpgradeStarted()) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                    }
                }
            }
        });
    }

    private void reportAdEvent(String event) {
        if (popupAd == null) {
            return;
        }
        // Prefixes the event with the page tag and fills in the ad id: event
        // "_tanchuangad.guanbi.ad%s" with ad id 42 gives "shouye_tanchuangad.guanbi.ad42".
        String template = "shouye" + event;
        String pageId = String.format(template, popupAd.adid);
        BehaviorTracker.logPageToggle(pageId, false);
    }

    private void reportAdClick() {
        if (popupAd == null) {
            return;
        }
        // The jump model carries the URL's web id (falling back to "2804") and the tag "adver_"
        // plus the ad id.
        String webId = ClientHtmlJump.getWebIdOrDefault(popupAd.jumpUrl,
                String.valueOf(2804));
        CbasJumpPageModel jumpModel = new CbasJumpPageModel(
                webId, null, "adver_" + popupAd.adid);
        String templateClick = "shouye_tanchuangad.dianji.ad%s";
        String pageId = String.format(templateClick, popupAd.adid);
        BehaviorTracker.logRecordFlag(pageId, jumpModel, false);
    }

    private void saveLastShowTime() {
        // Stores the show time per trade account and ad: account A1 with ad 7 uses key
        // "tanchuang_last_show_time_A1_7". Skipped when there is no ad, no user info or no trade
        // account.
        if (popupAd == null) {
            return;
        }
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo == null) {
            return;
        }
        String tradeAcc = userInfo.getTradeAccount();
        if (TextUtils.isEmpty(tradeAcc)) {
            return;
        }
        String key = "tanchuang_last_show_time_" + tradeAcc + "_" + popupAd.adid;
        SharedPrefs.putLong("sp_firstpage", key, System.currentTimeMillis());
    }

    private void sendAdShowMessage() {
        // Posts message 5 unless there is no ad or VersionControl treats its jump URL as an
        // appointment URL. Callers include ad-list receipt, bitmap download and the highlight
        // replay.
        if (popupAd == null) {
            return;
        }
        if (VersionControl.isAppointmentUrl(popupAd.jumpUrl)) {
            return;
        }
        Message adDisplayMsg = Message.obtain();
        adDisplayMsg.what = 5;
        if (handler != null) {
            handler.sendMessage(adDisplayMsg);
        }
    }

    @Override
    public void onBitmapDownloadComplete() {
        sendAdShowMessage();
    }

    /**
     * Message 5 shows popupAd. On a true result it reports exposure, sets the session flag that
     * makes isAdShowable refuse later ads, and saves the show time. Message 9 applies vipState to
     * the title style.
     */
    class AdPopupHandler extends Handler {
        private AdPopupHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    if (!HxAdManager.isAdModelValid(popupAd)) {
                        return;
                    }
                    if (showPopupAd(popupAd.imageUrl)) {
                        reportAdEvent("_tanchuangad.baoguang.ad%s");
                        HxAdManager.getInstance(getContext()).setShowedPopupAds(true);
                        saveLastShowTime();
                    }
                    break;
                case 9:
                    setTitleStyle(vipState.get());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }


}
