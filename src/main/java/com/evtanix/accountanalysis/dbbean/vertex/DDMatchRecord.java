/*
 * Holds one trade fill as a LitePal model: contract, direction, date, lots, whether it opened or
 * closed a position, price, turnover, fees, premium and exchange. All trade values are Strings
 * taken as given, so callers must parse them before doing any arithmetic. Each fill can link to
 * one DDFundsInfo, which lists it in matchRecordList, giving a one-to-many link that LitePal
 * stores as a foreign key here.
 */
package com.evtanix.accountanalysis.dbbean.vertex;

import org.litepal.crud.LitePalSupport;

/**
 * 成交数据表
 */
public class DDMatchRecord extends LitePalSupport {
    /**
     * 合同号
     */
    private String contractNo;
    /**
     * 买/卖
     */
    private String buyOrSell;
    /**
     * 成交日期
     */
    private String matchDate;
    /**
     * 手数
     */
    private String shouShu;
    /**
     * 开/平仓
     */
    private String openOrCover;
    /**
     * 成交价格
     */
    private String matchPrice;
    /**
     * 成交额
     */
    private String chengJiaoE;
    /**
     * 交易费
     */
    private String jiaoYiFei;
    /**
     * 权利金
     */
    private String quanLiJin;
    /**
     * 交易所
     */
    private String jiaoYiSuo;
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
     * LitePal reads this reference, together with the List in DDFundsInfo, as a many-to-one link.
     * The field becomes a foreign key column in this table rather than embedded data.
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

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    public String getShouShu() {
        return shouShu;
    }

    public void setShouShu(String shouShu) {
        this.shouShu = shouShu;
    }

    public String getOpenOrCover() {
        return openOrCover;
    }

    /**
     * No check limits openOrCover to particular values, so whatever text is passed is saved as is.
     */
    public void setOpenOrCover(String openOrCover) {
        this.openOrCover = openOrCover;
    }

    public String getMatchPrice() {
        return matchPrice;
    }

    public void setMatchPrice(String matchPrice) {
        this.matchPrice = matchPrice;
    }

    public String getChengJiaoE() {
        return chengJiaoE;
    }

    public void setChengJiaoE(String chengJiaoE) {
        this.chengJiaoE = chengJiaoE;
    }

    public String getJiaoYiFei() {
        return jiaoYiFei;
    }

    public void setJiaoYiFei(String jiaoYiFei) {
        this.jiaoYiFei = jiaoYiFei;
    }

    public String getQuanLiJin() {
        return quanLiJin;
    }

    public void setQuanLiJin(String quanLiJin) {
        this.quanLiJin = quanLiJin;
    }

    public String getJiaoYiSuo() {
        return jiaoYiSuo;
    }

    public void setJiaoYiSuo(String jiaoYiSuo) {
        this.jiaoYiSuo = jiaoYiSuo;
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
     * createTime and updateTime are never filled automatically, so an unset record saves 0.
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
     * LitePal's update skips a luaVersion still at 0 unless setToDefault is used for that column.
     */
    public void setLuaVersion(int luaVersion) {
        this.luaVersion = luaVersion;
    }

    public DDFundsInfo getDdFundsInfo() {
        return ddFundsInfo;
    }

    /**
     * Setting this before saving is what ties the fill to a funds statement. A null value leaves
     * the foreign key empty.
     */
    public void setDdFundsInfo(DDFundsInfo ddFundsInfo) {
        this.ddFundsInfo = ddFundsInfo;
    }
}
