/*
 * Formats values with a unit suffix chosen from FormatRange entries, dividing by the chosen
 * divisor and applying its precision. A leading plus sign can be added to positive values.
 */
package unnamed;

public class UnitValueFormatter extends LabelFormatter {

    FormatRange[] ranges;

    public UnitValueFormatter(FormatRange... formatRanges) {
        this.ranges = formatRanges;
    }

    @Override
    public String format(float number) {
        return formatWithSign(number, false);
    }

    public String formatWithSign(float number, boolean isShowSign) {
        double doubleValue = number;
        if (CurveDataUtil.isInvalid(doubleValue)) {
            return "--";
        }

        StringBuffer buffer = StringBufferPool.obtain();

        // Reparsing the float's decimal string gives its shortest form, so 0.1f becomes 0.1
        // instead of 0.10000000149.
        double expectNumber = Double.parseDouble(String.valueOf(number));

        if (ranges == null || ranges.length == 0) {
            CurveData.compute(doubleValue, doubleValue);
            CurveData.appendValue(expectNumber, buffer);
        } else {
            FormatRange range = null;
            double noSignNumber = Math.abs(expectNumber);
            // The first range whose threshold the absolute value reaches wins, so ranges must run
            // from the largest threshold down. A PlainFormatRange has threshold Integer.MIN_VALUE,
            // matches anything and serves as the last entry. If none matches, the result is empty,
            // or "+" when a sign is requested.
            for (int i = 0; i < ranges.length; ++i) {
                if (noSignNumber >= ranges[i].getThreshold()) {
                    range = ranges[i];
                    break;
                }
            }
            if (range != null) {
                int precision = range.getPrecision();
                if (precision < 0) {
                    buffer.setLength(0);
                    buffer.append(noSignNumber);
                } else {
                    // For example, -12345 with divisor 1000, precision 2 and suffix "K" passes
                    // 12.345 to the formatter, then prepends '-' and appends "K".
                    NumberFormatter.format(noSignNumber / range.getDivisor(), precision, true,
                            buffer);
                }
                if (expectNumber < 0) {
                    buffer.insert(0, '-');
                }
                buffer.append(range.getSuffix());
            }
        }

        if (expectNumber > 0 && isShowSign) {
            buffer.insert(0, '+');
        }
        String result = buffer.toString();
        StringBufferPool.recycle(buffer);
        return result;
    }
}
