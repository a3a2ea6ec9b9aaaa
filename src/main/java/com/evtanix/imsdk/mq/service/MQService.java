package com.evtanix.imsdk.mq.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The IM's MQTT service entry, stopped with HXIMService when the IM ends. The MQTT connections
 * themselves live in MQConnection over Paho's client, so this service holds no state and binds
 * nothing.
 */
public class MQService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
