/*
 * Routes each login request by its numeric type to one of five flows and reports the outcome
 * through an AuthResultCallback. Account, country-code and auto login check their fields, set the
 * caller's callback as the result handler of the shared registry, and then send the request with
 * that registry as the progress listener. Third-party and one-key login first run an external
 * authorization. When it succeeds, its callback builds a second AuthRequest and sends it the same
 * way, wrapped in LoginResultCallback; when it fails or is cancelled, the result is reported
 * directly. Exceptions thrown during dispatch are caught in login and turned into error codes.
 */
package unnamed;

import android.app.Activity;

import com.zenvivo.android.b2c.securityauth.exception.CheckParamsException;

import org.jetbrains.annotations.NotNull;

/**
 * 统一登录服务实现：包括账号密码登录，自动登录，一键登录以及第三方授权登录等
 *
 */
public class AuthLoginService implements LocalStorage {

    /**
     * Request client that sends the actual login requests; each flow that gets past its checks and
     * authorization ends in one of its handle methods.
     */
    private CombinedAuthListener requestClient;

    /**
     * Supplies the session info whose ID getToken falls back to when no passport is stored.
     */
    private AuthInfoProvider appConfigService;

    /**
     * Shared listener chain, passed as the progress listener of every request; its result handler
     * is set to the current caller's callback before each send.
     */
    private AuthHandlerChain listenerRegistry;


    /**
     * Runs the external authorization step of type 2 logins and reports to ThirdAuthCallback.
     */
    private ThirdAuthController thirdAuthProxy;

    /**
     * Source of the stored passport whose udid getToken prefers.
     */
    private DeviceService passportStore;

    /**
     * Runs the one-key authorization step of type 5 logins and reports to OneKeyAuthCallback.
     */
    private OneKeyAuthController quickLoginService;

    /**
     * 构造
     *
     * @param requestClient     登录客户端请求接口
     * @param passportStore     通行证信息接口
     * @param listenerRegistry  回调监听器
     * @param appConfigService  APP注册信息接口
     * @param thirdAuthProxy    第三方授权管理
     * @param quickLoginService 一键登录管理
     */
    public AuthLoginService(CombinedAuthListener requestClient, DeviceService passportStore, AuthHandlerChain listenerRegistry,
                            AuthInfoProvider appConfigService, ThirdAuthController thirdAuthProxy, OneKeyAuthController quickLoginService) {
        // The collaborators are stored as given and none is checked for null, so a null one fails
        // only when its flow is used.
        this.requestClient = requestClient;
        this.passportStore = passportStore;
        this.listenerRegistry = listenerRegistry;
        this.appConfigService = appConfigService;
        this.thirdAuthProxy = thirdAuthProxy;
        this.quickLoginService = quickLoginService;
    }

    /**
     * A CheckParamsException raised during dispatch is reported as -9. Any other exception is
     * logged, passed to ErrorReporter and reported as -2. Both use the message 登录错误, and the
     * callback's type and id come from AuthRequest.typeOf and idOf. Nothing is rethrown to the
     * caller.
     */
    @Override
    public void login(@NotNull AuthRequest authRequest, AuthResultCallback resultCallback) {
        try {
            dispatchLogin(authRequest, resultCallback);
        } catch (CheckParamsException e) {
            AuthLogger.debug("SecurityAuthAndLoginService.login() CheckParamsException", e);
            notifyLoginResult(resultCallback, AuthRequest.typeOf(authRequest), AuthRequest.idOf(authRequest), -9, "登录错误");
        } catch (Exception e) {
            AuthLogger.warn("SecurityAuthAndLoginService.login() Exception", e);
            ErrorReporter.report(0, "SecurityAuthAndLoginService.login() Exception", e); // 报错

            notifyLoginResult(resultCallback, AuthRequest.typeOf(authRequest), AuthRequest.idOf(authRequest), -2, "登录错误");
        }
    }

    /**
     * 分发登录
     *
     * @param authRequest    登录请求参数
     * @param resultCallback 登录结果回调
     */
    private void dispatchLogin(@NotNull AuthRequest authRequest, AuthResultCallback resultCallback) {
        // Types 1 to 5 each select a flow; for example type 4 goes to loginWithCountryCode. Any
        // other type matches no case, so nothing is sent and resultCallback is never called.
        switch (authRequest.getType()) {
            case 1:
                // 账号或用户名、邮箱、手机号
                loginWithAccount(authRequest, resultCallback);
                break;
            case 3:
                // 自动登录
                loginWithAutoLogin(authRequest, resultCallback);
                break;
            case 4:
                // 国家区号区分账号类型
                loginWithCountryCode(authRequest, resultCallback);
                break;
            case 2:
                // 第三方授权登录
                loginWithThirdAuth(authRequest, resultCallback);
                break;
            case 5:
                // 一键登录
                loginWithQuickLogin(authRequest, resultCallback);
                break;

        }
    }

