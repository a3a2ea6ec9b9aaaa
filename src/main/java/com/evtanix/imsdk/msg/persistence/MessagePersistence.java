/*
 * Keeps one instance per user id and turns transport events into local storage and callbacks. An
 * incoming message takes the longest path, through onMessageTransmit. An optional global
 * interceptor may drop it; otherwise it is stamped with the user id and receive time and given a
 * conversation id. It is then written through MessageDAO, and its conversation row is created or
 * updated through ConversationDAO before new-message listeners hear of it. Status changes,
 * payloads and message updates take shorter paths, and every listener callback is posted to the
 * main-thread Handler, so listeners run after the calling method has returned.
 */
package com.evtanix.imsdk.msg.persistence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.imsdk.msg.handler.MessageHandler;
import com.evtanix.imsdk.msg.listener.OnNewMessageListener;
import com.evtanix.imsdk.msg.listener.OnStatusListener;
import com.evtanix.imsdk.msg.listener.OnUpdateMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.msg.persistence.dao.ConversationDAO;
import com.evtanix.imsdk.msg.persistence.dao.MessageDAO;
import com.evtanix.imsdk.mq.utils.MQLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实时消息本地缓存处理
 * */
public class MessagePersistence {

    /**
     * Instances are cached by uid. get creates one on the first request for a uid and returns that
     * same object afterwards, so listeners, interceptors and the current-conversation mark set on
     * it last for that uid.
     */
    private static final Map<String, MessagePersistence> PERSISTENCES = new HashMap<>();
    /**
     * Bound to the main looper, so each posted Runnable runs on the UI thread whatever thread
     * called the transmit method.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    public static MessagePersistence get(String uid) {
        if (PERSISTENCES.containsKey(uid)) {
            return PERSISTENCES.get(uid);
        }
        MessagePersistence persistence = new MessagePersistence(uid);
        PERSISTENCES.put(uid, persistence);
        return persistence;
    }

    /**
     * An empty value means no conversation is marked. It is compared with a conversation's cid to
     * decide whether a received message raises that conversation's unread count.
     */
    private String currentCid = "";
    private final String uid;
    private MessagePersistence(String uid) {
        this.uid = uid;
    }

    /**
     * 注册的事件监听列表
     * */
    private final List<OnStatusListener> statusListeners = new ArrayList<>();
    private final List<OnNewMessageListener> messageListeners = new ArrayList<>();
    /**
     * Held weakly, so registering here does not keep a listener alive. Cleared references are
     * pruned when an update is dispatched.
     */
    private final List<WeakReference<OnUpdateMessageListener>> updateMessageListeners = new ArrayList<>();

    /**
     * 拦截器
     */
    private Interceptor<Message> messagePersistenceInterceptor = null;
    /**
     * Each interceptor stops one step by returning true. The persistence one skips the database
     * writes, the listener one skips new-message callbacks, and the global one drops the message
     * before anything else. All start null, which means nothing is intercepted.
     */
    private Interceptor<Message> messageListenerInterceptor = null;
    private Interceptor<Message> messageGlobalInterceptor = null;

    /**
     * 校验器
     * */
    private Validator<Message> groupMessageValidator = new Validator<Message>() {
        @Override
        public boolean validate(Message message) {
            // True only when the receiver type is exactly "group". For such messages the receiver
            // id stays the conversation partner whoever sent them.
            return message.getRtype().equals("group");
        }
    };
    /**
     * A message counts as received when its sender id differs from this instance's uid.
     * setReceivedValidator can replace this rule, which changes how both transmit methods pick the
     * conversation partner and whether unread rises.
     */
    private Validator<Message> receivedValidator = new Validator<Message>() {
        @Override
        public boolean validate(Message message) {
            return !uid.equals(message.getSid());
        }
    };

