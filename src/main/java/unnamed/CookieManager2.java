package unnamed;

import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * The login cookies: set by the cookie URL that CookieUpdateWebView loads (so they live in the
 * WebView's cookie store) and sent by HttpTools on its own requests.
 */
public class CookieManager2 {

    /** The cookie URL last loaded; its cookies are the ones returned. */
    private static String cookieUrl;

    /**
     * Records url as the cookie URL. When valid, the cookies stored for it are kept and written
     * to disk; otherwise they are dropped until the URL is loaded again.
     */
    public static void updateCookie(boolean valid, String url) {
        if (!TextUtils.isEmpty(url)) {
            cookieUrl = url;
        }
        try {
            CookieManager manager = CookieManager.getInstance();
            if (!valid) {
                manager.removeAllCookies(null);
            }
            manager.flush();
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * The cookie header for the cookie URL; null before any cookie URL was loaded.
     */
    public static String getCookie() {
        if (TextUtils.isEmpty(cookieUrl)) {
            return null;
        }
        try {
            return CookieManager.getInstance().getCookie(cookieUrl);
        } catch (Exception e) {
            AppLog.logThrowable(e);
            return null;
        }
    }

    /**
     * The value of the "nickname" cookie, or null.
     */
    public static String getNickname() {
        String cookies = getCookie();
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        for (String item : cookies.split(";")) {
            int eq = item.indexOf('=');
            if (eq > 0 && "nickname".equals(item.substring(0, eq).trim())) {
                return item.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
