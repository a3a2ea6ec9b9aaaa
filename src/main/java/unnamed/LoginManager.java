/*
 * Keeps a process-wide queue of in-flight login clients and one result callback, and settles them
 * when a login reports back. loginWeiTuo may refresh the account list, queues and starts a new
 * client, and then stores the caller's callback. A client later reports through onLoginSucceeded
 * or onLoginFailed. Success saves a per-user protocol flag, clears the queue, swaps the stored
 * account, and fires onResponse then onResult. Failure drops only the failing client while others
 * remain; otherwise it clears everything, fires onError then onResponse, and asks
 * WeituoLoginHelper for follow-up by mode.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.moniqihuo.MoniFuturePage;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginManager {
    /**
     * Created lazily in getInstance, whose synchronized modifier keeps two threads from each
     * building an instance.
     */
    private static LoginManager instance;

    /**
     * 登录任务缓冲实例
     */
    private ArrayList<WeituoLoginClient> pendingLogins = new ArrayList<WeituoLoginClient>();

    /**
     * Only one callback is held, so a second login started before the first settles overwrites it
     * and the earlier caller gets no result from this class.
     */
    private ResultCallback loginCallback = null;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * 关闭单个登录实例
     */
    public void cancelLogin(WeituoLoginClient login) {
        // The size check is a quick exit outside the lock. Matching is by reference, so only that
        // exact client object is unregistered and removed, including every duplicate entry of it.
        if (pendingLogins != null && pendingLogins.size() > 0) {
            synchronized (pendingLogins) {
                Iterator<WeituoLoginClient> it = pendingLogins.iterator();
                while (it.hasNext()) {
                    WeituoLoginClient task = it.next();
                    if (task == login) {
                        task.unregister();
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * 关闭所有登录实例
     */
    public void cancelAllLogins() {
        // Each client is unregistered as it is removed through the iterator, so the list ends
        // empty but stays allocated for later logins.
        if (pendingLogins != null && pendingLogins.size() > 0) {
            synchronized (pendingLogins) {
                Iterator<WeituoLoginClient> it = pendingLogins.iterator();
                while (it.hasNext()) {
                    WeituoLoginClient task = it.next();
                    task.unregister();
                    it.remove();
                }
            }
        }
    }

    /**
     * Passes null as weiTuoCallback, so a plain client started this way gets a null per-client
     * callback.
     */
    public void login(ResultCallback callback, AccountBindingInfo loginParams) {
        loginWeiTuo(callback, loginParams, null);
    }

    public void loginWeiTuo(ResultCallback callback, AccountBindingInfo loginParams, MoniFuturePage.LoginCallback weiTuoCallback) {
        AppLog.logInfo("wt_login_", "WeituoLoginManager loginWeiTuo");
        WeituoAccountManager accountManager = WeituoAccountManager.getInstance();
        WeituoAccount lastAccount = accountManager.getLastLoginAccount();
        if (lastAccount != null) {
            String lastAccountNo = lastAccount.getAccountNo();
            String lastBranchNo = lastAccount.getBranchCode();
            String lastClientId = lastAccount.getClientId();
            // The account list is refreshed only when the account number and branch match the last
            // account but the sub-account differs. Example: last (A1, B1, C1) and request (A1, B1,
            // C2) refresh; a request of (A1, B1, C1) does not.
            if (TextUtils.equals(lastAccountNo, loginParams.getAccountNo())
                    && TextUtils.equals(lastBranchNo, loginParams.getBranchId())
                    && !TextUtils.equals(lastClientId, loginParams.getSubAccount())) {
                WeituoAccountManager.getInstance().requestAccountList();
            }
        }

        // Mode 3 runs a FingerPasswordChangeHandler. Only the plain login client receives
        // weiTuoCallback, and it is set after start().
        if (loginParams.getMode() == 3) {
            FingerPasswordChangeHandler loginTask = new FingerPasswordChangeHandler();
            synchronized (pendingLogins) {
                // The client is queued under the list lock before it starts, so the pending count
                // read by onLoginFailed already includes it.
                pendingLogins.add(loginTask);
            }
            loginTask.checkPermissionAndLogin(loginParams);
        } else {
            WeituoLoginClient loginTask = new WeituoLoginClient();
            synchronized (pendingLogins) {
                pendingLogins.add(loginTask);
            }
            loginTask.checkPermissionAndLogin(loginParams);
            loginTask.setCallback(weiTuoCallback);
        }
        // The callback is stored after the client has started, so a result reported synchronously
        // inside checkPermissionAndLogin would still see the previous callback.
        this.loginCallback = callback;
    }

    public AccountBindingInfo getLastLoginRequest() {
        try {
            if (pendingLogins != null && !pendingLogins.isEmpty()) {
                // The last queued client is treated as the most recent request. Returns null for
                // an empty queue, and also when the lookup throws, after logging the exception.
                WeituoLoginClient pendingTask = pendingLogins.get(pendingLogins.size() - 1);
                if (pendingTask != null) {
                    return pendingTask.pendingLogin;
                }
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }
        return null;
    }

    /**
     * 重置请求状态
     */
    public synchronized void reset() {
        cancelAllLogins();
        this.loginCallback = null;
    }

    /**
     * 登录成功时调用
     */
    public synchronized void onLoginSucceeded(ResponseData hsTradeResponseData, AccountBindingInfo loginParams) {
        // Null params return before any state change, leaving the queue and callback untouched.
        if (loginParams == null) {
            return;
        }
        final String accountNo = loginParams.getAccountNo();
        saveProtocolStatus(accountNo);
        // The queue is cleared before the account swap and the callbacks, so other clients still
        // running are dropped once one succeeds.
        cancelAllLogins();
        updateAccountInfo(loginParams);
        // onResponse fires before onResult. The callback is then nulled, so a second success
        // report has nobody to notify.
        if (loginCallback != null) {
            loginCallback.onResponse(hsTradeResponseData, loginParams);
            loginCallback.onResult(loginParams);
        }
        this.loginCallback = null;

        final RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.setCached(true);
        }
    }

    private void saveProtocolStatus(String accountNo){
        String userId = MiddlewareProxy.getUserId();
        // Example: user id u1 and account 888 give key "u1_888_status" in file
        // sp_name_read_protocol_status. This method only ever sets the flag to true.
        final String key = userId + "_" + accountNo + "_status";
        final String SP_FILE_NAME = "sp_name_read_protocol_status";
        final boolean defValue = false;
        if (!SharedPrefs.getBoolean(SP_FILE_NAME, key, defValue)){
            SharedPrefs.putBoolean(SP_FILE_NAME, key, true);
        }
    }

    /**
     * 登录失败时调用
     */
    public synchronized void onLoginFailed(WeituoLoginClient task, ResponseData data, AccountBindingInfo loginParams) {
        // With more than one client queued, only the failing client is dropped and nothing is
        // reported yet. With one or none queued, the failure is final. Example: with two clients
        // queued, the first failure sees size 2 and only calls cancelLogin.
        if (pendingLogins != null && pendingLogins.size() > 1) {
            cancelLogin(task);
        } else {
            cancelAllLogins();
            if (this.loginCallback != null) {
                // onError fires before onResponse here, the reverse of the success order.
                this.loginCallback.onError(loginParams);
                loginCallback.onResponse(data, loginParams);
            }
            this.loginCallback = null;
            // loginParams must be non-null on this path. Mode 2 posts code 3, which shows a
            // self-dismissing failure dialog, and then retries auto-login with the last account;
            // mode 1 posts code 7, which shows only while logged in.
            if (loginParams.getMode() == 2) {
                WeituoLoginHelper.getInstance().messageHandler.sendEmptyMessage(3);
                WeituoLoginHelper.getInstance().tryAutoLogin(false, false);
            } else if (loginParams.getMode() == 1) {
                WeituoLoginHelper.getInstance().messageHandler.sendEmptyMessage(7);
            }
        }

    }

    /**
     * 账号变化时先登出原账号，再保存新账号
     */
    protected void updateAccountInfo(AccountBindingInfo loginParams) {
        // If the branch, sub-account or account number differs, the old account is logged out
        // before the new one is saved. The three AccountBindingInfo getters are dereferenced, so they
        // must not return null.
        WeituoAccountManager accountManager = WeituoAccountManager.getInstance();
        WeituoAccount origAccount = accountManager.getLastLoginAccount();
        if (null != origAccount) {
            String origBranchNo = origAccount.getBranchCode();
            String origClientId = origAccount.getClientId();
            String origAccountNo = origAccount.getAccountNo();
            if (!loginParams.getBranchId().equals(origBranchNo)
                    || !loginParams.getSubAccount().equals(origClientId)
                    || !loginParams.getAccountNo().equals(origAccountNo)) {
                TradeServiceFacade.INSTANCE.logout(origAccount);
            }
        }
        // Order matters: the params are applied first, then the account they yield is added to the
        // manager, and only then is a password check requested.
        loginParams.applyToAccount();
        WeituoAccount account = loginParams.getAccount();
        WeituoAccountManager.getInstance().addAccount(account);
        AccountRefreshHelper.getInstance().requestPasswordCheck(false);
    }

    /**
     * Re-logs in only when the last account has status eight, its alias equals tradeChannelId, and
     * its branch and client pair is not futures-trade enabled. It then clears the status, releases
     * the channel and calls tryAutoLogin(false, true); refreshPage true makes a success refresh
     * the current page.
     */
    public void handleRelogin(String tradeChannelId) {
        WeituoAccountManager accountManager = WeituoAccountManager.getInstance();
        WeituoAccount last = accountManager.getLastLoginAccount();
        if (last == null) {
            return;
        }
        if (!last.isStatusEight()) {
            return;
        }

        if (!TextUtils.equals(last.getAccountAlias(), tradeChannelId)) {
            return;
        }
        if (YybSwitchConfig.INSTANCE.isFuturesTradeEnabled(last.getBranchCode(), last.getClientId())) {
            return;
        }
        last.clearStatus();
        TradeServiceFacade.INSTANCE.release(tradeChannelId);
        WeituoLoginHelper.getInstance().tryAutoLogin(false, true);
    }
}
