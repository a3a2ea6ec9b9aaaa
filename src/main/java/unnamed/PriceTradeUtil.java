/*
 * Static helpers for the order-entry screen. They read the contract stored in a view's tag, map
 * price-type labels to negative codes and back, and work out the price to send when the price box
 * is empty. They also validate price and volume before submission, showing a toast on the first
 * failure, map flag strings to trade-type codes, and copy account-summary fields out of a
 * DataPacket. Nothing is stored between calls, and account-dependent choices go through
 * TradeCalcUtil.isCurrentSimulated. getPriceTypeCode and resolveOrderPrice both compare displayed
 * text against the same resource strings from getPriceTypeLabel, so those strings must stay
 * distinct from one another.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.evtanix.android.component.StockTradeYDMM;
import com.evtanix.android.component.hangqing.ZoomInAndOutEditText;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

/**
 * 交易下单相关的工具方法
 */
public class PriceTradeUtil {

    /**
     * 获取TextView上的合约代码
     * 
     * @param dragView
     *            tag中保存合约信息的view
     */
    public static String getViewCode(TextView dragView) {
        // The view's tag must be a StockItem2 or null, because any other type makes the cast throw
        // ClassCastException. A null view or a null tag yields null.
        String viewCode = null;
        if (dragView != null) {
            StockItem2 item = (StockItem2) dragView.getTag();
            if (item != null) {
                viewCode = item.getCode();
            }
        }
        return viewCode;
    }
    
    /**
     * 获取TextView上的合约名称
     * 
     * @param dragView
     *            tag中保存合约信息的view
     */
    public static String getViewName(TextView dragView) {
        // Same tag lookup as getViewCode, returning the name instead. A null view or tag gives
        // null, and a tag of any other type throws ClassCastException.
        String name = null;
        if (dragView != null) {
            StockItem2 item = (StockItem2) dragView.getTag();
            if (item != null) {
                name = item.getName();
            }
        }
        return name;
    }
    
    /**
     * 统计界面操作
     * 
     * @param key
     *            统计key
     * @param isSimu
     *            为true时才记录
     */
    public static void logOperation(String key, boolean isSimu) {
        // Logs only when isSimu is true and key is non-empty. The prefix depends on the current
        // account: key "buy" becomes "monijiaoyi_xiadan_caozuo.buy" when isCurrentSimulated is
        // true, and "jiaoyi_xiadan_caozuo.buy" otherwise.
        if (!TextUtils.isEmpty(key) && isSimu) {
            BehaviorTracker.logPageToggle((TradeCalcUtil.isCurrentSimulated() ? "monijiaoyi_xiadan" : "jiaoyi_xiadan")
                    + "_caozuo." + key, false);
        }
    }
    
    /**
     * 适配下单闪电的统计key
     */
    public static String adaptShandianKey(String key) {
        // key is dereferenced only when the current account is simulated, so otherwise a null key
        // passes straight through. replace changes every occurrence, e.g. "a_shandian" becomes
        // "a_monishandian".
        if (TradeCalcUtil.isCurrentSimulated() && key.contains("shandian")) {
            return key.replace("shandian", "monishandian");
        }
        return key;
    }
    
    /**
     * 获取价格类型描述
     */
    public static String getPriceTypeLabel(int price, Context context) {
        // An unknown code or a null context yields the empty string rather than null.
        String priceType = "";
        if (context == null) {
            return priceType;
        }
        switch (price) {
            case -60013:
                priceType = context.getResources().getString(R.string.weituo_shijia);
                break;
            case -60012:
                priceType = context.getResources().getString(R.string.weituo_chaojia);
                break;
            case -60007:
                priceType = context.getResources().getString(R.string.weituo_zuixinjia);
                break;
            case -60006:
                priceType = context.getResources().getString(R.string.weituo_paiduijia);
                break;
            case -60005:
                priceType = context.getResources().getString(R.string.weituo_duishoujia);
                break;
            
        }
        return priceType;
    }
    
