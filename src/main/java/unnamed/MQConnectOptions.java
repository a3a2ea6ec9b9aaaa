/*
 * Connect options preset to a persistent session, no automatic reconnect, at most 3 reconnect
 * times and keep-alive 30.
 */
package unnamed;

public class MQConnectOptions extends ConnectOptions {

    public MQConnectOptions() {
        applyDefaults();
    }

    private void applyDefaults() {
        setCleanSession(false);
        setAutomaticReconnect(false);
        setMaxReconnectTimes(3);
        setKeepAliveInterval(30);
    }
}
