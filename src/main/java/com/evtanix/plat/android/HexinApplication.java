/*
 * Process-wide application object. attachBaseContext publishes the instance in a static field so
 * the static helpers can reach resources. onCreate then brings up, in order, performance
 * monitoring, config, the database, the theme, the log switches, the security module, the HTTP
 * cache, image loading, lifecycle tracking, the trading and IM services and screen-lock tracking.
 * The one-key login SDK follows only once privacy consent is stored, and analytics setup comes
 * last. When built with a bridge Application, component, activity-lifecycle and assist-data
 * registrations go to that bridge. The rest is in-memory state shared between screens plus a few
 * preference-backed switches.
 */
package com.evtanix.plat.android;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.common.BaseApplication;
import com.evtanix.android.futures.sp.SpHideFunction;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.ScreenLockUnlockManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.performancemonitor.EntryParameter;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.zenvivo.android.middleware.logger.core.NOPLogger;
import com.zenvivo.android.middleware.logger.event.Level;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;

import org.litepal.LitePal;

import unnamed.ActionArgs;
import unnamed.ActivityContext;
import unnamed.ActivityHolder;
import unnamed.ActivityLifecycleHandler;
import unnamed.ApplicationInitializer;
import unnamed.AppContext;
import unnamed.AppContextHolder;
import unnamed.AppLog;
import unnamed.AppPerformanceContext;
import unnamed.AuthConfig;
import unnamed.AuthSdk;
import unnamed.AuthSdkManager;
import unnamed.AuthStateData;
import unnamed.AuthStateHolder;
import unnamed.ColorUtils;
import unnamed.ConfigUtils;
import unnamed.ErrorConsumer;
import io.reactivex.plugins.RxJavaPlugins;
import unnamed.HttpTools;
import unnamed.LevelLoggerFactory;
import unnamed.ListSelection;
import unnamed.LogUtil;
import unnamed.LoggerManager;
import unnamed.NamedLogger;
import unnamed.OneKeyBindConfig;
import unnamed.SecurityModuleManager;
import unnamed.ServiceLifecycle;
import unnamed.SharedPrefs;
import unnamed.SimulateAdOpenAccountBean;
import unnamed.SkinManager;
import unnamed.ToujiaoStore;
import unnamed.TradeServiceFacade;
import unnamed.UserInfo;

public class HexinApplication extends BaseApplication {

    public static final String PUSH_TAG = "PUSH_TAG";

    /**
     * 应用静态实例，通过静态方法获取应用的资源
     */
    private static HexinApplication hexinApplication;
    /**
     * Filled from the APP_NAME string resource at the start of onCreate and null before that.
     */
    public static String APP_NAME;
    private ListSelection hangQingListState = null;
    // 沪深京个股信息保存
    private EQBasicStockInfo bankuaiGeGuStockInfo = null;
    /**
     * Created by the first setTechDesTable call and null before it, so callers of getTechDesTable
     * must handle null.
     */
    private Hashtable<String, String> TechDesTable = null;
    //投教用户信息
    private UserInfo toujiaoUserInfo;
    // 改变数字样式
    private Typeface face;
    private int techId;

    private ActionArgs paramFromLandScape;

    /**
     * 最近的一个 页面节点
     */
    private ActivityContext lastPageNode = null;

    /**
     * Handed to the performance monitor together with the restart PendingIntent that targets
     * CommunicationService.
     */
    private static final String COMMUNICATIONSERVICE_CLASS_NAME = "CommunicationService";

    private boolean payforRelogin = false;
    private boolean isCanRecordEnterMsgCenterNum = false;

    /**
     * 缓存重试timer
     */
    private Timer mRetryFilesTimer = null;


    /**
     * 升级重试timer
     */
    private Timer mRetryUpdateTimer = null;

    /**
     * Keyed by the middleware user id and created lazily, either by the getter or by
     * addSimulateAdOpenAccountBeans.
     */
    private HashMap<String, ArrayList<SimulateAdOpenAccountBean>> mSimulateAdOpenAccountBeans = null;
    /**
     * The real Application when this object is driven by the Tinker wrapper. When it is null,
     * callback registration falls back to the inherited behaviour of this instance.
     */
    private Application mBridge;

