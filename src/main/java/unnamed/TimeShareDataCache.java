/*
 * Holds one process-wide map from contract name to its latest DataSeries, whose attached view
 * carries the rendered curve, and answers bitmap and colour lookups for list rows. mergeData
 * replaces the whole map when an update holds several contracts, and merges or inserts when it
 * holds one. Writes are serialised by the synchronized method, while reads go straight to the
 * ConcurrentHashMap without that lock.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分时数据缓存器,负责合约数据计算结果的缓存.
 */
public final class TimeShareDataCache {

    private final Map<String, DataSeries> cache;

    private TimeShareDataCache() {
        this.cache = new ConcurrentHashMap<>(40);
    }


    /**
     * The holder class is initialised on the first call, which creates the instance lazily. Class
     * initialisation runs only once, even with concurrent callers.
     */
    public static TimeShareDataCache getInstance() {
        return TimeShareDataCache.Holder.instance;
    }

    /**
     * 状态同步 全部更新时数据初始化有差异
     */
    public synchronized void mergeData(Map<String, DataSeries> dateSeries) {
        if (dateSeries == null || dateSeries.isEmpty()) {
            return;
        }
        // Several entries count as a full update. For example, a two-contract update replaces
        // every cached contract and drops any contract not in it.
        if (dateSeries.size() > 1) {
            this.cache.clear();
            this.cache.putAll(dateSeries);
            AppLog.logDebug("timeShareData: ", "初始化全部合约！");
        } else {
            // 仅更新可以更新的数据
            for (String code : dateSeries.keySet()) {
                // A one-entry update is merged by ChartDataUtils.merge, with the new series first
                // and the cached one second.
                if (this.cache.containsKey(code)) {
                    ChartDataUtils.merge(dateSeries.get(code), this.cache.get(code));
                } else {
                    this.cache.put(code, dateSeries.get(code));
                }
            }
        }
    }


    public Bitmap getBitmap(String code) {
        // An empty cache yields the dash placeholder for any code, including null. A non-empty
        // cache with a null code yields null.
        if (this.cache.isEmpty()) {
            return TimeShareCurveView.getDashBitmap();
        }
        if (code != null) {
            DataSeries series = this.cache.get(code);
            if (series == null || series.getParent() == null) {
                return TimeShareCurveView.getDashBitmap();
            } else {
                return series.getParent().getBitmap();
            }
        }
        return null;
    }

    /**
     * Returns the live map, not a copy, so changes made through it bypass mergeData's lock.
     */
    public Map<String, DataSeries> getAll() {
        return this.cache;
    }

    /**
     * Returns 0 for a null code, an unknown code, or a series without a view.
     */
    public int getColor(String code) {
        if (code != null) {
            DataSeries series = this.cache.get(code);
            if (series == null) {
                return 0;
            } else {
                if (series.getParent() != null) {
                    return series.getParent().getLineColor();
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    static class Holder {
        /**
         * 静态内部类单例.
         */
        private static final TimeShareDataCache instance = new TimeShareDataCache();
    }
}