    /**
     * 账号或邮箱或手机号登录
     *
     * @param authRequest    登录请求参数
     * @param resultCallback 登录结果回调
     */
    private void loginWithAccount(AuthRequest authRequest, AuthResultCallback resultCallback) {
        // Both checks run before the registry is touched, so a failed check leaves the previous
        // result handler in place.
        ParamChecker.checkNotEmpty(authRequest.getAccount(), "account is empty !");
        ParamChecker.checkNotEmpty(authRequest.getToken(), "password is empty !");
        // 更新最近的一次回调，便于响应状态的触发
        listenerRegistry.setResultHandler(resultCallback);
        requestClient.handleAccountLogin(authRequest, listenerRegistry);
    }

    /**
     * 第三方授权登录
     *
     * @param authRequest    登录请求参数
     * @param resultCallback 登录结果回调
     */
    private void loginWithThirdAuth(AuthRequest authRequest, AuthResultCallback resultCallback) {
        // The third-party params supply both the provider type and the context, and the context is
        // cast to Activity. A non-Activity context throws ClassCastException, which login reports
        // as -2. The caller's callback is not put on the registry here; ThirdAuthCallback does
        // that only after authorization succeeds.
        ParamChecker.checkNotEmpty(authRequest.getThirdParams(), "ThirdAuthParams is null !");
        // 启动第三方授权
        thirdAuthProxy.startAuth(authRequest.getThirdParams().getType(), (Activity) authRequest.getThirdParams().getContext(), new ThirdAuthCallback(authRequest, resultCallback));
    }

    /**
     * 一键登录
     *
     * @param authRequest    登录请求参数
     * @param resultCallback 登录结果回调
     */
    private void loginWithQuickLogin(AuthRequest authRequest, AuthResultCallback resultCallback) {
        // As in the third-party flow, the registry handler is set only in
        // OneKeyAuthCallback.onSuccess, once authorization has produced a channel.
        ParamChecker.checkNotEmpty(authRequest.getServerParams(), "QuickLoginParams is null !");
        // 启动一键登录授权
        quickLoginService.startAuth2(authRequest.getServerParams().getAuthType(), new OneKeyAuthCallback(authRequest, resultCallback));
    }

    /**
     * 国家区号登录
     *
     * @param authRequest    登录请求参数
     * @param resultCallback 登录结果回调
     */
    private void loginWithCountryCode(AuthRequest authRequest, AuthResultCallback resultCallback) {
        // The country code is read from getTitle and checked first, then account and token. The
        // request goes to handleAutoLogin, which is the request client's country-code entry.
        ParamChecker.checkNotEmpty(authRequest.getTitle(), "countryCode is empty !");
        ParamChecker.checkNotEmpty(authRequest.getAccount(), "account is empty !");
        ParamChecker.checkNotEmpty(authRequest.getToken(), "password is empty !");
        // 更新最近的一次回调，便于响应状态的触发
        listenerRegistry.setResultHandler(resultCallback);
        requestClient.handleAutoLogin(authRequest, listenerRegistry);
    }

    /**
     * 自动登录
     *
     * @param authRequest    登录请求参数
     * @param resultCallback 登录结果回调
     */
    private void loginWithAutoLogin(AuthRequest authRequest, AuthResultCallback resultCallback) {
        // Auto login needs only the stored response object; RequestHandler.handleLogin reads its
        // login data, its passport and its success flag.
        ParamChecker.checkNotEmpty(authRequest.getResponse(), "autoLoginParams is null !");
        // 更新最近的一次回调，便于响应状态的触发
        listenerRegistry.setResultHandler(resultCallback);
        requestClient.handleLogin(authRequest, listenerRegistry);
    }

    /**
     * 回调登录结果
     *
     * @param resultCallback 登录回调
     * @param loginType      登录类型
     * @param authType       授权类型
     * @param errorCode      错误码
     * @param message        状态信息
     */
    private void notifyLoginResult(AuthResultCallback resultCallback, int loginType, int authType, int errorCode, String message) {
        // A null callback is allowed, and the result is then dropped.
        if (resultCallback != null) {
            resultCallback.onAuthResult(loginType, authType, errorCode, message);
        }
    }

    /**
     * 获取token：优先使用通行证中的udid，否则使用会话ID
     *
     * @return token
     */
    private String getToken() {
        // Whenever a passport object exists its udid is returned; only a null passport falls back
        // to the session ID from appConfigService.
        Passport passport = passportStore.getDeviceInfo();
        if (passport != null) {
            return passport.getUdid();
        }
        return appConfigService.getSessionInfo().getSessionId();
    }

    /**
     * 检查登录失败，目前只记录日志
     *
     * @param loginRequest 登录控制参数
     * @param loginType    登录类型
     * @param authType     登录认证方式
     * @param errorCode    错误码
     * @param message      信息
     * @return true处理，否则不处理, 触发下一个回调
     */
    private boolean handleLoginFailed(AuthRequest loginRequest, int loginType, int authType, int errorCode, String message) {
        // Always returns false after logging, so LoginResultCallback passes every result on to the
        // caller's callback when one is set.
        AuthLogger.info("SecurityAuthAndLoginService.onHandleLoginFailed() loginType={},authType={},errorCode={},message={}",
                loginType, authType, errorCode, message);
        return false;
    }