    public HexinApplication(Application bridge) {
        mBridge = bridge;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The static instance is published only after super has attached the base context. Until
        // this runs, getHxApplication returns null and the static resource helpers throw.
        super.attachBaseContext(base);
        hexinApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //保存好App_name字段
        APP_NAME = getResString(R.string.APP_NAME);

        // Started before the other subsystems, so the exception, ANR and native-crash capture set
        // in getEntryParameter is already active for the rest of onCreate.
        PerformanceMonitor.start(getEntryParameter());

        CommunicationService.setLifecycleCallback(new ServiceLifecycle());

        ConfigUtils.initConfig();

        //数据库初始化
        LitePal.initialize(this);

        initTheme();

        // Both switches default to off when the log_off_on_state_info preferences have never been
        // written.
        boolean isLogOn = SharedPrefs.getBoolean(this, "log_off_on_state_info", "log_key_is_open", false);
        boolean isSpeedLogOn = SharedPrefs.getBoolean(this, "log_off_on_state_info", "log_key_speed_is_open", false);

        AppLog.enableLog(isLogOn);

        AppLog.enableSpeedLog(isSpeedLogOn);

        SecurityModuleManager.getInstance().initialize(this);

        // getHxApplication is already non-null here because attachBaseContext runs before
        // onCreate.
        ApplicationInitializer.init(getHxApplication(), null);
        HttpTools.installCache();

        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);

