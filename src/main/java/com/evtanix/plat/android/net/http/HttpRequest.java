package com.evtanix.plat.android.net.http;

import java.net.URI;
import java.util.HashMap;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * A request for HttpRequestProcessor: its URI (protocol from the URI's scheme), method (0 GET,
 * 1 POST), headers, form parameters and the body of a POST (entityType 0 the parameters as a
 * form, 1 rawData, 2 the multipart parts).
 */
public class HttpRequest {
    public final String requri;
    public final String protocol;
    public int method;
    public int entityType;
    public boolean isGzip;
    public String rawData;
    public final HashMap<String, String> headers = new HashMap<>();
    public final HashMap<String, String> params = new HashMap<>();
    public final HashMap<String, ContentBody> multiParts = new HashMap<>();

    public HttpRequest(String requri) {
        this.requri = requri;
        String scheme = URI.create(requri).getScheme();
        this.protocol = scheme == null ? "" : scheme;
    }

    public URI getURI() {
        return URI.create(requri);
    }
}
