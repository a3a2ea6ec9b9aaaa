/*
 * Keeps the registered push clients and turns server responses into callback intents started
 * through PushCallbackReceiveService. Bind, tag and push responses are matched to a client by app
 * id, and the intent is addressed to that client's package, receiver class and action. Auth
 * results instead go out under one fixed action to receivers in the host package. Each intent
 * carries a PushMessage under "callbackmsg" and the callback kind under "callbackaction".
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.android.pushservice.message.PushCallbackReceiveService;
import com.evtanix.android.pushservice.message.PushMessage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered push clients, with at most one entry per equal ClientInfo. The constructor seeds
 * the list with the stored client, which addClient skips when PushUtils.isNull rejects it.
 */
public class PushClientManager {
    /**
     * Keeps insertion order, and addClient moves a re-added client to the end.
     */
    private ArrayList<ClientInfo> clients = new ArrayList<>();

    public PushClientManager() {
        addClient(PushManager2.loadClientInfo(PushConfig.getInstance().getContext()));
    }

    public ArrayList<ClientInfo> getClients() {
        // Returns the live list, so a caller that changes it changes this manager's clients.
        return clients;
    }

    /**
     * Scans in order and returns the first client whose app id equals appId, with two nulls
     * counted as equal by TextUtils.equals; returns null when none matches.
     */
    public ClientInfo getClientByAppId(String appId) {
        for (ClientInfo clientInfo : clients) {
            if (TextUtils.equals(clientInfo.getAppId(), appId)) {
                return clientInfo;
            }
        }
        return null;
    }

    public boolean addClient(ClientInfo clientInfo) {
        if (PushUtils.isNull(clientInfo)) {
            return false;
        }
        // contains and remove use ClientInfo.equals, so an equal entry is replaced by the new
        // instance, which then sits last.
        if (clients.contains(clientInfo)) {
            clients.remove(clientInfo);
        }
        clients.add(clientInfo);
        return true;
    }

    public void removeClientByPackage(String packageName) {
        if (packageName == null) {
            return;
        }
        Iterator<ClientInfo> iterator = clients.iterator();
        while (iterator.hasNext()) {
            // Matches by suffix: a client is removed when packageName ends with its package name,
            // so "x.a.b" removes a client with package "a.b" as well as one with "x.a.b";
            // iterator.remove keeps the loop valid while deleting.
            if (packageName.endsWith(iterator.next().getPackageName())) {
                iterator.remove();
            }
        }
    }

    public void clearClients() {
        clients.clear();
    }

    /**
     * 处理认证结果
     */
    public boolean handleAuthResult2(PushResponse pushResponse) {
        // Returns false without sending anything when the context or the response is rejected;
        // otherwise the flag comes from the PushMessage built from the raw content.
        if (PushUtils.isNullContext(PushConfig.getInstance().getContext())) {
            return false;
        }
        if (PushUtils.isNull(pushResponse)) {
            return false;
        }
        PushMessage pm = new PushMessage();
        pm.setRawJson(pushResponse.content);
        pm.setChannel(pushResponse.getChannel());
        // Auth results use the intent with no target component, unlike the per-client callbacks
        // below.
        Intent authCallbackIntent = buildBroadcastIntent("callbackaction_auth");
        authCallbackIntent.putExtra("callbackmsg", pm);
        LogUtil.logDebug("ClientManager", "handleAuthResult()");
        PushCallbackReceiveService.startCallbackService(PushConfig.getInstance().getContext(), authCallbackIntent);
        LogUtil.logDebug("ClientManager", "handleAuthResult() , pm.isResultSuccess()=" + pm.isResultSuccess2());
        return pm.isResultSuccess2();
    }

    /**
     * 处理绑定uid的回应
     */
    public void handleBindResult(PushResponse response) {
        if (PushConfig.getInstance().getContext() == null) {
            return;
        }
        if (response == null) {
            return;
        }
        String info = response.content;
        // Empty content ends here, with no callback and no error log.
        if (PushUtils.isEmpty(info)) {
            return;
        }
        try {
            // Counts "CODE" keys to tell an array from a single object: '[{"CODE":1},{"CODE":2}]'
            // splits into 3 pieces, giving 2 and the array path, while one occurrence gives 1 and
            // the object path.
            int lenth = info.split("CODE").length - 1;
            if (lenth > 1) {
                JSONArray infoList = new JSONArray(info);//多个app情况
                for (int i = 0; i < infoList.length(); i++) {
                    JSONObject object = (JSONObject) infoList.get(i);
                    parseBindResult(object);
                }
            } else {
                JSONObject jsonInfo = new JSONObject(info);
                parseBindResult(jsonInfo);
            }
        } catch (Exception e) {
            // Any parse failure, missing key or wrong element type lands here and the raw content
            // is logged; objects handled before the failure have already sent their callbacks.
            e.printStackTrace();
            LogUtil.logError("ClientManager", "ClientManager_handleBindResult:info=" + info);
        }
    }

    /**
     * 处理解绑定uid的请求
     */
    public void handleUnbindResult(PushResponse response, String appId) {
        // The response is not read; only the client found by appId is dropped from the list.
        clients.remove(getClientByAppId(appId));
    }

