/*
 * Holds one contract's trading figures and some account values as public mutable fields, with
 * prices kept as strings. Doubles use -1 and the availability strings use "--" to mean not yet
 * known. reset clears the contract figures, and also the asset figures when asked.
 */
package unnamed;

/**
 * 交易所相关资料 用于单次缓存
 */
public class TransactionModel {
    //    保证金率
    public String marginRate;

    //    交易单位
    public String tradeUnit;

    //    价格单位
    public String priceUnit;

    //    手续费率
    public String feeRate;

    //    手续费
    public String fee;

    //    涨停价
    public String upperLimitPrice;

    //    跌停价
    public String lowerLimitPrice;

    //    上次收到的涨停价、跌停价（行情变化时比较用）
    public String lastUpperLimitPrice;
    /**
     * reset never touches the two last-received limit prices, so they survive it.
     */
    public String lastLowerLimitPrice;

    public String openPrice;

    //    昨结算价
    public String preSettlementPrice;

    //    现价
    public String currentPrice;

    //    可用资金
    public String availableMoney;

    //总持仓盈亏
    public double totalPositionProfit = -1;

    //    最小单位
    public double minPriceChange = -1;

    //    多可用
    public String longAvailable = "--";

    //    空可用
    public String shortAvailable = "--";

    /**
     * The labels are this method's own wording. openPrice, preSettlementPrice and both last limit
     * prices are left out of the output.
     */
    @Override
    public String toString() {
        return "TransationModel{" +
                "baoZhengJinRate='" + marginRate + '\'' +
                ", tradeUnit='" + tradeUnit + '\'' +
                ", priceUnit='" + priceUnit + '\'' +
                ", shouXuFeiRate='" + feeRate + '\'' +
                ", shouXuFei='" + fee + '\'' +
                ", zhangtingjia='" + upperLimitPrice + '\'' +
                ", dietingjia='" + lowerLimitPrice + '\'' +
                ", xianjia='" + currentPrice + '\'' +
                ", keyongMoney='" + availableMoney + '\'' +
                ", totalChicangYingkui=" + totalPositionProfit +
                ", minPriceChangeUnit=" + minPriceChange +
                ", duoKeyong='" + longAvailable + '\'' +
                ", kongKeyong='" + shortAvailable + '\'' +
                '}';
    }

    /**
     * Restores the initial values: null for the strings, -1 for minPriceChange and "--" for both
     * availability fields. With includeAssets false, availableMoney and totalPositionProfit keep
     * their values.
     */
    public void reset(boolean includeAssets) {
        marginRate = null;
        tradeUnit = null;
        priceUnit = null;
        feeRate = null;
        fee = null;
        upperLimitPrice = null;
        openPrice = null;
        preSettlementPrice = null;
        lowerLimitPrice = null;
        currentPrice = null;
        minPriceChange = -1;
        longAvailable = "--";
        shortAvailable = "--";
        if (includeAssets) {
//            清除资金
            availableMoney = null;
//            清除当前持仓盈亏
            totalPositionProfit = -1;
        }
    }
}
