/*
 * A LitePal row holding one bill's funds summary as 28 text fields, linked back to a
 * BillOriginalData through billOriginalData. Every value starts as "" and is stored and returned
 * as given, with no parsing, rounding or cross-checks between fields. A value such as fengXianDu
 * or keYongZiJin is therefore not derived from the others here. BillOriginalData.getCtpFundsInfo()
 * reads a row back by querying this table for the bill's row id and keeps only the first match.
 */
package com.evtanix.accountanalysis.dbbean.ctp;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;

import org.litepal.crud.LitePalSupport;

/**
 * 资金信息
 */
public class CTPFundsInfo extends LitePalSupport {

    // 期初结存
    private String qiChuJieCun = "";
    // 基础保证金
    private String jiChuBaoZhengJin = "";
    // 出入金
    private String chuRuJin = "";
    // 期末结存
    private String qiMoJieCun = "";
    // 平仓盈亏
    private String coverYingKui = "";
    // 质押金
    private String zhiYaJin = "";
    // 持仓盯市盈亏
    private String chiCangDingShiYingKui = "";
    // 浮动盈亏
    private String fuDongYingKui = "";
    // 客户权益
    private String keHuQuanYi = "";
    // 期权执行盈亏
    private String qiQuanZhiXingYingKui = "";
    // 货币质押保证金占用
    private String huoBiZhiYaBaoZhengJinZhanYong = "";
    // 手续费
    private String shouXuFei = "";
    // 保证金占用
    private String baoZhengJinZhanYong = "";
    // 行权手续费
    private String xingQuanShouXuFei = "";
    // 交割保证金
    private String jiaoGeBaoZhengJin = "";
    // 交割手续费
    private String jiaoGeShouXuFei = "";
    // 多头期权市值
    private String duoTouQiQuanShiZhi = "";
    // 货币质入
    private String huoBiZhiRu = "";
    // 空头期权市值
    private String kongTouQiQuanShiZhi = "";
    // 货币质出
    private String huoBiZhiChu = "";
    // 市值权益
    private String shiZhiQuanYi = "";
    // 质押变化金额
    private String zhiYaBianHuaJinE = "";
    // 可用资金
    private String keYongZiJin = "";
    // 权利金收入
    private String quanLiJinShouRu = "";
    // 风险度
    private String fengXianDu = "";
    // 权利金支出
    private String quanLiJinZhiChu = "";
    // 应追加资金
    private String yingZhuiJiaZiJin = "";
    // 货币质押变化金额
    private String huoBiZhiYaBianHuaJinE = "";

    /**
     * Stores the text as given. A null is accepted and replaces the "" default, so the matching
     * getter can then return null.
     */
    public void setQiChuJieCun(String qiChuJieCun) {
        this.qiChuJieCun = qiChuJieCun;
    }

    public void setJiChuBaoZhengJin(String jiChuBaoZhengJin) {
        this.jiChuBaoZhengJin = jiChuBaoZhengJin;
    }

    /**
     * Holds a single text value. The per-date CTPChuRuJin rows for the same bill are kept
     * separately, and nothing here links or totals them.
     */
    public void setChuRuJin(String chuRuJin) {
        this.chuRuJin = chuRuJin;
    }

    /**
     * No check ties this to qiChuJieCun plus chuRuJin or any other combination; mismatched values
     * are stored as they come.
     */
    public void setQiMoJieCun(String qiMoJieCun) {
        this.qiMoJieCun = qiMoJieCun;
    }

    /**
     * Separate from the coverYingKui strings on CTPCoverRecord and CTPMatchRecord; no code here
     * sums those into this value.
     */
    public void setCoverYingKui(String coverYingKui) {
        this.coverYingKui = coverYingKui;
    }

    public void setZhiYaJin(String zhiYaJin) {
        this.zhiYaJin = zhiYaJin;
    }

    public void setChiCangDingShiYingKui(String chiCangDingShiYingKui) {
        this.chiCangDingShiYingKui = chiCangDingShiYingKui;
    }

    /**
     * Like coverYingKui, this is stored independently of the fuDongYingKui on CTPCoverRecord rows.
     */
    public void setFuDongYingKui(String fuDongYingKui) {
        this.fuDongYingKui = fuDongYingKui;
    }

    public void setKeHuQuanYi(String keHuQuanYi) {
        this.keHuQuanYi = keHuQuanYi;
    }

    public void setQiQuanZhiXingYingKui(String qiQuanZhiXingYingKui) {
        this.qiQuanZhiXingYingKui = qiQuanZhiXingYingKui;
    }

    public void setHuoBiZhiYaBaoZhengJinZhanYong(String huoBiZhiYaBaoZhengJinZhanYong) {
        this.huoBiZhiYaBaoZhengJinZhanYong = huoBiZhiYaBaoZhengJinZhanYong;
    }

    /**
     * Independent of the shouXuFei strings on CTPMatchRecord rows; nothing here adds them up.
     */
    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public void setBaoZhengJinZhanYong(String baoZhengJinZhanYong) {
        this.baoZhengJinZhanYong = baoZhengJinZhanYong;
    }

    public void setXingQuanShouXuFei(String xingQuanShouXuFei) {
        this.xingQuanShouXuFei = xingQuanShouXuFei;
    }

    public void setJiaoGeBaoZhengJin(String jiaoGeBaoZhengJin) {
        this.jiaoGeBaoZhengJin = jiaoGeBaoZhengJin;
    }

    public void setJiaoGeShouXuFei(String jiaoGeShouXuFei) {
        this.jiaoGeShouXuFei = jiaoGeShouXuFei;
    }

