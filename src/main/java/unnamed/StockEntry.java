package unnamed;

/**
 * A stock as the quote pages keep it in their browsing list: code, name, market and the position
 * it was opened from. The fields are public and mutable; a missing market is filled in later.
 */
public class StockEntry {
    public String code;
    public String name;
    public String market;
    public int position;

    public StockEntry(String code, String name, String market, int position) {
        this.code = code;
        this.name = name;
        this.market = market;
        this.position = position;
    }
}
