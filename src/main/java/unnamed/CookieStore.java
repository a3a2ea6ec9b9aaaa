/*
 * Abstracts per-URL cookie storage: PersistentCookieJar saves after responses and loads before
 * requests.
 */
package unnamed;

import okhttp3.HttpUrl;
import okhttp3.Cookie;
import java.util.List;

public interface CookieStore {
    void saveCookies(HttpUrl url, List<Cookie> cookies);
    List<Cookie> loadCookies(HttpUrl url);
}
