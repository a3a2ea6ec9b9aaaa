/*
 * A LitePal row for one CTPMatchRecord, linked to its parent BillOriginalData through
 * billOriginalData. All fields, from matchDate and matchPrice to matchNo and matchType, are kept
 * as strings exactly as set, starting at "", with no parsing or validation.
 * BillOriginalData.getMatchRecordList() finds these rows by the bill's row id, so a record appears
 * there only after it is saved with that link set.
 */
package com.evtanix.accountanalysis.dbbean.ctp;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;

import org.litepal.crud.LitePalSupport;

/*
* 成交记录
* */
public class CTPMatchRecord extends LitePalSupport {

    // 成交日期
    private String matchDate = "";
    // 交易所
    private String jiaoYiSuo = "";
    // 品种名称
    private String pinZhongName = "";
    // 合约号
    private String contractNo = "";
    // 买卖
    private String buyOrSell = "";
    // 投保
    private String touBao = "";
    // 成交价
    private String matchPrice = "";
    // 手数
    private String shouShu = "";
    // 成交额
    private String chengJiaoE = "";
    // 开平
    private String openOrCover = "";
    // 手续费
    private String shouXuFei = "";
    // 平仓盈亏
    private String coverYingKui = "";
    // 权利金收支
    private String quanLiJinShouZhi = "";
    // 成交号
    private String matchNo = "";
    // 成交类型
    private String matchType = "";

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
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

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public void setBuyOrSell(String buyOrSell) {
        // Any string is accepted. Callers comparing it must allow for "" when it was never set.
        this.buyOrSell = buyOrSell;
    }

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
    }

    public String getMatchPrice() {
        return matchPrice;
    }

    /**
     * Text only. chengJiaoE is stored separately and is not recomputed from matchPrice and
     * shouShu.
     */
    public void setMatchPrice(String matchPrice) {
        this.matchPrice = matchPrice;
    }

    public String getShouShu() {
        return shouShu;
    }

    public void setShouShu(String shouShu) {
        this.shouShu = shouShu;
    }

    public String getChengJiaoE() {
        return chengJiaoE;
    }

    public void setChengJiaoE(String chengJiaoE) {
        this.chengJiaoE = chengJiaoE;
    }

    public String getOpenOrCover() {
        return openOrCover;
    }

    public void setOpenOrCover(String openOrCover) {
        // Stored as given, with no set of allowed values enforced. Code that branches on it must
        // handle unexpected text, including "".
        this.openOrCover = openOrCover;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getCoverYingKui() {
        return coverYingKui;
    }

    public void setCoverYingKui(String coverYingKui) {
        this.coverYingKui = coverYingKui;
    }

    public String getQuanLiJinShouZhi() {
        return quanLiJinShouZhi;
    }

    public void setQuanLiJinShouZhi(String quanLiJinShouZhi) {
        this.quanLiJinShouZhi = quanLiJinShouZhi;
    }

    public String getMatchNo() {
        return matchNo;
    }

    public void setMatchNo(String matchNo) {
        // Nothing here makes matchNo unique, so saving two records with the same matchNo creates
        // two rows.
        this.matchNo = matchNo;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    /**
     * Link to the owning bill. LitePal keeps it as the billOriginalData_id column that
     * BillOriginalData filters on.
     */
    private BillOriginalData billOriginalData;

    public BillOriginalData getBillOriginalData() {
        return billOriginalData;
    }

    /**
     * Set this before saving, or link through the parent's list, for the record to be returned by
     * getMatchRecordList().
     */
    public void setBillOriginalData(BillOriginalData billOriginalData) {
        this.billOriginalData = billOriginalData;
    }
}
