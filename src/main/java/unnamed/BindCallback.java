package unnamed;

/**
 * 绑定回调
 */
public interface BindCallback {

    /**
     * 绑定成功
     *
     * @param bindResult 绑定信息
     */
    void onBindSuccess(BindResult bindResult);

    /**
     * 需要区分处理的绑定结果（错误码 10001、-10027、-10028），
     * 可通过 bindResult 的状态码区分
     *
     * @param bindResult 绑定信息
     */
    void onUnbindSuccess(BindResult bindResult);

    /**
     * 绑定失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onBindFailed(int errorCode, String message);
}
