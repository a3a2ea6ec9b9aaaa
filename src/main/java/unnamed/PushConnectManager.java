/*
 * Keeps one shared instance that reads saved push-server info (session id, address, port) and the
 * Xiaomi and Huawei push identifiers from PushStorage, then hands the server settings to the
 * CommunicationService's ConnectionManager. setupPushConnect must run first: until it stores the
 * service, connect, stopPush, destroy and the binding callbacks return early. connect registers a
 * screen-state receiver, reconnects session 1 when it is absent or in status 7, and then registers
 * with Xiaomi or Huawei push. When a new registration id or token arrives, the matching binding
 * method saves it and sends a signed bind request on a ThreadPool thread; stopPush sends the
 * matching unbind.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.PushReceiver;
import com.evtanix.util.HexinUtils;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送连接管理
 */
public class PushConnectManager implements UserStateListener {

    /**
     * Session id parsed from the saved server info or set by updatePushServer; setupPushConnect
     * replaces null with an empty string so the null check in connect passes.
     */
    private String mSessionId = null;
    /**
     * Stays null until parseServerInfo or updatePushServer sets it; connect does nothing while it
     * is null.
     */
    private String mAddress = null;
    /**
     * Zero until a Port entry or updatePushServer sets it; connect requires it to be positive.
     */
    private int mPort = 0;
    private CommunicationService communicationService = null;		//CommunicationService的实例
    private PushStorage pushPrefs = null;

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static PushConnectManager mInstance = null;

    /**
     * Non-null only while registered: registerScreenOnReceiver uses it to avoid registering twice
     * and unregisterScreenOnReceiver clears it.
     */
    private PushReceiver.ScreenOnReceiver screenOnReceiver = null;
    /**
     * Last Xiaomi regId bound for mUserid; onUpdateRegId compares against it to skip resending an
     * unchanged pair.
     */
    private String mXiaomiRegId = null;
    /**
     * User id of the last bind request, shared by the Xiaomi and Huawei paths and saved under the
     * same PushStorage key by both.
     */
    private String mUserid = null;
    /**
     * Last Huawei token bound; huaweiPushBinding compares against it, and stopPush passes it to
     * deregisterToken.
     */
    private String mHuaweiToken = null;

    private PushConnectManager() {
    }

    // 调试绑定使用的url格式
    private static String pushUrlFormatString = "http://push-test.example/register?userid=%1$s&devicetoken=%2$s&appid=%3$s&dev=0&version=%4$s&flag=%5$s&uuid=%6$s&idfa=&device=%7$s&sysversion=%8$s";

