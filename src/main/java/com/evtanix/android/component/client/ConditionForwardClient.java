/*
 * Builds condition-order requests as JSON, sends them through MiddlewareProxy, and turns the JSON
 * replies back into ConditionOrder objects for a ForwardCallback. Callers use submit with a
 * ForwardType for single-order actions or login, or use query for a list. Both paths drop the
 * earlier RequestManager registration, store the operation in forwardType, attach account fields
 * via addLoginFields, and hand the message to postRequest. The reply arrives in receive, which
 * reads the stored forwardType to choose between list parsing and single-order parsing, then posts
 * success or error to the callback on the UI thread. Order numbers sent by submit stay in
 * pendingOrderNos until a success reply for that number is parsed.
 */
package com.evtanix.android.component.client;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.evtanix.android.component.condition.ConditionStatus;
import com.evtanix.android.component.condition.TradeStatusCondition;
import com.evtanix.android.component.condition.TradeStatusProfitLoss;
import com.evtanix.android.futures.R;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.DESCrypt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ConditionConfig;
import unnamed.ConditionOrder;
import unnamed.TradeCondition;
import unnamed.SelfStockChangeListener;
import unnamed.ToastUtils;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.UiThreadRunner;
import unnamed.RequestManager;
import unnamed.ResponseData;
import unnamed.ResourceStuff;
import unnamed.RsaCipher;
import unnamed.Base643;

/**
 *   条件单数据通讯类，主要是请求条件单数据和反馈条件单数据的解析
 *
 */
public class ConditionForwardClient implements SelfStockChangeListener {
    /**
     * May stay null. Every use checks it first and posts to the UI thread. It is a raw
     * ForwardCallback, so success results are passed unchecked as either a list or a single order.
     */
    private ForwardCallback callback;
    /**
     * Overwritten by every submit and query. receive and the queued error runnables read whatever
     * value it holds when they run, not the value from when the request was built.
     */
    private ForwardOperation forwardType;
    /**
     * Order numbers from submit that no success reply has yet returned. A set, so submitting the
     * same order twice keeps one entry. query clears it.
     */
    private HashSet<String> pendingOrderNos = new HashSet<>();


    /**
     * Common type for both enums, so callbacks receive a single operation parameter whether the
     * request was a query or an order action.
     */
    public interface ForwardOperation {
    }

    /**
     * 查询的时候，通过本对象返回查询类型
     *
     */
    public enum ForwardQueryType implements ForwardOperation {
        /**
         * investor_id comes from the common login account rather than from an order. A null begin
         * time, end time or status is left out of the JSON instead of being sent as null. sort and
         * condition_type are always sent.
         */
        Query {
            @Override
            public JsonObject buildQuery(int conditionType,
                                         String beginTime,
                                         String endTime,
                                         ConditionStatus status,
                                         int
                                                 sort
            ) {
                JsonObject object = new JsonObject();
                object.addProperty("action", "query");
                object.addProperty("investor_id", MiddlewareProxy.getCommonLoginWeiTuoAccount());
                if (beginTime != null) {
                    object.addProperty("begin_time", beginTime);
                }
                if (endTime != null) {
                    object.addProperty("end_time", endTime);
                }
                if (status != null) {
                    object.addProperty("condition_status", status.getValue());
                }
                object.addProperty("sort", sort);

                object.addProperty("condition_type", conditionType);

                return object;
            }
        },
        /**
         * Does not override buildQuery, so building a request with it throws. receive still has a
         * branch that treats it as a one-order reply.
         */
        QueryOne
        ;

        /**
         * Default for constants without an override. Only Query overrides it, so any other
         * constant fails here.
         */
        public JsonObject buildQuery(int conditionType,
                                     String beginTime,
                                     String endTime,
                                     ConditionStatus status,
                                     int sort
        ) {
            throw new IllegalArgumentException("nu support command");
        }
    }

