/*
 * Sends condition-order requests (insert, cancel, delete, modify, pause, activate, query) for the
 * last logged-in trading account and turns the replies into ConditionInfo objects for one
 * ForwardListener. Each enum constant builds its request JSON and names its action. submit and
 * query then pick one of two transports: when the mode-eight flag is on, a TradeRequest task whose
 * callback gets parsed JSON directly; otherwise a middleware request whose reply arrives later in
 * receive. Both routes end in handleOrderResult, handleQueryResult or notifyError, which deliver
 * on the UI thread. The instance keeps a single forwardAction, so each new submit or query
 * replaces the context used to read the next reply.
 */
package com.evtanix.android.component.condition.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evtanix.android.component.condition.ConditionStatus;
import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.wtmodule.newwt.FuturesTradeApi;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.DESCrypt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Base643;
import unnamed.CommonKt;
import unnamed.BinaryMessage;
import unnamed.ClientInstanceRegistry;
import unnamed.ConditionInfo;
import unnamed.ConditionManager;
import unnamed.DataReceiver;
import unnamed.HardwareConfigManager;
import unnamed.ResponseData;
import unnamed.MessageStruct;
import unnamed.ResultCallback2;
import unnamed.RsaCipher;
import unnamed.ServerTimeManager;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.Trigger;
import unnamed.TriggerParser;
import unnamed.TriggerValue;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * Middleware replies come back through DataReceiver.receive; the action, pending ids and trade
 * task are instance fields shared by every request this object sends.
 */
public class ConditionForwardClient implements DataReceiver {
    /**
     * Common tag handed back to listeners so they can tell which request a result belongs to;
     * getActionName is also the trade-task command and the label in error logs.
     */
    public interface ForwardAction {
        String getActionName();
    }

    /**
     * onSucc gets a single ConditionInfo for order actions and a List<ConditionInfo> for Query, so
     * T depends on the action; onError gets the code string, while the message is shown as a toast
     * instead.
     */
    public interface ForwardListener<T> {
        void onSucc(T t, ForwardAction action);

        void onError(String errorId, ForwardAction action);
    }

