/*
 * Shows a funds-flow line chart for one selected instrument above three switchable tables
 * (self-selected, all varieties, sector), with a header for the point in focus. Two inner
 * DataReceiver classes register requests with MiddlewareProxy under the page id of the visible
 * table. FlowDataRequest merges each response into an accumulated curve, parses it into a
 * FundsFlowData, draws it and posts it to a main-looper handler; HqRequest posts the last value of
 * a summary series. The handler swaps currentData and refreshes the header, and tapping a table
 * row calls setStockInfo, which drops both requests, resets the data and requests again.
 * onPageFinishInflate must run before the lifecycle methods, because its default tab click is what
 * first sets currentTable, which every request and release dereferences.
 */
package com.evtanix.android.component.curve.view.hangqingfunds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.chart.markerView.BottomTimeMarkerView;
import com.common.chart.model.TimeDataModel;
import com.common.library.SuperTextView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQHQStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import unnamed.BehaviorTracker;
import unnamed.CurveDataUtil;
import unnamed.CurveResourceConfig;
import unnamed.StockColumnConfigs;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.DataReceiver;
import unnamed.PageHeaderConfig;
import unnamed.StockAction;
import unnamed.ActionArgs;
import unnamed.ThreadUtils;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.SelfStockListener;
import unnamed.MarketTypeUtils;
import unnamed.ToastUtils;
import unnamed.RowViewHolder;
import unnamed.AxisInfo;
import unnamed.FundsValueFormatter;
import unnamed.FundsFlowData;
import unnamed.DecimalValueFormatter;
import unnamed.TimeLabelFormatter;
import unnamed.ColoredYAxisRenderer;
import unnamed.TimeXAxisRenderer;
import unnamed.CommonKt;
import unnamed.LineData;
import unnamed.Highlight;
import unnamed.OnChartValueSelectedListener;
import unnamed.ChartTransformer;
import unnamed.ChartUtils;
import unnamed.ChartViewPort;

public class FundsFlowPage extends ConstraintLayout implements ComponentLifecycle, ComponentContainer, SelfStockListener {

    /**
     * Handler message code whose obj is a boxed Float built by HqRequest.receive.
     */
    public static final int WHAT_UPDATE_FUNDS_FLOW = 1;
    /**
     * Handler message code whose obj is a newly parsed FundsFlowData from FlowDataRequest.receive;
     * the handler takes it over as currentData.
     */
    public static final int WHAT_UPDATE_FUNDS_HQ = 2;

    /**
     * The left axis plots each point's getXValue series and the right axis its getVolumeValue
     * series.
     */
    private LineChart chart;
    /**
     * The visible table. Its base data collect supplies the page id used by every request and
     * release below. It stays null until the first tab click in setupTables.
     */
    private FundsFlowTable currentTable;
    private View loginView;


    /**
     * Backs the header and highlight lookups. It is replaced by the handler and by clearData, and
     * each replaced instance is released.
     */
    private FundsFlowData currentData;


    private TextView stockNameView;
    private TextView latestView;
    private TextView changeView;
    private TextView fundsView;
    private TextView fundsTitleView;


