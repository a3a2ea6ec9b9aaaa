package unnamed;

/**
 * Relates stocks to each other for the scene: the stock a function id stands for (a key-code
 * action opened on a stock), whether an entry is that stock, and how two listed stocks order when
 * the recent-stock list takes a new one (RuntimeDataManager).
 */
public class CodeComparator {

    /** the new stock is another listing of the existing one: the older entry goes */
    public static final int ORDER_REPLACE = 1;
    /** unrelated stocks */
    public static final int ORDER_NONE = 2;
    /** the same stock on the same market: nothing is added */
    public static final int ORDER_SAME = 3;

    /** no function id of this program is bound to one stock: the caller then uses its default */
    public String getCodeById(int id) {
        return null;
    }

    public boolean isSameStock(int id, int market, String code) {
        String byId = getCodeById(id);
        return byId != null && code != null && byId.equals(code);
    }

    public int compareStockOrder(String code, int market, String newCode, int newMarket) {
        if (code == null || newCode == null || !code.equals(newCode)) {
            return ORDER_NONE;
        }
        return market == newMarket ? ORDER_SAME : ORDER_REPLACE;
    }
}
