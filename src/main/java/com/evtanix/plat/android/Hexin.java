/*
 * Main tabbed activity of the app: it boots the middleware scene and the tab manager, sends launch
 * intents (deep links, pushes, floating-window jumps, protocol jumps) to pages, and runs a
 * main-thread message loop through MainHandler. Code posts numbered messages to mainHandler, and
 * its switch turns them into toasts, dialogs, tab switches, cookie refreshes, upgrade-service
 * starts and exit. Dialogs go through dialogQueue one at a time: showDialog() pops a single
 * request, and each notice dialog's button calls showDialog() again to release the next.
 * featureFlags holds lifecycle bits (1 tabs built, 2 exiting, 4 kill after idle, 8 restarted
 * through the logo screen), and onDestroy reads them to decide whether to schedule restart alarms
 * and kill the process. Turning to landscape hands the current stock page to LandscapeActivity,
 * and onActivityResult restores it in portrait.
 */
package com.evtanix.plat.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.beldavia.app.sjkh.ths.OpenAccountManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.evtanix.android.component.WebViewUploadFileCompact;
import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.component.pllive.PLAudioService;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.futures.sp.SpGuideRecode;
import com.evtanix.android.futures.sp.SpHideFunction;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.android.service.push.TransactionBackReport;
import com.evtanix.android.service.update.AppUpgradeService;
import com.evtanix.app.QuitWeiTuoReceiver;
import com.evtanix.app.ScreenLockUnlockManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.module.ObjectBridge;
import com.evtanix.elk.ElkManagerHelper;
import com.evtanix.hximclient.photo.Photo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.toujiao.ToujiaoWebView;
import com.evtanix.plugininterface.impl.BullUserBehaviorSaveInterfaceImpl;
import com.evtanix.util.HexinUtils;
import com.evtanix.util.business.CookieUpdateWebView;
import com.huawei.android.pushagent.PushBootReceiver;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionArgs;
import unnamed.ActionDispatcher;
import unnamed.ActivityResultListener;
import unnamed.AppLog;
import unnamed.AppNetOperationManager;
import unnamed.AppState;
import unnamed.PageTransitionEvent;
import unnamed.BaseScene;
import unnamed.BaseTabPage;
import unnamed.BehaviorTracker;
import unnamed.BundleUtils;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.ClipUtils;
import unnamed.ControllerManager;
import unnamed.CookieManager2;
import unnamed.CustomDialog;
import unnamed.Density;
import unnamed.DeviceOrientationManager;
import unnamed.DialogComponent;
import unnamed.DialogFactory;
import unnamed.FloatWindowManager;
import unnamed.ForegroundNotifier;
import unnamed.GotoUnknownFrameAction;
import unnamed.HttpTools;
import unnamed.HuaweiPushStatusReporter;
import unnamed.ImagePicker;
import unnamed.InactiveContractChecker;
import unnamed.IntentUtils;
import unnamed.JumpParam;
import unnamed.JumpUriParams;
import unnamed.KaihuFlagManager;
import unnamed.KaipingPageParam;
import com.evtanix.android.component.ad.OpeningAdvertising;
import unnamed.LoginManagerDialog;
import unnamed.ManagerRegistry;
import unnamed.MediaPlaybackManager;
import unnamed.MessageInfo;
import unnamed.NamedAddress;
import unnamed.NumberUtils;
import unnamed.PageNavigator;
import unnamed.PageContainer;
import unnamed.PageInfo;
import unnamed.PendingAction;
import unnamed.PushManager3;
import unnamed.PushStorage;
import unnamed.CurveController;
import unnamed.ResourceUrlManager;
import unnamed.Rotate3dAnimation;
import unnamed.RuntimeDataManager;
import unnamed.ScheduledTaskManager;
import unnamed.ScreenOrientationManager;
import unnamed.SelfStockFloatManager;
import unnamed.ServiceStarter;
import unnamed.SharedPrefs;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.StockInfoHolder;
import unnamed.Page;
import unnamed.TabIconResolver;
import unnamed.TabUIManager;
import unnamed.TechDataManager;
import unnamed.ThemeChangeListener2;
import unnamed.ThreadPool;
import unnamed.ToastUtils;
import unnamed.TradeLogManager;
import unnamed.TradeSetRedDotManager;
import unnamed.UiManager;
import unnamed.UserBehaviorAnalysis;
import unnamed.UserInfoManager2;
import unnamed.UserSourceManager;
import unnamed.WeituoAccountManager;

/**
 * Also serves as the PageNavigator that tabUIManager calls on tab clicks. addTabsFromList
 * registers it once the tabs exist.
 */
public class Hexin extends TabActivity implements TabUIManager.UiHost, PageNavigator {

    public static final String TAG = "Hexin";

    /**
     * Put in arg1 of message 26 when the push belongs to the IM channel. Case 26 then drops the
     * message instead of opening the push.
     */
    public static final int INTENT_DATA_PUSH_HXIM_WHAT_ARG1 = 1;

    /**
     * Bits of featureFlags. FLAG_APP_EXITING makes MainHandler drop every message. FLAG_KILL_APP
     * is set by message 29 and lets onDestroy schedule restart alarms and kill the process.
     */
    public static final int FLAG_APP_EXITING = 2;
    public static final int FLAG_KILL_APP = 4;

    public static final int DELAY_DIAPLAY_INIT = 1000;

    /**
     * Extra keys read by handlePushIntent, handleProtocolIntent and handleJumpUrlExtra. A push
     * launch carries ACCESS equal to the PUSH value plus a non-negative PUSH_ID.
     */
    public static final String INTENT_DATA_ACCESS = "ACCESS";
    public static final String INTENT_DATA_PUSH = "PUSH";
    public static final String INTENT_DATA_PUSHID = "PUSH_ID";
    public static final String INTENT_DATA_PUSH_HXIM = "IS_HXIM_PUSH";
    public static final String INTENT_DATA_JUMPURL = "jumpurl";
    /**
     * Serves both as the extra key and as the value that extra must hold: handleProtocolIntent
     * acts only when the extra named protocol contains the word protocol.
     */
    public static final String INTENT_INTENT_PROTOCOL = "protocol";

    /**
     * Created once in getCurrentNetDBM and reused, so the same instance is both registered and
     * unregistered.
     */
    private PhoneStateListener signalStateListener = null;

    /**
     * Static, so each is registered on the application context only once per process, however many
     * times this activity is created.
     */
    private static PushBootReceiver pushBootReceiver;
    private static NetworkStatusReceiver networkStatusReceiver;

    /**
     * Last signal strength in dBm, shared across the process. It is -127 until the first callback,
     * and readSignalDbm sets it back to -127 when reflection fails.
     */
    public static int signalStrengthDbm = -127;

    /**
     * Static so other code can reach the tab manager. It is replaced on every onCreate that does
     * not restart through the logo screen.
     */
    public static TabUIManager tabUIManager;
    /**
     * Scene from ManagerRegistry. It is cast to AppState in several places so tabUIManager can be
     * reattached.
     */
    private BaseScene pageHost;
    /**
     * The one notice dialog used by messages 10 and 25. While it shows, isCanShowDlg holds the
     * queue back.
     */
    private Dialog noticeDialog;

    /**
     * Dialog of the last type-3 request. It also blocks the queue while it is showing.
     */
    private Dialog currentDialog;
    private Handler mainHandler;
    private TranslateAnimation outAnimation;
    /**
     * Page id and stock to restore in portrait after landscape. doAboutScreenChange consumes it,
     * and onPause drops it once the stock page has a different page id.
     */
    private StockInfoHolder portraitFrameParam;
    private DisplayMetrics screenMetrics;
    private BetteryLowReceiver batteryLowReceiver;
    private QuitWeiTuoReceiver quitWeiTuoReceiver;
    private HomeKeyEventBroadCastReceive homeKeyReceiver;
    private ThemeChangeListener2 closeImageListener;
    //是否初始化完成, 标识位
    private int featureFlags = 0;
    /**
     * Menu id passed to tabUIManager.handleMenuItem. resolveMenuId refreshes it each time the menu
     * is prepared.
     */
    private int usingMenuId = 0;
    /**
     * Read from the function manager in initManagersAndReceivers. A value of 1 makes
     * shouldKillProcess refuse the kill.
     */
    private int autoTestFlag = 0;
    private int logLocalFlag = 0;
    private ToujiaoWebView toujiaoWebView;

    /**
     * FIFO of pending dialog requests. It is null until the first request, and dismissAllDialog
     * sets it back to null.
     */
    private Vector<Hexin.DialogRequest> dialogQueue = null;

    /**
     * Wall-clock time of the last onPause. onResume resets it to 0.
     */
    private long pauseTimeMillis = 0L;

    /**
     * True when onCreate found the saved killed marker. onDestroy then only calls super and skips
     * all cleanup, because nothing was set up.
     */
    private boolean processKilled = false;

    /**
     * Toggled by setCanChange. When false, orientation messages and onChangeToLandscape do
     * nothing.
     */
    private boolean orientationChangeEnabled = true;

    private MediaPlaybackManager.AudioServiceListener audioBinder;
    private AudioServiceConnection audioConnection;
    /**
     * Set true in onServiceConnected. unbindAudioService checks it before unbinding.
     */
    public boolean isAudioServiceBind = false;


    /**
     * @return the screenMetrics
     */
    public DisplayMetrics getDisplayMetrics() {
        return this.screenMetrics;
    }

    /**
     * Order matters here. The no-title feature must be requested before super.onCreate. The
     * upgrade alarm that releaseResources armed for an earlier instance is cancelled first, so the
     * upgrade service does not start while the app is open again.
     */
    @Override
    @SuppressWarnings({"SuspiciousNameCombination", "deprecation"})
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logInfo(TAG, "onCreate(), savedInstanceState=" + savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        cancelUpgradeAlarm(this);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(screenMetrics);
        }
        // dpiScale is densityDpi divided by 100, so a 480 dpi screen gives 4.8. density is the
        // system's own scale factor.
        Density.dpiScale = screenMetrics.densityDpi / 100.0F;	//DPI 比例
        Density.density = screenMetrics.density;

        // A saved killed marker means the system recreated the activity. Instead of rebuilding
        // state, flag 8 is set (shouldKillProcess then refuses to kill) and the logo activity
        // restarts the normal launch.
        if (wasKilled(savedInstanceState)) {
            AppLog.logDebug("AM_LOGIN", "hexinActivity is killed");
            addFlag(8);
            processKilled = true;
            startLogoActivity();
            return;
        }

        // The shared receiver lives on the application context. Unregistering it first keeps a
        // second onCreate from registering it twice, and the exception thrown when it was not yet
        // registered is ignored.
        try{
            HexinApplication.getHxApplication().unregisterReceiver(ConnectionChangeReceiver.getInstance());
        } catch (Exception e) {
        }

