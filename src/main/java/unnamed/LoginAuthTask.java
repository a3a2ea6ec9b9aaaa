/*
 * Sends either a user-name/password login or a third-party account bind request through
 * MiddlewareProxy, then reacts to the result. Both base constructors register the task as a
 * user-state listener, so callers must call unregisterUserListener when they are done with it.
 * request() picks the bind or login parameter text from loginType and throttles calls to one per 3
 * seconds, using a static timestamp shared by all instances; onError and onCancel reset that
 * timestamp to zero. onCancel runs the success handling: it saves the login mode and user data,
 * then notifies the callback on the UI thread.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.performancemonitor.utils.SPUtils;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

/**
 * 登录及第三方帐号绑定的认证请求
 */
public class LoginAuthTask extends AuthClientTask implements UserStateListener
{
    /**
     * Static, so the 3-second throttle in request() spans every instance; zero lets the next
     * request through at once.
     */
    private static long lastRequestTime; // 防止登录请求过快时的点击判断

    private AuthListener callback;
    
    private String userName;
    private String password;
    private ThirdUserInfo userInfo;
    private boolean rememberUser = false;
    /**
     * Chooses the request: 2 sends a bind request, 1 and 4 send a login request, and any other
     * value sends neither, although the throttle timestamp is still updated.
     */
    private int loginType;
    
    /**
     * Password login with an explicit loginType; the three-argument form below fixes the type to
     * 1.
     */
    public LoginAuthTask(String uName,String pws, AuthListener authCallback, int type)
    {
        userName = uName;
        password = pws;
        loginType = type;
        userInfo = null;
        callback = authCallback;
        registerUserInfoListener();
    }
    
    /**
     * Third-party login; userName and password stay null here.
     */
    public LoginAuthTask(ThirdUserInfo tinfo, AuthListener authCallback, int type)
    {
        loginType = type;
        userInfo = tinfo;
        callback = authCallback;
        registerUserInfoListener();
    }
    
    public LoginAuthTask(String uName,String pws, AuthListener authCallback)
    {
        this(uName, pws, authCallback, 1);
    }
    
    public LoginAuthTask(ThirdUserInfo tinfo, AuthListener authCallback)
    {
        this(tinfo, authCallback, 2);
    }
    
    /**
     * Adds this task to the user info manager so onNameChanged is called. When no manager exists
     * nothing is registered, and unregisterUserListener then also does nothing.
     */
    private void registerUserInfoListener()
    {
        UserInfoManager2 userinfo = MiddlewareProxy.getUserInfo();
        if(userinfo != null){
            userinfo.addLicense(this);
        }
    }

    public void unregisterUserListener(){
        UserInfoManager2 userinfo = MiddlewareProxy.getUserInfo();
        if(userinfo != null){
            userinfo.removeLicense(this);
        }
    }
    
    @Override
    public void request()
    {
        // Example: a call 1200 ms after the last accepted one returns here without sending
        // anything. lastRequestTime is set to zero only by onError or onCancel, so a second tap
        // within 3 s is dropped even while the first request is still pending.
        if (System.currentTimeMillis() - lastRequestTime < 3000)
        {
            return;
        }
        super.request();
        // Stamped after super.request() and before sending, so the throttle window starts from
        // this accepted attempt.
        lastRequestTime = System.currentTimeMillis();
        if(loginType == 2){
            sendBindRequest(buildBindParams(userInfo));
        }else if(loginType == 1 || loginType == 4){
            sendLoginRequest(buildLoginParams(userName, password, rememberUser));
        }
    }

    /**
     * Builds CRLF-separated key=value lines: the user-name and password control pairs, a reqctrl
     * line, and extra login-mode lines for types 4 and 1. No CRLF follows the final line.
     */
    private String buildLoginParams(String userName, String password, boolean rememberUser)
    {
        StringBuilder params = new StringBuilder();
        // When rememberUser is set the user name is sent as given; otherwise it goes through the
        // same encrypt-and-Base64 helper as the password.
        String formatUname = rememberUser ? userName : HexinUtils.encryptAndFormatBase64(userName);
        String formatPws = HexinUtils.encryptAndFormatBase64(password);
        params.append("crypt=2\r\n");
        params.append("ctrlcount=2\r\n");
        params.append("ctrlid_0=34338\r\n");
        params.append("ctrlvalue_0=");
        params.append(formatUname);
        params.append("\r\n");
        params.append("ctrlid_1=34339\r\n");
        params.append("ctrlvalue_1=");
        params.append(formatPws);
        params.append("\r\n");
        params.append("reqctrl=4304");
        // Example: for type 4 the text ends "reqctrl=4304\r\nloginmode=1\r\nloginType=7". For type
        // 1 on a live connection it ends "reqctrl=4304\r\nloginType=3".
        if(loginType == 4){
            params.append("\r\n");
            params.append("loginmode=1");
            params.append("\r\n");
            params.append("loginType=7");
        }else if(loginType == 1){
            if (shouldUseLoginMode()) {
                params.append("\r\n");
                params.append("loginmode=1");
            }
            params.append("\r\n");
            params.append("loginType=3");            
        }
        return params.toString();
    }

