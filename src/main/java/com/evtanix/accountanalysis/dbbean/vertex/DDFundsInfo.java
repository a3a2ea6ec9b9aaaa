/*
 * Holds one account's funds statement as a LitePal model: account number and name, currency, date,
 * and equity, fee, margin, risk and pledge figures, each stored as text. It is the one side of
 * four one-to-many links, owning lists of match, cover, position and deposit/withdrawal records.
 * DDMatchRecord, DDCoverRecord and DDPositionRecord each carry a DDFundsInfo field back to it,
 * which LitePal keeps as the foreign key in their tables. The lists start empty, so a new instance
 * never returns null from their getters until a setter is passed null.
 */
package com.evtanix.accountanalysis.dbbean.vertex;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * The amount fields are stored exactly as given. None of the totals, such as today's equity or
 * available funds, is derived from the others here, so any agreement between them depends on the
 * code that sets them.
 */
public class DDFundsInfo extends LitePalSupport {
    /**
     * 账号
     */
    private String accountNo;
    /**
     * 账号名字
     */
    private String accountName;
    /**
     * 币种
     */
    private String currency;
    /**
     * 日期
     */
    private String date;
    /**
     * 上日权益
     */
    private String shangRiQuanyi;
    /**
     * 资金存取
     */
    private String ziJinCunQu;
    /**
     * 持仓盈亏
     */
    private String chiCangYingKui;
    /**
     * 平仓盈亏
     */
    private String coverYingKui;
    /**
     * 手续费
     */
    private String shouXuFei;
    /**
     * 权利金收/付
     */
    private String quanLiJinShouFu;
    /**
     * 本日权益
     */
    private String benRiQuanYi;
    /**
     * 保证金占用
     */
    private String baoZhengJinZhanYong;
    /**
     * 可用资金
     */
    private String keYongZiJin;
    /**
     * 风险率
     */
    private String fengXianLv;
    /**
     * 追加保证金
     */
    private String zhuiJiaBaoZhengJin;
    /**
     * 货币质押变动
     */
    private String huoBiZhiYaBianDong;
    /**
     * 非货币质押变动
     */
    private String feiHuoBiZhiYaBianDong;
    /**
     * 期权市值
     */
    private String qiQuanShiZhi;
    /**
     * 货币质押
     */
    private String huoBiZhiYa;
    /**
     * 非货币质押
     */
    private String feiHuoBiZhiYa;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * 版本
     */
    private int luaVersion;

    /**
     * 成交记录
     */
    private List<DDMatchRecord> matchRecordList = new ArrayList<DDMatchRecord>();
    /**
     * 平仓记录
     */
    private List<DDCoverRecord> coverRecordList = new ArrayList<DDCoverRecord>();
    /**
     * 持仓记录
     */
    private List<DDPositionRecord> positionRecordList = new ArrayList<DDPositionRecord>();
    /**
     * 出入金记录
     */
    private List<DDChuRuJinRecord> chuRuJinRecordList = new ArrayList<DDChuRuJinRecord>();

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

