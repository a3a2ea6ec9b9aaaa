/*
 * Chooses the page layout, headline layout and statistics strings for the time-share and
 * candlestick screens from static lookup tables. A numeric code type picks a four-entry tab id
 * array through getTabIds. For type 88 the code itself also decides the array. getLayoutId and
 * getHeadlineLayoutId index that array and then look the tab id up in layoutIds or
 * headlineLayoutIds, which return 0 when no layout is registered. buildStatKey and buildKlineKey
 * read the hosted views and shared settings to build dash- or caret-separated keys, writing the
 * text null for each part they cannot find. The other helpers normalise market ids and compare
 * tech-item lists.
 */
package unnamed;

import android.util.SparseIntArray;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.component.fenshitab.TabLayout;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.List;
import java.util.Vector;

public class FenshiLayoutHelper
{
    public static final int[] defaultTabIds = new int[] { 22, 18, 17, 33, 34 };

    /**
     * Maps a tab id to its landscape page layout. Each group registers a fenshi id and a kline id,
     * and the five-day and two-day blocks add one id per group. An id with no entry gives 0.
     */
    public static SparseIntArray layoutIds = new SparseIntArray();
    static
    {
        // 上海金
        layoutIds.put(2362, R.layout.page_metal_sjs_fenshi_h);
        layoutIds.put(2363, R.layout.page_metal_sjs_kline_h);
        // 贵金属 jgs
        layoutIds.put(2354, R.layout.page_metal_jgs_fenshi_h);
        layoutIds.put(2355, R.layout.page_metal_jgs_kline_h);
        // 大盘
        layoutIds.put(2224, R.layout.page_dp_fenshi_h);
        layoutIds.put(2226, R.layout.page_dp_kline_h);
        // 商品指数
        layoutIds.put(2373, R.layout.page_fenshi_h_commodity_index);
        layoutIds.put(2375, R.layout.page_kline_h_commodity_index);
        // 外汇货币
        layoutIds.put(2340, R.layout.page_waihui_huobi_fenshi_h);
        layoutIds.put(2341, R.layout.page_waihui_huobi_kline_h);
        // 原油
        layoutIds.put(2365, R.layout.page_yuanyou_fenshi_h);
        layoutIds.put(2367, R.layout.page_yuanyou_kline_h);

        // 五日分时
        layoutIds.put(2410, R.layout.page_fiveday_fenshi_sjs);
        layoutIds.put(2411, R.layout.page_fiveday_fenshi_jgs);
        layoutIds.put(2412, R.layout.page_fiveday_fenshi_gz);
        layoutIds.put(2413, R.layout.page_fiveday_fenshi_waihui);
        layoutIds.put(2414, R.layout.page_fiveday_fenshi_yuanyou);

        // 两日分时
        layoutIds.put(2420, R.layout.page_twoday_fenshi_sjs);
        layoutIds.put(2421, R.layout.page_twoday_fenshi_jgs);
        layoutIds.put(2422, R.layout.page_twoday_fenshi_gz);
        layoutIds.put(2423, R.layout.page_twoday_fenshi_waihui);
        layoutIds.put(2424, R.layout.page_twoday_fenshi_yuanyou);
    }
    
    /**
     * Keyed by the first (fenshi) tab id of a group. A group whose first id has no entry gets 0
     * from getHeadlineLayoutId.
     */
    public static SparseIntArray headlineLayoutIds = new SparseIntArray();
    static
    {
        headlineLayoutIds.put(2362, R.layout.component_stock_fenshi_shgold_headline); //上海金
        headlineLayoutIds.put(2354, R.layout.component_stock_fenshi_jgs_headline); //贵金属 jgs
        headlineLayoutIds.put(2224, R.layout.component_stock_fenshi_gz_headline); //大盘
        headlineLayoutIds.put(2373, R.layout.component_stock_fenshi_headline_commodity_index); //商品指数
        headlineLayoutIds.put(2340, R.layout.component_stock_fenshi_waihui_huobi_headline); //外汇货币
        headlineLayoutIds.put(2365, R.layout.component_stock_fenshi_gz_headline); //原油
    }

    
    /**
     * fenshiType indexes the four-entry array: 0 fenshi, 1 kline, 2 five-day, 3 two-day, going by
     * the layoutIds blocks. A value outside 0..3 throws ArrayIndexOutOfBoundsException. Example:
     * codeType 97 with fenshiType 1 gives tab id 2341 and the waihui kline layout.
     */
    public static int getLayoutId(int codeType,int fenshiType,String code)
    {
        int tabId = getTabIds(codeType,code)[fenshiType];
        return layoutIds.get(tabId);
    }

    /**
     * Uses index 0 of the group. Example: codeType 16 gives tab id 2224 and the gz headline
     * layout.
     */
    public static int getHeadlineLayoutId(int codeType,String code)
    {
        int tabId = getTabIds(codeType,code)[0];
        return headlineLayoutIds.get(tabId);
    }

