/*
 * Adds to the quote record either a single integer value or a min/max range, with type recording
 * which setter ran last.
 */
package com.evtanix.app.event.struct;

public class EQTechStockInfo extends EQHQStockInfo {

    public static int TYPE_SINGLE = 1;
    public static int TYPE_RANGE = 2;
    /**
     * Stays 0 until setValue or setRange is called; switching setters keeps the numbers stored by
     * the other setter earlier.
     */
    private int type;
    private int value = 0;
    private int rangeMin = 0;
    private int rangeMax = 0;

    public EQTechStockInfo(String stockName, String stockCode) {
        super(stockName, stockCode);
    }

    public EQTechStockInfo(String stockName, String stockCode, String stockMarket) {
        super(stockName, stockCode, stockMarket);
    }

    public void setValue(int value) {
        this.type = TYPE_SINGLE;
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public void setRange(int minValue, int maxValue) {
        this.rangeMin = minValue;
        this.rangeMax = maxValue;
        this.type = TYPE_RANGE;
    }
}
