/*
 * Filters log calls by level and formats them before output. setLevel sets one boolean per level,
 * and each verbose/debug/info/warn/error overload checks its flag first. A protected log overload
 * then builds a FormattedMessage through MessageFormatter and passes it to log(Level, String,
 * FormattedMessage). That method does nothing here and is overridden by subclasses such as
 * AndroidNameLogger. All flags start false, so nothing is output until setLevel is called.
 */
package com.zenvivo.android.middleware.logger.core;

import com.zenvivo.android.middleware.logger.event.Level;

import unnamed.FormattedMessage;
import unnamed.MessageFormatter;

public class NamedLoggerAdapter extends NamedLoggerBase {
    private static final long serialVersionUID = 1913065705690090468L;

    /**
     * Flags for VERBOSE, DEBUG, INFO, WARN and ERROR in that order; written together by setLevel
     * and read only through the getters.
     */
    private boolean traceEnabled = false;
    private boolean debugEnabled = false;
    private boolean infoEnabled = false;
    private boolean warnEnabled = false;
    private boolean errorEnabled = false;

    public NamedLoggerAdapter(String name) {
        super(name);
    }

    /**
     * Each flag becomes true when the chosen level's value is at or below that flag's level value,
     * so the chosen level and every level with an equal or higher value are enabled. If values
     * rise from VERBOSE to ERROR, setLevel(Level.WARN) turns on only warn and error. A null level
     * throws NullPointerException.
     */
    public void setLevel(Level level) {
        traceEnabled = level.getValue() <= Level.VERBOSE.getValue();
        debugEnabled = level.getValue() <= Level.DEBUG.getValue();
        infoEnabled = level.getValue() <= Level.INFO.getValue();
        warnEnabled = level.getValue() <= Level.WARN.getValue();
        errorEnabled = level.getValue() <= Level.ERROR.getValue();
    }

    public boolean getTraceEnabled() {
        return traceEnabled;
    }

    /**
     * VERBOSE calls are gated by traceEnabled.
     */
    @Override
    public void verbose(String fqcn, String message, Object p0, Object p1) {
        if (getTraceEnabled()) {
            log(Level.VERBOSE, fqcn, message, p0, p1);
        }
    }

    public boolean getDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void verbose(String fqcn, String message) {
        if (getTraceEnabled()) {
            log(Level.VERBOSE, fqcn, message);
        }
    }

    @Override
    public void verbose(String fqcn, String message, Object p0) {
        if (getTraceEnabled()) {
            log(Level.VERBOSE, fqcn, message, p0);
        }
    }

    @Override
    public void debug(String fqcn, String message, Object p0, Object p1) {
        if (getDebugEnabled()) {
            log(Level.DEBUG, fqcn, message, p0, p1);
        }
    }

    @Override
    public void verbose(String fqcn, String message, Object... paramArrayOfObject) {
        if (getTraceEnabled()) {
            log(Level.VERBOSE, fqcn, message, paramArrayOfObject);
        }
    }

    /**
     * Java selects log(Level, String, String, Throwable) here because Throwable is more specific
     * than Object or Object....
     */
    @Override
    public void verbose(String fqcn, String message, Throwable throwable) {
        if (getTraceEnabled()) {
            log(Level.VERBOSE, fqcn, message, throwable);
        }
    }

    public boolean getInfoEnabled() {
        return infoEnabled;
    }

    @Override
    public void debug(String fqcn, String message) {
        if (getDebugEnabled()) {
            log(Level.DEBUG, fqcn, message);
        }
    }

    @Override
    public void debug(String fqcn, String message, Object p0) {
        if (getDebugEnabled()) {
            log(Level.DEBUG, fqcn, message, p0);
        }
    }

    @Override
    public void info(String fqcn, String message, Object p0, Object p1) {
        if (getInfoEnabled()) {
            log(Level.INFO, fqcn, message, p0, p1);
        }
    }

    @Override
    public void debug(String fqcn, String message, Object... paramArrayOfObject) {
        if (getDebugEnabled()) {
            log(Level.DEBUG, fqcn, message, paramArrayOfObject);
        }
    }

    public boolean getWarnEnabled() {
        return warnEnabled;
    }

    @Override
    public void info(String fqcn, String message) {
        if (getInfoEnabled()) {
            log(Level.INFO, fqcn, message);
        }
    }

    @Override
    public void info(String fqcn, String message, Object p0) {
        if (getInfoEnabled()) {
            log(Level.INFO, fqcn, message, p0);
        }
    }

    @Override
    public void warn(String fqcn, String message, Object p0, Object p1) {
        if (getWarnEnabled()) {
            log(Level.WARN, fqcn, message, p0, p1);
        }
    }

    @Override
    public void info(String fqcn, String message, Object... paramArrayOfObject) {
        if (getInfoEnabled()) {
            log(Level.INFO, fqcn, message, paramArrayOfObject);
        }
    }

    @Override
    public void debug(String fqcn, String message, Throwable throwable) {
        if (getDebugEnabled()) {
            log(Level.DEBUG, fqcn, message, throwable);
        }
    }

    public boolean getErrorEnabled() {
        return errorEnabled;
    }

    @Override
    public void warn(String fqcn, String message) {
        if (getWarnEnabled())
            log(Level.WARN, fqcn, message);
    }

    @Override
    public void error(String fqcn, String message, Object p0, Object p1) {
        if (getErrorEnabled())
            log(Level.ERROR, fqcn, message, p0, p1);
    }

    @Override
    public void info(String fqcn, String message, Throwable throwable) {
        if (getInfoEnabled())
            log(Level.INFO, fqcn, message, throwable);
    }

    /**
     * The plain message is wrapped as is, without going through MessageFormatter.
     */
    protected void log(Level level, String fqcn, String message) {
        log(level, fqcn, new FormattedMessage(message));
    }

    protected void log(Level level, String fqcn, String message, Object p0) {
        log(level, fqcn, MessageFormatter.format(message, p0));
    }

    protected void log(Level level, String fqcn, String message, Object p0, Object p1) {
        log(level, fqcn, MessageFormatter.format(message, p0, p1));
    }

    /**
     * Only the varargs form reaches formatArray; calls with one or two arguments bind to the
     * fixed-arity overloads above, since Java prefers non-varargs methods.
     */
    protected void log(Level level, String fqcn, String message, Object... paramArrayOfObject) {
        log(level, fqcn, MessageFormatter.formatArray(message, paramArrayOfObject));
    }

    protected void log(Level level, String fqcn, String message, Throwable throwable) {
        log(level, fqcn, MessageFormatter.format(message, throwable));
    }

    /**
     * Output hook: a no-op here, so an adapter used directly filters and formats but prints
     * nothing; subclasses override it to write the message.
     */
    protected void log(Level level, String fqcn, FormattedMessage message) {

    }
}
