package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The stop-profit/stop-loss setting page's helpers: where a price text's decimal point stands, and
 * the account's holdings as the page last received them (page 12006, request 22309).
 */
public class TradeUtil {
    private static final List<HoldingItem> holdings = new ArrayList<>();

    /** The index of the decimal point in the text, or -1 when it has none. */
    public static int indexOfPoint(String text) {
        return text == null ? -1 : text.indexOf('.');
    }

    public static synchronized void saveHoldings(List<HoldingItem> list) {
        holdings.clear();
        if (list != null) {
            holdings.addAll(list);
        }
    }
}
