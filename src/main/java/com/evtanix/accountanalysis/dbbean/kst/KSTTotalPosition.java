/*
 * Represents one stored row of KST position totals as a LitePal model. Extending LitePalSupport
 * lets LitePal map each non-static field of a supported type to a column, and gives instances
 * their save, update and delete calls. Every market value is a String, so arithmetic needs a parse
 * and a null check for any field never set. kstFundsInfo, the only model-typed field, ties the row
 * to its funds record.
 */
package com.evtanix.accountanalysis.dbbean.kst;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal takes the table name from the class and the column names from the fields, so renaming
 * any field here changes the column it maps to.
 */
public class KSTTotalPosition extends LitePalSupport {
    /**
     * Stored as text, so ordering or range queries on this column compare strings character by
     * character rather than as dates.
     */
    private String date;
    private String jiaoYiSuo;   // 交易所
    private String pinZhongName;
    private String contractNo;
    private String buyLiang;
    private String buyJunJia;
    private String sellLiang;
    private String sellJunJia;
    private String zuoJieSuan;
    private String jinJieSuan;
    private String fuDongYingKui;
    private String dingShiYingKui;
    private String baoZhengJinZhanYong;
    private String qiQuanShiZhi;


    private String touBao;
    /**
     * These two and luaVersion are primitives that read 0 when unset. LitePal's update skips
     * fields still at their Java default, so writing 0 back over a stored value needs setToDefault
     * with the column name.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * LitePal keeps this link as a key into the funds table rather than as column data, and a
     * plain find leaves it null unless eager loading is asked for.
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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
     * Changes only the object in memory; the link reaches the table on the next save of this row.
     */
    public void setKstFundsInfo(KSTFundsInfo kstFundsInfo) {
        this.kstFundsInfo = kstFundsInfo;
    }
}
