/*
 * Runs the push service: on creation it gives the shared config the application context,
 * reconnects the communication manager, builds the intent processor and sends one broadcast. Each
 * start command is passed to that processor, and the service asks to be kept sticky. The
 * "PushService" name passed to `startServiceSafely` matches `getServiceName`, so the base class
 * registry can find this instance.
 */
package com.evtanix.android.pushservice;

import android.content.Context;
import android.content.Intent;

import unnamed.IntentUtils;
import unnamed.LogUtil;
import unnamed.CommunicationManager;
import unnamed.PushConfig;
import unnamed.PushIntentProcessor;

public class PushService extends BaseService {
    
    private PushIntentProcessor pushHelper = null;

    /**
     * Set in `onCreate` and never cleared here, so it still points at the last instance after
     * destruction.
     */
    public static PushService instance;
    
    
    @Override
    public void onCreate() {
        
        super.onCreate();
        // The context is set before `reconnect` and is cleared again in `onDestroy`.
        PushConfig.getInstance().setContext(this.getApplicationContext());
        
        instance = this;

        CommunicationManager.getInstance().reconnect();
        
        // Android calls `onCreate` before any `onStartCommand`, so `pushHelper` is non-null there.
        pushHelper = new PushIntentProcessor();
        
        sendBoostDownloadBroadcast();
        
    }

    /**
     * Sends a broadcast with a fixed action, a package name extra and `enabled` set to true, once
     * per service creation.
     */
    private void sendBoostDownloadBroadcast() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.BOOST_DOWNLOADING");
        intent.putExtra("package_name", "com.android.contacts"); 
        intent.putExtra("enabled", true); 
        sendBroadcast(intent); // 发送Broadcast
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtil.logDebug("PushService", "onStartCommand action:" + (intent == null || IntentUtils.getAction(intent) == null?"":IntentUtils.getAction(intent)) 
                +" method:"
                + (intent != null?IntentUtils.getStringExtra(intent, "method"):""));
        // Null intents are handed over as well; with `START_STICKY` the system may recreate the
        // service and deliver a null intent.
        pushHelper.processIntent(this, intent);
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(CommunicationManager.getInstance() != null && CommunicationManager.getInstance().getConnection() != null)
        {
            CommunicationManager.getInstance().getConnection().releaseSession();
        }
        PushConfig.getInstance().setContext(null);
    }
    
    /**
     * Clears registered clients and ends the session but leaves the service itself running; either
     * manager part may be null, so each is checked first.
     */
    public void stopPushing(){
        if (CommunicationManager.getInstance() != null
                && CommunicationManager.getInstance().getConnection() != null) {
            if (CommunicationManager.getInstance().getBindingStore() != null) {
                CommunicationManager.getInstance().getBindingStore().clearClients();
            }
            CommunicationManager.getInstance().getConnection().releaseSession();
        }
    }
    
    public static void startPushService(Context context,Intent intent) {
        startServiceSafely(context,intent,"PushService");
    }

    @Override
    public String getServiceName() {
        return "PushService";
    }

}
