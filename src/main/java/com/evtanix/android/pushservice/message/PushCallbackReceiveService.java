/*
 * Receives push callbacks as start commands and turns them into calls on three abstract hooks that
 * subclasses implement. The intent action and the "callbackaction" extra choose the branch. Auth
 * and restart types are honoured only under the CALLBACKALL action. Bind, tag and message types
 * are checked only when the action is something else. For a pushed message, feedback is sent
 * before the subclass sees it. The service always returns `START_NOT_STICKY`, so the system does
 * not recreate it after a kill.
 */
package com.evtanix.android.pushservice.message;

import android.content.Context;
import android.content.Intent;

import com.evtanix.android.pushservice.BaseService;

import unnamed.ClientInfo;
import unnamed.IntentUtils;
import unnamed.LogUtil;
import unnamed.PushManager2;

public abstract class PushCallbackReceiveService extends BaseService {
    
    public static void startCallbackService(Context context,Intent intent) {
        startServiceSafely(context,intent,"PushCallbackReceiveService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent yields an empty type for the log line and then ends the command just
        // below.
        String actionType = intent == null?"":IntentUtils.getStringExtra(intent, "callbackaction");
        LogUtil.logDebug("PushCallbackReceiveService"
                , "onStartCommand actionType:" + actionType);
        
        if(null == intent){
            return START_NOT_STICKY;
        }
        // Example: action CALLBACKALL with type `callbackaction_pushmsg` enters this branch,
        // matches neither inner test, and nothing happens.
        if("com.evtanix.android.push.action.CALLBACKALL".equals(IntentUtils.getAction(intent))) {
            if("callbackaction_auth".equals(actionType)) {
                LogUtil.logDebug("PushCallbackReceiveService"
                        , "PushCallbackReceiveService_onReceive:info=push服务启动成功");
                onServiceStarted();
            } else if ("callbackaction_restart".equals(actionType)) {
                LogUtil.logDebug("PushCallbackReceiveService"
                        , "PushCallbackReceiveService_onReceive:info=收到启动服务或重新重启服务消息");
                // Restart: rebinds from the stored client info, if any is saved; otherwise the
                // callback is only logged.
                ClientInfo clientInfo = PushManager2.loadClientInfo(this);
                if(clientInfo != null){
                    PushManager2.bindPush(this, clientInfo);
                    LogUtil.logDebug("PushCallbackReceiveService"
                            , "客户端从sp读取自己的信息重新绑定");
                }
            }
        } else if("callbackaction_bind".equals(actionType)) {
            LogUtil.logDebug("PushCallbackReceiveService"
                    , "PushCallbackReceiveService_onReceive:info=应用注册失败");
            
            // Message type 1 is fixed for every registration failure here.
            onAppRegisterFailed(1, (PushMessage) IntentUtils.getParcelableExtra(intent, "callbackmsg"));
            
        } else if("callbackaction_addtags".equals(actionType)) {
            LogUtil.logDebug("PushCallbackReceiveService"
                    , "PushCallbackReceiveService_onReceive:info=增加TAG成功");
            
        } else if("callbackaction_deltags".equals(actionType)) {
            LogUtil.logDebug("PushCallbackReceiveService"
                    , "PushCallbackReceiveService_onReceive:info=删除TAG成功");
        } else if ("callbackaction_pushmsg".equals(actionType)) {
            
            PushMessage mPushMsg = null;
            
            mPushMsg = (PushMessage) IntentUtils.getParcelableExtra(intent, "callbackmsg");
            // A push without a parcelled message ends the command with no feedback and no
            // callback.
            if (mPushMsg == null) {
                return START_NOT_STICKY;
            }
            
            LogUtil.logDebug("PushCallbackReceiveService", "客户端push接收   pushid = " + mPushMsg.getPushId());
            
            // "PR" feedback is sent with the message's stored app id and tag, and with the id
            // parsed from its JSON, before `onPushMessage` runs.
            PushManager2.sendFeedback(this, mPushMsg.getAppId(), mPushMsg.getPushId() , mPushMsg.getTag(), "PR");
            
            onPushMessage(mPushMsg);
        }
        
        return START_NOT_STICKY;
    }
    
    
    
    public abstract void onServiceStarted();
    
    public abstract void onAppRegisterFailed(int msgType,PushMessage msg);
    
    public abstract void onPushMessage(PushMessage msg);

    /**
     * Must match the name passed in `startCallbackService`, since the base class keys its maps by
     * it.
     */
    @Override
    public String getServiceName() {
        return "PushCallbackReceiveService";
    }
    
}
