package unnamed;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Paho's connect options with a limit on reconnect attempts: checkReconnect counts one attempt
 * and tells whether it is still within the limit.
 */
public class ConnectOptions extends MqttConnectOptions {

    private int maxReconnectTimes;
    private int reconnectTimes;

    public void setMaxReconnectTimes(int maxReconnectTimes) {
        this.maxReconnectTimes = maxReconnectTimes;
    }

    public boolean checkReconnect() {
        reconnectTimes++;
        return reconnectTimes <= maxReconnectTimes;
    }
}
