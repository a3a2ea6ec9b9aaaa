/*
 * Lazily builds one process-wide holder around an OkHttpClient and hands out GET and POST request
 * builders. With no client supplied it assembles one with its own DNS resolver, an in-memory
 * cookie jar, a disk cache, 6-second timeouts and a network interceptor; otherwise it wraps the
 * given client. A small locked stack lets callers park alternate clients and take them back later,
 * apart from the main client returned by getClient.
 */
package unnamed;

import okhttp3.Dns;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
    private Stack<OkHttpClient> clientStack = new Stack<>();
    private OkHttpClient client;
    private PersistentCookieJar cookieJar;
    private Cache cache;
    private static final byte[] lock = new byte[0];
    private static volatile HttpClientHolder instance = null;
    /**
     * Resolves through InetAddress.getAllByName and turns a null host, NullPointerException or
     * IllegalArgumentException into UnknownHostException, which then propagates unchecked past the
     * override's signature.
     */
    private Dns dns = new Dns() {
        @Override
        public List<InetAddress> lookup(String host) {
            try {
                if (host == null) {
                    throw new UnknownHostException("hostname == null");
                }
                try {
                    return Arrays.asList(InetAddress.getAllByName(host));
                } catch (NullPointerException e) {
                    UnknownHostException unknownHost = new UnknownHostException("Broken system behaviour for dns lookup of " + host);
                    unknownHost.initCause(e);
                    throw unknownHost;
                } catch (IllegalArgumentException e) {
                    throw new UnknownHostException(e.getMessage());
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    /**
     * Building a default client reads AppContext.getApplication(), so setApplication must run
     * before the first getInstance() without a client, or the cache path lookup throws
     * NullPointerException.
     */
    private HttpClientHolder(OkHttpClient httpClient) {
        if (httpClient == null) {
            if (cookieJar == null) {
                cookieJar = new PersistentCookieJar(new MemoryCookieStore());
            }
            if (cache == null) {
                String dir = AppContext.getApplication().getCacheDir().getAbsolutePath() +
                        File.separator + "okhttpcache";
                // 5 * 1024 * 1024 = 5,242,880 bytes of cache in the okhttpcache folder under the
                // app cache directory.
                cache = new Cache(new File(dir), 5 * 1024 * 1024);
            }

            client = new OkHttpClient.Builder()
                    .dns(dns)
                    .cookieJar(cookieJar)
                    .cache(cache)
                    .readTimeout(6000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(6000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                    .addNetworkInterceptor(new DefaultInterceptor())
                    .build();
        } else {
            client = httpClient;
        }
    }

    /**
     * Double-checked locking on the volatile field creates the holder once; only the client passed
     * on that first call is used, and later arguments are ignored.
     */
    public static HttpClientHolder getInstance(OkHttpClient client) {
        if (instance == null) {
           synchronized (HttpClientHolder.class) {
               if (instance == null) {
                   instance = new HttpClientHolder(client);
               }
           }
        }
        return instance;
    }

    public static HttpClientHolder getInstance() {
        return getInstance(null);
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Keeps at most three clients: when three are stacked, all but the top two are dropped before
     * pushing, so [A,B,C] plus D gives [B,C,D]. A client already stacked, or the main client, is
     * not pushed again.
     */
    public void pushClient(OkHttpClient httpClient) {
        synchronized (lock) {
            if (clientStack.size() > 2) {
                OkHttpClient headOne = clientStack.pop();
                OkHttpClient headTwo = clientStack.pop();
                clientStack.clear();
                clientStack.push(headTwo);
                clientStack.push(headOne);
            }
            if (!clientStack.contains(httpClient) && httpClient != client) {
                clientStack.push(httpClient);
            }
        }
    }

    public int stackSize() {
        return clientStack.size();
    }

    /**
     * Returns the most recently pushed client, or null when the stack is empty.
     */
    public OkHttpClient popClient() {
        synchronized (lock) {
            if (clientStack.size() > 0) {
                return clientStack.pop();
            }
            return null;
        }
    }

    public static GetRequest getRequestBuilder() {
        return new GetRequest();
    }

    public static PostRequest postRequestBuilder() {
        return new PostRequest();
    }
}
