package com.evtanix.bull.module;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The HTTP client shared with plugins (service 3 of the bundle manager).
 */
public class BigDataHttpClient {
    private static final BigDataHttpClient INSTANCE = new BigDataHttpClient();
    private AsyncHttpClient client;

    public static BigDataHttpClient getInstance() {
        return INSTANCE;
    }

    public synchronized AsyncHttpClient getAsyncHttpClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }
}
