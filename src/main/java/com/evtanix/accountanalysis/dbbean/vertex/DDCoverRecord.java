/*
 * Holds one closed-position entry as a LitePal model, so each instance can be saved as a table row
 * whose columns follow its fields. Every price, quantity and profit value is kept as a String, so
 * any arithmetic on them has to parse the text first and deal with empty or non-numeric values
 * itself. Each record can point back to one DDFundsInfo, whose coverRecordList holds these records
 * from the other side of that link.
 */
package com.evtanix.accountanalysis.dbbean.vertex;

import org.litepal.crud.LitePalSupport;

/**
 * Extending LitePalSupport gives the class LitePal's save, update and delete calls, and LitePal
 * maps the plain fields to columns by name and type.
 */
public class DDCoverRecord extends LitePalSupport {
    /**
     * 合同号
     */
    private String contractNo;
    /**
     * 买/卖
     */
    private String buyOrSell;
    /**
     * 平仓日期
     */
    private String coverDate;
    /**
     * 手数
     */
    private String shouShu;
    /**
     * 平仓价
     */
    private String coverPrice;
    /**
     * 前结算价
     */
    private String qianJieSuanJia;
    /**
     * 定时盈亏
     */
    private String dingShiYingKui;
    /**
     * 开仓日期
     */
    private String openDate;
    /**
     * 开仓价
     */
    private String openPrice;
    /**
     * 浮动盈亏
     */
    private String fuDongYingKui;
    /**
     * 作回率
     */
    private String zuoHuiLv;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * 版本
     */
    private int luaVersion;

    /**
     * Because DDFundsInfo declares a List of this class, LitePal treats this reference as the many
     * side of a one-to-many link. It stores the link as a foreign key column in this record's
     * table, not as copies of the funds fields.
     */
    private DDFundsInfo ddFundsInfo;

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

    public String getCoverDate() {
        return coverDate;
    }

    public void setCoverDate(String coverDate) {
        this.coverDate = coverDate;
    }

    public String getShouShu() {
        return shouShu;
    }

    public void setShouShu(String shouShu) {
        this.shouShu = shouShu;
    }

    public String getCoverPrice() {
        return coverPrice;
    }

    public void setCoverPrice(String coverPrice) {
        this.coverPrice = coverPrice;
    }

    public String getQianJieSuanJia() {
        return qianJieSuanJia;
    }

    public void setQianJieSuanJia(String qianJieSuanJia) {
        this.qianJieSuanJia = qianJieSuanJia;
    }

    public String getDingShiYingKui() {
        return dingShiYingKui;
    }

    public void setDingShiYingKui(String dingShiYingKui) {
        this.dingShiYingKui = dingShiYingKui;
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

    public String getFuDongYingKui() {
        return fuDongYingKui;
    }

    public void setFuDongYingKui(String fuDongYingKui) {
        this.fuDongYingKui = fuDongYingKui;
    }

    public String getZuoHuiLv() {
        return zuoHuiLv;
    }

    public void setZuoHuiLv(String zuoHuiLv) {
        this.zuoHuiLv = zuoHuiLv;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Nothing in this class fills createTime or updateTime, so a record saved without these
     * setters keeps 0 in both.
     */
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

    /**
     * When LitePal runs an update, it skips fields still at their Java default, such as a
     * luaVersion of 0, unless they are named in setToDefault. Writing 0 over a stored value
     * therefore needs that call.
     */
    public void setLuaVersion(int luaVersion) {
        this.luaVersion = luaVersion;
    }

    public DDFundsInfo getDdFundsInfo() {
        return ddFundsInfo;
    }

    public void setDdFundsInfo(DDFundsInfo ddFundsInfo) {
        this.ddFundsInfo = ddFundsInfo;
    }
}
