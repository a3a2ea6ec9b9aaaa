/*
 * Unchecked exception type, built either with no detail or with a message.
 */
package com.zenvivo.android.b2c.securityauth.exception;

public class CheckParamsException extends RuntimeException {

    public CheckParamsException() {
    }

    public CheckParamsException(String message) {
        super(message);
    }

}
