/*
 * Holds one funds summary row for an account as a LitePal-persisted object, with every amount,
 * ratio and date kept as text exactly as it was set. It is the hub of a small object graph: one
 * AccountInfo, one FMFundsDetail, and four lists of child rows. Three of the child types shown
 * here, FMMatchRecord, FMPositionRecord and FMTotalPosition, each point back to an FMFundsInfo.
 * Callers fill the fields through the setters and then save; nothing in this class validates,
 * converts or computes a value.
 */
package com.evtanix.accountanalysis.dbbean.fm;

import com.evtanix.accountanalysis.dbbean.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * Extending LitePalSupport gives instances save, update and delete, and maps each non-static field
 * to a column or an association. No constructor is declared, so LitePal builds instances through
 * the implicit no-argument constructor when it reads rows back.
 */
public class FMFundsInfo extends LitePalSupport {

    /**
     * accountNo and accountName are plain copies held beside accountInfo. Nothing here keeps them
     * in step with that object, so setting one side alone can leave them disagreeing.
     */
    private String accountNo;           //账号
    private String accountName;         //账户名称
    private String currency;           //币种
    /**
     * Because date is a String, sorting or range queries on it compare text character by
     * character: "9" sorts after "10". The stored text must share one fixed-width format for the
     * order to be meaningful.
     */
    private String date;                //日期
    /**
     * Every field from here through dangRiQuanYi is a String, so any sum or comparison must parse
     * it first. An empty or non-numeric string is stored unchanged, and a null leaves its column
     * null.
     */
    private String shangRiQuanYi;      //上日权益
    private String teShuPinZhongBaoZhengJin;//特殊品种保证金
    private String shangRiFeiHuoBiChongDi;//上日非货币冲抵
    private String benBiBaoZhengJinZhanYong;//本币保证金占用
    private String shangRiHuoBiChongDi;//上日货币冲抵
    private String zongBaoZhengJinZhanYong;//总保证金占用
    private String ruJin;           //入金
    private String jinRiFeiHuoBiChongDi;//今日非货币冲抵
    private String chuJin;          //出金
    private String jinRiHuoBiChongDi;//今日货币冲抵
    private String jiaoGeDaiKuan;   //交割代款
    private String zhiYaBaoZhengJinZhanYong;//质押保证金占用
    private String dingShiJiaoGeYingKui;//盯市交割盈亏
    private String jiaoGeBaoZhengJin;//交割保证金
    private String qiTaShouFuHuiZong;//其他收付汇总
    private String keYongZiJin;     //可用资金
    private String zhongJinSuoShenBaoFei;//中金所申报费
    /**
     * fengXianDu is stored as text like the amounts, so whatever formatting the caller passes in
     * is kept. Comparing it numerically requires parsing it first.
     */
    private String fengXianDu;       //风险度
    private String zhuiJiaBaoZhengJin;//追加保证金
    private String shouXuFei;       //手续费
    private String huanHuiZengJia;  //换汇增加
    private String xingQuanShouXuFei;//行权手续费
    private String huanHuiJianShao;      //换汇减少
    private String dingShiPingCangYingKui;//盯市平仓盈亏
    private String dangRiQiQuanShiZhi;//当日期权市值
    private String qiQuanZhiXingYingKui;//期权执行盈亏
    private String keHuShiZhiQuanYi;     //客户市值权益
    private String quanLiJinShouZhi;     //权利金收支
    private String dongJieZiJin;         //冻结资金
    private String dingShiChiCangYingKui;//盯市持仓盈亏
    private String dangRiQuanYi;         //当日权益
    /**
     * createTime and updateTime start at 0 and are never set by this class, so a caller must fill
     * them before saving. In LitePal, update() skips fields still at their Java default, so
     * resetting one of them to 0 needs setToDefault.
     */
    private long createTime;
    private long updateTime;
    /**
     * luaVersion is an int column that defaults to 0. The same default-value rule for update()
     * applies to it.
     */
    private int luaVersion;
    /**
     * Because AccountInfo is itself a LitePal model, this field is mapped as an association, not
     * as columns copied from that object. The link is written only when the related objects are
     * saved.
     */
    private AccountInfo accountInfo;
    /**
     * There is one FMFundsDetail per funds row here, and its reference is held directly. It is not
     * loaded from the database unless the query asks for associations.
     */
    private FMFundsDetail fmFundsDetail;
    /**
     * All four lists start as empty ArrayLists, so their getters never return null unless a setter
     * stores null. A row read back without eager loading also shows these lists as empty rather
     * than null.
     */
    private List<FMMatchRecord> matchRecordList = new ArrayList<>();
    private List<FMCoverRecord> coverRecordList = new ArrayList<>();
    private List<FMPositionRecord> positionRecordList = new ArrayList<>();
    private List<FMTotalPosition> totalPositionList = new ArrayList<>();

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

    public String getShangRiQuanYi() {
        return shangRiQuanYi;
    }

    public void setShangRiQuanYi(String shangRiQuanYi) {
        this.shangRiQuanYi = shangRiQuanYi;
    }

