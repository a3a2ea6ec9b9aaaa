/*
 * Sends third-party bind requests. Each requestBind call builds a new OneKeyBindClient, gives it
 * the one-key bind config, the bind parameters and the result callback, and starts it.
 */
package unnamed;

public class AuthRequestSender implements AuthRequester {

    /**
     * 请求处理器
     */
    private CountryCodeLoader authRequestHandler;

    /**
     * 一键绑定配置
     */
    private OneKeyBindConfig authCallbackFactory;

    /**
     * 新建新的请求客户端
     *
     * @param authRequestHandler 请求处理器
     * @param authCallbackFactory     一键绑定配置
     */
    public AuthRequestSender(CountryCodeLoader authRequestHandler, OneKeyBindConfig authCallbackFactory) {
        this.authRequestHandler = authRequestHandler;
        this.authCallbackFactory = authCallbackFactory;
    }

    @Override
    public void requestBind(AuthParams authParams, ResultCallback3<BindResult> callback) {
        // A fresh client per call, so two binds in flight never share parameters or callbacks.
        OneKeyBindClient client = new OneKeyBindClient();
        client.setConfig(authCallbackFactory);
        client.setParams(authParams);
        client.setCallback(callback);
        client.start();
    }
}
