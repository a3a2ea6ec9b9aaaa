/*
 * Wraps a request client and rejects a null one with IllegalArgumentException; the field is
 * assigned before the check, but a failed check leaves no instance behind.
 */
package unnamed;

/**
 * 请求客户端包装类
 *
 */
public class RequestClientWrapper implements RequestWrapper {

    /**
     * 请求客户端
     */
    private CombinedAuthListener requestClient;

    /**
     * 创建一个请求客户端包装类
     *
     * @param requestClient 请求客户端
     */
    public RequestClientWrapper(CombinedAuthListener requestClient) {
        this.requestClient = requestClient;
        if (requestClient == null) {
            throw new IllegalArgumentException("securityAuthRequestClient is null");
        }
    }
}
