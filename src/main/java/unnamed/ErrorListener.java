package unnamed;

/**
 * 错误处理接口定义
 * @see ErrorReporter
 *
 */
public interface ErrorListener {
    /**
     * Called by ErrorReporter.report with the reported type, message and exception.
     */
    void onError(int errorType, String message, Exception e);
}
