/*
 * Pairs the topic with the MQTT message for one arrival, as MQConnection builds it for its
 * dispatcher; the getters return both as stored.
 */
package unnamed;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ReceivedMessage {
    private String topic = "";
    private String origin = "";
    private MqttMessage message;

    public ReceivedMessage(String clientId, String topic, final MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public MqttMessage getMessage() {
        return message;
    }

}
