/*
 * Holds static lookup tables for the curve views and answers type questions about a curve id (rid)
 * by reading the group flags of its CurveXmlConfig from CurveConfigManager. The static block runs
 * once when the class is first used, reads pixel sizes and strings from the application's
 * Resources, and fills dimensionPixels, the label maps and xgTitles, so the application object
 * must already exist by then. Every type test goes through getCurveFlags, which throws for an
 * unconfigured rid. getCachedLayout derives a group key from the same flags and builds a
 * ColumnAllocation at most once per supported key, keeping it in layoutCache.
 */
package unnamed;

import android.content.res.Resources;
import android.util.SparseArray;

import com.evtanix.android.component.curve.CurveXmlConfig;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

/**
 * 曲线类型配置/资源/分段布局
 */
public class CurveResourceConfig {

    /**
     * Keyed by rid; only three ids have a label, and get returns null for any other id.
     */
    public static final SparseArray<String> overlayLabels = new SparseArray<String>();//叠加曲线

    public static final SparseArray<String> periodLabels = new SparseArray<String>();//周期

    public static final SparseArray<String> xgTitles = new SparseArray<String>();//选股

    /**
     * Keyed by the group value from getCurveTypeGroup, not by rid, so every rid whose flags share
     * the same upper bits shares one ColumnAllocation instance. It is public and mutable, so an
     * entry put here from elsewhere is returned by getCachedLayout as is.
     */
    public static final SparseArray<ColumnAllocation> layoutCache = new SparseArray<ColumnAllocation>();//分段布局缓存

    /**
     * 尺寸
     */
    public static final int[] dimensionPixels = new int[38];

    //水平比例
    public static final int[] columnRatios = {70, 30};

