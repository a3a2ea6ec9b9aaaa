/*
 * Parses a JSON reply whose root holds an "item" array into a StringArrayDataTable with four
 * parallel columns, id, title, stime and url, one slot per entry. The stream-only parse reads the
 * whole body, logs it and builds the table; any JSON, I/O or null-pointer failure is printed and
 * yields null. The overload taking an encoding and footer always returns null.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnerLetterProcessor extends NewsStruct {

    @Override
    public ExtDataTable parse(InputStream httpIn) {

        if(httpIn == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(httpIn));
            // Lines are joined without separators, which JSON tolerates because line breaks are
            // only whitespace between tokens.
            while(true) {
                String tempStr = bf.readLine();
                if (tempStr == null) {
                    break;
                }
                sb.append(tempStr);
            }

            AppLog.logInfo("StuffInnerLetterStruct", sb.toString());

            JSONObject root = new JSONObject(sb.toString());

            JSONArray data = root.getJSONArray("item");

            StringArrayDataTable ext = new StringArrayDataTable();
            Hashtable<String,String> extData = new Hashtable<String, String>();
            ArrayList<String> id = new ArrayList<String>();
            ArrayList<String> title = new ArrayList<String>();
            ArrayList<String> stime = new ArrayList<String>();
            ArrayList<String> url = new ArrayList<String>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = (JSONObject) data.opt(i);
                // getString throws JSONException when a field is missing, so one incomplete entry
                // makes the whole parse return null rather than leave the columns uneven.
                id.add(obj.getString("id"));
                title.add(obj.getString("title"));
                stime.add(obj.getString("stime"));
                url.add(obj.getString("url"));
            }

            Hashtable<String,String[]> arrays = new Hashtable<String,String[]>();
            String[] _id;
            _id = id.toArray(new String[] {});
            String[] _title;
            _title = title.toArray(new String[] {});
            String[] _stime;
            _stime = stime.toArray(new String[] {});
            String[] _url;
            _url = url.toArray(new String[] {});

            arrays.put("title", _title);
            arrays.put("id", _id);
            arrays.put("stime", _stime);
            arrays.put("url", _url);
            ext.extData = extData;
            ext.arrays = arrays;
            // itemCount is the entry count and arrayCount is 4; extData stays empty.
            ext.itemCount = title.size();
            ext.arrayCount = arrays.size();

            return ext;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ExtDataTable parse(InputStream inputStream, String encode, String footer) {
        return null;
    }
}
