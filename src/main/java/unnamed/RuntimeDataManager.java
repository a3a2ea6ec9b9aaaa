/*
 * Keeps one object's runtime page and session state: many flags, titles, codes and curve
 * configurations reached through plain accessors, plus a few methods with real logic. The cfxf
 * status and the sync flags are saved to SharedPrefs when set (the cfxf status only while an
 * activity exists), and the curve page settings are built lazily from global SharedPrefs on first
 * request and then reused. Stock actions whose type code is in supportedTypes become StockEntry
 * objects merged into one shared stockList, in an order decided by a CodeComparator. Position
 * lists are cached per logged-in trade account under a lock on the cache map.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.component.PriceComparisonPage;
import com.evtanix.android.component.WebViewUploadFileCompact;
import com.evtanix.android.component.hangqing.HangQingTJGJSTable;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.hximclient.photo.PhotoResult;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuntimeDataManager {
    private boolean ready;
    private boolean pendingUpdate;
    private boolean showTips;
    private boolean connected;
    private boolean firstLoad;
    private boolean refreshing;
    private boolean paused;
    private boolean running;
    private boolean loading;
    private boolean dirty;
    private boolean finished;
    private boolean marketOpen;
    private boolean supported;
    private boolean selected;
    private boolean enabled;
    private boolean alert;
    private boolean collapsed;
    private boolean local;
    private boolean tab;
    private boolean highlight;
    private boolean visible;
    private boolean syncing;
    private boolean testMode;
    private boolean notified;
    private boolean selfcodePor;
    private boolean curvePor;
    private boolean landscapeTip;
    private boolean trading;
    private boolean directTrade;
    private boolean fullScreen;
    /**
     * Defaults to true, while every other boolean field here starts false.
     */
    private boolean visibleGrid = true;
    private boolean multiSelect;
    private boolean exportEnabled;
    private int marketType = -1;
    private int maxCount = 300;
    private int selectedIndex = -1;
    private int mode;
    private int sortColumn = -1;
    private int pageSize = 10;
    /** The stock-picking tables' period code (HangQingJieDuanTJTable), 10 the 5-day one. */
    private int period = 10;
    /**
     * In-memory copy of a status also stored in SharedPrefs; -1 lasts only until the first get or
     * set, since getCfxfStatus always overwrites it.
     */
    private int cfxfStatus = -1;
    /**
     * Bit set changed only through updateSyncFlags, which saves it after each call; it starts at 0
     * and is not read back from storage in this class.
     */
    private int syncFlags;
    private boolean cacheLoaded;
    private boolean autoRefresh;
    private boolean cached;
    private boolean persisted;
    private String lastCode;
    private String dataKey;
    private String moduleName = "";
    private String titleText = "";
    private String subtitleText = "";
    private String defaultTab;
    private String secondaryTitle = "";
    private String extraTitle = "";
    private String lastUrl;
    private String serverTime = "";
    private String sessionId;
    private String placeholderText = "";
    private String previousCode;
    private String nextCode;
    private String hostTag;
    private String pageUrl = "";
    private String defaultTag;
    private EQBasicStockInfo selectedStock;
    private CurveSeries mainCfg;
    private CurveSeries leftCfg;
    private CurveSeries rightCfg;
    private CurveSeries bottomCfg;
    private CurvePageInfo settings;
    private ThirdUserInfo dataState;
    private WeituoYYBInfo yybInfo;
    private HangQingTJGJSTable.YunyingInfo tableSelector;
    private PriceComparisonPage.ComparisonPair compareMode;
    private WebViewUploadFileCompact uploadView;
    /**
     * Shared by every supported stock action type; null until a supported message first arrives.
     */
    private ArrayList<StockEntry> stockList;
    private String[] columnKeys;
    private Map<String, String> extraPairs = new HashMap<>();
    private HashMap<String, String[]> paramMap;
    private HashMap<String, String> extraParams;

    /**
     * Key is the branch code, client id and account number joined into one string; every access
     * locks on this map, so puts, reads and clears from different threads do not interleave.
     */
    private final Map<String, List<PositionLineModel>> cachedLists = new HashMap<>();

    private CbasJumpPageModel primaryRule;
    private CbasJumpPageModel secondaryRule;
    private CbasJumpPageModel tertiaryRule;

    /**
     * Action type codes that addStockFromMessage accepts, matched by a linear scan in
     * isSupportedType; the array is public and not final, so any change to it changes which
     * messages are handled.
     */
    public static int[] supportedTypes = {2205, 2215, 2216, 2217, 2210, 2224, 2225, 2226, 2351, 2354, 2352, 2355, 2360,
            2362, 2361, 2363, 2338, 2340, 2339, 2341, 2364, 2365, 2366, 2367, 2372, 2373, 2377, 2375};

    public WeituoYYBInfo getYybInfo() {
        return yybInfo;
    }

    public void setYybInfo(WeituoYYBInfo yybInfo) {
        this.yybInfo = yybInfo;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public WebViewUploadFileCompact getUploadView() {
        return uploadView;
    }

    public void setUploadView(WebViewUploadFileCompact uploadView) {
        // When the current view is being cleared while it still holds a pending upload message,
        // that message is first answered with a null value, so it is not left unanswered once the
        // reference is dropped.
        if (uploadView == null && this.uploadView != null && this.uploadView.getUploadMessage() != null) {
            this.uploadView.onReceiveValue(this.uploadView, null);
        }
        this.uploadView = uploadView;
    }

    /** The page waiting for a picture it asked the camera or the album for (Photo hands the result on). */
    private PhotoResult.Listener photoListener;

    public PhotoResult.Listener getListener() {
        return photoListener;
    }

    /**
     * Same effect as setListener: both fill the one listener slot, so only the most recent
     * listener is kept.
     */
    public void registerListener(PhotoResult.Listener listener) {
        this.photoListener = listener;
    }

    public void setListener(PhotoResult.Listener listener) {
        this.photoListener = listener;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isVisibleGrid() {
        return visibleGrid;
    }

    public void setVisibleGrid(boolean visibleGrid) {
        this.visibleGrid = visibleGrid;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public boolean isDirectTrade() {
        return directTrade;
    }

    public void setDirectTrade(boolean directTrade) {
        this.directTrade = directTrade;
    }

    public boolean isTab() {
        return tab;
    }

    public void setTab(boolean tab) {
        this.tab = tab;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(int sortColumn) {
        this.sortColumn = sortColumn;
    }

    public CbasJumpPageModel getTertiaryRule() {
        return tertiaryRule;
    }

    public void setTertiaryRule(CbasJumpPageModel tertiaryRule) {
        this.tertiaryRule = tertiaryRule;
    }

    public CbasJumpPageModel getPrimaryRule() {
        return primaryRule;
    }

    public void setPrimaryRule(CbasJumpPageModel primaryRule) {
        this.primaryRule = primaryRule;
    }

    public CbasJumpPageModel getSecondaryRule() {
        return secondaryRule;
    }

    public void setSecondaryRule(CbasJumpPageModel secondaryRule) {
        this.secondaryRule = secondaryRule;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPeriod() {
        return period;
    }

    /**
     * Stores the value in the field and, only when the UI manager and its activity exist, also in
     * the sp_status preferences; otherwise just the in-memory value changes, and the next
     * getCfxfStatus call may overwrite it.
     */
    public void setCfxfStatus(int status) {
        this.cfxfStatus = status;
        if (MiddlewareProxy.getUiManager() != null) {
            if (MiddlewareProxy.getUiManager().getActivity() != null) {
                SharedPrefs.saveInt(MiddlewareProxy.getUiManager().getActivity(), "sp_status",
                        "sp_key_status_cfxf", status);
            }
        }
    }

    /**
     * Recomputes on every call instead of trusting the field: 2 when there is no user info, when
     * the user's sid lacks permission 17, or when no activity exists to read preferences;
     * otherwise the stored value, defaulting to 1. Example: a permitted user with nothing stored
     * gets 1; after setCfxfStatus(2) with an activity present, the same user gets 2. Each path
     * writes its result back into the field.
     */
    public int getCfxfStatus() {
        if (MiddlewareProxy.getUserInfo() != null) {
            int status = 1;
            if (!HexinUtils.isUserHasPermission(MiddlewareProxy.getUserInfo().getSid(), 17)) {
                status = 2;
            }
            // A missing permission returns 2 at once, without consulting the stored preference.
            if (status == 2) {
                this.cfxfStatus = 2;
                return this.cfxfStatus;
            }
            if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getActivity() != null) {
                this.cfxfStatus = SharedPrefs.getInt(MiddlewareProxy.getUiManager().getActivity(),
                        "sp_status", "sp_key_status_cfxf", status);
            } else {
                this.cfxfStatus = 2;
            }
        } else {
            this.cfxfStatus = 2;
        }
        return this.cfxfStatus;
    }

    /**
     * Built once from four global preferences on the first call and reused afterwards, so later
     * preference changes do not reach the object returned here. Note the mapping: the cfq value
     * (default 10) becomes the start index, the fenshi value the end index, the first kline value
     * the step count and the second kline value the offset.
     */
    public CurvePageInfo getSettings() {
        if (settings == null) {
            settings = new CurvePageInfo();
            int cfq = SharedPrefs.getGlobalInt("sp_cfq_setting",
                    "sp_key_cfq_setting", 10);
            int kline = SharedPrefs.getGlobalInt("sp_tech_setting",
                    "sp_kline_tech_setting", 0);
            int range = SharedPrefs.getGlobalInt("sp_tech_setting",
                    "sp_kline_tech_setting2", 0);
            int fenshi = SharedPrefs.getGlobalInt("sp_tech_setting",
                    "sp_fenshi_tech_setting", 0);
            settings.setStartIndex(cfq);
            settings.setEndIndex(fenshi);
            settings.setStepCount(kline);
            settings.setOffset(range);
        }
        return settings;
    }

    public String getPreviousCode() {
        return previousCode;
    }

    public void setPreviousCode(String previousCode) {
        this.previousCode = previousCode;
    }

    public String getNextCode() {
        return nextCode;
    }

    public void setNextCode(String nextCode) {
        this.nextCode = nextCode;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Changes syncFlags according to mode and saves the result to the given context's preferences;
     * the save runs even when mode is not 1, 2 or 3 and the flags stayed the same.
     */
    public void updateSyncFlags(int flag, Context context, int mode) {
        AppLog.logDebug("RuntimeDataManager", "RuntimeDataManagersetFlagForUpdatePassport:isUpdatePassport=" + flag
                + ",this.isUpdatePassport=" + syncFlags);
        // mode 1 adds the flag bits, 2 clears them, 3 replaces all flags
        if (mode == 1) {
            syncFlags |= flag;
        } else if (mode == 2) {
            // Clearing also masks bit 31, so the sign bit is always cleared in this mode. Example:
            // flags 0b1011 with flag 0b0010 become 0b1001.
            syncFlags &= (~flag) & 0x7FFFFFFF;
        } else if (mode == 3) {
            syncFlags = flag;
        }
        SharedPrefs.saveInt(context, "sp_sync_byflag", "sp_key_sync_byflag",
                syncFlags);
    }

    public void setLastUrl(String url) {
        lastUrl = url;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public HashMap<String, String[]> getParamMap() {
        // Created on first use, so callers never get null and can add entries to the returned live
        // map.
        if (paramMap == null) {
            paramMap = new HashMap<String, String[]>();
        }
        return paramMap;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isReady() {
        return ready;
    }

    public int getMarketType() {
        // Any value of 0 or below counts as unset and is replaced by defaultMarketType(); there is
        // no setter, and with the base default of 0 the fallback runs again on each call.
        if (marketType <= 0) {
            marketType = defaultMarketType();
        }
        return marketType;
    }

    public String getDataKey() {
        // A null or empty key is replaced by defaultDataKey() on each call until that hook returns
        // a non-empty key; there is no setter for dataKey.
        if (TextUtils.isEmpty(dataKey)) {
            dataKey = defaultDataKey();
        }
        return dataKey;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Drops the message unless its code is a supported type and it carries data. Action ids 1 and
     * 21 carry an EQBasicStockInfo payload; action 6 carries a bare code whose market and name are
     * looked up; any other action adds nothing. The new entry, tagged with position, is merged
     * through insertStock.
     */
    public void addStockFromMessage(StockAction msg, int position) {
        ArrayList<StockEntry> list = getStockListByType(msg.getCode());
        if (list == null) {
            return;
        }
        ActionArgs ad = msg.getData();
        if (ad == null) {
            return;
        }
        StockEntry stock = null;
        int action = ad.getActionId();
        if (action != 1 && action != 21) {
            if (action == 6) {
                String code = (String) ad.getPayload();
                // A null code for action 6 leaves stock null, so nothing is inserted.
                if (code != null) {
                    String market = MiddlewareProxy.getStockMarket(code);
                    String name = MiddlewareProxy.getStockName(code);
                    stock = new StockEntry(code, name, market, position);
                }
            }
        } else {
            // The payload for these actions must be a non-null EQBasicStockInfo, as it is cast and
            // dereferenced directly.
            EQBasicStockInfo info = (EQBasicStockInfo) ad.getPayload();
            stock = new StockEntry(info.getCode(), info.getName(), info.getMarket(), position);
        }
        if (stock != null) {
            insertStock(list, stock);
        }
    }

    public ArrayList<StockEntry> getStockList() {
        return stockList;
    }

    /**
     * Merges one entry into the list. Nothing is added unless the code is non-empty and the
     * market, filled in from the middleware when blank, passes the digit check. The scan runs from
     * the newest entry backwards: a matching code in the last slot means no insert, and a match
     * elsewhere is removed before the new entry is appended; otherwise a comparator answer of 1
     * removes that entry and the scan goes on, 3 stops it with no insert, and any other answer
     * just goes on.
     */
    private void insertStock(ArrayList<StockEntry> list, StockEntry newStock) {
        if (newStock.market == null || newStock.market.equals("")) {
            newStock.market = MiddlewareProxy.getStockMarket(newStock.code);
        }
        // pos is the size before any removal, so i == pos - 1 holds only for the original last
        // entry, on the first pass.
        int pos = list.size();
        boolean flag = true;
        CodeComparator cc = ManagerRegistry.getScene().getChargeFunctionManager();
        String nc = newStock.code;
        String nm = newStock.market;
        if (nc == null || "".equals(nc))
            return;
        if (!NumberUtils.isDigits(nm))
            return;
        // The market passed the digit check above, so it is parsed as an integer for the
        // comparator.
        int inm = Integer.valueOf(nm);
        // walk back from the newest entry; a stock already at the end is not added again
        for (int i = pos - 1; i >= 0; i--) {
            StockEntry es = list.get(i);
            if (es == null)
                continue;
            String ec = es.code;
            if (ec == null || "".equals(ec))
                continue;
            // A stored code matches when it ends with the new code, not only when the two are
            // equal.
            if (ec.endsWith(nc)) {
                if (i == pos - 1) {
                    flag = false;
                } else {
                    list.remove(i);
                }
                break;
            }
            // Entries whose market is not all digits are skipped for ordering but stay in the
            // list.
            if (!NumberUtils.isDigits(es.market)) {
                continue;
            }
            // Example: list [A, B] and new entry C; if B compares as 1 it is removed, then if A
            // compares as 0 the scan ends and C is appended, giving [A, C].
            int expectStockSortRet = cc.compareStockOrder(ec, Integer.valueOf(es.market).intValue(), nc,
                    inm);
            if (expectStockSortRet == 1) {
                list.remove(i);
            } else if (expectStockSortRet == 3) {
                flag = false;
                break;
            }
        }
        if (flag) {
            list.add(newStock);
        }
    }

    /**
     * Returns the shared stockList (created with capacity 2 when first needed) for a supported
     * type, or null so that the caller ignores the message; all supported types share this one
     * list.
     */
    private ArrayList<StockEntry> getStockListByType(int type) {
        ArrayList<StockEntry> stocks = null;
        if (isSupportedType(type)) {
            if (stockList == null) {
                stockList = new ArrayList<>(2);
            }
            stocks = stockList;
        }
        return stocks;
    }

    private boolean isSupportedType(int type) {
        int length = supportedTypes.length;
        boolean isSupported = false;
        for (int i = 0; i < length; i++) {
            if (supportedTypes[i] == type) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    public CurveSeries getMainCfg() {
        return mainCfg;
    }

    public void setMainCfg(CurveSeries data) {
        mainCfg = data;
    }

    public void setLeftCfg(CurveSeries leftCfg) {
        this.leftCfg = leftCfg;
    }

    public CurveSeries getLeftCfg() {
        return leftCfg;
    }

    public void setRightCfg(CurveSeries rightCfg) {
        this.rightCfg = rightCfg;
    }

    public CurveSeries getRightCfg() {
        return rightCfg;
    }

    public CurveSeries getBottomCfg() {
        return bottomCfg;
    }

    public void setBottomCfg(CurveSeries bottomCfg) {
        this.bottomCfg = bottomCfg;
    }

    public void setSelectedStock(EQBasicStockInfo stock) {
        selectedStock = stock;
    }

    public EQBasicStockInfo getSelectedStock() {
        return selectedStock;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public boolean isLandscapeTip() {
        return landscapeTip;
    }

    public void setLandscapeTip(boolean landscapeTip) {
        this.landscapeTip = landscapeTip;
    }

    /**
     * Three known keys map to their flags, and any other key reports true. key must not be null,
     * since equals is called on it.
     */
    public boolean isTipEnabled(String key) {
        if (key.equals("landscape_tip")) {
            return isLandscapeTip();
        } else if (key.equals("selfcode_por")) {
            return isSelfcodePor();
        } else if (key.equals("curve_por")) {
            return isCurvePor();
        }
        return true;
    }

    /**
     * Unknown keys are ignored here, so isTipEnabled keeps reporting true for them.
     */
    public void setTipEnabled(String key, boolean enabled) {
        if (key.equals("landscape_tip")) {
            setLandscapeTip(enabled);
        } else if (key.equals("selfcode_por")) {
            setSelfcodePor(enabled);
        } else if (key.equals("curve_por")) {
            setCurvePor(enabled);
        }
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean isNotificationTipShown() {
        return notified;
    }

    /**
     * Alias of setNotified; both write the flag that isNotificationTipShown reads.
     */
    public void setNotificationTipShown(boolean shown) {
        setNotified(shown);
    }

    public boolean isSelfcodePor() {
        return selfcodePor;
    }

    public boolean isCurvePor() {
        return curvePor;
    }

    public void setSelfcodePor(boolean selfcodePor) {
        this.selfcodePor = selfcodePor;
    }

    public void setCurvePor(boolean curvePor) {
        this.curvePor = curvePor;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(String defaultTab) {
        this.defaultTab = defaultTab;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isTrading() {
        return trading;
    }

    public boolean isMarketOpen() {
        return marketOpen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public void setTrading(boolean trading) {
        this.trading = trading;
    }

    public void setMarketOpen(boolean marketOpen) {
        this.marketOpen = marketOpen;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public ThirdUserInfo getDataState() {
        return dataState;
    }

    public void setDataState(ThirdUserInfo dataState) {
        this.dataState = dataState;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setColumnKeys(String[] keys) {
        this.columnKeys = keys;
    }

    public void setDefaultTag(String tag) {
        defaultTag = tag;
    }

    public String getDefaultTag() {
        return defaultTag;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String str) {
        this.serverTime = str;
    }

    public void setTableSelector(HangQingTJGJSTable.YunyingInfo model) {
        tableSelector = model;
    }

    public void setModuleName(String name) {
        moduleName = name;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * The news image viewer's data (the JSON of the tapped image set) is the same value as the
     * module name the article's image bridge sets.
     */
    public String getImageInfo() {
        return moduleName;
    }

    /**
     * Writes moduleName, the field that setModuleName and setImageShowMessage also write, so
     * whichever of the three runs last wins.
     */
    public void setImageInfo(String info) {
        moduleName = info;
    }

    public void setImageShowMessage(String message) {
        moduleName = message;
    }

    /** The dialog a web page last asked the client to show (useClientDialog); "" once dismissed. */
    private String webDialogMessage = "";

    public String getWebDialogMessage() {
        return webDialogMessage;
    }

    public void setWebDialogMessage(String message) {
        webDialogMessage = message;
    }

    /**
     * Stores the list under the last logged-in account's key, replacing any earlier list for that
     * account; with no account or an empty account number the list is dropped. The list object
     * itself is kept, so later changes the caller makes to it show up in getCachedList.
     */
    public void putCachedList(List<PositionLineModel> list) {
        WeituoAccount curr = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (curr != null && !TextUtils.isEmpty(curr.getAccountNo())) {
            // Example: branch code "01", client id "7" and account number "123" give the key
            // "017123".
            String key = curr.getBranchCode() + curr.getClientId() + curr.getAccountNo();
            synchronized (cachedLists) {
                cachedLists.put(key, list);
            }
        }
    }

    /**
     * Always returns a new list. It is empty when the code is empty, no account is logged in or
     * that account has nothing cached; otherwise it holds the cached models whose stock code
     * equals stockCode, in cached order. Filtering runs under the map lock, so a concurrent put
     * cannot replace the entry mid-scan.
     */
    public List<PositionLineModel> getCachedList(String stockCode) {
        synchronized (cachedLists) {
            List<PositionLineModel> list = new ArrayList<>();
            if (TextUtils.isEmpty(stockCode)) {
                return list;
            }
            WeituoAccount curr = WeituoAccountManager.getInstance().getLastLoginAccount();
            if (curr == null || TextUtils.isEmpty(curr.getAccountNo())) {
                return list;
            }
            String key = curr.getBranchCode() + curr.getClientId() + curr.getAccountNo();
            List<PositionLineModel> cached = cachedLists.get(key);
            if (cached == null || cached.size() <= 0) {
                return list;
            }
            for (int i = 0, length = cached.size(); i < length; i++) {
                PositionLineModel model = cached.get(i);
                if (model != null && stockCode.equals(model.getStockCode())) {
                    list.add(model);
                }
            }
            return list;
        }
    }

    /**
     * Drops the cached positions of every account, not just the current one.
     */
    public void clearCachedLists() {
        synchronized (cachedLists) {
            cachedLists.clear();
        }
    }

    public boolean isCacheLoaded() {
        return cacheLoaded;
    }

    public void setCacheLoaded(boolean cacheLoaded) {
        this.cacheLoaded = cacheLoaded;
    }

    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    public void setSecondaryTitle(String secondaryTitle) {
        this.secondaryTitle = secondaryTitle;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public void setExtraTitle(String extraTitle) {
        this.extraTitle = extraTitle;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PriceComparisonPage.ComparisonPair getCompareMode() {
        return compareMode;
    }

    public void setCompareMode(PriceComparisonPage.ComparisonPair compareMode) {
        this.compareMode = compareMode;
    }

    public String getHostTag() {
        return hostTag;
    }

    public void setHostTag(String hostTag) {
        this.hostTag = hostTag;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * Subclass hook; the base value 0 is itself treated as unset by getMarketType.
     */
    protected int defaultMarketType() {
        return 0;
    }

    /**
     * Subclass hook for the data key used when none is set.
     */
    protected String defaultDataKey() {
        return "";
    }

    private int currentFileDataId = -1;

    /**
     * The file data id of the curve data now being received; -1 when none is known.
     */
    public int getCurrentFileDataId() {
        return currentFileDataId;
    }

    public void setCurrentFileDataId(int currentFileDataId) {
        this.currentFileDataId = currentFileDataId;
    }

    /**
     * The page a trade login of the stop-profit/stop-loss risk flow returns to: 1 the order page,
     * 2 the trade settings, 0 none.
     */
    private int tradeLoginType;
    /** The user's and the product's risk levels of that flow; null until known. */
    private RiskLevelInfo riskLevelInfo;

    public int getTradeLoginType() {
        return tradeLoginType;
    }

    public RiskLevelInfo getRiskLevelInfo() {
        return riskLevelInfo;
    }

    private boolean skipPhoneCheck;

    /** Debug menu switch: logging in without the bound phone number check. */
    public void setSkipPhoneCheck(boolean skipPhoneCheck) {
        this.skipPhoneCheck = skipPhoneCheck;
    }

    public boolean isSkipPhoneCheck() {
        return skipPhoneCheck;
    }

    /**
     * Set when the app is opened from a push notification, before the push page opens; the page
     * in front then stays in the background.
     */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Called when the main activity comes back from the background (Hexin.onRestart): a manual
     * landscape request of the last visit (MiddlewareProxy.setEnterLandscapeByManual) is dropped.
     */
    public void resetOnRestart() {
        // Only the refreshing flag is cleared here; every other field keeps its value.
        this.refreshing = false;
    }

    /** A login notice that came while no dialog could show it: its id, or the text of one without an id. */
    private String pendingNoticeId;
    private String pendingNoticeText;

    /**
     * Only the last notice is held: each call replaces the stored id, and setPendingNoticeText
     * does the same for the text.
     */
    public void setPendingNoticeId(String id) {
        pendingNoticeId = id;
    }

    public void setPendingNoticeText(String text) {
        pendingNoticeText = text;
    }

    /** unsent text of the forum's new-post and comment popups, restored when they open again */
    private String postDraft;
    private String commentDraft;

    public String getPostDraft() {
        return postDraft;
    }

    public void setPostDraft(String postDraft) {
        this.postDraft = postDraft;
    }

    public String getCommentDraft() {
        return commentDraft;
    }

    public void setCommentDraft(String commentDraft) {
        this.commentDraft = commentDraft;
    }
}
