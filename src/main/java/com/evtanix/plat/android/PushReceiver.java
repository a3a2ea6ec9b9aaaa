package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PushConnectManager;

/**
 * Brings the push connection back: the receiver itself starts CommunicationService with the push
 * flag; ScreenOnReceiver, registered by PushConnectManager while connected, reconnects when the
 * screen turns on or the user unlocks it.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, CommunicationService.class);
        service.putExtra("hexin_connect_push_flag_key", "hexin_connect_push_flag");
        try {
            context.startService(service);
        } catch (IllegalStateException e) {
            // the app is in the background: the next start connects
            e.printStackTrace();
        }
    }

    public static class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                PushConnectManager.getInstance().connect();
            }
        }
    }
}
