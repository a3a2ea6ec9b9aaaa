package unnamed;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shortcut feature entry parsed from JSON: a state and, when the state is 1, an id, url,
 * title and icon url read from a nested "data" object. parse returns false on empty or invalid
 * input. That includes state 1 without a data object, where the null lookup throws and the
 * exception is caught. toJson writes the same shape back and omits data when the state is not 1.
 * isValid requires state 1 with a non-empty title and url.
 */
public class ShortcutData { // 通用功能对象

    private int id;
    /**
     * 用户状态
     */
    private int state;
    /**
     * 功能标题
     */
    private String title;

    /**
     * 功能url
     */
    private String url;
    /**
     * 图标地址
     */
    private String iconUrl;

    /**
     * 解析功能数据
     */
    public boolean parse(String shortcutString) {
        try {
            if (TextUtils.isEmpty(shortcutString)) {
                return false;
            }
            JSONObject jo = new JSONObject(shortcutString);
            // optInt gives 0 when state is missing, so such input parses successfully but is never
            // valid.
            state = jo.optInt("state");

            if (state == 1) {
                JSONObject joData = jo.optJSONObject("data");
                id = joData.optInt("id");
                url = joData.optString("url");
                title = joData.optString("title");
                iconUrl = joData.optString("iconurl");
            }
            return true;
        } catch (JSONException e) {
            Log.e("ChargeFuncDataModel", "parse:JSONException=" + e);
        } catch (Exception e) {
            Log.e("ChargeFuncDataModel", "parse:Exception=" + e);
        }

        return false;
    }

    /**
     * 转成json
     */
    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("state", state);
            JSONObject data = null;
            if (state == 1) {
                data = new JSONObject();
                data.put("id", id);
                data.put("url", url);
                data.put("title", title);
                data.put("iconurl", iconUrl);
            }
            // org.json put removes the key when the value is null, so data is absent for any state
            // other than 1.
            jo.put("data", data);

            return jo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 判断数据是否有效 **/
    public boolean isValid() {
        return state == 1 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
    }

    @Override
    public String toString() {
        return "ChargeFuncDataModel [state=" + state + ", id=" + id + ", iconUrl=" + iconUrl
                + ", title=" + title + ", url=" + url + "]";
    }
}
