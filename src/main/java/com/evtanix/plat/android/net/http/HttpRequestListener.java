package com.evtanix.plat.android.net.http;

/**
 * What HttpRequestProcessor reports for a request, named by its URI: the body of a 200 answer
 * with its charset, an error, or a timeout.
 */
public interface HttpRequestListener {
    void onSuccess(byte[] data, String requri, String charset);

    void onError(String message, String requri);

    void onTimeout(String message, String requri);
}
