/*
 * Holds one named group of market items parsed from JSON, with the group's own key and name and
 * its member list. parse rejects a group without key, name or member array, keeps only the members
 * that parse, and puts a synthetic "全部" item in front when any member remains.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketGroup
{

    private MarketItem marketKey;

    private List<MarketItem> members;

    public MarketGroup(MarketItem marketKey, List<MarketItem> members)
    {
        this.marketKey = marketKey;
        this.members = members;
    }

    public static MarketGroup parse(JSONObject json, String extraPresent)
    {
        if (json == null)
            return null;
        String key = json.optString("key");
        String name = json.optString("name");

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name))
            return null;
        MarketItem marketKey = new MarketItem(key, name);

        // A missing member array rejects the group, while an empty one yields a group with no
        // members and no extra item.
        JSONArray jsonArr = json.optJSONArray("member");
        if (jsonArr == null)
        {
            return null;
        }

        List<MarketItem> marketItemList = new ArrayList<MarketItem>();
        for (int i = 0; i < jsonArr.length(); i++)
        {
            MarketItem item = MarketItem.parse(jsonArr.optJSONObject(i));
            if (item != null)
            {
                marketItemList.add(item);
            }
        }
        if (!marketItemList.isEmpty())
        {
            // The extra key is "all-" plus extraPresent, or plus the group key when extraPresent
            // is null: group key X with two valid members gives three members, the first keyed
            // all-X.
            MarketItem marketItem  = MarketGroup.createAllItem(extraPresent == null ? marketKey.key : extraPresent);
            if(marketItem != null)
            {
                marketItemList.add(0, marketItem);
            }
            else
            {
                AppLog.logError("QiHuoGroupData", "parseData() --> allKeyMap == null");
            }
        }

        return new MarketGroup(marketKey, marketItemList);
    }

    public String getName()
    {
        if (marketKey == null)
            return null;
        return marketKey.name;
    }

    public String getKey()
    {
        if (marketKey == null)
            return null;
        return marketKey.key;
    }

    public List<MarketItem> getMembers()
    {
        return members;
    }

    private static MarketItem createAllItem(String marketKey)
    {
        if(TextUtils.isEmpty(marketKey))
            return null;
        return new MarketItem("all-"+marketKey, "全部");
    }
}