    /**
     * 透传消息处理
     * */
    public void onPayloadTransmit(final Context context, final String topic, final byte[] payload) {
        MQLogger.get().debug(getClass().getSimpleName() + " -------> call onPayloadTransmit", null);
        // Payloads are not stored. They are only handed, on the main thread, to MessageHandler,
        // which passes them to its listeners.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageHandler.get().onNewPayload(context, topic, payload);
            }
        });
    }

    /**
     * 连接状态同步
     * */
    public void onStatusTransmit(final Context context, final Status status) {
        MQLogger.get().debug(getClass().getSimpleName() + " -------> call onStatusTransmit", null);
        // One Runnable is posted per listener and captures the listener read now. A listener
        // removed after this call still receives this status.
        if (statusListeners.size() > 0) {
            for (int i = 0; i < statusListeners.size(); i++) {
                final OnStatusListener statusListener = statusListeners.get(i);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusListener != null) {
                            statusListener.onStatusChange(status);
                        } else {
                            MQLogger.get().error(getClass().getSimpleName() + " -------> call onStatusTransmit:statusListener is null>error!", null);
                        }
                    }
                });
            }
        }
    }

    /**
     * 消息更新同步
     * */
    public void onUpdateMessageTransmit(final Context context, final Message message, final boolean notifyUpdate) {
        MQLogger.get().debug(getClass().getSimpleName() + " -------> call onUpdateMessageTransmit", null);
        String rid;
        String rtype;
        // The partner is resolved three ways: a group uses the group (rid), a received one-to-one
        // message uses the sender (sid), and a sent one uses the receiver (rid). For example, uid
        // "a" receiving from "b" with rtype "user" resolves to partner "b" and cid "user_b".
        final boolean isReceived = receivedValidator.validate(message);
        if (groupMessageValidator.validate(message)) {
          rid = message.getRid(); rtype = message.getRtype();
        }
        else if (isReceived) {
          rid = message.getSid(); rtype = message.getRtype();
        }
        else {
          rid = message.getRid(); rtype = message.getRtype();
        }
        // As in onMessageTransmit, a non-empty cindex already on the message is kept, so the update
        // finds the row it was stored under. Only a null or empty one is derived.
        String cid = message.getCindex();
        cid = (cid == null||"".equals(cid)) ? MessageHandler.get().generateConversationId(rid, rtype) : cid;
        // The update is written whether or not notifyUpdate is set. The row count it returns is
        // not checked, and the conversation row is left unchanged.
        message.setReceived(isReceived); message.setCindex(cid);
        updateMessage(context, message);
        if (notifyUpdate && updateMessageListeners.size() > 0) {
            for (int i = 0; i < updateMessageListeners.size(); i++) {
                final WeakReference<OnUpdateMessageListener> updateMessageListenerWeakReference = updateMessageListeners.get(i);
                if (updateMessageListenerWeakReference.get() != null) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reference is read again inside the Runnable because the listener
                            // may be collected between posting and running on the main thread.
                            OnUpdateMessageListener updateMessageListener = updateMessageListenerWeakReference.get();
                            // A listener whose onMessageIntercept returns true gets no
                            // onUpdateMessage; every other listener decides for itself.
                            if (updateMessageListener != null && !updateMessageListener.onMessageIntercept(message)) {
                                updateMessageListener.onUpdateMessage(message);
                            }
                        }
                    });
                } else {
                    // Removing shifts the next entry into slot i, so i is stepped back to avoid
                    // skipping that entry.
                    updateMessageListeners.remove(updateMessageListenerWeakReference);
                    i--;
                }
            }
        }
    }

    /**
     * 消息写入数据库
     * */
    public void onMessageTransmit(final Context context, final Message message, final boolean notifyNew) {
        MQLogger.get().debug(getClass().getSimpleName() + " -------> call onMessageTransmit" ,null);
        // Null messages, and messages the global interceptor claims, are dropped before any field
        // of the message is changed.
        if (message == null) return;
        if (messageGlobalInterceptor != null && messageGlobalInterceptor.onIntercept(message)) {
            return;
        }
        String rid; String rtype;
        // The owner uid and the local receive time (rtime) are stamped here and overwrite any
        // values the message already carried.
        message.setUid(this.uid);
        message.setRtime(System.currentTimeMillis());
        // Resolves the partner by the same three-way rule as onUpdateMessageTransmit, so an update
        // maps to the same conversation as the original insert.
        final boolean isReceived = receivedValidator.validate(message);
        if (groupMessageValidator.validate(message)) {
            rid = message.getRid(); rtype = message.getRtype();
        }
        else if (isReceived) {
            rid = message.getSid(); rtype = message.getRtype();
        }
        else {
            rid = message.getRid(); rtype = message.getRtype();
        }
        String cid = message.getCindex();
        cid = (cid == null||"".equals(cid)) ? MessageHandler.get().generateConversationId(rid, rtype) : cid;
        message.setReceived(isReceived);
        message.setCindex(cid);
        // Both interceptors are asked before any write, so each sees the message with cindex and
        // received already set. The listener interceptor is asked even when persistence is
        // skipped.
        boolean messagePersistenceIntercepted = (messagePersistenceInterceptor != null && messagePersistenceInterceptor.onIntercept(message));
        boolean messageListenerIntercepted = (messageListenerInterceptor != null && messageListenerInterceptor.onIntercept(message));
        if(!messagePersistenceIntercepted) {
            // An id of 0 or less from the insert is taken as a failure and suppresses the
            // new-message callbacks. The conversation is still created or updated below.
            long mid = insertMessage(context, message); if (mid <= 0) {
                messageListenerIntercepted = true;
            }
            boolean isNewConversation = false;
            // The lookup uses the cindex set above, which may be one the message already carried
            // rather than the generated one.
            Conversation conversation = getConversation(context, message.getCindex());
            if (conversation == null) {
                isNewConversation = true;
                conversation = new Conversation();
                conversation.setRid(rid);
                conversation.setRtype(rtype);
                conversation.setCid(message.getCindex());
            }
            conversation.setUid(this.uid);
            // lasttime only moves forward, and it follows the sender time (stime), not the rtime
            // just stamped. For example, a lasttime of 2000 and an stime of 1500 keeps 2000.
            conversation.setLasttime(Math.max(conversation.getLasttime(), message.getStime()));
            // Unread rises by one only for a received message outside the conversation marked
            // current. A message sent by this uid, or one arriving while its conversation is
            // marked, leaves the count as it is.
            if (isReceived && !currentCid.equals(conversation.getCid())) {
                conversation.setUnread(conversation.getUnread() + 1);
            }
            if (isNewConversation) {
                // The id returned by the insert is kept on the object. Status 1 is set after the
                // insert, so it reaches the new-conversation listeners through this object.
                conversation.setId(insertConversation(context, conversation));
                conversation.setStatus(1);
                final Conversation finalConversation = conversation;
                // New-conversation listeners are told on the main thread through MessageHandler,
                // separately from the new-message listeners below.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageHandler.get().onNewConversation(finalConversation);
                    }
                });
            }
            else {
                updateConversation(context, conversation);
            }
        }
        // Callbacks go out only when notifyNew is set, the listener interceptor did not claim the
        // message and the insert did not fail. When persistence was intercepted no insert ran, so
        // only the listener interceptor can stop them.
        if (notifyNew && !messageListenerIntercepted && messageListeners.size() > 0) {
            for (int i = 0; i < messageListeners.size(); i++) {
                final OnNewMessageListener messageListener = messageListeners.get(i);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageListener != null) {
                            // A listener whose onMessageIntercept returns true skips onNewMessage;
                            // the others still receive the message.
                            if (!messageListener.onMessageIntercept(message)) {
                                messageListener.onNewMessage(message);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 连接状态事件监听注册
     * */
    public void addStatusListener(OnStatusListener listener) {
        // contains uses equals, so the same listener registered twice is still called only once
        // for each status.
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }
    public void removeStatusListener(OnStatusListener listener) {
        if (statusListeners.contains(listener)) {
            statusListeners.remove(listener);
        }
    }

    /**
     * 消息事件监听注册
     * */
    public void addMessageListener(OnNewMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }
    public void removeMessageListener(OnNewMessageListener listener) {
        if (messageListeners.contains(listener)) {
            messageListeners.remove(listener);
        }
    }

    /**
     * 消息更新监听注册
     * */
    public void addUpdateMessageListener(OnUpdateMessageListener listener) {
        // There is no duplicate check. An entry leaves the list when its listener is removed, or
        // after it has been collected and an update is dispatched.
        updateMessageListeners.add(new WeakReference<>(listener));
    }
    public void removeUpdateMessageListener(OnUpdateMessageListener listener) {
        // The loop walks backwards so that removing index i does not shift entries not yet
        // visited. It compares by identity and removes every entry holding this listener.
        for (int i = updateMessageListeners.size() - 1; i >= 0; i--) {
            if (updateMessageListeners.get(i).get() == listener) {
                updateMessageListeners.remove(i);
            }
        }
    }

    /**
     * 重置监听拦截器回调
     */
    public void setMessageListenerInterceptor(Interceptor<Message> interceptor) {
        this.messageListenerInterceptor = interceptor;
    }

    /**
     * 重置消息持久化拦截器回调
     */
    public void setMessagePersistenceInterceptor(Interceptor<Message> interceptor) {
        this.messagePersistenceInterceptor = interceptor;
    }

    /**
     * 重置全局消息拦截器回调
     */
    public void setMessageGlobalInterceptor(Interceptor<Message> interceptor) {
        this.messageGlobalInterceptor = interceptor;
    }

    /**
     * 重置消息接收判定回调
     */
    public void setReceivedValidator(Validator<Message> validator) {
        // Replacing the validator changes both the received flag stored on messages and which id
        // becomes the conversation partner in both transmit methods.
        this.receivedValidator = validator;
    }

    /**
     * 标记当前会话
     */
    public void setCurrentConversation(Conversation conversation) {
        // Null resets the mark to empty, after which received messages in every conversation raise
        // unread counts.
        if (conversation == null) {
            currentCid = "";
        }
        else {
            currentCid = conversation.getCid();
        }
    }

    /**
     * 生成会话对象（不写入数据库）
     */
    public Conversation generateConversation(String rid, String rtype) {
        // Builds the same cid that onMessageTransmit would generate for this partner. It leaves
        // id, lasttime and unread unset and does not look at the database.
        Conversation conversation = new Conversation();
        conversation.setUid(this.uid);
        String cid = MessageHandler.get().generateConversationId(rid, rtype);
        conversation.setCid(cid);
        conversation.setRid(rid);
        conversation.setRtype(rtype);
        return conversation;
    }

    /**
     * 会话数据库操作
     * */
    public List<Conversation> getConversationList(Context context) {
        // Each database method delegates to the DAO for this instance's uid, so reads and writes
        // stay scoped to that user.
        return ConversationDAO.get(this.uid).getConversationList(context);
    }
    public List<Conversation> getConversationList(Context context, String prefix) {
        return ConversationDAO.get(this.uid).getConversationList(context, prefix);
    }
    public Conversation getConversation(Context context, String cid) {
        return ConversationDAO.get(this.uid).getConversation(context, cid);
    }
    public int getConversationCount(Context context) {
        return ConversationDAO.get(this.uid).getConversationCount(context);
    }
    public int getConversationCount(Context context, String prefix) {
        return ConversationDAO.get(this.uid).getConversationCount(context, prefix);
    }
    public int deleteConversation(Context context, String cid) {
        return ConversationDAO.get(this.uid).deleteConversation(context, cid);
    }
    public long insertConversation(Context context, Conversation conversation) {
        // onMessageTransmit stores the returned value as the new conversation's id.
        return ConversationDAO.get(this.uid).insertConversation(context, conversation);
    }
    public int updateConversation(Context context, Conversation conversation) {
        return ConversationDAO.get(this.uid).updateConversation(context, conversation);
    }
    public boolean hasConversation(Context context, String cid) {
        return ConversationDAO.get(this.uid).hasConversation(context, cid);
    }
    public int clearConversation(Context context) {
        return ConversationDAO.get(this.uid).clearConversation(context);
    }

    /**
     * 清空未读消息数量
     * */
    public int clearUnreadCount(Context context) {
        return ConversationDAO.get(this.uid).clearUnreadCount(context);
    }
    public int clearUnreadCount(Context context, String cid) {
        return ConversationDAO.get(this.uid).clearUnreadCount(context, cid);
    }

    /**
     * 消息数据库操作
     * */
    public List<Message> getMessageList(Context context, String cid, long offsetTime, int limit) {
        return MessageDAO.get(this.uid).getMessageList(context, cid, offsetTime, limit);
    }
    public List<Message> getMessageList(Context context, String cid, int limit) {
        return MessageDAO.get(this.uid).getMessageList(context, cid, limit);
    }
    public List<Message> getMessageList(Context context, String cid, String content, int limit) {
        return MessageDAO.get(this.uid).getMessageList(context, cid, content, limit);
    }
    public Message getLastMessage(Context context, String cid) {
        return MessageDAO.get(this.uid).getLastMessage(context, cid);
    }
    public long insertMessage(Context context, Message message) {
        // onMessageTransmit treats a result of 0 or less as a failed insert and then sends no
        // new-message callbacks.
        return MessageDAO.get(this.uid).insertMessage(context, message);
    }
    public int updateMessage(Context context, Message message) {
        // onUpdateMessageTransmit calls this after filling in received and cindex, so the update
        // targets the conversation index that the insert used.
        return MessageDAO.get(this.uid).updateMessage(context, message);
    }
    public int getMessageCount(Context context) {
        return MessageDAO.get(this.uid).getMessageCount(context);
    }
    public int getMessageCount(Context context, String cid) {
        return MessageDAO.get(this.uid).getMessageCount(context, cid);
    }
    public int clearMessage(Context context) {
        return MessageDAO.get(this.uid).clearMessage(context);
    }
    public int clearMessage(Context context, String cid) {
        return MessageDAO.get(this.uid).clearMessage(context, cid);
    }
    public int delateMessage(Context context, Message message) {
        return MessageDAO.get(this.uid).delateMessage(context, message);
    }
    public boolean hasMessage(Context context, String cid, String mid) {
        return MessageDAO.get(this.uid).hasMessage(context, cid, mid);
    }

    /**
     * 拦截接口
     */
    public interface Interceptor<D> {
        /**
         * 消息拦截返回结果
         */
        boolean onIntercept(D data);
    }

    /**
     * 校验接口
     */
    public interface Validator<D> {
        /**
         * 消息校验返回结果
         */
        boolean validate(D data);
    }

}
