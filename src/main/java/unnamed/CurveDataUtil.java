package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.curve.CurveTech;
import com.evtanix.android.component.curve.CurveXmlConfig;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers on curve replies: which values are no data, the period and tech name a reply carries,
 * the cache keys of a contract's K-line and time-share, and the merging of a new reply with the
 * points already held.
 */
public class CurveDataUtil {

    /** Extra value id of the K-line period in a curve reply. */
    public static final int ID_PERIOD = 32769;
    /** Extra value id of the tech string in a curve reply. */
    public static final int ID_TECH = 33282;
    /** Data id of the time series. */
    public static final int ID_TIME = 1;

    /** Values the server sends for a point with no data: the int bounds, NaN and infinities. */
    public static boolean isInvalid(double value) {
        return Double.isNaN(value) || Double.isInfinite(value)
                || value >= Integer.MAX_VALUE || value <= Integer.MIN_VALUE;
    }

    public static boolean isInvalid(float value) {
        return isInvalid((double) value);
    }

    public static boolean isInvalidValue(float value) {
        return isInvalid((double) value);
    }

    public static boolean isNoData(double value) {
        return isInvalid(value);
    }

    public static boolean isNaNOrInfinite(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    /** The K-line period of the reply (extra value 32769), or -1. */
    public static int getPeriod(StuffCurveStruct struct) {
        Object value = struct == null ? null : struct.getValue(ID_PERIOD);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /** The tech named in the reply (extra value 33282), or "". */
    public static String getTechName(StuffCurveStruct struct) {
        Object value = struct == null ? null : struct.getValue(ID_TECH);
        return value == null ? "" : value.toString();
    }

    public static String getKlineCacheKey(EQBasicStockInfo stockInfo, String period) {
        return "kline_" + stockInfo.getMarket() + "_" + stockInfo.getCode() + "_" + period;
    }

    public static String getFenshiCacheKey(EQBasicStockInfo stockInfo, String interval) {
        return "fenshi_" + stockInfo.getMarket() + "_" + stockInfo.getCode() + "_" + interval;
    }

    /** True when the map has a value for each of the names. */
    public static boolean containsAll(HashMap<String, String> map, String[] names) {
        for (String name : names) {
            if (!map.containsKey(name)) {
                return false;
            }
        }
        return true;
    }

    /** The points of the reply that may be cached: all but the last (still forming) one. */
    public static int computeCacheCount(StuffCurveStruct struct, boolean withLast) {
        int count = struct.getCount();
        return withLast || count == 0 ? count : count - 1;
    }

    /**
     * Earlier bars (the base) followed by the new reply: the new reply's points replace those of
     * the base from its first time on.
     */
    public static StuffCurveStruct mergeKline(StuffCurveStruct struct, StuffCurveStruct base) {
        if (struct == null) {
            return base;
        }
        if (base == null || base.getCount() == 0) {
            return struct;
        }
        double[] newTimes = struct.getData(ID_TIME);
        double[] oldTimes = base.getData(ID_TIME);
        if (newTimes == null || oldTimes == null || newTimes.length == 0) {
            return struct;
        }
        int keep = 0;
        while (keep < oldTimes.length && oldTimes[keep] < newTimes[0]) {
            keep++;
        }
        StuffCurveStruct merged = copyHeader(struct);
        for (Map.Entry<Integer, double[]> entry : struct.dataTable.entrySet()) {
            double[] old = base.getData(entry.getKey());
            double[] values = entry.getValue();
            int from = old == null ? 0 : Math.min(keep, old.length);
            double[] joined = new double[from + values.length];
            if (old != null) {
                System.arraycopy(old, 0, joined, 0, from);
            }
            System.arraycopy(values, 0, joined, from, values.length);
            merged.dataTable.put(entry.getKey(), joined);
        }
        merged.totalPoint = Math.max(struct.totalPoint, merged.getCount());
        return merged;
    }

    /** A real-time reply laid over the base: its points replace the base's from the same time. */
    public static StuffCurveStruct mergeRealtime(StuffCurveStruct struct, StuffCurveStruct base, boolean isRealtime) {
        return mergeKline(struct, base);
    }

    public static StuffCurveStruct mergeCurve(StuffCurveStruct struct, StuffCurveStruct base) {
        return mergeKline(struct, base);
    }

    private static StuffCurveStruct copyHeader(StuffCurveStruct struct) {
        StuffCurveStruct copy = new StuffCurveStruct();
        copy.firstIndex = 0;
        copy.totalPoint = struct.totalPoint;
        copy.isChuQuanState = struct.isChuQuanState;
        copy.extDataTable.putAll(struct.extDataTable);
        copy.typeTable.putAll(struct.typeTable);
        return copy;
    }

    private static List<TechGroup> netTechGroups;

    /** True for a request of a tech served over the net (one of netmodel.xml's tech groups). */
    public static boolean isNetTech(CurveRequestStruct request) {
        if (request == null) {
            return false;
        }
        synchronized (CurveDataUtil.class) {
            if (netTechGroups == null) {
                netTechGroups = TechGroupLoader.loadTechGroups();
            }
        }
        if (netTechGroups != null) {
            for (TechGroup group : netTechGroups) {
                if (group.techs != null && group.techs.containsKey(request.getTechId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNetTechRequest(CurveDataManager.RequestInfo requestInfo) {
        return requestInfo != null && isNetTech(requestInfo.getRequest());
    }

    /**
     * Reads the cached struct under the given key for a request: a K-line cache for data type 0,
     * a time-share cache at the request's interval for data type 1. Null when nothing is cached.
     */
    public static StuffCurveStruct readCache(String key, CurveDataManager.RequestInfo requestInfo, boolean saveToTmp) {
        MobileDataCache cache = com.evtanix.middleware.MiddlewareProxy.getMobileDataCache();
        if (cache == null || requestInfo == null) {
            return null;
        }
        if (requestInfo.getDataType() == 0) {
            return cache.getKlineCache(key, requestInfo.getStockInfo(), requestInfo.getPeriod(), saveToTmp);
        }
        if (requestInfo.getDataType() == 1) {
            return cache.getFenshiCache(requestInfo.getStockInfo(), requestInfo.getPinterval());
        }
        return null;
    }

    /**
     * The parameters of a cloud tech text as name to value; a "NONE" entry when the text says the
     * tech has none. Never null; empty without a text.
     */
    public static HashMap<String, String> parseCloudParams(CloudTechText cloudText, String techName) {
        HashMap<String, String> params = new HashMap<>();
        if (cloudText == null || cloudText.params == null
                || (techName != null && !techName.equalsIgnoreCase(cloudText.techName))) {
            return params;
        }
        for (String pair : cloudText.params) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            } else if ("NONE".equalsIgnoreCase(pair.trim())) {
                params.put("NONE", "");
            }
        }
        return params;
    }

    /**
     * The tech line of a request text ("tech=KEY") for a tech id; "" for a tech with no key.
     */
    public static String getTechParam(int techId) {
        String key = TechDataManager.getInstance().getTechKeyById(techId);
        return TextUtils.isEmpty(key) ? "" : "tech=" + key;
    }

    /**
     * The user's parameters of a shown tech as further request lines ("\r\nNAME=VALUE", by name);
     * "" when the tech is not shown or has none.
     */
    public static String getTechExtra(int techId) {
        HashMap<String, String> params = TechDataManager.getInstance().getShowTechParams().get(techId);
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String name : new java.util.TreeSet<>(params.keySet())) {
            builder.append("\r\n").append(name).append('=').append(params.get(name));
        }
        return builder.toString();
    }

    /**
     * The tech a reply's support flag (data id 33541) stands for: the K-line one for data type 0,
     * the time-share one otherwise.
     */
    public static int getTechIdFor(int dataId, int dataType) {
        if (dataId != 33541) {
            return -1;
        }
        return dataType == 0 ? 7003 : 7102;
    }

    /**
     * The fuquan line of a K-line request text; "" for a type of 0 or less.
     */
    public static String getQuanText(int quanType) {
        return quanType <= 0 ? "" : "fuquan=" + quanType + "\r\n";
    }

    /**
     * A cloud value object (data id to a JSON array or a comma list of numbers) as a data set of
     * the tech. Null when it holds no series.
     */
    public static CurveDataSet parseDataSet(JSONObject value, int techId) {
        if (value == null) {
            return null;
        }
        HashMap<Integer, double[]> dataMap = new HashMap<>();
        Iterator<String> keys = value.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            int dataId;
            try {
                dataId = Integer.parseInt(key.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            JSONArray array = value.optJSONArray(key);
            double[] values;
            if (array != null) {
                values = new double[array.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = array.optDouble(i, Double.NaN);
                }
            } else {
                String[] parts = value.optString(key).split(",");
                values = new double[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    try {
                        values[i] = Double.parseDouble(parts[i].trim());
                    } catch (NumberFormatException e) {
                        values[i] = Double.NaN;
                    }
                }
            }
            dataMap.put(dataId, values);
        }
        if (dataMap.isEmpty()) {
            return null;
        }
        CurveDataSet dataSet = new CurveDataSet();
        dataSet.setId(String.valueOf(techId));
        dataSet.setDataMap(dataMap);
        return dataSet;
    }

    /**
     * Stores a data set on the tech data under techId, or puts its series into the one already
     * stored there. False when there is nothing to store.
     */
    public static boolean mergeDataSet(TechCurveData techData, CurveDataSet dataSet, int techId) {
        if (techData == null || dataSet == null || dataSet.getDataMap() == null) {
            return false;
        }
        CurveDataSet stored = techData.getIndexedLine(techId);
        if (stored == null || stored.getDataMap() == null) {
            techData.setIndexedLine(techId, dataSet);
            return true;
        }
        stored.getDataMap().putAll(dataSet.getDataMap());
        return true;
    }

    /**
     * Adds the lines of a derived tech that the main tech lacks to the main tech's lines, so both
     * draw on the main tech's curve.
     */
    public static TechCurveData mergeTech(TechCurveData techData, TechCurveData derived, int period) {
        if (techData == null || derived == null || derived.getTechLines() == null) {
            return techData;
        }
        List<TechLine> lines = new java.util.ArrayList<>();
        if (techData.getTechLines() != null) {
            lines.addAll(techData.getTechLines());
        }
        for (TechLine line : derived.getTechLines()) {
            if (!lines.contains(line)) {
                lines.add(line);
            }
        }
        techData.setTechLines(lines);
        return techData;
    }

    /**
     * The techs the user shows, by id, with their parameters.
     */
    public static HashMap<Integer, HashMap<String, String>> buildGuideIndex(
            LinkedHashMap<Integer, HashMap<String, String>> showTechParams, List<TechGroup> groups) {
        HashMap<Integer, HashMap<String, String>> index = new HashMap<>();
        if (showTechParams != null) {
            index.putAll(showTechParams);
        }
        return index;
    }

    /**
     * The sub-chart techs of a period: the shown techs the config offers, in the user's order;
     * the config's own list when the user shows none of them.
     */
    public static ArrayList<Integer> mergePeriodParams(ArrayList<Integer> showTechIds, ArrayList<Integer> configIds) {
        if (showTechIds == null || showTechIds.isEmpty()) {
            return configIds;
        }
        ArrayList<Integer> result = new ArrayList<>();
        for (Integer techId : showTechIds) {
            if (configIds == null || configIds.contains(techId)) {
                result.add(techId);
            }
        }
        return result.isEmpty() ? configIds : result;
    }

    /**
     * Puts a curve config into configs under key, after giving the lines of each tech the user's
     * parameters from the indicator map (tech id to parameter name and value), and the lines of
     * the net techs of groups too. A line takes them only when every one of its parameter names
     * has a value.
     */
    public static void loadConfig(int key, HashMap<Integer, HashMap<String, String>> guideIndex, CurveXmlConfig config,
            HashMap<Integer, CurveXmlConfig> configs, List<TechGroup> groups) {
        if (config == null || configs == null) {
            return;
        }
        if (guideIndex != null && !guideIndex.isEmpty()) {
            for (int i = 0; i < config.getTechMapCount(); i++) {
                HashMap<Integer, CurveTech> techMap = config.getTechMap(i);
                if (techMap == null) {
                    continue;
                }
                for (CurveTech tech : techMap.values()) {
                    applyTechParams(tech.getTechLines(), guideIndex.get(tech.getTechId()));
                }
            }
            if (groups != null) {
                for (TechGroup group : groups) {
                    if (group.getTechs() == null) {
                        continue;
                    }
                    for (TechCurveData techData : group.getTechs().values()) {
                        applyTechParams(techData.getTechLines(), guideIndex.get(techData.getTechId()));
                    }
                }
            }
        }
        configs.put(key, config);
    }

    private static void applyTechParams(List<TechLine> lines, HashMap<String, String> params) {
        if (lines == null || params == null || params.isEmpty()) {
            return;
        }
        for (TechLine line : lines) {
            com.evtanix.android.component.curve.CurveLineParser.EQCurveLineDesc desc = line.getLineDesc();
            String[] names = desc != null ? desc.getSyncParamName() : null;
            if (names == null || !containsAll(params, names)) {
                continue;
            }
            int[] values = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                String value = params.get(names[i]);
                try {
                    values[i] = value == null ? 0 : Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    values[i] = 0;
                }
            }
            desc.setTechParam(values);
        }
    }

    /**
     * K-line periods of the period bar, index-parallel: PERIOD_NAMES[i] labels PERIOD_DATA_IDS[i]
     * (0..4 the minute periods, 5 day, 6 week, 7 month, as BehaviorTracker.getKlinePeriodName reads them).
     */
    public static final String[] PERIOD_NAMES = {"1分", "5分", "15分", "30分", "60分", "日线", "周线", "月线"};
    public static final int[] PERIOD_DATA_IDS = {0, 1, 2, 3, 4, 5, 6, 7};

    /** Index of a period data id in PERIOD_DATA_IDS; an unknown id gives the day period's index. */
    public static int getPeriodIndex(int period) {
        for (int i = 0; i < PERIOD_DATA_IDS.length; i++) {
            if (PERIOD_DATA_IDS[i] == period) {
                return i;
            }
        }
        return 5;
    }
}
