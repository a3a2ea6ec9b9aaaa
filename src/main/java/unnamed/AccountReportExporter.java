/*
 * Exports one trading account's stored bills for an inclusive date range as a single JSON string.
 * buildAccountReport loads the account's bill rows whose date falls in the range. It takes the
 * name, bill type and currency from the first bill that passes validation, then fills five arrays.
 * Each array comes from one SQLite table, queried for the child rows of every loaded bill through
 * the billOriginalData_id column. All section builders share the one database handle obtained from
 * Connector, and each closes its cursors in a finally block. The calling thread's interrupt flag
 * is checked before loading and before each section, so a cancelled export yields an empty string
 * instead of a partial report.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.tablemanager.Connector;

/**
 * Holds no fields and only static methods, so calls share nothing except the database handle
 * passed between them.
 */
public class AccountReportExporter {

    /**
     * Returns "" for a null account, an empty start or end date, a null database, or an
     * interrupted thread. Otherwise it always returns a JSON object, even when no bill matches.
     * For example, with zero bills in range, name stays "", currency keeps its default, mtm stays
     * "1", and all five section arrays are empty.
     */
    public static String buildAccountReport(WeituoAccount weituoAccount, String mStartDate, String mEndDate) {
        String result = "";
        if (weituoAccount == null) {
            return result;
        }
        if (TextUtils.isEmpty(mStartDate) || TextUtils.isEmpty(mEndDate)) {
            return result;
        }
        // Checked before any database work so an export cancelled before it starts costs no query;
        // the flag is only read, never cleared.
        if (Thread.currentThread().isInterrupted()) {
            return result;
        }
        // The same filtered list drives every section below, so every section covers exactly the
        // same bills.
        List<BillOriginalData> loadBillsInRange = loadBillsInRange(weituoAccount, mStartDate, mEndDate);
        String name = "";
        // Defaults used when no bill in range supplies all three values; mtm is later filled from
        // the bill type, not from a column of that name.
        String currency = "人民币";
        String mtm = "1";
        // Stops at the first bill whose name, bill type and currency all pass
        // HexinUtils.isStringArrayValid, so later bills never override these header values even if
        // they differ.
        for (BillOriginalData billOriginalData : loadBillsInRange) {
            if (HexinUtils.isStringArrayValid(billOriginalData.getName(), billOriginalData.getBillType(), billOriginalData.getCurrency())) {
                name = billOriginalData.getName();
                mtm = billOriginalData.getBillType();
                currency = billOriginalData.getCurrency();
                break;
            }
        }
        JSONObject jSONObject = new JSONObject();
        // Fetched after the bills are loaded; if it comes back null the whole report is abandoned
        // with "" rather than a report without sections.
        SQLiteDatabase database = Connector.getDatabase();
        if (database == null) {
            return result;
        }
        JSONArray yhzhInfo = new JSONArray();
        JSONArray cjjl = new JSONArray();
        JSONArray yhpcInfo = new JSONArray();
        JSONArray yhcsInfo = new JSONArray();
        JSONArray zjmx = new JSONArray();
        // Build each section in turn, aborting between sections if the thread was interrupted
        for (int i = 0; i < 5; i++) {
            // Returns "" rather than the sections built so far, so callers never receive a report
            // with some arrays silently empty because of cancellation.
            if (Thread.currentThread().isInterrupted()) {
                return "";
            }
            if (i == 0) {
                yhzhInfo = buildFundsRecords(loadBillsInRange, database);
            } else if (i == 1) {
                cjjl = buildMatchRecords(loadBillsInRange, database);
            } else if (i == 2) {
                yhpcInfo = buildCoverRecords(loadBillsInRange, database);
            } else if (i == 3) {
                yhcsInfo = buildPositionRecords(loadBillsInRange, database);
            } else {
                // The transfer section stamps the currency chosen above onto every one of its
                // rows, so it must run after the header loop.
                zjmx = buildTransferRecords(loadBillsInRange, currency, database);
            }
        }
        // These three values are the same ones used to filter bills in loadBillsInRange, so the
        // header identifies exactly the rows that were exported.
        String branchCode = weituoAccount.getBranchCode();
        String clientId = weituoAccount.getClientId();
        String accountNo = weituoAccount.getAccountNo();
        // Placed into the output under yhcs_sum exactly as created here; no step in this method
        // adds entries to it.
        JSONArray yhcsSum = new JSONArray();
        try {
            jSONObject.put("account", accountNo);
            jSONObject.put("name", name);
            // The only value not taken from the account or the bills; it is read from
            // MiddlewareProxy at export time.
            jSONObject.put("usrid", MiddlewareProxy.getUserId());
            jSONObject.put("startdate", mStartDate);
            jSONObject.put("enddate", mEndDate);
            jSONObject.put("qsid", branchCode);
            jSONObject.put("wtid", clientId);
            jSONObject.put("currency", currency);
            jSONObject.put("mtm", mtm);
            jSONObject.put("zjmx", zjmx);
            jSONObject.put("cjjl", cjjl);
            jSONObject.put("yhcs_info", yhcsInfo);
            jSONObject.put("yhpc_info", yhpcInfo);
            jSONObject.put("yhcs_sum", yhcsSum);
            jSONObject.put("yhzh_info", yhzhInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * Returns the account's bills whose date lies between startDate and endDate, both ends
     * included. An empty or missing date excludes a bill. An empty match returns a new empty list,
     * not null.
     */
    private static List<BillOriginalData> loadBillsInRange(WeituoAccount weituoAccount, String startDate, String endDate) {
        List<BillOriginalData> arrayList = new ArrayList<>();
        // Matches on branch code, client id and account number together and skips bills whose
        // originalData is the empty string. Only date, name, billtype and currency are requested
        // as data columns; the section builders later rely on getBaseObjId to reach child rows.
        List find = LitePal.select("date", "name", "billtype", "currency").where("qsId = ? and wtId = ? and account = ? and originalData != ?", weituoAccount.getBranchCode(), weituoAccount.getClientId(), weituoAccount.getAccountNo(), "").find(BillOriginalData.class);
        // Early exit avoids the loop, but the result is the same empty list either way.
        if (find.size() == 0) {
            return arrayList;
        }
        // The raw list from find is cast element by element, so every element is assumed to be a
        // BillOriginalData.
        for (BillOriginalData billOriginalData : (List<BillOriginalData>) find) {
            String date = billOriginalData.getDate();
            // The range test is plain String.compareTo, so it is lexicographic: "9" sorts after
            // "10". Dates and bounds must therefore share one fixed-width format for the range to
            // be correct.
            if (!(TextUtils.isEmpty(date) || date.compareTo(startDate) < 0 || date.compareTo(endDate) > 0)) {
                arrayList.add(billOriginalData);
            }
        }
        return arrayList;
    }

    /**
     * Produces one JSON object per row of ctpfundsinfo linked to each bill. A bill with no such
     * rows adds nothing, so the array can hold zero, one or several objects per bill.
     */
    private static JSONArray buildFundsRecords(List<BillOriginalData> billList, SQLiteDatabase sQLiteDatabase) {
        JSONArray jSONArray = new JSONArray();
        for (BillOriginalData billOriginalData : billList) {
            // One query per bill, so N bills cost N queries; the bill's base object id is passed
            // as a bound string argument rather than spliced into the SQL.
            Cursor query = sQLiteDatabase.query("ctpfundsinfo", null, "billOriginalData_id = ?", new String[]{String.valueOf(billOriginalData.getBaseObjId())}, null, null, null, null);
            // A null cursor skips this bill without touching the result array.
            if (query != null) {
                // Every funds row is dated with its parent bill's date, because the value is read
                // before the cursor and reused for all of that bill's rows.
                String date = billOriginalData.getDate();
                try {
                    // When moveToFirst is false the cursor has no rows; the finally block below
                    // still closes it.
                    if (query.moveToFirst()) {
                        do {
                            // Indices depend only on the cursor, so they are the same on every
                            // row; any column absent from the table yields -1 from getColumnIndex.
                            int columnIndex = query.getColumnIndex("qichujiecun");
                            int columnIndex2 = query.getColumnIndex("churujin");
                            int columnIndex3 = query.getColumnIndex("coveryingkui");
                            int columnIndex4 = query.getColumnIndex("chicangdingshiyingkui");
                            int columnIndex5 = query.getColumnIndex("fudongyingkui");
                            int columnIndex6 = query.getColumnIndex("qiquanzhixingyingkui");
                            int columnIndex7 = query.getColumnIndex("shouxufei");
                            int columnIndex8 = query.getColumnIndex("xingquanshouxufei");
                            int columnIndex9 = query.getColumnIndex("jiaogeshouxufei");
                            int columnIndex10 = query.getColumnIndex("huobizhiru");
                            int columnIndex11 = query.getColumnIndex("huobizhichu");
                            int columnIndex12 = query.getColumnIndex("zhiyabianhuajine");
                            int columnIndex13 = query.getColumnIndex("quanlijinshouru");
                            int columnIndex14 = query.getColumnIndex("quanlijinzhichu");
                            int columnIndex15 = query.getColumnIndex("huobizhiyabianhuajine");
                            int columnIndex16 = query.getColumnIndex("jichubaozhengjin");
                            // The named copies here and below hold the same indices as their
                            // numbered twins and only change which variable each put reads.
                            int fudongyingkuiIndex = columnIndex5;
                            int columnIndex17 = query.getColumnIndex("qimojiecun");
                            int qimojiecunIndex = columnIndex17;
                            int columnIndex18 = query.getColumnIndex("zhiyajin");
                            int columnIndex19 = query.getColumnIndex("kehuquanyi");
                            int columnIndex20 = query.getColumnIndex("huobizhiyabaozhengjinzhanyong");
                            int columnIndex21 = query.getColumnIndex("baozhengjinzhanyong");
                            int columnIndex22 = query.getColumnIndex("jiaogebaozhengjin");
                            int columnIndex23 = query.getColumnIndex("duotouqiquanshizhi");
                            int baozhengjinzhanyongIndex = columnIndex21;
                            int columnIndex24 = query.getColumnIndex("kongtouqiquanshizhi");
                            int columnIndex25 = query.getColumnIndex("shizhiquanyi");
                            int qiquanzhixingyingkuiIndex = columnIndex6;
                            int columnIndex26 = query.getColumnIndex("keyongzijin");
                            int columnIndex27 = query.getColumnIndex("fengxiandu");
                            int columnIndex28 = query.getColumnIndex("yingzhuijiazijin");
                            JSONObject jSONObject = new JSONObject();
                            int chicangdingshiyingkuiIndex = columnIndex4;
                            try {
                                jSONObject.put("1001", date);
                                jSONObject.put("1002", query.getString(columnIndex));
                                // Key 1003 reads qimojiecun while 1002 reads qichujiecun; the key
                                // numbers do not follow the column lookup order, so change
                                // mappings by key, not by position.
                                jSONObject.put("1003", query.getString(qimojiecunIndex));
                                jSONObject.put("1006", query.getString(columnIndex2));
                                jSONObject.put("1007", query.getString(columnIndex3));
                                jSONObject.put("1008", query.getString(chicangdingshiyingkuiIndex));
                                jSONObject.put("1011", query.getString(columnIndex7));
                                jSONObject.put("1012", query.getString(columnIndex8));
                                jSONObject.put("1013", query.getString(columnIndex9));
                                jSONObject.put("1014", query.getString(columnIndex19));
                                jSONObject.put("1015", query.getString(baozhengjinzhanyongIndex));
                                jSONObject.put("1016", query.getString(columnIndex26));
                                jSONObject.put("1017", query.getString(columnIndex13));
                                jSONObject.put("1018", query.getString(columnIndex14));
                                jSONObject.put("1020", query.getString(columnIndex10));
                                jSONObject.put("1021", query.getString(columnIndex11));
                                jSONObject.put("1023", query.getString(columnIndex12));
                                // 1022 is written after 1023; org.json objects keep no guaranteed
                                // key order, so this order has no effect on consumers.
                                jSONObject.put("1022", query.getString(columnIndex15));
                                jSONObject.put("1024", query.getString(columnIndex16));
                                jSONObject.put("1025", query.getString(columnIndex18));
                                jSONObject.put("1026", query.getString(columnIndex20));
                                jSONObject.put("1028", query.getString(columnIndex22));
                                jSONObject.put("1029", query.getString(columnIndex23));
                                jSONObject.put("1030", query.getString(columnIndex24));
                                jSONObject.put("1031", query.getString(columnIndex25));
                                jSONObject.put("1032", query.getString(columnIndex27));
                                jSONObject.put("1033", query.getString(columnIndex28));
                                jSONObject.put("1034", query.getString(fudongyingkuiIndex));
                                jSONObject.put("1035", query.getString(qiquanzhixingyingkuiIndex));
                                // The object joins the array only after all puts succeed, so a row
                                // whose put fails is dropped whole instead of appearing half
                                // filled.
                                jSONArray.put(jSONObject);
                            } catch (JSONException e) {
                                // Only this one row is lost; the loop continues with the next
                                // cursor row.
                                e.printStackTrace();
                            }
                        } while (query.moveToNext());
                    }
                } catch (Exception e2) {
                    // Any other failure while reading ends this bill's remaining rows, but the
                    // outer loop still moves on to the next bill.
                    e2.printStackTrace();
                } finally {
                    // Runs on every path out of the try, including exceptions, so each cursor
                    // opened in this loop is closed before the next query.
                    query.close();
                }
            }
        }
        return jSONArray;
    }

    /**
     * Produces one JSON object per row of ctpmatchrecord for each bill, using the same query,
     * close and failure handling as the funds section.
     */
    private static JSONArray buildMatchRecords(List<BillOriginalData> billList, SQLiteDatabase sQLiteDatabase) {
        JSONArray jSONArray = new JSONArray();
        for (BillOriginalData billOriginalData : billList) {
            Cursor query = sQLiteDatabase.query("ctpmatchrecord", null, "billOriginalData_id = ?", new String[]{String.valueOf(billOriginalData.getBaseObjId())}, null, null, null, null);
            if (query != null) {
                try {
                    // The continue still passes through the finally block, so an empty cursor is
                    // closed before the next bill is queried.
                    if (!query.moveToFirst()) {
                        continue;
                    } else {
                        do {
                            int columnIndex = query.getColumnIndex("matchdate");
                            int columnIndex2 = query.getColumnIndex("jiaoyisuo");
                            int columnIndex3 = query.getColumnIndex("pinzhongname");
                            int columnIndex4 = query.getColumnIndex("contractno");
                            int columnIndex5 = query.getColumnIndex("buyorsell");
                            int columnIndex6 = query.getColumnIndex("toubao");
                            int columnIndex7 = query.getColumnIndex("matchprice");
                            int columnIndex8 = query.getColumnIndex("shoushu");
                            int columnIndex9 = query.getColumnIndex("chengjiaoe");
                            int columnIndex10 = query.getColumnIndex("openorcover");
                            int columnIndex11 = query.getColumnIndex("shouxufei");
                            int columnIndex12 = query.getColumnIndex("coveryingkui");
                            int columnIndex13 = query.getColumnIndex("quanlijinshouzhi");
                            int columnIndex14 = query.getColumnIndex("matchno");
                            JSONObject jSONObject = new JSONObject();
                            try {
                                // Unlike the funds, cover and position sections, the date here
                                // comes from the row's own matchdate column, not from the parent
                                // bill.
                                jSONObject.put("1101", query.getString(columnIndex));
                                jSONObject.put("1102", query.getString(columnIndex4));
                                jSONObject.put("1103", query.getString(columnIndex3));
                                jSONObject.put("1104", query.getString(columnIndex2));
                                jSONObject.put("1105", query.getString(columnIndex5));
                                jSONObject.put("1106", query.getString(columnIndex6));
                                jSONObject.put("1107", query.getString(columnIndex7));
                                jSONObject.put("1108", query.getString(columnIndex8));
                                jSONObject.put("1109", query.getString(columnIndex9));
                                jSONObject.put("1111", query.getString(columnIndex10));
                                jSONObject.put("1112", query.getString(columnIndex11));
                                jSONObject.put("1114", query.getString(columnIndex12));
                                jSONObject.put("1116", query.getString(columnIndex13));
                                jSONObject.put("1117", query.getString(columnIndex14));
                                // As in the funds section, only fully built objects are added.
                                jSONArray.put(jSONObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } while (query.moveToNext());
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    // Always closes the cursor, whether the bill had rows, failed, or was skipped
                    // by the continue above.
                    query.close();
                }
            }
        }
        return jSONArray;
    }

    /**
     * Produces one JSON object per row of ctpcoverrecord for each bill; the empty-cursor path uses
     * continue and relies on the finally block to close, as in the match section.
     */
    private static JSONArray buildCoverRecords(List<BillOriginalData> billList, SQLiteDatabase sQLiteDatabase) {
        JSONArray jSONArray = new JSONArray();
        for (BillOriginalData billOriginalData : billList) {
            Cursor query = sQLiteDatabase.query("ctpcoverrecord", null, "billOriginalData_id = ?", new String[]{String.valueOf(billOriginalData.getBaseObjId())}, null, null, null, null);
            if (query != null) {
                // Read once per bill, so every cover row of that bill carries the bill's date
                // under 1301, while the row's own opendate and coverdate go to 1307 and 1308.
                String date = billOriginalData.getDate();
                try {
                    if (!query.moveToFirst()) {
                        continue;
                    } else {
                        do {
                            int columnIndex = query.getColumnIndex("jiaoyisuo");
                            int columnIndex2 = query.getColumnIndex("pinzhongname");
                            int columnIndex3 = query.getColumnIndex("contractno");
                            int columnIndex4 = query.getColumnIndex("opendate");
                            int columnIndex5 = query.getColumnIndex("coverdate");
                            int columnIndex6 = query.getColumnIndex("buyorsell");
                            int columnIndex7 = query.getColumnIndex("shoushu");
                            int columnIndex8 = query.getColumnIndex("openprice");
                            int columnIndex9 = query.getColumnIndex("zuojiesuan");
                            int columnIndex10 = query.getColumnIndex("matchprice");
                            int columnIndex11 = query.getColumnIndex("coveryingkui");
                            int columnIndex12 = query.getColumnIndex("fudongyingkui");
                            int columnIndex13 = query.getColumnIndex("quanlijinshouzhi");
                            JSONObject jSONObject = new JSONObject();
                            try {
                                jSONObject.put("1301", date);
                                jSONObject.put("1302", query.getString(columnIndex3));
                                jSONObject.put("1303", query.getString(columnIndex2));
                                jSONObject.put("1304", query.getString(columnIndex));
                                jSONObject.put("1305", query.getString(columnIndex6));
                                jSONObject.put("1307", query.getString(columnIndex4));
                                jSONObject.put("1308", query.getString(columnIndex5));
                                jSONObject.put("1309", query.getString(columnIndex7));
                                jSONObject.put("1310", query.getString(columnIndex8));
                                jSONObject.put("1311", query.getString(columnIndex9));
                                jSONObject.put("1312", query.getString(columnIndex10));
                                // 1314 takes coveryingkui and 1313 takes fudongyingkui; the write
                                // order is reversed relative to the key numbers, which matters
                                // only for which column lands under which key.
                                jSONObject.put("1314", query.getString(columnIndex11));
                                jSONObject.put("1313", query.getString(columnIndex12));
                                jSONObject.put("1315", query.getString(columnIndex13));
                                jSONArray.put(jSONObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } while (query.moveToNext());
                    }
                } catch (Exception e2) {
                    // Stops the rest of this bill's rows only; rows already added for it remain in
                    // the array.
                    e2.printStackTrace();
                } finally {
                    query.close();
                }
            }
        }
        return jSONArray;
    }

    /**
     * Produces one JSON object per row of ctppositionrecord for each bill, with the same per-bill
     * query and cleanup as the other sections.
     */
    private static JSONArray buildPositionRecords(List<BillOriginalData> billList, SQLiteDatabase sQLiteDatabase) {
        JSONArray jSONArray = new JSONArray();
        for (BillOriginalData billOriginalData : billList) {
            Cursor query = sQLiteDatabase.query("ctppositionrecord", null, "billOriginalData_id = ?", new String[]{String.valueOf(billOriginalData.getBaseObjId())}, null, null, null, null);
            if (query != null) {
                // As in the cover section, the bill's date is written under 1401 for every
                // position row, independent of the row's opendate written under 1408.
                String date = billOriginalData.getDate();
                try {
                    if (!query.moveToFirst()) {
                        continue;
                    } else {
                        do {
                            int columnIndex = query.getColumnIndex("jiaoyisuo");
                            int columnIndex2 = query.getColumnIndex("pinzhongname");
                            int columnIndex3 = query.getColumnIndex("contractno");
                            int columnIndex4 = query.getColumnIndex("opendate");
                            int columnIndex5 = query.getColumnIndex("toubao");
                            int columnIndex6 = query.getColumnIndex("buyorsell");
                            int columnIndex7 = query.getColumnIndex("chicangliang");
                            int columnIndex8 = query.getColumnIndex("openprice");
                            int columnIndex9 = query.getColumnIndex("zuojiesuan");
                            int columnIndex10 = query.getColumnIndex("jiesuanjia");
                            int columnIndex11 = query.getColumnIndex("fudongyingkui");
                            int columnIndex12 = query.getColumnIndex("dingshiyingkui");
                            int columnIndex13 = query.getColumnIndex("baozhengjin");
                            int columnIndex14 = query.getColumnIndex("qiquanshizhi");
                            JSONObject jSONObject = new JSONObject();
                            try {
                                jSONObject.put("1401", date);
                                jSONObject.put("1402", query.getString(columnIndex3));
                                jSONObject.put("1403", query.getString(columnIndex2));
                                jSONObject.put("1404", query.getString(columnIndex));
                                // 1405 takes buyorsell and 1406 takes toubao, the reverse of their
                                // lookup order above.
                                jSONObject.put("1405", query.getString(columnIndex6));
                                jSONObject.put("1406", query.getString(columnIndex5));
                                jSONObject.put("1407", query.getString(columnIndex7));
                                jSONObject.put("1408", query.getString(columnIndex4));
                                jSONObject.put("1409", query.getString(columnIndex8));
                                jSONObject.put("1410", query.getString(columnIndex9));
                                jSONObject.put("1411", query.getString(columnIndex10));
                                jSONObject.put("1412", query.getString(columnIndex11));
                                jSONObject.put("1413", query.getString(columnIndex12));
                                jSONObject.put("1414", query.getString(columnIndex13));
                                jSONObject.put("1415", query.getString(columnIndex14));
                                jSONArray.put(jSONObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } while (query.moveToNext());
                    }
                } catch (Exception e2) {
                    // Logged only; the position array returned may lack rows from the failing bill
                    // onward within that bill's cursor.
                    e2.printStackTrace();
                } finally {
                    query.close();
                }
            }
        }
        return jSONArray;
    }

    /**
     * Produces one JSON object per row of ctpchurujin for each bill. Only three columns are read
     * per row; the fourth field is the report-level currency passed in, not a value from the row.
     */
    private static JSONArray buildTransferRecords(List<BillOriginalData> billList, String currency, SQLiteDatabase sQLiteDatabase) {
        JSONArray jSONArray = new JSONArray();
        for (BillOriginalData billOriginalData : billList) {
            Cursor query = sQLiteDatabase.query("ctpchurujin", null, "billOriginalData_id = ?", new String[]{String.valueOf(billOriginalData.getBaseObjId())}, null, null, null, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        do {
                            // The date here is the row's own date column, so transfers within one
                            // bill can carry different dates.
                            int columnIndex = query.getColumnIndex("date");
                            int columnIndex2 = query.getColumnIndex("rujin");
                            int columnIndex7 = query.getColumnIndex("chujin");
                            JSONObject jSONObject = new JSONObject();
                            try {
                                jSONObject.put("1201", query.getString(columnIndex));
                                jSONObject.put("1203", query.getString(columnIndex2));
                                jSONObject.put("1204", query.getString(columnIndex7));
                                // Every transfer row gets the same currency, whichever bill it
                                // came from, because it is the single value chosen in
                                // buildAccountReport.
                                jSONObject.put("1206", currency);
                                jSONArray.put(jSONObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } while (query.moveToNext());
                    }
                } catch (Exception e2) {
                    // Ends reading this bill's transfer rows on failure while later bills are
                    // still queried.
                    e2.printStackTrace();
                } finally {
                    // Closes each cursor before the next bill's query opens a new one, so at most
                    // one cursor from this method is open at a time.
                    query.close();
                }
            }
        }
        return jSONArray;
    }
}
