/*
 * Runs QQ authorization and fetches the signed-in QQ user's profile through TencentApi, reporting
 * through the same ThirdSdkCallback interface used for Weibo. startQQAuth keeps its TencentApi in
 * a field because a successful login, handled by a type 4 TencentAuthListener, saves that
 * instance's token under tencent_third_login_token. getThirdUserInfo later reloads that saved
 * token and, when it is still valid, requests the profile with a type 3 listener. That listener
 * parses the JSON reply into a ThirdUserInfo and stores it. Keys 900 to 902 report login success,
 * failure and cancel; 903 to 905 do the same for the profile.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONObject;

/**
 * QQ操作类 主要是授权登录，获取授权信息
 *
 */
public class TencentOperationManager{
    
    /**
     * Set by startQQAuth and read by a type 4 listener when login completes, so a login result has
     * to follow that call.
     */
    private TencentApi mTencentApi;
    
    /**
     * QQ是否安装
     * @param context
     * @return
     */
    public static boolean isQqInstalled(final Context context) {
        // Only the QQ package is checked here, while QqShareManager also accepts TIM.
        if (HexinUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
			return true;
		}
        return false;
    }
 
    /**
     * 开始QQ授权
     * @param activity
     * @param callback
     */
    public void startQQAuth(final Activity activity, final SinaWeiboOperationManager.ThirdSdkCallback callback,boolean force) {
        AppLog.log("AM_LOGIN", "TencentOperationManager startQQAuth");
        mTencentApi = TencentApi.createInstance("YOUR_QQ_APP_ID", activity);
        // With force set, a still-valid session is logged out before login starts.
        if (force&&mTencentApi.isSessionValid()) {
        	mTencentApi.logout(activity);
		}
        TencentAuthListener tencentListener = new TencentAuthListener(callback, 4,null);
        // Requests the all scope; the result arrives on the listener.
        mTencentApi.login(activity, "all", tencentListener);
    }
    
    /**
     * QQ退出操作，清除token等
     * @param activity
     */
    public void logoutQQAuth(final Activity activity) {
        AppLog.log("AM_LOGIN", "TencentOperationManager logoutQQAuth");
        // Logs out through a new instance; the token saved under tencent_third_login_token is not
        // cleared here.
        TencentApi mTencent = TencentApi.createInstance("YOUR_QQ_APP_ID", activity);
        mTencent.logout(activity);
    }

    /**
     * 获取qq第三方用户信息
     * @param activity
     * @param callback
     */
    public void getThirdUserInfo(final Activity activity, final SinaWeiboOperationManager.ThirdSdkCallback callback) {
        AppLog.log("AM_LOGIN", "TencentOperationManager getHXThirdUserInfo");
        TencentApi tencentApi = TencentApi.createInstance("YOUR_QQ_APP_ID", activity);
        // 读取本地保存的token值
        TokenStorage.loadToken(activity, tencentApi, "tencent_third_login_token");
        // An invalid saved token shows the invalid-token toast and clears the stored copy, and no
        // callback is made.
        if(tencentApi == null || !tencentApi.isSessionValid()) {
            ToastUtils.showWithContextDurationGravity(activity, activity.getResources()
                    .getString(R.string.third_qq_invalid_tips), 2000,
                    1);
            TokenStorage.clearToken(activity, "tencent_third_login_token");
            return;
        }
        QqUserInfoRequest requestUserInfo =  new QqUserInfoRequest(activity, tencentApi.getToken());
        // The token is passed to the listener so parseTencentUserInfo can take the access token,
        // the expiry and the openid from it.
        TencentAuthListener listener = new TencentAuthListener(callback, 3,tencentApi.getToken());
        requestUserInfo.getUserInfo(listener);
    }
    
    
    /**
     * 解析qq用户信息
     * @param object
     * @param token
     */
    private ThirdUserInfo parseTencentUserInfo(final Object object, final QqAuthToken token) {
        AppLog.log("AM_LOGIN", "TencentOperationManager parseTencentUserInfo");
        ThirdUserInfo thirdUserInfo = new ThirdUserInfo();
        // The reply must be a JSONObject or the cast throws; missing fields become empty strings
        // through optString.
        JSONObject json_response = (JSONObject) object;
        thirdUserInfo.userName = json_response.optString("nickname");//昵称
        thirdUserInfo.token = token.getAccessToken();//token
        thirdUserInfo.expires = token.getExpireTime();//过期
        thirdUserInfo.gender = json_response.optString("gender");//性别
        thirdUserInfo.profileUrl = json_response.optString("figureurl_qq_2");//头像
        thirdUserInfo.userId = token.getOpenId();//openid
        thirdUserInfo.type = 2;//平台
        return thirdUserInfo;
    }
    
    public class TencentAuthListener implements TencentUiListener {
        SinaWeiboOperationManager.ThirdSdkCallback listener;
        int loginType;
        QqAuthToken token;
        public TencentAuthListener(final SinaWeiboOperationManager.ThirdSdkCallback callback, final int type , final QqAuthToken token) {
            listener = callback;
            loginType = type;
            this.token = token;
        }
        
        @Override
        public void onComplete(Object arg0) {
            AppLog.log("AM_LOGIN", "TencentOperationManager onComplete="+arg0.toString());
            if(listener != null) {
                if(loginType == 4) {//QQ授权登录
                    // Saves the token held by mTencentApi, using the application context because
                    // the listener holds no activity.
                    TokenStorage.saveToken(HexinApplication.getHxApplication(), mTencentApi, "tencent_third_login_token");
                    listener.onThirdSDKRequestSuccess(900, arg0);
                }else if(loginType == 3) {//获取QQ个人信息
                    ThirdUserInfo thirdUserInfo = parseTencentUserInfo(arg0, token);
                    // The profile is stored in ThirdLoginManager before the caller is told.
                    ThirdLoginManager.getInstance().saveThirdUserInfo(thirdUserInfo);
                    listener.onThirdSDKRequestSuccess(903, thirdUserInfo);
                }
            }
            
        }

        @Override
        public void onError(QqUiError arg0) {
            AppLog.log("AM_LOGIN", "TencentOperationManager onError");
            // Listener types other than 4 and 3 are ignored here, as they are in onComplete and
            // onCancel.
            if(listener != null) {
                if(loginType == 4) {//QQ授权登录
                    listener.onThirdSDKRequestFail(901, arg0.errorMessage);
                }else if(loginType == 3) {//获取QQ个人信息
                    listener.onThirdSDKRequestFail(904, arg0.errorMessage);
                }
            }
            
        }


        @Override
        public void onCancel() {
            AppLog.log("AM_LOGIN", "TencentOperationManager onCancel");
            if(listener != null) {
                if(loginType == 4) {//QQ授权登录
                    listener.onThirdSDKRequestCancel(902);
                }else if(loginType == 3) {//获取QQ个人信息
                    listener.onThirdSDKRequestCancel(905);
                }
            }
            
        }

    
}
    
}
