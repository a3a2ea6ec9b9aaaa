/*
 * Static helpers that turn the screen to landscape through the main activity or back to portrait
 * through the landscape activity, both fetched from MiddlewareProxy.
 */
package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LandscapeActivity;

/**
 * 横屏切换处理器
 * 处理横竖屏切换逻辑
 */
public class LandscapeSwitcher {

    /**
     * 根据技术指标切换横竖屏
     * @param techId 技术指标ID
     * @param stockInfo 股票信息
     */
    public static void switchOrientationByTech(int techId, EQBasicStockInfo stockInfo) {
        if (stockInfo == null) {
            return;
        }
        // Landscape is chosen when CurveResourceConfig.hasBitTwo(techId) is false, portrait when
        // it is true.
        switchOrientation(!CurveResourceConfig.hasBitTwo(techId), stockInfo);
    }

    /**
     * 切换横竖屏
     * @param landscape true 切换为横屏；false 切换为竖屏
     * @param stockInfo 股票信息
     */
    public static void switchOrientation(boolean landscape, EQBasicStockInfo stockInfo) {
        // stockInfo is only checked for null; a null value skips the switch.
        if (stockInfo == null) {
            return;
        }

        if (!landscape) { // 不是横屏切换,切换回竖屏
            LandscapeActivity lsactivity = MiddlewareProxy.getLandscapeActivity();
            // If the needed activity or its UI manager is missing, no switch happens and no error
            // is raised.
            if (lsactivity != null
                    && lsactivity.getUiManager() != null) {
                lsactivity.onChangeToPortrait();
            }
        } else { // 切换到横屏
            Hexin orientaton = MiddlewareProxy.getHexin();
            if (orientaton != null && Hexin.tabUIManager != null) {
                orientaton.onChangeToLandscape();
            }
        }
    }
}
