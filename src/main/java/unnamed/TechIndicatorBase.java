/*
 * Base for a technical indicator: it keeps the series to draw in drawData keyed by data id and
 * per-index style points in valueCache, and gives subclasses helpers to fill them. Raw values may
 * arrive bit-packed; decodeRaw unpacks them unless isInvalidValue says the raw number is used as
 * is, and fillConverted and fillScaled apply that across arrays from an offset. The rolling
 * helpers (EMA, sums, extremes, averages, standard deviation, cross and flag counts) walk
 * backwards from index n and treat Integer.MIN_VALUE, held in doubles as -2.147483648E09, as a
 * missing value.
 */
package unnamed;

import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

/**
 * Description: 技术指标基类
 * <p/>
 */
public abstract class TechIndicatorBase {

    protected StuffCurveStruct curveStruct;

    protected StuffCurveStruct secondaryStruct;

    protected ArrayList<String> labelList;

    protected ArrayList<String> nameList;

    protected CurveData.CurvePoint styleInfo;

    protected int techId;

    protected int minIndex;

    protected int maxIndex;

    protected String tag;

    protected String unit;

    protected int decimals;

    protected int tagState;

    protected String label;

    boolean initialized = false;

    boolean calculated = false;

    boolean forceRedraw = false;

    boolean visible = false;

    // 偏移
    int offset = 0;


    /**
     * Read by getStyle; no method in this class writes it.
     */
    protected IntObjectMap valueCache;

    /**
     * Curve series per data id, written by setCurveData and read by getCurveData, getRawData and
     * getDataLength.
     */
    protected IntObjectMap drawData;

    /**
     * 是否分时指标
     */
    protected boolean isFenshi;

    /**
     * 是否K线指标
     */
    protected boolean isKline;

    /**
     * 线的配置信息
     */
    protected LineDataHolder config;

    public static final int[] PERIOD_OPTIONS = {7, 8, 9, 11};

    /**
     * Powers of ten from 10^0 to 10^8, indexed by precision, so any precision passed to the
     * rounding and scaling helpers must lie between 0 and 8.
     */
    public static final int[] POWER_OF_10 = {1, 10, 100, 1000, 10000,
            100000, 1000000, 10000000, 100000000};

    public TechIndicatorBase(int techId) {
        this.techId = techId;
        this.valueCache = new IntObjectMap();
        this.drawData = new IntObjectMap();
        // Both flags are derived from techId once, here; isKline then steers decoding in
        // decodeValue.
        isFenshi = HexinUtils.isFenshiTech(techId);
        isKline = HexinUtils.isKlineTech(techId);
    }

    public TechIndicatorBase(int techId, LineDataHolder config) {
        this.techId = techId;
        this.valueCache = new IntObjectMap();
        this.drawData = new IntObjectMap();
        isFenshi = HexinUtils.isFenshiTech(techId);
        isKline = HexinUtils.isKlineTech(techId);
        this.config = config;
    }

    public int getDecimals() {
        return decimals;
    }

    /**
     * 取出对应的绘图数据
     */
    public CurveData.CurveSeries getCurveData(int i) {
        // A missing or empty map gives null; a stored value must be a CurveSeries, since it is
        // cast without a check.
        if (null == drawData || drawData.isEmpty()) {
            return null;
        }
        final Object data = drawData.get(i);
        if (null != data) {
            return (CurveData.CurveSeries) data;
        }
        return null;
    }


    /**
     * 获得缓存数据的长度
     *
     * @return 数据长度
     */
    public int getDataLength() {

        if (null == drawData || drawData.isEmpty()) {
            return 0;
        }

        // Length is taken from the series under data id 1 only; if that id is absent or holds no
        // values, the result is 0 even when other series exist.
        final Object data = drawData.get(1);
        if (data instanceof CurveData.CurveSeries) {
            double[] dataArray = ((CurveData.CurveSeries) data).getValues();
            if (null != dataArray) {
                return dataArray.length;
            }
        }
        return 0;
    }


