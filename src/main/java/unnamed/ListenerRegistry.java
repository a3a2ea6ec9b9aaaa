/*
 * Process-wide singleton that holds the conversation, payload and system-payload listener lists.
 * It calls the listeners in list order on the caller's thread. It also builds the chat index
 * string that keys both conversations and messages.
 */
package unnamed;

import android.content.Context;

import com.evtanix.imsdk.msg.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    private static volatile ListenerRegistry instance;

    /**
     * Double-checked lazy creation. Because instance is volatile, other threads see a fully
     * constructed object.
     */
    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    private final List<ConversationListener> conversationListeners;

    private final List<PayloadListener> payloadListeners;

    private final List<SystemPayloadListener> systemPayloadListeners;


    private ListenerRegistry() {
        conversationListeners = new ArrayList<ConversationListener>();
        payloadListeners = new ArrayList<PayloadListener>();
        systemPayloadListeners = new ArrayList<SystemPayloadListener>();
    }

    // 生成索引key接口
    public String buildKey(String id, String type) {
        // The type comes first: id 42 with type group gives group_42.
        return type + "_" + id;
    }

    public void dispatchConversation(Conversation conversation) {
        if (conversationListeners.size() > 0) {
            for (int i = 0; i < conversationListeners.size(); i ++) {
                conversationListeners.get(i).onConversation(conversation);
            }
        }
    }

    public void dispatchPayload(Context context, String topic, byte[] payload) {
        if (payloadListeners.size() > 0) {
            for (int i = 0; i < payloadListeners.size(); i++) {
                payloadListeners.get(i).onPayload(topic, payload);
            }
        }

        // System listeners receive only payloads on this one topic, after the general payload
        // listeners have already seen them.
        if (topic.equals("$hexin_sys") && systemPayloadListeners.size() > 0) {
            for (int i = 0; i < systemPayloadListeners.size(); i++) {
                systemPayloadListeners.get(i).onPayload(topic, payload);
            }
        }
    }
}
