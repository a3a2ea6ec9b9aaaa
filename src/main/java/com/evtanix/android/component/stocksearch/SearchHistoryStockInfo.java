/*
 * Holds one search-history entry: a basic stock record built from code, name, pinyin and a numeric
 * market, plus three optional strings exposed as show code, Gnw and label.
 */
package com.evtanix.android.component.stocksearch;

import com.evtanix.app.event.struct.EQBasicStockInfo;

public class SearchHistoryStockInfo extends EQBasicStockInfo {
    private String extra1;
    private String extra2;
    private String extra3;

    /**
     * The superclass takes name before code, and the market is stored as its decimal text.
     */
    public SearchHistoryStockInfo(String code, String name, String pinYin, int market) {
        super(name, code, String.valueOf(market));
        setPinYin(pinYin);
    }

    public SearchHistoryStockInfo(String code, String name, String pinYin, int market, String extra1, String extra2, String extra3) {
        super(name, code, String.valueOf(market));
        setPinYin(pinYin);
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    /**
     * Reverses that conversion; returns -1 when the stored market text is not a decimal integer.
     */
    public int getMarketId() {
        try {
            return Integer.parseInt(getMarket());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getShowCode() {
        return this.extra1;
    }

    public String getGnw() {
        return this.extra2;
    }

    public String getLabel() {
        return this.extra3;
    }
}
