/*
 * Callback that ListenerRegistry.dispatchConversation invokes with each newly created
 * conversation.
 */
package unnamed;

import com.evtanix.imsdk.msg.model.Conversation;

public interface ConversationListener {
    void onConversation(Conversation conversation);
}
