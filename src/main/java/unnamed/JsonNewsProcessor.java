/*
 * Turns a JSON news list page into a StringArrayDataTable. Both parse overloads end in
 * parseJsonRoot, which picks the object holding the page, either the root's "data" member when
 * present or the root itself, and passes it to parsePageItems. That method copies the paging
 * fields into extData and eight per-item fields into parallel String arrays keyed by field name,
 * so index i of each array belongs to the same item. Null is returned for an unreadable stream,
 * malformed JSON, a non-object "data", or a missing "pageItems" array.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON新闻列表数据
 */
public class JsonNewsProcessor extends NewsStruct {

    @Override
    public ExtDataTable parse(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(inputStream));
            // Reads every line and drops the line breaks, which JSON treats as plain whitespace.
            while (true) {
                String tempStr = bf.readLine();
                if (tempStr == null) {
                    break;
                }
                sb.append(tempStr);
            }

            JSONObject root = new JSONObject(sb.toString());
            return parseJsonRoot(root);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 若包含data对象，则解析data对象中的数据
     */
    private StringArrayDataTable parseJsonRoot(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // A linear scan of the keys decides the branch: for {"data":{...}} the nested object is
        // parsed, for {"pageItems":[...]} the root itself is.
        Iterator<String> iterator = jsonObject.keys();
        boolean containData = false;
        if (iterator != null) {
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.equals(key, "data")) {
                    containData = true;
                    break;
                }
            }
        }

        if (!containData) {
            return parsePageItems(jsonObject);
        }

        try {
            // If "data" exists but is not an object, getJSONObject throws and null is returned
            // instead of falling back to the root.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            return parsePageItems(dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private StringArrayDataTable parsePageItems(JSONObject pageItemsObject) {
        if (pageItemsObject == null) {
            return null;
        }
        Hashtable<String, String> extData = new Hashtable<String, String>();
        StringArrayDataTable ext = new StringArrayDataTable();

        // optString yields an empty string for absent keys, so all three paging entries are always
        // present in extData, possibly empty.
        String pages = pageItemsObject.optString("pages");

        String currentPage = pageItemsObject.optString("currentPage");

        // The key is spelled "nextpage" here, unlike the "nextPage" key NewsListProcessor stores.
        String nextpage = pageItemsObject.optString("nextpage");

        extData.put("pages", pages);
        extData.put("currentPage", currentPage);
        extData.put("nextpage", nextpage);

        pageItemsObject.optJSONArray("pageItems");
        JSONArray data = pageItemsObject.optJSONArray("pageItems");
        // Without a pageItems array no table is built, even though the paging fields were already
        // read.
        if (data == null) {
            return null;
        }

        ArrayList<String> seq = new ArrayList<String>();
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> ctime = new ArrayList<String>();
        ArrayList<String> url = new ArrayList<String>();
        ArrayList<String> source = new ArrayList<String>();
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<String> imgurl = new ArrayList<String>();
        ArrayList<String> isPdf = new ArrayList<String>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = (JSONObject) data.opt(i);
            seq.add(obj.optString("seq"));
            title.add(obj.optString("title"));
            ctime.add(obj.optString("ctime"));
            url.add(obj.optString("url"));
            source.add(obj.optString("source"));
            // Tags keep their raw JSON array text; an entry without a tags array contributes null,
            // which keeps the tags column aligned with the others.
            JSONArray json = obj.optJSONArray("tags");
            tags.add(json != null ? json.toString() : null);
            imgurl.add(obj.optString("imgurl"));
            isPdf.add(obj.optString("isPdf"));
        }


        Hashtable<String, String[]> arrays = new Hashtable<String, String[]>();
        String[] _titles = title.toArray(new String[]{});
        String[] _seqs = seq.toArray(new String[]{});
        String[] _ctime = ctime.toArray(new String[]{});
        String[] _url = url.toArray(new String[]{});
        String[] _sources = source.toArray(new String[]{});
        String[] _tags = tags.toArray(new String[]{});
        String[] _imgurl = imgurl.toArray(new String[]{});
        String[] _isPdf = isPdf.toArray(new String[]{});
        arrays.put("title", _titles);
        arrays.put("seq", _seqs);
        arrays.put("ctime", _ctime);
        arrays.put("url", _url);
        arrays.put("source", _sources);
        arrays.put("tags", _tags);
        arrays.put("imgurl", _imgurl);
        arrays.put("isPdf", _isPdf);


        ext.extData = extData;
        ext.arrays = arrays;
        ext.itemCount = title.size();
        // For a page with two items, itemCount is 2 and arrayCount is 8.
        ext.arrayCount = arrays.size();

        return ext;
    }

    @Override
    public ExtDataTable parse(InputStream inputStream, String encode, String footer) {
        // Whatever getJsonObject builds from the stream, encoding and footer goes through the same
        // root handling; a null object yields null.
        JSONObject jsonObject = getJsonObject(inputStream, encode, footer);
        return parseJsonRoot(jsonObject);
    }
}
