/*
 * Represents one stored funds summary of a UFX account as a LitePal model, and sits between an
 * AccountInfo and four kinds of child records: match, cover, position detail and position profit.
 * Every value field from date to dongJieZiJin is a String, so amounts and fengXianLv need a parse
 * and a null check before any arithmetic. Each child list starts as an empty ArrayList and is
 * handed out by reference, so callers fill it in place and LitePal writes the links when the
 * records are saved. Timestamps and luaVersion are primitives that read 0 when unset.
 */
package com.evtanix.accountanalysis.dbbean.ufx;

import com.evtanix.accountanalysis.dbbean.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * Table and column names come from the class and field names, so renaming a field or a list here
 * changes what LitePal maps it to.
 */
public class UFXFundsInfo extends LitePalSupport {
    /**
     * Text, not a date type: queries that order or filter by it compare strings.
     */
    private String date;
    private String accountNo;
    private String accountName;
    private String currency;
    private String qiChuQuanYi;

    private String chiCangBaoZhengJin;
    private String qiJianRuJin;
    private String coverYingKui;
    private String dangRiZhiYaJin;
    private String qiJianChuJin;
    private String keYongZiJin;
    private String qiJianChuRuJinHeJi;
    private String qiJianShouXuFei;
    private String zhuiJiaBaoZhengJin;
    private String dingShiChiCangYingKui;
    private String jiaoYiSuoKeYong;
    private String shangRiZhiYaJin;
    private String zhiYaBianDongJinE;
    private String qiMoHuoBiZhiYaJinE;
    private String fuDongJiaoGeYingKui;
    private String fuDongChiCangYingKui;
    /**
     * Stored as text like the amounts around it; a check against a limit has to parse it and
     * handle null first.
     */
    private String fengXianLv;
    private String dingShiYingKuiHeJi;
    private String fuDongYingKuiHeJi;
    private String jiaoGeShouXuFei;
    private String quanLiJinShouZhi;
    /**
     * The capital H is part of the field name, so getQiQuanZHiXingYingKui and the mapped column
     * carry it too; correcting the spelling changes the column.
     */
    private String qiQuanZHiXingYingKui;
    private String keHuShiZhiQuanYi;
    private String qiQuanChiCangShiZhi;
    private String biZhiYaBianDong;
    private String ziJinQuanYi;
    private String chuRuJinYuE;
    private String jiaoGeDaiKuan;
    private String qiChuHuoBiZhiYaJinE;
    private String jieDongZiJin;
    private String dongJieZiJin;
    /**
     * As on the child records, LitePal's update ignores these when they hold 0, the Java default,
     * so clearing a stored value needs setToDefault with the column name.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;

    /**
     * Link to the owning account. LitePal keeps it as a key into the AccountInfo table, and a
     * plain find returns it null unless eager loading is asked for.
     */
    private AccountInfo accountInfo;

    /**
     * The four lists are created empty with the object, so getMatchRecordList().add works with no
     * setter call first. A record loaded without eager loading shows empty lists rather than null.
     * coverRecordList pairs with the ufxFundsInfo field on UFXCoverRecord, which gives LitePal a
     * one-to-many link with the foreign key on the cover record table.
     */
    private List<UFXMatchRecord> matchRecordList = new ArrayList<>();
    private List<UFXCoverRecord> coverRecordList = new ArrayList<>();
    private List<UFXPositionDetail> positionRecordList = new ArrayList<>();
    private List<UFXPositionProfit> positionProfitList = new ArrayList<>();

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getQiChuQuanYi() {
        return qiChuQuanYi;
    }

    public void setQiChuQuanYi(String qiChuQuanYi) {
        this.qiChuQuanYi = qiChuQuanYi;
    }

    public String getChiCangBaoZhengJin() {
        return chiCangBaoZhengJin;
    }

    public void setChiCangBaoZhengJin(String chiCangBaoZhengJin) {
        this.chiCangBaoZhengJin = chiCangBaoZhengJin;
    }

    public String getQiJianRuJin() {
        return qiJianRuJin;
    }

    public void setQiJianRuJin(String qiJianRuJin) {
        this.qiJianRuJin = qiJianRuJin;
    }

    public String getDangRiZhiYaJin() {
        return dangRiZhiYaJin;
    }

