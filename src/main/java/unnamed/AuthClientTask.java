/*
 * A Request whose request() binds the task in ClientInstanceRegistry under the fixed instance id
 * 8890, logging registry exceptions; its result and cancel callbacks do nothing, and onError
 * returns false.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;

public abstract class AuthClientTask extends Request {
    @Override
    public void request() {
        sendRequest();
    }

    private void sendRequest() {
        try {
            instanceId = 8890;
            ClientInstanceRegistry.bindInstanceId(this, instanceId);
        } catch (QueueFullException e) {
            AppLog.logThrowable(e);
        } catch (com.evtanix.exception.Exception e) {
            AppLog.logThrowable(e);
        }
    }

    public void onResult(int requestID) {
    }

    public boolean onError(int requestID, String errorText) {
        return false;
    }

    public void onCancel() {
    }

}
