/*
 * Notified with the connection, its new status and any causing throwable.
 */
package unnamed;

import com.evtanix.imsdk.mq.expands.MQStatus;

public interface StatusListener {

    void onStatusChanged(final MQConnection connection, MQStatus status, final Throwable throwable);

}
