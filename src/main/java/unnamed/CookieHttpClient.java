/*
 * Wraps an OkHttpClient whose cookie jar routes cookies through a CookieStore. Responses save
 * cookies into an in-memory map keyed by URL and into the store, while requests load cookies only
 * from the store. One timeout value, set at construction, governs the connect, read, write and
 * whole-call limits, and headers are logged with the cookie headers redacted.
 */
package unnamed;

import okhttp3.HttpUrl;
import okhttp3.CookieJar;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 *         http请求客户端，基于okhttp封装，自动保存cookie
 */
public class CookieHttpClient implements CookieStore2 {

    /**
     * cookie保存器
     */
    private CookieStore cookieStorage;
    /**
     * 缓存的cookie
     */
    private Map<String, List<Cookie>> cookies;
    /**
     * okhttp实例
     */
    private OkHttpClient client;
    /**
     * 超时时间（毫秒）
     */
    private long timeoutMs;

    public CookieHttpClient(CookieStore cookieStorage) {
        this(cookieStorage, 10000L);
    }

    public CookieHttpClient(CookieStore cookieStorage, long timeoutMs) {
        this(cookieStorage, timeoutMs, null);
    }

    /**
     * A null cookie map is replaced by a new HashMap, since the jar both locks on it and writes to
     * it. timeoutMs is assigned before createClient runs because the builder reads it.
     */
    public CookieHttpClient(CookieStore cookieStorage,
                            long timeoutMs, Map<String, List<Cookie>> cookies) {
        this.cookieStorage = cookieStorage;
        this.timeoutMs = timeoutMs;
        this.cookies = cookies;
        if (null == client) {
            client = createClient();
        }
        if (null == this.cookies) {
            this.cookies = new HashMap<>();
        }
    }

    private OkHttpClient createClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Without these calls cookie values would appear in the HEADERS-level log.
        logging.redactHeader("Cookie");
        logging.redactHeader("Set-Cookie");
        return new OkHttpClient.Builder()
                .addInterceptor(logging)
                .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieBridge())
                .build();
    }

    class CookieBridge implements CookieJar {
        private CookieBridge() {
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // 缓存cookie
            synchronized (CookieHttpClient.this.cookies) {
                // put replaces any earlier list stored for the same URL string; the map is also
                // the lock, so it must not be null.
                CookieHttpClient.this.cookies.put(url.toString(), cookies);
            }
            // 保存cookie
            CookieHttpClient.this.cookieStorage.saveCookies(url, cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = CookieHttpClient.this.cookieStorage.loadCookies(url);
            // OkHttp expects a list back, so a null from the store becomes an empty list and the
            // request goes out without cookies.
            return cookies == null ? new ArrayList<Cookie>() : cookies;
        }
    }
}