    /**
     * 条件单操作类型
     *
     */
    public enum ForwardType implements ForwardOperation {
        /**
         * 新增
         */
        Add {
            // comb_offset_flag takes the offset code when the operation is a profit-loss
            // operation, and the operation code otherwise. condition_type is 2 for
            // TradeStatusProfitLoss, 1 for TradeStatusCondition, and omitted for any other
            // condition. A direction code that is not an integer makes Integer.parseInt throw out
            // of this method before anything is sent.
            @Override
            public JsonObject buildRequest(ConditionOrder order) {
                JsonObject object = new JsonObject();
                object.addProperty("action", "new");
                object.addProperty("investor_id", order.getInvestorId());
                object.addProperty("instrument_id", order.getInstrumentId());
                object.addProperty("order_price_type", order.getPrice().getPriceType());
                TradeCondition condition = order.getCondition();
                object.addProperty("direction", Integer.parseInt(condition.getDirection().getCode()));
                TradeCondition.Operation operFlag = condition.getOperation();
                if (operFlag instanceof TradeStatusProfitLoss.OperatProfitLoss) {
                    object.addProperty("comb_offset_flag", ((TradeStatusProfitLoss.OperatProfitLoss) operFlag).getOffsetCode());
                }else {
                    object.addProperty("comb_offset_flag", operFlag.getCode());
                }
                if(condition instanceof  TradeStatusProfitLoss){
                    object.addProperty("condition_type",2);
                }else if(condition instanceof  TradeStatusCondition){
                    object.addProperty("condition_type",1);
                }
                // limit_price is left out when the price text is not numeric. For example,
                // parseOrder sets "--" for any price type other than 1, so resending such an order
                // omits the field.
                try {
                    object.addProperty("limit_price", Double.parseDouble(order.getPrice().getValue()));
                } catch (NumberFormatException e) {
                    //ignore
                }
                object.addProperty("volume_total_original", order.getVolume());
                object.addProperty("exchange_id", order.getExchangeId());
                object.addProperty("condition", order.formatCondition(order.getCondition()));
                object.addProperty("valid_period_count", order.getValidPeriodCount());
                object.addProperty("init_flag", order.getInitFlag());

                return object;
            }

        },
        /**
         * 取消
         */
        Cancel {
            // Cancel, Delete, Pause and Activate differ only in the action string. Each sends just
            // the investor and the order number.
            @Override
            public JsonObject buildRequest(ConditionOrder order) {
                JsonObject object = new JsonObject();
                object.addProperty("action", "cancel");
                object.addProperty("investor_id", order.getInvestorId());
                object.addProperty("order_no", order.getOrderNo());
                return object;
            }
        },
        /**
         * 删除
         */
        Delete {
            @Override
            public JsonObject buildRequest(ConditionOrder order) {
                JsonObject object = new JsonObject();
                object.addProperty("action", "delete");
                object.addProperty("investor_id", order.getInvestorId());
                object.addProperty("order_no", order.getOrderNo());
                return object;
            }
        },
        /**
         * 修改
         */
        Modify {
            // Same fields as Add, plus order_no, but without instrument_id and exchange_id, so
            // those cannot change through a modify.
            @Override
            public JsonObject buildRequest(ConditionOrder order) {
                JsonObject object = new JsonObject();
                object.addProperty("action", "modify");
                object.addProperty("investor_id", order.getInvestorId());
                object.addProperty("order_no", order.getOrderNo());
                object.addProperty("order_price_type", order.getPrice().getPriceType());
                TradeCondition condition = order.getCondition();
                object.addProperty("direction", Integer.parseInt(condition.getDirection().getCode()));
                TradeCondition.Operation operFlag = condition.getOperation();
                if (operFlag instanceof TradeStatusProfitLoss.OperatProfitLoss) {
                    object.addProperty("comb_offset_flag", ((TradeStatusProfitLoss.OperatProfitLoss) operFlag).getOffsetCode());
                } else {
                    object.addProperty("comb_offset_flag", operFlag.getCode());
                }
                if(condition instanceof  TradeStatusProfitLoss){
                    object.addProperty("condition_type",2);
                }else if(condition instanceof  TradeStatusCondition){
                    object.addProperty("condition_type",1);
                }

                try {
                    object.addProperty("limit_price", Double.parseDouble(order.getPrice().getValue()));
                } catch (NumberFormatException e) {
                    // ignore
                }
                object.addProperty("volume_total_original", order.getVolume());

                object.addProperty("condition", order.formatCondition(order.getCondition()));
                object.addProperty("valid_period_count", order.getValidPeriodCount());
                object.addProperty("init_flag", order.getInitFlag());

                return object;
            }

        },
        /**
         * 暂停
         */
        Pause {
            @Override
            public JsonObject buildRequest(ConditionOrder order) {
                JsonObject object = new JsonObject();
                object.addProperty("action", "pause");
                object.addProperty("investor_id", order.getInvestorId());
                object.addProperty("order_no", order.getOrderNo());
                return object;
            }

        },

