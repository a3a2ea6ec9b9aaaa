/*
 * Logging methods that take a tag, a message and optional arguments, with full sets of forms for
 * verbose, debug and info and fewer for warn and error. With one Object argument, Java picks the
 * single-argument overload ahead of the varargs one. A Throwable argument selects the Throwable
 * overload.
 */
package unnamed;

public interface NamedLogger {
    void verbose(String tag, String msg);

    void verbose(String tag, String msg, Object arg);

    void verbose(String tag, String msg, Object... arg);

    void verbose(String tag, String msg, Object arg1, Object arg2);

    void verbose(String tag, String msg, Throwable throwableCandidate);

    void debug(String tag, String msg);

    void debug(String tag, String msg, Object arg);

    void debug(String tag, String msg, Object arg1, Object arg2);

    void debug(String tag, String msg, Throwable throwableCandidate);

    void debug(String tag, String msg, Object... arg);

    void info(String tag, String msg);

    void info(String tag, String msg, Object arg);

    void info(String tag, String msg, Object arg1, Object arg2);

    void info(String tag, String msg, Throwable throwableCandidate);

    void info(String tag, String msg, Object... arg);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Object arg1, Object arg2);

    void error(String tag, String msg, Object arg1, Object arg2);

}
