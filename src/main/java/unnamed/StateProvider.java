package unnamed;

/**
 * Exposes the current request state as an AuthRequest.
 */
public interface StateProvider {

    /**
     * 获取当前的请求状态
     *
     * @return 当前的请求状态
     */
    AuthRequest getState();
}
