package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
