/*
 * Stores and restores OAuth credentials in the shared-preferences file named by type, under the
 * keys uid, access_token and expires_in. The Weibo path saves the token's own expiry value. The
 * Tencent path saves an absolute expiry in milliseconds and converts it back to remaining seconds
 * when loading. clearToken wipes the whole preferences file for that type.
 */
package unnamed;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 授权信息保存
 */
public class TokenStorage {

    public static void saveWeiboToken(Context context, Oauth2AccessToken token, String type) {
        // With a null context or token nothing is written.
        if (context == null || token == null) {
            return;
        }
        SharedPrefs.putString(type, "uid", token.getUid());
        SharedPrefs.putString(type, "access_token", token.getToken());
        SharedPrefs.putLong(type, "expires_in", token.getExpiresTime());
    }

    public static void saveToken(Context context, TencentApi tencent, String type) {
        if (context == null || tencent == null) {
            return;
        }
        SharedPrefs.putString(type, "uid", tencent.getUid());
        SharedPrefs.putString(type, "access_token", tencent.getAccessToken());
        // expiresIn is in seconds and becomes an absolute time in milliseconds; for example, 7200
        // is stored as the current time plus 7,200,000.
        SharedPrefs.putLong(type, "expires_in", System.currentTimeMillis() + tencent.getExpiresIn() * 1000L);
    }

    public static TencentApi loadToken(Context context, TencentApi tencentApi, String type) {
        if (tencentApi == null) {
            return null;
        }
        long b = SharedPrefs.getLong(context, type, "expires_in", -1l);
        String uid = SharedPrefs.getString(type, "uid", null);
        String accessToken = SharedPrefs.getString(type, "access_token", null);
        // Remaining milliseconds are divided by 1000 with truncation toward zero. A missing expiry
        // (-1) goes negative and returns null, but an expiry passed by less than one second gives
        // 0 and still loads.
        long diff = (b - System.currentTimeMillis()) / 1000;
        if (diff < 0 || uid == null || accessToken == null) {
            return null;
        }
        // The access token is restored with the remaining lifetime in seconds as a string, which
        // is how saveToken's expiresIn is measured.
        tencentApi.setAccessToken(accessToken, String.valueOf(diff));
        tencentApi.setUid(uid);
        return tencentApi;
    }

    public static Oauth2AccessToken loadWeiboToken(Context context, String type) {
        // Never returns null; with nothing saved, the uid and token are empty strings and the
        // expiry is 0, so callers must check the token's validity themselves.
        Oauth2AccessToken oauth2AccessToken = new Oauth2AccessToken();
        oauth2AccessToken.setUid(SharedPrefs.getString(type, "uid", ""));
        oauth2AccessToken.setToken(SharedPrefs.getString(type, "access_token", ""));
        oauth2AccessToken.setExpiresTime(SharedPrefs.getLong(context, type, "expires_in", 0l));
        return oauth2AccessToken;
    }

    /**
     * 清空授权信息
     */
    public static void clearToken(Context context, String type) {
        if (context == null) {
            return;
        }
        // Clears every key in the preferences file named by type, not just the three token keys.
        SharedPrefs.clear(type);
    }

}
