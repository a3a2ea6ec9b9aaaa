package unnamed;

/**
 * 认证请求
 */
public interface AuthRequester {

    /**
     * 请求第三方绑定接口
     *
     * @param params   绑定参数
     * @param listener 绑定结果监听
     */
    void requestBind(AuthParams params, ResultCallback3<BindResult> listener);
}
