/*
 * Turns futures trading data into what the trade screens show and send. For the list tabs (4
 * trades, 5 orders, 6 cancellable orders, 7 positions), getFieldKey maps a column id to a JSON
 * field, and getDisplayTexts and getColors turn each row's JSONObject into a cell text and colour.
 * filterActiveOrders and removeEmptyPositions prune the lists beforehand. buildTradeFeeInfo and
 * buildAccountInfo pack cached contract data and account JSON into DataPacket tables keyed by
 * numeric field ids. buildOrder and its variants assemble order JSON, splitting a close order
 * between yesterday and today volumes. Every method is static and no state is kept.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易业务相关工具类
 */
public class TradeOrderUtils {

    /**
     * 方向/买卖/盈亏方向颜色
     *
     * @param titleType     显示类型（tab类型），持仓类型使用多空颜色
     * @param rowCount      行数
     * @param colId         列的id
     * @param displayDatas  显示的字段
     */
    public static int[] getColors(int titleType, int rowCount, int colId,
                                  @NotNull List<JSONObject> displayDatas) {
        // For column 2109, displayDatas must hold at least rowCount rows, or get(i) throws. For
        // any other column the rows are never read, and every entry is opaque white 0xFFFFFFFF.
        int[] colorArray = new int[rowCount];
        String key = "";
        if (colId == 2109) {//方向、买卖、开平字段
            key = "direct_offset";
        }

        JSONObject object;
        for (int i = 0; i < rowCount; i++) {
            // key is fixed before the loop, so this test gives the same answer on every row.
            // Column 2109 is the only coloured column, on every tab.
            if (TextUtils.equals(key, "direct_offset")) {
                object = displayDatas.get(i);
                colorArray[i] = getColor(object, titleType);
            } else {
                colorArray[i] = 0xFFFFFFFF;
            }
        }
        return colorArray;
    }

    /**
     * 从jsonobject获取多空或买卖方向对应的颜色
     * 持仓类型用long_short字段，其他用direction字段
     */
    private static int getColor(JSONObject obj, int titleType) {
        if (obj == null) {
            return 0xFFFFFFFF;
        }
        // Tab 7 reads long_short, matching getPositionFieldKey, which maps column 2109 to
        // long_short for positions; other tabs read direction. optInt returns 0 for a missing
        // field, which ends in white.
        if (titleType == 7) {
            //持仓有long_short字段
            int ls = obj.optInt("long_short");
            return getLongShortColor(ls);
        }else {
            //其他情况
            int flag = obj.optInt("direction");
            return getDirectionColor(flag);
        }

    }

    /**
     * 获取多空颜色
     */
    private static int getLongShortColor(int longAndShort) {
        // long_short 2 gets the same colour as direction 1, and 3 the same as direction 2. Any
        // other value, including 0 for a missing field, is opaque white.
        if (longAndShort == 2) {
            return 0xffA80000;
        } else if (longAndShort == 3) {
            return 0xff00ff00;
        }
        return 0xffffffff;
    }


    /**
     * 获取方向-买卖-开平颜色
     */
    private static int getDirectionColor(int direction) {
        if (direction == 1) {//买
            return 0xffA80000;
        } else if (direction == 2) {//卖
            return 0xff00ff00;
        }
        return 0xffffffff;
    }

    /**
     * 根据类型、行数、数据、列的id，获取对应的显示内容
     */
    public static String[] getDisplayTexts(int titleType, int rowCount, @NotNull List<JSONObject> displayDatas, int colId){
        // Reads rows 0 to rowCount-1, so rowCount must not exceed displayDatas.size().
        String[] array = new String[rowCount];
        JSONObject object;
        String key;
        String defaultText = "";
        // An unknown tab or column gives the key "". That falls to the default branch, which reads
        // a field named "" and shows defaultText when it is empty. Example: tab 5 with column 2147
        // gives "", so the cell is empty.
        key = getFieldKey(titleType, colId);
        // Only positions show "--" for a missing value; the other tabs show an empty string.
        if (titleType == 7) {
            //持仓缺省显示--
            defaultText = "--";
        }

        for (int i = 0; i < rowCount; i++) {
            object = displayDatas.get(i);
            array[i] = getDisplayText(object, key, defaultText);
        }
        return array;
    }

