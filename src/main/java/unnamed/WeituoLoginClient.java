/*
 * Runs one trading-account login for an AccountBindingInfo: an optional phone-state permission
 * check, then one of three transports, then shared success or failure handling. dispatchLogin
 * stores the request in pendingLogin. It then either calls TradeServiceFacade with a callback, or
 * builds one of two tagged binary packets, sends it through MiddlewareProxy and arms a 25-second
 * timeout. Binary replies come back through receive, which classifies them and calls
 * onLoginSuccess or onLoginFailed; the facade callbacks call those two directly. Both outcomes
 * stop the timer and report to LoginManager when pendingLogin has an account number. For CTP
 * accounts, success also starts background work that fills UserSession.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.evtanix.android.component.moniqihuo.MoniFuturePage;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeituoLoginClient implements DataReceiver {
    /**
     * The login in progress. startLogin and startLoginReal set it before any request goes out. The
     * packet senders read account info from it, and both outcome handlers skip LoginManager when
     * it is null or has no account number.
     */
    protected AccountBindingInfo pendingLogin;
    /**
     * Only onLoginFailed calls it, so a successful login never triggers onLoginFinished.
     */
    private MoniFuturePage.LoginCallback callback;
    /**
     * Created lazily by startTimeoutTimer and set to null by releaseTimer, because a cancelled
     * java.util.Timer cannot schedule again. timeoutTask holds the single pending timeout, so a
     * new one replaces the old.
     */
    protected Timer timer;
    protected TimerTask timeoutTask;

    @Override
    public void receive(ResponseData data) {
        // The timer is stopped before the reply is examined, so any reply, even one that ends as a
        // failure, keeps the pending timeout from firing a second failure.
        cancelTimeoutTask();
        releaseTimer();
        if (data instanceof BinaryMessage) {
            BinaryMessage binaryMessage = (BinaryMessage) data;
            // Type 1 binary replies are judged by isSuccessPacket, and an override of
            // onLoginSuccess that returns false turns a success into a failure. Other binary types
            // fall through to the checks below.
            if (1 == binaryMessage.getType()) {
                if (binaryMessage.getData() != null && isSuccessPacket(binaryMessage)) {
                    if (!onLoginSuccess(data)) {
                        onLoginFailed(data);
                    }
                    return;
                }
                onLoginFailed(data);
                return;
            }
        }
        // A MessageStruct with id 3200 counts as success; parseLoginResponse produces that id for
        // a change_pwd_code of 0. Every other reply, including null, ends as a failure.
        if ((data instanceof MessageStruct) && ((MessageStruct) data).getId() == 3200) {
            onLoginSuccess(data);
            return;
        }
        onLoginFailed(data);
    }

    public void setCallback(MoniFuturePage.LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns before the login completes: dispatch happens either directly or after the permission
     * dialog, and the outcome arrives later through onLoginSuccess or onLoginFailed.
     */
    public void checkPermissionAndLogin(AccountBindingInfo loginInfo) {
        checkPhonePermission(loginInfo);
    }

    private void checkPhonePermission(final AccountBindingInfo loginInfo) {
        Activity currentActivity = MiddlewareProxy.getCurrentActivity();
        // The check runs only when there is a current activity to host a dialog, on
        // runtime-permission API levels, and for accounts whose isMoniYyb is false. In every other
        // case the login proceeds without checking.
        if (currentActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !loginInfo.getAccount().getAccountInfo().isMoniYyb()) {
            // With the permission missing, dispatch is deferred to the dialog's confirm button,
            // hence the early return.
            if (!FingerprintSupport.hasReadPhoneStatePermission()) {
                showPermissionDialog(currentActivity, loginInfo);
                return;
            }
            AppLog.logDebug("WeituoLoginClient", "check permssion ok");
        } else {
            AppLog.logDebug("WeituoLoginClient", "no need check permssion");
        }
        dispatchLogin(loginInfo);
    }

    private void showPermissionDialog(final Activity activity, final AccountBindingInfo loginInfo) {
        // The dialog cannot be cancelled and has only a confirm button, so confirming is the one
        // way on to the permission request.
        AlertDialog2.newBuilder(activity)
                .setCancelable(false)
                .setContent(activity.getString(R.string.permission_trade_phone_state))
                .setTitle(activity.getString(R.string.revise_notice))
                .setConfirmButton(activity.getString(R.string.ok_str), (dialog, which) -> onPermissionDialogConfirm(loginInfo, activity, dialog, which))
                .show();
    }

    private void onPermissionDialogConfirm(final AccountBindingInfo loginInfo, final Activity activity, DialogInterface dialog, int which) {
        // The permission is checked again because it may have been granted while the dialog was
        // open; if so, no system request is made.
        final boolean readPhoneStatePermission = FingerprintSupport.hasPermission("android.permission.READ_PHONE_STATE");
        AppLog.logDebug("WeituoLoginClient", "check permssion readPhoneStatePermission:" + readPhoneStatePermission);
        if (readPhoneStatePermission) {
            dispatchLogin(loginInfo);
        } else {
            // The login continues only on a grant; on denial nothing here dispatches it.
            PermissionRequestManager.getInstance().requestPermission2("android.permission.READ_PHONE_STATE", new PermissionRequestManager.TimedPermissionCallback() {
                @Override
                public void onTimedResult(boolean granted, boolean currCouldPopUpSystemDialog, long durationMilliseconds) {
                    AppLog.logDebug("WeituoLoginClient", "requestPermission readPhoneStatePermission:" + granted);
                    if (granted) {
                        WeituoLoginClient.this.dispatchLogin(loginInfo);
                    } else {
                        // On denial, the settings page opens when the system can no longer show
                        // its dialog. If the denial took at least 360 ms, the background state
                        // replaces that flag, so a backgrounded app does not open settings.
                        // Example: no dialog possible, 500 ms, app in foreground gives false, so
                        // settings open; the same denial at 200 ms skips the background check and
                        // also opens settings.
                        boolean currCouldPopUpSystemDialog2 = FingerprintSupport.couldPopUpSystemDialog(activity, "android.permission.READ_PHONE_STATE");
                        AppLog.logDebug("WeituoLoginClient", "requestPermission currCouldPopUpSystemDialog:" + currCouldPopUpSystemDialog2);
                        if (!currCouldPopUpSystemDialog2 && durationMilliseconds >= 360) {
                            currCouldPopUpSystemDialog2 = HexinUtils.isAPPBackground();
                            AppLog.logDebug("WeituoLoginClient", "requestPermission durationMilliseconds:" + durationMilliseconds + " isAPPBackground:" + currCouldPopUpSystemDialog2);
                        }
                        if (!currCouldPopUpSystemDialog2) {
                            PermissionRequestManager.getInstance().gotoAppDetailsForPermission("android.permission.READ_PHONE_STATE", (granted1, currCouldPopUpSystemDialog1) -> onSettingsResult(granted1, currCouldPopUpSystemDialog1));
                        }
                    }
                }

                private static void onSettingsResult(boolean granted, boolean currCouldPopUpSystemDialog) {
                }
            });
        }
    }

    private void dispatchLogin(AccountBindingInfo loginInfo) {
        AppLog.logInfo("wt_login_", "loginWeituoReal()");
        // Mode 3 takes the V1 packet path and every other mode the V2 path. Both first use the
        // facade when YybSwitchConfig enables futures trading for the branch and sub-account.
        if (loginInfo.getMode() == 3) {
            startLogin(loginInfo);
        } else {
            startLoginReal(loginInfo);
        }
    }

    private void startLogin(AccountBindingInfo loginInfo) {
        // Must come first: sendLegacyLoginRequest reads the account info from pendingLogin rather
        // than from its argument.
        this.pendingLogin = loginInfo;
        if (YybSwitchConfig.INSTANCE.isFuturesTradeEnabled(loginInfo.getBranchId(), loginInfo.getSubAccount())) {
            loginWithCachedSession(loginInfo);
        } else {
            sendLegacyLoginRequest(loginInfo);
        }
    }

    private void sendLegacyLoginRequest(AccountBindingInfo loginInfo) {
        // Account info comes from pendingLogin, which startLogin has just set to this same
        // loginInfo.
        WeituoYYBInfo weituoYYBInfo = this.pendingLogin.getAccount().getAccountInfo();
        String deviceId = HexinUtils.getDeviceId(HexinApplication.getHxApplication());
        String collectInfo = TradeCollectInfoManager.getInstance().getCollectInfo(weituoYYBInfo);
        String userIpAddr = WTModuleManager.getInstance().queryYYBValue(weituoYYBInfo.getCompanyId(), weituoYYBInfo.getBrokerId());
        // The sequence is the registry id from nextSequence written in decimal, or "-1" when the
        // registry is full.
        byte[] payload = buildLoginPacketV1(loginInfo.getToken(), loginInfo.getExtra(), deviceId, "" + nextSequence(), collectInfo, userIpAddr);
        // A null payload means building threw. This path then returns without arming the timer or
        // sending anything.
        if (payload == null) {
            return;
        }
        String buildDebugInfo = TradeCollectInfoManager.getInstance().buildDebugInfo(weituoYYBInfo, loginInfo.getAccountNo());
        if (!TextUtils.isEmpty(buildDebugInfo)) {
            ClientInfoCache.getInstance().postInBackground(buildDebugInfo);
        }
        // The timer is armed before sending, so a fast reply still finds and cancels the scheduled
        // task. In the other order, the task could be scheduled after the reply and later report a
        // false failure.
        startTimeoutTimer();
        MiddlewareProxy.request(12102, 12102, 65536, payload, 0, payload.length, false, false, true);
    }

    private void startLoginReal(AccountBindingInfo loginInfo) {
        AppLog.logInfo("wt_login_", "loginWeituoReal()");
        // Must be set before sendLoginRequest, which reads the account info from this field.
        this.pendingLogin = loginInfo;
        if (YybSwitchConfig.INSTANCE.isFuturesTradeEnabled(loginInfo.getBranchId(), loginInfo.getSubAccount())) {
            loginWithCachedSession(loginInfo);
        } else {
            sendLoginRequest(loginInfo);
        }
    }

    private void sendLoginRequest(AccountBindingInfo loginInfo) {
        WeituoYYBInfo weituoYYBInfo = this.pendingLogin.getAccount().getAccountInfo();
        String collectInfo = TradeCollectInfoManager.getInstance().getCollectInfo(weituoYYBInfo);
        String accountNo = loginInfo.getAccountNo();
        String buildDebugInfo = TradeCollectInfoManager.getInstance().buildDebugInfo(weituoYYBInfo, accountNo);
        if (!TextUtils.isEmpty(buildDebugInfo)) {
            ClientInfoCache.getInstance().postInBackground(buildDebugInfo);
        }
        String valueOf = WTModuleManager.getInstance().queryYYBValue(weituoYYBInfo.getCompanyId(), weituoYYBInfo.getBrokerId());
        // Arguments bind by position, not by name. getDefaultCode fills tag 0, getAccountType tag
        // 1 and the account number tag 2. The sequence string fills tag 7, getDefaultFlag tag 8,
        // collectInfo tag 10 and the queried YYB value tag 17.
        byte[] payload = buildLoginPacketV2(accountNo, loginInfo.getTitle(), loginInfo.getEmptyValue(), loginInfo.getDefaultCode(), loginInfo.getAccountType(), loginInfo.getEmptySuffix(), loginInfo.getSignature(), "" + nextSequence(), loginInfo.getDefaultFlag(), collectInfo, valueOf);
        // Unlike the V1 path, a build failure here is reported at once through onLoginFailed with
        // no packet.
        if (payload == null) {
            onLoginFailed((ResponseData) null);
            return;
        }
        startTimeoutTimer();
        MiddlewareProxy.request(12001, 11701, 70024, payload, 0, payload.length, false, false, true);
    }

    /**
     * No timeout is armed on this path. The facade callbacks alone end the attempt, and their
     * results never pass through receive.
     */
    private void loginWithCachedSession(final AccountBindingInfo loginInfo) {
        TradeServiceFacade.INSTANCE.loginWithoutPositionSync(loginInfo, true, new ResultCallback2<String>() {
            @Override
            public void onSuccess(@NotNull String data) {
                // Set on the binding before onLoginSuccess runs, so the handlers given
                // pendingLogin already see it when it is still this object.
                loginInfo.setFlag(8);
                WeituoLoginClient.this.onLoginSuccess(
                        WeituoLoginClient.this.parseLoginResponse(data)
                );
            }

            @Override
            public void onError(int status, @NotNull String errorMsg) {
                // Status 2009 maps to dialog packet 3054 only when this instance is a
                // FingerPasswordChangeHandler. Every other error, and 2009 in any other instance,
                // maps to 3201; errorMsg is passed along in both cases.
                onLoginFailed(((status == 2009) && (WeituoLoginClient.this instanceof FingerPasswordChangeHandler))
                        ? DialogFactory3.createDialog(3054, errorMsg)
                        : DialogFactory3.createDialog(3201, errorMsg));
            }

            @Override
            public void onStatus(int status, @NotNull String errorMsg) {
                // Any status callback is treated as a failure with no packet.
                onLoginFailed((ResponseData) null);
            }
        });
    }

    /**
     * Builds a MessageStruct(1) whose id encodes change_pwd_code: 0 gives 3200, 2013 gives 3090,
     * 2014 gives 3091 and 2015 gives 3092. Any other code leaves the id as the constructor set it.
     * Example: {"change_pwd_code":2014} yields id 3091. This result goes straight to
     * onLoginSuccess, not through receive, so every id can reach LoginManager as the packet.
     */
    private MessageStruct parseLoginResponse(String data) {
        MessageStruct result = new MessageStruct(1);
        SafeJsonObject wj = SafeJsonObject.parse(data);
        int changePwdCode = wj.optInt("change_pwd_code");
        if (changePwdCode == 0) {
            result.setId(3200);
            return result;
        }
        if (changePwdCode == 2013) {
            result.setId(3090);
            return result;
        }
        if (changePwdCode == 2014) {
            result.setId(3091);
            return result;
        }
        if (changePwdCode == 2015) {
            result.setId(3092);
            return result;
        }
        return result;
    }

    // Fails the login when no response arrives within 25 seconds.
    protected void startTimeoutTimer() {
        // A timer left from an earlier attempt is reused. releaseTimer nulls the field after
        // cancelling, so a fresh timer is created when needed.
        if (timer == null) {
            timer = new Timer("timer_WeituoLogin");
        }
        // Replacing the task keeps at most one timeout pending, so repeated sends do not stack
        // failures.
        if (timeoutTask != null) {
            cancelTimeoutTask();
        }
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, not the UI thread. onLoginFailed then cancels
                // this same timer, which Timer allows from inside a task.
                WeituoLoginClient.this.onLoginFailed((ResponseData) null);
            }
        };
        try {
            // schedule throws if the timer was cancelled or the task already scheduled. The
            // exception is printed and no timeout is armed.
            timer.schedule(timeoutTask, 25 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void cancelTimeoutTask() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    protected void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks from the queue before the reference is cleared.
            timer.purge();
            timer = null;
        }
    }

    /**
     * Returns an id from ClientInstanceRegistry allocated for this client and used as the request
     * sequence; unregister hands it back. A full registry yields -1 instead of an exception.
     */
    protected int nextSequence() {
        int num = -1;
        try {
            return ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
            return num;
        }
    }

    /**
     * Reached from receive, the timeout thread, a V2 build failure and the facade callbacks, so it
     * can run on different threads. The callback and handler message 4 go out on every call. The
     * collect-info reset, YYB refresh and LoginManager report need a pendingLogin with an account
     * number.
     */
    protected void onLoginFailed(ResponseData loginResultPacket) {
        if (callback != null) {
            callback.onLoginFinished();
        }
        // Cancelling here covers calls that bypass receive, such as the facade callbacks and a
        // build failure.
        cancelTimeoutTask();
        releaseTimer();
        AppLog.logInfo("wt_login_", "WeituoLoginClient loginFailed");
        WeituoLoginHelper.getInstance().messageHandler.sendEmptyMessage(4);
        if (pendingLogin != null && pendingLogin.getAccountNo() != null) {
            WeituoYYBInfo weituoYYBInfo = pendingLogin.getAccount().getAccountInfo();
            TradeCollectInfoManager.getInstance().clearInfo(weituoYYBInfo);
            TradeCollectInfoManager.getInstance().requestRefresh();
            WTModuleManager.getInstance().updateYYBInfo(weituoYYBInfo);
            LoginManager.getInstance().onLoginFailed(this, loginResultPacket, pendingLogin);
        }
    }

    // A success packet starts with 16 bytes that are all 1.
    protected boolean isSuccessPacket(BinaryMessage packet) {
        // A null packet, null data or an array shorter than 16 bytes fails, and bytes after the
        // sixteenth are not examined. Example: 20 bytes whose first 16 are 1 pass, while a single
        // 0 at index 15 fails.
        if (packet == null) {
            return false;
        }
        byte[] data = packet.getData();
        if (data != null && data.length >= 16) {
            for (int i = 0; i < 16; i++) {
                if (data[i] != 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true on every path in this class; receive treats false, from an override, as a
     * failure.
     */
    protected boolean onLoginSuccess(ResponseData loginResultPacket) {
        cancelTimeoutTask();
        releaseTimer();
        AppLog.logInfo("wt_login_", "WeituoLoginClient loginSuccess");
        LoginManager loginManager = LoginManager.getInstance();
        // Without a pending account number only the post-login tasks run; neither LoginManager nor
        // the helper's handler is told.
        if (pendingLogin == null || pendingLogin.getAccountNo() == null) {
            runPostLoginTasks();
            return true;
        }
        String accountNo = pendingLogin.getAccountNo();
        // Fingerprint state is settled before LoginManager hears of the success.
        recordLoginState(accountNo, pendingLogin.getBranchId(), pendingLogin.getSubAccount());
        loginManager.onLoginSucceeded(loginResultPacket, pendingLogin);
        // Mode 1 delays handler message 2 by 2000 ms; other modes send it at once.
        if (pendingLogin.getMode() == 1) {
            WeituoLoginHelper.getInstance().messageHandler.sendEmptyMessageDelayed(2, 2000);
        } else {
            WeituoLoginHelper.getInstance().messageHandler.sendEmptyMessage(2);
        }
        runPostLoginTasks();
        return true;
    }

    private void runPostLoginTasks() {
        // Resets the bill logic and UserSession first. It continues only when the last logged-in
        // account exists, is of CTP type and TradeCalcUtil.isAccountOpen is false for it.
        BillLogicManager.stop();
        UserSession.getInstance().reset();
        WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (weituoAccount == null || TradeCalcUtil.isAccountOpen(weituoAccount) || weituoAccount.getAccountInfo().getWtType() != WeituoYYBInfo.WtType.CTP) {
            return;
        }
        UserSession.getInstance().setCurrentAccount(weituoAccount);
        // The four steps run in order on one pool thread. fetchTradeDays gets its response body
        // back directly from requestJsonString, so the work stays off the calling thread. The
        // other three may send requests whose replies arrive later, so their results reach
        // UserSession in no fixed order.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WeituoLoginClient.this.fetchUserCode();
                WeituoLoginClient.this.syncPersistedUserKey();
                WeituoLoginClient.this.fetchTradeDays();
                WeituoLoginClient.this.checkOpeningDate();
            }
        });
    }

    private void fetchUserCode() {
        // Sends a BillCheckRequest. Value 2303 of a DataPacket reply goes to
        // TradeDayManager.getNextTradeDay, and the result becomes the session account id, with
        // null or empty stored as "". Other reply types are ignored.
        new BillCheckRequest(new Receiver() {
            @Override
            public void receive(Object data) {
                handleResponse((ResponseData) data);
            }

            public void handleResponse(ResponseData data) {
                if (data instanceof DataPacket) {
                    DataPacket dataPacket = (DataPacket) data;
                    String userCode = dataPacket.getValueById(2303);
                    String accountId = TradeDayManager.getInstance().getNextTradeDay(userCode);
                    UserSession.getInstance().setAccountId(TextUtils.isEmpty(accountId) ? "" : accountId);
                }
            }
        }).request();
    }

    private void syncPersistedUserKey() {
        // Stored as entries joined by "=", each in the form "accountKey-userKey", e.g.
        // "a1-123=b2-456". An entry matches when it splits on '-' into exactly two parts and its
        // first part equals the account key.
        String val = SpUserActionPersistence.INSTANCE.getAccountWithDate();
        String accountNo = UserSession.getInstance().getAccountKey();
        String[] str = val.split("=");
        boolean exist = false;

        // Example: with "a1-123=b2-456" and account key b2, the second entry matches and 456
        // becomes the account name. The loop stops at the first match.
        for (String s : str) {
            String[] parts = s.split("-");
            if (parts.length == 2 && parts[0].equals(accountNo)) {
                String userKey = parts[1];
                UserSession.getInstance().setAccountName(userKey);
                exist = true;
                break;
            }
        }

        // When nothing is stored or no entry matches, a SubscriptionRequest fetches the key. Its
        // reply appends a new entry rather than replacing the stored string.
        if (TextUtils.isEmpty(val) || !exist) {
            (new SubscriptionRequest(new Receiver() {
                public void receive(Object data) {
                    this.handleResponse((ResponseData) data);
                }

                public void handleResponse(ResponseData data) {
                    if (data instanceof DataPacket) {
                        DataPacket dataPacket = (DataPacket) data;
                        String userKey = dataPacket.getValueById(2308);
                        // Non-digits are stripped, so "ab12-3" becomes "123", which also keeps '-'
                        // and '=' out of the stored entry. A value with no digits stores nothing.
                        userKey = userKey.replaceAll("\\D", "");
                        if (!TextUtils.isEmpty(userKey)) {
                            String accountNo = UserSession.getInstance().getAccountKey();
                            String accountWithDate;
                            // val is the string read before the request. Example: stored "a1-123",
                            // account b2 and key 456 give "a1-123=b2-456"; with nothing stored the
                            // result is just "b2-456".
                            if (TextUtils.isEmpty(val)) {
                                accountWithDate = accountNo + "-" + userKey;
                            } else {
                                accountWithDate = val + "=" + accountNo + "-" + userKey;
                            }

                            SpUserActionPersistence.INSTANCE.setAccountWithDate(accountWithDate);
                            UserSession.getInstance().setAccountName(userKey);
                        }

                    }
                }
            })).request();
        }

    }

    private void fetchTradeDays() {
        // Fills the query_recent_trade_day URL template with "year" and 3. A null or empty body
        // leaves the session and storage unchanged.
        String httpUrl = String.format(ResourceUrlManager.getStringByIdStatic(R.string.query_recent_trade_day), "year", 3);
        String result = HexinUtils.requestJsonString(httpUrl);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        parseTradeDays(result);
    }

    /**
     * Expects code "0" and data.tradeDay as an array of objects with yearAndMonth and day. A parse
     * error, another code or any missing level returns with nothing stored.
     */
    private void parseTradeDays(String httpResponse) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(httpResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        } else if (!TextUtils.equals(jsonObject.optString("code"), "0")) {
        } else {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
            } else {
                JSONArray tradeDayJsonArray = data.optJSONArray("tradeDay");
                if (tradeDayJsonArray == null) {
                } else {
                    List<String> allTradeDays = new ArrayList();
                    int i = 0;

                    // The inner do-while moves i past null array entries. When i reaches the end,
                    // the list is sorted, stored and the method returns, which is the loop's only
                    // exit.
                    while (true) {
                        JSONObject tradeDayJsonObject;
                        do {
                            if (i < tradeDayJsonArray.length()) {
                                tradeDayJsonObject = tradeDayJsonArray.optJSONObject(i);
                            } else {
                                // Newest trade day first
                                Collections.sort(allTradeDays);
                                Collections.reverse(allTradeDays);
                                // Entries are compared as strings, so the order is numeric only
                                // while every entry has the same length. The joined list is saved
                                // both as the session token and in persistence.
                                String token = StringUtils.join(allTradeDays.toArray(), ",");
                                if (token == null) {
                                } else {
                                    UserSession.getInstance().setToken(token);
                                    SpUserActionPersistence.INSTANCE.setThreeYearTradeDay(token);
                                }

                                return;
                            }

                            ++i;
                        } while (tradeDayJsonObject == null);

                        String yearAndMonth = tradeDayJsonObject.optString("yearAndMonth");
                        // Hyphens are removed from the month so each day can be appended to it as
                        // two digits.
                        yearAndMonth = yearAndMonth.trim().replaceAll("-", "");
                        if (!TextUtils.isEmpty(yearAndMonth)) {
                            JSONArray dayJsonArray = tradeDayJsonObject.optJSONArray("day");
                            if (dayJsonArray != null) {
                                for (int j = 0; j < dayJsonArray.length(); ++j) {
                                    String day = dayJsonArray.optString(j);
                                    day = day.trim();
                                    // A one-character day gets a leading zero and a two-character
                                    // day is kept; any other length is dropped. Example: with
                                    // month M and day "7", the entry is M followed by "07".
                                    if (day.length() == 2) {
                                        allTradeDays.add(yearAndMonth + day);
                                    } else if (day.length() == 1) {
                                        allTradeDays.add(yearAndMonth + "0" + day);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void checkOpeningDate() {
        String val = SpUserActionPersistence.INSTANCE.getHadRecordAccount();
        final String accountNo = UserSession.getInstance().getAccountKey();
        // No request is sent when the stored record already contains the account key. Otherwise a
        // UserInfoRequest decides the logged-in flag.
        if (val.contains(accountNo)) {
            UserSession.getInstance().setLoggedIn(true);
        } else {
            UserInfoRequest userInfoRequest = new UserInfoRequest();
            userInfoRequest.setListener(new Receiver() {
                @Override
                public void receive(Object response) {
                    handleResponse((ResponseData) response);
                }

                public void handleResponse(ResponseData response) {
                    if (response instanceof BinaryMessage) {
                        BinaryMessage msg = (BinaryMessage) response;
                        // Only binary types 4 and 5 are parsed; other replies leave the flag as it
                        // was.
                        if (msg.getType() != 4 && msg.getType() != 5) {
                            return;
                        }

                        try {
                            // The body is decoded with the platform default charset, and
                            // error_code must be "0". getJSONObject and getString throw when
                            // ex_data or start_date is missing; that is logged and the flag is
                            // left unchanged.
                            String result = new String(msg.getData());
                            JSONObject resultObject = new JSONObject(result);
                            String errorCode = resultObject.optString("error_code");
                            if (!"0".equals(errorCode)) {
                                return;
                            }

                            JSONObject exData = resultObject.getJSONObject("ex_data");
                            String openTradeDay = exData.getString("start_date");
                            // An empty start_date clears the flag. A non-empty one appends the
                            // account key with "=", so later logins skip the request.
                            if (TextUtils.isEmpty(openTradeDay)) {
                                UserSession.getInstance().setLoggedIn(false);
                            } else {
                                String accountWithDate;
                                if (TextUtils.isEmpty(val)) {
                                    accountWithDate = accountNo;
                                } else {
                                    accountWithDate = val + "=" + accountNo;
                                }

                                SpUserActionPersistence.INSTANCE.setHadRecordAccount(accountWithDate);
                                UserSession.getInstance().setLoggedIn(true);
                            }
                        } catch (JSONException e) {
                            CommonKt.logException(e);
                        }

                    }
                }
            });
            userInfoRequest.request();
        }
    }

    private void recordLoginState(String accountNo, String yybId, String subAccount) {
        // Runs only while FingerprintBindingManager is enabled and then disables it, so the sync
        // or cleanup happens once per enable. With enrolled fingerprints their ids are synced.
        // Otherwise the binding for this user, account, YYB id and sub-account is removed and the
        // local ids are cleared.
        if (FingerprintBindingManager.getInstance().getEnabled()) {
            if (FingerprintCheckManager.getInstance().hasEnrolledFingerprint()) {
                FingerprintCheckManager.getInstance().syncEnrolledFingerprintIds();
            } else {
                FingerprintBindingManager.getInstance().removeBindingByFields(MiddlewareProxy.getUserId(), accountNo, yybId, subAccount);
                FingerprintCheckManager.getInstance().clearLocalFingerprintIds();
            }
            FingerprintBindingManager.getInstance().setEnabled(false);
        }
    }

    public void unregister() {
        // Hands back the id taken by nextSequence; call it when this client is no longer used.
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    /**
     * After the bytes 8 and 2, eight fields follow, each a tag byte, a short length and the string
     * bytes, tagged 0 to 7 in order. They are the key, device id, activation id, getHdInfo value,
     * sequence, user id, collect info and YYB value; the leading 8 matches that field count.
     */
    protected byte[] buildLoginPacketV1(String key, String activationId, String deviceId, String sequence, String collectInfo, String yyb) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataWriter2 dataOutputStream = new DataWriter2(byteArrayOutputStream);
        byte[] data = null;
        try {
            try {
                dataOutputStream.writeByte(8);
                dataOutputStream.writeByte(2);
                dataOutputStream.write(0);
                // A null key, device id, activation id or sequence throws inside the try, so the
                // method returns null. A null collect info or YYB value, or an empty user id or
                // getHdInfo value, is written as a zero-length field instead.
                int keyLen = key.length();
                dataOutputStream.writeShort(keyLen);
                dataOutputStream.write(key.getBytes());
                dataOutputStream.write(1);
                dataOutputStream.writeShort(deviceId.length());
                dataOutputStream.write(deviceId.getBytes());
                dataOutputStream.write(2);
                int activationIdLen = activationId.length();
                dataOutputStream.writeShort(activationIdLen);
                dataOutputStream.write(activationId.getBytes());
                dataOutputStream.write(3);
                String hdInfo = MiddlewareProxy.getHdInfo();
                if (hdInfo == null || hdInfo.length() == 0) {
                    dataOutputStream.writeShort(0);
                } else {
                    int hdInfoLen = hdInfo.length();
                    dataOutputStream.writeShort(hdInfoLen);
                    dataOutputStream.write(hdInfo.getBytes());
                }
                dataOutputStream.write(4);
                dataOutputStream.writeShort(sequence.length());
                dataOutputStream.write(sequence.getBytes());
                dataOutputStream.write(5);
                String theUserConst = MiddlewareProxy.getUserId();
                if (TextUtils.isEmpty(theUserConst)) {
                    dataOutputStream.writeShort(0);
                } else {
                    int usernameLen = theUserConst.length();
                    dataOutputStream.writeShort(usernameLen);
                    dataOutputStream.write(theUserConst.getBytes());
                }
                dataOutputStream.write(6);
                if (collectInfo != null) {
                    dataOutputStream.writeShort(collectInfo.length());
                    dataOutputStream.write(collectInfo.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.write(7);
                if (yyb != null) {
                    byte[] yybBuf = yyb.getBytes();
                    dataOutputStream.writeShort(yybBuf.length);
                    dataOutputStream.write(yybBuf);
                } else {
                    dataOutputStream.writeShort(0);
                }
                // The bytes are taken before the finally block closes the writer.
                return byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                CommonKt.logException(e);
                return data;
            }
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException ex) {
                CommonKt.logException(ex);
            }
        }
    }

    /**
     * Same tag-length-value layout as buildLoginPacketV1, with 18 fields tagged 0 to 17, matching
     * the leading 18. The order is accountName, verCode, accountId, title, hash, valType,
     * loginType, type, companyId, the getHdInfo value, deviceId, then six empty fields (tags 11 to
     * 16) and field12.
     */
    protected byte[] buildLoginPacketV2(String accountId, String title, String hash, String accountName, String verCode, String valType, String loginType, String type, String companyId, String deviceId, String field12) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataWriter2 dataOutputStream = new DataWriter2(byteArrayOutputStream);
        byte[] b = null;
        try {
            try {
                dataOutputStream.writeByte(18);
                dataOutputStream.writeByte(2);
                dataOutputStream.writeByte(0);
                if (accountName != null) {
                    dataOutputStream.writeShort(accountName.length());
                    dataOutputStream.write(accountName.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.writeByte(1);
                if (verCode != null) {
                    dataOutputStream.writeShort(verCode.length());
                    dataOutputStream.write(verCode.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.writeByte(2);
                if (accountId != null) {
                    dataOutputStream.writeShort(accountId.getBytes().length);
                    dataOutputStream.write(accountId.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.writeByte(3);
                if (title != null) {
                    dataOutputStream.writeShort(title.getBytes().length);
                    dataOutputStream.write(title.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.writeByte(4);
                if (hash != null) {
                    dataOutputStream.writeShort(hash.length());
                    dataOutputStream.write(hash.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.write(5);
                if (valType != null) {
                    dataOutputStream.writeShort(valType.length());
                    dataOutputStream.write(valType.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.write(6);
                if (loginType != null) {
                    dataOutputStream.writeShort(loginType.length());
                    dataOutputStream.write(loginType.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.write(7);
                // type and companyId are written without a null check. A null value throws, the
                // method returns null, and sendLoginRequest reports that as a failure.
                dataOutputStream.writeShort(type.length());
                dataOutputStream.write(type.getBytes());
                dataOutputStream.write(8);
                dataOutputStream.writeShort(companyId.length());
                dataOutputStream.write(companyId.getBytes());
                dataOutputStream.write(9);
                String HDinfo = MiddlewareProxy.getHdInfo();
                if (HDinfo == null || HDinfo.length() == 0) {
                    dataOutputStream.writeShort(0);
                } else {
                    dataOutputStream.writeShort(HDinfo.length());
                    dataOutputStream.write(HDinfo.getBytes());
                }
                dataOutputStream.write(10);
                if (deviceId != null) {
                    dataOutputStream.writeShort(deviceId.length());
                    dataOutputStream.write(deviceId.getBytes());
                } else {
                    dataOutputStream.writeShort(0);
                }
                dataOutputStream.write(11);
                dataOutputStream.writeShort(0);
                dataOutputStream.write(12);
                dataOutputStream.writeShort(0);
                dataOutputStream.write(13);
                dataOutputStream.writeShort(0);
                dataOutputStream.write(14);
                dataOutputStream.writeShort(0);
                dataOutputStream.write(15);
                dataOutputStream.writeShort(0);
                dataOutputStream.write(16);
                dataOutputStream.writeShort(0);
                dataOutputStream.write(17);
                if (field12 != null) {
                    byte[] data = field12.getBytes();
                    dataOutputStream.writeShort(data.length);
                    dataOutputStream.write(data);
                } else {
                    dataOutputStream.writeShort(0);
                }
                return byteArrayOutputStream.toByteArray();
            } catch (Exception e2) {
                CommonKt.logException(e2);
                return b;
            }
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void request() {
    }
}
