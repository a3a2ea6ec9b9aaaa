/*
 * Turns the quant_instruction service's JSON answer into a ParseResult and hands the sheet code,
 * query URL and text formatting on to ZhiYingZhiSunManager. A single shared instance serves
 * getQueryKey; the other members are static.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the triggered stop-profit/stop-loss orders from the quant_instruction service's answer
 * (same query and JSON as {@link ZhiYingZhiSunManager}).
 */
public class ZyzsDataParser {
    private static final ZyzsDataParser INSTANCE = new ZyzsDataParser();

    public static class ParseResult {
        public static final int SUCCESS = 0;
        public int status = -1;
        public ArrayList<ZyzsEntry> zyzsDanList = new ArrayList<>();
    }

    public static ZyzsDataParser getInstance() {
        return INSTANCE;
    }

    /** Sheet code the query asks for. */
    public String getQueryKey() {
        return ZhiYingZhiSunManager.getInstance().getSheetCode();
    }

    public static String buildQueryUrl(String optype, String fundAccount, String sheetCode, String beginDate,
                                       String endDate, String clientId) {
        return ZhiYingZhiSunManager.buildQueryUrl(optype, fundAccount, sheetCode, beginDate, endDate, clientId);
    }

    /** Null when the answer is not JSON. */
    public static ParseResult parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ParseResult result = new ParseResult();
            // The top-level "code" becomes the status, and -1 when it is absent, so only an answer
            // that carries code 0 matches SUCCESS.
            result.status = json.optInt("code", -1);
            JSONArray orders = json.optJSONArray("orders");
            // A missing "orders" array leaves the list empty, and elements that are not objects
            // are skipped, so the list can be shorter than the array.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.optJSONObject(i);
                if (order != null) {
                    // The cast holds because fill returns the same new ZyzsEntry it filled.
                    result.zyzsDanList.add((ZyzsEntry) new ZyzsEntry().fill(order));
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatText(String text) {
        return ZhiYingZhiSunManager.formatValue(text);
    }

    /** The price condition that fired. */
    public static String getDisplayText(ZyzsEntry entry) {
        // A null entry is formatted as null, so the formatter decides what is shown for it.
        return entry == null ? formatText(null) : formatText(entry.condition);
    }
}
