/*
 * Keeps one dated funds row as a LitePal model. The amount fields are Strings, stored alongside
 * date and idCardNo, with createTime, updateTime and luaVersion as numbers. It has no association
 * field, so a row links to other data only through values a caller matches. Every field starts
 * unset: strings are null and numbers are 0.
 */
package com.evtanix.accountanalysis.dbbean.fm;

import org.litepal.crud.LitePalSupport;

/**
 * 资金明细
 */
public class FMFundsDetail extends LitePalSupport {

    /**
     * date and idCardNo carry no uniqueness rule here, so saving a new object with the same pair
     * inserts another row. Callers wanting one row per date must look it up and update it instead.
     */
    private String date;
    private String idCardNo;
    private String keHuQuanYi;
    private String keYongZiJin;
    /**
     * matchQty is a String like the money fields, so a count must be parsed, and it is null until
     * its setter runs.
     */
    private String matchQty;
    private String shouXuFei;
    private String ruJin;
    private String chuJin;
    private String quanLiJinShouZhi;
    private String yingKui;
    /**
     * These longs default to 0, and LitePal's update ignores a field still at 0, so clearing a
     * stored time back to 0 needs setToDefault rather than the setter.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getKeHuQuanYi() {
        return keHuQuanYi;
    }

    public void setKeHuQuanYi(String keHuQuanYi) {
        this.keHuQuanYi = keHuQuanYi;
    }

    public String getKeYongZiJin() {
        return keYongZiJin;
    }

    public void setKeYongZiJin(String keYongZiJin) {
        this.keYongZiJin = keYongZiJin;
    }

    public String getMatchQty() {
        return matchQty;
    }

    public void setMatchQty(String matchQty) {
        this.matchQty = matchQty;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getRuJin() {
        return ruJin;
    }

    public void setRuJin(String ruJin) {
        this.ruJin = ruJin;
    }

    public String getChuJin() {
        return chuJin;
    }

    public void setChuJin(String chuJin) {
        this.chuJin = chuJin;
    }

    public String getQuanLiJinShouZhi() {
        return quanLiJinShouZhi;
    }

    public void setQuanLiJinShouZhi(String quanLiJinShouZhi) {
        this.quanLiJinShouZhi = quanLiJinShouZhi;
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
}