    /**
     * 从jsonobject获取对应id的字段的message
     */
    private static String getDisplayText(JSONObject obj, String key, String missing) {
        if (obj == null) {
            return missing;
        }
        String displayText;
        switch (key) {
            // The computed cases never fall back to missing. direct_offset gives "" for a
            // direction other than 1 or 2, long_short and order_status give "--", and use_margin
            // returns whatever NumberUtils makes of the raw text.
            case "direct_offset":
                // Example: comb_offset_flag 3 with direction 2 goes to getDirectionText and yields
                // the trade_sell_cover string.
                int off = obj.optInt("comb_offset_flag");
                int d = obj.optInt("direction");
                displayText = getDirectionText(d, off);
                break;
            case "long_short":
                displayText = getLongShortText(obj.optInt("long_short"));
                break;
            case "use_margin":
                displayText = obj.optString(key);
                displayText = NumberUtils.formatIfNumeric(displayText,3);
                displayText = NumberUtils.trimTrailingZeros(displayText);
                break;
            case "order_status":
                int status = obj.optInt("order_status");
                displayText = getOrderStatusText(status);
                break;
            default:
                displayText = obj.optString(key);
                if (TextUtils.isEmpty(displayText)) {
                    displayText = missing;
                }
                break;
        }
        return displayText;
    }


    /**
     * 根据显示类型（tab类型）和列id，获取对应字段的key
     *
     * @param titleType 显示类型（tab类型）
     * @param cid       列id
     */
    private static String getFieldKey(int titleType, int cid) {
        String key = "";
        // Tabs other than 4 to 7 leave key as "". The same column id can map differently per tab:
        // 2109 is long_short on positions but direct_offset elsewhere.
        switch (titleType) {
            case 7://所有持仓
                key = getPositionFieldKey(cid);
                break;
            case 6://撤单
                key = getCancelFieldKey(cid);
                break;
            case 5://委托列表
                key = getOrderFieldKey(cid);
                break;
            case 4://成交
                key = getStockFieldKey(cid);
                break;
        }
        return key;
    }


    public static String getLongShortText(int code) {
        String msg = "--";
        // Codes 2 and 3 are the same long_short values that getLongShortColor colours; anything
        // else shows "--".
        switch (code) {
            case 2:
                msg = HexinApplication.getResString(R.string.kline_curveGraph_position_ling_duo);
                break;
            case 3:
                msg = HexinApplication.getResString(R.string.kline_curveGraph_position_ling_kong);
                break;
        }
        return msg;
    }


    /**
     * 买卖开平文本
     *
     * @param direction 1买 2卖
     * @param offset    0为开仓，其他为平仓
     */
    public static String getDirectionText(int direction, int offset) {
        String msg = "";
        // Offset 0 is tested first for each direction, so any nonzero offset, such as the 1 or 3
        // written by buildOrder, counts as a close. Example: direction 1 with offset 1 gives
        // trade_buy_cover. A direction other than 1 or 2 gives "".
        if (direction == 1 && offset == 0) {
            msg = HexinApplication.getResString(R.string.trade_buy_open);
        } else if (direction == 1) {
            msg = HexinApplication.getResString(R.string.trade_buy_cover);
        } else if (direction == 2 && offset == 0) {
            msg = HexinApplication.getResString(R.string.trade_sell_open);
        } else if (direction == 2) {
            msg = HexinApplication.getResString(R.string.trade_sell_cover);
        }
        return msg;
    }

