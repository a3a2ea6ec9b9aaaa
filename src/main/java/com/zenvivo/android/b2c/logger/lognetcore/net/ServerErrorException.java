/*
 * Unchecked exception type, built either empty or from a message and underlying cause.
 */
package com.zenvivo.android.b2c.logger.lognetcore.net;

public class ServerErrorException extends RuntimeException {

    public ServerErrorException() {
    }

    public ServerErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