    /**
     * 获得转换后的数据
     *
     * @param i 数据索引
     * @return 转换后的数据
     */
    public Object getRawData(int i) {
        if (null == drawData || drawData.isEmpty()) {
            return null;
        }

        Object data = drawData.get(i);
        if (null != data) {
            return ((CurveData.CurveSeries) data).getData();
        }
        return null;
    }


    /**
     * 获得索引值对应的绘制数据
     *
     * @return 绘制的点
     */
    public CurveData.CurvePoint getStyle(int i) {
        if (null == valueCache || valueCache.isEmpty()) {
            return null;
        }

        // Stays null until a CurvePoint has been put at index i in valueCache.
        Object style = valueCache.get(i);
        if (null != style) {
            return (CurveData.CurvePoint) style;
        }
        return null;
    }

    public void setTagState(int tag_state) {
        this.tagState = tag_state;
    }

    public int getTagState() {
        return tagState;
    }

    /**
     * 判断标记状态是否为0
     *
     * @return 标记状态为0时返回true
     */
    public boolean isTagClear(){
        // Zero is the only clear state; any other tagState, negative included, counts as tagged.
        return tagState==0;
    };

    public StuffCurveStruct getCurveStruct() {
        return curveStruct;
    }

    public void setCurveStruct(StuffCurveStruct curveStruct) {
        this.curveStruct = curveStruct;
    }


    public StuffCurveStruct getSecondaryStruct() {
        return secondaryStruct;
    }

    public void setSecondaryStruct(StuffCurveStruct secondaryStruct) {
        this.secondaryStruct = secondaryStruct;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }


    public CurveData.CurvePoint getStyleInfo() {
        return styleInfo;
    }

    public  void setForceRedraw(boolean forceRedraw) {
        this.forceRedraw = forceRedraw;
    }


    public LineDataHolder getConfig() {
        return config;
    }



    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置该指标是否可见
     */
    public void setVisible(boolean visible){
        this.visible = visible;
    }


    /**
     * 转换价格数值
     *
     * @param rawData   原始数据
     * @param dstData   保存的数据
     * @param precision 精度
     * @param offset    起始位置
     */
    protected void fillConverted(double[] rawData, double[] dstData, int precision, int offset) {
        if (rawData != null && dstData != null) {
            int length = rawData.length;
            // Starts at offset and leaves dstData entries below it untouched; dstData must be at
            // least as long as rawData.
            for (int i = offset; i < length; i++) {
                dstData[i] = roundToPrecision(rawData[i], precision, isKline, decimals);
            }
        }
    }


    /**
     * 数值精确
     *
     * @param rawValue      原始资源
     * @param precision     精度
     * @param isKline       是否是K线
     * @param decimalDigits 小数部分
     * @return 新的数值
     */
    public static double roundToPrecision(double rawValue, int precision, boolean isKline,
                                          int decimalDigits) {
        // Decodes first, then trims: a result above 10^precision keeps only its last precision
        // integer digits. With precision 4, 123456.7 becomes 123456 as a long, the first two
        // digits are deleted and 3456.0 is returned. A result at or below the limit is returned
        // unchanged, fraction included.
        double result = decodeRaw(rawValue, isKline, decimalDigits);
        final long maxValue = POWER_OF_10[precision];
        if (result > maxValue) {
            StringBuffer sb = StringBufferPool.obtain();
            sb.append((long) result);
            // 只保留末尾 precision 位
            sb.delete(0, sb.length() - precision);
            result = Double.parseDouble(sb.toString());
            // The buffer is emptied before going back to StringBufferPool so the next user starts
            // with no leftover digits.
            sb.setLength(0);
            StringBufferPool.recycle(sb);
        }
        return result;
    }


    /**
     * 解码数据，超过10^precision的数值再加上 1990 * 10^precision
     *
     * @param rawData   原始数值
     * @param dstData   转换数值
     * @param precision 精度
     * @param offset    偏移
     */
    protected void fillScaled(double[] rawData, double[] dstData, int precision, int offset) {
        if (rawData != null && dstData != null) {
            // With precision 4 the limit is 10000 and the added amount 19900000, so a decoded
            // 12000 is stored as 19912000 while 9000 stays 9000.
            final long maxValue = POWER_OF_10[precision];
            final long mask = 1990L * maxValue;
            final int length = rawData.length;
            for (int i = offset; i < length; i++) {

                double v = decodeValue(rawData[i]);

                if (v > maxValue) {
                    v += mask;
                }
                dstData[i] = v;
            }
        }
    }


