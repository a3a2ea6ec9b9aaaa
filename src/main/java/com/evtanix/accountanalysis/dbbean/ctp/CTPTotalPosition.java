/*
 * Stores one aggregate position line as a LitePal model. Buy and sell quantities and prices sit in
 * separate fields, alongside settlement, profit, margin and option-value figures, all as Strings.
 * Like CTPPositionRecord, it keeps a BillOriginalData reference that links each row to that
 * object. It holds no logic beyond field access.
 */
package com.evtanix.accountanalysis.dbbean.ctp;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;

import org.litepal.crud.LitePalSupport;

/**
 * ctp 总持仓
 */
public class CTPTotalPosition extends LitePalSupport {

    /**
     * All String fields default to "", so an unset value reads as "" and never as null unless a
     * caller passes null to a setter.
     */
    private String pinZhongName = "";
    private String contractNo = "";
    /**
     * Buy and sell sides are kept in parallel pairs (buyLiang with buyJunJia, sellLiang with
     * sellJunJia), and no combined figure is stored. For example, a caller comparing buyLiang "5"
     * with sellLiang "3" must parse both before getting 2.
     */
    private String buyLiang = "";
    private String buyJunJia = "";
    private String sellLiang = "";
    private String sellJunJia = "";
    /**
     * zuoJieSuan and jinJieSuan are two independent strings. Nothing here keeps them consistent
     * with each other or with the profit fields that follow.
     */
    private String zuoJieSuan = "";
    private String jinJieSuan = "";
    private String chiCangDingShiYingKui = "";
    private String fuDongYingKui = "";
    private String baoZhengJinZhanYong = "";
    private String touBao = "";
    /**
     * The option value is kept per side rather than as one total, so code that needs a single
     * value must choose between the two fields or combine them itself.
     */
    private String duoTouQiQuanShiZhi = "";
    private String kongTouQiQuanShiZhi = "";
    /**
     * LitePal stores this field as an association. It stays null until set, so getBillOriginalData
     * can return null while every String getter still returns "".
     */
    private BillOriginalData billOriginalData;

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

    public String getChiCangDingShiYingKui() {
        return chiCangDingShiYingKui;
    }

    public void setChiCangDingShiYingKui(String chiCangDingShiYingKui) {
        this.chiCangDingShiYingKui = chiCangDingShiYingKui;
    }

    public String getFuDongYingKui() {
        return fuDongYingKui;
    }

    public void setFuDongYingKui(String fuDongYingKui) {
        this.fuDongYingKui = fuDongYingKui;
    }

    public String getBaoZhengJinZhanYong() {
        return baoZhengJinZhanYong;
    }

    public void setBaoZhengJinZhanYong(String baoZhengJinZhanYong) {
        this.baoZhengJinZhanYong = baoZhengJinZhanYong;
    }

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
    }

    public String getDuoTouQiQuanShiZhi() {
        return duoTouQiQuanShiZhi;
    }

    public void setDuoTouQiQuanShiZhi(String duoTouQiQuanShiZhi) {
        this.duoTouQiQuanShiZhi = duoTouQiQuanShiZhi;
    }

    public String getKongTouQiQuanShiZhi() {
        return kongTouQiQuanShiZhi;
    }

    public void setKongTouQiQuanShiZhi(String kongTouQiQuanShiZhi) {
        this.kongTouQiQuanShiZhi = kongTouQiQuanShiZhi;
    }

    public BillOriginalData getBillOriginalData() {
        return billOriginalData;
    }

    /**
     * Set this before saving. A link assigned after the row is saved is only stored by a later
     * save or update.
     */
    public void setBillOriginalData(BillOriginalData billOriginalData) {
        this.billOriginalData = billOriginalData;
    }
}
