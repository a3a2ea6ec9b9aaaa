/*
 * Hands out the shared logger registered under the tag "elk" through LoggerProvider.
 */
package unnamed;

/**
 * Elk Logger
 */
public class ElkLogger {
    public static NamedLogger getLogger() {
        return LoggerProvider.getLogger("elk");
    }
}
