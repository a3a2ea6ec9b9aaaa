package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The series of one time-share or K-line reply (a StuffCurveStruct) for one tech: each data id of
 * the reply becomes a CurveSeries (series 1 the times, the K-line prices, the indicator lines),
 * real-time replies are laid over the loaded points, and the max/min of the lines drawn in a
 * range give the chart its value axis. The static part formats values for the scales and texts
 * with the unit the current range needs.
 */
public class CurveData {

    /** Data id of the time series. */
    public static final int ID_TIME = 1;
    /** Extra value id of the contract code. */
    public static final int ID_CODE = 4;
    /** Extra value id of the day boundaries (minute of day pairs). */
    public static final int ID_DAY_RANGES = 32770;
    /** Id the pattern lines read the bars' x values under: the bars' times. */
    public static final int ID_X_VALUES = 65535;

    /** 1 when the last range given to setRange needs a unit (ten thousand or more). */
    public static int displayMode;
    /** 1 when values are written with a unit (ten thousand or more). */
    public static long valueMode;
    private static double unitDivisor = 1;
    private static String unitName = "";

    public IntObjectMap columns = new IntObjectMap();
    public StuffCurveStruct pendingCacheStruct;

    private final int techId;
    private final LineDataHolder holder;
    private final LinkedHashMap<Integer, CurveSeries> seriesMap = new LinkedHashMap<>();
    private final HashMap<CurveLineParser.EQCurveLineDesc, CurvePoint> lineRanges = new HashMap<>();
    private StuffCurveStruct baseStruct;
    private StuffCurveStruct realStruct;
    private StuffCurveStruct cacheStruct;
    private String marketId;
    private String stockCode;
    private int curveType;
    private boolean mainCurve;
    private boolean fenshi;
    private boolean webData;
    private boolean techEnabled = true;
    private int quan;
    private ArrayList<String> webDates;
    private ArrayList<String> webTypes;
    private int priceDecimal = 2;

    public CurveData(int techId, LineDataHolder holder) {
        this.techId = techId;
        this.holder = holder;
    }

    // ---- loading ----

    /** Takes the reply's series as this curve's points, replacing what was there. */
    public void loadData(StuffCurveStruct struct, List<TechLine> lines, int curveType) {
        this.curveType = curveType;
        setBaseData(struct);
        refreshLines(struct, lines);
    }

    public void loadBatchData(StuffCurveStruct struct, List<TechLine> lines, String marketId) {
        setMarketId(marketId);
        loadData(struct, lines, curveType);
    }

