/*
 * Binds a trading account for fingerprint login and reports the result to a BindingListener.
 * startFingerprintBinding may first ask for the phone-state permission and then calls
 * bindFingerprint. bindFingerprint records the account and listener in fields. With a trade
 * session open, it sends a keyed text request whose reply comes back through receive. Without one,
 * it sends a binary packet from buildLoginPacket and arms a 25-second timer that reports failure.
 * receive cancels the timer, turns a successful reply into a stored BindingWTInfo, and routes
 * everything else to onBindingFailed; release drops the account, frees the registry id and aborts
 * any pending text request.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.android.weituo.fingerprint.BindingWTInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DataReceiver so the middleware can deliver the binary reply to receive; the
 * token-login path passes this::receive as its handler instead.
 */
public class FingerprintLoginClient implements DataReceiver {
    /**
     * Set by bindFingerprint and cleared by release; onBindingFailed and parseBindingInfo both do
     * nothing useful once it is null.
     */
    protected AccountBindingInfo loginAccount;
    /**
     * Set either by startFingerprintBinding before a permission prompt, or by bindFingerprint; the
     * permission handler reads it later, so it must be stored before the prompt is shown.
     */
    private AccountBindingManager.BindingListener callback;
    protected Timer timer;
    @Nullable
    protected TradeRequest.ResultDispatcher<?> requestHandle;
    protected TimerTask timeoutTask;

    @Override
    public void request() {
    }

