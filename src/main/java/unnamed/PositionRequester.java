/*
 * Loads the account's futures positions, through a TradeServiceFacade subscription when logged in
 * or a middleware request otherwise. Both replies reach dispatchStruct(), which parses table
 * responses into a ChiCangListModel list before forwarding the raw response to the listener.
 * Parsing reads JSON rows from the extended table when the account reports status eight, and
 * column arrays otherwise. Each parsed list is kept in positions, saved to TradeCalcUtil and
 * handed to the fixed callback. release() stops realtime data for 12006, aborts any subscription
 * and frees the instance id.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.weituo.component.ChiCangColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PositionRequester implements DataReceiver {

    interface PositionsCallback{
        void onPositionsChanged(List<ChiCangListModel> list);
    }

    /**
     * Null until the first table response is parsed. getPositions() maps null to an empty list.
     */
    private List<ChiCangListModel> positions = null;

    private TradeRequest.ResultDispatcher<?> subscription;
    private Receiver<? super ResponseData> listener;

    /**
     * Fixed at construction. Each newly parsed list is sent here after being saved to
     * TradeCalcUtil.
     */
    private final PositionsCallback callback = new DefaultPositionCallback();


    @Override
    public void request() {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            subscribePositions();
        } else {
            requestPositions();
        }
    }

    private void requestPositions() {
        // 查询持仓列表信息请求
        int mStuffId = ClientInstanceRegistry.tryAllocateInstanceId(this);
        // 12006 is also the id whose realtime data release() stops.
        MiddlewareProxy.request(12006, 22811, mStuffId, "");
    }

    private void subscribePositions() {
        subscription = TradeServiceFacade.INSTANCE.queryPositions(new StructReceiver() {
            @Override
            public void receiveStruct(@NotNull ResponseData responseData) {
                dispatchStruct(responseData);
            }
        });
    }

    @Override
    public void receive(ResponseData data) {
        dispatchStruct(data);
    }

    private void dispatchStruct(@NotNull ResponseData data) {
        // Parsing runs before the listener is called, so a listener can read getPositions() and
        // already see the new list.
        handlePositionStruct(data);
        if (listener != null)
            listener.receive(data);
    }

    private void handlePositionStruct(ResponseData data) {
        // Responses that are not tables, or that arrive with no logged-in account, skip parsing
        // but still reach the listener.
        if (!(data instanceof StuffTableStruct)) return;
        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (lastLoginAccount == null) return;

        // Only fresh responses are saved to the table cache, so a cached reply is not written back
        // again.
        if (!data.isFromCache()) {
            ChiCangColumnDragableTable.saveTableStruct((StuffTableStruct) data);
        }

        if(lastLoginAccount.isStatusEight()){
            positions = parseJsonPositions(data);
        } else {
            positions = parseTablePositions(data);
        }
        publishPositions(positions);
    }

    private void publishPositions(List<ChiCangListModel> list){
        TradeCalcUtil.saveRuntimePositions(list);
        callback.onPositionsChanged(list);
    }

    /**
     * Always returns a list, empty if the extended table or key 20 is missing.
     */
    private static List<ChiCangListModel> parseJsonPositions(ResponseData data){
        List<ChiCangListModel> positions = new ArrayList<ChiCangListModel>();
        if (!(data instanceof StuffTableStruct)) return positions;
        Hashtable<Integer, Object> table = ((StuffTableStruct)data).getExtDataTable();
        if(table == null) return positions;
        // key 20 holds the position rows as JSON objects
        List<JSONObject> jsonObjects = (List<JSONObject>) table.get(20);
        if(jsonObjects == null) return positions;
        for (JSONObject jsonObject : jsonObjects) {
            ChiCangListModel chiCangListModel = new ChiCangListModel();
            chiCangListModel.setCode(jsonObject.optString("stock_code"));//合约代码
            chiCangListModel.setName(jsonObject.optString("stock_name"));//合约名称
            // The integer long_short code is turned into display text here.
            chiCangListModel.setDuoKong(TradeOrderUtils.getLongShortText(jsonObject.optInt("long_short")));//持仓方向
            chiCangListModel.setKeYong(jsonObject.optString("enable_position"));//可用
            chiCangListModel.setZongCang(jsonObject.optString("position_volume"));//总仓
            chiCangListModel.setKaiCangJunJia(jsonObject.optString("open_average_cost"));//开仓均价
            // optDouble yields NaN for a missing key, so an absent value becomes NaN after the
            // cast.
            chiCangListModel.setTradeUnit((float)jsonObject.optDouble("trade_amount"));//交易单位
            chiCangListModel.setQuotePriceUnit((float)jsonObject.optDouble("price_coefficient"));//报价单位
            chiCangListModel.setZuocang(jsonObject.optString("yd_enable_position"));//昨仓
            chiCangListModel.setJincang(jsonObject.optString("today_enable_position"));//今仓
            chiCangListModel.setMarketId(jsonObject.optString("market_id"));//市场代码
            chiCangListModel.setChiCangJunJia(jsonObject.optString("position_average_cost"));//持仓均价
            chiCangListModel.setBaoZhengJin(jsonObject.optString("use_margin"));//保证金
            positions.add(chiCangListModel);
        }
        return positions;
    }

    /**
     * Builds one model per row of getRowCount(). A column that fails isDataValid leaves that field
     * unset on every row, and a non-table input returns null.
     */
    private static List<ChiCangListModel> parseTablePositions(ResponseData data){
        if (!(data instanceof StuffTableStruct)) return null;
        StuffTableStruct stuffTable = (StuffTableStruct)data;
        int length = stuffTable.getRowCount();
        String[] code = stuffTable.getData(2102);//合约代码
        String[] name = stuffTable.getData(2103);//合约名称
        String[] duoKong = stuffTable.getData(2109);//持仓方向
        String[] keYong = stuffTable.getData(2121);//可用
        String[] zongCang = stuffTable.getData(2117);//总仓
        String[] kaiCangJunJia = stuffTable.getData(3015);//开仓均价
        String[] tradeUnit = stuffTable.getData(2222);//交易单位
        String[] quotePriceUnit = stuffTable.getData(3705);//报价单位
        String[] zuocang = stuffTable.getData(3834);//昨仓
        String[] jincang = stuffTable.getData(3833);//今仓
        String[] marketId = stuffTable.getData(2108);//市场代码
        String[] chiCangJunJia = stuffTable.getData(2273);//持仓均价
        String[] baoZhengJin = stuffTable.getData(4000);//保证金
        List<ChiCangListModel> positions = new ArrayList<ChiCangListModel>();

        for (int i = 0; i < length; i++) {
            ChiCangListModel chiCangListModel = new ChiCangListModel();
            if (ChiCangColumnDragableTable.isDataValid(length, code)) {
                chiCangListModel.setCode(code[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, name)) {
                chiCangListModel.setName(name[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, duoKong)) {
                chiCangListModel.setDuoKong(duoKong[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, keYong)) {
                chiCangListModel.setKeYong(keYong[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, zongCang)) {
                chiCangListModel.setZongCang(zongCang[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, kaiCangJunJia)) {
                chiCangListModel.setKaiCangJunJia(kaiCangJunJia[i]);
            }
            // Numeric fields must also pass isDecimal before parseFloat, so text that is not a
            // number leaves the unit unset.
            if (ChiCangColumnDragableTable.isDataValid(length, tradeUnit) && NumberUtils.isDecimal(tradeUnit[i])) {
                chiCangListModel.setTradeUnit(Float.parseFloat(tradeUnit[i]));
            }
            if (ChiCangColumnDragableTable.isDataValid(length, quotePriceUnit) && NumberUtils.isDecimal(quotePriceUnit[i])) {
                chiCangListModel.setQuotePriceUnit(Float.parseFloat(quotePriceUnit[i]));
            }
            if (ChiCangColumnDragableTable.isDataValid(length, zuocang)) {
                chiCangListModel.setZuocang(zuocang[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, jincang)) {
                chiCangListModel.setJincang(jincang[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, marketId)) {
                chiCangListModel.setMarketId(marketId[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, chiCangJunJia)) {
                chiCangListModel.setChiCangJunJia(chiCangJunJia[i]);
            }
            if (ChiCangColumnDragableTable.isDataValid(length, baoZhengJin)) {
                // Margin is rounded HALF_UP at the 0.01 step, e.g. 3.125 becomes 3.13, and
                // trailing zeros are then trimmed. Text that cannot be parsed counts as 0.
                DecimalFormat decimalFormat = NumberUtils.createDecimalFormat(0.01);
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                chiCangListModel.setBaoZhengJin(NumberUtils.trimTrailingZeros(decimalFormat.format(CommonKt.parseDoubleOr(baoZhengJin[i], 0D))));
            }
            positions.add(chiCangListModel);
        }

        return positions;
    }

    @NotNull
    public List<ChiCangListModel> getPositions(){
        // Never returns null.
        return positions == null ? Collections.emptyList() : positions;
    }

    public static List<ChiCangListModel> filterByStockCode(List<ChiCangListModel> positions, String stockCode){
        // Returns null, not an empty list, for a null list or empty code. Otherwise it returns a
        // new list of exact code matches and leaves the input unchanged.
        if (positions == null || TextUtils.isEmpty(stockCode)) return null;

        Iterator<ChiCangListModel> iterator = positions.iterator();
        List<ChiCangListModel> result = new ArrayList<ChiCangListModel>();
        while (iterator.hasNext()) {
            ChiCangListModel next = iterator.next();
            if (TextUtils.equals(next.getCode(), stockCode)) {
                result.add(next);
            }
        }
        return result;
    }

    public List<ChiCangListModel> getPositionsByCode(String stockCode){
        // Before the first response, positions is null, so this returns null.
        return filterByStockCode(positions, stockCode);
    }

    public void release(){
        // Stops realtime data for 12006 on every call, whichever path request() took.
        MiddlewareProxy.requestStopRealTimeData(12006);
        if (subscription != null)
            subscription.abort();
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    public void setListener(Receiver<? super ResponseData> listener) {
        this.listener = listener;
    }
}
