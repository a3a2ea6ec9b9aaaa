/*
 * Per-user hub for incoming messages, status updates and raw payloads. It stores messages and
 * their conversations through MessageDao and ConversationDao, and delivers listener callbacks on
 * the Android main thread. dispatchMessage is the main path: it derives the chat index, applies
 * the drop, store and notify filters, saves the message, creates or updates its conversation, and
 * then posts to the message listeners. Storage runs on the calling thread; only listener calls go
 * through the shared main-thread Handler. Instances are cached by user ID, so every call for one
 * user reaches the same listener lists and filters.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMessageCenter {

    private final static Map<String, UserMessageCenter> instances = new HashMap<String, UserMessageCenter>();

    // 用户ID
    private final String userId;

    // 正在打开的会话ID
    private String openConversationId = "";

    // 主线程消息处理器
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    // 状态监听器列表
    private final List<StatusListener2> statusListeners = new ArrayList<StatusListener2>();

    // 消息监听器列表
    private final List<LocalMessageListener> messageListeners = new ArrayList<LocalMessageListener>();
    /**
     * Held weakly so that registration does not keep a listener alive. dispatchUpdate removes
     * entries whose referent has been collected.
     */
    private final List<WeakReference<MessageListener2>> weakMessageListeners = new ArrayList<WeakReference<MessageListener2>>();

    // 消息过滤器
    public interface MessageFilter<D> {
        /**
         * Returning true means the filter applies; whether that drops the message, skips storing
         * it or silences it depends on which field holds the filter.
         */
        boolean accept(D msg);
    }

    // 消息判断器
    public interface MessageMatcher<D> {
        boolean matches(D msg);
    }

    // 指定消息过滤器
    private MessageFilter<Message> storeFilter = null;

    // 静默消息过滤器
    private MessageFilter<Message> notifyFilter = null;

    // 丢弃消息过滤器
    private MessageFilter<Message> dropFilter = null;

    // 群聊消息判断器
    private MessageMatcher<Message> groupMatcher = new MessageMatcher<Message>() {
        @Override
        public boolean matches(Message msg) {
            // Needs a non-null receiver type. Any type other than group is treated as a one-to-one
            // chat.
            return msg.getReceiverType().equals("group");
        }
    };

    // 来自他人的消息判断器
    private MessageMatcher<Message> fromOthersMatcher = new MessageMatcher<Message>() {
        // A null sender ID counts as another user's, because userId.equals(null) is false.
        @Override
        public boolean matches(Message msg) {
            // 判断消息的发送者ID是否为本用户
            return !userId.equals(msg.getSenderId());
        }
    };

    public static UserMessageCenter forUser(String userId) {
        if (instances.containsKey(userId)) {
            return instances.get(userId);
        } else {
            UserMessageCenter center = new UserMessageCenter(userId);
            instances.put(userId, center);
            return center;
        }
    }

    private UserMessageCenter(String userId) {
        this.userId = userId;
    }

    // 接收消息的数据
    public void dispatchPayload(final Context context, final String topic, final byte[] payload) {
        Logger3.getInstance().debug(this.getClass().getSimpleName() + " -------> call onPayloadTransmit", null);

        // Only the registry dispatch moves to the main thread; the context is passed through
        // unchanged.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 在主线程上派发数据
                ListenerRegistry.getInstance().dispatchPayload(context, topic, payload);
            }
        });
    }


    // 接收状态数据
    public void dispatchStatus(final Context context, final Status status) {
        Logger3.getInstance().debug(this.getClass().getSimpleName() + " -------> call onStatusTransmit", null);

        // Posts one Runnable per listener, so listeners run on the main thread in list order, each
        // in its own turn of the message queue.
        if (statusListeners.size() > 0) {
            for (int i = 0; i < statusListeners.size(); i ++) {
                final StatusListener2 listener = statusListeners.get(i);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            Logger3.getInstance().error(this.getClass().getSimpleName() + " -------> call onStatusTransmit:statusListener is null>error!", null);
                            return;
                        }
                        listener.onStatus(status);
                    }
                });
            }
        }
    }


    /**
     * Recomputes the received flag, then rewrites the stored row. As in dispatchMessage, a chat
     * index already on the message is kept; only a missing one is computed.
     */
    public void dispatchUpdate(Context context,final Message message, boolean publish) {
        Logger3.getInstance().debug(this.getClass().getSimpleName() + " -------> call onUpdateMessageTransmit", null);

        String cid = "";
        String rtype = "";
        // Unlike dispatchMessage, this path has no null or drop check and leaves the message's
        // user ID and receive time as they are.
        boolean received = fromOthersMatcher.matches(message);
        if (groupMatcher.matches(message)) {
            cid = message.getReceiverId();
            rtype = message.getReceiverType();
        } else {
            if (received) {
                cid = message.getSenderId();
                rtype = message.getReceiverType();
            } else {
                cid = message.getReceiverId();
                rtype = message.getReceiverType();
            }
        }

        String cindex = message.getChatIndex();
        if (cindex == null || "".equals(cindex)) {
            cindex = ListenerRegistry.getInstance().buildKey(cid, rtype);
        }
        message.setReceived(received);
        message.setChatIndex(cindex);

        // The update finds its row by chat index and message ID, the same pair the message was
        // stored under.
        updateMessage(context, message);

        // Only the weakly held listeners hear about updates, and only when publish is true; the
        // regular message listeners are not called.
        if (publish && weakMessageListeners.size() > 0) {
            for (int i = 0; i < weakMessageListeners.size(); i ++) {
                final WeakReference<MessageListener2> ref = weakMessageListeners.get(i);
                if (ref.get() != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read again when the Runnable runs, because the listener may have
                            // been collected after the post.
                            MessageListener2 listener = ref.get();
                            if (listener != null && !listener.isHandled(message)) {
                                listener.onMessage(message);
                            }
                        }
                    });
                } else {
                    // Removing an entry shifts the later ones down, so i-- makes the loop revisit
                    // the same index. With [A, cleared B, C], B is removed at index 1, and C, now
                    // at index 1, is checked next.
                    weakMessageListeners.remove(ref);
                    i--;
                }
            }
        }
    }
        // 接收消息数据
    public void dispatchMessage(Context context, final Message message, boolean publish) {
        Logger3.getInstance().debug(this.getClass().getSimpleName() + " -------> call onMessageTransmit", null);

        if (message == null) {
            return;
        }

        // 消息是否丢弃
        if (dropFilter != null && dropFilter.accept(message)) {
            // A message that the drop filter accepts is neither stored nor published.
            return;
        }

        // 用户ID
        message.setUserId(userId);

        // 设置接收时间
        message.setReceiveTime(System.currentTimeMillis());

        // 会话ID
        String cid = "";
        // Worked example for user u1 with receiver type single: a message from u2 to u1 is
        // received and keyed by its sender, and one from u1 to u2 is keyed by its receiver. Both
        // end up under cid u2 and index single_u2. Group messages always use the group ID, for
        // example group_g9.
        String rtype = "";

        // 接收消息
        boolean received = fromOthersMatcher.matches(message);
        // 群聊消息
        if (groupMatcher.matches(message)) {
            cid = message.getReceiverId();
            rtype = message.getReceiverType();
        } else {
            // 单聊消息
            if (received) {
                cid = message.getSenderId();
                rtype = message.getReceiverType();
            } else {
                cid = message.getReceiverId();
                rtype = message.getReceiverType();
            }
        }
        // 会话索引
        String cindex = message.getChatIndex();
        // A chat index already on the message is kept; only a null or empty one is built from cid
        // and rtype.
        if (cindex == null || "".equals(cindex)) {
            cindex = ListenerRegistry.getInstance().buildKey(cid, rtype);
        }

        // 设置是否接收
        message.setReceived(received);
        // 设置聊天索引
        message.setChatIndex(cindex);

        // 是否跳过保存
        boolean drop = false;

        // 消息是否过滤
        if (storeFilter != null) {
            // storeFilter skips only the storage and the conversation update; the message can
            // still be published.
            drop = storeFilter.accept(message);
        }

        // 消息是否静默
        boolean silent = false;
        if (notifyFilter != null) {
            // notifyFilter only silences publishing; the message is still stored.
            silent = notifyFilter.accept(message);
        }

        // 保存消息并更新会话
        if (!drop) {
            // 已保存过的消息不再通知
            if (saveMessage(context, message) <= 0) {
                // saveMessage returns 0 for a cindex/mid pair that is already stored, and 0 or -1
                // for a failed insert. So a repeated message that reaches this point is not
                // published again.
                silent = true;
            }

            // 查找会话
            Conversation conversation = loadConversation(context, message.getChatIndex());
            // A conversation's cid is the message's chat index, so this lookup finds the
            // conversation the index names.
            boolean added = false;
            if (conversation == null) {
                added = true;
                conversation = new Conversation();
                conversation.setReceiverId(cid);
                conversation.setReceiverType(rtype);
                conversation.setChannelId(message.getChatIndex());
            }

            conversation.setUserId(userId);
            // Keeps the later of the stored time and this message's send time, so an older message
            // that arrives late does not move the conversation back.
            conversation.setLastTime(Math.max(conversation.getLastTime(), message.getSendTime()));
            if (received) {
                // The unread count grows by one only for messages from others whose conversation
                // is not the one recorded as open; openConversationId starts out empty.
                if (!openConversationId.equals(conversation.getChannelId())) {
                    conversation.setUnreadCount(conversation.getUnreadCount() + 1);
                }
            }

            if (added) {
                // 保存当前会话
                long recordId = saveConversation(context, conversation);
                conversation.setConversationId(recordId);
            }

            // 新会话通知监听器，已有会话则更新
            if (added) {
                // Status 1 is set after the row was saved, so only the dispatched object carries
                // it. The stored row keeps the status the object had when it was saved.
                conversation.setStatus(1);
                final Conversation newConversation = conversation;
                // New conversations are announced to the registry's conversation listeners on the
                // main thread. Existing ones are only rewritten in the database, with no callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ListenerRegistry.getInstance().dispatchConversation(newConversation);
                    }
                });
            } else {
                updateConversation(context, conversation);
            }
        }

        // 进行消息通知
        if (publish && !silent) {
            // Each LocalMessageListener gets its own posted Runnable. It can claim the message
            // through isHandled, in which case onMessage is skipped for that listener.
            if (messageListeners.size() > 0) {
                for (int i = 0; i < messageListeners.size(); i++) {
                    final LocalMessageListener listener = messageListeners.get(i);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) {
                                return;
                            }
                            if (!listener.isHandled(message)) {
                                listener.onMessage(message);
                            }
                        }
                    });
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // 消息盒子
    public Conversation loadConversation(Context context, String cid) {
        // These methods delegate to the user's cached DAO, so every read and write goes to this
        // user's database file.
        return ConversationDao.forUser(userId).loadConversation(context, cid);
    }

    public long saveConversation(Context context, Conversation conversation) {
        return ConversationDao.forUser(userId).saveConversation(context, conversation);
    }

    public int updateConversation(Context context, Conversation conversation) {
        return ConversationDao.forUser(userId).updateConversation(context, conversation);
    }

    public long saveMessage(Context context, Message message) {
        return MessageDao.forUser(userId).saveMessage(context, message);
    }

    public int updateMessage(Context context, Message message) {
        return MessageDao.forUser(userId).updateMessage(context, message);
    }
}
