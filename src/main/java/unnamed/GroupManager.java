/*
 * Requests a batch of grouped configuration data from the middleware and routes each returned
 * entry to a handler chosen by its key. refreshAll runs on a thread pool: it starts the refresh of
 * several config managers and then calls requestGroupData, which registers the inner receiver for
 * an instance id and sends a control report listing the keys. The receiver releases its id,
 * decodes the binary reply as GBK and hands the text to onReceiveGroupData. That method unwraps
 * the "groupdata" object and dispatches each key, trying the primary handler map before the
 * fallback map. Both maps are static and are filled once in the static initializer.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager {
    /**
     * Primary handlers: a key is listed in the report only if isEnabled passes, and on dispatch it
     * wins over a fallback with the same key.
     */
    private static final HashMap<String, GroupDataHandler> handlers = new HashMap<String, GroupDataHandler>();
    /**
     * Keys listed in the report's "all" section without any filtering; they are consulted only
     * when no primary handler has the key.
     */
    private static final HashMap<String, GroupDataHandler> fallbackHandlers = new HashMap<String, GroupDataHandler>();
    /**
     * Created before the static block fills the maps; the constructor only creates the receiver
     * and does not read the maps.
     */
    private static final GroupManager INSTANCE = new GroupManager();

    //static initializer
    static {
        // These keys are both the ids sent in the control report and the names matched against the
        // reply.
        handlers.put("futures_tag_adapp", new AdTagHandler());
        handlers.put("futures_tag_home", new ValidFlagHandler());
        handlers.put("futuresselfcode", new SelfCodeListGroupHandler());
        handlers.put("futuresyybinfo", new YYBListGroupHandler());

        // Several fallback entries are the shared instances that refreshAll also refreshes, so
        // group data and direct refreshes update the same objects.
        fallbackHandlers.put("futures_main_contract", MainContractManager.getInstance());
        fallbackHandlers.put("futures_continuation_contract", ContinuousContractManager.getInstance());
        fallbackHandlers.put("FuturesGroupEmoji", new EmoticonGroupHandler());
        fallbackHandlers.put("futures_condition_order_company", ConditionOrderConfig.INSTANCE);
        fallbackHandlers.put("ZiXunConfigUpdate", new ZiXunUpdateHandler());
        fallbackHandlers.put("qhtLuaUpdate", LuaFilesUpdater.INSTANCE);
        fallbackHandlers.put("qhtCapitalLuaUpdate", new LuaUpdateHandler());
        fallbackHandlers.put("qhtAppConfigUpdate", YybSwitchConfig.INSTANCE);
    }

    /**
     * One receiver is reused for every request, and it frees its instance id when a reply arrives.
     */
    private GroupDataReceiver actionReceiver;

    private GroupManager() {
        this.actionReceiver = new GroupDataReceiver();
    }

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Arguments are evaluated left to right, so the receiver is registered before the report is
     * built and the request is sent.
     */
    private void requestGroupData() {
        //发起批量请求
        MiddlewareProxy.request(6000, 1001,
                registerReceiver(), 0x40000, buildControlReport());
    }

    /**
     * Returns 0 when the registry queue is full; the request is then still sent with id 0.
     */
    private int registerReceiver() {
        int instanceId = 0;
        try {
            instanceId = ClientInstanceRegistry.allocateInstanceId(actionReceiver);
        } catch (QueueFullException qEx) {
            qEx.printStackTrace();
        }
        return instanceId;
    }

    /**
     * Builds CRLF-separated key=value text. Example: with all four primary keys enabled, the text
     * starts "ctrlcount=4", then lists ctrlid_0 to ctrlid_3, then "ctrlallcount=8" with
     * ctrlid_all_0 to ctrlid_all_7, and ends with "ctrlreturn=groupdata". Key order follows
     * HashMap iteration, not insertion order.
     */
    public String buildControlReport() {
        StringBuffer buffer = new StringBuffer();
        //多个已经注册过回调的批量功能注册
        Iterator<String> iterator = handlers.keySet().iterator();
        //启用的回调集合
        HashMap<String, GroupDataHandler> enableHandler = new HashMap<String, GroupDataHandler>();
        // The keys are filtered into a separate map first, so ctrlcount and the ctrlid_ indexes
        // count only enabled keys and stay contiguous.
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (isEnabled(key)) {
                enableHandler.put(key, handlers.get(key));
            }
        }
        Iterator<String> its = enableHandler.keySet().iterator();
        buffer.append("ctrlcount=" + enableHandler.size());
        int index = 0;
        while (its.hasNext()) {
            String key = its.next();
            buffer.append("\r\n");
            buffer.append("ctrlid_");
            buffer.append(index);
            buffer.append("=");
            buffer.append(key);
            index++;
        }
        //无特殊规则，全部注册
        Iterator<String> it = fallbackHandlers.keySet().iterator();
        buffer.append("\r\n");
        buffer.append("ctrlallcount=" + fallbackHandlers.keySet().size());//全部控制id，即全部批量功能key
        int allIndex = 0;
        while (it.hasNext()) {
            buffer.append("\r\n");
            String key = it.next();
            buffer.append("ctrlid_all_");
            buffer.append(allIndex);
            buffer.append("=");
            buffer.append(key);

            allIndex++;
        }
        // The ctrlreturn line comes last, with no trailing line break.
        buffer.append("\r\n");
        buffer.append("ctrlreturn=groupdata");
        return buffer.toString();
    }

    /**
     * Only the "activeaccount_ljkh" key can be disabled, and only for a non-temporary user whose
     * stored activation flag for the current user id equals 2; every other key is enabled.
     */
    private boolean isEnabled(String key) {
        boolean b = false;
        if (TextUtils.equals("activeaccount_ljkh", key) &&
                !MiddlewareProxy.isUserInfoTemp()) {
            //若登录成功，已经激活，该轮询功能停止
            int hasActive = SharedPrefs.getInt("trade", "sp_key_spb_active"+MiddlewareProxy.getUserId(), 0);
            b = (hasActive != 2);
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 处理下发的批量数据
     *
     * @param groupDate 数据
     */
    public void onReceiveGroupData(String groupDate) {
        ToastUtils.showSilently("onReceiveGroupDate: " + groupDate);
        if (TextUtils.isEmpty(groupDate)) return;
        groupDate = groupDate.trim();
        // The reply is expected to be an object holding a "groupdata" object; if that object is
        // missing, groupDate becomes empty and processing ends. If the text is not JSON, the error
        // is only logged, and the same trimmed text is parsed again below, where it fails again
        // and stops at the null check.
        try {
            JSONObject reportJson = new JSONObject(groupDate);
            groupDate = reportJson.optJSONObject("groupdata") == null ? "" : reportJson.optJSONObject("groupdata").toString();
        } catch (Exception e) {
            AppLog.logInfo("GroupManager", "\u89e3\u6790groupData\u51fa\u5f02\u5e38: " + e.getMessage());
        }
        if (TextUtils.isEmpty(groupDate)) return;
        JSONObject groupJson = null;
        try {
            groupJson = new JSONObject(groupDate);
        } catch (Exception ex) {
            AppLog.logInfo("GroupManager", ex.getMessage());
            ex.printStackTrace();
        }
        if (groupJson == null) return;
        JSONArray groupNames = groupJson.names();
        // 空对象没有 key
        if (groupNames == null) return;
        int length = groupNames.length();
        // Each key is handled on its own. optString turns a nested object into its JSON text,
        // which is then re-parsed into dataJson. A JSONException for one entry is logged and the
        // loop moves on, but any other exception from a handler leaves the loop. Example:
        // {"futures_tag_adapp":{"valid":1}} goes to AdTagHandler, and a key found in neither map
        // is ignored.
        for (int index = 0; index < length; index++) {
            try {
                String key = groupNames.optString(index);
                String value = groupJson.optString(key);
                AppLog.logInfo("GroupManager", "key: " + key + "  data  " + value);
                if (!TextUtils.isEmpty(value)) {
                    JSONObject dataJson = new JSONObject(value);
                    GroupDataHandler handler = handlers.get(key);
                    if (handler != null) {
                        handler.handle(dataJson);
                    } else {
                        GroupDataHandler fallHandler = fallbackHandlers.get(key);
                        if (fallHandler != null) {
                            fallHandler.handle(dataJson);
                        }
                    }
                }
            } catch (JSONException e) {
                CommonKt.logException(e);
            }
        }
    }

    /**
     * All steps run in order on one pool thread; the group request is sent last, after each listed
     * manager has started its refresh.
     */
    public void refreshAll() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QihuoConfigManager.getInstance().refreshAll();
                QihuoCompanyManager.getInstance().startRefresh();
                WeituoAccountManager.getInstance().refreshForUser();
                MainContractManager.getInstance().startRefresh();
                ContinuousContractManager.getInstance().startRefresh();
                ConditionOrderConfig.INSTANCE.startRefresh();
                InactiveContractChecker.INSTANCE.refresh();
                YybSwitchConfig.INSTANCE.startRefresh();
                requestGroupData();
            }
        });
    }

    /**
     * A non-static inner class, so receive can call the enclosing onReceiveGroupData.
     */
    class GroupDataReceiver implements DataReceiver {

        @Override
        public void request() {

        }

        @Override
        public void receive(ResponseData responseData) {
            // The id is released first, on every reply, including replies that are not a
            // BinaryMessage or that carry no data.
            ClientInstanceRegistry.releaseInstanceId(this);
            if (responseData instanceof BinaryMessage) {
                byte[] data = ((BinaryMessage) responseData).getData();
                if (data != null) {
                    try {
                        // The bytes are decoded as GBK before being parsed as JSON.
                        String msg = new String(data, "GBK");
                        onReceiveGroupData(msg);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
