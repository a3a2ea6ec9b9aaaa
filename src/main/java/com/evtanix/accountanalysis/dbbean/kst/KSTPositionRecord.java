/*
 * Stores one open-position line of a funds statement as a LitePal model: quantity, entry price,
 * both settlement prices, the two profit figures and margin, all as text. It also holds
 * timestamps, luaVersion and a back reference to the parent KSTFundsInfo. Nothing here derives
 * fuDongYingKui or baoZhengJin from the prices and quantity; every value is exactly what its
 * setter received.
 */
package com.evtanix.accountanalysis.dbbean.kst;

import org.litepal.crud.LitePalSupport;

/**
 * 持仓
 */
public class KSTPositionRecord extends LitePalSupport {
    private String jiaoYiSuo;//交易所
    private String pinZhongName;//品种名称
    private String contractNo;//合同号
    private String openDate;//开仓日期
    private String buyOrSell;//买卖
    private String touBao;//投保
    /**
     * chiCangLiang is text, so summing positions per contract means parsing it, and an empty or
     * null value makes Integer.parseInt throw NumberFormatException.
     */
    private String chiCangLiang;//持仓量
    private String matchPrice;//成交价
    /**
     * zuoJieSuan and jinJieSuan sit side by side, but their difference is never stored. For
     * example, parsing "2500" and "2512" gives a change of 12 per unit that a caller must compute
     * itself.
     */
    private String zuoJieSuan;//昨结算
    private String jinJieSuan;//今结算
    private String fuDongYingKui;//浮动盈亏
    private String dingShiYingKui;//定时盈亏
    private String baoZhengJin;//保证金
    /**
     * Both timestamps and luaVersion stay 0 unless their setters are called.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * Setting this link does not add the record to the parent's positionRecordList, and list
     * membership does not set this field, so callers keep both sides in step.
     */
    private KSTFundsInfo kstFundsInfo;

    public String getJiaoYiSuo() {
        return jiaoYiSuo;
    }

    public void setJiaoYiSuo(String jiaoYiSuo) {
        this.jiaoYiSuo = jiaoYiSuo;
    }

    public String getPinZhongName() {
        return pinZhongName;
    }

    public void setPinZhongName(String pinZhongName) {
        this.pinZhongName = pinZhongName;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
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

    public String getChiCangLiang() {
        return chiCangLiang;
    }

    public void setChiCangLiang(String chiCangLiang) {
        this.chiCangLiang = chiCangLiang;
    }

    public String getMatchPrice() {
        return matchPrice;
    }

    public void setMatchPrice(String matchPrice) {
        this.matchPrice = matchPrice;
    }

    public String getZuoJieSuan() {
        return zuoJieSuan;
    }

    public void setZuoJieSuan(String zuoJieSuan) {
        this.zuoJieSuan = zuoJieSuan;
    }

    public String getJinJieSuan() {
        return jinJieSuan;
    }

    public void setJinJieSuan(String jinJieSuan) {
        this.jinJieSuan = jinJieSuan;
    }

    public String getFuDongYingKui() {
        return fuDongYingKui;
    }

    public void setFuDongYingKui(String fuDongYingKui) {
        this.fuDongYingKui = fuDongYingKui;
    }

    public String getDingShiYingKui() {
        return dingShiYingKui;
    }

    public void setDingShiYingKui(String dingShiYingKui) {
        this.dingShiYingKui = dingShiYingKui;
    }

    public String getBaoZhengJin() {
        return baoZhengJin;
    }

    public void setBaoZhengJin(String baoZhengJin) {
        this.baoZhengJin = baoZhengJin;
    }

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

    public int getLuaVersion() {
        return luaVersion;
    }

    public void setLuaVersion(int luaVersion) {
        this.luaVersion = luaVersion;
    }
    public KSTFundsInfo getKstFundsInfo() {
        return kstFundsInfo;
    }

    /**
     * Assigns this side only and leaves the parent's list unchanged.
     */
    public void setKstFundsInfo(KSTFundsInfo kstFundsInfo) {
        this.kstFundsInfo = kstFundsInfo;
    }
}
