/*
 * Binds a time-share curve to a stock. bindStock picks the tech id, registers for transaction
 * report callbacks and queues the data request, and onStockInfoChanged replaces that request when
 * the stock changes. Each data update arrives in onStructUpdate, which wires the line set to its
 * drawer, fills the info bar and color view, re-runs the graph's axis layout and scale binding,
 * stamps the update time and asks for a redraw. A touch of type 20 refreshes the bound stock, and
 * qualifying trade reports re-request positions and then redraw on the UI thread. clearData undoes
 * the listener registration.
 */
package unnamed;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveColorView;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.service.push.TransactionBackReport;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FenshiCurveUnit extends CurveUnit implements TransactionBackReport.ReportDataListener {


    //当前日期格式化对象

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    //查找颜色
    private CurveColorView colorView;

    //当前周期

    public String period2 = "1";

    public FenshiCurveUnit() {
    }

    @Override
    public void bindStock(String stockCode, CurveController initInfo) {
        super.bindStock(stockCode, initInfo);

        // The tech id is chosen from the market type and is reused by both request builders in
        // this class.
        this.techId = CurveResourceConfig.hasBitFour(this.marketType) ? 7002 : 7001;
        // Registration happens before the stock check, so the unit receives reports even when no
        // request is made; clearData removes it.
        TransactionBackReport.getInstance().addListener(this);

        EQBasicStockInfo basicStock = this.getStockInfo();
        if (basicStock == null || basicStock.getCode() == null) {
            return;
        }

        //创建分时数据请求
        CurveRequestStruct request = new CurveRequestStruct();
        request.setDataId(this.instanceId);
        request.setDataType(this.marketType);
        request.setTechId(this.techId);
        request.setPendingTechId(this.techId);
        request.setNeedRefresh(true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("stockcode", basicStock.getCode());
        params.put("marketid", basicStock.getMarket());
        params.put("stockname", basicStock.getName());

        // period2 is sent only from here, so setPeriod affects the next bindStock and not
        // onStockInfoChanged.
        params.put("pinterval", period2);
        request.setParams(params);

        request.setCallback(this);
        initInfo.addRequest(this.curveCode, request);
        AppLog.logInfo("FenshiUnit", "FenshiUnit_notifyCurveCtrlInitComplete():RID="
                + this.marketType + ", mCurrentPeriod=" + this.period + ", mCurrentTechId=" + this.techId);
    }

    @Override
    public void onCurveTouch(CurveView curveView, int touchType, MotionEvent event) {
        super.onCurveTouch(curveView, touchType, event);
        // Type 20 is what FenshiAxisGraph forwards on ACTION_UP inside the graph; it reloads the
        // bound stock when the stock's code is not empty.
        if (touchType == 20) {
            EQBasicStockInfo sref = this.getStockInfo();
            if (sref != null && !TextUtils.isEmpty(sref.getCode())) {
                CurveController.getInstance().refresh(sref.getCode(), false);
            }
        }
    }

    @Override
    public void onStructUpdate(CurveSettings structObj) {
        super.onStructUpdate(structObj);
        if (structObj != null) {
            this.dataModel = structObj;
            boolean shouldSetWindow = false;

            CurveData curveDrawer = this.dataModel.getCurveDrawer();
            CurveLineSet lineSet = this.dataModel.getLineSet();
            CurveColorTextModel klineData = this.dataModel.getSeriesA();

            //构建曲线绘图对象
            if (lineSet != null && curveDrawer != null) {
                lineSet.setDrawer(curveDrawer);
                // The graph range covers every point, from 0 to the drawer's count.
                setGraphRange(lineSet, 0, curveDrawer.getCount());
            }


            //构建信息条
            int position = computeWindowPos(curveDrawer);
            // shouldSetWindow becomes true only when both the incoming series and klineModel
            // exist, and it decides below whether the time label is filled or blanked.
            if (klineData != null && klineModel != null) {
                shouldSetWindow = true;
                klineModel.setModel(klineData);
                updateModel(klineModel, position, curveDrawer);

                //更新颜色子View
                if (colorView != null) {
                    colorView.setTextViewModel(klineModel.getModel());
                    colorView.invalidate();
                }
            }

            CurveGraph curveGraph = getCurveGraph();
            if (curveGraph != null) {
                //位置调整
                curveGraph.onLayoutChanged();
                for (CurveScale csca : curveGraph.getScales()) {
                    csca.bindPoints(lineSet);
                }
                curveGraph.refreshFloaters();
            }
            //更新时间
            if (stockLabel != null) {
                // When stockLabel exists, it gets the time, formatted as hours and minutes by the
                // static formatter shared by every instance, and surfaceView is left alone;
                // otherwise surfaceView records the request time.
                if (shouldSetWindow) {
                    stockLabel.setText("更新于:" + timeFormat.format(new Date(System.currentTimeMillis())));
                } else {
                    stockLabel.setText("");
                }
            } else if (this.surfaceView != null) {
                this.surfaceView.updateRequestTime();
            }
            notifyDraw();
        }
    }

    @Override
    public void onStockInfoChanged(EQBasicStockInfo stockInfo) {
        if (stockInfo == null || stockInfo.getCode() == null) {
            return;
        }
        //创建分时数据请求
        CurveRequestStruct request = new CurveRequestStruct();
        // Unlike bindStock, this request sets no pending tech id and no pinterval, and it replaces
        // the existing request through the controller singleton.
        request.setDataId(this.instanceId);
        request.setDataType(this.marketType);
        request.setTechId(this.techId);
        request.setNeedRefresh(true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("stockcode", stockInfo.getCode());
        params.put("stockname", stockInfo.getName());
        params.put("marketid", stockInfo.getMarket());
        request.setParams(params);

        request.setCallback(this);
        CurveController.getInstance().updateRequest(this.curveCode, request);
    }

    @Override
    public void refreshGraph(boolean refreshAll) {
        super.refreshGraph(refreshAll);
        // colorView is invalidated along with the graph so it repaints too.
        if (this.colorView != null) {
            this.colorView.invalidate();
        }
    }

    @Override
    public void clearState() {
        super.clearState();
        //清除查找颜色
        if (colorView != null) {
            colorView.setTextViewModel(null);
            colorView.invalidate();
        }
    }

    @Override
    public void clearData() {
        // Only unregisters from report callbacks, pairing with the registration in bindStock.
        TransactionBackReport.getInstance().removeListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    //=============================== 辅助接口方法 ========================================

    /**
     * 设置查找颜色
     *
     * @param colorView 查找颜色view
     */
    public void setColorView(CurveColorView colorView) {
        this.colorView = colorView;
    }

    public void setPeriod(String period) {
        this.period2 = period;
    }

    @Override
    public void onListener(TransactionBackReport.ReportData data) {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        // Only a report of the huibao type with report type "2" starts a position request, and
        // only while an account is logged in.
        if (data != null && account != null && data.isHuibaoType() && TextUtils.equals(data.getReportType(), "2")) {
            PositionRequester requester = new PositionRequester();
            requester.setListener(new Receiver() {
                @Override
                public void receive(Object responseData) {
                    handleResponse((ResponseData) responseData);
                }

                public void handleResponse(ResponseData responseData) {
                    // The redraw is posted to the UI thread, and the requester is released right
                    // after posting rather than after the redraw runs.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FenshiCurveUnit.this.refreshTitleView();
                        }
                    });
                    requester.release();
                }
            });
            requester.request();
        }
    }

    private void refreshTitleView() {
        notifyDraw();
    }
}
