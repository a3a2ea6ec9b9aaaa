package unnamed;

/**
 * 全局错误处理.
 * @see ErrorListener
 */
public class ErrorReporter {

    private static ErrorListener errorListener;

    public static void report(int errorType, String message, Exception e) {
        // Read once so check and call use the same listener; without one, reports are dropped.
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(errorType, message, e);
        }
    }

    /**
     * A fault inside the logging itself (MessageFormatter): written to the error stream, since
     * the loggers cannot be used for it.
     */
    public static void report(String message, Throwable t) {
        System.err.println(message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
