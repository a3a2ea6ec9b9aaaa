/*
 * Routes each received message through an interception check first: a subclass returns true from
 * onMessageIntercept to swallow it, otherwise onMessage handles it.
 */
package com.evtanix.imsdk.mq.listeners;

import com.evtanix.imsdk.mq.expands.MQMessage;

/**
 * mq消息监听类
 */

public abstract class OnMQMessageListener {
    /**
     * 收到消息
     */
    public void onMessageReceived(MQMessage message) {
        if (!onMessageIntercept(message)) {
            onMessage(message);
        }
    }

    /**
     * 通用消息监听
     */
    public abstract void onMessage(MQMessage message);

    /**
     * 是否拦截消息
     *
     * @return true 表示拦截
     */
    protected boolean onMessageIntercept(MQMessage message) {
        // By default nothing is intercepted.
        return false;
    }
}