        /**
         * 激活
         */
        Activate {
            @Override
            public JsonObject buildRequest(ConditionOrder order) {
                JsonObject object = new JsonObject();
                object.addProperty("action", "activate");
                object.addProperty("investor_id", order.getInvestorId());
                object.addProperty("order_no", order.getOrderNo());
                return object;
            }
        },

        /**
         * 登录
         */
        Login {
            // The order is not read here. submit still reads its order number before calling this,
            // and it adds the login fields afterwards.
            @Override
            public JsonObject buildRequest(ConditionOrder order) {
                JsonObject object = new JsonObject();
                object.addProperty("action", "login");
                return object;
            }
        }
        ;

        /**
         * Every constant overrides this. The result still lacks login_data, qsid and wtid until
         * submit adds them.
         */
        public abstract JsonObject buildRequest(ConditionOrder order);

    }

    public void setCallback(ForwardCallback callback) {
        this.callback = callback;
    }

    /**
     * Order of steps: drop the old registration, record the order number, set forwardType, build,
     * add login fields, then post. If buildRequest throws, forwardType has already changed but
     * nothing is sent.
     */
    public void submit(final ConditionOrder order, ForwardType protocol) {
        RequestManager.remove(this);
        // A null or empty order number is not tracked, so such a submit never makes hasPending
        // return true.
        if(!TextUtils.isEmpty(order.getOrderNo())){
            pendingOrderNos.add(order.getOrderNo());
        }

        // 根据类型构造请求报文
        this.forwardType = protocol;

        JsonObject message = protocol.buildRequest(order);
        addLoginFields(message);
        postRequest(message);
    }