    protected double decodeValue(double rawValue) {
        return decodeRaw(rawValue, isKline, decimals);
    }

    /**
     * Truncates to long first, so any fraction in rawValue is dropped before the bit fields are
     * read; when isInvalidValue is true the original double is returned unchanged.
     */
    protected static double decodeRaw(double rawValue, boolean isKline, int decimalDigits) {
        long lv = (long) rawValue;

        if (isInvalidValue(lv, isKline, decimalDigits)) {
            return rawValue;
        }

        double v = 0;
        // Bit fields are scaled by powers of ten: bits 0-5 are units, bits 6-10 times 100, bits
        // 11-15 times 10^4, bits 16-19 times 10^6, and bits 20-27 less 90 times 10^8. For example
        // 0x5A00043 has 3 in bits 0-5, 1 in bits 6-10 and 90 in bits 20-27, giving 3 + 100 + 0 =
        // 103.
        v += (lv & 0x3F);
        v += ((lv & 0x7C0) >> 6) * POWER_OF_10[2];
        v += ((lv & 0xF800) >> 11) * POWER_OF_10[4];
        v += ((lv & 0xF0000) >> 16) * POWER_OF_10[6];
        v += (((lv & 0xFF00000) >> 20) - 90) * POWER_OF_10[8];

        return v;
    }

    /**
     * 判断数值是否不需要解码
     *
     * @param longValue     原始数值
     * @param isKline       是否是K线
     * @param decimalDigits 小数点数目
     * @return true 表示直接使用原始数值
     */
    protected static boolean isInvalidValue(long longValue, boolean isKline, int decimalDigits) {
        // For K-line data, decimals of 5 or more are never decoded except 10 and 11; e.g. decimals
        // 6 returns true at once, while decimals 10 falls through to the bit test.
        if (isKline && (
                (decimalDigits >= 5) && decimalDigits != 11 && decimalDigits != 10)) {
            return true;
        }

        long mask = 0x60000000;
        long invMask = (longValue & mask);
        long invalidMax = 1400000000L;
        // Otherwise a value is used raw only when bit 29 or 30 is set and it exceeds
        // 1,400,000,000; a value with both bits clear, or at or below that limit, is decoded.
        return invMask != 0 && longValue > invalidMax;
    }




    /**
     * 设置偏移
     *
     * @param offset 偏移
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }


    /**
     * 获取偏移值
     *
     * @return 偏移
     */
    public int getOffset() {
        return offset;
    }


