/*
 * Stands in for a named logger until the real one is bound. Each call reads the current delegate
 * once. If a delegate is bound, the call is forwarded unchanged. Otherwise the call becomes a
 * LogEvent in the queue shared with the other bindings of the same buffer. Each queued event
 * records its level, tag, up to two arguments and this binding as its logger, so the events can be
 * replayed later. bind can be called from another thread at any time. After it, new calls bypass
 * the queue, and events already queued stay there.
 */
package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

import java.util.Queue;

/**
 * The logger handed out while the logging factory is still starting: calls are queued as
 * LogEvents until bind gives it the real logger, then passed straight on. Only the first two
 * arguments of a call are kept while queued.
 */
public class LoggerBinding implements NamedLogger {
    /**
     * The tag this binding was created for in LogBuffer.
     */
    private final String name;
    /**
     * Shared by all bindings of one LogBuffer, so events from different tags keep one common
     * order.
     */
    private final Queue<LogEvent> queue;
    /**
     * Volatile so that once bind has run, calls on other threads see the real logger.
     */
    private volatile NamedLogger delegate;

    public LoggerBinding(String name, Queue<LogEvent> queue) {
        this.name = name;
        this.queue = queue;
    }

    public String getName() {
        return name;
    }

    public void bind(NamedLogger logger) {
        // Events already queued are not moved or replayed here.
        this.delegate = logger;
    }

    private void enqueue(Level level, String tag, Object arg1, Object arg2) {
        // The event stores this binding, so a replay can find the logger that belongs to it.
        queue.offer(new LogEvent(this, level, tag, arg1, arg2));
    }

    private static Object at(Object[] args, int index) {
        // Gives null for a null array or an index past its end. For example, one argument gives
        // (arg, null), and four arguments keep only the first two.
        return args != null && args.length > index ? args[index] : null;
    }

    @Override
    public void verbose(String tag, String msg) {
        // The delegate is read once into a local, so the null check and the call use the same
        // logger even if bind runs between them.
        NamedLogger d = delegate;
        if (d != null) d.verbose(tag, msg); else enqueue(Level.VERBOSE, tag, null, null);
    }

    @Override
    public void verbose(String tag, String msg, Object arg) {
        NamedLogger d = delegate;
        if (d != null) d.verbose(tag, msg, arg); else enqueue(Level.VERBOSE, tag, arg, null);
    }

    @Override
    public void verbose(String tag, String msg, Object... arg) {
        NamedLogger d = delegate;
        // With the varargs form, only the first two values survive queueing.
        if (d != null) d.verbose(tag, msg, arg); else enqueue(Level.VERBOSE, tag, at(arg, 0), at(arg, 1));
    }

    @Override
    public void verbose(String tag, String msg, Object arg1, Object arg2) {
        NamedLogger d = delegate;
        if (d != null) d.verbose(tag, msg, arg1, arg2); else enqueue(Level.VERBOSE, tag, arg1, arg2);
    }

    @Override
    public void verbose(String tag, String msg, Throwable throwableCandidate) {
        NamedLogger d = delegate;
        // A throwable is queued in the first argument slot, and the second slot stays empty.
        if (d != null) d.verbose(tag, msg, throwableCandidate); else enqueue(Level.VERBOSE, tag, throwableCandidate, null);
    }

    @Override
    public void debug(String tag, String msg) {
        NamedLogger d = delegate;
        if (d != null) d.debug(tag, msg); else enqueue(Level.DEBUG, tag, null, null);
    }

    @Override
    public void debug(String tag, String msg, Object arg) {
        NamedLogger d = delegate;
        if (d != null) d.debug(tag, msg, arg); else enqueue(Level.DEBUG, tag, arg, null);
    }

    @Override
    public void debug(String tag, String msg, Object arg1, Object arg2) {
        NamedLogger d = delegate;
        if (d != null) d.debug(tag, msg, arg1, arg2); else enqueue(Level.DEBUG, tag, arg1, arg2);
    }

    @Override
    public void debug(String tag, String msg, Throwable throwableCandidate) {
        NamedLogger d = delegate;
        if (d != null) d.debug(tag, msg, throwableCandidate); else enqueue(Level.DEBUG, tag, throwableCandidate, null);
    }

    @Override
    public void debug(String tag, String msg, Object... arg) {
        NamedLogger d = delegate;
        if (d != null) d.debug(tag, msg, arg); else enqueue(Level.DEBUG, tag, at(arg, 0), at(arg, 1));
    }

    @Override
    public void info(String tag, String msg) {
        NamedLogger d = delegate;
        if (d != null) d.info(tag, msg); else enqueue(Level.INFO, tag, null, null);
    }

    @Override
    public void info(String tag, String msg, Object arg) {
        NamedLogger d = delegate;
        if (d != null) d.info(tag, msg, arg); else enqueue(Level.INFO, tag, arg, null);
    }

    @Override
    public void info(String tag, String msg, Object arg1, Object arg2) {
        NamedLogger d = delegate;
        if (d != null) d.info(tag, msg, arg1, arg2); else enqueue(Level.INFO, tag, arg1, arg2);
    }

    @Override
    public void info(String tag, String msg, Throwable throwableCandidate) {
        NamedLogger d = delegate;
        if (d != null) d.info(tag, msg, throwableCandidate); else enqueue(Level.INFO, tag, throwableCandidate, null);
    }

    @Override
    public void info(String tag, String msg, Object... arg) {
        NamedLogger d = delegate;
        if (d != null) d.info(tag, msg, arg); else enqueue(Level.INFO, tag, at(arg, 0), at(arg, 1));
    }

    @Override
    public void warn(String tag, String msg) {
        NamedLogger d = delegate;
        if (d != null) d.warn(tag, msg); else enqueue(Level.WARN, tag, null, null);
    }

    @Override
    public void warn(String tag, String msg, Object arg1, Object arg2) {
        NamedLogger d = delegate;
        if (d != null) d.warn(tag, msg, arg1, arg2); else enqueue(Level.WARN, tag, arg1, arg2);
    }

    @Override
    public void error(String tag, String msg, Object arg1, Object arg2) {
        NamedLogger d = delegate;
        if (d != null) d.error(tag, msg, arg1, arg2); else enqueue(Level.ERROR, tag, arg1, arg2);
    }
}