    /**
     * Returns null when DESCrypt throws. The exception is only printed.
     */
    private String encrypt(String url){
        DESCrypt desenc = new DESCrypt("CHANGEME");
        try {
            return desenc.encrypt(url,-2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on failure. In receive, parsing that null throws, and the catch turns the reply
     * into error code -1.
     */
    private String decrypt(String url){
        DESCrypt desdec = new DESCrypt("CHANGEME");

        try {
            return desdec.decrypt(url,-2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null message returns silently, with no callback. The id from RequestManager.getId is
     * passed with the request, and the config flag chooses between the two wire formats.
     */
    private void postRequest(JsonObject message) {
        if (message == null) {
            return;
        }

        //构造请求内容
        StringBuilder content = new StringBuilder();
        try {
            int id=RequestManager.getId(this);
            if(ConditionConfig.Holder.getInstance().isEncryptEnabled()){
                // Three ctrlid/ctrlvalue pairs carry the host name, the method POST and the
                // encrypted JSON. ctrlcount must equal the number of pairs.
                content.append(String.format("ctrlcount=3\nctrlid_0=34604\nctrlvalue_0=%1$s\nctrlid_1=34605\nctrlvalue_1=%2$s\nctrlid_2=34606\nctrlvalue_2=%3$s", "futures_condition_sheet", "POST", encrypt(message.toString())));
                MiddlewareProxy.request(12005, 22834,id, content.toString());
            }else {
                // Plain format: host, flag and url lines separated by CRLF. The raw JSON is the
                // url value, with no line break after it.
                content.append("host=").append("futures_condition_sheet").append("\r\n");
                content.append("flag=").append("post").append("\r\n");
                content.append("url=").append(message);
                MiddlewareProxy.request(4250, 1101,id, content.toString());
            }

        } catch (QueueFullException e) {
            // This is the only send failure reported here. It reaches the callback as code "-1" on
            // the UI thread.
            e.printStackTrace();
            if (callback != null) {
                UiThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("-1", forwardType);
                    }
                });
            }
        }
    }

    /**
     * True while any submitted order number has not yet come back in a success reply. Failed
     * replies leave their numbers in the set.
     */
    public boolean hasPending(){
        return !pendingOrderNos.isEmpty();
    }

    public void query( final int conditionType,
                       final String beginTime,
                       final String endTime,
                       final ConditionStatus status,
                       final int sort
    ) {
        // Clearing here discards tracking of any submits still outstanding, so hasPending returns
        // false right after a query.
        RequestManager.remove(this);
        pendingOrderNos.clear();

        this.forwardType = ForwardQueryType.Query;
        JsonObject msg = ForwardQueryType.Query.buildQuery(conditionType,beginTime,endTime, status, sort);
        addLoginFields(msg);
        postRequest(msg);
    }

    /**
     * Assumes a current account exists. qsid and wtid appear both inside login_data and at the top
     * level of the message.
     */
    private void addLoginFields(JsonObject msg){
        msg.add("login_data", buildLoginData());
        WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
        msg.addProperty("qsid",account.getBranchCode());
        msg.addProperty("wtid",account.getClientId());
    }

    /**
     * code starts at "-1", so a response that is not a ResourceStuff, or whose data type is not 4
     * or 5, goes straight to the error path with the default toast text.
     */
    @Override
    public void receive(ResponseData stuff) {
        RequestManager.remove(this);
        String code = "-1";
        String message = "";

        if (stuff instanceof ResourceStuff) {
            ResourceStuff res = (ResourceStuff)stuff;
            if (res.getDataType()==4 || res.getDataType()==5) {
                try {
                    // Decodes the bytes with the platform default charset. When encryption is on,
                    // the result is decrypted before JSON parsing.
                    String tmpData = new String(res.getData());
                    if(ConditionConfig.Holder.getInstance().isEncryptEnabled()){
                        tmpData=decrypt(tmpData);
                    }
                    JSONObject obj = new JSONObject(tmpData);
                    // optString returns "" for a missing key, so a reply without code is treated
                    // as a failure.
                    code = obj.optString("code");
                    message = obj.optString("message");
                    if ("0".equals(code)) {
                        // The result field holds a JSON string, which is parsed a second time
                        // below.
                        String result = obj.optString("result");
                        if (forwardType instanceof ForwardQueryType) {
                            // 查询
                            JSONObject res_data = new JSONObject(result);
                            JSONArray orderArrays = res_data.optJSONArray("orders");
                            // If orders is missing, optJSONArray gives null, length throws, and
                            // the catch reports error -1.
                            int count = orderArrays.length();
                            final List<ConditionOrder> orders = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                orders.add(parseOrder(orderArrays.optJSONObject(i)));
                            }

                            if (callback != null) {
                                UiThreadRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // QueryOne gets the first parsed order. Query gets the
                                        // whole list.
                                        if (forwardType == ForwardQueryType.QueryOne) {
                                            callback.onSucc(orders.get(0), forwardType);
                                        } else {
                                            callback.onSucc(orders, forwardType);
                                        }
                                    }

                                });

                            }

                        } else {
                            // Only a success reply removes the order number. The number comes from
                            // the parsed reply, not from the submitted order.
                            final ConditionOrder order = parseOrder(new JSONObject(result));
                            pendingOrderNos.remove(order.getOrderNo());

                            if (callback != null) {
                                UiThreadRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSucc(order, forwardType);
                                    }
                                });
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any parse failure resets code to -1. message keeps any text already read, so
                    // the toast may still show the server's message.
                    e.printStackTrace();
                    code = "-1";
                }

            }
        }