    public void setBaseData(StuffCurveStruct struct) {
        baseStruct = struct;
        seriesMap.clear();
        columns.clear();
        lineRanges.clear();
        if (struct == null) {
            return;
        }
        for (Map.Entry<Integer, double[]> entry : struct.dataTable.entrySet()) {
            putSeries(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Integer, Object> entry : struct.extDataTable.entrySet()) {
            CurveSeries series = seriesMap.get(entry.getKey());
            if (series == null) {
                series = new CurveSeries(entry.getKey(), null);
                seriesMap.put(entry.getKey(), series);
            }
            series.rawValue = entry.getValue();
            series.extra = entry.getValue();
        }
        CurveSeries time = seriesMap.get(ID_TIME);
        if (time != null) {
            time.computeDays();
        }
        Object code = struct.getValue(ID_CODE);
        if (code != null) {
            stockCode = code.toString();
        }
    }

    /** Lays the reply's points over this curve from the reply's first index on. */
    public void appendData(StuffCurveStruct struct, List<TechLine> lines) {
        if (struct == null) {
            return;
        }
        if (baseStruct == null) {
            loadData(struct, lines, curveType);
            return;
        }
        int count = getCount();
        int first = struct.firstIndex > 0 && struct.firstIndex <= count ? struct.firstIndex : count;
        if (struct.firstIndex == 0 && struct.getCount() > 0) {
            // A reply that starts at 0 without being partial is laid over the loaded points from
            // the one of its first time on (the bar still forming, or the whole series again),
            // else it adds its points.
            double[] newTimes = struct.getData(ID_TIME);
            double[] oldTimes = getValues(ID_TIME);
            if (newTimes != null && oldTimes != null && newTimes.length > 0) {
                for (int i = oldTimes.length - 1; i >= 0; i--) {
                    if (oldTimes[i] == newTimes[0]) {
                        first = i;
                        break;
                    }
                }
            }
        }
        for (Map.Entry<Integer, double[]> entry : struct.dataTable.entrySet()) {
            double[] old = baseStruct.dataTable.get(entry.getKey());
            double[] merged = merge(old, entry.getValue(), first);
            baseStruct.dataTable.put(entry.getKey(), merged);
            putSeries(entry.getKey(), merged);
        }
        for (Map.Entry<Integer, Object> entry : struct.extDataTable.entrySet()) {
            baseStruct.extDataTable.put(entry.getKey(), entry.getValue());
        }
        CurveSeries time = seriesMap.get(ID_TIME);
        if (time != null) {
            time.computeDays();
        }
        lineRanges.clear();
        refreshLines(struct, lines);
    }

    public void appendRealData(StuffCurveStruct struct) {
        realStruct = struct;
        appendData(struct, null);
    }

    public void appendIndicatorRealData(StuffCurveStruct struct, boolean isMain) {
        realStruct = struct;
        appendData(struct, null);
    }

    /** Gives each line's series the line's colours. */
    public void refreshLines(StuffCurveStruct struct, List<TechLine> lines) {
        if (lines == null) {
            return;
        }
        for (TechLine line : lines) {
            CurveLineParser.EQCurveLineDesc desc = line.getLineDesc();
            if (desc == null || desc.getDrawDataIds() == null) {
                continue;
            }
            for (int id : desc.getDrawDataIds()) {
                CurveSeries series = seriesMap.get(id);
                if (series != null && desc.getColors() != null) {
                    series.colorNames = desc.getColors();
                }
            }
        }
    }

    public void resetLines(List<TechLine> lines) {
        if (lines == null) {
            return;
        }
        for (TechLine line : lines) {
            resetLine(line.getLineDesc());
        }
    }

    public void resetLine(CurveLineParser.EQCurveLineDesc desc) {
        lineRanges.remove(desc);
    }

    /** Puts the values of a data set (by data id) in as series. */
    public void applyDataSet(List<TechLine> lines, Map<Integer, double[]> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<Integer, double[]> entry : values.entrySet()) {
            putSeries(entry.getKey(), entry.getValue());
        }
        refreshLines(null, lines);
    }

    public void setWebSignals(ArrayList<String> dates, ArrayList<String> types, boolean append) {
        if (append && webDates != null && dates != null) {
            webDates.addAll(dates);
            webTypes.addAll(types);
        } else {
            webDates = dates;
            webTypes = types;
        }
    }

    public static void copyState(CurveData from, CurveData to) {
        if (from == null || to == null) {
            return;
        }
        to.marketId = from.marketId;
        to.stockCode = from.stockCode;
        to.realStruct = from.realStruct;
        to.quan = from.quan;
        to.fenshi = from.fenshi;
        to.webData = from.webData;
        to.techEnabled = from.techEnabled;
        to.webDates = from.webDates;
        to.webTypes = from.webTypes;
    }

    private void putSeries(int id, double[] values) {
        CurveSeries series = seriesMap.get(id);
        if (series == null) {
            series = new CurveSeries(id, values);
            seriesMap.put(id, series);
        } else {
            series.values = values;
        }
        Column column = new Column(id);
        column.values = values;
        columns.put(id, column);
        if (holder != null) {
            holder.getLineDataMap().put(id, series);
        }
    }

