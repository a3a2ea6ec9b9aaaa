/*
 * Holds one row of trade data as a LitePal model. It keeps identifiers such as matchNo, openNo and
 * contractNo, sides, prices and profit as Strings. It also stores createTime, updateTime and
 * luaVersion as numbers. Each row can point to an FMFundsInfo object. A freshly built instance has
 * null strings and zero numbers until the setters fill them.
 */
package com.evtanix.accountanalysis.dbbean.fm;

import org.litepal.crud.LitePalSupport;

public class FMCoverRecord extends LitePalSupport {

    /**
     * Unlike the CTP beans, these String fields have no initializer and default to null. Readers
     * must null-check them before comparing or parsing.
     */
    private String coverDate;
    private String jiaoYiSuo;
    private String pinZhongName;
    private String contractNo;
    /**
     * matchNo and openNo carry no uniqueness rule here. Saving a new object with the same values a
     * second time inserts another row unless the caller checks first.
     */
    private String matchNo;
    private String buyOrSell;
    private String touBao;
    private String matchPrice;
    private String shouShu;
    private String openDate;
    private String openPrice;
    private String openNo;
    private String zuoJieSuan;
    private String yingKui;
    /**
     * No code in this class sets createTime or updateTime; they stay 0 until assigned. LitePal's
     * update skips fields holding a Java default value such as 0, so resetting one to 0 through
     * update needs setToDefault.
     */
    private long createTime;
    private long updateTime;
    /**
     * As an int, luaVersion can never be null, so a stored 0 cannot be told apart from a value
     * that was never set.
     */
    private int luaVersion;
    /**
     * LitePal stores this as an association to FMFundsInfo rather than as a column. It is null
     * until set and is written only when this record is saved afterwards.
     */
    private FMFundsInfo fmFundsInfo;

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

    public String getOpenNo() {
        return openNo;
    }

    public void setOpenNo(String openNo) {
        this.openNo = openNo;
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

    public FMFundsInfo getFmFundsInfo() {
        return fmFundsInfo;
    }

    public void setFmFundsInfo(FMFundsInfo fmFundsInfo) {
        this.fmFundsInfo = fmFundsInfo;
    }
}
