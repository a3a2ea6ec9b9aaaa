/*
 * A LitePal row of three text values (date, ruJin, chuJin) linked to one BillOriginalData. Nothing
 * is parsed or checked, and unset fields stay "".
 */
package com.evtanix.accountanalysis.dbbean.ctp;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;

import org.litepal.crud.LitePalSupport;

/**
 * 出入金
 */
public class CTPChuRuJin extends LitePalSupport {

    private String date = "";
    private String ruJin = "";
    private String chuJin = "";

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

    /**
     * Many-to-one link. Its saved column is what BillOriginalData.getChuRuJinList() filters on by
     * row id.
     */
    private BillOriginalData billOriginalData;

    public BillOriginalData getBillOriginalData() {
        return billOriginalData;
    }

    public void setBillOriginalData(BillOriginalData billOriginalData) {
        this.billOriginalData = billOriginalData;
    }
}