    /**
     * 根据title获取对应的价格类型
     */
    public static int getPriceTypeCode(String priceTypeTitle, Context context) {
        // Reverse of getPriceTypeLabel. The title is compared with each resource label in turn and
        // the first match wins, so two identical labels would resolve to the earlier code. No
        // match, or a null context, gives -1.
        int priceType = -1;
        if (context == null)
            return priceType;
        if (TextUtils.equals(priceTypeTitle, getPriceTypeLabel(-60007, context))) {
            priceType = -60007;
        }
        else if (TextUtils.equals(priceTypeTitle, getPriceTypeLabel(-60006, context))) {
            priceType = -60006;
        }
        else if (TextUtils.equals(priceTypeTitle, getPriceTypeLabel(-60005, context))) {
            priceType = -60005;
        }
        else if (TextUtils.equals(priceTypeTitle, getPriceTypeLabel(-60012, context))) {
            priceType = -60012;
        }
        else if (TextUtils.equals(priceTypeTitle, getPriceTypeLabel(-60013, context))) {
            priceType = -60013;
        }
        return priceType;
    }
    
    /**
     * 检查合约代码是否未选择，未选择时提示
     */
    public static boolean checkSelectStock(TextView contractCodeView) {
        // Returns true when the view exists but carries no contract tag, meaning the caller should
        // stop. A null view returns false and shows no toast.
        boolean result = false;
        if (contractCodeView != null && contractCodeView.getTag() == null) {
            ToastUtils.show(R.string.select_stock_tip);
            result = true;
        }
        return result;
    }
    
    /**
     * 根据合约的tick转换小数位价格
     * 
     * @param minPriceChange
     *            合约的tick
     * @param price
     *            原始价格
     */
    public static String calcPriceText(double minPriceChange, double price) {
        return NumberUtils.formatDouble(minPriceChange, price);
    }
    
    /**
     * 下单时解析的价格
     * 
     * @param salType
     *            交易类型
     */
    public static String resolveOrderPrice(int salType, ZoomInAndOutEditText priceEditText, StockTradeYDMM ydmm, TransactionModel tm,
            Context context) {
        // Returns null when either the edit text or ydmm is missing. Typed text is returned as is;
        // only an empty box falls back to the hint.
        if (ydmm != null && priceEditText != null) {
            String priceText = priceEditText.getText().toString();
            if (TextUtils.isEmpty(priceText)) {
                // 输入的价格为空时，按hint中的计价方式取价
                String hint = priceEditText.getHint().toString();
                // For the market-price label, the limit price is chosen by direction: 4042 and
                // 4043 take the lower limit, and 4041 and 4044 take the upper. If either formatted
                // limit is empty, or salType is none of these four, the returned text stays empty.
                // tm is read only on this path.
                if (TextUtils.equals(hint, getPriceTypeLabel(-60013, context))) {
                    // 市价时根据交易类型取出合约的涨停价或者跌停价
                    String upperLimitPrice = NumberUtils.formatWithDecimals(tm.upperLimitPrice, tm.minPriceChange, "");
                    String lowerLimitPrice = NumberUtils.formatWithDecimals(tm.lowerLimitPrice, tm.minPriceChange, "");
                    if (!TextUtils.isEmpty(upperLimitPrice) && !TextUtils.isEmpty(lowerLimitPrice)) {
                        if (salType == 4042 || salType == 4043) {
                            priceText = lowerLimitPrice;
                        }
                        else if (salType == 4041 || salType == 4044) {
                            priceText = upperLimitPrice;
                        }
                    }
                }
                else {
                    // Index 0 is the default. The latest-price label, an unrecognised hint and an
                    // unmatched salType all read ydmm's price at index 0.
                    int priceType = 0;
                    if (TextUtils.equals(hint, getPriceTypeLabel(-60007, context))) {
                        priceType = 0;
                    }
                    else if (TextUtils.equals(hint, getPriceTypeLabel(-60006, context))) {
                        // 不同方向取不同的价格
                        if (salType == 4042 || salType == 4043) {
                            priceType = 2;
                        }
                        else if (salType == 4041 || salType == 4044) {
                            priceType = 4;
                        }
                    }
                    else if (TextUtils.equals(hint, getPriceTypeLabel(-60005, context))) {
                        // 不同方向取不同的价格
                        if (salType == 4042 || salType == 4043) {
                            // This branch uses the opposite indices from the -60006 branch: 4042
                            // and 4043 read index 4 here but index 2 there.
                            priceType = 4;
                        }
                        else if (salType == 4041 || salType == 4044) {
                            priceType = 2;
                        }
                    }
                    priceText = ydmm.getCurrenrPrice(priceType);
                }
            }
            return priceText;
        }
        return null;
    }
    
