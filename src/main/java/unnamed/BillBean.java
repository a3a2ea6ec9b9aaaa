/*
 * One row of a profit-and-loss bill table, held as plain mutable fields: callers fill it through
 * setters and read it back through getters, isFilled tests a fixed pattern of empty text and
 * nonzero numbers, and toString prints every field.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 浮动盈亏/平仓盈亏Item
 */
public class BillBean {
    /**
     * Text fields default to "" and numbers to 0, so a new item reads as empty text and zero
     * values rather than null.
     */
    private String stockName = "";
    /**
     * kp and dk, like stockName, are text fields that isFilled requires to be empty.
     */
    private String kp = "";
    private String dk = "";
    /**
     * Each double field from here on takes part in isFilled, which needs it nonzero, and stays 0
     * until its setter runs.
     */
    private double bounds = 0;
    private double dspcyk = 0;
    private String buyOrSell = "";
    private double price = 0;
    private double bondsNum = 0;
    private double ySettlement = 0;
    private double tSettlement = 0;
    private String exchange = "";
    private double profitAndLoss = 0;
    private double ensure = 0;
    /**
     * openDate, like tradeDate and tradTime, is kept as the text the caller sets, with no parsing
     * or format check.
     */
    private String openDate = "";
    private double shouShu = 0;
    private double finalPrice = 0;
    private double turnover = 0;
    private double pcyk = 0;
    private double commission = 0;
    private String tradeDate = "";
    private String tradTime = "";
    /**
     * openPrice is the last operand of isFilled's chain, so it is read only when every earlier
     * test has passed.
     */
    private double openPrice = 0;
    /**
     * In BillTableAdapter, a non-empty count with an empty stockName marks a summary row. A
     * non-empty count alone controls the row background there.
     */
    private String count = "";

    /**
     * Only set and printed in toString; there is no getter.
     */
    private int color;

    /**
     * Returns "" until setCount runs, so a new item is not taken for a summary row by the
     * non-empty count test.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getStockName() {
        return stockName;
    }

    /**
     * Stores the argument as given, like every text setter here: null replaces the "" default, and
     * the getter then returns null.
     */
    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getKp() {
        return kp;
    }

    public void setKp(String kp) {
        this.kp = kp;
    }

    public String getDk() {
        return dk;
    }

    public void setDk(String dk) {
        this.dk = dk;
    }

    public double getBounds() {
        return bounds;
    }

    public void setBounds(double bounds) {
        this.bounds = bounds;
    }

    public double getDspcyk() {
        return dspcyk;
    }

    public void setDspcyk(double dspcyk) {
        this.dspcyk = dspcyk;
    }

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public void setBuyOrSell(String buyOrSell) {
        this.buyOrSell = buyOrSell;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getBondsNum() {
        return bondsNum;
    }

    public void setBondsNum(double bondsNum) {
        this.bondsNum = bondsNum;
    }

    public double getYSettlement() {
        return ySettlement;
    }

    public void setYSettlement(double ySettlement) {
        this.ySettlement = ySettlement;
    }

    public double getTSettlement() {
        return tSettlement;
    }

    public void setTSettlement(double tSettlement) {
        this.tSettlement = tSettlement;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public double getProfitAndLoss() {
        return profitAndLoss;
    }

    public void setProfitAndLoss(double profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }

    public double getEnsure() {
        return ensure;
    }

    public void setEnsure(double ensure) {
        this.ensure = ensure;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public double getShouShu() {
        return shouShu;
    }

    public void setShouShu(double shouShu) {
        this.shouShu = shouShu;
    }

    public double getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public double getTurnover() {
        return turnover;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public double getPcyk() {
        return pcyk;
    }

    public void setPcyk(double pcyk) {
        this.pcyk = pcyk;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getTradTime() {
        return tradTime;
    }

    public void setTradTime(String tradTime) {
        this.tradTime = tradTime;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    /**
     * Only toString reads color back, printing it as a plain int.
     */
    public void setColor(int color) {
        this.color = color;
    }


    /**
     * True only when every text field is empty and every number is nonzero. A new item gives false
     * because its numbers are 0. Setting every number to 1 and leaving the text empty gives true,
     * and then setting stockName to "A" gives false. count and color are not checked.
     */
    public boolean isFilled(){
        // The && chain is checked left to right and stops at the first failure, so a non-empty
        // stockName returns false without reading the rest; with all text empty and only openPrice
        // still 0, every other test passes and the last one gives false.
        return isTextEmpty(stockName) &&  isTextEmpty(dk) && isTextEmpty(kp) && isNonZero(bounds) && isNonZero(dspcyk) && isTextEmpty(buyOrSell) && isNonZero(price) && isNonZero(bondsNum)
                && isNonZero(ySettlement) && isNonZero(tSettlement) && isTextEmpty(exchange) && isNonZero(profitAndLoss) && isNonZero(ensure) && isTextEmpty(openDate) && isNonZero(shouShu)
                && isNonZero(finalPrice) && isNonZero(turnover) && isNonZero(pcyk) && isNonZero(commission) && isTextEmpty(tradeDate) && isNonZero(commission) && isTextEmpty(tradeDate) && isTextEmpty(tradTime)
                && isNonZero(openPrice);
    }

    private boolean isNonZero(double num){
        // Exact comparison, so 0.0 and -0.0 both count as zero and NaN counts as nonzero.
        return num != 0;
    }

    /**
     * TextUtils.isEmpty counts null as empty, so a text field set to null passes this test just as
     * "" does.
     */
    private boolean isTextEmpty(String text){
        return TextUtils.isEmpty(text);
    }

    /**
     * Text values are wrapped in single quotes and doubles use Java's default formatting, so a new
     * item prints stockName='' and bounds=0.0; bondsNum is labelled BondsNum.
     */
    @Override
    public String toString() {
        // The label reads "BillBean", and the output also includes color and count.
        return "BillBean{" +
                "stockName='" + stockName + '\'' +
                ", kp='" + kp + '\'' +
                ", dk='" + dk + '\'' +
                ", bounds=" + bounds +
                ", dspcyk=" + dspcyk +
                ", buyOrSell='" + buyOrSell + '\'' +
                ", price=" + price +
                ", BondsNum=" + bondsNum +
                ", ySettlement=" + ySettlement +
                ", tSettlement=" + tSettlement +
                ", exchange='" + exchange + '\'' +
                ", profitAndLoss=" + profitAndLoss +
                ", ensure=" + ensure +
                ", openDate='" + openDate + '\'' +
                ", shouShu=" + shouShu +
                ", finalPrice=" + finalPrice +
                ", turnover=" + turnover +
                ", pcyk=" + pcyk +
                ", commission=" + commission +
                ", tradeDate='" + tradeDate + '\'' +
                ", tradTime='" + tradTime + '\'' +
                ", openPrice=" + openPrice +
                ", color=" + color +
                ", count='" + count + '\'' +
                '}';
    }
}