    /**
     * Every constant writes an "action" verb plus investor_id; the id-only actions (Cancel,
     * Delete, Pause, Activate) add just order_no.
     */
    public enum ForwardType implements ForwardAction {
        Add {
            @NotNull
            @Override
            public JsonObject buildRequestJson(@NotNull ConditionInfo orderInfo) {
                JsonObject json = new JsonObject();
                json.addProperty("action", "new");//操作指令：新增预埋单
                json.addProperty("investor_id", orderInfo.getInvestorId());//交易用户ID
                json.addProperty("instrument_id", orderInfo.getStockCode());//合约代码
                WeituoPrice.Type tradePriceType = orderInfo.getTradePrice().getType();
                json.addProperty("order_price_type", tradePriceType.getTypeId());//报单价格条件
                // getPrice returns the stored number only for TYPE_LIMIT and a tip text for other
                // types, which is why limit_price is written only here; e.g. "3500.5" is sent as
                // 3500.5.
                if (tradePriceType == WeituoPrice.Type.TYPE_LIMIT)
                    json.addProperty("limit_price", Double.parseDouble(orderInfo.getTradePrice().getPrice()));//价格
                //方向
                TransactionType transactionType = orderInfo.getTransactionType();
                // The direction state is a string and must parse as an integer, otherwise
                // NumberFormatException escapes to the caller of submit.
                json.addProperty("direction", Integer.parseInt(transactionType.getDirect().getState()));
                //开平标志
                json.addProperty("comb_offset_flag", transactionType.getOperation().getState());
                //条件单类型：1-报单，2-止盈止损
                if (orderInfo.getOperation() instanceof IOperation.ProfitLoss) {
                    json.addProperty("condition_type", 2);
                } else {
                    // Every operation that is not IOperation.ProfitLoss, including a null one, is
                    // sent as type 1.
                    json.addProperty("condition_type", 1);
                }
                json.addProperty("volume_total_original", orderInfo.getLots());//数量
                json.addProperty("exchange_id", orderInfo.getMarketId());//交易所
                // The trigger travels as text; parseOrder reads it back through TriggerParser.
                json.addProperty("condition", orderInfo.getTriggerText());
                json.addProperty("valid_period_count", orderInfo.getValidCount());
                json.addProperty("init_flag", orderInfo.getInitFlag());
                return json;
            }

            @NotNull
            @Override
            public String getActionName() {
                return "condition_order_insert";
            }
        },
        Cancel {
            @NotNull
            @Override
            public JsonObject buildRequestJson(@NotNull ConditionInfo orderInfo) {
                JsonObject json = new JsonObject();
                json.addProperty("action", "cancel");
                json.addProperty("investor_id", orderInfo.getInvestorId());
                json.addProperty("order_no", orderInfo.getId());
                return json;
            }

            @NotNull
            @Override
            public String getActionName() {
                return "condition_order_cancel";
            }
        },
        Delete {
            @NotNull
            @Override
            public JsonObject buildRequestJson(@NotNull ConditionInfo orderInfo) {
                JsonObject json = new JsonObject();
                json.addProperty("action", "delete");
                json.addProperty("investor_id", orderInfo.getInvestorId());
                json.addProperty("order_no", orderInfo.getId());
                return json;
            }

            @NotNull
            @Override
            public String getActionName() {
                return "condition_order_delete";
            }
        },
        /**
         * Addresses an existing order by order_no and resends price, direction, offset flag, type,
         * lots and trigger; instrument and exchange are not part of this request.
         */
        Modify {
            @NotNull
            @Override
            public JsonObject buildRequestJson(@NotNull ConditionInfo orderInfo) {
                JsonObject json = new JsonObject();
                json.addProperty("action", "modify");
                json.addProperty("investor_id", orderInfo.getInvestorId());
                json.addProperty("order_no", orderInfo.getId());
                WeituoPrice.Type tradePriceType = orderInfo.getTradePrice().getType();
                json.addProperty("order_price_type", tradePriceType.getTypeId());//报单价格条件
                if (tradePriceType == WeituoPrice.Type.TYPE_LIMIT)
                    json.addProperty("limit_price", Double.parseDouble(orderInfo.getTradePrice().getPrice()));
                //方向
                TransactionType transactionType = orderInfo.getTransactionType();
                json.addProperty("direction", Integer.parseInt(transactionType.getDirect().getState()));
                //开平标志
                json.addProperty("comb_offset_flag", transactionType.getOperation().getState());
                if (orderInfo.getOperation() instanceof IOperation.ProfitLoss) {
                    json.addProperty("condition_type", 2);//条件单类型：1-报单，2-止盈止损
                } else {
                    json.addProperty("condition_type", 1);
                }
                json.addProperty("volume_total_original", orderInfo.getLots());
                json.addProperty("condition", orderInfo.getTriggerText());
                json.addProperty("valid_period_count", orderInfo.getValidCount());
                json.addProperty("init_flag", orderInfo.getInitFlag());
                return json;
            }

            @NotNull
            @Override
            public String getActionName() {
                return "condition_order_modify";
            }
        },
        Pause {
            @NotNull
            @Override
            public JsonObject buildRequestJson(@NotNull ConditionInfo orderInfo) {
                JsonObject json = new JsonObject();
                json.addProperty("action", "pause");
                json.addProperty("investor_id", orderInfo.getInvestorId());
                json.addProperty("order_no", orderInfo.getId());
                return json;
            }

            @NotNull
            @Override
            public String getActionName() {
                return "condition_order_pause";
            }
        },
        Activate {
            @NotNull
            @Override
            public JsonObject buildRequestJson(@NotNull ConditionInfo orderInfo) {
                JsonObject json = new JsonObject();
                json.addProperty("action", "activate");
                json.addProperty("investor_id", orderInfo.getInvestorId());
                json.addProperty("order_no", orderInfo.getId());
                return json;
            }

            @NotNull
            @Override
            public String getActionName() {
                return "condition_order_activate";
            }
        };

        @NotNull
        public abstract JsonObject buildRequestJson(@NotNull ConditionInfo orderInfo);
    }

