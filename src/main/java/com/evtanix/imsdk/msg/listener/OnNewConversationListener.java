package com.evtanix.imsdk.msg.listener;

import com.evtanix.imsdk.msg.model.Conversation;

/** A conversation was started by an incoming message. */
public interface OnNewConversationListener {

    void onNewConversation(Conversation conversation);
}