    /**
     * 根据交易类型获取对应的价格
     * 
     * @param tradeType
     *            交易类型
     */
    public static String getPriceByTradeType(int tradeType, StockTradeYDMM ydmm) {
        // A null ydmm gives null. The index mapping is the same as the -60005 label branch of
        // resolveOrderPrice: 4042 and 4043 read index 4, 4041 and 4044 read index 2, and any other
        // type reads index 0.
        if (ydmm == null) {
            return null;
        }
        int priceType = 0;
        AppLog.logDebug("TradeFunctionUtil", "tradeType: " + tradeType);
        if (tradeType == 4042 || tradeType == 4043) {
            priceType = 4;
        }
        else if (tradeType == 4041 || tradeType == 4044) {
            priceType = 2;
        }
        AppLog.logDebug("TradeFunctionUtil", "priceIndex: " + priceType);
        return ydmm.getCurrenrPrice(priceType);
    }
    
    /**
     * 下单时的价格检查
     * 
     * @param priceStr
     *            下单价格
     * @param minPriceChange
     *            最小变动价位
     */
    public static boolean checkPriceValid(String priceStr, Context context, double minPriceChange) {
        // A null context skips every check and reports the price as valid.
        boolean result = true;
        if (context == null) {
            return result;
        }
        // Checks run in this order and stop at the first failure, each with its own toast: null,
        // blank or "--" text; not a decimal; parses to zero; not a whole multiple of
        // minPriceChange. Passing -1 as minPriceChange makes isMultipleOf skip the tick test.
        if (!TextUtils.isEmpty(priceStr) && !TextUtils.isEmpty(priceStr.trim())
                && !TextUtils.equals("--", priceStr)) {
            // 下单前对价格进行判断，价格是否为数字，否则不能提交
            if (!NumberUtils.isDecimal(priceStr)) {
                result = false;
                ToastUtils.show(context.getString(R.string.trade_price_error));
            }
            // 价格不能为0
            else if (NumberUtils.parseDoubleOrZero(priceStr) == 0.00) {
                result = false;
                ToastUtils.show(context.getString(R.string.trade_price_can_not_zero));
            }
            // 如果价格不是最小变动价位的整数倍
            else if (!TradeCalcUtil.isMultipleOf(minPriceChange, priceStr)) {
                result = false;
                ToastUtils.show(context.getString(R.string.trade_price_not_min_unit));
            }
        }
        else {
            // Missing input gets a toast shown for 2000 ms, while the other failures call
            // ToastUtils.show without a duration.
            result = false;
            ToastUtils.showWithDuration(context.getResources().getString(R.string.trade_please_input_price), 2000);
        }
        return result;
    }
    
    /**
     * 下单时的委托数量检查
     */
    public static boolean checkVolumeValid(String count, Context context) {
        // A null context passes without any check.
        boolean result = true;
        if (context == null) {
            return result;
        }
        if (TextUtils.isEmpty(count) || TextUtils.isEmpty(count.trim())) {
            result = false;
            ToastUtils.show(context.getResources().getString(R.string.trade_please_input_volume));
        }
        else if (TextUtils.equals(count, "0")) {
            result = false;
            ToastUtils.show(context.getResources().getString(R.string.trade_count_can_not_zero));
        }
        return result;
    }
    
    /**
     * 下单时的价格和数量检查
     */
    public static boolean checkOrderInput(String priceStr, String count, Context context, double minPriceChange) {
        // The && short-circuits, so volume is checked only after the price passes, and the user
        // sees at most one toast.
        boolean result = checkPriceValid(priceStr, context, minPriceChange)
                && checkVolumeValid(count, context);
        return result;
    }
    
