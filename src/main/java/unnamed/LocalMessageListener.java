/*
 * Receives published messages from dispatchMessage, which skips onMessage when isHandled returns
 * true.
 */
package unnamed;

import com.evtanix.imsdk.msg.model.Message;

public interface LocalMessageListener {
    boolean isHandled(Message message);
    void onMessage(Message msg);
}
