/*
 * Keeps three listener lists, for new conversations, raw incoming payloads and system messages, on
 * one shared instance. Each event goes to the listeners registered for it, in registration order,
 * on the calling thread. It also builds local conversation ids from a receiver type and id. Adding
 * skips a listener already present by equals, and removing drops one occurrence.
 */
package com.evtanix.imsdk.msg.handler;

import android.content.Context;

import com.evtanix.imsdk.msg.listener.OnNewConversationListener;
import com.evtanix.imsdk.msg.listener.OnPayloadListener;
import com.evtanix.imsdk.msg.listener.OnSystemMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时消息事件处理
 * */
public class MessageHandler {

    /**
     * 单例实现
     * */
    private volatile static MessageHandler ourInstance;
    /**
     * Double-checked locking on the volatile field. The second null check inside the lock stops
     * two threads that both saw null from creating two handlers.
     */
    public static MessageHandler get() {
        if (ourInstance == null) {
            synchronized (MessageHandler.class) {
                if (ourInstance == null) {
                    ourInstance = new MessageHandler();
                }
            }
        }
        return ourInstance;
    }

    private MessageHandler() {

    }

    /**
     * 注册的事件监听列表
     * */
    private final List<OnNewConversationListener> conversationListeners = new ArrayList<>();
    private final List<OnPayloadListener> payloadListeners = new ArrayList<>();
    private final List<OnSystemMessageListener> systemMessageListeners = new ArrayList<>();

    /**
     * 会话id 本地生成是规则
     * */
    public String generateConversationId(String receiverId, String receiverType) {
        // The type comes first, joined to the id by an underscore. For example, receiver "42" of
        // type "group" gives "group_42". A null part becomes the text "null" through string
        // concatenation.
        return receiverType + "_" + receiverId;
    }

    /**
     * 系统消息事件监听注册
     * */
    public void addSystemMessageListener(OnSystemMessageListener listener) {
        // contains uses equals, so a listener equal to one already registered is not added a
        // second time.
        if (!systemMessageListeners.contains(listener)) {
            systemMessageListeners.add(listener);
        }
    }
    public void removeSystemMessageListener(OnSystemMessageListener listener) {
        if (systemMessageListeners.contains(listener)) {
            systemMessageListeners.remove(listener);
        }
    }

    /**
     * 新消息事件监听注册
     * */
    public void addPayloadListener(OnPayloadListener listener) {
        if (!payloadListeners.contains(listener)) {
            payloadListeners.add(listener);
        }
    }
    public void removePayloadListener(OnPayloadListener listener) {
        if (payloadListeners.contains(listener)) {
            payloadListeners.remove(listener);
        }
    }

    /**
     * 新会话事件监听注册
     * */
    public void addConversationListener(OnNewConversationListener listener) {
        if (!conversationListeners.contains(listener)) {
            conversationListeners.add(listener);
        }
    }
    public void removeConversationListener(OnNewConversationListener listener) {
        if (conversationListeners.contains(listener)) {
            conversationListeners.remove(listener);
        }
    }

    /**
     * 新会话事件处理接口
     * */
    public void onNewConversation(Conversation conversation) {
        // The index loop reads size on every pass, so a listener added to the end during dispatch
        // is also called in the same round.
        if (conversationListeners.size() > 0) {
            for (int i = 0; i < conversationListeners.size(); i++) {
                OnNewConversationListener listener = conversationListeners.get(i);
                listener.onNewConversation(conversation);
            }
        }
    }

    /**
     * 新消息事件处理接口
     * */
    public void onNewPayload(Context context, String topic, byte[] payload) {
        // Every payload goes to all payload listeners first. Only after that, and only for the
        // exact topic string tested below, are the system message listeners called with the same
        // topic and bytes.
        if (payloadListeners.size() > 0) {
            for (int i = 0; i < payloadListeners.size(); i++) {
                OnPayloadListener listener = payloadListeners.get(i);
                listener.onMessagePayload(topic, payload);
            }
        }
        // The topic match is exact and case-sensitive. The context argument is not passed on to
        // any listener.
        if (topic.equals("$hexin_sys") && systemMessageListeners.size() > 0) {
            for (int i = 0; i < systemMessageListeners.size(); i++) {
                OnSystemMessageListener listener = systemMessageListeners.get(i);
                listener.onSystemMessage(topic, payload);
            }
        }
    }

}
