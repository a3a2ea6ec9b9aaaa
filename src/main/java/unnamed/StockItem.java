/*
 * Plain holder pairing a title and a value with its stock info.
 */
package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;

public class StockItem {
    //标题
    public String title;
    //对应的值
    public String value;
    //对应的股票信息
    public EQBasicStockInfo stock;
}
