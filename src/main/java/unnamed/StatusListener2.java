/*
 * Receives the status objects that dispatchStatus posts to the main thread.
 */
package unnamed;

import com.evtanix.imsdk.msg.model.Status;

public interface StatusListener2 {
    void onStatus(Status status);
}
