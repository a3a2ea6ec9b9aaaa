package com.evtanix.imsdk.msg.listener;

import com.evtanix.imsdk.msg.model.Message;

/** A stored message changed (e.g. its send status). A listener that returns true from onMessageIntercept takes it and is not told onUpdateMessage. */
public interface OnUpdateMessageListener {

    boolean onMessageIntercept(Message message);

    void onUpdateMessage(Message message);
}