        // This goes through the override below, so under the Tinker wrapper the handler is
        // registered on the bridge Application.
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());
        LogUtil.enabled = false;
        final Looper myLooper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();

        // Installed as RxJava's global handler for errors that no subscriber can receive. Without
        // a handler, RxJava passes them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new ErrorConsumer());
        //设置投教类型
        initToujiaoUserInfo();
        TradeServiceFacade.INSTANCE.init(getHxApplication());
        // the IM's settings (server, upload address) for the chat page's login
        HXIMManager.get().init();
        //注册屏幕锁定解锁广播
        ScreenLockUnlockManager.getInstance().register();

        // Runs on every start, and does nothing on a launch where consent has not yet been stored.
        initResourceAfterAgreePrivacyProtocol();

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "huawei", UMConfigure.DEVICE_TYPE_PHONE, null);
        // AUTO mode lets the analytics SDK record page views by itself.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Reads the consent flag from sp_name_app_start, defaulting to false. Until it is true,
     * neither the one-key login SDK nor the no-op logger factory from setLog is installed.
     */
    public void initResourceAfterAgreePrivacyProtocol() {
        // 只有同意了隐私政策后才初始化SDK
        if (SharedPrefs.getBoolean("sp_name_app_start", "sp_key_status_privacy", false)){
            initOneKeyLoginSDK(this);
        }
    }

    /**
     * 一键登录SDK初始化
     *
     * @param context
     */
    private void initOneKeyLoginSDK(Context context) {
        // The builder collects four inputs before AuthSdkManager.init: an app-state holder
        // carrying the device info string from the quote config manager, the three carrier
        // credentials, the one-key-bind app id and an activity holder.
        AuthSdk.Builder builder = new AuthSdk.Builder(context);
        // app State
        AuthStateHolder authStateHolder = new AuthStateHolder();
        String config = MiddlewareProxy.getHangqingConfigManager().buildDeviceInfo();
        AuthStateData authStateData = new AuthStateData();
        authStateData.setConfig(config);
        authStateHolder.setAuthState(authStateData);

        builder.setAppConfigService(authStateHolder);
        // AppCredential
        AuthConfig authConfig = new AuthConfig();
        // The first constructor argument differs per carrier (11, 12, 13) and sits next to that
        // carrier's app id and key.
        authConfig.setMobileConfig(new AuthConfig.AppCredential(11, "YOUR_CMCC_APP_ID", "YOUR_CMCC_APP_KEY"));
        authConfig.setUnicomConfig(new AuthConfig.AppCredential(12, "YOUR_CUCC_APP_ID", "YOUR_CUCC_APP_KEY"));
        authConfig.setTelecomConfig(new AuthConfig.AppCredential(13, "YOUR_CTCC_APP_ID", "YOUR_CTCC_APP_KEY"));
        builder.setAuthConfig(authConfig);

        // OneKeyBindConfig
        OneKeyBindConfig oneKeyBindConfig = new OneKeyBindConfig();
        oneKeyBindConfig.setAppId("YOUR_ONE_KEY_BIND_APP_ID");
        builder.setOneKeyBindConfig(oneKeyBindConfig);

        // ActivityHolder
        builder.setActivityHolder(new ActivityHolder());

        // The app context holder is filled before AuthSdkManager.init receives the builder.
        AppContextHolder.setAppContext(getHxApplication());
        AuthSdkManager.init(builder);

        AppContext.setApplication(getHxApplication());
        // Called only from here, so logging is silenced only after privacy consent has been given.
        setLog();
        SpHideFunction.INSTANCE.getEnableDoraemon();
    }


    private void setLog() {
        // Every name maps to the one shared NOPLogger instance, so output routed through
        // LoggerManager is discarded whatever level the factory was built with.
        LevelLoggerFactory factory = new LevelLoggerFactory(Level.INFO) {
            @Override
            public synchronized NamedLogger getLogger(String name) {
                return NOPLogger.instance;
            }
        };

        LoggerManager.getInstance().setFactory(factory);
    }


    public int getStatusBarHeight() {
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform has no such dimen, and getDimensionPixelOffset
        // then throws Resources.NotFoundException.
        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelOffset(statusBarHeightId);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // With a bridge, this object is built by hand rather than by the framework. Registration
        // therefore goes to the bridge, the Application that actually dispatches these callbacks.
        if (mBridge != null) {
            mBridge.registerComponentCallbacks(callback);
            return;
        }

        super.registerComponentCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        // Mirrors the register path, so a callback is removed from the same object it was added
        // to.
        if (mBridge != null) {
            mBridge.unregisterComponentCallbacks(callback);
            return;
        }

        super.unregisterComponentCallbacks(callback);
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // The same bridge rule applies to activity lifecycle callbacks, including the handler
        // registered in onCreate.
        if (mBridge != null) {
            mBridge.registerActivityLifecycleCallbacks(callback);
            return;
        }

        super.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (mBridge != null) {
            mBridge.unregisterActivityLifecycleCallbacks(callback);
            return;
        }

        super.unregisterActivityLifecycleCallbacks(callback);
    }

    @Override
    public void registerOnProvideAssistDataListener(Application.OnProvideAssistDataListener callback) {
        // The same delegation rule applies to assist-data listeners.
        if (mBridge != null) {
            mBridge.registerOnProvideAssistDataListener(callback);
            return;
        }

        super.registerOnProvideAssistDataListener(callback);
    }

    @Override
    public void unregisterOnProvideAssistDataListener(Application.OnProvideAssistDataListener callback) {
        if (mBridge != null) {
            mBridge.unregisterOnProvideAssistDataListener(callback);
            return;
        }

        super.unregisterOnProvideAssistDataListener(callback);
    }

    /**
     * 换肤初始化
     */
    private void initTheme() {
        // Falls back to theme id 0 when none has been saved. The id is set on ThemeManager before
        // SkinManager.init runs.
        int skinId = SharedPrefs.getInt("_sp_system_theme", "system_theme", 0);
        ThemeManager.setCurrentTheme(skinId);
        SkinManager.getInstance().init(this);

    }

    /**
     * Returns null before attachBaseContext, and the static helpers below dereference it without a
     * check.
     */
    public static HexinApplication getHxApplication() {
        return hexinApplication;
    }

    public static String getResString(int id) {
        return getHxApplication().getResources().getString(id);
    }

    /**
     * varArgs fill the format placeholders of the string resource, as in String.format.
     */
    public static String getResString(int id, Object... varArgs) {
        return getHxApplication().getResources().getString(id, varArgs);
    }

    public static int getDimensionPixelOffset(int dimenResID) {
        return getHxApplication().getResources().getDimensionPixelOffset(dimenResID);
    }

    public static float getDimension(int dimenResID) {
        return getHxApplication().getResources().getDimension(dimenResID);
    }

    public static int getResColor(int clrRredID) {
        return ColorUtils.getColor(getHxApplication(), clrRredID);
    }

    public ActivityContext getLastPageNode() {
        return lastPageNode;
    }

    public void setLastPageNode(ActivityContext lastPageNode) {
        this.lastPageNode = lastPageNode;
    }

    public EQBasicStockInfo getBankuaiGeGuStockInfo() {
        return bankuaiGeGuStockInfo;
    }

    public Hashtable<String, String> getTechDesTable() {
        return TechDesTable;
    }

    //url为null时不保存
    public void setTechDesTable(String str, String url) {
        // The table is created even when url is null, so after any call getTechDesTable is
        // non-null. A null str with a non-null url throws NullPointerException, because Hashtable
        // rejects null keys.
        if (TechDesTable == null) {
            TechDesTable = new Hashtable<String, String>();
        }
        if (url == null) {
            return;
        }
        TechDesTable.put(str, url);
    }

    public int getTechId() {
        return techId;
    }

    public void setTechId(int techId) {
        this.techId = techId;
    }

    public void setBankuaiGeGuStockInfo(EQBasicStockInfo bankuaiGeGuStockInfo) {
        this.bankuaiGeGuStockInfo = bankuaiGeGuStockInfo;
    }

    /**
     * 初始化投教用户信息
     */
    public void initToujiaoUserInfo() {
        // Rebuilt from ToujiaoStore on each call and stored through the static instance, which is
        // this same object once attachBaseContext has run.
        String resultType = ToujiaoStore.getUserType();
        UserInfo userInfo = new UserInfo(resultType, ToujiaoStore.getResultTime());
        getHxApplication().setToujiaoUserInfo(userInfo);
    }

    public UserInfo getToujiaoUserInfo() {
        return toujiaoUserInfo;
    }

    public void setToujiaoUserInfo(UserInfo toujiaoUserInfo) {
        this.toujiaoUserInfo = toujiaoUserInfo;
    }

    /**
     * 字体 数字简洁显示
     *
     * @return
     */
    public Typeface getDigitalTypeFace() {
        // Loaded from assets on the first call and reused afterwards. createFromAsset throws if
        // the font file is absent.
        if (face == null) {
            face = Typeface.createFromAsset(getHxApplication().getAssets(), "fonts/digital.ttf");
        }
        return face;
    }

    public ListSelection getHangQingListState() {
        return hangQingListState;
    }

    public void setHangQingListState(ListSelection state) {
        hangQingListState = state;
    }

    public boolean isTurnOnDayAverage() {
        // Defaults to on when the preference has never been written.
        return SharedPrefs.getBoolean(getApplicationContext(), "sp_kline_average_open", "sp_key_kline_average_open", true);
    }

    /**
     * 设置均线开关是否开启
     */
    public void setTurnOnDayAverage(boolean isOpen) {
        SharedPrefs.putBoolean(getApplicationContext(), "sp_kline_average_open", "sp_key_kline_average_open", isOpen);
    }

    /**
     * 返回重登标记
     */
    public boolean isPayforRelogin() {
        return payforRelogin;
    }

    /**
     * 设置重登标记
     */
    public void setPayforRelogin(boolean payforRelogin) {
        this.payforRelogin = payforRelogin;
    }

    public ActionArgs getParamFromLandScape() {
        return paramFromLandScape;
    }

    public void setParam(ActionArgs param) {
        this.paramFromLandScape = param;
    }

    public boolean isCanRecordEnterMsgCenterNum() {
        return isCanRecordEnterMsgCenterNum;
    }

    public void setCanRecordEnterMsgCenterNum(boolean canRecordEnterMsgCenterNum) {
        isCanRecordEnterMsgCenterNum = canRecordEnterMsgCenterNum;
    }


    /**
     * 获取重试缓存循环timer
     */
    public Timer getmRetryFilesTimer() {
        return mRetryFilesTimer;
    }

    /**
     * 设置重试缓存循环timer，传null时取消当前timer
     */
    public void setmRetryFilesTimer(Timer downloadTimer) {
        // Only a null argument cancels and purges the current timer. A non-null argument replaces
        // the reference and leaves any previous timer scheduled.
        if (downloadTimer == null && mRetryFilesTimer != null) {
            mRetryFilesTimer.cancel();
            mRetryFilesTimer.purge();
        }

        mRetryFilesTimer = downloadTimer;
    }


    /**
     * 获取重试检查更新循环timer
     */
    public Timer getmRetryUpdateTimer() {
        return mRetryUpdateTimer;
    }

    /**
     * 设置重试检查更新循环timer，传null时取消当前timer
     */
    public void setmRetryUpdateTimer(Timer checkTimer) {
        // Same rule as setmRetryFilesTimer. For example, passing null while a timer is live
        // cancels it and leaves the field null, whereas passing a new timer over a live one leaves
        // the old one running.
        Timer upadteTimer = mRetryUpdateTimer;
        if (checkTimer == null && upadteTimer != null) {
            upadteTimer.cancel();
            upadteTimer.purge();
        }
        mRetryUpdateTimer = checkTimer;
    }

    public EntryParameter getEntryParameter() {
        AppPerformanceContext appPerformanceContext = new AppPerformanceContext();
        // Leak and block monitoring follow debug preferences that default to off. Exception, ANR
        // and native-crash capture are fixed on, and log, battery and data monitoring are fixed
        // off.
        boolean leakconnet = SharedPrefs.getBoolean("_sp_check_leak",
                "check_leak", false);
        boolean blockconnet = SharedPrefs.getBoolean("_sp_check_block",
                "check_block", false);
        EntryParameter mEntryParameter = new EntryParameter();
        // 设置上下文
        mEntryParameter.setContext(this);
        // 是否开启日志监控
        mEntryParameter.setLogSwitch(false);
        // 是否开启异常监控
        mEntryParameter.setExceptionSwitch(true);
        // 是否开启卡顿监控
        mEntryParameter.setBlockSwitch(blockconnet);
        // 是否开启内存泄露监控
        mEntryParameter.setLeakSwitch(leakconnet);
        // 是否开启电池监控
        mEntryParameter.setBatterySwitch(false);
        // 是否开启流量监控
        mEntryParameter.setDataSwitch(false);
        // 设置上下文帮助类
        mEntryParameter.setMpmContext(appPerformanceContext);
        // 设置上下文
        mEntryParameter.setContext(this);
        // anr是否开启
        mEntryParameter.setThsAnrSwitch(true);
        //native 错误抓取
        mEntryParameter.setThsNativeSwitch(true);
        //挂掉需要重启的Intent
        Intent trigger = new Intent(this, CommunicationService.class);
        trigger.putExtra("hexin_connect_push_flag_key",
                "hexin_connect_push_flag");
        trigger.putExtra("hexin_exit_intent_startpush_flag_key",
                "hexin_exit_intent_startpush_flag");
        // With request code 132 and FLAG_UPDATE_CURRENT, a later call replaces the extras of an
        // existing matching PendingIntent instead of creating a second one.
        mEntryParameter.setTriggerIntent(PendingIntent.getService(this, 132,
                trigger, PendingIntent.FLAG_UPDATE_CURRENT));
        mEntryParameter.setTriggerIntentClassName(COMMUNICATIONSERVICE_CLASS_NAME);
        return mEntryParameter;
    }

    public HashMap<String, ArrayList<SimulateAdOpenAccountBean>> getSimulateAdOpenAccountBeans() {
        if (mSimulateAdOpenAccountBeans == null) {
            mSimulateAdOpenAccountBeans = new HashMap<String, ArrayList<SimulateAdOpenAccountBean>>();
        }
        return mSimulateAdOpenAccountBeans;
    }

    public void addSimulateAdOpenAccountBeans(ArrayList<SimulateAdOpenAccountBean> simulateAdOpenAccountBeans) {
        // A null list, or a map not yet created, installs a fresh empty map, so a null list clears
        // every user's entries before the put below.
        if (simulateAdOpenAccountBeans == null || mSimulateAdOpenAccountBeans == null) {
            mSimulateAdOpenAccountBeans = new HashMap<String, ArrayList<SimulateAdOpenAccountBean>>();
        }
        String userId = MiddlewareProxy.getUserId();
        // With no user id nothing is stored, although a null list has already cleared the map.
        // Example: user "u1" with a list of two beans leaves {u1=[two beans]}, while the same call
        // with null leaves {u1=null}.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        mSimulateAdOpenAccountBeans.put(userId, simulateAdOpenAccountBeans);
    }
}