    public void setDuoTouQiQuanShiZhi(String duoTouQiQuanShiZhi) {
        this.duoTouQiQuanShiZhi = duoTouQiQuanShiZhi;
    }

    public void setHuoBiZhiRu(String huoBiZhiRu) {
        this.huoBiZhiRu = huoBiZhiRu;
    }

    public void setKongTouQiQuanShiZhi(String kongTouQiQuanShiZhi) {
        this.kongTouQiQuanShiZhi = kongTouQiQuanShiZhi;
    }

    public void setHuoBiZhiChu(String huoBiZhiChu) {
        this.huoBiZhiChu = huoBiZhiChu;
    }

    /**
     * Not derived from keHuQuanYi, duoTouQiQuanShiZhi or kongTouQiQuanShiZhi; each is set on its
     * own.
     */
    public void setShiZhiQuanYi(String shiZhiQuanYi) {
        this.shiZhiQuanYi = shiZhiQuanYi;
    }

    public void setZhiYaBianHuaJinE(String zhiYaBianHuaJinE) {
        this.zhiYaBianHuaJinE = zhiYaBianHuaJinE;
    }

    /**
     * Not computed from other fields here; it holds whatever was last set or loaded.
     */
    public void setKeYongZiJin(String keYongZiJin) {
        this.keYongZiJin = keYongZiJin;
    }

    public void setQuanLiJinShouRu(String quanLiJinShouRu) {
        this.quanLiJinShouRu = quanLiJinShouRu;
    }

    /**
     * Kept as text in whatever form the caller passes; no format or conversion is applied.
     */
    public void setFengXianDu(String fengXianDu) {
        this.fengXianDu = fengXianDu;
    }

    public void setQuanLiJinZhiChu(String quanLiJinZhiChu) {
        this.quanLiJinZhiChu = quanLiJinZhiChu;
    }

    public void setYingZhuiJiaZiJin(String yingZhuiJiaZiJin) {
        this.yingZhuiJiaZiJin = yingZhuiJiaZiJin;
    }

    /**
     * Distinct from zhiYaBianHuaJinE. The two are stored in separate columns and are not compared.
     */
    public void setHuoBiZhiYaBianHuaJinE(String huoBiZhiYaBianHuaJinE) {
        this.huoBiZhiYaBianHuaJinE = huoBiZhiYaBianHuaJinE;
    }

    /**
     * Many-to-one link to the owning bill, and its saved column is what getCtpFundsInfo() matches
     * on. If several funds rows link to one bill, only the first is visible there.
     */
    private BillOriginalData billOriginalData;

    /**
     * The link must be made, here or through the parent, before saving. Otherwise
     * getCtpFundsInfo() on that bill returns null.
     */
    public void setBillOriginalData(BillOriginalData billOriginalData) {
        this.billOriginalData = billOriginalData;
    }

    /**
     * Returns "" on an object that was never given this value.
     */
    public String getQiChuJieCun() {
        return qiChuJieCun;
    }

    public String getJiChuBaoZhengJin() {
        return jiChuBaoZhengJin;
    }

    public String getChuRuJin() {
        return chuRuJin;
    }

    public String getQiMoJieCun() {
        return qiMoJieCun;
    }

    public String getCoverYingKui() {
        return coverYingKui;
    }

    public String getZhiYaJin() {
        return zhiYaJin;
    }

    public String getChiCangDingShiYingKui() {
        return chiCangDingShiYingKui;
    }

    public String getFuDongYingKui() {
        return fuDongYingKui;
    }

    public String getKeHuQuanYi() {
        return keHuQuanYi;
    }

    public String getQiQuanZhiXingYingKui() {
        return qiQuanZhiXingYingKui;
    }

    public String getHuoBiZhiYaBaoZhengJinZhanYong() {
        return huoBiZhiYaBaoZhengJinZhanYong;
    }

    public String getShouXuFei() {
        return shouXuFei;
    }

    public String getBaoZhengJinZhanYong() {
        return baoZhengJinZhanYong;
    }

    public String getXingQuanShouXuFei() {
        return xingQuanShouXuFei;
    }

    public String getJiaoGeBaoZhengJin() {
        return jiaoGeBaoZhengJin;
    }

    public String getJiaoGeShouXuFei() {
        return jiaoGeShouXuFei;
    }

    public String getDuoTouQiQuanShiZhi() {
        return duoTouQiQuanShiZhi;
    }

    public String getHuoBiZhiRu() {
        return huoBiZhiRu;
    }

    public String getKongTouQiQuanShiZhi() {
        return kongTouQiQuanShiZhi;
    }

    public String getHuoBiZhiChu() {
        return huoBiZhiChu;
    }

    public String getShiZhiQuanYi() {
        return shiZhiQuanYi;
    }

    public String getZhiYaBianHuaJinE() {
        return zhiYaBianHuaJinE;
    }

    public String getKeYongZiJin() {
        return keYongZiJin;
    }

    public String getQuanLiJinShouRu() {
        return quanLiJinShouRu;
    }

    public String getFengXianDu() {
        return fengXianDu;
    }

    public String getQuanLiJinZhiChu() {
        return quanLiJinZhiChu;
    }

    public String getYingZhuiJiaZiJin() {
        return yingZhuiJiaZiJin;
    }

    public String getHuoBiZhiYaBianHuaJinE() {
        return huoBiZhiYaBianHuaJinE;
    }

    /**
     * Returns the in-memory field without any query, unlike the getters in BillOriginalData.
     */
    public BillOriginalData getBillOriginalData() {
        return billOriginalData;
    }

}
