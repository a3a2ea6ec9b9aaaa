/*
 * Plain data holder for one message. Public fields carry its text, links, state flags and jump
 * targets. parseParams fills a lazily created key-value map from "key=value" strings, and
 * getParams, getExtras and getParam then read it. getParams and getExtras return the same map
 * object, and setParams replaces it outright.
 */
package unnamed;

import java.util.HashMap;

/**
 * 消息信息，可附带键值对参数
 */
public class MessageInfo {

    public String category;
    public String source;
    public long timestamp;
    public String time;

    public String title;
    public String summary;
    public String content;
    public String link;
    public String code;
    public String name;

    public String tag;

    public boolean hasExtras = false;

    public boolean isRead = false;

    public boolean isSent = false;

    public boolean isDeleted = false;

    public boolean isShown;

    public String id;

    public String url;
    public String icon;
    public String shareUrl;
    public String author;
    public String extra1;
    public String extra2;
    public String extra3;
    public boolean flagT;

    /** Jump fields of a push message or a client.html link (ClientHtmlJump). */
    public String cid;
    public String webId;
    public String stockCode;
    public String fontZoom;
    public String cate;
    public String tabType;
    public String packageName;
    public String className;
    public boolean hardwareAccelerated;
    public boolean newMode;
    public boolean forceNew;
    public boolean transparentBg;

    /**
     * 消息Key-Value对
     */
    private HashMap<String, String> params;

    /**
     * 解析字符串列表并设置参数
     */
    public void parseParams(String[] items) {
        // Null or empty input returns before the map is created, so getParams can still return
        // null afterwards.
        if (items == null || items.length <= 0) {
            return;
        }

        // The map is created on first use only. Later calls add to the same map, and a repeated
        // key overwrites the earlier value.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (item != null && item.contains("=")) {
                // Only items that split into exactly two non-empty parts are stored. "a=1" puts
                // a→1, but "b=" is skipped because split drops the trailing empty part and leaves
                // one. "=x" is skipped for its empty key, and "c=2=3" for its three parts.
                String[] keyValue = item.split("=");
                if (keyValue != null && keyValue.length == 2 && keyValue[0].length() > 0 && keyValue[1].length() > 0) {
                    params.put(keyValue[0], keyValue[1]);
                }
            }
        }
    }

    /**
     * @return the params
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    /** The same key-value parameters, as the news content page reads them. */
    public HashMap<String, String> getExtras() {
        // This is the same map as getParams returns, and it is null until parseParams or setParams
        // provides one.
        return params;
    }

    /**
     * @param params the params to set
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getParam(String key) {
        // Returns null both when no map exists yet and when the key is absent.
        if (params == null) {
            return null;
        }
        return params.get(key);
    }

}
