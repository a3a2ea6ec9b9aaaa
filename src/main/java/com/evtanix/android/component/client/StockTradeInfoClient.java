/*
 * Fetches the trade parameters of one futures contract (margin and commission rates, price limits,
 * minimum price step) and hands them to a listener as a TradeInfo. loadTradeInfo creates the
 * TradeInfo that later replies fill in, then fetchTradeInfo picks a route. When logged in, a
 * struct query goes through TradeServiceFacade, or a cached packet is applied at once. Otherwise a
 * middleware request is sent, and its reply comes back through receive. Both routes end in
 * handleReply, which copies packet values into the current TradeInfo where the cache managers
 * accept them and then posts it to the listener on the UI thread.
 */
package com.evtanix.android.component.client;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import unnamed.ClientInstanceRegistry;
import unnamed.DataPacket;
import unnamed.DataReceiver;
import unnamed.FuturesDataManager;
import unnamed.NumberUtils;
import unnamed.QihuoCacheManager;
import unnamed.Receiver;
import unnamed.ResponseData;
import unnamed.SafeJsonObject;
import unnamed.StructReceiver;
import unnamed.ThreadUtils;
import unnamed.TradeCalcUtil;
import unnamed.TradeOrderUtils;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;

public class StockTradeInfoClient implements DataReceiver {
    /**
     * The one struct query in flight. It is aborted before a new query starts and by
     * cancelRequest, and it is null when nothing was sent.
     */
    @Nullable
    private TradeRequest.ResultDispatcher<JSONObject> pendingRequest;

    /**
     * Mutable result object that the outer client fills field by field. numericPrice stays -1
     * until a decimal minimum step has been parsed. investorId, triggerPrice and entrustPrice are
     * written by handleReply but have no getters here.
     */
    public static class TradeInfo implements Serializable {

        //保证金比例
        private String marginRate;
        private String lowerLimit;
        private String upperLimit;

        // 手续费率
        private String commissionRate;
        // 手续费
        private String commission;
        // 报价最小变动单位
        private double numericPrice = -1;

        private String stockCode;
        private String marketId;
        /**
         * Private, so only the outer client creates instances, always with a code and market id.
         */
        private TradeInfo(String stockCode, String marketId) {
            this.stockCode = stockCode;
            this.marketId = marketId;
        }

        //投资者代码
        private String investorId;

        private String triggerPrice;
        private String entrustPrice;

        public String getMarginRate() {
            return this.marginRate;
        }

        public String getLowerLimit() {
            return this.lowerLimit;
        }

        public String getUpperLimit() {
            return this.upperLimit;
        }

        public String getCommissionRate() {
            return commissionRate;
        }

        public String getCommission() {
            return commission;
        }

        public double getNumericPrice() {
            return numericPrice;
        }

        public String getStockCode() {
            return stockCode;
        }

        public String getMarketId() {
            return marketId;
        }
    }

    /**
     * Rows set by setTableData. handleReply reads cell 0 of rows 6 and 7 as the trigger and
     * entrust prices, so a non-null table needs at least 8 rows. Null skips price formatting.
     */
    private String[][] tableData = null;

    public StockTradeInfoClient(Receiver<? super TradeInfo> listener) {
        this.listener = listener;
    }

    /**
     * Left empty; fetching starts from loadTradeInfo.
     */
    @Override
    public void request() {
    }

    /**
     * The new TradeInfo replaces the old one before the fetch, so the reply fills this contract's
     * object. An empty code keeps the previous object and sends nothing. An empty market id still
     * replaces the object, but fetchTradeInfo then returns without a request.
     */
    public void loadTradeInfo(String stockCode, String marketId) {
        if (!TextUtils.isEmpty(stockCode)) {
            tradeInfo = new TradeInfo(stockCode, marketId);
            fetchTradeInfo(stockCode, marketId);
        }
    }

    /**
     * Synchronous read of the two caches only: no request is sent and this.tradeInfo is untouched.
     * Example: a cache map hit with no futures model gives margin and commission values, null
     * limits and numericPrice -1. Null is returned when both lookups miss.
     */
    public TradeInfo buildTradeInfo(String stockCode, String marketId) {
        if (TextUtils.isEmpty(stockCode)) {
            return null;
        }
        TradeInfo tradeInfo = new TradeInfo(stockCode, marketId);
        Map<String, String> cacheInfoMap = QihuoCacheManager.getInstance().getCachedInfo(stockCode);
        if (null != cacheInfoMap) {
            tradeInfo.marginRate = cacheInfoMap.get("baozhengjin_rate");
            tradeInfo.commissionRate = cacheInfoMap.get("shouxufei_rate");
            tradeInfo.commission = cacheInfoMap.get("shouxufei");
        }
        FuturesDataManager.FuturesDataModel model =
                FuturesDataManager.getInstance().getModel(stockCode);
        if (null != model) {
            tradeInfo.lowerLimit = model.getTradeUnit();
            tradeInfo.upperLimit = model.getPriceUnit();
            String minChangeUnit = model.getMinChangeUnit();
            // Parsing only decimal text keeps Double.valueOf from throwing; other text leaves
            // numericPrice at -1.
            if (NumberUtils.isDecimal(minChangeUnit)) {
                tradeInfo.numericPrice = Double.valueOf(minChangeUnit);
            }
        }
        // Null means neither cache had anything for the code, so callers can tell "no data" from a
        // partly filled object.
        return null == cacheInfoMap && null == model ? null : tradeInfo;
    }

