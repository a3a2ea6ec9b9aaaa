/*
 * Wraps one Paho MqttAsyncClient built from a server URL and client id, with MemoryPersistence, so
 * QoS 1 and 2 delivery state lasts only as long as the process. Each method passes straight
 * through to the client and returns Paho's token. Results arrive through the given
 * IMqttActionListener together with userContext, while incoming messages and a lost connection
 * arrive through the callback given to setCallback.
 */
package com.evtanix.imsdk.mq.expands;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The MQTT client of one connection: hands each call on to Paho's asynchronous client, with the
 * session state kept in memory.
 */
public class MQClient {

    private final MqttAsyncClient client;

    /** Throws IllegalArgumentException when Paho rejects the server URL or client id. */
    public MQClient(Context context, String serverUrl, String clientId) {
        try {
            client = new MqttAsyncClient(serverUrl, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            // Paho's checked MqttException for a bad URL or client id is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    public String getClientId() {
        return client.getClientId();
    }

    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    /**
     * Returns at once, and the outcome reaches callback later; Paho throws MqttException when the
     * client is already connected or connecting.
     */
    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.connect(options, userContext, callback);
    }

    public IMqttToken disconnect(Object userContext, IMqttActionListener callback) throws MqttException {
        return client.disconnect(userContext, callback);
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.subscribe(topic, qos, userContext, callback);
    }

    /**
     * qos is 0, 1 or 2; retained asks the broker to keep the message for later subscribers.
     */
    public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.publish(topic, payload, qos, retained, userContext, callback);
    }
}
