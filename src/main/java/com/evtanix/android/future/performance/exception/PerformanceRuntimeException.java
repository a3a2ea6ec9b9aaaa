package com.evtanix.android.future.performance.exception;

/**
 * A performance tracer used against its lifecycle (for example started after it was destroyed).
 */
public class PerformanceRuntimeException extends RuntimeException {
    public PerformanceRuntimeException(String message) {
        super(message);
    }
}
