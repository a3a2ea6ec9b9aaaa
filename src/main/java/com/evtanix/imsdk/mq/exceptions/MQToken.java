/*
 * Wraps a possibly null Paho token and forwards every IMqttToken call to it. When nothing is
 * wrapped, waits return at once and callbacks or user context are dropped. Status queries report
 * false, object getters return null, array getters return empty arrays and the message id is 0.
 * Callers therefore always hold a usable token object, even when no underlying operation exists.
 */
package com.evtanix.imsdk.mq.exceptions;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * 提供监听操作的token
 */

public class MQToken implements IMqttToken {
    /**
     * Null means no underlying operation; each method checks it before delegating.
     */
    private IMqttToken token = null;

    public MQToken(IMqttToken token) {
        this.token = token;
    }

    @Override
    public void waitForCompletion() throws MqttException {
        // With no wrapped token there is nothing to wait on, so this returns immediately instead
        // of blocking or throwing.
        if (token != null) {
            token.waitForCompletion();
        }
    }

    @Override
    public void waitForCompletion(long timeout) throws MqttException {
        if (token != null) {
            token.waitForCompletion(timeout);
        }
    }

    @Override
    public boolean isComplete() {
        // A missing token reads as not complete, the same answer a pending operation gives.
        return token != null && token.isComplete();
    }

    @Override
    public MqttException getException() {
        return token != null ? token.getException() : null;
    }

    @Override
    public void setActionCallback(IMqttActionListener listener) {
        if (token != null) {
            token.setActionCallback(listener);
        }
    }

    @Override
    public IMqttActionListener getActionCallback() {
        return token != null ? token.getActionCallback() : null;
    }

    @Override
    public IMqttAsyncClient getClient() {
        return token != null ? token.getClient() : null;
    }

    @Override
    public String[] getTopics() {
        // An empty array rather than null lets callers iterate the result without a check.
        return token != null ? token.getTopics() : new String[0];
    }

    @Override
    public void setUserContext(Object userContext) {
        if (token != null) {
            token.setUserContext(userContext);
        }
    }

    @Override
    public Object getUserContext() {
        return token != null ? token.getUserContext() : null;
    }

    @Override
    public int getMessageId() {
        // Returns 0 when no token is wrapped.
        return token != null ? token.getMessageId() : 0;
    }

    @Override
    public int[] getGrantedQos() {
        return token != null ? token.getGrantedQos() : new int[0];
    }

    @Override
    public boolean getSessionPresent() {
        return token != null && token.getSessionPresent();
    }

    @Override
    public MqttWireMessage getResponse() {
        return token != null ? token.getResponse() : null;
    }
}
