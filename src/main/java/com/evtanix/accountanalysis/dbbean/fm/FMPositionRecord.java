/*
 * Holds one open-position line under an FMFundsInfo row as a LitePal row, with quantities, prices,
 * profit and margin all stored as text. The fmFundsInfo field is the many side of the link whose
 * list side is FMFundsInfo.positionRecordList. The class only stores values and derives nothing
 * from them.
 */
package com.evtanix.accountanalysis.dbbean.fm;

import org.litepal.crud.LitePalSupport;

/**
 * The implicit no-argument constructor is the one LitePal uses to rebuild instances from rows.
 */
public class FMPositionRecord extends LitePalSupport {
    /**
     * date and openDate are separate strings, and nothing here checks that openDate comes no later
     * than date.
     */
    private String date;            //日期
    private String openDate;       //开仓日期
    private String jiaoYiSuo;       //交易所
    private String pinZhongName;    //品种名称
    private String contractNo;      //合约
    /**
     * matchNo carries no uniqueness rule here, so duplicate position lines can be saved side by
     * side.
     */
    private String matchNo;         //成交号
    private String buyOrSell;       //买卖
    private String touBao;          //投保
    /**
     * chiCangLiang is a quantity held as text, so "0" and "" are different stored values, and
     * neither is rejected.
     */
    private String chiCangLiang;    //持仓量
    private String matchPrice;      //成交价
    /**
     * zuoJieSuan and jinJieSuan are stored exactly as given. yingKui is not recomputed from them,
     * so changing a price leaves yingKui as it was.
     */
    private String zuoJieSuan;      //昨结算
    private String jinJieSuan;      //今结算
    private String yingKui;         //盈亏
    private String baoZhengJin;     //保证金
    /**
     * Timestamps default to 0. An update() call leaves a field unwritten while it still holds 0.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * Stored as a foreign-key column in this table. It is null until the caller sets it.
     */
    private FMFundsInfo fmFundsInfo;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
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

    public String getYingKui() {
        return yingKui;
    }

    public void setYingKui(String yingKui) {
        this.yingKui = yingKui;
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

    public FMFundsInfo getFmFundsInfo() {
        return fmFundsInfo;
    }

    /**
     * Sets only this side of the link. The parent's positionRecordList is left untouched.
     */
    public void setFmFundsInfo(FMFundsInfo fmFundsInfo) {
        this.fmFundsInfo = fmFundsInfo;
    }
}
