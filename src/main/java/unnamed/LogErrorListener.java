/*
 * ErrorListener that writes each reported error, with its exception, to AuthLogger as a warning.
 */
package unnamed;

public class LogErrorListener implements ErrorListener {

    @Override
    public void onError(int errorType, String message, Exception e) {
        AuthLogger.warn("ErrorReporter.onErrorReport() level={},message={}", errorType, message, e);
    }
}
