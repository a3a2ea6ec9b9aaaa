/*
 * A LitePal row for one CTPCoverRecord, linked to its parent BillOriginalData. coverDate,
 * openPrice, matchPrice, shouShu and every other value are held as strings as given, starting at
 * "". Any arithmetic has to parse them first and must cope with empty text.
 */
package com.evtanix.accountanalysis.dbbean.ctp;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;

import org.litepal.crud.LitePalSupport;

/**
 * 平仓明细
 */
public class CTPCoverRecord extends LitePalSupport {

    // 平仓日期
    private String coverDate = "";
    // 交易所
    private String jiaoYiSuo = "";
    // 品种名称
    private String pinZhongName = "";
    // 合约
    private String contractNo = "";
    // 开仓日期
    private String openDate = "";
    // 买卖
    private String buyOrSell = "";
    // 手数
    private String shouShu = "";
    // 开仓价
    private String openPrice = "";
    // 昨结算
    private String zuoJieSuan = "";
    // 成交价
    private String matchPrice = "";
    // 平仓盈亏
    private String coverYingKui = "";
    // 浮动盈亏
    private String fuDongYingKui = "";
    // 权利金收支
    private String quanLiJinShouZhi = "";

    public String getCoverDate() {
        // Returns "" on a new object where the value was never set.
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
        // openDate and coverDate are independent strings; no ordering between them is enforced.
        this.openDate = openDate;
    }

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public void setBuyOrSell(String buyOrSell) {
        this.buyOrSell = buyOrSell;
    }

    public String getShouShu() {
        return shouShu;
    }

    public void setShouShu(String shouShu) {
        // Stores the text as given. No number check happens, so a non-numeric value is accepted
        // here.
        this.shouShu = shouShu;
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

    public String getMatchPrice() {
        return matchPrice;
    }

    public void setMatchPrice(String matchPrice) {
        this.matchPrice = matchPrice;
    }

    public String getCoverYingKui() {
        return coverYingKui;
    }

    public void setCoverYingKui(String coverYingKui) {
        // Held as text; the sign and format are whatever the caller passes.
        this.coverYingKui = coverYingKui;
    }

    public String getFuDongYingKui() {
        return fuDongYingKui;
    }

    public void setFuDongYingKui(String fuDongYingKui) {
        this.fuDongYingKui = fuDongYingKui;
    }

    public String getQuanLiJinShouZhi() {
        return quanLiJinShouZhi;
    }

    public void setQuanLiJinShouZhi(String quanLiJinShouZhi) {
        this.quanLiJinShouZhi = quanLiJinShouZhi;
    }


    /**
     * Link back to the owning bill. LitePal saves it as the column that
     * BillOriginalData.getCoverRecordList() queries by row id.
     */
    private BillOriginalData billOriginalData;

    public BillOriginalData getBillOriginalData() {
        return billOriginalData;
    }

    public void setBillOriginalData(BillOriginalData billOriginalData) {
        // The link must be set, here or through the parent's list, before saving. Otherwise the
        // record does not show up in that bill's getCoverRecordList().
        this.billOriginalData = billOriginalData;
    }
}
