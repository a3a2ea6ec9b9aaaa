/*
 * Turns a JSON group of markets into an object with an id, a name and a list of markets.
 * Market.parse keeps an entry only when its "active" field is empty or accepted by VersionControl.
 * MarketGroup2.parse collects the entries that pass and returns a group only if at least one
 * remains.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketGroup2 {

    public static final String[] EXCHANGES = {
            "nymex",
            "comex",
            "cbot"
    };

    private String groupId;

    private String group;

    /**
     * Starts as an empty list; parse replaces it with its own list.
     */
    private List<Market> markets = new ArrayList<Market>();

    public String getGroupId() {
        return groupId;
    }

    public String getGroup() {
        return group;
    }

    public List<Market> getMarkets() {
        return markets;
    }

    /**
     * Returns null when "markets" is missing, empty, or every entry is filtered out, so callers
     * must handle null. Missing groupId or group fields become "" through optString.
     */
    public static MarketGroup2 parse(JSONObject jsonObject) {
        List<Market> list = new ArrayList<Market>();

        JSONArray array = jsonObject.optJSONArray("markets");
        // A missing or non-array "markets" value gives length 0 and skips the loop.
        int length = array == null ? 0 : array.length();
        for (int i = 0; i < length; i++) {
            Market market = Market.parse(array.optJSONObject(i));
            if (market != null) {
                list.add(market);
            }
        }
        if (list.isEmpty()) {
            return null;
        }

        MarketGroup2 marketGroup2 = new MarketGroup2();
        marketGroup2.groupId = jsonObject.optString("groupId");
        marketGroup2.group = jsonObject.optString("group");
        marketGroup2.markets = list;
        return marketGroup2;
    }

    public static class Market {

        private String name;

        private String requestId;

        private String maidian;

        private int frameId;

        public String getName() {
            return name;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getMaidian() {
            return maidian;
        }

        public int getFrameId() {
            return frameId;
        }

        /**
         * A missing or empty "active" keeps the market. A non-empty value keeps it only if
         * VersionControl.isInternalVersionListed returns true for it; otherwise null is returned
         * and the caller drops it. A missing frameId becomes 0, and missing strings become "".
         */
        public static Market parse(JSONObject jsonObject) {
            String active = jsonObject.optString("active");
            if (!TextUtils.isEmpty(active) && !VersionControl.isInternalVersionListed(active)) {
                return null;
            }
            Market market = new Market();
            market.name = jsonObject.optString("name");
            market.requestId = jsonObject.optString("requestId");
            market.maidian = jsonObject.optString("maidian");
            market.frameId = jsonObject.optInt("frameId");
            return market;
        }
    }
}
