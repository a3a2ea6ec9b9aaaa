/*
 * Turns the holdings table into HoldingItem rows. Each of the four columns is read once by its id,
 * then every row index from 0 up to the table's row count takes its cell from each column in turn.
 */
package unnamed;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the holdings table (columns 2102 code, 2109 direction, 2121 available, 3015 open
 * average price) for the stop-profit/stop-loss setting page.
 */
public class HoldingParser {
    public static List<HoldingItem> parse(StuffTableStruct table) {
        List<HoldingItem> items = new ArrayList<>();
        // A null table gives an empty list, not null, so callers can iterate at once.
        if (table == null) {
            return items;
        }
        String[] code = table.getData(2102);
        String[] direction = table.getData(2109);
        String[] available = table.getData(2121);
        String[] openPrice = table.getData(3015);
        for (int i = 0; i < table.getRowCount(); i++) {
            HoldingItem item = new HoldingItem();
            item.code = TableDataParser.cell(code, i);
            item.direction = TableDataParser.cell(direction, i);
            item.availableVolume = TableDataParser.cell(available, i);
            item.openPrice = TableDataParser.cell(openPrice, i);
            items.add(item);
        }
        return items;
    }
}
