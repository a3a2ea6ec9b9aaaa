/*
 * Finds the stock entry for an id. It first scans the runtime stock list for an entry that the
 * scene's CodeComparator matches to the id. Failing that, it builds a new entry from the code
 * mapped to the id, and it returns null when neither exists.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Iterator;

public class ChargeFunctionManager {
    public static StockEntry getLookedStockInfo2(int id) {
        // The scene's CodeComparator must be set, since both the scan and the fallback call it.
        CodeComparator chargeFunctionManager = ManagerRegistry.getScene().getChargeFunctionManager();
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        StockEntry stockEntry = null;
        if (runtimeDataManager != null) {
            ArrayList<StockEntry> stockList = runtimeDataManager.getStockList();
            if (stockList != null) {
                Iterator it = stockList.iterator();
                while (it.hasNext()) {
                    StockEntry entry = (StockEntry) it.next();
                    try {
                        // An entry whose market is not a number is logged and skipped; the first
                        // match ends the scan.
                        if (chargeFunctionManager.isSameStock(id, Integer.parseInt(entry.market), entry.code)) {
                            stockEntry = entry;
                            break;
                        }
                    } catch (NumberFormatException e) {
                        AppLog.logError("EQChargeFunctionManager", e.getMessage() + " getLookedStockInfo() the market is " + entry.market);
                    }
                }
            }
        }
        if (stockEntry != null) {
            return stockEntry;
        }
        String codeById = chargeFunctionManager.getCodeById(id);
        if (codeById != null) {
            return new StockEntry(codeById, MiddlewareProxy.getStockName(codeById), MiddlewareProxy.getStockMarket(codeById), -1);
        }
        return stockEntry;
    }
}
