/*
 * Wraps a Paho token for OperationCallback results; each getter reads from the token and yields
 * null when the wrapper holds none, as in MQConnection's immediate failures.
 */
package unnamed;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

public class TokenWrapper {
    /**
     * Null for results that never reached the client.
     */
    private IMqttToken delegate = null;

    public TokenWrapper(IMqttToken delegate) {
        this.delegate = delegate;
    }

    public IMqttActionListener getListener() {
        return delegate != null ? delegate.getActionCallback() : null;
    }

    public IMqttAsyncClient getSession() {
        return delegate != null ? delegate.getClient() : null;
    }

    public MqttWireMessage getRequest() {
        return delegate != null ? delegate.getResponse() : null;
    }
}
