/*
 * Keeps cookies in memory, grouped by the request URL's host, ignoring path and the cookies' own
 * domain attributes; both methods are synchronized on the store.
 */
package unnamed;

import okhttp3.HttpUrl;
import okhttp3.Cookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryCookieStore implements CookieStore {
    private final Map<String, List<Cookie>> cookies;

    public MemoryCookieStore() {
        cookies = new HashMap<>();
    }

    @Override
    public synchronized void saveCookies(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> oldCookies = this.cookies.get(url.host());
        if (oldCookies == null) {
            oldCookies = new ArrayList<>();
            this.cookies.put(url.host(), oldCookies);
        }

        List<Cookie> shouldRemovedCookies = new ArrayList<>();
        for (Cookie c : cookies) {
            for (Cookie oldCookie : oldCookies) {
                if (c.name().equals(oldCookie.name())) {
                    shouldRemovedCookies.add(oldCookie);
                }
            }
        }
        oldCookies.removeAll(shouldRemovedCookies);
        oldCookies.addAll(cookies);
    }

    @Override
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> cookies = this.cookies.get(url.host());
        if (cookies == null) {
            cookies = new ArrayList<>();
            this.cookies.put(url.host(), cookies);
        }
        return cookies;
    }
}
