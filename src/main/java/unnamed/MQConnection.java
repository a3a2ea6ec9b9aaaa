/*
 * Keeps one MQTT connection per client id in a static registry and wraps an asynchronous MQClient
 * with connect, disconnect, subscribe and publish calls that report through OperationCallback.
 * Disconnect, subscribe and publish first check the tracked status and fail at once when it is not
 * connected; otherwise each passes the request to the client with this connection as user context.
 * Client callbacks and action results feed updateStatus, which notifies the StatusListener only on
 * a real change, and arriving messages go to the MessageDispatcher. Callers get an instance
 * through create, set the dispatcher and listener, then call connect before any other operation.
 */
package unnamed;

import android.content.Context;

import com.evtanix.imsdk.mq.exceptions.MQException;
import com.evtanix.imsdk.mq.expands.MQClient;
import com.evtanix.imsdk.mq.expands.MQSocketFactory;
import com.evtanix.imsdk.mq.expands.MQStatus;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.HashMap;
import java.util.Map;

public class MQConnection {

    /**
     * Registry keyed by client id. Only create adds entries and nothing here removes them, so an
     * instance outlives disconnect and is handed out again.
     */
    private final static Map<String, MQConnection> connections = new HashMap<>();
    private final String host;
    private final String port;
    private final boolean tls;
    private StatusListener statusListener = null;
    private MessageDispatcher messageDispatcher = null;
    /**
     * Tracked status; starts at NONE and changes only through updateStatus, which isConnected and
     * isClosed read.
     */
    private MQStatus status = MQStatus.NONE;
    /**
     * Set by doConnect to the options actually used and kept after disconnect, so getUserName and
     * tryReconnect still see them.
     */
    private MQConnectOptions options = null;
    //连接器在被disconnected之前，本参数有值，且MQConnection对象本身不会被销毁。
    private MQClient client = null;


    /**
     * A known client id returns the registered instance even when host, port or tls differ from
     * the first call; only an unseen id builds and registers a new connection.
     */
    static public MQConnection create(String clientId, String host, String port, boolean tls) {
        if (connections.containsKey(clientId)) {
            return connections.get(clientId);
        }
        MQConnection connection = new MQConnection(host, port, tls);
        Logger2.getInstance().log("Create MQConnection : " + (tls ? "tls://" : "tcp://") + host + ":" + port + "@" + clientId, null);
        connections.put(clientId, connection);
        return connection;
    }

    /**
     * Lookup only; yields null for an id never passed to create.
     */
    static public MQConnection get(String clientId) {
        if (connections.containsKey(clientId)) {
            return connections.get(clientId);
        }
        return null;
    }

    private static String buildUrl(String host, String port, boolean tls) {
        if (tls) {
            return "ssl://" + host + ":" + port;
        } else {
            return "tcp://" + host + ":" + port;
        }
    }

    private MQConnection(String host, String port, boolean tls) {
        this.host = host;
        this.port = port;
        this.tls = tls;
    }

    /**
     * Reads the id from the live client, so it is "" before the first connect and after a
     * disconnect clears the client.
     */
    public String getClientId() {
        if (client != null) {
            return client.getClientId();
        }
        return "";
    }

    public String getServerUrl() {
        return buildUrl(host, port, tls);
    }

    public boolean isTls() {
        return tls;
    }

    public boolean isConnected() {
        return status.isConnected();
    }

    public boolean isClosed() {
        return status.isClosed();
    }

    /**
     * Asks the stored options to check reconnection, yet returns false on every path, so
     * connectionLost's unexpected-loss branch ends in DISCONNECTED.
     */
    public boolean tryReconnect() {
        if (null != options) {
            options.checkReconnect();
        }
        return false;
    }

    public String getUserName() {
        if (null != options) {
            return options.getUserName();
        }
        return "";
    }

