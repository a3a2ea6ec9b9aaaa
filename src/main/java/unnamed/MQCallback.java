/*
 * Paho extended MQTT callback under a local name; adds no members.
 */
package unnamed;

import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;

public interface MQCallback extends MqttCallbackExtended {

}
