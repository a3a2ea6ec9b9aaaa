package com.evtanix.imsdk.http;

/** Result of one HTTP request, told on the request's own thread. */
public interface OnHttpListener {

    void success(byte[] data, String responseMimeType, String responseCharset);

    void error(HttpError error);
}