    private FlowDataRequest flowRequest = new FlowDataRequest();

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread, where it touches views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_UPDATE_FUNDS_FLOW) {
                TextView summaryView = (TextView) findViewById(R.id.funds_sum);
                // Unboxes the Float that HqRequest stored in msg.obj.
                float sum = (float) msg.obj;
                summaryView.setText(FundsValueFormatter.getInstance().formatValue(sum, true));
                summaryView.setTextColor(FundsFlowData.getValueColor(sum));
            } else if (msg.what == WHAT_UPDATE_FUNDS_HQ) {
                // The previous data is released before the reference is overwritten, so only the
                // newest parsed instance is kept.
                if (currentData != null)
                    currentData.release();
                currentData = (FundsFlowData) msg.obj;
                List<TimeDataModel> data = currentData.getTimeDataList();
                // While the user holds a highlight, the header keeps showing that point. Otherwise
                // it jumps to the last point; for example, a list of 240 points shows index 239.
                if (!chart.valuesToHighlight()) {
                    showPoint(currentData, data.size() - 1);
                }
            }
        }
    };
    /**
     * Default selection until a row is tapped. Its code and market strings are the same ones
     * hard-coded in HqRequest's parameters.
     */
    private EQBasicStockInfo stockInfo = new EQBasicStockInfo("示例商品", "850001", "64");

    /**
     * Opens this page through the middleware with a fixed StockAction.
     */
    public static void gotoPage() {
        MiddlewareProxy.executorAction(new StockAction(1, 2381));
    }


    public FundsFlowPage(Context context) {
        super(context);
    }

    public FundsFlowPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FundsFlowPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does no work and always reports 0.
     */
    public int OnNotifyProcess(String param) {
        return 0;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }


    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }


    @Override
    public void lock() {


    }

    @Override
    public void unlock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs actionArgs) {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The container hooks here do nothing; requests are started and stopped only from
     * onForeground, onBackground, tab clicks and setStockInfo.
     */
    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }


    /**
     * Fills the header from the point at index. An index outside 0..size-1 goes to showEmptyState
     * instead, so an empty list (index -1) shows dashes and redraws the chart from currentData.
     */
    protected void showPoint(FundsFlowData data, int index) {
        if (data == null) {
            return;
        }

        List<TimeDataModel> d = data.getTimeDataList();

        if (index < 0 || index > d.size() - 1) {
            showEmptyState();
            return;
        }

        TimeDataModel curD = d.get(index);
        // The latest value is the same getXValue series that setData plots on the left axis. The
        // change comes from getCloseValue and the funds from getVolumeValue.
        float latest = curD.getXValue();
        String stockName = data.getStockName();
        // The point's own color is used for both latest and change, while the funds text is
        // colored by FundsFlowData.getValueColor of its value.
        int color = curD.getColor();
        float change = curD.getCloseValue();
        float funds = curD.getVolumeValue();
        stockNameView.setText(stockName);

        DecimalValueFormatter priceFormatter = data.getFormatters().getPriceFormatter();
        latestView.setText(priceFormatter.format(latest));
        latestView.setTextColor(color);

        DecimalValueFormatter changeFormatter = data.getFormatters().getChangeFormatter();
        changeView.setText(changeFormatter.format(change));
        changeView.setTextColor(color);

        fundsView.setText(FundsValueFormatter.getInstance().formatValue(funds, true));
        fundsView.setTextColor(FundsFlowData.getValueColor(funds));

        // The funds title is the R.string.funds format filled with the stock name.
        fundsTitleView.setText(String.format(getContext().getResources().getString(R.string.funds), stockName));
    }

    /**
     * bindViews must come first because the tab listener fired inside setupTables reads the tabs
     * and loginView. The chart must exist before any handler message reaches
     * chart.valuesToHighlight.
     */
    @Override
    public void onPageFinishInflate() {
        bindViews();
        setupChart();
        setupTables();
    }

    SuperTextView zixuanTab;
    private SuperTextView allTab;
    SuperTextView bankuaiTab;

    private void bindViews() {
        loginView = findViewById(R.id.selfcode_login_view);
        zixuanTab = findViewById(R.id.zixuan);
        allTab = findViewById(R.id.all_pinzhong);
        bankuaiTab = findViewById(R.id.bankuai);
        stockNameView = findViewById(R.id.hangqing_stock_name);
        latestView = findViewById(R.id.funds_stock_zuixin);
        changeView = findViewById(R.id.funds_stock_zhangfu);
        fundsView = findViewById(R.id.funds_stock_funds);
        fundsTitleView = findViewById(R.id.funds_stock_name);
    }

    private void setupTables() {

        // All three tables sit in the layout and only the one for the selected tab is made
        // visible.
        FundsFlowTable allTable = findViewById(R.id.all_pinzhong_table);
        FundsFlowTable zixuanTable = findViewById(R.id.zixuan_table);
        FundsFlowTable bankuaiTable = findViewById(R.id.bankuai_table);


        // Each table gets its own adapter bound to it, so getCellValue in a row reads that table's
        // data.
        allTable.setAdapter(createBodyAdapter(allTable));
        zixuanTable.setAdapter(createBodyAdapter(zixuanTable));
        bankuaiTable.setAdapter(createBodyAdapter(bankuaiTable));


        ColumnDragableTable.ColumnTableConfig selfConfig = StockColumnConfigs.getSelfStockConfig();
        ColumnDragableTable.ColumnTableConfig allConfig = StockColumnConfigs.getAllVarietiesConfig();
        ColumnDragableTable.ColumnTableConfig bankuaiConfig = StockColumnConfigs.getSectorConfig();


        // A one-element array lets the anonymous listener remember the last clicked tab. Clicking
        // the already selected tab returns at once.
        final SuperTextView[] selectedHolder = new SuperTextView[1];

        View.OnClickListener tabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == selectedHolder[0]) return;

                selectedHolder[0] = (SuperTextView) v;

                // All three tabs are cleared before the clicked one is marked, so exactly one tab
                // is selected and bold afterwards.
                zixuanTab.setSelected(false);
                zixuanTab.getPaint().setFakeBoldText(false);
                allTab.setSelected(false);
                allTab.getPaint().setFakeBoldText(false);
                bankuaiTab.setSelected(false);
                bankuaiTab.getPaint().setFakeBoldText(false);

                selectedHolder[0].setSelected(true);
                selectedHolder[0].getPaint().setFakeBoldText(true);
                // Ties the selected_indicator view to the newly selected tab.
                CommonKt.attachBelowId(selectedHolder[0], R.id.selected_indicator);

                // This must follow the selection update, because refreshSelfStockListener reads
                // zixuanTab.isSelected() to decide whether to listen for self-stock changes.
                refreshSelfStockListener();

                String tabName = null;
                FundsFlowTable requestToTable = null;
                // The self-selected table is configured with setSelfBaseDataCollect, and the other
                // two with setBaseDataCollect.
                if (zixuanTab.isSelected()) {
                    allTable.setVisibility(GONE);
                    zixuanTable.setVisibility(VISIBLE);
                    bankuaiTable.setVisibility(GONE);
                    requestToTable = zixuanTable;
                    requestToTable.setSelfBaseDataCollect(selfConfig);
                    tabName = "zixuan";
                } else if (bankuaiTab.isSelected()) {
                    allTable.setVisibility(GONE);
                    zixuanTable.setVisibility(GONE);
                    bankuaiTable.setVisibility(VISIBLE);
                    requestToTable = bankuaiTable;
                    requestToTable.setBaseDataCollect(bankuaiConfig);
                    tabName = "bankuai";
                } else {
                    allTable.setVisibility(VISIBLE);
                    zixuanTable.setVisibility(GONE);
                    bankuaiTable.setVisibility(GONE);
                    requestToTable = allTable;
                    requestToTable.setBaseDataCollect(allConfig);
                    tabName = "all";
                }

                // Both request classes read the page id from currentTable, so the releases below
                // run under the previous table's page id and the requests under the newly
                // selected table's page id.
                FundsFlowTable stopRequestTable = currentTable;
                currentTable = requestToTable;
                // On the first click, fired during setup, there is no previous table. The call
                // then only records currentTable and returns without logging or requesting, and
                // the chart requests start later in onForeground.
                if (stopRequestTable == null) return;

                // Logs the tab switch under the tab name, such as "bankuai".
                BehaviorTracker.logStockAction(1, tabName, null, true);

                // The old table stops first, then both chart requests are dropped under the old
                // table's page id and re-issued under the new table's page id.
                stopRequestTable.onBackground();
                currentTable = stopRequestTable;
                flowRequest.release();
                hqRequest.release();
                currentTable = requestToTable;

                flowRequest.request();
                hqRequest.request();
                // The table's own request is issued after both chart requests, once currentTable
                // points at the new table.
                currentTable.request();
            }
        };

        zixuanTab.setOnClickListener(tabClickListener);
        allTab.setOnClickListener(tabClickListener);
        bankuaiTab.setOnClickListener(tabClickListener);

        // 触发默认选中
        bankuaiTab.callOnClick();
    }

    @NotNull
    private FundsFlowTable.BodyAdapter createBodyAdapter(FundsFlowTable table) {
        // The inner BodyAdapter is created against the given table. requireNonNull fails
        // immediately if the layout lacks that table.
        return Objects.requireNonNull(table).new BodyAdapter() {
            @Override
            public void onBindRow(RowViewHolder viewHolder, int datapos) {
                super.onBindRow(viewHolder, datapos);
                View itemView = viewHolder.getItemView();

                // The code is read once per bind for both the click handler and the highlight
                // check, while name and market are read only when the row is clicked.
                String code = getCellValue(datapos, 4);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = getCellValue(datapos, 55);
                        String market = getCellValue(datapos, 34338);
                        // A row with an invalid code or market does nothing when tapped.
                        if (isValidValue(code) && isValidValue(market)) {

                            // A market that is neither fund-A by MarketTypeUtils nor the string
                            // "64" shows a toast and leaves the selection unchanged.
                            if (!MarketTypeUtils.isFundA(market) && !MarketTypeUtils.isOneOf("64", new String[]{market})) {
                                ToastUtils.showResId(R.string.flow_funds_no_support);
                                return;
                            }

                            // The log key joins the current tab and code; for example, the sector
                            // tab with code 850001 logs "bankuai.850001".
                            String tabName = zixuanTab.isSelected() ? "zixuan" : bankuaiTab.isSelected() ? "bankuai" : "all";
                            BehaviorTracker.logStockAction(1, tabName + "." + code, null, true);


                            EQHQStockInfo info = new EQHQStockInfo(name, code, market);
                            // setStockInfo notifies the row adapter, so rows rebind and the
                            // highlight moves to this row.
                            setStockInfo(info);
                        }
                    }
                });

                // Only the code is compared, not the market. The else branch clears the background
                // so a row bound earlier to the selected code loses its highlight.
                if (getStockInfo() != null && getStockInfo().getCode().equals(code)) {
                    itemView.setBackgroundColor(ThemeManager.getColor(R.color.theme_fg_1a4765c4_1a628aed));
                } else {
                    itemView.setBackground(null);
                }
            }
        };
    }

    private void setupChart() {
        final int textColor = ThemeManager.getColor(R.color.theme_text_222222_dddddd);
        final int borderColor = ThemeManager.getColor(R.color.theme_line_eeeeee_3d3d42);
        final float borderWidth = ChartUtils.convertDpToPixel(1.0f);
        final int gridColor = borderColor;


        //从布局中获取Chart实例
        chart = findViewById(R.id.funds_chart);
        //传入自定义的no data文字
        chart.setNoDataText("");
        // The highlighted entry is mapped to an index in its data set with CLOSEST rounding, and
        // showPoint shows that index in the header.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int dataSetIndex = h.getDataSetIndex();
                LineData data = chart.getData();
                // 计算时间轴对应的xIndex
                int index = data.getDataSetByIndex(dataSetIndex).getEntryIndex(h.getX(), h.getY(), DataSet.Rounding.CLOSEST);
                showPoint(currentData, index);
            }

            @Override
            public void onNothingSelected() {
                // Releasing the highlight returns the header to the last point.
                showPoint(currentData, currentData.getTimeDataList().size() - 1);
            }
        });

        // 隐藏描述文字
        chart.setDescription(null);
        // 设置能够触摸,如果设置为false,则不能拖动、缩放等
        chart.setTouchEnabled(true);
        // 设置拖拽
        chart.setDragEnabled(true);
        //设置边框
        chart.setDrawBorders(true);
        chart.setBorderWidth(borderWidth);
        chart.setBorderColor(borderColor);
        //缩放
        chart.setScaleEnabled(false);

        // 设置是否显示表格颜色
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        // 设置背景颜色，这里要单独设置透明色
        chart.setBackgroundColor(Color.TRANSPARENT);
        // Zero minimum offset plus 5 extra pixels at the bottom keep the plot tight to the view
        // edges while leaving a little room for the x labels.
        chart.setMinOffset(0);
        chart.setExtraOffsets(0, 0, 0, 5f);

        // Dragging moves the highlight and a tap toggles it. Scaling is disabled above, so touches
        // drive only highlights and drags.
        chart.setHighlightPerDragEnabled(true);
        chart.setHighLightAdsorbTouchEnabled(false);
        chart.setHighLightPerLongEnabled(false);
        chart.setHighlightPerTapToggled(true);

        chart.setClipValuesToContent(true);

        //图例配置
        Legend l = chart.getLegend();
        //不显示图例图形
        l.setForm(Legend.LegendForm.NONE);
        l.setEnabled(false);


        // Grid lines use 4-pixel dashes separated by 4-pixel gaps.
        DashPathEffect gridDashPathEffect = new DashPathEffect(new float[]{4, 4, 4, 4}, 0);
        // x轴配置
        float smallTextSize = ChartUtils.convertDpToPixel(CurveResourceConfig.dimensionPixels[3]);
        XAxis xAxis = chart.getXAxis();
        //是否绘制X轴虚线
        xAxis.setDrawGridLines(true);
        //设置虚线
        xAxis.setGridDashedLine(gridDashPathEffect);
        //设置X轴 label 间隔
        xAxis.setGranularity(1f);
        // Color 0 is fully transparent, so the axis line is drawn but not visible.
        xAxis.setAxisLineColor(0);
        //是否画坐标轴X轴线+颜色
        xAxis.setDrawAxisLine(true);
        xAxis.b(false);
        xAxis.setGridLineWidth(borderWidth);
        //是否绘制垂直于x轴的线条
        xAxis.c(false);
        //设置x轴显示标签个数
        xAxis.setLabelCount(5);
        //显示label
        xAxis.setLabelCount(2, true);
        //设置表格颜色
        xAxis.setGridColor(gridColor);
        //设置字体大小与颜色
        xAxis.setTextSize(smallTextSize);
        xAxis.setTextColor(textColor);
        // 设置x轴在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // setData casts the x formatter back to TimeLabelFormatter, so this formatter type must
        // stay.
        xAxis.setValueFormatter(new TimeLabelFormatter());
        xAxis.setLabelCount(1);

        // 设置Markview
        BottomTimeMarkerView markerView = new BottomTimeMarkerView(getContext());
        markerView.setChartView(chart);
        markerView.setTextSize(smallTextSize);
        chart.setMarker(markerView);

        // 左边Y轴配置
        YAxis yAxis = chart.getAxisLeft();
        //设置Y轴数据的位置
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setDrawAxisLine(true);
        yAxis.b(false);
        //Y轴虚线
        yAxis.setDrawGridLines(true);
        yAxis.setLabelCount(5, true);
        yAxis.setGranularity(1f);
        yAxis.setAxisLineColor(0);
        yAxis.setGridDashedLine(gridDashPathEffect);
        yAxis.setGridLineWidth(borderWidth);
        yAxis.setDrawZeroLine(false);
        yAxis.setGridColor(gridColor);
        yAxis.setTextSize(smallTextSize);
        yAxis.setTextColor(textColor);

        // 右边Y轴配置
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setDrawAxisLine(true);
        rightAxis.b(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(3, true);
        rightAxis.setGranularity(1f);
        rightAxis.setAxisLineColor(0);
        rightAxis.setValueFormatter(FundsValueFormatter.getInstance());
        rightAxis.setTextSize(smallTextSize);
        rightAxis.setTextColor(textColor);


        // 更换自定义的RendererYAxis
        ChartViewPort viewPortHandler = chart.getViewPortHandler();
        // The custom renderers reuse the chart's existing transformers, so value-to-pixel mapping
        // is unchanged. setData casts them back to ColoredYAxisRenderer to call setLimit, so this
        // swap is required.
        ChartTransformer leftTransformer = chart.getRendererLeftYAxis().getTransformer();
        ColoredYAxisRenderer rendererYAxisLeft = new ColoredYAxisRenderer(viewPortHandler, yAxis, leftTransformer);
        chart.setRendererLeftYAxis(rendererYAxisLeft);
        ChartTransformer rightTransformer = chart.getRendererRightYAxis().getTransformer();
        ColoredYAxisRenderer rendererYAxisRight = new ColoredYAxisRenderer(viewPortHandler, rightAxis, rightTransformer);
        chart.setRendererRightYAxis(rendererYAxisRight);

        // 更换自定义的XAxisRenderer
        chart.setXAxisRenderer(new TimeXAxisRenderer(viewPortHandler, xAxis, chart.getRendererXAxis().getTransformer()));
    }

    /**
     * Resizes the axes to the data, builds one entry list per line and either updates the two
     * existing data sets or creates them on the first call.
     */
    private void setData(FundsFlowData data) {
        XAxis xAxis = chart.getXAxis();

        //设置X轴数据范围
        xAxis.setAxisMinimum(0);
        // Entries use their list position as x, so the range is 0..count-1; for example, 241
        // points give an axis from 0 to 240.
        xAxis.setAxisMaximum(data.getDataCount() - 1);

        // 配置 xAxis 的文字显示
        TimeLabelFormatter xaxisFormatter = (TimeLabelFormatter) xAxis.getValueFormatter();
        xaxisFormatter.setTimeLabels(data.getTimeLabels());
        xaxisFormatter.setLabels(data.getLabels());

        YAxis leftAxis = chart.getAxisLeft();

        AxisInfo leftAxisInfo = data.getAxisInfo().getLeftAxisInfo();
        // An empty axis info disables that axis, and the matching line is hidden further down.
        if (leftAxisInfo.isEmpty()) {
            leftAxis.setEnabled(false);
        } else {
            leftAxis.setEnabled(true);
            leftAxis.setAxisMinimum(leftAxisInfo.getMinValue());
            leftAxis.setAxisMaximum(leftAxisInfo.getMaxValue());
            // Left labels use the data's price formatter, while right labels keep the
            // FundsValueFormatter set in setupChart.
            leftAxis.setValueFormatter(data.getFormatters().getPriceFormatter());
            ((ColoredYAxisRenderer) chart.getRendererLeftYAxis()).setLimit(leftAxisInfo);
        }

        AxisInfo rightAxisInfo = data.getAxisInfo().getRightAxisInfo();

        YAxis rightAxis = chart.getAxisRight();
        if (rightAxisInfo.isEmpty()) {
            rightAxis.setEnabled(false);
        } else {
            rightAxis.setEnabled(true);
            rightAxis.setAxisMinimum(rightAxisInfo.getMinValue());
            rightAxis.setAxisMaximum(rightAxisInfo.getMaxValue());
            ((ColoredYAxisRenderer) chart.getRendererRightYAxis()).setLimit(rightAxisInfo);
        }

        // 更新折线数据

        ArrayList<Entry> funds = new ArrayList<>();
        // Values that CurveDataUtil marks invalid are skipped. The remaining entries keep their
        // original position as x, so gaps stay at the right time slot.
        ArrayList<Entry> xyze = new ArrayList<>();

        for (int i = 0; i < data.getTimeDataList().size(); i++) {
            TimeDataModel model = data.getTimeDataList().get(i);

            float x = model.getXValue();
            if (!CurveDataUtil.isInvalidValue(x))
                funds.add(new Entry(i, x));

            float y = model.getVolumeValue();
            if (!CurveDataUtil.isInvalidValue(y))
                xyze.add(new Entry(i, y));

        }


        // The reuse path expects data set 0 to be the left line and data set 1 the right line, as
        // built in the else branch.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet xLineDataSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet yLineDataSet = (LineDataSet) chart.getData().getDataSetByIndex(1);

            xLineDataSet.setValues(funds);
            yLineDataSet.setValues(xyze);

            if (leftAxisInfo.isEmpty()) {
                xLineDataSet.setVisible(false);
            } else {
                xLineDataSet.setVisible(true);
            }

            if (rightAxisInfo.isEmpty()) {
                yLineDataSet.setVisible(false);
            } else {
                yLineDataSet.setVisible(true);
            }

            // Both the data and the chart are notified, so bounds and rendering are recomputed
            // from the new values.
            chart.getData().notifyDataChanged();
            // redraw the line
            chart.notifyDataSetChanged();
        } else {
            // On big screens the line width is 1 raw pixel, otherwise 1dp converted to pixels.
            float lineWidth = HexinUtils.isBigScreen() ? 1 : ChartUtils.convertDpToPixel(1f);

            LineDataSet xLineDataSet = new LineDataSet(funds, "分时线");
            //不显示覆盖点
            xLineDataSet.setDrawValues(false);
            xLineDataSet.setDrawIcons(false);
            // 设置折线的宽度
            xLineDataSet.setLineWidth(lineWidth);
            // 设置折线的颜色
            xLineDataSet.setColor(ThemeManager.getColor(R.color.theme_4765c4_d4deff));

            //设置阴影部分
            xLineDataSet.setDrawFilled(true);
            xLineDataSet.setFillDrawable(getResources().getDrawable(R.color.new_color_164765c4));

            // 设置折线字体颜色，默认按折线颜色绘制
            xLineDataSet.a(ThemeManager.getColor(R.color.theme_text_222222_dddddd));

            // 绘制圆点
            xLineDataSet.a(true);
            //设置圆点的大小
            xLineDataSet.a(ChartUtils.convertDpToPixel(2.0f));

            xLineDataSet.g(false);
            xLineDataSet.setDrawCircleHole(false);
            // The first line is scaled against the left axis.
            xLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            LineDataSet yLineDataSet = new LineDataSet(xyze, "资金流向");
            yLineDataSet.setDrawValues(false);
            yLineDataSet.setDrawIcons(false);
            yLineDataSet.setLineWidth(lineWidth);
            yLineDataSet.setColor(ThemeManager.getColor(R.color.theme_secondary_ff5500_ff5500));
            yLineDataSet.a(false);
            yLineDataSet.setDrawCircleHole(false);
            // The second line is scaled against the right axis with its FundsValueFormatter
            // labels.
            yLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

            if (leftAxisInfo.isEmpty()) {
                xLineDataSet.setVisible(false);
            } else {
                xLineDataSet.setVisible(true);
            }

            if (rightAxisInfo.isEmpty()) {
                yLineDataSet.setVisible(false);
            } else {
                yLineDataSet.setVisible(true);
            }


            // The order of the two sets fixes their indices as 0 and 1, which the reuse branch
            // above relies on.
            LineData lineData = new LineData(xLineDataSet, yLineDataSet);
            chart.setData(lineData);
        }

        // postInvalidate schedules a redraw and, unlike invalidate, may be called from any thread.
        chart.postInvalidate();
    }


    /**
     * ************************************ 页面生命周期回调 *************************************
     */

    /**
     * 页面切换至前台时回调
     */
    @Override
    public void onForeground() {
        // Needs currentTable, so onPageFinishInflate must have run. The self-stock listener is
        // re-registered if the self-selected tab is showing.
        hqRequest.request();
        flowRequest.request();
        currentTable.onForeground();
        refreshSelfStockListener();
    }

    /**
     * 页面切换至后台时回调
     */
    @Override
    public void onBackground() {
        // Drops both chart requests under the current table's page id and stops the table's own
        // refresh.
        hqRequest.release();
        flowRequest.release();
        currentTable.onBackground();
    }

    /**
     * 页面移除时回调
     */
    @Override
    public void onRemove() {
        // Stops listening for self-stock changes and releases the last parsed data.
        MiddlewareProxy.removeSelfStockChangeListener(this);
        if (currentData != null) {
            currentData.release();
        }
    }

    /**
     * ************************************ 基本方法 *************************************
     */

    /**
     * 获取当前股票
     */
    final EQBasicStockInfo getStockInfo() {
        // Starts as the default instrument set in the field initializer.
        return stockInfo;
    }

    /**
     * 设置当前股票，若设置的股票与当前数据一至则
     * 不做任何操作，若为新股票，则清理旧数据，重置界面的选中状态，并重新请求
     */
    public void setStockInfo(EQBasicStockInfo stockInfo) {
        if (stockInfo.isSameStock(this.stockInfo)) return;

        this.stockInfo = stockInfo;
        // Rebinding the rows moves the row highlight to the new code.
        currentTable.getListview().getRowAdapter().notifyDataSetChanged();
        flowRequest.release();
        // Dropping the accumulated curve means the next response is not merged with the previous
        // instrument's data.
        flowRequest.curve = null;
        hqRequest.release();
        clearData();
        // With the callback flag set, clearing the highlight calls onNothingSelected, which
        // redraws the header from the fresh currentData; an empty list leads to showEmptyState.
        chart.highlightValue(null, true);

        // 重发股票行情与资金流向数据
        flowRequest.request();
        hqRequest.request();
    }

    /**
     * The new empty instance is installed before the old one is released, so currentData never
     * refers to released data.
     */
    private void clearData() {

        // 上一次的数据
        FundsFlowData orginData = currentData;

        // 请新数据
        currentData = new FundsFlowData();

        // 释放上一次的数据
        if (orginData != null) {
            orginData.release();
        }
    }

    /**
     * Redraws the chart from currentData and fills the header with dashes under the selected
     * stock's name, or "--" when there is none.
     */
    private void showEmptyState() {
        setData(currentData);
        // 设置标题栏
        String stockName = stockInfo != null ? stockInfo.getName() : "--";
        stockNameView.setText(stockName);
        // The dashes take the color that getValueColor returns for this fixed value.
        int defaultColor = FundsFlowData.getValueColor(-2.147483647E9);
        latestView.setText("--");
        latestView.setTextColor(defaultColor);
        changeView.setText("--");
        changeView.setTextColor(defaultColor);
        fundsView.setText("--");
        fundsView.setTextColor(defaultColor);
        fundsTitleView.setText(String.format(getContext().getResources().getString(R.string.funds), stockName));
    }


    /**
     * Requests a summary series for the market and code fixed in its parameters, whatever
     * instrument is selected. It reports only the series' last value, through
     * WHAT_UPDATE_FUNDS_FLOW.
     */
    final class HqRequest implements DataReceiver {

        private HqRequest() {
        }

        @Override
        public void receive(ResponseData responseData) {
            if (!(responseData instanceof StuffCurveStruct))
                return;

            StuffCurveStruct curve = (StuffCurveStruct) responseData;
            double[] zjlxs = curve.getData(68);
            // When series 68 is missing or empty, the summary receives Integer.MIN_VALUE
            // (-2147483648 as a float) instead of a sampled value. Otherwise it is the last
            // element of the series.
            float sum = zjlxs != null && zjlxs.length > 0 ? (float) zjlxs[zjlxs.length - 1] : Integer.MIN_VALUE;
            // The value goes through the handler so the summary TextView is updated on the main
            // thread.
            Message msg = handler.obtainMessage(WHAT_UPDATE_FUNDS_FLOW);
            msg.obj = sum;
            msg.sendToTarget();
        }


        @Override
        public void request() {
            // This page id must match the one used in release; the tab switch arranges that by
            // swapping currentTable around the release calls.
            int collectId = currentTable.getBaseDataCollect().getPageId();

            String params = "tech=QHZJ\r\n" +
                    "fstrend=0\r\n" +
                    "marketcode=64\r\n" +
                    "stockcode=850001";

            // The request is added to the buffer for real-time data and then sent. Both calls take
            // an instance id from tryAllocateInstanceId for this receiver.
            MiddlewareProxy.justAddRequestToBufferForRealdata(collectId, 1229, ClientInstanceRegistry.tryAllocateInstanceId(this), params);
            MiddlewareProxy.request(collectId, 1229, ClientInstanceRegistry.tryAllocateInstanceId(this), params);
        }

        public final void release() {
            // The request is removed under the current table's page id, and then this receiver's
            // instance id is released.
            MiddlewareProxy.removeRequestStruct(currentTable.getBaseDataCollect().getPageId(), 1229, ClientInstanceRegistry.tryAllocateInstanceId(this));
            ClientInstanceRegistry.releaseInstanceId(this);
        }
    }


    /**
     * Declared after HqRequest, but like flowRequest it is assigned when the page is constructed,
     * before any tab click can use it.
     */
    private HqRequest hqRequest = new HqRequest();

    /**
     * Requests the selected instrument's curve and turns each response into a FundsFlowData for
     * the chart and the header.
     */
    class FlowDataRequest implements DataReceiver {


        /**
         * Accumulates responses across calls through CurveDataUtil.mergeCurve. setStockInfo resets
         * it to null when the instrument changes.
         */
        private StuffCurveStruct curve;

        private FlowDataRequest() {
        }

        @Override
        public void request() {
            EQBasicStockInfo info = getStockInfo();
            // With no selected stock, no request is sent.
            if (info == null)
                return;

            // The parameter lines are joined with CRLF; for market "64" and code "850001" they end
            // with "marketcode=64" and "stockcode=850001".
            final String params = "tech=QHZJ\r\n" +
                    "fstrend=1\r\n" +
                    "marketcode=" + info.getMarket() + "\r\n" +
                    "stockcode=" + info.getCode();


            int collectId = currentTable.getBaseDataCollect().getPageId();
            MiddlewareProxy.justAddRequestToBufferForRealdata(collectId, 1229, ClientInstanceRegistry.tryAllocateInstanceId(this), params);
            MiddlewareProxy.request(collectId, 1229, ClientInstanceRegistry.tryAllocateInstanceId(this), params);
        }

        @Override
        public void receive(ResponseData responseData) {
            if (!(responseData instanceof StuffCurveStruct))
                return;

            StuffCurveStruct c = (StuffCurveStruct) responseData;
            // The new response is merged into the accumulated curve. A null result leaves the page
            // as it was.
            curve = CurveDataUtil.mergeCurve(c, curve);

            if (curve == null) {
                return;
            }

            // 处理数据
            final FundsFlowData data = new FundsFlowData();
            data.parse(curve);
            Message msg = handler.obtainMessage(WHAT_UPDATE_FUNDS_HQ);
            msg.obj = data;
            msg.sendToTarget();
            // The chart is redrawn from the parsed data right away, while the header changes only
            // when the posted message runs on the main thread.
            setData(data);
        }

        public final void release() {
            MiddlewareProxy.removeRequestStruct(currentTable.getBaseDataCollect().getPageId(), 1229, ClientInstanceRegistry.tryAllocateInstanceId(this));
            ClientInstanceRegistry.releaseInstanceId(this);
        }


    }


    /************************ 登录同步相关方法  *******************************/


    protected void refreshSelfStockListener() {
        // Self-stock change notifications are wanted only while the self-selected tab is showing,
        // and the login prompt belongs only to that tab.
        if (!zixuanTab.isSelected()) {
            MiddlewareProxy.removeSelfStockChangeListener(this);
            loginView.setVisibility(GONE);
            return;
        } else {
            MiddlewareProxy.addSelfStockChangeListener(this);
        }

        updateLoginView();
    }


    @Override
    public void selfStockChange(boolean isSuccess, String message) {
        // A change to the self-stock list reloads the self-selected table: it stops, gets its own
        // configuration reapplied as a self config, and requests again.
        if (zixuanTab.isSelected()) {
            updateLoginView();
            currentTable.onBackground();
            currentTable.setSelfBaseDataCollect(currentTable.getBaseDataCollect());
            currentTable.request();
        }
    }

    @Override
    public void syncSelfStockSuccess() {
        // Runs the same reload as selfStockChange, but posted to the UI thread through
        // ThreadUtils.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (zixuanTab.isSelected()) {
                    updateLoginView();
                    currentTable.onBackground();
                    currentTable.setSelfBaseDataCollect(currentTable.getBaseDataCollect());
                    currentTable.request();
                }
            }
        });
    }
    //选中自选股时，判断是否登录

    private void updateLoginView() {
        // A non-temporary user sees the prompt only when the self-stock list is empty, with the
        // image hidden. A temporary user always sees it with the sync image, and a tap opens the
        // login screen.
        if (!MiddlewareProxy.isUserInfoTemp()) {
            if (MiddlewareProxy.getSelfStockInfoList().isEmpty()) {
                TextView loinButton = loginView.findViewById(R.id.login_button);
                loinButton.setText(getResources().getString(R.string.selfcode_login));
                ImageView img = loginView.findViewById(com.evtanix.android.futures.R.id.image);
                img.setVisibility(GONE);
                loginView.setVisibility(VISIBLE);
            } else {
                loginView.setVisibility(GONE);
            }

        } else {
            // Only this branch sets a click listener on loginView.
            TextView loinButton = loginView.findViewById(R.id.login_button);
            loinButton.setText(getResources().getString(R.string.selfcode_login_btm));
            ImageView img = loginView.findViewById(com.evtanix.android.futures.R.id.image);
            img.setVisibility(VISIBLE);
            img.setImageResource(R.drawable.self_code_tongbu);
            loginView.setVisibility(VISIBLE);
            loginView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MiddlewareProxy.gotoLoginActivity();
                }
            });
        }
    }


}
