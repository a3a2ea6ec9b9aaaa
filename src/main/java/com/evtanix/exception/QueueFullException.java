package com.evtanix.exception;

/**
 * Thrown when a bounded queue or id table has no free slot left.
 */
public class QueueFullException extends Exception {

    public QueueFullException(String message) {
        super(message);
    }
}
