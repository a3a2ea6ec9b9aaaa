/*
 * Builds the chart surface inside the history overlay and keeps the position of the day being
 * shown. initView stacks two units in curveRootView. The upper unit (fenshiGraph) holds the axes,
 * three scales, three floaters and a color-text row. The lower unit holds a line curve with an
 * info text layer, a bitmap mark layer and a floater. The container writes dataPos through
 * setDataPos, which also passes it to fenshiGraph.zoomUp. getHistoryTime reads the K-line time
 * series at that index to produce the returned day string and to decide whether the unit is marked
 * as today. onRemove sets the position to -1 and then detaches the unit.
 */
package com.evtanix.android.component.curve.view.historycurve;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveFloater;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.util.HexinUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CurveColorText;
import unnamed.CurveData;
import unnamed.CurveGraph;
import unnamed.CurveLayout;
import unnamed.CurveResourceConfig;
import unnamed.CurveUnit;
import unnamed.CursorChangeListener;
import unnamed.DoubleLineCurveRenderer;
import unnamed.BitmapOverlayView;
import unnamed.CfqGraphMoving;
import unnamed.FenshiAxisGraph;
import unnamed.HistoryFenshiUnit;
import unnamed.KlineUnit;
import unnamed.NoVolumeHintCurve;
import unnamed.TechCurveUnit;
import unnamed.NumberUtils;
import unnamed.ServerTimeManager;
import unnamed.Density;

/**查看历史分时/k线界面管理
 *
 */
public class HistoryFenshiPage extends CurveSurfaceView {

    /**
     * Upper unit. It is null before initView and after onRemove, which is why every method that
     * uses it checks for null first.
     */
    private HistoryFenshiUnit fenshiGraph;

    /**
     *  设置k线数据
     */
    private CurveData klineData;

    /**
     * Index into the K-line data supplied by setKlineCurveObj; it is -1 after onRemove.
     */
    private int dataPos;


