package com.evtanix.imsdk.logic;

import android.content.Context;

import com.evtanix.hximclient.binding.mvp.Presenter;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;

import java.util.List;

/**
 * The messages of one conversation for a chat view: pages of its history, older first page by
 * page, and the messages that arrive while the view is attached.
 */
public abstract class MessageLogic extends Presenter<MessageLogic.ChatView> {

    /** The chat view this logic feeds. */
    public interface ChatView {
        void onNewMessage(Message message);

        void onMessageList(List<Message> messageList);
    }

    protected final Conversation conversation;

    public MessageLogic(Conversation conversation) {
        this.conversation = conversation;
    }

    /** Loads the next (older) page of pageSize messages and hands it to the view. */
    public abstract void nextPage(Context context, int pageSize);
}
