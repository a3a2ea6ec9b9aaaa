/*
 * Loads the rate, unit and account figures an order panel needs, submits orders, and reports to
 * one OrderCallback. request first publishes cached values synchronously, then queries fresh ones:
 * through TradeServiceFacade when it reports a login, through MiddlewareProxy otherwise. Replies
 * and locally built confirmations are posted to a main-looper handler, which sends DataPackets to
 * handleQuote and MessageStructs to handleTradeMessage. Orders follow the same login split: with a
 * login, pendingParams are stored and sent later by start. dispose aborts calls and drops the
 * handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpSimulate;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class OrderRequester implements Receiver<ResponseData>, DataReceiver {
    /**
     * 期货快速交易对象
     */
    private final EQBasicStockInfo stockInfo;

    /**
     * 获取委托的参数
     */
    @Nullable
    private SafeJsonObject pendingParams;

    /**
     * 手续费率信息请求
     */
    @Nullable
    private TradeRequest.ResultDispatcher<JSONObject> quoteCall;

    /**
     * 委托请求
     */
    @Nullable
    private TradeRequest.ResultDispatcher<JSONObject> tradeCall;

    /**
     * 通知
     */
    private OrderCallback listener;

    /**
     * handler对象
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // what 1 carries a DataPacket and what 2 a MessageStruct, and other values are ignored.
        // This runs on the main looper, so these callbacks reach the listener on the main thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleQuote((DataPacket) msg.obj);
                    break;
                case 2:
                    handleTradeMessage((MessageStruct) msg.obj);
                    break;
            }
        }
    };

    /**
     * A null stockInfo makes loadMargin, buildQuery and buildRequestString return early, so
     * request then loads and sends nothing.
     */
    public OrderRequester(EQBasicStockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }

    /**
     * 启动请求数据
     */
    @Override
    public void request() {
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // 请求保证金信息
        loadMargin();
        // Cached values are delivered synchronously before the remote request, so the listener
        // must be set beforehand to receive them. Fresher values follow later through handleQuote.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            requestQuote();
        } else {
            requestOrderInfo();
        }
    }

    /**
     * 请求手续费率
     */
    private void requestQuote() {
        JSONObject root = buildQuery();
        // Both code and market are required; without them no request is made.
        if (root == null) {
            return;
        }
        // When TradeOrderUtils can build a fee packet for the code, it is handled locally as what
        // 1 without calling the facade. Otherwise the facade reply comes back through onMessage,
        // and the handle is kept so dispose can abort it.
        DataPacket packet = TradeOrderUtils.buildTradeFeeInfo(stockInfo.getCode());
        if (packet != null) {
            sendMessage(1, packet);
        } else {
            quoteCall = TradeServiceFacade.INSTANCE.queryCommissionRate(root, d ->
                    onMessage(d));
        }
    }

    private void onMessage(ResponseData resp) {
        // Routes by reply type onto the handler; any other type is dropped.
        if (resp instanceof DataPacket) {
            sendMessage(1, resp);
        } else if (resp instanceof MessageStruct) {
            sendMessage(2, resp);
        }
    }

    private void sendMessage(int flag, Object obj) {
        Message message = Message.obtain();
        message.what = flag;
        if (obj != null) {
            message.obj = obj;
        }
        // Reads handler into a local because dispose sets it to null. After dispose, messages are
        // obtained but never sent.
        Handler h = handler;
        if (h != null) {
            h.sendMessage(message);
        }
    }

    private JSONObject buildQuery() {
        if (stockInfo == null) {
            return null;
        }
        String stockCode = stockInfo.getCode();
        String marketId = stockInfo.getMarket();
        if (TextUtils.isEmpty(stockCode) || TextUtils.isEmpty(marketId)) {
            return null;
        }
        SafeJsonObject params = SafeJsonObject.create();
        params.put("stock_code", stockCode);
        params.put("market_id", marketId);
        return params;
    }


    private void requestOrderInfo() {
        String param = buildRequestString();
        if (param == null) {
            return;
        }
        // The reply is expected through receive. dispose releases the instance id allocated here.
        MiddlewareProxy.request(12006, 22836, ClientInstanceRegistry.tryAllocateInstanceId(this), param);
    }

    /**
     * 请求保证金
     */
    private void loadMargin() {
        if (stockInfo == null) {
            return;
        }
        // Merges cached rates and stored unit values into one map using the key names onDataLoaded
        // expects. For example, cache key "baozhengjin_rate" becomes "baozhengjinrate". A key may
        // map to null when the source lacks that entry.
        QihuoCacheManager cacheManager = QihuoCacheManager.getInstance();
        Map<String, String> cachesInfo = cacheManager.getCachedInfo(stockInfo.getCode());
        HashMap<String, String> ret = new HashMap<>(16);
        if (cachesInfo != null) {
            ret.put("baozhengjinrate", cachesInfo.get("baozhengjin_rate"));
            ret.put("shouxufeirate", cachesInfo.get("shouxufei_rate"));
            ret.put("shouxufei", cachesInfo.get("shouxufei"));
        }

        FuturesDataManager.FuturesDataModel fModel = FuturesDataManager.getInstance().getModel(stockInfo.getCode());
        if (fModel != null) {
            ret.put("tradeunit", fModel.getTradeUnit());
            ret.put("priceunit", fModel.getPriceUnit());
            ret.put("minpricechangeunit", fModel.getMinChangeUnit());
        }
        if (listener != null) {
            // Nothing is delivered when neither source exists.
            if (ret.size() > 0) {
                listener.onDataLoaded(ret);
            }
        }
    }

    /**
     * 数据请求返回
     */
    @Override
    public void receive(ResponseData resp) {
        // Same routing as onMessage, for replies to MiddlewareProxy requests.
        if (resp instanceof DataPacket) {
            sendMessage(1, resp);
        } else if (resp instanceof MessageStruct) {
            sendMessage(2, resp);
        }
    }

    /**
     * 获取委托参数
     */
    private String buildRequestString() {
        if (stockInfo == null) {
            return null;
        }
        String stockCode = stockInfo.getCode();
        String marketId = stockInfo.getMarket();
        if (TextUtils.isEmpty(stockCode) || TextUtils.isEmpty(marketId)) {
            return null;
        }
        QihuoCacheManager cacheManager = QihuoCacheManager.getInstance();
        Map<String, String> cachesInfo = cacheManager.getCachedInfo(stockCode);
        String request = null;
        // 手续费
        if (cachesInfo != null) {
            request = String.format("ctrlcount=3\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34596\nctrlvalue_1=%2$s\nctrlid_2=34597\nctrlvalue_2=%3$s", stockCode, marketId, "0");
        } else {
            request = String.format("ctrlcount=3\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34596\nctrlvalue_1=%2$s\nctrlid_2=34597\nctrlvalue_2=%3$s", stockCode, marketId, "1");
        }
        return request;
    }

    private void handleQuote(DataPacket packet) {
        if (packet == null) {
            return;
        }
        String baozhengjinrate = packet.getValue(2269);//保证金率
        String shouxufeirate = packet.getValue(2279); // 手续费率
        String shouxufei = packet.getValue(2281); // 手续费
        String tradeUnit = packet.getValue(2270);// 交易单位
        String minUnit = packet.getValue(2278);// 最小变动单位
        String pricUnit = packet.getValue(2271);// 报价单位

        HashMap<String, String> resultMap = new HashMap<String, String>(16);
        String diePrice = FlashOrderManager.getInstance().getLimitDownPrice();
        String zhangPrice = FlashOrderManager.getInstance().getLimitUpPrice();
        // Limit prices are added only as a pair.
        if (diePrice != null && zhangPrice != null) {
            resultMap.put("dieting", diePrice);
            resultMap.put("zhangting", zhangPrice);
        }
        // Unit values are stored in FuturesDataManager, where loadMargin reads them next time, and
        // are forwarded only when all three exist.
        if (tradeUnit != null && pricUnit != null && minUnit != null) {
            FuturesDataManager.getInstance().updateData(tradeUnit, pricUnit, minUnit, stockInfo.getCode());
            resultMap.put("tradeunit", tradeUnit);
            resultMap.put("priceunit", pricUnit);
            resultMap.put("minpricechangeunit", minUnit);
        }
        // 保存当前的保证金比例更换成功
        QihuoCacheManager cacheManager = QihuoCacheManager.getInstance();
        // Rates are forwarded only when saveCache reports success. A failed save leaves the
        // presenter's previous rates in place.
        if (cacheManager.saveCache(baozhengjinrate, shouxufeirate, shouxufei, stockInfo.getCode())) {
            resultMap.put("baozhengjinrate", baozhengjinrate);
            resultMap.put("shouxufeirate", shouxufeirate);
            resultMap.put("shouxufei", shouxufei);
        }

        TransactionZcModel model = FlashOrderManager.getInstance().getTransactionZcModel();
        if (model != null) {
            resultMap.put("quanyi", model.equity);
            resultMap.put("keyong", model.available);
            resultMap.put("userate", model.useRate);
        }

        // The map is delivered even when empty.
        if (listener != null) {
            listener.onDataLoaded(resultMap);
        }
    }

    private void handleTradeMessage(MessageStruct tradeMessage) {
        if (tradeMessage == null) {
            return;
        }
        Context hxApplication = HexinApplication.getHxApplication();
        // Messages are dropped when there is no application context, no title or content, or no
        // listener.
        if (hxApplication == null) {
            return;
        }
        int id = tradeMessage.getId();
        String title = tradeMessage.getTitle();
        String message = tradeMessage.getContent();
        String buttonLeftText = hxApplication.getResources().getString(R.string.transaction_button_cancel);
        String buttonRightText = hxApplication.getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        if (title == null || message == null) {
            return;
        }

        // Ids choose the callback. 3202, which sendOrderConfirm gives its local message, goes to
        // onConfirmDialog. 3203 goes to onInfoDialog, 3204 to onStatusDialog and 3205 to
        // onTradeDialog. Any other id sends the content to showError.
        if (listener == null) {
            return;
        }
        // 下单确认
        if (id == 3202) {
            listener.onConfirmDialog(title, message, buttonLeftText, buttonRightText);
        } else if (id == 3203) {
            listener.onInfoDialog(title, message, buttonLeftText, buttonRightText);
        } else if (id == 3204) {
            listener.onStatusDialog(title, message, buttonLeftText, buttonRightText);
        } else if (id == 3205) {
            // The content is searched for two resource strings. A match replaces title, main
            // message and right button text and sets confirmType 1 or 2; otherwise type 0 keeps
            // the originals. The raw content is always passed fourth.
            if (message.contains(hxApplication.getString(R.string.trade_info_zijinbugou))) {
                title = hxApplication.getResources().getString(R.string.flashorder_zijinbuzu_title);
                message = hxApplication.getResources().getString(R.string.flashorder_zijinbuzu_content);
                buttonRightText = hxApplication.getResources().getString(R.string.trade_kuaisurujin);
                listener.onTradeDialog(1, title, message, tradeMessage.getContent(), buttonLeftText, buttonRightText);
            } else if (message.contains(hxApplication.getString(R.string.trade_info_chaoxiane))) {
                title = hxApplication.getResources().getString(R.string.flashorder_xiancang_title);
                message = hxApplication.getResources().getString(R.string.flashorder_xiancang_content);
                buttonRightText = hxApplication.getResources().getString(R.string.flashorder_qiangdan);
                listener.onTradeDialog(2, title, message, tradeMessage.getContent(), buttonLeftText, buttonRightText);
            } else {
                listener.onTradeDialog(0, title, message, tradeMessage.getContent(), buttonLeftText, buttonRightText);
            }
        } else {
            listener.showError(message);
        }
    }

    /**
     * 买涨下单
     */
    public void sendBuy(String stockcode, String marketId, String priceValue, String count, String market) {
        dispatchOrder(stockcode, 4041, priceValue, count, 0, marketId, market);
    }

    /**
     * 买跌下单
     */
    public void sendSell(String stockcode, String marketId, String priceValue, String count, String market) {
        dispatchOrder(stockcode, 4042, priceValue, count, 0, marketId, market);
    }

    /**
     * 平多下单
     */
    public void sendCloseLong(String stockcode, String marketId, String priceValue, String count) {
        // Positions come from FlashOrderManager filtered by code; with none, nothing is sent. The
        // second entry is used only when there are exactly two and the first is not isDuo;
        // otherwise the first is used.
        List<ChiCangListModel> cangListModelList = PositionRequester.filterByStockCode(FlashOrderManager.getInstance().getChiCangList(), stockcode);
        if (ListUtils.isEmpty(cangListModelList)) {
            return;
        }
        ChiCangListModel model = null;
        ChiCangListModel model0 = cangListModelList.get(0);
        if (!model0.isDuo() && cangListModelList.size() == 2) {
            model = cangListModelList.get(1);
        } else {
            model = model0;
        }
        sendCloseOrder(model, 4043, priceValue, count, marketId);
    }

    /**
     * 平空下单
     */
    public void sendCloseShort(String stockcode, String marketId, String priceValue, String count) {
        // Same selection as sendCloseLong, using isKong.
        List<ChiCangListModel> cangListModelList = PositionRequester.filterByStockCode(FlashOrderManager.getInstance().getChiCangList(), stockcode);
        if (ListUtils.isEmpty(cangListModelList)) {
            return;
        }
        ChiCangListModel model = null;
        ChiCangListModel model0 = cangListModelList.get(0);
        if (!model0.isKong() && cangListModelList.size() == 2) {
            model = cangListModelList.get(1);
        } else {
            model = model0;
        }
        sendCloseOrder(model, 4044, priceValue, count, marketId);
    }

    /**
     * 发送平仓请求
     */
    private void sendCloseOrder(ChiCangListModel chicang, int type, String priceStr, String volume, String marketb) {
        // Without a current account, the account-opening page is opened and nothing is sent.
        if (TextUtils.isEmpty(MiddlewareProxy.getCurrentAccount())) {
            // 游客账号
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            return;
        }
        String keyongStr = chicang.getKeYong();
        if (!NumberUtils.isDigits(keyongStr)) {
            // 可用为空，不能平仓
            ToastUtils.showResId(R.string.chicang_data_error2);
            return;
        }
        int keyong = NumberUtils.parseIntOrDefault(keyongStr, 0);
        int v = NumberUtils.parseIntOrDefault(volume, 0);
        // 平仓超过持仓量
        if (v > keyong) {
            ToastUtils.showResId(R.string.pingcang_not_enough);
            return;
        }
        // 持仓的市场
        String market = chicang.getMarketId();
        // In market "65", suppose v = 5 and jincang = 3. Without a login the count becomes "2;3"
        // (the remainder, then jincang). With a login it stays "5". Either way v0 = min(5, 3) = 3
        // goes out as zuoPing. Other markets send the plain volume with zuoPing 0.
        if (TextUtils.equals(market, "65")) {
            String jincangStr = chicang.getJincang();
            if (!NumberUtils.isDigits(jincangStr)) {
                // 可平仓为空，不能平仓
                ToastUtils.showResId(R.string.chicang_data_error);
                return;
            }
            int jincang = NumberUtils.parseIntOrDefault(jincangStr, 0);
            String countStr = "" + v;
            if (!TradeServiceFacade.INSTANCE.isLoggedIn()) {
                // 平仓量大于可平仓量
                if (v > jincang) {
                    // 平昨
                    int pingzuo = v - jincang;
                    countStr = pingzuo + ";" + jincang;
                }
            }
            // 平仓手数
            int v0 = Math.min(v, jincang);
            dispatchOrder(chicang.getCode(), type, priceStr, countStr, v0, marketb, market);
        } else {
            dispatchOrder(chicang.getCode(), type, priceStr, String.valueOf(v), 0, marketb, market);
        }
    }

    /**
     * 转发下单行为
     *
     * @param stockcode 代码
     * @param type      买卖标志
     * @param priceStr  委托价格
     * @param count     手数
     * @param zuoPing   昨平仓
     * @param marketId  市场
     */
    private void dispatchOrder(String stockcode, int type, String priceStr, String count, int zuoPing, String marketSource, String marketId) {
        // With a login, only a confirmation and stored params are produced, with no request yet.
        // Without one, the order text is sent immediately.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            sendOrderConfirm(stockcode, type, priceStr, count, zuoPing, marketSource, marketId);
        } else {
            sendOrderRequest(stockcode, type, priceStr, count, marketSource, marketId);
        }
    }

    /**
     * 委托消息确认
     *
     * @param stockCode   代码
     * @param bsReference 买卖标志
     * @param price       委托价格
     * @param countStr    手数
     */
    private void sendOrderConfirm(String stockCode, int bsReference, String price, String countStr, int zuoping, String marketSource, String marketId) {
        int count = NumberUtils.parseIntOrDefault(countStr, 0);
        // A zero or unparsable count stops here without a confirmation.
        if (count == 0) {
            return;
        }
        MessageStruct message = new MessageStruct(1);
        message.setId(3202);
        message.setTitle(HexinApplication.getResString(R.string.weituo_confirm_order));
        String tmp = String.format(HexinApplication.getResString(R.string.weituo_confirm_content), marketSource, price, TradeOrderUtils.getTradeTypeName(bsReference, HexinApplication.getHxApplication()), count);
        message.setContent(tmp);
        // zuoping is kept only when isAccountOpen is false for the last login account; otherwise 0
        // is used.
        if (TradeCalcUtil.isAccountOpen(WeituoAccountManager.getInstance().getLastLoginAccount())) {
            pendingParams = TradeOrderUtils.buildOrder(stockCode, bsReference, price, count, 0, marketId);
        } else {
            pendingParams = TradeOrderUtils.buildOrder(stockCode, bsReference, price, count, zuoping, marketId);
        }
        // Posted as what 2, so it reaches onConfirmDialog the same way a server message would.
        sendMessage(2, message);
    }

    /**
     * 委托单发送
     */
    private void sendOrderRequest(String stockType, int type, String priceStr, String countStr, String marketType, String marketId) {
        // Control values are filled in this order: code, type, price, count, marketType, marketId.
        // The reply returns through receive.
        String tmp = String.format(
                "ctrlcount=6\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34564\nctrlvalue_1=%2$s\nctrlid_2=34565\nctrlvalue_2=%3$s\nctrlid_3=34566\nctrlvalue_3=%4$s\r\nctrlid_4=34570\r\nctrlvalue_4=%5$s\r\n" +
                        "ctrlid_5=34596\r\nctrlvalue_5=%6$s", stockType, type, priceStr, countStr, marketType, marketId);
        MiddlewareProxy.request(12006, 22801, ClientInstanceRegistry.tryAllocateInstanceId(this), tmp);
    }

    /**
     * 启动委托过程
     */
    public void start() {
        SpSimulate.setOrderByCommission2ForAccount(true);
        // With a login, this sends the params stored by the last sendOrderConfirm. Without one, it
        // sends a request with an empty body.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            sendPending();
        } else {
            requestTradeStream();
        }
    }

    /**
     * 执行请求
     */
    private void sendPending() {
        SafeJsonObject params = pendingParams;
        if (params == null) {
            return;
        }
        startStream(params);
    }

    private void postMessage(ResponseData resp) {
        sendMessage(2, resp);
    }

    private void startStream(@NotNull SafeJsonObject params) {
        // Every reply is posted as what 2, the trade-message path. The handle is kept so dispose
        // can abort it.
        tradeCall = TradeServiceFacade.INSTANCE.insertCommonOrder(params, d -> {
            postMessage(d);
        });
    }

    /**
     * 提交-报价
     * 创造交易数据流
     */
    private void requestTradeStream() {
        MiddlewareProxy.request(12006, 22802, ClientInstanceRegistry.tryAllocateInstanceId(this), "");
    }


    public void dispose() {
        // 手续费状态
        if (quoteCall != null) {
            // Aborts outstanding facade calls, releases the instance id and drops the handler with
            // its queued messages. The listener is left as set; FlashOrderPresenter.release clears
            // it first.
            quoteCall.abort();
        }
        // 委托请求
        if (tradeCall != null) {
            tradeCall.abort();
        }
        ClientInstanceRegistry.releaseInstanceId(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void setListener(OrderCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Every method except onDataLoaded is called only from the handler. onDataLoaded is also
     * called synchronously by loadMargin inside request.
     */
    public interface OrderCallback {
        void onDataLoaded(Map<String, String> data);

        void onConfirmDialog(String title, String message, String buttonLeftText, String buttonRightText);

        void onTradeDialog(int confirmType, String title, String mainMsg, String message, String buttonLeftText, String buttonRightText);

        void onInfoDialog(String title, String message, String buttonLeftText, String buttonRightText);

        void onStatusDialog(String title, String message, String buttonLeftText, String buttonRightText);

        void showError(String errorMsg);
    }

}