        HexinApplication.getHxApplication().registerReceiver(ConnectionChangeReceiver.getInstance(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (pushBootReceiver == null) {
            pushBootReceiver = new PushBootReceiver();
            HexinApplication.getHxApplication().registerReceiver(pushBootReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (networkStatusReceiver == null) {
            networkStatusReceiver = new NetworkStatusReceiver();
            HexinApplication.getHxApplication().registerReceiver(networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        processKilled = false;

        // mainHandler must exist before initManagersAndReceivers, because TabUIManager is built
        // with it.
        mainHandler = new MainHandler();
        initManagersAndReceivers();

        SpHideFunction.INSTANCE.initServerUrls();

        //toujiao是否已展示过
        boolean unshowToujiao = SpFunctionConfig.INSTANCE.getHasShowdToujiao();
        AppLog.logDebug(TAG, "Hexin onCreate: unshowToujiao " + unshowToujiao);
        //处理scheme
        if (hasSchemeIntent()) {
            AppLog.logDebug(TAG, "Hexin onCreate: \u6765\u81ea\u5176\u4ed6app\u542f\u52a8 ");
            //写入运行配置参数
            applyRuntimeFlag(true);
            // A scheme launch counts as having handled the intro, so the intro path is skipped.
            // The direct-trade flag set just above stays on until onTabClick clears it when the
            // user leaves tab 2.
            unshowToujiao = true;
        }
        //处理剪切板
        String clearCache = ClipUtils.getClipContent(getIntent());
        // On the first launch the clipboard content is stored under two keys and the first-launch
        // flag is cleared, so this block runs once per install.
        boolean firstLaunchApp = SpFunctionConfig.INSTANCE.isFirstLaunch();
        SpFunctionConfig.syncNotificationSwitch();
        if (firstLaunchApp) {
            SpFunctionConfig.INSTANCE.setFirstLaunch(false);//更新标志位
            SpFunctionConfig.INSTANCE.setAppFirstLaunchClipPass(clearCache);
            SpFunctionConfig.INSTANCE.setAppFirstLaunchClipPassWeb(clearCache);
        }
        // Any clipboard content also skips the intro.
        if (!TextUtils.isEmpty(clearCache)) {
            AppLog.logDebug(TAG, "Hexin onCreate: \u526a\u5207\u677f\u6709\u53e3\u4ee4\u5185\u5bb9  " + clearCache);
            unshowToujiao = true;
        }
        AppLog.logDebug(TAG, "Hexin onCreate: unshowToujiao " + unshowToujiao);
        // markFunctionConfigShown always returns false, so both branches end in handleLaunchImage.
        // The else branch only adds a record that the intro was shown; it runs when the intro was
        // not shown before and neither a scheme nor clipboard content was found.
        if (unshowToujiao) {
            //不显示功能介绍的情况
            handleLaunchImage();
        } else if (!markFunctionConfigShown()) {
            handleLaunchImage();
        }

        // Only the plain jumpurl extra is handled here. Scheme, push, floating-window and protocol
        // intents wait for addTabsFromList, after the tabs exist.
        handleJumpUrlExtra();
        enableHardwareAcceleration();
        HxAdManager.getInstance(getApplicationContext()).requestAds();
        setTransparentBackground();
        OpenAccountManager.upBeldaviaRecord();

        // Starts listening for signal strength. onDestroy calls the same method with false to
        // stop.
        getCurrentNetDBM(true);
        TradeSetRedDotManager.INSTANCE.refreshAsync();
    }

    /**
     * Logs a start event tagged with a source id. The id comes from KaihuFlagManager's saved qsid,
     * then the user source in preferences, then the literal noSource; with neither saved, the
     * event is start.noSource.
     */
    private void setTransparentBackground() {
        String qsid = KaihuFlagManager.getInstance().getSavedQsid();
        if (TextUtils.isEmpty(qsid)) {
            qsid = UserSourceManager.getInstance().getSourceFromSp();
        }
        if (TextUtils.isEmpty(qsid)) {
            qsid = "noSource";
        }
        BehaviorTracker.logRecordFlag("start." + qsid, (CbasJumpPageModel) null,
                false);
    }

    /**
     * Null-safe setter for the runtime direct-trade flag. It does nothing until the middleware has
     * a runtime data manager.
     */
    private void applyRuntimeFlag(boolean flag) {
        RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
        if (rdm != null) {
            rdm.setDirectTrade(flag);
        }
    }

    /**
     * Null-safe setter for the runtime visible-grid flag. onTabClick calls it with true when the
     * user leaves tab 2.
     */
    private void clearRuntimeFlag(boolean flag) {
        RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
        if (rdm != null) {
            rdm.setVisibleGrid(flag);
        }
    }

    /**
     * 注册用户行为保存接口
     */
    private void enableHardwareAcceleration() {
        // Registers the implementation only when service slot 5 of the bull bundle manager holds
        // an ObjectBridge. Otherwise nothing is registered.
        Object bullModule = BullBundleManager.getInstance(HexinApplication.getHxApplication()).peekServiceInstance(5);
        if (bullModule instanceof ObjectBridge) {
            ((ObjectBridge) bullModule).putObject("action_userbehavior_save", new BullUserBehaviorSaveInterfaceImpl());
        }

    }

    /**
     * 处理开屏报
     */
    private void handleLaunchImage() {
        // The ad path runs only when the launching intent's extras carry imagetype 100. Any other
        // value, or a missing key (read as 0), hides the overlay and turns the opening animation
        // off. When the intent has no extras at all, neither path runs.
        Intent it = getIntent();
        if (null != it) {
            Bundle data = IntentUtils.getExtras(it);
            if (null != data) {
                int imageType = BundleUtils.getIntOrZero(data, "imagetype");
                // the opening ad whose picture AppUpgradeService has downloaded, with its title and link
                OpeningAdvertising.ShowOpenAdDataModel ad = new OpeningAdvertising(this).getOpeningPic();
                KaipingPageParam kpp = new KaipingPageParam(null, ad.jumpUrl, imageType, null, ad.title, ad.showAdPic != null);
                if (imageType == 100 && kpp.enableFlag) { // the overlay shows only an opening ad's picture
                    // The ad picture goes into the overlay's content view before showKaipingPage
                    // makes the overlay visible.
                    if (null != mKaiping) {
                        ((ImageView) mKaiping.findViewById(R.id.content)).setImageBitmap(ad.showAdPic);
                    }
                    showKaipingPage(kpp);
                } else {
                    //普通开屏
                    if (null != mKaiping) {
                        mKaiping.setVisibility(View.GONE);
                    }
                    setKaipingAnimation(false);
                    MiddlewareProxy.resetStatusTranslucentForFirstpage();
                }
            }
        } else {
            //普通开屏
            setKaipingAnimation(false);
            MiddlewareProxy.resetStatusTranslucentForFirstpage();
        }
    }

    public void setCloseImageClickListener(ThemeChangeListener2 listener) {
        this.closeImageListener = listener;
    }

    /**
     * Records that the intro was shown and always returns false. Its caller in onCreate therefore
     * still shows the launch image.
     */
    private boolean markFunctionConfigShown() {
        SpFunctionConfig.INSTANCE.setHasShowdToujiao(true);
        return false;
    }

    /**
     * Needs both a parameter and the overlay view. The status bar is made translucent and
     * recoloured by VIP state only when isSetStatusTranslucent allows it.
     */
    private void showKaipingPage(KaipingPageParam kpp) {
        if (null != kpp && null != mKaiping) {
            mKaiping.setVisibility(View.VISIBLE);
            mKaiping.parseParam(kpp);
            mKaiping.onForeground();
            if (isSetStatusTranslucent()) {
                MiddlewareProxy.statusTranslucent(this);
                MiddlewareProxy.changeStatusBackgroud(this, HexinUtils.isUserVIP());
            }
        }
    }

    /**
     * Reads floating-window jump extras in priority order, and at most one jump happens per
     * intent. A URL opens a web page; otherwise a frame id runs an action with its params;
     * otherwise a serialized stock opens page 2351. For example, extras holding both a URL and a
     * frame id open only the URL.
     */
    private void handleFloatWindowJump() {
        Intent intent = getIntent();
        if (intent == null) {
            return;//无法得到intent
        }
        Bundle data = IntentUtils.getExtras(intent);
        if (data == null) {
            return;
        }

        String url = IntentUtils.getStringExtra(intent, "floatwindow_jumpdata_url");
        if (!TextUtils.isEmpty(url)) {
            ClientHtmlJump.openUrl(url, "", 2804);
            return;
        }

        int frameId = IntentUtils.getIntExtra(intent, "floatwindow_jumpdata_frameid", -1);
        // -1 is the default that marks the extra as absent.
        if (frameId != -1) {
            int moreGroupId = IntentUtils.getIntExtra(intent, "floatwindow_jumpdata_params", -1);
            String stockcode = IntentUtils.getStringExtra(intent, "floatwindow_jumpdata_params_value");
            ActionDispatcher.runAction(frameId, moreGroupId, stockcode);
            return;
        }

        EQBasicStockInfo stockInfo = (EQBasicStockInfo) BundleUtils.getSerializable(data, "floatwindow_jumpdata_stockinfo");
        if (stockInfo != null) {
            // The stock travels as a PendingAction marked dirty and attached to a go-to-frame
            // action for page 2351, which the middleware then executes.
            GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, 2351, (byte) 1, null);
            PendingAction pending = new PendingAction(1, stockInfo);
            pending.markDirty();
            action.attachPendingAction(pending);
            MiddlewareProxy.executorAction(action);
        }
    }

    /**
     * Message 27 shows this when the SD card cannot be used. Its OK button only dismisses it.
     */
    private void showNoSdcardDialog() {
        final Dialog noSdcardDialog = DialogFactory.createPromptDialog((Context) this,
                getResources().getString(R.string.notice),
                (CharSequence) getResources().getString(R.string.needSdcard),
                getResources().getString(R.string.label_ok_key));
        if (noSdcardDialog != null) {
            Button okBtn = (Button) noSdcardDialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (noSdcardDialog != null) {
                        noSdcardDialog.dismiss();
                    }
                }
            });
            noSdcardDialog.show();
        }
    }

    /**
     * Push handling for the current intent, shared by addTabsFromList and onNewIntent.
     */
    private void processIntentExtras() {
        handlePushIntent(getIntent());
    }

    /**
     * The tab manager is built before the scene attaches it. The scene gets onEnter and init
     * before the curve controller starts and the tabs load. The function-manager properties read
     * here control auto-test mode (which blocks the process kill) and local logging.
     */
    private void initManagersAndReceivers() {
        tabUIManager = new TabUIManager(this, mainHandler);

        pageHost = ManagerRegistry.getScene();
        ((AppState) pageHost).attachTabManager(tabUIManager);
        pageHost.onEnter();
        pageHost.init();
        CurveController.getInstance().start();

        tabUIManager.loadAndDisplay();

        if (MiddlewareProxy.getFunctionManager() != null) {
            autoTestFlag = MiddlewareProxy.getFunctionManager().getIntProperty("is_autotest", 1);
            logLocalFlag = MiddlewareProxy.getFunctionManager().getIntProperty("is_loglocal", 0);
            AppLog.enableLogByCode(logLocalFlag);
        }

        // 注册广播
        batteryLowReceiver = new BetteryLowReceiver();
        IntentFilter batteryLowFilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        registerReceiver(batteryLowReceiver, batteryLowFilter);

        // Screen on/off receiver. releaseResources unregisters both receivers registered here.
        quitWeiTuoReceiver = new QuitWeiTuoReceiver();
        IntentFilter quitFilter = new IntentFilter();
        quitFilter.addAction(Intent.ACTION_SCREEN_OFF);
        quitFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(quitWeiTuoReceiver, quitFilter);
        //注册生命周期观察者
        ElkManagerHelper.getInstance().register(getLifecycle());
        // Each quote-server login and user change reaches AppNetOperationManager (push, user info).
        AppNetOperationManager.getInstance().registerUserListener();
        MiddlewareProxy.addAuthProcessListener(AppNetOperationManager.getInstance());
    }

    /**
     * finish() keeps this half-built instance out of the back stack while the logo activity starts
     * the app again.
     */
    private void startLogoActivity() {
        Intent intent = new Intent(this, AndroidLogoActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        // If the user stays away for 30 minutes (1,800,000 ms), message 29 finishes the activity
        // with FLAG_KILL_APP set. onResume removes the message, so returning earlier cancels the
        // kill.
        if (mainHandler != null) {
            mainHandler.sendEmptyMessageDelayed(29, 30 * 60 * 1000L); // 停止交易 30 分钟进入杀进程流程
        }
        AppLog.logError(TAG, "LandscapeActivity -> onUserLeaveHint==================");
        super.onUserLeaveHint();
    }

    /**
     * True only when a saved state exists and carries the killed marker written by
     * onSaveInstanceState.
     */
    private boolean wasKilled(Bundle savedInstanceState) {
        return (savedInstanceState != null) ? BundleUtils.getBoolean(savedInstanceState, "killed", false) : false;
    }

    /**
     * Message 12. When the cookie for the URL is valid and the session id check returns false, the
     * cookie manager updates it directly. Otherwise a CookieUpdateWebView loads the URL with both
     * session ids to get a new cookie. Errors are logged and dropped.
     */
    private void handleCookieUpdate(Message message) {
        Bundle data = message.getData();
        String url = BundleUtils.getStringOrNull(data, "zixunCookieUrl");
        String sessionIdUrl = BundleUtils.getStringOrNull(data, "cookieSessionid");
        String savedSessionId = BundleUtils.getStringOrNull(data, "lastSessionid");

        assert (url == null || url.length() == 0);
        try {
            if (CookieUpdateWebView.currentCookieIsValid(this, url)
                    && !CookieUpdateWebView.checkSessionId(sessionIdUrl, savedSessionId)) {
                CookieManager2.updateCookie(true, url);
            } else {
                CookieUpdateWebView cuw = new CookieUpdateWebView(this);
                cuw.loadCookieUrl(url, sessionIdUrl, savedSessionId);
            }
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * Message 11. Applies the orientation value from the bundle, or 0 if it is missing. It is
     * skipped while orientation changes are disabled.
     */
    private void handleScreenOrientationMessage(Message message) {
        if (!this.orientationChangeEnabled) {
            return;
        }
        Bundle data = message.getData();
        int screenOrientation = BundleUtils.getIntOrZero(data, "screenOrientation");
        AppLog.logInfo(TAG, "doChangeScreenOrientation(), screenOrientation=" + screenOrientation);
        setRequestedOrientation(screenOrientation);
    }

    /**
     * Sends a click event whose page-model id is push_ followed by the id; push id 42 gives
     * push_42.
     */
    private void reportPushClick(String cbas, int pushId) {
        BehaviorTracker.sendEvent(
                1, cbas, false, null, null, new CbasJumpPageModel("", "", String.format("push_%d", Integer.valueOf(pushId))));
    }

    /**
     * Message 3. Focuses the tab, then switches to it. A missing index reads as 0, the first tab.
     */
    private void handleTabSwitchMessage(Message message) {
        Bundle data = message.getData();
        int tabId = BundleUtils.getIntOrZero(data, "toTabIndex");
        boolean isGoBack = BundleUtils.getBoolean(data, "isGoBack", false);
        requestTabFocus(tabId);
        switchTabInternal(tabId, isGoBack);
    }

    //push 消息处理使用
    private void savePushSetting(boolean bool) {
        // Saves the push choice under the user name, or under is_new_push when there is no user
        // info. In the push dialog, OK stores false and cancel stores true.
        UserInfoManager2 uim = MiddlewareProxy.getUserInfo();
        if (uim != null) {
            SharedPrefs.putBoolean("push_setting.dat", uim.getUserName(), bool);
        } else {
            SharedPrefs.putBoolean("push_setting.dat", "is_new_push", bool);
        }
    }

    /**
     * Message 33. Runs only while the communication service is connected. A temporary user gets
     * the one-key login check once, because the shown flag is written before the request. Any
     * other user only has the flag written.
     */
    private void showOneKeyLoginIfNeeded() {
        if (CommunicationService.getInstance() == null || !CommunicationService.getInstance().isConnected()) {
            return;
        }
        if (MiddlewareProxy.isUserInfoTemp()) {
            if (isShowLoginOneKeyActivitySP()) {
                setLoginOneKeyActvityFlagShowed();
                requestOneKeyLoginSwitch();
            }
        } else {
            setLoginOneKeyActvityFlagShowed();
        }
    }

    /**
     * Builds an activity-start action with pending action 25 attached, and the middleware executes
     * it.
     */
    private void startOneKeyLogin() {
        PendingAction pending = new PendingAction(25, null);
        PageTransitionEvent action = new StartActivityAction(1, 4, false);
        action.attachPendingAction(pending);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * Created in onCreate on the main thread, so every case may touch views. The what codes are
     * shared with the code that posts them; unknown codes fall to default and are ignored.
     */
    class MainHandler extends Handler {

        /**
         * The one progress dialog shared by messages 13, 14 and 15.
         */
        public CustomDialog pendingProgressDialog = null;

        @Override
        public void handleMessage(Message msg) {
            // Once message 7 has set FLAG_APP_EXITING, every later message is dropped, queued
            // dialogs included.
            if (isFlag(FLAG_APP_EXITING)) {
                return;
            }
            switch (msg.what) {
            case 2: {
                // Message 2. Shows a toast from the bundle in obj for 4000 ms. Empty or missing
                // text shows nothing.
                String toastText = BundleUtils.getStringOrNull((Bundle) msg.obj, "toastBody");
                if (toastText != null && !toastText.equals("")) {
                    ToastUtils.showWithContextDurationGravity(Hexin.this, toastText, 4000, 0);
                }
                break;
            }
            case 8: {
                // Message 8. obj must be a StockAction, and it is dispatched through the tab
                // manager.
                StockAction stockAction = (StockAction) msg.obj;
                tabUIManager.dispatchAction(stockAction);
                break;
            }
            case 9: {
                Bundle data = (Bundle) msg.obj;
                String toastText = BundleUtils.getStringOrNull(data, "toastBody");
                if (toastText != null && !toastText.equals("")) {
                    // toastLengthShort picks 2000 ms; otherwise the toast lasts 4000 ms.
                    int duration = BundleUtils.getBoolean(data, "toastLengthShort", false) ? 2000 : 4000;
                    try {
                        ToastUtils.showWithContextDurationGravity(Hexin.this, toastText, duration, 0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 11:
                handleScreenOrientationMessage(msg);
                break;
            case 12:
                handleCookieUpdate(msg);
                break;
            case 3:
                handleTabSwitchMessage(msg);
                break;
            case 13: {
                // Message 13. A new progress dialog is made only when none is showing, and only
                // then is obj used as its cancel listener. A request that arrives while one shows
                // leaves the existing dialog and its listener as they are.
                DialogInterface.OnCancelListener cl = null;
                if ((pendingProgressDialog == null) || !pendingProgressDialog.isShowing()) {
                    cl = (DialogInterface.OnCancelListener) msg.obj;
                    Bundle data = msg.getData();
                    msg.getData();
                    String progressDialogBody = BundleUtils.getStringOrNull(data, "progressDialigBody");
                    pendingProgressDialog = DialogFactory.createProgressDialog(Hexin.this, progressDialogBody);
                    if (pendingProgressDialog != null) {
                        pendingProgressDialog.show();
                    }
                }
                if (cl != null) {
                    pendingProgressDialog.setOnCancelListener(cl);
                }

            }
            break;
            // Message 14 dismisses the dialog and message 15 cancels it. Only cancel runs the
            // listener set by message 13.
            case 14: {
                if (pendingProgressDialog != null && pendingProgressDialog.isShowing()) {
                    pendingProgressDialog.dismiss();
                }
                break;
            }
            case 15: {
                if (pendingProgressDialog != null && pendingProgressDialog.isShowing()) {
                    pendingProgressDialog.cancel();
                }
                break;
            }
            case 10: {
                // Message 10. Shows a titled notice dialog from the bundle in obj; the title falls
                // back to the notice string. A blank body shows a debug dialog instead and
                // returns, and the queue then waits until some other showDialog call.
                if (Hexin.this != null && !Hexin.this.isFinishing()) {
                    final Bundle data = (Bundle) msg.obj;
                    String dialogTitle = BundleUtils.getStringOrNull(data, "tipDialogTitle");
                    String dialogBody = BundleUtils.getStringOrNull(data, "tipDialogBody");
                    if (dialogBody == null || "".equals(dialogBody.trim())) {
                        AppLog.showDebugDialog("Hexin -> handleMessage -> null content for dialog  dialogTitle = " + dialogTitle);
                        return;
                    }
                    if (dialogTitle == null) {
                        dialogTitle = getResources().getString(R.string.notice);
                    }

                    // Only one notice dialog exists at a time, so an older one is cancelled before
                    // it is replaced.
                    if (noticeDialog != null && noticeDialog.isShowing()) {
                        noticeDialog.cancel();
                    }
                    noticeDialog = DialogFactory.createPromptDialog((Context) Hexin.this,
                            dialogTitle, (CharSequence) dialogBody,
                            getApplicationContext().getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
                    View dialogOkBtn = noticeDialog.findViewById(R.id.ok_btn);

                    dialogOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the bundle's source flag is true, OK also opens the login
                            // screen with a direct-start parameter.
                            if (BundleUtils.getBoolean(data, "FROM_WEIXIN", false)) {
                                MiddlewareProxy.gotoLoginActivityWithParam("directStartWeixin");
                            }
                            // Calling showDialog after cancel releases the next queued request.
                            // isCanShowDlg held that request back while this dialog was showing.
                            noticeDialog.cancel();
                            showDialog();
                        }
                    });
                    noticeDialog.show();
                }
            }
            break;
            case 4: {
                // Message 4. obj is the list of page infos the tabs are built from; see
                // addTabsFromList.
                List<PageInfo> fl = (List<PageInfo>) msg.obj;
                addTabsFromList(fl);
            }
            break;
            case 17: {
                Bundle data = msg.getData();
                // Message 17. Handles a click on the given tab index, or 0 if it is missing.
                int resetTabIndex = BundleUtils.getIntOrZero(data, "resetTabIndex");
                tabUIManager.handleTabClick(resetTabIndex);
            }
            break;
            case 23:
                // Message 23, sent from onStart. A saved brightness from 0 to 255 is scaled to the
                // window's 0 to 1 range, so 128 gives about 0.502. -1 means nothing is saved, and
                // the system brightness stays.
                int brighten = SharedPrefs.getInt("electric_setting.dat", "brighten", -1);
                if (brighten != -1) {
                    WindowManager.LayoutParams winParams = getWindow().getAttributes();
                    winParams.screenBrightness = (float) brighten / 255;
                    getWindow().setAttributes(winParams);
                }
                break;
            case 33:
                showOneKeyLoginIfNeeded();
                break;
            case 36: {
                // Message 36. Shows a transaction report popup from the bundle. For type 2
                // reports, handleReport sets the guide flags first.
                if (Hexin.this != null && !Hexin.this.isFinishing()) {
                    Bundle data = (Bundle) msg.obj;
                    TransactionBackReport.ReportData reportData = (TransactionBackReport.ReportData)
                            BundleUtils.getSerializable(data, "popupwindowContent");
                    if (reportData != null) {
                        handleReport(reportData);
                        TransactionBackReport.getInstance().showReport(reportData);
                    }
                }
            }
            break;
            case 32:
                // Message 32. Hands the handler to the scheduled task manager.
                ScheduledTaskManager.getInstance().schedule(mainHandler);
                break;
            case 7:
                // Message 7, exit. FLAG_APP_EXITING is set first so nothing queued behind this
                // message runs, and the registry is released before finish.
                addFlag(FLAG_APP_EXITING);
                if (pageHost != null) {
                    pageHost.onResume();
                }
                ManagerRegistry.release();
                finish();
                break;
            case 29:
                // Message 29, sent by onUserLeaveHint. Marks the kill so onDestroy schedules
                // restart alarms and may kill the process.
                addFlag(FLAG_KILL_APP);
                finish();
                break;
            case 27: {
                // Message 27. Starts the upgrade service with the message's data, but only when
                // the SD card can be used.
                if (!HexinUtils.isCanUseSdcard()) {
                    showNoSdcardDialog();
                    return;
                }
                Bundle data = msg.getData();
                Intent intent = new Intent(Hexin.this, AppUpgradeService.class);
                intent.putExtras(data);
                ServiceStarter.start(Hexin.this, intent);
            }
            break;
            case 28: {
                // Message 28. Starts the upgrade service with obj as its ad_flag; obj must be an
                // Integer.
                Intent intent = new Intent(Hexin.this, AppUpgradeService.class);
                intent.putExtra("ad_flag", (Integer) msg.obj);
                ServiceStarter.start(Hexin.this, intent);
            }
            break;
            case 26: {
                // Message 26, sent by handlePushIntent one second after the push intent arrives.
                // IM pushes carry arg1 1 and are dropped here. All others go to the push manager.
                int pushId = (Integer) msg.obj;
                boolean isFromHx = msg.arg1 == INTENT_DATA_PUSH_HXIM_WHAT_ARG1;
                if (isFromHx) {
                    return;
                }
                PushManager3.getInstance().doPushMessage(pushId);
            }
            break;
                case 25: {
                    // Message 25. A push confirm dialog with close and look-over buttons. Showing
                    // it is reported as dialog_push, and each button press as dialog_push.ok or
                    // dialog_push.quxiao, with the push id.
                    Bundle data = (Bundle) msg.obj;
                    String pushDialogTitle = BundleUtils.getStringOrNull(data,
                            "pushDialogTitle");
                    String pushDialogBody = BundleUtils.getStringOrNull(data,
                            "pushDialogBody");
                    final int pushId = BundleUtils.getIntOrZero(data, "push_db_id");
                    if (Hexin.this != null && !Hexin.this.isFinishing()) {
                        if (null != noticeDialog && noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                            noticeDialog = null;
                        }
                        noticeDialog = DialogFactory.createWeituoConfirmDialog(Hexin.this,
                                pushDialogTitle,
                                pushDialogBody,
                                getResources().getString(R.string.button_close),
                                getResources().getString(R.string.button_lookover));
                        if (null != noticeDialog) {
                            View dialogOkBtn = noticeDialog.findViewById(R.id.ok_btn);
                            dialogOkBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // OK stores the setting as false, releases the next queued
                                    // dialog and moves to tab 0, and only then opens the push.
                                    noticeDialog.cancel();

                                    showDialog();
                                    savePushSetting(false);
                                    MiddlewareProxy.setSelectTabIndex(0);
                                    tabUIManager.requestSwitchTab(0, false);
                                    tabUIManager.setCurrentTab(0, false);
                                    PushManager3.getInstance().doPushMessage(pushId);
                                    reportPushClick(String.format("dialog_push.%s", "ok"), pushId);
                                }
                            });
                            View dialogCancelBtn = noticeDialog.findViewById(R.id.cancel_btn);
                            dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    noticeDialog.cancel();

                                    showDialog();
                                    savePushSetting(true);
                                    reportPushClick(String.format("dialog_push.%s", "quxiao"), pushId);
                                }
                            });
                            noticeDialog.show();
                            reportPushClick("dialog_push", pushId);
                        }

                    }
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Acts only on report type 2, and only while the user-action store says nothing has been
         * synced yet.
         */
        private void handleReport(TransactionBackReport.ReportData reportData) {
            String reportType = reportData.getReportType();
            if (!"2".equals(reportType)) {
                return;
            }

            SpUserActionPersistence spUserActionPersistence = SpUserActionPersistence.INSTANCE;

            if (!spUserActionPersistence.getHasSyncToSelf()) {
                SpGuideRecode.ensureTradeReportFlags();
            }
        }
    }

    /**
     * Dismisses both dialog slots and drops every queued request. A later showDialog call starts a
     * new queue.
     */
    public void dismissAllDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (dialogQueue != null) {
            dialogQueue.removeAllElements();
            dialogQueue = null;
        }

    }

    /**
     * Request 1 comes back from LandscapeActivity (see onChangeToLandscape): the portrait page id
     * is in the extras and the stock comes through HexinApplication. Request 3 goes to the image
     * picker, 1002 and 1003 to the pending web upload view, and 1102 and 1103 to the photo
     * handler. Whatever the code, the current page's content view also gets the result when it
     * implements ActivityResultListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logInfo(TAG, "onActivityResult(), requestCode=" + requestCode + " ,resultCode=" + resultCode);
        EQBasicStockInfo stockInfo = null;
        BaseScene scene;
        if (requestCode == 1 && (scene = pageHost) != null && data != null) {
            if (scene instanceof AppState) {
                ((AppState) scene).attachTabManager(tabUIManager);
            }
            Bundle bundle = IntentUtils.getExtras(data);
            if (bundle != null) {
                HexinApplication hxApplication = HexinApplication.getHxApplication();
                ActionArgs paramFromLandScape = hxApplication.getParamFromLandScape();
                hxApplication.setParam(null);
                int portraitFrameId = BundleUtils.getIntOrZero(bundle, "portraitFrameId");
                // Kept for doAboutScreenChange. With a stock, the page opens now through a
                // go-to-frame action; without one, tabUIManager goes to the page id alone.
                portraitFrameParam = new StockInfoHolder(portraitFrameId);
                if (paramFromLandScape != null && paramFromLandScape.getValue() instanceof EQBasicStockInfo) {
                    stockInfo = (EQBasicStockInfo) paramFromLandScape.getValue();
                }
                portraitFrameParam.setStockInfo(stockInfo);
                if (stockInfo != null) {
                    StockAction action = new GotoUnknownFrameAction(1, portraitFrameId, (byte) 1, stockInfo.getMarket());
                    PendingAction pending = new PendingAction(1, stockInfo);
                    pending.markDirty();
                    action.attachPendingAction(pending);
                    MiddlewareProxy.executorAction(action);
                } else {
                    tabUIManager.gotoPage(portraitFrameId, null, null, null, null);
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                ImagePicker.getInstance().onActivityResult(data, this);
            } else {
                ImagePicker.getInstance().notifyFailure();
            }
        } else if (requestCode == 1002 || requestCode == 1003) {
            RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
            if (rdm != null) {
                WebViewUploadFileCompact compact = rdm.getUploadView();
                if (compact != null) {
                    compact.afterSelectPictureOnActivityResult(data, requestCode, this, resultCode);
                }
                rdm.setUploadView((WebViewUploadFileCompact) null);
            }
        } else if (requestCode == 1102 || requestCode == 1103) {
            // the album's or the camera's picture for the page that asked for it (the IM chat)
            RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
            if (rdm != null) {
                Photo.getInstance().handleResult(requestCode, 0, 0, this, requestCode, resultCode, data, rdm.getListener());
            }
        }
        if (MiddlewareProxy.getCurrentPage() != null && MiddlewareProxy.getCurrentPage().getContentView() != null) {
            View view = MiddlewareProxy.getCurrentPage().getContentView();
            if (view instanceof ActivityResultListener) {
                ((ActivityResultListener) view).onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Message 4 lands here. Each page info becomes a tab, and its icon falls back to the default
     * image when the icon name does not resolve. Only after the tabs exist is flag 1 set, and only
     * then are the deep link, push, floating-window and protocol extras of the launching intent
     * handled.
     */
    private void addTabsFromList(List<PageInfo> fl) {
        if (fl == null) {
            return;
        }
        int i = 0;
        int len = fl.size();
        for (; i < len; i++) {
            PageInfo pageInfo = fl.get(i);
            int icon = TabIconResolver.resolveIcon(pageInfo.getIconName(), R.drawable.default_image);
            addSubtab(pageInfo.getName(), icon, pageInfo.getTag());
        }
        requestTabFocus(0);
        tabUIManager.setTabListener((PageNavigator) this);
        tabUIManager.resetCurrentTab();
        addFlag(1);
        handleDeepLinkJump();
        processIntentExtras();
        handleFloatWindowJump(); //悬浮窗跳转
        handleProtocolIntent();
    }

    /**
     * On ICS and later, the menu key is swallowed when the system menu exists and no tab dialog is
     * pending, or when the current page is cacheable. With no user behavior instance, every key
     * returns false. Search opens page 2299. Back first returns to the app that launched this one,
     * otherwise goes to tabUIManager, and is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (HexinUtils.isSdkUserForIceCream()) {
            if (keyCode == KeyEvent.KEYCODE_MENU && hexinSystemMenu != null && !hasPendingTabDialog()) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU && HexinUtils.isSdkUserForIceCream()) {
                UiManager uiManager = MiddlewareProxy.getUiManager();
                if (uiManager != null) {
                    BaseTabPage bp = uiManager.getCurrentPage();
                    if (bp != null && bp.isCacheable()) {
                        return true;
                    }
                }
            }
        }
        if ((MiddlewareProxy.getUserBehaviorInstance()) == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            StockAction stockAction = new StockAction(1, 2299);
            MiddlewareProxy.executorAction(stockAction);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (jumpToOtherAppIfNeeded()) {
                return true;
            }
            if (tabUIManager != null) {
                tabUIManager.onBackKey(keyCode);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back returns to the calling app only when a valid stored jump has both names and the
     * activity check returns 2. The stored jump is cleared before the launch, so this happens
     * once.
     */
    private boolean jumpToOtherAppIfNeeded() {
        JumpParam jumpParam = JumpFromOtherAppReceiver.jumpParam;
        if (jumpParam != null && jumpParam.isValid()) {
            String packageName = jumpParam.getPackageName();
            String className = jumpParam.getClassName();
            if (className == null || packageName == null) {
                return false;
            }
            int check = HexinUtils.hasIntentActivity(packageName, className, this);
            if (check == 2) {

                JumpFromOtherAppReceiver.jumpParam = null;

                Intent oppintent = new Intent();

                String activity = className;
                ComponentName cn = new ComponentName(packageName, activity);
                oppintent.setComponent(cn);
                oppintent.setAction(Intent.ACTION_MAIN);
                oppintent.addCategory("android.intent.category.LAUNCHER");
                oppintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                startActivity(oppintent);
                return true;
            }
        }
        return false;
    }

    /**
     * menu内容监听
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //菜单
        if (hexinSystemMenu == null) {
            setHexinSystemMenu(menu);
        }
        // ICS and later add the suggestion item, id 6035, to the overflow menu only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItem item = menu.add(1, 6035,
                    0, getResources().getString(R.string.menu_suggession));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * True when the stock page controller has any node in its iterator. onKeyDown then lets the
     * menu key through.
     */
    private boolean hasPendingTabDialog() {
        if (tabUIManager == null) {
            return false;
        }
        Page spc = tabUIManager.getStockPageController();
        Iterator<NamedAddress> nodeIterator = spc.getNodeIterator();
        if (nodeIterator != null && nodeIterator.hasNext()) {
            return true;
        }
        return false;
    }

    /**
     * menu显示前监听
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stores the menu for onKeyDown and refreshes usingMenuId. Before ICS it always returns
        // true, so the menu opens.
        setHexinSystemMenu(menu);
        if (tabUIManager != null) {
            usingMenuId = tabUIManager.resolveMenuId(usingMenuId);
        }
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || super.onPrepareOptionsMenu(menu);
    }

    /**
     * menu点击监听
     *
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // Each click is recorded by item id. Home and every other item go alike to
            // tabUIManager with the current menu id.
            UserBehaviorAnalysis hcsc = MiddlewareProxy.getUserBehaviorInstance();
            if (hcsc != null) {
                hcsc.recordPageClick(item.getItemId());
            }
            if (item.getItemId() == android.R.id.home) {
                tabUIManager.handleMenuItem(usingMenuId, item);
            } else {
                tabUIManager.handleMenuItem(usingMenuId, item);
            }
        }
        return true;
    }

    public void setmUsingPageeMenuId(int pageId) {
        usingMenuId = pageId;
    }

    public int getmUsingPageeMenuId() {
        return usingMenuId;
    }

    /**
     * 菜单关闭监听
     *
     * @param menu
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {// menu消失
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Turns orientation handling on or off for message 11 and onChangeToLandscape.
     */
    public void setCanChange(boolean flag) {
        this.orientationChangeEnabled = flag;
    }

    /**
     * Maps the stock page's id to its landscape page with mapPageId(id, 0). A result of 0 means
     * there is no landscape page, and the screen is forced back to portrait. Otherwise
     * isWaitingForResult is set so onConfigurationChanged and doAboutScreenChange hold off until
     * the return, the page states are saved, and LandscapeActivity starts as request 1 with the
     * landscape id and the stock's code, name and market.
     */
    public void onChangeToLandscape() {
        if (!this.orientationChangeEnabled) {
            return;
        }
        FloatWindowManager.refreshWindows();
        Page stockPageController = tabUIManager.getStockPageController();
        int portraitFrameId = stockPageController.getPageId();

        int nLandScapeFrameId = ScreenOrientationManager.mapPageId(portraitFrameId, 0);
        AppLog.logInfo("sendlog", "Hexin onChangeToLandscape portraitFrameId=" + portraitFrameId + ", landFrameId=" + nLandScapeFrameId);
        if (nLandScapeFrameId != 0) {
            mActivityState.isWaitingForResult = true;
            String code = stockPageController.getStockCode();
            String name = stockPageController.getStockName();
            String stockMarket = stockPageController.getStockId();
            BaseTabPage bp = tabUIManager.getCurrentPage();
            if (bp instanceof Page) {
                ((Page) bp).saveAllPageStates();
            }
            if (bp instanceof PageContainer) {
                ((PageContainer) bp).refreshCurrentPage();
            }

            RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
            if (rdm != null) {
                // Marks a refresh as pending while landscape is open. onRestart and
                // doAboutScreenChange set it back to false.
                rdm.setPendingUpdate(true);
            }
            Intent mIntent = new Intent();
            mIntent.setClass(this, LandscapeActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            Bundle bd = new Bundle();
            bd.putInt("landscapeFrameId", nLandScapeFrameId);
            bd.putString("stockCode", code);
            bd.putString("stockName", name);
            bd.putString("stockMarket", stockMarket);
            mIntent.putExtras(bd);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(mIntent, 1);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a change to landscape acts, and not while a landscape result is awaited, the
        // activity state is busy or the app is exiting. Exceptions from the switch are logged
        // instead of thrown.
        AppLog.logInfo(TAG, "onConfigurationChanged(), newConfig.orientation=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        try{
            if (!mActivityState.isWaitingForResult && !mActivityState.isBusy() && !isFlag(FLAG_APP_EXITING)) {
                if (!mActivityState.isWaitingForResult && !mActivityState.isBusy()) {
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        AppLog.logVerbose("sendlog", "Hexin onConfigurationChanged to landscape");
                        onChangeToLandscape();
                        resetLandscapeFlag();
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * After a landscape switch, sets the alert flag when the runtime data reports local.
     */
    private void resetLandscapeFlag() {
        RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
        if (rdm != null && rdm.isLocal()) {
            rdm.setAlert(true);
        }
    }

    /**
     * Passes lifecycle value 4, which isCanShowDlg treats as blocking. A visible runtime state
     * refreshes the current tab and is then marked hidden. The foreground notifier starts while
     * the activity is stopped, and onResume stops it again.
     */
    @Override
    public void onStop() {
        AppLog.logInfo(TAG, "onStop()");
        MiddlewareProxy.setLifeCycle(this, 4);
        RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && rdm != null
                && rdm.isVisible() && getFragmentManager() != null) {
            tabUIManager.refreshCurrentTab();
            rdm.setVisible(false);
        }
        if (CommunicationService.getInstance() != null) {
            if (PushStorage.hasXiaomiUserId(this)) {
                HuaweiPushStatusReporter.reportKilled();
            }
        } else {
            AppLog.logDebug(TAG, "CommunicationService is null ");
        }
        ForegroundNotifier.startForeground();
        super.onStop();
    }

    /**
     * Passes lifecycle value 5, which isCanShowDlg and isHexinPause read. The home key receiver
     * registered in onResume is unregistered, and a missing registration is caught. The saved
     * portrait parameter is kept only while the stock page still has its page id. Real-time data
     * stops until the next resume.
     */
    @Override
    public void onPause() {
        AppLog.logInfo(TAG, "onPause()");
        MiddlewareProxy.setLifeCycle(this, 5);
        LoginManagerDialog.getInstance().setLoginState(5);
        super.onPause();
        PushManager3.getInstance().clearHostContext();
        if (pageHost != null) {
            pageHost.onDestroy();
        }
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (portraitFrameParam != null && MiddlewareProxy.getUiManager() != null) {
            Page stockPageController = MiddlewareProxy.getUiManager().getStockPageController();
            if (stockPageController != null && portraitFrameParam.getRequestId() != stockPageController.getPageId()) {
                portraitFrameParam = null;
            }
        }

        MiddlewareProxy.requestStopRealTimeData();
        pauseTimeMillis = System.currentTimeMillis();
    }

    public Vector<Hexin.DialogRequest> getDialogList() {
        return dialogQueue;
    }

    /**
     * Signal listening stops first in every case. Unless this instance restarted through the logo
     * screen, resources are released. With a communication service present, the restart alarms and
     * the kill check run only in streaming mode or after the idle kill flag; with no service, the
     * kill check runs directly.
     */
    @Override
    public void onDestroy() {
        AppLog.logInfo(TAG, "onDestroy()");
        getCurrentNetDBM(false);
        if (processKilled) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        if (toujiaoWebView != null) {
            toujiaoWebView.dismiss();
            toujiaoWebView = null;
        }
        releaseResources();
        TradeLogManager.getInstance().shutdown();
        CommunicationService communicationService = CommunicationService.getInstance();
        if (communicationService != null) {
            boolean streamingMode = communicationService.isStreamingMode();
            if (streamingMode || isFlag(4)) {
                CommunicationService.setCommunicationMode(5);
                scheduleRestartAlarms();
                killProcessIfNeeded();
            }
        } else {
            killProcessIfNeeded();
        }
    }

    /**
     * Restarts the communication service 1.5 s later, waking the device, and the upgrade service
     * 10 s later. Failures are only logged.
     */
    private void scheduleRestartAlarms() {
        try {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1500, getCommunicationServiceStartAction(this));
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10000, getLogoUpgradeServiceStartAction(this));
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * Request code 133 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call.
     * cancelUpgradeAlarm can therefore cancel an alarm set by scheduleUpgradeAlarm or
     * scheduleRestartAlarms, and setting it again replaces the earlier alarm.
     */
    public static PendingIntent getLogoUpgradeServiceStartAction(Context context) {
        Intent service = new Intent(context, AppUpgradeService.class);
        service.putExtra("ad_flag", 1);
        return PendingIntent.getService(context, 133,
                service, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts the upgrade service with ad_flag 1 ten seconds after release. The next onCreate
     * cancels it.
     */
    private void scheduleUpgradeAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10000, getLogoUpgradeServiceStartAction(this));
        }

    }

    private void cancelUpgradeAlarm(Context context) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(getLogoUpgradeServiceStartAction(context));
        }
    }

    /**
     * Request code 132 keeps this PendingIntent separate from the upgrade one (133), so the two
     * alarms do not replace each other.
     */
    public static PendingIntent getCommunicationServiceStartAction(Context context) {
        Intent service = new Intent(context, CommunicationService.class);
        service.putExtra("hexin_connect_push_flag_key",
                "hexin_connect_push_flag");
        service.putExtra("hexin_exit_intent_startpush_flag_key",
                "hexin_exit_intent_startpush_flag");
        return PendingIntent.getService(context, 132,
                service, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The kill is allowed unless auto-test is 1, the instance restarted through the logo screen
     * (flag 8), or a self-stock float window is open.
     */
    private boolean shouldKillProcess() {
        return autoTestFlag != 1 && !isFlag(8) && !SelfStockFloatManager.hasFloatWindow();
    }

    private void killProcessIfNeeded() {
        if (shouldKillProcess()) {
            shutdownServices();
            killProcess();
        }
    }

    /**
     * Queued handler messages are cleared first, so no case runs on a torn-down activity. Then the
     * receivers registered in initManagersAndReceivers are unregistered, the managers and the
     * thread pool are released, the upgrade alarm is armed and all dialogs are dismissed.
     */
    private void releaseResources() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (batteryLowReceiver != null) {
            unregisterReceiver(batteryLowReceiver);
        }
        if (quitWeiTuoReceiver != null) {
            unregisterReceiver(quitWeiTuoReceiver);
        }
        WeituoAccountManager.getInstance().clearAccountData();
        MiddlewareProxy.notifyUserInfoExitApp();
        ControllerManager.release();
        TechDataManager.getInstance().release();
        ThreadPool.shutdown();
        scheduleUpgradeAlarm();
        dismissAllDialog();
    }

    /**
     * Disconnects and destroys the middleware, closes the HTTP cache and the image pipeline,
     * releases the orientation and lock managers, and stops the communication service before
     * killProcess ends the process.
     */
    private void shutdownServices() {
        MiddlewareProxy.disconnectFromServer();
        MiddlewareProxy.destroy();
        MiddlewareProxy.exitCbas();
        HttpTools.closeCache();
        Fresco.shutDown();
        DeviceOrientationManager.getInstance().release();
        ScreenLockUnlockManager.getInstance().release();
        stopCommunicationService();
    }


    /**
     * Kills this process by its own pid, so nothing after the call runs.
     */
    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void stopCommunicationService() {
        Intent intent = new Intent(this, CommunicationService.class);
        stopService(intent);
    }

    /**
     * Writes only the marker that wasKilled checks, so an instance the system recreates restarts
     * through the logo activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("killed", true);
    }

    /**
     * If the scene is no longer ready, flag 8 is set and the logo activity restarts the app.
     * Otherwise lifecycle 2 is recorded, the runtime flags are reset, the tab manager is
     * reattached, the scene is re-entered when needed, and inactive contracts are refreshed.
     */
    @Override
    protected void onRestart() {
        AppLog.logInfo(TAG, "onRestart()");
        super.onRestart();
        if (!ManagerRegistry.getScene().isReady()) {
            AppLog.logError("AM_LOGIN", "onRestart():Hexin Activity was killed or not initialized...");
            addFlag(8);
            startLogoActivity();
            return;
        }

        MiddlewareProxy.setLifeCycle(this, 2);
        if (ManagerRegistry.getScene() != null) {
            RuntimeDataManager deploy = MiddlewareProxy.getmRuntimeDataManager();
            if (deploy != null) {
                deploy.resetOnRestart();
                deploy.isShowTips();
                deploy.setPendingUpdate(false);
                LoginManagerDialog.getInstance().setLoginState(2);
            }
        }
        ((AppState) pageHost).attachTabManager(tabUIManager);
        checkCommunicationConnected();
        InactiveContractChecker.INSTANCE.forceRefresh();
    }

    /**
     * Re-enters the scene when there is no communication service or it is not in hangqing mode.
     */
    private void checkCommunicationConnected() {
        if (CommunicationService.getInstance() == null || !CommunicationService.getInstance().isHangqingMode()) {
            ManagerRegistry.getScene().onEnter();
        }
    }

    /**
     * The steps run in this order: reattach the tabs, cancel the pending idle kill, register the
     * home key receiver, queue the login dialog and start the queue, restore portrait or go back
     * to landscape, then sync base data and queue the previous tip. Lifecycle 6 is the value
     * isHexinResume checks.
     */
    @Override
    public void onResume() {
        AppLog.logInfo(TAG, "onResume()");
        MiddlewareProxy.setLifeCycle(this, 6);
        super.onResume();

        ((AppState) pageHost).attachTabManager(tabUIManager);
        featureFlags &= (~FLAG_KILL_APP);
        mainHandler.removeMessages(29);

        PushManager3.getInstance().setHostContext(this);
        homeKeyReceiver = new HomeKeyEventBroadCastReceive();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        collectLoginDialog();
        showDialog();
        doAboutScreenChange();
        scheduleBaseDataSync();

        showPendingTipDialog();

        pauseTimeMillis = 0;
        LoginManagerDialog.getInstance().setLoginState(6);
        ClipUtils.sClipTask.scheduleClipCheck(this);
        if (PushStorage.hasXiaomiUserId(HexinApplication.getHxApplication())) {
            HuaweiPushStatusReporter.reportStart();
        }
        ForegroundNotifier.stopForeground();
    }

    /**
     * Runs once the tabs exist (flag 1) and no landscape result is pending. The saved portrait
     * parameter goes to the scene unless runtime tips are showing, and a device still in landscape
     * goes back to LandscapeActivity. The first resume after returning from landscape only clears
     * isWaitingForResult.
     */
    private void doAboutScreenChange() {
        AppLog.logInfo(TAG, "doAboutScreenChange(), mActivityState.isWaitingForResult=" + mActivityState.isWaitingForResult);
        if (isFlag(1) && !mActivityState.isWaitingForResult) {
            RuntimeDataManager runtimeData = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeData != null) {
                if (!runtimeData.isShowTips()) {
                    pageHost.handleEvent(portraitFrameParam);
                    portraitFrameParam = null;
                } else {
                    pageHost.handleEvent((StockInfoHolder) null);
                }
                runtimeData.setPendingUpdate(false);
            }
            Configuration config = getResources().getConfiguration();
            AppLog.logInfo(TAG, "config.orientation=" + config.orientation);
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AppLog.logVerbose("sendlog", "onResume to landscape");
                onChangeToLandscape();
            }
        } else if (mActivityState.isWaitingForResult) {
            mActivityState.isWaitingForResult = false;
        }
    }

    /**
     * When the controllers are not ready, they are created one second later, and only if the UI
     * manager exists by then.
     */
    private void scheduleBaseDataSync() {
        if (ControllerManager.getInstance().isReady()) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MiddlewareProxy.getUiManager() != null) {
                    ControllerManager.getInstance().createControllers();
                }
            }
        }, 1000);
    }