    static {
        // Reading resources in a static initializer ties this class to the application object; if
        // that call fails, the class fails to initialize and every later use of it fails too.
        Resources res = HexinApplication.getHxApplication().getResources();

        int buttonWidth = res.getDimensionPixelSize(R.dimen.button_width);
        int buttonHeight = res.getDimensionPixelSize(R.dimen.button_height);
        int textSize = res.getDimensionPixelSize(R.dimen.button_text_size);
        int fitTop = res.getDimensionPixelSize(R.dimen.dimen_10dp);
        int fitRight = res.getDimensionPixelSize(R.dimen.dimen_10dp);
        int overlayHeight = res.getDimensionPixelSize(R.dimen.floater_text_size);
        int floatHeight = res.getDimensionPixelSize(R.dimen.floater_height);
        int curveTextSize = res.getDimensionPixelSize(R.dimen.curve_text_size);
        int curveTipTextSize = res.getDimensionPixelSize(R.dimen.curve_tip_text_size);
        int switchButtonWidth = res.getDimensionPixelSize(R.dimen.curve_switch_bt_width);
        int switchButtonHeight = res.getDimensionPixelSize(R.dimen.curve_switch_bt_height);
        int buyButtonHeight = res.getDimensionPixelSize(R.dimen.dimen_23dp);
        int fenshiKlineSwitchWidth = res.getDimensionPixelSize(R.dimen.fenshi_kline_switch_width);
        int fenshiKlineSwitchHeight = res.getDimensionPixelSize(R.dimen.fenshi_kline_switch_height);
        int curvegraphLeftMargin = res.getDimensionPixelSize(R.dimen.curvegraph_left_margin);
        int curvegraphWidth = res.getDimensionPixelSize(R.dimen.curvegraph_width);
        int curvegraphHeight = res.getDimensionPixelSize(R.dimen.curvegraph_height);
        int curvegraphTopMargin = res.getDimensionPixelSize(R.dimen.curvegraph_topmargin);
        int curvetextTopMargin = res.getDimensionPixelSize(R.dimen.curvetext_topmargin);
        int mobilePadding = res.getDimensionPixelSize(R.dimen.curve_time_padding);
        int hkTipRightMargin = res.getDimensionPixelSize(R.dimen.curve_hk_tip_margin);
        int curveBottomPadding = res.getDimensionPixelSize(R.dimen.dimen_2dp);
        int curveLayerBottomPadding = res.getDimensionPixelSize(R.dimen.curve_layer_bottompadding);
        int curveTextTopPadding = res.getDimensionPixelSize(R.dimen.curve_text_toppaddind);
        int curveTextBottomPadding = res.getDimensionPixelSize(R.dimen.curve_text_bottompadding);
        int fenshi_headline_large = res.getDimensionPixelSize(R.dimen.fenshi_headLine_large);
        int fenshi_headline_middle = res.getDimensionPixelSize(R.dimen.fenshi_headLine_middle);

        int FENSHI_HEADLINE_LEFT_PADDING = res.getDimensionPixelSize(R.dimen.dimen_10dp);
        int FENSHI_HEADLINE_TOP_PADDING = res.getDimensionPixelSize(R.dimen.dimen_5dp);
        int FENSHI_HEADLINE_RIGHT_PADDING = res.getDimensionPixelSize(R.dimen.dimen_10dp);
        int HANDICAP_EXRIGHT_VOLUME_MERGE_AREA_TEXT_SIZE = res.getDimensionPixelSize(R.dimen.dimen_6dp);
        int HANDICAP_EXRIGHT_VOLUME_MERGE_AREA_MARGIN_BOTTOM = res.getDimensionPixelSize(R.dimen.dimen_3dp);
        int V_BASELINE_HEIGHT = res.getDimensionPixelSize(R.dimen.dimen_5dp);
        // getDimensionPixelOffset truncates the value instead of rounding it, and unlike
        // getDimensionPixelSize it does not force a nonzero size.
        int HANDICAP_SCALER_MARGIN_LEFT = res.getDimensionPixelOffset(R.dimen.dimen_5dp);
        int V_BASELINE_TEXT_SIZE = res.getDimensionPixelSize(R.dimen.dimen_6dp);
        int CLOSE_ICO_HOR_PADDING = res.getDimensionPixelSize(R.dimen.dimen_8dp);

        // Callers read each slot by its fixed index, so only the index matters and not the order
        // of assignment; slot 37 being filled early changes nothing.
        dimensionPixels[0] = buttonWidth;
        dimensionPixels[1] = buttonHeight;
        dimensionPixels[2] = textSize;
        dimensionPixels[3] = fitTop;
        dimensionPixels[4] = fitRight;
        dimensionPixels[37] = res.getDimensionPixelSize(R.dimen.dimen_13dp);
        dimensionPixels[5] = overlayHeight;
        dimensionPixels[6] = floatHeight;
        dimensionPixels[7] = curveTextSize;
        dimensionPixels[8] = curveTipTextSize;
        dimensionPixels[9] = switchButtonWidth;
        dimensionPixels[10] = switchButtonHeight;
        dimensionPixels[11] = buyButtonHeight;
        dimensionPixels[12] = fenshiKlineSwitchWidth;
        dimensionPixels[13] = fenshiKlineSwitchHeight;
        dimensionPixels[14] = curvegraphLeftMargin;
        dimensionPixels[15] = curvegraphWidth;
        dimensionPixels[16] = curvegraphHeight;
        dimensionPixels[17] = curvegraphTopMargin;
        dimensionPixels[18] = curvetextTopMargin;
        dimensionPixels[20] = mobilePadding;
        dimensionPixels[21] = hkTipRightMargin;
        dimensionPixels[22] = curveBottomPadding;

        dimensionPixels[23] = curveLayerBottomPadding;
        dimensionPixels[24] = curveTextTopPadding;
        dimensionPixels[25] = curveTextBottomPadding;

        dimensionPixels[26] = fenshi_headline_large;
        dimensionPixels[27] = fenshi_headline_middle;

        dimensionPixels[28] = FENSHI_HEADLINE_LEFT_PADDING;
        dimensionPixels[29] = FENSHI_HEADLINE_TOP_PADDING;
        dimensionPixels[30] = FENSHI_HEADLINE_RIGHT_PADDING;
        dimensionPixels[31] = HANDICAP_EXRIGHT_VOLUME_MERGE_AREA_TEXT_SIZE;
        dimensionPixels[32] = HANDICAP_EXRIGHT_VOLUME_MERGE_AREA_MARGIN_BOTTOM;
        dimensionPixels[33] = V_BASELINE_HEIGHT;
        dimensionPixels[34] = HANDICAP_SCALER_MARGIN_LEFT;
        dimensionPixels[35] = V_BASELINE_TEXT_SIZE;
        dimensionPixels[36] = CLOSE_ICO_HOR_PADDING;

        // The same three ids are also keys in xgTitles below.
        overlayLabels.put(7131, "ddjl");
        overlayLabels.put(1001, "zlld");
        overlayLabels.put(7101, "xfxg");

        // Keys 0 to 6 form a dense index; any other key has no label.
        periodLabels.put(0, "onem");
        periodLabels.put(1, "fivem");
        periodLabels.put(2, "fifteenm");
        periodLabels.put(3, "halfh");
        periodLabels.put(4, "oneh");
        periodLabels.put(5, "oneday");
        periodLabels.put(6, "oneweek");

        // Four ids, 7136 to 7139, map to the same title string, so this map is not one-to-one.
        xgTitles.put(7131, res.getString(R.string.xg_ddxg));
        xgTitles.put(1001, res.getString(R.string.xg_zlld));
        xgTitles.put(7101, res.getString(R.string.xg_xfxg));
        xgTitles.put(7136, res.getString(R.string.xg_yunxg));
        xgTitles.put(7137, res.getString(R.string.xg_yunxg));
        xgTitles.put(7139, res.getString(R.string.xg_yunxg));
        xgTitles.put(7138, res.getString(R.string.xg_yunxg));
    }

    //水平分割
    public static final int[] columnWidths = {64, 18, 18};

