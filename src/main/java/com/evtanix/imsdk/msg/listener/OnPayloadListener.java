package com.evtanix.imsdk.msg.listener;


/** The raw payload of a message that arrived on a topic. */
public interface OnPayloadListener {

    void onMessagePayload(String topic, byte[] payload);
}
