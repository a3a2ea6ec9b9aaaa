/*
 * Reports how a login ended: a typed success result, a failure code and message, or a
 * cancellation.
 */
package unnamed;

public interface AuthCallback<T> {

    /**
     * 第三方登录成功
     */
    void onSuccess(int authType, T authResult);

    /**
     * 第三方登录失败
     */
    void onFailed(int authType, int errorCode, String errorMsg);

    /**
     * 用户取消
     */
    void onCancel(int authType);
}
