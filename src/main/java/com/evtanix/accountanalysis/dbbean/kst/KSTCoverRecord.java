/*
 * Holds one closed-trade row of a funds statement as a LitePal model. Every trading figure, dates
 * included, is kept as the text it was given, next to two long timestamps, an int luaVersion and a
 * back reference to the KSTFundsInfo whose coverRecordList holds it. Setters only assign, so
 * nothing here parses, checks or rounds any value.
 */
package com.evtanix.accountanalysis.dbbean.kst;

import org.litepal.crud.LitePalSupport;

/**
 * 平仓成交明细
 */
public class KSTCoverRecord extends LitePalSupport {
    /**
     * coverDate and openDate are strings, so sorting records by them orders characters, not
     * calendar days, unless the caller parses them first.
     */
    private String coverDate;//平仓日期
    private String jiaoYiSuo;//交易所
    private String pinZhongName;//品种名称
    private String contractNo;//合同号
    private String buyOrSell;//买卖
    private String matchPrice;//成交价
    private String shouShu;//手数
    private String openDate;//开仓日期
    private String openPrice;//开仓价
    private String zuoJieSuan;//昨结算
    /**
     * yingKui is stored as given and is not derived from openPrice, matchPrice and shouShu, so it
     * can disagree with them if the supplied values do.
     */
    private String yingKui;//盈亏
    /**
     * No code here fills the timestamps, so a record whose setters are never called keeps 0 in
     * both, and luaVersion likewise stays 0.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * Setting this link does not add the record to the parent's coverRecordList, and adding the
     * record to that list does not set this field, so callers must keep both sides in step.
     */
    private KSTFundsInfo kstFundsInfo;

    public String getCoverDate() {
        return coverDate;
    }

    public void setCoverDate(String coverDate) {
        this.coverDate = coverDate;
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

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public void setBuyOrSell(String buyOrSell) {
        this.buyOrSell = buyOrSell;
    }

    public String getMatchPrice() {
        return matchPrice;
    }

    public void setMatchPrice(String matchPrice) {
        this.matchPrice = matchPrice;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public String getShouShu() {
        return shouShu;
    }

    public void setShouShu(String shouShu) {
        this.shouShu = shouShu;
    }

    public String getZuoJieSuan() {
        return zuoJieSuan;
    }

    public void setZuoJieSuan(String zuoJieSuan) {
        this.zuoJieSuan = zuoJieSuan;
    }

    public String getYingKui() {
        return yingKui;
    }

    public void setYingKui(String yingKui) {
        this.yingKui = yingKui;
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
    /**
     * Returns null until setKstFundsInfo has been called.
     */
    public KSTFundsInfo getKstFundsInfo() {
        return kstFundsInfo;
    }

    public void setKstFundsInfo(KSTFundsInfo kstFundsInfo) {
        this.kstFundsInfo = kstFundsInfo;
    }
}