    /**
     * 委托状态文本
     */
    private static String getOrderStatusText(int code) {
        String msg;
        // Codes 9 to 13 and any other code not listed fall to "--".
        switch (code) {
            case 0:
                msg = HexinApplication.getResString(R.string.order_status_init);
                break;
            case 1:
                msg = HexinApplication.getResString(R.string.order_status_processing);
                break;
            case 2:
                msg = HexinApplication.getResString(R.string.order_status_ready);
                break;
            case 3:
                msg = HexinApplication.getResString(R.string.order_status_invalid);
                break;
            case 4:
                msg = HexinApplication.getResString(R.string.order_status_part_traded);
                break;
            case 5:
                msg = HexinApplication.getResString(R.string.order_status_all_traded);
                break;
            case 6:
                msg = HexinApplication.getResString(R.string.order_status_part_cancelled);
                break;
            case 7:
                msg = HexinApplication.getResString(R.string.order_status_all_cancelled);
                break;
            case 8:
                msg = HexinApplication.getResString(R.string.order_status_internal_cancelled);
                break;
            case 14:
                msg = HexinApplication.getResString(R.string.order_status_unknown);
                break;
            case 15:
                msg = HexinApplication.getResString(R.string.order_status_not_touched);
                break;
            case 16:
                msg = HexinApplication.getResString(R.string.order_status_touched);
                break;
            default:
                msg = "--";
        }
        return msg;
    }

    // region 数据处理

    /**
     * 委托只显示可撤委托
     */
    public static ArrayList<JSONObject> filterActiveOrders(ArrayList<JSONObject> rawOrderList) {
        // Returns a new list and leaves the caller's list unchanged, though the kept JSONObjects
        // are the same instances. A null input returns an empty list.
        ArrayList<JSONObject> resultList = new ArrayList<>();
        if (rawOrderList == null) {
            return resultList;
        }
        JSONObject obj;
        int orderStatus;
        boolean filter;
        for (int i = 0; i < rawOrderList.size(); i++) {
            obj = rawOrderList.get(i);
            if (obj == null) {
                continue;
            }
            filter = false;
            // A missing order_status reads as 0 and is kept. Only statuses 3, 5, 6, 7, 8 and 16
            // are dropped, so 0, 1, 2, 4, 14, 15 and unlisted codes pass.
            orderStatus = obj.optInt("order_status");
            switch (orderStatus) {
                case 5://全成
                case 7://全撤
                case 3://废单
                case 16://已触发
                case 6://部撤
                case 8://内部撤单
                    filter = true;
                    break;
            }
            if (!filter) {
                resultList.add(obj);
            }
        }
        return resultList;
    }

    /**
     * 处理持仓列表，去掉持仓量为0的持仓数据
     */
    public static List<JSONObject> removeEmptyPositions(List<JSONObject> datas) {
        // Unlike filterActiveOrders, this removes entries from the caller's list in place and
        // returns that list; the new list is returned only for null input. The list must support
        // Iterator.remove and must not hold null elements.
        ArrayList<JSONObject> list = new ArrayList<>();
        if (datas == null) {
            return list;
        }
        for (Iterator<JSONObject> it = datas.iterator(); it.hasNext(); ) {
            // Only the exact string "0" is removed, so "0.0" or a missing field stays.
            if (TextUtils.equals("0", it.next().optString("position_volume"))) {
                it.remove();
            }
        }
        return datas;
    }

