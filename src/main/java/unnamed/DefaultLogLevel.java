/*
 * Holds "0", the log level used when none is stored.
 */
package unnamed;

public class DefaultLogLevel {

    public static final String DEFAULT_LOG_LEVEL;

    static {
        DEFAULT_LOG_LEVEL = "0";
    }
}