    /**
     * Returns the raw group bit field that every type test below works on. It throws a
     * NullPointerException carrying the rid when CurveConfigManager has no config for it, so every
     * public test throws rather than returning false for an unknown id.
     */
    private static int getCurveFlags(int rid) {
        CurveXmlConfig temp = CurveConfigManager.getInstance().getConfigs().get(rid);

        if (temp == null)
        {
            throw new NullPointerException("CurveConfig_getCurveType():curveXmlConfig is null, your rid=" + rid + " may be wrong or not config!");
        }
        else
        {
            return temp.getGroup();
        }
    }

    //定位曲线通用类型
    private static int getCurveTypeGroup(int rid) {
        // Clears the low four bits and keeps the rest: flags 53 (0x35) give 48, and flags 39
        // (0x27) give 32. getCachedLayout uses this value as its cache key.
        return (getCurveFlags(rid) >> 4) << 4;
    }

    public static boolean isOverlayType(int rid) {
        // Bit 0 alone decides the overlay test; isNotOverlayType and the four combined tests below
        // build on it.
        return (getCurveFlags(rid) & 1) == 1 ? true : false;
    }

    public static boolean isWindowType(int rid) {
        int flags = getCurveFlags(rid);

        // True when bits 4, 5 and 6 are all set (mask 112), when bits 4 and 7 are both set (mask
        // 144), or when bit 8 is set, so it covers isSubType, isIndicatorType and a bare bit-8
        // case. Flags 0x70 pass, while 0x50 fail.
        return (flags & 112) == 112 || (flags & 144) == 144 || (flags & 256) == 256;
    }

    public static boolean isNotOverlayType(int rid) {
        return !isOverlayType(rid);
    }

    public static boolean hasBitFour(int rid) {
        return (getCurveFlags(rid) & 4) == 4 ? true : false;
    }

    public static boolean hasBitTwo(int rid) {
        return (getCurveFlags(rid) & 2) == 2 ? true : false;
    }

    public static boolean isTypeSixtyFour(int rid) {
        // Compares the whole upper value with 64, so any extra bit above bit 6 makes it false:
        // 0x45 passes, 0xC5 does not.
        return ((getCurveFlags(rid) >> 4) << 4) == 64;
    }

    public static boolean isTypeSixteen(int rid) {
        return ((getCurveFlags(rid) >> 4) << 4) == 16;
    }

    public static boolean isIndicatorType(int rid) {
        int flags = getCurveFlags(rid);

        // Both bits 4 and 7 must be set and other bits are ignored, so 0x95 and 0x1F0 both pass.
        return (flags & 144) == 144? true : false;
    }

    public static boolean isSubType(int rid) {
        return (getCurveFlags(rid) & 112) == 112;
    }

    public static boolean hasHighBit(int rid) {
        // Masks bits 8 to 11 (3840 is 0xF00) and requires bit 8 to be the only one set among them:
        // 0x100 passes, 0x300 fails.
        return (getCurveFlags(rid) & 3840) == 256;
    }

    public static boolean isIndicatorOrSub(int rid) {
        return isIndicatorType(rid) || isSubType(rid);
    }

    /**
     * Each of these four combinations of bit 1 and bit 0 calls getCurveFlags twice, so each throws
     * for an unknown rid just as the single tests do.
     */
    public static boolean isSecondaryNonOverlay(int rid) {
        return hasBitTwo(rid) && isNotOverlayType(rid);
    }

    public static boolean isPrimaryNonSecondary(int rid) {
        return !hasBitTwo(rid) && isNotOverlayType(rid);
    }

    public static boolean isSecondaryOverlay(int rid) {
        return hasBitTwo(rid) && isOverlayType(rid);
    }

    public static boolean isPrimaryOverlay(int rid) {
        return !hasBitTwo(rid) && isOverlayType(rid);
    }

    public static boolean isNonOverlaySixtyFour(int rid) {
        return isNotOverlayType(rid) && isTypeSixtyFour(rid);
    }

    //按曲线类型分组返回分栏配置，并缓存
    public static ColumnAllocation getCachedLayout(int rid) {
        // Layouts exist only for group keys 32 and 48; each is built on the first request and
        // reused afterwards. Any other key returns whatever layoutCache holds, which is null
        // unless something else stored an entry, so callers must handle null. The returned
        // instance is shared by every rid in that group.
        int key = getCurveTypeGroup(rid);

        ColumnAllocation layout = layoutCache.get(key);

        switch (key) {
            case 32:
                if (layout == null) {
                    int[] intArray = new int[6];
                    intArray[0] = 1;
                    intArray[1] = 2;
                    intArray[2] = 2;
                    intArray[3] = 2;
                    intArray[4] = 2;
                    intArray[5] = 2;

                    layout = new ColumnAllocation(2, intArray);

                    layoutCache.put(key, layout);
                }

                break;
            case 48:
                if (layout == null) {
                    int[] intArray = new int[4];
                    intArray[0] = 1;
                    intArray[1] = 4;
                    intArray[2] = 4;
                    intArray[3] = 4;

                    layout = new ColumnAllocation(1, intArray);

                    layoutCache.put(key, layout);
                }

                break;
        }

        return layout;
    }

    /**
     * Stock codes whose time-share curve gets no white middle line. None is listed in this build.
     */
    public static boolean isExcluded(String stockCode) {
        return false;
    }
}
