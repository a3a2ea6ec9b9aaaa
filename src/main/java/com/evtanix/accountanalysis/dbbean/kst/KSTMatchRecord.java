/*
 * Stores one matched-trade line of a funds statement as a LitePal model. Each value is kept as
 * given text, plus two long timestamps, an int luaVersion and a back reference to the parent
 * KSTFundsInfo. The same class holds every fill, with the only distinction being whatever text
 * openOrCover carries, and setters only assign without checking.
 */
package com.evtanix.accountanalysis.dbbean.kst;

import org.litepal.crud.LitePalSupport;

/**
 * 成交明细
 */
public class KSTMatchRecord extends LitePalSupport {
    /**
     * matchDate is free text, so sorting fills by it orders characters, not dates.
     */
    private String matchDate;
    private String jiaoYiSuo;//交易所
    private String pinZhongName;//品种名称
    private String contractNo;//合同号
    private String buyOrSell;//买卖
    private String matchPrice;//成交价
    private String shouShu;//手数
    /**
     * No fixed set of values is enforced for openOrCover, so any text, including empty or null, is
     * accepted and must be interpreted by the reader.
     */
    private String openOrCover;//开平
    /**
     * chengJiaoE is stored, not computed from matchPrice and shouShu, so it can differ from their
     * product if the supplied values do.
     */
    private String chengJiaoE;//成交额
    private String quanLiJin;//权利金
    private String shouXuFei;//手续费
    private String touBao;//投保
    private String yingKui;//盈亏
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * Setting this link does not add the record to the parent's matchRecordList, and adding the
     * record there does not set this field, so callers keep both sides in step.
     */
    private KSTFundsInfo kstFundsInfo;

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
        this.buyOrSell = buyOrSell;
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

    public String getQuanLiJin() {
        return quanLiJin;
    }

    public void setQuanLiJin(String quanLiJin) {
        this.quanLiJin = quanLiJin;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getTouBao() {
        return touBao;
    }

    public void setTouBao(String touBao) {
        this.touBao = touBao;
    }

    public String getYingKui() {
        return yingKui;
    }

    public void setYingKui(String yingKui) {
        this.yingKui = yingKui;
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
    public KSTFundsInfo getKstFundsInfo() {
        return kstFundsInfo;
    }

    /**
     * Assigns this side only and returns nothing.
     */
    public void setKstFundsInfo(KSTFundsInfo kstFundsInfo) {
        this.kstFundsInfo = kstFundsInfo;
    }
}