    /**
     * 第三方授权回调
     */
    class ThirdAuthCallback implements AuthCallback<ThirdAuthParams> {

        /**
         * The original request is kept only for its type in failure and cancel reports; callback
         * is the caller's own result callback.
         */
        private AuthRequest authRequest;
        private AuthResultCallback callback;

        public ThirdAuthCallback(AuthRequest authRequest, AuthResultCallback callback) {
            this.authRequest = authRequest;
            this.callback = callback;
        }

        /**
         * The second request is built from the returned provider params alone, so no field of the
         * original request carries over. The caller's callback is wrapped and set on the registry
         * before sending, because the registry is the listener that receives the response.
         */
        @Override
        public void onSuccess(int authType, ThirdAuthParams thirdAuthParams) {
            AuthLogger.info("LoginThirdAuthCallback.onThirdAuthSuccess() authType={},authParams={}", authType, thirdAuthParams);
            // 登录
            AuthRequest loginRequest = AuthRequest.newThirdPartyBuilder()
                    .setThirdParams(thirdAuthParams)
                    .build();
            // 设置结果回调
            listenerRegistry.setResultHandler(new LoginResultCallback(loginRequest, callback));
            requestClient.handleThirdAuth(loginRequest, listenerRegistry);
        }

        /**
         * Failures are reported as -11 with the provider's message; the provider's errorCode is
         * only logged. The loginType is the original request's type, which is 2 in this flow.
         */
        @Override
        public void onFailed(int authType, int errorCode, String message) {
            AuthLogger.info("LoginThirdAuthCallback.onThirdAuthFailed() authType={},errorCode={},message={}", authType, errorCode, message);
            // 触发失败回调
            notifyLoginResult(callback, authRequest.getType(), authType, -11, message);
        }

        @Override
        public void onCancel(int authType) {
            // Cancellation uses -20, the same code the one-key flow reports.
            AuthLogger.info("LoginThirdAuthCallback.onUserCancel() authType={}", authType);
            // 触发取消回调
            notifyLoginResult(callback, authRequest.getType(), authType, -20, "授权取消");
        }
    }

    /**
     * 一键登录授权回调
     */
    class OneKeyAuthCallback implements AuthCallback<AuthChannel> {

        private AuthRequest authRequest;
        private AuthResultCallback callback;

        public OneKeyAuthCallback(AuthRequest authRequest, AuthResultCallback callback) {
            this.authRequest = authRequest;
            this.callback = callback;
        }

        /**
         * The channel's token is set from getToken before the second request is built. The server
         * request therefore carries the passport udid or, without a passport, the session ID,
         * which RequestHandler.handleQuickLogin then copies with setToken.
         */
        @Override
        public void onSuccess(int loginType, AuthChannel authChannel) {
            AuthLogger.info("LoginOneKeyAuthCallback.onThirdAuthSuccess() authType={},authParams={}", loginType, authChannel);
            // 设置用户授权ID
            authChannel.setToken(getToken());
            // 二次登录
            AuthRequest loginRequest = AuthRequest.newServerBuilder()
                    .setServerParams(authChannel)
                    .build();
            // 设置结果回调
            listenerRegistry.setResultHandler(new LoginResultCallback(loginRequest, callback));
            requestClient.handleQuickLogin(loginRequest, listenerRegistry);
        }

        @Override
        public void onFailed(int loginType, int errorCode, String message) {
            // Reported as -12 with the original request's type, which is 5 in this flow; the
            // provider's errorCode is only logged.
            AuthLogger.info("LoginOneKeyAuthCallback.onThirdAuthFailed() authType={},errorCode={},message={}", loginType, errorCode, message);
            // 触发失败回调
            notifyLoginResult(callback, authRequest.getType(), loginType, -12, message);
        }

        @Override
        public void onCancel(int loginType) {
            AuthLogger.info("LoginOneKeyAuthCallback.onUserCancel() authType={}", loginType);
            // 触发取消回调
            notifyLoginResult(callback, authRequest.getType(), loginType, -20, "授权取消");
        }
    }

    /**
     * 登录结果回调(可以对登录错误进行统一处理)
     */
    class LoginResultCallback implements AuthResultCallback, StateProvider {

        /**
         * Holds the second-stage request built in onSuccess, not the caller's original one;
         * getState returns it.
         */
        private AuthRequest authRequest;
        private AuthResultCallback callback;

        public LoginResultCallback(AuthRequest authRequest, AuthResultCallback callback) {
            this.authRequest = authRequest;
            this.callback = callback;
        }

        /**
         * Each result goes to handleLoginFailed first, and the caller's callback receives it
         * unchanged only when that returns false.
         */
        @Override
        public void onAuthResult(int loginType, int authType, int errorCode, String message) {
            // 交给拓展去处理登录错误
            if (!handleLoginFailed(authRequest, loginType, authType, errorCode, message)) {
                if (callback != null) {
                    callback.onAuthResult(loginType, authType, errorCode, message);
                }
            }
        }

        @Override
        public AuthRequest getState() {
            return authRequest;
        }
    }
}
