package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;

/**
 * A contract offered for trading: name, code and market as a stock info, read by the trade
 * pages as stock name, stock code and market id. Equality is the stock info's.
 */
public class StockItem2 extends EQBasicStockInfo {

    public StockItem2(String stockName, String stockCode, String marketId) {
        super(stockName, stockCode, marketId);
    }

    public String getStockName() {
        return getName();
    }

    public String getStockCode() {
        return getCode();
    }

    public String getMarketId() {
        return getMarket();
    }
}
