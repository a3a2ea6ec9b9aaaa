package com.evtanix.imsdk.mq.exceptions;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A failed MQTT operation, with Paho's reason codes (e.g. 32104 not connected).
 */
public class MQException extends MqttException {

    public MQException(int reasonCode) {
        super(reasonCode);
    }

    public MQException(Throwable cause) {
        super(cause);
    }

    public MQException(int reasonCode, Throwable cause) {
        super(reasonCode, cause);
    }
}