    /**
     * Only Query overrides buildQueryJson; QueryOne carries just its action name, and calling
     * buildQueryJson on it reaches the default, which throws IllegalArgumentException.
     */
    public enum ForwardQueryType implements ForwardAction {
        Query {
            @NotNull
            @Override
            public JsonObject buildQueryJson(int condition_type, @Nullable String beginTime, @Nullable String endTime, @Nullable ConditionStatus status, int sort) {
                JsonObject json = new JsonObject();// 查询条件单
                json.addProperty("action", "query");
                // A query has no ConditionInfo, so investor_id comes from the middleware's login
                // account.
                json.addProperty("investor_id", MiddlewareProxy.getCommonLoginWeiTuoAccount());
                // Null filters are left out of the JSON entirely rather than sent as null.
                if (beginTime != null)
                    json.addProperty("begin_time", beginTime);
                if (endTime != null)
                    json.addProperty("end_time", endTime);
                if (status != null)
                    json.addProperty("condition_status", status.getState());
                json.addProperty("sort", sort);
                json.addProperty("condition_type", condition_type);//条件单类型：1-报单，2-止盈止损
                return json;
            }

            @NotNull
            @Override
            public String getActionName() {
                return "condition_order_multiquery";
            }
        },
        QueryOne {
            @NotNull
            @Override
            public String getActionName() {
                return "condition_order_query";
            }
        };

        @NotNull
        public JsonObject buildQueryJson(int condition_type, @Nullable String beginTime, @Nullable String endTime, @Nullable ConditionStatus status, int sort) {
            throw new IllegalArgumentException("nu support command");
        }
    }

