/*
 * Listens for page jumps and device rotation and requests portrait (1) or landscape (2) by sending
 * message 11, with the value in a Bundle, to the UI manager's Handler. The constructor registers
 * with both event sources, and unregister removes it from both. Decisions use three tables:
 * pageIdPairs, whose first column marks pages that force landscape from portrait; pageIdRows,
 * which lists the two columns of the first twelve pairs; and fixedPageIds, which exempts pages
 * from the fallback rule. currentPageId ties the two callbacks together, so a rotation re-checks
 * the last page reported.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtanix.middleware.MiddlewareProxy;

public class ScreenOrientationManager implements DeviceOrientationManager.OrientationListener,
        PageJumpManager.PageJumpListener {
    /**
     * Ids repeat in column 0 (2210 appears three times), so a lookup by column 0 returns the first
     * match, 2224.
     */
    public static int[][] pageIdPairs = {
            {2210, 2224},
            {2225, 2226},
            {2351, 2354},
            {2352, 2355},
            {2360, 2362},
            {2361, 2363},
            {2338, 2340},
            {2339, 2341},
            {2364, 2365},
            {2366, 2367},
            {2377, 2375},
            {2372, 2373},
            {2210, 2412},
            {2351, 2411},
            {2360, 2410},
            {2338, 2413},
            {2364, 2414},
            {2210, 2422},
            {2351, 2421},
            {2360, 2420},
            {2338, 2423},
            {2364, 2424}
    };
    /**
     * Row 0 holds column 0 of the first twelve pairs and row 1 holds column 1, in a different
     * order for the last two pairs.
     */
    public static int[][] pageIdRows = {
            {2210, 2225, 2351, 2352, 2360, 2361, 2338, 2339, 2364, 2366, 2372, 2377},
            {2224, 2226, 2354, 2355, 2362, 2363, 2340, 2341, 2365, 2367, 2373, 2375}
    };
    //不强制竖屏的页面
    private static int[] fixedPageIds = {2055, 2056, 2054, 2003, 2711, 2101, 2789, 1721};
    /**
     * 0 until the first page jump; onDeviceRotated re-evaluates this id.
     */
    private int currentPageId = 0;

    public ScreenOrientationManager() {
        MiddlewareProxy.registerPageJumpListener(this);
        DeviceOrientationManager.getInstance().addListener(this);
    }

    public void unregister() {
        MiddlewareProxy.removePageJumpListener(this);
        DeviceOrientationManager.getInstance().removeListener(this);
    }




    /**
     * 设置屏幕方向
     *
     * @param deviceScreenAngle ：1 竖屏，2 横屏
     */
    private void setDeviceOrientation2(int deviceScreenAngle) {
        // Without a UI manager, or with a null Handler, the request is dropped.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null)
            return;
        AppLog.logInfo("EQScreenManager", "setDeviceOrientation(), orientation=" + deviceScreenAngle + " ,uiManager.getActivity()=" + uiManager.getActivity());
        //通过handler处理屏幕方向
        Handler mhHandler = uiManager.getHandler();
        if (mhHandler != null) {
            // Earlier message-11 requests still in the queue are removed, so only the newest
            // orientation is handled.
            mhHandler.removeMessages(11);
            Message msg = new Message();
            msg.what = 11;
            Bundle bundle = new Bundle();
            bundle.putInt("screenOrientation", deviceScreenAngle);
            msg.setData(bundle);
            mhHandler.sendMessage(msg);
        }
    }

    /**
     * 获取当前屏幕方向
     *
     * @return
     */
    private int getDeviceOrientation2() {
        // Reports portrait when there is no UI manager or activity.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null && uiManager.getActivity() != null)
            return uiManager.getActivity().getResources().getConfiguration().orientation;
        else
            return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 对调pageId
     *
     * @param pageId
     * @param pairIndex (从0开始, 0对调1, 1对调0)
     * @return
     */
    public static int mapPageId(int pageId, int pairIndex) {
        // pairIndex 0 searches column 0 and returns column 1, so mapPageId(2210, 0) gives 2224;
        // pairIndex 1 searches column 1 and returns column 0, so mapPageId(2412, 1) gives 2210;
        // any other value returns the id itself if it is in column 0.
        int mapIndex = 0;
        int i = 0;
        if (pairIndex == 1) {
            pairIndex = 0;
            mapIndex = 1;
        } else if (pairIndex == 0) {
            pairIndex = 1;
            mapIndex = 0;
        } else { // 默认, 不进行对调
            pairIndex = 0;
            mapIndex = 0;
        }
        // Stays 0 when no row matches, and callers treat 0 as "not in the table".
        int result = 0;
        while (i < pageIdPairs.length) {
            if (pageIdPairs[i][mapIndex] == pageId) {
                result = pageIdPairs[i][pairIndex];
                break;
            }
            i++;
        }

        if (result == 2350 || result == 2357 || result == 2359) { // 三个银证页面(2350,2357,2359), 都转为"银证二级菜单Id"(2201)
            result = 2201;
        }


        return result;
    }


    /**
     * 判断页面是否既不在对调列表中，也不在固定页面列表中
     *
     * @param pageId
     * @return true 代表两个列表中都没有该页面
     */
    private boolean isLandscapeOnlyPage(int pageId) {
        // Returns true only when the id is in neither pair column and not in fixedPageIds; for
        // example 2055 is fixed and returns false.
        int i = 0;
        boolean result = true;

        while (i < pageIdPairs.length) {
            if (pageIdPairs[i][0] == pageId || pageIdPairs[i][1] == pageId) {
                result = false;
                break;
            }
            i++;
        }

        //判断是否属于固定的页面
        if (result == true && isInFixedList(pageId) == true) {
            result = false;
        }


        return result;
    }


    /**
     * 判断是否是固定的页面
     *
     * @param pageId
     * @return
     */
    public boolean isInFixedList(int pageId) {
        boolean result = false;
        for (int i = 0, len = fixedPageIds.length; i < len; i++) {
            if (fixedPageIds[i] == pageId) {
                result = true;
                break;
            }
        }


        return result;
    }


    /**
     * 判断是否是第一排
     *
     * @param pageId
     * @return
     */
    public static boolean isInFirstRow(int pageId) {
        boolean result = false;
        int pageIdIndexRow1 = 0;
        while (pageIdIndexRow1 < pageIdRows[0].length) {
            if (pageIdRows[0][pageIdIndexRow1] == pageId) {
                result = true;
                break;
            } else {
                pageIdIndexRow1++;
            }
        }


        return result;
    }

    /**
     * 判断是否是第二排
     *
     * @param pageId
     * @return
     */
    public static boolean isInSecondRow(int pageId) {
        boolean result = false;
        int pageIdIndexRow2 = 0;
        while (pageIdIndexRow2 < pageIdRows[1].length) {
            if (pageIdRows[1][pageIdIndexRow2] == pageId) {
                result = true;
                break;
            } else {
                pageIdIndexRow2++;
            }
        }


        return result;
    }


    @Override
    public void onPageJump(int topPageId) {
        AppLog.logInfoWithCaller("EQScreenManager", "onPageJump(), mCurPageId=" + currentPageId + " ,topPageId=" + topPageId);

        //同一个页面，不做处理
        if (currentPageId == topPageId) {
            return;
        }

        //设置屏幕方向
        currentPageId = topPageId;
        setDeviceOrientationIfNeeded(currentPageId);
    }


    /**
     * 针对不同的页面进行屏幕方向的设置
     *
     * @param topPageId
     */
    private void setDeviceOrientationIfNeeded(int topPageId) {
        // In portrait, a page found in column 0 of the pairs requests landscape; otherwise
        // portrait is requested, but only under TabUIManager. In landscape, a row-0 page requests
        // portrait, a row-1 page requests landscape unless the user chose landscape by hand, and a
        // page in no list requests portrait only under TradeUiManager. The orientation is read
        // again in the else-if, so its result can differ from the first read.
        AppLog.logInfo("EQScreenManager", "setDeviceOrientationIfNeeded(), topPageId=" + topPageId + " ,currentActivity=" + MiddlewareProxy.getCurrentActivity() + " ,getDeviceOrientation()=" + getDeviceOrientation2());


        //当前为竖屏时做横屏处理
        if (getDeviceOrientation2() == Configuration.ORIENTATION_PORTRAIT) {
            //满足mapPageId()中的页面
            if (mapPageId(topPageId, 0) != 0) {
                setDeviceOrientation2(2);
            } else {
                if (MiddlewareProxy.getUiManager() instanceof TabUIManager) {
                    setDeviceOrientation2(1);
                }
            }
        } else if (getDeviceOrientation2() == Configuration.ORIENTATION_LANDSCAPE) {
            //当前为横屏时做竖屏处理
            if (isInFirstRow(topPageId)) {
                setDeviceOrientation2(1);
            }
            else if (isInSecondRow(topPageId) && !MiddlewareProxy.isInLandscapeByManual()) {
                setDeviceOrientation2(2);
            } else if (isLandscapeOnlyPage(topPageId)) {
                if (MiddlewareProxy.getUiManager() instanceof TradeUiManager) {
                    setDeviceOrientation2(1);
                }
            }
        }
    }

    @Override
    public void onDeviceRotated(int rotateAngle, int screenOrientation) {
        //竖屏状态下，设备接近正向或倒置竖屏时重新检查屏幕方向
        boolean isNearUpright = !(rotateAngle <= 340 && rotateAngle >= 20);
        boolean isNearUpsideDown = rotateAngle > 160 && rotateAngle < 200;
        // Rotation events matter only while in portrait; they re-run the page decision for the
        // last page jumped to.
        if (getDeviceOrientation2() == Configuration.ORIENTATION_PORTRAIT && (isNearUpright || isNearUpsideDown)) {
            setDeviceOrientationIfNeeded(currentPageId);
        }

    }

}
