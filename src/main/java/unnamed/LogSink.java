/*
 * Log receiver with error, debug and info levels, each tagged with a module name.
 */
package unnamed;

public interface LogSink {
    void logError(String module, String info, Exception exception);

    void logDebug(String module, String info);

    void logInfo(String module, String info);
}
