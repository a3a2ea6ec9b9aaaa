/*
 * Models one account's funds statement as a LitePal record and acts as the parent of four detail
 * tables: matched trades, closed trades, per-lot positions and total positions. Each detail class
 * shown holds a kstFundsInfo field pointing back here, which LitePal pairs with the lists below as
 * one-to-many links, while accountInfo ties the statement upward to an AccountInfo. All money and
 * ratio figures are strings copied in as given. Totals such as equity or risk are stored, not
 * computed, and nothing here checks that the figures agree with each other.
 */
package com.evtanix.accountanalysis.dbbean.kst;

import com.evtanix.accountanalysis.dbbean.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * 资金详情
 */
public class KSTFundsInfo extends LitePalSupport {
    /**
     * Nothing in this class marks accountNo or date as unique or required, so rejecting a second
     * statement for the same account and day is left to callers.
     */
    private String accountNo;//账号
    private String accountName;//账户名称
    private String currency;//货币
    private String date;//日期
    /**
     * The balance and equity figures are independent strings. For example, dangRiJieCun is not
     * worked out here from shangRiJieCun plus chuRuJin, so changing one of them leaves the other
     * two as they were.
     */
    private String shangRiJieCun;//上日结存
    private String dangRiJieCun;//当日结存
    private String keYongZiJin;//可用资金
    private String chuRuJin;//出入金
    private String keHuQuanYi;//客户权益
    /**
     * fengXianDu is stored exactly as given, with or without a percent sign, so code that compares
     * it to a threshold has to parse it first.
     */
    private String fengXianDu;//风险度
    private String shouXuFei;//手续费
    /**
     * zongBaoZhengJinZhanYong is not summed from benBiBaoZhengJinZhanYong and
     * zhiYaBaoZhengJinZhanYong here; each is a separate string set on its own.
     */
    private String zongBaoZhengJinZhanYong;//总保证金占用
    private String zhuiJiaBaoZhengJin;//追加保证金
    private String quanLiJinShouZhi;//权利金收支
    private String benBiBaoZhengJinZhanYong;//本币保证金占用
    private String jiaoGeBaoZhengJin;//交割保证金
    private String coverYingKui;//平仓盈亏
    private String zhiYaBaoZhengJinZhanYong;//质押保证金占用
    private String jiaoGeShouXuFei;//交割手续费
    private String chiCangDingShiYingKui;//持仓定时盈亏
    private String zhiYaJin;//质押金
    private String xingQuanShouXuFei;//行权/执行/放弃手续费
    private String zhiXingYingKui;//执行/放弃盈亏
    private String huoBiZhiYaKeYong;//货币质押可用
    private String huoBiZhiYaDongJie;//货币质押冻结
    private String jinRiHuoBiZhiYa;//今日货币质押
    private String shangRiHuoBiZhiYa;//上日货币质押
    /**
     * keTiZiJin and keYongZiJin have separate setters, and updating one never touches the other.
     */
    private String keTiZiJin;//可提资金
    private String dangRiQiQuanShiZhi;//当日期权市值
    private String zongYingKui;//总盈亏
    private String keHuShiZhiQuanYi;//客户市值权益
    private String xingQuanDongJieJingFuZiJin;//行权冻结净付资金
    private String xingQuanDongJieQiTaFeiYong;//行权冻结其它费用
    /**
     * Both timestamps and luaVersion stay 0 until their setters run, because the class never fills
     * them itself.
     */
    private long createTime;
    private long updateTime;
    private int luaVersion;
    /**
     * Each list starts as an empty ArrayList, so a new statement's getters return an empty list
     * rather than null until a setter replaces the list, possibly with null.
     */
    private List<KSTMatchRecord> matchRecordList = new ArrayList<>();
    private List<KSTCoverRecord> coverRecordList = new ArrayList<>();
    private List<KSTPositionRecord> positionRecordList = new ArrayList<>();
    private List<KSTTotalPosition> totalPositionList = new ArrayList<>();

    /**
     * Upward link to the owning account; unlike the detail lists, it starts as null.
     */
    private AccountInfo accountInfo;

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

    public String getShangRiJieCun() {
        return shangRiJieCun;
    }

    public void setShangRiJieCun(String shangRiJieCun) {
        this.shangRiJieCun = shangRiJieCun;
    }

