/*
 * Stores one bill's originalData text with its date, currency, update time, luaVersion and the
 * same identifying strings as AccountInfo, and serves as the parent row for the CTP record
 * classes. Writes and reads take different paths. The setters keep funds info and record lists in
 * fields for LitePal to save with the object. Each child getter ignores those fields and queries
 * the child table for rows whose billOriginalData_id equals this object's row id. A value handed
 * to a setter therefore shows up through the matching getter only after it has been saved and
 * linked to this bill.
 */
package com.evtanix.accountanalysis.dbbean;

import com.evtanix.accountanalysis.dbbean.ctp.CTPChuRuJin;
import com.evtanix.accountanalysis.dbbean.ctp.CTPCoverRecord;
import com.evtanix.accountanalysis.dbbean.ctp.CTPFundsInfo;
import com.evtanix.accountanalysis.dbbean.ctp.CTPMatchRecord;
import com.evtanix.accountanalysis.dbbean.ctp.CTPPositionRecord;
import com.evtanix.accountanalysis.dbbean.ctp.CTPTotalPosition;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * 账单原始数据
 */
public class BillOriginalData extends LitePalSupport {

    private String date = "";
    private String originalData = "";
    /**
     * Plain long with no unit handling here; it stays 0 until setUpdateTime is called.
     */
    private long updateTime;
    private int luaVersion;

    private String currency = "";

    private String qsId = "";
    private String wtId = "";
    private String account = "";
    private String name = "";
    private String billType = "";

    // 资金账户信息
    private CTPFundsInfo ctpFundsInfo;
    // 成交记录
    private List<CTPMatchRecord> matchRecordList = new ArrayList<>();
    // 平仓明细
    private List<CTPCoverRecord> coverRecordList = new ArrayList<>();
    // 持仓明细
    private List<CTPPositionRecord> positionRecordList = new ArrayList<>();
    // 合约持仓
    private List<CTPTotalPosition> totalPositionList = new ArrayList<>();
    // 出入金
    private List<CTPChuRuJin> chuRuJinList = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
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

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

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

    public CTPFundsInfo getCtpFundsInfo() {
        // When several funds rows point at this bill, this takes the first row the query returns.
        // When none do, it returns null, so callers must handle null.
        List<CTPFundsInfo> infos = LitePal.where("billOriginalData_id = ?", String.valueOf(getBaseObjId())).find(CTPFundsInfo.class);
        return infos.size() > 0 ? infos.get(0) : null;
    }

    public void setCtpFundsInfo(CTPFundsInfo ctpFundsInfo) {
        // Only sets the field; getCtpFundsInfo() never reads it back.
        this.ctpFundsInfo = ctpFundsInfo;
    }

    public List<CTPMatchRecord> getMatchRecordList() {
        // Queries the database again on every call, so calling it in a loop repeats the query each
        // time.
        return LitePal.where("billOriginalData_id = ?", String.valueOf(getBaseObjId())).find(CTPMatchRecord.class);
    }

    public void setMatchRecordList(List<CTPMatchRecord> matchRecordList) {
        // The list stored here is not what getMatchRecordList() returns. Its records reach the
        // getter only once they are saved with this bill as their parent.
        this.matchRecordList = matchRecordList;
    }

    public List<CTPCoverRecord> getCoverRecordList() {
        return LitePal.where("billOriginalData_id = ?", String.valueOf(getBaseObjId())).find(CTPCoverRecord.class);
    }

    public void setCoverRecordList(List<CTPCoverRecord> coverRecordList) {
        this.coverRecordList = coverRecordList;
    }

    public List<CTPPositionRecord> getPositionRecordList() {
        return LitePal.where("billOriginalData_id = ?", String.valueOf(getBaseObjId())).find(CTPPositionRecord.class);
    }

    public void setPositionRecordList(List<CTPPositionRecord> positionRecordList) {
        this.positionRecordList = positionRecordList;
    }

    public List<CTPTotalPosition> getTotalPositionList() {
        // Uses the same query as the other list getters, filtered by this bill's row id. An empty
        // list means no saved rows link here.
        return LitePal.where("billOriginalData_id = ?", String.valueOf(getBaseObjId())).find(CTPTotalPosition.class);
    }

    public void setTotalPositionList(List<CTPTotalPosition> totalPositionList) {
        this.totalPositionList = totalPositionList;
    }

    public List<CTPChuRuJin> getChuRuJinList() {
        return LitePal.where("billOriginalData_id = ?", String.valueOf(getBaseObjId())).find(CTPChuRuJin.class);
    }

    public void setChuRuJinList(List<CTPChuRuJin> chuRuJinList) {
        this.chuRuJinList = chuRuJinList;
    }

    /**
     * Public override that hands back LitePal's row id unchanged. Every child getter above filters
     * on this id.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }
}
