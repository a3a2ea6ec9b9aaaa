/*
 * Reads and trims quote lists in which each entry is a string map and field key "56"
 * (fieldCodes[5]) holds a number compared against a time bound. The two removal methods delete the
 * same index from quoteList and multipliers, so the two lists must stay parallel. updateCurveIndex
 * applies the same kind of bound to a table's last row.
 */
package unnamed;

import com.evtanix.util.HexinUtils;

import java.util.List;
import java.util.Map;

public class QuoteListUtils {

    public static final int[] fieldCodes = {1, 10, 49, 2515, 71, 56};

    /**
     * Picks the first entry when latest is true and the last one otherwise, then returns its key
     * "56" value as a Long. A list rejected by HexinUtils.isListValid, a null entry or a non-digit
     * value yields 0. latest is unboxed, so it must not be null.
     */
    public static Long getLatestValue(List<Map<String, String>> quoteList, Boolean latest){
        if (HexinUtils.isListValid(quoteList)) {
            Map<String, String> unitData = quoteList.get(latest ? 0 : quoteList.size() - 1);
            if (unitData != null) {
                String value = unitData.get(String.valueOf(fieldCodes[5]));
                if (TextNumberUtils.isDigits(value)) {
                    return NumberUtils.parseLongOrDefault(value, 0L);
                }
            }
        }
        return 0L;
    }

    /**
     * 删除列表顶部时间不早于systemTime的所有数据
     */
    public static void removeOldestEntries(List<Map<String, String>> quoteList, List<Map<String, Integer>> multipliers, long systemTime) {
        if(!HexinUtils.isListValid(quoteList, multipliers)){
            return;
        }

        // Stops at the first entry whose time is below systemTime, or at a null entry. For
        // example, times 930, 925 and 920 with systemTime 925 drop the first two entries.
        while (quoteList.size() > 0 && quoteList.get(0) != null && multipliers.get(0) != null) {
            long _time = getEntryTime(quoteList.get(0));
            if (_time >= systemTime) {
                quoteList.remove(0);
                multipliers.remove(0);
            } else {
                break;
            }
        }
    }

    public static void removeNewestEntry(List<Map<String, String>> quoteList, List<Map<String, Integer>> multipliers, long systemTime){
        if(!HexinUtils.isListValid(quoteList, multipliers)){
            return;
        }
        // At most one entry, the last, is removed per call.
        int index = quoteList.size() - 1;
        if (index >= 0 && quoteList.get(index) != null && multipliers.get(index) != null){
            long _time = getEntryTime(quoteList.get(index));
            if (_time >= systemTime) {
                quoteList.remove(index);
                multipliers.remove(index);
            }
        }
    }

    /**
     * A missing key gives 0, which stays below any positive systemTime, so that entry is kept.
     */
    private static long getEntryTime(Map<String, String> entry){
        String timeStr;
        long _time = 0;
        if ((timeStr = entry.get(String.valueOf(fieldCodes[5]))) != null) {
            _time = NumberUtils.parseLongOrDefault(timeStr, 0);
        }
        return _time;
    }

    public static void updateCurveIndex(TableData data, long time){
        if (data == null || data.cells == null){
            return;
        }
        if (data.cells.length >= 1) {
            int index;
            // Example: with 10 rows, the last row's column 5 at 930 and time 925, rowCount is 9;
            // if column 5 were 920, rowCount would be 10.
            boolean visible = (index = data.cells.length - 1) >= 0 && data.cells[index] != null && NumberUtils.parseLongOrDefault(data.cells[index][5], 0) >= time;
            data.rowCount = data.cells.length - (visible ? 1 : 0);
        }
    }
}
