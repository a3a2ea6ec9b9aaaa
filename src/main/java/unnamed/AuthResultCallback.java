package unnamed;

/**
 * Reports an auth outcome with both a status code and an error code.
 */
public interface AuthResultCallback {

    /**
     * 执行结果
     *
     * @param authType  授权类型
     * @param code      状态码
     * @param errorCode 错误码
     * @param value     其他附加信息
     */
    void onAuthResult(int authType, int code, int errorCode, String value);
}
