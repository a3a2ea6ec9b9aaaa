/*
 * A one-day historical intraday curve unit, tied to a KlineUnit so the two cursors stay in step.
 * bindStock registers the unit and queues a data request whose endtime is the cursor time, and
 * updateGraphMode rewrites those params before the base class runs. When data arrives, the UI
 * thread either shows the empty view and resets the tech unit, or hides it and reports the last
 * data point. Cursor changes reach the CursorChangeListener with state 0 while a visible cursor is
 * inside the data and 2 otherwise; model and data are null when there is nothing to show.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.component.curve.TechLine;
import com.evtanix.android.component.curve.view.historycurve.HistoryFenshiPage;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.HashMap;
import java.util.List;

public class HistoryFenshiUnit extends FenshiCurveUnit {

    private CurveRequestStruct fenshiRequest;
    public KlineUnit curveUnit;
    private TextView emptyView;
    /**
     * Serves both as the request's endtime and as the title text that refreshTitleView returns.
     */
    public  String cursorTime = "";
    public  boolean todayHistory = false;
    private CursorChangeListener cursorListener2;
    /**
     * Set by zoomUp as an index into the kline unit's data, and turned into a window position in
     * notifyCursorListener.
     */
    private int cursorPos;

    public HistoryFenshiUnit() {
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void bindStock(String curveCodeF, CurveController initInfo) {
        this.curveCode = curveCodeF;
        this.cursorShown =false;
        // Registration happens before the stock check, so the unit is registered even when no
        // request is built.
        initInfo.registerCurve(this.curveCode, this);
        this.techId = 7001;
        EQBasicStockInfo  stockInfo = this.getStockInfo();
        // Without a stock code no request is built and fenshiRequest stays unset.
        if (stockInfo != null && stockInfo.getCode() != null) {
            this.fenshiRequest = new CurveRequestStruct();
            this.fenshiRequest.setDataId(this.instanceId);
            this.fenshiRequest.setDataType(this.marketType);
            this.fenshiRequest.setTechId(this.techId);
            this.fenshiRequest.setPendingTechId(this.techId);
            this.fenshiRequest.setNeedRefresh(true);
            HashMap<String, String> params = new HashMap<>();
            params.put("stockcode", stockInfo.getCode());
            params.put("marketid", stockInfo.getMarket());
            params.put("stockname", stockInfo.getName());
            params.put("pinterval", this.period2);
            params.put("endtime", this.getEndTime());
            // The flag is sent as the text "true" or "false".
            params.put("history_fenshi_today", this.todayHistory ?  "true" : "false");
            this.fenshiRequest.setParams(params);
            this.fenshiRequest.setCallback(this);
            initInfo.addRequest(this.curveCode,this.fenshiRequest);
        }

    }

    @Override
    public void updateGraphMode() {
        HashMap<String, String> params = this.fenshiRequest.getParamsMap();
        // endtime and the today flag are rewritten in the request's param map before the base
        // class runs, so a changed cursor time goes out with the next request.
        params.put("endtime", this.getEndTime());
        params.put("history_fenshi_today",this.todayHistory ? "true" : "false");
        super.updateGraphMode();
    }

    @Override
    public void notifyCursorListener(boolean cursorVisible) {
        super.notifyCursorListener(cursorVisible);
        if(this.curveUnit == null) {
            return;
        }

        // cursorPos 130, start index 100 and padding 5 give window position 25. A negative result
        // leaves the kline window position unchanged.
        int x = this.cursorPos - this.curveUnit.getStartIndex() - this.curveUnit.getGraphPadding();
        if(x >= 0) {
            this.curveUnit.getSurfaceView().setCurrentWindowPos(x);
        }

        // A hidden cursor with a position in view refreshes the kline graph. Every other case
        // hides the kline cursor. Both paths then report the data and redraw.
        if(!cursorVisible && x >= 0) {
            this.curveUnit.refreshGraph(true);
            this.notifyCursorData(cursorVisible);
            this.curveUnit.notifyDraw();
        }
        else {
            this.showCursor(false);
            this.notifyCursorData(cursorVisible);
            this.curveUnit.notifyDraw();
        }
    }

    private void notifyCursorData(boolean cursorVisible) {
        if(this.curveUnit == null) {
            return;
        }
        else {
            AppLog.logDebug("HistoryFenshi", " HistoryFenshiUnit initTopDataAndNotify  cursorVisible: "  + cursorVisible);
            if(this.curveUnit.getCurveGraph().crosshairView != null) {
                // The crosshair is given the raw data index, not the window position.
                this.curveUnit.getCurveGraph().crosshairView.setIndex(this.cursorPos);
            }
            CurveData data = this.getCurveData();
            if(this.cursorListener2 == null) {
                return;
            }
            if(data == null) {
                return;
            }
            // last is the final axis slot of the first page when there is one, else the data's max
            // index. With 241 slots, last is 240, so a visible cursor at 240, or below 0, reports
            // state 2.
            int pos =  this.maxWindowPos();
            int state = 2;
            int posSize = this.getAxisPosList().size();
            int last = data.getMaxIndex();
            if(posSize > 0) {
                last = this.getAxisPosList().get(0).length - 1;
            }
            if(cursorVisible) {
                if(pos >= 0 && pos < last) {
                    state = 0;
                }
            }
            else {
                // With the cursor hidden, the text shows the last point, at getMaxIndex minus 1.
                pos = data.getMaxIndex() - 1;
            }
            CurveColorTextModel text = this.getIndexModel();
            text.updateLines(pos, data);
            this.cursorListener2.cursorChange(text,  this.refreshTitleView(), state, data);
        }
    }

    @Override
    public void onStructUpdate(final CurveSettings settings) {
        super.onStructUpdate(settings);
        // The data comes on the curve data thread; the empty view and the page's title bar are
        // views, changed on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showData(settings);
            }
        });
    }

    private void showData(CurveSettings settings) {
        // Empty data is handled only when the surface is a HistoryFenshiPage. Otherwise nothing
        // changes, and the empty view keeps its state.
        if(this.isDataEmpty(settings)) {
            if(this.surfaceView instanceof HistoryFenshiPage) {
                AppLog.logDebug("HistoryFenshi", " historyfenshi no data ");
                this.resetData(settings);
                this.setEmptyViewVisible(true);
                this.notifyNoData();
                this.applyDataToTechUnit(settings);
            }
        }
        else {
            this.setEmptyViewVisible(false);
            this.notifyCursorData(false);
        }
    }

    // The 8001 line decides: no point or an unbounded range means there is no data.
    protected boolean isDataEmpty(CurveSettings  settings) {
        if(settings == null) {
            return true;
        }
        if(settings.getCurveDrawer() == null) {
            return  true;
        }
        CurveData curveData = settings.getCurveDrawer();

        CurveLineSet lineSet = settings.getLineSet();
        if(lineSet == null) {
            return  true;
        }

        List<TechLine>  techLines = lineSet.getLines();
        if(techLines!=null) {
            // The first line with class id 8001 decides at once and later lines are not checked.
            // Without such a line the data counts as present.
            for (TechLine line : techLines) {
                if(line.getLineDesc().getClassId() == 8001 ) {
                    CurveData.CurvePoint point = curveData.getPoint(line.getLineDesc().getClassId());
                    // A min at or below the int minimum, or a max at or above the int maximum,
                    // counts as unbounded.
                    return point == null || point.getMin() <= -2147483648.0 || point.getMax() >= 2147483647.0;
                }
            }
        }
       return  false;
    }

    private void setEmptyViewVisible(boolean visible) {
        if (this.emptyView != null) {
            // Nothing changes without an empty view, the hint included. The volume hint is shown
            // only while the empty view is hidden, the reverse of visible.
            int visible2 = visible ? View.VISIBLE : View.GONE;
            this.emptyView.setVisibility(visible2);
            TechCurveUnit techUnit = surfaceView.getTechUnit();
            if(techUnit != null) {
                CurveGraph graph = techUnit.getCurveGraph();
                if(graph instanceof NoVolumeHintCurve) {
                    ((NoVolumeHintCurve)graph).reportExpandState(!visible);
                    return;
                }
            }
        }
    }

    private void applyDataToTechUnit(CurveSettings settings) {
        if(this.surfaceView == null) {
            return;
        }
        TechCurveUnit techUnit = this.surfaceView.getTechUnit();
        if(techUnit != null) {
            // The tech unit gets its own curve data as the drawer. Its info text is then
            // cleared so no stale values stay on screen.
            settings.setCurveDrawer(techUnit.getCurveData());
            techUnit.onStructUpdate(settings);
            CurveGraph graph = techUnit.getCurveGraph();
            if(graph!= null) {
                CurveColorText text = graph.getInfoLayer();
               if( text != null && text.getModel() != null){
                   text.getModel().clearItems();
                   text.getModel().resetParamText();
               }
            }
        }
    }

    private void notifyNoData() {
        CursorChangeListener listener = this.cursorListener2;
        if(listener != null) {
            // Null model and data with state 2 mean there is nothing to show, but the time text is
            // still passed.
            listener.cursorChange(null, refreshTitleView(), 2, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The low 8 bits hold the action. While dragging a visible cursor, the
        // listener always gets state 0. The event still goes to the superclass.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if(action == MotionEvent.ACTION_MOVE && this.isCursorVisible()) {
            CurveData curveData = getCurveData();
            int pos = this.maxWindowPos();
            CurveColorTextModel model = this.getIndexModel();
            model.updateLines(pos, curveData);
            if(cursorListener2 != null) {
                cursorListener2.cursorChange(model,refreshTitleView(),0, curveData);
            }
        }

        return super.dispatchTouchEvent(event);
    }


    public void setCursorTime(String cursorTime) {
        this.cursorTime = cursorTime;
    }

    public String refreshTitleView() {
        return this.cursorTime;
    }

    /**
     * The end time is the cursor time, and it is sent as endtime.
     */
    public String getEndTime() {
        return this.refreshTitleView();
    }

    public void zoomUp(int zoom) {
        // Only stores the position, which notifyCursorListener reads later.
        this.cursorPos = zoom;
    }

    public void setCurveUnit(KlineUnit curve) {
        this.curveUnit = curve;
        // The crosshair is created once per kline graph. Its stroke width is the screen density,
        // or 2 when the density is not positive.
        if(curve != null && curve.getCurveGraph()!= null && curve.getCurveGraph().crosshairView == null) {
            curve.getCurveGraph().crosshairView = new CursorLineDrawer();
            float strokeWidth = Density.density > 0 ? Density.density :2;
            curve.getCurveGraph().crosshairView.setStrokeWidth(strokeWidth);
        }
    }

    public void setCursorListener(CursorChangeListener listener) {
        this.cursorListener2 = listener;
    }

    public void setTodayHistory(boolean group) {
        this.todayHistory = group;
    }

    public void showCursor(boolean visibility) {
        if(this.curveUnit != null) {
            // Does nothing without a kline unit or a surface view.
            if(this.curveUnit.getSurfaceView() == null) {
                return;
            }
            this.curveUnit.getSurfaceView().notifyCursorVisible(visibility,  0L);
        }

    }
}
