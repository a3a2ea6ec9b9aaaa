package unnamed;

/**
 * One position of the trade account's holdings table (frame 12006, page 22309), as the
 * stop-profit/stop-loss pages offer it for a new order.
 */
public class ChiCangItem {
    String code = "";
    String name = "";
    String marketId = "";
    /** "多" (long) or "空" (short). */
    String duoKong = "";
    String amount = "";
    String availableCount = "";
    String account = "";

    public String getCode() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getStockName() {
        return name;
    }

    public String getMarket() {
        return marketId;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getDuoKong() {
        return duoKong;
    }

    /** Red for a long position, green for a short one. */
    public int getDuoKongColor() {
        return duoKong != null && duoKong.contains("\u591a") ? 0xFFE93030 : 0xFF009801;
    }

    public String getAmount() {
        return amount;
    }

    public String getAvailableCount() {
        return availableCount;
    }

    public String getAccount() {
        return account;
    }
}
