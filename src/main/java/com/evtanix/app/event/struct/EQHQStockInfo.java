/*
 * Extends the basic stock record with public string fields for quotes and orders (price, entrusted
 * and filled amounts, order number, order price and available quantity) plus an int market
 * subdivision, all read and written directly by callers. The constructors only forward to the
 * parent.
 */
package com.evtanix.app.event.struct;

import java.io.Serializable;

public class EQHQStockInfo extends EQBasicStockInfo implements Serializable, Cloneable {


    private static final long serialVersionUID = -2376908699213686571L;

    /**
     * Defaults to 0; no constructor sets it.
     */
    public int marketType = 0; // 股票业务的市场细分,例如基金有场内,场外基金

    public String price; // 最新价格
    public String wtAmount; // 委托数量
    public String fzAmount; // 已成/已撤/已报数量
    public String orderNum; // 委托编号
    public String orderPrice; // 委托价
    public String available; // 可买/可卖

    public EQHQStockInfo() {

    }

    public EQHQStockInfo(String stockName, String stockCode) {
        super(stockName, stockCode);
    }

    public EQHQStockInfo(String stockName, String stockCode, String stockMarket) {
        super(stockName, stockCode, stockMarket);
    }

    public EQHQStockInfo(EQBasicStockInfo stockInfo) {
        super(stockInfo);
    }

    /**
     * Object.clone makes a shallow copy, so the clone and the original share the same moreParams
     * map instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAvailable() {
        return this.available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }


    /**
     * Unlike the parent's toString, this includes the order fields, price, marketType and
     * moreParams.
     */
    @Override
    public String toString() {
        return "EQBasicStockInfo{" +
                "mStockName='" + getName() + '\'' +
                ", mStockCode='" + getCode() + '\'' +
                ", mPrice='" + price + '\'' +
                ", mMarket='" + getMarket() + '\'' +
                ", mStockPingY='" + getPinYin() + '\'' +
                ", mMarketType=" + marketType +
                ", mWtAmount='" + wtAmount + '\'' +
                ", mFzAmount='" + fzAmount + '\'' +
                ", mOrderNum='" + orderNum + '\'' +
                ", mOrderPrice='" + orderPrice + '\'' +
                ", mKeYong='" + available + '\'' +
                ", mMoreParams=" + moreParams +
                '}';
    }
}
