/*
 * Fetches chart curve data for a batch of requests and delivers ready-to-draw CurveSettings to a
 * CurveDataListener. query registers the requests in RequestRegistry and gives each a
 * TechCurveData. It then either reads the mobile cache first, whose callback calls requestData, or
 * calls requestData at once; requestData queues request texts through MainUnitRequest and
 * SubUnitRequest and flushes them under one group id. Replies to those receivers, cloud,
 * subscription and jitu pushes, and pool-thread loads are matched back to requests and posted as
 * DispatchMessage objects to one HandlerThread, where under the static dispatchLock they are
 * merged, turned into curves and settings, and reported in batches. setCallback must run before
 * any reply arrives, and removeData stops the thread and clears the registry and the static
 * subscriptions.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.CurveTech;
import com.evtanix.android.component.curve.CurveXmlConfig;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.android.component.curve.data.CurveNetDataModel;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class CurveDataManager {
    /**
     * Only tech ids 1000 and 1001 are subscribed for pushed cloud data; isSubscribableTech checks
     * against this array before subscribeTech or unsubscribeTech act.
     */
    public static final int[] subTechIds = {1000, 1001};
    /**
     * One subscription per tech id, held in a static map shared by every instance of this class; a
     * new subscribe call on an existing entry reuses it and replaces its key and group id.
     * unsubscribeAll empties it.
     */
    public static final HashMap<Integer, TechSubscription> techSubscriptions = new HashMap<>();
    /**
     * Static monitor held while the handler thread processes a message and while the cache group
     * callback runs, so the two never work on request and curve state at the same time.
     */
    public static Object dispatchLock = new Object();
    /**
     * Listener for every result; it is called without a null check, so setCallback must run before
     * any reply or cache result is dispatched.
     */
    public CurveDataListener callback;
    /**
     * Bridge set by query; when null, applyTechEnabled marks every curve's tech unusable and
     * filterChargeTechs treats the stock as having no charge techs.
     */
    private IdConvertor chargeTechBridge;
    /**
     * Created afresh by MainUnitRequest each time a non-real reply arrives for an indicator or sub
     * curve type; its two flags gate tryKlinePlus and the real-data appends in dispatchFenShiData.
     */
    private CloudRequest cloudRequest;
    /**
     * Group and sub code come from the curve config of the latest query; every request text queued
     * into the temp buffer is keyed by them, except that high-bit fenshi and cloud requests use
     * sub code 1271 instead of requestSubId.
     */
    private int requestGroupId;
    private int requestSubId;
    private MainUnitRequest mainUnitRequest = new MainUnitRequest();
    private SubUnitRequest subUnitRequest = new SubUnitRequest();
    private JituReceiver jituRequest = new JituReceiver();
    /**
     * Stock codes for which techs 7001, 7002 and 7101 are drawn with precision 0 (see
     * needZeroPrecision).
     */
    private String[] chargeStockCodes = {"TJAG00", "TJAL00", "TJCU00"};
    /**
     * Quan value last used by requestCustom: the settings start index, overridden by a "quan"
     * request param.
     */
    private int quanType = 10;
    /**
     * For each curve type, a map whose key 1 holds the tech id list checked by filterChargeTechs;
     * replaced on every query.
     */
    public HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> techConfigs = new HashMap<>();
    /**
     * Groups searched in order by findPermittedTech; stays null until the first query that finds a
     * config sets it.
     */
    public List<TechGroup> techGroups = null;
    /**
     * Shared line-data pool handed to every new CurveData; updateRequests clears its map on each
     * call, and handleStructResponse switches its data index for tech 7135 and for fenshi curves.
     */
    protected LineDataHolder techDataPool = new LineDataHolder();
    public RequestRegistry requestManager = new RequestRegistry();
    /**
     * Stock code of the last query request carrying a "stockcode" param; jitu and cloud JSON are
     * dropped unless their stockcode equals it.
     */
    private String currentStockCode = null;
    /**
     * Last main (refreshing) request seen by query; jitu signals are posted for it and painted
     * onto its curve.
     */
    private RequestInfo curJituRequestInfo = null;
    /**
     * Last non-empty jitu map applied; handleStructResponse paints it again onto the main request
     * after each rebuild, so the signals stay on the new curve.
     */
    private HashMap<String, String> jituMapCache = null;
    /**
     * Cache callback shared by requestFromCache and saveToCache. The cookie is the request list
     * for loads and group results, and a single RequestInfo for item results.
     */
    MobileDataCache.CacheCallback<Payload> cacheCallback = new MobileDataCache.CacheCallback<Payload>() {
        @Override
        public Payload onLoad(String id, int flushPageID, Object cookie, boolean saveToTmp) {
            // The first request of the cookie list decides how the cached bytes are read.
            StuffCurveStruct struct = CurveDataUtil.readCache(id, (RequestInfo) ((CopyOnWriteArrayList) cookie).get(0), saveToTmp);
            Payload payload = new Payload();
            payload.setAttachment(struct);
            payload.setTag(id);
            return payload;
        }

        // Runs when a cache read finishes: the cached struct, if any, is marked changed and from
        // cache, then requestData posts it for display and sends network requests for the same
        // list. A null or non-struct payload still reaches requestData, with a null struct, so the
        // network requests go out without a cache display.
        @Override
        public void onGroupResult(int flushType, Payload data, Object cookie) {
            // Taken here because requestData touches registry and tech state that the handler
            // thread also uses.
            synchronized (CurveDataManager.dispatchLock) {
                StuffCurveStruct stuffCurveStruct = null;
                if (data != null && data.getAttachment() instanceof StuffCurveStruct) {
                    stuffCurveStruct = (StuffCurveStruct) data.getAttachment();
                    stuffCurveStruct.setDataChanged(true);
                }
                if (stuffCurveStruct != null) {
                    stuffCurveStruct.setFromCache(true);
                }
                CopyOnWriteArrayList<RequestInfo> reqList = (CopyOnWriteArrayList<RequestInfo>) cookie;
                AppLog.debug("curvedata", "readCacheCallback_callBack()");
                CurveDataManager.this.requestData(stuffCurveStruct, reqList);
            }
        }

        // Stores a fresh result into the mobile cache after saveToCache; the cookie must be the
        // RequestInfo passed there.
        @Override
        public void onItemResult(String requestId, int flushType, Payload data, Object cookie) {
            RequestInfo requestInfo = (RequestInfo) cookie;
            StuffCurveStruct struct = data != null && data.getAttachment() instanceof StuffCurveStruct
                    ? (StuffCurveStruct) data.getAttachment() : null;
            MobileDataCache dataCache = MiddlewareProxy.getMobileDataCache();
            if (dataCache == null) {
                return;
            }
            if (requestInfo == null) {
                return;
            }
            // K-line: the period comes from the struct, overridden by an Integer in field 32769,
            // and only period 5 with at least 10 points is stored. Example: period 5 with 8 points
            // returns without saving.
            if (requestInfo.getDataType() == 0) {
                int period = CurveDataUtil.getPeriod(struct);
                if (struct.hasData(32769)) {
                    Object dataPeriod = struct.getValue(32769);
                    if (dataPeriod instanceof Integer) {
                        period = (Integer) dataPeriod;
                    }
                }
                if (period != 5 || struct.getCount() < 10) {
                    return;
                }
                dataCache.saveKlineCache(HexinApplication.getHxApplication(), requestId, requestInfo.getStockInfo(), period, struct,
                        data.isFlag());
            } else if (requestInfo.getDataType() == 1) {
                // Fenshi: pinterval "5" is stored as a curve struct; any other interval stores a
                // copy of the raw bytes, so later writes to the struct's array do not change what
                // was saved.
                String pinterval = requestInfo.getPinterval();
                if (TextUtils.equals(pinterval, String.valueOf(5))) {
                    dataCache.saveFenshiCurve(requestInfo.getStockInfo(), struct, pinterval);
                } else {
                    byte[] raw = struct.getBytes();
                    if (raw != null) {
                        byte[] copy = new byte[raw.length];
                        System.arraycopy(raw, 0, copy, 0, copy.length);
                        if (dataCache != null) {
                            dataCache.saveFenshiBytes(requestInfo.getStockInfo(), copy, pinterval);
                        }
                    }
                }
            }
        }
    };
    /**
     * Every DispatchMessage is handled on this thread; it starts in the constructor and is quit by
     * removeData.
     */
    private HandlerThread handlerThread = new HandlerThread("handler_thread");
    private DispatchHandler dispatchHandler;

    /**
     * The handler is bound to the thread's looper, so the thread must be started first for
     * getLooper to return it.
     */
    public CurveDataManager() {
        handlerThread.start();
        dispatchHandler = new DispatchHandler(handlerThread.getLooper());
    }

    /**
     * Entry point for a new batch of curve requests. updateRequests turns the structs into
     * registered RequestInfo objects for the given refresh type. Then, using the curve config of
     * the first one, each request gets its TechCurveData and any stored response is dispatched at
     * once. Finally the batch either reads the cache first (state 1) or goes straight to the
     * network (state 3). Returns early when the list is empty or the config for the first curve
     * type is missing.
     */
    public void query(ArrayList<CurveRequestStruct> reqList, HashMap<Integer, CurveXmlConfig> configs,
            HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> techConfigs, List<TechGroup> techGroups, int refreshType,
            IdConvertor chargeTechBridge) {
        CopyOnWriteArrayList<RequestInfo> reqInfoList = requestManager.updateRequests(reqList, refreshType);
        if (reqInfoList != null && reqInfoList.size() != 0) {
            AppLog.debug("curvedata",
                    "curvedataCurveDataManager_query:req.size ==" + reqInfoList.size()
                    + "CurveDataManager_query:reqtotal.size ==" + requestManager.getRequests().size());
            RequestInfo first = reqInfoList.get(0);
            if (first != null) {
                int curveType = first.getCurveType();
                // state and dataType end up taken from the last request whose tech was found; they
                // choose the cache-or-network step below.
                int state = -1;
                if (curveType != -1) {
                    CurveXmlConfig config = configs.get(first.getCurveType());
                    if (config == null) {
                        AppLog.debug("curvedata", "curvedataCurveDataManager_query:curveconfig is null, req.rid ==" + first.getCurveType());
                    }
                    if (config == null) {
                        return;
                    }
                    requestGroupId = config.getGroup();
                    requestSubId = config.getSubCode();
                    this.chargeTechBridge = chargeTechBridge;
                    this.techConfigs = techConfigs;
                    this.techGroups = techGroups;
                    // Defaults used when no request carries these params; Integer.parseInt(period)
                    // below then gets -1.
                    String period = "-1";
                    String marketId = null;
                    int dataType = -1;
                    String stockCode = null;
                    for (RequestInfo info : reqInfoList) {
                        CurveRequestStruct request = info.getRequest();
                        int type = request.getDataType();
                        int curveId = request.getDataId();
                        int techId = request.getTechId();
                        HashMap<String, String> params = request.getParams();
                        // Params of later requests override those of earlier ones, so a batch is
                        // expected to share stock, period and market.
                        if (params.containsKey("stockcode")) {
                            stockCode = currentStockCode = params.get("stockcode");
                        }
                        if (params.containsKey("period")) {
                            period = params.get("period");
                        }
                        if (params.containsKey("marketid")) {
                            marketId = params.get("marketid");
                        }
                        // Main requests read tech map 0 and sub requests read map 1 (isMain ^ 1).
                        int isMain = request.isNeedRefresh() ? 1 : 0;
                        CurveTech tech = config.getTechMap(isMain ^ 1).get(techId);
                        if (tech == null) {
                            AppLog.e("curvedata", "query():Failed to get CurveConfig where techId=" + techId);
                        } else {
                            // Outside refresh mode 3 the tech data is always rebuilt; in mode 3 a
                            // reused request keeps its tech data when the curve type still matches
                            // and only gets the new curve id.
                            if (requestManager.lastRefreshMode != 3) {
                                info.setTechData(buildTechData(curveId, type, info, tech, Integer.parseInt(period)));
                            } else {
                                TechCurveData techData = info.getTechData();
                                if (techData != null && techData.getCurveType() == type) {
                                    techData.setCurveId(curveId);
                                } else {
                                    info.setTechData(buildTechData(curveId, type, info, tech, Integer.parseInt(period)));
                                }
                            }
                            // A stored response is redrawn now instead of waiting for the network:
                            // mode 0 through the K-line dispatch, mode 1 through
                            // dispatchFenShiData.
                            if (info.getResponseData() != null) {
                                if (info.getRefreshMode() == 0) {
                                    dispatchReceivedData((StuffCurveStruct) info.getResponseData(), reqInfoList, true);
                                } else if (info.getRefreshMode() == 1) {
                                    dispatchFenShiData((StuffCurveStruct) info.getResponseData(), reqInfoList, true);
                                }
                            }
                            // In mode 3 the largest base struct held by a main request for the
                            // same stock and period seeds this request, so a re-request can merge
                            // onto it.
                            if (info.refreshMode == 3) {
                                StuffCurveStruct struct = requestManager.findLargestStruct(stockCode, period);
                                if (struct != null && info.getTechData() != null) {
                                    info.getTechData().setStuffStruct(struct);
                                }
                            }
                            state = info.state;
                            dataType = info.getDataType();
                            // Remembered for jitu signals and for the fenshi cache key in
                            // requestFromCache.
                            if (isMain != 0) {
                                curJituRequestInfo = info;
                            }
                        }
                    }
                    // State 1 reads the cache first and lets onGroupResult call requestData; state
                    // 3 requests directly. Any other state sends nothing.
                    if (state == 1) {
                        requestFromCache(reqInfoList, new EQBasicStockInfo(null, currentStockCode, marketId),
                                Integer.parseInt(period), dataType);
                    } else if (state == 3) {
                        requestData(null, reqInfoList);
                    }
                }
            }
        }
    }

    /**
     * True only for tech types 2 and 3 whose param plus extra text is non-empty;
     * removeStaleRequests then flushes the request group with the remove flag.
     */
    private boolean hasLocalCacheKey(RequestInfo requestInfo) {
        if (requestInfo == null) {
            return false;
        }
        TechCurveData techData = requestInfo.getTechData();
        if (techData == null) {
            return false;
        }
        int dataFrom = techData.getTechType();
        AppLog.info("curvedata", "CurveSubUintRequest_requestType:dataFrom == " + dataFrom);
        if (dataFrom != 2 && dataFrom != 3) {
            return false;
        }
        return !TextUtils.isEmpty(CurveDataUtil.getTechParam(techData.getTechId()) + CurveDataUtil.getTechExtra(techData.getTechId()));
    }

    /**
     * Maps a curve type to the RequestInfo data type: 0 for non-overlay (K-line path), 1 for
     * overlay (fenshi path), and -1 when neither check holds, which leaves the request on neither
     * path in requestData.
     */
    private int classifyCacheType(int curveType) {
        return CurveResourceConfig.isNotOverlayType(curveType) ? 0 : CurveResourceConfig.isOverlayType(curveType) ? 1 : -1;
    }

    /**
     * Starts an asynchronous cache read for the batch. The key and the packed cache type depend on
     * the data type: K-line uses subType 352, subKey 4 and type 1, or type 3 with a "_land" suffix
     * for secondary non-overlay curves; fenshi uses subType 416, subKey 8 and type 4 or 2.
     * Example: K-line period 5 on a secondary non-overlay curve reads the key built from "5_land"
     * with type 3. Other data types pass a null key.
     */
    private void requestFromCache(CopyOnWriteArrayList<RequestInfo> reqInfoList, EQBasicStockInfo stockInfo, int period,
            int dataType) {
        AppLog.debug("curvedata", "requestFromCache(), reqInfoList.size()=" + reqInfoList.size() + " ,stockInfo=" + stockInfo);
        MobileDataCache mobileDataCache = MiddlewareProxy.getMobileDataCache();
        if (mobileDataCache != null) {
            int subType = 0;
            int curveType = getFirstRequestId(reqInfoList);
            int subKey = 4;
            int type = 1;
            String cacheKey;
            if (dataType == 0) {
                subType = 352;
                boolean isLand = CurveResourceConfig.isSecondaryNonOverlay(curveType);
                cacheKey = CurveDataUtil.getKlineCacheKey(stockInfo, period + (isLand ? "_land" : ""));
                if (isLand) {
                    type = 3;
                }
            } else if (dataType == 1) {
                RequestInfo mainInfo = this.curJituRequestInfo;
                // The main request's pinterval picks the fenshi cache; "1" is used when no main
                // request is known.
                cacheKey = CurveDataUtil.getFenshiCacheKey(stockInfo, mainInfo != null ? mainInfo.getPinterval() : "1");
                subType = 416;
                type = CurveResourceConfig.isSecondaryOverlay(curveType) ? 4 : 2;
                subKey = 8;
            } else {
                cacheKey = null;
            }
            // Results come back through cacheCallback, with the request list as cookie.
            mobileDataCache.fetchCached(cacheKey, MobileDataCache.makeCacheKey(type, subType, subKey), cacheCallback, reqInfoList);
        }
    }

    /**
     * Prefers the permitted tech instance from techGroups, reset first, so requests for the same
     * tech id share one TechCurveData; otherwise a new one is made from the config tech. A derived
     * request merges in the derived tech's data, and loses its derived flag when that tech is not
     * permitted.
     */
    private TechCurveData buildTechData(int curveId, int curveType, RequestInfo info, CurveTech tech, int period) {
        int techId = tech.getTechId();
        TechCurveData techData = findPermittedTech(techId);
        if (techData == null) {
            techData = new TechCurveData(techId, tech, period, true);
            techData.setTechLines(tech.getTechLines());
        } else {
            techData.reset();
        }
        techData.setCurveId(curveId);
        techData.setCurveType(curveType);
        // Charge stocks draw techs 7001, 7002 and 7101 without decimals.
        if (needZeroPrecision(techId, info)) {
            techData.setPrecision(0);
        }
        if (info.isDerived()) {
            TechCurveData derived = findPermittedTech(info.getDerivedRequest().getTechId());
            if (derived != null) {
                techData = CurveDataUtil.mergeTech(techData, derived, period);
            } else {
                info.setDerived(false);
            }
        }
        return techData;
    }

    /**
     * Example: tech 7001 on a code from chargeStockCodes gives true; the same tech on any other
     * code, any other tech, or a null request gives false.
     */
    private boolean needZeroPrecision(int techId, RequestInfo info) {
        if (techId != 7001 && techId != 7002 && techId != 7101) {
            return false;
        }
        if (info != null) {
            String stockCode = info.getStockCode();
            for (String code : chargeStockCodes) {
                if (code.equals(stockCode)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Walks the groups in order and returns the first instance whose group lists a permission the
     * local sid holds; a group that has the tech without permission is skipped and later groups
     * are still tried. The instance is reset before it is returned. Needs techGroups set by query.
     */
    private TechCurveData findPermittedTech(int techId) {
        for (TechGroup group : techGroups) {
            TechCurveData techData = group.getTechs().get(techId);
            if (techData != null) {
                int[] permissionIds = group.getSids();
                String sid = MiddlewareProxy.getSidFromLocal();
                boolean hasPermission = false;
                for (int permissionId : permissionIds) {
                    if (HexinUtils.isUserHasPermission(sid, permissionId)) {
                        hasPermission = true;
                        break;
                    }
                }
                if (hasPermission) {
                    techData.reset();
                    return techData;
                }
            }
        }
        return null;
    }

    /**
     * Plain struct path: no web signals and no data set, source 1.
     */
    private CurveSettings handleStruct(StuffCurveStruct struct, RequestInfo requestInfo) {
        return handleStructResponse(struct, null, null, null, requestInfo, 1);
    }

    /**
     * Turns a reply into the request's CurveData and CurveSettings. An optional data set is
     * indexed on the tech data first; a struct, if given, either extends the existing curve or
     * builds a new one. Settings are built only when a struct was given, otherwise null is
     * returned. Source 2 marks web signal data from transformWebTechData.
     */
    private CurveSettings handleStructResponse(StuffCurveStruct struct, ArrayList<String> itemDates, ArrayList<String> itemTypes,
            CurveDataSet dataSet, RequestInfo requestInfo, int source) {
        CurveDataSet netDataSet = dataSet;
        CurveSettings settings = null;
        if (requestInfo == null) {
            return null;
        }
        TechCurveData techData = requestInfo.getTechData();
        if (techData == null) {
            return null;
        }
        // Stored under the request's tech id so a later rebuild can apply it again through
        // applyLines.
        if (dataSet != null) {
            int techId = requestManager.getTechId(requestInfo);
            techData.setIndexedLine(techId, dataSet);
            AppLog.debug("curvedata", "netTech_httpData:Techid=" + techId + "set");
        }
        if (struct != null) {
            List<TechLine> lines = techData.getTechLines();
            StuffCurveStruct cachedStruct = techData.getStuffStruct();
            CurveData oldCurve = techData.getModel();
            int techId = techData.getTechId();
            // A struct carrying field 33282 (read as the tech string in findRequestForResponse)
            // that is not partial adds to the existing curve. With an old curve present, only
            // charge and special techs are rebuilt; other techs keep the old curve untouched,
            // unless it was built from another tech's reply (the group's K-line) and this is the
            // reply of the curve's own tech, which then stands as a first reply.
            String structTech = CurveDataUtil.getTechName(struct);
            if (struct.hasData(33282) && !struct.isPartial()) {
                if (oldCurve != null && !(structTech.equals(TechDataManager.getInstance().getTechKeyById(techId))
                        && !structTech.equals(CurveDataUtil.getTechName(oldCurve.getBaseStruct())))) {
                    if (isChargeOrSpecialTech(techId)) {
                        // The rebuilt curve takes the old curve's state, reloads the cached struct
                        // held on the tech data, then appends the new struct.
                        CurveData curve = new CurveData(techId, techDataPool);
                        CurveData.copyState(oldCurve, curve);
                        curve.setMarketId(requestInfo.marketId);
                        curve.setCurveType(requestInfo.getCurveType());
                        curve.setMainCurve(requestInfo.getRequest().isNeedRefresh());
                        if (cachedStruct != null) {
                            curve.loadData(cachedStruct, lines, requestInfo.getCurveType());
                        }
                        curve.appendData(struct, lines);
                        techData.setModel(curve);
                    }
                } else {
                    // First reply for this tech: the struct becomes the curve's base data.
                    CurveData curve = new CurveData(techId, techDataPool);
                    curve.setMarketId(requestInfo.marketId);
                    curve.setCurveType(requestInfo.getCurveType());
                    curve.setMainCurve(requestInfo.getRequest().isNeedRefresh());
                    curve.setBaseData(struct);
                    techData.setModel(curve);
                    applyTechEnabled(curve, techId);
                }
            } else {
                // Full rebuild path for partial structs and for structs without field 33282.
                // Whether the old curve's real struct had field 33282 is read before the new curve
                // replaces it.
                boolean hadRealData = oldCurve != null && oldCurve.getRealStruct() != null
                        && oldCurve.getRealStruct().hasData(33282);
                CurveData curve = new CurveData(techId, techDataPool);
                curve.setMarketId(requestInfo.marketId);
                curve.setCurveType(requestInfo.getCurveType());
                curve.setMainCurve(requestInfo.getRequest().isNeedRefresh());
                if (oldCurve != null) {
                    CurveData.copyState(oldCurve, curve);
                }
                // At most one of these applies: web signals for indicator techs from
                // transformWebTechData, data index 2 for tech 7135, or data index 0 with fenshi
                // mode for refresh mode 1. The index is set on the shared pool, so it holds for
                // later curves too.
                if (isIndicatorTech(techId) && source == 2) {
                    curve.setWebSignals(itemDates, itemTypes, requestInfo.refreshMode == 3);
                    curve.setWebData(true);
                } else if (techId == 7135) {
                    techDataPool.setDataIndex(2);
                } else if (requestInfo.getRefreshMode() == 1) {
                    techDataPool.setDataIndex(0);
                    curve.setFenshi(true);
                }
                // The tech data's stuff struct, set by dispatchCurveData or requestData, is the
                // cache the curve loads against.
                curve.setCacheStruct(techData.getStuffStruct());
                applyTechEnabled(curve, techId);
                techData.setModel(curve);
                curve.setQuan(requestInfo.getQuanStatus());
                curve.loadData(struct, lines, requestInfo.getCurveType());
                // A data set stored earlier under the request's tech id takes the place of the one
                // passed in.
                int netTechId = requestManager.getTechId(requestInfo);
                if (techData.getIndexedLine(netTechId) != null) {
                    netDataSet = techData.getIndexedLine(netTechId);
                    AppLog.debug("curvedata", "netTech_httpData:Techid=" + netTechId + "  get");
                    if (oldCurve != null && oldCurve.getBaseStruct() != null) {
                        AppLog.debug("curvedata", "oldCurveObj.getBaseFile()!=null");
                    }
                }
                applyLines(curve, lines, techData, netDataSet, requestInfo);
                // When the old curve's real struct had field 33282, charge and special techs
                // append the new curve's real struct after the rebuild.
                if (hadRealData) {
                    StuffCurveStruct realStruct = curve.getRealStruct();
                    if (isChargeOrSpecialTech(techId)) {
                        curve.appendData(realStruct, lines);
                    }
                }
            }
            // Settings are rebuilt and stored on the tech data, and the saved jitu map is written
            // again onto the main request's current curve.
            settings = buildCurveSettings(techData, requestInfo.getRefreshMode());
            RequestInfo mainInfo = this.curJituRequestInfo;
            if (mainInfo != null) {
                HashMap<String, String> jituMap = this.jituMapCache;
                if (jituMap != null) {
                    applyJituSignals(mainInfo, jituMap);
                }
            }
        }
        return settings;
    }

    /**
     * Charge techs plus 7115 and 7006 are the ones that extend an existing curve in
     * handleStructResponse and get real data appended again.
     */
    private boolean isChargeOrSpecialTech(int techId) {
        return HexinUtils.isChargeTech(techId) || techId == 7115 || techId == 7006;
    }

    /**
     * Copies the tech data's lines, scale, offset, listener and index into a new CurveSettings,
     * stores it back with setTechParams (later read by dispatchFenShiData, handleBatchResponse and
     * sendCloudResult) and returns it. Settings are disabled for refresh modes 3 and 4 and enabled
     * otherwise.
     */
    private CurveSettings buildCurveSettings(TechCurveData techData, int refreshMode) {
        if (techData == null) {
            return null;
        }
        CurveSettings settings = new CurveSettings();
        settings.setCurveDrawer(techData.getModel());
        settings.setSeriesA(techData.getMainLineSet());
        settings.setLineSet(techData.getTimeScale());
        settings.setSeriesB(techData.getSecondaryLines());
        settings.setSeriesC(techData.getPrimaryLines());
        settings.setSeriesD(techData.getAuxLines());
        settings.setSeriesE(techData.getMarkerLines());
        settings.setSource(techData.getSubLineSet());
        settings.setIndex(techData.getTechId());
        settings.setMode(techData.getDrawMode());
        settings.setStep(techData.getZoomLevel());
        settings.setOffset(techData.getOffset());
        settings.setKey(techData.getListener());
        settings.setDepth(techData.getCycleType());
        settings.setLastIndex(techData.getCurrentIndex());
        settings.setSelected(techData.isEnabled());
        if (refreshMode != 3 && refreshMode != 4) {
            settings.setEnabled(true);
        } else {
            settings.setEnabled(false);
        }
        techData.setTechParams(settings);
        return settings;
    }

    /**
     * Without a bridge every tech is marked unusable; with one, its isTechUsable decides.
     */
    private void applyTechEnabled(CurveData curve, int techId) {
        IdConvertor bridge = this.chargeTechBridge;
        boolean enabled = true;
        if (bridge != null) {
            enabled = bridge.isTechUsable(techId);
        } else {
            enabled = false;
        }
        curve.setTechEnabled(enabled);
    }

    /**
     * Non-main K-line curves drop their old line values before the data set is applied; main and
     * fenshi curves keep them.
     */
    private void applyLines(CurveData curve, List<TechLine> lines, TechCurveData techData, CurveDataSet dataSet,
            RequestInfo requestInfo) {
        if (requestInfo.getDataType() == 0 && !requestInfo.getRequest().isNeedRefresh()) {
            curve.resetLines(lines);
        }
        if (dataSet != null) {
            curve.applyDataSet(lines, dataSet.getDataMap());
        }
        techData.setModel(curve);
    }

    /**
     * Hands a network reply to the handler thread as message type 0; nothing is posted once
     * removeData has cleared the handler.
     */
    private void postReceiveMessage(ResponseData data, RequestInfo requestInfo) {
        if (requestInfo == null) {
            AppLog.e("curvedata", "revceiveData::requestInfo == null");
            return;
        }
        DispatchHandler handler = this.dispatchHandler;
        if (handler != null) {
            Message message = handler.obtainMessage();
            DispatchMessage dispatchMessage = new DispatchMessage();
            dispatchMessage.requestInfo = requestInfo;
            dispatchMessage.type = 0;
            dispatchMessage.struct = (StuffCurveStruct) data;
            message.obj = dispatchMessage;
            message.sendToTarget();
        }
    }

    /**
     * Posts a cached struct as type 7; fromCache travels in replaceFlag and is passed on for
     * K-line, while fenshi always dispatches as from cache.
     */
    private void postCacheMessage(StuffCurveStruct curveStruct, RequestInfo requestInfo,
            CopyOnWriteArrayList<RequestInfo> reqList, boolean fromCache) {
        if (requestInfo == null) {
            AppLog.e("curvedata", "receiveCacheData::requestInfo == null");
            return;
        }
        DispatchHandler handler = this.dispatchHandler;
        if (handler != null) {
            Message message = handler.obtainMessage();
            DispatchMessage dispatchMessage = new DispatchMessage();
            dispatchMessage.requestInfo = requestInfo;
            dispatchMessage.type = 7;
            dispatchMessage.struct = curveStruct;
            dispatchMessage.requestList = reqList;
            dispatchMessage.replaceFlag = fromCache;
            message.obj = dispatchMessage;
            message.sendToTarget();
        }
    }

    /**
     * Acts only when the flag is 1 and the map is non-empty: the map is cached for later rebuilds,
     * then the main curve's base struct is dispatched again so handleStructResponse paints the
     * signals. Nothing is repainted until that curve has a base struct.
     */
    private void applyJituMap(HashMap<String, String> jituData, int changePointsFlag, boolean fromCache, RequestInfo req) {
        if (jituData != null && req != null && !jituData.isEmpty() && changePointsFlag == 1) {
            this.jituMapCache = jituData;
            TechCurveData techData = req.getTechData();
            if (techData != null) {
                CurveData curve = techData.getModel();
                if (curve != null) {
                    StuffCurveStruct baseStruct = curve.getBaseStruct();
                    if (baseStruct != null) {
                        applyStructToRequest(baseStruct, fromCache, req);
                    }
                }
            }
        }
    }

    /**
     * Drops structs whose stock code or period do not match the request, fills the default value,
     * and dispatches to every request in the same group.
     */
    private void applyStructToRequest(StuffCurveStruct curveStruct, boolean fromCache, RequestInfo req) {
        if (curveStruct != null && req != null) {
            if (!requestManager.isValidPackage(curveStruct, req)) {
                return;
            }
            fillDefaultValue(curveStruct, req);
            dispatchFenShiData(curveStruct, requestManager.getRequestsByGroup(req.getGroupId()), fromCache);
        }
    }

    /**
     * For non-real structs, field 36863 gets field 7 when the first value of column 13 is set
     * (neither the sentinel nor 0), else the sentinel -2.147483648E09; field 7 is used only if it
     * is a Double. Example: column 13 starting with 12.5 and field 7 = 10.0 stores 10.0; starting
     * with 0.0 stores the sentinel.
     */
    private void fillDefaultValue(StuffCurveStruct struct, RequestInfo req) {
        if (!struct.isRealData()) {
            Object value = struct.getValue(7);
            double defaultValue = -2.147483648E09;
            double preValue = value != null && value instanceof Double ? ((Double) value).doubleValue() : -2.147483648E09;
            double[] column = struct.getColumn(13);
            if (column != null && column.length > 0) {
                double first = column[0];
                if (first != -2.147483648E09 && first != 0.0) {
                    defaultValue = preValue;
                }
            }
            struct.putValue(36863, Double.valueOf(defaultValue));
        }
    }

    /**
     * K-line reply path from message type 0. Invalid packages are dropped, real data goes to
     * handleRealtimeData, and a network struct without a tech name is merged onto the request's
     * existing base struct before it is dispatched to its group.
     */
    private void handleReceivedCurveData(StuffCurveStruct struct, boolean fromCache, RequestInfo req) {
        StuffCurveStruct merged = struct;
        if (struct != null && req != null) {
            if (!requestManager.isValidPackage(struct, req)) {
                return;
            }
            boolean isReal = struct.isRealData();
            int period = CurveDataUtil.getPeriod(struct);
            String techName = CurveDataUtil.getTechName(struct);
            if (isReal) {
                handleRealtimeData(struct, req, period, techName);
                return;
            }
            int revDataCount = struct.getCount();
            AppLog.debug("curvedata", "------------revDataCount =" + revDataCount + ",period=" + period + ",techname=" + techName);
            int bakCount = 0;
            int mergedCount;
            // Only fresh K-line base data merges; cached structs and tech structs go on unchanged.
            if (!fromCache && techName.length() <= 0) {
                StuffCurveStruct baseStruct = null;
                if (req.getTechData() != null && req.getTechData().getModel() != null) {
                    baseStruct = req.getTechData().getModel().getBaseStruct();
                }
                // Falls back to the stuff struct set by requestData or dispatchCurveData when the
                // curve has no base struct yet.
                if (baseStruct == null) {
                    baseStruct = req.getTechData().getStuffStruct();
                }
                // For periods that are not big, the merge starts from the cached point count, and
                // the merged struct then recomputes its own cache count.
                if (!HexinUtils.isBigPeriod(period) && baseStruct != null) {
                    baseStruct.mergeCount = baseStruct.cacheCount;
                }
                bakCount = baseStruct != null ? baseStruct.getCount() : 0;
                merged = CurveDataUtil.mergeKline(struct, baseStruct);
                if (!HexinUtils.isBigPeriod(period) && merged != null) {
                    merged.cacheCount = CurveDataUtil.computeCacheCount(merged, false);
                    merged.setDataChanged(true);
                }
                if (merged == null) {
                    return;
                }
                // Merged period-5 data that is not already from cache is written back through
                // saveToCache.
                if (period == 5 && !merged.isCached()) {
                    saveToCache(merged, req.getStockInfo(), "" + req.getPeriod(), req.getDataType(), req);
                }
                mergedCount = merged.getCount();
            } else {
                mergedCount = 0;
            }
            AppLog.debug("curvedata",
                    "bakCount =" + bakCount + ",revDataCount =" + revDataCount + ",mergedDataCount=" + mergedCount
                    + ",period=" + period + ",techname=" + techName);
            merged.setCacheData(fromCache);
            // Only network replies count as received; dispatchCurveData asks for more data while
            // need exceeds this count. Example: need 150 and a reply of 100 points sets
            // needMoreData.
            if (!fromCache) {
                req.setReceivedKlineCount(revDataCount);
            }
            dispatchCurveData(merged, requestManager.getRequestsByGroup(req.getGroupId()), fromCache, isReal);
        }
    }

    /**
     * Merges a realtime packet into the request's curve and dispatches it as real data. A packet
     * with fields 33282 and 1 merges into the real struct and goes to the request's group; other
     * real packets merge into the base struct and go to every request. Packets with a stale file
     * data id, no target struct or a different period are dropped.
     */
    private void handleRealtimeData(StuffCurveStruct struct, RequestInfo req, int period, String techName) {
        if (req != null && period != -1 && req.getTechData() != null && req.getTechData().getModel() != null) {
            if (!requestManager.isValidRealPackage(struct, req.getTechData())) {
                AppLog.info("curvedata", "实时数据包异常");
                return;
            }
            boolean isRealtime = isRealtimePackage(struct);
            StuffCurveStruct baseStruct;
            if (isRealtime) {
                baseStruct = req.getTechData().getModel().getRealStruct();
            } else {
                baseStruct = req.getTechData().getModel().getBaseStruct();
            }
            if (baseStruct == null) {
                return;
            }
            if (CurveDataUtil.getPeriod(baseStruct) != period) {
                return;
            }
            if (!isRealtime && !HexinUtils.isBigPeriod(period)) {
                baseStruct.mergeCount = baseStruct.cacheCount;
            }
            StuffCurveStruct merged = CurveDataUtil.mergeRealtime(struct, baseStruct, isRealtime);
            if (!HexinUtils.isBigPeriod(period) && merged != null && !isRealtime) {
                merged.cacheCount = CurveDataUtil.computeCacheCount(merged, false);
                merged.setDataChanged(true);
            }
            CopyOnWriteArrayList<RequestInfo> reqList;
            if (isRealtime) {
                reqList = requestManager.getRequestsByGroup(req.getGroupId());
            } else {
                reqList = requestManager.getRequests();
            }
            if (reqList != null && reqList.size() > 0) {
                dispatchCurveData(merged, reqList, false, true);
            }
        }
    }

    private boolean isRealtimePackage(StuffCurveStruct struct) {
        return struct != null && struct.isRealData() && struct.hasData(33282) && struct.hasData(1);
    }

    /**
     * Real data is appended to every fenshi request's existing curve (tech types other than 5)
     * that already has settings, then all are reported in one batch. Non-real data is marked
     * complete when it has all four fields and goes through dispatchCurveData.
     */
    public void dispatchFenShiData(ResponseData data, CopyOnWriteArrayList<RequestInfo> reqList, boolean fromCache) {
        StuffCurveStruct struct = (StuffCurveStruct) data;
        if (struct.isRealData()) {
            ArrayList<Integer> techIds = new ArrayList<>();
            ArrayList<CurveSettings> settingsList = new ArrayList<>();
            CopyOnWriteArrayList<RequestInfo> allRequests = requestManager.getRequests();
            AppLog.debug("curvedata", "curvedata_dispatchFenShiRealData_Real data com_reqlist:Size = " + allRequests.size());
            for (RequestInfo requestInfo : allRequests) {
                int dataType = requestInfo.getDataType();
                boolean isMain = true;
                if (dataType == 1) {
                    TechCurveData techData = requestInfo.getTechData();
                    if (techData != null && techData.getTechType() != 5) {
                        CurveSettings settings = techData.getTechParams();
                        if (settings == null) {
                            continue;
                        }
                        CurveData curve = settings.getCurveDrawer();
                        if (curve != null) {
                            if (!requestManager.isValidRealPackage(struct, techData)) {
                                AppLog.info("curvedata", "实时数据包异常");
                                continue;
                            }
                            // Main requests mark the packet complete before it is appended.
                            markIfRequested(struct, requestInfo);
                            if (!CurveResourceConfig.isIndicatorOrSub(curve.getCurveType())) {
                                curve.appendRealData(struct);
                            } else {
                                // Indicator and sub curves wait for the cloud K-line reply: while
                                // one is outstanding this returns at once, so requests appended
                                // earlier in the loop are not reported.
                                CloudRequest cloud = this.cloudRequest;
                                if (cloud != null && !cloud.received) {
                                    return;
                                }
                                if (requestInfo.getRequest() != null && !requestInfo.getRequest().isNeedRefresh()) {
                                    isMain = false;
                                }
                                curve.appendIndicatorRealData(struct, isMain);
                            }
                            // Lines are recomputed for each request right after its append.
                            curve.refreshLines(struct, techData.getTechLines());
                            AppLog.debug("curvedata", "curvedata_dispatchFenShiRealData_appendRealData:Count = " + struct.getCount());
                            techIds.add(Integer.valueOf(techData.getCurveId()));
                            settingsList.add(settings);
                        }
                    }
                }
            }
            if (techIds.size() > 0) {
                callback.onBatchChanged(techIds, settingsList);
            }
        } else {
            AppLog.debug("curvedata", "curvedata_dispatchFenShiData():not real data");
            markComplete(struct);
            dispatchCurveData(struct, reqList, fromCache, false);
        }
    }

    /**
     * Complete only when fields 33282, 1, 13 and 10 are all present.
     */
    private void markComplete(StuffCurveStruct struct) {
        if (struct != null && struct.hasData(33282) && struct.hasData(1) && struct.hasData(13) && struct.hasData(10)) {
            struct.setComplete(true);
        }
    }

    /**
     * Only main requests mark the packet.
     */
    private void markIfRequested(StuffCurveStruct struct, RequestInfo requestInfo) {
        if (requestInfo.getRequest() != null ? requestInfo.getRequest().isNeedRefresh() : false) {
            markComplete(struct);
        }
    }

    /**
     * Builds settings for each request in the list and reports them in one batch. K-line base data
     * is first stored on every K-line request's tech data, even those outside the list. A request
     * whose tech id is filtered out for this stock is skipped unless its request ignores filters,
     * and the batch is held back when tryKlinePlus starts a cloud request.
     */
    public void dispatchCurveData(StuffCurveStruct struct, CopyOnWriteArrayList<RequestInfo> requestList, boolean fromCache,
            boolean appendRealData) {
        for (RequestInfo requestInfo : requestManager.getRequests()) {
            TechCurveData techData = requestInfo.getTechData();
            if (techData == null || requestInfo.getDataType() != 0 || !struct.isBaseData()) {
                continue;
            }
            techData.setStuffStruct(struct);
        }
        ArrayList<Integer> techIds = new ArrayList<>();
        ArrayList<CurveSettings> settingsList = new ArrayList<>();
        for (RequestInfo requestInfo : requestList) {
            // Filters are rebuilt for each request and also sent to the listener through
            // onSelectionChanged.
            Set<Integer> filters = new HashSet<>(5);
            collectTechFilters(struct, requestInfo.getRequest(), requestInfo.getStockCode(), requestInfo.getDataType(), filters);
            int curveId = requestInfo.getRequest().getDataId();
            callback.onSelectionChanged(curveId, filters);
            if (filters.size() > 0 && !requestManager.isIgnoreFilter(requestInfo) && containsTechId(filters, requestInfo)) {
                continue;
            }
            TechCurveData techData = requestInfo.getTechData();
            // Real packets with a stale file data id are skipped here.
            if (techData == null || !requestManager.isValidRealPackage(struct, techData)) {
                continue;
            }
            CurveSettings settings = handleStruct(struct, requestInfo);
            if (settings == null) {
                continue;
            }
            CurveData curve = settings.getCurveDrawer();
            if (curve != null && requestInfo != null) {
                curve.setCurveType(requestInfo.getCurveType());
                curve.setMainCurve(requestInfo.getRequest().isNeedRefresh());
            }
            // Real K-line data marks the settings enabled and dirty.
            if (requestInfo.getDataType() == 0 && appendRealData) {
                settings.setEnabled(appendRealData);
                settings.setDirty(appendRealData);
            }
            // Fresh network K-line replies shorter than requested ask the listener for more data.
            if (requestInfo.getDataType() == 0 && requestInfo.getNeedKlineCount() > requestInfo.getReceivedKlineCount()
                    && !fromCache && !appendRealData) {
                settings.setNeedMoreData(true);
            }
            AppLog.debug("kilne_data",
                    "requestInfo.getneedPlusKlineCount() = " + requestInfo.getNeedKlineCount()
                    + "requestInfo.getReceivedKlineCount() = " + requestInfo.getReceivedKlineCount());
            techIds.add(Integer.valueOf(curveId));
            settingsList.add(settings);
        }
        // When a cloud K-line request starts, this batch is not reported; the cloud reply reports
        // later through handleBatchResponse or sendCloudResult.
        if (!tryKlinePlus(requestList, struct, fromCache)) {
            callback.onBatchChanged(techIds, settingsList);
        }
    }

    /**
     * Starts at most one cloud K-line request per pending flag: the first indicator or sub fenshi
     * request in a copy of the list triggers it, and the flag is then cleared. Cache dispatches
     * never trigger it.
     */
    private boolean tryKlinePlus(CopyOnWriteArrayList<RequestInfo> reqList, StuffCurveStruct stuffCurveStruct, boolean fromCache) {
        if (reqList != null && reqList.size() > 0 && !fromCache) {
            CopyOnWriteArrayList<RequestInfo> copy = new CopyOnWriteArrayList<>();
            copy.addAll(reqList);
            int reqSize = copy.size();
            for (int index = 0; index < reqSize; index++) {
                RequestInfo requestInfo = copy.get(index);
                if (requestInfo != null && CurveResourceConfig.isIndicatorOrSub(requestInfo.getCurveType())
                        && requestInfo.getDataType() == 1) {
                    CloudRequest cloud = this.cloudRequest;
                    if (cloud != null && cloud.klinePlusPending) {
                        startCloudTask(stuffCurveStruct, requestInfo, copy);
                        this.cloudRequest.klinePlusPending = false;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the first value of the struct's column 1, cast to int, as the end time; nothing is sent
     * when that column is empty.
     */
    private void startCloudTask(ResponseData data, RequestInfo requestInfo, CopyOnWriteArrayList<RequestInfo> reqList) {
        if (data != null && data instanceof StuffCurveStruct) {
            double[] times = ((StuffCurveStruct) data).getColumn(1);
            if (times != null && times.length > 0) {
                CloudRequest cloud = this.cloudRequest;
                if (cloud != null) {
                    cloud.requestCloudKline(requestInfo, String.valueOf((int) times[0]), reqList);
                }
            }
        }
    }

    private boolean containsTechId(Set<Integer> filters, RequestInfo requestInfo) {
        if (filters.contains(requestManager.getTechId(requestInfo))) {
            return true;
        }
        return false;
    }

    /**
     * Filters apply only to sub requests whose curve type is neither indicator nor sub.
     */
    private void collectTechFilters(StuffCurveStruct stuffCurveStruct, CurveRequestStruct curveRequest, String stockCode,
            int dataType, Set<Integer> filters) {
        boolean isIndicatorOrSub = curveRequest != null && CurveResourceConfig.isIndicatorOrSub(curveRequest.getDataType());
        if (!curveRequest.isNeedRefresh() && !isIndicatorOrSub) {
            filterByStructTechs(stockCode, stuffCurveStruct, dataType, filters);
            filterChargeTechs(stockCode, curveRequest, filters);
        }
    }

    /**
     * Adjusts filters from a non-real struct. With field 33541, tech 7003 hides 7005 and tech 7102
     * hides 7108; without it, the mapped tech (and 7005 for 7003) are shown again. Fenshi shows
     * 7033 only for supported codes and 7006 only for special markets, while K-line in markets
     * "217" and "92" hides 7108.
     */
    private void filterByStructTechs(String stockCode, StuffCurveStruct struct, int dataType, Set<Integer> filters) {
        if (struct != null && !struct.isRealData()) {
            int techId = CurveDataUtil.getTechIdFor(33541, dataType);
            if (struct.hasData(33541)) {
                if (techId == 7003) {
                    filters.add(7005);
                }
                if (techId == 7102) {
                    filters.add(7108);
                }
            } else {
                if (techId == 7003) {
                    filters.remove(7005);
                }
                filters.remove(techId);
            }
            if (dataType == 1) {
                if (isSupportedStockCode(stockCode)) {
                    filters.remove(7033);
                } else {
                    filters.add(7033);
                }
                if (isSpecialMarket(MiddlewareProxy.getStockMarket(stockCode))) {
                    filters.remove(7006);
                } else {
                    filters.add(7006);
                }
            } else if (MarketTypeUtils.isOneOf(MiddlewareProxy.getStockMarket(stockCode), "217", "92")) {
                filters.add(7108);
            }
        }
    }

    /**
     * For sub requests, each charge tech in this curve type's sub list in techConfigs is shown
     * only when the bridge lists it for this stock and market, and hidden otherwise. Example: a
     * list with charge techs A and B, and a bridge returning only A, hides B. A market id that is
     * not numeric skips the step.
     */
    private void filterChargeTechs(String stockCode, CurveRequestStruct curveRequest, Set<Integer> filters) {
        if (stockCode == null) {
            return;
        }
        String marketId = MiddlewareProxy.getStockMarket(stockCode);
        int marketNum;
        try {
            marketNum = Integer.parseInt(marketId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        int[] chargeTechs = null;
        IdConvertor bridge = this.chargeTechBridge;
        if (bridge != null) {
            chargeTechs = bridge.getChargeTechs(stockCode, marketNum);
        }
        boolean noChargeTechs = chargeTechs == null;
        if (!curveRequest.isNeedRefresh()) {
            // Requires techConfigs to hold an entry for this curve type.
            ArrayList<Integer> techList = techConfigs.get(curveRequest.getDataType()).get(1);
            if (techList == null) {
                AppLog.logWarn("curvedata", "subUnit techlist is null when doTechFilter2()");
                return;
            }
            for (int i = 0; i < techList.size(); i++) {
                int techValue = techList.get(i).intValue();
                if (HexinUtils.isChargeTech(techValue)) {
                    if (!noChargeTechs && this.chargeTechBridge.containsId(chargeTechs, techValue)) {
                        filters.remove(techValue);
                    } else {
                        filters.add(techValue);
                    }
                }
            }
        }
    }

    public void setCallback(CurveDataListener listener) {
        callback = listener;
    }

    /**
     * K-line and cache-path wrapper; never reports as real data.
     */
    public void dispatchReceivedData(ResponseData data, CopyOnWriteArrayList<RequestInfo> reqList, boolean fromCache) {
        dispatchCurveData((StuffCurveStruct) data, reqList, fromCache, false);
    }

    /**
     * Clears requests, unsubscribes every tech and stops the handler thread. With the handler set
     * to null, later post helpers send nothing and pool tasks skip their messages; the thread is
     * not started again.
     */
    public void removeData() {
        AppLog.info("curvedata", "curvedataCurveDataManager_removeData()");
        requestManager.clear();
        unsubscribeAll();
        HandlerThread thread = this.handlerThread;
        if (thread != null) {
            thread.quit();
        }
        dispatchHandler = null;
        curJituRequestInfo = null;
    }

    /**
     * Sends an unsubscribe for each subscription, unregisters its receiver and removes the entry
     * through the iterator, so the map can shrink while it is walked.
     */
    private void unsubscribeAll() {
        HashMap<Integer, TechSubscription> subscriptions = techSubscriptions;
        if (subscriptions != null) {
            Iterator<Integer> iterator = subscriptions.keySet().iterator();
            while (iterator.hasNext()) {
                int techId = iterator.next().intValue();
                TechSubscription subscription = techSubscriptions.get(techId);
                if (subscription != null) {
                    subscription.unsubscribe();
                    ClientInstanceRegistry.unregister(subscription);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Writes a struct to the mobile cache with the same key scheme as requestFromCache, but using
     * this request's curve type and, for fenshi, its own pinterval; other data types use subType
     * 288 with a null key. The request is passed along for onItemResult.
     */
    private void saveToCache(StuffCurveStruct curveStruct, EQBasicStockInfo stockInfo, String cycle, int dataType,
            RequestInfo req) {
        MobileDataCache cache = MiddlewareProxy.getMobileDataCache();
        if (cache == null) {
            return;
        }
        int curveType = getTechIdOf(req);
        int subKey = 4;
        int type = 1;
        String cacheKey;
        int subType;
        if (dataType == 0) {
            boolean isLand = CurveResourceConfig.isSecondaryNonOverlay(curveType);
            cacheKey = CurveDataUtil.getKlineCacheKey(stockInfo, cycle + (isLand ? "_land" : ""));
            if (isLand) {
                type = 3;
            }
            subType = 352;
        } else if (dataType == 1) {
            cacheKey = CurveDataUtil.getFenshiCacheKey(stockInfo, req.getPinterval());
            type = CurveResourceConfig.isSecondaryOverlay(curveType) ? 4 : 2;
            subType = 416;
            subKey = 8;
        } else {
            cacheKey = null;
            subType = 288;
        }
        Payload payload = new Payload();
        payload.setTag(cacheKey);
        payload.setAttachment(curveStruct);
        cache.fetchFromCache(cacheKey, MobileDataCache.makeCacheKey(type, subType, subKey), cacheCallback, payload, req);
    }

    /**
     * Curve type of the first request, or -1 for a null or empty list.
     */
    private int getFirstRequestId(CopyOnWriteArrayList<RequestInfo> reqList) {
        if (reqList != null && !reqList.isEmpty()) {
            Iterator<RequestInfo> iterator = reqList.iterator();
            if (iterator.hasNext()) {
                return iterator.next().getCurveType();
            }
        }
        return -1;
    }

    private int getTechIdOf(RequestInfo reqInfo) {
        if (reqInfo == null) {
            return -1;
        }
        return reqInfo.getCurveType();
    }

    public JituReceiver getJituRequest() {
        return jituRequest;
    }

    public MainUnitRequest getMainUnitRequest() {
        return mainUnitRequest;
    }

    public SubUnitRequest getSubUnitRequest() {
        return subUnitRequest;
    }

    /**
     * Parses pushed jitu JSON into a time-to-signal map and posts it as message type 4 for the
     * main request. It is dropped when no main request is known, when the JSON is for another
     * stock, or when it yields nothing.
     */
    public void onJituData(byte[] data) {
        try {
            JSONObject object = new JSONObject(new String(data));
            AppLog.debug("jitu_data", "onReceiveJituDate: " + object);
            HashMap<String, String> map = parseJituMap(object);
            if (curJituRequestInfo == null || map == null || map.isEmpty()) {
                AppLog.e("curvedata", "revceiveData::requestInfo == null");
                return;
            }
            if (dispatchHandler != null) {
                Message message = dispatchHandler.obtainMessage();
                DispatchMessage dispatchMessage = new DispatchMessage();
                dispatchMessage.requestInfo = curJituRequestInfo;
                dispatchMessage.type = 4;
                dispatchMessage.jituMap = map;
                dispatchMessage.jituFlag = 1;
                message.obj = dispatchMessage;
                message.sendToTarget();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a cloud K-line reply (message type 6) to every request in the list that has a curve.
     * Sub curves reset their lines; the main curve keeps them and, for fenshi, copies field 32786
     * from the reply into its base struct. Each curve then restarts at index 0, loads the batch
     * and applies its line settings again, and all are reported together. Afterwards the main
     * curve's pending cache struct, if any, is saved.
     */
    private void handleBatchResponse(ResponseData data, RequestInfo req, CopyOnWriteArrayList<RequestInfo> requestList) {
        if (data != null && data instanceof StuffCurveStruct) {
            ArrayList<Integer> techIds = new ArrayList<>();
            ArrayList<CurveSettings> settingsList = new ArrayList<>();
            StuffCurveStruct struct = (StuffCurveStruct) data;
            CurveData mainCurve = null;
            for (int i = 0; i < requestList.size(); i++) {
                RequestInfo tmpReq = requestList.get(i);
                TechCurveData techData = requestList.get(i).getTechData();
                if (techData != null) {
                    CurveData curve = techData.getModel();
                    if (curve != null) {
                        if (tmpReq != null && !tmpReq.getRequest().isNeedRefresh()) {
                            List<TechLine> lines = tmpReq.getTechData().getTechLines();
                            for (int j = 0; j < lines.size(); j++) {
                                curve.resetLine(lines.get(j).getLineDesc());
                            }
                        } else {
                            if (tmpReq.getDataType() == 1) {
                                curve.getBaseStruct().putValue(32786, (Double) struct.getValue(32786));
                            }
                            mainCurve = curve;
                        }
                        curve.getBaseStruct().firstIndex = 0;
                        // Every curve takes the curve type and main flag of the triggering
                        // request, not its own.
                        curve.setCurveType(req.getCurveType());
                        curve.setMainCurve(req.getRequest().isNeedRefresh());
                        curve.loadBatchData(struct, techData.getTechLines(), req.marketId);
                        curve.applyLineSetting(techData.getTechParams().getLineSet());
                        techIds.add(Integer.valueOf(techData.getCurveId()));
                        settingsList.add(techData.getTechParams());
                    }
                }
            }
            callback.onBatchChanged(techIds, settingsList);
            if (mainCurve != null && mainCurve.pendingCacheStruct != null) {
                saveToCache(mainCurve.pendingCacheStruct, req.getStockInfo(), "" + req.getPinterval(), req.getDataType(), req);
            }
        }
    }

    /**
     * Reads the first entry of the "JiTu" array; its stockcode must equal currentStockCode, and
     * its "value" string is itself a JSON array of time and signal objects. Example: value
     * [{"time":"570","signal":"Ji"}] gives {"570":"Ji"}. Later entries with the same time
     * overwrite earlier ones.
     */
    private HashMap<String, String> parseJituMap(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }
        JSONArray jsonJituArray = jsonData.optJSONArray("JiTu");
        if (jsonJituArray != null && jsonJituArray.length() >= 1) {
            JSONObject first = jsonJituArray.optJSONObject(0);
            if (first == null) {
                return null;
            }
            String stockCode = first.optString("stockcode");
            if (!TextUtils.isEmpty(stockCode) && stockCode.equals(currentStockCode)) {
                String value = first.optString("value");
                if (value == null) {
                    return null;
                }
                try {
                    JSONArray signals = new JSONArray(value);
                    HashMap<String, String> map = new HashMap<>();
                    int length = signals.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject sigData = signals.optJSONObject(i);
                        if (sigData != null) {
                            // optString yields an empty string for a missing key, so such an entry
                            // is kept under an empty key and later skipped when it fails to parse
                            // as minutes.
                            String time = sigData.optString("time");
                            String jituType = sigData.optString("signal");
                            if (time != null && jituType != null) {
                                map.put(time, jituType);
                            }
                        }
                    }
                    return map;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Writes signal codes into column 33007 of the curve, sized to the time column: "Ji" becomes
     * 5, "Tu" becomes 6 and any other signal 0, at the index whose time equals the key.
     */
    private void applyJituSignals(RequestInfo requestInfo, HashMap<String, String> map) {
        if (requestInfo != null && map != null) {
            TechCurveData techData = requestInfo.getTechData();
            if (techData != null) {
                CurveData curve = techData.getModel();
                if (curve != null) {
                    CurveData.Column timeColumn = curve.getColumn(1);
                    if (timeColumn != null) {
                        double[] times = timeColumn.values;
                        double[] signals = ensureColumn(curve, 33007, times.length).values;
                        for (String key : map.keySet()) {
                            try {
                                // Example: key "570" parses to 570 minutes, which the next line
                                // turns into 930.
                                int minutes = Integer.parseInt(key);
                                // minutes of the day in the HHMM form of the time column
                                double time = minutes / 60 * 100 + minutes % 60;
                                int signal = 0;
                                // The scan stops at the first time past the target, so with an
                                // ascending column it only checks up to where that time would be.
                                for (int i = 0; i < times.length; i++) {
                                    int compare = Double.compare(times[i], time);
                                    if (compare == 0) {
                                        if ("Ji".equals(map.get(key))) {
                                            signal = 5;
                                        } else if ("Tu".equals(map.get(key))) {
                                            signal = 6;
                                        }
                                        signals[i] = signal;
                                        break;
                                    }
                                    if (compare > 0) {
                                        break;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns column columnId with at least length values. A missing column is created and stored,
     * a column without values gets a zeroed array, and a shorter one is grown with its old values
     * copied to the front; a longer array is kept as it is. Returns null for a null curve.
     */
    private CurveData.Column ensureColumn(CurveData curve, int columnId, int length) {
        CurveData.Column column;
        if (curve != null) {
            IntObjectMap columns = curve.columns;
            if (columns.containsKey(columnId)) {
                column = (CurveData.Column) columns.get(columnId);
                if (column.values == null) {
                    column.values = new double[length];
                } else {
                    double[] old = column.values;
                    int oldLength = old.length;
                    if (length > oldLength) {
                        double[] grown = new double[length];
                        System.arraycopy(old, 0, grown, 0, oldLength);
                        column.values = grown;
                    }
                }
            } else {
                column = new CurveData.Column(columnId);
                column.values = new double[length];
                columns.put(columnId, column);
            }
        } else {
            column = null;
        }
        return column;
    }

    /**
     * Queues a charge tech request into the temp buffer under the config group and sub code.
     * K-line text asks for the last klineCount points of the period, written with a leading minus,
     * and a total of 0 or less falls back to the current size. Fenshi text sends only the stock
     * code and tech params. Returns false when the tech has no param text or the data type is
     * neither 0 nor 1, and true once queued; the caller flushes.
     */
    private boolean requestChargeTech(RequestInfo requestInfo, int techId, DataReceiver receiver) {
        String techParam = CurveDataUtil.getTechParam(techId) + CurveDataUtil.getTechExtra(techId);
        if (techParam.equals("")) {
            return false;
        }
        String requestText;
        if (requestInfo.getDataType() == 0) {
            int klineCount = requestInfo.getTotalKlineCount();
            if (klineCount <= 0) {
                klineCount = CurveDataManager2.getCurrentSize();
            }
            requestText = "\r\nstockcode=" + requestInfo.getStockCode() + "\r\nklinecount=-" + klineCount + "\r\n" + techParam
                    + "\r\nklineperiod=" + requestInfo.getPeriod() + "\r\nnopush=0";
            AppLog.debug("curvedata", "U2_____klineCount =" + klineCount + " code =" + requestInfo.getStockCode() + " period="
                    + requestInfo.getPeriod());
        } else {
            if (requestInfo.getDataType() != 1) {
                return false;
            }
            requestText = "\r\nstockcode=" + requestInfo.getStockCode() + "\r\n" + techParam;
        }
        AppLog.debug("curvedata", "CurveSubUintRequest_requestChargeTech:requestText =" + requestText);
        MiddlewareProxy.justAddRequestToTempBufferForRealdata(requestGroupId, requestSubId, registerReceiver(receiver), requestText);
        return true;
    }

    /**
     * Registers a receiver for an instance id; -1 comes back when the registry queue is full, and
     * callers still send with that id.
     */
    private int registerReceiver(DataReceiver receiver) {
        int instanceId;
        try {
            instanceId = ClientInstanceRegistry.register(receiver);
        } catch (QueueFullException e) {
            e.printStackTrace();
            instanceId = -1;
        }
        return instanceId;
    }

    /**
     * Sends network requests for a batch after an optional cache hit. A fresh group id from the
     * sequence is written to every request so findRequestForResponse can match replies back. The
     * cached struct is posted once for display, plus once more for each further main K-line
     * request, and the temp buffer is flushed once at the end if any request was queued.
     */
    private void requestData(StuffCurveStruct struct, CopyOnWriteArrayList<RequestInfo> reqList) {
        AppLog.debug("curvedata", "requestData:reqInfoList.size=" + reqList.size() + ",stuffCurveStruct=" + struct);
        // Clears requests queued by an earlier batch before this one is built.
        MiddlewareProxy.justClearTempRequestForRealdata();
        int klineCount = requestManager.maxKlineCountOfRequests(reqList);
        int groupId = CurveDataManager2.nextSequence();
        boolean needFlush = false;
        boolean cachePosted = false;
        for (RequestInfo requestInfo : reqList) {
            requestInfo.setGroupId(groupId);
            if (requestInfo.getDataType() == 0) {
                // Refresh mode 3 skips both the cache display and the shortened count.
                if (struct != null && requestManager.getRefreshMode() != 3) {
                    if (requestInfo.getRequest().isNeedRefresh() || !cachePosted) {
                        postCacheMessage(struct, requestInfo, reqList, true);
                        cachePosted = true;
                    }
                    // With quan 10, period 5 and a cache already holding at least the requested
                    // count, only the days since the last cached point plus 5 are asked for.
                    // Example: last point 3 days ago with 200 cached points gives need 8 and total
                    // 203.
                    if (requestManager.isQuan10Period5(requestInfo) && requestInfo.getTechData() != null
                            && klineCount <= struct.getCount()) {
                        double[] times = struct.getColumn(1);
                        if (times != null && times.length > 0) {
                            // only the days missing since the cached data are requested
                            int betweenDays = HexinUtils.getBetweenDays((long) times[times.length - 1]);
                            if (betweenDays >= 0) {
                                klineCount = betweenDays + 5;
                                int totalCount = betweenDays + times.length;
                                if (klineCount <= 0) {
                                    klineCount = CurveDataManager2.getCurrentSize();
                                }
                                if (klineCount > totalCount) {
                                    totalCount = klineCount;
                                }
                                TechCurveData techData = requestInfo.getTechData();
                                if (techData != null) {
                                    // The cached struct becomes the merge base for the reply in
                                    // handleReceivedCurveData.
                                    techData.setStuffStruct(struct);
                                }
                                requestInfo.setNeedKlineCount(klineCount);
                                requestInfo.setTotalKlineCount(totalCount);
                                AppLog.info("curvedata", "requestData:needCount=" + klineCount + ",totalCount=" + totalCount);
                                boolean sent = sendRequest(requestInfo);
                                if (!needFlush) {
                                    needFlush = sent;
                                }
                                // Skips the plain send below, which would queue the request a
                                // second time.
                                continue;
                            }
                        }
                    }
                }
                boolean sent = sendRequest(requestInfo);
                if (!needFlush) {
                    needFlush = sent;
                }
            }
            if (requestInfo.getDataType() == 1) {
                if (struct != null && !cachePosted) {
                    postCacheMessage(struct, requestInfo, reqList, true);
                    cachePosted = true;
                }
                boolean sent = sendRequest(requestInfo);
                if (!needFlush) {
                    needFlush = sent;
                }
            }
            AppLog.info("curvedata", "requestData:klineCount3=" + klineCount + ",needCount=" + requestInfo.getTotalKlineCount());
        }
        // One flush sends every queued request of this group.
        if (needFlush) {
            MiddlewareProxy.requestFlushTempReqbuf(false, groupId, false);
        }
    }

    /**
     * Main requests go through MainUnitRequest, all others through SubUnitRequest.
     */
    private boolean sendRequest(RequestInfo requestInfo) {
        if (requestInfo.getRequest().isNeedRefresh()) {
            return mainUnitRequest.requestTech(requestInfo);
        }
        return subUnitRequest.requestTech(requestInfo);
    }

    /**
     * For K-line requests only, starts both the net data load and the cloud tech check on the
     * thread pool; counts of 0 or less fall back to the current size.
     */
    private void requestKlineData(RequestInfo requestInfo, int techType) {
        if (requestInfo.getDataType() == 0) {
            int totalCount = requestInfo.getTotalKlineCount();
            int netCount = totalCount <= 0 ? CurveDataManager2.getCurrentSize() : totalCount;
            int needCount = requestInfo.getNeedKlineCount();
            int cloudCount = needCount <= 0 ? CurveDataManager2.getCurrentSize() : needCount;
            requestNetData(techType, netCount, CurveDataManager2.getDefaultQuan(), requestInfo);
            requestCloudTech(cloudCount, requestInfo, techType);
        }
    }

    /**
     * Only tech 7171 posts a type 2 message, which runs sendTechRequest to show its support or
     * limit notice; other tech ids do nothing.
     */
    private void sendTechErrorMessage(RequestInfo requestInfo, int techValue) {
        if (techValue == 7171) {
            DispatchHandler handler = this.dispatchHandler;
            if (handler != null) {
                Message message = handler.obtainMessage();
                DispatchMessage dispatchMessage = new DispatchMessage();
                dispatchMessage.requestInfo = requestInfo;
                dispatchMessage.type = 2;
                message.obj = dispatchMessage;
                message.arg1 = techValue;
                message.sendToTarget();
            }
        }
    }

    /**
     * Runs on a pool thread. For period 2 on the one fixed stock code, signal data is fetched from
     * the configured URL and posted as type 3 when both the VIP level check and the push
     * preference pass; otherwise that stock gets nothing. Any other request posts type 2 with the
     * tech type.
     */
    private void requestCloudTech(final int klineCount, final RequestInfo requestInfo, final int techType) {
        if (requestInfo == null) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean pushStatus = SharedPrefs.getBoolean("sp_name_jiaoyi_xihao_push_status", MiddlewareProxy.getUserId(), true);
                if (requestInfo.getPeriod() == 2 && TextUtils.equals("AGTD", requestInfo.stockCode)) {
                    if (HexinUtils.isLevel3Vip() && pushStatus) {
                        HashMap<String, String> params = requestInfo.getRequest().getParams();
                        long endDate = params.containsKey("date") ? Long.parseLong(params.get("date")) : 0L;
                        String url = ResourceUrlManager.getStringByIdStatic(R.string.agtd_by15_url);
                        CurveDataRequest.SignalData data = CurveDataRequest.getInstance().requestCurve(url, klineCount, endDate);
                        ArrayList<String> itemDates = null;
                        ArrayList<String> itemTypes;
                        if (data != null && data.dates != null && data.signals != null) {
                            itemDates = new ArrayList<>();
                            itemTypes = new ArrayList<>();
                            itemDates.addAll(data.dates);
                            itemTypes.addAll(data.signals);
                        } else {
                            AppLog.e("curvedata", "itemDate_cloud = null &&  itemType_cloud = null");
                            itemTypes = null;
                        }
                        if (CurveDataManager.this.dispatchHandler != null) {
                            Message message = CurveDataManager.this.dispatchHandler.obtainMessage();
                            DispatchMessage dispatchMessage = new DispatchMessage();
                            dispatchMessage.requestInfo = requestInfo;
                            dispatchMessage.itemDates = itemDates;
                            dispatchMessage.itemTypes = itemTypes;
                            dispatchMessage.type = 3;
                            message.obj = dispatchMessage;
                            // Only the newest web signal message is kept pending.
                            CurveDataManager.this.dispatchHandler.removeMessages(3);
                            // Replies with a timestamp under 200 are delayed by 250 ms.
                            if (data != null && data.timestamp < 200L) {
                                CurveDataManager.this.dispatchHandler.sendMessageDelayed(message, 250L);
                            } else {
                                message.sendToTarget();
                            }
                        }
                    }
                } else if (CurveDataManager.this.dispatchHandler != null) {
                    Message message = CurveDataManager.this.dispatchHandler.obtainMessage();
                    DispatchMessage dispatchMessage = new DispatchMessage();
                    dispatchMessage.requestInfo = requestInfo;
                    dispatchMessage.type = 2;
                    message.obj = dispatchMessage;
                    message.arg1 = techType;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Runs on a pool thread. When isKlinePeriodCached holds, it loads the net model synchronously,
     * subscribes the tech for pushed updates and posts type 1; otherwise it posts type 2. The tech
     * data's title and subtitle serve as the key and the market id.
     */
    private void requestNetData(final int techType, final int klineCount, final int quan, final RequestInfo requestInfo) {
        if (requestInfo == null) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (CurveDataManager.this.isKlinePeriodCached(requestInfo)) {
                    if (requestInfo.getStockCode() != null) {
                        String stockCode = requestInfo.getStockCode();
                        int period = requestInfo.getPeriod();
                        CurveNetDataManager netDataManager = CurveNetDataManager.getInstance();
                        String key = requestInfo.getTechData().getTitle();
                        String stockMarketId = requestInfo.getTechData().getSubtitle();
                        TechCurveData curveData = requestInfo.getTechData();
                        AppLog.debug("curvedata", "_____requestNetData:in_techType = " + techType + " needTotalKlineCount=" + klineCount);
                        CurveNetDataModel curveNetDataModel = netDataManager.loadCurveData(key, stockCode, period, techType,
                                stockMarketId, klineCount, quan, curveData);
                        CurveDataManager.this.subscribeTech(requestInfo, techType);
                        if (CurveDataManager.this.dispatchHandler != null) {
                            Message message = CurveDataManager.this.dispatchHandler.obtainMessage();
                            DispatchMessage dispatchMessage = new DispatchMessage();
                            dispatchMessage.requestInfo = requestInfo;
                            dispatchMessage.netModel = curveNetDataModel;
                            dispatchMessage.techType = techType;
                            dispatchMessage.type = 1;
                            message.obj = dispatchMessage;
                            message.sendToTarget();
                        }
                    }
                } else if (CurveDataManager.this.dispatchHandler != null) {
                    Message message = CurveDataManager.this.dispatchHandler.obtainMessage();
                    DispatchMessage dispatchMessage = new DispatchMessage();
                    dispatchMessage.requestInfo = requestInfo;
                    dispatchMessage.type = 2;
                    message.obj = dispatchMessage;
                    message.arg1 = techType;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Subscribes tech 1000 or 1001 for the request's stock when the period is not negative, under
     * key "tech_<id>_<period>". For example, tech 1000 on period 5 gives "tech_1000_5", which
     * parseCloudJson later splits back. Entries are kept per tech id, so a new period replaces the
     * key of the existing subscription.
     */
    private void subscribeTech(RequestInfo requestInfo, int techId) {
        if (requestInfo != null && requestInfo.getPeriod() >= 0
                && (!TextUtils.isEmpty(requestInfo.getStockCode()) || techId >= 0) && isSubscribableTech(techId)) {
            String key = "tech_" + techId + "_" + requestInfo.getPeriod();
            TechSubscription subscription = techSubscriptions.get(techId);
            if (subscription == null) {
                subscription = new TechSubscription();
                techSubscriptions.put(techId, subscription);
            }
            subscription.subscribe(key, requestInfo.getStockCode(), "subscribe", requestInfo.getGroupId());
        }
    }

    private boolean isSubscribableTech(int techId) {
        int[] ids = subTechIds;
        for (int id : ids) {
            if (techId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Six characters starting with "00", "60" or "30". Example: "600000" is supported; "60000" and
     * "900001" are not.
     */
    public boolean isSupportedStockCode(String stockCode) {
        return stockCode != null && stockCode.length() == 6
                && (stockCode.startsWith("00") || stockCode.startsWith("60") || stockCode.startsWith("30"));
    }

    /**
     * Market ids 17, 18, 22, 33 and 34 only.
     */
    public boolean isSpecialMarket(String marketId) {
        return marketId != null && (marketId.equals("17") || marketId.equals("18") || marketId.equals("33")
                || marketId.equals("34") || marketId.equals("22"));
    }

    /**
     * True for periods 3, 4, 5, 6, 10 or 11 on a supported code, for main and sub requests alike.
     */
    public boolean isKlinePeriodCached(RequestInfo requestInfo) {
        if (requestInfo.getRequest().isNeedRefresh()
                && (requestInfo.getPeriod() == 6 || requestInfo.getPeriod() == 5 || requestInfo.getPeriod() == 10
                || requestInfo.getPeriod() == 11 || requestInfo.getPeriod() == 3 || requestInfo.getPeriod() == 4)
                && isSupportedStockCode(requestInfo.getStockCode())) {
            return true;
        }
        return !requestInfo.getRequest().isNeedRefresh()
                && (requestInfo.getPeriod() == 6 || requestInfo.getPeriod() == 5 || requestInfo.getPeriod() == 10
                || requestInfo.getPeriod() == 11 || requestInfo.getPeriod() == 3 || requestInfo.getPeriod() == 4)
                && isSupportedStockCode(requestInfo.getStockCode());
    }

    /**
     * Applies web signal dates and types (message type 3) to the request's curve through source 2
     * of handleStructResponse, and reports it once under its curve id if some request in its group
     * has the same curve id. The listener is called even when nothing matched, with empty lists.
     */
    public void transformWebTechData(RequestInfo requestInfo, ArrayList<String> itemDates, ArrayList<String> itemTypes) {
        CopyOnWriteArrayList<RequestInfo> reqList = requestManager.getRequestsByGroup(requestInfo.groupId);
        ArrayList<Integer> techIds = new ArrayList<>();
        ArrayList<CurveSettings> settingsList = new ArrayList<>();
        AppLog.info("curvedata", "transformWebTechData Itemdate:" + (itemDates != null ? itemDates.size() : "null")
                + " ItemType:" + (itemTypes != null ? itemTypes.size() : "null"));
        for (RequestInfo curveInfo : reqList) {
            if (curveInfo.getRequest().getDataId() != requestInfo.getRequest().getDataId()) {
                continue;
            }
            AppLog.debug("curvedata", "requestMacdCloudAndWorkTask=" + requestInfo.getRequest().getTechId());
            int curveId = requestInfo.getRequest().getDataId();
            CurveSettings curveSetting = handleStructResponse(requestInfo.getTechData().getStuffStruct(), itemDates, itemTypes,
                    null, requestInfo, 2);
            if (curveSetting != null) {
                techIds.add(Integer.valueOf(curveId));
                settingsList.add(curveSetting);
                break;
            }
        }
        callback.onBatchChanged(techIds, settingsList);
    }

    /**
     * Handles a net tech load (message type 1). An empty result shows a failure notice on a sub
     * net-tech request or turns off the derived merge; a non-empty one clears the notice or turns
     * the derived merge on. The model's tech data, if any, replaces the request's, and net-tech
     * requests are rebuilt with the loaded data set and reported. A model with null data is
     * dropped.
     */
    public void onNetDataReceived(CurveNetDataModel curveNetModel, RequestInfo requestInfo, int techType) {
        if (curveNetModel.getData() == null) {
            AppLog.e("curvedata", "mCurveNetModel.DataValues()== null");
            return;
        }
        if (curveNetModel.getPointCount() == 0) {
            if (CurveDataUtil.isNetTechRequest(requestInfo) && !requestInfo.getRequest().isNeedRefresh()) {
                requestInfo.getTechData().setListener(new CurveSettings.CurveKey(2, "指标数据请求失败!"));
            } else if (requestInfo.getDerivedRequest() != null && CurveDataUtil.isNetTech(requestInfo.getDerivedRequest())) {
                requestInfo.setDerived(false);
            }
        } else if (CurveDataUtil.isNetTechRequest(requestInfo) && !requestInfo.getRequest().isNeedRefresh()) {
            requestInfo.getTechData().setListener((CurveSettings.CurveKey) null);
        } else if (requestInfo.getDerivedRequest() != null && CurveDataUtil.isNetTech(requestInfo.getDerivedRequest())) {
            requestInfo.setDerived(true);
        }
        AppLog.debug("curvedata", "_____requestNetData:out_techType = " + techType + "receivedTotalKlineCount="
                + curveNetModel.getPointCount());
        if (curveNetModel != null && curveNetModel.getExtra() != null) {
            requestInfo.setTechData(curveNetModel.getExtra());
        }
        CurveRequestStruct derivedRequest = requestInfo.getDerivedRequest();
        if (CurveDataUtil.isNetTechRequest(requestInfo) || CurveDataUtil.isNetTech(derivedRequest)) {
            AppLog.debug("curvedata", "requestNetData_techId=" + requestInfo.getRequest().getTechId());
            dispatchResponse(handleStructResponse(requestInfo.getTechData().getStuffStruct(), null, null,
                    curveNetModel.getData(), requestInfo, 1), requestInfo);
        }
    }

    /**
     * Sets a notice on the tech data for unsupported cases: tech 7170 outside period 2 of the
     * fixed code, tech 7171 on other stocks, or tech 7171 without the VIP permission. The curve is
     * then always rebuilt from the stored struct and reported, so the notice reaches the listener.
     */
    public void sendTechRequest(RequestInfo requestInfo, int techType) {
        Resources resources = HexinApplication.getHxApplication().getResources();
        if (techType == 7170 && (requestInfo.getPeriod() != 2 || !TextUtils.equals("AGTD", requestInfo.stockCode))) {
            requestInfo.getTechData().setListener(new CurveSettings.CurveKey(2,
                    resources.getString(R.string.index_setting_by15_unsupport_text_content)));
        } else if (techType == 7171 && !TextUtils.equals("AUTD", requestInfo.stockCode)
                && !TextUtils.equals("AGTD", requestInfo.stockCode) && !TextUtils.equals("mAUTD", requestInfo.stockCode)) {
            requestInfo.getTechData().setListener(new CurveSettings.CurveKey(2,
                    resources.getString(R.string.index_setting_xunlongline_unsupport_text_content)));
        } else if (techType == 7171 && !VipLimitManager.getInstance().isXunLongLineAllowed()) {
            requestInfo.getTechData().setListener(new CurveSettings.CurveKey(2,
                    resources.getString(R.string.index_setting_xunlongline_limit_text_content)));
        }
        dispatchResponse(handleStructResponse(requestInfo.getTechData().getStuffStruct(), null, null, null, requestInfo, 1),
                requestInfo);
    }

    /**
     * Reports the settings under the request's curve id once, if its group holds a request with
     * the same curve id; null settings report empty lists.
     */
    public void dispatchResponse(CurveSettings curveData, RequestInfo requestInfo) {
        CopyOnWriteArrayList<RequestInfo> reqList = requestManager.getRequestsByGroup(requestInfo.groupId);
        ArrayList<Integer> techIds = new ArrayList<>();
        ArrayList<CurveSettings> settingsList = new ArrayList<>();
        for (RequestInfo curveInfo : reqList) {
            if (curveInfo.getRequest().getDataId() != requestInfo.getRequest().getDataId()) {
                continue;
            }
            int curveId = requestInfo.getRequest().getDataId();
            if (curveData != null) {
                techIds.add(Integer.valueOf(curveId));
                settingsList.add(curveData);
                break;
            }
        }
        callback.onBatchChanged(techIds, settingsList);
    }

    /**
     * Handles a pushed cloud message for one subscription key. The first entry must be for
     * currentStockCode and carry a non-empty JSON "value". The key "tech_<id>_<period>" gives the
     * tech id and period, and the parsed data set is posted as type 5 for the matching request in
     * the subscription's group.
     */
    private void parseCloudJson(JSONObject object, String techKey, int groupId) {
        try {
            JSONArray array = object.optJSONArray(techKey);
            JSONObject first = null;
            if (array != null && array.get(0) != null) {
                first = array.getJSONObject(0);
            }
            if (first == null) {
                return;
            }
            String stockCode = first.optString("stockcode");
            if (TextUtils.isEmpty(stockCode) || !stockCode.equals(currentStockCode)) {
                return;
            }
            if (first.has("value")) {
                String value = first.optString("value");
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                JSONObject valueObject = new JSONObject(value);
                // key form: tech_<techId>_<period>
                if (techKey.indexOf("_") != -1) {
                    // Example: "tech_1000_5" splits into tech 1000 and period 5; a key with other
                    // than three parts, or with non-numeric parts, is ignored.
                    String[] parts = techKey.split("_");
                    if (parts != null && parts.length == 3) {
                        String techPart = parts[1];
                        String periodPart = parts[2];
                        if (NumberUtils.isDigits(techPart) && NumberUtils.isDigits(periodPart)) {
                            int techId = Integer.parseInt(techPart);
                            int period = Integer.parseInt(periodPart);
                            CurveDataSet dataSet = CurveDataUtil.parseDataSet(valueObject, techId);
                            RequestInfo requestInfo = requestManager.findRequest(techId, period, stockCode, groupId);
                            if (requestInfo != null && dataSet != null) {
                                postTechSignal(dataSet, requestInfo);
                            }
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the data set in a net model so message type 5 can carry it.
     */
    private void postTechSignal(CurveDataSet dataSet, RequestInfo requestInfo) {
        DispatchHandler handler = this.dispatchHandler;
        if (handler != null && dataSet != null) {
            Message message = handler.obtainMessage();
            DispatchMessage dispatchMessage = new DispatchMessage();
            dispatchMessage.requestInfo = requestInfo;
            dispatchMessage.type = 5;
            CurveNetDataModel model = new CurveNetDataModel();
            model.data = dataSet;
            dispatchMessage.netModel = model;
            message.obj = dispatchMessage;
            message.sendToTarget();
        }
    }

    /**
     * Merges pushed data into the tech data of the first registered request with the same curve
     * id, and applies the stored data set to its drawn curve when the merge reports a change.
     * Requests without settings or a curve are left alone.
     */
    private void applyAgbToTech(CurveDataSet dataSet, RequestInfo requestInfo) {
        if (requestInfo == null) {
            return;
        }
        RequestInfo reqInfo = requestManager.findRequestByTechId(requestInfo.getRequest().getDataId());
        if (reqInfo == null) {
            return;
        }
        TechCurveData techData = reqInfo.getTechData();
        if (techData == null) {
            return;
        }
        CurveSettings settings = techData.getTechParams();
        if (settings == null) {
            return;
        }
        CurveData curve = settings.getCurveDrawer();
        if (curve == null) {
            return;
        }
        List<TechLine> lines = techData.getTechLines();
        int techId = requestManager.getTechId(reqInfo);
        boolean merged = CurveDataUtil.mergeDataSet(techData, dataSet, techId);
        CurveDataSet stored = techData.getIndexedLine(techId);
        if (merged && stored != null) {
            curve.applyDataSet(lines, stored.getDataMap());
        }
    }

    /**
     * Techs 7136 to 7139 and 7170 take web signals when rebuilt with source 2.
     */
    private boolean isIndicatorTech(int techId) {
        return techId == 7136 || techId == 7137 || techId == 7139 || techId == 7138 || techId == 7170;
    }

    /**
     * Receiver for one pushed tech subscription: it remembers its key and group id and forwards
     * matching JSON frames to parseCloudJson.
     */
    class TechSubscription implements DataReceiver {
        private String techKey;
        private int requestId;

        @Override
        public void receive(ResponseData data) {
            // Only frame type 5 is read; JSON without this subscription's key, or a subscription
            // with group -1, is ignored.
            if (data instanceof BinaryMessage) {
                BinaryMessage message = (BinaryMessage) data;
                if (message.getFrameType() == 5) {
                    try {
                        JSONObject object = new JSONObject(new String(message.getData()));
                        AppLog.debug("jitu_data", "receive:TechHttpOrderClient " + object.toString());
                        String key = techKey;
                        if (object.isNull(key)) {
                            return;
                        }
                        if (requestId == -1) {
                            return;
                        }
                        CurveDataManager.this.parseCloudJson(object, key, requestId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Sends a subscribe text of key, action and stock code; each call registers this receiver
         * again to get an instance id.
         */
        public void subscribe(String key, String stockCode, String action, int reqId) {
            techKey = key;
            requestId = reqId;
            StringBuffer buffer = new StringBuffer().append("key=").append(key).append("\r\n").append("action=")
                    .append(action).append("\r\nstockcode=").append(stockCode).append("\r\n");
            MiddlewareProxy.request(6001, 1002, CurveDataManager.this.registerReceiver(this), 262144, buffer.toString());
        }

        /**
         * Does nothing until subscribe has set a key.
         */
        public void unsubscribe() {
            if (TextUtils.isEmpty(techKey)) {
                return;
            }
            MiddlewareProxy.request(6001, 1002, CurveDataManager.this.registerReceiver(this), 262144,
                    "key=" + techKey + "\r\naction=unsubscribe\r\n");
        }

        @Override
        public void request() {}
    }

    /**
     * One registered curve request with its tech data, counts and last response. state 1 reads the
     * cache first, 3 requests at once, and 2 marks a sent request; needKlineCount starts at 150
     * and is replaced by updateRequests.
     */
    public class RequestInfo {
        public String marketId;
        public CurveRequestStruct derivedRequest;
        public TechCurveData techData;
        public ResponseData responseData;
        public int groupId;
        public String pinterval;
        public int state = 1;
        public int receivedKlineCount = 0;
        public int totalKlineCount = 0;
        public int needKlineCount = 150;
        public int refreshMode = 0;
        public boolean derived = false;
        public int dataType;
        public String stockCode;
        public int period;
        public CurveRequestStruct request;
        public EQBasicStockInfo stockInfo;

        public RequestInfo(int dataType, String stockCode, int period, CurveRequestStruct request, EQBasicStockInfo stockInfo) {
            this.dataType = dataType;
            this.stockCode = stockCode;
            this.period = period;
            this.request = request;
            this.stockInfo = stockInfo;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setRefreshMode(int refreshMode) {
            this.refreshMode = refreshMode;
        }

        public int getRefreshMode() {
            return refreshMode;
        }

        /**
         * Two requests match when they share curve id and tech id; a null on either side never
         * matches.
         */
        public boolean matches(CurveRequestStruct other) {
            return other != null && request != null && other.getDataId() == request.getDataId()
                    && other.getTechId() == request.getTechId();
        }

        public CurveRequestStruct getRequest() {
            return request;
        }

        public int getDataType() {
            return dataType;
        }

        public EQBasicStockInfo getStockInfo() {
            return stockInfo;
        }

        public String getStockCode() {
            return stockCode;
        }

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        /**
         * Curve type is the request's data type, or -1 without a request.
         */
        public int getCurveType() {
            CurveRequestStruct current = request;
            return current == null ? -1 : current.getDataType();
        }

        public TechCurveData getTechData() {
            return techData;
        }

        public void setTechData(TechCurveData techData) {
            this.techData = techData;
        }

        public ResponseData getResponseData() {
            return responseData;
        }

        public void setResponseData(ResponseData responseData) {
            this.responseData = responseData;
        }

        public int getReceivedKlineCount() {
            return receivedKlineCount;
        }

        public CurveRequestStruct getDerivedRequest() {
            return derivedRequest;
        }

        public void setDerivedRequest(CurveRequestStruct derivedRequest) {
            this.derivedRequest = derivedRequest;
        }

        public void setReceivedKlineCount(int receivedKlineCount) {
            this.receivedKlineCount = receivedKlineCount;
        }

        public void setNeedKlineCount(int needKlineCount) {
            this.needKlineCount = needKlineCount;
        }

        public void setTotalKlineCount(int totalKlineCount) {
            this.totalKlineCount = totalKlineCount;
        }

        public int getTotalKlineCount() {
            return totalKlineCount;
        }

        public int getNeedKlineCount() {
            return needKlineCount;
        }

        /**
         * A "quan" param overrides the runtime start index; 0 is returned when there is no runtime
         * manager.
         */
        public int getQuanStatus() {
            if (MiddlewareProxy.getmRuntimeDataManager() == null) {
                AppLog.e("curvedata", "curvedata_getQuanStatus:getmRuntimeDataManager NULL");
                return 0;
            }
            int quan = MiddlewareProxy.getmRuntimeDataManager().getSettings().getStartIndex();
            HashMap<String, String> params = request.getParams();
            return params.containsKey("quan") ? Integer.valueOf(params.get("quan")).intValue() : quan;
        }

        public boolean isDerived() {
            return derived;
        }

        public void setDerived(boolean derived) {
            this.derived = derived;
        }

        public String getPinterval() {
            return pinterval;
        }
    }

    /**
     * Runs every posted DispatchMessage on the handler thread under dispatchLock.
     * super.dispatchMessage first runs any posted Runnable, whose message has no obj and so ends
     * at the null check. Types: 0 network reply, 1 net data, 2 tech request, 3 web signals, 4
     * jitu, 5 pushed data set, 6 cloud batch, 7 cached struct.
     */
    class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            synchronized (CurveDataManager.dispatchLock) {
                DispatchMessage dispatchMessage = (DispatchMessage) msg.obj;
                if (dispatchMessage == null) {
                    return;
                }
                int msgType = dispatchMessage.type;
                RequestInfo requestInfo = dispatchMessage.requestInfo;
                switch (msgType) {
                    // Fenshi replies take the validate and fill-default path; K-line replies take
                    // the merge path.
                    case 0: {
                        AppLog.debug("curvedata", "CurveDataManager_dispatchMessage():DISPATCH_NORMAL");
                        StuffCurveStruct struct = dispatchMessage.struct;
                        if (requestInfo.getDataType() == 1) {
                            CurveDataManager.this.applyStructToRequest(struct, false, requestInfo);
                            break;
                        }
                        CurveDataManager.this.handleReceivedCurveData(struct, false, requestInfo);
                        break;
                    }
                    case 1: {
                        CurveNetDataModel curveNetDataModel = dispatchMessage.netModel;
                        int techType = dispatchMessage.techType;
                        CurveDataManager.this.onNetDataReceived(curveNetDataModel, requestInfo, techType);
                        break;
                    }
                    case 2:
                        CurveDataManager.this.sendTechRequest(requestInfo, msg.arg1);
                        break;
                    case 3: {
                        ArrayList<String> itemDates = dispatchMessage.itemDates;
                        ArrayList<String> itemTypes = dispatchMessage.itemTypes;
                        AppLog.info("curvedata", "DISPATCH_WEBTECH Itemdate:" + (itemDates != null ? itemDates.size() : "null")
                                + " ItemType:" + (itemTypes != null ? itemTypes.size() : "null"));
                        CurveDataManager.this.transformWebTechData(requestInfo, itemDates, itemTypes);
                        break;
                    }
                    case 4: {
                        HashMap<String, String> jituMap = dispatchMessage.jituMap;
                        int jituFlag = dispatchMessage.jituFlag;
                        // Jitu applies only to fenshi requests, and never as from cache.
                        if (requestInfo.getDataType() == 1) {
                            CurveDataManager.this.applyJituMap(jituMap, jituFlag, false, requestInfo);
                        }
                        break;
                    }
                    case 5: {
                        CurveDataSet dataSet = dispatchMessage.netModel.data;
                        CurveDataManager.this.applyAgbToTech(dataSet, requestInfo);
                        break;
                    }
                    case 6: {
                        StuffCurveStruct struct = dispatchMessage.struct;
                        CopyOnWriteArrayList<RequestInfo> requestList = dispatchMessage.requestList;
                        if (requestInfo.getDataType() == 1) {
                            CurveDataManager.this.handleBatchResponse(struct, requestInfo, requestList);
                        }
                        break;
                    }
                    // Cache dispatch: K-line passes the original flag, while fenshi always
                    // dispatches as from cache.
                    case 7: {
                        if (requestInfo == null) {
                            return;
                        }
                        StuffCurveStruct struct = dispatchMessage.struct;
                        CopyOnWriteArrayList<RequestInfo> requestList = dispatchMessage.requestList;
                        boolean fromCache = dispatchMessage.replaceFlag;
                        if (requestInfo.getDataType() == 0) {
                            CurveDataManager.this.dispatchReceivedData(struct, requestList, fromCache);
                            break;
                        }
                        if (requestInfo.getDataType() == 1) {
                            CurveDataManager.this.dispatchFenShiData(struct, requestList, true);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds the registered requests and the refresh mode of the last update; its lookups match
     * replies back to requests by stock, period, tech and group.
     */
    class RequestRegistry {
        public CopyOnWriteArrayList<RequestInfo> requests;
        public int lastRefreshMode;

        /**
         * Builds RequestInfo objects for new request structs and registers them. The refresh type
         * picks what is kept: 0 and 2 clear everything and unsubscribe; 1 drops entries whose tech
         * changed and reuses matching sub entries; 3 reuses any matching entry; 4 removes matching
         * entries, then clears all and unsubscribes. Types 1, 3 and 4 give state 3, all others
         * state 1. Returns the new list, or null for empty input.
         */
        public CopyOnWriteArrayList<RequestInfo> updateRequests(ArrayList<CurveRequestStruct> reqList, int refreshType) {
            if (reqList != null && reqList.size() != 0) {
                AppLog.info("curvedata", "curvedata_updateReqInfo:reqList.size=" + reqList.size() + " type=" + refreshType);
                if (requests == null) {
                    requests = new CopyOnWriteArrayList<>();
                }
                // Line data from earlier curves is dropped on every update.
                CurveDataManager.this.techDataPool.getLineDataMap().clear();
                String period;
                String stockCode;
                int state;
                int cachedCount;
                if (refreshType == 0) {
                    period = "-1";
                    stockCode = "";
                    state = 1;
                    cachedCount = 0;
                    requests.clear();
                    CurveDataManager.this.unsubscribeAll();
                } else if (refreshType == 1) {
                    // The sub receiver's pending requests are cleared from the temp list when
                    // unregister returns an id other than -1.
                    int instanceId = ClientInstanceRegistry.unregister(CurveDataManager.this.subUnitRequest);
                    if (instanceId != -1) {
                        MiddlewareProxy.justClearTempRequestList(CurveDataManager.this.requestGroupId, instanceId);
                    }
                    removeStaleRequests(reqList);
                    period = "-1";
                    stockCode = "";
                    state = 3;
                    cachedCount = 0;
                } else if (refreshType == 2) {
                    requests.clear();
                    CurveDataManager.this.unsubscribeAll();
                    period = "-1";
                    stockCode = "";
                    state = 1;
                    cachedCount = 0;
                } else if (refreshType == 3) {
                    period = "-1";
                    stockCode = "";
                    state = 3;
                    cachedCount = 0;
                } else if (refreshType == 4) {
                    period = "-1";
                    stockCode = "";
                    cachedCount = 0;
                    // Mode 4 takes the cached count from the largest struct for the last listed
                    // stock and period, before the matching entries are removed.
                    for (CurveRequestStruct request : reqList) {
                        if (request.getParams().containsKey("stockcode")) {
                            stockCode = request.getParams().get("stockcode");
                        }
                        if (request.getParams().containsKey("period")) {
                            period = request.getParams().get("period");
                        }
                        StuffCurveStruct struct = CurveDataManager.this.requestManager.findLargestStruct(stockCode, period);
                        if (struct != null) {
                            cachedCount = struct.getCount();
                        }
                    }
                    removeMatchingRequests(reqList);
                    state = 3;
                    requests.clear();
                    CurveDataManager.this.unsubscribeAll();
                } else {
                    period = "-1";
                    stockCode = "";
                    state = 1;
                    cachedCount = 0;
                }
                lastRefreshMode = refreshType;
                CopyOnWriteArrayList<RequestInfo> result = new CopyOnWriteArrayList<>();
                String pinterval = "1";
                String marketId = "-1";
                // stockCode, period, marketId and pinterval carry over from earlier structs when a
                // later one lacks that param.
                for (CurveRequestStruct request : reqList) {
                    EQBasicStockInfo stockInfo;
                    if (request.getParams().containsKey("stockcode")) {
                        stockCode = request.getParams().get("stockcode");
                        String stockName = request.getParams().get("stockname");
                        String stockMarket = request.getParams().get("marketid");
                        stockInfo = new EQBasicStockInfo(stockName, stockCode, stockMarket);
                    } else {
                        stockInfo = null;
                    }
                    if (request.getParams().containsKey("period")) {
                        period = request.getParams().get("period");
                    }
                    if (request.getParams().containsKey("marketid")) {
                        marketId = request.getParams().get("marketid");
                    }
                    if (request.getParams().containsKey("pinterval")) {
                        pinterval = request.getParams().get("pinterval");
                    }
                    RequestInfo info = new RequestInfo(CurveDataManager.this.classifyCacheType(request.getDataType()),
                            stockCode, Integer.parseInt(period), request, stockInfo);
                    // A reused entry is taken out here and added back below, keeping its tech data
                    // and counts.
                    if (refreshType == 3 || refreshType == 1 && !request.isNeedRefresh()) {
                        RequestInfo existing = findMatchingRequest(request);
                        if (existing != null) {
                            requests.remove(existing);
                            info = existing;
                        }
                    }
                    info.marketId = marketId;
                    info.pinterval = pinterval;
                    if (info.getDataType() == 0) {
                        // K-line period "-1" is replaced by the runtime page size; period and quan
                        // are written back into the params for requestCustom and isQuan10Period5.
                        if (TextUtils.equals("-1", period) && MiddlewareProxy.getmRuntimeDataManager() != null) {
                            period = "" + MiddlewareProxy.getmRuntimeDataManager().getSettings().getPageSize();
                        }
                        info.setPeriod(Integer.parseInt(period));
                        request.getParams().put("period", period);
                        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
                            int quan = MiddlewareProxy.getmRuntimeDataManager().getSettings().getStartIndex();
                            request.getParams().put("quan", "" + quan);
                        }
                    }
                    info.setRefreshMode(refreshType);
                    info.state = state;
                    // In mode 1 main requests are not rebuilt: they stay out of the result, and
                    // any existing entry for them is kept.
                    if (refreshType != 1 || !request.isNeedRefresh()) {
                        if (shouldUseDerived(info, stockCode, period)) {
                            info = attachDerivedRequest(info);
                        } else {
                            info.setDerived(false);
                        }
                        result.add(info);
                        requests.add(info);
                        AppLog.info("curvedata", "curvedata_new add  requestInfo.techid=" + info.getRequest().getTechId());
                        request.logRequest();
                    }
                    // totalKlineCount is the largest requested klinecount plus the points already
                    // held; mode 4 asks for the total, other modes for the largest count. Example:
                    // klinecount 300 and a held struct of 500 points give total 800; need is 800
                    // in mode 4 and 300 otherwise.
                    StuffCurveStruct struct = CurveDataManager.this.requestManager.findLargestStruct(stockCode, period);
                    if (struct != null && refreshType != 4) {
                        cachedCount = struct.getCount();
                    }
                    int maxCount = maxKlineCount(reqList);
                    int totalCount = maxCount + cachedCount;
                    info.setTotalKlineCount(totalCount);
                    if (refreshType != 4) {
                        info.setNeedKlineCount(maxCount);
                    } else {
                        info.setNeedKlineCount(totalCount);
                    }
                    // Sub entries in mode 1 get the held struct as a stored response, which query
                    // redraws at once.
                    if (!request.isNeedRefresh() && 1 == refreshType) {
                        info.setResponseData(struct);
                    }
                }
                return result;
            }
            AppLog.info("curvedata", "curvedata_updateReqInfo:reqList == NULL");
            return null;
        }

        /**
         * Checks the file data id in field 32772. A real packet passes only when the id equals the
         * tech data's id, though a differing id that equals the runtime's current one is adopted
         * first. A non-real packet records its id on the tech data and passes, as do packets that
         * ignore the id or lack an Integer there. Example: tech id 3 and packet 4 with runtime
         * current 4 adopts 4 and passes; with runtime current 3 it fails.
         */
        public boolean isValidRealPackage(StuffCurveStruct struct, TechCurveData techData) {
            if (struct != null && !struct.isIgnoreDataId()) {
                Object value = struct.getValue(32772);
                if (value instanceof Integer) {
                    int fileDataId = (Integer) value;
                    if (struct.isRealData()) {
                        int modelFileDataId = techData.getFileDataId();
                        if (modelFileDataId != fileDataId) {
                            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                            if (runtimeDataManager != null && fileDataId == runtimeDataManager.getCurrentFileDataId()) {
                                techData.setFileDataId(fileDataId);
                                modelFileDataId = fileDataId;
                            }
                        }
                        AppLog.debug("RealdataId",
                                "checkVaildRealPackgeId_fileDataId = " + fileDataId + "modelFileDataId = " + modelFileDataId
                                + "return = " + (modelFileDataId == fileDataId));
                        return modelFileDataId == fileDataId;
                    }
                    techData.setFileDataId(fileDataId);
                }
            }
            return true;
        }

        /**
         * Returns a new list of the requests with this group id; an empty or missing registry list
         * is replaced by a new empty one.
         */
        public CopyOnWriteArrayList<RequestInfo> getRequestsByGroup(int groupId) {
            CopyOnWriteArrayList<RequestInfo> current = requests;
            if (current == null || current.size() == 0) {
                requests = new CopyOnWriteArrayList<>();
            }
            CopyOnWriteArrayList<RequestInfo> list = new CopyOnWriteArrayList<>();
            for (RequestInfo info : requests) {
                if (info.getGroupId() == groupId) {
                    list.add(info);
                }
            }
            return list;
        }

        /**
         * Only main K-line requests get a derived request, which carries the application's current
         * tech id.
         */
        private RequestInfo attachDerivedRequest(RequestInfo info) {
            if (info.getDataType() == 0 && info.getRequest().isNeedRefresh()) {
                info.setDerivedRequest(createDerivedRequest(info.getRequest()));
                info.setDerived(true);
            }
            return info;
        }

        private CurveRequestStruct createDerivedRequest(CurveRequestStruct request) {
            CurveRequestStruct derived = new CurveRequestStruct();
            derived.setDataId(request.getDataId());
            derived.setDataType(request.getDataType());
            derived.setNeedRefresh(true);
            derived.setTechId(HexinApplication.getHxApplication().getTechId());
            derived.setParams(request.getParams());
            return derived;
        }

        /**
         * The derived merge is used for main K-line requests on supported codes with periods 3, 4,
         * 5, 6, 10 or 11 when the runtime mode is 1; without a runtime manager the mode counts as
         * 2, which gives false.
         */
        private boolean shouldUseDerived(RequestInfo info, String stockCode, String period) {
            int requestMode = MiddlewareProxy.getmRuntimeDataManager() != null
                    ? MiddlewareProxy.getmRuntimeDataManager().getMode() : 2;
            return info.getDataType() == 0 && info.getRequest().isNeedRefresh()
                    && (Integer.parseInt(period) == 5 || info.getPeriod() == 10 || info.getPeriod() == 11
                    || Integer.parseInt(period) == 6 || info.getPeriod() == 3 || info.getPeriod() == 4)
                    && CurveDataManager.this.isSupportedStockCode(stockCode) && requestMode == 1;
        }

        /**
         * Largest "klinecount" param in the list, or 0 when none carries it.
         */
        public int maxKlineCount(ArrayList<CurveRequestStruct> list) {
            int max = 0;
            if (list != null && list.size() != 0) {
                int count = 0;
                for (CurveRequestStruct request : list) {
                    HashMap<String, String> params = request.getParams();
                    if (params != null && params.containsKey("klinecount")) {
                        count = Integer.parseInt(params.get("klinecount"));
                    }
                    if (max < count) {
                        max = count;
                    }
                }
            }
            return max;
        }

        public int maxKlineCountOfRequests(CopyOnWriteArrayList<RequestInfo> list) {
            int max = 0;
            if (list != null && list.size() != 0) {
                int count = 0;
                for (RequestInfo info : list) {
                    if (info.getRequest() == null) {
                        continue;
                    }
                    HashMap<String, String> params = info.getRequest().getParams();
                    if (params != null && params.containsKey("klinecount")) {
                        count = Integer.parseInt(params.get("klinecount"));
                    }
                    if (max < count) {
                        max = count;
                    }
                }
            }
            return max;
        }

        /**
         * For each new struct, an entry with the same curve id but another tech is removed. A
         * removed K-line entry is also unsubscribed and, when it has a local cache key and a
         * group, that group is flushed with the remove flag.
         */
        public void removeStaleRequests(ArrayList<CurveRequestStruct> list) {
            if (requests != null && list != null) {
                for (CurveRequestStruct request : list) {
                    RequestInfo info = findRequestByTechId(request.getDataId());
                    if (info != null && !info.matches(request)) {
                        requests.remove(info);
                        if (info.getDataType() == 0) {
                            unsubscribeTech(info.getRequest().getTechId());
                            if (CurveDataManager.this.hasLocalCacheKey(info) && info.getGroupId() != -1) {
                                MiddlewareProxy.requestFlushTempReqbuf(false, info.getGroupId(), true);
                            }
                        }
                    }
                }
            }
        }

        public void unsubscribeTech(int techId) {
            if (CurveDataManager.this.isSubscribableTech(techId)) {
                TechSubscription subscription = CurveDataManager.techSubscriptions.get(techId);
                if (subscription != null) {
                    subscription.unsubscribe();
                    CurveDataManager.techSubscriptions.remove(Integer.valueOf(techId));
                    ClientInstanceRegistry.unregister(subscription);
                }
            }
        }

        /**
         * Removes entries with the same curve id and tech, unsubscribing the new struct's tech.
         */
        public void removeMatchingRequests(ArrayList<CurveRequestStruct> list) {
            if (requests != null && list != null) {
                for (CurveRequestStruct request : list) {
                    RequestInfo info = findRequestByTechId(request.getDataId());
                    if (info != null && info.matches(request)) {
                        unsubscribeTech(request.getTechId());
                        requests.remove(info);
                    }
                }
            }
        }

        public RequestInfo findMatchingRequest(CurveRequestStruct request) {
            CopyOnWriteArrayList<RequestInfo> current = requests;
            if (current != null && request != null) {
                for (RequestInfo info : current) {
                    if (info != null && info.matches(request)) {
                        return info;
                    }
                }
            }
            return null;
        }

        public void clear() {
            CopyOnWriteArrayList<RequestInfo> current = requests;
            if (current != null) {
                current.clear();
            }
        }

        /**
         * Matches on the request's data id (curve id); the first match wins.
         */
        private RequestInfo findRequestByTechId(int curveId) {
            for (RequestInfo info : requests) {
                if (info.getRequest() != null && info.getRequest().getDataId() == curveId) {
                    return info;
                }
            }
            return null;
        }

        public int getRefreshMode() {
            return lastRefreshMode;
        }

        /**
         * A struct passes unless its String field 4 differs from the request's stock code or its
         * Integer field 32769 differs from the period; absent fields pass. A null struct or
         * request fails.
         */
        public boolean isValidPackage(StuffCurveStruct struct, RequestInfo info) {
            if (struct != null && info != null) {
                String stockCode = info.getStockCode();
                if (struct.hasData(4)) {
                    Object value = struct.getValue(4);
                    if (value instanceof String && !stockCode.equals((String) value)) {
                        return false;
                    }
                }
                int period = info.getPeriod();
                if (struct.hasData(32769)) {
                    Object value = struct.getValue(32769);
                    if (value instanceof Integer && ((Integer) value).intValue() != period) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * A missing "quan" counts as "10"; a missing "period" gives false.
         */
        public boolean isQuan10Period5(RequestInfo info) {
            HashMap<String, String> params = info.getRequest().getParams();
            if (params != null) {
                String quan;
                if (params.containsKey("quan")) {
                    quan = params.get("quan");
                } else {
                    quan = "10";
                }
                String period;
                if (params.containsKey("period")) {
                    period = params.get("period");
                } else {
                    period = null;
                }
                if (quan != null && Integer.parseInt(quan) == 10 && period != null && Integer.parseInt(period) == 5) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Largest base struct by point count among main requests with this stock and period; null
         * when none has a curve.
         */
        public StuffCurveStruct findLargestStruct(String stockCode, String period) {
            CopyOnWriteArrayList<RequestInfo> current = requests;
            StuffCurveStruct largest = null;
            if (current == null) {
                return null;
            }
            for (RequestInfo info : current) {
                if (info.getRequest() != null && info.getRequest().isNeedRefresh() && matchesStockAndPeriod(info, stockCode, period)
                        && info.getTechData() != null && info.getTechData().getModel() != null
                        && info.getTechData().getModel().getBaseStruct() != null) {
                    if (largest == null) {
                        largest = info.getTechData().getModel().getBaseStruct();
                        continue;
                    }
                    if (largest.getCount() < info.getTechData().getModel().getBaseStruct().getCount()) {
                        largest = info.getTechData().getModel().getBaseStruct();
                    }
                }
            }
            return largest;
        }

        /**
         * Period is compared as text, so "5" matches period 5 but "05" does not.
         */
        private boolean matchesStockAndPeriod(RequestInfo info, String stockCode, String period) {
            if (info != null && stockCode != null && period != null) {
                String infoPeriod = String.valueOf(info.getPeriod());
                if (stockCode.equals(info.getStockCode()) && period.equals(infoPeriod)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Finds the request a reply belongs to. It needs the same stock code (field 4), period
         * (field 32769, or -1 if absent), tech param and main flag, plus either the group id that
         * requestData assigned or a real packet with instance id -1. The struct's tech becomes
         * "tech=<value>", so it matches only when CurveDataUtil.getTechParam returns exactly that
         * text; a struct without a tech matches requests whose tech param is empty.
         */
        public RequestInfo findRequestForResponse(StuffCurveStruct struct, boolean isMain) {
            RequestInfo found = null;
            if (struct == null) {
                return null;
            }
            Object periodValue;
            int period;
            if (struct.hasData(32769) && (periodValue = struct.getValue(32769)) instanceof Integer) {
                period = (Integer) periodValue;
            } else {
                period = -1;
            }
            Object codeValue;
            String stockCode;
            if (struct.hasData(4) && (codeValue = struct.getValue(4)) instanceof String) {
                stockCode = (String) codeValue;
            } else {
                stockCode = "";
            }
            Object techValue;
            String techParam;
            if (struct.hasData(33282) && (techValue = struct.getValue(33282)) instanceof String) {
                techParam = "tech=" + (String) techValue;
            } else {
                techParam = "";
            }
            for (RequestInfo info : requests) {
                String infoStockCode = info.getStockCode();
                int infoPeriod = info.getPeriod();
                String infoTechParam = info.getRequest() != null ? CurveDataUtil.getTechParam(info.getRequest().getTechId()) : "";
                int groupId = info.getGroupId();
                if (stockCode.equals(infoStockCode) && techParam.equals(infoTechParam) && infoPeriod == period
                        && (struct.getRequestId() == groupId || struct.isRealData() && struct.getInstanceId() == -1)
                        && (isMain && info.getRequest().isNeedRefresh() || !isMain && !info.getRequest().isNeedRefresh())) {
                    found = info;
                    break;
                }
            }
            return found;
        }

        /**
         * Matches stock, period and group; a derived entry matches only as a main request whose
         * own tech or derived tech is techId. Returns null for a negative tech id or period, or an
         * empty code.
         */
        public RequestInfo findRequest(int techId, int period, String stockCode, int groupId) {
            if (techId >= 0 && period >= 0 && !TextUtils.isEmpty(stockCode)) {
                for (RequestInfo info : requests) {
                    String infoStockCode = info.getStockCode();
                    int infoPeriod = info.getPeriod();
                    if (stockCode.equals(infoStockCode) && infoPeriod == period && info.getGroupId() == groupId) {
                        if (info.isDerived()) {
                            if (info.getRequest().isNeedRefresh() && (info.getRequest().getTechId() == techId
                                    || info.getDerivedRequest() != null && info.getDerivedRequest().getTechId() == techId
                                    && groupId == info.getGroupId())) {
                                return info;
                            }
                            continue;
                        }
                        if (info.getRequest().getTechId() == techId && groupId == info.getGroupId()) {
                            return info;
                        }
                    }
                }
            }
            return null;
        }

        public CopyOnWriteArrayList<RequestInfo> getRequests() {
            return requests;
        }

        /**
         * Text replies are matched by group id and main flag only.
         */
        public RequestInfo findRequestForText(MessageStruct message, boolean isMain) {
            Iterator<RequestInfo> iterator = requests.iterator();
            while (iterator.hasNext()) {
                RequestInfo info = iterator.next();
                int groupId = info.getGroupId();
                if (message.getRequestId() == groupId
                        && (isMain && info.getRequest().isNeedRefresh() || !isMain && !info.getRequest().isNeedRefresh())) {
                    return info;
                }
            }
            return null;
        }

        public int getTechId(RequestInfo info) {
            if (info != null) {
                CurveRequestStruct request = info.getRequest();
                if (request != null) {
                    return request.getTechId();
                }
            }
            return -1;
        }

        /**
         * A request whose isEnabled is true keeps its curve even when its tech is filtered.
         */
        public boolean isIgnoreFilter(RequestInfo info) {
            if (info != null) {
                CurveRequestStruct request = info.getRequest();
                if (request != null) {
                    return request.isEnabled();
                }
            }
            return false;
        }
    }

    /**
     * Receives pushed jitu frames; JSON with a "JiTu" member goes to onJituData, which parses the
     * bytes again.
     */
    class JituReceiver implements DataReceiver {
        @Override
        public void receive(ResponseData data) {
            if (data instanceof BinaryMessage) {
                BinaryMessage message = (BinaryMessage) data;
                if (message.getFrameType() == 5) {
                    try {
                        JSONObject object = new JSONObject(new String(message.getData()));
                        AppLog.debug("jitu_data", "receive: " + object.toString());
                        if (object.has("JiTu")) {
                            CurveDataManager.this.onJituData(message.getData());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void request() {}
    }

    /**
     * Sends and receives sub (non-main) tech requests, and continues paid indicator requests after
     * a purchase sync.
     */
    class SubUnitRequest implements AuthProductBuyRequest.SyncCallback, DataReceiver {
        public SubUnitRequest() {}

        /**
         * Curve structs are matched to a sub request and posted as type 0; text replies become an
         * error setting for the matched request, with a default text when the reply has none.
         */
        @Override
        public void receive(ResponseData data) {
            AppLog.debug("curvedata", "CurveSubUintRequest_receive:come = true");
            if (data instanceof StuffCurveStruct) {
                if (AppLog.logEnabled) {
                    AppLog.debug("curvedata", "SubUintRequest_stuffBase():packageId=" + data.getPackageId() + ", reqquestId="
                            + data.getRequestId());
                }
                RequestInfo requestInfo = CurveDataManager.this.requestManager.findRequestForResponse((StuffCurveStruct) data, false);
                if (requestInfo == null) {
                    return;
                }
                CurveDataManager.this.postReceiveMessage(data, requestInfo);
            } else if (data instanceof MessageStruct) {
                MessageStruct message = (MessageStruct) data;
                RequestInfo requestInfo = CurveDataManager.this.requestManager.findRequestForText(message, false);
                String text = message.getText() != null ? message.getText() : "错误提示";
                CurveSettings settings = new CurveSettings(new CurveSettings.CurveKey(2, text));
                if (requestInfo != null && requestInfo.getRequest() != null) {
                    CurveDataManager.this.callback.onDataChanged(requestInfo.getRequest().getDataId(), settings);
                    AppLog.debug("curvedata", "curvedataCurveSubUintRequest_receive_StuffTextStruct");
                }
            }
        }

        /**
         * Tech type 0 only posts the notice for tech 7171; types 2 and 3 queue a charge tech
         * request; 4 and 5 take the paid or net path. Returns true only when a charge request was
         * queued, so only that case triggers the flush.
         */
        public boolean requestTech(RequestInfo requestInfo) {
            TechCurveData techData = requestInfo.getTechData();
            if (techData == null) {
                return false;
            }
            int dataFrom = techData.getTechType();
            AppLog.info("curvedata", "CurveSubUintRequest_requestType:dataFrom == " + dataFrom);
            if (dataFrom != 0) {
                if (dataFrom == 2 || dataFrom == 3) {
                    return CurveDataManager.this.requestChargeTech(requestInfo, techData.getTechId(),
                            CurveDataManager.this.subUnitRequest);
                }
                if (dataFrom == 4 || dataFrom == 5) {
                    requestPaidTech(requestInfo, techData.getTechId());
                }
            } else {
                CurveDataManager.this.sendTechErrorMessage(requestInfo, techData.getTechId());
            }
            return false;
        }

        /**
         * Techs 7136 to 7139 map to macd, kdj, wr and rsi; any other tech loads nothing.
         */
        private void requestCloudIndicator(int techId, RequestInfo requestInfo) {
            String techName;
            switch (techId) {
                case 7136:
                    techName = "macd";
                    break;
                case 7137:
                    techName = "kdj";
                    break;
                case 7138:
                    techName = "wr";
                    break;
                case 7139:
                    techName = "rsi";
                    break;
                default:
                    techName = null;
                    break;
            }
            if (techName != null) {
                loadCloudParams(requestInfo, techName, techId);
            }
        }

        /**
         * Runs on a pool thread and, for period 5 only, reads the cloud text file for the stock.
         * Its params go to lines with sync param names: a "NONE" key disables the line, otherwise
         * when all names are present their integer values are set, and values containing "null"
         * stay 0. Signals are then posted as type 3. Example path: code "600000" gives
         * "600/000/600000.txt" after the base URL; a code of three chars or fewer gives
         * "<code>/<code>.txt".
         */
        private void loadCloudParams(final RequestInfo requestInfo, final String techName, int techId) {
            final String stockCode = requestInfo.getStockCode();
            final int period = requestInfo.getPeriod();
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int currentPeriod = period;
                    ArrayList<String> itemDates = null;
                    CloudTechText cloudText;
                    if (currentPeriod == 5 && stockCode != null) {
                        HexinApplication.getHxApplication();
                        String url = ResourceUrlManager.getStringByIdStatic(R.string.macd_cloud_param_request_url);
                        StringBuffer buffer = new StringBuffer();
                        String prefix;
                        String rest;
                        if (stockCode.length() > 3) {
                            prefix = stockCode.substring(0, 3);
                            rest = stockCode.substring(3);
                        } else {
                            prefix = stockCode;
                            rest = null;
                        }
                        buffer.append(prefix);
                        buffer.append("/");
                        if (rest != null) {
                            buffer.append(rest);
                            buffer.append("/");
                        }
                        cloudText = CloudTextLoader.load(url + buffer.append(stockCode).append(".txt").toString(), techName);
                    } else {
                        cloudText = null;
                    }
                    HashMap<String, String> techParams = CurveDataUtil.parseCloudParams(cloudText, techName);
                    ArrayList<String> itemTypes;
                    if (cloudText != null && cloudText.itemDates != null && cloudText.itemTypes != null) {
                        itemDates = new ArrayList<>();
                        itemTypes = new ArrayList<>();
                        itemDates.addAll(cloudText.itemDates);
                        itemTypes.addAll(cloudText.itemTypes);
                    } else {
                        AppLog.e("curvedata", "itemDate_cloud = null &&  itemType_cloud = null");
                        itemTypes = null;
                    }
                    List<TechLine> lines = requestInfo.getTechData().getTechLines();
                    if (lines != null) {
                        for (TechLine line : lines) {
                            CurveLineParser.EQCurveLineDesc desc = line.getLineDesc();
                            String[] paramNames = desc.getSyncParamName();
                            if (paramNames != null && techParams.containsKey("NONE")) {
                                line.setEnabled(false);
                                continue;
                            }
                            if (paramNames != null && techParams.size() != 0 && CurveDataUtil.containsAll(techParams, paramNames)) {
                                int[] paramValues = new int[paramNames.length];
                                for (int i = 0; i < paramNames.length; i++) {
                                    String value = techParams.get(paramNames[i]);
                                    if (value != null && !value.contains("null")) {
                                        paramValues[i] = Integer.parseInt(techParams.get(paramNames[i]));
                                    }
                                }
                                desc.setTechParam(paramValues);
                            }
                        }
                    }
                    if (CurveDataManager.this.dispatchHandler != null) {
                        Message message = CurveDataManager.this.dispatchHandler.obtainMessage();
                        DispatchMessage dispatchMessage = new DispatchMessage();
                        dispatchMessage.requestInfo = requestInfo;
                        dispatchMessage.itemDates = itemDates;
                        dispatchMessage.itemTypes = itemTypes;
                        dispatchMessage.type = 3;
                        message.obj = dispatchMessage;
                        message.sendToTarget();
                    }
                }
            });
        }

        /**
         * Techs other than 7136 to 7139 go to requestKlineData. For those four, a user id not
         * starting with "mt_" plus a runtime manager leads to a purchase sync with product 206,
         * 213, 215 or 214 when both the matching runtime check and the user permission fail;
         * otherwise the cloud indicator loads at once. Without user info nothing happens.
         */
        private void requestPaidTech(RequestInfo requestInfo, int techId) {
            if (requestInfo == null) {
                return;
            }
            if (techId != 7136 && techId != 7137 && techId != 7138 && techId != 7139) {
                CurveDataManager.this.requestKlineData(requestInfo, techId);
                return;
            }
            UserInfo userInfo = MiddlewareProxy.getUserInfo();
            if (userInfo != null) {
                String userId = userInfo.getUserId();
                if (userId != null && !userId.startsWith("mt_")) {
                    RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                    if (runtimeDataManager != null) {
                        AuthProductBuyRequest requester = new AuthProductBuyRequest();
                        int productId;
                        switch (techId) {
                            case 7136:
                                if (!runtimeDataManager.isFullScreen() && !userInfo.hasMacdPermission()) {
                                    productId = 206;
                                    break;
                                }
                                productId = -1;
                                break;
                            case 7137:
                                if (!runtimeDataManager.isSupported() && !userInfo.hasKdjPermission()) {
                                    productId = 213;
                                    break;
                                }
                                productId = -1;
                                break;
                            case 7138:
                                if (!runtimeDataManager.isTrading() && !userInfo.hasWrPermission()) {
                                    productId = 215;
                                    break;
                                }
                                productId = -1;
                                break;
                            case 7139:
                                if (!runtimeDataManager.isMarketOpen() && !userInfo.hasRsiPermission()) {
                                    productId = 214;
                                    break;
                                }
                                productId = -1;
                                break;
                            default:
                                productId = -1;
                                break;
                        }
                        if (productId != -1) {
                            requester.startSync(this, productId, requestInfo, techId);
                            AppLog.debug("curvedata", "authBuy_requestOrder");
                            return;
                        }
                    }
                }
                requestCloudIndicator(techId, requestInfo);
                AppLog.debug("curvedata", "U2_____requestCloundTech=cloud");
            }
        }

        /**
         * After the purchase sync the cloud indicator is loaded.
         */
        @Override
        public void onSyncResult(RequestInfo requestInfo, int techId) {
            AppLog.debug("curvedata", "authBuy_notifyDataReceive:come");
            requestCloudIndicator(techId, requestInfo);
        }

        @Override
        public void request() {}
    }

    /**
     * Sends and receives main tech requests.
     */
    class MainUnitRequest implements DataReceiver {
        public MainUnitRequest() {}

        @Override
        public void receive(ResponseData data) {
            AppLog.debug("curvedata", "CurveMainUintRequest_receive:come = true");
            if (data instanceof StuffCurveStruct) {
                if (AppLog.logEnabled) {
                    AppLog.debug("curvedata",
                            "CurveMainUintRequest_stuffBase():packageId=" + data.getPackageId() + ", reqquestId=" + data.getRequestId());
                }
                RequestInfo requestInfo = CurveDataManager.this.requestManager.findRequestForResponse((StuffCurveStruct) data, true);
                AppLog.debug("curvedata", "CurveMainUintRequest_receive(), requestInfo=" + requestInfo);
                if (requestInfo == null) {
                    return;
                }
                // A non-real reply for an indicator or sub curve creates a new cloud request
                // flagged pending, replacing any earlier one, so the next dispatch can extend the
                // data through tryKlinePlus.
                if (CurveResourceConfig.isIndicatorOrSub(requestInfo.getCurveType()) && !data.isRealData()) {
                    CurveDataManager.this.cloudRequest = CurveDataManager.this.new CloudRequest();
                    CurveDataManager.this.cloudRequest.klinePlusPending = true;
                }
                CurveDataManager.this.postReceiveMessage(data, requestInfo);
            } else if (data instanceof MessageStruct) {
                RequestRegistry registry = CurveDataManager.this.requestManager;
                MessageStruct message = (MessageStruct) data;
                RequestInfo requestInfo = registry.findRequestForText(message, true);
                AppLog.debug("curvedata", "curvedataCurveMainUintRequest_receive_StuffTextStruct():" + message.getText());
                String text = message.getText() != null ? message.getText() : "错误提示";
                CurveSettings settings = new CurveSettings(new CurveSettings.CurveKey(2, text));
                if (requestInfo != null && requestInfo.getRequest() != null) {
                    CurveDataManager.this.callback.onDataChanged(requestInfo.getRequest().getDataId(), settings);
                }
            }
        }

        /**
         * Works through the tech type and, for derived requests, the selected period. Types 0 and
         * 1 build a custom request; type 4 loads net and cloud data with the tech id that the
         * period map holds for 4. Returns the result of the last custom request.
         */
        public boolean requestTech(RequestInfo requestInfo) {
            TechCurveData techData = requestInfo.getTechData();
            boolean requested = false;
            if (techData == null) {
                return false;
            }
            Vector<Integer> dataFroms = new Vector<>();
            dataFroms.add(Integer.valueOf(techData.getTechType()));
            if (requestInfo.isDerived() && techData.getSelectedPeriod() != -1) {
                dataFroms.add(Integer.valueOf(techData.getSelectedPeriod()));
            }
            for (Integer value : dataFroms) {
                int dataFrom = value;
                AppLog.info("curvedata", "CurveMainUintRequest_requestType:dataFrom == " + dataFrom);
                if (dataFrom != 0 && dataFrom != 1) {
                    if (dataFrom != 4) {
                        continue;
                    }
                    Hashtable<Integer, Integer> techMap = techData.getPeriodMap();
                    if (techMap != null) {
                        CurveDataManager.this.requestKlineData(requestInfo, techMap.get(Integer.valueOf(dataFrom)).intValue());
                    }
                    continue;
                }
                requested = requestCustom(requestInfo, techData);
            }
            return requested;
        }

        /**
         * Builds and queues the main request text. K-line asks for the last needKlineCount points
         * of the period (0 falls back to the current size), with quan text only for big periods
         * and an end date when given. Fenshi sends stock and market, then pinterval 5 for
         * indicator types, 2 for sub types, or a one-day history query for high-bit types with an
         * end time. Returns false without a runtime manager or stock code.
         */
        private boolean requestCustom(RequestInfo requestInfo, TechCurveData techData) {
            if (MiddlewareProxy.getmRuntimeDataManager() == null) {
                AppLog.e("curvedata", "curvedata_requestCustom:getmRuntimeDataManager NULL");
                return false;
            }
            CurvePageInfo klineSettings = MiddlewareProxy.getmRuntimeDataManager().getSettings();
            HashMap<String, String> params = requestInfo.getRequest().getParams();
            long endDate;
            if (params.containsKey("date")) {
                endDate = Long.parseLong(params.get("date"));
            } else {
                endDate = 0L;
            }
            String endTime = null;
            String stockCode;
            if (params.containsKey("stockcode")) {
                stockCode = params.get("stockcode");
            } else {
                stockCode = null;
            }
            String stockMarket;
            if (params.containsKey("marketid")) {
                stockMarket = params.get("marketid");
            } else {
                stockMarket = null;
            }
            if (params.containsKey("endtime")) {
                endTime = params.get("endtime");
            }
            boolean isFenshiToday = params.containsKey("history_fenshi_today")
                    ? TextUtils.equals(params.get("history_fenshi_today"), "true") : false;
            if (stockCode == null) {
                return false;
            }
            if (TextUtils.isEmpty(stockMarket)) {
                stockMarket = requestInfo.marketId;
            }
            int dataType = requestInfo.getDataType();
            String requestText = "";
            if (dataType == 0) {
                int klineCount = requestInfo.getNeedKlineCount();
                if (klineCount == 0) {
                    klineCount = CurveDataManager2.getCurrentSize();
                }
                int period = klineSettings.getPageSize();
                if (params.containsKey("period")) {
                    period = Integer.valueOf(params.get("period"));
                    // A period param also updates the shared settings' page size.
                    klineSettings.setPageSize(period);
                }
                CurveDataManager.this.quanType = klineSettings.getStartIndex();
                if (params.containsKey("quan")) {
                    CurveDataManager.this.quanType = Integer.valueOf(params.get("quan"));
                }
                String quanText;
                if (HexinUtils.isBigPeriod(period)) {
                    quanText = CurveDataUtil.getQuanText(CurveDataManager.this.quanType);
                } else {
                    quanText = "";
                }
                StringBuilder builder = new StringBuilder().append("\r\nstockcode=").append(stockCode)
                        .append("\r\nklinecount=-").append(klineCount).append("\r\nklineperiod=").append(period)
                        .append("\r\naddid=19,\r\n").append(quanText);
                if (endDate != 0L) {
                    requestText = "\r\nklineendtime=" + endDate;
                }
                requestText = builder.append(requestText).append("\r\nssis=1\r\nnopush=0").toString();
                AppLog.debug("curvedata", "U1_____klineCount =" + klineCount + " quan=" + quanText + " code =" + stockCode
                        + " period=" + period);
            } else if (requestInfo.getDataType() == 1) {
                requestText = "\r\nstockcode=" + stockCode;
                if (HexinUtils.isMarketIdAvailable(stockMarket)) {
                    requestText = requestText + "\r\nmarketcode=" + stockMarket;
                }
                if (CurveResourceConfig.isIndicatorType(requestInfo.getCurveType())) {
                    requestText = requestText + "\r\npinterval=5";
                } else if (CurveResourceConfig.isSubType(requestInfo.getCurveType())) {
                    requestText = requestText + "\r\npinterval=2";
                } else if (CurveResourceConfig.hasHighBit(requestInfo.getCurveType()) && !TextUtils.isEmpty(endTime)) {
                    requestText = requestText + "\r\nleftday=1";
                    requestText = requestText + "\r\nfstrend=0";
                    requestText = requestText + "\r\npreday=0";
                    requestText = requestText + "\r\npinterval=1";
                    // For today's history a numeric end time is moved forward by 31; for example
                    // "930" becomes "961".
                    requestText = requestText + "\r\nendtime=" + (isFenshiToday && NumberUtils.isSignedInteger(endTime)
                            ? String.valueOf(Integer.valueOf(endTime).intValue() + 31) : endTime);
                }
            }
            // State 2 marks the request as sent.
            requestInfo.state = 2;
            AppLog.debug("curvedata", "CurveMainUintRequest_requestText = " + requestText);
            // High-bit curve types use sub code 1271; all others use the config sub code.
            if (CurveResourceConfig.hasHighBit(requestInfo.getCurveType())) {
                MiddlewareProxy.justAddRequestToTempBufferForRealdata(CurveDataManager.this.requestGroupId, 1271,
                        CurveDataManager.this.registerReceiver(CurveDataManager.this.mainUnitRequest), requestText);
            } else {
                MiddlewareProxy.justAddRequestToTempBufferForRealdata(CurveDataManager.this.requestGroupId,
                        CurveDataManager.this.requestSubId,
                        CurveDataManager.this.registerReceiver(CurveDataManager.this.mainUnitRequest), requestText);
            }
            return true;
        }

        @Override
        public void request() {}
    }

    /**
     * One-shot cloud K-line request created by MainUnitRequest. received stays false until any
     * reply arrives, and each reply unregisters this receiver.
     */
    class CloudRequest implements DataReceiver {
        RequestInfo requestInfo;
        CopyOnWriteArrayList<RequestInfo> requestList;
        public boolean klinePlusPending = false;
        public boolean received = false;

        /**
         * A struct reply goes to the handler as a type 6 batch; any other reply posts a Runnable
         * that resets every curve in the list and reports them.
         */
        @Override
        public void receive(ResponseData data) {
            received = true;
            if (data instanceof StuffCurveStruct) {
                dispatchCloudResponse(data, requestInfo, requestList);
            } else if (CurveDataManager.this.dispatchHandler != null) {
                CurveDataManager.this.dispatchHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CloudRequest.this.sendCloudResult();
                    }
                });
            }
            ClientInstanceRegistry.unregister(this);
        }

        /**
         * Curves with a base struct restart at index 0, drop their real struct, and have their
         * lines reset and restyled; every curve, reset or not, is reported.
         */
        private void sendCloudResult() {
            ArrayList<Integer> techIds = new ArrayList<>();
            ArrayList<CurveSettings> settingsList = new ArrayList<>();
            for (int i = 0; i < requestList.size(); i++) {
                TechCurveData techData = requestList.get(i).getTechData();
                if (techData != null) {
                    CurveData curve = techData.getModel();
                    if (curve != null) {
                        if (curve.getBaseStruct() != null) {
                            curve.getBaseStruct().firstIndex = 0;
                            curve.setRealStruct(null);
                            for (int j = 0; j < techData.getTechLines().size(); j++) {
                                curve.resetLine(techData.getTechLines().get(j).getLineDesc());
                            }
                            curve.applyLineSetting(techData.getTechParams().getLineSet());
                        }
                        techIds.add(Integer.valueOf(techData.getCurveId()));
                        settingsList.add(techData.getTechParams());
                    }
                }
            }
            CurveDataManager.this.callback.onBatchChanged(techIds, settingsList);
        }

        private void dispatchCloudResponse(ResponseData structData, RequestInfo requestInfo,
                CopyOnWriteArrayList<RequestInfo> requestList) {
            if (requestInfo == null) {
                AppLog.e("curvedata", "revceiveData::requestInfo == null");
                return;
            }
            if (CurveDataManager.this.dispatchHandler != null) {
                Message message = CurveDataManager.this.dispatchHandler.obtainMessage();
                DispatchMessage dispatchMessage = new DispatchMessage();
                dispatchMessage.requestInfo = requestInfo;
                dispatchMessage.requestList = requestList;
                dispatchMessage.type = 6;
                dispatchMessage.struct = (StuffCurveStruct) structData;
                message.obj = dispatchMessage;
                message.sendToTarget();
            }
        }

        /**
         * Asks for fenshi data ending at endTime for the request's stock: indicator types use
         * leftday 4 and pinterval 5, sub types use leftday 1 and pinterval 2. Nothing is sent
         * without params or a stock code.
         */
        public void requestCloudKline(RequestInfo requestInfo, String endTime, CopyOnWriteArrayList<RequestInfo> requestList) {
            this.requestInfo = requestInfo;
            this.requestList = requestList;
            received = false;
            if (requestInfo != null && requestInfo.getRequest() != null) {
                HashMap<String, String> mapData = requestInfo.getRequest().getParams();
                if (mapData == null) {
                    return;
                }
                String leftDay = null;
                String stockCode;
                if (mapData.containsKey("stockcode")) {
                    stockCode = mapData.get("stockcode");
                } else {
                    stockCode = null;
                }
                String marketId = mapData.containsKey("marketid") ? mapData.get("marketid") : null;
                if (stockCode == null) {
                    return;
                }
                String pinterval;
                if (CurveResourceConfig.isIndicatorType(requestInfo.getCurveType())) {
                    leftDay = String.valueOf(4);
                    pinterval = String.valueOf(5);
                } else if (CurveResourceConfig.isSubType(requestInfo.getCurveType())) {
                    leftDay = String.valueOf(1);
                    pinterval = String.valueOf(2);
                } else {
                    pinterval = null;
                }
                StringBuffer buffer = new StringBuffer().append("stockcode").append("=").append(stockCode).append("\r\n")
                        .append("marketcode").append("=").append(marketId).append("\r\n").append("endtime").append("=")
                        .append(endTime).append("\r\n").append("leftday").append("=").append(leftDay).append("\r\n")
                        .append("pinterval").append("=").append(pinterval).append("\r\n").append("fstrend").append("=")
                        .append("0");
                MiddlewareProxy.request(CurveDataManager.this.requestGroupId, 1271, CurveDataManager.this.registerReceiver(this),
                        buffer.toString());
            }
        }

        @Override
        public void request() {}
    }

    /**
     * Payload of a handler message; type selects the case in DispatchHandler and decides which
     * fields are filled.
     */
    class DispatchMessage {
        int type;
        RequestInfo requestInfo;
        StuffCurveStruct struct;
        CurveNetDataModel netModel;
        int techType;
        HashMap<String, String> jituMap;
        int jituFlag;
        boolean replaceFlag;
        ArrayList<String> itemDates;
        ArrayList<String> itemTypes;
        CopyOnWriteArrayList<RequestInfo> requestList;
    }
}