    /**
     * Returns true when no runtime data manager exists or when it reports not connected, so
     * loginmode=1 is left out only for a type-1 login on an established connection.
     */
    private boolean shouldUseLoginMode() {
        boolean shouldUseLoginMode = true;
        RuntimeDataManager datamanager = MiddlewareProxy.getmRuntimeDataManager();
        if (datamanager != null) {
            //连接成功之后就不用LoginMode方式了
            shouldUseLoginMode = !datamanager.isConnected();
        }
        return shouldUseLoginMode;
    }
    
    /**
     * A null info yields an empty string. Type 3 declares five controls and adds the union id as
     * control 4; any other type declares four. The four shared controls are read from the userInfo
     * field by appendThirdInfo.
     */
    private String buildBindParams(ThirdUserInfo info){
        StringBuffer params = new StringBuffer();
        if(info != null){
            // 类型为3时额外上传unionid
            if(info.type == 3){
                params.append("bind=0\r\n");
                params.append("ctrlcount=5");
                appendThirdInfo(params);
                params.append("\r\n");
                params.append("ctrlid_4=34354\r\n");
                params.append("ctrlvalue_4=unionid=");
                params.append(info.getUnionId());
            }else{
                params.append("bind=0\r\n");
                params.append("ctrlcount=4");
                appendThirdInfo(params);
            }
        }
        return params.toString();
    }
    
    /**
     * Appends controls 0 to 3 (open id, access token, nick name, third user name), each preceded
     * by CRLF. It leaves no trailing separator, so the type-3 branch can add its own before
     * control 4.
     */
    private void appendThirdInfo(StringBuffer params){
        params.append("\r\n");
        params.append("ctrlid_0=34350\r\n");
        params.append("ctrlvalue_0=");
        params.append(userInfo.getOpenId());
        params.append("\r\n");
        params.append("ctrlid_1=34351\r\n");
        params.append("ctrlvalue_1=");
        params.append(userInfo.getAccessToken());
        params.append("\r\n");
        params.append("ctrlid_2=34352\r\n");
        params.append("ctrlvalue_2=");
        params.append(userInfo.nickName);
        params.append("\r\n");
        params.append("ctrlid_3=34353\r\n");
        params.append("ctrlvalue_3=");
        params.append(userInfo.thirdUserName);
    }
    
    private void sendLoginRequest(String params){
        // Uses the instanceId inherited from AuthClientTask; the bind request below uses the same
        // id with different function and protocol numbers.
        MiddlewareProxy.request(2054, 1001, instanceId, params);
    }

    private void sendBindRequest(String bindParam)
    {
        MiddlewareProxy.request(2025, 1025, instanceId, bindParam);
    }

    @Override
    public boolean onError(int errorCode, String info)
    {
        // Zeroing the throttle lets the user retry immediately after a failure. The listener
        // receives loginType, so it can tell a login error from a bind error.
        lastRequestTime = 0;
        AppLog.logInfo(getUserLicense(), "onAuthError: errorCode= " + errorCode + " errorMsg " + info);
        if (callback != null)
        {
            callback.onAuthError(loginType, errorCode, info);
        }
        return true;
    }

    /**
     * Stores loginType in shared preferences under sp_name_newlogin/sp_key_last_loginmode, so each
     * successful attempt overwrites the last mode.
     */
    private void saveLoginMode() {
        int value = loginType;
        SPUtils.saveIntSPValue(HexinApplication.getHxApplication(), "sp_name_newlogin", "sp_key_last_loginmode", value);
    }
    
