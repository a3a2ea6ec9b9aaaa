/*
 * Holds one per-contract total-position line under an FMFundsInfo row as a LitePal row, with buy
 * and sell volumes, average prices, settlement prices, profit, margin and option value kept as
 * text. The fmFundsInfo field is the many side of the link whose list side is
 * FMFundsInfo.totalPositionList. No totals are computed here; each value is stored as supplied.
 */
package com.evtanix.accountanalysis.dbbean.fm;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal instantiates this class through its implicit no-argument constructor when loading rows.
 */
public class FMTotalPosition extends LitePalSupport {
    private String date;            //日期
    private String jiaoYiSuo;       //交易所
    private String pinZhongName;    //品种名称
    private String contractNo;      //合约
    /**
     * Each volume is paired with its own average price. Deriving a notional such as buyLiang "5"
     * times buyJunJia "200" requires parsing both, since the class holds only text.
     */
    private String buyLiang;        //买量
    private String buyJunJia;       //买均价
    private String sellLiang;       //卖量
    private String sellJunJia;      //卖均价
    /**
     * The settlement prices and yingKui are independent fields. Editing one does not adjust the
     * others.
     */
    private String zuoJieSuan;      //昨结算
    private String jinJieSuan;      //今结算
    private String yingKui;         //盈亏
    /**
     * This field shares its name with a field on FMFundsInfo, but nothing here sums or links the
     * two values.
     */
    private String baoZhengJinZhanYong;//保证金占用
    private String qiQuanShiZhi;    //期权市值
    private String touBao;          //投保
    /**
     * Both timestamps default to 0 until set. While they stay at 0, LitePal's update() will not
     * write them.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * Stored as a foreign-key column in this table, and null until assigned.
     */
    private FMFundsInfo fmFundsInfo;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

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

    public String getBuyLiang() {
        return buyLiang;
    }

    public void setBuyLiang(String buyLiang) {
        this.buyLiang = buyLiang;
    }

    public String getBuyJunJia() {
        return buyJunJia;
    }

    public void setBuyJunJia(String buyJunJia) {
        this.buyJunJia = buyJunJia;
    }

    public String getSellLiang() {
        return sellLiang;
    }

    public void setSellLiang(String sellLiang) {
        this.sellLiang = sellLiang;
    }

    public String getSellJunJia() {
        return sellJunJia;
    }

    public void setSellJunJia(String sellJunJia) {
        this.sellJunJia = sellJunJia;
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

    public String getYingKui() {
        return yingKui;
    }

    public void setYingKui(String yingKui) {
        this.yingKui = yingKui;
    }

    public String getBaoZhengJinZhanYong() {
        return baoZhengJinZhanYong;
    }

    public void setBaoZhengJinZhanYong(String baoZhengJinZhanYong) {
        this.baoZhengJinZhanYong = baoZhengJinZhanYong;
    }

    public String getQiQuanShiZhi() {
        return qiQuanShiZhi;
    }

    public void setQiQuanShiZhi(String qiQuanShiZhi) {
        this.qiQuanShiZhi = qiQuanShiZhi;
    }

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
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

    public FMFundsInfo getFmFundsInfo() {
        return fmFundsInfo;
    }

    /**
     * Sets the back-reference only. Adding this object to the parent's totalPositionList is a
     * separate step.
     */
    public void setFmFundsInfo(FMFundsInfo fmFundsInfo) {
        this.fmFundsInfo = fmFundsInfo;
    }
}