    /**
     * Switches on the decimal text of codeType, so each case label is matched as a string, and
     * unknown types fall to the default group. A new array is built on each call, so callers may
     * change it.
     */
    public static int[] getTabIds(int codeType,String code)
    {
        int[] ids;
        switch (String.valueOf(codeType))
        {
            //大盘
            case "16":case "32": case "176":
                ids = new int[] { 2224, 2226 ,2412, 2422 };
                break;
            //上海金
            case "92":case "81": case "65": case "66": case "67": case "129": case "219": case "217":
                ids = new int[] { 2362, 2363 ,2410, 2420};
                break;
            //外汇
            case "97": case "98": case "100":
                ids = new int[] { 2340, 2341 ,2413, 2423 };
                break;
            //商品指数
            case "106": case "64":
                ids = new int[] { 2373, 2375 ,2412, 2422};
                break;
            // Type 88 depends on the code. A dapan code gets the index group. Any other code falls
            // through into default, because the break sits inside the if.
            case "88":
                boolean is000012 = MarketTypeUtils.isDapanCode(code);
                if(is000012)
                {
                    ids = new int[] { 2224, 2226 ,2412, 2422 };
                    break;
                }
            default:
                ids = new int[] { 2354, 2355 ,2411, 2421};
                break;
        }
        return ids;
    }

    /**
     * Maps a textual code type to a small category number. It groups values differently from
     * getTabIds: for example, 81 and 97 both fall to the default 1 here.
     */
    public static int getCodeType(String codeType)
    {
        int type;
        switch (codeType)
        {
            case "16": case "32":
                type = 4;
                break;
            case "92":
                type = 8;
                break;
            case "65": case "66": case "67": case "129":
                type = 9;
                break;
            case "219": case "217":
                type = 8;
                break;
            case "64":
                type = 16;
                break;
            case "106":
                type = 17;
                break;
            default:
                type = 1;
                break;
        }
        return type;
    }
    
    /**
     * True when any of the three MarketTypeUtils checks accepts the market id.
     */
    public static boolean isSpecialCode(String marketId){
        boolean isCode81 = MarketTypeUtils.isCode81(marketId);
        boolean isFundA = MarketTypeUtils.isFundA(marketId);
        return isCode81
                || isFundA
                || MarketTypeUtils.isFuturesB(marketId);
    }
    
    /**
     * Returns null when tabKey or the view list is null. Otherwise the key has the form
     * tabKey.kLine-tier-tabCombine-holdingLine, and any part never found is appended as the text
     * null. With an empty list, tabKey x gives x.null-null-null-null.
     */
    public static String buildStatKey(String tabKey, Vector<ComponentLifecycle> curveHostViews, EQBasicStockInfo info)
    {
        if (tabKey == null || curveHostViews == null)
        {
            return null;
        }
        
        StringBuilder statKey = new StringBuilder();
        
        int size = curveHostViews.size();
        String kLineId = null;
        String shiwu = null;
        String lineCombineId = null;
        String EMAdeal = null;
        boolean isShiwuGot = false;
        
        // Views are checked in turn. Later views overwrite kLineId and lineCombineId, so the last
        // match wins for those two parts.
        for (int i = 0; i < size; i++)
        {
            ComponentLifecycle curveHostView = curveHostViews.elementAt(i);
            // Only the first TechCurveUnit child of each surface view is used. The child count
            // bounds the index into the children list.
            if (curveHostView instanceof CurveSurfaceView)
            {
                CurveLayout rootView = ((CurveSurfaceView) curveHostView).getCurveRootView();
                int count = rootView.getChildCount();
                List<CurveView> children = rootView.getChildren();
                for (int j = 0; j < count; j++)
                {
                    final CurveView childView = children.get(j);
                    if (childView instanceof TechCurveUnit)
                    {
                        kLineId = BehaviorTracker.getIndicatorName(((TechCurveUnit) childView)
                                .getTechId());
                        break;
                    }
                }
            }
            // 首个命中的档位视图只记录档位，不再检查 tab 和持仓线
            if (!isShiwuGot)
            {
                if (HexinUtils.isMaiMaiVisiable(curveHostView))
                {
                    shiwu = "yidang";
                    isShiwuGot = true;
                    continue;
                }
                else if (HexinUtils.isSDMMVisiable(curveHostView))
                {
                    shiwu = "shidang";
                    isShiwuGot = true;
                    continue;
                }
                else if (HexinUtils.isWDMMVisiable(curveHostView))
                {
                    shiwu = "wudang";
                    isShiwuGot = true;
                    continue;
                }
                else if (HexinUtils.isCJMMVisiable(curveHostView))
                {
                    shiwu = "mingxi";
                    isShiwuGot = true;
                    continue;
                }
            }
            if (curveHostView instanceof TabLayout)
            {
                lineCombineId = ((TabLayout) curveHostView)
                        .getCurrentTabCbasId();
            }
            // Once any call returns true, EMAdeal stays ccx for the rest of the loop.
            if (isChicangLineOn(info))
            {
                EMAdeal = "ccx";
            }
        }
        statKey.append(tabKey)
               .append(".")
               .append(kLineId)
               .append("-")
               .append(shiwu)
               .append("-")
               .append(lineCombineId)
               .append("-")
               .append(EMAdeal);
        return statKey.toString();
    }
    
