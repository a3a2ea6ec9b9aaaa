/*
 * Receives a wrapped token on success, plus an MQException on failure.
 */
package unnamed;

import com.evtanix.imsdk.mq.exceptions.MQException;

public interface OperationCallback {

    void onSuccess(TokenWrapper asyncToken);

    void onFailure(TokenWrapper asyncToken, MQException throwable);

}