    private static double[] merge(double[] old, double[] values, int first) {
        if (old == null) {
            return values;
        }
        if (values == null) {
            return old;
        }
        int from = Math.min(first, old.length);
        double[] merged = new double[Math.max(old.length, from + values.length)];
        System.arraycopy(old, 0, merged, 0, old.length);
        System.arraycopy(values, 0, merged, from, values.length);
        return merged;
    }

    // ---- the series ----

    public CurveSeries getSeries(int id) {
        if (id == ID_X_VALUES && !seriesMap.containsKey(id)) {
            return seriesMap.get(ID_TIME);
        }
        return seriesMap.get(id);
    }

    public CurveSeries getCurveSeries(int id) {
        return getSeries(id);
    }

    /** The time series, with its days. */
    public CurveSeries getPrimarySeries() {
        return getSeries(ID_TIME);
    }

    /** The reply the points were loaded from. */
    public StuffCurveStruct getMainSeries() {
        return baseStruct;
    }

    public Column getColumn(int id) {
        return (Column) columns.get(id);
    }

    private double[] getValues(int id) {
        CurveSeries series = seriesMap.get(id);
        return series == null ? null : series.values;
    }

    /** The number of points (the longest series). */
    public int getCount() {
        int count = 0;
        for (CurveSeries series : seriesMap.values()) {
            if (series.values != null) {
                count = Math.max(count, series.values.length);
            }
        }
        return count;
    }

    public int getDataCount() {
        return getCount();
    }

    public int getSize() {
        return getCount();
    }

    public int getShowLength() {
        return getCount();
    }

    public int getMaxIndex() {
        return getCount();
    }

    /** The points the server holds in all, at least the loaded ones. */
    public int getCapacity() {
        return baseStruct == null ? 0 : Math.max(baseStruct.totalPoint, getCount());
    }

    public int getLineCount() {
        return seriesMap.size();
    }

    public boolean hasData() {
        return getCount() > 0;
    }

    /** An extra value of the reply (e.g. 32770 the day ranges), or null. */
    public Object getParam(int id) {
        return baseStruct == null ? null : baseStruct.getValue(id);
    }

    public DayModel getModel() {
        CurveSeries time = getPrimarySeries();
        return time == null || time.dayPointCounts == null ? null : new DayModel(time.dayPointCounts);
    }

    public DayModel getParams() {
        return getModel();
    }

    public TrendData getTrendData() {
        return baseStruct == null ? null : new TrendData();
    }

    // ---- ranges ----

    /** Takes the max/min of the line's series over [start, end) for the value axis. */
    public void drawRange(int start, int end, CurveLineParser.EQCurveLineDesc desc) {
        if (desc == null) {
            return;
        }
        CurvePoint point = new CurvePoint();
        int[] ids = desc.getDrawDataIds() != null ? desc.getDrawDataIds() : desc.getDataIds();
        if (ids != null) {
            for (int id : ids) {
                point.include(getValues(id), start, end);
            }
        }
        double[] last = ids == null || ids.length == 0 ? null : getValues(ids[ids.length - 1]);
        if (last != null && end > 0 && end <= last.length) {
            point.close = last[end - 1];
        }
        lineRanges.put(desc, point);
    }

    public void drawLast(CurveLineParser.EQCurveLineDesc desc, boolean reverse) {
        int count = getCount();
        if (reverse) {
            drawRange(0, Math.min(1, count), desc);
        } else {
            drawRange(Math.max(0, count - 1), count, desc);
        }
    }

    public boolean isLineDrawn(CurveLineParser.EQCurveLineDesc desc) {
        return lineRanges.containsKey(desc);
    }

    public void reset() {
        lineRanges.clear();
    }

