package com.evtanix.imsdk.msg.listener;

import com.evtanix.imsdk.msg.model.Message;

/** A message arrived. A listener that returns true from onMessageIntercept takes it and is not told onNewMessage. */
public interface OnNewMessageListener {

    boolean onMessageIntercept(Message message);

    void onNewMessage(Message message);
}
