/*
 * Discards every log call: each overridden method has an empty body, so no message is formatted or
 * written. A shared instance named "NOP" is exposed for callers that need a logger that does
 * nothing. The protected constructor still allows subclasses or other names.
 */
package com.zenvivo.android.middleware.logger.core;

public class NOPLogger extends NamedLoggerBase {
    private static final long serialVersionUID = -517220405410904473L;

    /**
     * Deserializing this object goes through NamedLoggerBase.readResolve, which returns whatever
     * LoggerProvider gives for the name "NOP", not necessarily this field.
     */
    public static final NOPLogger instance = new NOPLogger("NOP");

    protected NOPLogger(String name) {
        super(name);
    }

    @Override
    public void verbose(String fqcn, String message) {

    }

    @Override
    public void verbose(String fqcn, String message, Object p0) {

    }

    @Override
    public void verbose(String fqcn, String message, Object p0, Object p1) {

    }

    @Override
    public void verbose(String fqcn, String message, Throwable throwable) {

    }

    @Override
    public void verbose(String fqcn, String message, Object... paramArrayOfObject) {

    }

    @Override
    public void debug(String fqcn, String message) {

    }

    @Override
    public void debug(String fqcn, String message, Object p0) {

    }

    @Override
    public void debug(String fqcn, String message, Object p0, Object p1) {

    }

    @Override
    public void debug(String fqcn, String message, Throwable throwable) {

    }

    @Override
    public void debug(String fqcn, String message, Object... paramArrayOfObject) {

    }

    @Override
    public void info(String fqcn, String message) {

    }

    @Override
    public void info(String fqcn, String message, Object p0) {

    }

    @Override
    public void info(String fqcn, String message, Object p0, Object p1) {

    }

    @Override
    public void info(String fqcn, String message, Throwable throwable) {

    }

    @Override
    public void info(String fqcn, String message, Object... paramArrayOfObject) {

    }

    @Override
    public void warn(String fqcn, String message) {

    }

    @Override
    public void warn(String fqcn, String message, Object p0, Object p1) {

    }

    @Override
    public void error(String fqcn, String message, Object p0, Object p1) {

    }
}
