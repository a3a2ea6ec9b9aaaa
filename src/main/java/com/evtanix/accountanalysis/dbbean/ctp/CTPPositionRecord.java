/*
 * Holds one row of position data as a LitePal model. Every value is kept as a String, including
 * quantities, prices and profit figures. The row is tied to a BillOriginalData object through a
 * reference field. Callers fill it through the setters and persist or query it through the methods
 * LitePalSupport provides. Nothing here parses, validates or computes a value.
 */
package com.evtanix.accountanalysis.dbbean.ctp;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;

import org.litepal.crud.LitePalSupport;

/**
 * Extending LitePalSupport makes each non-static field a stored column, so renaming or retyping a
 * field changes the stored data layout.
 */
public class CTPPositionRecord extends LitePalSupport {

    /**
     * Every String field starts as "" rather than null, so a getter returns "" for a value never
     * set. A caller that passes null to a setter brings null back.
     */
    private String jiaoYiSuo = "";
    private String pinZhongName = "";
    private String contractNo = "";
    private String openDate = "";
    private String touBao = "";
    private String buyOrSell = "";
    /**
     * chiCangLiang, openPrice and the profit fields are text, so any arithmetic needs the caller
     * to parse them. An empty value fails to parse as a number and has to be handled first.
     */
    private String chiCangLiang = "";
    private String openPrice = "";
    private String zuoJieSuan = "";
    private String jieSuanJia = "";
    private String fuDongYingKui = "";
    private String dingShiYingKui = "";
    private String baoZhengJin = "";
    private String qiQuanShiZhi = "";
    /**
     * A field typed as another model is stored by LitePal as an association, not as a column. It
     * stays null until set and has no "" default like the strings.
     */
    private BillOriginalData billOriginalData;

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

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
    }

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public void setBuyOrSell(String buyOrSell) {
        this.buyOrSell = buyOrSell;
    }

    public String getChiCangLiang() {
        return chiCangLiang;
    }

    public void setChiCangLiang(String chiCangLiang) {
        this.chiCangLiang = chiCangLiang;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public String getZuoJieSuan() {
        return zuoJieSuan;
    }

    public void setZuoJieSuan(String zuoJieSuan) {
        this.zuoJieSuan = zuoJieSuan;
    }

    public String getJieSuanJia() {
        return jieSuanJia;
    }

    public void setJieSuanJia(String jieSuanJia) {
        this.jieSuanJia = jieSuanJia;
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

    public BillOriginalData getBillOriginalData() {
        return billOriginalData;
    }

    /**
     * The association is written when the record is saved, so setting it after a save takes effect
     * only on the next save or update.
     */
    public void setBillOriginalData(BillOriginalData billOriginalData) {
        this.billOriginalData = billOriginalData;
    }
}