    public String getTeShuPinZhongBaoZhengJin() {
        return teShuPinZhongBaoZhengJin;
    }

    public void setTeShuPinZhongBaoZhengJin(String teShuPinZhongBaoZhengJin) {
        this.teShuPinZhongBaoZhengJin = teShuPinZhongBaoZhengJin;
    }

    public String getShangRiFeiHuoBiChongDi() {
        return shangRiFeiHuoBiChongDi;
    }

    public void setShangRiFeiHuoBiChongDi(String shangRiFeiHuoBiChongDi) {
        this.shangRiFeiHuoBiChongDi = shangRiFeiHuoBiChongDi;
    }

    public String getBenBiBaoZhengJinZhanYong() {
        return benBiBaoZhengJinZhanYong;
    }

    public void setBenBiBaoZhengJinZhanYong(String benBiBaoZhengJinZhanYong) {
        this.benBiBaoZhengJinZhanYong = benBiBaoZhengJinZhanYong;
    }

    public String getShangRiHuoBiChongDi() {
        return shangRiHuoBiChongDi;
    }

    public void setShangRiHuoBiChongDi(String shangRiHuoBiChongDi) {
        this.shangRiHuoBiChongDi = shangRiHuoBiChongDi;
    }

    public String getZongBaoZhengJinZhanYong() {
        return zongBaoZhengJinZhanYong;
    }

    public void setZongBaoZhengJinZhanYong(String zongBaoZhengJinZhanYong) {
        this.zongBaoZhengJinZhanYong = zongBaoZhengJinZhanYong;
    }

    public String getRuJin() {
        return ruJin;
    }

    public void setRuJin(String ruJin) {
        this.ruJin = ruJin;
    }

    public String getJinRiFeiHuoBiChongDi() {
        return jinRiFeiHuoBiChongDi;
    }

    public void setJinRiFeiHuoBiChongDi(String jinRiFeiHuoBiChongDi) {
        this.jinRiFeiHuoBiChongDi = jinRiFeiHuoBiChongDi;
    }

    public String getChuJin() {
        return chuJin;
    }

    public void setChuJin(String chuJin) {
        this.chuJin = chuJin;
    }

    public String getJinRiHuoBiChongDi() {
        return jinRiHuoBiChongDi;
    }

    public void setJinRiHuoBiChongDi(String jinRiHuoBiChongDi) {
        this.jinRiHuoBiChongDi = jinRiHuoBiChongDi;
    }

    public String getJiaoGeDaiKuan() {
        return jiaoGeDaiKuan;
    }

    public void setJiaoGeDaiKuan(String jiaoGeDaiKuan) {
        this.jiaoGeDaiKuan = jiaoGeDaiKuan;
    }

    public String getZhiYaBaoZhengJinZhanYong() {
        return zhiYaBaoZhengJinZhanYong;
    }

    public void setZhiYaBaoZhengJinZhanYong(String zhiYaBaoZhengJinZhanYong) {
        this.zhiYaBaoZhengJinZhanYong = zhiYaBaoZhengJinZhanYong;
    }

    public String getDingShiJiaoGeYingKui() {
        return dingShiJiaoGeYingKui;
    }

    public void setDingShiJiaoGeYingKui(String dingShiJiaoGeYingKui) {
        this.dingShiJiaoGeYingKui = dingShiJiaoGeYingKui;
    }

    public String getJiaoGeBaoZhengJin() {
        return jiaoGeBaoZhengJin;
    }

    public void setJiaoGeBaoZhengJin(String jiaoGeBaoZhengJin) {
        this.jiaoGeBaoZhengJin = jiaoGeBaoZhengJin;
    }

    public String getQiTaShouFuHuiZong() {
        return qiTaShouFuHuiZong;
    }

    public void setQiTaShouFuHuiZong(String qiTaShouFuHuiZong) {
        this.qiTaShouFuHuiZong = qiTaShouFuHuiZong;
    }

    public String getKeYongZiJin() {
        return keYongZiJin;
    }

    public void setKeYongZiJin(String keYongZiJin) {
        this.keYongZiJin = keYongZiJin;
    }

    public String getZhongJinSuoShenBaoFei() {
        return zhongJinSuoShenBaoFei;
    }

    public void setZhongJinSuoShenBaoFei(String zhongJinSuoShenBaoFei) {
        this.zhongJinSuoShenBaoFei = zhongJinSuoShenBaoFei;
    }

    public String getFengXianDu() {
        return fengXianDu;
    }

    public void setFengXianDu(String fengXianDu) {
        this.fengXianDu = fengXianDu;
    }

    public String getZhuiJiaBaoZhengJin() {
        return zhuiJiaBaoZhengJin;
    }

