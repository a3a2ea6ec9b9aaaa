/*
 * Unchecked exception type with a no-argument form and a message-plus-cause form.
 */
package com.zenvivo.android.b2c.logger.lognetcore.net;

public class NetErrorException extends RuntimeException {

    public NetErrorException() {
    }

    public NetErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
