package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's held positions as the stop-profit/stop-loss list last received them (page 12006,
 * request 22309), kept for the pages that pick a position.
 */
public class StockListUtil {
    private static final List<ChiCangItem> chiCangList = new ArrayList<>();

    public static synchronized void saveChiCangList(List<ChiCangItem> list) {
        chiCangList.clear();
        if (list != null) {
            chiCangList.addAll(list);
        }
    }
}
