package unnamed;

import java.util.Map;

import okhttp3.Callback;

/**
 * Common part of the shared client's GET and POST builders: address, query or form parameters,
 * tag, media type, cache key and time-outs. execute runs the call on the calling thread, enqueue
 * on OkHttp's dispatcher.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected String mediaType;
    protected String cacheKey;
    protected long connectTimeout;
    protected long readTimeout;

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T params(Map<String, String> params) {
        this.params = params;
        return self();
    }

    public T mediaType(String mediaType) {
        this.mediaType = mediaType;
        return self();
    }

    public T cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public T connectTimeout(long millis) {
        this.connectTimeout = millis;
        return self();
    }

    public T readTimeout(long millis) {
        this.readTimeout = millis;
        return self();
    }

    public abstract HttpResult execute(RequestHeaders extraHeaders);

    protected abstract HttpCall newCall(RequestHeaders extraHeaders);

    public void enqueue(Callback callback) {
        HttpCall call = newCall(null);
        call.setTimeouts(connectTimeout, readTimeout);
        call.enqueue(callback);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
