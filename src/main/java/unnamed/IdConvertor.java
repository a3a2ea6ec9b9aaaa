/*
 * Reads idconvertor.xml through a lazily created singleton and answers lookups about which
 * function ids (techs) are tied to stocks, markets or user permissions. parseXml fills four tech
 * tables (stock, market, vip, defaultStock, keyed by tech id) and two cover tables (stock, market,
 * keyed by a code string) that the query methods read later. isTechAllowed handles a few fixed ids
 * through the user info object and otherwise matches the vip table's flag positions against the
 * user's sid string in hasAllFlags. getCoverList and getChargeTechs consult the stock table and
 * then the market table. Calling load again parses into the existing tables, replacing entries
 * with the same key and keeping the rest.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IdConvertor {

    /**
     * Techs that get a one-time curve guide, checked by shouldShowCurveGuide.
     */
    static public final int[] curveCoverTechIds = { 7006 };

    /**
     * Index 0 is stock (tech to String[] codes), 1 market (tech to int[] market ids), 2 vip (tech
     * to int[] sid positions), 3 defaultStock (tech to a String); a slot stays null until
     * getTechTable first meets that tag.
     */
    private Hashtable<Integer, Object>[] techTables;

    /**
     * Index 0 is keyed by stock code and 1 by market id as a string; both map to int[] id lists.
     */
    private Hashtable<String, Object>[] coverTables;

    private static IdConvertor instance;

    /**
     * Created on the first call, which is also when the config file is first read.
     */
    public static IdConvertor getInstance() {
        if (instance == null) {
            instance = new IdConvertor();
        }
        return instance;
    }

    private IdConvertor() {
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Sizes match the index mapping used in getTechTable and getCoverTable.
        techTables = new Hashtable[4];
        coverTables = new Hashtable[2];
        load();
    }

    /**
     * 读取idconvertor.xml配置文件
     */
    public void load() {
        // Without the file every table stays null, so the table-based lookups find nothing.
        InputStream stream = CacheStorage.openFileStream("idconvertor.xml");
        if (stream == null) {
            return;
        }
        parseXml(stream);
    }

    /**
     * 解析idconvertor.xml，并将解析的内容保存在变量 techTables 和 coverTables中
     *
     * @param stream
     *            idconvertor.xml配置文件的输入流
     */
    private void parseXml(InputStream stream) {
        // pull解析
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");

            int eventType = parser.getEventType();
            boolean isTech = false;
            boolean isCover = false;
            // 循环解析,直到解析到文档尾部
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; they fall through to default and are skipped.
                String lable = parser.getName();
                switch (eventType) {
                // 开始解析文件
                case XmlPullParser.START_DOCUMENT:
                    break;
                // 开始解析节点
                case XmlPullParser.START_TAG:
                    // tech and cover mark sections; their flags stay set until the matching end
                    // tag, so stock, market, vip and defaultStock children are routed by the
                    // section that encloses them.
                    if ("tech".equals(lable)) {
                        isTech = true;
                    }
                    else if ("cover".equals(lable)) {
                        isCover = true;
                    }
                    else if (isTech) {
                        if ("stock".equals(lable) || "market".equals(lable)
                                || "vip".equals(lable) || "defaultStock".equals(lable)) {
                            if (isTech) {
                                Hashtable<Integer, Object> table = getTechTable(lable);
                                if (table != null) {
                                    String techStr = parser.getAttributeValue(null, "tech");
                                    int tech = -1;
                                    try {
                                        // A missing or non-numeric tech attribute makes the break
                                        // below leave the switch, skipping just this element.
                                        tech = Integer.parseInt(techStr);
                                    }
                                    catch (NumberFormatException e) {
                                        break;
                                    }
                                    Object obj = null;
                                    // defaultStock stores its single stock attribute as a String;
                                    // market and vip store the list as int[], while stock keeps it
                                    // as String[] codes.
                                    if ("defaultStock".equals(lable)) {
                                        obj = parser.getAttributeValue(null, "stock");
                                    }
                                    else {
                                        String listStr = parser.getAttributeValue(null, "list");
                                        String[] idsStr = HexinUtils.split(listStr, ",");
                                        if ("stock".equals(lable) == false) {
                                            obj = parseIntArray(idsStr);
                                        }
                                        else {
                                            obj = idsStr;
                                        }
                                    }
                                    // A list that fails to parse gives null, and the tech then
                                    // gets no entry.
                                    if (obj != null) {
                                        table.put(tech, obj);
                                    }
                                }
                            }
                        }
                    }
                    else if (isCover) {
                        if ("stock".equals(lable) || "market".equals(lable)) {
                            if (isCover) {
                                Hashtable<String, Object> table = getCoverTable(lable);
                                if (table != null) {
                                    // The code attribute is the key: a stock code in the stock
                                    // table, a market id string in the market table.
                                    String code = parser.getAttributeValue(null, "code");
                                    String listStr = parser.getAttributeValue(null, "list");
                                    String[] idsStr = HexinUtils.split(listStr, ",");
                                    int[] ids = parseIntArray(idsStr);
                                    // A null ids array leaves the key out; a missing code
                                    // attribute makes Hashtable.put throw, which the generic catch
                                    // turns into the end of parsing.
                                    if (ids != null) {
                                        table.put(code, ids);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // 完成解析某个节点
                case XmlPullParser.END_TAG:
                    // Leaving a section clears its flag so that later stock or market tags are not
                    // filed under it.
                    if ("tech".equals(lable)) {
                        isTech = false;
                    }
                    else if ("cover".equals(lable)) {
                        isCover = false;
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The stream is closed here whether parsing finished or failed.
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据key取出techTables中的一个表格
     * @param key
     * @return
     */
    private Hashtable<Integer, Object> getTechTable(String key) {
        // Any other key returns null, which parseXml treats as skip.
        Hashtable<Integer, Object> table = null;
        if ("stock".equals(key)) {
            if (techTables[0] == null) {
                techTables[0] = new Hashtable<Integer, Object>();
            }
            table = techTables[0];
        }
        else if ("market".equals(key)) {
            if (techTables[1] == null) {
                techTables[1] = new Hashtable<Integer, Object>();
            }
            table = techTables[1];
        }
        else if ("vip".equals(key)) {
            if (techTables[2] == null) {
                techTables[2] = new Hashtable<Integer, Object>();
            }
            table = techTables[2];
        }
        else if ("defaultStock".equals(key)) {
            if (techTables[3] == null) {
                techTables[3] = new Hashtable<Integer, Object>();
            }
            table = techTables[3];
        }
        return table;
    }

    /**
     * 根据key取出coverTables中的一个表格
     * @param key
     * @return
     */
    private Hashtable<String, Object> getCoverTable(String key) {
        Hashtable<String, Object> table = null;
        if ("stock".equals(key)) {
            if (coverTables[0] == null) {
                coverTables[0] = new Hashtable<String, Object>();
            }
            table = coverTables[0];
        }
        else if ("market".equals(key)) {
            if (coverTables[1] == null) {
                coverTables[1] = new Hashtable<String, Object>();
            }
            table = coverTables[1];
        }
        return table;
    }

    /**
     * 通过股票代码或市场代码取得要屏蔽的id列表
     * @param stockCode
     * @param marketId
     * @return
     */
    public int[] getCoverList(String stockCode, int marketId) {
        // A null code returns null before either table is read, even when the market would match.
        if (stockCode == null) {
            return null;
        }
        int[] result = null;
        Hashtable<String, Object> table = null;
        table = coverTables[0];
        // A stock entry wins; only when the code has none is the market looked up, e.g. marketId
        // 17 under the key "17".
        if (table != null && table.containsKey(stockCode)) {
            result = (int[]) table.get(stockCode);
            return result;
        }
        table = coverTables[1];
        String market = String.valueOf(marketId);
        if (table != null && table.containsKey(market)) {
            result = (int[]) table.get(market);
            return result;
        }
        return result;
    }

    /**
     * 判断是否有需要权限的功能
     * @param techId
     * @return
     */
    public boolean isTechAllowed(int techId) {
        // The online time must parse to at least 4; below that, or when unset, control falls
        // through to the vip table check at the end.
        if (techId == 7133) {
            UserInfoManager2 uim = MiddlewareProxy.getUserInfo();
            if (uim != null) {
                String onlineTime = uim.getOnlineTime();
                if ((onlineTime != null) && !"".equals(onlineTime) && Integer.parseInt(onlineTime) >= 4) {
                    return true;
                }
            }
        }
        // Each of these fixed ids asks the user info object for one permission and is refused when
        // there is no user.
        if (techId == 7136) {
            UserInfoManager2 uim = MiddlewareProxy.getUserInfo();
            if (uim != null) {
                return uim.checkWeituoPermission();
            }
            return false;
        }
        if (techId == 7137) {
            UserInfoManager2 uim = MiddlewareProxy.getUserInfo();
            if (uim != null) {
                return uim.checkHkPermission();
            }
            return false;
        }
        if (techId == 7138) {
            UserInfoManager2 uim = MiddlewareProxy.getUserInfo();
            if (uim != null) {
                return uim.checkUsPermission();
            }
            return false;
        }
        if (techId == 7139) {
            UserInfoManager2 uim = MiddlewareProxy.getUserInfo();
            if (uim != null) {
                return uim.checkOptionPermission();
            }
            return false;
        }
        if (techId == 7140) {
            UserInfoManager2 uim = MiddlewareProxy.getUserInfo();
            if (uim != null) {
                String sid = uim.getSid();
                return HexinUtils.isUserHasPermission(sid, 23);
            }
            return false;
        }
        Object obj = null;
        int[] vipOptions = null;
        // Any other id needs a vip entry; with no vip table or no entry for the tech it is not
        // allowed.
        Hashtable<Integer, Object> table = techTables[2];
        if (table != null && table.containsKey(techId)) {
            obj = table.get(techId);
            vipOptions = (int[]) obj;
            return hasAllFlags(vipOptions);
        }
        return false;
    }

    /**
     * 判断当前用户是否有数组options中指定的权限
     * @param options 权限数组
     * @return true 表示有权限
     * 
     */
    private boolean hasAllFlags(int[] options) {
        if (options == null || options.length == 0) {
            return false;
        }
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        String sid = null;
        if (userInfo != null) {
            sid = userInfo.getSid();
        }
        // No user or an empty sid means no permission at all.
        int sidLen = sid != null ? sid.length() : 0;
        if (sidLen == 0) {
            return false;
        }
        for (int i = 0; i < options.length; i++) {
            int index = options[i];
            int reverse = 0;
            // Entries are positions in the sid: a positive k needs sid[k] == '1', a negative -k
            // needs sid[k] == '0'. Example: options {3, -5} with sid "0001000" passes, as index 3
            // is '1' and index 5 is '0'. A 0 entry can only demand '1'.
            if (index < 0) {// 负数表示该位应为'0'
                reverse = 1;
                index = -index;
            }
            // A position past the end of the sid fails the whole check.
            if (index >= sidLen) {
                return false;
            }
            char chr = sid.charAt(index);
            if (chr != (reverse == 0 ? '1' : '0')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断目标id是否包含在ids中
     * @param ids 一个id列表
     * @param target 目标id
     * @return true 表示target在ids中
     */
    public boolean containsId(int[] ids, int target) {
        if (ids == null) {
            return false;
        }
        for (int i = 0; i < ids.length; i++) {
            if (target == ids[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将字符串数组转化为数字列表
     * @param strArray
     * @return
     */
    private int[] parseIntArray(String[] strArray) {
        if (strArray == null || strArray.length == 0) {
            return null;
        }
        int[] intArray = new int[strArray.length];
        try {
            for (int i = 0; i < strArray.length; i++) {
                // Null or empty entries are not parsed and stay 0 in the result rather than being
                // removed.
                if (strArray[i] != null && !("".endsWith(strArray[i]))) {
                    intArray[i] = Integer.parseInt(strArray[i]);
                }
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            // One bad number discards the whole array, so parseXml stores nothing for that
            // element.
            intArray = null;
        }
        return intArray;
    }

    /**
     * 判断功能项techId是否可用
     * @param techId 功能项id
     * @return true 表示可用
     */
    public boolean isTechUsable(int techId) {
        boolean isUsable = true;
        // Techs that are not charge techs count as usable without any permission check.
        if (HexinUtils.isChargeTech(techId)) {
            isUsable = isTechAllowed(techId);
        }
        return isUsable;
    }

    public boolean shouldShowCurveGuide(int techId){
    	for(int tech:curveCoverTechIds){
    		if(tech==techId){
    			// Each tech has its own flag key, e.g. sp_key_curvecover_tech7006, in the
    			// sp_show_curvecover_forguide store; the guide is due until that flag is true, and
    			// nothing in this class sets it.
    			String key = "sp_key_curvecover_tech"+techId;
    			Context context = HexinApplication.getHxApplication();
    			boolean hasShowed = SharedPrefs.getBoolean(context, "sp_show_curvecover_forguide", key, false);
    			return !hasShowed;
    		}
    	}
    	return false;
    }

    /**
     * The techs whose stock list names stockCode or whose market list names marketId, from the
     * "stock" and "market" entries of the tech config. Null when none does.
     */
    public int[] getChargeTechs(String stockCode, int marketId) {
        // The TreeSet drops duplicates when a tech matches by both stock and market, and yields
        // the ids in ascending order.
        java.util.TreeSet<Integer> techs = new java.util.TreeSet<Integer>();
        Hashtable<Integer, Object> stockTable = techTables[0];
        if (stockTable != null && stockCode != null) {
            for (Integer tech : stockTable.keySet()) {
                // The casts rely on parseXml having stored String[] for stock entries and int[]
                // for market entries.
                for (String code : (String[]) stockTable.get(tech)) {
                    if (stockCode.equals(code)) {
                        techs.add(tech);
                        break;
                    }
                }
            }
        }
        Hashtable<Integer, Object> marketTable = techTables[1];
        if (marketTable != null) {
            for (Integer tech : marketTable.keySet()) {
                if (containsId((int[]) marketTable.get(tech), marketId)) {
                    techs.add(tech);
                }
            }
        }
        if (techs.isEmpty()) {
            return null;
        }
        // Example: stock matches 7002 and market matches 7001 and 7002, giving {7001, 7002}.
        int[] result = new int[techs.size()];
        int i = 0;
        for (Integer tech : techs) {
            result[i++] = tech;
        }
        return result;
    }
}
