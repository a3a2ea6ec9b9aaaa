/*
 * Keeps the chart indicator configuration: a fixed catalog of indicators indexed by string key and
 * by numeric id, the ordered lists of shown and hidden indicators with their parameter maps, a
 * per-user JSON cache, and a sync version number. Indicator JSON with SHOW, HIDE and ORDER objects
 * comes in from the bundled default file, from per-user cache files or from a server reply handled
 * by receive. parseOrder sorts ORDER, findMissingTechs reconciles it with the current lists, and
 * applyTechs rebuilds both lists; updateTechLists then publishes them and posts a message so that
 * notifyListeners runs on the main thread. In the other direction, buildSyncPayload and
 * refreshTechCache turn the live lists back into the same JSON shape, for a cache file or for the
 * in-memory per-user map. One lazily created instance holds all of this state, and its constructor
 * migrates and preloads cache files before it builds the catalog maps.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DataReceiver, so receive is handed the server reply; request has an empty body in
 * this class.
 */
public class TechDataManager implements DataReceiver {
    /**
     * Created by getInstance on first use and set back to null by release, so the next getInstance
     * call builds a new instance and repeats the constructor's file work.
     */
    private static TechDataManager instance;
    /**
     * Read by notifyListeners and cleared by release; no method shown here adds to it.
     */
    private List<Refreshable> listeners;
    /**
     * Catalog keyed by indicator key. getShowTechParams, getShowTechIds and getTechIdByKey use it
     * to turn shown entries into numeric ids.
     */
    private HashMap<String, TechItem> techByKey;

    /**
     * A LinkedHashMap keeps insertion order, so iterating it gives 0 to 4, then 10 and 11, then 5,
     * 6 and 7, not numeric order.
     */
    private LinkedHashMap<Integer, String> periodNames;
    /**
     * Catalog keyed by id. It holds ids that techByKey lacks, some of them with a null key.
     */
    private HashMap<Integer, TechItem> techById;
    /**
     * Created empty by the first addTechByKey call; addNewTechsToShow and removeDeletedTechs walk
     * its keys and do nothing while it is null.
     */
    private HashMap<String, TechItem> newTechs;
    private final int syncAppId = 2020;
    private final int syncModuleId = 1101;

    private final int syncSubId = 1;
    private final int syncMaxCount = 4;

    /**
     * The live shown list, in display order. updateTechLists and setTechLists replace it as a
     * whole with a new list object; replaceTech changes the list it is given in place.
     */
    private LinkedList<TechEntry> showTechs = new LinkedList<TechEntry>();
    private LinkedList<TechEntry> hideTechs = new LinkedList<TechEntry>();

    /**
     * Shown and hidden split of the default configuration, filled by splitShowHide. The getters
     * load it on demand, and isPayloadValid uses its total size as a lower bound.
     */
    private LinkedList<TechEntry> cachedShowTechs = new LinkedList<TechEntry>();
    private LinkedList<TechEntry> cachedHideTechs = new LinkedList<TechEntry>();

    //用户指标参数的同步版本号，初始值1.0
    private String localVersion = "1.0";
    /**
     * Bound to the main looper, so notifyListeners runs on the UI thread even when updateTechLists
     * is called from another thread, as it is from receive. Only message code 1 is handled; any
     * other code is ignored.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    notifyListeners();
                    break;
            }
        }
    };

    /**
     * Trimmed username mapped to that user's full SHOW/HIDE/ORDER object. The map object itself is
     * the lock for applyCachedTech, clearCacheExcept and refreshTechCache.
     */
    private HashMap<String, JSONObject> userTechJson;
    /**
     * Raw text of default_tech.txt; it stays null when the file cannot be opened or read, and the
     * getters then retry the load.
     */
    private String cacheJson;

    /**
     * Order matters: files are moved into the files directory before loadCachedJsonMap lists that
     * directory. The default text is only loaded here; ensureDefaults is what applies it.
     * initTechMaps also creates the listeners list.
     */
    private TechDataManager() {
        //迁移cache至files文件夹内
        migrateCacheFiles();
        userTechJson = loadCachedJsonMap();//缓存文件中的参数在页面展示前就存放到预加载的集合中
        cacheJson = loadDefaultTech();//取默认技术参数配置
        initTechMaps();
    }

    /**
     * 更新显示/隐藏指标列表，并通知界面刷新
     */
    private void updateTechLists(LinkedList<TechEntry> _showTechs, LinkedList<TechEntry> _hideTechs) {
        // Required indicators are added before VOL is moved, so a VOL that addRequiredTechs
        // appends at the end is still moved to second place.
        addRequiredTechs(_showTechs, _hideTechs);
        // The VOL move happens only when HexinUtils.isBigScreen returns true; otherwise the order
        // from ORDER is kept.
        boolean flag = HexinUtils.isBigScreen();
        if (flag) {
            moveVolToSecond(_showTechs);
        }
        // The lists are taken by reference, so the caller's list objects become the live ones.
        showTechs = _showTechs;
        hideTechs = _hideTechs;
        // A message is posted instead of calling notifyListeners directly, so listeners run on the
        // main thread after this method has returned.
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }

    /**
     * 将VOL指标移到列表第二位
     */
    private void moveVolToSecond(LinkedList<TechEntry> listEntity) {
        // Example: [KLINE, MACD, VOL] becomes [KLINE, VOL, MACD]. The loop breaks right after the
        // removal, so the iterator is not advanced over the changed list.
        if (listEntity != null && listEntity.size() > 0) {
            TechEntry vol = null;
            for (TechEntry tEntity : listEntity) {
                if ("VOL".equals(tEntity.getKey())) {
                    listEntity.remove(tEntity);
                    vol = tEntity;
                    break;
                }
            }
            if (vol != null) {
                listEntity.add(1, vol);
            }
        }
    }

