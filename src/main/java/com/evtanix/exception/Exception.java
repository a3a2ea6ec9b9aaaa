package com.evtanix.exception;

/**
 * Checked error of the program's own request layer, e.g. an instance id out of range.
 */
public class Exception extends java.lang.Exception {

    public Exception(String message) {
        super(message);
    }
}
