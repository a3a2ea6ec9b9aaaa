/*
 * Login client that does not send a request text: request() fills a SocketRequest with a token,
 * the auto-mode flag and optional passport data, and hands it to a SocketServerProxy with this
 * client as receiver. It uses the two-argument base constructor, so frame and page ids play no
 * part here.
 */
package unnamed;

/**
 * 免验证登录
 *
 */
public class AutoAuthLoginClient extends AbstractAuthLoginClient {

    /**
     * socket代理
     */
    private SocketServerProxy socketProxy;
    /**
     * 登录token提供器
     */
    private LoginData proxyProvider;
    /**
     * 登录信息
     */
    private Passport loginInfo;
    /**
     * 是否为auto模式
     */
    private boolean autoMode;

    public AutoAuthLoginClient(int loginType, AuthProgressListener listener) {
        super(loginType, listener);
    }

    public void setSocketProxy(SocketServerProxy socketProxy) {
        this.socketProxy = socketProxy;
    }

    public void setProxyProvider(LoginData proxyProvider) {
        this.proxyProvider = proxyProvider;
    }

    public void setLoginInfo(Passport loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    @Override
    public void request() {
        notifyAuthStart();
        AuthLogger.info("AutoAuthLoginClient.request() type={},socketServerProxy={}", loginType, socketProxy);

        SocketRequest request = new SocketRequest();
        // 此ID固定
        request.setInstanceId(8890);
        // setProxyProvider and setSocketProxy must both be called before request(), or a
        // NullPointerException is thrown on this path.
        request.setToken(proxyProvider.getToken());
        request.setAutoMode(autoMode);
        // A null loginInfo is allowed and sends null data.
        request.setData(null == loginInfo ? null : loginInfo.getData());
        socketProxy.requestAuth(request, this);
    }

}