    @Override
    public void receive(ResponseData responseData) {
        // Both the pending timeout and its timer thread are dropped before the reply is inspected,
        // so a late timer cannot report failure after a real reply.
        cancelTimeout();
        cancelTimer();
        if (responseData instanceof BinaryMessage) {
            BinaryMessage binaryMessage = (BinaryMessage) responseData;
            if (5 == binaryMessage.getDataType()) {
                // A type-5 message with no payload reports failure, since the timeout was
                // already cancelled and would not report it.
                if (binaryMessage == null || binaryMessage.getData() == null) {
                    onBindingFailed(responseData);
                    return;
                }
                byte[] data = binaryMessage.getData();
                try {
                    // The payload is decoded with the platform default charset; malformed JSON is
                    // caught below and falls through to onBindingFailed.
                    JSONObject jSONObject = new JSONObject(new String(data));
                    BindingWTInfo parseBindingInfo = parseBindingInfo(jSONObject);
                    // The binding is stored under the current middleware user id, and the enrolled
                    // fingerprint ids are re-synced before the listener hears of success.
                    FingerprintBindingManager.getInstance().addBinding(MiddlewareProxy.getUserId(), parseBindingInfo);
                    FingerprintCheckManager.getInstance().syncEnrolledFingerprintIds();
                    onBindingSuccess(responseData);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            onBindingFailed(responseData);
        } else if (responseData instanceof MessageStruct) {
            onBindingFailed(responseData);
        }
    }

    /**
     * Missing "wt_token" or "time" keys become empty strings through optString; branch code,
     * client id and account number come from loginAccount, so null is returned when release has
     * already cleared it.
     */
    private BindingWTInfo parseBindingInfo(JSONObject jSONObject) {
        if (jSONObject == null || this.loginAccount == null) {
            return null;
        }
        String wtToken = jSONObject.optString("wt_token");
        String time = jSONObject.optString("time");
        return new BindingWTInfo(this.loginAccount.getAccount().getBranchCode(), this.loginAccount.getAccount().getClientId(), this.loginAccount.getAccountNo(), wtToken, time);
    }

    /**
     * Below API 23 runtime permissions do not apply, so binding starts at once. When permission is
     * already granted, or the account's company does not need it, binding also starts directly;
     * only the middle branch shows the custom prompt.
     */
    public void startFingerprintBinding(AccountBindingInfo accountBindingInfo, AccountBindingManager.BindingListener bindingListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bindFingerprint(accountBindingInfo, bindingListener);
        } else if (FingerprintSupport.isPermissionGranted()) {
            bindFingerprint(accountBindingInfo, bindingListener);
        } else if (WeituoPermissionManager.getInstance().hasPermission(accountBindingInfo.getAccount().getAccountInfo().getCompanyId())) {
            this.callback = bindingListener;
            // allowRetry is passed as true, so a denial from this prompt never binds; the two
            // no-op listeners leave the dialog buttons with no extra action.
            PermissionRequestManager.getInstance().requestPermissionWithCustomDialog("android.permission.READ_PHONE_STATE", new PermissionResultHandler(accountBindingInfo, true), HexinApplication.getResString(R.string.revise_notice), WeituoPermissionManager.getPermissionNoticeText(), HexinApplication.getResString(R.string.login_permission_forbid), HexinApplication.getResString(R.string.login_permission_allow), WeituoPermissionManager.getNoOpClickListener(), WeituoPermissionManager.getNoOpClickListener());
        } else {
            bindFingerprint(accountBindingInfo, bindingListener);
        }
    }

    /**
     * Non-static inner class, so it binds through the outer instance and reads the outer callback
     * field at result time rather than holding its own copy.
     */
    class PermissionResultHandler implements PermissionRequestManager.PermissionResultListener {
        AccountBindingInfo account;
        boolean allowRetry;

        PermissionResultHandler(AccountBindingInfo accountBindingInfo, boolean allowRetry) {
            this.account = accountBindingInfo;
            this.allowRetry = allowRetry;
        }

        /**
         * granted is the permission result, and canShowSystemDialog tells whether the system dialog
         * can still be shown. With allowRetry true, as set in startFingerprintBinding, a denial ends
         * without binding and without any callback.
         */
        @Override
        public void onPermissionRequestResult(boolean granted, boolean canShowSystemDialog) {
            AppLog.logInfoWithCaller(WeituoPermissionManager.TAG, "onPermissionRequestResult(),isGranted=" + granted + " ,couldShowSystemDialog=" + canShowSystemDialog);
            // The grant flag alone is not trusted; FingerprintSupport is asked again before
            // binding.
            if (granted && FingerprintSupport.isPermissionGranted()) {
                FingerprintLoginClient.this.bindFingerprint(this.account, FingerprintLoginClient.this.callback);
            } else if (!canShowSystemDialog) {
                // When the system dialog can no longer be shown, the user is sent to the app's
                // settings page; its result is handled by the nested listener with the same grant
                // check and allowRetry rule.
                PermissionRequestManager.getInstance().gotoAppDetailsForPermission("android.permission.READ_PHONE_STATE", new PermissionRequestManager.PermissionResultListener() {
                    @Override
                    public void onPermissionRequestResult(boolean granted, boolean canShowSystemDialog) {
                        if (granted && FingerprintSupport.isPermissionGranted()) {
                            FingerprintLoginClient.this.bindFingerprint(PermissionResultHandler.this.account, FingerprintLoginClient.this.callback);
                        } else if (!PermissionResultHandler.this.allowRetry) {
                            FingerprintLoginClient.this.bindFingerprint(PermissionResultHandler.this.account, FingerprintLoginClient.this.callback);
                        }
                    }
                });
            } else if (!this.allowRetry) {
                FingerprintLoginClient.this.bindFingerprint(this.account, FingerprintLoginClient.this.callback);
            }
        }
    }

    /**
     * Gathers the device id, collected trade info and YYB value for the account's company and
     * broker, then takes one of two send paths. Only the binary path arms a timeout, and
     * collectInfo is only sent on that path.
     */
    private void bindFingerprint(AccountBindingInfo accountBindingInfo, AccountBindingManager.BindingListener bindingListener) {
        AppLog.logInfo("wt_login_", "bindFinger()");
        this.loginAccount = accountBindingInfo;
        this.callback = bindingListener;
        WeituoYYBInfo accountInfo = this.loginAccount.getAccount().getAccountInfo();
        String deviceId = HexinUtils.getDeviceId(HexinApplication.getHxApplication());
        String deviceInfo = "devId=" + deviceId;
        String collectInfo = TradeCollectInfoManager.getInstance().getCollectInfo(accountInfo);
        String queryYYBValue = WTModuleManager.getInstance().queryYYBValue(accountInfo.getCompanyId(), accountInfo.getBrokerId());
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            String accountNo = accountBindingInfo.getAccountNo();
            String moduleId = accountBindingInfo.getTitle();
            String moduleName = accountBindingInfo.getEmptyValue();
            String moduleSign = accountBindingInfo.getSignature();
            String accountTypeForFutures = accountBindingInfo.getDefaultFlag();
            String hdInfo = MiddlewareProxy.getHdInfo();
            // The payload is newline-separated numeric key=value lines, several left empty,
            // carrying account number, title, empty value, signature, YYB value, default flag,
            // device info and hd info.
            this.requestHandle = TradeServiceFacade.INSTANCE.loginWithToken(accountBindingInfo, "36641=ClientSysInfo=\n36609=\n36643=\n36610=\n36644=\n36611=" + accountNo + "\n36656=\n36645=\n36612=" + moduleId + "\n36657=\n36635=\n36613=" + moduleName + "\n36636=" + moduleSign + "\n36637=0\n36660=" + queryYYBValue + "\n36638=" + accountTypeForFutures + "\n36639=" + deviceInfo + "\n36640=" + hdInfo, deviceId, this::receive);
            return;
        }
        // Without a session, the 25-second timeout is armed and a binary packet sent, so a quick
        // reply cancels it. A registry-full client id is sent as "-1".
        byte[] buildLoginPacket = buildLoginPacket(accountBindingInfo.getAccountNo(), accountBindingInfo.getTitle(), accountBindingInfo.getEmptyValue(), accountBindingInfo.getDefaultCode(), accountBindingInfo.getAccountType(), accountBindingInfo.getEmptySuffix(), accountBindingInfo.getSignature(), "" + getClientId(), accountBindingInfo.getDefaultFlag(), deviceInfo, collectInfo, queryYYBValue);
        startTimeout();
        MiddlewareProxy.request(12101, 12101, 65536, buildLoginPacket, 0, buildLoginPacket.length, false, false, true);
    }