    private void parseBindResult(JSONObject bindRetInfo) throws JSONException {
        int code = bindRetInfo.getInt("CODE");
        // Only a non-zero CODE produces a callback, and CODE 0 is passed over silently; APPID must
        // be present and name a registered client, because its uid is read.
        if (code != 0) {
            String appId = bindRetInfo.getString("APPID");
            if (PushUtils.isEmpty(appId)) {
                return;
            }
            ClientInfo client = getClientByAppId(appId);
            PushMessage pm = new PushMessage();
            pm.setAppId(appId);
            pm.setTag(client.getUid());
            pm.setRawJson(bindRetInfo.toString());
            Intent msgIntent = buildCallbackIntent(client, "callbackaction_bind");
            msgIntent.putExtra("callbackmsg", pm);
            PushCallbackReceiveService.startCallbackService(PushConfig.getInstance().getContext(), msgIntent);
        }
    }

    /**
     * 处理添加tag消息
     */
    public void handleAddTagResult(PushResponse response, String appId) {
        // response must be non-null and appId must name a registered client, because both are
        // dereferenced below.
        if (PushConfig.getInstance().getContext() == null) {
            return;
        }
        LogUtil.logDebug("ClientManager", "ClientManager_handleAddTagResult:info=" + response.content + ",appId=" + appId);
        ClientInfo client = getClientByAppId(appId);
        PushMessage pm = new PushMessage();
        pm.setAppId(appId);
        pm.setTag(client.getUid());
        pm.setRawJson(response.content);
        pm.setChannel(response.getChannel());
        Intent msgIntent = buildCallbackIntent(client, "callbackaction_addtags");
        msgIntent.putExtra("callbackmsg", pm);
        PushCallbackReceiveService.startCallbackService(PushConfig.getInstance().getContext(), msgIntent);
    }

    /**
     * 处理删除tag消息
     */
    public void handleDelTagResult(PushResponse response, String appId) {
        // Same preconditions and steps as handleAddTagResult; only the callback kind differs.
        if (PushConfig.getInstance().getContext() == null) {
            return;
        }
        LogUtil.logDebug("ClientManager", "ClientManager_handleDelTagResult:info=" + response.content + ",appId=" + appId);
        ClientInfo clientInfo = getClientByAppId(appId);
        PushMessage pm = new PushMessage();
        pm.setAppId(appId);
        pm.setTag(clientInfo.getUid());
        pm.setRawJson(response.content);
        pm.setChannel(response.getChannel());
        Intent msgIntent = buildCallbackIntent(clientInfo, "callbackaction_deltags");
        msgIntent.putExtra("callbackmsg", pm);
        PushCallbackReceiveService.startCallbackService(PushConfig.getInstance().getContext(), msgIntent);
    }

    public void handlePushMessage(PushResponse response) {
        if (PushConfig.getInstance().getContext() == null) {
            return;
        }
        String info = response.content;
        // Trims only non-empty content, which also keeps a null content from being dereferenced.
        if (!TextUtils.isEmpty(info)) {
            info = info.trim();
        }
        PushMessage pm = new PushMessage();
        pm.setRawJson(info);
        LogUtil.logDebug("ClientManager", "handlepushmessage :    " + info);
        pm.setChannel(response.getChannel());
        // The app id comes from the message body, and a message whose app id has no registered
        // client is dropped.
        String appId = pm.resolveAppId();
        ClientInfo client = getClientByAppId(appId);
        if (client == null) {
            return;
        }
        pm.setAppId(appId);
        // The client's uid travels as the message tag, as in the bind and tag callbacks.
        pm.setTag(client.getUid());
        //统一通过服务发送
        Intent pushMsgIntent = buildCallbackIntent(client, "callbackaction_pushmsg");
        pushMsgIntent.putExtra("callbackmsg", pm);
        PushCallbackReceiveService.startCallbackService(PushConfig.getInstance().getContext(), pushMsgIntent);
        LogUtil.logDebug("ClientManager", "handlePushMessage"
                + "sendBroadcast" + client.getMessageReceiverName()+client.getMessageReceiverAction());
    }

    /**
     * Addresses the intent explicitly to the client's receiver class within its package, while
     * also setting the host app's package and the client's action.
     */
    private Intent buildCallbackIntent(ClientInfo clientInfo, String action) {
        Intent intent = new Intent();
        intent.setAction(clientInfo.getMessageReceiverAction());
        intent.setPackage(PushConfig.getInstance().getContext().getPackageName());
        intent.setClassName(clientInfo.getPackageName(), clientInfo.getMessageReceiverName());
        intent.putExtra("callbackaction", action);
        return intent;
    }

    /**
     * Has no component, so it reaches any receiver in the host package that handles this action;
     * the callback kind travels only in the extra.
     */
    private Intent buildBroadcastIntent(String action) {//构造一个action=com.evtanix.android.push.action.CALLBACKALL的
        Intent intent = new Intent();
        intent.setAction("com.evtanix.android.push.action.CALLBACKALL");
        intent.setPackage(PushConfig.getInstance().getContext().getPackageName());
        intent.putExtra("callbackaction", action);
        return intent;
    }

}
