/*
 * Records user actions as pipe-separated event strings that carry page, theme, orientation,
 * account, stock and navigation context, and hands them to the behavior-analysis instance from
 * MiddlewareProxy under pid 5301. Most public log methods only fix flags and funnel into
 * buildEventString and then sendLog. Navigation state lives outside this class, in three
 * CbasJumpPageModel slots (primary, secondary, tertiary) and a string map on the
 * RuntimeDataManager. handlePageTransition and recordPageEvent promote the secondary record to
 * primary and clear the secondary slot. buildEventString reads the primary slot for its cause
 * fields and the explicit model or tertiary slot for its target fields. Fixed page-id sets decide
 * whether a web resource id or a cbas object name is reported, and lookup helpers map periods,
 * indicator ids and page ids to names.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;

/**
 * Every member is static and the class holds no fields, so each call reads fresh state from
 * MiddlewareProxy.
 */
public class BehaviorTracker {
    /**
     * Nothing is recorded when no behavior instance exists or value is null; logJpjl is the caller
     * here and uses type 4.
     */
    private static void logBehavior(String value, int type) {
        UserBehaviorAnalysis behavior = MiddlewareProxy.getUserBehaviorInstance();
        if (behavior != null && value != null) {
            behavior.recordBehavior(value, type, UserBehaviorAnalysis.getSecondsSince2011());
        }
    }

    /**
     * The page number becomes the text argument of the new model, which also carries code.
     * sendEvent then uses flag 1, so when jump is true the page-state check in buildEventString
     * applies.
     */
    public static void logStockEvent(String event, int pages, EQBasicStockInfo info, boolean jump, String code) {
        String tempPages = "" + pages;
        CbasJumpPageModel model = new CbasJumpPageModel(tempPages);
        model.setStockCode(code);
        sendEvent(1, event, jump, null, info, model);
    }

    public static void logRecordEvent(int flag, String event, CbasJumpPageModel model, boolean withPrefix) {
        logEventRecord(flag, event, withPrefix, null, model);
    }

    public static void logRecord(String event, CbasJumpPageModel model) {
        logEventRecord(1, event, true, null, model);
    }

    public static void logRecordFlag(String event, CbasJumpPageModel model, boolean withPrefix) {
        logEventRecord(1, event, withPrefix, null, model);
    }

    public static void logRecordWithId(String event, CbasJumpPageModel model, boolean withPrefix, String suffix) {
        logEventRecord(1, event, withPrefix, suffix, model);
    }

    /**
     * Every logRecord overload ends here, and the others fix flag at 1. Inside sendEvent the flag
     * lands in the pageType field.
     */
    public static void logEventRecord(int flag, String event, boolean withPrefix, String suffix, CbasJumpPageModel model) {
        sendEvent(flag, event, withPrefix, suffix, null, model);
    }

    /**
     * explicitModel, even when null, is stored in the tertiary slot first, and then the secondary
     * slot is read. That record's backType fills the pageId field, and this method's pageId fills
     * the pageType field. With a null explicitModel the tertiary slot has just been cleared, so
     * the three target fields come out empty.
     */
    public static void sendEvent(int pageId, String event, boolean withPrefix, String suffix, EQBasicStockInfo info, CbasJumpPageModel explicitModel) {
        setCurrentRecord(explicitModel);
        CbasJumpPageModel record = getCurrentRecord();
        String formatted = buildEventString(event, record != null ? record.backType : 0, withPrefix, pageId, suffix, info, explicitModel);
        if (formatted != null && formatted.length() > 0) {
            sendLog(5301, formatted);
        }
        // The secondary record keeps the event name, e.g. page P and event "buy" with withPrefix
        // true give "tfug_P.buy". Once a transition promotes this record to the primary slot,
        // later events report that name as their cause.
        if (record != null && !TextUtils.isEmpty(event)) {
            String namespace = withPrefix ? "tfug_" + getCurrentPageName() + "." : "tfug_";
            record.setCbasObj(namespace + event);
        }
    }

    /**
     * pageId goes straight into the pageId field with pageType 0, so there is no page-state check
     * and the secondary slot is not read.
     */
    public static void logStockPage(int pageId, String event, EQBasicStockInfo info) {
        String formatted = buildEventString(event, pageId, true, 0, null, info, null);
        if (formatted != null && formatted.length() > 0) {
            sendLog(5301, formatted);
        }
    }

