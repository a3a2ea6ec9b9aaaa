/*
 * Holds one account as a LitePal row: a set of identifying strings plus a list of BillOriginalData
 * bills. Every string field starts as "" rather than null, and the getters and setters pass values
 * through unchanged, so callers see exactly what was last set or loaded.
 */
package com.evtanix.accountanalysis.dbbean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * 账户信息
 */
public class AccountInfo extends LitePalSupport{

    private String qsId = "";
    private String wtId = "";
    private String account = "";
    private String qsName_wtName = "";
    private String userId = "";
    private String name = "";
    private String billType = "";

    /**
     * Starts as an empty ArrayList, so getOriginalDataList() does not return null unless null is
     * passed to the setter.
     */
    private List<BillOriginalData> originalDataList = new ArrayList<>();

    public String getQsId() {
        return qsId;
    }

    public void setQsId(String qsId) {
        this.qsId = qsId;
    }

    public String getWtId() {
        return wtId;
    }

    public void setWtId(String wtId) {
        this.wtId = wtId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getQsName_wtName() {
        return qsName_wtName;
    }

    public void setQsName_wtName(String qsName_wtName) {
        this.qsName_wtName = qsName_wtName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }



    /**
     * Returns the list held in memory and runs no query, unlike the child-list getters in
     * BillOriginalData, which read saved rows.
     */
    public List<BillOriginalData> getOriginalDataList() {
        return originalDataList;
    }

    public void setOriginalDataList(List<BillOriginalData> originalDataList) {
        this.originalDataList = originalDataList;
    }

    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }
}
