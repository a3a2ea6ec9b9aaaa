/*
 * Key and name pair for one market entry; parse returns null unless the JSON object has both as
 * non-empty strings, and optString gives an empty string for a missing field.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class MarketItem
{
    public String key;

    public String name;

    public MarketItem(String key, String name)
    {
        this.key = key;
        this.name = name;
    }

    public static MarketItem parse(JSONObject json)
    {
        if (json == null)
            return null;
        String key = json.optString("key");
        String name = json.optString("name");

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name))
            return null;
        return new MarketItem(key, name);
    }
}