    /**
     * True only when the holding-line preference is on and TradeCalcUtil reports at least one
     * holding for the stock. The preference counts as on when it was never set.
     */
    public static boolean isChicangLineOn(EQBasicStockInfo info)
    {
        boolean isShow = false;
        boolean isChecked = SharedPrefs.getBoolean("sp_name_trade_setting",
                "sp_key_chicang_line_state", true);
        if (isChecked)
        {
            List<?> tradeDatas = TradeCalcUtil.getHoldingsForStock(info);
            if (tradeDatas.size() > 0)
            {
                isShow = true;
            }
        }
        return isShow;
    }
    
    /**
     * Builds kxian.average^volume^indicator^period, writing null in any slot that is off or
     * unavailable. Example: averages enabled with a count of 5, a big screen in portrait and no
     * runtime data manager give kxian.junxian5^VOL^null^null. Returns null only for a null view
     * list; the views themselves are not read.
     */
    public static String buildKlineKey(Vector<ComponentLifecycle> curveHostViews, EQBasicStockInfo info)
    {
        if (curveHostViews == null)
        {
            return null;
        }
        final StringBuilder key = new StringBuilder();
        key.append("kxian.");
        TechDataManager dataManager = TechDataManager.getInstance();
        
        boolean canTabShow = BehaviorTracker.isKlineAverageEnabled();
        if (canTabShow)
        {
            key.append(String.format("junxian%s", dataManager.getKlineCount()));
            key.append("^");
        }
        else
        {
            key.append("null");
            key.append("^");
        }
        
        // VOL is written only on a big screen in portrait. A null info, or an info without a
        // market, still shows it, while a market accepted by isCode41 suppresses it.
        boolean isShowVol = (HexinUtils.isBigScreen()
                && !HexinUtils.isLandscape());
        if (isShowVol && (info == null ||!info.hasMarket() ||!MarketTypeUtils.isCode41(info.getMarket())))
        {
            key.append("VOL");
            key.append("^");
        }
        else
        {
            key.append("null");
            key.append("^");
        }
        
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        // The indicator and period slots both need the runtime manager and a non-null info. If
        // either is missing, the last two slots are null.
        if (runtimeDataManager == null || info == null)
        {
            key.append("null");
            key.append("^");
            key.append("null");
        }
        else
        {
            key.append(BehaviorTracker.getIndicatorName(
                    runtimeDataManager.getSettings().getIndicatorId()));
            key.append("^");
            key.append(BehaviorTracker.getKlinePeriodName(
                    runtimeDataManager.getSettings().getKlinePeriod()));
        }
        return key.toString();
    }
    
    /**
     * Rewrites a null or non-integer market id to -1 on the given info, so later integer parsing
     * of the market succeeds.
     */
    public static void fixMarketId(EQBasicStockInfo info)
    {
        if (info == null)
        {
            return;
        }
        if (!isNumericMarketId(info.getMarket()))
        {
            info.setMarket("-1");
        }
    }
    
    /**
     * Accepts only what Integer.parseInt accepts: a signed decimal within int range. Text such as
     * 12a, values beyond 2147483647 and numbers padded with spaces fail and are logged. Null fails
     * without a log entry.
     */
    public static boolean isNumericMarketId(String marketId)
    {
        if (marketId == null)
        {
            return false;
        }
        try
        {
            Integer.parseInt(marketId);
        }
        catch (NumberFormatException e)
        {
            AppLog.logError("LandScapeCurvePageContainer",
                    "the marketid is invalid :" + marketId);
            return false;
        }
        return true;
    }
    
    /**
     * Both lists must be non-null. techId is compared position by position, so the same ids in
     * another order do not match: [1,2] against [2,1] gives false.
     */
    public static boolean isSameSegments(List<LandScapeCurvePageContainer.TechItem> list1, List<LandScapeCurvePageContainer.TechItem> list2)
    {
        if (list1.size() != list2.size())
        {
            return false;
        }
        for (int j = 0; j < list1.size(); j++)
        {
            if (list1.get(j).techId != list2.get(j).techId)
            {
                return false;
            }
        }
        return true;
    }
}
