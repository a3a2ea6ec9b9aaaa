/*
 * Routes authentication log calls through one lazily created NamedLogger, fetched from
 * LoggerProvider under the name SECURITY_AUTH. Every static method first calls getLogger. The
 * first log call from any thread creates the shared instance, and later calls reuse it. Each
 * overload passes its message, arguments or throwable unchanged, together with the SECURITY_AUTH
 * tag. The logger method that each overload calls is chosen in that overload's body.
 */
package unnamed;

@Deprecated
public final class AuthLogger {

    /**
     * Checks the field once without a lock so calls after creation skip synchronization. It checks
     * again inside the class lock so two threads racing past the first check create only one
     * logger.
     */
    protected static NamedLogger getLogger() {
        if (null == logger) {
            synchronized (AuthLogger.class) {
                if (null == logger) {
                    logger = LoggerProvider.getLogger("SECURITY_AUTH");
                }
            }
        }
        return logger;
    }

    private static NamedLogger logger;

    /**
     * Writes the stack trace through Throwable.printStackTrace, which goes to standard error and
     * not to the SECURITY_AUTH logger. A null throwable is ignored.
     */
    public static void logThrowable(Throwable throwable) {
        if (null != throwable) {
            throwable.printStackTrace();
        }
    }

    public static void info(String message) {
        getLogger().verbose("SECURITY_AUTH", message);
    }

    public static void info(String message, Object arg) {
        getLogger().verbose("SECURITY_AUTH", message, arg);
    }

    public static void info(String message, Object arg1, Object arg2) {
        getLogger().debug("SECURITY_AUTH", message, arg1, arg2);
    }

    public static void info(String message, Object... args) {
        getLogger().verbose("SECURITY_AUTH", message, args);
    }

    public static void info(String message, Throwable throwable) {
        getLogger().verbose("SECURITY_AUTH", message, throwable);
    }

    public static void debug(String message) {
        getLogger().debug("SECURITY_AUTH", message);
    }

    public static void debug(String message, Object arg) {
        getLogger().debug("SECURITY_AUTH", message, arg);
    }

    public static void debug(String message, Object arg1, Object arg2) {
        getLogger().info("SECURITY_AUTH", message, arg1, arg2);
    }

    public static void debug(String message, Object... args) {
        getLogger().debug("SECURITY_AUTH", message, args);
    }

    public static void warn(String message) {
        getLogger().info("SECURITY_AUTH", message);
    }

    public static void warn(String message, Object arg) {
        getLogger().info("SECURITY_AUTH", message, arg);
    }

    public static void warn(String message, Object arg1, Object arg2) {
        getLogger().warn("SECURITY_AUTH", message, arg1, arg2);
    }

    public static void warn(String message, Object... args) {
        getLogger().info("SECURITY_AUTH", message, args);
    }

    public static void debug(String message, Throwable throwable) {
        getLogger().debug("SECURITY_AUTH", message, throwable);
    }

    public static void error(String message) {
        getLogger().warn("SECURITY_AUTH", message);
    }

    public static void error(String message, Object arg1, Object arg2) {
        getLogger().error("SECURITY_AUTH", message, arg1, arg2);
    }

    public static void warn(String message, Throwable throwable) {
        getLogger().info("SECURITY_AUTH", message, throwable);
    }

}
