package unnamed;

/**
 * One formatting band: if |value| >= threshold, divide by divisor, show precision decimals and
 * append suffix. E.g. divisor 10000 with precision 2 shows 123456 as 12.3456 at two places.
 */
public class FormatRange {

    /**
     * 精度 单位位数：0,小数位数：1:[.0],2:[.00],3:[.000] -1:无精度
     */
    private int precision;
    /**
     * 阈值边界,绝对值大于边界
     */
    private long threshold;
    /**
     * 后缀
     */
    private String suffix = "";
    /**
     * 属性值的除数
     */
    private long divisor;

    public int getPrecision() {
        return precision;
    }

    /**
     * 获取阈值边界
     *
     * @return the threshold
     */
    public long getThreshold() {
        return threshold;
    }

    /**
     * 后缀
     *
     * @return the suffix
     */
    public String getSuffix() {
        // A null suffix reads as "".
        return suffix == null ? "" : suffix;
    }

    /**
     * 属性值的除数
     *
     * @return the divisor
     */
    public long getDivisor() {
        return divisor;
    }

    /**
     * 构造函数
     *
     *
     * @param precision
     *            精度
     * @param suffix
     *            后缀
     * @param divisor
     *            属性值的除数
     * @param threshold
     *            阈值
     */
    public FormatRange(int precision, String suffix, long divisor, long threshold) {
        this.precision = precision;
        this.suffix = suffix;
        this.threshold = threshold;
        this.divisor = divisor;
        // The fields are assigned before this check, but a divisor of zero or less always throws.
        if (divisor <= 0) {
            throw new IllegalArgumentException("format 必须大于0");
        }

    }

    /**
     * 无后缀的数值格式化范围
     */
    public static class PlainFormatRange extends FormatRange {

        /**
         * Instantiates a new plain format range.
         *
         * @param precision
         *            the precision
         */
        public PlainFormatRange(int precision) {
            // An Integer.MIN_VALUE threshold matches every value and divisor 1 leaves it unscaled,
            // so this works as a catch-all last range.
            super(precision, "", 1, Integer.MIN_VALUE);
        }
    }

}
