/*
 * Maps order price-type key codes to their display labels. Each constant pairs a negative key code
 * with a label read from the application's string resources, and these labels are read once, when
 * the enum class is first initialised. LimitJia uses key 0 and a fixed literal label, and it is
 * also the fallback of fromKeyCode.
 */
package com.evtanix.android.weituo.model;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

/**
 * it means that price type of buy and  sold
 */
public enum PriceType {
    DuiShou(-60005,HexinApplication.getHxApplication().getString(R.string.weituo_duishoujia)),
    PaiDui(-60006, HexinApplication.getHxApplication().getString(R.string.weituo_paiduijia)),
    ZuiXin(-60007, HexinApplication.getHxApplication().getString(R.string.weituo_zuixinjia)),
    ShiJia(-60013,HexinApplication.getHxApplication().getString(R.string.weituo_shijia)),
    ChaoJia(-60012, HexinApplication.getHxApplication().getString(R.string.weituo_chaojia)),
    ZhangTingJia(-60016, HexinApplication.getHxApplication().getString(R.string.trade_str_price_trading_limit)),
    DietingJia(-60017, HexinApplication.getHxApplication().getString(R.string.trade_str_price_drop_limit)),
    ChuFaJia(-60008, HexinApplication.getHxApplication().getString(R.string.trade_price_trigger)),
    /**
     * Its label is a literal rather than a resource. Unknown key codes also resolve to this
     * constant.
     */
    LimitJia(0, "限价");

    private String tip ;
    private int keyCode ;

    PriceType(int keyCode, String tip) {
        this.tip = tip;
        this.keyCode = keyCode;
    }

    public String getTip() {
        return tip;
    }
    
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * create priceType From keyCode
     */
    public static PriceType fromKeyCode(int key){
        // Does a linear scan over all constants and returns the first match. For example, -60007
        // returns ZuiXin, and any code not listed, such as 5, returns LimitJia.
        PriceType[] values = PriceType.values();
        for (PriceType value : values) {
            if (value.keyCode == key) {
                return value;
            }
        }
        return LimitJia;
    }
}
