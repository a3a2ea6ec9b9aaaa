/*
 * Stand-in for the AnyChat video SDK (com.bairuitech.anychat, not served; native engine): no video
 * session runs on this host; the app only clears its handlers through these members.
 */
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatCoreSDK {
    public static final Helper mCameraHelper = new Helper();
    public static final Helper mAudioHelper = new Helper();
    private static AnyChatCoreSDK sInstance;

    private Object baseEvent;
    private Object textMessageEvent;
    private Object transDataEvent;

    public static class Helper {
        private Context context;

        public void SetContext(Context context) {
            this.context = context;
        }
    }

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnyChatCoreSDK();
        }
        return sInstance;
    }

    public void SetBaseEvent(Object event) {
        baseEvent = event;
    }

    public void SetTextMessageEvent(Object event) {
        textMessageEvent = event;
    }

    public void SetTransDataEvent(Object event) {
        transDataEvent = event;
    }
}
