/*
 * Runs a candlestick chart unit. On binding, it builds a data request from the current stock and
 * schedules the toolbar overlay to collapse. Touch items are routed to zoom, pan, adjustment
 * toggle, stock refresh, quote popup and a historical intraday overlay. onStructUpdate either
 * repositions the visible window to the newest bars or extends it, then refreshes heads, scales
 * and the overlay. Moves and zoom-outs near the loaded start ask the controller for older bars.
 * Continuous zoom and pan depend on delayed handler messages, which zoomUp or a touch release
 * cancel. The unit listens for trade report pushes from bindStock until clearData.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.historycurve.HistoryFenshiContainer;
import com.evtanix.android.component.curve.view.historycurve.HistoryFenshiPage;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.push.TransactionBackReport;
import com.evtanix.android.view.TitleBar;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;

// ----------------------------------------------------------
//  KlineUnit - K线曲线单元
//  继承自 CurveUnit，处理K线图的缩放、滚动、历史分时等
// ----------------------------------------------------------
public class KlineUnit extends CurveUnit implements TransactionBackReport.ReportDataListener {

    // 报价弹出窗口
    public HeadLinePopupWindow quotePopup;

    // K线周期文本
    private String[] klinePeriodNames = {"1分", "5分", "15分", "30分", "60分", "日线", "周线", "月线"};
    
    // 是否自动隐藏工具栏
    private boolean autoHideToolbar = true;
    
    // 隐藏工具栏的Runnable
    private Runnable hideToolbarTask = new Runnable() {
        @Override
        public void run() {
            // Collapses the toolbar overlay and redraws. bindStock posts this task with a 3000 ms
            // delay, and zoom, pan and toolbar touches remove it so the overlay stays open while
            // in use.
            if (overlayView != null) {
                overlayView.setExpanded(false);
                notifyDraw();
            }
        }
    };
    
    // -------------------------------------------------------
    //  bindStock - 绑定股票
    // -------------------------------------------------------
    
    @Override
    public void bindStock(String containerId, CurveController initInfo) {
        super.bindStock(containerId, initInfo);
        
        // The period labels and techId are set before the request below reads techId.
        labelNames = klinePeriodNames;
        techId = 7101; // K线技术面ID
        
        // 注册数据监听
        TransactionBackReport.getInstance().addListener(this);
        
        // 获取股票信息
        EQBasicStockInfo stockInfo = getStockInfo();
        
        // A request is attached to initInfo only when the stock has a code; otherwise this unit
        // adds nothing to the controller's init info.
        if (stockInfo != null && stockInfo.getCode() != null) {
            // 创建请求数据结构
            CurveRequestStruct request = new CurveRequestStruct();
            request.setDataId(instanceId);
            request.setDataType(marketType);
            request.setNeedRefresh(true);
            request.setTechId(techId);
            request.setCallback(this);
            
            // 设置参数
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("stockname", stockInfo.getName());
            params.put("stockcode", stockInfo.getCode());
            params.put("marketid", stockInfo.getMarket());
            // The params map holds strings only, so the computed bar count is turned into text.
            params.put("klinecount", computeKlineCount() + "");
            request.setParams(params);
            
            // 添加到初始化信息
            initInfo.setRequest(containerId, request);
            
            AppLog.logInfo("KlineUnit", "KlineUnit_notifyCurveCtrlInitComplete():RID=" 
                    + marketType + ", mCurrentPeriod=" + period
                    + ", mCurrentTechId=" + techId);
        }

        // 启动自动隐藏定时器
        if (autoHideToolbar && handler != null && overlayView != null && overlayView.isExpanded()) {
            // Clearing the flag makes the collapse timer post at most once per instance, and only
            // when the overlay is expanded at bind time.
            autoHideToolbar = false;
            handler.postDelayed(hideToolbarTask, 3000);
        }
    }

    // -------------------------------------------------------
    //  onCurveTouch - 处理曲线触摸事件
    // -------------------------------------------------------
    
    @Override
    public void onCurveTouch(CurveView curveView, int itemType, MotionEvent event) {
        // The base class handles the touch first; the null check below only stops this unit's own
        // handling.
        super.onCurveTouch(curveView, itemType, event);
        
        if (curveView == null || context == null) return;
        
        String eventName = null;
        
        // The item types, per the case comments, are: 7 zoom in, 8 zoom out, 9/10 pan, 12 toolbar
        // toggle, 16 adjustment toggle, 20 stock refresh, 22 quote popup and 23 historical
        // intraday overlay.
        switch (itemType) {
            case 7:         // 放大
                if (handler != null) {
                    handler.removeCallbacks(hideToolbarTask);
                    int action = event.getAction();
                    
                    if (action == MotionEvent.ACTION_DOWN) {
                        int currentIndex = getPageZoomIndex();
                        // The top zoom index is getLevelCount() - 1, which is 19 for the 20-entry
                        // tables. Hitting it stops the zoom loop, shows a toast and returns early,
                        // so no behavior event is logged.
                        if (currentIndex >= KlineZoom.getLevelCount() - 1) {
                            setZoomNeedLoop(false);
                            ToastUtils.showWithContextDurationGravity(
                                HexinApplication.getHxApplication(),
                                "不能再放大了",
                                2000, 1);
                            return;
                        }
                        
                        if (isHistoryFenshiShown()) {
                            setCursorVisible(false);
                        }
                        
                        int newIndex = currentIndex + 1;
                        setPageZoom(newIndex);
                        
                        if (isCursorVisible()) {
                            int windowPos = getWindowPos();
                            // The cursor position is rescaled by the ratio of old to new offset,
                            // with integer truncation. Example on the narrow table going from
                            // index 2 to 3: offsets are 5 and 6, so position 60 becomes 60*5/6 =
                            // 50, and the result is then clamped to the data.
                            int newPos = windowPos * KlineZoom.getOffset(currentIndex) / KlineZoom.getOffset(newIndex);
                            setWindowPos(clampWindowPos(getCurveData(), newPos));
                        } else if (!isHistoryFenshiShown()) {
                            // With no cursor and no overlay, the view jumps to the newest bars
                            // after the zoom.
                            moveWindowToEnd();
                        }
                        
                        // 请求数据
                        BundleIntHolder requestData = new BundleIntHolder(itemType);
                        CurveController.getInstance().requestData(curveCode, 11, requestData);
                        setZoomNeedLoop(true);
                        
                        // 发送连续缩放消息
                        Message msg = Message.obtain();
                        // Message 6 carrying the item type is queued 80 ms later for continuous
                        // zooming; on release, zoomUp(6) clears the loop flag and removes any
                        // pending message 6.
                        msg.what = 6;
                        msg.arg1 = itemType;
                        handler.sendMessageDelayed(msg, 80);
                        
                    } else if (action == MotionEvent.ACTION_UP) {
                        zoomUp(6);
                    }
                }
                eventName = "fangda";
                break;

            case 8:         // 缩小
                if (handler != null) {
                    handler.removeCallbacks(hideToolbarTask);
                    int action = event.getAction();
                    
                    if (action == MotionEvent.ACTION_DOWN) {
                        int currentIndex = getPageZoomIndex();
                        // Index 0 is the lowest zoom level. As with zoom-in, reaching it stops the
                        // loop, shows a toast and returns before logging.
                        if (currentIndex <= 0) {
                            AppLog.logInfo("AM_CURVE", "KlineUnit_zoomDown(), zoomindex reach the min!");
                            setZoomNeedLoop(false);
                            ToastUtils.showWithContextDurationGravity(
                                HexinApplication.getHxApplication(), 
                                "不能再缩小了", 
                                2000, 1);
                            return;
                        }
                        
                        if (isHistoryFenshiShown()) {
                            setCursorVisible(false);
                        }
                        
                        int newIndex = currentIndex - 1;
                        setPageZoom(newIndex);
                        
                        if (isCursorVisible()) {
                            int windowPos = getWindowPos();
                            // The same rescale applies in reverse. Going from index 3 to 2 on the
                            // narrow table, offsets are 6 and 5, so position 50 becomes 50*6/5 =
                            // 60 before clamping.
                            int newPos = windowPos * KlineZoom.getOffset(currentIndex) / KlineZoom.getOffset(newIndex);
                            setWindowPos(clampWindowPos(getCurveData(), newPos));
                        } else if (!isHistoryFenshiShown()) {
                            moveWindowToEnd();
                        }
                        
                        // 请求数据
                        BundleIntHolder requestData = new BundleIntHolder(itemType);
                        CurveController.getInstance().requestData(curveCode, 11, requestData);
                        setZoomNeedLoop(true);
                        
                        // 发送连续缩放消息
                        Message msg = Message.obtain();
                        // Message 7 drives continuous zoom-out and is cancelled by zoomUp(7) on
                        // release.
                        msg.what = 7;
                        msg.arg1 = itemType;
                        handler.sendMessageDelayed(msg, 80);
                        
                    } else if (action == MotionEvent.ACTION_UP) {
                        zoomUp(7);
                    }
                }
                eventName = "suoxiao";
                break;
                
            case 9:         // 左移
            case 10:        // 右移
            {
                int action = event.getAction();
                
                if (handler != null) {
                    handler.removeCallbacks(hideToolbarTask);
                    
                    if (action == MotionEvent.ACTION_DOWN) {
                        // 设置光标请求
                        BundleIntHolder requestData = new BundleIntHolder(itemType);
                        // Pan requests set index 1 on the holder; zoom requests leave it unset.
                        requestData.index = 1;
                        CurveController.getInstance().requestData(curveCode, 11, requestData);
                        setNeedLoop(true);
                        
                        // 发送连续移动消息
                        Message msg = Message.obtain();
                        // Message 3 repeats the pan after 200 ms while the button is held.
                        msg.what = 3;
                        msg.arg1 = itemType;
                        handler.sendMessageDelayed(msg, 200);
                        
                        // The event name is set only on ACTION_DOWN, which matches the DOWN-only
                        // logging for these items below.
                        eventName = (itemType == 9) ? "pingyizuo" : "pingyiyou";
                        
                        // 发送隐藏光标消息（可取消）
                        handler.sendEmptyMessageDelayed(5, 500);
                        
                    } else if (action == MotionEvent.ACTION_UP) {
                        hideCursor();
                        handler.removeMessages(5);
                    }
                }
                
                // 历史分时联动
                if (isHistoryFenshiShown()) {
                    // The overlay is moved to the latest window position after every pan event,
                    // including when the handler is null.
                    getCurveGraph().historyContainer.setDataPos(maxWindowPos());
                    getCurveGraph().historyContainer.requestDedaly();
                }
                break;
            }
                
            case 12:        // 操作条展开/隐藏
                if (handler != null) {
                    handler.removeCallbacks(hideToolbarTask);
                }
                notifyDraw();
                
                // 记录行为
                if (overlayView == null || !overlayView.isExpanded()) {
                    eventName = "caozuotiaoyincang";
                } else {
                    eventName = "caozuotiaozhankai";
                }
                break;
                
            case 16:        // 切换除权/复权
                if (getCurveData() != null) {
                    int dataType = getCurveData().getType();
                    
                    // Each press flips the request between data types 10 and 0: type 10 asks for
                    // 0, and anything else asks for 10. The event name records which direction was
                    // taken.
                    if (dataType == 10) {
                        eventName = "tochu";
                        CurveController.getInstance().request(curveCode, 0, getGraphModel());
                    } else {
                        eventName = "tofu";
                        CurveController.getInstance().request(curveCode, 10, getGraphModel());
                    }
                }
                break;
                
            case 20:        // 切换股票
                EQBasicStockInfo stockInfo = getStockInfo();
                if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getCode())) {
                    // This re-requests the same stock's code rather than switching to a new one;
                    // nothing happens when the code is empty.
                    onCodeChanged(stockInfo.getCode());
                    CurveController.getInstance().refreshStock(stockInfo.getCode(), true);
                }
                break;
                
            case 22:        // 报价
                EQBasicStockInfo zhongkaiInfo = getStockInfo();
                // The popup is offered only for markets accepted by isSpecialCode. A touch while
                // the popup is already showing returns at once, so nothing is shown or logged
                // again.
                if (zhongkaiInfo != null && FenshiLayoutHelper.isSpecialCode(zhongkaiInfo.getMarket())) {
                    if (quotePopup != null && quotePopup.isShowing()) {
                        return;
                    }
                    showQuotePopup(zhongkaiInfo);
                    setQuoteVisible(true);
                    eventName = "zkbaojia";
                }
                break;
                
            case 23:        // 显示历史分时
                // Runs once per tap, on the release event delivered with this item.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    BehaviorTracker.logStockClick(1, "drfenshi", getStockInfo());
                    showHistoryFenshi();
                }
                break;

            default:
                break;
        }
        
        // 行为记录
        if (itemType != 12 && itemType != 22) {
            if (eventName != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                BehaviorTracker.logStockClick(1, eventName, getStockInfo());
            }
        } else {
            if (eventName != null && event.getAction() == MotionEvent.ACTION_UP) {
                BehaviorTracker.logStockClick(1, eventName, getStockInfo());
            }
        }
    }

    // -------------------------------------------------------
    //  showHistoryFenshi - 显示历史分时
    // -------------------------------------------------------
    
    private void showHistoryFenshi() {
        CurveGraph graph = getCurveGraph();
        // The indicator view is made visible before the overlay is built; its height is read below
        // to size the overlay.
        if (graph != null && graph.indicatorView != null) {
            graph.indicatorView.setVisible(true);
        }
        
        Activity activity = MiddlewareProxy.getCurrentActivity();
        View historyView = createHistoryView(activity);
        
        // 设置历史分时容器
        HistoryFenshiContainer container = 
            (HistoryFenshiContainer) historyView.findViewById(R.id.history_container);
        // The container is stored on the graph so that the pan, scroll and refresh paths can reach
        // it. isHistoryFenshiShown itself checks hasFenshiMark, not this field.
        getCurveGraph().historyContainer = container;
        
        // 添加到主页面
        RelativeLayout rootView = (RelativeLayout) MiddlewareProxy.getCurrentPage().getContentView();
        
        // 计算高度
        int screenHeight = 0;
        int toolbarHeight = activity.findViewById(R.id.verticaltoolbar).getHeight();
        int curveView = activity.findViewById(R.id.curveview).getHeight();
        int indicatorHeight = getCurveGraph().indicatorView.height;
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
        // Overlay height is curve view height minus indicator height plus toolbar height plus 4dp
        // padding. Example: 800 - 60 + 120 + 12 = 872 px.
        screenHeight = curveView - indicatorHeight + toolbarHeight + padding;
        
        // The overlay spans the width and sits at the bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The current page's content view must be a RelativeLayout, or the cast above fails. The
        // overlay is added at full width and aligned to the bottom.
        rootView.addView(historyView, params);
        
        // 设置曲线视图
        HistoryFenshiPage fenshiPage = (HistoryFenshiPage) container.findViewById(R.id.curveview);
        fenshiPage.setStockInfo(getStockInfo());
        // The overlay page starts at the unit's latest window position and keeps a reference back
        // to this unit and its curve data.
        fenshiPage.setDataPos(maxWindowPos());
        fenshiPage.setKlineUnit(this);
        fenshiPage.setKlineCurveObj(getCurveData());
        container.setKlineGraph(getCurveGraph());
        container.setKlineRootView(rootView);
        // The container issues its request before initComponents runs, once all links to the graph
        // and root view are set.
        container.request();
        container.initComponents();
        
        BehaviorTracker.logStockAction(1, "kxian_drfenshi", getStockInfo(), false);
        
        RuntimeDataManager runtimeManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeManager != null) {
            // Once the overlay is shown, the runtime manager is switched to local mode when it is
            // present.
            runtimeManager.setLocal(true);
        }
    }

    /**
     * 创建历史分时视图
     */
    private View createHistoryView(Activity activity) {
        EQBasicStockInfo stockInfo = getStockInfo();
        // Markets listed by CodeMatchUtils get a separate layout; both layouts must contain
        // history_container with a curveview inside it.
        if (CodeMatchUtils.isInCodeList(stockInfo.getMarket())) {
            return LayoutInflater.from(activity).inflate(R.layout.history_fenshi_waihui_view, null);
        } else {
            return LayoutInflater.from(activity).inflate(R.layout.history_fenshi_view, null);
        }
    }

    /**
     * 判断历史分时是否显示
     */
    public boolean isHistoryFenshiShown() {
        if (getCurveGraph() != null) {
            // The overlay counts as shown only while the graph carries the intraday mark; with no
            // graph the answer is false.
            return getCurveGraph().hasFenshiMark();
        }
        return false;
    }

    @Override
    public void clearState() {
        CurveGraph graph = getCurveGraph();
        // The indicator is hidden only for KlineGraph instances, and this happens before the base
        // class clears its state.
        if (graph instanceof KlineGraph) {
            if (graph.indicatorView != null) {
                graph.indicatorView.setVisible(false);
            }
        }
        super.clearState();
    }
    
    // -------------------------------------------------------
    //  onStructUpdate - K线数据更新
    // -------------------------------------------------------
    
    @Override
    public void onStructUpdate(CurveSettings model) {
        super.onStructUpdate(model);
        
        // A null model still goes through the base update, but this unit skips everything below,
        // including the overlay refresh and redraw.
        if (model == null) return;
        
        AppLog.logInfo("KlineUnit", "KlineUnit_receiveData: kline data coming! isNew=" + model.isEnabled());
        
        // 为 true 时按最新数据重新定位显示区间，否则保留原有区间
        boolean isReady = true;
        
        // An enabled model replaces the whole data set; otherwise the update is treated as
        // appended real-time bars.
        if (model.isEnabled()) {
            // 完整数据模式
            int oldStartIndex = 0;
            int oldEndIndex = 0;
            
            if (model.isDirty()) {
                CurveLineSet lineSet = getGraphModel();
                CurveData curveDrawer = getCurveData();
                if (curveDrawer == null || lineSet == null) {
                    isReady = false;
                } else {
                    int oldDataCount = curveDrawer.getCount();
                    oldStartIndex = lineSet.getStartIndex();
                    oldEndIndex = lineSet.getEndIndex();
                    
                    // isReady turns false when the earlier window is missing or invalid, or when
                    // its end lies before the last bar, meaning the user scrolled back. Example:
                    // with 300 old bars and a window of 200..260, the end 260 is below 300, so
                    // setRealData keeps the old range. An end of 300 moves to the newest bars.
                    if (oldStartIndex < 0 || oldEndIndex < 0 
                            || oldDataCount <= 0 || oldEndIndex < oldDataCount) {
                        isReady = false;
                    }
                }
            }
            
            // 更新数据模型
            dataModel = model;
            CurveData newDrawer = dataModel.getCurveDrawer();
            CurveLineSet newLineSet = dataModel.getLineSet();
            CurveColorTextModel colorModel = dataModel.getSeriesA();
            CurveLineCollection lineColl = dataModel.getSource();
            
            if (newDrawer != null) {
                if (isReady) {
                    // setKlineData with true clears the line set's ready flag and anchors the
                    // window at the newest bar.
                    setKlineData(newLineSet, newDrawer, true);
                } else {
                    setRealData(newLineSet, newDrawer, oldStartIndex, oldEndIndex);
                }
                
                // This window size is shared by the preview models, the head text and the
                // landscape head so that they all show the same bar.
                int windowSize = computeWindowPos(newDrawer);
                
                // 设置预览数据
                if (colorModel != null) {
                    if (klineModel != null) {
                        // The same color model feeds both preview models, with false for the
                        // primary and true for the secondary.
                        klineModel.setColorTextItems(colorModel, false);
                        updateModel(klineModel, windowSize, newDrawer);
                    }
                    if (secondaryModel != null) {
                        secondaryModel.setColorTextItems(colorModel, true);
                        updateModel(secondaryModel, windowSize, newDrawer);
                    }
                }
                
                // 设置头部文本
                if (headTextHolder != null && lineColl != null) {
                    headTextHolder.setHeadItem(lineColl);
                    updateHead(headTextHolder, windowSize, newDrawer);
                }
                
                // 横屏文本
                updateLandscapeHead(newDrawer, lineColl, windowSize);
                
                // 更新图形范围
                CurveGraph graph = getCurveGraph();
                if (graph != null) {
                    // Every scale rebinds to the new line set before the range line and floaters
                    // are recomputed.
                    for (CurveScale scale : graph.getScales()) {
                        scale.bindPoints(newLineSet);
                    }
                    graph.updateRangeLine();
                    graph.refreshFloaters();
                    // The graph value is re-evaluated at the current window position and the last
                    // touch Y, so the readout follows the new data.
                    setGraphValue(getWindowPos(), surfaceView.getLastMotionY());
                }
                
                updateXuanguButton(xuanguButton, model, newDrawer);
            }
            
        } else {
            // 实时数据模式
            CurveLineSet lineSet = getGraphModel();
            CurveData curveDrawer = getCurveData();
            
            if (curveDrawer != null && lineSet != null) {
                int oldDataCount = curveDrawer.getCount();
                int oldStartIndex = lineSet.getStartIndex();
                int oldEndIndex = lineSet.getEndIndex();
                
                CurveData newDrawer = model.getCurveDrawer();
                CurveLineSet newLineSet = model.getLineSet();
                
                if (newDrawer != null && newLineSet != null) {
                    // A real-time update with fewer bars than are already held is logged and
                    // dropped, and no redraw happens.
                    if (newDrawer.getCount() < oldDataCount) {
                        AppLog.logError("AM_CURVE", "KlineUnit_receiveData():oldataCount>=newCount ===>" 
                                + oldDataCount + ">=" + newDrawer.getCount());
                        return;
                    }
                    
                    // 更新数据模型
                    dataModel = model;
                    // Clearing ready here also ends any pending history request marked by
                    // moveRightOrCursor.
                    newLineSet.setReady(false);
                    newLineSet.setDrawer(newDrawer);
                    
                    int drawCount = getDrawCount(getPageZoomIndex());
                    int newEndIndex = newDrawer.getCount();
                    int receiveCount = newEndIndex - oldDataCount;
                    if (drawCount != -1) {
                        int totalReceiveCount = oldEndIndex + receiveCount;
                        int newStartIndex = 0;
                        
                        if (totalReceiveCount >= drawCount) {
                            // The window slides forward by the number of new bars. Example:
                            // drawCount 60, old end 300, old count 300, new count 301 gives
                            // receiveCount 1 and total 301, so the range is 241..301.
                            newStartIndex = totalReceiveCount - drawCount;
                            newEndIndex = totalReceiveCount;
                        } else if (drawCount <= newEndIndex) {
                            // With fewer bars than a full window, the range starts at 0. Example:
                            // drawCount 60, old end 40 and 41 bars give total 41 < 60, and 60 >
                            // 41, so the range is 0..41. A drawCount of -1 leaves the range
                            // untouched.
                            newEndIndex = drawCount;
                        }
                        
                        setGraphRange(newLineSet, newStartIndex, newEndIndex);
                        AppLog.logInfo("AM_CURVE", "KlineUnit_receiveData():new Count=" 
                                + model.getCurveDrawer().getCount() 
                                + ",oldCount=" + oldDataCount 
                                + ", oldStart=" + oldStartIndex 
                                + ", oldEnd=" + oldEndIndex 
                                + ", receiveCOunt=" + receiveCount 
                                + ", newStart = " + (newEndIndex - drawCount) 
                                + ", newEnd=" + totalReceiveCount);
                    }
                    
                    refreshGraph(true);
                }
            }
        }
        
        // Both branches end by refreshing the overlay and redrawing, unless the drop above
        // returned first.
        refreshHistoryView();
        notifyDraw();
    }

    /**
     * 刷新历史分时视图
     */
    private void refreshHistoryView() {
        if (isHistoryFenshiShown() 
                && getCurveGraph().historyContainer != null) {
            getCurveGraph().historyContainer.refresh();
        }
    }

    /**
     * 更新历史分时数据位置
     */
    public void updateHistoryDataPos() {
        // The overlay container is assumed to be set whenever the intraday mark is present.
        if (isHistoryFenshiShown()) {
            getCurveGraph().historyContainer.setDataPos(maxWindowPos());
        }
    }

    /**
     * 更新横屏头部文本
     */
    private void updateLandscapeHead(CurveData newDrawer, CurveLineCollection lineColl, int windowSize) {
        if (landscapeHead != null && lineColl != null) {
            // The landscape head gets the same head source and window size as the portrait head.
            landscapeHead.setHeadTextModel(lineColl);
            updateHeadText(windowSize, newDrawer);
        }
    }

    // -------------------------------------------------------
    //  scrollPastEnd - 滚动超出末尾
    // -------------------------------------------------------
    
    @Override
    protected void scrollPastEnd(int offset) {
        super.scrollPastEnd(offset);
        
        // With the overlay shown, a scroll past the end advances exactly one position, whatever
        // the offset.
        if (isHistoryFenshiShown()) {
            // 有历史分时时，只移动一格
            int currentPos = getWindowPos();
            int newPos = currentPos + 1;
            surfaceView.setCurrentWindowPos(newPos);
        } else {
            // 正常滚动
            float panelLevel = getRootView().posX;
            float totalWidth = getRootView().getPosY();
            // The move distance is the root's posX plus the zoom level's offset per step. Example
            // on the narrow table at index 2: offset 5 times 3 steps gives posX + 15.
            float moveDistance = panelLevel + (KlineZoom.getOffset(getPageZoomIndex()) * offset);
            curveGraph.setCurrentPos(moveDistance, totalWidth);
        }
        
        refreshGraph(true);
        
        // The overlay container, when one exists, is moved to the new latest position after every
        // scroll past the end.
        if (curveGraph.historyContainer != null) {
            curveGraph.historyContainer.setDataPos(maxWindowPos());
        }
    }

    // -------------------------------------------------------
    //  moveRight / moveLeft - 移动
    // -------------------------------------------------------
    
    @Override
    public void moveRight2(int moveCount) {
        // moveRight2 goes through moveLeftOrCursor with isCursor false, so the overlay can take
        // the move.
        moveLeftOrCursor(moveCount, false);
    }

    public void moveLeftOrCursor(int offset, boolean isCursor) {
        // The base move runs when the overlay is hidden, the window is at position 0 or the move
        // is a cursor move. Otherwise the overlay's cursor steps left and the chart stays put.
        if (!isHistoryFenshiShown() || getWindowPos() <= 0 || isCursor) {
            super.moveRight2(offset);
        } else {
            getCurveGraph().historyContainer.moveKlineCursorLeft();
        }
    }

    @Override
    public void moveLeft2(int moveCount) {
        moveRightOrCursor(moveCount, false);
    }

    public void moveRightOrCursor(int offset, boolean isCursor) {
        if (!isHistoryFenshiShown() || isCursor) {
            super.moveLeft2(offset);
        } else {
            HistoryFenshiContainer container = getCurveGraph().historyContainer;
            // The overlay cursor steps right while its data position is below the graph's end
            // index. Once it reaches the last bar, the chart itself moves.
            if (container.getDataPos() <= getCurveGraph().getGraphModel().getEndIndex() - 1) {
                container.moveKlineCursorRight();
            } else {
                super.moveLeft2(offset);
            }
        }
        
        CurveData curveDrawer = getCurveData();
        CurveLineSet lineSet = getGraphModel();
        
        if (curveDrawer != null && curveDrawer.getCount() > 0 
                && lineSet != null && dataModel != null) {
            int startIndex = lineSet.getStartIndex();
            
            // The loading step runs after every move. It continues while older bars remain, or
            // while the window has not reached index 0.
            if (!dataModel.isAllLoaded() || startIndex > 0) {
                // A ready line set means a history request is already in flight, so the unit only
                // logs; once all bars are loaded it only logs too.
                if (lineSet.isReady() || dataModel.isAllLoaded()) {
                    AppLog.logInfo("AM_CURVE", "KlineUnit moveLeft():isRequestingHistroy=" 
                            + lineSet.isReady() + ", start=" + startIndex);
                } else if (startIndex <= Math.max(10, TechDataManager.getInstance().getMaxPeriod() + 10)) {
                    double[] closeData = getCloseData(curveDrawer);
                    if (closeData != null) {
                        // Element 0 of the main series' getData(1) array, cast to long, is passed
                        // as the end point of the history request.
                        long endTime = (closeData.length >= 0) ? (long) closeData[0] : 0L;
                        int klineCount = computeKlineCount();
                        // Ready is set before the request so that later moves only log until data
                        // arrives; onStructUpdate's real-time branch or a network setKlineData
                        // clears it.
                        lineSet.setReady(true);
                        CurveController.getInstance().requestHistoryData(curveCode, endTime, klineCount);
                        AppLog.logInfo("AM_CURVE", "KlineUnit moveLeft(), request data, start=" 
                                + startIndex + ", requestklineCount=" + klineCount);
                    }
                }
            } else {
                // All bars are loaded and the window starts at index 0, so the user is told
                // nothing more is available and the cursor is hidden.
                ToastUtils.showWithContextDurationGravity(
                    HexinApplication.getHxApplication(), 
                    "数据请求完毕", 
                    2000, 1);
                hideCursor();
            }
        } else {
            AppLog.logError("KlineUnit", "moveLeft():curveobj=" + curveDrawer 
                    + ", graphModel=" + lineSet + ", dataModel=" + dataModel);
            // Missing data, line set or model only logs an error and hides the cursor.
            hideCursor();
        }
    }

    // -------------------------------------------------------
    //  zoomDown2 - 缩小
    // -------------------------------------------------------
    
    @Override
    protected void zoomDown2(int step2) {
    	
        AppLog.logInfo("upOrDown", "currentWinPos 与end 的距离: " + step2);
        
        CurveLineSet lineSet = getGraphModel();
        CurveData curveDrawer = getCurveData();
        
        // Without bars there is nothing to rescale, so the cursor is hidden before returning. A
        // missing line set or model below returns silently.
        if (curveDrawer == null || curveDrawer.getCount() <= 0) {
            AppLog.logError("KlineUnit", "zoomDown():curveobj is null or no data");
            hideCursor();
            return;
        }
        
        int currentIndex = getPageZoomIndex();
        if (lineSet == null || dataModel == null) return;
        
        int drawCount = getDrawCount(currentIndex);
        int totalCount = curveDrawer.getCount();
        AppLog.logInfo("upOrDown", "缩小后所有数据个数: " + totalCount);
        
        int currentEnd = lineSet.getEndIndex();
        int startIndex;
        int endIndex;
        
        // The window keeps its end and extends backward by drawCount. Example with drawCount 80:
        // an end of 200 gives 120..200, while an end of 50 with 50 bars gives 0..50.
        if (currentEnd < drawCount) {
            startIndex = 0;
            endIndex = Math.min(drawCount, totalCount);
        } else {
            startIndex = currentEnd - drawCount;
            endIndex = currentEnd;
        }
        
        setGraphRange(lineSet, startIndex, endIndex);
        
        AppLog.logInfo("AM_CURVE", "KlineUnit_zoomDown():start=" + startIndex 
                + ", end=" + endIndex 
                + ", zoomindex=" + currentIndex 
                + ", axisLen=" + drawCount);
        
        // At the oldest loaded bar with nothing left to fetch, the zoom-out loop is stopped with
        // zoomUp(7) and the cursor is still placed at total - step2 - 1.
        if (dataModel.isAllLoaded() && startIndex <= 0 && totalCount > 0) {
            ToastUtils.showWithContextDurationGravity(
                HexinApplication.getHxApplication(), 
                "数据请求完毕", 
                2000, 1);
            hideCursor();
            zoomUp(7);
            updateCursorPos(totalCount - step2 - 1);
            return;
        }
        
        if (!dataModel.isAllLoaded()) {
            int maxPeriod = TechDataManager.getInstance().getMaxPeriod();
            // Since maxPeriod is added to drawCount + 5, a non-negative maxPeriod makes the second
            // term the threshold. Example: drawCount 80 and maxPeriod 60 give 145, so an end index
            // of 120 requests older bars.
            int threshold = Math.max(drawCount + 5, maxPeriod + drawCount + 5);
            
            if (endIndex < threshold) {
                double[] closeData = getCloseData(curveDrawer);
                if (closeData != null) {
                    long endTime = (closeData.length >= 0) ? (long) closeData[0] : 0L;
                    int klineCount = computeKlineCount();
                    
                    AppLog.logInfo("AM_CURVE", "KlineUnit_zoomDown():request kline requestCount=" 
                            + klineCount + ", end=" + endIndex + ", axisLen=" + drawCount);
                    CurveController.getInstance().requestHistoryData(curveCode, endTime, klineCount);
                }
            }
        }
        
        // step2 counts bars back from the newest. Example: 300 bars with step2 10 puts the cursor
        // at index 289.
        int posInAll = totalCount - step2 - 1;
        AppLog.logInfo("upOrDown", "在所有数据中的位置: " + posInAll);
        updateCursorPos(posInAll);
    }

    // -------------------------------------------------------
    //  getCloseData - 获取收盘数据
    // -------------------------------------------------------
    
    public double[] getCloseData(CurveData curveDrawer) {
        if (curveDrawer != null && curveDrawer.getMainSeries() != null) {
            // The array is getData(1) of the main series; a null drawer or missing main series
            // returns null, which callers treat as "don't request".
            return curveDrawer.getMainSeries().getData(1);
        }
        return null;
    }

    // -------------------------------------------------------
    //  setKlineData - 设置K线数据
    // -------------------------------------------------------
    
    @Override
    public void setKlineData(CurveLineSet lineSet, CurveData curveDrawer, boolean isFromNetwork) {
        if (lineSet != null && curveDrawer != null) {
            int dataCount = curveDrawer.getCount();
            int endIndex;
            
            // Data from the network clears the ready flag and anchors the window at the newest
            // bar; otherwise the current end is kept.
            if (isFromNetwork) {
                lineSet.setReady(false);
                endIndex = dataCount;
            } else {
                endIndex = lineSet.getEndIndex();
            }
            
            int startIndex = 0;
            lineSet.setDrawer(curveDrawer);
            
            int currentIndex = getPageZoomIndex();
            int drawCount = getDrawCount(currentIndex);
            
            AppLog.logInfo("TMP", "get draw count from klineunit isfromReceiveData:" 
                    + isFromNetwork + ",need draw count=" + drawCount 
                    + ", currentzoom=" + currentIndex);
            
            if (drawCount != -1) {
                // Example with drawCount 80: end 50 with 50 bars gives 0..50; end 40 with 100 bars
                // widens to 0..80; end 300 gives 220..300. A drawCount of -1 attaches the drawer
                // but leaves the range unchanged.
                if (endIndex < drawCount) {
                    startIndex = 0;
                    endIndex = drawCount;
                    if (drawCount >= dataCount) {
                        startIndex = 0;
                        endIndex = dataCount;
                    }
                } else {
                    startIndex = endIndex - drawCount;
                }
                
                setGraphRange(lineSet, startIndex, endIndex);
                AppLog.logInfo("AM_CURVE", "KlineUnit_receiveData: start =" 
                        + startIndex + ", end=" + dataCount 
                        + ", dataCount=" + dataCount);
            }
        }
    }

    @Override
    public void onStockInfoChanged(EQBasicStockInfo stockInfo) {
        if (stockInfo == null || stockInfo.getCode() == null) return;
        
        // This builds the same request as bindStock, minus the klinecount parameter, and sends it
        // at once instead of storing it in init info.
        CurveRequestStruct struct = new CurveRequestStruct();
        struct.setDataId(instanceId);
        struct.setDataType(marketType);
        struct.setTechId(techId);
        struct.setNeedRefresh(true);
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("stockcode", stockInfo.getCode());
        params.put("stockname", stockInfo.getName());
        params.put("marketid", stockInfo.getMarket());
        struct.setParams(params);
        struct.setCallback(this);
        
        CurveController.getInstance().sendRequest(curveCode, struct);
    }

    @Override
    public void refreshGraph(boolean isFromNetwork) {
        super.refreshGraph(isFromNetwork);
        
        CurveData curveDrawer = getCurveData();
        if (getGraphModel() != null) {
            // After the base refresh, the secondary preview, head and head text are recomputed
            // from one shared window size.
            int windowSize = computeWindowPos(curveDrawer);
            updateModel(secondaryModel, windowSize, curveDrawer);
            updateHead(headTextHolder, windowSize, curveDrawer);
            updateHeadText(windowSize, curveDrawer);
        }
    }

    public void zoomUp(int msgType) {
        // Clearing the loop flag and removing pending messages of the given type (6 for zoom in, 7
        // for zoom out) ends continuous zooming.
        setZoomNeedLoop(false);
        if (handler != null) {
            handler.removeMessages(msgType);
        }
    }

    public double getLastValue() {
        CurveData curveData = getCurveData();
        if (curveData != null) {
            // This returns the last element of series 11, or 0.0 when the data, the series or its
            // values are missing or empty.
            CurveData.CurveSeries series = curveData.getSeries(11);
            if (series != null) {
                double[] values = series.getValues();
                if (values != null && values.length > 0) {
                    return values[values.length - 1];
                }
            }
        }
        return 0.0;
    }

    public double getPrevValue() {
        CurveData curveData = getCurveData();
        if (curveData != null) {
            CurveData.CurveSeries series = curveData.getSeries(11);
            if (series != null) {
                double[] values = series.getValues();
                // At least two values are needed; otherwise 0.0 is returned, the same as for
                // missing data.
                if (values != null && values.length > 1) {
                    return values[values.length - 2];
                }
            }
        }
        return 0.0;
    }

    private void ensureQuotePopup() {
        // The popup is created once and reused, but only when the head holder exists, because its
        // height sizes the popup.
        if (headTextHolder == null) return;
        if (quotePopup == null) {
            quotePopup = new HeadLinePopupWindow(context);
            // Popup height is the window height minus the status bar, title bar and head holder
            // heights.
            quotePopup.setHeight(HexinUtils.getWindowHeight() 
                    - HexinUtils.getStatusBarHeight() 
                    - HexinUtils.getTitleBarHeight() 
                    - headTextHolder.getHeight2());
            quotePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the popup logs the action and posts message 8 with false to hide
                    // the quote state.
                    BehaviorTracker.logStockAction(1, "kxian.sqbaojia", null, false);
                    setQuoteVisible(false);
                }
            });
        }
    }

    public void showQuotePopup(EQBasicStockInfo stockInfo) {
        ensureQuotePopup();
        if (quotePopup == null) return;
        if (MiddlewareProxy.getUiManager() != null) {
            TitleBar titleBar = MiddlewareProxy.getUiManager().getTitleBar();
            if (titleBar == null) return;
            // The popup is anchored to the title bar at a vertical offset equal to the head
            // holder's height; it stays hidden without a UI manager or title bar.
            quotePopup.show(titleBar, 0, headTextHolder.getHeight2(), stockInfo);
        }
    }

    public void setQuoteVisible(boolean isVisible) {
        if (handler != null) {
            Message msg = Message.obtain();
            // Message 8 carries the visibility as a boxed Boolean; without a handler the call does
            // nothing.
            msg.what = 8;
            msg.obj = isVisible;
            handler.sendMessage(msg);
        }
    }
    
    // ----------------------------------------------------------
    //  ReportDataListener
    // ----------------------------------------------------------

    @Override
    public void onListener(TransactionBackReport.ReportData reportData) {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        // Only report-back pushes of type "2" are handled, and only while an account is logged in.
        if (reportData != null && account != null 
                && reportData.isHuibaoType()
                && TextUtils.equals(reportData.getReportType(), "2")) {
            final PositionRequester request = new PositionRequester();
            request.setListener(new Receiver() {
                @Override
                public void receive(Object response) {
                    handleResponse((ResponseData) response);
                }

                public void handleResponse(ResponseData response) {
                    // The requester is released as soon as its response arrives; the overlay
                    // refresh and redraw then run on the UI thread.
                    request.release();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAndRedraw();
                        }
                    });
                }
            });
            request.request();
        }
    }

    private void refreshAndRedraw() {
        refreshHistoryView();
        notifyDraw();
    }

    @Override
    public void clearData() {
        // This undoes the listener registration made in bindStock.
        TransactionBackReport.getInstance().removeListener(this);
    }
}
