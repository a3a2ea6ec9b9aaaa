/*
 * Represents one stored cover record of a UFX account as a LitePal model, with prices, counts and
 * amounts all kept as Strings that callers parse before use. Its ufxFundsInfo field pairs with
 * coverRecordList on UFXFundsInfo. LitePal therefore treats a funds record as owning many cover
 * records, and stores the link as a foreign key on this table. The timestamp and luaVersion fields
 * are primitives whose unset value is 0.
 */
package com.evtanix.accountanalysis.dbbean.ufx;

import org.litepal.crud.LitePalSupport;

public class UFXCoverRecord extends LitePalSupport {
    private String jiaoYiSuo;           // 交易所
    /**
     * Kept as text, so sorting by this column orders the strings, not dates.
     */
    private String coverDate;
    private String contractNo;
    private String coverNo;
    private String buyOrSell;
    private String coverPrice;
    private String openPrice;
    private String shouShu;
    private String zuoJieSuan;
    private String pingCangYingKui;
    private String openNo;
    private String qiQuanFuDongYingKui;
    private String touBao;
    private String quanLiJin;
    private String shouXuFei;
    /**
     * LitePal's update skips primitive fields at their default, so resetting createTime,
     * updateTime or luaVersion to 0 on a stored row needs setToDefault rather than the setter
     * alone.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * LitePal can only fill the foreign key once the funds record has an id, so the parent has to
     * be saved before or along with this record. A row saved while this is null has no parent.
     */
    private UFXFundsInfo ufxFundsInfo;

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

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getCoverNo() {
        return coverNo;
    }

    public void setCoverNo(String coverNo) {
        this.coverNo = coverNo;
    }

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public void setBuyOrSell(String buyOrSell) {
        this.buyOrSell = buyOrSell;
    }

    public String getCoverPrice() {
        return coverPrice;
    }

    public void setCoverPrice(String coverPrice) {
        this.coverPrice = coverPrice;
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

    public String getPingCangYingKui() {
        return pingCangYingKui;
    }

    public void setPingCangYingKui(String pingCangYingKui) {
        this.pingCangYingKui = pingCangYingKui;
    }

    public String getOpenNo() {
        return openNo;
    }

    public void setOpenNo(String openNo) {
        this.openNo = openNo;
    }

    public String getQiQuanFuDongYingKui() {
        return qiQuanFuDongYingKui;
    }

    public void setQiQuanFuDongYingKui(String qiQuanFuDongYingKui) {
        this.qiQuanFuDongYingKui = qiQuanFuDongYingKui;
    }

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
    }

    public String getQuanLiJin() {
        return quanLiJin;
    }

    public void setQuanLiJin(String quanLiJin) {
        this.quanLiJin = quanLiJin;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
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
     * By default a plain find returns this as null; loading it needs an eager query or a lookup by
     * the stored foreign key.
     */
    public UFXFundsInfo getUfxFundsInfo() {
        return ufxFundsInfo;
    }

    public void setUfxFundsInfo(UFXFundsInfo ufxFundsInfo) {
        this.ufxFundsInfo = ufxFundsInfo;
    }
}
