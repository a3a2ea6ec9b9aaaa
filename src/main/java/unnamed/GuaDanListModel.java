/*
 * Holds one pending-order row: contract code and name, order ids, quantities, direction,
 * open/close flag and its text, entrust number and entrust price, each stored as a string. The
 * short getters near the top read the same fields as the matching plain getters, so setting a
 * field through either name changes what both return. clone gives a field-by-field copy and
 * toString prints every field.
 */
package unnamed;

/**
 * 挂单列表数据类
 */
public class GuaDanListModel implements Cloneable {

    // 合约代码
    private String code;
    // 合约名称
    private String name;
    // 报单ID
    private String baoDanId;
    // 预埋单号
    private String preNumber;
    // 待成交数量
    private String talkNumber;
    // 市场代码
    private String marketId;
    // 挂单数量
    private String guadanCount;
    // 挂单方向
    private String duokongType;
    // 开平标志
    private String kaipingFlag;
    // 委托编码
    private String weituoNumber;
    // 开平
    private String kaipingTypeTv;
    // 委托价
    private String guadanPrice;

    /**
     * All values are strings kept exactly as set, with no parsing or validation.
     */
    // The order page reads the same fields under these names.
    public String getContractCode() { return code; }

    public String getStockName() { return name; }

    /**
     * The entrust number is weituoNumber, not baoDanId or preNumber.
     */
    public String getEntrustNo() { return weituoNumber; }

    /**
     * Shares guadanPrice with getGuadanPrice, so setGuadanPrice changes both.
     */
    public String getEntrustPrice() { return guadanPrice; }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /**
     * kaipingTypeTv and kaipingFlag are separate fields; setting one leaves the other unchanged,
     * so callers keep them consistent.
     */
    public void setKaipingTypeTv(String kaipingTypeTv) {
        this.kaipingTypeTv = kaipingTypeTv;
    }

    public String getKaipingTypeTv() {
        return kaipingTypeTv;
    }

    public void setGuadanPrice(String guadanPrice) {
        this.guadanPrice = guadanPrice;
    }

    public String getGuadanPrice() {
        return guadanPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaoDanId() {
        return baoDanId;
    }

    public void setBaoDanId(String baoDanId) {
        this.baoDanId = baoDanId;
    }

    public String getPreNumber() {
        return preNumber;
    }

    public void setPreNumber(String preNumber) {
        this.preNumber = preNumber;
    }

    public String getTalkNumber() {
        return talkNumber;
    }

    public void setTalkNumber(String talkNumber) {
        this.talkNumber = talkNumber;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getGuadanCount() {
        return guadanCount;
    }

    public void setGuadanCount(String guadanCount) {
        this.guadanCount = guadanCount;
    }

    /**
     * duokongType is raw text with no helper that tests it for a direction, so callers compare the
     * string themselves.
     */
    public String getDuokongType() {
        return duokongType;
    }

    public void setDuokongType(String duokongType) {
        this.duokongType = duokongType;
    }

    public String getKaipingFlag() {
        return kaipingFlag;
    }

    public void setKaipingFlag(String kaipingFlag) {
        this.kaipingFlag = kaipingFlag;
    }

    public String getWeituoNumber() {
        return weituoNumber;
    }

    public void setWeituoNumber(String weituoNumber) {
        this.weituoNumber = weituoNumber;
    }

    /**
     * All fields are Strings, so the copy from Object.clone can be changed independently of the
     * original; because the class is Cloneable, super.clone does not throw here and the catch
     * branch's null is not produced by it.
     */
    @Override
    public Object clone() {
        GuaDanListModel obj = null;
        try {
            obj = (GuaDanListModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        // Covers all twelve fields, each quoted, so an unset field prints as 'null'.
        return "GuaDanListModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", baoDanId='" + baoDanId + '\'' +
                ", preNumber='" + preNumber + '\'' +
                ", talkNumber='" + talkNumber + '\'' +
                ", marketId='" + marketId + '\'' +
                ", guadanCount='" + guadanCount + '\'' +
                ", duokongType='" + duokongType + '\'' +
                ", kaipingFlag='" + kaipingFlag + '\'' +
                ", weituoNumber='" + weituoNumber + '\'' +
                ", kaipingTypeTv='" + kaipingTypeTv + '\'' +
                ", guadanPrice='" + guadanPrice + '\'' +
                '}';
    }
}
