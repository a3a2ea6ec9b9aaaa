package com.evtanix.imsdk.push;

/**
 * The device's push channel and token that the IM server pushes offline messages to; empty when
 * the device has none.
 */
public class PushToken {

    private String pushType = "";
    private String pushToken = "";

    public String getPushType() {
        return pushType;
    }

    public String getPushToken() {
        return pushToken;
    }
}