    /**
     * The callback built here reaches this connection's status and dispatcher, so a client being
     * replaced must have it detached first.
     */
    private MQClient createClient(Context context, String clientId) {
        MQClient client = new MQClient(context, getServerUrl(), clientId);
        client.setCallback(new MQCallback() {
            @Override
            public void connectComplete(boolean reconnect, String serverURL) {
                if (Logger2.getInstance().isEnabled()) {
                    Logger2.getInstance().log("connectComplete : reconnect[" + reconnect + "] serverURL[" + serverURL + "]", null);
                }
                // reconnect tells an automatic reconnect from the first connect, giving
                // RECONNECT_SUCCESS rather than CONNECT_SUCCESS.
                if (reconnect) {
                    updateStatus(MQStatus.RECONNECT_SUCCESS);
                } else {
                    updateStatus(MQStatus.CONNECT_SUCCESS);
                }
            }

            @Override
            public void connectionLost(Throwable throwable) {
                if (Logger2.getInstance().isEnabled()) {
                    Logger2.getInstance().log("connectionLost", throwable);
                }
                if (!isClosed()) { /* 没有主动停止，则认为异常跑出了连接，尝试重新连接*/
                    if (null != throwable && tryReconnect()) {
                        updateStatus(MQStatus.RECONNECT_ING, throwable);
                    } else {
                        updateStatus(MQStatus.DISCONNECTED, throwable);
                    }
                } else {
                    // Closed case: the loss is reported as NONE, not DISCONNECTED, with the
                    // throwable passed along.
                    updateStatus(MQStatus.NONE, throwable);
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Payload logging has its own try so a failure while decoding or logging never
                // stops the message from being dispatched.
                try {
                    if (Logger2.getInstance().isEnabled()) {
                        String payload = new String(message.getPayload());
                        Logger2.getInstance().log("messageArrived : " + payload, null);
                    }
                } catch (Exception e) {
                }

                // messageDispatcher is used without a null check, so setMessageDispatcher must be
                // called before any message can arrive.
                dispatchMessage(topic, message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken deliveryToken) {
                if (Logger2.getInstance().isEnabled()) {
                    Logger2.getInstance().log("MQConnection:deliveryComplete", null);
                }
            }
        });
        return client;
    }

    /**
     * Null options become fresh MQConnectOptions defaults, and for TLS a missing socket factory is
     * filled with MQSocketFactory's SSL default. An exception thrown while setting up or starting
     * the connect is reported as CONNECT_ERROR and a failure with an empty token.
     */
    private void doConnect(final Context context, final String clientId, MQConnectOptions options2, final OperationCallback callback2) {
        try {
            final MQConnectOptions options;
            if (null != options2) {
                options = options2;
            } else {
                options = new MQConnectOptions();
            }
            if (isTls()) {
                if (options.getSocketFactory() == null) {
                    options.setSocketFactory(MQSocketFactory.getSSLDefaultSocketFactory());
                }
            }

            MQConnection.this.options = options;
            // The old client loses its callback before being replaced so its late events cannot
            // change this connection's status.
            if (client != null) {
                client.setCallback(null);
            }
            client = createClient(context, clientId);
            // Status moves to CONNECT_ING before the asynchronous connect begins, so the listener
            // sees the attempt before its result.
            updateStatus(MQStatus.CONNECT_ING);
            client.connect(options, this, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncToken) {
                    // connectComplete may also set CONNECT_SUCCESS; updateStatus drops the second
                    // identical value, so the listener hears it once.
                    updateStatus(MQStatus.CONNECT_SUCCESS);
                    if (null != callback2) {
                        callback2.onSuccess(new TokenWrapper(asyncToken));
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncToken, Throwable throwable) {
                    updateStatus(MQStatus.CONNECT_ERROR);
                    if (null != callback2) {
                        callback2.onFailure(new TokenWrapper(asyncToken), new MQException(throwable));
                    }
                }
            });
        } catch (Exception e) {
            updateStatus(MQStatus.CONNECT_ERROR);
            if (null != callback2) {
                callback2.onFailure(new TokenWrapper(null), new MQException(e));
            }
        }
    }

    private TokenWrapper wrap(IMqttToken token) {
        return new TokenWrapper(token);
    }

    /**
     * callback2 is called here without a null check, so it must be non-null; a null or empty
     * clientId fails at once with MQException(2).
     */
    public void connect(final Context context, final String clientId, MQConnectOptions options2, final OperationCallback callback2) {
        if (null == clientId || "".equals(clientId)) {
            callback2.onFailure(wrap((IMqttToken) null), new MQException(2));
            return;
        }
        Logger2.getInstance().log("Connecting  : " + clientId, null);
        // Already connected under another id: disconnect, then connect afresh whether or not the
        // disconnect succeeded. Under the same id: succeed at once with an empty token and keep
        // the current session.
        if (isConnected()) {
            if (!clientId.equals(getClientId())) {
                final MQConnectOptions options = options2;
                disconnect(new OperationCallback() {
                    @Override
                    public void onSuccess(TokenWrapper asyncToken) {
                        doConnect(context, clientId, options, callback2);
                    }

                    @Override
                    public void onFailure(TokenWrapper asyncToken, MQException throwable) {
                        doConnect(context, clientId, options, callback2);
                    }
                });
            } else {
                callback2.onSuccess(wrap((IMqttToken) null));
            }
        } else {
            doConnect(context, clientId, options2, callback2);
        }
    }


    /**
     * Either outcome of the client's asynchronous disconnect drops the client and its callback;
     * success moves to CONNECT_CLOSED and failure to NONE.
     */
    public void disconnect(final OperationCallback callback2) {
        if (!isConnected()) {
            if (callback2 != null) {
                callback2.onFailure(wrap((IMqttToken) null), new MQException(32104));
            }
            return;
        }
        Logger2.getInstance().log("Disconnect  : " + getClientId(), null);
        try {
            client.disconnect(this, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncToken) {
                    // The client is detached and cleared before callback2 runs, so a connect
                    // started from callback2 builds a fresh client.
                    updateStatus(MQStatus.CONNECT_CLOSED);
                    client.setCallback(null);
                    client = null;
                    if (callback2 != null) {
                        callback2.onSuccess(wrap(asyncToken));
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncToken, Throwable throwable) {
                    updateStatus(MQStatus.NONE);
                    client.setCallback(null);
                    client = null;
                    if (callback2 != null) {
                        callback2.onFailure(wrap(asyncToken), new MQException(throwable));
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception resets status to NONE but keeps the client reference, unlike
            // the asynchronous outcomes.
            updateStatus(MQStatus.NONE);
            if (callback2 != null) {
                callback2.onFailure(wrap((IMqttToken) null), new MQException(e));
            }
        }
    }

    /**
     * Subscribing changes no status; results and synchronous exceptions both reach callback2 only
     * when it is non-null.
     */
    public void subscribe(final String topic, final int qos, final OperationCallback callback2) {
        if (!isConnected()) {
            if (callback2 != null) {
                callback2.onFailure(wrap((IMqttToken) null), new MQException(32104));
            }
            return;
        }
        Logger2.getInstance().log("Subscribe  : " + topic + " qos = " + qos, null);
        try {
            client.subscribe(topic, qos, this, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncToken) {
                    if (callback2 != null) {
                        callback2.onSuccess(wrap(asyncToken));
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncToken, Throwable throwable) {
                    if (callback2 != null) {
                        callback2.onFailure(wrap(asyncToken), new MQException(throwable));
                    }
                }
            });
        } catch (Exception e) {
            if (callback2 != null) {
                callback2.onFailure(wrap((IMqttToken) null), new MQException(e));
            }
        }
    }

    public void publish(String topic, byte[] message, int qos, boolean retained, final OperationCallback callback2) {
        if (!isConnected()) {
            Logger2.getInstance().log("MQConnection:Publish->not connected!", null);
            if (callback2 != null) {
                callback2.onFailure(wrap((IMqttToken) null), new MQException(32104));
            }
            return;
        }

        // replaceAll reads its pattern as a regex and treats $ and \ in the replacement as
        // special. Example: "up/%c%/%u%" with client "abc" and user "bob" becomes "up/abc/bob";
        // with no stored options %u% becomes "".
        topic = topic.replaceAll("%c%", getClientId()).replaceAll("%u%", getUserName());
        // A null payload is sent as zero bytes.
        byte[] realMessage = null != message ? message : new byte[0];
        Logger2.getInstance().log("MQConnection:Publish  : " + topic, null);
        try {
            client.publish(topic, realMessage, qos, retained, this, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncToken) {
                    Logger2.getInstance().log("MQConnection:Publish->onSuccess:" + asyncToken, null);
                    if (callback2 != null) {
                        callback2.onSuccess(wrap(asyncToken));
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncToken, Throwable throwable) {
                    Logger2.getInstance().log("MQConnection:Publish->onFailure:" + asyncToken, null);
                    if (callback2 != null) {
                        callback2.onFailure(wrap(asyncToken), new MQException(throwable));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback2 != null) {
                callback2.onFailure(wrap((IMqttToken) null), new MQException(e));
            }
        }
    }

    public void setMessageDispatcher(MessageDispatcher dispatcher) {
        messageDispatcher = dispatcher;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    private void dispatchMessage(String topic, MqttMessage message) {
        messageDispatcher.dispatch(new ReceivedMessage(getUserName(), topic, message));
    }

    private void updateStatus(MQStatus newStatus) {
        updateStatus(newStatus, null);
    }

    /**
     * Null or unchanged statuses are dropped, so the listener fires only on a real transition and
     * receives the throwable behind it.
     */
    private void updateStatus(MQStatus newStatus, final Throwable throwable) {
        if (newStatus != null && status != newStatus) {
            status = newStatus;
            Logger2.getInstance().log("MQConnection:Status change  : " + newStatus.name(), throwable);
            if (statusListener != null) {
                statusListener.onStatusChanged(this, newStatus, throwable);
            }
        }
    }

}
