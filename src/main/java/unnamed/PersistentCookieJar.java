/*
 * Adapts a CookieStore to OkHttp's CookieJar: OkHttp hands response cookies to saveFromResponse
 * and asks loadForRequest before sending, and both forward to the store under the jar's lock.
 */
package unnamed;

import okhttp3.HttpUrl;
import okhttp3.CookieJar;
import okhttp3.Cookie;
import java.util.List;

public class PersistentCookieJar implements CookieJar {

    private CookieStore cookieStore;

    public PersistentCookieJar(CookieStore cookieStore) {
        if (cookieStore != null) {
            this.cookieStore = cookieStore;
        } else {
            throw new IllegalArgumentException("cookieStore can not be null!");
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookies(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.loadCookies(url);
    }
}
