/*
 * Turns a bill that has already been split into labelled JSON segments into LitePal records for
 * one account and trading date. parseAndSaveBill parses the segment array and picks one segment
 * per kind by searching each segment's label for a fixed Chinese phrase. It hands each segment to
 * a matching parser, and buildBill fills the header from the account, the raw text, the funds
 * segment (currency) and the summary segment (bill type and customer name). Each list parser reads
 * a "contents" map from column header to value array, cuts each header down to its Chinese
 * characters and builds one record per row, saving those rows itself before the bill record is
 * saved last. saveBillStub writes a header with empty original data when there is nothing to
 * parse, and every value is stored as the string found in the JSON, with no number conversion.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;
import com.evtanix.accountanalysis.dbbean.ctp.CTPChuRuJin;
import com.evtanix.accountanalysis.dbbean.ctp.CTPCoverRecord;
import com.evtanix.accountanalysis.dbbean.ctp.CTPFundsInfo;
import com.evtanix.accountanalysis.dbbean.ctp.CTPMatchRecord;
import com.evtanix.accountanalysis.dbbean.ctp.CTPPositionRecord;
import com.evtanix.accountanalysis.dbbean.ctp.CTPTotalPosition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * ctp账单导入工具
 */
public class CtpBillImporter {

    /**
     * 没有数据，占位处理
     */
    public static void saveBillStub(WeituoAccount account, String date) {
        // An empty or null date ends the call with nothing stored, since TextUtils.isEmpty treats
        // both the same way.
        if (TextUtils.isEmpty(date)) {
            return;
        }
        // Fills the same account and version fields as buildBill but leaves currency, bill type,
        // name and every detail list unset. The stored row only marks that this date and account
        // were handled.
        BillOriginalData billOriginalData = new BillOriginalData();
        billOriginalData.setDate(date);
        // The raw text is stored as an empty string, not null.
        billOriginalData.setOriginalData("");
        billOriginalData.setAccount(account.getAccountNo());
        billOriginalData.setQsId(account.getBranchCode());
        billOriginalData.setWtId(account.getClientId());
        // Update time is the wall-clock millisecond of the save, not the bill date.
        billOriginalData.setUpdateTime(System.currentTimeMillis());
        // Tags the row with the local version reported by ParseDataUpdater, as buildBill also
        // does.
        billOriginalData.setLuaVersion(ParseDataUpdater.getInstance().getLocalVersion());
        // Saved at once through LitePal. The account must be non-null, or the getters above throw
        // before anything is saved.
        billOriginalData.save();
    }

