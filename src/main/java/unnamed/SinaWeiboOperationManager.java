/*
 * Fetches a Sina Weibo user's profile for an OAuth2 token and hands the result to a
 * ThirdSdkCallback as a ThirdUserInfo. getThirdUserInfo starts the UsersAPI request with a
 * SinaRequestListener of type 2. That listener's onComplete parses the reply, checks the user id
 * against the token's uid and passes the user to parseUserInfo, which reports key 915. A type 1
 * listener passes the raw reply with key 911, and any Weibo exception reports 916 with its
 * message.
 */
package unnamed;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

/**
 * 新浪微博操作类 主要是获取token用户信息
 *
 */
public class SinaWeiboOperationManager {
    
    /**
     * Each callback carries an integer key that tells the caller which request and outcome it
     * reports.
     */
    public interface ThirdSdkCallback {
        
        /**
         * 第三方某个请求请求成功
         * @param requestKey
         * @param result
         */
        void onThirdSDKRequestSuccess(final int requestKey, final Object result);
        
        /**
         * 第三方某个请求请求取消
         * @param requestKey
         */
        void onThirdSDKRequestCancel(final int requestKey);
        
        /**
         * 第三方某个请求请求出错
         * @param requestKey
         * @param errorDetail
         */
        void onThirdSDKRequestFail(final int requestKey, final String errorDetail);
    }
    
    public SinaWeiboOperationManager() {
    }
    
    /**
     * 获取第三方用户信息
     * @param token
     * @param callback
     */
    public void getThirdUserInfo(final Oauth2AccessToken token, final ThirdSdkCallback callback) {
        AppLog.log("AM_LOGIN", "SinaWeiboOperationManager getHXThirdUserInfo");
        // A null or expired token makes this return without any callback.
        if(token != null && token.isSessionValid()) {
            UsersAPI mUsersAPI = new UsersAPI(token);
            RequestListener listener = new SinaRequestListener(callback,2, token);
            // The uid string is parsed as a long, so a non-numeric uid throws
            // NumberFormatException here.
            mUsersAPI.show(Long.valueOf(token.getUid()), listener);
        }
    }
    
    /**
     * 解析新浪用户信息
     * @param user
     * @param callback
     */
    private void parseUserInfo(User user, ThirdSdkCallback callback, Oauth2AccessToken token) {
        AppLog.log("AM_LOGIN", "SinaWeiboOperationManager parseAndReturnThirdUserInfo");
        // All three arguments must be non-null; otherwise no callback is made.
        if(user != null && callback != null && token != null) {
            ThirdUserInfo thirdUserInfo = new ThirdUserInfo();
            thirdUserInfo.token = token.getToken();
            thirdUserInfo.expires = token.getExpiresTime();
            thirdUserInfo.gender = user.gender;
            thirdUserInfo.location = user.location;
            thirdUserInfo.profileUrl = user.profile_image_url;
            thirdUserInfo.userId = user.id;
            thirdUserInfo.userName = user.screen_name;
            // Type 1 marks Sina; TencentOperationManager uses 2 for QQ.
            thirdUserInfo.type = 1;
            callback.onThirdSDKRequestSuccess(915, thirdUserInfo);
        }
    }
    
    public class SinaRequestListener implements RequestListener {
        ThirdSdkCallback listener;
        int loginType;
        Oauth2AccessToken token;
        public SinaRequestListener(final ThirdSdkCallback callback, final int type, final Oauth2AccessToken token) {
            listener = callback;
            loginType = type;
            this.token = token;
        }
        
        @Override
        public void onComplete(String arg0) {
            AppLog.log("AM_LOGIN", "SinaWeiboOperationManager onComplete arg0="+arg0);
            if(listener != null) {
                if(loginType == 2) {//新浪回调里面返回用户信息的
                    User user = User.parse(arg0);
                    // A reply for a user other than the token's uid is dropped without any
                    // callback.
                    if(user != null && user.id.equals(token.getUid())) {
                        parseUserInfo(user, listener, token);
                    }
                } else if(loginType == 1){

                    // Type 1 forwards the unparsed response string.
                    listener.onThirdSDKRequestSuccess(911, arg0);
                }
            }
            
        }
        
        @Override
        public void onWeiboException(WeiboException arg0) {
            AppLog.log("AM_LOGIN", "SinaWeiboOperationManager onWeiboException");
            if(listener != null) {

                listener.onThirdSDKRequestFail(916, arg0.getMessage());
            }
        }
        
    }
}
