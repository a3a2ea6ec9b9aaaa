package unnamed;

/**
 * What a call of the shared client gave: the HTTP status (-1 when no answer came) and the body text.
 */
public class HttpResult {

    private final int code;
    private final String content;

    public HttpResult(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