    @Override
    public void onCancel()
    {
        super.onCancel();
        saveLoginMode();
        lastRequestTime = 0;
        String tag = "AM_LOGIN";
        AppLog.logInfo(tag, getUserLicense() + " onAuthSuccess ");
        // For a bind, copies the manager's user name onto the third-party info, saves that info
        // through ThirdLoginManager, and pushes it into the runtime data and the manager's third
        // user name. Here userinfo is the manager and userInfo is the field.
        if(loginType == 2){
            UserInfoManager2 userinfo = MiddlewareProxy.getUserInfo();
            if(userinfo != null && userInfo != null){
                userInfo.hexinUserName = userinfo.getUserName();
            }
            ThirdLoginManager.getInstance().saveThirdUserInfo(userInfo);
            RuntimeDataManager datamanager = MiddlewareProxy.getmRuntimeDataManager();
            if(datamanager != null){
                datamanager.setDataState(userInfo);
                if(userinfo != null){
                    userinfo.setThirdUserName(userInfo.thirdUserName);
                }
            }
        }
        // A type-1 password login remembers the user name and clears any third-party state; a
        // type-4 login does neither.
        if(loginType == 1){
            HexinUtils.saveTHSLastUserName(userName, HexinApplication.getHxApplication(),loginType);
            RuntimeDataManager datamanager = MiddlewareProxy.getmRuntimeDataManager();
            if (datamanager != null) {
                datamanager.setDataState((ThirdUserInfo) null);
                UserInfoManager2 userinfo = MiddlewareProxy.getUserInfo();
                if (userinfo != null) {
                    userinfo.setThirdUserName(null);
                }
            }
        }
        if (callback != null)
        {
            // The success callback is posted to the UI thread, while LoginEventHelper below is
            // called on the current thread without waiting for it.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A page removed before this runs has cleared the callback: no listener is told.
                    if (callback != null) {
                        callback.onAuthSuccess();
                    }
                }
            });
        }
        LoginEventHelper.onLoginSuccess(userName);
    }

    @Override
    public String getUserLicense()
    {
        return "LoginAuthNetWorkClientTask";
    }

    @Override
    public boolean isMultiable()
    {
        return false;
    }
    
    @Override
    public void onResult(int pageId)
    {
        String tag = "AM_LOGIN";
        AppLog.logInfo(tag, getUserLicense() + " AuthGotoPageForNet requestType=" + loginType
                + ",pageId=" + pageId);
        // Only page 2201 acts: unless binding, the user name is saved when rememberUser is false,
        // and then page 2201 is requested in the background. Page 2204 and all other pages do
        // nothing.
        switch (pageId)
        {
        case 2204:
            break;
        case 2201:
            if(loginType != 2){
                if(!rememberUser){
                    HexinUtils.saveTHSLastUserName(userName, HexinApplication.getHxApplication(),loginType);
                }
            }
            MiddlewareProxy.requestInBackGround(2201, -1, -1, 1, "", false);
            break;
        default:
            break;
        }
    }
    
    /**
     * 实现UserStateListener接口
     * 
     * @param oldUser
     * @param newUser
     */
    @Override
    public void onNameChanged(String oldUser, String newUser)
    {
        String tag = "AM_LOGIN";
        AppLog.logInfo(tag, getUserLicense() + " onNameChanged oldUser=" + oldUser
                + ",newUser=" + newUser);
        // The finished flag is cleared on every name change. It is set back to true, with the
        // self-code list loaded as column keys, only when both names are non-null and different,
        // the old name lacks the "mt_" prefix, and the user is a third-party user. Example: "a" to
        // "b" for a third-party user sets it; "mt_a" to "b" leaves it false.
        RuntimeDataManager datamanager = MiddlewareProxy.getmRuntimeDataManager();
        if (datamanager != null)
        {
            datamanager.setFinished(false);
            if (oldUser != null && newUser != null && !oldUser.startsWith("mt_")
                    && !oldUser.equals(newUser) && MiddlewareProxy.isThirdUser())
            {
                String[] codes = MiddlewareProxy.getSelfCodeList();
                datamanager.setFinished(true);
                datamanager.setColumnKeys(codes);
            }
        }
    }

    @Override
    public void onSidChanged(String oldSid, String newSid)
    {
    }

    /**
     * Must be called before request() to affect how the user name is encoded, and before onResult
     * to affect whether the name is saved.
     */
    public void setRememberUser(boolean rememberUser) {
        this.rememberUser = rememberUser;
    }
    
    /**
     * Only drops the listener, so later errors and pending UI posts notify no one. The user-state
     * registration is separate and still needs unregisterUserListener.
     */
    public void clearCallback(){
        callback = null;
    }
}
