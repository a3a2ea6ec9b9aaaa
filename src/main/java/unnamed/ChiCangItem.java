package unnamed;

import android.text.TextUtils;

/**
 * One row of the position table as the stop-profit/stop-loss pages read it: contract, market,
 * direction (text holding 多 or 空), total and available lots, and the account it belongs to.
 */
public class ChiCangItem {

    private final String name;
    private final String code;
    private final String market;
    private final String duoKong;
    private final String amount;
    private final String availableCount;
    private final String account;

    public ChiCangItem(String name, String code, String market, String duoKong, String amount,
                       String availableCount, String account) {
        this.name = name;
        this.code = code;
        this.market = market;
        this.duoKong = duoKong;
        this.amount = amount;
        this.availableCount = availableCount;
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public String getStockName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public String getMarket() {
        return market;
    }

    public String getMarketId() {
        return market;
    }

    public String getDuoKong() {
        return duoKong;
    }

    /**
     * Long rows in the buy red, short rows in the sell green, as the position table colours them.
     */
    public int getDuoKongColor() {
        if (!TextUtils.isEmpty(duoKong) && duoKong.contains("多")) {
            return 0xffA80000;
        }
        if (!TextUtils.isEmpty(duoKong) && duoKong.contains("空")) {
            return 0xff00ff00;
        }
        return 0xff333333;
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
