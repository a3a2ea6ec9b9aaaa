/*
 * Supplies per-zoom-level candle spacing and offset tables. A static initializer picks the maximum
 * zoom index from the smallest width, then chooses the wide or narrow table pair from the window
 * width (wide at 1000 px or more). Indexes outside the chosen table fall back to fallbackIndex.
 */
package unnamed;

import com.evtanix.util.HexinUtils;

// ----------------------------------------------------------
//  KlineZoom - K线缩放级别计算
// ----------------------------------------------------------
public class KlineZoom {
    
    public static int fallbackIndex = 2;
    private static int maxZoomIndex;
    private static int[] spacings;
    private static int[] offsets;

    /** 蜡烛间隔数组（窄屏版） */
    private static final int[] narrowSpacings = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    
    /** 偏移数组（窄屏版） */
    private static final int[] narrowOffsets = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
    
    /** 蜡烛间隔数组（宽屏版） */
    private static final int[] wideSpacings = {3, 4, 6, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 26, 28, 30, 32, 34, 35, 37};
    
    /** 偏移数组（宽屏版） */
    private static final int[] wideOffsets = {4, 8, 10, 12, 15, 17, 19, 20, 22, 24, 26, 29, 31, 33, 35, 37, 39, 41, 43, 45};
    
    static {
        initMaxZoomIndex();
        initTables();
    }
    
    public static int getSpacing(int index) {
        if (index < 0 || index >= spacings.length) {
            index = fallbackIndex;
        }
        return spacings[index];
    }

    public static int getOffset(int index) {
        if (index < 0 || index >= offsets.length) {
            index = fallbackIndex;
        }
        return offsets[index];
    }
    
    /**
     * The count always comes from the narrow table; both pairs have 20 entries, so it matches the
     * active table.
     */
    public static int getLevelCount() {
        return narrowSpacings.length;
    }
    
    private static void initTables() {
        int screenWidth = HexinUtils.getWindowWidth();

        if (screenWidth >= 1000) {
            spacings = wideSpacings;
            offsets = wideOffsets;
        } else {
            spacings = narrowSpacings;
            offsets = narrowOffsets;
        }
    }

    private static void initMaxZoomIndex() {
        int screenSize = HexinUtils.getSmallestWidth();
        
        // This gives 6 for a smallest width of 480 or more, 8 for 360 to 479, and 6 below 360.
        // onCurveTouch caps zooming with getLevelCount, not this value.
        if (screenSize >= 480) {
            maxZoomIndex = narrowSpacings.length - 14;
        } else if (screenSize >= 360) {
            maxZoomIndex = narrowSpacings.length - 12;
        } else {
            maxZoomIndex = narrowSpacings.length - 14;
        }
    }

    public static int getMaxZoomIndex() {
        return maxZoomIndex;
    }
}
