package com.evtanix.exception;

/**
 * Error of the program's own request layer, e.g. an instance id out of range. Unchecked: callers
 * catch it where they choose.
 */
public class Exception extends RuntimeException {

    public Exception(String message) {
        super(message);
    }
}
