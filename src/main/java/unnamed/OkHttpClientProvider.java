/*
 * Builds the client the first time it is asked for, then returns that same instance to every later
 * caller.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of the ELK record upload.
 */
public class OkHttpClientProvider {
    private static OkHttpClient client;

    /**
     * synchronized stops two threads from each building a client. The connect, read and write
     * timeouts are each ten seconds.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
