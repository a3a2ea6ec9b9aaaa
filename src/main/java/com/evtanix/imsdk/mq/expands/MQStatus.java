package com.evtanix.imsdk.mq.expands;

/**
 * State of one MQTT connection.
 */
public enum MQStatus {
    NONE,
    CONNECT_ING,
    CONNECT_SUCCESS,
    CONNECT_ERROR,
    RECONNECT_ING,
    RECONNECT_SUCCESS,
    DISCONNECTED,
    CONNECT_CLOSED;

    public boolean isConnected() {
        return this == CONNECT_SUCCESS || this == RECONNECT_SUCCESS;
    }

    /** Closed on purpose (disconnect asked for), as against dropped. */
    public boolean isClosed() {
        return this == CONNECT_CLOSED;
    }
}
