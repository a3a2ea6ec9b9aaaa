/*
 * Maintains the news channel tabs as two lists: sticky tabs that are always shown, and other tabs
 * the user can subscribe to. requestTabs fetches the channel config on a pool thread, and
 * parseTabs turns it into ChannelModel objects. mergeTabs reconciles those with the current tabs,
 * keeping each tab's subscription flag and sort, then classifyTabs rebuilds both lists. The result
 * is saved to a file and, when something changed, pushed to ChannelRefresher on the UI thread. The
 * requesting flag keeps one fetch in flight, and loaded records whether a merge has happened yet.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTabManager {

    public static final String TAG = NewsTabManager.class.getSimpleName();

    /** 默认定义的tab */
    private ArrayList<ChannelModel> stickyTabs;
    /** 可管理的Tab */
    private ArrayList<ChannelModel> otherTabs;
    /** 是否正在请求中 */
    public volatile boolean requesting = false;
    /** 本地数据是否加载 */
    private boolean loaded = false;

    private static NewsTabManager instance;

    public static NewsTabManager getInstance() {
        if (instance == null) {
            instance = new NewsTabManager();
        }
        return instance;
    }

    public ArrayList<ChannelModel> getStickyTabs() {
        return this.stickyTabs;
    }

    public ArrayList<ChannelModel> getOtherTabs() {
        return this.otherTabs;
    }

    /**
     * Renumbers sort on the shared model objects in display order, sticky first, so two sticky and
     * three other tabs get 0 through 4. Returns a new list holding those same objects.
     */
    public ArrayList<ChannelModel> getAllTabs() {
        int sort = 0;
        ArrayList<ChannelModel> models = new ArrayList<>();
        if (stickyTabs != null) {
            for (ChannelModel model : stickyTabs) {
                model.setSort(sort++);
                models.add(model);
            }
        }
        if (otherTabs != null) {
            for (ChannelModel model : otherTabs) {
                model.setSort(sort++);
                models.add(model);
            }
        }
        return models;
    }

    /**
     * When isSourceIdAllowed is true, every call requests and stores 0 as the request time.
     * Otherwise the stored time is in seconds and a request is made once 86400 s (one day) have
     * passed: a stored 1,000,000 allows a request after 1,086,400.
     */
    public void refreshIfExpired() {
        if (VersionControl.isSourceIdAllowed()) {
            requestTabs(0);
            return;
        }
        long now = System.currentTimeMillis();
        long lastRefreshTime = SharedPrefs.getLong("sp_name_zx_last_request_time", "sp_key_zx_last_request_time") * 1000;
        if ((lastRefreshTime + 86400 * 1000) < now) {
            requestTabs(now/1000);
        }
    }

    private void classifyTabs(ArrayList<ChannelModel> webModels) {
        ArrayList<ChannelModel> channels = new ArrayList<>();//不管用户是否订阅，都需要展示的tab
        ArrayList<ChannelModel> otherChannels = new ArrayList<>();//用户自定义订阅的tab
        // Empty input clears both lists rather than keeping the old ones.
        if (webModels == null || webModels.size() <= 0) {
            stickyTabs = channels;
            otherTabs = otherChannels;
            return;
        }
        ArrayList<ChannelModel> webTabs = new ArrayList<>();
        // Keeps only csweb and api tabs. A stick of "1" goes to the always-shown list and a
        // defaulted of "0" goes to the user-managed list. The rest are sorted by ChannelModel's
        // natural order and appended after the stuck ones.
        for (ChannelModel channelModel : webModels) {
            if ("csweb".equals(channelModel.getDisplayModel()) || "api".equals(channelModel.getDisplayModel())) {
                // In this mode a csweb tab ends the method without assigning either list, so the
                // previous tabs stay in place.
                if (VersionControl.isSourceIdAllowed() && "csweb".equals(channelModel.getDisplayModel())) {
                    return;
                }
                if ("1".equals(channelModel.getStick())) {//默认固定的tab
                    channels.add(channelModel);
                } else {
                    if ("0".equals(channelModel.getDefaulted())) {//用户可以自定义的tab
                        otherChannels.add(channelModel);
                    } else {//默认可展示、可管理的一些tab
                        webTabs.add(channelModel);
                    }
                }

            }
        }
        Collections.sort(webTabs);
        channels.addAll(webTabs);
        stickyTabs = channels;
        otherTabs = otherChannels;
    }

    /**
     * 资讯运营位tab配置接口
     */
    public void requestTabs(long curTime) {
        // A call made while a fetch is running is dropped; requesting is reset in finally, so a
        // failed fetch does not block later ones.
        if (requesting) {
            return;
        }
        requesting = true;
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                String json = HexinUtils.requestJsonString(ResourceUrlManager.
                        getStringByIdStatic(R.string.zixun_config_url));
                ArrayList<ChannelModel> webModels = parseTabs(json);
                // curTime is saved only when the fetch yields at least one tab, so a failed or
                // empty reply leaves the expiry check due.
                if (webModels != null && webModels.size() > 0) {
                    SharedPrefs.putLong("sp_name_zx_last_request_time", "sp_key_zx_last_request_time", curTime);
                    AppLog.logInfo(TAG, "资讯tab的线上数据： " + webModels.toString());
                }
                // mergeTabs runs even for a null result, which only marks loading as done.
                boolean refreshTabs = mergeTabs(webModels, getAllTabs());
                if (refreshTabs) {
                    // ChannelRefresher and the scene are updated on the UI thread, because this
                    // runnable runs on a pool thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChannelRefresher.getInstance().refresh(stickyTabs, 0);
                            ManagerRegistry.getScene().handleEvent(null);
                        }
                    });
                }
                } finally {
                    requesting = false;
                }
            }
        });
    }

    private boolean mergeTabs(ArrayList<ChannelModel> webModels, ArrayList<ChannelModel> allTabs) {
        if (webModels == null) {
            AppLog.logInfo(TAG, "资讯tab 未获取到网络数据");
            loaded = true;
            return false;
        }
        boolean showRefresh = false;//是否展示刷新提示
        ArrayList<ChannelModel> localTabs = new ArrayList<>();//本地所有tab
        // Before the first merge, or with no current tabs, the web list is used as is and a
        // refresh is always signalled.
        if (!loaded || allTabs == null || allTabs.size() <= 0) {
            AppLog.logInfo(TAG, "第一次开启app，获取到数据： webModels ： " + webModels.toString());
            localTabs.addAll(webModels);
            showRefresh = true;
        } else {
            int webSize = webModels.size();
            int localSize = allTabs.size();
            // A change in count alone already requires a refresh.
            if (localSize != webSize) {
                showRefresh = true;
            }
            // Each web tab is matched by id against the current tabs; current tabs missing from
            // the web list are not carried over.
            for (int i = 0; i < webSize; i++) {
                ChannelModel webModel = webModels.get(i);
                for (int j = 0; j < localSize; j++) {
                    ChannelModel localModel = allTabs.get(j);
                    if (TextUtils.equals(webModel.getId(), localModel.getId())) {//已经存在
                        if (!TextUtils.equals(webModel.getUpdateTime(), localModel.getUpdateTime())) {//更新时间有变化
                            showRefresh = true;
                        }
                        // A tab the server unsticks while it is stuck locally becomes
                        // unsubscribed. Otherwise the user's defaulted choice is kept, and the
                        // current sort replaces the server's.
                        if ("0".equals(webModel.getStick()) && "1".equals(localModel.getStick())) {
                            //本地当前固定的变为可定制的tab，defaulted置为0
                            webModel.setDefaulted("0");
                        } else {
                            webModel.setDefaulted(localModel.getDefaulted());
                        }
                        webModel.setSort(localModel.getSort());
                        localTabs.add(webModel);
                        break;
                    } else {
                        // Reaching the last current tab without an id match means the tab is new:
                        // web ids A, B, C against current A, B add C as unsubscribed and force a
                        // refresh.
                        if (j == localSize - 1) {//新增tab
                            webModel.setDefaulted("0");//新增资讯tab默认用户没有订阅
                            localTabs.add(webModel);
                            showRefresh = true;
                        }
                    }
                }
            }
        }
        // 这里对资讯tab数据进行分类
        classifyTabs(localTabs);
        loaded = true;
        // Saves after getAllTabs renumbers sort, so the file holds the merged order.
        saveTabs(getAllTabs());
        return showRefresh;
    }

    /**
     * 解析资讯tab配置数据
     */
    private ArrayList<ChannelModel> parseTabs(String json) {
        // Returns null for empty text or invalid JSON and a possibly empty list otherwise;
        // mergeTabs treats null as having no network data.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ArrayList<ChannelModel> webModels = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            // A missing "result" throws and yields null.
            JSONArray array = root.getJSONArray("result");
            JSONObject tabJson = null;
            if (array != null) {
                ChannelModel tmp = null;
                for (int i = 0; i < array.length(); i++) {
                    tmp = new ChannelModel();
                    tabJson = array.getJSONObject(i);
                    tmp.setId(tabJson.optString("id"));
                    tmp.setTitle(tabJson.optString("title"));
                    tmp.setLogId(tabJson.optString("logid"));
                    String displayModel = tabJson.optString("displayModel");
                    if (VersionControl.isSourceIdAllowed() && "csweb".equals(displayModel)) {
                        continue;
                    }
                    tmp.setDisplayModel(displayModel);
                    tmp.setUpdateTime(tabJson.optString("updatetime"));
                    tmp.setUrl(tabJson.optString("url"));
                    tmp.setDefaulted(tabJson.optString("defaulted"));
                    tmp.setStick(tabJson.optString("stick"));
                    // A missing sort falls back to the tab's position in the array.
                    tmp.setSort(tabJson.optInt("sort", i));
                    webModels.add(tmp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return webModels;
    }

    private String toJson(ArrayList<ChannelModel> channelModels) {
        if (channelModels == null) {
            return null;
        }
        JSONObject root = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        ChannelModel tmp = null;
        try {
            for (int i = 0; i < channelModels.size(); i++) {
                tmp = channelModels.get(i);
                JSONObject tabObject = new JSONObject();
                tabObject.put("id", tmp.getId());
                tabObject.put("title", tmp.getTitle());
                tabObject.put("logid", tmp.getLogId());
                tabObject.put("displayModel", tmp.getDisplayModel());
                tabObject.put("updatetime", tmp.getUpdateTime());
                tabObject.put("url", tmp.getUrl());
                tabObject.put("defaulted", tmp.getDefaulted());
                tabObject.put("stick", tmp.getStick());
                // Writes the list position, not the model's sort field, so the saved order follows
                // the list.
                tabObject.put("sort", i);
                jsonArray.put(tabObject);
            }
            root.put("result", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    private void saveTabs(ArrayList<ChannelModel> tabs) {
        String json = toJson(tabs);
        if (!TextUtils.isEmpty(json)) {
            // A null list makes toJson return null, so nothing is written.
            CacheStorage.writeFilesSubdirString("zxData", "zxConfig.txt", json);
        }
    }

    /**
     * Saves the current order, renumbering sort the way getAllTabs does.
     */
    public void persistTabs() {
        saveTabs(getAllTabs());
    }
}
