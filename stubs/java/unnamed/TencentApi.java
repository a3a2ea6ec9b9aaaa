package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK (share to QQ and QZone, QQ login), which no registry serves: it
 * keeps the session (uid, access token, expiry) the app stores and restores, and answers every
 * share or login with an error, as when QQ cannot be reached.
 */
public class TencentApi {

    /** The error code of a request QQ could not take. */
    public static final int ERROR_UNAVAILABLE = -1;

    private final String appId;

    private String uid;

    private String accessToken;

    /** Seconds the access token stays valid, counted from when it was set. */
    private long expiresIn;

    private long tokenSetAt;

    private TencentApi(String appId) {
        this.appId = appId;
    }

    public static TencentApi createInstance(String appId, Context context) {
        return new TencentApi(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, TencentUiListener listener) {
        unavailable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, TencentUiListener listener) {
        unavailable(listener);
    }

    public void login(Activity activity, String scope, TencentUiListener listener) {
        unavailable(listener);
    }

    public void logout(Context context) {
        uid = null;
        accessToken = null;
        expiresIn = 0;
    }

    /** A session holds a uid and an access token that has not expired. */
    public boolean isSessionValid() {
        return uid != null && accessToken != null
                && System.currentTimeMillis() < tokenSetAt + expiresIn * 1000L;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresIn = seconds;
        tokenSetAt = System.currentTimeMillis();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The session as a token: the uid as openid, the access token and when it expires. */
    public QqAuthToken getToken() {
        return new QqAuthToken(uid, accessToken, tokenSetAt + expiresIn * 1000L);
    }

    /** The seconds the access token has left. */
    public long getExpiresIn() {
        long left = expiresIn - (System.currentTimeMillis() - tokenSetAt) / 1000L;
        return Math.max(left, 0);
    }

    private void unavailable(TencentUiListener listener) {
        if (listener != null) {
            listener.onError(new QqUiError(ERROR_UNAVAILABLE, "QQ is not available", "app id " + appId));
        }
    }
}
