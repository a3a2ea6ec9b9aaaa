/*
 * Holds one open-position entry as a LitePal model: contract, direction, date, lots, current and
 * previous settlement prices, open price, profit figures, margin and option value. Every figure is
 * a String stored as given, and nothing here derives the profit values from the prices, so they
 * agree only if the caller filled them consistently. Each position can link back to one
 * DDFundsInfo, whose positionRecordList forms the other side of that link.
 */
package com.evtanix.accountanalysis.dbbean.vertex;

import org.litepal.crud.LitePalSupport;

/**
 * Extending LitePalSupport makes each instance persistable as a row, with columns mapped from the
 * fields by name and type.
 */
public class DDPositionRecord extends LitePalSupport {
    /**
     * 合同号
     */
    private String contractNo;
    /**
     * 买/卖
     */
    private String buyOrSell;
    /**
     * 日期
     */
    private String date;
    /**
     * 手数
     */
    private String shouShu;
    /**
     * 结算价
     */
    private String jieSuanJia;
    /**
     * 前结算
     */
    private String qianJieSuan;
    /**
     * 开仓价
     */
    private String openPrice;
    /**
     * 定时盈亏
     */
    private String dingShiYingKui;
    /**
     * 浮动盈亏
     */
    private String fuDongYingKui;
    /**
     * 保证金
     */
    private String baoZhengJin;
    /**
     * 期权市值
     */
    private String qiQuanShiZhi;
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
     * Paired with the List of this class in DDFundsInfo, LitePal treats this field as the many
     * side of a one-to-many link. It keeps the link as a foreign key column in this table.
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShouShu() {
        return shouShu;
    }

    public void setShouShu(String shouShu) {
        this.shouShu = shouShu;
    }

    public String getJieSuanJia() {
        return jieSuanJia;
    }

    /**
     * The settlement price and the previous settlement price are separate text columns, and
     * neither setter checks or converts the value.
     */
    public void setJieSuanJia(String jieSuanJia) {
        this.jieSuanJia = jieSuanJia;
    }

    public String getQianJieSuan() {
        return qianJieSuan;
    }

    public void setQianJieSuan(String qianJieSuan) {
        this.qianJieSuan = qianJieSuan;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public String getDingShiYingKui() {
        return dingShiYingKui;
    }

    public void setDingShiYingKui(String dingShiYingKui) {
        this.dingShiYingKui = dingShiYingKui;
    }

    public String getFuDongYingKui() {
        return fuDongYingKui;
    }

    public void setFuDongYingKui(String fuDongYingKui) {
        this.fuDongYingKui = fuDongYingKui;
    }

    public String getBaoZhengJin() {
        return baoZhengJin;
    }

    public void setBaoZhengJin(String baoZhengJin) {
        this.baoZhengJin = baoZhengJin;
    }

    public String getQiQuanShiZhi() {
        return qiQuanShiZhi;
    }

    public void setQiQuanShiZhi(String qiQuanShiZhi) {
        this.qiQuanShiZhi = qiQuanShiZhi;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Callers must set createTime and updateTime themselves, or both stay 0.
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
     * An update through LitePal ignores a luaVersion left at 0 unless the field is reset with
     * setToDefault.
     */
    public void setLuaVersion(int luaVersion) {
        this.luaVersion = luaVersion;
    }

    public DDFundsInfo getDdFundsInfo() {
        return ddFundsInfo;
    }

    /**
     * The position is attached to a funds statement only when this is set before saving. A null
     * value saves the row with no owner.
     */
    public void setDdFundsInfo(DDFundsInfo ddFundsInfo) {
        this.ddFundsInfo = ddFundsInfo;
    }
}
