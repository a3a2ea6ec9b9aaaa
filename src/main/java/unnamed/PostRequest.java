package unnamed;

public class PostRequest extends RequestBuilder<PostRequest> {
    private String content;
    private cqv body;

    public PostRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public HttpResult execute(RequestHeaders extraHeaders) {
        return new PostCall(url, tag, params, mediaType, content, body, cacheKey, extraHeaders).execute();
    }
}
