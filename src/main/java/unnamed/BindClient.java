package unnamed;

/**
 * 账号绑定客户端
 */
public interface BindClient {

    /**
     * 绑定
     *
     * @param authParams 绑定的参数
     * @param callback 回调
     */
    void bind(AuthParams authParams, BindCallback callback);

    /**
     * 解绑
     * @param authParams 解绑的参数
     * @param callback 回调
     */
    void unbind(AuthParams authParams, BindCallback callback);
}