    /**
     * The date is a String, so any sort or range query on it compares text and only orders
     * correctly if every caller uses one fixed-width format.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShangRiQuanyi() {
        return shangRiQuanyi;
    }

    public void setShangRiQuanyi(String shangRiQuanyi) {
        this.shangRiQuanyi = shangRiQuanyi;
    }

    public String getZiJinCunQu() {
        return ziJinCunQu;
    }

    public void setZiJinCunQu(String ziJinCunQu) {
        this.ziJinCunQu = ziJinCunQu;
    }

    public String getChiCangYingKui() {
        return chiCangYingKui;
    }

    public void setChiCangYingKui(String chiCangYingKui) {
        this.chiCangYingKui = chiCangYingKui;
    }

    public String getCoverYingKui() {
        return coverYingKui;
    }

    public void setCoverYingKui(String coverYingKui) {
        this.coverYingKui = coverYingKui;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getQuanLiJinShouFu() {
        return quanLiJinShouFu;
    }

    public void setQuanLiJinShouFu(String quanLiJinShouFu) {
        this.quanLiJinShouFu = quanLiJinShouFu;
    }

    public String getBenRiQuanYi() {
        return benRiQuanYi;
    }

    public void setBenRiQuanYi(String benRiQuanYi) {
        this.benRiQuanYi = benRiQuanYi;
    }

    public String getBaoZhengJinZhanYong() {
        return baoZhengJinZhanYong;
    }

    public void setBaoZhengJinZhanYong(String baoZhengJinZhanYong) {
        this.baoZhengJinZhanYong = baoZhengJinZhanYong;
    }

    public String getKeYongZiJin() {
        return keYongZiJin;
    }

    public void setKeYongZiJin(String keYongZiJin) {
        this.keYongZiJin = keYongZiJin;
    }

    public String getFengXianLv() {
        return fengXianLv;
    }

    public void setFengXianLv(String fengXianLv) {
        this.fengXianLv = fengXianLv;
    }

    public String getZhuiJiaBaoZhengJin() {
        return zhuiJiaBaoZhengJin;
    }

    public void setZhuiJiaBaoZhengJin(String zhuiJiaBaoZhengJin) {
        this.zhuiJiaBaoZhengJin = zhuiJiaBaoZhengJin;
    }

    public String getHuoBiZhiYaBianDong() {
        return huoBiZhiYaBianDong;
    }

    public void setHuoBiZhiYaBianDong(String huoBiZhiYaBianDong) {
        this.huoBiZhiYaBianDong = huoBiZhiYaBianDong;
    }

    public String getFeiHuoBiZhiYaBianDong() {
        return feiHuoBiZhiYaBianDong;
    }

    public void setFeiHuoBiZhiYaBianDong(String feiHuoBiZhiYaBianDong) {
        this.feiHuoBiZhiYaBianDong = feiHuoBiZhiYaBianDong;
    }

    public String getQiQuanShiZhi() {
        return qiQuanShiZhi;
    }

    public void setQiQuanShiZhi(String qiQuanShiZhi) {
        this.qiQuanShiZhi = qiQuanShiZhi;
    }

    public String getHuoBiZhiYa() {
        return huoBiZhiYa;
    }

    public void setHuoBiZhiYa(String huoBiZhiYa) {
        this.huoBiZhiYa = huoBiZhiYa;
    }

    public String getFeiHuoBiZhiYa() {
        return feiHuoBiZhiYa;
    }

    public void setFeiHuoBiZhiYa(String feiHuoBiZhiYa) {
        this.feiHuoBiZhiYa = feiHuoBiZhiYa;
    }

    /**
     * The create and update times are supplied by callers and stay 0 when never set.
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

    /**
     * A luaVersion of 0 is the int default, and LitePal's update ignores default values unless
     * setToDefault names the field.
     */
    public void setLuaVersion(int luaVersion) {
        this.luaVersion = luaVersion;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object. After a plain
     * LitePal find, the list is left empty and linked rows are loaded only by an eager query or by
     * querying DDMatchRecord directly.
     */
    public List<DDMatchRecord> getMatchRecordList() {
        return matchRecordList;
    }

    /**
     * Stores the caller's list itself, so later changes made through that reference show up here.
     * Passing null replaces the empty-list default with null.
     */
    public void setMatchRecordList(List<DDMatchRecord> matchRecordList) {
        this.matchRecordList = matchRecordList;
    }

    /**
     * Follows the same live-list and lazy-loading rules as matchRecordList. The entries are
     * DDCoverRecord rows tied back through their ddFundsInfo field.
     */
    public List<DDCoverRecord> getCoverRecordList() {
        return coverRecordList;
    }

    /**
     * Keeps the given list by reference, so the same null and aliasing rules as the match list
     * apply.
     */
    public void setCoverRecordList(List<DDCoverRecord> coverRecordList) {
        this.coverRecordList = coverRecordList;
    }

    /**
     * Holds DDPositionRecord rows with the same live-list and lazy-loading rules as the other
     * lists.
     */
    public List<DDPositionRecord> getPositionRecordList() {
        return positionRecordList;
    }

    public void setPositionRecordList(List<DDPositionRecord> positionRecordList) {
        this.positionRecordList = positionRecordList;
    }

    /**
     * The list holds DDChuRuJinRecord entries and is returned without copying, like the other
     * three lists.
     */
    public List<DDChuRuJinRecord> getChuRuJinRecordList() {
        return chuRuJinRecordList;
    }

    /**
     * Stores the given list by reference, and a null argument leaves the getter returning null.
     */
    public void setChuRuJinRecordList(List<DDChuRuJinRecord> chuRuJinRecordList) {
        this.chuRuJinRecordList = chuRuJinRecordList;
    }

}
