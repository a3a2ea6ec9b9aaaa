package com.evtanix.imsdk.http;

/** A failed HTTP request: the exception, or the server's status code. */
public class HttpError {

    private final Exception exception;

    public HttpError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public String getErrorMessage() {
        return exception == null ? "" : String.valueOf(exception.getMessage());
    }
}