    /**
     * 补充必需的指标：显示列表中缺少的加入，隐藏列表中存在的移除
     */
    private void addRequiredTechs(LinkedList<TechEntry> _showTechs, LinkedList<TechEntry> _hideTechs) {
        // For each required name, a shown list that is not empty gets an entry with
        // IndicatorConfig's default params if it lacks one, and the first matching hidden entry is
        // removed. Example: names [KLINE, VOL], shown [MACD, KLINE], hidden [VOL, KDJ] give shown
        // [MACD, KLINE, VOL] and hidden [KDJ]. An empty shown list gets nothing added.
        for (int i = 0; i < IndicatorConfig.indicatorNames.size(); i++) {
            String techName = IndicatorConfig.indicatorNames.get(i);
            boolean flag = false;
            if (_showTechs != null && _showTechs.size() > 0) {
                for (TechEntry entry : _showTechs) {
                    if (techName.equals(entry.getKey())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    TechEntry temp = new TechEntry(techName, IndicatorConfig.indicatorParams.get(techName));
                    _showTechs.add(temp);
                }
            }
            if (_hideTechs != null && _hideTechs.size() > 0) {
                for (TechEntry entry : _hideTechs) {
                    if (techName.equals(entry.getKey())) {
                        // The break right after remove keeps the for-each iterator from being used
                        // on the changed list.
                        _hideTechs.remove(entry);
                        break;
                    }
                }
            }
        }
    }

    private void initTechMaps() {
        // listeners is created here, so every instance starts with no listeners.
        listeners = new ArrayList<Refreshable>();
        techByKey = new HashMap<String, TechItem>();
        techById = new HashMap<Integer, TechItem>();
        periodNames = new LinkedHashMap<Integer, String>();
        //按指标key索引
        techByKey.put("KLINE", new TechItem("KLINE", "K线均线", 7101));
        techByKey.put("VOL", new TechItem("VOL", "成交量", 7102));
        techByKey.put("CHENGJIAOE", new TechItem("CHENGJIAOE", "成交额", 7108));
        techByKey.put("CCL", new TechItem("CCL", "持仓量", 7109));
        techByKey.put("MACD", new TechItem("MACD", "MACD", 7103));
        techByKey.put("KDJ", new TechItem("KDJ", "KDJ", 7104));
        techByKey.put("RSI", new TechItem("RSI", "RSI", 7105));
        techByKey.put("WR", new TechItem("WR", "WR", 7106));
        techByKey.put("VR", new TechItem("VR", "VR", 7107));
        techByKey.put("BIAS", new TechItem("BIAS", "BIAS", 7116));
        techByKey.put("DMA", new TechItem("DMA", "DMA", 7113));
        techByKey.put("DDJL", new TechItem("DDJL", "大单净量", 7131));
        techByKey.put("DDJE", new TechItem("DDJE", "大单金额", 7132));
        techByKey.put("ZLMM", new TechItem("ZLMM", "主力买卖", 7133));
        techByKey.put("SQDB", new TechItem("SQDB", "神奇电波", 7134));
        techByKey.put("DPQYB", new TechItem("DPQYB", "大盘晴雨表", 7135));
        techByKey.put("BOLL", new TechItem("BOLL", "BOLL", 7114));
        techByKey.put("BBD", new TechItem("BBD", "BBD", 7130));
        techByKey.put("SAR", new TechItem("SAR", "SAR", 7115));
        techByKey.put("CCI", new TechItem("CCI", "CCI", 7112));
        techByKey.put("DMA", new TechItem("DMA", "DMA", 7113));

        // The _CLOUD keys carry their own ids, 7136 to 7139, separate from the plain MACD, KDJ, WR
        // and RSI ids.
        techByKey.put("MACD_CLOUD", new TechItem("MACD_CLOUD", "MACD云参数", 7136));
        techByKey.put("KDJ_CLOUD", new TechItem("KDJ_CLOUD", "KDJ云参数", 7137));
        techByKey.put("WR_CLOUD", new TechItem("WR_CLOUD", "WR云参数", 7138));
        techByKey.put("RSI_CLOUD", new TechItem("RSI_CLOUD", "RSI云参数", 7139));

        techByKey.put("OBV", new TechItem("OBV", "OBV", 7124));
        techByKey.put("BBI", new TechItem("BBI", "BBI", 7123));
        techByKey.put("DMI", new TechItem("DMI", "DMI", 7117));
        techByKey.put("EXPMA", new TechItem("EXPMA", "EXPMA", 7118));
        techByKey.put("ASI", new TechItem("ASI", "ASI", 7119));
        techByKey.put("ARBR", new TechItem("ARBR", "ARBR", 7120));
        techByKey.put("TRIX", new TechItem("TRIX", "TRIX", 7122));
        techByKey.put("DPO", new TechItem("DPO", "DPO", 7121));
        techByKey.put("DXB", new TechItem("DXB", "横盘突破", 7140));

        techByKey.put("ZLLD", new TechItem("ZLLD", "主力雷达", 1001));


        //按指标id索引
        techById.put(7101, new TechItem("KLINE", "K线均线", 7101));
        techById.put(7102, new TechItem("VOL", "成交量", 7102));
        techById.put(7108, new TechItem("CHENGJIAOE", "成交额", 7108));
        techById.put(7109, new TechItem("CCL", "持仓量", 7109));
        techById.put(7103, new TechItem("MACD", "MACD", 7103));
        techById.put(7104, new TechItem("KDJ", "KDJ", 7104));
        techById.put(7105, new TechItem("RSI", "RSI", 7105));
        techById.put(7106, new TechItem("WR", "WR", 7106));
        techById.put(7107, new TechItem("VR", "VR", 7107));
        techById.put(7116, new TechItem("BIAS", "BIAS", 7116));
        techById.put(7113, new TechItem("DMA", "DMA", 7113));
        techById.put(7131, new TechItem("DDJL", "大单净量", 7131));
        techById.put(7132, new TechItem("DDJE", "大单金额", 7132));
        techById.put(7133, new TechItem("ZLMM", "主力买卖", 7133));
        techById.put(7134, new TechItem("SQDB", "神奇电波", 7134));
        techById.put(7135, new TechItem("DPQYB", "大盘晴雨表", 7135));
        techById.put(7114, new TechItem("BOLL", "BOLL", 7114));
        techById.put(7130, new TechItem("BBD", "BBD", 7130));
        techById.put(7115, new TechItem("SAR", "SAR", 7115));
        techById.put(7112, new TechItem("CCI", "CCI", 7112));
        techById.put(7113, new TechItem("DMA", "DMA", 7113));

        // Entries with a null key can only be reached by id; getTechKeyById returns null for them,
        // and no techByKey entry points to them.
        techById.put(7003, new TechItem(null, "分时量", 7003));

        techById.put(7006, new TechItem( null, "资金博弈", 7006));
        techById.put(7005, new TechItem( null, "量比", 7005));
        techById.put(7032, new TechItem( null, "大单金额", 7032));
        // ZLJG is listed only by id, so getTechIdByKey("ZLJG") returns -1.
        techById.put(7033, new TechItem( "ZLJG", "主力进攻", 7033));
        techById.put(7031, new TechItem( null, "大单净量", 7031));
        techById.put(7030, new TechItem( null, "大盘分时BBD", 7030));

        // These ids map to keys that techByKey maps to other ids (MACD to 7103, RSI to 7105, KDJ
        // to 7104), so a lookup from key to id always gives the 71xx id and never 7093 to 7095.
        techById.put(7093, new TechItem( "MACD", "MACD", 7093));
        techById.put(7095, new TechItem( "RSI", "RSI", 7095));
        techById.put(7094, new TechItem("KDJ", "KDJ", 7094));

        techById.put(7136, new TechItem("MACD_CLOUD", "MACD云参数", 7136));
        techById.put(7137, new TechItem("KDJ_CLOUD", "KDJ云参数", 7137));
        techById.put(7138, new TechItem("WR_CLOUD", "WR云参数", 7138));
        techById.put(7139, new TechItem("RSI_CLOUD", "RSI云参数", 7139));

        techById.put(7117, new TechItem("DMI", "DMI", 7117));
        techById.put(7118, new TechItem("EXPMA", "EXPMA", 7118));
        techById.put(7119, new TechItem("ASI", "ASI", 7119));
        techById.put(7120, new TechItem("ARBR", "ARBR", 7120));
        techById.put(7124, new TechItem("OBV", "OBV", 7124));
        techById.put(7123, new TechItem("BBI", "BBI", 7123));
        techById.put(7122, new TechItem("TRIX", "TRIX", 7122));
        techById.put(7121, new TechItem("DPO", "DPO", 7121));
        techById.put(7140, new TechItem("DXB", "横盘突破", 7140));

        techById.put(1001, new TechItem("ZLLD", "主力雷达", 1001));


        //K线周期名称
        periodNames.put(0, "1分钟");
        periodNames.put(1, "5分钟");
        periodNames.put(2, "15分钟");
        periodNames.put(3, "30分钟");
        periodNames.put(4, "60分钟");
        // 10 and 11 are put between 4 and 5, and that fixes where they fall in iteration order.
        periodNames.put(10, "2小时");
        periodNames.put(11, "4小时");
        periodNames.put(5, "日线");
        periodNames.put(6, "周线");
        periodNames.put(7, "月线");
    }

    /**
     * One ORDER entry: an indicator key and its integer rank. As an inner, non-static class, each
     * instance belongs to a TechDataManager.
     */
    class TechOrder {
        String key;
        int order;

        public TechOrder(String _key, int _order) {
            key = _key;
            order = _order;
        }
    }

    /**
     * The first call runs the constructor, and with it the file migration, cache preload and
     * catalog setup, on the calling thread. The null check is not synchronized.
     */
    public static TechDataManager getInstance() {
        if (instance == null) {
            instance = new TechDataManager();
        }
        return instance;
    }

    /**
     * Applies the cached configuration of the given user, looked up by trimmed name. It returns
     * false when the map is empty, the user has no entry, or applyTechJson rejects the JSON. The
     * object is turned into a string and parsed again by applyTechJson.
     */
    public boolean applyCachedTech(String username) {
        if (userTechJson != null && userTechJson.size() > 0) {
            boolean flag = false;
            synchronized (userTechJson) {
                JSONObject jo = userTechJson.get(username.trim());
                if (jo != null) {
                    flag = applyTechJson(jo.toString());
                }
            }
            return flag;
        }
        return false;
    }

    /**
     * A null or blank username empties the whole map; otherwise only the entry whose key equals
     * the trimmed name survives. Example: keys {u1, u2} with username " u1 " leave {u1}.
     * Iterator.remove is used so that removing entries does not break the key-set iteration.
     */
    public void clearCacheExcept(String username) {
        if (userTechJson != null && !userTechJson.isEmpty()) {
            synchronized (userTechJson) {
                if (username == null || "".equals(username.trim())) {
                    userTechJson.clear();
                } else {
                    Iterator<String> iterator = userTechJson.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!username.trim().equals(key)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the default text to the live lists. On a first call, when the live lists are still
     * empty, collectTechKeys yields nothing, so findMissingTechs leaves ORDER as it is and the
     * default is applied exactly.
     */
    public void ensureDefaults() {
        if (cacheJson == null) {
            cacheJson = loadDefaultTech();
        }
        applyTechJson(cacheJson);
        // Plain reference assignment: the cached list and the live list are the same object until
        // updateTechLists or setTechLists replaces the live one.
        if (cachedHideTechs == null || cachedHideTechs.isEmpty()) {
            cachedHideTechs = hideTechs;
        }
        if (cachedShowTechs == null || cachedShowTechs.isEmpty()) {
            cachedShowTechs = showTechs;
        }
    }

    /**
     * Does nothing when cacheJson is null or has no usable ORDER; otherwise splitShowHide clears
     * and refills the cached lists.
     */
    public void loadOrderFromCache() {
        //按ORDER把默认参数拆分为显示和隐藏指标
        if (cacheJson != null) {
            List<TechOrder> techlist = parseOrder(cacheJson, "ORDER");
            if (techlist != null && !techlist.isEmpty()) {
                splitShowHide(cacheJson, techlist);
            }
        }
    }

    /**
     * findMissingTechs both prunes techlist in place and returns the keys to append, so it has to
     * run before applyTechs reads techlist. An empty or unparsable ORDER gives false and leaves
     * the lists untouched.
     */
    private boolean applyTechJson(String jsonData) {
        List<TechOrder> techlist = parseOrder(jsonData, "ORDER");
        LinkedList<String> addList = findMissingTechs(jsonData, techlist);
        if (techlist != null && !techlist.isEmpty()) {
            return applyTechs(jsonData, techlist, addList);
        }
        return false;
    }

    /**
     * The instance id is released first, whatever the response holds. Only a BinaryMessage of data
     * type 4 is parsed; any other response skips to the final sync-flag check with
     * shouldRefreshData still false.
     */
    @Override
    public void receive(ResponseData data) {
        ClientInstanceRegistry.releaseInstanceId(this);
        boolean shouldRefreshData = false;
        if (data instanceof BinaryMessage) {
            BinaryMessage msg = (BinaryMessage) data;
            if (msg.getDataType() == 4) {
                byte[] sourcedata = msg.getData();
                InputStream in = new ByteArrayInputStream(sourcedata);
                ExtDataTable extDataTable = ProtocolParser.parse(Charset.forName("UTF-8"), in);
                if (extDataTable instanceof StringArrayDataTable) {
                    StringArrayDataTable stringDataTable = (StringArrayDataTable) extDataTable;
                    String[] code = stringDataTable.getValues("code");//0表示成功
                    // A missing or non-numeric code, including a null one, makes parseInt throw
                    // and ends up as -1, so it takes the -1 logging branch.
                    String codeValue = code != null && code.length >= 1 ? code[0] : null;
                    int intCode;
                    try {
                        intCode = Integer.parseInt(codeValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        intCode = -1;
                    }
                    String[] item = stringDataTable.getValues("item");
                    String[] vArray = stringDataTable.getValues("version");
                    String elemRoot = stringDataTable.getValue("elemRoot");
                    // The version defaults to "1.0" when the reply has no version values.
                    String sVersion = "1.0";
                    if (vArray != null && vArray.length >= 1) {
                        sVersion = stringDataTable.getValues("version")[0];
                    }
                    // Only code 0 changes any state; -2, -1 and every other code only write an
                    // error log.
                    if (intCode == -2) {
                        String info = "MyTechDataManager receive -> 无效参数,intCode=" + intCode;
                        AppLog.logError("sendlog", info);
                    } else if (intCode == 0) {
                        String jsonData = null;
                        if (item != null && item.length >= 1) {
                            jsonData = new String(stringDataTable.getValues("item")[0]);
                        }
                        // Versions are compared as floats. Local "1.0" against server "1.2" counts
                        // as newer. Server "0.9" is older: buildSyncPayload(true) runs, its bytes
                        // are not kept, and its only lasting effect is the cache-file deletion it
                        // makes when isPayloadValid fails. Equal versions or an unparsable one are
                        // not newer and change nothing.
                        boolean isNewerVersion;
                        try {
                            float oldV = Float.parseFloat(localVersion);
                            float newV = Float.parseFloat(sVersion);
                            if (newV > oldV) {
                                isNewerVersion = true;
                            } else {
                                if (newV < oldV) {
                                    buildSyncPayload(true);
                                }
                                isNewerVersion = false;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            isNewerVersion = false;
                        }
                        AppLog.logDebug("sendlog", "MyTechDataManager receive oldV=" + localVersion + ",newV=" + sVersion);
                        // Both a non-null elemRoot and a newer version are required. localVersion
                        // is updated before elemRoot is checked, so an elemRoot matching neither
                        // branch still raises the in-memory version without saving it.
                        if (elemRoot != null && isNewerVersion) {//服务器版本较新时更新数据
                            localVersion = sVersion;
                            // A save reply only persists the new version; the lists are not
                            // touched.
                            if (elemRoot.equals("cc_save_zxgth")) {
                                AppLog.logDebug("sendlog", "MyTechDataManager cc_save_zxgth success");
                                saveVersion();
                            } else if (elemRoot.equals("cc_query_zxgth")) {
                                boolean invalid = false;
                                AppLog.logDebug("sendlog", "MyTechDataManager cc_query_zxgth success");
                                if (jsonData != null && jsonData.length() > 0) {
                                    // The server sends quotes escaped as &quot;, so they must be
                                    // restored before the JSON can be parsed.
                                    jsonData = jsonData.replaceAll("&quot;", "\"");
                                    AppLog.logDebug("curvedata", "download_bufferData:" + jsonData);
                                    invalid = checkDataValid(jsonData);//校验并应用下载的指标数据
                                    if (!invalid) {//文件校验失败
                                        AppLog.logDebug("sendlog", "MyTechDataManagerreceive checkDataVilid fail");
                                        invalid = false;
                                    }
                                } else {
                                    AppLog.logError("curvedata", "jsonData == null || jsonData.length() <= 0");
                                    invalid = false;
                                }
                                // invalid ends up true only when checkDataValid applied the
                                // downloaded lists; only then is the cache file rewritten from the
                                // new lists and the version saved.
                                if (invalid) {
                                    // shouldRefreshData is true only if saveTechSyncCache wrote
                                    // the file. A null payload from a failed isPayloadValid gives
                                    // false here.
                                    shouldRefreshData = saveTechSyncCache(buildSyncPayload(false));
                                    saveVersion();
                                }
                            }
                        }
                    } else if (intCode == -1) {
                        String info = "MyTechDataManager receive -> 更新失败,intCode=" + intCode + ",sVersion = " + sVersion;
                        AppLog.logError("sendlog", info);
                    } else {
                        String info = "MyTechDataManager receive -> 同步失败,intCode=" + intCode + ",sVersion = " + sVersion;
                        AppLog.logError("sendlog", info);
                    }
                }
            }
        }

        // The sync flags are updated only after a successful query-and-save, and only when the
        // runtime data manager is available.
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            if (shouldRefreshData) {
                MiddlewareProxy.getmRuntimeDataManager().updateSyncFlags(2, HexinApplication.getHxApplication(), 2);
            }
        }
    }

    /**
     * Builds {SHOW: {key: params}, HIDE: {key: params}, ORDER: {key: index}} from the live lists.
     * It returns null, and deletes this user's cache file, when isPayloadValid rejects the counts;
     * it also returns null on JSONException. The bytes come from String.getBytes with the platform
     * default charset.
     */
    private byte[] buildSyncPayload(boolean download) {
        HashMap<String, String> order = buildVersionMap();
        HashMap<String, JSONObject> sendMap = new HashMap<String, JSONObject>();
        JSONObject uploaded = new JSONObject(sendMap);
        JSONObject show = new JSONObject();
        JSONObject hide = new JSONObject();
        JSONObject myOrder = new JSONObject(order);
        putTechs(show, showTechs);
        putTechs(hide, hideTechs);
        // The file is deleted before returning null, so a payload that fails the check leaves no
        // cache file behind.
        if (!isPayloadValid(show, hide, myOrder)) {
            deleteCacheFile("techsync_cache_new.dat");
            return null;
        }
        try {
            uploaded.put("SHOW", show);
            uploaded.put("HIDE", hide);
            uploaded.put("ORDER", myOrder);
            // With download true, ignoreJson is called on the payload; its body here is empty, so
            // the result is the same as for an upload.
            if (download) {
                ignoreJson(uploaded);
            }
        } catch (JSONException e) {
            AppLog.logDebug("sendlog", "MyTechDataManager createTechBuffer JSONException");
            e.printStackTrace();
            return null;
        }
        if (uploaded.toString() != null)
            return uploaded.toString().getBytes();
        else {
            return null;
        }
    }

    /**
     * Builds the same JSON as buildSyncPayload but keeps it only in memory, as the sole entry of
     * userTechJson under the current trimmed username; no file is written. It returns silently
     * when the counts fail isPayloadValid or when there is no user or username.
     */
    private void refreshTechCache() {
        HashMap<String, String> order = buildVersionMap();
        HashMap<String, JSONObject> sendMap = new HashMap<String, JSONObject>();
        JSONObject uploaded = new JSONObject(sendMap);
        JSONObject show = new JSONObject();
        JSONObject hide = new JSONObject();
        JSONObject myOrder = new JSONObject(order);
        putTechs(show, showTechs);
        putTechs(hide, hideTechs);
        if (!isPayloadValid(show, hide, myOrder)) {
            return;
        }
        try {
            uploaded.put("SHOW", show);
            uploaded.put("HIDE", hide);
            uploaded.put("ORDER", myOrder);
        } catch (JSONException e) {
            AppLog.logDebug("sendlog", "MyTechDataManager refreshMyTechBufferMap JSONException");
            e.printStackTrace();
            return;
        }
        //内存中只保留当前登录用户的参数
        if (uploaded.toString() != null) {
            if (userTechJson != null) {
                synchronized (userTechJson) {
                    UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
                    if (userInfo != null) {
                        String username = userInfo.getUserName();
                        if (username != null) {
                            // Clearing before the put removes every other user's cached
                            // configuration from memory.
                            userTechJson.clear();
                            userTechJson.put(username.trim(), uploaded);
                        }
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * Valid only when the number of SHOW keys plus HIDE keys equals the number of ORDER keys,
     * ORDER is not empty, and ORDER has at least as many keys as the default shown and hidden
     * lists together. Example: shown [KLINE, VOL] and hidden [VOL] give 2 + 1 against 2 ORDER
     * keys, so the check fails. The getCachedHideTechs and getCachedShowTechs calls may load and
     * split the default file.
     */
    private boolean isPayloadValid(JSONObject show, JSONObject hide, JSONObject order) {
        if (show == null || hide == null || order == null) {
            return false;
        }
        int showSize = show.length();
        int hideSize = hide.length();
        int orderSize = order.length();
        if (showSize + hideSize == orderSize && orderSize > 0 && getCachedHideTechs() != null && getCachedShowTechs() != null
                && orderSize >= getCachedHideTechs().size() + getCachedShowTechs().size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each key is mapped to its index within its own list, so shown and hidden indices both start
     * at 0: shown [KLINE, VOL] and hidden [MACD] give {KLINE:0, VOL:1, MACD:0}. A key that sits in
     * both lists keeps its hidden index. Parsed back, this still keeps each list's order, because
     * applyTechs sorts keys into lists by SHOW membership and each list keeps its own sequence.
     */
    private HashMap<String, String> buildVersionMap() {
        HashMap<String, String> order = new HashMap<String, String>();
        if (showTechs != null && showTechs.size() > 0) {
            for (int i = 0; i < showTechs.size(); i++) {
                TechEntry tech = showTechs.get(i);
                order.put(tech.key, String.valueOf(i));
            }
        }
        if (hideTechs != null && hideTechs.size() > 0) {
            for (int i = 0; i < hideTechs.size(); i++) {
                TechEntry tech = hideTechs.get(i);
                order.put(tech.key, String.valueOf(i));
            }
        }
        return order;
    }

    /**
     * Wraps each entry's param map as a JSON object under its key, locking on the list while
     * reading it. A later entry with the same key overwrites the earlier one in target. A
     * JSONException stops the loop and leaves the entries already added.
     */
    private void putTechs(JSONObject target, LinkedList<TechEntry> techs) {
        if (techs != null && techs.size() > 0) {
            try {
                synchronized (techs) {
                    for (int i = 0; i < techs.size(); i++) {
                        TechEntry tech = techs.get(i);
                        target.put(tech.key, new JSONObject(tech.params));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two steps. First, ORDER entries whose key is in neither live list are removed from the
     * caller's list; then the live keys missing from ORDER are collected. Example: live [KLINE,
     * VOL, MACD] with ORDER [KLINE, BOLL, VOL] leave ORDER as [KLINE, VOL] and return [MACD]. With
     * empty live lists, nothing is pruned and the result is empty.
     */
    private LinkedList<String> findMissingTechs(String jsonData, List<TechOrder> orderList) {
        LinkedList<String> addList = new LinkedList<String>();
        if (orderList == null || orderList.isEmpty()) {
            return addList;
        }
        List<String> allTech = collectTechKeys();
        if (allTech == null || allTech.isEmpty()) {
            return addList;
        }
        for (int i = 0, count = orderList.size(); i < count; i++) {
            TechOrder orderTemp = orderList.get(i);
            // After a removal, i is stepped back and count refreshed, so the element that moved
            // into the freed slot is checked next.
            if (!allTech.contains(orderTemp.key)) {//已不支持的指标需要移除
                orderList.remove(orderTemp);
                i--;
                count = orderList.size();
            }
        }
        for (String key : allTech) {
            boolean flag = listContainsKey(orderList, key);
            if (!flag) {//ORDER中没有的指标，需要补充
                addList.add(key);
            }
        }
        return addList;
    }

    /**
     * Shown keys come first, then hidden keys; duplicates are kept.
     */
    private List<String> collectTechKeys() {
        List<String> allTechs = new ArrayList<String>();
        if (showTechs != null && !showTechs.isEmpty()) {
            for (TechEntry tech : showTechs) {
                allTechs.add(tech.key);
            }
        }
        if (hideTechs != null && !hideTechs.isEmpty()) {
            for (TechEntry tech : hideTechs) {
                allTechs.add(tech.key);
            }
        }
        return allTechs;
    }

    /**
     * Runs the same prune, sort and apply steps as applyTechJson on the downloaded text, and
     * returns true once applyTechs has published new lists.
     */
    private boolean checkDataValid(String jsonData) {
        List<TechOrder> orderList = parseOrder(jsonData, "ORDER");
        LinkedList<String> addList = findMissingTechs(jsonData, orderList);
        if (orderList != null && !orderList.isEmpty()) {
            return applyTechs(jsonData, orderList, addList);
        }
        return false;
    }

    /**
     * Stores localVersion under "<trimmed username>_set_version" in the "sp_user_set" preferences.
     * With no user or username it only logs.
     */
    private void saveVersion() {
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            if (userInfo.getUserName() != null) {
                String userName = userInfo.getUserName().trim();
                SharedPrefs.saveString(HexinApplication.getHxApplication(), "sp_user_set", userName
                        + "_set_version", String.valueOf(localVersion));
            }
        }
        AppLog.logDebug("sendlog", "MyTechDataManager saveVersionToSp version =" + localVersion);
    }

    /**
     * A missing stored value, or _loadcache false, resets the version to "1.0". receive then
     * treats any server version above 1.0 as newer.
     */
    public void loadVersion(String username, boolean _loadcache) {
        localVersion = SharedPrefs.getString(
                HexinApplication.getHxApplication(),
                "sp_user_set",
                username.trim()
                        + "_set_version");
        if (localVersion == null || !_loadcache) {
            localVersion = "1.0";
        }
    }

    /**
     * 解析json中的ORDER，按序号从小到大排列
     */
    private List<TechOrder> parseOrder(String jsonData, String key) {
        ArrayList<TechOrder> orderList = new ArrayList<TechOrder>();
        JSONObject json;
        try {
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        if (key.equals("ORDER") && json != null) {
            JSONObject orderJson = json.optJSONObject(key);
            if (orderJson == null) {
                return orderList;
            }
            Iterator<String> iterator = orderJson.keys();
            while (iterator.hasNext()) {
                String techKey = iterator.next();
                int order = orderJson.optInt(techKey);
                insertByOrder(orderList, new TechOrder(techKey, order));
            }
        }
        return orderList;
    }

    private boolean listContainsKey(List<TechOrder> orderList, String key) {
        if (key != null && orderList != null && !orderList.isEmpty()) {
            for (TechOrder order : orderList) {
                if (key.equals(order.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Insertion sort: the new entry goes before the first entry whose rank is at least its own, so
     * among equal ranks the one inserted later comes first. Example: [B0, A2] plus C1 gives [B0,
     * C1, A2], and adding D0 then gives [D0, B0, C1, A2].
     */
    private void insertByOrder(List<TechOrder> orderList, TechOrder techOrder) {
        if (orderList != null && techOrder != null) {
            if (orderList.isEmpty()) {
                orderList.add(techOrder);
            } else {
                for (int i = 0; i < orderList.size(); i++) {
                    TechOrder current = orderList.get(i);
                    if (techOrder.order <= current.order) {
                        orderList.add(i, techOrder);
                        return;
                    }
                }
                orderList.add(techOrder);
            }
        }
    }

    /**
     * 按ORDER顺序从json中解析显示和隐藏指标，并补充缺少的指标
     */
    private boolean applyTechs(String jsonData, List<TechOrder> orderList, LinkedList<String> addList) {
        if (orderList != null && !orderList.isEmpty()) {
            LinkedList<TechEntry> showList = new LinkedList<TechEntry>();
            LinkedList<TechEntry> hideList = new LinkedList<TechEntry>();
            try {
                JSONObject json = new JSONObject(jsonData);
                JSONObject showJson = json.optJSONObject("SHOW");
                JSONObject hideJson = json.optJSONObject("HIDE");
                for (TechOrder order : orderList) {
                    String key = order.key;
                    JSONObject params = null;
                    if (showJson != null && showJson.has(key)) {
                        Object value = showJson.get(key);
                        if (value instanceof JSONObject) {
                            params = (JSONObject) value;
                        } else if (value instanceof String) {
                            try {
                                params = new JSONObject((String) value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (params != null) {
                            showList.add(parseTechEntry(params, key));
                        }
                        // A key in SHOW is never checked in HIDE, even when its value could not be
                        // parsed and was dropped.
                        continue;
                    }
                    if (hideJson != null) {
                        Object value = hideJson.get(key);
                        if (value instanceof JSONObject) {
                            params = (JSONObject) value;
                        } else if (value instanceof String) {
                            try {
                                params = new JSONObject((String) value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (params != null) {
                            hideList.add(parseTechEntry(params, key));
                        }
                    }
                }
                // Keys from findMissingTechs reuse the existing TechEntry objects from the live
                // lists and are appended after the ordered entries: to the shown list if
                // IndicatorConfig.indicatorList contains the key, otherwise to the hidden list.
                if (addList != null && !addList.isEmpty()) {
                    for (String key : addList) {
                        TechEntry entry = findTech(showTechs, key);
                        if (entry == null) {
                            entry = findTech(hideTechs, key);
                        }
                        if (entry != null) {
                            if (isDefaultShowTech(key)) {
                                showList.add(entry);
                                continue;
                            }
                            hideList.add(entry);
                        }
                    }
                }
                updateTechLists(showList, hideList);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Null or empty keys are never default-shown; other keys are trimmed before the lookup.
     */
    private boolean isDefaultShowTech(String key) {
        return key != null && !"".equals(key) && IndicatorConfig.indicatorList.contains(key.trim());
    }

    /**
     * Clears and refills the cached list objects in place, so other references to them see the new
     * content. A key that is already present is not added again. A JSONException returns false,
     * leaving the lists as far as they were filled.
     */
    private boolean splitShowHide(String jsonData, List<TechOrder> orderList) {
        if (orderList != null && !orderList.isEmpty()) {
            cachedShowTechs.clear();
            cachedHideTechs.clear();
            try {
                JSONObject json = new JSONObject(jsonData);
                JSONObject showJson = json.optJSONObject("SHOW");
                JSONObject hideJson = json.optJSONObject("HIDE");
                for (TechOrder order : orderList) {
                    String key = order.key;
                    if (showJson.has(key)) {
                        JSONObject params = showJson.get(key) instanceof JSONObject ? showJson.getJSONObject(key)
                                : new JSONObject((String) showJson.get(key));
                        if (!containsTechKey(cachedShowTechs, key)) {
                            cachedShowTechs.add(parseTechEntry(params, key));
                        }
                        continue;
                    }
                    JSONObject params = hideJson.get(key) instanceof JSONObject ? hideJson.getJSONObject(key)
                            : new JSONObject((String) hideJson.get(key));
                    if (!containsTechKey(cachedHideTechs, key)) {
                        cachedHideTechs.add(parseTechEntry(params, key));
                    }
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Locks on the list while scanning it, as putTechs and findTech do.
     */
    private boolean containsTechKey(LinkedList<TechEntry> list, String key) {
        synchronized (list) {
            boolean exist = false;
            for (TechEntry tech : list) {
                if (tech.getKey().equals(key)) {
                    exist = true;
                    break;
                }
            }
            return exist;
        }
    }

    /**
     * Copies every field of the JSON object into a string map; Android's JSONObject.getString
     * coerces non-string values, so {"PERIOD0":5} becomes "5".
     */
    private TechEntry parseTechEntry(JSONObject json, String key) {
        Iterator<String> iterator = json.keys();
        TechEntry entry = new TechEntry();
        entry.key = key;
        HashMap<String, String> params = new HashMap<String, String>();
        while (iterator.hasNext()) {
            String name = iterator.next();
            try {
                params.put(name, json.getString(name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        entry.params = params;
        return entry;
    }

    /**
     * Returns null when the file cannot be opened or read; callers such as ensureDefaults and the
     * cached-list getters then try again.
     */
    private String loadDefaultTech() {
        return readFile("default_tech.txt");
    }

    /**
     * Reads in 1000-byte chunks into one buffer and decodes it once with
     * ByteArrayOutputStream.toString, using the default charset, so a multibyte character split
     * across two reads still decodes correctly.
     */
    private String readFile(String fileName) {
        InputStream in = CacheStorage.openFileStream(fileName);
        byte[] buf = new byte[1000];
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        try {
            int len;
            while ((len = in.read(buf)) != -1) {
                builder.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Returns the live map, so changes a caller makes to it change the catalog.
     */
    public HashMap<String, TechItem> getTechByKeyMap() {
        if (techByKey != null) {
            return techByKey;
        }
        return null;
    }

    public HashMap<Integer, TechItem> getTechById() {
        if (techById != null) {
            return techById;
        }
        return null;
    }

    /**
     * Existing ids are never overwritten; only new ids are added and logged.
     */
    public void addTechById(Integer techId, String techKey, String techName) {
        if (techById != null && !techById.containsKey(techId)) {
            TechItem tech = new TechItem(techKey, techName, techId);
            techById.put(techId, tech);
            AppLog.logInfo("curvedata", "addnewTech = techId = " + techId + " , techName = " + techName);
        }
    }

    /**
     * Takes its arguments as (name, key, id), not the (id, key, name) order of addTechById. An
     * existing key is never overwritten. The new item goes only into techByKey; newTechs is
     * created if absent.
     */
    public void addTechByKey(String techName, String techKey, Integer techId) {
        if (techByKey != null && !techByKey.containsKey(techKey)) {
            TechItem tech = new TechItem(techKey, techName, techId);
            techByKey.put(techKey, tech);
        }
        if (newTechs == null) {
            newTechs = new HashMap<String, TechItem>();
        }
    }

    /**
     * Returns null for an unknown id and for id-only entries with a null key, such as 7003.
     */
    public String getTechKeyById(Integer techId) {
        if (techById != null) {
            TechItem tech = techById.get(techId);
            if (tech != null) {
                return tech.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the live list object, which updateTechLists or setTechLists may replace later; a
     * reference held by a caller does not follow that replacement.
     */
    public LinkedList<TechEntry> getShowTechs() {
        if (showTechs != null) {
            return showTechs;
        }
        return null;
    }

    public LinkedList<TechEntry> getHideTechs() {
        if (hideTechs != null) {
            return hideTechs;
        }
        return null;
    }

    /**
     * On an empty cache it loads the default text if needed and splits it. The result can still be
     * empty when the default file is missing or has no ORDER.
     */
    public LinkedList<TechEntry> getCachedShowTechs() {
        if (cachedShowTechs != null && !cachedShowTechs.isEmpty()) {
            return cachedShowTechs;
        }
        if (cacheJson == null) {
            cacheJson = loadDefaultTech();
        }
        loadOrderFromCache();
        return cachedShowTechs;
    }

    /**
     * Same lazy load as getCachedShowTechs; one split fills both cached lists.
     */
    public LinkedList<TechEntry> getCachedHideTechs() {
        if (cachedHideTechs != null && !cachedHideTechs.isEmpty()) {
            return cachedHideTechs;
        }
        if (cacheJson == null) {
            cacheJson = loadDefaultTech();
        }
        loadOrderFromCache();
        return cachedHideTechs;
    }

    /**
     * The write result is ignored, so the version is saved and listeners are refreshed even if the
     * file could not be written. notifyListeners is called directly, on the calling thread, not
     * through uiHandler.
     */
    public void saveAndNotify() {
        saveTechSyncCache(buildSyncPayload(false));
        notifyListeners();
        saveVersion();
    }

    @Override
    public void request() {
    }

    /**
     * After this, getInstance builds a new instance. A message already posted to uiHandler still
     * runs notifyListeners on this old one.
     */
    public void release() {
        if (listeners != null) {
            listeners.clear();
        }
        instance = null;
    }

    /**
     * Puts current at the same index as the first entry whose key matches replaced; nothing
     * happens when either entry is null or the key is not found.
     */
    public void replaceTech(LinkedList<TechEntry> list, TechEntry replaced, TechEntry current) {
        synchronized (list) {
            if (replaced != null && current != null) {
                int index = indexOfTech(list, replaced.key);
                if (index >= 0) {
                    list.remove(index);
                    list.add(index, current);
                }
            }
        }
    }

    /**
     * Index of the first entry with the key; -1 for a null or empty list, a null key or no match.
     */
    public int indexOfTech(LinkedList<TechEntry> list, String key) {
        if (list != null && list.size() > 0 && key != null) {
            for (int i = 0; i < list.size(); i++) {
                if (key.equals(list.get(i).getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Looks up techByKey only, so "MACD" gives 7103, and a key known only by id gives -1.
     */
    public int getTechIdByKey(String key) {
        if (techByKey != null && techByKey.get(key) != null) {
            return techByKey.get(key).getId();
        }
        return -1;
    }

    /**
     * First entry with the key, or null. The lock on the list is taken before the list is checked
     * for null.
     */
    public static TechEntry findTech(LinkedList<TechEntry> list, String key) {
        synchronized (list) {
            if (list != null && list.size() > 0 && key != null) {
                for (TechEntry tech : list) {
                    if (key.equals(tech.getKey())) {
                        return tech;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Same search as findTech but without locking on the list.
     */
    public static boolean hasTech(LinkedList<TechEntry> list, String key) {
        if (list != null && list.size() > 0 && key != null) {
            for (TechEntry tech : list) {
                if (key.equals(tech.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both lists must be non-null and hold at least one entry between them. Unlike
     * updateTechLists, this adds no required indicators, does not move VOL and does not notify
     * listeners; refreshTechCache only updates the in-memory per-user copy.
     */
    public void setTechLists(LinkedList<TechEntry> _showTechs, LinkedList<TechEntry> _hideTechs) {
        if (_showTechs != null && _hideTechs != null && (_showTechs.size() + _hideTechs.size() > 0)) {
            showTechs = _showTechs;
            hideTechs = _hideTechs;
            refreshTechCache();
        }
    }


    /**
     * CurveDataManager2.getInstance().refresh() is called in both branches, after any registered
     * listeners.
     */
    private void notifyListeners() {
        if (listeners == null || listeners.size() == 0) {
            CurveDataManager2.getInstance().refresh();
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).refresh();
        }
        CurveDataManager2.getInstance().refresh();
    }

    /**
     * Maps catalog id to the entry's own param map, in shown order, skipping keys not in
     * techByKey. Example: shown [KLINE, XYZ] gives {7101: KLINE params}. The maps are not copied,
     * so a caller's changes alter the live entries.
     */
    public LinkedHashMap<Integer, HashMap<String, String>> getShowTechParams() {
        LinkedHashMap<Integer, HashMap<String, String>> paramsMap = new LinkedHashMap<Integer, HashMap<String, String>>();
        if (showTechs != null && showTechs.size() > 0) {
            for (TechEntry tech : showTechs) {
                String techKey = tech.getKey();
                if (techByKey.containsKey(techKey)) {
                    paramsMap.put(techByKey.get(techKey).getId(), tech.getParams());
                }
            }
        }
        return paramsMap;
    }

    /**
     * Catalog ids of shown entries, in shown order; keys not in techByKey are skipped.
     */
    public ArrayList<Integer> getShowTechIds() {
        ArrayList<Integer> paramsMap = new ArrayList<Integer>();
        if (showTechs != null && showTechs.size() > 0) {
            for (TechEntry tech : showTechs) {
                String techKey = tech.getKey();
                if (techByKey.containsKey(techKey)) {
                    paramsMap.add(techByKey.get(techKey).getId());
                }
            }
        }
        return paramsMap;
    }

    /*存储地址迁移至files文件夹内*/
    private void migrateCacheFiles() {
        Context currentContext = HexinApplication.getHxApplication();
        if (currentContext == null)
            return;
        List<String> fileList = CacheStorage.listCacheFileNames("techsync_cache_new.dat");
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        for (String fileName : fileList) {
            File cacheDir = currentContext.getCacheDir();
            File fileDir = currentContext.getFilesDir();
            File cacheFile = null;
            File prefFile = null;

            try {
                cacheFile = new File(cacheDir, fileName);
                prefFile = new File(fileDir, fileName);
                // A file is copied only when no file of that name exists in the files directory
                // yet, and the cache copy is deleted only after FileUtils3.copyFile reports
                // success. An exception is logged, and the loop goes on with the next file.
                if (cacheFile.exists() && !prefFile.exists()) {
                    prefFile.createNewFile();
                    if (FileUtils3.copyFile(cacheFile, prefFile)) {
                        cacheFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 预加载缓存中所有存在的用户的技术参数
     */
    public HashMap<String, JSONObject> loadCachedJsonMap() {
        HashMap<String, JSONObject> jsonMap = new HashMap<String, JSONObject>();
        //从文件中取出缓存
        List<String> fileList = CacheStorage.listFilesDirFileNames("techsync_cache_new.dat");
        if (fileList != null && fileList.size() > 0) {
            for (String fileName : fileList) {//从文件名称中解析出用户名称
                if (fileName.indexOf("_techsync_cache_new.dat") > 0) {
                    String username = fileName.substring(0, fileName.indexOf("_techsync_cache_new.dat"));
                    JSONObject userTech = readCacheJson(username);
                    if (userTech != null) {
                        jsonMap.put(username, userTech);
                        continue;
                    }
                }
            }
        }
        return jsonMap;
    }

    private void ignoreJson(JSONObject jsonObject) {
    }

    /**
     * 把技术配置缓存写到文件中
     */
    public boolean saveTechSyncCache(byte[] updateBuffer) {
        boolean fileSaved = false;
        if (updateBuffer == null) {
            return false;
        }
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo == null) {
            AppLog.logDebug("sendlog", "MyTechDataManager saveTechSyncCache userInfo != null");
        } else {
            String userName = userInfo.getUserName();
            String token = userInfo.getToken();
            if (userName != null && !"".equals(userName.trim()) && token != null) {
                String fileName = userName.trim() + "_techsync_cache_new.dat";
                if (MiddlewareProxy.getUiManager() == null) {
                    AppLog.log("saveTechSyncCache -> uiManager == null");
                    return false;
                }
                CacheStorage.deleteFilesDirFile(fileName);
                OutputStream out = null;
                DataOutputStream dos = null;
                try {
                    out = CacheStorage.openFilesDirOutputStream("", fileName);
                    if (out == null) {
                        return false;
                    }
                    dos = new DataOutputStream(out);
                    dos.write(updateBuffer);
                    dos.flush();
                    fileSaved = true;
                    AppLog.logDebug("sendlog", "MyTechDataManager,save cache success");
                } catch (IOException e) {
                    e.printStackTrace();
                    fileSaved = false;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (dos != null) {
                            dos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        fileSaved = false;
                    }
                }
            }
        }
        if (!fileSaved) {
            AppLog.logDebug("sendlog", "MyTechDataManager saveTechSyncCache:info=saved faild");
        }
        return fileSaved;
    }

    /**
     * 取得新增指标
     *
     * @return HashMap<String, TechItem> newTechs
     */
    public HashMap<String, TechItem> getNewTechs() {
        // Null until addTechByKey has been called.
        return newTechs;
    }

    /**
     * 把未在显示和隐藏列表中的新增指标加到显示列表前面
     */
    public void addNewTechsToShow() {
        LinkedList<TechEntry> showList = new LinkedList<TechDataManager.TechEntry>();
        if (newTechs != null) {
            for (String key : newTechs.keySet()) {
                boolean exist = false;
                for (TechEntry tEntry : showTechs) {
                    if (tEntry.getKey().equals(key)) {
                        exist = true;
                        break;
                    }
                }
                for (TechEntry tEntry : hideTechs) {
                    if (tEntry.getKey().equals(key)) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    String techKey = newTechs.get(key).getKey();
                    TechEntry newTech = new TechEntry(techKey, new HashMap<String, String>());
                    showList.add(newTech);
                    AppLog.logInfo("curvedata", "showListnewMember: techKey =" + techKey);
                }
            }
            for (TechEntry tEntry : showTechs) {
                showList.add(tEntry);
            }
            setTechLists(showList, hideTechs);
        }
    }

    /**
     * 从显示和隐藏列表中移除新增指标
     */
    public void removeDeletedTechs() {
        LinkedList<TechEntry> showList = new LinkedList<TechDataManager.TechEntry>();
        LinkedList<TechEntry> hideList = new LinkedList<TechDataManager.TechEntry>();
        for (TechEntry tEntry : showTechs) {
            showList.add(tEntry);
        };
        for (TechEntry tEntry : hideTechs) {
            hideList.add(tEntry);
        };
        if (newTechs != null) {
            for (String key : newTechs.keySet()) {
                for (int i=0;i<showList.size();i++) {
                    if(showList.get(i).getKey().equals(key)){
                        showList.remove(i);
                    }
                }
                for (int i=0;i<hideList.size();i++) {
                    if (hideList.get(i).getKey().equals(key)) {
                        hideList.remove(i);
                    }
                }
            }
            setTechLists(showList, hideList);
        }
    }

    /**
     * 根据用户获取缓存的json数据(应对用户可能选择多个账号)
     */
    public JSONObject readCacheJson(String username) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        JSONObject jsonObject = null;
        try {
            String fileName = username.trim() + "_techsync_cache_new.dat";
            inputStream = CacheStorage.openFileStream(fileName);
            if (inputStream != null) {
                int rc = 0;
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];

                while ((rc = inputStream.read(buf)) != -1) {
                    byteArrayOutputStream.write(buf, 0, rc);
                }
                if (byteArrayOutputStream.toString() != null) {
                    jsonObject = new JSONObject(byteArrayOutputStream.toString());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 获取KLINE参数中的最大周期，最大250
     */
    public int getMaxPeriod() {
        // Building this combined list calls the cached-list getters, which may load the default
        // file.
        LinkedList<TechEntry> cachedHide = new LinkedList<TechDataManager.TechEntry>();
        cachedHide.addAll(TechDataManager.getInstance().getCachedShowTechs());
        cachedHide.addAll(TechDataManager.getInstance().getCachedHideTechs());
        LinkedList<TechEntry> showList = getShowTechs();
        int maxPeriod = 0,size;
        if (showList != null) {
            TechEntry tp = findTech(showList, "KLINE");
            HashMap<String, String> paramsMap = null;
            if (tp != null) {
                paramsMap = tp.getParams();
            }
            //显示列表中没有KLINE参数时，取缓存列表中的KLINE参数
            if(paramsMap == null ||paramsMap.size() == 0){
            	if(findTech(cachedHide, "KLINE")!=null){
            		paramsMap=findTech(cachedHide, "KLINE").getParams();
            	}
            }
            if (paramsMap != null) {
            	size = paramsMap.size();
				if(size>6){
					size = 6;
				}
                for (int i = 0; i < size; i++) {
					String tempkey = paramsMap.get("PERIOD"+i);
					if(tempkey == null || !NumberUtils.isDecimal(tempkey)){
						continue;
					}
					int period = Integer.parseInt(tempkey);
					if (period > maxPeriod)
						maxPeriod = period;
				}
            }
        }
		if(maxPeriod>250){
			maxPeriod = 250;
		}
        return maxPeriod;
    }

    /**
     * 删除缓存文件
     *
     * @param fileName
     */
    public void deleteCacheFile(String fileName) {
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo == null) {
            return;
        }
        String username = userInfo.getUserName();
        if (username == null) {
            return;
        }
        File cacheDir = HexinApplication.getHxApplication().getFilesDir();
        fileName = username.trim() + "_" + fileName;
        File file = new File(cacheDir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Key, display name and id of one catalog indicator, all fixed by the constructor.
     */
    public class TechItem {
        private String key;
        private String name;
        private int id;

        public TechItem(String techKey, String techName, int techId) {
            this.key = techKey;
            this.name = techName;
            this.id = techId;
        }

        public String getKey() {
            return this.key;
        }

        public String getName() {
            return this.name;
        }

        public int getId() {
            return this.id;
        }

        @Override
        public String toString() {
            return "TechItem{" +
                    "techKey='" + key + '\'' +
                    ", techName='" + name + '\'' +
                    ", techId=" + id +
                    '}';
        }
    }

    /**
     * Defaults to 4. Uses the param count of the shown KLINE entry, or else that of the first
     * KLINE entry in the cached shown list, even when that count is 0.
     */
    public int getKlineCount() {
        int klineCount = 4;
        TechEntry klineEntry = findTech(getShowTechs(), "KLINE");
        if (klineEntry != null && klineEntry.getParams().size() != 0) {
            klineCount = klineEntry.getParams().size();
        } else if (cachedShowTechs != null) {
            for (TechEntry entry : cachedShowTechs) {
                if ("KLINE".equals(entry.getKey())) {
                    klineCount = entry.getParams().size();
                    break;
                }
            }
        }
        return klineCount;
    }

    /**
     * Key and param map of one configured indicator. The fields are package-visible, and the
     * no-arg constructor leaves both null until parseTechEntry sets them.
     */
    public class TechEntry {
        String key;
        HashMap<String, String> params;

        public TechEntry() {
        }

        public TechEntry(String _key, HashMap<String, String> _params) {
            key = _key;
            params = _params;
        }

        public String getKey() {
            return key;
        }

        public HashMap<String, String> getParams() {
            return params;
        }

    }


    /** The K-line period's name, e.g. "日线" for 5, or null for an unknown period. */
    public String getPeriodName(int period) {
        return periodNames.get(period);
    }
}