    /**
     * Same as logStockPage, except that the caller decides whether the current page name prefixes
     * the event.
     */
    public static void logStockPageFlag(int pageId, String event, EQBasicStockInfo info, boolean flag) {
        String formatted = buildEventString(event, pageId, flag, 0, null, info, null);
        if (formatted != null && formatted.length() > 0) {
            sendLog(5301, formatted);
        }
    }

    /**
     * flag becomes pageType, and the dropping rule depends on it. With pageScoped true and flag 1,
     * buildEventString returns null and nothing is sent when a UiManager exists and its controller
     * is missing or its page state index is 1 or less. isFromClient false omits the dot between
     * page name and event, e.g. "tfug_home" and "buy" give "tfug_homebuy".
     */
    public static void logStockPageFull(int flag, String event, EQBasicStockInfo info, boolean pageScoped, boolean isFromClient) {
        CbasJumpPageModel record = getCurrentRecord();
        String formatted = buildEventString(event, record != null ? record.backType : 0, pageScoped, flag, null, info, null, isFromClient);
        if (formatted != null && formatted.length() > 0) {
            sendLog(5301, formatted);
        }
    }

    /**
     * Same as logStockPageFull with the dot separator kept. The alias methods below and the back
     * event in handlePageTransition all route here.
     */
    public static void logStockAction(int flag, String event, EQBasicStockInfo info, boolean pageScoped) {
        logStockPageFull(flag, event, info, pageScoped, true);
    }

    /**
     * Same in effect as logStockAction with pageScoped true.
     */
    public static void logStockClick(int flag, String event, EQBasicStockInfo info) {
        CbasJumpPageModel record = getCurrentRecord();
        String formatted = buildEventString(event, record != null ? record.backType : 0, true, flag, null, info, null);
        if (formatted != null && formatted.length() > 0) {
            sendLog(5301, formatted);
        }
    }

    /**
     * The page code becomes the model's text argument, and the event goes through sendEvent with
     * flag 1.
     */
    public static void logPageCode(String event, int pageCode, boolean flag) {
        String code = "" + pageCode;
        CbasJumpPageModel model = new CbasJumpPageModel(code);
        logRecordFlag(event, model, flag);
    }

    public static void logPageSimple(String event, boolean flag, boolean isFromClient) {
        logStockPageFull(1, event, null, flag, isFromClient);
    }

    public static void logPageToggle(String event, boolean flag) {
        logPageSimple(event, flag, true);
    }

    public static void logStockNamed(String event, EQBasicStockInfo info, boolean flag) {
        logStockAction(1, event, info, flag);
    }

    /**
     * Flag 2 means pageType 2, so this path never hits the flag-1 page-state check.
     */
    public static void logPageNoInfo(String event, boolean flag) {
        logStockAction(2, event, null, flag);
    }

    /**
     * pageId and pageType are both 0. logStockPageName below differs only by letting the caller
     * choose the page-name prefix.
     */
    public static void logStockInfo(String event, EQBasicStockInfo info) {
        String formatted = buildEventString(event, 0, true, 0, null, info, null);
        if (formatted != null && formatted.length() > 0) {
            sendLog(5301, formatted);
        }
    }

    public static void logStockPageName(String event, EQBasicStockInfo info, boolean flag) {
        String formatted = buildEventString(event, 0, flag, 0, null, info, null);
        if (formatted != null && formatted.length() > 0) {
            sendLog(5301, formatted);
        }
    }

    /**
     * protocol must be non-null, and an empty one logs nothing. The fields come from a
     * CbasStatInfo with a fixed prefix and "0" for backType and pageType. Orientation, theme and
     * page id use the same helpers as buildEventString.
     */
    public static void logSearchResult(String protocol, int cbasPageId) {
        if (protocol.isEmpty()) {
            return;
        }
        CbasStatInfo info = new CbasStatInfo();
        info.setPrefix("tfug_search.stocklist.result.");
        info.setBackType("0");
        info.setPageType("0");
        info.setOrientation(getScreenOrientation());
        info.setTheme(getThemeName());
        info.setPageId(getCurrentPageIdText());
        sendLog(5301, info.buildKeyString(protocol, cbasPageId));
    }

    /**
     * Every 5301 event ends here. A missing behavior instance or a null or empty jsonData records
     * nothing, so a null or "" from buildEventString is dropped here as well.
     */
    private static void sendLog(int pid, String jsonData) {
        UserBehaviorAnalysis behavior = MiddlewareProxy.getUserBehaviorInstance();
        if (behavior != null && !TextUtils.isEmpty(jsonData)) {
            behavior.recordCbas(pid, UserBehaviorAnalysis.getSecondsSince2011(), jsonData);
        }
    }

