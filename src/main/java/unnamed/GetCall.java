package unnamed;

import java.util.Map;

import okhttp3.Request;

/**
 * A GET of the shared client; the parameters are already in the address (GetRequest).
 */
public class GetCall extends HttpCall {

    public GetCall(String url, Object tag, Map<String, String> params, String mediaType,
                   String cacheKey, RequestHeaders extraHeaders) {
        super(url, tag, params, mediaType, cacheKey, extraHeaders);
    }

    @Override
    protected Request.Builder newRequest() {
        return new Request.Builder().url(url).get();
    }
}
