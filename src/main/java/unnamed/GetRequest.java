/*
 * Builds GET calls by folding the parameter map into the URL's query string before handing the
 * inherited settings to GetCall; execute runs the call at once, while newCall returns it unrun.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public class GetRequest extends RequestBuilder<GetRequest> {

    public HttpResult execute(RequestHeaders extraHeaders) {
        String requestUrl = url;
        if (params != null) {
            requestUrl = appendQueryParams(url, params);
        }
        return new GetCall(requestUrl, tag, params, mediaType, cacheKey, extraHeaders).execute();
    }

    String appendQueryParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        String result = url;
        Uri uri = Uri.parse(result);
        Uri.Builder builder = uri.buildUpon();
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }
        result = builder.build().toString();
        return result;
    }

    @Override
    protected HttpCall newCall(RequestHeaders extraHeaders) {
        return new GetCall(appendQueryParams(url, params), tag, params, mediaType, cacheKey, extraHeaders);
    }
}
