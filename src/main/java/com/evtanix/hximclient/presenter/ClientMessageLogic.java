/*
 * Loads one conversation's message history a page at a time and passes live messages for that
 * conversation to the view. The constructor registers a listener with the client's persistence
 * layer, and onDettach removes it, so the two calls must be paired. nextPage keeps a time cursor.
 * The first call starts it at the current timestamp, and each non-empty page moves it to the send
 * time of that page's last message, so the next query asks only for earlier messages.
 */
package com.evtanix.hximclient.presenter;

import android.content.Context;
import android.util.Log;

import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.logic.MessageLogic;
import com.evtanix.imsdk.msg.listener.OnNewMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.utils.TimeStampUtil;

import java.util.List;

public class ClientMessageLogic extends MessageLogic {
    /**
     * Cursor for paging. A value of 0 means no page has been requested yet. Otherwise it is the
     * exclusive upper bound on stime for the next query.
     */
    private long oldest_time = 0;
    private Conversation conversation = null;
    private OnNewMessageListener messageListener = new OnNewMessageListener() {
        @Override
        public boolean onMessageIntercept(Message message1) {
            // Returns true for a null message or one whose cindex differs from this conversation's
            // cid, and false only for messages of this conversation.
            if (message1 == null || !message1.getCindex().equals(conversation.getCid())) {
                return true;
            }
            return false;
        }

        @Override
        public void onNewMessage(Message message) {
            getViewState().onNewMessage(message);

        }
    };

    public ClientMessageLogic(Conversation conversation) {
        super(conversation);
        this.conversation = conversation;
        HXIMClient.get().getPersistence().addMessageListener(messageListener);
    }

    @Override
    public void onDettach() {
        super.onDettach();
        HXIMClient.get().getPersistence().removeMessageListener(messageListener);
    }

    @Override
    public void nextPage(Context context, int pageSize) {
        Log.e("HXIMManager", "nextPage:");
        if (null != conversation) {
            if (oldest_time == 0) {
                oldest_time = TimeStampUtil.getCurrentTimeStamp(context);
            }
            Log.e("HXIMManager", "nextPage:System.currentTimeMillis():" + System.currentTimeMillis() + " oldest_time:" + oldest_time);
            // Selects messages sent or received by the conversation's uid. It drops cmd messages
            // except those whose ext text matches the LIKE pattern. The strict "<" keeps the
            // message that set the cursor out of the next page.
            String where = "(sid =" + conversation.getUid() + " or rid =" + conversation.getUid() + ") and ( mtype !='cmd' or (mtype=='cmd' and ext like '%cmdtype\":\"3\"%')) and stime < " + oldest_time;
            Log.e("HXIMManager", "nextPage:where:" + where);
            List<Message> msgs = HXIMClient.get().getPersistence().getMessageList(context, where, pageSize);
            // An empty page leaves the cursor unchanged, so a later call repeats the same query.
            // The view still receives the empty list.
            if (msgs.size() > 0) {
                oldest_time = msgs.get(msgs.size() - 1).getStime();
            }
            getViewState().onMessageList(msgs);
        }
    }

}
