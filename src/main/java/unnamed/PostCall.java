package unnamed;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST of the shared client. Its body is the text content in the media type (JSON when none is
 * named), else the given body, else the parameters as a form.
 */
public class PostCall extends HttpCall {

    private final String content;
    private final RequestBody body;

    public PostCall(String url, Object tag, Map<String, String> params, String mediaType,
                    String content, RequestBody body, String cacheKey, RequestHeaders extraHeaders) {
        super(url, tag, params, mediaType, cacheKey, extraHeaders);
        this.content = content;
        this.body = body;
    }

    @Override
    protected Request.Builder newRequest() {
        RequestBody requestBody = body;
        if (content != null) {
            String type = mediaType != null ? mediaType : "application/json; charset=utf-8";
            requestBody = RequestBody.create(MediaType.parse(type), content);
        } else if (requestBody == null) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            requestBody = form.build();
        }
        return new Request.Builder().url(url).post(requestBody);
    }
}