    public String getDangRiJieCun() {
        return dangRiJieCun;
    }

    public void setDangRiJieCun(String dangRiJieCun) {
        this.dangRiJieCun = dangRiJieCun;
    }

    public String getKeYongZiJin() {
        return keYongZiJin;
    }

    public void setKeYongZiJin(String keYongZiJin) {
        this.keYongZiJin = keYongZiJin;
    }

    public String getChuRuJin() {
        return chuRuJin;
    }

    public void setChuRuJin(String chuRuJin) {
        this.chuRuJin = chuRuJin;
    }

    public String getKeHuQuanYi() {
        return keHuQuanYi;
    }

    public void setKeHuQuanYi(String keHuQuanYi) {
        this.keHuQuanYi = keHuQuanYi;
    }

    public String getFengXianDu() {
        return fengXianDu;
    }

    public void setFengXianDu(String fengXianDu) {
        this.fengXianDu = fengXianDu;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getZongBaoZhengJinZhanYong() {
        return zongBaoZhengJinZhanYong;
    }

    public void setZongBaoZhengJinZhanYong(String zongBaoZhengJinZhanYong) {
        this.zongBaoZhengJinZhanYong = zongBaoZhengJinZhanYong;
    }

    public String getZhuiJiaBaoZhengJin() {
        return zhuiJiaBaoZhengJin;
    }

    public void setZhuiJiaBaoZhengJin(String zhuiJiaBaoZhengJin) {
        this.zhuiJiaBaoZhengJin = zhuiJiaBaoZhengJin;
    }

    public String getQuanLiJinShouZhi() {
        return quanLiJinShouZhi;
    }

    public void setQuanLiJinShouZhi(String quanLiJinShouZhi) {
        this.quanLiJinShouZhi = quanLiJinShouZhi;
    }

    public String getBenBiBaoZhengJinZhanYong() {
        return benBiBaoZhengJinZhanYong;
    }

    public void setBenBiBaoZhengJinZhanYong(String benBiBaoZhengJinZhanYong) {
        this.benBiBaoZhengJinZhanYong = benBiBaoZhengJinZhanYong;
    }

    public String getJiaoGeBaoZhengJin() {
        return jiaoGeBaoZhengJin;
    }

    public void setJiaoGeBaoZhengJin(String jiaoGeBaoZhengJin) {
        this.jiaoGeBaoZhengJin = jiaoGeBaoZhengJin;
    }

    public String getCoverYingKui() {
        return coverYingKui;
    }

    public void setCoverYingKui(String coverYingKui) {
        this.coverYingKui = coverYingKui;
    }

    public String getZhiYaBaoZhengJinZhanYong() {
        return zhiYaBaoZhengJinZhanYong;
    }

    public void setZhiYaBaoZhengJinZhanYong(String zhiYaBaoZhengJinZhanYong) {
        this.zhiYaBaoZhengJinZhanYong = zhiYaBaoZhengJinZhanYong;
    }

    public String getJiaoGeShouXuFei() {
        return jiaoGeShouXuFei;
    }

    public void setJiaoGeShouXuFei(String jiaoGeShouXuFei) {
        this.jiaoGeShouXuFei = jiaoGeShouXuFei;
    }

    public String getChiCangDingShiYingKui() {
        return chiCangDingShiYingKui;
    }

    public void setChiCangDingShiYingKui(String chiCangDingShiYingKui) {
        this.chiCangDingShiYingKui = chiCangDingShiYingKui;
    }

    public String getZhiYaJin() {
        return zhiYaJin;
    }

    public void setZhiYaJin(String zhiYaJin) {
        this.zhiYaJin = zhiYaJin;
    }

    public String getXingQuanShouXuFei() {
        return xingQuanShouXuFei;
    }

    public void setXingQuanShouXuFei(String xingQuanShouXuFei) {
        this.xingQuanShouXuFei = xingQuanShouXuFei;
    }

    public String getZhiXingYingKui() {
        return zhiXingYingKui;
    }

    public void setZhiXingYingKui(String zhiXingYingKui) {
        this.zhiXingYingKui = zhiXingYingKui;
    }

    public String getHuoBiZhiYaKeYong() {
        return huoBiZhiYaKeYong;
    }

    public void setHuoBiZhiYaKeYong(String huoBiZhiYaKeYong) {
        this.huoBiZhiYaKeYong = huoBiZhiYaKeYong;
    }

    public String getHuoBiZhiYaDongJie() {
        return huoBiZhiYaDongJie;
    }

    public void setHuoBiZhiYaDongJie(String huoBiZhiYaDongJie) {
        this.huoBiZhiYaDongJie = huoBiZhiYaDongJie;
    }

    public String getJinRiHuoBiZhiYa() {
        return jinRiHuoBiZhiYa;
    }

    public void setJinRiHuoBiZhiYa(String jinRiHuoBiZhiYa) {
        this.jinRiHuoBiZhiYa = jinRiHuoBiZhiYa;
    }

    public String getShangRiHuoBiZhiYa() {
        return shangRiHuoBiZhiYa;
    }

    public void setShangRiHuoBiZhiYa(String shangRiHuoBiZhiYa) {
        this.shangRiHuoBiZhiYa = shangRiHuoBiZhiYa;
    }

    public String getKeTiZiJin() {
        return keTiZiJin;
    }

    public void setKeTiZiJin(String keTiZiJin) {
        this.keTiZiJin = keTiZiJin;
    }

    public String getDangRiQiQuanShiZhi() {
        return dangRiQiQuanShiZhi;
    }

    public void setDangRiQiQuanShiZhi(String dangRiQiQuanShiZhi) {
        this.dangRiQiQuanShiZhi = dangRiQiQuanShiZhi;
    }

    /**
     * Returns the stored text only; it is not recomputed from coverYingKui and
     * chiCangDingShiYingKui.
     */
    public String getZongYingKui() {
        return zongYingKui;
    }

    public void setZongYingKui(String zongYingKui) {
        this.zongYingKui = zongYingKui;
    }

    public String getKeHuShiZhiQuanYi() {
        return keHuShiZhiQuanYi;
    }

    public void setKeHuShiZhiQuanYi(String keHuShiZhiQuanYi) {
        this.keHuShiZhiQuanYi = keHuShiZhiQuanYi;
    }

    public String getXingQuanDongJieJingFuZiJin() {
        return xingQuanDongJieJingFuZiJin;
    }

    public void setXingQuanDongJieJingFuZiJin(String xingQuanDongJieJingFuZiJin) {
        this.xingQuanDongJieJingFuZiJin = xingQuanDongJieJingFuZiJin;
    }

    public String getXingQuanDongJieQiTaFeiYong() {
        return xingQuanDongJieQiTaFeiYong;
    }

    public void setXingQuanDongJieQiTaFeiYong(String xingQuanDongJieQiTaFeiYong) {
        this.xingQuanDongJieQiTaFeiYong = xingQuanDongJieQiTaFeiYong;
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

    /**
     * Assigns this side only; any reference that AccountInfo keeps to statements is not changed
     * here.
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * Returns the live list, not a copy, so adding a KSTMatchRecord through it changes this
     * statement directly. Doing so does not set that record's own kstFundsInfo field.
     */
    public List<KSTMatchRecord> getMatchRecordList() {
        return matchRecordList;
    }

    /**
     * Keeps the passed list itself instead of copying it, so later changes the caller makes to
     * that list show up here. Passing null makes later getter calls return null.
     */
    public void setMatchRecordList(List<KSTMatchRecord> matchRecordList) {
        this.matchRecordList = matchRecordList;
    }

    /**
     * Follows the same live-list rule as getMatchRecordList, here for closed-trade records.
     */
    public List<KSTCoverRecord> getCoverRecordList() {
        return coverRecordList;
    }

    public void setCoverRecordList(List<KSTCoverRecord> coverRecordList) {
        this.coverRecordList = coverRecordList;
    }

    /**
     * Follows the same live-list rule, here for per-lot position records.
     */
    public List<KSTPositionRecord> getPositionRecordList() {
        return positionRecordList;
    }

    public void setPositionRecordList(List<KSTPositionRecord> positionRecordList) {
        this.positionRecordList = positionRecordList;
    }

    /**
     * Follows the same live-list rule, here for total-position records.
     */
    public List<KSTTotalPosition> getTotalPositionList() {
        return totalPositionList;
    }

    /**
     * Replaces the reference without copying, like the other list setters.
     */
    public void setTotalPositionList(List<KSTTotalPosition> totalPositionList) {
        this.totalPositionList = totalPositionList;
    }
}
