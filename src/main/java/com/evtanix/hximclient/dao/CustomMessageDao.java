package com.evtanix.hximclient.dao;

import android.content.Context;

import com.evtanix.imsdk.msg.persistence.dao.ConversationDAO;
import com.evtanix.imsdk.msg.persistence.dao.MessageDAO;

/** The chat records stored on this device for one user. */
public class CustomMessageDao {

    private final String userId;

    public CustomMessageDao(String userId) {
        this.userId = userId;
    }

    /** Deletes the user's stored messages and conversations. */
    public void deleteUserMessage(Context context) {
        MessageDAO.get(userId).clearMessage(context);
        ConversationDAO.get(userId).clearConversation(context);
    }
}
