/*
 * Shows one technical indicator (techId) chosen from techList. It requests the indicator's data
 * through CurveController and applies the data that arrives to the graph range, scales, title,
 * cover icon and mark button. bindStock builds the list and picks the stored or first tech through
 * refreshTitleView, then queues the first request. Event 5 in onStructData then saves the choice,
 * updates the request and notifies the change listener. onStructUpdate either replaces the whole
 * data set and positions the visible window, or merges an update while keeping or advancing the
 * window. onTechDataUpdate and onSelectionUpdate keep techIndex pointing at techId inside
 * techList.
 */
package unnamed;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TechCurveUnit extends CurveUnit implements OnStructDataListener, CurveView.OnCurveTouchListener {

    /**
     * 供日志使用
     */
    private boolean needReport = true;
    /**
     * Range of textBuilder that an uncommitted reportUsage replaces. It stays -1 until
     * setSelection, so with the defaults that path returns early.
     */
    private int selStart = -1;
    private int selEnd = -1;
    /**
     * Stored by reference; an uncommitted reportUsage edits this builder in place, and the owner
     * sees the edit.
     */
    private StringBuilder textBuilder = null;
    private TechChangeListener techChangeListener;
    private TechClickListener techClickListener;
    /**
     * 英文下标显示 = 中文下标画线显示的参数除10 需要出一位小数
     */
    private static final Float SCALE_FACTOR = 0.1F;

    /**
     * The rid argument becomes marketType; the unit starts with windowMode 1 and period -1.
     */
    public TechCurveUnit(int rid) {
        this.windowMode = 1;
        this.marketType = rid;
        this.period = -1;
    }

    public void clearTechChangeListener() {
        techChangeListener = null;
    }

    public void setOnCurveTouchListener(TechChangeListener techChangeListener) {
        this.techChangeListener = techChangeListener;
    }

    /**
     * Only clears the click listener set by setLayoutListener; it returns nothing.
     */
    public void isTradeEnabled() {
        techClickListener = null;
    }

    public void setLayoutListener(TechClickListener async) {
        techClickListener = async;
    }

    @Override
    public void bindStock(String stockcode, CurveController curveCtrl) {
        super.bindStock(stockcode, curveCtrl);
        curveCtrl.registerListener(this.curveCode, this);
        HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> overlayChainMap;
        // The secondary unit uses a fixed list: 7102 always, 7108 for special markets and 7109
        // when needsFilter holds. No label or value names are computed on this path.
        if (isSecondaryUnit()) {
            // 特殊处理副图
            this.techList = new ArrayList<Integer>();
            this.techList.add(Integer.valueOf(7102));
            if (isSpecialMarket()) {
                this.techList.add(Integer.valueOf(7108));
            }
            if (needsFilter()) {
                this.techList.add(Integer.valueOf(7109));
            }
            refreshTitleView();
        } else {
            overlayChainMap = curveCtrl.getTechMap();
            if (overlayChainMap != null) {
                this.techList = getTechIds(this.marketType, this.windowMode, overlayChainMap);
                // refreshTitleView is only reached with a non-empty list, because its fallback
                // reads element 0.
                if (techList != null && !techList.isEmpty()) {
                    filterTechIds(techList);
                    labelNames = CurveHelper.getIndexNames(techList, false);
                    valueNames = CurveHelper.getIndexNames(techList, true);
                    refreshTitleView();
                }
            }
        }

        EQBasicStockInfo info = this.getStockInfo();
        // The first request is only queued once a stock code is known. It carries the current
        // techId, the stock code and market, and this unit as the callback.
        if (info != null && info.getCode() != null) {
            CurveRequestStruct request = new CurveRequestStruct();
            request.setDataId(this.instanceId);
            request.setDataType(this.marketType);
            request.setTechId(this.techId);
            HashMap<String, String> params = new HashMap<>();
            params.put("stockcode", info.getCode());
            params.put("marketid", info.getMarket());
            request.setParams(params);
            request.setCallback(this);
            curveCtrl.addRequest(this.windowMode, request);
            AppLog.logInfo("TechUnit", "TechUnit_notifyCurveCtrlInitComplete():RID=" + this.marketType + ", mCurrentPeriod=" + this.period + ", mCurrentTechId=" + this.techId);
        }

    }

    @Override
    public void updateGraphMode() {
        super.updateGraphMode();
        // Only the main unit of non-overlay market types follows the stored display tech. A stored
        // id of 0 or the current id causes no change.
        if (CurveResourceConfig.isNotOverlayType(this.marketType)) {
            if (isSecondaryUnit()) {
                return;
            }
            int curTechId = CurveHelper.getTechDisplayModeForIndex(this.marketType, isSecondaryUnit());
            if (this.techId != curTechId && curTechId != 0) {
                changeTechById(curTechId);
            }
        }
    }

    @Override
    public void resetXuanguButton() {
        super.resetXuanguButton();
        CurveGraph graph = getCurveGraph();
        if (graph != null) {
            // Resets the axis level to 0, the same level updateCoverIcon sets when there is no
            // data.
            graph.setAxisLevel(0);
        }
    }

    @Override
    public void onCurveTouch(CurveView cv, int index, MotionEvent event) {
        super.onCurveTouch(cv, index, event);
        if (cv != null && context != null) {
            // 17 and 4 are the codes CurveCursorView sends for navigator taps and plain clicks. 21
            // forwards the graph's isFenshiExpand to the fold listener. The click case first
            // notifies techClickListener, then moves to the next tech and logs the click.
            switch (index) {
                case 17:
                    CurveController.getInstance().executeAction(this.techId, this.getStockInfo());
                    break;
                case 21:
                    CurveSurfaceView surfaceView = getSurfaceView();
                    ExpandFoldListener foldListener = surfaceView.getFenshiExpandFoldListener();
                    if (foldListener != null) {
                        foldListener.expandFoldFenshi(getCurveGraph().isFenshiExpand);
                    }
                    notifyDraw();
                    break;
                case 4:
                    if (techClickListener != null) {
                        techClickListener.OnTechUnitClick();
                    }
                    nextTech();
                    BehaviorTracker.logStockClick(2,
                            BehaviorTracker.getIndicatorName(techId), getStockInfo());
            }
        }
    }

    /**
     * Logs only for tech 7170 in mode 2 for level-3 VIP users whose push preference is on; the
     * preference defaults to true. onStructData passes period as mode.
     */
    public void positionParentAligned(int mode, int techId) {
        if (techId == 7170 && 2 == mode && HexinUtils.isLevel3Vip()) {
            boolean isOpenSubscribe = SharedPrefs.getBoolean("sp_name_jiaoyi_xihao_push_status", MiddlewareProxy.getUserId(), true);
            if (isOpenSubscribe) {
                BehaviorTracker.logStockAction(0, "kxian_" + BehaviorTracker.getIndicatorName(techId), null, false);
            }
        }
    }

    @Override
    public void onStructData(int eventId, BundleIntHolder bundleData) {
        super.onStructData(eventId, bundleData);
        switch (eventId) {
            // Event 5 signals a tech change. The id is saved for this unit's role. It is also
            // saved under the secondary role for 7102 or 7108 in secondary non-overlay markets,
            // and for 7109 in any market. Then the existing request is updated with the new tech,
            // period and cursor flag.
            case 5:
                EQBasicStockInfo info = this.getStockInfo();
                if (info != null && info.getCode() != null) {
                    CurveHelper.saveTechSetting(this.techId, this.marketType, isSecondaryUnit());
                    if (CurveResourceConfig.isSecondaryNonOverlay(this.marketType)
                            && (this.techId == 7102
                            || this.techId == 7108)) {
                        CurveHelper.saveTechSetting(this.techId, this.marketType, true);
                    }
                    if (this.techId == 7109) {
                        CurveHelper.saveTechSetting(this.techId, this.marketType, true);
                    }
                    CurveRequestStruct request = this.buildRequest(this.techId, this.instanceId, this.marketType, info, this.period, this.cursorShown);
                    CurveController.getInstance().updateRequest(this.curveCode, request);
                    if (this.techChangeListener != null)
                        this.techChangeListener.onTechChange(this.techId);
                    notifyDraw();
                    AppLog.logInfo("TechUnit", "TechUnit_onEventAction ACTION_TECH_CHANGED, mCurrentTechId=" + techId);
                    positionParentAligned(this.period, this.techId);
                }
        }
    }

    @Override
    public void onStructUpdate(CurveSettings settingsData) {
        super.onStructUpdate(settingsData);
        // firstFrame decides between setKlineData, which rebuilds the window from the current
        // graph index, and setRealData, which keeps the old start and end.
        boolean firstFrame = false;
        CurveLineSet newGraphModel;
        if (settingsData != null) {
            AppLog.logInfo("TechUnit", "TechUnit_receiveData: tech data coming! techid=" + settingsData.getIndex()
                + ", isNew=" + settingsData.isEnabled());
            int oldCount = 0, oldStart = 0, oldEnd = 0;
            if (settingsData.isEnabled()) {
                boolean isRefresh = false;
                // For dirty data in non-overlay markets, the old window is kept unless it reached
                // the last point. With 100 points, start 40 and end 100, firstFrame is true. With
                // end 80 it is false, and setRealData keeps 40..80.
                if (settingsData.isDirty() && CurveResourceConfig.isNotOverlayType(this.marketType)) {
                    newGraphModel = this.getGraphModel();
                    CurveData newCurveDrawer = this.getCurveData();
                    if (newCurveDrawer != null && newGraphModel != null) {
                        oldCount = newCurveDrawer.getCount();
                        oldStart = newGraphModel.getStartIndex();
                        oldEnd = newGraphModel.getEndIndex();
                        if (oldStart >= 0 && oldEnd >= 0 && oldCount > 0 && oldEnd >= oldCount) {
                            firstFrame = true;
                        }
                    }
                    isRefresh = true;
                }

                CurveData newCurveDrawer1;
                CurveLineSet newGraphModel1;
                // Full data that is not a dirty refresh is always treated as a first frame.
                if (!firstFrame && !isRefresh) {
                    firstFrame = true;
                }

                this.dataModel = settingsData;
                newCurveDrawer1 = this.dataModel.getCurveDrawer();
                newGraphModel1 = this.dataModel.getLineSet();
                CurveColorTextModel titleModel = this.dataModel.getSeriesA();
                int receiveCount3 = 0;
                if (titleModel != null) {
                    this.updateTechTitle(titleModel);
                }

                if (newGraphModel1 != null && newCurveDrawer1 != null) {
                    newGraphModel1.setDrawer(newCurveDrawer1);
                    receiveCount3 = newCurveDrawer1.getCount();
                    // Overlay market types always show every point; 240 points give the range
                    // 0..240.
                    if (CurveResourceConfig.isOverlayType(this.marketType)) {
                        oldStart = 0;
                        oldEnd = receiveCount3;
                        AppLog.logInfo("TechUnit", "receiveData():fenshi graph start=" + oldStart + ", end=" + receiveCount3 + ", techid=" + this.techId);
                        this.setGraphRange(newGraphModel1, oldStart, oldEnd);
                    } else if (!firstFrame) {
                        this.setRealData(newGraphModel1, newCurveDrawer1, oldStart, oldEnd);
                    } else {
                        this.setKlineData(newGraphModel1, newCurveDrawer1, true);
                    }

                    // The window position is used to fill the info layer and the kline model with
                    // the values at that point.
                    int newEnd1 = this.computeWindowPos(newCurveDrawer1);
                    CurveGraph infoModel = this.getCurveGraph();
                    if (infoModel != null) {
                        CurveColorText infolayer;
                        for (CurveScale scale : infoModel.getScales()) {
                            scale.bindPoints(newGraphModel1);
                        }

                        infoModel.refreshFloaters();
                        // The graph's mark button is only updated when the mark layer is a
                        // CurveButton; the unit's own xuanguButton is updated below either way.
                        CurveButton markButton = infoModel.getMarkLayer() instanceof CurveButton ? (CurveButton) infoModel.getMarkLayer() : null;
                        if (markButton != null) {
                            this.updateXuanguButton(markButton, settingsData, newCurveDrawer1);
                        }
                        //更新title Model
                        if (titleModel != null) {
                            infolayer = infoModel.getInfoLayer();
                            if (infolayer != null) {
                                infolayer.setColorTextItems(titleModel, false);
                                this.updateModel(infolayer, newEnd1, newCurveDrawer1);
                            }
                        }
                    }
                    //更新一个模型
                    if (titleModel != null) {
                        if (this.klineModel != null) {
                            this.klineModel.setModel(titleModel);
                            this.updateModel(this.klineModel, newEnd1, newCurveDrawer1);
                        }
                    }

                    this.updateCoverIcon(newCurveDrawer1);
                    this.updateXuanguButton(this.xuanguButton, settingsData, newCurveDrawer1);
                }
            } else {
                // The incremental path needs the current data and graph model, so it can compare
                // point counts and keep the old window.
                newGraphModel = this.getGraphModel();
                CurveData newCurveDrawer = this.getCurveData();
                if (newCurveDrawer != null && newGraphModel != null) {
                    oldCount = newCurveDrawer.getCount();
                    oldStart = newGraphModel.getStartIndex();
                    oldEnd = newGraphModel.getEndIndex();
                    CurveData newCurveDrawer2 = settingsData.getCurveDrawer();
                    CurveLineSet newGraphModel2 = settingsData.getLineSet();
                    if (newCurveDrawer2 != null && newGraphModel2 != null) {
                        int receiveCount = newCurveDrawer2.getCount();
                        // With more points, the window ends at the current graph index. With page
                        // 60 and index 150 the range is 90..150. With index 30 it is 0..50 for 50
                        // points and 0..60 for 100 points. A page count of -1 leaves the range
                        // unset, although dataModel was already replaced.
                        if (receiveCount > oldCount) {// 收到一条新的数据
                            this.dataModel = settingsData;
                            newGraphModel2.setReady(false);
                            newGraphModel2.setDrawer(newCurveDrawer2);
                            int receiveCount2 = receiveCount - oldCount;
                            int curZoomIndex2 = this.getPageZoomIndex();
                            int pageCount2 = this.getDrawCount(curZoomIndex2);
                            if (pageCount2 != -1) {
                                int tempEnd2 = this.getCurrentGraphIndex();
                                int newStart2 = 0;
                                if (tempEnd2 != -1) {
                                    if (tempEnd2 >= pageCount2) {
                                        newStart2 = tempEnd2 - pageCount2;
                                    } else if (pageCount2 >= receiveCount) {
                                        tempEnd2 = receiveCount;
                                    } else {
                                        tempEnd2 = pageCount2;
                                    }
                                }

                                this.setGraphRange(newGraphModel2, newStart2, tempEnd2);
                                AppLog.logInfo("AM_CURVE", "TechUnit_receiveData()---1  :new Count=" + settingsData.getCurveDrawer().getCount() + ",oldCount=" + oldCount + ", oldStart=" + oldStart + ", oldEnd=" + oldEnd + ", receiveCOunt=" + receiveCount2 + ", newStart = " + (tempEnd2 - pageCount2) + ", newEnd=" + (oldEnd + receiveCount2));
                            }
                        } else if (receiveCount <= oldCount) {
                            if (receiveCount != 0) {
                                this.dataModel = settingsData;
                                newGraphModel2.setReady(false);
                                newGraphModel2.setDrawer(newCurveDrawer2);
                                this.setGraphRange(newGraphModel2, oldStart, oldEnd);
                                AppLog.logInfo("AM_CURVE", "TechUnit_receiveData()--0  :new Count=" + newCurveDrawer2.getCount() + ",oldCount=" + oldCount + ", oldStart=" + oldStart + ", oldEnd=" + oldEnd);
                            }
                        }

                        // The graph is refreshed after either count branch, even when neither
                        // changed the data.
                        this.refreshGraph(true);
                    } else {
                        AppLog.logError("AM_CURVE", "TechUnit" + "newCurveObj== null || newGraphModel == null");
                    }
                } else {
                    AppLog.logError("AM_CURVE", "TechUnit" + "oldCurveObj== null || oldGraphModel == null");
                }
            }
        }

        // The unit redraws on every call, including a null settings object.
        this.notifyDraw();
    }

    @Override
    public void setKlineData(CurveLineSet lineSet, CurveData curObj, boolean set) {
        if (lineSet != null && curObj != null) {
            int endPos = 0;
            int zoomIndex = this.getPageZoomIndex();
            int pageCount = this.getDrawCount(zoomIndex);
            endPos = this.getCurrentGraphIndex();
            if (endPos != -1) {
                int dataCount = curObj.getCount();
                int startPos = 0;
                if (endPos >= pageCount) {
                    startPos = endPos - pageCount;
                } else if (pageCount > dataCount) {
                    endPos = dataCount;
                } else {
                    endPos = pageCount;
                }

                this.setGraphRange(lineSet, startPos, endPos);
            } else {
                AppLog.logError("AM_CURVE", "TechUnit_setGraphValue():get kline end = -1");
            }

        }
    }

    @Override
    public void onTechDataUpdate(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> overlayChainMap) {
        super.onTechDataUpdate(overlayChainMap);
        // The secondary unit keeps the fixed list built in bindStock and ignores the map.
        if (overlayChainMap == null) {
            return;
        }
        if (isSecondaryUnit()) {
            return;
        }
        this.techList = this.getTechIds(this.marketType, this.windowMode, overlayChainMap);
        if (this.techList != null && !this.techList.isEmpty()) {
            // Unlike bindStock, filtering here applies only to isPrimaryNonSecondary markets.
            if (CurveResourceConfig.isPrimaryNonSecondary(this.marketType)) {
                this.filterTechIds(this.techList);
            }
            this.labelNames = CurveHelper.getIndexNames(this.techList, false);
            this.valueNames = CurveHelper.getIndexNames(this.techList, true);
            int index = this.techList.indexOf(this.techId);
            // If techId left the list, the unit falls back to the first entry and saves it. With
            // list [A, B] and techId C, techIndex becomes 0 and techId becomes A.
            this.techIndex = index >= 0 ? index : 0;
            if (index < 0) {
                this.onCurrentTechMissing();
            }
            this.techId = this.techList.get(this.techIndex);
            CurveHelper.saveTechSetting(this.techId, this.marketType, isSecondaryUnit());
            if (CurveResourceConfig.isNotOverlayType(this.marketType) && this.surfaceView != null) {
                surfaceView.setPeroidTechL2Values(techList);
            }
        }
    }

    @Override
    public void onSelectionUpdate(Set<Integer> removeTechId) {
        super.onSelectionUpdate(removeTechId);
        if (this.techList != null && removeTechId != null && !removeTechId.isEmpty()) {
            boolean needStartTechData = false;

            int order;
            for (Integer removeId : removeTechId) {
                int id = removeId.intValue();
                // order is an int, so remove(order) removes by position rather than by value.
                order = this.techList.indexOf(Integer.valueOf(id));
                if (order != -1) {
                    this.techList.remove(order);
                    needStartTechData = true;
                }
            }

            this.labelNames = CurveHelper.getIndexNames(this.techList, false);
            this.valueNames = CurveHelper.getIndexNames(this.techList, true);
            // With nothing left, overlay markets fall back to tech 7003. The index resets and the
            // cursor is shown. Event 5 is only sent when something was actually removed.
            if (this.techList.isEmpty() && (this.valueNames == null || this.valueNames.length == 0)) {
                if (CurveResourceConfig.isOverlayType(this.marketType)) {
                    this.techId = 7003;
                    CurveHelper.saveTechSetting(this.techId, this.marketType, isSecondaryUnit());
                }

                this.techIndex = 0;
                this.cursorShown = true;
                if (needStartTechData) {
                    CurveController.getInstance().dispatchStructData(this.curveCode, 5, new BundleIntHolder(0));
                }
            } else {
                order = this.techList.indexOf(Integer.valueOf(this.techId));
                // When the current tech was removed, refreshTitleView picks the stored or first
                // tech, and event 5 then updates the request for it.
                if (-1 == order) {
                    this.refreshTitleView();
                    CurveController.getInstance().dispatchStructData(this.curveCode, 5, new BundleIntHolder(0));
                } else {
                    this.techIndex = order;
                }
            }

            if (CurveResourceConfig.isNotOverlayType(this.marketType) && this.surfaceView != null && !isSecondaryUnit()) {
                surfaceView.setPeroidTechL2Values(techList);
            }

            // In double-tech mode, removing 7102 remeasures the view if hideMiddleTech returns
            // true. Otherwise the unit at position 1, which must be a TechCurveUnit, reports
            // usage.
            if (surfaceView != null && surfaceView.isDoubleTechMode()) {
                if (removeTechId != null && removeTechId.contains(7102) && surfaceView.hideMiddleTech()) {
                    surfaceView.forceMeasure();
                } else {
                    TechCurveUnit unit = (TechCurveUnit) surfaceView.getCurveUnit(1);
                    if (unit != null) {
                        unit.reportUsage(true);
                    }
                }
            }
        } else if (surfaceView != null && surfaceView.isDoubleTechMode()) {
            // An empty but non-null removal set in double-tech mode still triggers unit 1's
            // report.
            if (removeTechId != null && removeTechId.size() == 0) {
                TechCurveUnit unit = (TechCurveUnit) surfaceView.getCurveUnit(1);
                if (unit != null) {
                    unit.reportUsage(true);
                }
            }
        }
    }

    public void refreshTitleView() {
        if (this.techList != null) {
            // The stored display tech is used when it is non-zero and in the list. Otherwise the
            // first entry is chosen and saved, so the fallback needs a non-empty list.
            int techId = CurveHelper.getTechDisplayModeForIndex(this.marketType, isSecondaryUnit());
            int index = this.techList.indexOf(Integer.valueOf(techId));
            if (techId != 0 && index != -1) {
                this.techId = techId;
                this.techIndex = index;
            } else {
                this.techIndex = 0;
                this.techId = this.techList.get(this.techIndex);
                CurveHelper.saveTechSetting(this.techId, this.marketType, isSecondaryUnit());
            }
        }
    }

    private void updateCoverIcon(CurveData curObj) {
        CurveGraph graph = getCurveGraph();
        if (graph != null && curObj != null) {
            // When there is data, the axis level is set to the cover drawable id from zoomUp;
            // otherwise it is 0.
            if (curObj.hasData()) {
                graph.setAxisLevel(this.zoomUp(this.techId));
            } else
                graph.setAxisLevel(0);

        }
    }

    /**
     * Groups of tech ids map to themed cover drawables. Ids 7030–7032 and 7130–7132 fall through
     * to the level2 cover. Every branch returns the premium drawable when the theme lookup gives
     * 0.
     */
    private int zoomUp(int techId) {
        int id = 0;
        switch (techId) {
            case 7030:
            case 7031:
            case 7032:
            case 7130:
            case 7131:
            case 7132:
                break;
            case 7006:
                id = ThemeManager.getDrawableRes(context, R.drawable.curvecover_fsby);
                if (id == 0) {
                    return R.drawable.premium;
                }
                return id;
            case 7136:
            case 7137:
            case 7138:
            case 7139:
                id = ThemeManager.getDrawableRes(context, R.drawable.curvecover_cloud);
                if (id == 0) {
                    return R.drawable.premium;
                }
                return id;
            case 7140:
                id = ThemeManager.getDrawableRes(context, R.drawable.curvecover_dxb);
                if (id == 0) {
                    return R.drawable.premium;
                }
                return id;
            case 7134:
            case 7135:
                id = ThemeManager.getDrawableRes(context, R.drawable.curvecover_radiowave);
                if (id == 0) {
                    return R.drawable.premium;
                }
                return id;
            default:
                id = ThemeManager.getDrawableRes(context, R.drawable.curvecovericon);
                if (id == 0) {
                    return R.drawable.premium;
                }
                return id;
        }
        id = ThemeManager.getDrawableRes(context, R.drawable.curvecover_level2);
        if (id == 0) {
            return R.drawable.premium;
        }
        return id;
    }

    private void updateTechTitle(CurveColorTextModel title) {
        if (title != null) {
            // The parameter text is drawn in white transformed by HexinUtils for the current
            // context.
            title.setParamTextColor(HexinUtils.getTransformedColor(0xffffffff, context));
            IndexParamConfig.TechStructParam t = IndexParamConfig.getTechStructParam(this.techId);
            if (t != null) {
                TechDataManager.TechEntry entry = t.techStruct;
                if (entry != null && t.paramNames != null) {
                    int len = t.paramNames.size();
                    if (len > 0) {
                        HashMap<String, String> params = entry.getParams();
                        // Builds the text "name(v1,v2,...)" with values in paramNames order. A
                        // missing value is appended as "null". A missing or non-integer k1 or k2
                        // throws NumberFormatException in Integer.valueOf.
                        if (params != null && params.size() > 0 && len > 0) {
                            String techName = getTradeActionId(this.techId);
                            StringBuilder sb = new StringBuilder(techName != null ? techName : "");
                            sb.append("(");
                            for (int i = 0; i < len; i++) {
                                String value = params.get(t.paramNames.get(i));
                                if (TextUtils.equals(t.paramNames.get(i), "k1")
                                        || TextUtils.equals(t.paramNames.get(i), "k2")) {
                                    int intValue = Integer.valueOf(value).intValue();
                                    // A k1 of 25 becomes 25 × 0.1 formatted to one decimal.
                                    value = String.valueOf(NumberUtils.formatFixed(intValue * SCALE_FACTOR.floatValue(), 1));
                                }
                                sb.append(value);
                                sb.append(",");
                            }
                            // Removes the trailing comma; len > 0 guarantees that at least one was
                            // appended.
                            sb.delete(sb.length() - 1, sb.length());
                            sb.append(")");
                            title.setParamText(sb.toString());
                        }
                    }
                }
            } else {
                // Without a parameter struct, xuangu techs show a fixed text and other techs show
                // their name.
                if (isXuanguTech(this.techId)) {
                    title.setParamText("云参数");
                } else {
                    title.setParamText(getTradeActionId(this.techId));
                }
            }
        }
    }

    /**
     * Non-overlay markets take the name from TechDataManager, and other markets from the index
     * title. The result is null when no name is found.
     */
    private String getTradeActionId(int techId) {
        String name = null;
        if (CurveResourceConfig.isNotOverlayType(this.marketType)) {
            HashMap<Integer, TechDataManager.TechItem> techById = TechDataManager.getInstance().getTechById();
            if (techById != null) {
                TechDataManager.TechItem techItem = techById.get(techId);
                if (techItem != null) {
                    name = techItem.getName();
                }
            }
        } else {
            name = CurveHelper.getIndexTitle(techId);
        }
        return name;
    }

    @Override
    public void onStockInfoChanged(EQBasicStockInfo stockInfo) {
        if (stockInfo != null && stockInfo.getCode() != null) {
            // A changed stock issues a new data request for the current tech, period and cursor
            // flag.
            CurveRequestStruct request = this.buildRequest(this.techId, this.instanceId, this.marketType, stockInfo, this.period, this.cursorShown);
            CurveController.getInstance().requestData(this.curveCode, request);
        }
    }

    public void reportUsage(boolean commit) {
        // Primary overlay markets never report.
        if (CurveResourceConfig.isPrimaryOverlay(this.marketType)) {
            return;
        }

        // The report is sent once; needReport is only cleared after a log is sent. An early return
        // leaves it set, so a later call can still report.
        if (this.needReport && this.textBuilder != null) {
            CbasJumpPageModel record = BehaviorTracker.getCurrentRecord();
            if (record == null) {
                return;
            }

            int backType = record.backType;
            // A commit logs the whole builder text. Otherwise [selStart, selEnd) is replaced by
            // "null^" first: "a^b^c" with 2..4 becomes "a^null^c". The replacement needs selStart
            // < selEnd <= length.
            if (commit) {
                String page = this.textBuilder.toString();
                record.setCbasObj("tfug_" + page);
                // A backType of 0 logs a page name; any other value logs a page flag that carries
                // backType.
                if (backType == 0) {
                    BehaviorTracker.logStockPageName(page, this.getStockInfo(), false);
                } else {
                    BehaviorTracker.logStockPageFlag(backType, page, this.getStockInfo(), false);
                }
            } else {
                if (this.selStart >= this.selEnd) {
                    return;
                }

                if (this.textBuilder.length() < this.selEnd) {
                    return;
                }

                this.textBuilder.replace(this.selStart, this.selEnd, "null^");
                String page = this.textBuilder.toString();
                record.setCbasObj("tfug_" + page);
                if (backType == 0) {
                    BehaviorTracker.logStockPageName(page, this.getStockInfo(), false);
                } else {
                    BehaviorTracker.logStockPageFlag(backType, page, this.getStockInfo(), false);
                }
            }

            this.needReport = false;
        }
    }

    public void setNeedReport(boolean set) {
        this.needReport = set;
    }

    public void setSelection(int start, int end) {
        this.selStart = start;
        this.selEnd = end;
    }

    public void setTextBuilder(StringBuilder textBuilder) {
        this.textBuilder = textBuilder;
    }

    public interface TechChangeListener {
        void onTechChange(int techId);
    }

    /**
     * 技术指标点击监听
     */
    public interface TechClickListener {
        void OnTechUnitClick();
    }

    /**
     * Drops ids 7007 and 7109 from the list in place unless needsFilter() keeps them, the rule
     * getTechIds applies to the lists it returns.
     */
    private void filterTechIds(List<Integer> ids) {
        if (!needsFilter()) {
            ids.removeIf(id -> id == 7007 || id == 7109);
        }
    }

    /** The current tech is no longer in the tech list; techId still holds it. */
    private void onCurrentTechMissing() {
        AppLog.logInfo("TechUnit", "TechUnit_onTechDataUpdate(): tech " + this.techId + " left the list, RID=" + this.marketType);
    }

    /** A unit whose tech is locked keeps it when the page changes the tech of all units. */
    private boolean changeLocked;

    public boolean isChangeLocked() {
        return changeLocked;
    }
}
