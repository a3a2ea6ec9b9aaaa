/*
 * Adds login-progress events (start, token success, token failure) to the AuthUserInfo outcome
 * callback.
 */
package unnamed;

import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

/**
 * 第三方登录过程监听
 */
public interface ProcessAuthCallback extends AuthCallback<AuthUserInfo> {
    void onAuthStart2(int type);

    void onTokenSuccess(int type, StringPair authOpenParams);

    void onTokenFailed();
}
