/*
 * Holds one position profit line as a LitePal model, where extending LitePalSupport maps each
 * private field to a column and gives the instance its save and delete calls. Its fields overlap
 * UFXPositionDetail, but it has no jiaoYiSuo or tradeNo and keeps one profit string in place of
 * two. All money and quantity values are strings that are set and returned unchanged, so a value
 * such as "-120.00" stays text until a caller parses it.
 */
package com.evtanix.accountanalysis.dbbean.ufx;

import org.litepal.crud.LitePalSupport;

/**
 * 持仓盈亏
 */

public class UFXPositionProfit extends LitePalSupport {
    //成交编号
    private String matchNo;
    //合约代码
    private String contractNo;
    //买量
    private String buyLiang;
    //买均价
    private String buyJunJia;
    //卖量
    private String sellLiang;
    //卖均价
    private String sellJunJia;
    //昨结算
    private String zuoJieSuan;
    //今结算
    private String jinJieSuan;
    //盈亏
    private String yingKui;
    //保证金
    private String baoZhengJin;
    //投保
    private String touBao;
    //期权浮动盈亏
    private String qiQuanFuDongYingKui;
    //截止日期
    private String date;
    //创建时间
    private long createTime;
    //更新时间
    private long updateTime;
    //版本号
    private int luaVersion;
    //关联
    private UFXFundsInfo ufxFundsInfo;

    /**
     * The date accessors come first here but behave like the rest: the string is stored as given,
     * with no format check.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMatchNo() {
        return matchNo;
    }

    public void setMatchNo(String matchNo) {
        this.matchNo = matchNo;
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

    /**
     * yingKui is the single profit figure of this class and is held as text, so summing rows means
     * parsing each one; for example, "50" plus "-20" gives 30.
     */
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

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
    }

    public String getQiQuanFuDongYingKui() {
        return qiQuanFuDongYingKui;
    }

    public void setQiQuanFuDongYingKui(String qiQuanFuDongYingKui) {
        this.qiQuanFuDongYingKui = qiQuanFuDongYingKui;
    }


    /**
     * createTime and updateTime stay 0 unless a caller sets them.
     */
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
     * The funds reference may be null, and setting it changes only this object until the row is
     * saved.
     */
    public UFXFundsInfo getUfxFundsInfo() {
        return ufxFundsInfo;
    }

    public void setUfxFundsInfo(UFXFundsInfo ufxFundsInfo) {
        this.ufxFundsInfo = ufxFundsInfo;
    }
}
