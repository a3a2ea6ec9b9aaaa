/*
 * Client-side API that turns bind, unbind, tag and feedback requests into intents and hands each
 * one to PushService.startPushService. The operation is named by a "method" extra that
 * PushIntentProcessor dispatches on, and the other extras carry its arguments. registerClient also
 * reads the access token from the manifest and persists the ClientInfo to the "clientinfo_sp"
 * preferences, which loadClientInfo reads back. Each sender returns without any signal when its
 * context or required arguments fail the PushUtils checks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evtanix.android.pushservice.PushService;
import com.evtanix.android.pushservice.message.PushMessage;

public class PushManager2 {

    public static void registerClient(Context context, ClientInfo info) {
        if(PushUtils.isNullContext(context)){
            return;
        }
        if (info != null) {
            //从配置文件中获取tocken
            String tocken = PushConfig.readToken(context);
            info.setAccessToken(tocken);
            bindPush(context, info);
            // Caching happens even when bindPush returned early because of null fields.
            cacheClientInfo(info, context);
        }
    }

    /** 通知服务绑定 */
    public static void bindPush(Context context, ClientInfo info) {
        // Binding is skipped when PushUtils.hasNullFields flags the info.
        if(PushUtils.isNullContext(context) || PushUtils.hasNullFields(info)){
            return;
        }
        Intent intent = PushUtils.buildPushIntent(context);
        intent.putExtra("access_token", info.getAccessToken());
        intent.putExtra("app_id", info.getAppId());
        intent.putExtra("uid", info.getUid());
        intent.putExtra("tags", info.getTags());
        intent.putExtra("extra", info.getExtra());
        // The package name comes from the sending context, not from info.packageName.
        intent.putExtra("packagename", context.getPackageName());
        intent.putExtra("message_receiver_action", info.getMessageReceiverAction());
        intent.putExtra("message_receiver_name", info.getMessageReceiverName());
        intent.putExtra("method", "method_bind");
        PushService.startPushService(context, intent);
    }

    /**
     * 取消已绑定的接入点
     * 
     * @param context
     *            ,必填
     * @param appid
     *            当前已绑定的appid,必填
     */
    public static void unbindPush(Context context, String appid) {
        if(PushUtils.isNullContext(context) || PushUtils.isEmpty(appid)){
            return;
        }
        Intent intent = PushUtils.buildPushIntent(context);
        intent.putExtra("app_id", appid);
        intent.putExtra("method", "method_unbind");
        PushService.startPushService(context, intent);
    }

    /**
     * 给一个已经存在的接入点追加tag
     */
    public static void addTags(Context context, String appid, String tags) {
        if(PushUtils.isNullContext(context) || PushUtils.isEmpty(appid) || PushUtils.isEmpty(tags)){
            return;
        }
        Intent intent = PushUtils.buildPushIntent(context);
        intent.putExtra("method", "method_addtags");
        intent.putExtra("app_id", appid);
        intent.putExtra("tags", tags);
        PushService.startPushService(context, intent);
    }

    /**
     * 给一个已经存在的接入点删除tag
     */
    public static void deleteTags(Context context, String appid, String tags) {
        if(PushUtils.isNullContext(context) || PushUtils.isEmpty(appid) || PushUtils.isEmpty(tags)){
            return;
        }
        Intent intent = PushUtils.buildPushIntent(context);
        intent.putExtra("method", "method_deltags");
        intent.putExtra("app_id", appid);
        intent.putExtra("tags", tags);
        PushService.startPushService(context, intent);
    }

    /**
     * 消息反馈
     * 
     * @param context
     *            ,必填
     * @param message
     *            ,必填，为收到的推送消息
     */
    public static void reportMessageFeedback(Context context, PushMessage message) {
        if(PushUtils.isNull(message)){
            return;
        }
        // Feedback built from a received message always uses type "PC" and sends the message's
        // tag.
        sendFeedback(context, message.getAppId(), message.getPushId(), message.getTag(), "PC");
    }

    /**
     * 消息反馈
     */
    public static void sendFeedback(Context context, String appid, String pushid, String tag, String type) {
        if(PushUtils.isNullContext(context) || PushUtils.isEmpty(appid) || PushUtils.isEmpty(pushid) ){
            return;
        }
        Intent intent = PushUtils.buildPushIntent(context);
        intent.putExtra("method", "method_feedback");
        intent.putExtra("app_id", appid);
        intent.putExtra("push_id", pushid);
        // The tag argument travels under the "uid" key, not under "tags".
        intent.putExtra("uid", tag);
        intent.putExtra("type", type);
        PushService.startPushService(context, intent);
    }
    
    /**
     * 缓存客户端信息
     * 
     * @param info
     *            客户端信息实体
     * @param context
     *            应用上下文
     */
    public static void cacheClientInfo(ClientInfo info, Context context) {
        LogUtil.logDebug("PushManager", "缓存客户端信息");
        // commit() writes synchronously, so the values are stored before loadClientInfo reads them
        // back below. Context must be non-null here, because this method does not check it.
        SharedPreferences.Editor edit = context.getSharedPreferences("clientinfo_sp", Context.MODE_PRIVATE).edit();
        edit.putString("access_token", info.getAccessToken());
        edit.putString("app_id", info.getAppId());
        edit.putString("uid", info.getUid());
        edit.putString("tags", info.getTags());
        edit.putString("extra", info.getExtra());
        edit.putString("packagename", context.getPackageName());
        edit.putString("message_receiver_action", info.getMessageReceiverAction());
        edit.putString("message_receiver_name", info.getMessageReceiverName());
        edit.commit();
        loadClientInfo(context);
    }
    /**
     * 获取客户端本地缓存的客户端信息
     *
     * @param context
     *                   应用上下文
     * @return 客户端本地缓存的客户端信息
     */
    public static ClientInfo loadClientInfo(Context context) {
        // Missing keys default to the empty string rather than null.
        ClientInfo info = new ClientInfo();
        SharedPreferences sp = context.getSharedPreferences("clientinfo_sp", Context.MODE_PRIVATE);
        info.setAccessToken(sp.getString("access_token", ""));
        info.setAppId(sp.getString("app_id", ""));
        info.setUid(sp.getString("uid", ""));
        info.setTags(sp.getString("tags", ""));
        info.setExtra(sp.getString("extra", ""));
        info.setPackageName(sp.getString("packagename", ""));
        info.setMessageReceiverAction(sp.getString("message_receiver_action", ""));
        info.setMessageReceiverName(sp.getString("message_receiver_name", ""));
        // A null return means the cached info was rejected by hasNullFields, and callers must
        // handle it.
        if (PushUtils.hasNullFields(info)) {
            LogUtil.logDebug("PushManager", "获取客户空缓存的客户端信息为空");
            return null;
        } else {
            LogUtil.logDebug("PushManager", "获取到客户空缓存的客户端信息");
            return info;
        }
    }
}