    protected void fetchTradeInfo(String stockCode, String marketId) {
        if (TextUtils.isEmpty(stockCode) || TextUtils.isEmpty(marketId)) {
            return;
        }
        // Login state picks the route: struct query when logged in, middleware request otherwise.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            fetchViaStruct(stockCode, marketId);
        } else {
            requestViaMiddleware(stockCode, marketId);
        }
    }

    private void fetchViaStruct(String stockCode, String marketId) {
        JSONObject args = buildRequestParams(stockCode, marketId);
        if (args == null) {
            return;
        }
        // Aborted first, so only the query for the latest call is left pending, even when a cached
        // packet ends this call early.
        if (pendingRequest != null) {
            pendingRequest.abort();
            pendingRequest = null;
        }
        // A cached packet is applied at once and no query is sent, so pendingRequest stays null.
        DataPacket dataPacket = TradeOrderUtils.buildTradeFeeInfo(stockCode);
        if (dataPacket != null) {
            handleReply(dataPacket);
            return;
        }
        // 缓存不存在
        pendingRequest = TradeServiceFacade.INSTANCE.queryCommissionRate(args, new StructReceiver() {
            @Override
            public void receiveStruct(@NotNull ResponseData data) {
                if (data instanceof DataPacket) {
                    handleReply((DataPacket) data);
                }
            }
        });
    }

    private JSONObject buildRequestParams(String stockCode, String marketId) {
        if (TextUtils.isEmpty(stockCode) || TextUtils.isEmpty(marketId)) {
            return null;
        }
        // Returned as a JSONObject, carrying just the code and market id under the KEY_ constants.
        SafeJsonObject object = SafeJsonObject.create();
        object.put(KEY_STOCK_CODE, stockCode);
        object.put(KEY_MARKET_ID, marketId);
        return object;
    }

    private void requestViaMiddleware(String stockCode, String marketId) {
        String param = buildMiddlewareRequest(stockCode, marketId);
        // The allocated id goes along with the request. cancelRequest releases it.
        int tid = ClientInstanceRegistry.tryAllocateInstanceId(this);
        MiddlewareProxy.request(
                ID_DATA_TRANS, ID_PAGE_FUTURE_CAPITAL_ITEM, tid, param);
    }

    /**
     * As a side effect, cached margin and commission values are written into tradeInfo before the
     * reply arrives. This needs tradeInfo to have been set by loadTradeInfo. The third control
     * value is "0" on a cache hit and "1" on a miss.
     */
    private String buildMiddlewareRequest(String stockCode, String marketId) {
        Map<String, String> cacheInfoMap = QihuoCacheManager.getInstance().getCachedInfo(stockCode);
        String param;
        if (null != cacheInfoMap) {
            this.tradeInfo.marginRate = cacheInfoMap.get("baozhengjin_rate");
            this.tradeInfo.commissionRate = cacheInfoMap.get("shouxufei_rate");
            this.tradeInfo.commission = cacheInfoMap.get("shouxufei");
            param = String.format(PARAM_MID_BASE_INFO, stockCode, marketId, "0");
        } else {
            param = String.format(PARAM_MID_BASE_INFO, stockCode, marketId, "1");
        }
        return param;
    }

    public void setTableData(String[][] data) {
        this.tableData = data;
    }

    /**
     * The object being filled. handleReply ignores packets while it is null.
     */
    private TradeInfo tradeInfo;
    /**
     * May be null, in which case replies update tradeInfo but nobody is notified.
     */
    private Receiver<? super TradeInfo> listener;
    //合约代码
    public static final String KEY_STOCK_CODE = "stock_code";
    //市场
    public static final String KEY_MARKET_ID = "market_id";
    //中间层格式
    public static final String PARAM_MID_BASE_INFO = "ctrlcount=3\n"
            + "ctrlid_0=34563\nctrlvalue_0=%1$s\n"
            + "ctrlid_1=34596\nctrlvalue_1=%2$s\n"
            + "ctrlid_2=34597\nctrlvalue_2=%3$s";

    private static final int ID_DATA_TRANS = 12005;
    private static final int ID_PAGE_FUTURE_CAPITAL_ITEM = 22836;

    /**
     * Entry point for middleware replies. Only DataPacket instances are handled.
     */
    @Override
    public void receive(ResponseData data) {
        if (data instanceof DataPacket) {
            handleReply((DataPacket) data);
        }
    }

    //投资者代码
    static final int KEY_BENEFIT_VALUE = 2267;

    //保证金比例
    static final int KEY_MARGIN_RATIO = 2269;
    //价格下限
    static final int KEY_PRICE_LIMIT_DOWN = 2270;
    //价格上限
    static final int KEY_PRICE_LIMIT_UPPER = 2271;
    //最小变动跳动单位
    static final int KEY_MIN_VARIATION_STEP = 2278;
    //手续费率
    static final int KEY_COMMISSION_RATIO = 2279;
    //具体手续费
    static final int KEY_COMMISSION = 2281;

    /**
     * Order of steps: format prices from tableData, set the investor id, then update
     * margin/commission and limits/step, each group only when its cache manager accepts the
     * values, and finally notify. If a save returns false, the earlier values (for example those
     * loaded from cache) stay in place.
     */
    private void handleReply(DataPacket dataPacket) {
        if (null == dataPacket || null == this.tradeInfo) {
            return;
        }
        if (null != tableData) {
            // A null row yields "" rather than an exception. The row itself must still exist.
            String entrustPrice =
                    tableData[7] == null ? "" : tableData[7][0];
            String triggerPrice =
                    tableData[6] == null ? "" : tableData[6][0];

            //如果是股指期货，保留三位小数
            if (TradeCalcUtil.isStockIndexFuture(
                    this.tradeInfo.getMarketId(),
                    this.tradeInfo.getStockCode())) {
                //保留三位小数
                tradeInfo.triggerPrice = NumberUtils.formatIfNumeric(triggerPrice, 3);
                tradeInfo.entrustPrice = NumberUtils.formatIfNumeric(entrustPrice, 3);
            } else {
                //保留两位小数
                tradeInfo.triggerPrice = NumberUtils.formatIfNumeric(triggerPrice, 2);
                tradeInfo.entrustPrice = NumberUtils.formatIfNumeric(entrustPrice, 2);
            }
        }
        String dataString = dataPacket.getValue(KEY_BENEFIT_VALUE);
        // Only values that TradeCalcUtil reports as non-negative replace investorId.
        if (TradeCalcUtil.isNonNegative(dataString)) {
            this.tradeInfo.investorId = dataString;
        }
        String marginText = dataPacket.getValue(KEY_MARGIN_RATIO);
        String commissionRatioText = dataPacket.getValue(KEY_COMMISSION_RATIO);
        String commissionText = dataPacket.getValue(KEY_COMMISSION);
        // saveCache returning true means all three values are copied in together. False leaves all
        // three as they were.
        if (QihuoCacheManager.getInstance().saveCache(marginText,
                commissionRatioText, commissionText, this.tradeInfo.getStockCode())) {
            this.tradeInfo.marginRate = marginText;
            this.tradeInfo.commissionRate = commissionRatioText;
            this.tradeInfo.commission = commissionText;
        }
        String lowerLimitText = dataPacket.getValue(KEY_PRICE_LIMIT_DOWN);
        String upperLimitText = dataPacket.getValue(KEY_PRICE_LIMIT_UPPER);
        String minChangeUnitText = dataPacket.getValue(KEY_MIN_VARIATION_STEP);
        // Same rule for the limits and the minimum step: copied only when
        // FuturesDataManager.updateData returns true.
        if (FuturesDataManager.getInstance().updateData(lowerLimitText, upperLimitText,
                minChangeUnitText, this.tradeInfo.getStockCode())) {
            this.tradeInfo.lowerLimit = lowerLimitText;
            this.tradeInfo.upperLimit = upperLimitText;
            if (NumberUtils.isDecimal(minChangeUnitText)) {
                this.tradeInfo.numericPrice = Double.valueOf(minChangeUnitText);
            }
        }
        if (null != listener) {
            // The runnable reads the tradeInfo field when it runs on the UI thread. If
            // loadTradeInfo replaces the field before then, the listener receives the newer
            // object.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.receive(tradeInfo);
                }
            });
        }
    }

    /**
     * pendingRequest is aborted but not cleared. The instance id is released whether or not the
     * middleware route was used.
     */
    public void cancelRequest() {
        if (pendingRequest != null) {
            pendingRequest.abort();
        }
        ClientInstanceRegistry.releaseInstanceId(this);
    }
}
