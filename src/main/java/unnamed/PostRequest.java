/*
 * Builds POST calls from the inherited request settings plus a string body set through setContent;
 * execute runs the call at once, while newCall only builds it.
 */
package unnamed;

public class PostRequest extends RequestBuilder<PostRequest> {
    private String content;
    private okhttp3.RequestBody body;

    public PostRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public HttpResult execute(RequestHeaders extraHeaders) {
        return new PostCall(url, tag, params, mediaType, content, body, cacheKey, extraHeaders).execute();
    }

    @Override
    protected HttpCall newCall(RequestHeaders extraHeaders) {
        return new PostCall(url, tag, params, mediaType, content, body, cacheKey, extraHeaders);
    }
}
