package com.evtanix.imsdk.msg.listener;


/** A system message arrived on a topic. */
public interface OnSystemMessageListener {

    void onSystemMessage(String topic, byte[] payload);
}
