/*
 * Turns a holdings table answer into one position per row, reading each needed column once and
 * giving every item the logged-in account. Missing or short columns give empty strings instead of
 * failing, so the list length follows the table's row count.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the holdings table (columns 2102 code, 2103 name, 2108 market, 2109 direction,
 * 2117 total, 2121 available) into positions.
 */
public class TableDataParser {
    /** Null when the answer is not a table. */
    public static List<ChiCangItem> parseChiCangList(ResponseData data) {
        if (!(data instanceof StuffTableStruct)) {
            return null;
        }
        StuffTableStruct table = (StuffTableStruct) data;
        int rows = table.getRowCount();
        String[] code = table.getData(2102);
        String[] name = table.getData(2103);
        String[] market = table.getData(2108);
        String[] duoKong = table.getData(2109);
        String[] total = table.getData(2117);
        String[] available = table.getData(2121);
        String account = MiddlewareProxy.getCommonLoginWeiTuoAccount();
        List<ChiCangItem> items = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            ChiCangItem item = new ChiCangItem();
            item.code = cell(code, i);
            item.name = cell(name, i);
            item.marketId = cell(market, i);
            item.duoKong = cell(duoKong, i);
            item.amount = cell(total, i);
            item.availableCount = cell(available, i);
            // A null account is stored as an empty string, so no item's account is null.
            item.account = account == null ? "" : account;
            items.add(item);
        }
        return items;
    }

    static String cell(String[] column, int row) {
        // With a two-value column, row 2 gives ""; a value " abc " gives "abc".
        return column != null && row < column.length && column[row] != null ? column[row].trim() : "";
    }
}