    public void setZhuiJiaBaoZhengJin(String zhuiJiaBaoZhengJin) {
        this.zhuiJiaBaoZhengJin = zhuiJiaBaoZhengJin;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getHuanHuiZengJia() {
        return huanHuiZengJia;
    }

    public void setHuanHuiZengJia(String huanHuiZengJia) {
        this.huanHuiZengJia = huanHuiZengJia;
    }

    public String getXingQuanShouXuFei() {
        return xingQuanShouXuFei;
    }

    public void setXingQuanShouXuFei(String xingQuanShouXuFei) {
        this.xingQuanShouXuFei = xingQuanShouXuFei;
    }

    public String getHuanHuiJianShao() {
        return huanHuiJianShao;
    }

    public void setHuanHuiJianShao(String huanHuiJianShao) {
        this.huanHuiJianShao = huanHuiJianShao;
    }

    public String getDingShiPingCangYingKui() {
        return dingShiPingCangYingKui;
    }

    public void setDingShiPingCangYingKui(String dingShiPingCangYingKui) {
        this.dingShiPingCangYingKui = dingShiPingCangYingKui;
    }

    public String getDangRiQiQuanShiZhi() {
        return dangRiQiQuanShiZhi;
    }

    public void setDangRiQiQuanShiZhi(String dangRiQiQuanShiZhi) {
        this.dangRiQiQuanShiZhi = dangRiQiQuanShiZhi;
    }

    public String getQiQuanZhiXingYingKui() {
        return qiQuanZhiXingYingKui;
    }

    public void setQiQuanZhiXingYingKui(String qiQuanZhiXingYingKui) {
        this.qiQuanZhiXingYingKui = qiQuanZhiXingYingKui;
    }

    public String getKeHuShiZhiQuanYi() {
        return keHuShiZhiQuanYi;
    }

    public void setKeHuShiZhiQuanYi(String keHuShiZhiQuanYi) {
        this.keHuShiZhiQuanYi = keHuShiZhiQuanYi;
    }

    public String getQuanLiJinShouZhi() {
        return quanLiJinShouZhi;
    }

    public void setQuanLiJinShouZhi(String quanLiJinShouZhi) {
        this.quanLiJinShouZhi = quanLiJinShouZhi;
    }

    public String getDongJieZiJin() {
        return dongJieZiJin;
    }

    public void setDongJieZiJin(String dongJieZiJin) {
        this.dongJieZiJin = dongJieZiJin;
    }

    public String getDingShiChiCangYingKui() {
        return dingShiChiCangYingKui;
    }

    public void setDingShiChiCangYingKui(String dingShiChiCangYingKui) {
        this.dingShiChiCangYingKui = dingShiChiCangYingKui;
    }

    public String getDangRiQuanYi() {
        return dangRiQuanYi;
    }

    public void setDangRiQuanYi(String dangRiQuanYi) {
        this.dangRiQuanYi = dangRiQuanYi;
    }

    /**
     * Returns the raw epoch-style long the caller stored, or 0 if it was never set.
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
     * Returns whatever AccountInfo was last set, or what LitePal filled in on an eager load.
     * Otherwise it is null.
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Sets only this side of the link. The change reaches the database when this object is saved.
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public FMFundsDetail getFmFundsDetail() {
        return fmFundsDetail;
    }

    public void setFmFundsDetail(FMFundsDetail fmFundsDetail) {
        this.fmFundsDetail = fmFundsDetail;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object directly. Each added
     * record still needs its own save for its row to exist.
     */
    public List<FMMatchRecord> getMatchRecordList() {
        return matchRecordList;
    }

    /**
     * Replaces the whole list reference. Passing null makes the getter return null, so code that
     * iterates the list must then check for it.
     */
    public void setMatchRecordList(List<FMMatchRecord> matchRecordList) {
        this.matchRecordList = matchRecordList;
    }

    /**
     * Live list of cover records attached to this row. The same no-copy rule applies as for the
     * match list.
     */
    public List<FMCoverRecord> getCoverRecordList() {
        return coverRecordList;
    }

    /**
     * Replacing the list drops the old reference here only. Rows already saved for the old
     * elements are not deleted by this call.
     */
    public void setCoverRecordList(List<FMCoverRecord> coverRecordList) {
        this.coverRecordList = coverRecordList;
    }

    /**
     * Position rows attached to this funds row. This is the list side of the link whose other side
     * is FMPositionRecord.fmFundsInfo.
     */
    public List<FMPositionRecord> getPositionRecordList() {
        return positionRecordList;
    }

    /**
     * Storing a new list does not set fmFundsInfo on its elements. Each element keeps whatever
     * back-reference it already had.
     */
    public void setPositionRecordList(List<FMPositionRecord> positionRecordList) {
        this.positionRecordList = positionRecordList;
    }

    /**
     * Total-position rows. This is the list side of the link whose other side is
     * FMTotalPosition.fmFundsInfo.
     */
    public List<FMTotalPosition> getTotalPositionList() {
        return totalPositionList;
    }

    /**
     * Same replacement rule as the other list setters: null is accepted and then returned by the
     * getter.
     */
    public void setTotalPositionList(List<FMTotalPosition> totalPositionList) {
        this.totalPositionList = totalPositionList;
    }
}