    /** The max/min of the drawn lines of this class. */
    public CurvePoint getMaxMin(int classId) {
        CurvePoint point = new CurvePoint();
        for (Map.Entry<CurveLineParser.EQCurveLineDesc, CurvePoint> entry : lineRanges.entrySet()) {
            if (entry.getKey().getClassId() == classId) {
                point.include(entry.getValue());
            }
        }
        if (point.isEmpty()) {
            for (CurveSeries series : seriesMap.values()) {
                if (series.id != ID_TIME) {
                    point.include(series.values, 0, series.values == null ? 0 : series.values.length);
                }
            }
        }
        return point.aboutRef(getParam(7));
    }

    /** The max/min of all drawn lines. */
    public CurvePoint getPoint() {
        CurvePoint point = new CurvePoint();
        for (CurvePoint p : lineRanges.values()) {
            point.include(p);
        }
        return point.isEmpty() ? null : point.aboutRef(getParam(7));
    }

    /** The max/min of the lines of this class (as getMaxMin); null when the curve has no values. */
    public CurvePoint getPoint(int classId) {
        CurvePoint point = getMaxMin(classId);
        return point.isEmpty() ? null : point;
    }

    public CurvePoint getAxisInfo() {
        return getPoint();
    }

    // ---- state ----

    public int getTechId() {
        return techId;
    }

    public int getType() {
        return curveType;
    }

    public int getCurveType() {
        return curveType;
    }

    public void setCurveType(int curveType) {
        this.curveType = curveType;
    }

    public int getPeriod() {
        return CurveDataUtil.getPeriod(baseStruct);
    }