    /**
     * 格式化数据
     *
     * @param key   字段名
     */
    public static List<JSONObject> formatNumericField(List<JSONObject> datas, String key) {
        // The new list is returned only for null input; otherwise the caller's list is returned
        // with its objects changed in place.
        ArrayList<JSONObject> list = new ArrayList<>();
        if (datas == null) {
            return list;
        }

        for (JSONObject obj : datas) {
            // Each element must be non-null and hold a parsable number under key. A missing field
            // reads as "", and Double.parseDouble throws NumberFormatException on it.
            String value = obj.optString(key);
            String formatValue;
            // matches() requires the whole code to match. "T123", "TF123" and "TS123" get 3
            // decimals, while "TA123" gets 2 because A is not a digit.
            if (obj.optString("stock_code").matches("^TS[0-9]+|^TF[0-9]+|^T[0-9]+")) {
                formatValue = NumberUtils.formatFixed(Double.parseDouble(value), 3);
            } else {
                formatValue = NumberUtils.formatFixed(Double.parseDouble(value), 2);
            }
            try {
                obj.put(key, formatValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }


    private static String getStockFieldKey(int cid) {
        // A column id not listed returns "", the same rule used by the other three key maps below.
        String key = "";

        switch (cid) {
            case 2103://合约
                key = "stock_name";
                break;
            case 2128://成交数量
                key = "volume_traded";
                break;
            case 2129://成交价格
                key = "traded_price";
                break;
            case 2142://成交时间
                key = "trade_time";
                break;
            case 2109://买卖
                key = "direct_offset";
                break;
        }
        return key;
    }

    private static String getOrderFieldKey(int cid) {
        String key = "";

        switch (cid) {
            case 2103://合约
                key = "stock_name";
                break;
            case 2127://委托价
                key = "limit_price";
                break;
            case 2126://委托数量
                key = "volume_total_original";
                break;
            case 2128://成交数量
                key = "volume_traded";
                break;
            case 3698://已撤单
                key = "volume_cacelled";
                break;
            case 2140://委托时间
                key = "trade_time";
                break;
            case 2946://状态
                key = "order_status";
                break;
            case 2109://买卖
                key = "direct_offset";
                break;
        }
        return key;
    }

    private static String getPositionFieldKey(int cid) {
        String key = "";

        switch (cid) {
            case 2103://合约
                key = "stock_name";
                break;
            case 2147://逐笔盈亏
                key = "zhuBiYingKui";
                break;
            case 2117://当前量
                key = "position_volume";
                break;
            case 2121://可用量
                key = "enable_position";
                break;
            case 2109://多空
                key = "long_short";
                break;
            case 3015://开仓均价
                key = "open_average_cost";
                break;
            case 4000://占用保证金
                key = "use_margin";
                break;
        }
        return key;

    }

    private static String getCancelFieldKey(int cid) {
        String key = "";
        switch (cid) {
            case 2103://合约
                key = "stock_name";
                break;
            case 2127://委托价
                key = "limit_price";
                break;
            case 2126://委托数量
                key = "volume_total_original";
                break;
            case 2118://可撤数量
                key = "volume_available_for_cancel";
                break;
            case 2109://买卖
                key = "direct_offset";
                break;
        }
        return key;
    }

    // endregion

    /**
     * 处理下单错误提示语
     */
    public static String getOrderErrorTip(int yesterdayErrorId, int todayErrorId){
        String tip = "";
        // The tip is chosen by which of the two ids equals 3204: both, only yesterday, only today,
        // or neither. Any other pair, including two zeros, gives the all-error tip.
        if (yesterdayErrorId == 3204 && todayErrorId == 3204) {
            tip = HexinApplication.getResString(R.string.weituo_order_has_send);
        } else if(yesterdayErrorId == 3204){
            tip = HexinApplication.getResString(R.string.weituo_cover_shfe_yesterday_error_tip);
        } else if(todayErrorId == 3204){
            tip = HexinApplication.getResString(R.string.weituo_cover_shfe_today_error_tip);
        } else {
            tip = HexinApplication.getResString(R.string.weituo_cover_shfe_all_error_tip);
        }
        return tip;
    }

    /**
     * 根据合约构造交易支持信息datapacket
     *
     * @param contractCode 合约代码
     */
    public static DataPacket buildTradeFeeInfo(String contractCode) {
        if (TextUtils.isEmpty(contractCode)) {
            return null;
        }
        Map<String, String> map = QihuoCacheManager.getInstance()
                .getCachedInfo(contractCode);
        FuturesDataManager.FuturesDataModel object = FuturesDataManager.getInstance()
                .getModel(contractCode);
        // Both the cached fee map and the futures model must exist for the contract, or null is
        // returned.
        if (map == null || object == null) {
            return null;
        }
        // Hashtable rejects null values. A missing map entry or a null getter result therefore
        // throws NullPointerException in these puts instead of returning null.
        Hashtable<Integer, String> value = new Hashtable<>();
        value.put(2279, map.get("shouxufei_rate"));//手续费率
        value.put(2281, map.get("shouxufei"));//手续费
        value.put(2269, map.get("baozhengjin_rate"));//保证金率
        value.put(2270, object.getTradeUnit()); //交易单位

        value.put(2271, object.getPriceUnit());//价格单位
        value.put(2278, object.getMinChangeUnit());//最小波动单位
        DataPacket dy = new DataPacket();
        dy.setData(value);
        return dy;

    }


    /**
     * 把资金查询json转dp
     */
    public static DataPacket buildAccountInfo(JSONObject jsonObject) {
        // jsonObject must be non-null. The optDouble defaults of 0 make missing numbers count as
        // zero.
        DataPacket dp = new DataPacket();
        Hashtable<Integer, String> hashtable = new Hashtable<Integer, String>();
        hashtable.put(2295, jsonObject.optString("investor_id"));//股东代码
        double balance = jsonObject.optDouble("balance", 0);
        // String.valueOf keeps the raw double form, for example "10000.0", unlike the
        // three-decimal fields. The same string is stored again under 2294.
        hashtable.put(2262, String.valueOf(balance));//总资产
        double positionProfit = jsonObject.optDouble("position_profit", 0);
        hashtable.put(2287, NumberUtils.formatThreeDecimals(positionProfit));//当前持仓盈亏
        double closeProfitLoss = jsonObject.optDouble("close_profit_loss", 0);
        hashtable.put(2285, NumberUtils.formatThreeDecimals(closeProfitLoss));//总持仓盈亏
        hashtable.put(2264, NumberUtils.formatIfNumeric(jsonObject.optString("capital_utilization_rate"),3));//资金利用率

        hashtable.put(2300, jsonObject.optString("trade_date"));//交易日期
        String yesterdayEquity = jsonObject.optString("yesterday_equity");
        // The same yesterday_equity string goes into both 2284 and 2286.
        hashtable.put(2284, yesterdayEquity);//昨权益，统一使用查询到的yesterday_equity字段
        hashtable.put(2263, jsonObject.optString("capital_available"));//可用
        // The default is 1 rather than 0, so a missing exchange_margin divides by 1; only an
        // explicit 0 yields 0. Example: position_profit 50 with exchange_margin 1000 gives 50 /
        // 1000 * 100 = 5, which is "5.000%". String.format uses the default locale.
        double exchangeMargin = jsonObject.optDouble("exchange_margin", 1);
        hashtable.put(2297, String.format("%.3f%%",exchangeMargin == 0 ? 0d : positionProfit / exchangeMargin * 100));//占用保证金收益率
        hashtable.put(2298, jsonObject.optString("exchange_margin"));//占用保证金
        double frozenMargin = jsonObject.optDouble("frozen_margin", 0);
        hashtable.put(2299, NumberUtils.formatThreeDecimals(frozenMargin));//冻结保证金
        double commission = jsonObject.optDouble("commission", 0);
        hashtable.put(2281, NumberUtils.formatThreeDecimals(commission));//手续费
        double captitalIn = jsonObject.optDouble("capital_in",0);
        double captitalOut = jsonObject.optDouble("capital_out",0);
        hashtable.put(2292, NumberUtils.formatThreeDecimals(captitalIn-captitalOut));//入金-出金=出入金
        hashtable.put(2286, yesterdayEquity);//昨权益
        double closeProfitByTrade = jsonObject.optDouble("close_profit_by_trade", 0);
        hashtable.put(2288, String.valueOf(closeProfitByTrade));//平仓盈亏（逐笔对冲）
        double currMargin = jsonObject.optDouble("curr_margin", 0);
        hashtable.put(2289, String.valueOf(currMargin));//保证金占用
        // This put replaces the 2281 value stored above, so the final commission comes from
        // formatIfNumeric on the raw string. The next put stores the same value for 2263 again.
        hashtable.put(2281, NumberUtils.formatIfNumeric(jsonObject.optString("commission"),3));//手续费
        hashtable.put(2263, jsonObject.optString("capital_available"));//可用
        double positionProfitByTrade = jsonObject.optDouble("position_profit_by_trade", 0);
        hashtable.put(2290, NumberUtils.formatThreeDecimals(positionProfitByTrade));//持仓盈亏（逐笔对冲）
        // 2291 is the sum of the two by-trade figures; for example, 30 and -10 give 20 before
        // formatting.
        hashtable.put(2291, NumberUtils.formatThreeDecimals(closeProfitByTrade + positionProfitByTrade));//盯市盈亏
        hashtable.put(2294, String.valueOf(balance));//当日权益
        // The zero check keeps both percentages at "0.000%" rather than dividing by zero. Example:
        // close_profit_loss 200 with balance 10000 gives "2.000%".
        if (balance == 0) {
            hashtable.put(2296, String.format("%.3f%%",0f));//平仓盈亏占比
            hashtable.put(2293, String.format("%.3f%%",0f));//保证金占比
        } else {
            hashtable.put(2296, String.format("%.3f%%",closeProfitLoss / balance * 100));//平仓盈亏占比
            hashtable.put(2293, String.format("%.3f%%",currMargin / balance * 100));//保证金占比
        }
        // This re-reads close_profit_loss, so it holds the same value as closeProfitLoss. 2301
        // adds it to positionProfit.
        double closeProfitLoss2 = jsonObject.optDouble("close_profit_loss", 0);
        hashtable.put(2302, String.valueOf(closeProfitLoss2));//总持仓盈亏
        hashtable.put(2301, String.valueOf((positionProfit + closeProfitLoss2)));//浮动盈亏
        dp.setData(hashtable);
        return dp;
    }


    /**
     * 创建委托下单报文
     *
     * @param stock_code  证券代码
     * @param entrustType 委托类型（开多，开空）
     * @param LimitPrice  限价
     * @param quant       委托（开、平）数量
     * @param bpjq        可平今数量
     * @param market      市场代码
     * @param newPrice    保价行情
     */
    public static SafeJsonObject buildBankHandOrder(String stock_code, int entrustType, String
            LimitPrice, int quant, int bpjq, String market, double newPrice) {
        // buildOrder always puts common_order; close_today exists only in its split case.
        SafeJsonObject orderMain = buildOrder(stock_code, entrustType, LimitPrice, quant, bpjq, market);
        JSONObject jsonObject = orderMain.optJSONObject("common_order");
        try {
            jsonObject.put("is_bank_hand", true);
            jsonObject.put("order_price_type", 1);//普通报单
            jsonObject.put("new_limit_price", newPrice);//新限价 保价价格
            jsonObject.put("new_order_price_type", 17);//新报单保价类型 新委托类型
            JSONObject jsonObject2 = orderMain.optJSONObject("close_today");
            if (jsonObject2 != null) {
                jsonObject2.put("is_bank_hand", true);
                jsonObject2.put("order_price_type", 1);//普通报单
                jsonObject2.put("new_limit_price", newPrice);//新限价 保价价格
                jsonObject2.put("new_order_price_type", 17);//新报单保价类型 新委托类型
                // Putting both objects back under their keys keeps the edits in the result even if
                // optJSONObject returned a separate object. On a JSONException the trace is
                // printed and the partly edited order is still returned.
                orderMain.put("close_today", jsonObject2);
            }
            orderMain.put("common_order", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return orderMain;

    }

    /**
     * 创建委托下单报文
     *
     * @param stock_code  证券代码
     * @param entrustType 委托类型（开多，开空）
     * @param LimitPrice  限价
     * @param quant       委托（开、平）数量
     * @param bpjq        可平今数量
     * @param market      市场代码
     */
    public static SafeJsonObject buildOrder(String stock_code, int entrustType,
                                            String LimitPrice, int quant, int bpjq, String market) {
        SafeJsonObject orderMain = SafeJsonObject.create();
        // The offset flag stays 0 for opens; 4043 and 4044 use 1.
        int off = 0;
        if (entrustType == 4043 || entrustType == 4044) {
            off = 1;
        }
        // When bpjq equals quant, the whole quantity is sent as one common_order with offset 3,
        // whatever entrustType is. A different nonzero bpjq splits the order. Example: quant 10
        // with bpjq 4 gives common_order offset 1 volume 6 and close_today offset 3 volume 4. A
        // bpjq of 0 sends quant with the offset chosen above.
        if (bpjq == quant) {
            off = 3;
            JSONObject todayObject = buildOrderItem(stock_code, entrustType, off, LimitPrice, quant, market);
            orderMain.put("common_order", todayObject);
        } else if (bpjq != 0) {
            int yesquant = quant - bpjq;
            JSONObject yesterdayObject = buildOrderItem(stock_code, entrustType, 1, LimitPrice, yesquant, market);
            JSONObject todayObject = buildOrderItem(stock_code, entrustType, 3, LimitPrice, bpjq, market);
            orderMain.put("common_order", yesterdayObject);
            orderMain.put("close_today", todayObject);
        } else {
            JSONObject yesterdayObject = buildOrderItem(stock_code, entrustType, off, LimitPrice, quant, market);
            orderMain.put("common_order", yesterdayObject);
        }


        return orderMain;

    }

    /**
     * A close order (as buildOrder) whose price is first put on the contract's tick: rounded to
     * the nearest multiple of minPriceChange when that is known (above 0) and the price is a number.
     */
    public static SafeJsonObject buildCloseOrder(String stock_code, int entrustType, String LimitPrice,
                                                 int quant, int bpjq, String market, double minPriceChange) {
        String price = LimitPrice;
        // Example: LimitPrice "3501.3" with tick 0.2 gives 3501.3 / 0.2 = 17506.5, which HALF_UP
        // turns into 17507 ticks. Times 0.2 that is "3501.4". A tick of 0 or less, or a
        // non-decimal price, passes the price through unchanged.
        if (minPriceChange > 0 && NumberUtils.isDecimal(LimitPrice)) {
            // String.valueOf gives BigDecimal the decimal text of the double, such as "0.2",
            // rather than its exact binary expansion.
            java.math.BigDecimal tick = new java.math.BigDecimal(String.valueOf(minPriceChange));
            java.math.BigDecimal ticks = new java.math.BigDecimal(LimitPrice)
                    .divide(tick, 0, java.math.RoundingMode.HALF_UP);
            // stripTrailingZeros with toPlainString turns 3501.40 into "3501.4" and keeps 3500 as
            // "3500" rather than exponent form.
            price = ticks.multiply(tick).stripTrailingZeros().toPlainString();
        }
        return buildOrder(stock_code, entrustType, price, quant, bpjq, market);
    }

    private static SafeJsonObject buildOrderItem(String stock_code, int entrustType,
                                                 int off, String LimitPrice, int quant, String market) {
        SafeJsonObject object = SafeJsonObject.create();
        object.put("comb_hedge_flag", 0);//买保
        object.put("stock_code", stock_code);
        object.put("market_id", market);
        object.put("limit_price", LimitPrice);
        object.put("volume_total_original", quant);
        object.put("comb_offset_flag", off);
        // 4041 and 4044 buy; every other type sells. With buildOrder's offsets, 4041 is a buy
        // open, 4042 a sell open, 4043 a sell close and 4044 a buy close.
        if (entrustType == 4041 || entrustType == 4044) {
            object.put("direction", 1);//1买 2卖
        } else {
            object.put("direction", 2);//1买 2卖
        }
        return object;
    }

    /**
     * 获取业务类型
     * @param Tag     业务类型id
     * @param context 上下文
     */
    public static String getTradeTypeName(int Tag, Context context) {
        // A null context or an entrustType other than 4041 to 4044 returns "".
        if (context == null) {
            return "";
        }
        String str = "";
        switch (Tag) {
            case 4041:
                str = context.getString(R.string.trade_type_yqkdc);
                break;
            case 4042:
                str = context.getString(R.string.trade_type_yqkkc);
                break;
            case 4043:
                str = context.getString(R.string.trade_type_yqpdc);
                break;
            case 4044:
                str = context.getString(R.string.trade_type_yqpkc);
                break;
            default:
                break;
        }
        return str;
    }


}
