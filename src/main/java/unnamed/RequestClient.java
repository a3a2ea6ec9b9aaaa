/*
 * Implements the combined request interface purely by forwarding. The five login calls go
 * unchanged to RequestHandler, requestBind goes to AuthRequestSender, and the session requester is
 * held alongside them. AuthLoginService and BindService both depend on this single object.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * 请求客户端实现，可以用于接口扩展
 *
 */
public class RequestClient implements CombinedAuthListener {

    /**
     * 登录请求接口
     */
    private RequestHandler loginRequester;

    /**
     * 获取会话接口
     */
    private CodeRanges sessionRequester;

    /**
     * 账号认证接口
     */
    private AuthRequestSender authRequester;

    /**
     * 新建请求客户端实现
     *
     * @param loginRequester   登录请求接口
     * @param sessionRequester 获取会话请求接口
     * @param authRequester    账号认证接口
     */
    public RequestClient(RequestHandler loginRequester,
                         CodeRanges sessionRequester,
                         AuthRequestSender authRequester) {
        this.loginRequester = loginRequester;
        this.sessionRequester = sessionRequester;
        this.authRequester = authRequester;
    }


    @Override
    public void handleLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        loginRequester.handleLogin(authRequest, listener);
    }

    @Override
    public void handleAccountLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        loginRequester.handleAccountLogin(authRequest, listener);
    }

    @Override
    public void handleAutoLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        // Country-code logins arrive here from AuthLoginService.loginWithCountryCode and end in
        // RequestHandler's OverseasLoginClient.
        loginRequester.handleAutoLogin(authRequest, listener);
    }

    @Override
    public void handleThirdAuth(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
            loginRequester.handleThirdAuth(authRequest, listener);
    }


    @Override
    public void handleQuickLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener) {
        loginRequester.handleQuickLogin(authRequest, listener);
    }

    @Override
    public void requestBind(AuthParams authParams, ResultCallback3<BindResult> listener) {
        // Bind and unbind requests from BindService's one-key callback end here, where each
        // becomes a new OneKeyBindClient.
        authRequester.requestBind(authParams, listener);
    }
}
