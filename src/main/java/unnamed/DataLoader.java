package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of the self-stock news page (and of its cached copy): the news page of
 * NewsListProcessor, {"result": {"total", "pages", "currentPage", "pageItems": [...]}}, whose
 * items also name the contract they are about ("name", "code"). Gives a StringArrayDataTable with
 * the columns seq, title, ctime, source, url, name and code; missing fields become empty strings.
 */
public class DataLoader extends NewsStruct {

    private static final String[] COLUMNS = {"seq", "title", "ctime", "source", "url", "name", "code"};

    @Override
    public ExtDataTable parse(InputStream inputStream) {
        return parse(inputStream, "UTF-8", null);
    }

    @Override
    public ExtDataTable parse(InputStream inputStream, String encode, String footer) {
        JSONObject root = getJsonObject(inputStream, encode, footer);
        JSONObject result = root == null ? null : root.optJSONObject("result");
        if (result == null) {
            return null;
        }
        JSONArray pageItems = result.optJSONArray("pageItems");
        int count = pageItems == null ? 0 : pageItems.length();
        Hashtable<String, String[]> arrays = new Hashtable<String, String[]>();
        for (String column : COLUMNS) {
            String[] values = new String[count];
            for (int i = 0; i < count; i++) {
                JSONObject item = pageItems.optJSONObject(i);
                values[i] = item == null ? "" : item.optString(column);
            }
            arrays.put(column, values);
        }
        StringArrayDataTable table = new StringArrayDataTable();
        table.putValue("total", String.valueOf(result.optInt("total")));
        table.putValue("pages", String.valueOf(result.optInt("pages")));
        table.putValue("currentPage", String.valueOf(result.optInt("currentPage")));
        table.arrays = arrays;
        table.itemCount = count;
        table.arrayCount = arrays.size();
        return table;
    }
}
