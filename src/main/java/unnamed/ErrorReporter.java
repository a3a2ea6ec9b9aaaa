package unnamed;

/**
 * 全局错误处理.
 * @see ErrorListener
 */
public class ErrorReporter {

    private static ErrorListener errorListener;

    public static void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public static void report(int errorType, String message, Exception e) {
        // Read once so check and call use the same listener; without one, reports are dropped.
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(errorType, message, e);
        }
    }

    /**
     * The form without a type reports as type 0; a Throwable that is no Exception is wrapped in one.
     */
    public static void report(String message, Throwable t) {
        report(0, message, t instanceof Exception ? (Exception) t : new Exception(t));
    }
}