    public void setMainCurve(boolean mainCurve) {
        this.mainCurve = mainCurve;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public int getPriceDecimal() {
        return priceDecimal;
    }

    public int getPrecision() {
        return priceDecimal;
    }

    public StuffCurveStruct getBaseStruct() {
        return baseStruct;
    }

    public StuffCurveStruct getRealStruct() {
        return realStruct;
    }

    public void setRealStruct(StuffCurveStruct realStruct) {
        this.realStruct = realStruct;
    }

    public void setCacheStruct(StuffCurveStruct cacheStruct) {
        this.cacheStruct = cacheStruct;
    }

    public void setFenshi(boolean fenshi) {
        this.fenshi = fenshi;
    }

    public void setWebData(boolean webData) {
        this.webData = webData;
    }

    public void setTechEnabled(boolean techEnabled) {
        this.techEnabled = techEnabled;
    }

    public void setQuan(int quan) {
        this.quan = quan;
    }

    /** Main K-lines are drawn in white on the time-share (fenshi) curve. */
    public boolean useWhiteLine() {
        return fenshi && mainCurve;
    }

    /** A reply with no points for a tech the account may not use. */
    public boolean isUnpaid() {
        return !techEnabled;
    }

    // ---- value formatting ----

    /** Chooses the unit for values between max and min. */
    public static void setRange(double max, double min) {
        double top = Math.max(Math.abs(max), Math.abs(min));
        if (top >= 100000000d) {
            unitDivisor = 100000000d;
            unitName = "亿";
        } else if (top >= 10000d) {
            unitDivisor = 10000d;
            unitName = "万";
        } else {
            unitDivisor = 1;
            unitName = "";
        }
        displayMode = unitDivisor > 1 ? 1 : 0;
        valueMode = displayMode;
    }

    public static void compute(double max, double min) {
        setRange(max, min);
    }

    public static void prepareFormat(double max, double min) {
        setRange(max, min);
    }

    /** Appends the value in the unit of the current range, two decimals when a unit applies. */
    public static void appendValue(double value, StringBuffer buffer) {
        if (unitDivisor > 1) {
            buffer.append(String.format("%.2f", value / unitDivisor)).append(unitName);
        } else {
            buffer.append(value);
        }
    }

    public static void formatValue(double value, StringBuffer buffer) {
        appendValue(value, buffer);
    }

    /** Writes the value with its unit when the range needs one; false (nothing written) else. */
    public static boolean formatSpecial(double value, StringBuffer buffer) {
        if (unitDivisor <= 1) {
            return false;
        }
        appendValue(value, buffer);
        return true;
    }

    // ---- nested types ----

    /** One series of a reply: its points or a single raw value, and its colours. */
    public static class CurveSeries {
        final int id;
        double[] values;
        String[] colorNames;
        Object rawValue;
        Object extra;
        int[] dayPointCounts;

        public CurveSeries(int id, double[] values) {
            this.id = id;
            this.values = values;
        }

        public double[] getValues() {
            return values;
        }

        public double[] getData() {
            return values;
        }

        public int getSize() {
            return values == null ? 0 : values.length;
        }

        /**
         * The colour name of each point: the line's one colour, else red where the value rose
         * and green where it fell.
         */
        public String[] getColors() {
            if (values == null) {
                return null;
            }
            String[] colors = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                if (colorNames != null && colorNames.length == 1) {
                    colors[i] = colorNames[0];
                } else {
                    colors[i] = i > 0 && values[i] < values[i - 1] ? "green" : "red";
                }
            }
            return colors;
        }

        public String[] getColorNames() {
            return colorNames;
        }

        public Object getRawValue() {
            return rawValue;
        }

        public Object getExtra() {
            return extra;
        }

        public Object getHolder() {
            return extra;
        }

        public boolean hasSpecialFormat() {
            return true;
        }

        /** Splits the times into days: a day starts where the time goes back. */
        void computeDays() {
            if (values == null || values.length == 0) {
                dayPointCounts = null;
                return;
            }
            List<Integer> counts = new ArrayList<>();
            int start = 0;
            for (int i = 1; i < values.length; i++) {
                if (values[i] < values[i - 1]) {
                    counts.add(i - start);
                    start = i;
                }
            }
            counts.add(values.length - start);
            dayPointCounts = new int[counts.size()];
            for (int i = 0; i < dayPointCounts.length; i++) {
                dayPointCounts[i] = counts.get(i);
            }
        }

        /** The days before today: the times' last day is today's, which the charts give the session's slots. */
        public int getDayCount() {
            return dayPointCounts == null ? 0 : dayPointCounts.length - 1;
        }

        public int[] getDayPointCounts() {
            return dayPointCounts == null ? null : Arrays.copyOf(dayPointCounts, getDayCount());
        }

        /** The points of the days before today, which the multi-day charts lay out before today's slots. */
        public int getBasePointCount() {
            int sum = 0;
            for (int i = 0; i < getDayCount(); i++) {
                sum += dayPointCounts[i];
            }
            return sum;
        }

        /** The days before today and today. */
        public int getVisibleDays() {
            return dayPointCounts == null ? 0 : dayPointCounts.length;
        }
    }

    /** The max/min (high/low) of a range and its last close. */
    public static class CurvePoint {
        double max = Double.NaN;
        double min = Double.NaN;
        double close;
        double ref;
        boolean percent;

        void include(double[] values, int start, int end) {
            if (values == null) {
                return;
            }
            for (int i = Math.max(0, start); i < Math.min(end, values.length); i++) {
                double v = values[i];
                if (Double.isNaN(v) || Double.isInfinite(v) || CurveDataUtil.isInvalid(v)) {
                    continue;
                }
                max = Double.isNaN(max) ? v : Math.max(max, v);
                min = Double.isNaN(min) ? v : Math.min(min, v);
            }
        }

        void include(CurvePoint other) {
            if (other == null || other.isEmpty()) {
                return;
            }
            max = Double.isNaN(max) ? other.max : Math.max(max, other.max);
            min = Double.isNaN(min) ? other.min : Math.min(min, other.min);
            close = other.close;
        }

        boolean isEmpty() {
            return Double.isNaN(max);
        }

