/*
 * Reacts to the start of a login by writing the login type to AuthLogger; the constructor keeps a
 * socket proxy wrapper and an auth parameter source in final fields.
 */
package unnamed;

/**
 * 会话服务监听器 (socket side): logs the start of each login.
 */
public class SocketSessionTask implements AuthStartListener {

    private final SocketProxyWrapper socketProxy;
    private final AuthParamsSource serverParams;

    public SocketSessionTask(SocketProxyWrapper socketProxy, AuthParamsSource serverParams) {
        this.socketProxy = socketProxy;
        this.serverParams = serverParams;
    }

    @Override
    public void onAuthStart(int loginType) {
        AuthLogger.info("SocketSessionTask.onAuthStart() loginType={}", loginType);
    }
}