    public void setDangRiZhiYaJin(String dangRiZhiYaJin) {
        this.dangRiZhiYaJin = dangRiZhiYaJin;
    }

    public String getQiJianChuJin() {
        return qiJianChuJin;
    }

    public void setQiJianChuJin(String qiJianChuJin) {
        this.qiJianChuJin = qiJianChuJin;
    }

    public String getKeYongZiJin() {
        return keYongZiJin;
    }

    public void setKeYongZiJin(String keYongZiJin) {
        this.keYongZiJin = keYongZiJin;
    }

    public String getQiJianChuRuJinHeJi() {
        return qiJianChuRuJinHeJi;
    }

    public void setQiJianChuRuJinHeJi(String qiJianChuRuJinHeJi) {
        this.qiJianChuRuJinHeJi = qiJianChuRuJinHeJi;
    }

    public String getQiJianShouXuFei() {
        return qiJianShouXuFei;
    }

    public void setQiJianShouXuFei(String qiJianShouXuFei) {
        this.qiJianShouXuFei = qiJianShouXuFei;
    }

    public String getCoverYingKui() {
        return coverYingKui;
    }

    public void setCoverYingKui(String coverYingKui) {
        this.coverYingKui = coverYingKui;
    }

    public String getZhuiJiaBaoZhengJin() {
        return zhuiJiaBaoZhengJin;
    }

    public void setZhuiJiaBaoZhengJin(String zhuiJiaBaoZhengJin) {
        this.zhuiJiaBaoZhengJin = zhuiJiaBaoZhengJin;
    }

    public String getDingShiChiCangYingKui() {
        return dingShiChiCangYingKui;
    }

    public void setDingShiChiCangYingKui(String dingShiChiCangYingKui) {
        this.dingShiChiCangYingKui = dingShiChiCangYingKui;
    }

    public String getJiaoYiSuoKeYong() {
        return jiaoYiSuoKeYong;
    }

    public void setJiaoYiSuoKeYong(String jiaoYiSuoKeYong) {
        this.jiaoYiSuoKeYong = jiaoYiSuoKeYong;
    }

    public String getFuDongChiCangYingKui() {
        return fuDongChiCangYingKui;
    }

    public void setFuDongChiCangYingKui(String fuDongChiCangYingKui) {
        this.fuDongChiCangYingKui = fuDongChiCangYingKui;
    }

    public String getShangRiZhiYaJin() {
        return shangRiZhiYaJin;
    }

    public void setShangRiZhiYaJin(String shangRiZhiYaJin) {
        this.shangRiZhiYaJin = shangRiZhiYaJin;
    }

    public String getZhiYaBianDongJinE() {
        return zhiYaBianDongJinE;
    }

    public void setZhiYaBianDongJinE(String zhiYaBianDongJinE) {
        this.zhiYaBianDongJinE = zhiYaBianDongJinE;
    }

    public String getQiMoHuoBiZhiYaJinE() {
        return qiMoHuoBiZhiYaJinE;
    }

    public void setQiMoHuoBiZhiYaJinE(String qiMoHuoBiZhiYaJinE) {
        this.qiMoHuoBiZhiYaJinE = qiMoHuoBiZhiYaJinE;
    }

    public String getFuDongJiaoGeYingKui() {
        return fuDongJiaoGeYingKui;
    }

    public void setFuDongJiaoGeYingKui(String fuDongJiaoGeYingKui) {
        this.fuDongJiaoGeYingKui = fuDongJiaoGeYingKui;
    }

    public String getFengXianLv() {
        return fengXianLv;
    }

    public void setFengXianLv(String fengXianLv) {
        this.fengXianLv = fengXianLv;
    }

    public String getDingShiYingKuiHeJi() {
        return dingShiYingKuiHeJi;
    }

    public void setDingShiYingKuiHeJi(String dingShiYingKuiHeJi) {
        this.dingShiYingKuiHeJi = dingShiYingKuiHeJi;
    }

    public String getFuDongYingKuiHeJi() {
        return fuDongYingKuiHeJi;
    }

    public void setFuDongYingKuiHeJi(String fuDongYingKuiHeJi) {
        this.fuDongYingKuiHeJi = fuDongYingKuiHeJi;
    }

    public String getJiaoGeShouXuFei() {
        return jiaoGeShouXuFei;
    }

