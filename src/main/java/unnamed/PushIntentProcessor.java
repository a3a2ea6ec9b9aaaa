/*
 * Routes intents received by the push side according to their action. Method intents are
 * dispatched on their "method" extra to CommunicationManager handlers, and a heartbeat intent
 * starts the heartbeat. A package-removed broadcast drops that package's cached clients, and
 * shutdown releases the connection session. A null intent, null action, unknown action or unknown
 * method is ignored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class PushIntentProcessor {
    public void processIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = IntentUtils.getAction(intent);
        if (action == null) {
            return;
        }
        // The "method" values compared here are the same strings PushManager2 writes into its
        // intents, so renaming one side breaks the other.
        if ("com.evtanix.android.push.action.METHOD".equals(action)) {
            String method = IntentUtils.getStringExtra(intent, "method");
            if ("method_bind".equals(method)) {
                LogUtil.logDebug("PushServiceIntentProcessor", "广播接受绑定操作请求");
                CommunicationManager.getInstance().handleBind(intent);
            } else if ("method_unbind".equals(method)) { // 接入点取消绑定
                CommunicationManager.getInstance().handleUnbind(intent);
            } else if ("method_addtags".equals(method)) { // 接入点添加tag
                CommunicationManager.getInstance().handleUpdateTags(intent);
            } else if ("method_deltags".equals(method)) { // 接入点删除tag
                CommunicationManager.getInstance().handleDeleteTag(intent);
            } else if ("method_feedback".equals(method)) { // 消息反馈
                // Feedback requests are handed to handleCacheReply.
                CommunicationManager.getInstance().handleCacheReply(intent);
            }
        } else if ("com.evtanix.android.push.action.HEARTBEAT".equals(action)) { // 心跳广播
            LogUtil.logDebug("PushServiceIntentProcessor", "心跳触发");
            CommunicationManager.getInstance().startHeartbeat();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) { // 客户端卸载，清除缓存
            LogUtil.logDebug("PushServiceIntentProcessor", "客户端卸载： " + IntentUtils.getDataString(intent));
            // For a package-removed broadcast the data string has the form "package:<name>", and
            // it is passed to removeClientByPackage whole.
            CommunicationManager.getInstance().getBindingStore().removeClientByPackage(IntentUtils.getDataString(intent));
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) { // 系统关机
            LogUtil.logDebug("PushServiceIntentProcessor", "系统关机");
            // Both null checks guard the shutdown path, since there is no session to release
            // without a connection.
            if (CommunicationManager.getInstance() != null && CommunicationManager.getInstance().getConnection() != null) {
                CommunicationManager.getInstance().getConnection().releaseSession();
            }
        }
    }
}
