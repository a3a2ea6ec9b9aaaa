package com.evtanix.middleware.data.mobile;

import java.util.Hashtable;

import unnamed.ResponseData;

/**
 * A curve reply (code 5): the points of each series by series id (e.g. 68 the funds flow), from
 * firstIndex on, out of totalPoint, plus extra values by id.
 */
public class StuffCurveStruct extends ResponseData {

    public int firstIndex;
    public int totalPoint;
    public boolean isChuQuanState;
    public boolean hasErrorData;
    public boolean isLocalCache;
    public boolean isAttachCurve;
    public boolean isLoadFromCache;
    public byte[] cacheBuffer;
    public Hashtable<Integer, Object> extDataTable = new Hashtable<>();
    public Hashtable<Integer, Integer> typeTable = new Hashtable<>();
    public Hashtable<Integer, double[]> dataTable = new Hashtable<>();
    public Hashtable<Integer, double[]> dataTableCopy = new Hashtable<>();
    public int cacheCount;
    public int mergeCount;
    private boolean dataChanged;
    private boolean complete = true;
    private boolean cacheData;

    /** The points of the series with this id, or null. */
    public double[] getData(int id) {
        return dataTable.get(id);
    }

    public double[] getCurveData(int id) {
        return getData(id);
    }

    public double[] getColumn(int id) {
        return getData(id);
    }

    /** True when the reply holds a series or an extra value with this id. */
    public boolean hasData(int id) {
        return dataTable.containsKey(id) || extDataTable.containsKey(id);
    }

    /** A null value (e.g. one a reply does not carry) leaves the id without a value. */
    public void putValue(int id, Double value) {
        if (value == null) {
            extDataTable.remove(id);
            return;
        }
        extDataTable.put(id, value);
    }

    public Object getValue(int id) {
        return extDataTable.get(id);
    }

    /** The number of points held (the longest series). */
    public int getCount() {
        int count = 0;
        for (double[] values : dataTable.values()) {
            count = Math.max(count, values.length);
        }
        return count;
    }

    public byte[] getBytes() {
        return cacheBuffer;
    }

    public boolean isCached() {
        return isLoadFromCache;
    }

    public void setCacheData(boolean cacheData) {
        this.cacheData = cacheData;
    }

    public boolean isCacheData() {
        return cacheData;
    }

    public boolean isPartial() {
        return firstIndex > 0;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    private boolean ignoreDataId;

    /**
     * A full reply, not a real-time append: the data the following real-time packets build on.
     */
    public boolean isBaseData() {
        return !isRealData();
    }

    /**
     * Whether the file data id (32772) of this packet is left unchecked.
     */
    public boolean isIgnoreDataId() {
        return ignoreDataId;
    }

    public void setIgnoreDataId(boolean ignoreDataId) {
        this.ignoreDataId = ignoreDataId;
    }

    /**
     * The points as readable text, one line a point: its index, then the value of each series in
     * ascending id order, tab-separated (the header line names the ids); "" without points.
     */
    public String getCacheText() {
        int count = getCount();
        if (count == 0) {
            return "";
        }
        java.util.List<Integer> ids = new java.util.ArrayList<>(dataTable.keySet());
        java.util.Collections.sort(ids);
        StringBuilder text = new StringBuilder("index");
        for (Integer id : ids) {
            text.append('\t').append(id);
        }
        text.append('\n');
        for (int i = 0; i < count; i++) {
            text.append(firstIndex + i);
            for (Integer id : ids) {
                double[] values = dataTable.get(id);
                text.append('\t');
                if (i < values.length) {
                    text.append(values[i]);
                }
            }
            text.append('\n');
        }
        return text.toString();
    }
}
