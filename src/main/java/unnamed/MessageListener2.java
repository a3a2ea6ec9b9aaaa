/*
 * Weakly held listener that dispatchUpdate calls with updated messages unless isHandled returns
 * true.
 */
package unnamed;

import com.evtanix.imsdk.msg.model.Message;

public interface MessageListener2 {
    boolean isHandled(Message message);
    void onMessage(Message msg);
}
