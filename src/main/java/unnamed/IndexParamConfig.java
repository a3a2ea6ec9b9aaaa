/*
 * Builds the parameter-settings data for a chart's technical indicators and turns what a user
 * types back into parameter maps. Two static tables are filled once in the static initializer:
 * display labels, and parameter definitions giving each name, default and inclusive range. The
 * list builders, validators and readers then only read them. getDisplayNames and getTechCodes
 * build the selectable entries from the indicator manager's shown list. getTechSettings and
 * findTechSettings find an indicator's stored parameters and pass them to buildTechSettings, which
 * returns rows, a message and flags per indicator, while readTechParams and readKlineParams walk
 * the edit rows, clamp each number into its definition's range and produce a key/value map.
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;

import com.evtanix.android.component.IndexSettingParamItem;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;

import unnamed.TechDataManager.TechEntry;
import unnamed.TechDataManager.TechItem;

public class IndexParamConfig {

    /**
     * Pairs an indicator entry found in the shown list with its parameter names in PARAM_DEFS
     * order. Only getTechStructParam fills it, and only when the entry has a non-empty parameter
     * map and a definition list exists for its key.
     */
    public static class TechStructParam {
        public TechEntry techStruct;
        public ArrayList<String> paramNames;
    }

    /**
     * KLINE is put first in both getDisplayNames and getTechCodes and is skipped when met again in
     * the shown list. Its edited values are read back by readKlineParams, which stores them under
     * the keys PERIOD0, PERIOD1 and so on.
     */
    public static final String KLINE_CODE = "KLINE";

    /**
     * On a big screen these three codes are placed right after KLINE in both getDisplayNames and
     * getTechCodes and are skipped when the shown list contains them. On a small screen they
     * appear only if the shown list has them. VOL and CHENGJIAOE are read back through
     * readKlineParams and so share the KLINE range.
     */
    public static final String VOL_CODE = "VOL";
    public static final String CHENGJIAOE_CODE = "CHENGJIAOE";
    public static final String CCL_CODE = "CCL";

    /**
     * Maps indicator codes to the labels getDisplayNames shows. A code missing here falls back to
     * a name from the manager's new-tech table, or to the bare code itself.
     */
    private static final HashMap<String, String> DISPLAY_NAMES;

    // 各技术指标的参数定义（参数名、默认值及取值范围）
    private static final HashMap<String, ArrayList<ParamDef>> PARAM_DEFS;

    /**
     * Public, shared snapshot of the shown indicator list. getTechSettings with refreshOnly false
     * clears and refills it; with refreshOnly true it reuses whatever the last refill left, so a
     * true call depends on an earlier false call to have current data. It holds the same entry
     * objects as the manager's list, since LinkedList.addAll adds references.
     */
    public static LinkedList<TechEntry> cachedTechList;

    static {
        // Keys here are matched by exact string in getDisplayNames, so a shown code in another
        // letter case gets no label from this table.
        DISPLAY_NAMES = new HashMap<String, String>();
        DISPLAY_NAMES.put("KLINE", "K线均线");
        DISPLAY_NAMES.put("SQDB", "神奇电波");
        DISPLAY_NAMES.put("DDJL", "大单净量");
        DISPLAY_NAMES.put("DDJE", "大单金额");
        DISPLAY_NAMES.put("ZLMM", "主力买卖");
        DISPLAY_NAMES.put("DPQYB", "大盘晴雨表");
        DISPLAY_NAMES.put("BBD", "大盘K线BBD");
        DISPLAY_NAMES.put("MACD_CLOUD", "MACD云参数");
        DISPLAY_NAMES.put("KDJ_CLOUD", "KDJ云参数");
        DISPLAY_NAMES.put("WR_CLOUD", "WR云参数");
        DISPLAY_NAMES.put("RSI_CLOUD", "RSI云参数");

        // These labels are used for the fixed entries after KLINE on a big screen, and on any
        // screen for shown entries carrying these codes.
        DISPLAY_NAMES.put("VOL", "成交量");
        DISPLAY_NAMES.put("CHENGJIAOE", "成交额");

        DISPLAY_NAMES.put("CCL", "持仓量");

        DISPLAY_NAMES.put("DXB_HPTP", "短线宝_横盘突破");

        // Each list below is keyed by indicator code and its order matters. readTechParams pairs
        // edit row i with entry i, isParamValid uses the index the caller gives, and
        // getTechStructParam reports names in this order. Each ParamDef carries a name, a default
        // and an inclusive minimum and maximum. For example, MACD's DIF_S has default 12 and range
        // 5 to 40, matching the "5~40日" scope text buildTechSettings shows for that row.
        PARAM_DEFS = new HashMap<String, ArrayList<ParamDef>>();

        // KLINE has one definition only. readKlineParams applies this single range, 1 to 1000, to
        // every moving-average row, including rows read for VOL and CHENGJIAOE.
        ArrayList<ParamDef> paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("PERIOD0", 0, 1, 1000));

        PARAM_DEFS.put("KLINE", paramDef);

        // Name order matches the three rows the MACD settings build (short, long, M), so
        // definition i lines up with the row whose index is i.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("DIF_S", 12, 5, 40));
        paramDef.add(new ParamDef("DIF_L", 26, 10, 100));
        paramDef.add(new ParamDef("DEA", 9, 2, 40));

        PARAM_DEFS.put("MACD", paramDef);

        // KDJ's K row allows a wider range (1 to 100) than its D and J rows (2 to 40 each).
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("K", 9, 1, 100));
        paramDef.add(new ParamDef("D", 3, 2, 40));
        paramDef.add(new ParamDef("J", 3, 2, 40));

        PARAM_DEFS.put("KDJ", paramDef);

        // RSI's three periods share one range of 2 to 100, with defaults 6, 12 and 24.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("PERIOD0", 6, 2, 100));
        paramDef.add(new ParamDef("PERIOD1", 12, 2, 100));
        paramDef.add(new ParamDef("PERIOD2", 24, 2, 100));

        PARAM_DEFS.put("RSI", paramDef);

        // WR has one period. A typed 1 is clamped up to 2 when read back, and isParamValid rejects
        // it.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("PERIOD0", 10, 2, 100));

        PARAM_DEFS.put("WR", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("PERIOD0", 26, 5, 300));

        PARAM_DEFS.put("VR", paramDef);

        // BOLL's WIDTH range is 1 to 10 while MD goes from 5 to 300, so the two rows are clamped
        // independently.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("MD", 20, 5, 300));
        paramDef.add(new ParamDef("WIDTH", 2, 1, 10));

        PARAM_DEFS.put("BOLL", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("PERIOD0", 6, 1, 300));
        paramDef.add(new ParamDef("PERIOD1", 12, 1, 300));
        paramDef.add(new ParamDef("PERIOD2", 24, 1, 300));

        PARAM_DEFS.put("BIAS", paramDef);

        // DMA's short and long spans reach 500, the widest range in this table after KLINE.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("DDD_S", 10, 2, 500));
        paramDef.add(new ParamDef("DDD_L", 50, 10, 500));
        paramDef.add(new ParamDef("AMA", 10, 1, 500));

        PARAM_DEFS.put("DMA", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("PERIOD0", 14, 2, 100));

        PARAM_DEFS.put("CCI", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("PERIOD0", 10, 1, 100));

        PARAM_DEFS.put("SAR", paramDef);

        // DMI and the lists after it use names M1, M2 and so on; readTechParams writes the map
        // under these names, not under PERIOD keys.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("M1", 14, 1, 300));
        paramDef.add(new ParamDef("M2", 6, 1, 300));

        PARAM_DEFS.put("DMI", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("P1", 5, 1, 300));
        paramDef.add(new ParamDef("P2", 10, 1, 300));
        paramDef.add(new ParamDef("P3", 20, 1, 300));
        paramDef.add(new ParamDef("P4", 60, 1, 300));

        PARAM_DEFS.put("EXPMA", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("M1", 26, 5, 300));
        paramDef.add(new ParamDef("M2", 10, 1, 300));

        PARAM_DEFS.put("ASI", paramDef);

        // ARBR's third value has its own band of 100 to 200, unlike the 1-based ranges around it,
        // so a typed 50 is stored as 100 and a typed 250 as 200.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("M1", 26, 1, 300));
        paramDef.add(new ParamDef("M2", 70, 1, 100));
        paramDef.add(new ParamDef("M3", 150, 100, 200));

        PARAM_DEFS.put("ARBR", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("M1", 3, 1, 300));
        paramDef.add(new ParamDef("M2", 6, 1, 300));
        paramDef.add(new ParamDef("M3", 12, 1, 300));
        paramDef.add(new ParamDef("M4", 24, 1, 300));

        PARAM_DEFS.put("BBI", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("M1", 12, 1, 300));
        paramDef.add(new ParamDef("M2", 20, 1, 300));

        PARAM_DEFS.put("TRIX", paramDef);

        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("M1", 20, 1, 300));
        paramDef.add(new ParamDef("M2", 10, 1, 300));
        paramDef.add(new ParamDef("M3", 6, 1, 300));

        PARAM_DEFS.put("DPO", paramDef);

        // BY15's k1 and k2 are edited through seekbar rows, so readTechParams multiplies the typed
        // decimal by ten before checking it against these 1 to 20 limits. N is a plain row limited
        // to 1 to 70.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("k1", 11, 1, 20));
        paramDef.add(new ParamDef("k2", 7, 1, 20));
        paramDef.add(new ParamDef("N", 35, 1, 70));

        PARAM_DEFS.put("BY15", paramDef);

        // XLX has one value, N, limited to 10 to 60, matching the scope text of its single
        // settings row.
        paramDef = new ArrayList<ParamDef>();
        paramDef.add(new ParamDef("N", 27, 10, 60));

        PARAM_DEFS.put("XLX", paramDef);

        // Starts empty; only getTechSettings refills it.
        cachedTechList = new LinkedList<TechEntry>();
    }

    /**
     * Builds the label list: KLINE's label first, then on a big screen the VOL, CHENGJIAOE and CCL
     * labels, then one label for each shown entry not already placed. Each call returns a new
     * list, so callers may change it. A null or empty shown list leaves only the fixed leading
     * labels.
     */
    public static ArrayList<String> getDisplayNames() {
        TechDataManager techManager = TechDataManager.getInstance();
        LinkedList<TechEntry> showTechList = techManager.getShowTechs();
        HashMap<String, TechItem> newTechs = techManager.getNewTechs();
        ArrayList<String> names = new ArrayList<String>();
        names.add(DISPLAY_NAMES.get(KLINE_CODE) == null ? KLINE_CODE : DISPLAY_NAMES.get(KLINE_CODE));

        if (HexinUtils.isBigScreen()) {
            names.add(DISPLAY_NAMES.get(VOL_CODE) == null ? VOL_CODE : DISPLAY_NAMES.get(VOL_CODE));
            names.add(DISPLAY_NAMES.get(CHENGJIAOE_CODE) == null ? CHENGJIAOE_CODE : DISPLAY_NAMES.get(CHENGJIAOE_CODE));
            names.add(DISPLAY_NAMES.get(CCL_CODE) == null ? CCL_CODE : DISPLAY_NAMES.get(CCL_CODE));
        }

        if (showTechList != null && showTechList.size() > 0) {
            for (TechEntry tech : showTechList) {
                String code = tech.getKey();
                // Skips codes already added above. The && binds tighter than ||, so KLINE is
                // always skipped, while VOL, CHENGJIAOE and CCL are skipped only on a big screen,
                // where they were placed in front.
                if (KLINE_CODE.equals(code) || HexinUtils.isBigScreen() && (VOL_CODE.equals(code) || CHENGJIAOE_CODE.equals(code) || CCL_CODE.equals(code))) {
                    continue;
                }

                // Label precedence: DISPLAY_NAMES first, then a non-null name from the new-tech
                // table overrides it, and the code itself is the last fallback. For example,
                // "DDJL" with no new-tech entry yields its DISPLAY_NAMES label, and an unlisted
                // "ABC" with no new-tech name yields "ABC".
                String name = null;
                if (DISPLAY_NAMES.get(code) != null) {
                    name = DISPLAY_NAMES.get(code);
                }

                if (newTechs != null && newTechs.get(code) != null) {
                    TechItem techItem = newTechs.get(code);
                    if (techItem.getName() != null) {
                        name = techItem.getName();
                    }
                }
                // A null label never reaches the list; the raw code takes its place.
                names.add(name == null ? code : name);
            }
        }

        return names;
    }

    /**
     * Builds the code list: KLINE first, then on a big screen the fixed VOL, CHENGJIAOE, CCL and
     * MACD, then each shown entry's key unless it was already placed in front. Duplicate keys in
     * the shown list are kept as they come. Unlike getDisplayNames, the big-screen front part here
     * also includes MACD.
     */
    public static ArrayList<String> getTechCodes() {
        LinkedList<TechEntry> showTechList = TechDataManager.getInstance().getShowTechs();
        ArrayList<String> allCodes = new ArrayList<String>();
        allCodes.add(KLINE_CODE);

        if (HexinUtils.isBigScreen()) {
            allCodes.add(VOL_CODE);
            allCodes.add(CHENGJIAOE_CODE);
            allCodes.add(CCL_CODE);
            allCodes.add("MACD");
        }

        if (showTechList != null && showTechList.size() > 0) {
            for (TechEntry tech : showTechList) {
                String code = tech.getKey();
                // KLINE is always skipped because it leads the list. MACD is skipped only on a big
                // screen, where it is already among the fixed codes.
                if (KLINE_CODE.equals(code) || ("MACD".equals(code) && HexinUtils.isBigScreen())) {
                    continue;
                }
                // On a small screen every remaining code passes. On a big screen VOL, CHENGJIAOE
                // and CCL are dropped because they are already in front. For example, shown
                // [KLINE, MACD, KDJ, VOL] gives [KLINE, VOL, CHENGJIAOE, CCL, MACD, KDJ] on a big
                // screen and [KLINE, MACD, KDJ, VOL] on a small one.
                if (!HexinUtils.isBigScreen() || (!VOL_CODE.equals(code) && !CHENGJIAOE_CODE.equals(code) && !CCL_CODE.equals(code))) {
                    allCodes.add(code);
                }
            }
        }

        return allCodes;
    }

    /*
     * @param refreshOnly 为 false 时先用当前显示的指标列表刷新缓存
     */
    public static FuncListState getTechSettings(String techCode, boolean refreshOnly) {
        // Settings are always built against the cachedTechList snapshot. The refresh step only
        // decides whether that snapshot is first replaced by the manager's current shown list.
        TechDataManager techManager = TechDataManager.getInstance();
        if (!refreshOnly) {
            LinkedList<TechEntry> showTechList = techManager.getShowTechs();
            // Clearing before addAll keeps the snapshot a mirror of the shown list instead of
            // letting it grow across calls.
            cachedTechList.clear();
            cachedTechList.addAll(showTechList);
        }
        // Nothing built here is stored; each call builds a new settings object, and only the entry
        // list is cached.
        return buildTechSettings(cachedTechList, techCode);
    }

    /*
     * 先在缓存的显示列表中查找，找不到再查隐藏列表
     */
    public static FuncListState findTechSettings(String techCode) {
        // Searches the manager's cached shown list first, then its cached hidden list.
        TechDataManager techManager = TechDataManager.getInstance();
        FuncListState settings = buildTechSettings(techManager.getCachedShowTechs(), techCode);

        if (settings == null) {
            // Any null from the first pass triggers this second pass. That includes a code absent
            // from the shown list and a shown entry whose branch declines to build settings, such
            // as a KLINE entry with an empty map.
            settings = buildTechSettings(techManager.getCachedHideTechs(), techCode);
        }
        return settings;
    }

    /**
     * Finds techCode in cachedList, takes its parameter map, and chooses a branch by code. KLINE,
     * VOL and CHENGJIAOE get numbered PERIOD rows, the classic indicators get fixed rows with
     * scope texts, and the rest get only a message with cached false. Returns null when there is
     * no UI manager, when cachedList is null, when no parameter map is found, or when a parameter
     * branch sees an empty map. Each message is a string resource loaded through the UI manager's
     * activity.
     */
    private static FuncListState buildTechSettings(LinkedList<TechEntry> cachedList, String techCode) {
        // Combined cached show and hide lists, rebuilt on every call and used only as a second
        // source of parameters when the entry in cachedList has none.
        LinkedList<TechEntry> cachedParamList = new LinkedList<TechEntry>();
        cachedParamList.addAll(TechDataManager.getInstance().getCachedShowTechs());
        cachedParamList.addAll(TechDataManager.getInstance().getCachedHideTechs());
        UiManager uiManager = MiddlewareProxy.getUiManager();
        // Without a UI manager there is no activity to load messages from, so nothing is built.
        if (uiManager == null) {
            return null;
        }
        Activity activity = uiManager.getActivity();

        if (cachedList != null) {
            // Looked up by code in the caller's list. A missing entry leaves params null unless
            // the combined list supplies one.
            TechEntry tech = TechDataManager.findTech(cachedList, techCode);
            HashMap<String, String> params = null;

            if (tech != null) {
                params = tech.getParams();
            }

            // 缓存的列表中未找到 技术指标
            if ((params == null || params.size() == 0) && TechDataManager.findTech(cachedParamList, techCode) != null) {
                // The combined lookup runs again to fetch the map once it is known to exist there.
                // If the combined list has no entry, params keeps the null or empty map from the
                // first lookup.
                params = TechDataManager.findTech(cachedParamList, techCode).getParams();
            }

            // A null map ends the method with null, even for message-only codes such as SAR or
            // CCL, so every code needs a parameter map, possibly empty, to get any settings. An
            // empty map passes this test: parameter branches then return null, while message-only
            // branches still build a message.
            if (params != null) {
                // paramSize counts every key in the map, including NONE. It decides whether the
                // parameter branches build anything, and for KLINE, VOL and CHENGJIAOE it also
                // sets how many rows are built.
                int paramSize = params.size();
                // KLINE, VOL, CHENGJIAOE and the classic codes match ignoring letter case. The
                // message-only codes from SQDB to DXB need an exact match.
                if (KLINE_CODE.equalsIgnoreCase(techCode)) {
                    // readKlineParams writes the NONE key when no row held a usable value. Only
                    // its presence is tested, not its value, and it turns the result into a
                    // message-only one that is still useable and cached.
                    if (params.get("NONE") != null) {
                        FuncListState settings = new FuncListState();
                        // A null groups list means no editable rows; the caller gets only the
                        // message.
                        settings.groups = null;
                        settings.useable = true;
                        settings.cached = true;
                        settings.message = activity.getResources().getString(
                                R.string.index_setting_kline_declear);
                        return settings;
                    }
                    // A map with keys but no NONE yields rows. A map with no keys yields null,
                    // which sends findTechSettings on to the hidden list.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.useable = true;
                        settings.cached = true;

                        settings.message = activity.getResources().getString(
                                R.string.index_setting_kline_declear);

                        // At most six moving-average rows are built, and reaching the cap,
                        // including exactly six, marks the settings not useable. For example,
                        // three keys give rows PERIOD0 to PERIOD2 with useable true, and eight
                        // keys give six rows with useable false.
                        if (paramSize >= 6) {
                            paramSize = 6;
                            settings.useable = false;
                        }
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        // Rows read PERIOD0, PERIOD1 and so on by position, so a row's value is
                        // null when the map lacks that key. readKlineParams writes these keys
                        // densely from 0, which keeps them aligned with these positions.
                        for (int i = 0; i < paramSize; i++) {
                            ParamItem item = new ParamItem();
                            item.index = i;
                            // Only the moving-average branches set drawLine, and they give every
                            // row the same unit text.
                            item.unit = "日均线";
                            item.value = params.get("PERIOD" + i);
                            item.drawLine = true;
                            groups.add(item);
                        }
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if (VOL_CODE.equalsIgnoreCase(techCode)) {
                    // VOL follows the KLINE pattern with its own message: NONE gives a
                    // message-only result, otherwise PERIOD rows are built, capped at five.
                    if (params.get("NONE") != null) {
                        FuncListState settings = new FuncListState();
                        settings.groups = null;
                        settings.useable = true;
                        settings.cached = true;
                        settings.message = activity.getResources().getString(
                                R.string.index_setting_vol_declear);
                        return settings;
                    }

                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.useable = true;
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_vol_declear);
                        // Five or more keys give five rows and mark the settings not useable. For
                        // example, four keys give four rows with useable true, and seven keys give
                        // five rows with useable false.
                        if (paramSize >= 5) {
                            settings.useable = false;
                            paramSize = 5;
                        }

                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        for (int i = 0; i < paramSize; i++) {
                            ParamItem item = new ParamItem();
                            item.index = i;
                            item.unit = "日均线";
                            item.value = params.get("PERIOD" + i);
                            item.drawLine = true;
                            groups.add(item);
                        }
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }

                } else if (CHENGJIAOE_CODE.equalsIgnoreCase(techCode)) {
                    // CHENGJIAOE mirrors the VOL branch: the same NONE handling, the same five-row
                    // cap and the same useable rule, with its own message resource.
                    if (params.get("NONE") != null) {
                        FuncListState settings = new FuncListState();
                        settings.groups = null;
                        settings.useable = true;
                        settings.cached = true;
                        settings.message = activity.getResources().getString(
                                R.string.index_setting_cje_declear);
                        return settings;
                    }

                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.useable = true;
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_cje_declear);
                        if (paramSize >= 5) {
                            settings.useable = false;
                            paramSize = 5;
                        }

                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        for (int i = 0; i < paramSize; i++) {
                            ParamItem item = new ParamItem();
                            item.index = i;
                            item.unit = "日均线";
                            item.value = params.get("PERIOD" + i);
                            item.drawLine = true;
                            groups.add(item);
                        }
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if (CCL_CODE.equalsIgnoreCase(techCode)) {
                    // CCL builds no rows and is marked neither useable nor cached, whatever its
                    // map holds, as long as a map exists.
                    FuncListState settings = new FuncListState();
                    settings.groups = null;
                    settings.useable = false;
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_ccl_declear);
                    return settings;
                } else if ("MACD".equalsIgnoreCase(techCode)) {
                    // From here the classic indicators build a fixed set of rows regardless of map
                    // size, as long as it is non-zero; paramSize only sets each list's starting
                    // capacity. Row values are read by definition name, and each row's index
                    // follows that code's PARAM_DEFS order (here DIF_S, DIF_L, DEA), so a missing
                    // key gives a null value in that row.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;

                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_macd_declear);

                        // Only the short and M rows carry a tip; the long row has none. Scope
                        // texts repeat the PARAM_DEFS ranges as display text, and the range checks
                        // in this file read PARAM_DEFS instead.
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("DIF_S");
                        item.label = "短期";
                        item.unit = "日";
                        item.tip = "DIFF:收盘价短期水平与长期平滑移动平均值的差";
                        item.scope = "5~40日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("DIF_L");
                        item2.label = "长期";
                        item2.unit = "日";
                        item2.scope = "10~100日";
                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("DEA");
                        item3.label = "M    ";
                        item3.tip = "DEA:DIFF的M日平滑移动平均值";
                        item3.scope = "2~40日";
                        item3.unit = "日";

                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("KDJ".equalsIgnoreCase(techCode)) {
                    // KDJ rows carry no labels or tips, only the K, D and J values with scope
                    // texts mirroring their definitions.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_kdj_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("K");
                        item.scope = "1~100日";
                        item.unit = "日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("D");
                        item2.scope = "2~40日";
                        item2.unit = "日";
                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("J");
                        item3.scope = "2~40日";
                        item3.unit = "日";
                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }

                } else if ("RSI".equalsIgnoreCase(techCode)) {
                    // RSI's three PERIOD rows share the scope 2 to 100 days, like its definitions.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_rsi_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("PERIOD0");
                        item.scope = "2~100日";
                        item.unit = "日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("PERIOD1");
                        item2.scope = "2~100日";
                        item2.unit = "日";
                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("PERIOD2");
                        item3.scope = "2~100日";
                        item3.unit = "日";
                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("WR".equalsIgnoreCase(techCode)) {
                    // WR builds its single PERIOD0 row only.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_wr_declear);

                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("PERIOD0");
                        item.scope = "2~100日";
                        item.unit = "日";
                        groups.add(item);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("VR".equalsIgnoreCase(techCode)) {
                    // VR is the only fixed-row branch that also marks the settings not useable,
                    // while still building its PERIOD0 row.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;
                        settings.useable = false;
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_vr_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("PERIOD0");
                        item.scope = "5~300日";
                        item.unit = "日";
                        groups.add(item);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("BOLL".equalsIgnoreCase(techCode)) {
                    // BOLL's second row, WIDTH, has no unit text, and its label is padded with
                    // leading spaces. Its scope text matches the 1 to 10 definition range.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_boll_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("MD");
                        item.label = "标准差";
                        item.tip = "DIFF:收盘价短期水平与长期平滑移动平均值的差";
                        item.scope = "5~300日";
                        item.unit = "日";

                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("WIDTH");
                        item2.label = "    宽度";
                        item2.scope = "1~10日";

                        groups.add(item);
                        groups.add(item2);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("BY15".equalsIgnoreCase(techCode)) {
                    // BY15 is the only branch that sets loaded and needRefresh. Like XLX, it fills
                    // funcItems with introduction entries. Each QueryFuncItem carries resource
                    // ids: a title string id through setFuncId, a body string id through
                    // setSortIndex and an image drawable id through setShowType.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;
                        settings.loaded = true;
                        settings.needRefresh = true;

                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_by15_declear);

                        ArrayList<QueryFuncItem> introduceGroups = new ArrayList<QueryFuncItem>(paramSize);
                        QueryFuncItem introduceItem = new QueryFuncItem();
                        introduceItem.setFuncId(R.string.index_setting_by15_image_introduce_title1);
                        introduceItem.setSortIndex(R.string.index_setting_by15_image_introduce_text_content1);
                        introduceItem.setShowType(R.drawable.by15_tech_introduce_image1);
                        introduceGroups.add(introduceItem);
                        introduceItem = new QueryFuncItem();
                        introduceItem.setFuncId(R.string.index_setting_by15_image_introduce_title2);
                        introduceItem.setSortIndex(R.string.index_setting_by15_image_introduce_text_content2);
                        introduceItem.setShowType(R.drawable.by15_introduce_image);
                        introduceGroups.add(introduceItem);
                        settings.funcItems = introduceGroups;
                        // 指标介绍的图文内容

                        ArrayList<ParamItem> paramGroups = new ArrayList<ParamItem>(paramSize);
                        // Setting seekbar on the k1 and k2 rows makes readTechParams read them as
                        // decimals times ten. The N row is a plain numeric row without that flag.
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("k1");
                        item.label = "上轨系数";
                        item.scope = "1~20";
                        item.seekbar = true;
                        ParamItem item1 = new ParamItem();
                        item1.index = 1;
                        item1.value = params.get("k2");
                        item1.label = "下轨系数";
                        item1.scope = "1~20";
                        item1.seekbar = true;
                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("N");
                        item3.label = "回测周期";
                        item3.scope = "1~70";
                        paramGroups.add(item);
                        paramGroups.add(item1);
                        paramGroups.add(item3);
                        settings.groups = paramGroups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("XLX".equalsIgnoreCase(techCode)) {
                    // XLX builds one introduction entry in the same way as BY15, plus a single N
                    // row scoped 10 to 60 as in PARAM_DEFS. It does not set loaded or needRefresh.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;

                        settings.message = uiManager.getActivity().getResources()
                                .getString(
                                        R.string.index_setting_xunlongline_declear);

                        ArrayList<QueryFuncItem> introduceGroups = new ArrayList<QueryFuncItem>(paramSize);
                        QueryFuncItem introduceItem = new QueryFuncItem();
                        introduceItem
                                .setFuncId(R.string.index_setting_xunlongline_image_introduce_title2);
                        introduceItem
                                .setSortIndex(R.string.index_setting_xunlongline_image_introduce_text_content2);
                        introduceItem
                                .setShowType(R.drawable.xunlongline_introduce_img);
                        introduceGroups.add(introduceItem);
                        settings.funcItems = introduceGroups;
                        // 指标介绍的图文内容

                        ArrayList<ParamItem> paramGroups = new ArrayList<ParamItem>(paramSize);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("N");
                        item.label = "周期";
                        item.scope = "10~60";

                        paramGroups.add(item);
                        settings.groups = paramGroups;
                        return settings;
                    } else {
                        return null;
                    }

                } else if ("BIAS".equalsIgnoreCase(techCode)) {
                    // BIAS builds three PERIOD rows, each scoped 1 to 300 days like its
                    // definitions.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_bias_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("PERIOD0");
                        item.scope = "1~300日";
                        item.unit = "日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("PERIOD1");
                        item2.scope = "1~300日";
                        item2.unit = "日";
                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("PERIOD2");
                        item3.scope = "1~300日";
                        item3.unit = "日";
                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("DMA".equalsIgnoreCase(techCode)) {
                    // DMA follows the MACD layout: labelled short and long rows and an M row, with
                    // tips on the first and third.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_dma_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("DDD_S");
                        item.label = "短期";
                        item.tip = "DDD:短期均价与长期均价的差";
                        item.unit = "日";
                        item.scope = "2~500日";

                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("DDD_L");
                        item2.label = "长期";
                        item2.scope = "10~500日";
                        item2.unit = "日";

                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("AMA");
                        item3.label = "M    ";
                        item3.tip = "AMA:DDD的M日均值";
                        item3.scope = "1~500日";
                        item3.unit = "日";

                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("CCI".equalsIgnoreCase(techCode)) {
                    // CCI builds one PERIOD0 row with an "N" label.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        settings.cached = true;
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_cci_declear);

                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("PERIOD0");
                        item.scope = "2~100日";
                        item.label = "N：";
                        item.unit = "日";

                        groups.add(item);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("SAR".equalsIgnoreCase(techCode)) {
                    // SAR yields only a message with cached false and no rows, and isParamEditable
                    // reports it as not editable.
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_sar_declear);
                    return settings;
                } else if ("SQDB".equals(techCode)) {
                    // 神奇电波
                    FuncListState settings = new FuncListState();
                    // SQDB and the codes up to DXB likewise build message-only settings. A code
                    // that differs from them only in letter case falls through to the last branch
                    // and gets the generic message instead.
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_sqdb_declear);
                    return settings;
                } else if ("DPQYB".equals(techCode)) {
                    // 大盘晴雨表
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_dpqyb_declear);
                    return settings;
                } else if ("DDJL".equals(techCode)) {
                    // 大单净量
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_ddjl_declear);
                    return settings;
                } else if ("DDJE".equals(techCode)) {
                    // 大单金额
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_ddje_declear);
                    return settings;
                } else if ("ZLMM".equals(techCode)) {
                    // 主力买卖
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_zlmm_declear);
                    return settings;
                } else if ("BBD".equals(techCode)) {
                    // 大盘 K线BBD
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_dpbbd_declear);
                    return settings;
                } else if ("MACD_CLOUD".equals(techCode)) {
                    // MACD云参数
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_macd_cloud_declear);
                    return settings;
                } else if ("KDJ_CLOUD".equals(techCode)) {
                    // KDJ云参数
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_kdj_cloud_declear);
                    return settings;
                } else if ("WR_CLOUD".equals(techCode)) {
                    // WR云参数
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_wr_cloud_declear);
                    return settings;
                } else if ("RSI_CLOUD".equals(techCode)) {
                    // RSI云参数
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_rsi_cloud_declear);
                    return settings;
                } else if ("DXB".equals(techCode)) {
                    // 短线宝
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_dxb_hptp);
                    return settings;
                } else if ("DMI".equalsIgnoreCase(techCode)) {
                    // DMI builds two rows, M1 and M2, both scoped 1 to 300 days.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_dmi_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("M1");
                        item.scope = "1~300日";
                        item.unit = "日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("M2");
                        item2.scope = "1~300日";
                        item2.unit = "日";
                        groups.add(item);
                        groups.add(item2);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("ASI".equalsIgnoreCase(techCode)) {
                    // ASI's first row is scoped 5 to 300 days and its second 1 to 300, matching
                    // the definitions.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_asi_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("M1");
                        item.scope = "5~300日";
                        item.unit = "日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("M2");
                        item2.scope = "1~300日";
                        item2.unit = "日";
                        groups.add(item);
                        groups.add(item2);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("EXPMA".equalsIgnoreCase(techCode)) {
                    // EXPMA builds four rows, P1 to P4, each scoped 1 to 300 days.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_expma_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("P1");
                        item.scope = "1~300日";
                        item.unit = "日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("P2");
                        item2.scope = "1~300日";
                        item2.unit = "日";
                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("P3");
                        item3.scope = "1~300日";
                        item3.unit = "日";
                        ParamItem item4 = new ParamItem();
                        item4.index = 3;
                        item4.value = params.get("P4");
                        item4.scope = "1~300日";
                        item4.unit = "日";
                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        groups.add(item4);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("ARBR".equalsIgnoreCase(techCode)) {
                    // ARBR's third row uses the narrow 100 to 200 scope of its own definition.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_arbr_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("M1");
                        item.scope = "1~300日";
                        item.unit = "日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("M2");
                        item2.scope = "1~100日";
                        item2.unit = "日";
                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("M3");
                        item3.scope = "100~200日";
                        item3.unit = "日";
                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("BBI".equalsIgnoreCase(techCode)) {
                    // BBI builds four rows, M1 to M4, each scoped 1 to 300 days.
                    if (paramSize > 0) {
                        FuncListState settings = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        settings.cached = true;
                        settings.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_bbi_declear);
                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("M1");
                        item.scope = "1~300日";
                        item.unit = "日";
                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("M2");
                        item2.scope = "1~300日";
                        item2.unit = "日";
                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("M3");
                        item3.scope = "1~300日";
                        item3.unit = "日";
                        ParamItem item4 = new ParamItem();
                        item4.index = 3;
                        item4.value = params.get("M4");
                        item4.scope = "1~300日";
                        item4.unit = "日";
                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        groups.add(item4);
                        settings.groups = groups;
                        return settings;
                    } else {
                        return null;
                    }
                } else if ("OBV".equalsIgnoreCase(techCode)) {
                    // OBV yields a message-only result with cached false.
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = activity.getResources().getString(
                            R.string.index_setting_obv_declear);
                    return settings;
                } else if ("TRIX".equalsIgnoreCase(techCode)) {
                    // TRIX builds two labelled rows, each with a tip, in M1 and M2 definition
                    // order.
                    if (paramSize > 0) {
                        FuncListState setting = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        setting.cached = true;
                        setting.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_trix_declear);

                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("M1");
                        item.scope = "1~300日";
                        item.unit = "日";
                        item.label = "M1";
                        item.tip = "三次M1日的指数移动平均";

                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("M2");
                        item2.scope = "1~300日";
                        item2.unit = "日";
                        item2.label = "M2";
                        item2.tip = "M2日的移动平均";

                        groups.add(item);
                        groups.add(item2);
                        setting.groups = groups;
                        return setting;
                    } else {
                        return null;
                    }
                } else if ("DPO".equalsIgnoreCase(techCode)) {
                    // DPO builds three labelled rows, M1 to M3, each with a tip and the scope 1 to
                    // 300 days.
                    if (paramSize > 0) {
                        FuncListState setting = new FuncListState();
                        ArrayList<ParamItem> groups = new ArrayList<ParamItem>(paramSize);
                        setting.cached = true;
                        setting.message = uiManager.getActivity().getResources().getString(
                                R.string.index_setting_dpo_declear);

                        ParamItem item = new ParamItem();
                        item.index = 0;
                        item.value = params.get("M1");
                        item.scope = "1~300日";
                        item.unit = "日";
                        item.label = "M1";
                        item.tip = "M1日的移动平均";

                        ParamItem item2 = new ParamItem();
                        item2.index = 1;
                        item2.value = params.get("M2");
                        item2.scope = "1~300日";
                        item2.unit = "日";
                        item2.label = "M2";
                        item2.tip = "M2周期前的移动平均";

                        ParamItem item3 = new ParamItem();
                        item3.index = 2;
                        item3.value = params.get("M3");
                        item3.scope = "1~300日";
                        item3.unit = "日";
                        item3.label = "M3";
                        item3.tip = "M3日DPO的移动平均";

                        groups.add(item);
                        groups.add(item2);
                        groups.add(item3);
                        setting.groups = groups;
                        return setting;
                    } else {
                        return null;
                    }
                } else {
                    // Any other code gets the generic message resource, unless the application's
                    // description table has a non-null entry for the exact code, which replaces
                    // it. The result has no rows and cached false.
                    String info = activity.getResources().getString(
                            R.string.index_setting_other_declear);

                    Hashtable<String, String> descs = HexinApplication.getHxApplication()
                            .getTechDesTable();
                    if (descs != null && descs.get(techCode) != null) {
                        info = descs.get(techCode);
                    }
                    FuncListState settings = new FuncListState();
                    settings.cached = false;
                    settings.message = info;
                    return settings;
                }
            }
        }
        // Reached when cachedList is null or no parameter map was found.
        return null;
    }

    /**
     * 读取均线参数，没有有效输入时以 NONE 标记
     */
    public static HashMap<String, String> readKlineParams(ArrayList<IndexSettingParamItem> items) {
        // Reads one value per edit row and writes them as PERIOD0, PERIOD1 and so on in row order.
        // Rows that are empty or exactly "0" are skipped, so the keys stay dense: rows "5", "",
        // "0", "20" give PERIOD0=5 and PERIOD1=20. A null list returns an empty map.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (items != null) {
            final int size = items.size();
            if (size > 0) {
                // Every row is checked against the first and only KLINE definition, so each period
                // is held to 1 to 1000.
                ArrayList<ParamDef> params = PARAM_DEFS.get(KLINE_CODE);
                int valueIndex = 0;
                for (int i = 0; i < size; i++) {
                    IndexSettingParamItem child = items.get(i);
                    // Each row must hold an EditText with the id index_param_edit, since the cast
                    // and read assume it.
                    EditText editText = (EditText) child.findViewById(R.id.index_param_edit);
                    String text = editText.getText().toString();
                    if (text != null && !"".equals(text) && !"0".equals(text)) {
                        ParamDef def = params.get(0);
                        // Starting at Integer.MAX_VALUE means text that fails to parse, such as
                        // "7a" or a number beyond int range, is clamped to the maximum: "7a" is
                        // stored as 1000.
                        int value = Integer.MAX_VALUE;
                        try {
                            value = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Values are clamped into the inclusive range rather than rejected: "-3"
                        // becomes 1, "2000" becomes 1000 and "60" stays 60. All values are stored
                        // as decimal strings.
                        if (value < def.minValue) {
                            paramMap.put("PERIOD" + valueIndex, "" + def.minValue);
                        } else if (value > def.maxValue) {
                            paramMap.put("PERIOD" + valueIndex, "" + def.maxValue);
                        } else {
                            paramMap.put("PERIOD" + valueIndex, "" + value);
                        }
                        valueIndex++;
                    }
                }

                // NONE marks that no period survived. buildTechSettings turns that key into a
                // message-only result without rows.
                if (valueIndex == 0) {
                    paramMap.put("NONE", "1");
                }
            } else {
                // An empty row list also yields NONE, while a null list yields an empty map.
                // buildTechSettings handles these two results differently: the first gives a
                // message, the second gives null.
                paramMap.put("NONE", "1");
            }

        }
        return paramMap;
    }

    /**
     * Returns false for null and for a fixed list of message-only codes, compared after
     * upper-casing with the default locale, so "sar" also counts. Every other code is reported
     * editable, whether or not PARAM_DEFS defines it.
     */
    public static boolean isParamEditable(String techName) {
        if (techName != null) {
            String key = techName.toUpperCase(Locale.getDefault());
            if ("SAR".equals(key) || "SQDB".equals(key) || "DPQYB".equals(key)
                    || "DDJL".equals(key) || "ZLMM".equals(key) || "BBD".equals(key)
                    || "MACD_CLOUD".equals(key) || "KDJ_CLOUD".equals(key) || "WR_CLOUD".equals(key)
                    || "RSI_CLOUD".equals(key) || "DDJE".equals(key)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * @param techName
     * @param items
     * @return 以[key,value]对存储的params
     */
    public static HashMap<String, String> readTechParams(String techName,
                                                         ArrayList<IndexSettingParamItem> items) {
        // Returns an empty map for non-editable codes and for a null list. KLINE, VOL and
        // CHENGJIAOE are passed to readKlineParams, and every other code pairs edit row i with
        // PARAM_DEFS entry i. Precondition for that path: the code has a definition list with at
        // least as many entries as there are rows, since both are indexed directly.
        if (!isParamEditable(techName)) {
            return new HashMap<String, String>();
        }

        if (items == null) {
            return new HashMap<String, String>();
        } else if (KLINE_CODE.equals(techName)) {
            return readKlineParams(items);
        } else if (VOL_CODE.equals(techName) || CHENGJIAOE_CODE.equals(techName)) {
            return readKlineParams(items);
        } else {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            if (items != null) {
                ArrayList<ParamDef> paramDefs = PARAM_DEFS.get(techName);
                for (int i = 0; i < items.size(); i++) {
                    ParamDef def = paramDefs.get(i);
                    IndexSettingParamItem child = items.get(i);
                    EditText editText = (EditText) child.findViewById(R.id.index_param_edit);
                    String text = editText.getText().toString();
                    if (text != null && !"".equals(text)) {
                        // Seekbar rows hold decimals: the text is multiplied by ten and truncated,
                        // so "2.5" becomes 25 and "0.75" becomes 7. Text that
                        // NumberUtils.isDecimal does not accept is replaced by the definition's
                        // default, for example 11 for k1.
                        if (child.getModel().seekbar) {
                            if (NumberUtils.isDecimal(text)) {
                                float f = Float.valueOf(text);
                                text = String.valueOf((int) (f * 10));
                            } else {
                                text = String.valueOf(def.defaultValue);
                            }
                        }

                        // As in readKlineParams, unparsable text clamps to the maximum, and parsed
                        // values are clamped into the inclusive range. For example, a seekbar
                        // entry "2.5" becomes 25 and is then clamped to k1's maximum, 20.
                        int value = Integer.MAX_VALUE;
                        try {
                            value = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Values are stored under the definition's name rather than the row
                        // position, so MACD rows produce the keys DIF_S, DIF_L and DEA that
                        // buildTechSettings later reads.
                        if (value < def.minValue) {
                            paramMap.put(def.name, "" + def.minValue);
                        } else if (value > def.maxValue) {
                            paramMap.put(def.name, "" + def.maxValue);
                        } else {
                            paramMap.put(def.name, "" + value);
                        }
                    } else {
                        // An empty row falls back to the default, so a MACD form left blank gives
                        // DIF_S=12, DIF_L=26 and DEA=9.
                        paramMap.put(def.name, "" + def.defaultValue);
                    }
                }
            }
            return paramMap;
        }
    }

    /**
     * Checks one typed value against the definition at paramIndex for techName. Any '.' rejects
     * it, text that Integer.parseInt cannot read rejects it, and the bounds are inclusive. For
     * MACD index 0: "4" is false, "5" and "40" are true, "12.0" is false. Precondition: value is
     * non-null and techName has a definition list with that index.
     */
    public static boolean isParamValid(String techName, String value, int paramIndex) {
        if (value.indexOf(".") != -1) {
            // 不能为浮点型
            return false;
        }
        int param;
        try {
            param = Integer.parseInt(value);
        } catch (Exception e) {
            return false;
        }
        ParamDef def = PARAM_DEFS.get(techName).get(paramIndex);
        if (param < def.minValue || param > def.maxValue) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps a numeric id to an indicator key through the manager and finds that key's entry in the
     * shown list. The entry is returned with the PARAM_DEFS names in order when it has a non-empty
     * parameter map and a definition list exists. In every other case the method logs what was
     * missing and returns null.
     */
    public static TechStructParam getTechStructParam(int id) {
        TechDataManager techDataManager = TechDataManager.getInstance();
        LinkedList<TechEntry> showTechList = techDataManager.getShowTechs();
        String techName = techDataManager.getTechKeyById(id);
        if (showTechList != null && techName != null) {
            TechEntry techStruct = TechDataManager.findTech(showTechList, techName);

            if (techStruct != null && techStruct.getParams() != null && techStruct.getParams().size() > 0) {
                TechStructParam result = new TechStructParam();
                result.techStruct = techStruct;
                ArrayList<String> paramNames = new ArrayList<String>();
                // Names come from the definitions, not from the entry's own map keys, so their
                // count and order follow PARAM_DEFS even if the stored map holds other keys.
                ArrayList<ParamDef> paramDefs = IndexParamConfig.PARAM_DEFS.get(techName);
                if (paramDefs != null) {
                    for (int i = 0; i < paramDefs.size(); i++) {
                        paramNames.add(paramDefs.get(i).name);
                    }
                    result.paramNames = paramNames;
                    return result;
                }
            }

            // key:指标名
            if (techStruct != null) {
                // This path only logs. When the entry's key is in IndicatorConfig.indicatorList,
                // it records the id and whether the entry's map is null or what size it has, then
                // stops at the first match; the method still returns null.
                String techKey = techStruct.getKey();

                for (int i = 0; i < IndicatorConfig.indicatorList.size(); i++) {
                    if (IndicatorConfig.indicatorList.get(i).equals(techKey)) {
                        AppLog.logInfoConditional("getTechStructParam", " techName= " + techName
                                + "  techId =" + id, true);
                        if (techStruct.getParams() != null) {
                            AppLog.logInfoConditional("getTechStructParam",
                                    " techStruct.getChildMap().size() = "
                                            + techStruct.getParams().size(), true);
                        } else {
                            AppLog.logInfoConditional("getTechStructParam",
                                    "techStruct.getChildMap() = null ", true);
                        }
                        break;
                    }
                }
            } else {
                // The key was found for the id, but the shown list has no entry for it.
                AppLog.logInfoConditional("getTechStructParam",
                        "**techStruct = null techName= " + techName + "  techId =" + id, true);
            }
        } else {
            // Either the manager gave no shown list or the id mapped to no key; both values are
            // logged with the id.
            AppLog.logInfoConditional("getTechStructParam", "showTechList =" + showTechList
                    + " techName= " + techName + "  techId =" + id, true);
        }
        return null;
    }

}