    /**
     * Shorthand with hasExplicitModel true, no left model and the dot separator on.
     */
    private static String buildEventString(String event, int pageId, boolean withPrefix, int pageType, String suffix,
                                           EQBasicStockInfo info, CbasJumpPageModel explicitModel) {
        return buildEventString(event, pageId, withPrefix, pageType, suffix, info, explicitModel, true, null, true);
    }

    /**
     * Same as the shorthand above, but the caller chooses the dot separator.
     */
    private static String buildEventString(String event, int pageId, boolean withPrefix, int pageType, String suffix,
                                           EQBasicStockInfo info, CbasJumpPageModel explicitModel, boolean acceptInputModel) {
        return buildEventString(event, pageId, withPrefix, pageType, suffix, info, explicitModel, true, null, acceptInputModel);
    }

    /**
     * Writes "tfug_", an optional page name and an optional event, then fifteen fields each ended
     * by '|', plus one extra field on special pages. It returns null when the pageType-1
     * page-state check fails. It returns "" when neither a page name nor an event was added.
     * Callers treat both results as nothing to send.
     */
    private static String buildEventString(String event, int pageId, boolean withPrefix, int pageType, String suffix, EQBasicStockInfo info,
                                           CbasJumpPageModel explicitModel, boolean hasExplicitModel, CbasJumpPageModel left, boolean acceptInputModel) {
        StringBuilder sb = new StringBuilder();
        sb.append("tfug_");
        if (withPrefix) {
            // The check needs withPrefix, pageType 1 and a UiManager all at once; with no
            // UiManager the event goes through.
            if (pageType == 1) {
                UiManager ui = MiddlewareProxy.getUiManager();
                if (ui != null) {
                    Page controller = ui.getCurrentPageController();
                    if (controller == null || controller.getPageState().index <= 1) {
                        return null;
                    }
                }
            }
            // getCurrentPageName gives null for a blank cbas id, and then only the event follows
            // the prefix.
            String pageName = getCurrentPageName();
            if (!TextUtils.isEmpty(pageName)) {
                sb.append(toSimulatedPath(pageName));
            }
        }
        if (!TextUtils.isEmpty(event)) {
            // The dot depends only on withPrefix and acceptInputModel, not on whether a page name
            // was written, e.g. an empty page name with event "buy" gives "tfug_.buy".
            if (withPrefix && acceptInputModel) {
                sb.append(".");
            }
            sb.append(event);
        }
        // only the "tfug_" prefix was written
        if (sb.length() == 5) {
            return "";
        }
        sb.append("|");
        // -1 in either numeric field is written as 0. Other values, including the backType most
        // callers pass, go out unchanged.
        sb.append(pageId == -1 ? 0 : pageId);
        sb.append("|");
        sb.append(pageType != -1 ? pageType : 0);
        sb.append("|");
        // Context fields follow in order: account qs id, orientation, theme, and current page id
        // text. Empty fields appear for a -1 page id, a null suffix, and a missing info, code or
        // name.
        sb.append(getLastLoginQsId());
        sb.append("|");
        sb.append(getScreenOrientation());
        sb.append("|");
        sb.append(getThemeName());
        sb.append("|");
        sb.append(getCurrentPageIdText());
        sb.append("|");
        sb.append(suffix == null ? "" : suffix);
        sb.append("|");
        sb.append(getStockCode(info));
        sb.append("|");
        sb.append(getStockName(info));
        sb.append("|");

        // Cause fields come from the primary slot, which handlePageTransition and recordPageEvent
        // fill from the secondary record. A web-origin record, or one whose frame id is an order
        // page, reports its web resource id. Any other record reports its cbas object name. The
        // unused one of the two is left blank.
        CbasJumpPageModel last = getLastRecord();
        String causePage;
        String cbasObj;
        String webResource;
        if (last != null && hasExplicitModel) {
            causePage = last.getFrameId();
            if (last.isFromWeb() || isSpecialPageId(causePage)) {
                webResource = last.getWebResourceId();
                cbasObj = "";
            } else {
                cbasObj = last.getCbasObj();
                webResource = "";
            }
        } else if (hasExplicitModel || left == null) {
            cbasObj = "";
            webResource = "";
            causePage = "";
        } else {
            causePage = left.getFrameId();
            if (left.isFromWeb() || isSpecialPageId(causePage)) {
                webResource = left.getWebResourceId();
                cbasObj = "";
            } else {
                cbasObj = left.getCbasObj();
                webResource = "";
            }
        }
        // The stored name is rewritten at build time, according to the simulated state in force
        // when the event is built.
        if (!TextUtils.isEmpty(cbasObj)) {
            cbasObj = toSimulatedPath(cbasObj);
        }
        sb.append(causePage);
        sb.append("|");
        sb.append(cbasObj == null ? "" : cbasObj);
        sb.append("|");
        sb.append(webResource == null ? "" : webResource);
        sb.append("|");

        // Target fields come from the explicit model, falling back to the tertiary slot, and each
        // null getter becomes an empty field.
        CbasJumpPageModel current = explicitModel;
        if (current == null) {
            current = getPreviousRecord();
        }
        String frameId = "";
        String stockPart = "";
        String referer = "";
        if (current != null) {
            if (current.getFrameId() != null) {
                frameId = current.getFrameId();
            }
            if (current.getStockCode() != null) {
                stockPart = current.getStockCode();
            }
            if (current.getWebResourceId() != null) {
                referer = current.getWebResourceId();
            }
        }
        sb.append(frameId);
        sb.append("|");
        sb.append(stockPart);
        sb.append("|");
        sb.append(referer);
        sb.append("|");

        // isSpecialPage(-1) tests the current page id. On those pages an extra field from
        // getDefaultSuffix, which returns "", is appended with its own '|'.
        if (isSpecialPage(-1)) {
            sb.append(getDefaultSuffix());
            sb.append("|");
        }
        return sb.toString();
    }

