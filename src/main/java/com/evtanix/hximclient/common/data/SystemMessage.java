package com.evtanix.hximclient.common.data;

/**
 * A notice from the IM server about a client of the user: the event, the client it concerns,
 * when it happened and its text. An "offline" event means the user was signed out there.
 */
public class SystemMessage {

    private final String event;
    private final String destAgent;
    private final Long time;
    private final String message;

    public SystemMessage(String event, String destAgent, Long time, String message) {
        this.event = event;
        this.destAgent = destAgent;
        this.time = time;
        this.message = message;
    }

    public boolean isOffLine() {
        return "offline".equalsIgnoreCase(event);
    }

    public String getEvent() {
        return event;
    }

    public String getDestAgent() {
        return destAgent;
    }

    public Long getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
