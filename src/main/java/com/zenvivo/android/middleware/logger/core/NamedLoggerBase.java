/*
 * Stores the logger name for subclasses. Through readResolve, deserialization returns the logger
 * LoggerProvider gives for that name instead of the deserialized copy.
 */
package com.zenvivo.android.middleware.logger.core;

import java.io.Serializable;

import unnamed.LoggerProvider;
import unnamed.NamedLogger;

abstract class NamedLoggerBase implements NamedLogger, Serializable {
    private static final long serialVersionUID = 7535258609338176893L;

    protected String name;

    public NamedLoggerBase(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    protected Object readResolve() {
        return LoggerProvider.getLogger(getName());
    }

}
