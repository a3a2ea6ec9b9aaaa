/*
 * Turns each kind of AuthRequest into a freshly built request client. It copies the needed fields
 * from the request, passes the request's type and the progress listener to the client, and calls
 * request. Password logins also get the shared encryptor and a flag taken from isRequired, while
 * auto login gets the socket proxy. Nothing is kept between calls beyond the proxy and encryptor
 * given at construction.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * 登录请求接口实现，主要提供账号或邮箱或手机登录和自动登录等
 *
 */
public class RequestHandler implements AuthRequestHandler {


    /**
     * Socket代理类
     */
    private SocketServerProxy socketServerProxy;

    /**
     * 加密接口
     */
    private UrlBuilder authEncrypt;

    /**
     * 登录功能辅助类
     * @param socketServerProxy Socket代理类
     * @param authEncrypt 加密接口
     */
    public RequestHandler(SocketServerProxy socketServerProxy, UrlBuilder authEncrypt) {
        this.socketServerProxy = socketServerProxy;
        this.authEncrypt = authEncrypt;
    }

    /**
     * 处理账号+密码登录请求
     *
     * @param authRequest   请求令牌
     * @param listener 登录监听器
     */
    @Override
    public void handleAccountLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        // AuthLoginService.loginWithAccount has already checked that account and token are
        // non-empty before this point.
        PasswordLoginClient loginClient = new PasswordLoginClient(authRequest.getType(), listener);
        // 加密接口
        loginClient.setEncryptor(authEncrypt);
        // 设置账号
        loginClient.setAccount(authRequest.getAccount());
        // 设置密码
        loginClient.setPassword(authRequest.getToken());
        // 是否已加密
        loginClient.setPasswordEncrypted(authRequest.isRequired());
        // 发送请求
        loginClient.request();
    }


    /**
     * 处理自动登录请求
     *
     * @param authRequest   请求dto
     * @param listener 登录监听器
     */
    @Override
    public void handleLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        // getResponse must be non-null; it supplies the login data, the passport and the success
        // flag that sets auto mode.
        AutoAuthLoginClient loginClient = new AutoAuthLoginClient(authRequest.getType(), listener);

        // 设置Socket代理类
        loginClient.setSocketProxy(socketServerProxy);
        // 设置http代理类
        loginClient.setProxyProvider(authRequest.getResponse().getLoginData());
        // 设置登录账号信息
        loginClient.setLoginInfo(authRequest.getResponse().getPassport());
        // 设置是否自动登录模式
        loginClient.setAutoMode(authRequest.getResponse().isSuccess());
        // 发送请求
        loginClient.request();
    }


    @Override
    public void handleThirdAuth(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        // Only third-party params are read. The request comes from ThirdAuthCallback.onSuccess,
        // which builds it from the provider's result.
        BindAccountClient loginClient = new BindAccountClient(authRequest.getType(), listener);
        // 绑定类型
        loginClient.setBindType(authRequest.getThirdParams().getType());
        loginClient.setToken(authRequest.getThirdParams().getThirdUserId());
        loginClient.setCaptcha(authRequest.getThirdParams().getThirdUserName());
        loginClient.setMobile(authRequest.getThirdParams().getGender());
        loginClient.setSmsCode(authRequest.getThirdParams().getLocation());
        loginClient.setUnionId(authRequest.getThirdParams().getUnionId());
        loginClient.request();
    }

    /**
     * 处理带国家区号的账号登录请求
     *
     * @param authRequest   登录dto
     * @param listener 登录监听器
     */
    @Override
    public void handleAutoLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        // The same steps as account login, plus the country code read from getTitle.
        OverseasLoginClient loginClient = new OverseasLoginClient(authRequest.getType(), listener);
        // 加密接口
        loginClient.setEncryptor(authEncrypt);
        // 国家区号
        loginClient.setForeignCountry(authRequest.getTitle());
        // 账号
        loginClient.setAccount(authRequest.getAccount());
        // 密码
        loginClient.setPassword(authRequest.getToken());
        // 是否已加密
        loginClient.setPasswordEncrypted(authRequest.isRequired());
        // 发送请求
        loginClient.request();
    }

    /**
     * 处理一键登录请求
     *
     * @param authRequest   登录dto
     * @param listener 登录监听器
     */
    @Override
    public void handleQuickLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        // Reads only server params; OneKeyAuthCallback set their token from the passport udid or
        // the session ID.
        ThirdPartyBindClient loginClient = new ThirdPartyBindClient(authRequest.getType(), listener);
        loginClient.setBindType(authRequest.getServerParams().getAuthType());
        loginClient.setUnionId(authRequest.getServerParams().getUnionId());
        loginClient.setCode(authRequest.getServerParams().getCode());
        loginClient.setCaptcha(authRequest.getServerParams().getCaptcha());
        loginClient.setTicket(authRequest.getServerParams().getTicket());
        loginClient.setToken(authRequest.getServerParams().getToken());
        loginClient.request();
    }

}