    /**
     * The path is unchanged unless TradeCalcUtil reports the simulated state. In that state each
     * occurrence of the two names gets a "moni" prefix, e.g. "tfug_jiaoyi_xiadan.buy" becomes
     * "tfug_monijiaoyi_xiadan.buy".
     */
    public static String toSimulatedPath(String realPath) {
        if (!TradeCalcUtil.isCurrentSimulated()) return realPath;
        if (realPath.contains("jiaoyi_xiadan")) {
            realPath = realPath.replace("jiaoyi_xiadan", "monijiaoyi_xiadan");
        }
        return realPath.contains("jiaoyi_guanli") ? realPath.replace("jiaoyi_guanli", "monijiaoyi_guanli") : realPath;
    }

    /**
     * Returns the controller's cbas id untrimmed, but only if it is non-blank after trimming. It
     * gives null when there is no UiManager, no controller, or a blank id.
     */
    public static String getCurrentPageName() {
        UiManager ui = MiddlewareProxy.getUiManager();
        if (ui != null) {
            Page controller = ui.getCurrentPageController();
            if (controller != null && controller.getCbasId() != null && controller.getCbasId().trim().length() > 0) {
                return controller.getCbasId();
            }
            return null;
        }
        return null;
    }

    /**
     * Period codes 0 to 11 map to the names below, e.g. 5 gives "day", and any other value gives
     * "". Each call logs the period first.
     */
    public static String getKlinePeriodName(int period) {
        String result = "";
        AppLog.logInfoWithCaller("AM_CBAS", "getKlinePeriodCbas(), klinePeriod=" + period);
        switch (period) {
            case 0:
                result = "min1";
                break;
            case 1:
                result = "min5";
                break;
            case 2:
                result = "min15";
                break;
            case 3:
                result = "min30";
                break;
            case 4:
                result = "min60";
                break;
            case 5:
                result = "day";
                break;
            case 6:
                result = "week";
                break;
            case 7:
                result = "month";
                break;
            case 8:
                result = "season";
                break;
            case 9:
                result = "year";
                break;
            case 10:
                result = "hour2";
                break;
            case 11:
                result = "hour4";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Theme code 1 gives "black", and any other code gives "white".
     */
    private static String getThemeName() {
        return ThemeManager.getCurrentTheme() == 1 ? "black" : "white";
    }

    /**
     * Chosen only by whether the UiManager is a TradeUiManager; a null UiManager gives "shu".
     */
    private static String getScreenOrientation() {
        UiManager ui = MiddlewareProxy.getUiManager();
        return ui instanceof TradeUiManager ? "heng" : "shu";
    }

    private static String getLastLoginQsId() {
        return MiddlewareProxy.getLastLoginAccountQsId();
    }

    /**
     * A -1 page id becomes an empty field instead of "-1".
     */
    private static String getCurrentPageIdText() {
        int id = MiddlewareProxy.getCurrentPageId();
        return id != -1 ? String.valueOf(id) : "";
    }

    /**
     * A null info and a null or empty code both give "", so the field never holds the text "null".
     */
    private static String getStockCode(EQBasicStockInfo info) {
        return info == null || TextUtils.isEmpty(info.getCode()) ? "" : info.getCode();
    }

    private static String getStockName(EQBasicStockInfo info) {
        return info == null || TextUtils.isEmpty(info.getName()) ? "" : info.getName();
    }

    /**
     * storeRecord writes the primary slot, updateRecord the secondary and setCurrentRecord the
     * tertiary. getLastRecord, getCurrentRecord and getPreviousRecord read those same slots back
     * in that order. Each slot and map accessor does nothing, or returns null, when no
     * RuntimeDataManager exists.
     */
    public static void storeRecord(CbasJumpPageModel m) {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        if (rd != null) {
            rd.setPrimaryRule(m);
        }
    }

    public static void updateRecord(CbasJumpPageModel m) {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        if (rd != null) {
            rd.setSecondaryRule(m);
        }
    }

    public static CbasJumpPageModel getCurrentRecord() {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        return rd != null ? rd.getSecondaryRule() : null;
    }

    public static CbasJumpPageModel getLastRecord() {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        return rd != null ? rd.getPrimaryRule() : null;
    }

    public static void setCurrentRecord(CbasJumpPageModel m) {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        if (rd != null) {
            rd.setTertiaryRule(m);
        }
    }

    public static CbasJumpPageModel getPreviousRecord() {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        return rd != null ? rd.getTertiaryRule() : null;
    }

    public static void setRuntimeMap(HashMap<String, String> m) {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        if (rd != null) {
            rd.setExtraParams(m);
        }
    }

    public static HashMap<String, String> getRuntimeMap() {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        return rd != null ? rd.getExtraParams() : null;
    }

    /**
     * Returns null when there is no manager, no map, or no entry for key.
     */
    public static String getRuntimeValue(String key) {
        RuntimeDataManager rd = MiddlewareProxy.getmRuntimeDataManager();
        if (rd != null) {
            HashMap<String, String> map = rd.getExtraParams();
            if (map != null) return map.get(key);
        }
        return null;
    }

    /**
     * With no map yet, a new map holding only this entry is installed. Otherwise the entry goes
     * into the map getRuntimeMap returned, without calling setRuntimeMap again. With no
     * RuntimeDataManager the new map is built but not kept.
     */
    public static void putRuntimeValue(String key, String value) {
        HashMap<String, String> map = getRuntimeMap();
        if (map == null) {
            map = new HashMap<>();
            map.put(key, value);
            setRuntimeMap(map);
        } else {
            map.put(key, value);
        }
    }

    /**
     * -1 means the current page id is tested instead. If that lookup throws, pageId stays -1 and
     * the result is false.
     */
    public static boolean isSpecialPage(int pageId) {
        if (pageId == -1) {
            try {
                pageId = MiddlewareProxy.getCurrentPageId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pageId == 2012 || pageId == 2015 || pageId == 12001 ||
                pageId == 2638 || pageId == 2639;
    }

    /**
     * Replaces the tertiary record with a fresh model holding type as backType, marked from-web
     * when the current page is an order page. Extra params are cleared first except on order
     * pages. So afterwards the map holds only "is_fanhui" off order pages, and keeps its earlier
     * entries plus this key on them. Putting the key before clearing would lose it.
     */
    public static void recordBackNavigation(int type) {
        CbasJumpPageModel model = new CbasJumpPageModel();
        model.backType = type;
        int pageId = MiddlewareProxy.getCurrentPageId();
        model.setFromWeb(isOrderPage(pageId));
        setCurrentRecord(model);
        if (!isOrderPage(MiddlewareProxy.getCurrentPageId())) {
            setRuntimeMap(null);
        }
        putRuntimeValue("is_fanhui", String.valueOf(type));
        // This reads the secondary slot, not the model just stored, and resets its fromClient2Web
        // flag.
        CbasJumpPageModel current = getCurrentRecord();
        if (current != null && current.fromClient2Web) {
            current.fromClient2Web = false;
        }
    }

    /**
     * Promotes the secondary record to primary. A missing record is built from the current page id
     * and the current page node's cbas id. The web resource id is then filled or cleared depending
     * on the tertiary record, and the action type may set a flag or append ".back". A null action,
     * as passed by handleDefaultTransition, skips both type checks.
     */
    public static void handlePageTransition(PageTransitionEvent action) {
        CbasJumpPageModel current = getCurrentRecord();
        String frameId = null;
        if (current != null) {
            frameId = current.getFrameId();
        }
        // A missing or empty frame id falls back to the current page id, e.g. page 1234 gives
        // "1234".
        if (TextUtils.isEmpty(frameId)) {
            frameId = "" + MiddlewareProxy.getCurrentPageId();
        }
        if (current == null) {
            current = new CbasJumpPageModel();
            if (frameId == null) {
                frameId = "";
            }
            current.setFrameId(frameId);
            Page ctrl = MiddlewareProxy.getCurrentPage();
            if (ctrl != null) {
                ActivityContext node = ctrl.getPageNode();
                if (node != null) {
                    String cbasId = node.getCbasId();
                    if (!TextUtils.isEmpty(cbasId)) {
                        current.setCbasObj("tfug_" + cbasId);
                    }
                }
            }
        }

        // With no tertiary record a blank one is stored, and previous points at it so a
        // StockAction below can still flag it.
        CbasJumpPageModel previous = getPreviousRecord();
        if (previous != null) {
            // With a web-origin tertiary record or an order-page frame id, an existing web
            // resource id is kept. An empty one is filled from the "id" extra param, or "" if that
            // is absent. In every other case the id is set to null.
            if (previous.isFromWeb() || isSpecialPageId(frameId)) {
                if (TextUtils.isEmpty(current.getWebResourceId())) {
                    String id = getRuntimeValue("id");
                    current.setWebResourceId(id != null ? id : "");
                }
            } else {
                current.setWebResourceId(null);
            }
        } else {
            previous = new CbasJumpPageModel();
            setCurrentRecord(previous);
        }
        // A StockAction from a non-order frame to a code that is an order page id sets
        // fromClient2Web on the tertiary record.
        if (action instanceof StockAction) {
            StockAction stock = (StockAction) action;
            if (!isSpecialPageId(frameId) && action != null && isOrderPage(stock.getCode())) {
                previous.fromClient2Web = true;
            }
        }
        // For a back key ".back" is appended, e.g. web resource id "42" becomes "42.back". The
        // cbas object name is rebuilt from the current page node's id, so it is changed only when
        // that node id is non-empty.
        if (action instanceof BackKeyAction) {
            if (!TextUtils.isEmpty(current.getWebResourceId())) {
                current.setWebResourceId(current.getWebResourceId() + ".back");
            }
            if (!TextUtils.isEmpty(current.getCbasObj())) {
                String cbasId = null;
                Page ctrl = MiddlewareProxy.getCurrentPage();
                if (ctrl != null) {
                    ActivityContext node = ctrl.getPageNode();
                    if (node != null) {
                        String id = node.getCbasId();
                        if (!TextUtils.isEmpty(id)) {
                            cbasId = id;
                        }
                    }
                }
                if (!TextUtils.isEmpty(cbasId)) {
                    // The "back" event is logged before storeRecord below, so its cause fields
                    // still describe the older primary record. Because it goes through flag 1, it
                    // can also be dropped by the page-state check.
                    if (ctrl.isActive()) {
                        logStockAction(1, "back", null, true);
                    }
                    current.setCbasObj("tfug_" + cbasId + ".back");
                }
            }
        }

        // A record with an empty frame id, "-1" or "2999" is not promoted, and the secondary slot
        // is left as it was.
        if (TextUtils.isEmpty(current.getFrameId())
                || current.getFrameId().equals("-1")
                || current.getFrameId().equals("2999")) {
            return;
        }
        // The record becomes primary first, and then the secondary slot is cleared so the next
        // page starts without one.
        storeRecord(current);
        updateRecord(null);
    }

    public static void handleDefaultTransition() {
        handlePageTransition(null);
    }

    /**
     * Only a non-empty string that NumberUtils.isDigits accepts can match, and it is tested with
     * isOrderPage. A digit string too large for int makes parseInt throw, which leaves -1 and
     * gives false.
     */
    public static boolean isSpecialPageId(String pageIdString) {
        if (!TextUtils.isEmpty(pageIdString)) {
            if (NumberUtils.isDigits(pageIdString)) {
                int pid = -1;
                try {
                    pid = Integer.parseInt(pageIdString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return isOrderPage(pid);
            }
            return false;
        }
        return false;
    }

    /**
     * Fixed ids map to the names below. Any other id is looked up by id in TechDataManager's
     * table, and "VOL" is returned when no entry exists.
     */
    public static String getIndicatorName(int functionId) {
        if (functionId == 7136) {
            return "MACDY";
        } else if (functionId == 7137) {
            return "KDJY";
        } else if (functionId == 7138) {
            return "WRY";
        } else if (functionId == 7139) {
            return "RSIY";
        } else if (functionId == 7003) {
            return "FSL";
        } else if (functionId == 7006) {
            return "FUNDFIGHT";
        } else if (functionId == 7005) {
            return "LIANGBI";
        } else if (functionId == 7032) {
            return "DDJE";
        } else if (functionId == 7033) {
            return "ZLJG";
        } else if (functionId == 7031) {
            return "DDJL";
        } else if (functionId == 7030) {
            return "BBD";
        } else if (functionId == 7101) {
            return "xianfeng";
        } else if (functionId == 7007) {
            return "CCL";
        } else if (functionId == 7108) {
            return "CHENGJIAOE";
        } else if (functionId == 7171) {
            return "xunlong";
        } else {
            TechDataManager.TechItem item = TechDataManager.getInstance().getTechById().get(functionId);
            return item != null ? item.getKey() : "VOL";
        }
    }

    public static boolean isKlineAverageEnabled() {
        return SharedPrefs.getBoolean(HexinApplication.getHxApplication(), "sp_kline_average_open", "sp_key_kline_average_open", true);
    }

    /**
     * Page "a" with sub-page "b" gives "jpjl.a.b", and an empty sub-page gives "jpjl.a". The
     * result is recorded as behavior type 4, not through the 5301 event path.
     */
    public static void logJpjl(String page, String subPage) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(subPage)) {
            sb.append("jpjl");
            sb.append('.');
            sb.append(page);
        } else {
            sb.append("jpjl");
            sb.append('.');
            sb.append(page);
            sb.append('.');
            sb.append(subPage);
        }
        String eventLog = sb.toString();
        logBehavior(eventLog, 4);
    }

    /**
     * Works like handlePageTransition but takes an explicit page id and name. The fallback frame
     * id is pageId, and a new record's cbas object is "tfug_" + pageName. There is no action
     * handling and no frame-id filter, so the record is always promoted and the secondary slot
     * cleared.
     */
    public static void recordPageEvent(int pageId, String pageName) {
        CbasJumpPageModel current = getCurrentRecord();
        String frameId = null;
        if (current != null) {
            frameId = current.getFrameId();
        }
        if (TextUtils.isEmpty(frameId)) {
            frameId = String.valueOf(pageId);
        }
        if (current == null) {
            current = new CbasJumpPageModel();
            if (frameId == null) {
                frameId = "";
            }
            current.setFrameId(frameId);
            current.setCbasObj("tfug_" + pageName);
        }
        CbasJumpPageModel last = getPreviousRecord();
        if (last != null) {
            if (last.isFromWeb() || isSpecialPageId(frameId)) {
                if (TextUtils.isEmpty(current.getWebResourceId())) {
                    String id = getRuntimeValue("id");
                    current.setWebResourceId(id != null ? id : "");
                }
            } else {
                current.setWebResourceId(null);
            }
        } else {
            setCurrentRecord(new CbasJumpPageModel());
        }
        storeRecord(current);
        updateRecord(null);
    }

    /**
     * Builds caret-separated key=value pairs, replacing spaces in the device model with
     * underscores. def 0 gives type N, 1 gives D, and any other value leaves type empty; a null
     * errorMsg gives an empty error. For example, pltVal "a" with def 1 ends in
     * "^plt=a^mm=1^type=D^error=".
     */
    public static String buildReportParams(long id, String pltVal, String errorMsg, int def) {
        StringBuilder sb = new StringBuilder();
        sb.append("t").append('=').append("PR");
        sb.append('^').append("pid").append('=').append(id);
        sb.append('^').append("ver").append('=').append(PassportCacheManager.appVersion);
        sb.append('^').append("so").append('=').append(MiddlewareProxy.getHangqingConfigManager().getConfigProperty("sourceid"));
        sb.append('^').append("tp").append('=').append(Build.MODEL.replace(" ", "_"));
        sb.append('^').append("plt").append('=').append(pltVal);
        sb.append('^').append("mm").append('=').append(1);
        sb.append('^').append("type").append('=');
        if (def == 0) {
            sb.append('N');
        } else if (def == 1) {
            sb.append('D');
        }
        String error = errorMsg == null ? "" : errorMsg;
        sb.append('^').append("error").append('=').append(error);
        return sb.toString();
    }

    /**
     * Page-scoped with flag 1, so the page-state check can drop it.
     */
    public static void logPage(String event) {
        logStockAction(1, event, null, true);
    }

    /**
     * The two parts are joined with a dot and logged without the page-name prefix, e.g. "menu" and
     * "open" give "tfug_menu.open".
     */
    public static void logSubPage(String parent, String child) {
        String eventId = parent + "." + child;
        logStockAction(1, eventId, null, false);
    }

    public static String getDefaultSuffix() {
        return "";
    }


    public static void noOpInt(int value) {
    }

    public static void noOpIntPair(int first, int second) {
    }

    public static void noOpString(String s) {
    }

    public static void noOpStringB(String s) {
    }

    public static void noOpStringC(String s) {
    }

    public static void noOpStringInt(String s, int i) {
    }

    public static void noOpWide(String s, int first, long value, int second, int third) {
    }

    public static void noOpVarargs(Object... args) {
    }

    public static void ignoreString(String s) {
    }

    public static void discardString(String s) {
    }

    public static void skipString(String s) {
    }

    /**
     * Fixed id set. isSpecialPageId, recordBackNavigation and handlePageTransition use it to
     * choose between a web resource id and a cbas object name.
     */
    public static boolean isOrderPage(int pageId) {
        return pageId == 1569 || pageId == 1721 || pageId == 1727 || pageId == 2209 ||
                pageId == 2704 || pageId == 2729 || pageId == 2799 || pageId == 2804 ||
                pageId == 2805;
    }

    /**
     * Fixed id set; 2224 also appears in isTradePage.
     */
    public static boolean isQuotePage(int pageId) {
        return pageId == 2205 || pageId == 2210 || pageId == 2215 || pageId == 2224 ||
                pageId == 2338 || pageId == 2340 || pageId == 2351 || pageId == 2354 ||
                pageId == 2360 || pageId == 2362 || pageId == 2364 || pageId == 2365 ||
                pageId == 2372 || pageId == 2373;
    }

    public static boolean isTradePage(int pageId) {
        return pageId == 2216 || pageId == 2217 || pageId == 2224 || pageId == 2225 ||
                pageId == 2339 || pageId == 2341 || pageId == 2352 || pageId == 2355 ||
                pageId == 2361 || pageId == 2363 || pageId == 2375 || pageId == 2377 ||
                pageId == 2366 || pageId == 2367;
    }

    /**
     * Returns a code for seven fixed ids and null for any other id.
     */
    public static String getPmsCode(int pageId) {
        if (pageId == 7136) {
            return "pdt_pms_167";
        }
        if (pageId == 7137) {
            return "pdt_pms_168";
        }
        if (pageId == 7138) {
            return "pdt_pms_170";
        }
        if (pageId == 7139) {
            return "pdt_pms_169";
        }
        if (pageId == 7101) {
            return "pdt_pms_163_xianfeng";
        }
        if (pageId == 7131) {
            return "pdt_pms_163_ddjl";
        }
        if (pageId == 1001) {
            return "pdt_pms_163_radar";
        }
        return null;
    }

    // The names other callers use for the events above.

    public static void trackClick(String event, boolean flag) {
        // Goes through logPageToggle, so flag chooses the page-name prefix and the event is logged
        // with flag 1 and the dot separator.
        logPageToggle(event, flag);
    }

    public static void trackClick(String event) {
        logPage(event);
    }

    public static void logClick(String event) {
        logPage(event);
    }

    public static void trackFenshiEvent(String event) {
        logPage(event);
    }

    public static void trackHeaderMenuClick(String event) {
        logPage(event);
    }

    public static void trackEditAreaClick(String event) {
        logPage(event);
    }

    public static void trackEvent(String event) {
        logPage(event);
    }

    public static void trackEvent(String event, boolean flag) {
        logPageToggle(event, flag);
    }

    public static void trackEvent(int flag, String event, EQBasicStockInfo info, boolean pageScoped) {
        logStockAction(flag, event, info, pageScoped);
    }

    /**
     * recordAction below behaves the same way, passing all four arguments straight to
     * logStockAction.
     */
    public static void report(int flag, String event, EQBasicStockInfo info, boolean pageScoped) {
        logStockAction(flag, event, info, pageScoped);
    }

    public static void recordAction(int flag, String event, EQBasicStockInfo info, boolean pageScoped) {
        logStockAction(flag, event, info, pageScoped);
    }

    public static void trackClickWithFlags(String event, boolean flag, boolean isFromClient) {
        logPageSimple(event, flag, isFromClient);
    }

    /**
     * log below is identical, and both reach sendEvent with flag 1.
     */
    public static void report(String event, CbasJumpPageModel model, boolean withPrefix, String suffix) {
        logRecordWithId(event, model, withPrefix, suffix);
    }

    public static void log(String event, CbasJumpPageModel model, boolean withPrefix, String suffix) {
        logRecordWithId(event, model, withPrefix, suffix);
    }
}
