/*
 * A LitePal model storing a date, a deposit and a withdrawal as strings. It links to its
 * DDFundsInfo through a field of that model type, which LitePal treats as an association when the
 * row is saved.
 */
package com.evtanix.accountanalysis.dbbean.vertex;

import org.litepal.crud.LitePalSupport;

/**
 * 出入金 (deposit / withdrawal) row of a Vertex counter bill, the many side of
 * DDFundsInfo's chuRuJinRecordList.
 */
public class DDChuRuJinRecord extends LitePalSupport {
    /**
     * 日期
     */
    private String date;
    /**
     * 入金
     */
    private String ruJin;
    /**
     * 出金
     */
    private String chuJin;

    /**
     * Assign this before saving to link the row to its funds info. The amounts remain text, not
     * numbers.
     */
    private DDFundsInfo ddFundsInfo;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRuJin() {
        return ruJin;
    }

    public void setRuJin(String ruJin) {
        this.ruJin = ruJin;
    }

    public String getChuJin() {
        return chuJin;
    }

    public void setChuJin(String chuJin) {
        this.chuJin = chuJin;
    }

    public DDFundsInfo getDdFundsInfo() {
        return ddFundsInfo;
    }

    public void setDdFundsInfo(DDFundsInfo ddFundsInfo) {
        this.ddFundsInfo = ddFundsInfo;
    }
}