    /**
     * The timer is created lazily because cancelTimer discards it, and a cancelled java.util.Timer
     * cannot schedule again. Any previous task is cancelled first, so only one timeout is live.
     * The task runs on the timer's own thread and passes null as the response.
     */
    protected void startTimeout() {
        if (this.timer == null) {
            this.timer = new Timer("timer_WeituoLogin");
        }
        if (this.timeoutTask != null) {
            cancelTimeout();
        }
        this.timeoutTask = new TimerTask() {
            @Override
            public void run() {
                FingerprintLoginClient.this.onBindingFailed((ResponseData) null);
            }
        };
        // 25000 ms is 25 seconds after the request is sent.
        this.timer.schedule(this.timeoutTask, 25000L);
    }

    protected void cancelTimeout() {
        TimerTask timerTask = this.timeoutTask;
        if (timerTask != null) {
            timerTask.cancel();
            // Clearing the field makes repeated calls from receive, onBindingFailed and
            // onBindingSuccess harmless no-ops.
            this.timeoutTask = null;
        }
    }

    protected void cancelTimer() {
        Timer timer2 = this.timer;
        if (timer2 != null) {
            timer2.cancel();
            timer2.purge();
            // Nulling the field lets the next startTimeout create a fresh Timer instead of
            // scheduling on a cancelled one.
            this.timer = null;
        }
    }

    /**
     * Allocates an id for this instance from ClientInstanceRegistry; on QueueFullException the
     * initial -1 is returned, and release later frees the id.
     */
    protected int getClientId() {
        int i = -1;
        try {
            i = ClientInstanceRegistry.allocateInstanceId(this);
            return i;
        } catch (QueueFullException e) {
            e.printStackTrace();
            return i;
        }
    }

    /**
     * May run on the timer thread or the reply thread. The listener is notified only while
     * loginAccount and its account number are set, so once release has run, later failures are not
     * reported.
     */
    protected void onBindingFailed(ResponseData responseData) {
        cancelTimeout();
        cancelTimer();
        AppLog.logInfo("wt_login_", "WeituoLoginClient bindingFailed");
        if (this.loginAccount != null && this.loginAccount.getAccountNo() != null) {
            AccountBindingManager.getInstance().notifyFailure(responseData, this.loginAccount, this.callback);
        }
    }

    /**
     * Unlike onBindingFailed, the listener is notified without checking loginAccount; the method
     * returns true on every call.
     */
    protected boolean onBindingSuccess(ResponseData responseData) {
        cancelTimeout();
        cancelTimer();
        AppLog.logInfo("wt_login_", "WeituoLoginClient bindingSuccess");
        AccountBindingManager.getInstance().notifySuccess(responseData, this.loginAccount, this.callback);
        return true;
    }

