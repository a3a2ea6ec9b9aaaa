/*
 * Builds and runs one request of the shared OkHttp client. The subclass's newRequest sets the
 * method and address, and newCall adds the tag and extra headers and picks the client. Then
 * execute runs the call on the calling thread, or enqueue hands it to OkHttp's dispatcher.
 * Time-outs given through setTimeouts must be set before execute or enqueue, since newCall reads
 * them each time it builds a call.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One call of the shared OkHttp client (HttpClientHolder), built by GetCall or PostCall. The
 * extra headers are added to the request; time-outs above 0 replace the client's.
 */
public abstract class HttpCall {

    protected final String url;
    protected final Object tag;
    protected final Map<String, String> params;
    protected final String mediaType;
    protected final String cacheKey;
    protected final RequestHeaders extraHeaders;
    /**
     * In milliseconds; 0, the default, keeps the shared client's value.
     */
    private long connectTimeout;
    private long readTimeout;

    protected HttpCall(String url, Object tag, Map<String, String> params, String mediaType,
                       String cacheKey, RequestHeaders extraHeaders) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.mediaType = mediaType;
        this.cacheKey = cacheKey;
        this.extraHeaders = extraHeaders;
    }

    protected abstract Request.Builder newRequest();

    void setTimeouts(long connectTimeout, long readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    private Call newCall() {
        Request.Builder builder = newRequest();
        if (tag != null) {
            builder.tag(tag);
        }
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        OkHttpClient client = HttpClientHolder.getInstance().getClient();
        // newBuilder shares the client's connection pool and dispatcher, so a call with its own
        // time-outs builds a derived client and leaves the shared one as it is. For example,
        // connectTimeout 5000 with readTimeout 0 replaces only the connect time-out.
        if (connectTimeout > 0 || readTimeout > 0) {
            OkHttpClient.Builder copy = client.newBuilder();
            if (connectTimeout > 0) {
                copy.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (readTimeout > 0) {
                copy.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            client = copy.build();
        }
        return client.newCall(builder.build());
    }

    /**
     * A failed connection gives a result with code -1 and no content.
     */
    public HttpResult execute() {
        // try-with-resources closes the response, which releases the connection even when reading
        // the body throws.
        try (Response response = newCall().execute()) {
            return new HttpResult(response.code(), response.body() != null ? response.body().string() : null);
        } catch (IOException e) {
            AppLog.logThrowable(e);
            return new HttpResult(-1, null);
        }
    }

    public void enqueue(Callback callback) {
        newCall().enqueue(callback);
    }
}