    /**
     * 获取交易类型
     */
    public static int getTradeTypeCode(String turnoverType, String priceType) {
        // Maps the two flag strings to a trade-type code: ("0","0") gives 4041, ("0","1") gives
        // 4042, ("1","0") gives 4044 and ("1","1") gives 4043. Any other pair, including null,
        // gives -1.
        int tradeType = -1;
        if (TextUtils.equals(turnoverType, "0")) {
            if (TextUtils.equals(priceType, "0")) {
                tradeType = 4041;
            }
            else if (TextUtils.equals(priceType, "1")) {
                tradeType = 4042;
            }
        }
        else if (TextUtils.equals(turnoverType, "1")) {
            if (TextUtils.equals(priceType, "0")) {
                tradeType = 4044;
            }
            else if (TextUtils.equals(priceType, "1")) {
                tradeType = 4043;
            }
        }
        return tradeType;
    }
    
    /**
     * 处理交易返回错误码
     */
    public static void handleTradeError(MessageStruct struct) {
        if (struct != null) {
            // Code 3000 calls MiddlewareProxy.gotoWeiTuoUnOpenAccountPage instead of showing the
            // message. Any other code toasts the returned message, and a null struct does nothing.
            if (struct.getCode() == 3000) {
                MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            }
            else {
                ToastUtils.show(struct.getMessage());
            }
        }
    }
    
    /**
     * 刷新
     */
    public static void refreshTrade() {
        BehaviorTracker.logPageToggle("shuaxin", true);
    }
    
    /**
     * 管理
     */
    public static void gotoManage() {
        BehaviorTracker.logRecordFlag("guanli", new CbasJumpPageModel("10002"), true);
    }
    
    public static TransactionZcModel parseOrderQuote(DataPacket dp) {
        // A null packet yields null; otherwise each call fills a new model. Empty equity,
        // available and useRate values become "--" for display, while the remaining fields become
        // null, so callers must handle null for those.
        TransactionZcModel zcModel = null;
        if (dp != null) {
            zcModel = new TransactionZcModel();
            String equity = dp.getValue(2262);
            zcModel.equity = TextUtils.isEmpty(equity) ? "--" : equity;
            // 可用资金
            String available = dp.getValue(2263);
            zcModel.available = TextUtils.isEmpty(available) ? "--" : available;
            // 保证金率
            String userate = dp.getValue(2264);
            zcModel.useRate = TextUtils.isEmpty(userate) ? "--" : userate;
            // 手续费
            String fee = dp.getValue(2281);
            zcModel.fee = TextUtils.isEmpty(fee) ? null : fee;
            // 入金
            String inMoney = dp.getValue(2282);
            zcModel.inMoney = TextUtils.isEmpty(inMoney) ? null : inMoney;
            // 出金
            String outMoney = dp.getValue(2283);
            zcModel.outMoney = TextUtils.isEmpty(outMoney) ? null : outMoney;
            // 昨权益
            String prevEquity = dp.getValue(2284);
            zcModel.prevEquity = TextUtils.isEmpty(prevEquity) ? null : prevEquity;
            // 平仓盈亏
            String closedPnl = dp.getValue(2285);
            zcModel.closedPnl = TextUtils.isEmpty(closedPnl) ? null : closedPnl;
            // 交易日期
            String tradeDate = dp.getValue(2303);
            zcModel.tradeDate = TextUtils.isEmpty(tradeDate) ? null : tradeDate;
            // 冻结保证金
            String frozenMargin = dp.getValue(2304);
            zcModel.frozenMargin = TextUtils.isEmpty(frozenMargin) ? null : frozenMargin;
        }
        return zcModel;
    }

    /**
     * 获取TextView上的合约市场号
     *
     * @param dragView
     *            tag中保存合约信息的view
     */
    public static String getViewMarketId(TextView dragView) {
        // Same tag rule as getViewCode: a null view or tag gives null, and a tag that is not a
        // StockItem2 throws ClassCastException.
        String marketId = null;
        if (dragView != null) {
            StockItem2 item = (StockItem2) dragView.getTag();
            if (item != null) {
                marketId = item.getMarketId();
            }
        }
        return marketId;
    }
}