    /**
     * Expects parseJson to be a JSON array of objects, each with a "segment" label and either
     * "attr"/"val" arrays or a "contents" column map. originalData is stored as given and is not
     * parsed here. Nothing is saved when date is empty or parseJson is not a valid array.
     */
    public static void parseAndSaveBill(WeituoAccount account, String originalData, String date, String parseJson) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            // A malformed or empty string makes the constructor throw; the trace is printed,
            // jsonArray stays null and the check below ends the call.
            jsonArray = new JSONArray(parseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray == null) {
            return;
        }
        // Holds at most one segment per kind. If two segments match the same kind, the later one
        // in the array replaces the earlier.
        JSONObject fundsInfoJson = null, billSummaryJson = null, coverDetailJson = null, positionDetailJson = null,
                positionSummaryJson = null, chuRuJinDetailJson = null, matchRecordJson = null;
        // Array items that are not JSON objects are skipped instead of aborting the import.
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject jsonObj = jsonArray.optJSONObject(i);
            if (jsonObj == null) {
                continue;
            }
            // A missing label becomes "", which matches no branch, so that segment is ignored.
            String jsonType = jsonObj.optString("segment", "");
            // Matching is by substring, and the first branch that matches wins, so a label holding
            // two of these phrases is taken as whichever is tested first.
            if (jsonType.contains("成交记录")) {
                matchRecordJson = jsonObj;
            } else if (jsonType.contains("资金状况")) {
                fundsInfoJson = jsonObj;
            } else if (jsonType.contains("平仓明细")) {
                coverDetailJson = jsonObj;
            } else if (jsonType.contains("持仓明细")) {
                positionDetailJson = jsonObj;
            } else if (jsonType.contains("持仓汇总")) {
                positionSummaryJson = jsonObj;
            } else if (jsonType.contains("出入金明细")) {
                chuRuJinDetailJson = jsonObj;
            } else if (jsonType.contains("交易结算单")) {
                billSummaryJson = jsonObj;
            }
        }
        // 提取基本信息
        BillOriginalData billOriginalData = buildBill(date, originalData, account, fundsInfoJson, billSummaryJson);

        // 成交记录
        List<CTPMatchRecord> matchRecordList = parseMatchRecordList(matchRecordJson);
        // Each parser returns null when its segment or its contents object is absent, and then the
        // setter is skipped. An empty list is still set when contents exist but yield no rows.
        if (matchRecordList != null) {
            billOriginalData.setMatchRecordList(matchRecordList);
        }

        // 平仓记录
        List<CTPCoverRecord> coverRecordList = parseCoverRecordList(coverDetailJson);
        if (coverRecordList != null) {
            billOriginalData.setCoverRecordList(coverRecordList);
        }

        // 持仓明细数据
        List<CTPPositionRecord> positionRecordList = parsePositionRecordList(positionDetailJson);
        if (positionRecordList != null) {
            billOriginalData.setPositionRecordList(positionRecordList);
        }

        // 持仓汇总
        List<CTPTotalPosition> totalPositionList = parseTotalPositionList(positionSummaryJson);
        if (totalPositionList != null) {
            billOriginalData.setTotalPositionList(totalPositionList);
        }

        // 出入金明细
        List<CTPChuRuJin> chuRuJinList = parseChuRuJinList(chuRuJinDetailJson);
        if (chuRuJinList != null) {
            billOriginalData.setChuRuJinList(chuRuJinList);
        }

        // 资金情况
        CTPFundsInfo fundsInfo = parseFundsInfo(fundsInfoJson);
        // parseFundsInfo never returns null, so a funds object is always attached, even one built
        // from no data and never saved.
        billOriginalData.setCtpFundsInfo(fundsInfo);

        // The bill row is saved last, after every parser has already saved its own rows through
        // LitePal.
        billOriginalData.save();
    }

    /**
     * Builds an unsaved header record that the caller saves after attaching the detail data.
     * Either JSON argument may be null; currency, bill type and name then come back as empty
     * strings.
     */
    private static BillOriginalData buildBill(String date, String originalData, WeituoAccount account, JSONObject fundsInfoJson, JSONObject billSummaryJson) {
        BillOriginalData billOriginalData = new BillOriginalData();
        billOriginalData.setDate(date);
        billOriginalData.setOriginalData(originalData);
        billOriginalData.setAccount(account.getAccountNo());
        billOriginalData.setQsId(account.getBranchCode());
        billOriginalData.setWtId(account.getClientId());
        billOriginalData.setUpdateTime(System.currentTimeMillis());
        billOriginalData.setLuaVersion(ParseDataUpdater.getInstance().getLocalVersion());
        // 币种
        String currency = parseCurrency(fundsInfoJson);
        billOriginalData.setCurrency(currency);
        // 账单类型
        String billType = parseBillType(billSummaryJson);
        billOriginalData.setBillType(billType);
        // 客户名称
        String name = parseCustomerName(billSummaryJson);
        billOriginalData.setName(name);
        return billOriginalData;
    }

    /**
     * 获取币种
     */
    private static String parseCurrency(JSONObject fundsInfoJson) {
        // No funds segment means no currency, so an empty string is returned.
        if (fundsInfoJson == null) {
            return "";
        }
        String segment = fundsInfoJson.optString("segment", "");
        // Keeps only characters in the CJK range U+4E00 to U+9FA5 and drops spaces, colons, digits
        // and Latin text, so separators around the currency do not matter.
        segment = segment.replaceAll("[^\\u4e00-\\u9fa5]", "");
        // Example: label "资金状况 币种：人民币" becomes "资金状况币种人民币", splits into ["资金状况", "人民币"] and
        // returns "人民币". If nothing follows "币种", split drops the trailing empty string, leaving
        // one element and returning "". If "币种" occurs twice, only the text between the two is
        // kept.
        String[] split = segment.split("币种");
        return split.length > 1 ? split[1] : "";
    }

    /**
     * 解析账单类型
     */
    private static String parseBillType(JSONObject billSummaryJson) {
        // A missing summary segment gives an empty bill type.
        if (billSummaryJson == null) {
            return "";
        }
        String segment = billSummaryJson.optString("segment", "");
        String billType = "";
        // The type is "1" when the label contains "盯市" and "0" when it contains "逐笔". "盯市" is
        // tested first, so a label holding both yields "1", and one holding neither yields "".
        if (segment.contains("盯市")) {
            billType = "1";
        } else if (segment.contains("逐笔")) {
            billType = "0";
        }
        return billType;
    }

    /**
     * 获取客户名称
     */
    private static String parseCustomerName(JSONObject billSummaryJson) {
        if (billSummaryJson == null) {
            return "";
        }
        // attr and val are parallel arrays: attr holds the field labels and val the values at the
        // same positions.
        JSONArray attrArr = billSummaryJson.optJSONArray("attr");
        JSONArray valArr = billSummaryJson.optJSONArray("val");
        if (attrArr == null || valArr == null) {
            return "";
        }
        // -1 means no matching label has been found yet.
        int nameIndex = -1;
        for (int i = 0; i < attrArr.length(); i++) {
            String attr = attrArr.optString(i, "");
            // Labels are compared after stripping everything outside the CJK range, so "客户名称：" or
            // " 客户名称" still match. The first match wins.
            attr = attr.replaceAll("[^\\u4e00-\\u9fa5]", "");
            if (TextUtils.equals(attr, "客户名称")) {
                nameIndex = i;
                break;
            }
        }
        // A val array too short to reach the label's position gives "" rather than an out-of-range
        // read.
        if (nameIndex == -1 || valArr.length() <= nameIndex) {
            return "";
        }
        // The value is returned as stored, without the character stripping applied to labels.
        return valArr.optString(nameIndex, "");
    }

    /**
     * 解析资金情况
     */
    private static CTPFundsInfo parseFundsInfo(JSONObject fundInfoJson) {
        // This empty funds object is returned as it is, unsaved, on every early exit below.
        CTPFundsInfo fundsInfo = new CTPFundsInfo();
        if (fundInfoJson == null) {
            return fundsInfo;
        }
        JSONArray attrArray = fundInfoJson.optJSONArray("attr");
        JSONArray valArray = fundInfoJson.optJSONArray("val");
        if (attrArray == null || valArray == null) {
            return fundsInfo;
        }
        int attrLen = attrArray.length();
        int valLen = valArray.length();
        // Labels and values are paired by position, so unequal lengths would misalign them. The
        // whole segment is then discarded and the empty object returned unsaved.
        if (attrLen != valLen) {
            // 属性数量与属性值数量不匹配
            return fundsInfo;
        }
        for (int i = 0; i < attrLen; i++) {
            String key = attrArray.optString(i, "");
            // Labels are reduced to Chinese characters before the switch, so "可用资金:" becomes
            // "可用资金". A label carrying Chinese unit text such as "(元)" keeps the "元" and then
            // matches no case.
            key = key.replaceAll("[^\\u4e00-\\u9fa5]", "");
            // Values are kept as verbatim strings, including any sign or commas. A missing value
            // becomes "".
            String val = valArray.optString(i, "");
            // If two labels reduce to the same text, the later one overwrites the earlier value.
            switch (key) {
                case "期初结存":
                    fundsInfo.setQiChuJieCun(val);
                    break;
                case "出入金":
                    fundsInfo.setChuRuJin(val);
                    break;
                case "浮动盈亏":
                    fundsInfo.setFuDongYingKui(val);
                    break;
                case "客户权益":
                    fundsInfo.setKeHuQuanYi(val);
                    break;
                case "质押金":
                    fundsInfo.setZhiYaJin(val);
                    break;
                case "保证金占用":
                    fundsInfo.setBaoZhengJinZhanYong(val);
                    break;
                case "可用资金":
                    fundsInfo.setKeYongZiJin(val);
                    break;
                case "应追加资金":
                    fundsInfo.setYingZhuiJiaZiJin(val);
                    break;
                case "基础保证金":
                    fundsInfo.setJiChuBaoZhengJin(val);
                    break;
                case "平仓盈亏":
                    fundsInfo.setCoverYingKui(val);
                    break;
                case "持仓盯市盈亏":
                    fundsInfo.setChiCangDingShiYingKui(val);
                    break;
                case "手续费":
                    fundsInfo.setShouXuFei(val);
                    break;
                case "交割保证金":
                    fundsInfo.setJiaoGeBaoZhengJin(val);
                    break;
                case "交割手续费":
                    fundsInfo.setJiaoGeShouXuFei(val);
                    break;
                case "行权手续费":
                    fundsInfo.setXingQuanShouXuFei(val);
                    break;
                case "期权执行盈亏":
                    fundsInfo.setQiQuanZhiXingYingKui(val);
                    break;
                case "期末结存":
                    fundsInfo.setQiMoJieCun(val);
                    break;
                case "多头期权市值":
                    fundsInfo.setDuoTouQiQuanShiZhi(val);
                    break;
                case "空头期权市值":
                    fundsInfo.setKongTouQiQuanShiZhi(val);
                    break;
                case "市值权益":
                    fundsInfo.setShiZhiQuanYi(val);
                    break;
                case "货币质入":
                    fundsInfo.setHuoBiZhiRu(val);
                    break;
                case "货币质出":
                    fundsInfo.setHuoBiZhiChu(val);
                    break;
                case "质押变化金额":
                    fundsInfo.setZhiYaBianHuaJinE(val);
                    break;
                case "货币质押变化金额":
                    fundsInfo.setHuoBiZhiYaBianHuaJinE(val);
                    break;
                case "货币质押保证金占用":
                    fundsInfo.setHuoBiZhiYaBaoZhengJinZhanYong(val);
                    break;
                case "权利金收入":
                    fundsInfo.setQuanLiJinShouRu(val);
                    break;
                case "权利金支出":
                    fundsInfo.setQuanLiJinZhiChu(val);
                    break;
                case "风险度":
                    fundsInfo.setFengXianDu(val);
                    break;
                // Unrecognised labels are ignored.
                default:
                    break;
            }
        }
        // Saved here even when no label matched, as long as both arrays existed with equal
        // lengths, zero included.
        fundsInfo.save();
        return fundsInfo;
    }

    /**
     * 出入金明细
     */
    private static List<CTPChuRuJin> parseChuRuJinList(JSONObject jsonObject) {
        // Returns null when the segment or its contents object is missing. Otherwise it returns,
        // and saves, a list that may be empty.
        if (jsonObject == null) {
            return null;
        }
        // contents maps each column header to a JSON array holding that column's value for every
        // row.
        JSONObject contents = jsonObject.optJSONObject("contents");
        if (contents == null) {
            return null;
        }
        // Each column array stays null if its header is not present.
        JSONArray fashengriqiArr = null, rujinArr = null, chujinArr = null;
        // JSONObject key order is not defined, so if two headers reduce to the same Chinese text,
        // which one is kept is not fixed.
        for (Iterator it = contents.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            // Headers are matched after dropping all non-CJK characters, so " 入金 " and "入金:" both
            // become "入金".
            String trimmedKey = key.replaceAll("[^\\u4e00-\\u9fa5]", "");
            switch (trimmedKey) {
                case "发生日期":
                    fashengriqiArr = contents.optJSONArray(key);
                    break;
                case "入金":
                    rujinArr = contents.optJSONArray(key);
                    break;
                case "出金":
                    chujinArr = contents.optJSONArray(key);
                    break;
                default:
                    break;
            }
        }
        // The row count comes only from the 发生日期 column. Without that column no rows are built,
        // even if the amount columns exist.
        int row = fashengriqiArr == null ? 0 : fashengriqiArr.length();
        List<CTPChuRuJin> ctpChuRuJins = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            CTPChuRuJin ctpChuRuJin = new CTPChuRuJin();
            String fashengRiqi = fashengriqiArr.optString(i, "");
            ctpChuRuJin.setDate(fashengRiqi);
            // A missing amount column, or one shorter than the date column, yields "" for that
            // cell; cells beyond the row count are ignored.
            String rujin = rujinArr == null ? "" : rujinArr.optString(i, "");
            ctpChuRuJin.setRuJin(rujin);
            String chujin = chujinArr == null ? "" : chujinArr.optString(i, "");
            ctpChuRuJin.setChuJin(chujin);
            ctpChuRuJins.add(ctpChuRuJin);
        }
        // Persists all rows in one LitePal call before returning them for the caller to attach to
        // the bill.
        LitePal.saveAll(ctpChuRuJins);
        return ctpChuRuJins;
    }

    /**
     * 持仓汇总
     */
    private static List<CTPTotalPosition> parseTotalPositionList(JSONObject jsonObject) {
        // Same column-map layout and null rules as the deposit and withdrawal parser above.
        if (jsonObject == null) {
            return null;
        }
        JSONObject contents = jsonObject.optJSONObject("contents");
        if (contents == null) {
            return null;
        }
        // One array per recognised header. Any array left null fills its field with "" on every
        // row.
        JSONArray pinzhongNameArr = null, hetongNoArr = null, BuyLiangArr = null, BuyJunJiaArr = null,
                SellLiangArr = null, SellJunJiaArr = null, ZuoJieSuanArr = null, JinJieSuanArr = null,
                ChiCangDingShiYingKuiArr = null, FuDongYingKuiArr = null, BaoZhengJinZhanYongArr = null,
                ToubaoArr = null, DuoTouQiQuanShiZhiArr = null, KongTouQiQuanShiZhiArr = null;
        for (Iterator it = contents.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            String trimmedKey = key.replaceAll("[^\\u4e00-\\u9fa5]", "");
            switch (trimmedKey) {
                case "品种":
                    pinzhongNameArr = contents.optJSONArray(key);
                    break;
                case "合约":
                    hetongNoArr = contents.optJSONArray(key);
                    break;
                case "买持":
                    BuyLiangArr = contents.optJSONArray(key);
                    break;
                case "买均价":
                    BuyJunJiaArr = contents.optJSONArray(key);
                    break;
                case "卖持":
                    SellLiangArr = contents.optJSONArray(key);
                    break;
                case "卖均价":
                    SellJunJiaArr = contents.optJSONArray(key);
                    break;
                case "昨结算":
                    ZuoJieSuanArr = contents.optJSONArray(key);
                    break;
                case "今结算":
                    JinJieSuanArr = contents.optJSONArray(key);
                    break;
                case "持仓盯市盈亏":
                    ChiCangDingShiYingKuiArr = contents.optJSONArray(key);
                    break;
                case "浮动盈亏":
                    FuDongYingKuiArr = contents.optJSONArray(key);
                    break;
                case "保证金占用":
                    BaoZhengJinZhanYongArr = contents.optJSONArray(key);
                    break;
                case "投保":
                    ToubaoArr = contents.optJSONArray(key);
                    break;
                case "多头期权市值":
                    DuoTouQiQuanShiZhiArr = contents.optJSONArray(key);
                    break;
                case "空头期权市值":
                    KongTouQiQuanShiZhiArr = contents.optJSONArray(key);
                    break;
                default:
                    break;
            }
        }

        // The row count follows the 合约 column alone. For example, 合约 with 3 entries and 品种 with 2
        // gives 3 records, the third with an empty 品种. Without a 合约 column the list is empty even
        // if other columns exist.
        int row = hetongNoArr == null ? 0 : hetongNoArr.length();
        List<CTPTotalPosition> ctpTotalPositions = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            CTPTotalPosition ctpTotalPosition = new CTPTotalPosition();
            // Each cell read uses optString with a "" default, so short and missing columns both
            // become empty strings.
            String pinzhongName = pinzhongNameArr == null ? "" : pinzhongNameArr.optString(i, "");
            ctpTotalPosition.setPinZhongName(pinzhongName);
            String hetongNo = hetongNoArr == null ? "" : hetongNoArr.optString(i, "");
            ctpTotalPosition.setContractNo(hetongNo);
            String buyLiang = BuyLiangArr == null ? "" : BuyLiangArr.optString(i, "");
            ctpTotalPosition.setBuyLiang(buyLiang);
            String buyJunJia = BuyJunJiaArr == null ? "" : BuyJunJiaArr.optString(i, "");
            ctpTotalPosition.setBuyJunJia(buyJunJia);
            String sellLiang = SellLiangArr == null ? "" : SellLiangArr.optString(i, "");
            ctpTotalPosition.setSellLiang(sellLiang);
            String sellJunJia = SellJunJiaArr == null ? "" : SellJunJiaArr.optString(i, "");
            ctpTotalPosition.setSellJunJia(sellJunJia);
            String zuojiesuan = ZuoJieSuanArr == null ? "" : ZuoJieSuanArr.optString(i, "");
            ctpTotalPosition.setZuoJieSuan(zuojiesuan);
            String jinJieSuan = JinJieSuanArr == null ? "" : JinJieSuanArr.optString(i, "");
            ctpTotalPosition.setJinJieSuan(jinJieSuan);
            String chiCangDingShiYingKui = ChiCangDingShiYingKuiArr == null ? "" : ChiCangDingShiYingKuiArr.optString(i, "");
            ctpTotalPosition.setChiCangDingShiYingKui(chiCangDingShiYingKui);
            String fuDongYingKui = FuDongYingKuiArr == null ? "" : FuDongYingKuiArr.optString(i, "");
            ctpTotalPosition.setFuDongYingKui(fuDongYingKui);
            String baoZhengJinZhanYong = BaoZhengJinZhanYongArr == null ? "" : BaoZhengJinZhanYongArr.optString(i, "");
            ctpTotalPosition.setBaoZhengJinZhanYong(baoZhengJinZhanYong);
            String touBao = ToubaoArr == null ? "" : ToubaoArr.optString(i, "");
            ctpTotalPosition.setTouBao(touBao);
            String duoTouQiQuanShiZhi = DuoTouQiQuanShiZhiArr == null ? "" : DuoTouQiQuanShiZhiArr.optString(i, "");
            ctpTotalPosition.setDuoTouQiQuanShiZhi(duoTouQiQuanShiZhi);
            String kongTouQiQuanShiZhi = KongTouQiQuanShiZhiArr == null ? "" : KongTouQiQuanShiZhiArr.optString(i, "");
            ctpTotalPosition.setKongTouQiQuanShiZhi(kongTouQiQuanShiZhi);

            ctpTotalPositions.add(ctpTotalPosition);
        }
        // Saved before the bill record; the caller then attaches the returned list.
        LitePal.saveAll(ctpTotalPositions);
        return ctpTotalPositions;
    }

    /**
     * 持仓明细
     */
    private static List<CTPPositionRecord> parsePositionRecordList(JSONObject jsonObject) {
        // Returns null when the segment or its contents object is missing.
        if (jsonObject == null) {
            return null;
        }
        JSONObject contents = jsonObject.optJSONObject("contents");
        if (contents == null) {
            return null;
        }
        // Fourteen columns are recognised. Headers not listed in the switch are ignored.
        JSONArray jiaoyisuoArr = null, pinzhongNameArr = null, hetongNoArr = null, kaicangRiqiArr = null,
                toubaoArr = null, maimaiArr = null, chicangliangArr = null, kaicangjiaArr = null, zuojiesuanArr = null,
                jiesuanjiaArr = null, fudongyingkuiArr = null, dingshiyingkuiArr = null, baozhengjinArr = null, qiquanshizhiArr = null;
        for (Iterator it = contents.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            String trimmedKey = key.replaceAll("[^\\u4e00-\\u9fa5]", "");
            switch (trimmedKey) {
                case "交易所":
                    jiaoyisuoArr = contents.optJSONArray(key);
                    break;
                case "品种":
                    pinzhongNameArr = contents.optJSONArray(key);
                    break;
                case "合约":
                    hetongNoArr = contents.optJSONArray(key);
                    break;
                case "开仓日期":
                    kaicangRiqiArr = contents.optJSONArray(key);
                    break;
                case "投保":
                    toubaoArr = contents.optJSONArray(key);
                    break;
                case "买卖":
                    maimaiArr = contents.optJSONArray(key);
                    break;
                case "持仓量":
                    chicangliangArr = contents.optJSONArray(key);
                    break;
                case "开仓价":
                    kaicangjiaArr = contents.optJSONArray(key);
                    break;
                case "昨结算":
                    zuojiesuanArr = contents.optJSONArray(key);
                    break;
                case "结算价":
                    jiesuanjiaArr = contents.optJSONArray(key);
                    break;
                case "浮动盈亏":
                    fudongyingkuiArr = contents.optJSONArray(key);
                    break;
                case "盯市盈亏":
                    dingshiyingkuiArr = contents.optJSONArray(key);
                    break;
                case "保证金":
                    baozhengjinArr = contents.optJSONArray(key);
                    break;
                case "期权市值":
                    qiquanshizhiArr = contents.optJSONArray(key);
                    break;
                default:
                    break;
            }
        }
        // The 合约 column fixes the row count. For example, 4 contracts and a 保证金 column of 2 give 4
        // records, the last two with an empty margin.
        int row = hetongNoArr == null ? 0 : hetongNoArr.length();
        List<CTPPositionRecord> ctpPositionRecords = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            CTPPositionRecord ctpPositionRecord = new CTPPositionRecord();
            // Columns are copied as strings with no type or range check, so prices, dates and the
            // 买卖 side stay in the form the JSON gives.
            String jiaoyisuo = jiaoyisuoArr == null ? "" : jiaoyisuoArr.optString(i, "");
            ctpPositionRecord.setJiaoYiSuo(jiaoyisuo);
            String pinzhongName = pinzhongNameArr == null ? "" : pinzhongNameArr.optString(i, "");
            ctpPositionRecord.setPinZhongName(pinzhongName);
            String hetongNo = hetongNoArr == null ? "" : hetongNoArr.optString(i, "");
            ctpPositionRecord.setContractNo(hetongNo);
            String kaicangRiqi = kaicangRiqiArr == null ? "" : kaicangRiqiArr.optString(i, "");
            ctpPositionRecord.setOpenDate(kaicangRiqi);
            String toubao = toubaoArr == null ? "" : toubaoArr.optString(i, "");
            ctpPositionRecord.setTouBao(toubao);
            String maimai = maimaiArr == null ? "" : maimaiArr.optString(i, "");
            ctpPositionRecord.setBuyOrSell(maimai);
            String chicangliang = chicangliangArr == null ? "" : chicangliangArr.optString(i, "");
            ctpPositionRecord.setChiCangLiang(chicangliang);
            String kaicangjia = kaicangjiaArr == null ? "" : kaicangjiaArr.optString(i, "");
            ctpPositionRecord.setOpenPrice(kaicangjia);
            String zuojiesuan = zuojiesuanArr == null ? "" : zuojiesuanArr.optString(i, "");
            ctpPositionRecord.setZuoJieSuan(zuojiesuan);
            String jiesuanjia = jiesuanjiaArr == null ? "" : jiesuanjiaArr.optString(i, "");
            ctpPositionRecord.setJieSuanJia(jiesuanjia);
            String fudongyingkui = fudongyingkuiArr == null ? "" : fudongyingkuiArr.optString(i, "");
            ctpPositionRecord.setFuDongYingKui(fudongyingkui);
            String dingshiyingkui = dingshiyingkuiArr == null ? "" : dingshiyingkuiArr.optString(i, "");
            ctpPositionRecord.setDingShiYingKui(dingshiyingkui);
            String baozhengjin = baozhengjinArr == null ? "" : baozhengjinArr.optString(i, "");
            ctpPositionRecord.setBaoZhengJin(baozhengjin);
            String qiquanshizhi = qiquanshizhiArr == null ? "" : qiquanshizhiArr.optString(i, "");
            ctpPositionRecord.setQiQuanShiZhi(qiquanshizhi);

            ctpPositionRecords.add(ctpPositionRecord);
        }
        // Rows are saved here, before the bill record that holds this list is saved.
        LitePal.saveAll(ctpPositionRecords);
        return ctpPositionRecords;
    }

    /**
     * 平仓明细
     */
    private static List<CTPCoverRecord> parseCoverRecordList(JSONObject jsonObject) {
        // Returns null if the segment or its contents object is missing.
        if (jsonObject == null) {
            return null;
        }
        JSONObject contents = jsonObject.optJSONObject("contents");
        if (contents == null) {
            return null;
        }
        // Thirteen columns are recognised, and each stays null when its header is absent.
        JSONArray pinpingriqiArr = null, jiaoyisuoArr = null, pinzhongNameArr = null, hetongNoArr = null,
                kaipingriqiArr = null, maimaArr = null, shoushuArr = null, kaicangjiaArr = null, zuojiesuanArr = null,
                chengjiaojiaArr = null, pingcangyingkuiArr = null, fudongyingkuiArr = null, quanlishouzhiArr = null;
        for (Iterator it = contents.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            // Matching is exact on the stripped header, so "平仓日期" matches, but a header that adds
            // other Chinese text does not.
            String trimmedKey = key.replaceAll("[^\\u4e00-\\u9fa5]", "");
            switch (trimmedKey) {
                case "平仓日期":
                    pinpingriqiArr = contents.optJSONArray(key);
                    break;
                case "交易所":
                    jiaoyisuoArr = contents.optJSONArray(key);
                    break;
                case "品种":
                    pinzhongNameArr = contents.optJSONArray(key);
                    break;
                case "合约":
                    hetongNoArr = contents.optJSONArray(key);
                    break;
                case "开仓日期":
                    kaipingriqiArr = contents.optJSONArray(key);
                    break;
                case "买卖":
                    maimaArr = contents.optJSONArray(key);
                    break;
                case "手数":
                    shoushuArr = contents.optJSONArray(key);
                    break;
                case "开仓价":
                    kaicangjiaArr = contents.optJSONArray(key);
                    break;
                case "昨结算":
                    zuojiesuanArr = contents.optJSONArray(key);
                    break;
                case "成交价":
                    chengjiaojiaArr = contents.optJSONArray(key);
                    break;
                case "平仓盈亏":
                    pingcangyingkuiArr = contents.optJSONArray(key);
                    break;
                case "浮动盈亏":
                    fudongyingkuiArr = contents.optJSONArray(key);
                    break;
                case "权利金收支":
                    quanlishouzhiArr = contents.optJSONArray(key);
                    break;
                default:
                    break;
            }
        }
        // The row count follows the 合约 column. A cover segment without it yields an empty list
        // even when dates and prices are present.
        int row = hetongNoArr == null ? 0 : hetongNoArr.length();
        List<CTPCoverRecord> ctpCoverRecords = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            CTPCoverRecord ctpCoverRecord = new CTPCoverRecord();
            // The 平仓日期 column goes to the cover date and 开仓日期 to the open date, both stored
            // unparsed.
            String pinpingriqi = pinpingriqiArr == null ? "" : pinpingriqiArr.optString(i, "");
            ctpCoverRecord.setCoverDate(pinpingriqi);
            String jiaoyisuo = jiaoyisuoArr == null ? "" : jiaoyisuoArr.optString(i, "");
            ctpCoverRecord.setJiaoYiSuo(jiaoyisuo);
            String pinzhongName = pinzhongNameArr == null ? "" : pinzhongNameArr.optString(i, "");
            ctpCoverRecord.setPinZhongName(pinzhongName);
            String hetongNo = hetongNoArr == null ? "" : hetongNoArr.optString(i, "");
            ctpCoverRecord.setContractNo(hetongNo);
            String kaipingriqi = kaipingriqiArr == null ? "" : kaipingriqiArr.optString(i, "");
            ctpCoverRecord.setOpenDate(kaipingriqi);
            String maima = maimaArr == null ? "" : maimaArr.optString(i, "");
            ctpCoverRecord.setBuyOrSell(maima);
            String shoushu = shoushuArr == null ? "" : shoushuArr.optString(i, "");
            ctpCoverRecord.setShouShu(shoushu);
            String kaicangjia = kaicangjiaArr == null ? "" : kaicangjiaArr.optString(i, "");
            ctpCoverRecord.setOpenPrice(kaicangjia);
            String zuojiesuan = zuojiesuanArr == null ? "" : zuojiesuanArr.optString(i, "");
            ctpCoverRecord.setZuoJieSuan(zuojiesuan);
            String chengjiaojia = chengjiaojiaArr == null ? "" : chengjiaojiaArr.optString(i, "");
            ctpCoverRecord.setMatchPrice(chengjiaojia);
            String pingcangyingkui = pingcangyingkuiArr == null ? "" : pingcangyingkuiArr.optString(i, "");
            ctpCoverRecord.setCoverYingKui(pingcangyingkui);
            String fudongyingkui = fudongyingkuiArr == null ? "" : fudongyingkuiArr.optString(i, "");
            ctpCoverRecord.setFuDongYingKui(fudongyingkui);
            String quanlishouzhi = quanlishouzhiArr == null ? "" : quanlishouzhiArr.optString(i, "");
            ctpCoverRecord.setQuanLiJinShouZhi(quanlishouzhi);

            ctpCoverRecords.add(ctpCoverRecord);
        }
        // Saved before returning, so the rows already exist when the bill record is saved.
        LitePal.saveAll(ctpCoverRecords);
        return ctpCoverRecords;
    }

    /**
     * 解析成交记录
     */
    private static List<CTPMatchRecord> parseMatchRecordList(JSONObject jsonObject) {
        // Returns null if the segment or its contents object is missing. Otherwise it returns, and
        // saves, a list that may be empty.
        if (jsonObject == null) {
            return null;
        }
        JSONObject contents = jsonObject.optJSONObject("contents");
        if (contents == null) {
            return null;
        }
        // Fifteen columns are recognised. Here 手续费 and 平仓盈亏 are per-trade columns, separate from
        // the same labels in the funds segment.
        JSONArray chengjiaoriqiArr = null, jiaoyisuoArr = null, pingzhongArr = null, hetongArr = null,
                maimaiArr = null, toubaoArr = null, chengjiaojiaArr = null, shoushuArr = null, chengjiaoeArr = null,
                openOrCoverArr = null, xufeiArr = null, pingcangyingkuiArr = null, chengjiaoxuhaoArr = null,
                quanlishouzhiArr = null, chengjiaoLeixingArr = null;
        for (Iterator it = contents.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            // Same stripping as the other parsers, so "成交序号 " becomes "成交序号".
            String trimmedKey = key.replaceAll("[^\\u4e00-\\u9fa5]", "");
            switch (trimmedKey) {
                case "成交日期":
                    chengjiaoriqiArr = contents.optJSONArray(key);
                    break;
                case "交易所":
                    jiaoyisuoArr = contents.optJSONArray(key);
                    break;
                case "品种":
                    pingzhongArr = contents.optJSONArray(key);
                    break;
                case "合约":
                    hetongArr = contents.optJSONArray(key);
                    break;
                case "买卖":
                    maimaiArr = contents.optJSONArray(key);
                    break;
                case "投保":
                    toubaoArr = contents.optJSONArray(key);
                    break;
                case "成交价":
                    chengjiaojiaArr = contents.optJSONArray(key);
                    break;
                case "手数":
                    shoushuArr = contents.optJSONArray(key);
                    break;
                case "成交额":
                    chengjiaoeArr = contents.optJSONArray(key);
                    break;
                case "开平":
                    openOrCoverArr = contents.optJSONArray(key);
                    break;
                case "手续费":
                    xufeiArr = contents.optJSONArray(key);
                    break;
                case "平仓盈亏":
                    pingcangyingkuiArr = contents.optJSONArray(key);
                    break;
                case "成交序号":
                    chengjiaoxuhaoArr = contents.optJSONArray(key);
                    break;
                case "权利金收支":
                    quanlishouzhiArr = contents.optJSONArray(key);
                    break;
                case "成交类型":
                    chengjiaoLeixingArr = contents.optJSONArray(key);
                    break;
                default:
                    break;
            }
        }
        // The row count comes from the 合约 column. For example, 5 contracts with a 成交序号 column of 5
        // give 5 records, each with its own sequence string.
        int row = hetongArr == null ? 0 : hetongArr.length();
        List<CTPMatchRecord> ctpMatchRecords = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            CTPMatchRecord ctpMatchRecord = new CTPMatchRecord();
            // Every field of a record is read at the same index i, so values line up only if all
            // JSON columns list their rows in the same order.
            String chengjiaoriqi = chengjiaoriqiArr == null ? "" : chengjiaoriqiArr.optString(i, "");
            ctpMatchRecord.setMatchDate(chengjiaoriqi);
            String jiaoyisuo = jiaoyisuoArr == null ? "" : jiaoyisuoArr.optString(i, "");
            ctpMatchRecord.setJiaoYiSuo(jiaoyisuo);
            String pinzhong = pingzhongArr == null ? "" : pingzhongArr.optString(i, "");
            ctpMatchRecord.setPinZhongName(pinzhong);
            String hetong = hetongArr == null ? "" : hetongArr.optString(i, "");
            ctpMatchRecord.setContractNo(hetong);
            String maimai = maimaiArr == null ? "" : maimaiArr.optString(i, "");
            ctpMatchRecord.setBuyOrSell(maimai);
            String toubao = toubaoArr == null ? "" : toubaoArr.optString(i, "");
            ctpMatchRecord.setTouBao(toubao);
            String chengjiaojia = chengjiaojiaArr == null ? "" : chengjiaojiaArr.optString(i, "");
            ctpMatchRecord.setMatchPrice(chengjiaojia);
            String shoushu = shoushuArr == null ? "" : shoushuArr.optString(i, "");
            ctpMatchRecord.setShouShu(shoushu);
            String chengjiaoe = chengjiaoeArr == null ? "" : chengjiaoeArr.optString(i, "");
            ctpMatchRecord.setChengJiaoE(chengjiaoe);
            String openOrCover = openOrCoverArr == null ? "" : openOrCoverArr.optString(i, "");
            ctpMatchRecord.setOpenOrCover(openOrCover);
            String xufei = xufeiArr == null ? "" : xufeiArr.optString(i, "");
            ctpMatchRecord.setShouXuFei(xufei);
            String pingcangyingkui = pingcangyingkuiArr == null ? "" : pingcangyingkuiArr.optString(i, "");
            ctpMatchRecord.setCoverYingKui(pingcangyingkui);
            String quanlishouzhi = quanlishouzhiArr == null ? "" : quanlishouzhiArr.optString(i, "");
            ctpMatchRecord.setQuanLiJinShouZhi(quanlishouzhi);
            String chengjiaoxuhao = chengjiaoxuhaoArr == null ? "" : chengjiaoxuhaoArr.optString(i, "");
            ctpMatchRecord.setMatchNo(chengjiaoxuhao);
            String chengjiaoLeixing = chengjiaoLeixingArr == null ? "" : chengjiaoLeixingArr.optString(i, "");
            ctpMatchRecord.setMatchType(chengjiaoLeixing);

            ctpMatchRecords.add(ctpMatchRecord);
        }
        // Saved before the caller attaches the list and saves the bill.
        LitePal.saveAll(ctpMatchRecords);
        return ctpMatchRecords;
    }


}
