/*
 * Turns a key code into chart request parameters. loadStockInfo maps the code through
 * KeyCodeMapping's primary table and picks a stock entry for the resulting id. It then wraps that
 * entry in an ActionParam, copies the matching stockDefTable row into it and stores it as the
 * event's data. getActionType returns 7531, so executeAction runs loadStockInfo before handing the
 * event to the UI manager. Nothing is loaded unless the flag given to the constructor is 1.
 */
package unnamed;

import com.evtanix.app.event.struct.EQTechStockInfo;
import com.evtanix.util.HexinUtils;

public class MarketDataAction extends StockAction {

    private int marketCode;
    private byte marketFlag = -1;

    /**
     * Each row is {id, pageId, period, indexId, offset, dataType, requestId}, keyed by the id that
     * KeyCodeMapping returns.
     */
    public static int[][] stockDefTable = {
            {7130, 2812, ActionParam.DEFAULT_PERIOD, 0, 0, ActionParam.DEFAULT_DATA_TYPE, ActionParam.DEFAULT_REQUEST_ID},
            {7030, 2812, ActionParam.DEFAULT_PERIOD, 0, 0, ActionParam.DEFAULT_DATA_TYPE, ActionParam.DEFAULT_REQUEST_ID},
            {7131, 2811, ActionParam.DEFAULT_PERIOD, 0, 0, ActionParam.DEFAULT_DATA_TYPE, ActionParam.DEFAULT_REQUEST_ID},
            {7031, 2811, ActionParam.DEFAULT_PERIOD, 0, 0, ActionParam.DEFAULT_DATA_TYPE, ActionParam.DEFAULT_REQUEST_ID},
            {7134, 2811, ActionParam.DEFAULT_PERIOD, 0, 0, ActionParam.DEFAULT_DATA_TYPE, ActionParam.DEFAULT_REQUEST_ID},
            {100, 2811, ActionParam.DEFAULT_PERIOD, 1559, 0, ActionParam.DEFAULT_DATA_TYPE, 4413},
            {101, 2811, ActionParam.DEFAULT_PERIOD, 1559, 0, ActionParam.DEFAULT_DATA_TYPE, 4413}
    };


    public MarketDataAction(int actionType, int timeId, byte flag, int keyCode) {
        super(actionType, timeId);
        this.marketFlag = flag;
        this.marketCode = keyCode;
    }

    @Override
    public int getActionType() {
        return 7531;
    }

    /**
     * Copies the first row whose id matches. An id with no row, such as 7132, leaves the parameter
     * as its constructor set it.
     */
    private void fillTechParams(ActionParam param, int keyCode) {
        int index = -1;
        int len = stockDefTable.length;
        for (int i = 0; i < len; i++) {
            if (stockDefTable[i][0] == keyCode) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            param.pageId = stockDefTable[index][1];
            param.period = stockDefTable[index][2];
            param.indexId = stockDefTable[index][3];
            param.offset = stockDefTable[index][4];
            param.dataType = stockDefTable[index][5];
            param.requestId = stockDefTable[index][6];
        }
    }

    public void loadStockInfo() {
        if (marketFlag == 1) {
            int keyCode = marketCode;
            // Trace: key code 65026 gives 7130, whose row sets pageId 2812 and indexId 0. Key code
            // 6616 gives 100, whose row sets pageId 2811, indexId 1559 and requestId 4413.
            int instore = KeyCodeMapping.lookupPrimaryAction(keyCode);
            if (instore != 0) {
                StockEntry stockInfo = ChargeFunctionManager.getLookedStockInfo2(instore);
                if (stockInfo == null) {
                    // When there is no stored entry for the id, a fixed sample entry is used
                    // instead.
                    stockInfo = new StockEntry("300033", "示例股份", "17", 1);
                }
                if (stockInfo != null) {
                    EQTechStockInfo techinfo = HexinUtils.createTechStockInfo(stockInfo, instore);
                    ActionParam actionParam = null;
                    actionParam = new ActionParam(21, techinfo);

                    fillTechParams(actionParam, instore);
                    setData(actionParam);
                }
            }
        }
    }

}
