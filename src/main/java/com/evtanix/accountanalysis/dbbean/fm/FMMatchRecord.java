/*
 * Stores one matched trade line under an FMFundsInfo row as a LitePal row, with price, quantity,
 * fee and profit fields kept as text. The fmFundsInfo field and FMFundsInfo.matchRecordList form
 * the two ends of a one-to-many link. Setting this field and adding the object to that list are
 * separate steps that nothing here keeps in sync.
 */
package com.evtanix.accountanalysis.dbbean.fm;

import org.litepal.crud.LitePalSupport;

/**
 * No constructor is declared, so LitePal creates instances through the implicit no-argument one
 * when reading rows.
 */
public class FMMatchRecord extends LitePalSupport {
    /**
     * matchDate is text, so ordering by it is lexical and relies on every value sharing one
     * format.
     */
    private String matchDate;           //成交日期
    private String jiaoYiSuo;           //交易所
    private String pinZhongName;        //品种名称
    private String contractNo;          //合约
    /**
     * No uniqueness is enforced on matchNo, so saving the same trade twice produces two rows
     * unless the caller checks first.
     */
    private String matchNo;             //成交号
    private String buyOrSell;           //买卖
    private String touBao;              //投保
    /**
     * matchPrice, shouShu and chengJiaoE are independent strings. Multiplying shouShu "10" by
     * matchPrice "3500" needs both parsed first, and the product is never checked against
     * chengJiaoE.
     */
    private String matchPrice;          //成交价
    private String shouShu;             //手数
    private String openOrCover;         //开平
    private String chengJiaoE;          //成交额
    /**
     * shouXuFei and pingJinShouXuFei are kept as separate columns and are not summed anywhere in
     * this class.
     */
    private String shouXuFei;           //手续费
    private String pingJinShouXuFei;    //平今手续费
    private String pingCangYingKui;     //平仓盈亏
    private String quanLiJin;           //权利金
    /**
     * Both timestamps default to 0 and must be set by the caller. An update() call skips them
     * while they stay at 0.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * Mapped by LitePal as the many side of the link, stored as a foreign-key column in this
     * table. It is null until set.
     */
    private FMFundsInfo fmFundsInfo;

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

    public String getMatchNo() {
        return matchNo;
    }

    public void setMatchNo(String matchNo) {
        this.matchNo = matchNo;
    }

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public void setBuyOrSell(String buyOrSell) {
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

    public void setMatchPrice(String matchPrice) {
        this.matchPrice = matchPrice;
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

    public void setOpenOrCover(String openOrCover) {
        this.openOrCover = openOrCover;
    }

    public String getChengJiaoE() {
        return chengJiaoE;
    }

    public void setChengJiaoE(String chengJiaoE) {
        this.chengJiaoE = chengJiaoE;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getPingJinShouXuFei() {
        return pingJinShouXuFei;
    }

    public void setPingJinShouXuFei(String pingJinShouXuFei) {
        this.pingJinShouXuFei = pingJinShouXuFei;
    }

    public String getPingCangYingKui() {
        return pingCangYingKui;
    }

    public void setPingCangYingKui(String pingCangYingKui) {
        this.pingCangYingKui = pingCangYingKui;
    }

    public String getQuanLiJin() {
        return quanLiJin;
    }

    public void setQuanLiJin(String quanLiJin) {
        this.quanLiJin = quanLiJin;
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

    public FMFundsInfo getFmFundsInfo() {
        return fmFundsInfo;
    }

    /**
     * Sets only the back-reference. It does not add this record to the parent's matchRecordList.
     */
    public void setFmFundsInfo(FMFundsInfo fmFundsInfo) {
        this.fmFundsInfo = fmFundsInfo;
    }
}
