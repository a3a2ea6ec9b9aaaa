/*
 * Plain holder of ten option-account strings, each null until assigned. toString prints every
 * field under its own label, and there is no logic or validation.
 */
package unnamed;

/**
 * 交易所相关资料 用于单次缓存
 */
public class TransactionZcModel {

    public String equity;//期权权益

    public String available;//期权可用

    public String useRate;//期权资金使用率


    public String fee ;//期权手续费

    public String inMoney;//期权入金

    public String outMoney;//期权出金

    public String prevEquity;//期权昨权益

    public String closedPnl;//期权平仓盈亏

    public String frozenMargin;//期权冻结保证金

    public String tradeDate;//期权交易日期

    /**
     * Covers all ten fields, and a field never assigned prints as null.
     */
    @Override
    public String toString() {
        return "TransationZcModel{" +
                "quanYi='" + equity + '\'' +
                ", keYong='" + available + '\'' +
                ", useRate='" + useRate + '\'' +
                ", shouXuFei='" + fee + '\'' +
                ", ruJin='" + inMoney + '\'' +
                ", chuJin='" + outMoney + '\'' +
                ", zuoQuanyi='" + prevEquity + '\'' +
                ", pingCangYingKui='" + closedPnl + '\'' +
                ", dongJieBaoZhengJin='" + frozenMargin + '\'' +
                ", jiaoYiRiQi='" + tradeDate + '\'' +
                '}';
    }

}