    /**
     * 平滑异同移动平均线(Exponential Moving Average)
     *
     * @param data   数据源
     * @param period 周期参数
     */
    protected double[] calcEma(double[] data, int period) {
        // Returns null for empty input, a non-positive period, or a period longer than the data.
        if (null == data || data.length <= 0 || period <= 0 || period > data.length) {
            return null;
        }

        double[] result = new double[data.length];
        final int n = data.length;
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                // The first entry is copied as is, even when it is the missing marker.
                result[i] = data[i];
            } else if (data[i] == -2.147483648E09) {
                result[i] = -2.147483648E09;
            } else {
                //前一bar位置非空
                if (result[i - 1] != -2.147483648E09) {
                    // Weight 2/(period+1) on the new value: with period 3, a previous 10 and a new
                    // 14 give (28 + 20) / 4 = 12.
                    result[i] = (2 * data[i] + (period - 1) * result[i - 1]) / (period + 1);
                } else { //前一bar位置为空
                    // After a gap the average restarts from the current value instead of carrying
                    // the marker forward.
                    result[i] = data[i];
                }
            }
        }
        return result;
    }


    /**
     * 金叉判断
     *
     * @param fastData 快线数据
     * @param slowData 慢线数据
     * @param n        第n个数据
     * @return double 1 金叉点 0 无信号 -2147483648 无效数
     */
    protected double crossSignal(double[] fastData, double[] slowData, int n) {
        if (fastData == null || slowData == null || fastData.length <= 0 || slowData.length <= 0
                || n < 0 || n >= fastData.length || n >= slowData.length) {
            // Bad arrays or an out-of-range n give 0 (no signal), not the missing marker.
            return 0D;
        }

        //当前K线无效的情况下返回无效数
        if (fastData[n] == -2.147483648E09 || slowData[n] == -2.147483648E09) {
            return -2.147483648E09;
        }

        double ret = 0D;
        boolean isCross = false;

        //快均线等于慢均线的情况下，如果上一个K线为下交叉状态，则当前K线为金叉点
        if (fastData[n] == slowData[n]) {
            // Equal lines at n count as a cross only if the fast line was below at n-1.
            if (n > 0) {
                if (fastData[n - 1] < slowData[n - 1]) { //上一个K线处于下交叉状态
                    isCross = true;
                }
            } else if (n == 0)
            {
                int len = 1;
                // At the first bar there is no earlier bar, so the next one is checked instead: a
                // cross when fast is above at index 1; a single-entry array or a fast value of
                // exactly 0 gives 0.
                if (len >= fastData.length || len >= slowData.length
                        || fastData[n] == 0)
                {
                    return 0D;
                }
                else if (fastData[n + 1] > slowData[n + 1]) {
                    isCross = true;
                }
            }

        } else if (fastData[n] > slowData[n]) {
            //快均线大于慢均线的情况下，如果上一个K线为下交叉状态，则当前K线为金叉点
            if (n - 1 >= 0 && n - 1 >= 0 && fastData[n - 1] < slowData[n - 1]) { //上一个K线处于下交叉状态
                // Fast strictly above now and strictly below at n-1 is a cross; lines that touched
                // at n-1 do not count.
                isCross = true;
            }
        }

        if (isCross) {
            ret = 1D; //金叉点返回1
        }
        return ret;
    }


    /**
     * 取第n个数据往前第k个的值
     *
     * @param dataArr 数据源
     * @param n       第n个数据
     * @param k       往前第几个数据
     * @return 第n-k个数据的值
     */
    protected double getLaggedValue(double[] dataArr, int n, int k) {
        // n may equal dataArr.length, since n - k is then still a valid index; with n 5 and k 2
        // the value at index 3 is returned, and any index below 0 gives the missing marker.
        if (dataArr != null && dataArr.length >= k && k > 0 && dataArr.length >= n) {
            int index = n - k;
            if ((index < 0) || (n < 0)) {
                return -2.147483648E09;
            }
            return dataArr[n - k];
        } else {
            return -2.147483648E09;
        }
    }


    /**
     * 求和函数
     *
     * @param dataArr 数据源
     * @param n       第n个数据
     * @param k       需要前几个数据的总和
     * @return 总和
     */
    protected double sumLast(double[] dataArr, int n, int k) {
        // Bad arguments give -1 rather than the missing marker; n must still be below
        // dataArr.length, as it is read directly.
        if (dataArr != null && dataArr.length >= k && k > 0 && n >= 0) {
            double val = 0;
            int i = n;

            // Stops at index 0 even if fewer than k values were added, so n 1 with k 3 sums just
            // indices 1 and 0; missing markers are added like any other value.
            while (i >= 0) {
                val += dataArr[i];
                k--;
                if (k == 0) {
                    break;
                }
                i--;
            }
            return val;
        } else {
            return -1;
        }
    }

    /**
     * 找出一段历史数据的最大值
     *
     * @param dataArr 数据源
     * @param n       第n个数据
     * @param k       需要前几个数据的值
     * @return 一段历史数据的最大值
     */
    protected double maxLast(double[] dataArr, int n, int k) {
        // The start value is one above Integer.MIN_VALUE, so an entry equal to the missing marker
        // can never become the maximum; with bad arguments this start value is returned.
        double ret = Integer.MIN_VALUE + 1; //避免和无效数发生冲突

        if (dataArr != null && dataArr.length >= k && k > 0) {
            int i = n;

            while (i >= 0) {
                if (dataArr[i] > ret) {
                    ret = dataArr[i];
                }
                k--;
                if (k == 0) {
                    break;
                }
                i--;
            }
        }
        return ret;
    }

    /**
     * 找出一段历史数据的最小值
     *
     * @param dataArr 数据源
     * @param n       第n个数据
     * @param k       需要前几个数据的值
     * @return 一段历史数据的最小值
     */
    protected double minLast(double[] dataArr, int n, int k) {
        // With bad arguments, or no entry below it, the start value Integer.MAX_VALUE - 1 is
        // returned.
        double ret = Integer.MAX_VALUE - 1; //避免和无效数发生冲突

        if (dataArr != null && dataArr.length >= k && k > 0) {
            int i = n;

            while (i >= 0) {
                if (dataArr[i] < ret) {
                    ret = dataArr[i];
                }
                k--;
                if (k == 0) {
                    break;
                }
                i--;
            }
        }
        return ret;
    }

    /**
     * 找出一段历史数据的平均值
     *
     * @param dataArr 数据源
     * @param n       第n个数据
     * @param k       需要前几个数据的值
     * @return 一段历史数据的平均值
     */
    protected double averageLast(double[] dataArr, int n, int k) {
        // n >= k - 1 makes the whole window of k entries fit above index 0, so the loop always
        // sums exactly k values; n 4 with k 3 averages indices 4, 3 and 2.
        if (dataArr != null && dataArr.length != 0 && n >= 0 && n < dataArr.length && k > 0 && k <= dataArr.length && n >= k - 1) {
            double val = 0;
            int i = n;
            int period = k;
            while (i >= 0) {
                if (dataArr[i] != -2.147483648E09) {
                    val += dataArr[i];
                } else {
                    // One missing value anywhere in the window makes the whole average missing.
                    return -2.147483648E09;
                }
                k--;
                if (k == 0) {
                    break;
                }
                i--;
            }
            return val / period;
        }
        return -2.147483648E09;
    }


    /**
     * 找出一段历史数据的标准差
     *
     * @param dataArr 数据源
     * @param n       第n个数据
     * @param k       需要前几个数据的值
     * @return 一段历史数据的标准差
     */
    protected double stdDevLast(double[] dataArr, int n, int k) {
        if (dataArr != null && dataArr.length != 0 && n >= 0 && n < dataArr.length && k > 0 && k <= dataArr.length && n >= k - 1) {
            double result = 0;
            double temp = 0;
            double avg = 0;
            int i = n;

            // The first pass sums the k entries from n down to n-k+1 and stops with the marker on
            // a missing value; the second adds squared distances from their mean.
            while (i > n - k) {
                if (dataArr[i] != -2.147483648E09) {
                    temp += dataArr[i];
                } else {
                    return -2.147483648E09;
                }
                i--;
            }
            avg = temp / k;
            i = n;
            while (i > n - k) {
                result += (dataArr[i] - avg) * (dataArr[i] - avg);
                i--;
            }
            // Divides by k, not k-1: for 2 and 4 the mean is 3, the squares sum to 2, and the
            // result is sqrt(2/2) = 1.
            return Math.sqrt(result / k);
        }
        return -2.147483648E09;
    }

    /**
     * 返回数据指标技术ID
     *
     * @return 数据指标标志
     */
    public int getTechId() {
        return techId;
    }


    /**
     * 从数据的第n个位置开始，往前k个数据范围内，是否有 m 个值为 1
     *
     * @param flags flag数据
     * @param n     第n个数据
     * @param k     需要前几个数据的值
     * @param m     m个flag标志
     * @return 0：不满足条件
     * <p/>
     * 1：满足条件
     * <p/>
     * -2147483648：无效数字，在下面情况下会返回无效数字：
     * <p/>
     * - k > flags.length
     * <p/>
     * - n >= flags.length
     * <p/>
     * - 数据中存在无效数字
     */
    protected int countFlagsReached(int[] flags, int n, int k, int m) {
        if (flags != null && flags.length != 0 && n >= 0 && n < flags.length && k > 0 && k <= flags.length) {
            int count = 0;
            int i = n;
            // The window runs from n back to n-k+1, cut off at index 0.
            int to = n - k + 1;
            to = to < 0 ? 0 : to;
            for (; i >= to; i--) {
                //如果存在无效数值，则返回无效数值
                if (flags[i] == Integer.MIN_VALUE) {
                    return Integer.MIN_VALUE;
                }

                if (flags[i] == 1) {
                    count += 1;
                }
                // Returns as soon as m ones are seen, so a missing value further back is never
                // reached; with flags 0,1,1, n 2, k 3 and m 2, indices 2 then 1 give two ones and
                // 1 is returned. An m of 0 or less returns 1 after the first valid entry.
                if (count >= m) {
                    return 1;
                }
            }
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }


    /**
     * 从数据的第n个位置开始，往前k个数据范围内，是否有 m 个值符合比较条件。
     *
     * @param dataArr 原始数据
     * @param n       第n个数据
     * @param k       需要前几个数据的值
     * @param flag    比较的值
     * @param eqFlag  1：大于 2：小于 其他：等于
     * @param m       m个flag标志
     * @return 0：不满足条件
     * <p/>
     * 1：满足条件
     * <p/>
     * -2147483648：无效数字，在下面情况下会返回无效数字：
     * <p/>
     * - n >= dataArr.length
     * <p/>
     * - 数据中存在无效数字
     */
    protected int countCompareReached(double[] dataArr, int n, int k, double flag, int eqFlag,
                                      double m) {
        // Unlike countFlagsReached, k may exceed the array length; the window is just cut at index
        // 0.
        if (dataArr != null && dataArr.length != 0 && n >= 0 && n < dataArr.length && k > 0) {
            int count = 0;
            int i = n;
            int to = n - k;
            // Gives the same window as countFlagsReached: for n 5 and k 3, to becomes 3 and
            // indices 5, 4, 3 are checked; when n-k is negative the window starts at 0.
            to = to < 0 ? 0 : to + 1;

            // Any eqFlag other than 1 or 2 compares for exact double equality.
            if (eqFlag == 1) { //BiggerThan
                for (; i >= to; i--) {
                    //如果存在无效数值，则返回无效数值
                    if (dataArr[i] == -2.147483648E09) {
                        return Integer.MIN_VALUE;
                    }

                    if (dataArr[i] > flag) {
                        count += 1;
                    }
                    if (count >= m) {
                        return 1;
                    }
                }

            } else if (eqFlag == 2) { //SmallerThan
                for (; i >= to; i--) {
                    //如果存在无效数值，则返回无效数值
                    if (dataArr[i] == -2.147483648E09) {
                        return Integer.MIN_VALUE;
                    }

                    if (dataArr[i] < flag) {
                        count += 1;
                    }
                    if (count >= m) {
                        return 1;
                    }
                }
            } else { //Equals
                for (; i >= to; i--) {
                    //如果存在无效数值，则返回无效数值
                    if (dataArr[i] == -2.147483648E09) {
                        return Integer.MIN_VALUE;
                    }

                    if (dataArr[i] == flag) {
                        count += 1;
                    }
                    if (count >= m) {
                        return 1;
                    }
                }
            }
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * 从数据的第n个位置开始，往前寻找最近的值为1的数据位置
     *
     * @param dataArr 数据
     * @param n       第n个数据
     * @return 找到则返回与第n个数据的距离，否则返回无效数字 -2147483648
     */
    protected int barsSinceFlag(double[] dataArr, int n) {
        int ret = Integer.MIN_VALUE;

        //当前指定的起始索引位置有效范围为 0 ~ 最后一个索引位置
        if (dataArr != null && dataArr.length > 0 && n >= 0 && n < dataArr.length) {
            // The search starts at n-1, so a flag at n itself is ignored; with a 1 at index 2 and
            // n 5 the result is 3. Only an exact 1.0 matches, and no match gives
            // Integer.MIN_VALUE.
            for (int i = n - 1; i >= 0; i--) {
                //找到满足条件的索引则返回当前距离
                if (dataArr[i] == 1d) {
                    return n - i;
                }
            }
        }
        return ret;
    }

    /**
     * 设置绘图数据
     *
     * @param dataId 数据索引
     * @param data   绘图数据
     */
    protected void setCurveData(int dataId, CurveData.CurveSeries data) {
        drawData.put(dataId, data);
    }


}