    public void release() {
        // Cleared first so a timeout firing afterwards finds no account and stays silent.
        this.loginAccount = null;
        ClientInstanceRegistry.releaseInstanceId(this);
        if (this.requestHandle != null) {
            this.requestHandle.abort();
        }
    }

    // Builds the binary login packet as tagged, length-prefixed fields.
    protected byte[] buildLoginPacket(String accountNo, String title, String emptyValue, String defaultCode, String accountType, String emptySuffix, String signature, String clientId, String defaultFlag, String deviceInfo, String collectInfo, String yybValue) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataWriter2 dataWriter2 = new DataWriter2(byteArrayOutputStream);
        try {
            dataWriter2.writeByte(18);
            dataWriter2.writeByte(2);
            // This 0 is the tag of the defaultCode field, since the following tags count up from
            // 1.
            dataWriter2.writeByte(0);
            if (defaultCode != null) {
                dataWriter2.writeShort(defaultCode.length());
                dataWriter2.write(defaultCode.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            dataWriter2.writeByte(1);
            if (accountType != null) {
                dataWriter2.writeShort(accountType.length());
                dataWriter2.write(accountType.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            dataWriter2.writeByte(2);
            if (accountNo != null) {
                dataWriter2.writeShort(accountNo.getBytes().length);
                dataWriter2.write(accountNo.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            dataWriter2.writeByte(3);
            if (title != null) {
                dataWriter2.writeShort(title.getBytes().length);
                dataWriter2.write(title.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            dataWriter2.writeByte(4);
            if (emptyValue != null) {
                dataWriter2.writeShort(emptyValue.length());
                dataWriter2.write(emptyValue.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            dataWriter2.write(5);
            if (emptySuffix != null) {
                dataWriter2.writeShort(emptySuffix.length());
                dataWriter2.write(emptySuffix.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            dataWriter2.write(6);
            if (signature != null) {
                dataWriter2.writeShort(signature.length());
                dataWriter2.write(signature.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            dataWriter2.write(7);
            // clientId and defaultFlag must not be null. A null throws inside the try, and the method then
            // returns null.
            dataWriter2.writeShort(clientId.length());
            dataWriter2.write(clientId.getBytes());
            dataWriter2.write(8);
            dataWriter2.writeShort(defaultFlag.length());
            dataWriter2.write(defaultFlag.getBytes());
            dataWriter2.write(9);
            // The hd info is read here from the middleware rather than passed in; null and empty
            // both give a zero-length field.
            String hdInfo = MiddlewareProxy.getHdInfo();
            if (hdInfo == null || hdInfo.length() == 0) {
                dataWriter2.writeShort(0);
            } else {
                dataWriter2.writeShort(hdInfo.length());
                dataWriter2.write(hdInfo.getBytes());
            }
            dataWriter2.write(10);
            // An empty deviceInfo is written as a zero-length field, the same as null.
            if (!TextUtils.isEmpty(deviceInfo)) {
                dataWriter2.writeShort(deviceInfo.length());
                dataWriter2.write(deviceInfo.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            dataWriter2.write(11);
            if (collectInfo != null) {
                dataWriter2.writeShort(collectInfo.length());
                dataWriter2.write(collectInfo.getBytes());
            } else {
                dataWriter2.writeShort(0);
            }
            // Tags 12 through 16 are always sent as empty fields.
            dataWriter2.write(12);
            dataWriter2.writeShort(0);
            dataWriter2.write(13);
            dataWriter2.writeShort(0);
            dataWriter2.write(14);
            dataWriter2.writeShort(0);
            dataWriter2.write(15);
            dataWriter2.writeShort(0);
            dataWriter2.write(16);
            dataWriter2.writeShort(0);
            dataWriter2.write(17);
            // The length is the encoded byte count, so it matches the bytes written even for
            // non-ASCII text.
            if (yybValue != null) {
                byte[] bytes = yybValue.getBytes();
                dataWriter2.writeShort(bytes.length);
                dataWriter2.write(bytes);
            } else {
                dataWriter2.writeShort(0);
            }
            // The bytes are copied out before the finally block closes the writer, and an
            // IOException from close is ignored.
            return byteArrayOutputStream.toByteArray();
        } catch (Exception unused) {
            return null;
        } finally {
            try {
                dataWriter2.close();
            } catch (IOException e) {
            }
        }
    }
}