    /**
     * Turns the runtime's previous code into a tip dialog (message 10, type 0, so it is not
     * deduplicated) unless the code starts with @. The code is cleared either way, so it shows
     * once.
     */
    private void showPendingTipDialog() {
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            if (tabUIManager == null) {
                return;
            }
            String previousCode = MiddlewareProxy.getmRuntimeDataManager().getPreviousCode();
            if (TextUtils.isEmpty(previousCode)) {
                return;
            }
            String dialogTitle = tabUIManager.getHostActivity().getResources().getString(R.string.notice);
            if (null != previousCode && !previousCode.startsWith("@")) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (dialogTitle != null) {
                    b.putString("tipDialogTitle", dialogTitle);
                }
                b.putString("tipDialogBody", previousCode);
                msg.obj = b;
                msg.what = 10;
                showDialog(msg, 0);
            }
            // 清除原来的数据
            MiddlewareProxy.getmRuntimeDataManager().setPreviousCode((String) null);
        }

    }

    /**
     * 收集对话框窗口放进缓存
     */
    private void collectLoginDialog() {
        // Compares the runtime's next code with the user's saved record (code, time, status,
        // body). When the code matches, the status is false and the body does not start with @, a
        // type-1 message 10 is queued for the showDialog that onResume calls next; markDialogRead
        // later sets the status to true. The next code is cleared either way.
        RuntimeDataManager runtimeData = MiddlewareProxy.getmRuntimeDataManager();

        if (runtimeData != null && !TextUtils.isEmpty(runtimeData.getNextCode())) {
            AppState appState = (AppState) ManagerRegistry.getScene();
            UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
            if (appState != null && userInfo != null) {
                String nextCode = runtimeData.getNextCode();
                String userName = userInfo.getUserName();
                List<String> records = appState.loadRecord(userName);
                if (records != null && records.size() >= 4) {
                    String code = records.get(0);
                    String status = records.get(2);
                    String body = records.get(3);
                    if (TextUtils.equals(nextCode, code) && TextUtils.equals("false", status)

                            && !body.startsWith("@")) {
                        Message msg = new Message();
                        String dialogTitle = getResources().getString(R.string.dialog_alert_title);
                        Bundle b = new Bundle();
                        if (dialogTitle != null) {
                            b.putString("tipDialogTitle", dialogTitle);
                        }
                        b.putString("tipDialogBody", body);
                        msg.obj = b;
                        msg.what = 10;
                        Hexin.DialogRequest dr = new Hexin.DialogRequest(null, msg, 1);
                        // Added directly, so unlike showDialog(Message, int) it does not remove an
                        // earlier type-1 request.
                        if (dialogQueue != null) {
                            dialogQueue.add(dr);
                        } else {
                            dialogQueue = new Vector<Hexin.DialogRequest>();
                            dialogQueue.add(dr);
                        }
                    }
                }

            }
            // 清除原来的数据
            runtimeData.setNextCode((String) null);
        }
    }

    /**
     * Registers the listener when isListener is true and removes it otherwise. The listener is
     * built once, so both calls use the same instance.
     */
    public void getCurrentNetDBM(boolean isListener) {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (signalStateListener == null)
            signalStateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    signalStrengthDbm = readSignalDbm(signalStrength, "getDbm");
                }
            };

        if (isListener) {
            tm.listen(signalStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else {
            tm.listen(signalStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Use reflection method to read SignalStrength class to get the signal strength
     *
     * @param signalStrength
     * @param methodName
     * @return the value, or -127 when it cannot be read
     */
    private int readSignalDbm(SignalStrength signalStrength, String methodName) {
        // The method is looked up by name on SignalStrength and invoked. A missing method, an
        // access error or a null result lands in the catch and gives -127.
        int ret = -127;
        try {
            Class c = Class.forName(SignalStrength.class.getName());
            Method m = c.getDeclaredMethod(methodName);
            return (Integer) (m.invoke(signalStrength));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 6 is the value onResume passes to setLifeCycle.
     */
    public boolean isHexinResume() {
        return mActivityState.status == 6;
    }

    /**
     * 5 is the value onPause passes to setLifeCycle.
     */
    public boolean isHexinPause() {
        return mActivityState.status == 5;
    }

    /**
     * Message 23 reapplies the saved brightness on each start. The communication service is bound
     * for the foreground notifier.
     */
    @Override
    public void onStart() {
        AppLog.logInfo(TAG, "onStart()");
        MiddlewareProxy.setLifeCycle(this, 3);
        super.onStart();
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(23);
        }
        LoginManagerDialog.getInstance().setLoginState(3);

        ForegroundNotifier.bindCommunicationService(this);

    }

    /**
     * 处理调起
     */
    private void handleDeepLinkJump() {
        // Skipped while the intro web view shows or when the intent has no app scheme. Params come
        // from the scheme-specific part, and webid must be a decimal above 0, so webid=0 stops
        // here. The action becomes the message cid, or 10 when it is empty, and ClientHtmlJump
        // opens the page. Any parse failure, such as a webid too large for an int, is caught and
        // printed.
        try {
            if (isShowingToujiao() || !hasSchemeIntent()) {
                return;
            }
            TabUIManager.setUiHost((Activity) this);
            Uri data = IntentUtils.getData(getIntent());
            if (data == null) {
                return;
            }
            JumpUriParams jumpParams = parseUriParams(data.getSchemeSpecificPart());
            if (jumpParams == null || jumpParams.getParams() == null) {
                return;
            }
            HashMap<String, String> params = jumpParams.getParams();
            String webId = params.get("webid");
            String employId = params.get("stockcode");
            String url = params.get("url");
            String type = params.get("action");
            String title = params.get("title");

            if (!NumberUtils.isDecimal(webId)) {
                return;
            }
            if (Integer.valueOf(webId) <= 0) {
                return; //小于等于0 的直接返回
            }

            MessageInfo messageInfo = new MessageInfo();
            if (TextUtils.isEmpty(type)) {
                messageInfo.cid = "10";
            } else {
                messageInfo.cid = type;
            }
            messageInfo.webId = webId;
            messageInfo.stockCode = employId;
            messageInfo.url = url;
            messageInfo.extra3 = title;
            messageInfo.setParams(params);
            ClientHtmlJump.jumpByModel(messageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues a request backed by a message. Types 1 and 2 replace any queued request of the same
     * type. The index steps back after each removal so the element that slides into that slot is
     * still checked: queued types [1, 3, 1] with a new type 1 leave [3] before the new request is
     * appended.
     */
    public boolean showDialog(final Message message, int dlgId) {
        final Hexin.DialogRequest tempRequest = new Hexin.DialogRequest(null, message, dlgId);
        if (dialogQueue == null) {
            dialogQueue = new Vector<Hexin.DialogRequest>();
        }
        // 移除原有的相同类型的对话框申请
        if (dlgId == 1 || dlgId == 2) {
            for (int i = 0; i < dialogQueue.size(); i++) {
                if (dialogQueue.get(i).dialogType == dlgId) {
                    dialogQueue.remove(i--);
                }
            }
        }
        dialogQueue.add(tempRequest);
        return showDialog();
    }

    /**
     * Shows at most one request per call, posted to the main thread. Type 3 shows its Dialog,
     * which cannot be closed by touching outside it. Other types resend their message to
     * mainHandler, and type 1 first marks the user's record read. Returns false when isCanShowDlg
     * blocks, which leaves the queue for a later call from onResume or a dialog button.
     */
    public boolean showDialog() {
        if (isCanShowDlg()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (dialogQueue != null && dialogQueue.size() > 0) {
                        Hexin.DialogRequest tempRequest = dialogQueue.get(0);
                        dialogQueue.remove(0);

                        if (tempRequest != null) {
                            if (tempRequest.dialogType == 3) {
                                currentDialog = tempRequest.dialog;
                                if (!Hexin.this.isFinishing() && currentDialog != null && !currentDialog.isShowing()) {

                                    currentDialog.setCanceledOnTouchOutside(false);
                                    currentDialog.show();
                                }
                            } else {
                                if (tempRequest.dialogType == 1) {
                                    markDialogRead();
                                }
                                if (null != tempRequest.message) {
                                    mainHandler.sendMessage(tempRequest.message);
                                }
                            }
                        }
                    }
                }

            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes the status field (index 2) of the user's saved record from false to true and keeps
     * the code, time and content. Without user info, an empty name is used.
     */
    private void markDialogRead() {
        if (pageHost != null) {
            AppState appState = (AppState) pageHost;
            String userName = MiddlewareProxy.getUserInfo() != null ? MiddlewareProxy.getUserInfo().getUserName() : "";
            ArrayList<String> records = appState.loadRecord(userName);
            if (records != null && records.size() >= 4) {
                String previousCode = records.get(0);
                String previousTime = records.get(1);
                String statuString = records.get(2);
                String previousContent = records.get(3);
                if ("false".equals(statuString)) {
                    appState.saveRecord(previousCode, previousTime, "true", previousContent);
                }
            }
        }
    }

    /**
     * A type-3 request is made only when no current dialog is showing. A request that arrives
     * while one shows is dropped, not queued.
     */
    @Override
    public void showDialog(BaseTabPage dialog) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            Dialog d = ((DialogComponent) dialog).recordPageStat();
            if (dialogQueue == null) {
                dialogQueue = new Vector<Hexin.DialogRequest>();
            }
            Hexin.DialogRequest tempRequest = new Hexin.DialogRequest(d, null, 3);
            dialogQueue.add(tempRequest);
            showDialog();
        }
    }

    /**
     * Blocked while the intro web view, the notice dialog or the current dialog is showing, or
     * while the lifecycle status is 5 or 4. Also false when the queue is empty.
     */
    public boolean isCanShowDlg() {
        if (isShowingToujiao()) {
            return false;
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            return false;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return false;
        }
        return dialogQueue != null && dialogQueue.size() > 0 && mActivityState.status != 5 && mActivityState.status != 4;
    }

    @Override
    public void showUIController(BaseTabPage ctrlContent, int nPageAnimation) {

        if (ctrlContent != null) {
            showUIControllerWithAnim(ctrlContent, nPageAnimation);
        }
    }

    /**
     * Animation codes: -1 swaps the view at once, 3 slides the old screen out, and 1 and 2 rotate
     * in 3D in opposite directions. Any other code shows nothing.
     */
    private void showUIControllerWithAnim(BaseTabPage ctrlContent, int nPageAnimation) {
        // 没有动画的方式
        if ((nPageAnimation == -1) || (nPageAnimation == 3)) {
            View contentView = ctrlContent.getContentView();
            if (contentView != null) {

                // The content view is first detached from any earlier parent, because addView
                // throws for a child that already has one.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                try {
                    if (pageContent != null) {
                        if (nPageAnimation == 3) {
                            animatePageSwitch(contentView, ctrlContent);
                        } else if (contentView.getParent() == null) {
                            pageContent.removeAllViews();
                            pageContent.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Hexin_setControllerContent():cbasid=");
                            sb.append(ctrlContent.getPageName()).append("_id=");
                            sb.append(ctrlContent.getPageId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (nPageAnimation == 1) {
            animateRotate(0f, 90f, ctrlContent, nPageAnimation);
        } else if (nPageAnimation == 2) {
            animateRotate(360f, 270f, ctrlContent, nPageAnimation);
        }
    }

    /**
     * Takes a screenshot of the old content into an ImageView, sets the new view's drawing cache
     * as the container background, and slides the screenshot out to the right. When the slide
     * ends, both are recycled and the new view is added only if its page is still current, so a
     * later switch is not overwritten. Any exception skips the animation and adds the view at
     * once.
     */
    private void animatePageSwitch(final View switchView, final BaseTabPage page) {
        final ImageView oldScreenshot = new ImageView(this);
        try {

            pageContent.buildDrawingCache();
            Bitmap drawingCache = pageContent.getDrawingCache();
            if (drawingCache != null && !drawingCache.isRecycled()) {
                oldScreenshot.setImageBitmap(drawingCache);
            }
            switchView.buildDrawingCache();
            Bitmap newBitmap = switchView.getDrawingCache();
            if (newBitmap != null && !newBitmap.isRecycled()) {
                Drawable newDrawable = new BitmapDrawable(getResources(), newBitmap);
                pageContent.setBackgroundDrawable(newDrawable);
            }
            pageContent.removeAllViews();
            pageContent.addView(oldScreenshot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The animation is loaded once and reused; its listener is replaced on each switch.
            if (outAnimation == null) {
                outAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.out_to_right);
            }
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int animationforId = page.getPageId();
                    if (!(isPageIdCurrent(animationforId))) {
                        recycleViews(oldScreenshot, pageContent);
                        return;
                    } else {
                        recycleViews(oldScreenshot, pageContent);
                        pageContent.removeAllViews();
                        pageContent.addView(switchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            });
            oldScreenshot.startAnimation(outAnimation);
        } catch (Exception e) {
            recycleViews(oldScreenshot, pageContent);
            pageContent.removeAllViews();
            pageContent.addView(switchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }

    }

    /**
     * Drops bitmaps and drawing caches: image views lose their image, and other views lose their
     * background.
     */
    private void recycleViews(View... views) {
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
                view.destroyDrawingCache();
            } else if (view != null) {
                view.setBackgroundDrawable(null);
                view.destroyDrawingCache();
            }
        }
    }

    /**
     * True unless the current page has a different id. With no tab manager or no current page, the
     * page counts as current.
     */
    private boolean isPageIdCurrent(int animationforId) {
        if (tabUIManager != null) {
            BaseTabPage p = tabUIManager.getCurrentPage();
            if (p != null && p.getPageId() != animationforId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rotates pageContent about its centre for 500 ms and holds the end angle.
     * TabSwitchAnimationListener then swaps the page and turns it back in: code 1 goes from 0 to
     * 90 degrees, then from 270 to 360.
     */
    private void animateRotate(float from, float to, BaseTabPage page, int nPageAnimation) {
        float centerX = (float) pageContent.getWidth() / 2.0f;
        float centerY = (float) pageContent.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(from, to, centerX, centerY, 0, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        if (pageContent != null) {
            rotation.setAnimationListener(new TabSwitchAnimationListener(page, nPageAnimation));
            pageContent.startAnimation(rotation);
        }
    }

    /**
     * A click on another tab records the transition, stores the index and switches tabs. Tab 0
     * first selects page 6629, and leaving tab 2 clears direct trade and shows the grid. A click
     * on the current tab is passed on as a reclick. Always returns true.
     */
    @Override
    public boolean onTabClick(int fromTabId, int toTabId) {
        if (fromTabId != toTabId) {
            if (toTabId == 0) {
                tabUIManager.selectTabByPageId(6629);
            }
            BehaviorTracker.handleDefaultTransition();
            MiddlewareProxy.setSelectTabIndex(toTabId);
            switchTabInternal(toTabId, false);
            if (fromTabId == 2)
            {
                applyRuntimeFlag(false);
                clearRuntimeFlag(true);
            }
        } else {
            tabUIManager.handleTabClick(fromTabId);
        }
        return true;
    }

    private void switchTabInternal(int index, boolean isGoBack) {
        tabUIManager.setCurrentTab(index, isGoBack);
    }

    /**
     * The new intent replaces the current one before the same handlers as in addTabsFromList run,
     * because they read getIntent(). A stale portrait parameter is dropped.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseScene scene = pageHost;
        if (scene instanceof AppState) {
            ((AppState) scene).attachTabManager(tabUIManager);
        }
        portraitFrameParam = null;
        setIntent(intent);
        handleDeepLinkJump();
        processIntentExtras();
        handleFloatWindowJump(); //悬浮窗跳转
        handleProtocolIntent();
    }

    public boolean isShowingToujiao() {
        return toujiaoWebView != null && toujiaoWebView.isShowing();
    }

    //判断有没有scheme
    private boolean hasSchemeIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        Uri data = IntentUtils.getData(intent);
        if (data == null) {
            return false;
        }
        // Only this exact scheme with a non-null scheme-specific part counts.
        if (!"gjqhthsfutures".equals(data.getScheme())) {
            return false;
        }
        if (data.getSchemeSpecificPart() == null) {
            return false;
        }
        return true;
    }

    /**
     * Acts only when ACCESS equals PUSH, PUSH_ID is 0 or more, and runtime data exists. Auto
     * refresh is then turned on and message 26 is sent after 1000 ms. The finally block strips
     * ACCESS and PUSH_ID from the bundle it read on every path, early returns included.
     */
    private void handlePushIntent(Intent intent) {

        Bundle bd = intent != null ? IntentUtils.getExtras(intent) : null;
        if (bd == null || bd.isEmpty()) {
            return;
        }
        String access = null;
        try {
            access = BundleUtils.getStringOrNull(bd, INTENT_DATA_ACCESS);
            if (!INTENT_DATA_PUSH.equals(access)) {
                return;
            }
            int pushId = BundleUtils.getInt(bd, INTENT_DATA_PUSHID, -1);
            if (pushId < 0 || MiddlewareProxy.getmRuntimeDataManager() == null) {
                return;
            }
            boolean isHxImPush = BundleUtils.getBoolean(bd, INTENT_DATA_PUSH_HXIM, false);
            MiddlewareProxy.getmRuntimeDataManager().setAutoRefresh(true);

            Message msg = Message.obtain();
            msg.obj = pushId;
            msg.what = 26;
            if (isHxImPush) {
                // arg1 is set only for IM pushes, and message 26 drops those.
                msg.arg1 = isHxImPush ? INTENT_DATA_PUSH_HXIM_WHAT_ARG1 : 0;
            }

            if (mainHandler != null) {
                mainHandler.sendMessageDelayed(msg, 1000);
            }
        } finally {
            bd.remove(INTENT_DATA_ACCESS);
            bd.remove(INTENT_DATA_PUSHID);
        }
    }

    private JumpUriParams parseUriParams(String uriStr) {
        return JumpUriParams.parseJumpUri(uriStr);
    }

    /**
     * Needs the protocol extra to equal the word protocol and a non-empty jumpurl. Both keys are
     * removed from the bundle that was read before the jump.
     */
    private void handleProtocolIntent() {
        Intent intent = getIntent();
        Bundle bd = intent != null ? IntentUtils.getExtras(intent) : null;
        if (bd == null || bd.isEmpty()) {
            return;
        }
        String protocol = null;
        protocol = BundleUtils.getStringOrNull(bd, INTENT_INTENT_PROTOCOL);
        if (!INTENT_INTENT_PROTOCOL.equals(protocol)) {
            return;
        }
        String jumpurl = BundleUtils.getStringOrNull(bd, INTENT_DATA_JUMPURL);

        if (TextUtils.isEmpty(jumpurl)) {
            return;
        }

        bd.remove(INTENT_INTENT_PROTOCOL);
        bd.remove(INTENT_DATA_JUMPURL);
        ClientHtmlJump.jumpToPage(jumpurl, null, null, false);
    }

    /**
     * Returns an empty string when there is no intent or no extras, but null when the key is
     * missing. Callers use TextUtils.isEmpty, so both mean absent.
     */
    private String getIntentString(String key) {
        Intent it = getIntent();
        if (null != it) {
            Bundle bd = IntentUtils.getExtras(it);
            if (null != bd) {
                return BundleUtils.getStringOrNull(bd, key);
            }
        }
        return "";
    }

    /**
     * Returns pageContent's parent, or null when it has none or the parent is not a ViewGroup.
     */
    public ViewGroup getPageContainer() {

        if (pageContent.getParent() instanceof ViewGroup) {

            return (ViewGroup) pageContent.getParent();
        }

        return null;
    }

    public int getActivityState() {
        return this.mActivityState.status;
    }

    /**
     * true sends the whole task to the background; false does nothing.
     */
    public void listenotherapp(boolean state) {
        if (state) {
            moveToBack();
        }
    }

    private void moveToBack() {
        moveTaskToBack(true);
    }

    /**
     * True only when every bit of flag is set; isFlag(6) needs both 2 and 4.
     */
    public boolean isFlag(int flag) {
        return (featureFlags & flag) == flag;
    }

    /**
     * Any bit counts, so flag 8 alone, set when restarting through the logo screen, also reads as
     * finished.
     */
    public boolean hasInitFinish() {
        return featureFlags != 0;
    }

    private void addFlag(int flag) {
        featureFlags |= flag;
    }

    /**
     * At launch, opens the jumpurl extra in a web page titled with the title extra.
     */
    private void handleJumpUrlExtra() {
        String jumpUrl = getIntentString(INTENT_DATA_JUMPURL);
        if (!TextUtils.isEmpty(jumpUrl)) {
            ClientHtmlJump.openUrl(jumpUrl, getIntentString("title"), 2804);
        }
    }

    /**
     * Defaults to true, so the one-key login check is offered until
     * setLoginOneKeyActvityFlagShowed writes false.
     */
    public boolean isShowLoginOneKeyActivitySP() {
        return SharedPrefs.getBoolean("sp_status", "login_onekey_show_flag", true);
    }

    public void setLoginOneKeyActvityFlagShowed() {
        SharedPrefs.putBoolean("sp_status", "login_onekey_show_flag", false);
    }

    // 查询一键登录开关，开启时发起一键登录
    private void requestOneKeyLoginSwitch() {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The request runs on the thread pool, and the result is posted back so
                // startOneKeyLogin runs on the main thread. A nonzero isopen starts it, and so
                // does a response that cannot be parsed as JSON.
                String response = HexinUtils.requestJsonString(ResourceUrlManager.getUrl(R.string.onekey_login_url));
                try {
                    if (new JSONObject(response).optInt("isopen") != 0 && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startOneKeyLogin();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startOneKeyLogin();
                        }
                    });
                }
            }
        });
    }

    /**
     * Back is handled in onKeyDown. This empty override keeps the default from finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * One queue entry: type 3 carries a Dialog, and other types carry a Message that is resent to
     * mainHandler. Types 1 and 2 are deduplicated, and type 1 also marks the saved record read.
     */
    static class DialogRequest {
        public Dialog dialog;
        public Message message;
        public int dialogType;

        public DialogRequest(Dialog dialog, Message msg, int dialogType) {
            this.dialog = dialog;
            this.message = msg;
            this.dialogType = dialogType;
        }
    }

    /**
     * Second half of the rotation. After the first turn ends, the swap is posted to pageContent so
     * it runs after the callback, and it is skipped if another page has become current.
     */
    public final class TabSwitchAnimationListener implements Animation.AnimationListener {
        private final BaseTabPage page;
        private final int rotateDirection;

        public TabSwitchAnimationListener(BaseTabPage page, int rotateDirection) {
            this.page = page;
            this.rotateDirection = rotateDirection;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            pageContent.post(new Runnable() {
                @Override
                public void run() {
                    float centerX = (float) pageContent.getWidth() / 2.0f;
                    float centerY = (float) pageContent.getHeight() / 2.0f;
                    View contentView = page.getContentView();
                    int animationforId = page.getPageId();
                    if (!(isPageIdCurrent(animationforId))) {
                        return;
                    }
                    // The view is removed from its old parent before it is added to pageContent.
                    ViewGroup parent = (ViewGroup) contentView.getParent();
                    if (parent != null) {
                        parent.removeView(contentView);
                    }
                    contentView = page.getContentView();
                    if ((contentView != null) && (pageContent != null)) {
                        pageContent.removeAllViews();
                        pageContent.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    Rotate3dAnimation rotation = null;
                    // Direction 1 finishes from 270 to 360 degrees and direction 2 from 90 to 0,
                    // each decelerating over 500 ms, so the new page turns in from the edge-on
                    // angle where the first half stopped.
                    if (rotateDirection == 1)
                        rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 0, false);
                    else if (rotateDirection == 2)
                        rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0, false);
                    if (rotation != null) {
                        rotation.setDuration(500);
                        rotation.setFillAfter(true);
                        rotation.setInterpolator(new DecelerateInterpolator());
                        pageContent.startAnimation(rotation);
                    }
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Binds the audio service with auto-create. Playback of url starts only once
     * onServiceConnected runs.
     */
    public void bindAudioService(String url) {
        audioConnection = new AudioServiceConnection(url);
        Intent audioIntent = new Intent(this, PLAudioService.class);
        bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only a connected service, then clears the playback listener and the binder.
     */
    public void unbindAudioService() {
        if (isAudioServiceBind) {
            isAudioServiceBind = false;
            unbindService(audioConnection);
            MediaPlaybackManager.getInstance().clearAudioListener();
            audioBinder = null;
        }
    }

    class AudioServiceConnection implements ServiceConnection {

        private String audioSource;

        public AudioServiceConnection(String url) {
            audioSource = url;
        }

        /**
         * The binder is cast to the playback listener, registered with MediaPlaybackManager, and
         * told to play the source URL.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isAudioServiceBind = true;
            audioBinder = (MediaPlaybackManager.AudioServiceListener) service;
            MediaPlaybackManager.getInstance().setAudioListener(audioBinder);
            MediaPlaybackManager.getInstance().playAudioUrl(audioSource);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost service is handled like an unbind, so isAudioServiceBind becomes false again.
            unbindAudioService();
        }
    }
}
