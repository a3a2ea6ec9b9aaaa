/*
 * Handles login and user-state events for the app's network side through one shared instance,
 * which acts as a user listener, an auth listener and a session-cookie callback. onAuthSuccess
 * does most of the work. It calls many other managers in a fixed order, loads the user's account
 * info from a local cache or the server, and refreshes the session cookie. With a stored session
 * id, the cookie path opens at once. Otherwise it starts a SessionCookieRequest and continues in
 * sessionIdLoad. Both paths end in a URL built from user info and handed to the UI manager.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

public class AppNetOperationManager implements UserStateListener, AuthListener2, SessionCookieRequest.SessionCookieCallback {

    private static final Timer netTimer = new Timer("timer_AppNetOperationManager");

    /**
     * Reflects only the last onNameChanged call: true when both names were non-null and differed,
     * false otherwise.
     */
    private boolean userNameChanged = false;
    /**
     * Created eagerly at class load, so getInstance never returns null and the static
     * unregisterUserListener removes the same object that registerUserListener added.
     */
    private static AppNetOperationManager instatnce = new AppNetOperationManager();
    /**
     * The session-id request in flight, kept so its instance id can be released when it is
     * replaced or once its result arrives.
     */
    private SessionCookieRequest sessionRequest;
    /**
     * Result of applyCachedTech from the last updateTechCache run that had a non-blank trade
     * account; left unchanged otherwise.
     */
    private boolean hasCachedTech = false;

    private AppNetOperationManager() {
    }

    public static AppNetOperationManager getInstance() {
        return instatnce;
    }

    /**
     * When the middleware has no user info manager yet, nothing is registered and no retry is
     * made.
     */
    public void registerUserListener() {
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        if (userInfoManager != null) {
            userInfoManager.addLicense(this);
        }
    }

    public static void unregisterUserListener() {
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        if (userInfoManager != null) {
            userInfoManager.removeLicense(instatnce);
        }
    }

    /**
     * Opens the cookie URL with the session key held in SessionStorage at this moment, then
     * releases the request's instance id and detaches this listener from it.
     */
    @Override
    public void sessionIdLoad(String sessionid) {
        openCookieUrl(sessionid, SessionStorage.getSessionKey());
        if (sessionRequest != null) {
            ClientInstanceRegistry.releaseInstanceId(sessionRequest);
            sessionRequest.setListener(null);
        }
    }

    /**
     * With a stored session id the URL opens synchronously; without one a new request starts and
     * the URL opens later in sessionIdLoad. A previous request's instance id is released before
     * the field is overwritten.
     */
    public void refreshSessionCookie() {
        String sessionId = SessionStorage.getSessionId();
        if (sessionId == null) {
            if (sessionRequest != null) {
                ClientInstanceRegistry.releaseInstanceId(sessionRequest);
            }
            sessionRequest = new SessionCookieRequest();
            sessionRequest.request();
            sessionRequest.setListener(this);
        } else {
            openCookieUrl(sessionId, SessionStorage.getSessionKey());
        }
    }

    /**
     * Parameters are appended with no leading separator and no encoding, so the base string must
     * already end where the first parameter starts. For base "B", account "A", session "S",
     * signvalid "V" and sid "X" the result is "Buserid=A&sessionid=S&signvalid=V&sid=X", and a
     * null value appears as the text "null". Nothing opens when user info or the UI manager is
     * missing.
     */
    private void openCookieUrl(String sessionId, String encryptkey) {
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        if (userInfoManager != null) {
            String cookieBaseUrl = ResourceUrlManager.getInstance().getStringById(R.string.request_cookie_base_url);
            StringBuilder append = new StringBuilder(cookieBaseUrl).append("userid").append("=").append(userInfoManager.getTradeAccount()).append("&");
            StringBuilder append2 = append.append("sessionid").append("=").append(sessionId).append("&");
            StringBuilder append3 = append2.append("signvalid").append("=").append(userInfoManager.getSignValid()).append("&");
            StringBuilder append4 = append3.append("sid").append("=").append(userInfoManager.getSid());

            String cookieUrl = append4.toString();
            AppLog.logVerbose("AppNetOperationManager", "cookieUrl = " + cookieBaseUrl);
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager != null) {
                uiManager.openUrl(cookieUrl, sessionId, encryptkey);
            }
        }
    }

    @Override
    public String getUserLicense() {
        return "AppNetOperationManager";
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    /**
     * Example: "mt_a" to "b" sets the flag but skips ensureDefaults, "a" to "b" does both, and
     * equal or null names only clear the flag.
     */
    @Override
    public void onNameChanged(String oldName, String newName) {
        if (oldName != null && newName != null && !oldName.equals(newName)) {
            userNameChanged = true;
            if (!oldName.startsWith("mt_")) {
                TechDataManager.getInstance().ensureDefaults();
            }
        } else {
            userNameChanged = false;
        }
    }

    /**
     * Same as unregisterUserListener.
     */
    public static void releaseListener() {
        unregisterUserListener();
    }

    /**
     * The per-user block runs only with a non-empty user id; every step after it runs regardless,
     * and isLoginOk is only passed on to refreshAfterLogin. Steps run in sequence on the calling
     * thread, so an unchecked exception stops the rest unless the throwing step catches it itself.
     */
    @Override
    public void onAuthSuccess(boolean isLoginOk) {
        String uid = MiddlewareProxy.getUserId();
        if (!TextUtils.isEmpty(uid)) {
            ShortcutManager.getInstance().updateData(uid);
            loadUserInfoCache(uid);
            if (MiddlewareProxy.isUserInfoTemp()) {
                OneKeyLoginManager.getInstance().clearPhoneNumber();
            }
        }
        TradeServiceFacade.INSTANCE.initAppInfo();
        TradeDateHelper.getInstance().refreshTradeDates();
        ConditionDataHolder.getInstance().reload();
        GroupManager.getInstance().refreshAll();
        initUserPolicy();
        resetFinanceCache();
        refreshSessionCookie();
        refreshAfterLogin(isLoginOk);
        initPerformanceUserInfo();
        NightContractCache.getInstance().requestContracts();
        if (PushStorage.hasXiaomiUserId(HexinApplication.getHxApplication())) {
            HuaweiPushStatusReporter.reportStart();
        }
        TradeDayManager.getInstance().requestTradeDays();
    }

    /**
     * Only starts an asynchronous update check and returns before it finishes.
     */
    private void resetFinanceCache() {
        ParseDataUpdater.getInstance().checkUpdateAsync();
    }

    /**
     * A key is requested only when EncryptKeyManager holds none, empty counting as none, so a
     * repeat login keeps an existing key.
     */
    private void initUserPolicy() {
        TradeLogManager.getInstance().setEnabled(true);
        if (TextUtils.isEmpty(EncryptKeyManager.getInstance().getKey())) {
            EncryptKeyManager.getInstance().requestKey();
        }
    }

    /**
     * Any exception from the performance monitor is swallowed so the calls that follow in
     * onAuthSuccess still run.
     */
    private void initPerformanceUserInfo() {
        try {
            PerformanceMonitor.getPMContext().initUserInfo();
        } catch (Exception e) {
        }
    }

    public void refreshUserInfo() {
        requestUserInfo(true);
    }

    /**
     * Visitors and a missing user info manager return without any query; otherwise each call makes
     * a new AccountQueryHandler.
     */
    public void requestUserInfo(boolean isLocal) {
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        boolean isVisitor = userInfoManager == null || userInfoManager.isVisitor();
        if (isVisitor) {
            return;
        }
        new AccountQueryHandler().requestAccountInfo(userInfoManager, isLocal);
    }

    /**
     * Runs each refresh in the order listed; only checkAutoUpdate guards against its own
     * exceptions, so a throw from any other step skips the rest.
     */
    private void refreshAfterLogin(boolean isLoginOk) {
        HexinApplication application = HexinApplication.getHxApplication();
        PushManager3.getInstance().startPush();
        checkAutoUpdate();
        updateTechCache();
        handleRequestAfterUpdatePassport(application);
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.setDefaultTag(null);
        }
        RequestDispatcher.getInstance().reset();
        QihuoCacheManager.getInstance().saveToFile();
        FuturesDataManager.getInstance().loadData();
        FingerprintBindingManager.getInstance().loadBindings(MiddlewareProxy.getUserId());
        PushBuryPointManager.getInstance().flushPendingEvents();
        KaihuFlagManager.getInstance().loadFlag();
        WebRedirectManager.getInstance().requestRedirectUrls();
        SelfStockFloatManager.refreshFloatWindow();
        MoniFutureAccountManager.getInstance().refreshAccount(MiddlewareProxy.getUserId());
        MoniGameAccountManager.getInstance().requestGameAccounts(MiddlewareProxy.getUserId());
        MoniGameAccountManager.getInstance().ensureAdAccounts();
        NewsTabManager.getInstance().refreshIfExpired();
        HexinPatchManager.getInstance().checkPatchOnStart();
    }

    /**
     * A trade account that is null or blank after trim skips everything. Otherwise that account's
     * cache is applied, other accounts' caches are cleared, and loadVersion learns whether a
     * cached copy was found.
     */
    private void updateTechCache() {
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        boolean isLoginOk = userInfoManager != null;
        if (isLoginOk) {
            isLoginOk = userInfoManager.getTradeAccount() != null && !"".equals(userInfoManager.getTradeAccount().trim());
        }
        if (isLoginOk) {
            TechDataManager techDataManager = TechDataManager.getInstance();
            String tradeAccount = userInfoManager.getTradeAccount();
            boolean hasCached = techDataManager.applyCachedTech(tradeAccount);
            techDataManager.clearCacheExcept(tradeAccount);
            techDataManager.loadVersion(tradeAccount, hasCached);
            this.hasCachedTech = hasCached;
        }
    }

    /**
     * Returns early without a runtime data manager. Only a non-blank trade account with
     * non-temporary user info gets the runtime flags (paused, then running), the self-stock
     * download and the "handler_cjhb" subscription.
     */
    private void handleRequestAfterUpdatePassport(Context context) {
        AppLog.logDebug("AppNetOperationManager", "AppNetOperationManager_handleRequestAfterUpdatePassport:info=1");
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager == null) {
            return;
        }
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        boolean isValid = userInfoManager != null;
        if (isValid) {
            isValid = userInfoManager.getTradeAccount() != null && !"".equals(userInfoManager.getTradeAccount().trim());
        }
        if (isValid && !MiddlewareProxy.isUserInfoTemp()) {
            RuntimeDataManager runtimeData = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeData != null) {
                runtimeData.setPaused(true);
                runtimeData.setRunning(true);
            }
            SelfStockSyncManager.getInstance().requestDownload();
            SubscribedPushManager.getInstance().subscribe("handler_cjhb");
        }
    }

    /**
     * A cache hit is parsed off the calling thread; a miss, or no mobile data cache at all, goes
     * straight to a server request through refreshUserInfo.
     */
    private void loadUserInfoCache(String userId) {
        byte[] data;
        if (MiddlewareProxy.getMobileDataCache() != null) {
            data = MiddlewareProxy.getMobileDataCache().readUserInfoCache(userId);
        } else {
            data = null;
        }
        AppLog.logInfo("AM_LOGIN", "getUserInfo");
        if (data == null) {
            refreshUserInfo();
        } else {
            parseAccountXml(data);
        }
    }

    /**
     * Runs on a ThreadPool thread, so the user info setters and notifyLoadFinish are called there.
     * The data counts as valid only when the block is "query_account", its first row exists, user
     * info exists and "ckemail" or "ckmobile" is present; anything else, including an empty row
     * list, falls back to refreshUserInfo.
     */
    private void parseAccountXml(final byte[] data) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResultBlock result = new ResultBlock();
                HexinUtils.stuffXml(new ByteArrayInputStream(data), result);
                boolean isValid = false;
                if (result.value != null && result.value.equals("query_account") && result.rows != null && result.rows.size() > 0 && result.rows.get(0) != null) {
                    HashMap<String, String> map = result.rows.get(0);
                    UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
                    if (userInfo != null && (map.get("ckemail") != null || map.get("ckmobile") != null)) {
                        isValid = true;
                        String mobile = map.get("ckmobile");
                        if (mobile != null) {
                            userInfo.setMobileOverride(mobile);
                        } else {
                            // A missing "ckmobile" sets the override to an empty string so an
                            // earlier value does not survive; the other fields keep their old
                            // values when absent.
                            userInfo.setMobileOverride("");
                        }
                        String userLevel = map.get("ckemail");
                        if (userLevel != null) {
                            userInfo.setUserLevel(userLevel);
                        }
                        String openCustomerNumber = map.get("ckmobile_sp");
                        if (openCustomerNumber != null) {
                            userInfo.setToken(openCustomerNumber);
                        }
                        String cellPhoneNumber = map.get("ckmobile_area");
                        if (cellPhoneNumber != null) {
                            userInfo.setDeviceId(cellPhoneNumber);
                        }
                        String mbPhoneNumber = map.get("online");
                        if (mbPhoneNumber != null) {
                            userInfo.setOnlineTime(mbPhoneNumber);
                        }
                        String serverVersion = map.get("flag_gcx");
                        if (serverVersion != null) {
                            userInfo.setServerVersion(serverVersion);
                        }
                        userInfo.notifyLoadFinish(true);
                    }
                }
                if (!isValid) {
                    refreshUserInfo();
                }
            }
        });
    }

    private void checkAutoUpdate() {
        try {
            AutoUpdateManager.getInstance().checkAutoUpdate(true);
        } catch (Exception e) {
            AppLog.logError("AppNetOperationManager", e.toString());
        }
    }

    /**
     * Nothing to do here: openCookieUrl reads the sid from user info each time it builds the URL.
     */
    @Override
    public void onSidChanged(String oldSid, String newSid) {

    }
}
