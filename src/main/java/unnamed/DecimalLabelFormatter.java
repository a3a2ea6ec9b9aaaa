/*
 * Formats axis values with a fixed number of decimal places and shows "--" for invalid values.
 */
package unnamed;

import java.text.DecimalFormat;

/**
 * 实现带指定精度的y轴格式化器
 */
public class DecimalLabelFormatter extends LabelFormatter {

    /** 小数位 */
    private int decimalPlaces;
    protected DecimalFormat format;

    public DecimalLabelFormatter(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
        // Builds the fraction part in a pooled buffer: 2 places give ".00" and the pattern
        // "#0.00", while 0 places give "#0". The buffer goes back to the pool once the pattern is
        // built.
        StringBuffer pattern = StringBufferPool.obtain();
        for (int i = 0; i < this.decimalPlaces; i++) {
            if (i == 0) {
                pattern.append(".");
            }
            pattern.append("0");
        }
        format = new DecimalFormat(buildPattern(pattern));
        StringBufferPool.recycle(pattern);
    }

    /**
     * Subclasses may override this to change what precedes the fraction part.
     */
    protected String buildPattern(StringBuffer pattern) {
        return "#0" + pattern.toString();
    }

    @Override
    public String format(float value) {
        double doubleValue = value;
        if (CurveDataUtil.isInvalid(doubleValue)) {
            return "--";
        }
        return format.format(doubleValue);
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }
}
