package com.evtanix.imsdk.ipc.exception;

/**
 * A failed call to the IM service, with the code the service gave (the MQTT reason code, or -1).
 */
public class IpcExcption extends Exception {

    private final int code;

    public IpcExcption(int code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "IpcExcption{code=" + code + ", message=" + getMessage() + "}";
    }
}
