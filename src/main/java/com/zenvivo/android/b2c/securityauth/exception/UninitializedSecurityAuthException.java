/*
 * Unchecked exception type that carries a detail message or none, and never takes a cause.
 */
package com.zenvivo.android.b2c.securityauth.exception;

public class UninitializedSecurityAuthException extends RuntimeException {

    public UninitializedSecurityAuthException() {
    }

    public UninitializedSecurityAuthException(String message) {
        super(message);
    }
}
