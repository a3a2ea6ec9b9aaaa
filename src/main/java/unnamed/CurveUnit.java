/*
 * Each instance is one chart panel in a CurveLayout: it reads its CurveData and CurveLineSet from
 * the CurveSettings held in dataModel and keeps most view state (cursor position, zoom index,
 * blank offset, draw counts) in the CurveSurfaceView, falling back to 0, -1 or null when that view
 * is missing. Data arrives through onStructUpdate, which installs the line set and configures the
 * vertical scales. Events through onStructData refresh the graph, change the period, or zoom and
 * move the visible range. Touch actions through onCurveTouch drag, page between stocks, open pages
 * or request tech data. Every visible-range change goes through setGraphRange, which stores
 * [start, end) on the line set and redraws its lines, after which the cursor is placed with
 * updateCursorPos. bindStock must run before requests so that curveCode and period are set.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.landscape.KlineLandscapeHeadView;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * buildRequest passes the unit itself as each request's callback, and the controller receives it
 * in bindStock as the listener for the stock code.
 */
public class CurveUnit extends CurveLayout implements OnStructDataListener,
        StructDataCallback, CurveView.OnCurveTouchListener {
    /**
     * Tech ids that isXuanguTech accepts; shouldShowXuanguButton shows the button for these same
     * four ids whenever the data is paid.
     */
    private static final int[] xuanguTechIds = {7136, 7137, 7138, 7139};
    /**
     * Request period. bindStock replaces it with getDefaultPeriod for non-overlay market types and
     * with -1 for overlay types, and onStructData action 2 overwrites it. shouldShowXuanguButton
     * only shows the button for ids 1001, 7131 and 7101 while it equals 5.
     */
    protected int period = 5;
    /**
     * Ordered tech ids that nextTech and changeTech cycle through; techIndex indexes into it, and
     * techId holds the entry at techIndex after changeTech.
     */
    protected List<Integer> techList;
    protected CurveSurfaceView surfaceView;
    protected CurveGraph curveGraph;
    protected CurveColorText secondaryModel;
    protected CurveColorText klineModel;
    /**
     * Source of both the CurveData (getCurveDrawer) and the CurveLineSet (getLineSet) used by
     * getCurveData, getGraphModel, getStartIndex and getEndIndex; while it is null those return
     * null or 0 and zoomDown2 does nothing.
     */
    protected CurveSettings dataModel;
    /**
     * Set once in the constructor from the shared instanceCounter.
     */
    protected int instanceId = -1;
    protected CurveZoomToolBar overlayView;
    protected int techIndex;
    protected int techId;
    protected CurveButton xuanguButton;

    protected MultiLineTextView stockLabel;
    /**
     * Key under which bindStock registers the unit with the controller and under which changeTech
     * requests data.
     */
    protected String curveCode;
    /**
     * Reset to false by bindStock for each newly bound stock.
     */
    protected boolean cursorShown = false;
    /**
     * Unit所在的Layout
     */
    protected CurveLayout rootView;
    /**
     * 全局上下文
     */
    protected Context context;
    /**
     * Stays -1 until setMarketType. It is passed to the CurveResourceConfig predicates that choose
     * overlay behaviour, registration channels and target pages, and the value 35 makes a
     * TechCurveUnit count as secondary outside double-tech mode.
     */
    protected int marketType = -1;
    /**
     * 窗口模式
     */
    protected int windowMode = 0;
    /**
     * 前后翻按钮
     */
    protected ImageView2 leftButton;
    /**
     * 前后翻按钮
     */
    protected ImageView2 rightButton;
    /**
     * 主窗口标题
     */
    protected MultiLineTextView titleView;
    /**
     * 重绘通知监听
     */
    protected DrawListener drawListener;
    /*
     *界面更新用
     */
    protected Handler handler;
    /**
     * 头部数据持有者
     */
    public FenshiHeadGraph headTextHolder;
    /**
     * Landscape header whose text model updateHeadText refreshes and clearState empties.
     */
    protected KlineLandscapeHeadView landscapeHead;
    protected String[] valueNames;
    protected String[] labelNames;
    /**
     * Receives notifyCursorListener calls; set through setOnCurveTouchListener.
     */
    protected CursorVisibleListener cursorListener;
    /**
     * Shared by every instance. It starts at -1, so the first constructed unit gets id 0.
     */
    private static volatile int instanceCounter = -1;
    /**
     * Each construction advances the counter and copies it into instanceId; at Integer.MAX_VALUE
     * it restarts at 0 rather than overflowing to a negative id, so the ids run 0, 1, 2 and so on.
     */
    public CurveUnit() {
        if (instanceCounter >= Integer.MAX_VALUE) {
            instanceCounter = 0;
        } else {
            instanceCounter++;
        }
        instanceId = instanceCounter;
    }

    public int getTechId() {
        return techId;
    }

    /**
     * Besides storing the id, it persists it per market type and per primary or secondary role.
     * isSecondaryUnit reads surfaceView, so surfaceView and marketType should be set before this
     * call or the setting is saved under the wrong role.
     */
    public void setTechId(int techId) {
        this.techId = techId;
        CurveHelper.saveTechSetting(techId, marketType, isSecondaryUnit());
    }

    /**
     * Only a TechCurveUnit gets a non-zero count: overlay market types use the page end index,
     * secondary units the page offset, and all others the step count. Any other unit, or a missing
     * runtime manager or page settings, gives 0.
     */
    public int getVisibleCount() {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            CurvePageInfo pageSettings = runtimeDataManager.getSettings();
            if (pageSettings != null) {
                if (this instanceof TechCurveUnit) {
                    return CurveResourceConfig.isOverlayType(marketType)
                            ? pageSettings.getEndIndex()
                            : isSecondaryUnit() ? pageSettings.getOffset()
                            : pageSettings.getStepCount();
                }
            }
        }
        return 0;
    }

    /**
     * 保存绘制个数
     */
    public void distributeSpace(int axisSize, int pixels) {
        // Hands the axis size and pixel width to the surface view, which works out how many points
        // fit; getDrawCount reads the result back per zoom index.
        if (surfaceView != null) {
            surfaceView.saveDrawCount(axisSize, pixels);
        }
    }


    /**
     * 根据缩放索引获取对应的绘制个数
     *
     * @param mIndex 当前缩放索引
     */
    public int getDrawCount(int mIndex) {
        // Returns -1 when there is no surface view. moveWindowToEnd, setKlineData and setRealData
        // treat -1 as "unknown" and stop, and zoomUp rejects any count that is 0 or less.
        if (surfaceView != null) {
            return surfaceView.getDrawCount(mIndex);
        } else {
            return -1;
        }
    }

    /**
     * 通知重绘
     */
    public void notifyDraw() {
        // A missing listener is only logged, so a redraw request before setDrawListener, or after
        // clearDrawListener, is dropped silently.
        if (drawListener != null)
            drawListener.onNotifyDraw();
        else
            AppLog.logDebug("CurveUnit", "drawListener is null"
                    + "_notifyDraw()");
    }

    /**
     * Nothing happens unless both a graph and settings exist. The line set is installed first so
     * that the scales configured below and the cursor clamp at the end work against the new data.
     */
    @Override
    public void onStructUpdate(CurveSettings rm) {
        CurveGraph curveGraph1 = getCurveGraph();
        if (curveGraph1 == null || rm == null) {
            return;
        }
        curveGraph1.setGraphModel(rm.getLineSet());
        // 设置Scale
        List<CurveScale> scaleList = curveGraph1.getScales();
        if (scaleList != null) {
            CurveScale scale;
            // rm.getIndex() is the tech id, passed to getPointCount to decide how many points each
            // vertical scale spans.
            int mTechId = rm.getIndex();
            for (CurveScale scale1 : scaleList) {
                scale = scale1;
                if (scale.getOrientation() == CurveScale.ScaleOrientation.VERTICAL) {
                    // 分隔数
                    scale.setModelStep(rm.getStep());
                    // Draw mode 1 applies only to a primary unit whose settings offset is 1;
                    // secondary units and every other offset use mode 0.
                    if (rm.getOffset() == 1 && !isSecondaryUnit()) {
                        scale.setDrawMode(1);
                    } else {
                        scale.setDrawMode(0);
                    }
                    // 数据个数
                    scale.setModelCount(CurveHelper.getPointCount(marketType,
                            mTechId, rm.getMode(), getStockInfo(),
                            rm.getCurveDrawer()));
                    // A disabled scale still gets its step, draw mode and point count, but keeps
                    // its previous scale size and excluded index.
                    if (scale.isEnabled()) {
                        // 设置刻度值大小
                        scale.setScaleSize(rm.getDepth());
                        // 设置不绘制范围
                        scale.setExcludedIndex(rm.getLastIndex());
                    }
                    AppLog.logInfo("AM_CURVE", "CurveUnit_receiveData():"
                            + "scaleCount=" + rm.getDepth()
                            + ", hiddenIndex=" + rm.getLastIndex());
                    AppLog.logInfo("AM_CURVE", "CurveUnit_receiveData()_"
                            + "decimal=" + rm.getMode() + ", div="
                            + rm.getStep() + ", scaletype=" + rm.getOffset()
                            + ", techid=" + rm.getIndex());
                }
            }
        }

        // 最后修正当前index
        if (windowMode == 0) {
            // The clamp only runs in window mode 0 and only moves a visible cursor. For example,
            // with the cursor at 80, capacity 50 and draw count 60, clampWindowPos returns 49 and
            // the cursor is moved there.
            int windowPos = getWindowPos();
            int clampWindowPos = clampWindowPos(rm.getCurveDrawer(),
                    windowPos);
            if (isCursorVisible() && clampWindowPos != windowPos) {
                setWindowPos(clampWindowPos);
            }
        }
    }

    /**
     * Clears every series, the drawer and the line set on the given settings, and sets the index
     * back to 0 and the depth to 1. It builds a new CurveKey on each call, so no key object is
     * shared between resets.
     */
    protected void resetData(CurveSettings rm) {
        rm.setCurveDrawer(null);
        rm.setLineSet(null);
        rm.setSeriesB(null);
        rm.setSeriesE(null);
        rm.setSeriesD(null);
        rm.setSource(null);
        rm.setSeriesC(null);
        rm.setSeriesA(null);
        rm.setIndex(0);
        rm.setDepth(1);
        rm.setKey(new CurveSettings.CurveKey(2, ""));
    }

    /**
     * A null CurveData or a negative position is returned unchanged, as is any position when the
     * draw count or the capacity is 0 or less. Otherwise the cursor is capped at the smaller of
     * the two minus one: for position 120, capacity 100 and draw count 80 the result is 79.
     */
    public int clampWindowPos(CurveData cd, int currentWindowPos) {
        if (cd == null || currentWindowPos < 0) {
            return currentWindowPos;
        }
        int maxCount = cd.getCapacity();
        int maxazisCount = getDrawCount(getPageZoomIndex());

        if (maxazisCount > 0 && maxCount > 0) {
            // 当前绘制最大个数
            int minCount = Math.min(maxCount, maxazisCount);
            // 光标的位置不能超过刻度
            currentWindowPos = Math.min(currentWindowPos, minCount - 1);
        }
        return currentWindowPos;
    }

    /**
     * 绑定股票代码
     */
    public void bindStock(String code, CurveController clocal) {
        // curveCode is set before registering because each register call is keyed by it. clocal
        // must be non-null.
        curveCode = code;
        cursorShown = false;
        clocal.registerPrimary(curveCode, this);
        // Non-overlay types also register on the secondary and extra channels and take the
        // page-size default period; overlay types use period -1, which the request maps then carry
        // as the string "-1".
        if (CurveResourceConfig.isNotOverlayType(marketType)) {
            clocal.registerSecondary(curveCode, this);
            clocal.registerExtra(curveCode, this);
            period = getDefaultPeriod();
        } else {
            period = -1;
        }
        // The title and paging buttons are refreshed only for market types that pass hasBitTwo.
        if (CurveResourceConfig.hasBitTwo(marketType)) {
            refreshTitleView();
        }
    }

    /**
     * 刷新标题及翻页按钮
     */
    private void refreshTitleView() {
        // Without a title view nothing changes, not even the paging buttons. The buttons become
        // visible only when the title list holds more than one name, because a single entry leaves
        // nothing to page to.
        if (titleView != null) {
            EQBasicStockInfo info = getStockInfo();
            if (info != null) {
                titleView.setText(info.getName());
            }
            CurveSeries titleList = MiddlewareProxy.getTitleLabelListStruct();
            boolean isEnabled = false;
            if (titleList != null && titleList.getNames() != null) {
                if (titleList.getNames().getSize() > 1) {
                    isEnabled = true;
                }
            }
            if (isEnabled)
                setLabelVisibility(View.VISIBLE);
            else
                setLabelVisibility(View.GONE);
        }
    }

    /**
     * 双指标模式下大屏时去掉部分指标
     */
    protected final void removeUnsupportedTechs(List<Integer> techList) {
        // Edits the caller's list in place, and only for a primary unit in double-tech mode on a
        // big screen with a primary-non-secondary market type. Each id is looked up with indexOf
        // and removed by its int position, so only its first occurrence goes; passing the id to
        // remove directly would be read as a position.
        if (techList == null || techList.size() == 0)
            return;
        if (!isSecondaryUnit() && surfaceView != null && surfaceView.isDoubleTechMode()) {
            if (HexinUtils.isBigScreen()
                    && CurveResourceConfig.isPrimaryNonSecondary(marketType)) {
                int pos = techList.indexOf(7102);
                if (pos >= 0)
                    techList.remove(pos);
                pos = techList.indexOf(7108);
                if (pos >= 0)
                    techList.remove(pos);
                pos = techList.indexOf(7109);
                if (pos >= 0)
                    techList.remove(pos);
            }
        }
    }

    /**
     * 显示隐藏翻页左右
     */
    public void setLabelVisibility(int visibility) {
        if (leftButton != null && rightButton != null) {
            leftButton.setState(visibility);
            rightButton.setState(visibility);
        }
    }

    /**
     * 获取默认请求周期
     */
    protected int getDefaultPeriod() {
        // Falls back to 5 when the runtime manager or its settings are missing; otherwise it uses
        // the page size from the settings.
        RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
        int period = 5;
        if (manager != null) {
            CurvePageInfo setting = manager.getSettings();
            if (setting != null) {
                period = setting.getPageSize();
            }
        } else {
            period = 5;
        }
        return period;
    }

    /**
     * function:获取技术id
     */
    public List<Integer> getTechIds(int marketId, int type, HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> techidsMap) {
        // Returns null, not an empty list, when the map, the market entry or the type entry is
        // missing. The Integer casts make the lookups use the boxed keys the nested maps are
        // declared with.
        List<Integer> list = null;
        if (techidsMap != null) {
            // 获得市场的所有类型
            HashMap<Integer, ArrayList<Integer>> mapHQType = techidsMap.get((Integer) marketId);

            if (mapHQType != null) {
                ArrayList<Integer> arrayList = mapHQType.get((Integer) type);

                if (arrayList != null) {
                    list = new ArrayList<Integer>();
                    list.addAll(filterTechIds(arrayList));
                }
            }
        }
        return list;
    }

    /**
     * When needsFilter is false, ids 7007 and 7109 are dropped and the order is kept, so [7007,
     * 7101, 7109] becomes [7101]; when it is true the list is copied unchanged. The result is
     * always a new list.
     */
    private ArrayList<Integer> filterTechIds(ArrayList<Integer> tmpList) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (!needsFilter()) {
            for (int i = 0; i < tmpList.size(); i++) {
                int id = tmpList.get(i);
                if (id == 7007 || id == 7109)
                    continue;
                list.add(id);
            }
        } else {
            list.addAll(tmpList);
        }
        return list;
    }

    /**
     * Without a surface view the zoom index is not stored and the call is only logged.
     */
    public void setPageZoom(int pageZoom) {
        if (surfaceView != null) {
            surfaceView.setZoomIndex(pageZoom);
        } else {
            AppLog.logError("AM_CURVE",
                    "CurveUnit_setPageZoomIndex(): "
                            + "curveSurfaceView is null");
        }
    }

    /**
     * Defaults to zoom index 0 when there is no surface view, so getDrawCount is then asked for
     * the first zoom level.
     */
    public int getPageZoomIndex() {
        if (surfaceView != null) {
            return surfaceView.getZoomIndex();
        }

        AppLog.logError("AM_CURVE",
                "CurveUnit_getPageZoomIndex(): curveSurfaceView"
                        + " is null");
        return 0;
    }

    /**
     * techIndex wraps to 0 when it runs past the list. techList must be non-null and non-empty,
     * because get(0) on an empty list throws; nextTech and changeTechById check this before
     * calling.
     */
    public void changeTech() {
        if (techIndex >= techList.size()) {
            techIndex = 0;
        }

        techId = techList.get(techIndex);
        AppLog.logInfo("AM_CURVE", "CurveUnit_changeTech():mCurrentTechId="
                + techId + ", mCurrentIndex=" + techIndex);
        // Asks the controller to reload data for the bound code; changeTech always sends 5 and a
        // holder with 0.
        CurveController.getInstance().requestData(curveCode,
                5, new BundleIntHolder(0));
    }

    /**
     * An empty or null list is ignored. The index advances by one, and both the last slot and a
     * negative index restart at 0, so with three ids it goes 0, 1, 2, 0.
     */
    public void nextTech() {
        if (techList == null || techList.isEmpty())
            return;

        if (techIndex >= 0 && techIndex < techList.size() - 1) {
            techIndex++;
        } else {
            techIndex = 0;
        }
        changeTech();
    }

    /**
     * 根据技术id切换指标
     */
    public void changeTechById(int techid) {
        // Selecting the current id is a no-op. Otherwise only techIndex is set here, and
        // changeTech reads techId back from the list at that index.
        if (techid != techId) {
            if (techList != null) {
                int idx = techList.indexOf(techid);
                if (idx != -1) {
                    techIndex = idx;
                    changeTech();
                } else {
                    AppLog.logError("AM_CURVE", "CurveUnit_changeTechById():"
                            + " can not find techid=" + techid
                            + " in mTechList=" + techList);
                }
            } else {
                AppLog.logError("AM_CURVE", "CurveUnit_changeTechById():"
                        + " mTechidList is null!");
            }
        }
    }

    /**
     * 获取当前显示 K线的 index值，循环所有画布层， 找出 KlineUnit
     */
    public int getCurrentGraphIndex() {
        // Returns the end index of the first KlineUnit child that has a line set, skipping
        // KlineUnits whose model is still null, and -1 when none has one or there is no root view.
        int index = -1;

        if (rootView != null) {
            List<CurveView> children = rootView.getChildren();

            for (CurveView child : children) {
                if (child instanceof KlineUnit) {
                    CurveLineSet tempModel = ((KlineUnit) child)
                            .getGraphModel();
                    if (tempModel != null) {
                        return tempModel.getEndIndex();
                    }
                }
            }
        }
        return index;
    }

    /**
     * 计算最大可能的 CurrentWindowPos
     */
    public int computeWindowPos(CurveData cd) {
        // With the cursor shown, the data index under the cursor is used (maxWindowPos). Otherwise
        // it is the last record: 200 records give 199, and no data gives 0, while empty data gives
        // -1, which updateModel then ignores.
        if (isCursorVisible()) {
            return maxWindowPos();
        }

        int windowPos;

        if (cd == null) {
            windowPos = 0;
        } else {
            windowPos = cd.getDataCount() - 1;
        }

        return windowPos;
    }

    /**
     * Adds the range start and graph padding to the on-screen cursor position to get a data index,
     * capped at end - 1. For position 10, start 100, padding 0 and end 150 the result is min(110,
     * 149) = 110.
     */
    public int maxWindowPos() {
        return Math.min(getWindowPos() + getStartIndex() + getGraphPadding(),
                (getEndIndex() - 1));
    }

    public int getWindowPos() {
        return surfaceView == null ? 0 : surfaceView.getCurrentWindowPos();
    }

    public void setWindowPos(int windowPos) {
        if (surfaceView != null) {
            surfaceView.setCurrentWindowPos(windowPos);
        }
    }

    /**
     * pos and value arrive from onStructData action 11 as the holder's type and index. Codes 7 and
     * 8 zoom, 9 and 10 move by value, and any other code is ignored.
     */
    public void arrangeChildren(int pos, int value) {
        switch (pos) {
            case 7:// 放大
                zoomUp(value);
                break;
            case 8:// 缩小
                zoomDown2(value);
                break;
            case 9:// 向左移动一格
                moveLeft2(value);
                break;
            case 10:// 向右移动一格
                moveRight2(value);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the cursor position and last touch Y to the graph's touch handler; it is skipped when
     * there is no graph or no handler.
     */
    protected void setGraphValue(int index, float lastMotionY) {
        if (curveGraph != null && curveGraph.getTouchHandler() != null)
            curveGraph.getTouchHandler().refresh(index, lastMotionY);
    }

    /**
     * 将光标移动到最后一个
     */
    public void moveWindowToEnd() {
        // The cursor goes to the last drawable slot (draw count - 1) unless the data is shorter:
        // with draw count 60 and capacity 40 it lands on 39, with capacity 100 on 59, and a
        // capacity of 0 or less puts it at 0.
        if (surfaceView != null) {
            int maxazisCount = getDrawCount(getPageZoomIndex());
            if (maxazisCount == -1) {
                AppLog.logError("CurveUnit", "moveWindowPosToEnd():"
                        + "drawCount is error!");
                return;
            }
            int windowPos = maxazisCount - 1;
            CurveData cd = getCurveData();
            if (cd != null) {
                int maxCount = cd.getCapacity();
                if (maxCount > 0 && (maxazisCount >= maxCount)) {
                    windowPos = maxCount - 1;
                } else if (maxCount <= 0) {
                    windowPos = 0;
                }
            }
            surfaceView.setCurrentWindowPos(windowPos);
        }
    }

    /**
     * 图表的起始位置索引
     */
    public int getStartIndex() {
        // 0 when there is no settings object or line set, which keeps maxWindowPos at the plain
        // cursor position.
        int startIndex = 0;
        if (dataModel != null) {
            CurveLineSet lineSet = dataModel.getLineSet();
            if (lineSet != null) {
                startIndex = lineSet.getStartIndex();
            }
        }
        return startIndex;
    }

    /**
     * 图表的结束位置索引
     */
    public int getEndIndex() {
        int endIndex = 0;
        if (dataModel != null) {
            CurveLineSet lineSet = dataModel.getLineSet();
            if (lineSet != null) {
                endIndex = lineSet.getEndIndex();
            }
        }
        return endIndex;
    }


    /**
     * 画布触摸
     */

    @Override
    public void onCurveTouch(CurveView unit, int action, MotionEvent event) {
        // Action codes: 6 drags, 13 and 14 switch to the previous or next stock in the title list,
        // 15 opens the page from getTradeActionId, 19 asks the surface view for a new request, and
        // 18 re-requests the current tech's data.
        switch (action) {
            case 6:
                // 拖拽
                if (surfaceView != null)
                    surfaceView.moveAction(event);
                break;
            case 13:
                // switchStock(1) steps back and switchStock(2) steps forward through the title
                // list; navigation only happens while a current page id other than -1 exists.
                EQBasicStockInfo stockInfo = switchStock(1);
                int currentPageId = MiddlewareProxy.getCurrentPageId();
                if (currentPageId != -1) {
                    BehaviorTracker.logStockClick(1,
                            "last", stockInfo);
                    executeAction(currentPageId, stockInfo);
                }
                break;
            case 14:
                stockInfo = switchStock(2);
                currentPageId = MiddlewareProxy.getCurrentPageId();
                if (currentPageId != -1) {
                    BehaviorTracker
                            .logStockClick(1,
                                    "next", stockInfo);
                    executeAction(currentPageId, stockInfo);
                }
                break;
            case 15:
                // Market types that match neither predicate in getTradeActionId give -1, and the
                // method returns at once without logging an event.
                int pageId = getTradeActionId(marketType);
                if (pageId == -1) {
                    return;
                }
                stockInfo = getStockInfo();
                if (stockInfo != null) {
                    BehaviorTracker
                            .sendEvent(
                                    1,
                                    CurveResourceConfig
                                            .isSecondaryNonOverlay(marketType) ? "switchfenshi"
                                            : "switchkxian", true, null,
                                    stockInfo,
                                    new CbasJumpPageModel(String
                                            .valueOf(pageId)));

                    // The target stock travels to the new page as the payload of a pending action
                    // attached to the navigation action.
                    GotoUnknownFrameAction action2 = new GotoUnknownFrameAction(
                            1, pageId,
                            (byte) 1, stockInfo.getMarket());
                    action2.setPendingAction(new PendingAction(
                            1, stockInfo));
                    MiddlewareProxy.executorAction(action2);
                }
                break;
            case 19:
                if (surfaceView != null) {
                    surfaceView.notifyRequest();
                }
                BehaviorTracker.logClick("refresh");
                break;
            // For the four xuangu ids the controller re-requests the tech alone; for ids keyed in
            // overlayLabels it requests the tech with the current period; any other id is only
            // logged. Both requesting branches also send a behaviour event, each with its own page
            // number.
            case 18:
                // 大图更新选股数据
                if (isXuanguTech(techId)) {
                    // 选股数据
                    CurveController.getInstance().requestTech(techId);
                    BehaviorTracker.sendEvent(1,
                            "xuangu." + BehaviorTracker.getIndicatorName(techId),
                            true, null, getStockInfo(),
                            new CbasJumpPageModel(String
                                    .valueOf(2400),
                                    null, BehaviorTracker.getPmsCode(techId)));
                } else if (CurveResourceConfig.overlayLabels
                        .indexOfKey(techId) >= 0) {
                    // 智能选股
                    CurveController.getInstance().requestTechWithPeriod(techId,
                            period);
                    BehaviorTracker
                            .sendEvent(
                                    1,
                                    "xuangu."
                                            + BehaviorTracker
                                            .getIndicatorName(techId),
                                    true, null, getStockInfo(),
                                    new CbasJumpPageModel(
                                            String.valueOf(2804),
                                            null, BehaviorTracker
                                            .getPmsCode(techId)));
                } else {
                    AppLog.logError("CurveUnit", "current tech id=" + techId
                            + " not in the mapping!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * function:处理刷新、周期变化及缩放事件
     */
    @Override
    public void onStructData(int eventAction, BundleIntHolder dataHolder) {
        // Action 6 redraws without rebinding scales, action 2 takes a new period from the holder
        // (a null holder leaves it unchanged), and action 11 zooms or moves and then redraws with
        // the scales rebound.
        switch (eventAction) {
            case 6:
                refreshGraph(false);
                break;
            case 2:
                if (dataHolder != null) {
                    period = dataHolder.getInt("period");
                }
                break;
            case 11:
                if (dataHolder != null) {
                    AppLog.logInfo("AM_CURVE", "CurveUnit_onEventAction:"
                            + "actionCode=" + eventAction + ", value="
                            + dataHolder.index);
                    // The range must change before refreshGraph(true), because the scales rebind
                    // to the line set's current range there.
                    arrangeChildren(dataHolder.type, dataHolder.index);
                    refreshGraph(true);
                } else {
                    AppLog.logError("AM_CURVE", "CurveUnit_onEventAction: "
                            + "actionCode=" + eventAction + "actionEvent"
                            + " is null!");
                }

                break;
            default:
                break;
        }
    }

    /**
     * 刷新图表
     *
     * @param isFromReceiveData 是否来自数据到达
     */
    public void refreshGraph(boolean isFromReceiveData) {
        // Needs a surface view and a line set. The window position is computed first, and both the
        // kline text model and the graph's info layer are updated at that data index. Scales and
        // the range line are rebound only when the caller passes true; floaters and the touch
        // handler are refreshed on every call.
        if (surfaceView == null)
            return;
        CurveData curveData = getCurveData();
        CurveLineSet lineSet = getGraphModel();
        if (lineSet != null) {
            int windowPos = computeWindowPos(curveData);
            // 全局刷新
            updateModel(klineModel, windowPos, curveData);
            if (curveGraph != null) {
                if (isFromReceiveData) {
                    List<CurveScale> scales = curveGraph.getScales();
                    for (CurveScale scale : scales) {
                        scale.bindPoints(lineSet);
                    }
                    curveGraph.updateRangeLine();
                }
                curveGraph.refreshFloaters();
                setGraphValue(getWindowPos(), surfaceView.getLastMotionY());
                if (curveGraph.getInfoLayer() != null) {
                    // 数据刷新
                    updateModel(curveGraph.getInfoLayer(), windowPos, curveData);
                }
            }
        }

    }

    /**
     * 向左移动
     *
     * @param step
     */
    protected void moveLeft2(int step) {
        // A step first uses up any blank space on the right, and only the remainder moves the
        // range, in whole points.
        CurveLineSet lineSet = getGraphModel();
        if (lineSet == null) {
            return;
        }
        int startIdx = lineSet.getStartIndex();
        int endIdx = lineSet.getEndIndex();

        double beyond = getBlankValue();
        double offsetShift = KlineZoom.getOffset(getPageZoomIndex()) * step;
        int moveStep = 0;
        if (beyond >= offsetShift) {
            setBlankValue(beyond - offsetShift);
        } else {
            // The remaining pixels are cast to int before an integer division by the per-point
            // offset. With offset 10, step 3 and blank 12, the shift is 30, 18 pixels are left
            // over, and the range moves 18 / 10 = 1 point.
            moveStep = (int) (offsetShift - beyond)
                    / KlineZoom.getOffset(getPageZoomIndex());
            setBlankValue(0);
        }

        // When the range already starts at 0, only the blank space changes and the range is left
        // as it is.
        if (startIdx > 0) {
            if (startIdx >= moveStep && endIdx >= moveStep) {
                startIdx -= moveStep;
                endIdx -= moveStep;
                AppLog.logInfo("AM_CURVE",
                        "CurveUnit moveLeft(), start > step, " + "start="
                                + startIdx + ", end=" + endIdx + ", step="
                                + moveStep);
            } else {
                // A step larger than start moves the range by start, so start lands on 0 and the
                // width stays the same: start 2, end 62 and step 5 give [0, 60).
                if (endIdx >= startIdx) {// 余量超过偏移步长
                    moveStep = startIdx;
                    endIdx -= startIdx;
                    startIdx = 0;
                    AppLog.logInfo("AM_CURVE",
                            "CurveUnit moveLeft(), step >>>>>>"
                                    + " start, start=" + startIdx
                                    + ", end=" + endIdx + ", moveStep="
                                    + moveStep);
                } else {
                    AppLog.logError("AM_CURVE",
                            "moveLeft: calculate " + "start,end error,"
                                    + "end=" + endIdx + ", step=" + startIdx);
                }
            }
            setGraphRange(lineSet, startIdx, endIdx);
        }
    }

    /**
     * The blank space grows by step times the per-point offset, capped at three quarters of width.
     * With width 400 the cap is 300, so blank 280 with offset 10 and step 3 (total 310) becomes
     * 300.
     */
    protected void scrollPastEnd(int step) {
        double beyond = getBlankValue();
        // 最多留出四分之三宽度的空白
        int min = width * 3 / 4;
        double offsetShift = KlineZoom.getOffset(getPageZoomIndex()) * step
                + beyond;
        if (offsetShift > min) {
            setBlankValue(min);
        } else {
            setBlankValue(beyond
                    + (step * KlineZoom.getOffset(getPageZoomIndex())));
        }
    }

    /**
     * Needs data with at least one record and a line set; otherwise it logs and returns.
     */
    public void moveRight2(int step) {
        CurveData cd = getCurveData();
        CurveLineSet lineSet = getGraphModel();
        if (cd == null || cd.getDataCount() <= 0 || lineSet == null) {
            AppLog.logError("AM_CURVE", "CurveUnit_moveRight():curveobj="
                    + cd + ", graphModel=" + lineSet);
            return;
        }
        int startIdx = lineSet.getStartIndex();
        int endIdx = lineSet.getEndIndex();
        // The drawn extent is left plus the visible points times the per-point offset, minus the
        // blank space. Once it drops below a quarter of canvasWidth the move is refused, so the
        // chart never slides almost entirely off screen.
        double deltaWidth = left
                + ((endIdx - startIdx) * KlineZoom
                .getOffset(getPageZoomIndex())) - getBlankValue();
        if (deltaWidth < (canvasWidth / 4)) {
            return;
        }
        double beyond = getBlankValue();
        int recordCount = cd.getDataCount();
        // A range that already ends at the last record can only scroll past the end by growing the
        // blank space.
        if (endIdx >= recordCount) {
            scrollPastEnd(step);
        } else {
            int moveStep = step;
            int realStep = 0;
            // A step that would pass the last record is split. With 100 records, end 98 and step
            // 5, the range moves 2 points and the other 3 points are added to the blank space.
            if ((endIdx + moveStep) >= recordCount) {
                moveStep = recordCount - endIdx;
                realStep = step - (recordCount - endIdx);
            }
            setBlankValue(beyond
                    + (realStep * KlineZoom.getOffset(getPageZoomIndex())));
            startIdx += moveStep;
            endIdx += moveStep;
            setGraphRange(lineSet, startIdx, endIdx);
            AppLog.logInfo("AM_CURVE", "CurveUnit moveRight(), start="
                    + startIdx + ", end=" + endIdx + ", step=" + step
                    + ", realStep=" + moveStep);
        }

    }

    /**
     * 放大
     */
    private void zoomUp(int idx) {
        // Keeps the current end and fits draw-count points before it. End 200 with draw count 60
        // gives [140, 200); when end is below the draw count the range becomes [0, min(draw count,
        // record count)).
        int needDrawCount = getDrawCount(getPageZoomIndex());
        CurveLineSet lineSet = getGraphModel();
        if (needDrawCount <= 0 || lineSet == null
                || getCurveData() == null) {
            AppLog.logError("AM_CURVE",
                    "CurveUnit_zoomUp(): drawCount must over 0,"
                            + "but now it=" + needDrawCount);
            return;
        }
        int dataCount = getCurveData().getDataCount();
        int end = lineSet.getEndIndex();
        int start = 0;
        if (end >= needDrawCount) {// 有一屏多的数据
            start = end - needDrawCount;
            setGraphRange(lineSet, start, end);
        } else {
            end = dataCount >= needDrawCount ? needDrawCount : dataCount;
            setGraphRange(lineSet, 0, end);
        }
        AppLog.logError("AM_CURVE", "CurveUnit_zoomUp(): start=" + start
                + ",end=" + end + ", drawcount=" + needDrawCount);
        // The idx argument counts records back from the last one, as zoomDown2's log describes;
        // with 200 records and idx 5 the cursor targets data index 194.
        idx = dataCount - 1 - idx;
        updateCursorPos(idx);
    }

    /**
     * 设置计算范围
     */
    public void setGraphRange(CurveLineSet lineSet, int start, int end) {
        // Invalid ranges (negative start, end of 0 or less, or end not above start) are ignored
        // silently, and the line set keeps its old range and drawing.
        if (lineSet == null || start < 0 || end <= 0 || end <= start) {
            return;
        }
        lineSet.setStartIndex(start);
        lineSet.setEndIndex(end);
        // Lines draw in overlay form only for overlay market types in window mode 0, and a second
        // flag is set only for two fixed stock codes.
        boolean isOverlay = CurveResourceConfig.isOverlayType(marketType)
                && (windowMode == 0);
        EQBasicStockInfo info = getStockInfo();
        boolean isZMZS = false;
        if (info != null
                && ("1A0001".equals(info.getCode()) || "399001"
                .equals(info.getCode())))
            isZMZS = true;
        lineSet.drawLines(isOverlay, isZMZS);
    }

    /**
     * 更新游标待展示的位置
     *
     * @param idx
     */
    protected void updateCursorPos(int idx) {
        // Only KlineUnit instances move the cursor. A data index becomes an on-screen position by
        // subtracting start and padding, clamped to [0, endIndex - 1]: start 140, padding 0 and
        // idx 194 give 54.
        if (this instanceof KlineUnit) {
            CurveLineSet lineSet = getGraphModel();
            if (lineSet != null) {
                int endIndex = lineSet.getEndIndex();
                int start = lineSet.getStartIndex() + getGraphPadding();
                idx = idx - start;
                if (idx < 0) {
                    idx = 0;
                }
                if (idx > endIndex - 1) {
                    idx = endIndex - 1;
                }
                AppLog.logInfo("upOrDown", "当前数据在屏幕的位置： " + idx);
                setWindowPos(idx);
            }
        }
    }

    /**
     * 缩小
     *
     * @param currentWinPos
     */
    protected void zoomDown2(int currentWinPos) {
        // Without data the cursor is hidden instead. The range follows the same rule as zoomUp,
        // and currentWinPos is the cursor's distance from the last record.
        int x = currentWinPos;
        AppLog.logInfo("upOrDown", "currentWinPos 与end 的距离: " + x);
        CurveLineSet lineSet = getGraphModel();
        CurveData curveobj = getCurveData();
        if (curveobj == null || curveobj.getDataCount() <= 0) {
            AppLog.logError("CurveUnit",
                    "zoomDown():curveobj is null or no data");
            hideCursor();
            return;
        }
        int zoomIndex = getPageZoomIndex();
        if (lineSet != null && dataModel != null) {
            int needDrawCount = getDrawCount(zoomIndex);
            int dataCount = curveobj.getDataCount();
            AppLog.logInfo("upOrDown", "缩小后所有数据个数: " + dataCount);
            int end = lineSet.getEndIndex();
            int start;
            if (end >= needDrawCount) {
                start = end - needDrawCount;
            } else {
                start = 0;
                end = Math.min(needDrawCount, dataCount);
            }
            setGraphRange(lineSet, start, end);
            AppLog.logInfo("AM_CURVE", "CurveUnit_zoomDown():start=" + start
                    + ", end=" + end + ", zoomindex=" + zoomIndex
                    + ", axisLen=" + needDrawCount);
            int pos = dataCount - 1 - x;
            updateCursorPos(pos);
        }
    }

    /**
     * Stops the surface view's loop and drops any pending message 3, so a queued cursor update
     * does not run after the cursor is hidden.
     */
    protected void hideCursor() {
        setNeedLoop(false);
        if (handler != null) {
            handler.removeMessages(3);
        }
    }

    /**
     * 设置K线图的数据
     *
     * @param lineSet      lineset
     * @param curveobj     数据
     * @param useDrawCount 是否来自数据到达
     */
    public void setKlineData(CurveLineSet lineSet, CurveData curveobj, boolean useDrawCount) {
        // With useDrawCount the range ends at the last record and the line set is marked not
        // ready; without it the current end is kept. With 300 records and draw count 80,
        // useDrawCount gives [220, 300).
        if (lineSet != null && curveobj != null) {
            int dataCount = curveobj.getDataCount();
            int start = 0;
            int end;
            if (useDrawCount) {
                lineSet.setReady(false);
                end = dataCount;
            } else {
                end = lineSet.getEndIndex();
            }
            // The drawer is attached even when the draw count is unknown (-1), in which case the
            // range is left untouched.
            lineSet.setDrawer(curveobj);
            int zoomIndex = getPageZoomIndex();
            int needDrawCount = getDrawCount(zoomIndex);
            AppLog.logInfo("TMP", "get draw count from klineunit" + " isfromReceiveData:" + useDrawCount + ",need draw count=" + needDrawCount + ", currentzoom=" + zoomIndex);
            if (needDrawCount != -1) {
                if (needDrawCount < end) {// 有一屏多的数据
                    start = end - needDrawCount;
                }
                setGraphRange(lineSet, start, end);
                AppLog.logInfo("AM_CURVE", "CurveUnit_receiveData: start ="
                        + start + ", end=" + dataCount + ", dataCount="
                        + dataCount);
            }
        }
    }

    /**
     * 设置K线图的数据 <li> 更新图表展示范围
     *
     * @param lineSet  lineset
     * @param curveobj 数据
     * @param start    起始位置
     * @param end      结束位置
     */
    public void setRealData(CurveLineSet lineSet, CurveData curveobj, int start,
                            int end) {
        // end is capped at the record count. When it still reaches the draw count, the range
        // becomes [end - draw count, end) and the given start is discarded.
        if (lineSet == null || curveobj == null) {
            return;
        }
        int dataCount = curveobj.getDataCount();
        if (end >= dataCount) {
            end = dataCount;
        }
        lineSet.setDrawer(curveobj);

        int needDrawCount = getDrawCount(getPageZoomIndex());
        if (needDrawCount == -1) {
            return;
        }
        int endIndex = 0;
        int startIndex = 0;
        if (end >= needDrawCount) {
            endIndex = end;
            start = end - needDrawCount;
        } else {
            // With fewer points than fit, the range ends at min(draw count, record count): 50
            // records, draw count 80, start 10 and end 40 give [10, 50).
            endIndex = (needDrawCount >= dataCount) ? dataCount
                    : needDrawCount;
        }
        // startIndex is always 0 here, so this line only lifts a negative start to 0.
        start = (start <= startIndex) ? startIndex : start;
        setGraphRange(lineSet, start, endIndex);
        AppLog.logInfo("AM_CURVE", "CurveUnit" + "setKlineRealDataGraphValue:"
                + " start =" + start + ", end=" + dataCount + ", dataCount="
                + dataCount);
    }

    /**
     * The primary predicate is checked first; a market type that matches neither returns -1, which
     * onCurveTouch treats as "no page".
     */
    private int getTradeActionId(int marketType) {
        int pageId = -1;
        if (CurveResourceConfig.isPrimaryNonSecondary(marketType)) {
            // 日线
            pageId = 2355;
        } else if (CurveResourceConfig.isSecondaryNonOverlay(marketType)) {
            // 分时
            pageId = 2354;
        }
        return pageId;
    }

    /**
     * The stock goes in as the pending action's payload. The pending action is committed before it
     * is attached to the hidden navigation action, and then the action is executed.
     */
    private void executeAction(int pageId, EQBasicStockInfo stockInfo) {
        GotoUnknownFrameAction action = new GotoUnknownFrameAction(
                1, pageId, (byte) 1,
                stockInfo.getMarket());

        PendingAction pendingAction = new PendingAction(
                1,
                null);
        pendingAction.dirty = false;
        pendingAction.setPayload(stockInfo);

        action.setFlag(false);
        pendingAction.commit();
        action.setPendingAction(pendingAction);

        action.setHidden(true);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 切换股票
     *
     * @param type 1: 上一只 2: 下一只
     */
    private EQBasicStockInfo switchStock(int type) {
        // Returns null when there is no stock, no title list, or no names or values. The current
        // code is looked up in the values list, and the chosen index is written back to the title
        // list with setCount.
        EQBasicStockInfo stockInfo = getStockInfo();
        if (stockInfo == null)
            return null;
        CurveSeries titleList = MiddlewareProxy.getTitleLabelListStruct();
        if (titleList != null) {

            LabelList rightList = titleList.getValues();
            LabelList leftList = titleList.getNames();
            LabelList keyList = titleList.getExtras();
            if (rightList == null || leftList == null) {
                return null;
            }
            int currentIndex = rightList.indexOf(stockInfo.getCode());

            // Going back wraps to the last entry from index 0 or from a code not in the list (-1).
            // With three entries, back from 0 gives 2, and forward from 2 gives 0; forward from -1
            // gives 0.
            if (type == 1) {
                if (currentIndex > 0 && currentIndex <= leftList.getSize()) {
                    currentIndex--;
                    titleList.setCount(currentIndex);
                } else {
                    currentIndex = rightList.getSize() - 1;
                    titleList.setCount(currentIndex);
                }
            } else if (type == 2) {
                if ((leftList.getSize() - 1) > currentIndex) {
                    currentIndex++;
                    titleList.setCount(currentIndex);
                } else {
                    currentIndex = 0;
                    titleList.setCount(0);
                }
            }

            String leftItem = leftList.getItem(currentIndex);
            String rightItem = rightList.getItem(currentIndex);
            String keyItem = keyList != null ? keyList
                    .getItem(currentIndex) : null;

            // The new stock info is built from the names, values and extras at the same index;
            // extras are optional and give null when that list is absent.
            EQBasicStockInfo info = new EQBasicStockInfo(leftItem, rightItem,
                    keyItem);
            return info;
        }
        return null;
    }

    /**
     * Only overlay market types reset the graph's axis level to the cached layout; other types are
     * left unchanged.
     */
    public void clearCacheOrPause() {
        if (curveGraph != null
                && CurveResourceConfig.isOverlayType(marketType))
            curveGraph.setAxisLevel(CurveResourceConfig
                    .getCachedLayout(marketType));
    }

    /**
     * Hides the stored xuangu button, and the handler still gets message 2.
     */
    public void resetXuanguButton() {
        applyXuanguButton(xuanguButton, false, "");
    }

    /**
     * function: 选股部分显示与隐藏的判断
     */
    protected void updateXuanguButton(CurveButton xuanguButton,
                                      CurveSettings dm, CurveData curveData) {
        // The button argument shadows the field, so callers choose which button is updated.
        if (xuanguButton == null) {
            return;
        }
        String text = "";
        boolean isVisible = false;
        if (shouldShowXuanguButton(dm, curveData)) {
            isVisible = true;
            text = getXuanguText(dm.getIndex());
        } else {
            isVisible = false;
        }
        applyXuanguButton(xuanguButton, isVisible, text);
    }

    /**
     * Text is applied only when the button is shown and the text is non-null. Message 2 is sent
     * whether the button is shown or hidden, as long as a handler is set.
     */
    private void applyXuanguButton(CurveButton xuanguButton, boolean isVisible,
                                   String text) {
        if (xuanguButton == null) {
            return;
        }
        if (isVisible) {
            if (text != null)
                xuanguButton.setText(text);
            xuanguButton.setState(View.VISIBLE);
        } else {
            xuanguButton.setState(View.GONE);
        }
        if (handler != null)
            handler.sendEmptyMessage(2);
    }

    /**
     * function: 判断是否需要显示选股按钮
     */
    private boolean shouldShowXuanguButton(CurveSettings dm, CurveData curveData) {
        // Missing settings or data, or unpaid data, always hide the button. Otherwise the tech id
        // in dm.getIndex() decides, and any id not listed hides it.
        boolean visible = false;
        if (dm == null || curveData == null)
            return visible;
        // 查询无权限
        if (curveData.isUnpaid()) {
            AppLog.logInfo("CurveUnit", "isShowXuanguButton():not pay");
            return visible;
        }
        switch (dm.getIndex()) {
            // Id 1001 also needs an absent settings key on top of period 5 and the enabled status;
            // 7131 needs only those two, and 7101 also needs dm.isSelected().
            case 1001:
                if (period == 5 && isTradeEnabled()
                        && dm.getKey() == null) {
                    visible = true;
                }
                break;
            case 7131:
                if (period == 5 && isTradeEnabled()) {
                    visible = true;
                }
                break;
            case 7101:
                if (dm.isSelected()) {
                    if (period == 5 && isTradeEnabled()) {
                        visible = true;
                    }
                }
                break;
            case 7136:
            case 7137:
            case 7138:
            case 7139:
                visible = true;
                break;
            default:
                visible = false;
                break;
        }
        return visible;
    }

    /**
     * True only when the runtime manager exists and its status equals 1.
     */
    private boolean isTradeEnabled() {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        return (runtimeDataManager != null && (runtimeDataManager
                .getCfxfStatus() == 1));
    }

    /**
     * Ids without a title in xgTitles get an empty string, so this method never hands null to
     * setText.
     */
    private String getXuanguText(int techId) {
        String btnText = CurveResourceConfig.xgTitles.get(techId);
        AppLog.logInfo("CurveUnit", "getXGButtonText():techId=" + techId
                + ", displayName=" + btnText);
        if (btnText == null) {
            btnText = "";
        }
        return btnText;
    }

    /**
     * 返回是否是选股
     */
    public boolean isXuanguTech(int curTechId) {
        // Linear scan over the four fixed ids.
        for (int techId : xuanguTechIds) {
            if (curTechId == techId)
                return true;
        }
        return false;
    }

    /**
     * 获取当前股票
     */
    public EQBasicStockInfo getStockInfo() {
        if (surfaceView == null)
            return null;
        return surfaceView.getStockInfo();
    }

    /**
     * A negative idx is skipped, which covers the -1 that computeWindowPos returns for empty data.
     */
    public void updateModel(CurveColorText ct, int idx, CurveData dataObject) {
        if (ct == null || dataObject == null || idx < 0)
            return;
        if (ct.getModel() != null)
            ct.getModel().updateLines(idx, dataObject);
    }

    /**
     * Updates the head item's lines in place for the given index and sets the same collection back
     * on the holder.
     */
    public void updateHead(FenshiHeadGraph cString,
                           int currentIndex, CurveData dataModel) {
        if (cString == null || dataModel == null || currentIndex < 0)
            return;
        CurveLineCollection cl = cString.getHeadItem();
        if (cl != null) {
            cl.updateLines(currentIndex, dataModel);
            cString.setHeadItem(cl);
        }
    }

    /**
     * Same as updateHead for the landscape header, which is also invalidated so the new text is
     * drawn.
     */
    public void updateHeadText(int currentIndex, CurveData dataModel) {
        if (landscapeHead == null || dataModel == null || currentIndex < 0)
            return;
        CurveLineCollection cl = landscapeHead.getHeadTextModel();
        if (cl != null) {
            cl.updateLines(currentIndex, dataModel);
            landscapeHead.setHeadTextModel(cl);
            landscapeHead.invalidate();
        }
    }
    /**
     * Does nothing in this class.
     */
    public void clearData() {

    }

    /**
     * The cursor is hidden both in the surface view's state and through its notify path before the
     * models, graph data, stock label and head texts are emptied.
     */
    public void clearState() {
        // 隐藏游标
        setCursorVisible(false);
        setCursorShown(false);

        if (klineModel != null) {
            klineModel.setModel((CurveColorTextModel) null);
        }

        if (curveGraph != null) {
            curveGraph.resetData();
        }
        // 切换股票来刷新title上的股票信息
        if (stockLabel != null)
            stockLabel.setText("");
        if (headTextHolder != null) {
            headTextHolder.setHeadItem(null);
        }

        if (landscapeHead != null) {
            landscapeHead.setHeadTextModel(null);
            landscapeHead.invalidate();
        }
    }

    /**
     * Does nothing in this class.
     */
    public void onStockInfoChanged(EQBasicStockInfo eqBasicStockInfo) {

    }

    /**
     * Does nothing in this class.
     */
    public void onCodeChanged(String code) {

    }


    public void setCursorVisible(boolean isCursorShown) {
        if (surfaceView != null)
            surfaceView.setCursorVisible(isCursorShown);
    }

    public void setNeedIntercept(boolean need) {
        if (surfaceView != null)
            surfaceView.setNeedIntercept(need);
    }

    public boolean isCursorVisible() {
        if (surfaceView != null)
            return surfaceView.isCursorVisible();
        return false;
    }

    /**
     * 通知CurveSurfaceView显示或隐藏当前游标组件
     */
    public void notifyCursorVisible2(boolean bShow, long delayMillis) {
        // Unlike setCursorShown, this passes a delay in milliseconds to the surface view.
        if (surfaceView != null)
            surfaceView.notifyCursorVisible(bShow, delayMillis);
    }

    /**
     * Finds the graph under a touch point; null when there is no surface view.
     */
    CurveGraph getCurveAt(float x, float y) {
        return surfaceView == null ? null : surfaceView
                .getCurveGraphByXY(x, y);
    }

    float getCursorX() {
        return surfaceView == null ? 0 : surfaceView.getdValueCursorX();
    }

    void setCursorX(float dValueCursorX) {
        if (surfaceView != null)
            surfaceView.setdValueCursorX(dValueCursorX);
    }

    float getCursorY() {
        return surfaceView == null ? 0 : surfaceView.getdValueCursorY();
    }

    void setCursorY(float dValueCursorY) {
        if (surfaceView != null)
            surfaceView.setdValueCursorY(dValueCursorY);
    }

    /**
     * False when there is no surface view, so callers see no long press.
     */
    public boolean isLongPressed() {
        if (surfaceView != null)
            return surfaceView.isInLongPressState();
        return false;
    }

    /**
     * 是否处于推拉状态
     */
    public boolean isScrolling() {
        if (surfaceView != null)
            return surfaceView.isScrollState();
        else {
            return false;
        }
    }


    /**
     * Goes through the surface view's notify path; the cursorShown field is not changed here.
     */
    public void setCursorShown(boolean cursorShow) {
        if (surfaceView != null) {
            surfaceView.notifyCursorVisible(cursorShow);
        }
    }

    /**
     * function:纵坐标显示隐藏监听
     *
     * @param cursorVisible
     */
    public void notifyCursorListener(boolean cursorVisible) {
        // Does nothing until a listener is set through setOnCurveTouchListener.
        if (cursorListener != null)
            cursorListener.onCursorVisible(cursorVisible);
    }

    /**
     * 0 when there is no surface view; resetPatternLine sets the same flag back to 0.
     */
    public int getPatternLineFlag() {
        return surfaceView != null ? surfaceView.getCreatePatternLineFlag() : 0;
    }

    public void resetPatternLine() {
        if (surfaceView != null)
            surfaceView.setCreatePatternLineFlag(0);
    }

    public float getLastMotionX() {
        return surfaceView != null ? surfaceView.getLastMotionX() : 0;
    }

    public float getLastMotionY() {
        return surfaceView != null ? surfaceView.getLastMotionY() : 0;
    }

    public boolean isMultiPoint() {
        return surfaceView != null ? surfaceView.ismIsMultiPoint() : false;

    }

    /**
     * Requests enough records for the longest tech period plus the points that fit on screen. With
     * max period 250, width 1080 and offset 12 the count is max(120, 270) + 90 = 360; when the
     * width is unknown or the offset is -1, a margin of 75 is used instead.
     */
    public int computeKlineCount() {
        int windowWidth = HexinUtils.getWindowWidth();
        if (windowWidth > 0) {
            int sellOffset = KlineZoom.getOffset(getPageZoomIndex());
            if (sellOffset != -1) {
                int count = positionParentAligned(120, windowWidth / sellOffset);
                // Each computed count is also passed to CurveDataManager2.raiseCurrentSize before
                // it is returned.
                CurveDataManager2.raiseCurrentSize(count);
                return count;
            }
        }
        int count = positionParentAligned(120, 75);
        CurveDataManager2.raiseCurrentSize(count);
        return count;
    }

    private int positionParentAligned(int base, int dataMargin) {
        // The base is raised to max period + 20 when that is larger than base, and the margin is
        // added on top.
        return Math.max(base, TechDataManager.getInstance().getMaxPeriod() + 20) + dataMargin;
    }

    public void setNeedLoop(boolean needLoop) {
        if (surfaceView != null)
            surfaceView.setNeedLoop(needLoop);
    }

    public void setZoomNeedLoop(boolean needLoop) {
        if (surfaceView != null)
            surfaceView.setZoomneedLoop(needLoop);
    }

    /**
     * info must be non-null because its code and market are read directly. The period argument
     * shadows the field and is sent as text. klinecount is added only for non-overlay market
     * types, and needsWeight only ever enables the request, never disables it.
     */
    public CurveRequestStruct buildRequest(int requestId, int dataId, int dataType, EQBasicStockInfo info, int period, boolean needsWeight) {
        CurveRequestStruct rs = new CurveRequestStruct();
        rs.setTechId(requestId);
        rs.setDataType(dataType);
        rs.setDataId(dataId);
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("stockcode", info.getCode());
        requestMap.put("marketid", info.getMarket());
        requestMap.put("period", "" + period);
        if (!CurveResourceConfig.isOverlayType(marketType)) {
            requestMap.put("klinecount", "" + computeKlineCount());
        }
        if (needsWeight) {
            rs.setEnabled(true);
        }
        rs.setParams(requestMap);
        rs.setCallback(this);
        return rs;
    }

    public CurveData getCurveData() {
        CurveData cd = null;
        if (dataModel != null) {
            cd = dataModel.getCurveDrawer();
        }
        return cd;
    }

    /**
     * Null when dataModel is null; every zoom and move method returns early on that.
     */
    public CurveLineSet getGraphModel() {
        return dataModel == null ? null : dataModel.getLineSet();
    }

    /**
     * Returns the settings' first series, or null when there are no settings.
     */
    public CurveColorTextModel getIndexModel() {
        return dataModel == null ? null : dataModel.getSeriesA();
    }

    /**
     * 判断是否为辅图
     */
    public boolean isSecondaryUnit() {
        // Without a surface view a unit is never secondary. In double-tech mode only a
        // TechCurveUnit that is the root layout's second child counts, so that layout must have at
        // least two children. Otherwise only a TechCurveUnit with market type 35 counts.
        boolean isSecondary = false;
        if (surfaceView != null) {
            if (surfaceView.isDoubleTechMode()) {
                CurveLayout curveLayout = surfaceView
                        .getCurveRootView();
                isSecondary = curveLayout == null ? false
                        : curveLayout.getChildren().get(1) == this
                        && (this instanceof TechCurveUnit);
            } else if (marketType == 35
                    && (this instanceof TechCurveUnit)) {
                isSecondary = true;
            }
        }
        return isSecondary;
    }

    /**
     * 判断是否为特殊的市场
     */
    public boolean isSpecialMarket() {
        // True when the market passes any of the three MarketTypeUtils checks; false when there is
        // no stock.
        EQBasicStockInfo info = getStockInfo();
        if (info == null)
            return false;
        boolean isSpecial = false;
        boolean isCode81 = MarketTypeUtils.isCode81(info.getMarket());

        boolean isFundA = MarketTypeUtils.isFundA(info.getMarket());
        boolean is176 = MarketTypeUtils.isSpecial176(info.getMarket());
        isSpecial = isCode81 || isFundA || is176;
        return isSpecial;
    }

    /**
     * 判断代码是否需要过滤
     */
    public boolean needsFilter() {
        // True when any of the four market or code checks passes. Without a stock it is false,
        // which makes filterTechIds drop ids 7007 and 7109.
        EQBasicStockInfo info = getStockInfo();
        if (info == null)
            return false;
        boolean isOptionalTt = false;
        boolean isFuturesB = false;
        boolean isChrc = false;
        boolean isCode81 = MarketTypeUtils.isCode81(info.getMarket());
        isOptionalTt = TradeCalcUtil.isValidTradeCode(info.getMarket(),
                info.getCode());
        isFuturesB = MarketTypeUtils.isFuturesB(info.getMarket());
        isChrc = MarketTypeUtils.isFundA(info.getMarket());
        boolean result = isCode81 || isOptionalTt || isChrc
                || isFuturesB;
        return result;
    }

    public void clearAxisPos() {
        if (surfaceView != null)
            surfaceView.clearAxisPosList();
    }

    public void addAxisPos(int[] pos) {
        if (surfaceView != null)
            surfaceView.addAxisPos(pos);
    }

    /**
     * Pixel offset that scrollPastEnd grows when scrolling past the last record and that moveLeft2
     * uses up first; 0 without a surface view.
     */
    double getBlankValue() {
        return surfaceView != null ? surfaceView.getBlankValue() : 0;
    }

    public interface CursorVisibleListener {
        void onCursorVisible(boolean bShow);
    }

    /**
     * Available height of the graph, or 0 without a graph.
     */
    public double getGraphScale() {
        return curveGraph != null ? curveGraph.getAvailableHeight() : 0;
    }

    /**
     * The graph's step offset truncated to int; maxWindowPos and updateCursorPos use it to convert
     * between on-screen positions and data indexes.
     */
    public int getGraphPadding() {
        return curveGraph != null ? (int) curveGraph.getStepOffset() : 0;
    }

    /**
     * Only KlineUnit instances write the value, so moves in other units leave the blank space
     * unchanged while getBlankValue still reads it.
     */
    public void setBlankValue(double blankValue) {
        if (surfaceView != null && this instanceof KlineUnit) {
            surfaceView.setBlankValue(blankValue);
        }
    }

    public List<int[]> getAxisPosList() {
        return surfaceView == null ? null : surfaceView.getAxisPosList();
    }

    public int[] getEveryDayPointsCount() {
        return surfaceView == null ? null : surfaceView.getEveryDayPointsCount();
    }

    /**
     * Stored on the surface view, and dropped when there is no surface view.
     */
    public void setEveryDayPointsCount(int[] everyDayPointsCount) {
        if (surfaceView != null)
            surfaceView.setEveryDayPointsCount(everyDayPointsCount);
    }
    public interface DrawListener {
        public void onNotifyDraw();
    }

    public CurveGraph getCurveGraph() {
        return curveGraph;
    }

    public CurveColorText getKlineModel() {
        return klineModel;
    }

    public CurveSettings getDataModel() {
        return dataModel;
    }

    /**
     * 设置重绘监听器
     *
     * @param listener
     */
    public void setDrawListener(DrawListener listener) {
        drawListener = listener;
    }

    public void clearDrawListener() {
        drawListener = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public CurveLayout getRootView() {
        return rootView;
    }

    public void setRootView(CurveLayout rootView) {
        this.rootView = rootView;
    }

    public void setMarketType(int type) {
        this.marketType = type;
    }

    public CurveSurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(CurveSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setCurveGraph(CurveGraph curveGraph) {
        this.curveGraph = curveGraph;
    }

    public void setKlineModel(CurveColorText klineModel) {
        this.klineModel = klineModel;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setHandler(Handler mHandler) {
        this.handler = mHandler;
    }

    public void setXuanguButton(CurveButton xuanguButton) {
        this.xuanguButton = xuanguButton;
    }

    /**
     * Despite the name, this stores the CursorVisibleListener that notifyCursorListener calls.
     */
    public void setOnCurveTouchListener(CursorVisibleListener listener) {
        this.cursorListener = listener;
    }

    public void setHeadTextHolder(
            FenshiHeadGraph headTextHolder) {
        this.headTextHolder = headTextHolder;
    }

    public FenshiHeadGraph getHeadTextHolder() {
        return headTextHolder;
    }

    public void setLandscapeHead(
            KlineLandscapeHeadView landscapeHead) {
        this.landscapeHead = landscapeHead;
    }

    /**
     * Ignored in this class.
     */
    @Override
    public void onTechDataUpdate(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> techidsMap) {

    }


    /**
     * Ignored in this class.
     */
    @Override
    public void onSelectionUpdate(Set<Integer> changedPeriods) {

    }

    /**
     * Called when the surface prepares its units: the graph takes the cached axis layout again
     * (clearCacheOrPause); subclasses add their own mode.
     */
    public void updateGraphMode() {
        clearCacheOrPause();
    }

    /** The unit's window mode (0 main chart, 1 tech chart) that its requests and tech lists use. */
    public void setUnitType(int unitType) {
        // Window mode 0 also enables the cursor clamp in onStructUpdate and the overlay drawing
        // flag in setGraphRange.
        this.windowMode = unitType;
    }
}
