package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of the news column list (NewsColumn): a JSON object whose "item" array holds one object
 * a column with its name, today's update count ("today") and list URL. Gives a StringArrayDataTable
 * with the columns "name", "today" and "url"; missing fields become empty strings.
 */
public class NewsStructImpl extends NewsStruct {

    @Override
    public ExtDataTable parse(InputStream inputStream) {
        return parse(inputStream, "UTF-8", null);
    }

    @Override
    public ExtDataTable parse(InputStream inputStream, String encode, String footer) {
        JSONObject root = getJsonObject(inputStream, encode, footer);
        if (root == null) {
            return null;
        }
        JSONArray items = root.optJSONArray("item");
        int count = items == null ? 0 : items.length();
        String[] names = new String[count];
        String[] todays = new String[count];
        String[] urls = new String[count];
        for (int i = 0; i < count; i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                item = new JSONObject();
            }
            names[i] = item.optString("name");
            todays[i] = item.optString("today");
            urls[i] = item.optString("url");
        }
        Hashtable<String, String[]> arrays = new Hashtable<String, String[]>();
        arrays.put("name", names);
        arrays.put("today", todays);
        arrays.put("url", urls);
        StringArrayDataTable table = new StringArrayDataTable();
        table.arrays = arrays;
        table.itemCount = count;
        table.arrayCount = arrays.size();
        return table;
    }
}