    /**
     * Raw type: the payload passed to onSucc is a ConditionInfo or a List depending on the action.
     */
    private ForwardListener listener;
    /**
     * Action of the latest submit or query; receive uses it to decide between one order and an
     * array, and every callback reports it.
     */
    private ForwardAction forwardAction;
    /**
     * Ids of orders sent by submit whose success reply has not been parsed yet; query clears the
     * set and hasPendingOrders reports whether any remain.
     */
    private HashSet<String> pendingOrderNos = new HashSet<>();
    /**
     * Trade task of the mode-eight route; only one is kept, and starting another aborts it.
     */
    private TradeRequest.ResultDispatcher currentRequest = null;

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    /**
     * Releases the instance id held by an earlier middleware request before starting, and returns
     * without any callback when no account is logged in.
     */
    public void submit(@NotNull final ConditionInfo conditionInfo, @NotNull final ForwardType forwardType) {
        ClientInstanceRegistry.releaseInstanceId(this);
        final WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account == null) return;
        // Only a non-empty id is tracked as pending; handleOrderResult removes it when the reply
        // for that order parses.
        if (!TextUtils.isEmpty(conditionInfo.getId()))
            pendingOrderNos.add(conditionInfo.getId());
        // Set before sending so receive and the callbacks read the reply as an order result.
        this.forwardAction = forwardType;
        final JsonObject json = forwardType.buildRequestJson(conditionInfo);
        if (ConditionManager.getInstance().isModeEightFlag()) {
            // Aborting the previous task keeps a single mode-eight request alive, matching the
            // single forwardAction.
            if (currentRequest != null) {
                currentRequest.abort();
            }
            currentRequest = TradeRequest.createJsonData(forwardType.getActionName(), json.toString())
                    .setAccount(account)
                    .createTradeTask(FuturesTradeApi.INSTANCE)
                    .expectType(JSONObject.class);
            // The parsed JSONObject goes straight to handleOrderResult, whereas receive first
            // unwraps the code, message and result envelope.
            currentRequest.setCallback(new ResultCallback2<JSONObject>() {
                @Override
                public void onSuccess(@NotNull final JSONObject object) {
                    handleOrderResult(object);
                }

                @Override
                public void onError(int code, @NotNull final String message) {
                    notifyError(String.valueOf(code), message);
                }
            });
        } else {
            // The middleware route needs account credentials inside the payload; the trade task
            // gets them through setAccount instead.
            addLoginData(json, account);
            sendToMiddleware(json);
        }
    }

    /**
     * 加密数据
     */
    private String encrypt(String json) {
        // Uses the DES key from resources and returns Base64 text; any failure is printed and
        // yields null.
        DESCrypt descrypt = new DESCrypt(HexinApplication.getResString(R.string.condition_sheet_des_key));
        try {
            return descrypt.encryptToBase64(json, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 解密数据
     */
    private String decrypt(String encrypted) {
        // Reverse of encrypt with the same key; a null result is treated by receive as empty data.
        DESCrypt descrypt = new DESCrypt(HexinApplication.getResString(R.string.condition_sheet_des_key));
        try {
            return descrypt.decryptFromBase64(encrypted, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Registers this object under a fresh instance id so the middleware reply reaches receive,
     * then sends either an encrypted form or the plain JSON depending on the mode-four flag.
     */
    private void sendToMiddleware(JsonObject json) {
        if (json == null) return;
        try {
            int instanceId = ClientInstanceRegistry.allocateInstanceId(this);
            if (ConditionManager.getInstance().isModeFourFlag()) {
                // The three control fields carry the host name, the HTTP method and the
                // DES-encrypted JSON; receive decrypts the reply under the same flag.
                MiddlewareProxy.request(12005, 22834, instanceId, String.format(
                        "ctrlcount=3\n" +
                                "ctrlid_0=34604\n" +
                                "ctrlvalue_0=%1$s\n" +
                                "ctrlid_1=34605\n" +
                                "ctrlvalue_1=%2$s\n" +
                                "ctrlid_2=34606\n" +
                                "ctrlvalue_2=%3$s",
                        "futures_condition_sheet", "POST", encrypt(json.toString())));
            } else {
                // Plain route: host, method flag and the JSON as the url value, joined with CRLF.
                String request = "host=futures_condition_sheet\r\n" + "flag=post\r\n" + "url=" + json;
                MiddlewareProxy.request(4250, 1101, instanceId, request);
            }
        } catch (QueueFullException e) {
            e.printStackTrace();
            // A full queue means the request was not sent, so the id is released and the listener
            // gets error code -1 at once.
            ClientInstanceRegistry.releaseInstanceId(this);
            notifyError("-1", HexinApplication.getResString(R.string.trade_condition_error2));
        }
    }

    public boolean hasPendingOrders() {
        return !pendingOrderNos.isEmpty();
    }

    /**
     * Clears pending ids and sets forwardAction to Query so replies are parsed as an order array;
     * like submit, it returns silently when no account is logged in.
     */
    public void query(
            int conditionType,
            @Nullable final String beginTime,
            @Nullable final String endTime,
            @Nullable final ConditionStatus status,
            int sort) {
        ClientInstanceRegistry.releaseInstanceId(this);
        final WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account == null) return;
        pendingOrderNos.clear();
        forwardAction = ForwardQueryType.Query;
        final JsonObject json = ForwardQueryType.Query.buildQueryJson(conditionType, beginTime, endTime, status, sort);
        if (ConditionManager.getInstance().isModeEightFlag()) {
            if (currentRequest != null) {
                currentRequest.abort();
            }
            // Mode-eight replies are expected as a bare JSONArray, while middleware replies wrap
            // the array as result.orders.
            currentRequest = TradeRequest.createJsonData(forwardAction.getActionName(), json.toString())
                    .setAccount(account)
                    .createTradeTask(FuturesTradeApi.INSTANCE)
                    .expectType(JSONArray.class);
            currentRequest.setCallback(new ResultCallback2<JSONArray>() {
                @Override
                public void onSuccess(@NotNull final JSONArray object) {
                    handleQueryResult(object);
                }

                @Override
                public void onError(int code, @NotNull final String message) {
                    notifyError(String.valueOf(code), message);
                }
            });
        } else {
            addLoginData(json, account);
            sendToMiddleware(json);
        }

    }

    /**
     * qsid and wtid are written both at the top level and inside login_data.
     */
    private void addLoginData(JsonObject json, WeituoAccount account) {
        json.add("login_data", buildLoginData(account));
        json.addProperty("qsid", account.getBranchCode());
        json.addProperty("wtid", account.getClientId());
    }

    /**
     * Releases the instance id first, then reads data types 4 and 5 as JSON text (decrypted in
     * mode four) carrying code, message and result. Only code "0" counts as success; every other
     * path, including other data types and MessageStruct, keeps errorType "-1" or the server code
     * and ends in a toast, an error log and notifyError.
     */
    @Override
    public void receive(@NotNull ResponseData responseData) {
        ClientInstanceRegistry.releaseInstanceId(this);
        String errorType = "-1";
        String errorInfo = "";
        String errorId = "";
        if (responseData instanceof BinaryMessage) {
            BinaryMessage binaryMessage = (BinaryMessage) responseData;
            // Other binary data types fall through with errorType -1 and an empty errorId, so they
            // end with the generic error text.
            if (binaryMessage.getDataType() == 4 || binaryMessage.getDataType() == 5) {
                String fullData = "";
                try {
                    String data = new String(binaryMessage.getData());//字节转字符串
                    if (ConditionManager.getInstance().isModeFourFlag()) {
                        data = decrypt(data);
                    }
                    // If decryption fails, fullData stays empty, new JSONObject("") throws, and
                    // the catch uses the raw bytes as the error text.
                    if (data != null) {
                        fullData = data;
                    }
                    JSONObject object = new JSONObject(fullData);
                    String code = object.optString("code"); //条件单错误码，为0则没有错误，非0都是错误信息
                    String message = object.optString("message");
                    if ("0".equals(code)) {
                        String entrust = object.optString("result");
                        // result is itself a JSON string: an order object for ForwardType actions,
                        // or an object holding an "orders" array for queries.
                        if (!(forwardAction instanceof ForwardQueryType)) {
                            JSONObject entrustJson = new JSONObject(entrust);
                            handleOrderResult(entrustJson);
                        } else {
                            JSONArray entrusts = new JSONObject(entrust).optJSONArray("orders");
                            handleQueryResult(entrusts);
                        }

                    }
                    // Assigned only after parsing and handling succeed; if anything above throws,
                    // errorType stays -1 and the catch reports the generic error.
                    errorInfo = fullData;
                    errorType = code;
                    errorId = message;
                } catch (Exception e) {
                    CommonKt.logException(e);
                    if (TextUtils.isEmpty(fullData)) {// 原始数据为空时取未解密的数据
                        fullData = new String(binaryMessage.getData());
                    }
                    errorInfo = fullData;
                    errorId = HexinApplication.getResString(R.string.trade_condition_error);
                }
            }
        } else if (responseData instanceof MessageStruct) {
            // A text message is always treated as an error: errorType stays -1 and its content is
            // both the logged text and the toast.
            MessageStruct struct = (MessageStruct) responseData;
            errorInfo = struct.getContent();
            errorId = struct.getContent();
        }
        // Example: a reply {"code":"1001",...} skips the success branch, shows the raw reply
        // silently, logs it under the action name and passes "1001" to the listener.
        if (!"0".equals(errorType)) {
            // An empty server message is replaced by the generic error text.
            if (TextUtils.isEmpty(errorId)) {
                errorId = HexinApplication.getResString(R.string.trade_condition_error2);
            }
            final String errorId1 = errorId;
            final String errorType1 = errorType;//错误码
            ToastUtils.showSilently(errorInfo);
            reportError(forwardAction.getActionName(), errorInfo);
            notifyError(errorType1, errorId1);
        }
    }

    /**
     * Example: with no logged-in account the flag is "__" and the message starts with
     * ":condition_order_insert:" for an insert.
     */
    private void reportError(String actionName, String errorInfo) {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        String branchCode = "";
        String clientId = "";
        String yybCode = "";
        String accountNo = "";
        if (account != null) {
            branchCode = account.getBranchCode();
            clientId = account.getClientId();
            yybCode = account.getAccountInfo().getYybCode();
            accountNo = account.getAccountNo();
        }
        String flag = branchCode + "_" + clientId + "_" + yybCode;
        String msg = accountNo + ":" + actionName + ":" + errorInfo;
        TradeServiceFacade.INSTANCE.sendLogMsg("condition_error", flag, msg);
    }

    /**
     * Shows errorId as a toast but passes only errorType to the listener; forwardAction is read
     * when the runnable runs on the UI thread, not when the error occurs.
     */
    private void notifyError(final String errorType, final String errorId) {
        ToastUtils.show(errorId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(errorType, forwardAction);
                }
            });
        }
    }

    /**
     * An unparseable reply returns without any callback, and its id stays pending.
     */
    private void handleOrderResult(JSONObject entrustJson) {
        final ConditionInfo order = parseOrder(entrustJson);
        if (order == null)
            return;
        pendingOrderNos.remove(order.getId());
        if (listener != null) {
            // The action is captured now, so a submit or query made before the UI thread runs does
            // not change what the listener sees.
            final ForwardAction action = forwardAction;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the listener may be set to null
                    // between posting and running.
                    if (listener == null) {
                        return;
                    }
                    listener.onSucc(order, action);
                }
            });
        }
    }

    /**
     * Entries that parseOrder rejects are dropped, so the list may be shorter than the array, or
     * empty.
     */
    private void handleQueryResult(JSONArray entrustJsons) {
        int length = entrustJsons.length();
        final List<ConditionInfo> orders = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            ConditionInfo order = parseOrder(entrustJsons.optJSONObject(i));
            if (order != null) {
                orders.add(order);
            }
        }
        if (listener != null) {
            final ForwardAction action = forwardAction;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    // For QueryOne only the first parsed order is delivered.
                    if (action == ForwardQueryType.QueryOne) {
                        ConditionInfo first = orders.get(0);
                        if (first == null) return;
                        listener.onSucc(first, action);
                    } else {
                        listener.onSucc(orders, action);
                    }
                }
            });
        }
    }

    /**
     * Returns null for an empty object, a condition_type other than 1 or 2, or a trigger
     * TriggerParser cannot read; otherwise missing keys fall back to optString and optInt
     * defaults, i.e. empty strings or 0.
     */
    @Nullable
    public static ConditionInfo parseOrder(@Nullable JSONObject json) {
        if (json == null || json.length() <= 0)
            return null;
        int conditionType = json.optInt("condition_type");// 1-单据 2-止损止盈
        if (conditionType != 1 && conditionType != 2)
            return null;
        Trigger trigger = TriggerParser.parse(json.optString("condition"));
        if (trigger == null)
            return null;
        ConditionInfo entrust = new ConditionInfo();
        entrust.setId(json.optString("order_no"));
        entrust.setInvestorId(json.optString("investor_id"));
        // Accepts both stock_code/market_id and instrument_id/exchange_id key names, preferring
        // the former when non-empty.
        String stockCode = json.optString("stock_code");
        entrust.setStockCode(TextUtils.isEmpty(stockCode) ? json.optString("instrument_id") : stockCode);
        entrust.setStockName(json.optString("stock_name"));
        String marketId = json.optString("market_id");
        entrust.setMarketId(TextUtils.isEmpty(marketId) ? json.optString("exchange_id") : marketId);
        entrust.setLots(json.optInt("volume_total_original"));
        entrust.setTrigger(trigger);
        //操作类型
        TransactionType transactionType = null;
        // Type 1 orders carry their own offset flag; for type 2 the direction is looked up with
        // Operation.OFFSET and the operation is resolved from the trigger's profit-loss value.
        if (conditionType == 1) {
            TransactionType.Operation op = TransactionType.Operation.fromText(json.optString("comb_offset_flag"));
            entrust.setOperation(op);
            transactionType = TransactionType.findByState(json.optString("direction"), op);
        } else if (conditionType == 2) {
            transactionType = TransactionType.findByState(json.optString("direction"), TransactionType.Operation.OFFSET);
            TriggerValue.ProfitLossValue pl = (TriggerValue.ProfitLossValue) entrust.getTrigger().toValue();
            entrust.setOperation(pl.resolveProfitLoss(transactionType));
        }
        entrust.setTransactionType(transactionType);
        // The price type id is matched together with the direction, since ids 12 and 8 each map to
        // two WeituoPrice.Type constants.
        WeituoPrice price = WeituoPrice.create(
                json.optInt("order_price_type"), json.optString("limit_price"), transactionType);
        entrust.setTradePrice(price);
        entrust.setConditionType(conditionType);
        // A missing condition_status defaults to state 3 and a missing valid_period_count to 1.
        entrust.setStatus(ConditionStatus.fromState(json.optInt("condition_status", 3)));
        entrust.setExpireDate(json.optString("expire_date"));
        entrust.setLoginData(json.optString("login_data"));
        entrust.setCreateTime(json.optString("insert_time"));
        entrust.setValidCount(json.optInt("valid_period_count", 1));
        String updateTime = json.optString("modify_time");
        entrust.setNote(json.optString("message", ""));//条件单错误信息或提示
        // An empty or zero-date modify_time falls back to the create time.
        entrust.setUpdateTime(TextUtils.isEmpty(updateTime) || updateTime.contains("0000-00-00") ? entrust.getCreateTime() : updateTime);
        String triggerTime = json.optString("trigger_time");
        entrust.setTriggerTime(triggerTime);
        // The end time is the trigger time when one is set, otherwise end_time.
        if (TextUtils.isEmpty(triggerTime) || triggerTime.contains("0000-00-00")) {
            entrust.setEndTimes(json.optString("end_time"));//条件单结束时间
        } else {
            entrust.setEndTimes(triggerTime);
        }
        WeituoPrice tp = entrust.getTradePrice();
        String priceText = tp.getPrice();
        // Example: limit_price "3500.00" becomes "3500" and "3500.50" becomes "3500.5";
        // non-numeric text keeps its value because the exception is only printed.
        if (tp.getType() == WeituoPrice.Type.TYPE_LIMIT && !TextUtils.isEmpty(priceText)) {
            try {
                tp.setPrice(new BigDecimal(priceText).stripTrailingZeros().toPlainString());// BigDecimal：不科学计数法 去掉无效尾数
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entrust;
    }

    /**
     * Aborts and drops the mode-eight task, then releases the instance id used by the middleware
     * route.
     */
    public void cancelRequest() {
        if (currentRequest != null) {
            currentRequest.abort();
            currentRequest = null;
        }
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    /**
     * The seat code value is RSA-encrypted with the public key from resources and Base64-encoded
     * as trade_password; any exception is printed and the object is returned holding only the
     * fields added before it, possibly none.
     */
    private JsonObject buildLoginData(WeituoAccount account) {
        JsonObject object = new JsonObject();
        try {
            String tradePassword = account.getSeatCode();
            RsaCipher cipher = new RsaCipher();
            cipher.loadPublicKey(HexinApplication.getResString(R.string.condition_sheet_rsa_public_key));
            byte[] bytes = cipher.encrypt(cipher.getPublicKey(), tradePassword.getBytes("utf-8"));
            String encrypted = Base643.encodeToString(bytes, 2);
            object.addProperty("client_id", account.getAccountNo());//客户号
            object.addProperty("trade_password", encrypted);//交易密码，采用公钥加密
            object.addProperty("qsid", account.getBranchCode());
            object.addProperty("wtid", account.getClientId());
            object.addProperty("client_public_ip", ServerTimeManager.INSTANCE.getClientIp());//客户端公网IP
            String mac = MiddlewareProxy.getMAC();
            String imei = MiddlewareProxy.getIMEI();
            String imsi = MiddlewareProxy.getIMSI();
            StringBuilder clientInfoSb = new StringBuilder();
            clientInfoSb.append("mac");
            clientInfoSb.append("=");
            clientInfoSb.append(mac);
            clientInfoSb.append("|udid");
            clientInfoSb.append("=");
            clientInfoSb.append(MiddlewareProxy.getHangqingConfigManager().getUniqueId());
            clientInfoSb.append("|imsi");
            clientInfoSb.append("=");
            clientInfoSb.append(imsi);
            clientInfoSb.append("|imei");
            clientInfoSb.append("=");
            clientInfoSb.append(imei);
            clientInfoSb.append("|clientver");
            clientInfoSb.append("=");
            clientInfoSb.append(HardwareConfigManager.fullAppletVersion);
            object.addProperty("client_info", clientInfoSb.toString());//格式 ：mac=xxxx|udid=xxxx|imsi=xxxx|imei=xxxx|clientver=xxxx
            // hardware_info carries the signature data from ConditionManager.
            object.addProperty("hardware_info", ConditionManager.getInstance().getSignData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * No work here; requests are started by submit and query.
     */
    @Override
    public void request() {
    }
}
