/*
 * Holds one row of a position list: contract code and name, long/short direction, total, today's
 * and previous quantities, available quantity, average prices, margin, profit figures and latest
 * price, each kept as the string it was given, plus two float units and a market id. isDuo and
 * isKong derive the direction by searching duoKong for 多 or 空. A second set of getters returns the
 * same fields under order-page names, so both sets always read the same values. clone gives a
 * field-by-field copy and toString prints every field.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 持仓列表数据模型
 */
public class ChiCangListModel implements Cloneable {

    // 持仓合约代码
    private String code;
    // 持仓合约名称
    private String name;
    // 持仓方向（多/空）
    private String duoKong;
    // 总持仓 = 今仓+昨仓
    private String zongCang;
    //今仓
    private String jincang;
    //昨仓
    private String zuocang;
    // 可用
    private String keYong;
    // 持仓均价
    private String chiCangJunJia;
    // 保证金
    private String baoZhengJin;
    // 开仓均价
    private String kaiCangJunJia;
    // 评估收益
    private String newZhuBiYingKui;
    // 今日盈亏
    private String todayYingKui;
    // 最新价格
    private String zuiXinJia;
    // 盈亏价差
    private String yingLiJiaCha;

    // 盈亏比例
    private String yingKuiBiLi;

    // 交易单位
    private float tradeUnit;
    // 报价单位
    private float quotePriceUnit;
    // 市场代码
    private String marketId;

    /**
     * Getters hand back the stored strings unchanged; nothing here parses or formats them, so a
     * field never set reads back as null.
     */
    public String getYingLiJiaCha() {
        return yingLiJiaCha;
    }

    public void setYingLiJiaCha(String yingLiJiaCha) {
        this.yingLiJiaCha = yingLiJiaCha;
    }

    public String getYingKuiBiLi() {
        return yingKuiBiLi;
    }

    public String getTodayYingKui() {
        return todayYingKui;
    }

    public void setTodayYingKui(String todayYingKui) {
        this.todayYingKui = todayYingKui;
    }

    public String getBaoZhengJin() {
        return baoZhengJin;
    }

    public void setBaoZhengJin(String baoZhengJin) {
        this.baoZhengJin = baoZhengJin;
    }

    public String getJincang() {
        return jincang;
    }

    public void setZuocang(String zuocang) {
        this.zuocang = zuocang;
    }

    public String getZuocang() {
        return zuocang;
    }

    public void setJincang(String jincang) {
        this.jincang = jincang;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getZongCang() {
        return zongCang;
    }

    /**
     * zongCang is stored as given; no code here recomputes it from jincang and zuocang, so a
     * caller that changes either one must set it again.
     */
    public void setZongCang(String zongCang) {
        this.zongCang = zongCang;
    }

    public String getKeYong() {
        return keYong;
    }

    public void setKeYong(String keYong) {
        this.keYong = keYong;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuoKong() {
        return duoKong;
    }

    public void setDuoKong(String duoKong) {
        this.duoKong = duoKong;
    }

    public String getKaiCangJunJia() {
        return kaiCangJunJia;
    }

    public void setKaiCangJunJia(String kaiCangJunJia) {
        this.kaiCangJunJia = kaiCangJunJia;
    }


    public String getNewZhuBiYingKui() {
        return newZhuBiYingKui;
    }

    public void setNewZhuBiYingKui(String newZhuBiYingKui) {
        this.newZhuBiYingKui = newZhuBiYingKui;
    }

    public String getZuiXinJia() {
        return zuiXinJia;
    }

    public void setZuiXinJia(String zuiXinJia) {
        this.zuiXinJia = zuiXinJia;
    }

    /**
     * tradeUnit and quotePriceUnit are primitive floats, so a row that never had them set reads 0
     * rather than null.
     */
    public float getTradeUnit() {
        return tradeUnit;
    }

    public void setTradeUnit(float tradeUnit) {
        this.tradeUnit = tradeUnit;
    }

    public float getQuotePriceUnit() {
        return quotePriceUnit;
    }

    public void setQuotePriceUnit(float quotePriceUnit) {
        this.quotePriceUnit = quotePriceUnit;
    }

    public void setYingKuiBiLi(String yingKuiBiLi) {
        this.yingKuiBiLi = yingKuiBiLi;
    }


    /**
     * False for a null or empty duoKong; otherwise true whenever 多 appears anywhere in the text,
     * e.g. a value of 多头 gives true.
     */
    public boolean isDuo() {
        return !TextUtils.isEmpty(duoKong) && duoKong.contains("多");
    }

    /**
     * Uses the same substring test, so a value holding both 多 and 空 makes isDuo and isKong both
     * true, and one holding neither makes both false.
     */
    public boolean isKong() {
        return !TextUtils.isEmpty(duoKong) && duoKong.contains("空");
    }

    public String getChiCangJunJia() {
        return chiCangJunJia;
    }

    public void setChiCangJunJia(String chiCangJunJia) {
        this.chiCangJunJia = chiCangJunJia;
    }

    // The order page reads the same fields under these names.
    public boolean isLong() { return isDuo(); }

    /**
     * Delegates to isKong, so it follows the same substring rule on duoKong.
     */
    public boolean isShort() { return isKong(); }

    public String getContractCode() { return code; }

    public String getStockName() { return name; }

    /**
     * Available quantity is keYong, the same field getKeYong returns.
     */
    public String getAvailableQuantity() { return keYong; }

    /**
     * Today's quantity is jincang, not zongCang, so it leaves out zuocang.
     */
    public String getTodayQuantity() { return jincang; }

    /**
     * The order page's float profit is newZhuBiYingKui, not todayYingKui.
     */
    public String getFloatProfit() { return newZhuBiYingKui; }

    public String getLatestPrice() { return zuiXinJia; }

    /**
     * Cost price reads chiCangJunJia, the holding average, not kaiCangJunJia.
     */
    public String getCostPrice() { return chiCangJunJia; }

    /**
     * Object.clone copies every field; since all are Strings or floats, the copy can be changed
     * through its setters without touching the original. The class implements Cloneable, so
     * super.clone does not throw here and the null result in the catch branch is not produced by
     * it.
     */
    @Override
    public Object clone() {
        ChiCangListModel obj = null;
        try {
            obj = (ChiCangListModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        // Lists all eighteen fields, strings quoted and the two floats bare, so an unset string
        // prints as code='null'.
        return "ChiCangListModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", duoKong='" + duoKong + '\'' +
                ", keYong='" + keYong + '\'' +
                ", zongCang='" + zongCang + '\'' +
                ", kaiCangJunJia='" + kaiCangJunJia + '\'' +
                ", zuiXinJia='" + zuiXinJia + '\'' +
                ", tradeUnit=" + tradeUnit +
                ", quotePriceUnit=" + quotePriceUnit +
                ", newZhuBiYingKui='" + newZhuBiYingKui + '\'' +
                ", zuocang='" + zuocang + '\'' +
                ", jincang='" + jincang + '\'' +
                ", marketId='" + marketId + '\'' +
                ", chiCangJunJia='" + chiCangJunJia + '\'' +
                ", todayYingKui='" + todayYingKui + '\'' +
                ", yingLiJiaCha='" + yingLiJiaCha + '\'' +
                ", yingKuiBiLi='" + yingKuiBiLi + '\'' +
                ", baoZhengJin='" + baoZhengJin + '\'' +
                '}';
    }
}