        // The toast is shown whether or not a callback is set. It falls back to the fixed error
        // text when message is empty.
        if (!"0".equals(code)) {
            // 请求失败
            ToastUtils.showToast(TextUtils.isEmpty(message) ? "程序错误" : message);

            if (callback != null) {
                // Copied into a final local so the anonymous Runnable can capture it.
                final String errorCode = code;
                UiThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorCode, forwardType);
                    }
                });
            }
        }

    }

    /**
     * Missing fields become "" or 0 through the opt methods. A condition is built only for
     * condition_type 1 or 2. For any other type it stays null, and the direction-based price text
     * below is skipped.
     */
    protected ConditionOrder parseOrder(JSONObject object) {
        ConditionOrder order = new ConditionOrder();

        order.setOrderNo(object.optString("order_no"));
        order.setInvestorId(object.optString("investor_id"));
        order.setInstrumentId(object.optString("instrument_id"));
        order.setExchangeId(object.optString("exchange_id"));

        ConditionOrder.Price price = new ConditionOrder.Price();
        price.setPriceType(object.optInt("order_price_type"));
        price.setValue(object.optString("limit_price"));
        order.setPrice(price);

        order.setVolume(object.optInt("volume_total_original"));
        int type = object.optInt("condition_type");
        String conditionStr = object.optString("condition");
        TradeCondition condition = null;
        if(type == 1){
            condition = TradeStatusCondition.fromCodes(object.optString("direction"), object.optString("comb_offset_flag"));
            order.setCondition(condition);
        }else if(type == 2){
            TradeStatusProfitLoss.DirectProfitLoss direct = TradeStatusProfitLoss.directFromCode(object.optString("direction"));
            condition = ConditionOrder.ConditionParser.parseProfitLoss(direct, conditionStr);
            order.setCondition(condition);
        }

        order.setConditionText(conditionStr);

        // 重要字段这里再转换修正一下
        if(price.getPriceType() != 1){
            price.setValue("--");
            if (condition != null) {
                if (condition.getDirection() == TradeStatusCondition.DirectCondition.BUY || condition.getDirection() == TradeStatusProfitLoss.DirectProfitLoss.KONG) {
                    if (price.getPriceType() == 8) {
                        price.setValue(HexinApplication.getHxApplication().getResources().getString(R.string.weituo_duishoujia));
                    }
                } else if (price.getPriceType() == 12) {
                    price.setValue(HexinApplication.getHxApplication().getResources().getString(R.string.weituo_duishoujia));
                }
            }
        }

        // A missing status defaults to 3, and a missing valid_period_count defaults to 1.
        order.setStatus(ConditionStatus.fromValue(object.optInt("condition_status",3)));
        order.setExpireDate(object.optString("expire_date"));
        order.setLoginData(object.optString("login_data"));
        order.setInsertTime(object.optString("insert_time"));
        order.setValidPeriodCount(object.optInt("valid_period_count",1));

        String tempModify = object.optString("modify_time");
        // An empty or zero-dated modify_time, such as "0000-00-00 00:00:00", falls back to
        // insert_time, which may itself be "".
        if(TextUtils.isEmpty(tempModify)|| tempModify.contains("0000-00-00")){//后台如果为0则使用创建时间
            tempModify = order.getInsertTime();
        }
        order.setModifyTime(tempModify);

        String tempTrigger = object.optString("trigger_time");

        order.setTriggerTime(tempTrigger);

        // The end time is the trigger time once triggered. Otherwise it is the server's end_time
        // field.
        if(TextUtils.isEmpty(tempTrigger) || (tempTrigger.contains("0000-00-00"))){
            // 未触发时使用end_time
            order.setEndTime(object.optString("end_time"));
        }else {
            order.setEndTime(tempTrigger);
        }

        return order;
    }


    /**
     * Left empty. Requests go out only through submit and query.
     */
    @Override
    public void request() {

    }

    /**
     * Only drops the RequestManager registration. pendingOrderNos and forwardType keep their
     * values.
     */
    public void cancel() {
        RequestManager.remove(this);
    }

    /**
     * T is a List of ConditionOrder for Query replies and a single ConditionOrder for QueryOne and
     * every ForwardType.
     */
    public interface ForwardCallback<T> {

        void onSucc(T result, ForwardOperation operation);

        void onError(String code, ForwardOperation operation);
    }

    /**
     * trade_password is the account seat code, RSA-encrypted with RsaCipher and Base64-encoded
     * without line wraps. If any step throws, it is sent as "".
     */
    private JsonObject buildLoginData() {

        WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
        String paswd = "";
        try {
            String tmp = account.getSeatCode();
            RsaCipher cipher = new RsaCipher();
            cipher.setPublicKey("" +
                    "" +
                    "" +
                    "");

            byte[] sign = cipher.encrypt(cipher.getPublicKey(), tmp.getBytes("utf-8"));
            paswd = Base643.encodeToString(sign, Base64.NO_WRAP);
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }

        JsonObject obj = new JsonObject();
        // client_id and wtid both carry the client id, and qsid carries the branch code, matching
        // the top-level fields added by addLoginFields.
        obj.addProperty("client_id", account.getClientId());
        obj.addProperty("trade_password", paswd);
        obj.addProperty("qsid", account.getBranchCode());
        obj.addProperty("wtid", account.getClientId());
        obj.addProperty("hardware_info", ConditionConfig.Holder.getInstance().getHardwareInfo());

        return obj;
    }

}
