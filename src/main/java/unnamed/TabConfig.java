/*
 * Holds the per-market tab configuration for the quote pages, loaded once when the class
 * initialises. Three static tables are built first; they map a configured layoutid to a tab type,
 * a statistics name and an Android layout. The last static block then reads the JSON
 * configuration, turns each tab entry into a TabItem through those tables, and stores the list
 * under every market listed with it. getTabs serves the lists afterwards and falls back to the
 * market key 0. Java runs static initialisers in textual order, so the parse block must stay after
 * the blocks that fill the tables.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfig {

    /** key:市场标识,value:tab 列表 */
    private static Map<String, List<TabItem>> tabsByMarket = new HashMap<String, List<TabItem>>();
    /**
     * Maps a configured layoutid to the Android layout given to TabItem. Ids not listed give 0.
     */
    private static SparseIntArray layoutIdMap = new SparseIntArray();
    /**
     * Keyed by tab type, not by layoutid. parseTab looks it up after several ids have been folded
     * into the pankou type.
     */
    private static SparseArray<String> tabNameMap = new SparseArray<String>();
    /**
     * Folds several layoutids into tab type 1. get returns 0 for ids not listed, and parseTab then
     * keeps the id itself as the type.
     */
    private static SparseIntArray tabTypeMap = new SparseIntArray();

    static {
        initTabNames();
        // 各类盘口 tab 统一归为盘口(1)
        tabTypeMap.put(1, 1);
        tabTypeMap.put(17, 1);
        tabTypeMap.put(18, 1);
        tabTypeMap.put(19, 1);
        tabTypeMap.put(20, 1);
        tabTypeMap.put(21, 1);
        tabTypeMap.put(22, 1);
        tabTypeMap.put(23, 1);
        tabTypeMap.put(25, 1);
        tabTypeMap.put(26, 1);
        tabTypeMap.put(38, 1);
    }

    static {
        // 使用TabIds
        layoutIdMap.put(3, R.layout.page_tab_common_browser);
        layoutIdMap.put(4, R.layout.page_fenshi_news_gg);
        layoutIdMap.put(9,
                R.layout.page_bankuai_gganalyse);
        layoutIdMap.put(13, R.layout.page_tab_common_browser);
        layoutIdMap.put(14,
                R.layout.page_tab_common_browser);
        layoutIdMap.put(15,
                R.layout.page_tab_caiwu_browser);
        layoutIdMap.put(16,
                R.layout.component_stock_mmdl);
        layoutIdMap.put(19, R.layout.fenshi_tab_pankou_dp);
        layoutIdMap.put(24,
                R.layout.page_tab_common_browser);
        layoutIdMap.put(27,
                R.layout.page_tab_common_browser);
        layoutIdMap.put(28,
                R.layout.page_fenshi_news_gg);
        layoutIdMap.put(29,
                R.layout.page_fenshi_news_gg);

        layoutIdMap.put(41,
                R.layout.fenshi_tab_cjmx_qihuo);

        layoutIdMap.put(38,
                R.layout.fenshi_tab_pankou_gnqh);

        layoutIdMap.put(23,
                R.layout.fenshi_tab_pankou_gzqh);

        layoutIdMap.put(42, R.layout.page_tab_common_browser);

        layoutIdMap.put(43, R.layout.page_tab_common_browser);

        layoutIdMap.put(44, R.layout.page_tab_common_browser);

        layoutIdMap.put(45,
                R.layout.page_tab_common_realdata_browser);

        layoutIdMap.put(46,
                R.layout.page_tab_common_browser);

    }

    static {
        // Runs during class initialisation. If no configuration text is found, the
        // IllegalArgumentException surfaces as ExceptionInInitializerError on first use of
        // TabConfig.
        parseConfig2(HexinApplication.getHxApplication(), "");
    }

    private static void parseConfig2(Context context, String filePath) {
        if (context == null || filePath == null) {
            logError("parseConfig()", "context=" + context + ", filePath=" + filePath);
            return;
        }
        // The cache file is tried first. The bundled asset named tabconfig is read only when the
        // cache returns null.
        File file = new File(filePath);
        String string = HexinUtils.readStringCache(file);
        if (string == null) {
            AssetManager am = context.getAssets();
            string = HexinUtils.readStringFromAssets(am, "tabconfig");
        }

        if (string == null) {
            throw new IllegalArgumentException("Tab Config Is Error!");
        }

        // JSON and other errors are logged and swallowed. Entries parsed before the failure stay
        // in tabsByMarket, and later ones are lost.
        try {
            parseData2(new JSONObject(string));
        } catch (JSONException e) {
            e.printStackTrace();
            logError("parseConfig()", "JSONException=" + e);
        } catch (Exception e) {
            e.printStackTrace();
            logError("parseConfig()", "Exception=" + e);
        }
    }

    /**
     * Expects an object whose data array holds entries, each with a tabs array and a market array.
     * getJSONArray throws when a key is missing, and that aborts the whole parse rather than
     * skipping one entry.
     */
    private static void parseData2(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        if (jsonArray == null) {
            return;
        }
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            final Object object = jsonArray.get(i);
            if (object instanceof JSONObject) {
                JSONObject jsonObject2 = ((JSONObject) object);
                List<TabItem> items = parseTabs(jsonObject2.getJSONArray("tabs"));
                // Entries with no usable tabs are skipped before their markets are read.
                if (items == null || items.size() <= 0) {
                    continue;
                }
                String[] markets = parseMarkets(jsonObject2.getJSONArray("market"));
                if (markets != null && markets.length > 0) {
                    // All markets of one entry share the same list instance. A market named again
                    // in a later entry gets the later list.
                    for (int t = 0; t < markets.length; t++) {
                        tabsByMarket.put(markets[t], items);
                    }
                } else {
                    logError("parse()", "markets is empty!");
                }
            }

        }
    }

    /**
     * Returns null for a null array. Otherwise each element is read as a string, in order.
     */
    private static String[] parseMarkets(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null) {
            final int length = jsonArray.length();
            final String[] markets = new String[length];
            for (int i = 0; i < length; i++) {
                markets[i] = jsonArray.getString(i);
            }
            return markets;
        }
        return null;
    }

    /**
     * Non-object elements are skipped without a log entry. The returned list may be empty, and
     * parseData2 then treats the entry as having no tabs.
     */
    private static List<TabItem> parseTabs(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null) {
            final int length = jsonArray.length();
            List<TabItem> list = new ArrayList<TabItem>();
            for (int i = 0; i < length; i++) {
                final Object object = jsonArray.get(i);
                if (object instanceof JSONObject) {
                    JSONObject itemObject = (JSONObject) object;
                    TabItem item = parseTab(itemObject);
                    if (item != null) {
                        list.add(item);
                    } else {
                        logError("parseData()", "Tab item is empty, jsonObject=" + itemObject);
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * tabname and layoutid are required and throw JSONException when absent; the other fields are
     * optional and fall back to optString/optInt defaults. The layoutid keys all three tables. For
     * example, 22 becomes tab type 1 with statistics name pankou and layout 0, since layoutIdMap
     * has no 22. 41 keeps type 41, name mingxi and the cjmx layout.
     */
    private static TabItem parseTab(JSONObject itemObject) throws JSONException {
        if (itemObject == null) {
            return null;
        }
        TabItem item = new TabItem();
        final String tabName = itemObject.getString("tabname");
        final int layoutId = itemObject.getInt("layoutid");
        final int datasrc = itemObject.optInt("datasrc");
        final String url = itemObject.optString("url");
        final String permission = itemObject.optString("permission");
        String pinYin = itemObject.optString("pinYin");
        final int dataSource = itemObject.optInt("datasrc");

        item.setTabName(tabName);
        item.setUrl(url);
        item.setDataSource(datasrc);
        item.setPermission(permission);
        // A 0 from tabTypeMap means no mapping, so the layoutid itself becomes the tab type.
        final int tabType = tabTypeMap.get(layoutId);
        item.setTabType(tabType == 0 ? layoutId : tabType);
        item.setCbasId(tabNameMap.get(item.getTabType()));

        item.setLayoutId(layoutIdMap.get(layoutId));
        item.setDataSource(dataSource);
        final String backType = itemObject.optString("backtype");
        item.setBackType(backType);

        final String selectBackId = itemObject.optString("selectbackid");
        item.setSelectBackId(selectBackId);

        final String unSelectBackId = itemObject.optString("unselectbackid");
        item.setUnselectBackId(unSelectBackId);

        item.setPinYin(pinYin);

        return item;
    }

    /**
     * Empty names and names starting with http are returned unchanged. Any other text is looked up
     * as a string resource name in the app package. If it resolves and ResourceUrlManager returns
     * non-empty text, that text is returned; otherwise the input is.
     */
    public static String resolveString(String str) {
        if (!TextUtils.isEmpty(str) && !str.startsWith("http")) {
            Context context = HexinApplication.getHxApplication();
            int id = context.getResources().getIdentifier(str, "string", context.getPackageName());
            if (id != 0) {
                final String string = ResourceUrlManager.getStringByIdStatic(id);
                return TextUtils.isEmpty(string) ? str : string;
            }
        }
        return str;
    }

    /**
     * Unknown markets use the list stored under key 0. Returns null when neither list exists, when
     * the list is empty, or when marketName is null; marketName is used for nothing else. The
     * result is a new ArrayList, so callers can add or remove items without changing the cached
     * list, but the TabItem objects are shared.
     */
    public static List<TabItem> getTabs(String marketId, String marketName) {

        List<TabItem> sourceList;
        List<TabItem> mQsurMarketTabItems = tabsByMarket.get(marketId);
        if (mQsurMarketTabItems == null) {
            // 没有该市场的配置时使用默认配置"0"
            mQsurMarketTabItems = tabsByMarket.get("0");
        }

        sourceList = mQsurMarketTabItems;

        if (sourceList == null || sourceList.isEmpty() || marketName == null) {
            return null;
        }

        final List<TabItem> list = new ArrayList<TabItem>();
        final int size = sourceList.size();
        for (int i = 0; i < size; i++) {
            final TabItem item = sourceList.get(i);
            list.add(item);
        }
        return list;
    }

    /**
     * Prefixes each message with the method name under the TabConfig log tag.
     */
    private static void logError(String method, String msg) {
        AppLog.logError("TabConfig", method + ":" + msg);
    }

    /**
     * Called from the first static block, so the names exist before parseConfig2 sets statistics
     * ids.
     */
    private static void initTabNames() {
        tabNameMap.put(1, "pankou");//盘口
        tabNameMap.put(2, "yanbao");//研报
        tabNameMap.put(3, "yanbao");//研报
        tabNameMap.put(4, "xinwen");//新闻
        tabNameMap.put(5, "lungu");
        tabNameMap.put(6, "lingzhang");
        tabNameMap.put(7, "lingdie");
        tabNameMap.put(9, "gainianjiexi");//概念解析
        tabNameMap.put(13, "gonggao");//公告
        tabNameMap.put(14, "jiankuang");
        tabNameMap.put(15, "caiwu");//财务
        tabNameMap.put(16, "maimaiduilie");
        tabNameMap.put(24, "zhiboshi");
        tabNameMap.put(27, "gaishu");
        tabNameMap.put(28, "jiepan");//解盘
        tabNameMap.put(29, "jingping");
        tabNameMap.put(41, "mingxi");
        tabNameMap.put(42, "paihang");
        tabNameMap.put(43, "jicha");
        tabNameMap.put(44, "jianjie"); //简介
        tabNameMap.put(45, "guanlian");
        tabNameMap.put(46, "shequ");
    }


}
