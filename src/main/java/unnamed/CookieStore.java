package unnamed;

import java.util.List;

public interface CookieStore {
    void saveCookies(HttpUrl url, List<Cookie> cookies);
    List<Cookie> loadCookies(HttpUrl url);
}
