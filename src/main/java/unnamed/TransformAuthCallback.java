/*
 * Adapts login outcomes for the caller. Each event first tells the completion listener, if one is
 * set, that the login is over, and is then logged and passed on when a callback exists. On
 * success, the AuthUserInfo becomes ThirdAuthParams for types 1–3 or an AuthChannel for types
 * 11–13 before delivery.
 */
package unnamed;

import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

/**
 * 将第三方登录得到的AuthUserInfo转换为对外的认证结果后回调
 */
public class TransformAuthCallback implements AuthCallback<AuthUserInfo> {

    /**
     * Raw type, so the converted result is not checked against the caller's type parameter at
     * compile time.
     */
    private AuthCallback callback;
    private AuthCompletionListener completionListener;

    public <T extends AuthResult2> TransformAuthCallback(AuthCallback<T> callback) {
        this.callback = callback;
    }

    public void setCompletionListener(AuthCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onSuccess(int authType, AuthUserInfo userData) {
        // Runs before the result is built, so the intermediate activity is asked to close even if
        // conversion fails.
        notifyCompletion();

        AuthLogger.debug("TransformAuthCallback.onThirdAuthSuccess(): authType={}", authType);
        if (callback != null) {
            try {
                final AuthResult2 result = transformResult(authType, userData);
                callback.onSuccess(authType, result);
            } catch (Exception e) {
                callback.onFailed(authType, 0, "授权失败");
                AuthLogger.error("TransformAuthCallback.onThirdAuthSuccess() error! authType={}", authType, e);
            }
        }
    }

    @Override
    public void onFailed(int authType, int errCode, String errorMsg) {
        notifyCompletion();

        AuthLogger.debug("TransformAuthCallback.onThirdAuthSuccess(): authType={}, errorCode={}, message={}", authType, errCode, errorMsg);
        if (callback != null) {
            callback.onFailed(authType, errCode, errorMsg);
        }
    }

    @Override
    public void onCancel(int authType) {
        notifyCompletion();

        AuthLogger.debug("TransformAuthCallback.onUserCancel(): authType={}", authType);
        if (callback != null) {
            callback.onCancel(authType);
        }
    }

    private void notifyCompletion() {
        // Read once into a local so the null check and the call see the same listener.
        final AuthCompletionListener listener = completionListener;
        if (listener != null) {
            listener.finishAuthActivity();
        }
    }

    // 1: 微博, 2: QQ, 3: 微信, 11: 移动, 12: 联通, 13: 电信
    private AuthResult2 transformResult(int authType, AuthUserInfo userData) {
        if (authType == 1 ||
                authType == 2 ||
                authType == 3) {
            ThirdAuthParams.Builder builder = new ThirdAuthParams.Builder(authType, userData.thirdUid, userData.userName);
            return builder.setGender(userData.gender).setUnionId(userData.getUnionId()).setLocation(userData.location).build();
        } else if (authType == 11) {
            // Type 11 and types 12/13 differ only in the fixed version string passed to
            // AuthChannel.
            return new AuthChannel(authType, userData.appId, userData.checkKey, userData.accessToken, "2.0");
        } else if (authType == 13 || authType == 12) {
            return new AuthChannel(authType, userData.appId, userData.checkKey, userData.accessToken, "4.1.0");
        } else {
            throw new IllegalArgumentException("authType is illegal with: " + authType);
        }
    }
}
