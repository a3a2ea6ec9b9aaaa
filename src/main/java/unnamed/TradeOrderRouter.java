/*
 * Routes trade order results back to the dispatcher of the request that caused them. A dispatcher
 * is registered under its request id. It is rebound under the order number once the order response
 * arrives, and removed when a cancel or insert result for that order number is delivered. All map
 * access holds the class lock. Pushes other than a cancel success or insert failure for a tracked
 * order go on to CjhbPushHandler.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.MessageCenterNew;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下单请求管理
 *
 *
 */
public class TradeOrderRouter {
    /**
     * Holds keys of two kinds in one map: request ids as decimal strings before binding, and order
     * numbers after.
     */
    private static Map<String, TradeRequest.ResultDispatcher> ordersByKey = new HashMap<>(16);

    /**
     * 添加待响应请求，请求返回前必须要确保调用此方法，否则唯一标识可能被返回数据冲掉
     */
    public synchronized static void register(TradeRequest.ResultDispatcher orderDispatcher) {
        if (orderDispatcher == null || orderDispatcher.getRequest() == null) {
            return;
        }
        // Registering again with the same request id replaces the earlier dispatcher.
        int requestId = orderDispatcher.getRequest().getRequestId();
        ordersByKey.put(String.valueOf(requestId), orderDispatcher);
    }

    /**
     * 删除未响应的请求
     */
    public static void unregister(TradeRequest.ResultDispatcher orderDispatcher) {
        if (orderDispatcher == null || orderDispatcher.getRequest() == null) {
            return;
        }
        removeOrder(String.valueOf(orderDispatcher.getRequest().getRequestId()));
    }

    /**
     * 绑定委托编号，请求成功后才可以执行此方法，否则可能被撤单请求的委托编号冲掉
     * @return true-绑定成功, false-未绑定, 该下单请求被忽略
     */
    public synchronized static boolean bindOrderNo(TradeRequest.ResultDispatcher orderDispather, JSONObject response) {
        if (orderDispather == null || orderDispather.getRequest() == null) {
            return false;
        }
        int requestId = orderDispather.getRequest().getRequestId();
        if (!ordersByKey.containsKey(String.valueOf(requestId))) {//注册的uid和响应的不一致，说明已经被冲掉了
            return false;
        }
        // The request-id entry is removed before order_no is checked, so a response without
        // order_no leaves the dispatcher unregistered and returns false.
        ordersByKey.remove(String.valueOf(requestId));
        String orderNo = response.optString("order_no");
        if (TextUtils.isEmpty(orderNo)) {
            return false;
        }
        ordersByKey.put(orderNo, orderDispather);
        return true;
    }

    /**
     * 处理收到的推送包
     */
    public static void dispatchPush(String pushText) {
        JSONObject pushRoot = SafeJsonObject.parse(pushText);
        JSONObject stockJson = pushRoot.optJSONObject(MessageCenterNew.PROTOCOL);
        if (stockJson == null) {
            return;
        }
        String orderNo = stockJson.optString("order_no");
        TradeRequest.ResultDispatcher orderDispatcher;
        synchronized (TradeOrderRouter.class) {
            orderDispatcher = ordersByKey.get(orderNo);
        }
        if (orderDispatcher != null && orderDispatcher.getRequest() != null) {
             String tradeType = stockJson.optString("TY");
             String serviceName = orderDispatcher.getRequest().getServiceName();
             // A TY of "1" for a tracked cancel, or "3" for a tracked insert, is dropped here;
             // every other push, including those for untracked order numbers, is forwarded.
             boolean cancelSuccess = TextUtils.equals(tradeType, "1") && TextUtils.equals(serviceName, "cancel_order");
             boolean orderFailed = TextUtils.equals(tradeType, "3") && TextUtils.equals(serviceName, "insert_order");
             if (cancelSuccess || orderFailed) {
                 // 这两类推送不转发给推送处理器
                 return;
             }
        }
        CjhbPushHandler.getInstance().onPushReceived(pushRoot);
    }

    /**
     * 拆分响应结果
     */
    public static void dispatchOrderPush(String protocolName, String response) {
        JSONObject responseJson = SafeJsonObject.parse(response);
        String orderNo = responseJson.optString("order_no");
        TradeRequest.ResultDispatcher orderDispatcher;
        synchronized (TradeOrderRouter.class) {
            orderDispatcher = ordersByKey.get(orderNo);
        }
        if (orderDispatcher == null || orderDispatcher.getRequest() == null) {
            return;
        }
        String serviceName = orderDispatcher.getRequest().getServiceName();
        // Cancel pushes reach only cancel_order dispatchers and any other protocol reaches only
        // insert_order ones; a mismatch leaves the entry registered.
        if (TextUtils.equals(protocolName, "futures_push_order_cancel")) {
            if (TextUtils.equals(serviceName, "cancel_order")) {
                notifyCancelled(orderDispatcher, responseJson);
            }
        } else {
            if (TextUtils.equals(serviceName, "insert_order")) {
                notifyInserted(orderDispatcher, responseJson);
            }
        }
    }

    private static void notifyCancelled(TradeRequest.ResultDispatcher orderDispatcher, JSONObject response) {
        String orderNo = response.optString("order_no");
        // A missing status_code reads as 0 and so counts as success. The entry is removed before
        // the callback, so a repeated push for the same order number finds nothing.
        int resultCod = response.optInt("status_code");
        boolean success = resultCod == 0;
        removeOrder(orderNo);
        if (success) {
            orderDispatcher.handleResponse(response.toString());
        } else {
            orderDispatcher.handleError(resultCod, response.optString("status_msg"));
        }
    }

    private static void notifyInserted(TradeRequest.ResultDispatcher orderDispather, JSONObject response) {
        String orderNo = response.optString("order_no");
        int resultCod = response.optInt("status_code");
        boolean success = resultCod == 0;
        removeOrder(orderNo);
        if (success) {
            orderDispather.handleResponse(response.toString());
        } else {
            orderDispather.handleError(response.optInt("status_code"), response.optString("status_msg"));
        }
    }

    private static synchronized void removeOrder(String orderNo) {
        ordersByKey.remove(orderNo);
    }
}
