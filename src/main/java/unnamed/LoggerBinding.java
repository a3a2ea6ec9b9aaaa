package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

import java.util.Queue;

/**
 * A logger of LogBuffer: until bound to a real logger it queues each call as a LogEvent, after
 * that it hands each call on.
 */
public class LoggerBinding implements NamedLogger {
    private final String name;
    private final Queue<LogEvent> queue;
    private volatile NamedLogger delegate;

    LoggerBinding(String name, Queue<LogEvent> queue) {
        this.name = name;
        this.queue = queue;
    }

    public String getName() {
        return name;
    }

    public void bind(NamedLogger logger) {
        this.delegate = logger;
    }

    private void queue(Level level, String tag, String msg, Object args) {
        queue.add(new LogEvent(level, this, tag, msg, args));
    }

    @Override
    public void verbose(String tag, String msg) {
        if (delegate != null) delegate.verbose(tag, msg); else queue(Level.VERBOSE, tag, msg, null);
    }

    @Override
    public void verbose(String tag, String msg, Object arg) {
        if (delegate != null) delegate.verbose(tag, msg, arg); else queue(Level.VERBOSE, tag, msg, arg);
    }

    @Override
    public void verbose(String tag, String msg, Object... arg) {
        if (delegate != null) delegate.verbose(tag, msg, arg); else queue(Level.VERBOSE, tag, msg, arg);
    }

    @Override
    public void verbose(String tag, String msg, Object arg1, Object arg2) {
        if (delegate != null) delegate.verbose(tag, msg, arg1, arg2); else queue(Level.VERBOSE, tag, msg, new Object[]{arg1, arg2});
    }

    @Override
    public void verbose(String tag, String msg, Throwable throwableCandidate) {
        if (delegate != null) delegate.verbose(tag, msg, throwableCandidate); else queue(Level.VERBOSE, tag, msg, throwableCandidate);
    }

    @Override
    public void debug(String tag, String msg) {
        if (delegate != null) delegate.debug(tag, msg); else queue(Level.DEBUG, tag, msg, null);
    }

    @Override
    public void debug(String tag, String msg, Object arg) {
        if (delegate != null) delegate.debug(tag, msg, arg); else queue(Level.DEBUG, tag, msg, arg);
    }

    @Override
    public void debug(String tag, String msg, Object arg1, Object arg2) {
        if (delegate != null) delegate.debug(tag, msg, arg1, arg2); else queue(Level.DEBUG, tag, msg, new Object[]{arg1, arg2});
    }

    @Override
    public void debug(String tag, String msg, Throwable throwableCandidate) {
        if (delegate != null) delegate.debug(tag, msg, throwableCandidate); else queue(Level.DEBUG, tag, msg, throwableCandidate);
    }

    @Override
    public void debug(String tag, String msg, Object... arg) {
        if (delegate != null) delegate.debug(tag, msg, arg); else queue(Level.DEBUG, tag, msg, arg);
    }

    @Override
    public void info(String tag, String msg) {
        if (delegate != null) delegate.info(tag, msg); else queue(Level.INFO, tag, msg, null);
    }

    @Override
    public void info(String tag, String msg, Object arg) {
        if (delegate != null) delegate.info(tag, msg, arg); else queue(Level.INFO, tag, msg, arg);
    }

    @Override
    public void info(String tag, String msg, Object arg1, Object arg2) {
        if (delegate != null) delegate.info(tag, msg, arg1, arg2); else queue(Level.INFO, tag, msg, new Object[]{arg1, arg2});
    }

    @Override
    public void info(String tag, String msg, Throwable throwableCandidate) {
        if (delegate != null) delegate.info(tag, msg, throwableCandidate); else queue(Level.INFO, tag, msg, throwableCandidate);
    }

    @Override
    public void info(String tag, String msg, Object... arg) {
        if (delegate != null) delegate.info(tag, msg, arg); else queue(Level.INFO, tag, msg, arg);
    }

    @Override
    public void warn(String tag, String msg) {
        if (delegate != null) delegate.warn(tag, msg); else queue(Level.WARN, tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg, Object arg1, Object arg2) {
        if (delegate != null) delegate.warn(tag, msg, arg1, arg2); else queue(Level.WARN, tag, msg, new Object[]{arg1, arg2});
    }

    @Override
    public void error(String tag, String msg, Object arg1, Object arg2) {
        if (delegate != null) delegate.error(tag, msg, arg1, arg2); else queue(Level.ERROR, tag, msg, new Object[]{arg1, arg2});
    }
}
