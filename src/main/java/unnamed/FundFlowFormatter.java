package unnamed;

import java.util.Locale;

/**
 * Formats a market's fund flow for the overview page: Integer.MIN_VALUE (no curve) gives "--",
 * other values two decimals with the unit 万 or 亿 once they reach it.
 */
public class FundFlowFormatter {
    private static final FundFlowFormatter INSTANCE = new FundFlowFormatter();

    public static FundFlowFormatter getInstance() {
        return INSTANCE;
    }

    public String format(float value) {
        if (value == (float) Integer.MIN_VALUE || Float.isNaN(value)) {
            return "--";
        }
        float abs = Math.abs(value);
        if (abs >= 100000000f) {
            return String.format(Locale.US, "%.2f\u4ebf", value / 100000000f);
        } else if (abs >= 10000f) {
            return String.format(Locale.US, "%.2f\u4e07", value / 10000f);
        }
        return String.format(Locale.US, "%.2f", value);
    }
}
