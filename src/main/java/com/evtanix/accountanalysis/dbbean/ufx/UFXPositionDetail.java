/*
 * Holds one open-position line as a LitePal model. Because it extends LitePalSupport, an instance
 * maps to a table row whose columns are its private fields, and it can be saved or deleted through
 * the inherited methods. Quantities, average prices, settlement prices, profit figures and margin
 * are all strings, so callers parse them before any arithmetic. Besides matchNo it carries tradeNo
 * as a separate field; the two are set independently and nothing here ties their values together.
 * The accessors only copy values in and out, with no validation, so null or empty strings pass
 * straight through.
 */
package com.evtanix.accountanalysis.dbbean.ufx;

import org.litepal.crud.LitePalSupport;

/**
 * 持仓明细
 */

public class UFXPositionDetail extends LitePalSupport {

    private String matchNo;//成交编号
    private String jiaoYiSuo;//交易所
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
    //浮动盈亏
    private String fuDongYingKui;
    //定时盈亏
    private String dingShiYingKui;
    //投保
    private String touBao;
    //成交序号
    private String tradeNo;
    //保证金
    private String baoZhengJin;
    //期权浮动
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

    public String getMatchNo() {
        return matchNo;
    }

    public void setMatchNo(String matchNo) {
        this.matchNo = matchNo;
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

    /**
     * The buy and sell sides are held in four separate strings, and nothing keeps a quantity
     * consistent with its average price. A net figure such as buy "3" minus sell "1" giving 2 has
     * to be worked out by the caller after parsing.
     */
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
     * Two profit fields sit side by side here, while UFXPositionProfit keeps a single yingKui, so
     * copying between the classes needs an explicit choice of which value to carry over.
     */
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

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getBaoZhengJin() {
        return baoZhengJin;
    }

    public void setBaoZhengJin(String baoZhengJin) {
        this.baoZhengJin = baoZhengJin;
    }

    public String getQiQuanFuDongYingKui() {
        return qiQuanFuDongYingKui;
    }

    public void setQiQuanFuDongYingKui(String qiQuanFuDongYingKui) {
        this.qiQuanFuDongYingKui = qiQuanFuDongYingKui;
    }

    /**
     * date is plain text with no format check, so a date filter matches only the exact string a
     * writer stored.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Both timestamps default to 0 and are not filled in by this class, so set them before saving
     * if they are needed.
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
     * A null value leaves the row without a funds record attached.
     */
    public UFXFundsInfo getUfxFundsInfo() {
        return ufxFundsInfo;
    }

    public void setUfxFundsInfo(UFXFundsInfo ufxFundsInfo) {
        this.ufxFundsInfo = ufxFundsInfo;
    }
}