    public void setJiaoGeShouXuFei(String jiaoGeShouXuFei) {
        this.jiaoGeShouXuFei = jiaoGeShouXuFei;
    }

    public String getQuanLiJinShouZhi() {
        return quanLiJinShouZhi;
    }

    public void setQuanLiJinShouZhi(String quanLiJinShouZhi) {
        this.quanLiJinShouZhi = quanLiJinShouZhi;
    }

    public String getQiQuanZHiXingYingKui() {
        return qiQuanZHiXingYingKui;
    }

    public void setQiQuanZHiXingYingKui(String qiQuanZHiXingYingKui) {
        this.qiQuanZHiXingYingKui = qiQuanZHiXingYingKui;
    }

    public String getKeHuShiZhiQuanYi() {
        return keHuShiZhiQuanYi;
    }

    public void setKeHuShiZhiQuanYi(String keHuShiZhiQuanYi) {
        this.keHuShiZhiQuanYi = keHuShiZhiQuanYi;
    }

    public String getQiQuanChiCangShiZhi() {
        return qiQuanChiCangShiZhi;
    }

    public void setQiQuanChiCangShiZhi(String qiQuanChiCangShiZhi) {
        this.qiQuanChiCangShiZhi = qiQuanChiCangShiZhi;
    }

    public String getBiZhiYaBianDong() {
        return biZhiYaBianDong;
    }

    public void setBiZhiYaBianDong(String biZhiYaBianDong) {
        this.biZhiYaBianDong = biZhiYaBianDong;
    }

    public String getZiJinQuanYi() {
        return ziJinQuanYi;
    }

    public void setZiJinQuanYi(String ziJinQuanYi) {
        this.ziJinQuanYi = ziJinQuanYi;
    }

    public String getChuRuJinYuE() {
        return chuRuJinYuE;
    }

    public void setChuRuJinYuE(String chuRuJinYuE) {
        this.chuRuJinYuE = chuRuJinYuE;
    }

    public String getJiaoGeDaiKuan() {
        return jiaoGeDaiKuan;
    }

    public void setJiaoGeDaiKuan(String jiaoGeDaiKuan) {
        this.jiaoGeDaiKuan = jiaoGeDaiKuan;
    }

    public String getQiChuHuoBiZhiYaJinE() {
        return qiChuHuoBiZhiYaJinE;
    }

    public void setQiChuHuoBiZhiYaJinE(String qiChuHuoBiZhiYaJinE) {
        this.qiChuHuoBiZhiYaJinE = qiChuHuoBiZhiYaJinE;
    }

    public String getJieDongZiJin() {
        return jieDongZiJin;
    }

    public void setJieDongZiJin(String jieDongZiJin) {
        this.jieDongZiJin = jieDongZiJin;
    }

    public String getDongJieZiJin() {
        return dongJieZiJin;
    }

    public void setDongJieZiJin(String dongJieZiJin) {
        this.dongJieZiJin = dongJieZiJin;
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

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * record's state at once; the database sees the change only through a later save.
     */
    public List<UFXMatchRecord> getMatchRecordList() {
        return matchRecordList;
    }

    /**
     * Replaces the list reference outright. Passing null makes getMatchRecordList return null, so
     * code that adds to the returned list must then check for it; the same holds for the other
     * three setters.
     */
    public void setMatchRecordList(List<UFXMatchRecord> matchRecordList) {
        this.matchRecordList = matchRecordList;
    }

    public List<UFXCoverRecord> getCoverRecordList() {
        return coverRecordList;
    }

    public void setCoverRecordList(List<UFXCoverRecord> coverRecordList) {
        this.coverRecordList = coverRecordList;
    }

    /**
     * Holds UFXPositionDetail items under the name positionRecordList; LitePal reads the
     * association from the element type, so the field name does not need to match the class.
     */
    public List<UFXPositionDetail> getPositionRecordList() {
        return positionRecordList;
    }

    public void setPositionRecordList(List<UFXPositionDetail> positionRecordList) {
        this.positionRecordList = positionRecordList;
    }

    public List<UFXPositionProfit> getPositionProfitList() {
        return positionProfitList;
    }

    /**
     * Keeps the caller's list object, not a copy, so later edits the caller makes to that list
     * show up in this record too.
     */
    public void setPositionProfitList(List<UFXPositionProfit> positionProfitList) {
        this.positionProfitList = positionProfitList;
    }
}
