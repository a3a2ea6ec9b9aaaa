/*
 * Holds one fill row as a LitePal model. Extending LitePalSupport lets each instance be saved,
 * updated or deleted as a database row, with its private fields as the columns. Every value is
 * kept as text, prices and amounts included, so the record holds whatever string was set and any
 * sum or comparison must parse it first. The accessors only read or write a field, with no checks,
 * so setters can be called in any order and a null string is stored as given. The createTime,
 * updateTime and luaVersion fields and the UFXFundsInfo reference are the same set carried by
 * UFXPositionDetail and UFXPositionProfit.
 */
package com.evtanix.accountanalysis.dbbean.ufx;

import org.litepal.crud.LitePalSupport;

/**
 * 成交记录
 */

public class UFXMatchRecord extends LitePalSupport {
    //成交号
    private String matchNo;
    //买卖
    private String buyOrSell;
    //投保
    private String touBao;
    //成交价
    private String matchPrice;
    //手数
    private String shouShu;
    //成交额
    private String chengJiaoE;
    //开平
    private String openOrCover;
    //手续费
    private String shouXuFei;
    //定时平仓盈亏
    private String dingShiPingCangYingKui;
    //浮动平仓盈亏
    private String fuDongPingCangYingKui;
    //收入权利金
    private String shouRuQuanLiJin;
    //支出权利金
    private String zhiChuQuanLiJin;
    //权利金收支
    private String quanLiJinShouZhi;
    //成交日期
    private String matchDate;
    //交易所
    private String jiaoYiSuo;
    //合约代码
    private String contractNo;
    //创建时间
    private long createTime;
    //更新时间
    private long updateTime;
    //版本号
    private int luaVersion;
    //关联
    private UFXFundsInfo ufxFundsInfo;

    /**
     * matchDate is free text and no format is enforced here, so ordering rows by it follows string
     * order, which matches date order only if every writer uses one fixed-width pattern.
     */
    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    public String getJiaoYiSuo() {
        return jiaoYiSuo;
    }

    public void setJiaoYiSuo(String jiaoYiSuo) {
        this.jiaoYiSuo = jiaoYiSuo;
    }

    /**
     * contractNo and matchNo also appear on UFXPositionDetail and UFXPositionProfit under the same
     * names, so rows of the three types can be matched on equal strings.
     */
    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getMatchNo() {
        return matchNo;
    }

    public void setMatchNo(String matchNo) {
        this.matchNo = matchNo;
    }

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public void setBuyOrSell(String buyOrSell) {
        this.buyOrSell = buyOrSell;
    }

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
    }

    /**
     * The price is a String, so "10.5" and "10.50" differ under equals(); parsing both with
     * BigDecimal and using compareTo treats them as equal.
     */
    public String getMatchPrice() {
        return matchPrice;
    }

    public void setMatchPrice(String matchPrice) {
        this.matchPrice = matchPrice;
    }

    public String getShouShu() {
        return shouShu;
    }

    public void setShouShu(String shouShu) {
        this.shouShu = shouShu;
    }

    public String getChengJiaoE() {
        return chengJiaoE;
    }

    public void setChengJiaoE(String chengJiaoE) {
        this.chengJiaoE = chengJiaoE;
    }

    public String getOpenOrCover() {
        return openOrCover;
    }

    public void setOpenOrCover(String openOrCover) {
        this.openOrCover = openOrCover;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getDingShiPingCangYingKui() {
        return dingShiPingCangYingKui;
    }

    public void setDingShiPingCangYingKui(String dingShiPingCangYingKui) {
        this.dingShiPingCangYingKui = dingShiPingCangYingKui;
    }

    public String getFuDongPingCangYingKui() {
        return fuDongPingCangYingKui;
    }

    public void setFuDongPingCangYingKui(String fuDongPingCangYingKui) {
        this.fuDongPingCangYingKui = fuDongPingCangYingKui;
    }

    public String getShouRuQuanLiJin() {
        return shouRuQuanLiJin;
    }

    public void setShouRuQuanLiJin(String shouRuQuanLiJin) {
        this.shouRuQuanLiJin = shouRuQuanLiJin;
    }

    public String getZhiChuQuanLiJin() {
        return zhiChuQuanLiJin;
    }

    public void setZhiChuQuanLiJin(String zhiChuQuanLiJin) {
        this.zhiChuQuanLiJin = zhiChuQuanLiJin;
    }

    public String getQuanLiJinShouZhi() {
        return quanLiJinShouZhi;
    }

    public void setQuanLiJinShouZhi(String quanLiJinShouZhi) {
        this.quanLiJinShouZhi = quanLiJinShouZhi;
    }

    /**
     * createTime and updateTime are plain longs that default to 0, and nothing in this class
     * stamps them, so a saved row keeps 0 unless the caller sets them first.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * luaVersion is an int defaulting to 0, and it is read and written only through this pair.
     */
    public int getLuaVersion() {
        return luaVersion;
    }

    public void setLuaVersion(int luaVersion) {
        this.luaVersion = luaVersion;
    }

    /**
     * The funds link is held as an object reference, not an id, and a null value leaves the row
     * unlinked.
     */
    public UFXFundsInfo getUfxFundsInfo() {
        return ufxFundsInfo;
    }

    public void setUfxFundsInfo(UFXFundsInfo ufxFundsInfo) {
        this.ufxFundsInfo = ufxFundsInfo;
    }
}