    /**
     * Synchronized so two threads calling first cannot each create an instance.
     */
    public synchronized static PushConnectManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushConnectManager();
        }
        return mInstance;
    }

    /**
     * Creates a PushStorage only if none exists; setupPushConnect replaces it with a new one
     * regardless.
     */
    public PushStorage getPushPrefs() {
        if (pushPrefs == null) {
            pushPrefs = new PushStorage();
        }
        return pushPrefs;
    }

    /**
     * 读取保存的push服务信息并初始化连接参数
     */
    public void setupPushConnect(CommunicationService s) {
        AppLog.logDebug("AM_PUSH", "PushConnect_setupPushConnect");
        if (s == null) {
            return;
        }
        // pushPrefs is set before communicationService, so whenever communicationService is
        // non-null pushPrefs is non-null too, which updatePushServer relies on.
        pushPrefs = new PushStorage();

        communicationService = s;
        String serverinfo = pushPrefs.readServerInfo(communicationService);
        // Entries absent from the saved string leave the fields at their earlier values, so with
        // nothing saved the address stays null and the port 0.
        parseServerInfo(serverinfo);
        if (mSessionId == null) {
            mSessionId = "";
        }
        mXiaomiRegId = pushPrefs.readXiaomiRegId(communicationService);
        mHuaweiToken = pushPrefs.readHuaweiToken(communicationService);
        mUserid = pushPrefs.readXiaomiUserId(communicationService);
        if (mXiaomiRegId == null) {
            mXiaomiRegId = "";
        }
        if (mHuaweiToken == null) {
            mHuaweiToken = "";
        }
        if (mUserid == null) {
            mUserid = "";
        }
        // The connection manager gets the session id and address here, before any connect call
        // uses them.
        communicationService.getConnectionManager().setExtraInfo(mSessionId);
        communicationService.getConnectionManager().setServerAddress(mAddress, mPort);

        // Must follow the assignment of communicationService, which registerUserChangeListener
        // dereferences.
        registerUserChangeListener();
    }

    private void registerUserChangeListener() {
        AppLog.logDebug("AM_PUSH", "PushConnect_registerUserchange:info=1");
        // When component info exists, this object is added under the license "PushConnect" so it
        // receives name and sid change callbacks; otherwise registration is skipped silently.
        UserInfoManager2 info = communicationService.getComponentInfo();
        if (info != null) {
            AppLog.logDebug("AM_PUSH", "PushConnect_registerUserchange:info=2");
            info.addLicense(this);
        }
    }

    public String getHuaweiRegId() {
        return mHuaweiToken;
    }

    /**
     * 解析push服务信息
     */
    private void parseServerInfo(String serverinfo) {
        // Splits on ";" and picks each entry by the key it contains, then cuts the key's length
        // from the front, so the key must begin the entry. Example:
        // "SessId=s1;Addr=host;Port=8080" sets the session id to "s1", the address to "host" and
        // the port to 8080. A non-numeric Port value throws NumberFormatException out to
        // setupPushConnect.
        if (serverinfo == null) return;

        String[] infolist = serverinfo.split(";");
        for (String str : infolist) {
            if (str == null || str.length() == 0) continue;
            if (str.indexOf("SessId=") >= 0) {
                mSessionId = str.substring("SessId=".length());
            } else if (str.indexOf("Addr=") >= 0) {
                mAddress = str.substring("Addr=".length());
            } else if (str.indexOf("Port=") >= 0) {
                mPort = Integer.valueOf(str.substring("Port=".length()));
            }

        }

    }

    /**
     * 注册屏幕状态Receiver
     */
    private boolean registerScreenOnReceiver() {
        // Returns true only when it registers a new receiver; false when there is no service or a
        // receiver is already registered.
        AppLog.logDebug("AM_PUSH", "PushConnect_registerScreenOnReceiver");
        if (communicationService == null) {
            return false;
        }
        if (screenOnReceiver == null) {
            AppLog.logDebug("AM_PUSH", "PushConnect_registerScreenOnReceiver:info=true");
            // Listens for screen on, screen off and user-present broadcasts.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            screenOnReceiver = new PushReceiver.ScreenOnReceiver();
            communicationService.registerReceiver(screenOnReceiver, filter);
            return true;
        } else {
            AppLog.logDebug("AM_PUSH", "PushConnect_registerScreenOnReceiver:info=false");
        }
        return false;
    }

    /**
     * 注销屏幕状态Receiver
     */
    private void unregisterScreenOnReceiver() {
        if (communicationService == null) {
            return;
        }
        // Exceptions from unregisterReceiver are printed and swallowed; in that case
        // screenOnReceiver keeps its value.
        try {
            if (screenOnReceiver != null) {
                communicationService.unregisterReceiver(screenOnReceiver);
                screenOnReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 建立push连接
     */
    public void connect() {
        AppLog.logDebug("AM_PUSH", "PushConnect_connect");
        // Runs before the null check below; registerScreenOnReceiver has its own check on
        // communicationService.
        registerScreenOnReceiver();
        if (communicationService == null) {
            return;
        }
        ConnectionManager commMgr = communicationService.getConnectionManager();
        AppLog.logDebug("AM_PUSH", "PushConnect_connect:" + "connect" + " mAddr=" + mAddress + ", mPort=" + mPort);
        // Needs an address, a positive port and a session id; if any is missing, only the return
        // log is written.
        if (mAddress != null && mPort > 0 && mSessionId != null && commMgr != null) {
            // Reconnects only when session 1 is missing or its status is 7; a session in any other
            // status is left alone and third-party registration is skipped too.
            if (commMgr.getSession(1) == null || commMgr.getSession(1).getSessionStatus() == 7) {
                commMgr.reconnectHangqing();
                registerThirdPushService(); // 方法中校验PUSH是否已开启，若没有开启，将内部不进行初始化
                return;
            }
        }
        AppLog.logDebug("AM_PUSH", "PushConnect_connect:info=return");
    }

    /**
     * 注册第三方推送服务
     */
    private void registerThirdPushService() {
        // Nothing is registered unless PushManager3 reports push as open.
        if (!PushManager3.getInstance().isPushOpen()) {
            AppLog.logDebug("PUSH_TAG", "registerTheThirdPushService: isPushCanStart() false");
            return;
        }
        // When PushStorage.isPushSupported is true it registers with MiPushClient; otherwise, when
        // isXiaomiSupported is true, it requests a Huawei token; if neither holds, nothing is
        // registered.
        if (PushStorage.isPushSupported(CommunicationService.getInstance())) {
            //小米注册
            MiPushClient.registerPush(communicationService, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else if (PushStorage.isXiaomiSupported(CommunicationService.getInstance())) {
            //华为注册
            try {
                // Any exception from the token request is logged and swallowed so connect still
                // returns normally.
                PushManager.requestToken(communicationService);
            } catch (Exception pd) {
                AppLog.logError("AM_PUSH", "注册华为push服务异常： " + pd.getMessage());
                pd.printStackTrace();
            }
        }
    }

    @Override
    public void onNameChanged(String oldUser, String newUser) {
        AppLog.logDebug("AM_PUSH", "PushConnect_onNameChanged:oldUser=" + oldUser + ",newUser=" + newUser);
        // A null on either side means no change is known, so the connection is left as is.
        if (oldUser == null || newUser == null) {
            return;
        }
        // Only a real change of user name drops the CBAS connection; the same name twice does
        // nothing.
        if (!oldUser.equals(newUser)) {
            if (communicationService != null && communicationService.getConnectionManager() != null) {
                communicationService.getConnectionManager().disconnectCbas();
            }
        }
    }

    /**
     * Session id changes need no action here.
     */
    @Override
    public void onSidChanged(String oldSid, String newSid) {
    }

    /**
     * Re-runs third-party registration for the new user; a null user id or a missing service does
     * nothing.
     */
    public void onUserChanged(String userId) {
        if (userId == null || communicationService == null) {
            return;
        }
        registerThirdPushService();
    }


    @Override
    public String getUserLicense() {
        // Identifies this listener to the component info it is added to; isMultiable returns
        // false.
        return "PushConnect";
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    /**
     * 停止推送并解绑第三方推送
     */
    public void stopPush() {
        AppLog.logDebug("AM_PUSH", "PushConnect_stopPush");
        if (communicationService == null) {
            return;
        }
        // pausePush is called only when isPaused reports true.
        if (PushManager3.getInstance().isPaused()) {
            PushManager3.getInstance().pausePush();
        }
        // Uses the same platform choice as registerThirdPushService, so it unregisters from
        // whichever service registration would have used.
        if (PushStorage.isPushSupported(CommunicationService.getInstance())) {//小米服务器注销
            MiPushClient.unregisterPush(communicationService);
            unbindXiaomiPush();
        } else if (PushStorage.isXiaomiSupported(CommunicationService.getInstance())) {//华为服务器注销
            // Deregisters the in-memory token, which setupPushConnect or huaweiPushBinding last
            // set.
            PushManager.deregisterToken(communicationService, mHuaweiToken);
            unbindHuaweiPush();
        }
    }

    /**
     * 华为推送解绑
     */
    public void unbindHuaweiPush() {
        // Reads the user id and token from storage rather than from the fields, clears the saved
        // token, then sends the unbind with flag "0"; mHuaweiToken itself is not cleared.
        if (pushPrefs != null && communicationService != null) {
            String userId = pushPrefs.readXiaomiUserId(communicationService);
            String huaweiToken = pushPrefs.readHuaweiToken(communicationService);
            if (userId != null && huaweiToken != null) {
                pushPrefs.saveHuaweiToken(communicationService, "");
                sendPushRegister(userId, huaweiToken, "0", "hw");
            }
        }
    }

    private void unbindXiaomiPush() {
        // Does nothing when no Xiaomi regId is known; the fields are used as they are, and only
        // the saved regId is cleared.
        if (mUserid == null || communicationService == null || TextUtils.isEmpty(mXiaomiRegId)) {
            return;
        }
        //1.清空保存的regId
        if (pushPrefs != null) {
            pushPrefs.saveXiaomiRegId(communicationService, "");
        }
        //2.通知服务器解绑
        sendPushRegister(mUserid, mXiaomiRegId, "0", "mi");
    }

    public void destroy() {
        AppLog.logDebug("AM_PUSH", "PushConnect_destory");
        // Only the screen receiver is removed; the push connection and third-party registrations
        // stay as they are.
        if (communicationService == null) {
            return;
        }

        unregisterScreenOnReceiver();
    }

    /**
     * 更新并保存push服务器信息
     */
    private void updatePushServer(String addr, int port, String sessionId) {

        // Incomplete input leaves the current address, port and session id unchanged.
        if (addr == null || port <= 0 || sessionId == null) {
            return;
        }

        AppLog.logDebug("AM_PUSH", "PushConnect_updatePushServer:ip=" + addr + ",port=" + port + ",sessionId=" + sessionId);
        mAddress = addr;
        mPort = port;
        mSessionId = sessionId;
        communicationService.getConnectionManager().setExtraInfo(mSessionId);
        communicationService.getConnectionManager().setServerAddress(mAddress, mPort);
        // pushPrefs is non-null here because communicationService is only set by setupPushConnect,
        // which creates pushPrefs first.
        pushPrefs.saveServerInfo(communicationService, addr, port, sessionId);

    }

    /**
     * 更新push服务器信息并重新连接
     */
    public void updatePushServerAndStartPush(String ip, int port, String sessionId) {

        if (communicationService == null || communicationService.getConnectionManager() == null) {
            return;
        }
        AppLog.logDebug("AM_PUSH", "PushConnect_updatePushServerAndStartPush:ip=" + ip + ",port=" + port + ",sessionId=" + sessionId);
        // The previous address and port are captured before updatePushServer overwrites them, so a
        // change can be detected.
        String oldAddress = mAddress;
        int oldPort = mPort;
        updatePushServer(ip, port, sessionId);
        // With no session 1 it simply connects; with a session it reconnects only when the address
        // or port differs, so a new session id alone just updates the extra info. Example: old
        // host:8080 and new host:8081 disconnect CBAS and call connect.
        if (communicationService.getConnectionManager().getSession(1) == null) {
            connect();
        } else {
            // Compares against the arguments, not the fields, so the check runs even when
            // updatePushServer rejected them.
            if (oldAddress == null || !oldAddress.equals(ip) || oldPort != port) {
                AppLog.logDebug("AM_PUSH", "PushConnect_updatePushServerAndStartPush:info=different source");
                communicationService.getConnectionManager().disconnectCbas();
                connect();
            }
        }
    }

    /**
     * 打开推送
     */
    public void openPush() {
        // resumePush and startPush run only when isPaused reports false; third-party registration
        // runs in both cases.
        if (!PushManager3.getInstance().isPaused()) {
            AppLog.logDebug("AM_PUSH", "PushConnect_openPush");
            PushManager3.getInstance().resumePush();
            PushManager3.getInstance().startPush();
        }
        registerThirdPushService();
    }

    /**
     * 小米/华为push绑定或解绑
     *
     * @param userId
     * @param appToken
     * @param on       0:关闭 7:打开
     */
    private void sendPushRegister(String userId, String appToken, String on, String platformPre) {

        // Fills the resource template twice with user id, token, app id, client version, equipment
        // id, platform prefix, notification state and OS version: once raw to compute the MD5
        // sign, once with the token URL-encoded to form the URL. The lowercased sign is
        // URL-encoded and appended as "&sign=". The request runs on a ThreadPool thread and its
        // result is only logged.
        try {
            String equipId = HexinUtils.getEquipId(HexinApplication.getHxApplication());
            String OsVersion = android.os.Build.VERSION.RELEASE;
            String TypeString = "";
            //通知权限状态
            boolean status = HexinUtils.isNotificationEnable();
            // "7" when notifications are enabled, "0" otherwise.
            if (status) {
                TypeString = "7";
            } else {
                TypeString = "0";
            }
            String appid1;
            // App id "269" is sent when ServerManager.ISTEST is true, "194" otherwise.
            if (ServerManager.ISTEST) {
                appid1 = "269";
            } else {
                appid1 = "194";
            }
            String client = HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix;

            String methodparaContent = String.format(ResourceUrlManager.getStringByIdStatic(R.string.xiaomi_huawei_push_bind_unbind), userId, appToken, appid1, client, equipId, platformPre, TypeString, OsVersion);
            String urlParam = String.format(ResourceUrlManager.getStringByIdStatic(R.string.xiaomi_huawei_push_bind_unbind), userId, URLEncoder.encode(appToken, "utf-8"), appid1, client, equipId, platformPre, TypeString, OsVersion);
            String finalUrlParam = urlParam + "&sign=" + URLEncoder.encode(HexinUtils.getUrlParamsMd5_Sign(methodparaContent).toLowerCase(), "utf-8");
            String url = finalUrlParam;

            AppLog.logVerbose("PUSH_TAG", "sendXiaoMiOrHuaWeiPushRegister:1" + ",url=" + url + " ServerManager.ISTEST:" + ServerManager.ISTEST);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String postFileJson = HexinUtils.requestJsonString(url);
                    boolean flag = false;
                    String msg = "";
                    // Success means a "code" of 0; an empty reply, a missing code or unparseable
                    // JSON counts as failure.
                    if (postFileJson != null && postFileJson.length() > 0) {
                        try {
                            JSONObject jo = new JSONObject(postFileJson);
                            if (jo.has("code")) {
                                int code = jo.getInt("code");
                                if (code == 0) {
                                    flag = true;
                                }
                            }
                            if (jo.has("msg")) {
                                msg = jo.getString("msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The failure log is written only when the server also sent a non-empty msg;
                    // the final log always runs.
                    if (flag == false && msg.length() > 0) {
                        AppLog.logDebug("PUSH_TAG", "bindpush fail:url:" + url + "   result:" + postFileJson);
                    }
                    AppLog.logDebug("PUSH_TAG", "sendXiaoMiOrHuaWeiPushRegister:url:" + url + "   result:" + postFileJson);
                }
            });

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            AppLog.logDebug("PUSH_TAG", "sendXiaoMiOrHuaWeiPushRegister:e.printStackTrace():" + e.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLog.logDebug("PUSH_TAG", "sendXiaoMiOrHuaWeiPushRegister:e.printStackTrace():" + e.toString());
        }
    }

    /**
     * 华为推送token更新后绑定userid到推送服务器
     */
    public void huaweiPushBinding(final String regId) {
        // The user id comes from MiddlewareProxy, trimmed, with null read as empty. A bind is sent
        // only when the token or user differs from the last bind and the user is non-empty.
        // Example: same token, user "" then "u1" saves both and binds; while the user is empty
        // nothing is saved, so a later call after login still binds.
        if (communicationService == null || regId == null || pushPrefs == null) {
            return;
        }

        String userid = "";
        if (MiddlewareProxy.getUserId() == null) {
            userid = "";
        } else {
            userid = MiddlewareProxy.getUserId().trim();
        }
        AppLog.logVerbose("PUSH_TAG", "huaweiPushBinding: regId:" + regId + " mUserid:" + mUserid + " userid:" + userid);
        if (!TextUtils.equals(regId, mHuaweiToken) ||
                !TextUtils.equals(userid, mUserid)) {
            if (!TextUtils.isEmpty(userid)) {
                this.mHuaweiToken = regId;
                this.mUserid = userid;
                pushPrefs.saveHuaweiToken(communicationService, mHuaweiToken);
                pushPrefs.saveXiaomiUserIdInBackground(communicationService, mUserid);

                //华为推送绑定
                sendPushRegister(userid, regId, "7", "hw");
            }
        }

    }

    /**
     * 小米推送regId更新后绑定userid到推送服务器
     *
     * @param regId
     */
    public void onUpdateRegId(String regId) {

        // Every call subscribes to the "alluser" topic and, when user info exists, sets the alias
        // to the trimmed user id. With no user info userid stays null and no bind is sent; an
        // empty user id is still bound. The bind is sent only when the regId or user differs from
        // the last saved pair.
        if (communicationService == null || regId == null || pushPrefs == null) {
            return;
        }

        String userid = null;
        AppLog.logVerbose("PUSH_TAG", "PushConnect_onUpdateRegId:");
        MiPushClient.subscribe(communicationService, "alluser", null);
        if (MiddlewareProxy.getUserInfo() != null) {
            if (MiddlewareProxy.getUserInfo().getUserId() == null) {
                userid = "";
            } else {
                userid = MiddlewareProxy.getUserInfo().getUserId().trim();
            }
            if (userid != null) {
                MiPushClient.setAlias(communicationService, userid, null);
            }
        }
        AppLog.logVerbose("PUSH_TAG", "onUpdateRegId: regId:" + regId + " mUserid:" + mUserid + " userid:" + userid);
        if (!TextUtils.equals(regId, mXiaomiRegId) ||
                !TextUtils.equals(userid, mUserid)) {
            if (userid != null) {
                this.mXiaomiRegId = regId;
                this.mUserid = userid;
                pushPrefs.saveXiaomiRegId(communicationService, mXiaomiRegId);
                pushPrefs.saveXiaomiUserId(communicationService, mUserid);
                //小米推送绑定
                sendPushRegister(userid, regId, "7", "mi");
            }
        }
    }

    /**
     * 调试绑定
     *
     * @param userId
     * @param registerId
     * @param type       小米为0，华为为1
     * @param on
     */
    public void sendDebugBinding(String userId, String registerId, int type, boolean on) {
        // Always uses pushUrlFormatString and app id "269"; its placeholders put flag fifth, uuid
        // sixth and device seventh, so the argument order differs from sendPushRegister. A type
        // other than 0 or 1 leaves the platform null, which String.format renders as "null".
        String client = HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix;
        String appid1 = "269";
        String plateformPre = null;
        String OsVersion = android.os.Build.VERSION.RELEASE;
        String equipId = HexinUtils.getEquipId(HexinApplication.getHxApplication());

        switch (type) {
            case 0:
                plateformPre = "mi";
                break;
            case 1:
                plateformPre = "hw";
                break;
        }
        // An empty user id or registration id shows the debug_push_empty toast instead of sending.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(registerId) && !TextUtils.isEmpty(appid1)) {
            try {
                String TypeString = "";
                //通知权限状态
                boolean status = HexinUtils.isNotificationEnable();
                if (status) {
                    TypeString = "7";
                } else {
                    TypeString = "0";
                }

                // The sign is computed over the unencoded URL; only the registration id is
                // URL-encoded in the sent one.
                String methodparaContent = String.format(pushUrlFormatString, userId, registerId, appid1, client, TypeString, equipId, plateformPre, OsVersion);
                String urlParam = String.format(pushUrlFormatString, userId, URLEncoder.encode(registerId, "utf-8"), appid1, client, TypeString, equipId, plateformPre, OsVersion);
                AppLog.logVerbose("AM_PUSH", "DebugBinding urlPre = " + urlParam);
                String finalUrlParam = urlParam + "&sign=" + URLEncoder.encode(HexinUtils.getUrlParamsMd5_Sign(methodparaContent).toLowerCase(), "utf-8");
                AppLog.logVerbose("AM_PUSH", "DebugBinding url = " + urlParam);

                final String url = finalUrlParam;
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String postFileJson = HexinUtils.requestJsonString(url);
                        if (postFileJson != null) {
                            try {
                                JSONObject obj = new JSONObject(postFileJson);
                                // optString yields "0" for a numeric or a string code of zero, so
                                // either shows the success toast; other replies show nothing.
                                if ("0".equals(obj.optString("code"))) {
                                    HexinApplication happ = HexinApplication.getHxApplication();
                                    String tip = happ.getResources().getString(R.string.debug_push_success);
                                    ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(), tip, 2000, 1);
                                }
                            } catch (JSONException e) {
                                AppLog.logThrowable(e);
                            }
                        }
                    }
                });

            } catch (Resources.NotFoundException e) {
                AppLog.logThrowable(e);
            } catch (UnsupportedEncodingException e) {
                AppLog.logThrowable(e);
            }
        } else {
            HexinApplication happ = HexinApplication.getHxApplication();
            String tip = happ.getResources().getString(R.string.debug_push_empty);
            ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(), tip, 2000, 1);
        }
    }
}