    @Override
    public void initView() {
        // Entries of the shared pixel-size table are reused below for text sizes, gravity and
        // spacing.
        int[] layoutParams = CurveResourceConfig.dimensionPixels;
        float density = Density.density;
        //配置fenshi cursor,fenshi坐标轴和floater
        fenshiGraph = new HistoryFenshiUnit();
        fenshiGraph.setUnitType(1);
        fenshiGraph.setMarketType(rid);
        fenshiGraph.setTechId(rid);
        CurveLayout.CurveLayoutParams fenshiUnitParam = new CurveLayout.CurveLayoutParams() ;
        // heightPercent 68 here and 32 on the lower unit add up to the full height, split between
        // the two units.
        fenshiUnitParam.heightPercent = 68;
        fenshiUnitParam.fixedHeight = ViewGroup.LayoutParams.FILL_PARENT;
        fenshiUnitParam.fixedWidth = ViewGroup.LayoutParams.FILL_PARENT;
        fenshiGraph.setLayoutParams(fenshiUnitParam);
        CurveColorText colorText = new CurveColorText();
        colorText.setLabelWidth(8);
        CurveLayout.CurveLayoutParams colorTextParams = new CurveLayout.CurveLayoutParams();
        // The color-text row is as wide as the window rather than filling its parent.
        colorTextParams.fixedWidth = HexinUtils.getWindowWidth();
        colorTextParams.fixedHeight = 1;
        colorTextParams.topMargin = 0;
        colorTextParams.gravityY = layoutParams[24];
        colorTextParams.spacing = layoutParams[25];
        colorText.setLayoutParams(colorTextParams);
        colorText.setTextSizeIfChanged(layoutParams[37]);
        colorText.setParent(fenshiGraph);
        // Touches on the axes go to the upper unit, and cursor moves go to a CfqGraphMoving
        // wrapped around these axes.
        CurveGraph axises = new FenshiAxisGraph(CurveCursor.Mode.Cursor, 4, 4);
        CurveLayout.CurveLayoutParams axisSeriesParams = new CurveLayout.CurveLayoutParams();
        axisSeriesParams.fixedWidth = ViewGroup.LayoutParams.FILL_PARENT;
        axisSeriesParams.fixedHeight = ViewGroup.LayoutParams.FILL_PARENT;
        axisSeriesParams.topMargin = 0;
        axisSeriesParams.rightMargin = 0;
        // 10 density-independent pixels converted to real pixels; at density 3 this is 30 px.
        axisSeriesParams.leftMargin = (int) (Density.density * 10);
        axises.setLayoutParams(axisSeriesParams);
        axises.setGridCount(6);
        axises.setMargins(CurveResourceConfig.getCachedLayout(rid));
        axises.setOnCurveTouchListener(fenshiGraph);
        axises.setParent(fenshiGraph);
        axises.setCursorListener(new CfqGraphMoving(axises));
        fenshiGraph.setCurveGraph(axises);
        fenshiGraph.addChild(colorText);
        fenshiGraph.addChild(axises);
        // The same color-text row is also the unit's K-line model, so it is both a child and a
        // model of fenshiGraph.
        fenshiGraph.setKlineModel(colorText);
        // Left, right and bottom scales are all attached to the axes; the right one is
        // double-sided, right-aligned and leaves out index 1.
        CurveScale leftScale = new CurveScale(3,
                CurveScale.ScaleOrientation.VERTICAL, false, false);
        CurveLayout.CurveLayoutParams leftScaleParams = new CurveLayout.CurveLayoutParams();
        leftScaleParams.gravityY = (int) (Density.density * 3);
        leftScaleParams.spacing = (int) (Density.density * 3);
        leftScale.setLayoutParams(leftScaleParams);
        leftScale.setParent(fenshiGraph);
        leftScale.setTextAlign(Paint.Align.LEFT);
        leftScale.setTextSizeIfChanged(layoutParams[3]);
        axises.addScale(leftScale);

        CurveScale rightScale = new CurveScale(3,
                CurveScale.ScaleOrientation.VERTICAL, false, true);
        CurveLayout.CurveLayoutParams rightScaleParams = new CurveLayout.CurveLayoutParams();
        rightScaleParams.gravityY = (int) (Density.density * 3);
        rightScaleParams.spacing = (int) (Density.density * 3);
        rightScale.setLayoutParams(rightScaleParams);
        rightScale.setParent(fenshiGraph);
        rightScale.setDoubleSided(true);
        rightScale.setAlign(CurveScale.ScaleAlign.RIGHT);
        rightScale.setExcludedIndex(1);
        rightScale.setTextSizeIfChanged(layoutParams[3]);
        axises.addScale(rightScale);

        CurveScale bottomScale = new CurveScale(3,
                CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        CurveLayout.CurveLayoutParams bottomScaleParams = new CurveLayout.CurveLayoutParams();
        bottomScale.setLayoutParams(bottomScaleParams);
        bottomScale.setParent(fenshiGraph);
        bottomScale.setWithOffset(false);
        bottomScale.setTextSizeIfChanged(layoutParams[3]);
        axises.addScale(bottomScale);
        CurveFloater rightFloater = new CurveFloater(0);
        rightFloater.setParent(fenshiGraph);
        rightFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        rightFloater.setTextSizeIfChanged(layoutParams[5]);
        rightFloater.setHighlighted(true);
        axises.setPrimaryFloater(rightFloater);
        CurveFloater hshFloater = new CurveFloater(4);
        hshFloater.setParent(fenshiGraph);
        hshFloater.setTextSizeIfChanged(layoutParams[5]);
        axises.setTertiaryFloater(hshFloater);
        CurveFloater avgFloater = new CurveFloater(2);
        avgFloater.setParent(fenshiGraph);
        avgFloater.setTextSizeIfChanged(layoutParams[5]);
        axises.setExtraFloater(avgFloater);

        // Lower unit, built the same way: a curve graph in Line cursor mode with its own margins
        // and grid count.
        TechCurveUnit klineGraph = new TechCurveUnit(rid);
        klineGraph.setUnitType(1);
        klineGraph.setTechId(rid);
        CurveLayout.CurveLayoutParams unitParam1 = new CurveLayout.CurveLayoutParams();
        unitParam1.heightPercent = 32 ;
        unitParam1.fixedHeight = ViewGroup.LayoutParams.FILL_PARENT;
        unitParam1.fixedWidth = ViewGroup.LayoutParams.FILL_PARENT;
        klineGraph.setLayoutParams(unitParam1);
        CurveGraph klineSeries = new NoVolumeHintCurve(CurveCursor.Mode.Line,
                2, 4);
        CurveLayout.CurveLayoutParams klineSeriesParams = new CurveLayout.CurveLayoutParams();
        klineSeriesParams.fixedWidth = ViewGroup.LayoutParams.FILL_PARENT;
        klineSeriesParams.fixedHeight = ViewGroup.LayoutParams.FILL_PARENT;
        klineSeriesParams.bottomMargin = (int) (density * 8);
        klineSeriesParams.topMargin = 0;
        klineSeriesParams.rightMargin = 0;
        klineSeries.setLayoutParams(klineSeriesParams);
        klineSeries.setMargins(CurveResourceConfig.getCachedLayout(rid));
        klineSeries.setGridCount(4);
        klineSeries.setParent(klineGraph);
        klineSeries.setOnCurveTouchListener(klineGraph);
        klineGraph.addChild(klineSeries);
        klineGraph.setCurveGraph(klineSeries);

        CurveColorText infoTexts = new DoubleLineCurveRenderer();
        CurveLayout.CurveLayoutParams infoTextsParams = new CurveLayout.CurveLayoutParams();
        infoTextsParams.fixedWidth = ViewGroup.LayoutParams.FILL_PARENT;
        infoTextsParams.fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        infoTextsParams.topMargin = 5;
        infoTextsParams.gravityY = layoutParams[22];
        infoTextsParams.spacing = layoutParams[23];
        infoTexts.setLayoutParams(infoTextsParams);
        infoTexts.setParent(klineGraph);
        infoTexts.setTextSizeIfChanged(layoutParams[4]);
        infoTexts.setVisible(true);
        klineSeries.setInfoLayer(infoTexts);
        // The info text is cast to CursorVisibleListener, so it must implement that interface or
        // the cast fails when the view is built.
        klineGraph.setOnCurveTouchListener((CurveUnit.CursorVisibleListener) infoTexts);
        BitmapOverlayView bitmapLayer = new BitmapOverlayView();
        bitmapLayer.setParent(klineGraph);
        bitmapLayer
                .setLayoutParams(new CurveLayout.CurveLayoutParams());
        klineSeries.setMarkLayer(bitmapLayer);
        CurveFloater klineFloater = new CurveFloater(0);
        klineFloater.setParent(klineGraph);
        klineFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        klineFloater.setTextSizeIfChanged(layoutParams[5]);
        klineFloater.setHighlighted(true);
        klineSeries.setPrimaryFloater(klineFloater);

        // Children are added in order, so the upper unit comes before the lower one in the root
        // layout.
        curveRootView.setLayoutMode(1);
        CurveLayout.CurveLayoutParams rootParams = new CurveLayout.CurveLayoutParams();
        rootParams.fixedHeight = ViewGroup.LayoutParams.FILL_PARENT;
        rootParams.fixedWidth = ViewGroup.LayoutParams.FILL_PARENT;
        curveRootView.setLayoutParams(rootParams);
        curveRootView.addChild(fenshiGraph);
        curveRootView.addChild(klineGraph) ;
    }

    public HistoryFenshiPage(Context context) {
        super(context);
    }

    public HistoryFenshiPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryFenshiPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //设置k线数据
    public void setKlineCurveObj(CurveData graph) {
        // Stored for getHistoryTime, which reads its series 1 to turn dataPos into a time value.
        klineData = graph;
    }

    //设置起始数据位置
    public void setDataPos(int pos) {
        // fenshiGraph.zoomUp is called with the raw value, including -1 when onRemove calls this
        // before it releases the unit.
        dataPos = pos;
        if (fenshiGraph != null) {
            fenshiGraph.zoomUp(dataPos);
        }
    }

    public void setKlineUnit(KlineUnit klineUnit){
        if(fenshiGraph!=null){
            fenshiGraph.setCurveUnit(klineUnit);
        }
    }

    private void updateCursorTime() {
        if (fenshiGraph != null) {
            fenshiGraph.setCursorTime(getHistoryTime());
        }
    }

    @Override
    public void onForeground() {
        // The cursor time is worked out from the current dataPos before the cursor is hidden and
        // the base class comes to the foreground.
        updateCursorTime();
        setCursorVisible(false);
        super.onForeground();
    }

    @Override
    public void onBackground() {
        super.onBackground();
    }

    //获取当前的数据时间字串
    public String getHistoryTime() {
        // Returns "" when no K-line data is set. Otherwise it reads series 1 at dataPos, and a
        // missing series or an out-of-range index gives time 0, which also returns "".
        if (klineData == null) {
            return "";
        }
        CurveData.CurveSeries xSeries = klineData
                .getSeries(1);
        double[] values = null ;
        if(xSeries!=null){
            values = xSeries.getValues() ;
        }
        int pos = dataPos;
        int dataTime = 0;
        if (values != null && pos < values.length && pos >= 0) {
            // The stored double is cut to an int, and its decimal digits become the returned
            // string.
            dataTime = (int) values[pos];
        }

        String time = "" ;
        long allTime = ServerTimeManager.INSTANCE.getServerTimeMillis();
        // Server time is formatted in the device's default time zone, as a yyyyMMdd number that is
        // compared with the data value.
        String now = new SimpleDateFormat("yyyyMMdd").format(new Date(allTime)) ;
        if (dataTime != 0) {
            time = String.valueOf(dataTime);
        }
        // The day counts as today only if it is the last index (or there is no series) and it is
        // not numerically below the server date. Example with 250 values: dataPos 248 is never
        // today; dataPos 249 is today unless its value is lower than the server date number.
        if ((values != null && pos != values.length - 1) || (NumberUtils.isDigits(now) && dataTime < Integer.parseInt(now))) {
            if (fenshiGraph != null) {
                fenshiGraph.setTodayHistory(false);
            }
        } else {
            if (fenshiGraph != null) {
                fenshiGraph.setTodayHistory(true);
            }
        }

        return time;

    }

    //设置cursor移动监听
    public void setCursorListener(CursorChangeListener listener) {
        if (fenshiGraph != null) {
            fenshiGraph.setCursorListener(listener);
        }
    }

    /**
     * The position is cleared while fenshiGraph is still set, so zoomUp gets -1. The cursor is
     * then shown and the listener and K-line unit links are cut before the reference is dropped.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        setDataPos(-1);
        if (fenshiGraph != null) {
            fenshiGraph.showCursor(true);
            fenshiGraph.setCursorListener(null);
            fenshiGraph.setCurveUnit(null);
            fenshiGraph = null;
        }
    }


    public int getDataPos() {
        return dataPos;
    }

    /**
     * Has no effect if called before initView has created fenshiGraph.
     */
    public void setNoDataTextView(TextView textView){
        if(fenshiGraph!=null){
            fenshiGraph.setEmptyView(textView);
        }
    }
}