        /**
         * The reference the scales are drawn about: a time-share's pre-close (its reply's value 7),
         * about which its range is widened to lie evenly; else the middle of the range.
         */
        CurvePoint aboutRef(Object preClose) {
            double pre = preClose == null ? 0 : NumberUtils.parseDoubleOrZero(preClose.toString());
            if (isEmpty() || !(pre > 0)) {
                ref = (max + min) / 2;
                return this;
            }
            double half = Math.max(Math.abs(max - pre), Math.abs(min - pre));
            max = pre + half;
            min = pre - half;
            ref = pre;
            return this;
        }

        public double getMax() {
            return isEmpty() ? 0 : max;
        }

        public double getMin() {
            return isEmpty() ? 0 : min;
        }

        public double getHigh() {
            return getMax();
        }

        public double getLow() {
            return getMin();
        }

        public void setHigh(double high) {
            max = high;
        }

        public void setLow(double low) {
            min = low;
        }

        public double getClose() {
            return close;
        }

        public double getRef() {
            return ref;
        }

        public boolean isPercent() {
            return percent;
        }
    }

    /** The values of one data id. */
    public static class Column {
        public final int id;
        public double[] values;

        public Column(int id) {
            this.id = id;
        }
    }

    /** A price gap: its high and low and the point it starts at. */
    public static class CurveRange {
        private final double high;
        private final double low;
        private final int startIndex;

        public CurveRange(double high, double low, int startIndex) {
            this.high = high;
            this.low = low;
            this.startIndex = startIndex;
        }

        public double getHigh() {
            return high;
        }

        public double getLow() {
            return low;
        }

        public int getStartIndex() {
            return startIndex;
        }
    }

    /** Marks at points: the point indexes, their labels and their values (colours). */
    public static class AxisIndexHolder {
        private final int[] indices;
        private final String[] labels;
        private final int[] values;

        public AxisIndexHolder(int[] indices, String[] labels, int[] values) {
            this.indices = indices;
            this.labels = labels;
            this.values = values;
        }

        public int[] getIndices() {
            return indices;
        }

        public String[] getLabels() {
            return labels;
        }

        public int[] getValues() {
            return values;
        }
    }

    /** The days of a time-share: points of each day, all points, and days with points. */
    public static class DayModel {
        private final int[] everyDayPointsCount;

        DayModel(int[] everyDayPointsCount) {
            this.everyDayPointsCount = everyDayPointsCount;
        }

        /** The points of each day before today (the last day of the times is today's). */
        public int[] getEveryDayPointsCount() {
            return Arrays.copyOf(everyDayPointsCount, everyDayPointsCount.length - 1);
        }

        public int getTotalPointCount() {
            int total = 0;
            for (int count : getEveryDayPointsCount()) {
                total += count;
            }
            return total;
        }

        public int getValidDayCount() {
            int days = 0;
            for (int count : everyDayPointsCount) {
                if (count > 0) {
                    days++;
                }
            }
            return days;
        }

        /** Day boundaries used for labels: one per day. */
        public int getPeriodCount() {
            return everyDayPointsCount.length;
        }

        public int[] getOffsets() {
            return everyDayPointsCount;
        }

        /** The first point of the last day. */
        public int getStartPoint() {
            return getTotalPointCount();
        }
    }

    /** The reply's values read point by point for the trend marks. */
    public class TrendData {
        public boolean isAbnormalPoint(int index) {
            double[] times = getValues(ID_TIME);
            return times == null || index < 0 || index >= times.length || CurveDataUtil.isInvalid(times[index]);
        }

        public Object getExtraData(int id) {
            return baseStruct.getValue(id);
        }

        public int getOffsetCount() {
            return 0;
        }

        public double[] getColumnValues(int id) {
            return getValues(id);
        }

        public int getAxisIndex(int index) {
            return index;
        }
    }

    /**
     * Draws the lines of a tech's line set on this curve over the set's index range; nothing
     * without a set.
     */
    public void applyLineSetting(CurveLineSet lineSet) {
        if (lineSet == null) {
            return;
        }
        lineSet.setDrawer(this);
        lineSet.drawLines(false, false);
    }
}
