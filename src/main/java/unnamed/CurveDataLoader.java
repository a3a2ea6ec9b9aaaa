/*
 * Requests curve data for one request key and turns each reply into a map of DataSeries keyed by
 * contract name, which it hands to the listener. request() sends the key through MiddlewareProxy,
 * and receive() accepts only StuffCurveStruct replies. parseCurveData checks those replies and
 * cuts them per contract, then buildSingleCurve or buildCurves fills one series and one attached
 * TimeShareCurveView per contract. A reply carries pipe-joined text fields for names, codes, base
 * values and latest indexes, plus two parallel double arrays. updateStockCode swaps the key,
 * releases the old instance id through register() and sends a new request, in that order.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurveDataLoader implements DataRequester {

    private final FuturesDataListener listener;
    /**
     * Set by TimeShareController to the whole request text (stock list, market list and sample
     * interval), not a single code.
     */
    private String stockCode;

    public CurveDataLoader(String stockCode, FuturesDataListener listener) {
        this.stockCode = stockCode;
        this.listener = listener;
    }

    @Override
    public void request() {
        // TextUtils.isEmpty is true for null too, so no request goes out and no reply or listener
        // call follows.
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        MiddlewareProxy.request(2201, 4063, resolveId(), stockCode, true, true);
    }

    @Override
    public void receive(ResponseData data) {
        // Any other reply type is ignored and the listener is not called. A fresh map is built for
        // each reply, and when parsing drops the reply the listener still receives it, empty.
        if (data instanceof StuffCurveStruct) {
            StuffCurveStruct mobileHsCurveData = (StuffCurveStruct) data;
            HashMap<String, DataSeries> dataSeries = new HashMap<>(32);
            parseCurveData(mobileHsCurveData, dataSeries);
            notifyListener(dataSeries);
        }
    }

    /**
     * Fills dataSeries in place. Every early return leaves the map empty, and nothing is thrown
     * back to receive().
     */
    private void parseCurveData(StuffCurveStruct data, Map<String, DataSeries> dataSeries) {
        if (data == null) {
            return;
        }
        // Any missing field, or differing counts among names, codes, ranges and latest values, or
        // between the two arrays, drops the whole reply. The dataTable.get(10) values become prices, and
        // the dataTable.get(1) values become indexes truncated to int.
        Object tempStockCode = data.extDataTable.get(2);
        Object tempStockName = data.extDataTable.get(4);

        Object recordMaxObj = data.extDataTable.get(1);
        Object latestObj = data.extDataTable.get(32789);
        Object rangeObj = data.extDataTable.get(6);
        double[] indexArray = data.dataTable.get(10);
        double[] val = data.dataTable.get(1);
        if (hasNull(indexArray, val)) {
            return;
        }

        // recordMax only sets the starting capacity of the zero-position list, so a missing or
        // non-Integer value just leaves it at 0.
        int recordMax = 0;
        if (recordMaxObj instanceof Integer) {
            recordMax = (int) recordMaxObj;
        }
        if (notAllEqual(indexArray.length, val.length)) {
            return;
        }
        String[] stockNames = splitPipe(tempStockName);
        String[] stockCodes = splitPipe(tempStockCode);
        String[] ranges = splitPipe(rangeObj);
        String[] latests = splitPipe(latestObj);

        if (hasNull(stockCodes, stockNames, ranges, latestObj)) {
            return;
        }

        final int length = stockNames.length;
        if (notAllEqual(length, stockCodes.length, ranges.length, latests.length)) {
            return;
        }

        // A single contract uses both arrays whole. With several contracts, each contract's block
        // is taken to start where the index array holds 0.
        if (length == 1) {
            //单品种情况
            buildSingleCurve(stockNames, stockCodes, ranges, latests, indexArray, val, dataSeries);
        } else {
            //多品种获取数据后需要分割
            List<Integer> zeroPosition = new ArrayList<>(recordMax);
            // Example: val [0,3,4,0,6] gives zero positions 0 and 3, then 5 is appended.
            // splitByZero then cuts [0,3) and [3,5), blocks of 3 and 2 points. Values before the
            // first 0 fall into no block.
            for (int index = 0; index < val.length; index++) {
                if (val[index] == 0) {
                    zeroPosition.add(index);
                }
            }

            // Appending the array length closes the last block at the end of the array.
            zeroPosition.add(val.length);
            List<double[]> indexes = splitByZero(indexArray, zeroPosition);
            List<double[]> vals = splitByZero(val, zeroPosition);
            // A block count that differs from the name count drops the reply, for example when one
            // contract's run holds an extra 0.
            if (notAllEqual(length, indexes.size())) {
                return;
            }
            buildCurves(stockNames, stockCodes, ranges, latests, indexes, vals, dataSeries);
        }
    }

    /**
     * Stops at the first null it finds, and a null varargs array itself counts as null.
     */
    private boolean hasNull(Object... objects) {
        if (objects == null) {
            return true;
        }
        for (Object o : objects) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares every value with the first one. A single argument therefore never counts as
     * unequal, and for example (3, 3, 2) gives true.
     */
    private boolean notAllEqual(int... objects) {
        if (objects == null) {
            return true;
        }
        int var = objects[0];
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != var) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds one series per name from the i-th block of index and val. The lists must hold at
     * least as many blocks as there are names, which parseCurveData checks before calling.
     */
    private void buildCurves(String[] stockNames, String[] stockCodes, String[] ranges, String[] latests,
                             List<double[]> index, List<double[]> val, Map<String, DataSeries> dataSeries) {
        if (stockNames == null || stockCodes == null || ranges == null || latests == null || index == null || dataSeries == null) {
            return;
        }
        for (int i=0; i<stockNames.length; i++) {
            DataSeries series = new DataSeries();
            series.setTitle(stockNames[i]);
            List<Double> t = new ArrayList<>();
            float preF = 0;

            // A base value that NumberUtils.isDecimal rejects leaves the base at 0 and hides the
            // series. The view then draws only a dashed middle line for it.
            if (NumberUtils.isDecimal(ranges[i])) {
                preF = (float) Double.parseDouble(ranges[i]);
            } else {
                series.setVisible(false);
            }
            double[] range = index.get(i);
            for (double v : range) {
                t.add(v);
            }
            List<Integer> ti = new ArrayList<>();
            double[] ft = val.get(i);
            for (double v : ft) {
                ti.add((int) v);
            }
            series.setIndices(ti);
            series.setLabel(stockCodes[i]);
            series.setIndices(ti);
            series.setBaseValue(preF);
            series.setValues(t);
            // The latest index, or Integer.MAX_VALUE when the text is not plain digits.
            series.setIndex(parseIntOrMax(latests[i]));
            // The view renders its bitmap in its constructor, so this line draws the curve once
            // per contract, 180dp wide and dp_39 high.
            series.setParent(new TimeShareCurveView(
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_180dp),
                    HexinApplication.getDimensionPixelOffset(com.evtanix.hxutils.R.dimen.dp_39),
                    series));
            // Keyed by name, so when two contracts share a name only the later one is kept.
            dataSeries.put(stockNames[i], series);
        }
    }

    /**
     * Same steps as buildCurves for a single contract using the whole arrays, but the view is
     * dimen_40dp high instead of dp_39.
     */
    private void buildSingleCurve(String[] stockNames, String[] stockCodes, String[] ranges, String[] latests,
                                  double[] index, double[] val, Map<String, DataSeries> dataSeries) {
        if (stockNames == null || stockCodes == null || ranges == null || latests == null || index == null || dataSeries == null) {
            return;
        }
        DataSeries series = new DataSeries();
        series.setTitle(stockNames[0]);
        series.setLabel(stockCodes[0]);
        double preF = 0;

        if (NumberUtils.isDecimal(ranges[0])) {
            preF = Double.parseDouble(ranges[0]);
        } else {
            series.setVisible(false);
        }
        series.setBaseValue((float) preF);
        series.setIndex(parseIntOrMax(latests[0]));
        List<Integer> t = new ArrayList<>();
        for (double v : val) {
            t.add((int) v);
        }
        series.setIndices(t);
        List<Double> ti = new ArrayList<>();
        for (double v : index) {
            ti.add(v);
        }
        series.setValues(ti);
        series.setParent(new TimeShareCurveView(
                HexinApplication.getDimensionPixelOffset(R.dimen.dimen_180dp),
                HexinApplication.getDimensionPixelOffset(R.dimen.dimen_40dp),
                series));
        dataSeries.put(stockNames[0], series);
    }

    /**
     * Splits on a literal '|'. String.split drops trailing empty parts, so "A|B|" yields two
     * entries. Any other type, including null, gives null.
     */
    private String[] splitPipe(Object data) {
        // the reply decoder makes a lone number (one contract's base price or index) a Number
        if (data instanceof String || data instanceof Number) {
            return String.valueOf(data).split("\\|");
        }
        return null;
    }

    private void notifyListener(Map<String, DataSeries> dataSeries) {
        listener.receiveData(dataSeries);
    }


    /**
     * Releases this loader's ClientInstanceRegistry instance id. This runs before each new request and on
     * stop.
     */
    public void register() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    /**
     * Copies the stretch between each pair of neighbouring positions. The positions must be
     * ascending and within the array, and n positions give n−1 pieces.
     */
    private List<double[]> splitByZero(double[] array, List<Integer> zeroPosition) {
        List<double[]> results = new ArrayList<>();
        int s;
        for (int i = 0; i < zeroPosition.size() - 1; i++) {
            s = zeroPosition.get(i);
            int e = zeroPosition.get(i+1);
            double[] e1 = new double[e - s];
            if (e > s) {
                System.arraycopy(array, s, e1, 0, e1.length);
            }
            results.add(e1);
        }
        return results;
    }


    /**
     * For example "241" gives 241, while "--" gives Integer.MAX_VALUE.
     */
    public int parseIntOrMax(String value) {
        if (NumberUtils.isDigits(value)) {
            return Integer.parseInt(value);
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 股票代码更新
     */
    public void updateStockCode(String code) {
        // The key is set before request() reads it, and the previous instance id is released
        // before the new request goes out.
        this.stockCode = code;
        register();
        request();
    }
}
