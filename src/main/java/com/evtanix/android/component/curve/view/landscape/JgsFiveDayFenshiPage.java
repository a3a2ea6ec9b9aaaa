/*
 * Builds the view tree for a five-day chart page inside initView, which is the only place content
 * is created. A FenshiCurveUnit set to period "5" and the inherited market type rid is the centre
 * of the tree. Every child is parented to that unit: a CurveColorText placed in a separate base
 * layout, and a FiveDayFenshiGraph that carries five floaters, three scales and a CfqGraphMoving
 * touch handler. The finished unit is added as the single child of the inherited curveRootView.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveFloater;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;

import unnamed.CurveColorText;
import unnamed.CurveGraph;
import unnamed.CurveLayout;
import unnamed.CurveResourceConfig;
import unnamed.FenshiCurveUnit;
import unnamed.CfqGraphMoving;
import unnamed.FiveDayFenshiGraph;
import unnamed.Density;

/**
 * The constructors only forward to CurveSurfaceView; the chart is assembled when initView runs.
 */
public class JgsFiveDayFenshiPage extends CurveSurfaceView {
    public JgsFiveDayFenshiPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JgsFiveDayFenshiPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JgsFiveDayFenshiPage(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // res is a shared pixel table read by fixed index, with the same indices as the two-day
        // page, so a change to the table affects both pages.
        int[] res = CurveResourceConfig.dimensionPixels;
        float density = Density.scale;
        FenshiCurveUnit chart = new FenshiCurveUnit();
        // The period is passed as a String, built here by concatenation, which yields "5".
        chart.setPeriod(5 + "");
        // rid is inherited from CurveSurfaceView and is also used below to look up the cached
        // graph layout, so it must be set before initView runs.
        chart.setMarketType(rid);
        CurveLayout.CurveLayoutParams params = new CurveLayout.CurveLayoutParams();
        params.widthPercent = 100;
        params.fixedHeight = -1;
        params.fixedWidth = -1;
        chart.setLayoutParams(params);

        // baseView holds only the colour text and is set as the chart's root view near the end,
        // not added as one of the chart's children.
        CurveLayout baseView = new CurveLayout();
        CurveLayout.CurveLayoutParams params2 = new CurveLayout.CurveLayoutParams();
        params2.fixedHeight = -1;
        params2.fixedWidth = -2;
        baseView.setLayoutParams(params2);

        CurveColorText colorText = new CurveColorText();
        CurveLayout.CurveLayoutParams params3 = new CurveLayout.CurveLayoutParams();
        params3.fixedHeight = -2;
        params3.fixedWidth = -2;
        params3.topMargin = res[29];
        params3.bottomMargin = res[29];
        params3.leftMargin = res[31];
        colorText.setLayoutParams(params3);
        // The text has three links: the chart is its logical parent, it is the chart's kline
        // model, and baseView is its layout parent.
        colorText.setParent(chart);
        colorText.setTextSizeIfChanged(res[37]);
        chart.setKlineModel(colorText);
        baseView.addChild(colorText);

        // The trailing arguments 4 and 5 differ from the 1 and 2 used by the two-day page; keep
        // them in step with the page's period.
        CurveGraph curveGraph = new FiveDayFenshiGraph(CurveCursor.Mode.Cursor, 4, 5);
        CurveLayout.CurveLayoutParams params4 = new CurveLayout.CurveLayoutParams();
        params4.fixedWidth = -1;
        params4.fixedHeight = -1;
        params4.topMargin = res[29];
        params4.bottomMargin = res[29];
        params4.leftMargin = res[30];
        // The right margin adds res[6] to the res[30] used on the left, so the graph keeps extra
        // room on its right edge only.
        params4.rightMargin = res[6] + res[30];

        curveGraph.setLayoutParams(params4);
        curveGraph.setIndex(6);
        // The cached layout is looked up by rid, so each market type can get its own layout.
        curveGraph.setCachedLayout(CurveResourceConfig.getCachedLayout(rid));
        // The chart both receives the graph's touch callbacks and owns the graph through
        // setCurveGraph.
        curveGraph.setOnCurveTouchListener(chart);
        curveGraph.setParent(chart);
        chart.setCurveGraph(curveGraph);

        // The five floaters are built with the arguments 0, 4, 2, 4 and 0, and all use the res[5]
        // text size. Only the two built with 0 are aligned RIGHT, and three of the five are
        // highlighted.
        CurveFloater mainFloater = new CurveFloater(0);
        mainFloater.setParent(chart);
        mainFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        mainFloater.setTextSizeIfChanged(res[5]);
        mainFloater.setHighlighted(true);
        curveGraph.setPrimaryFloater(mainFloater);

        CurveFloater bottomFloater = new CurveFloater(4);
        bottomFloater.setParent(chart);
        bottomFloater.setTextSizeIfChanged(res[5]);
        curveGraph.setTertiaryFloater(bottomFloater);

        CurveFloater endPointFloater = new CurveFloater(2);
        endPointFloater.setParent(chart);
        endPointFloater.setTextSizeIfChanged(res[5]);
        curveGraph.setExtraFloater(endPointFloater);

        // This floater is installed through setRightFloater and uses a custom model, so changes to
        // the graph's right slot belong here.
        CurveFloater leftBottomFloater = new CurveFloater(4);
        leftBottomFloater.setParent(chart);
        leftBottomFloater.setTextSizeIfChanged(res[5]);
        leftBottomFloater.setHighlighted(true);
        leftBottomFloater.setUseCustomModel(true);
        curveGraph.setRightFloater(leftBottomFloater);

        // This floater fills the graph's left slot, also with a custom model.
        CurveFloater rightTopFloater = new CurveFloater(0);
        rightTopFloater.setParent(chart);
        rightTopFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        rightTopFloater.setTextSizeIfChanged(res[5]);
        rightTopFloater.setHighlighted(true);
        rightTopFloater.setUseCustomModel(true);
        curveGraph.setLeftFloater(rightTopFloater);
        // The touch handler is given the graph itself, after every floater has been attached.
        curveGraph.setTouchHandler(new CfqGraphMoving(curveGraph));

        // All three scales take 5 as their first argument, matching the period. This vertical
        // scale has the fixed height res[0] and left-aligned text.
        CurveScale scale1 = new CurveScale(5, CurveScale.ScaleOrientation.VERTICAL, false, false);
        CurveLayout.CurveLayoutParams params8 = new CurveLayout.CurveLayoutParams();
        params8.fixedHeight = res[0];
        params8.fixedWidth = -2;
        scale1.setLayoutParams(params8);
        scale1.setParent(chart);
        scale1.setTextAlign(Paint.Align.LEFT);
        scale1.setTextSizeIfChanged(res[3]);
        curveGraph.addScale(scale1);

        // Its layout params are left at their defaults. This scale is double-sided, aligned right
        // and multi-line.
        CurveScale scale2 = new CurveScale(5, CurveScale.ScaleOrientation.VERTICAL, false, true);
        CurveLayout.CurveLayoutParams params9 = new CurveLayout.CurveLayoutParams();
        scale2.setLayoutParams(params9);
        scale2.setParent(chart);
        scale2.setDoubleSided(true);
        scale2.setAlign(CurveScale.ScaleAlign.RIGHT);
        scale2.setTextSizeIfChanged(res[3]);
        scale2.setMultiLine(true);
        curveGraph.addScale(scale2);

        // The horizontal scale uses segment mode 5, the same count as its first argument.
        CurveScale scale3 = new CurveScale(5, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        CurveLayout.CurveLayoutParams params11 = new CurveLayout.CurveLayoutParams();
        scale3.setLayoutParams(params11);
        scale3.setParent(chart);
        scale3.setSegmentMode(5);
        scale3.setMultiLine(true);
        scale3.setTextSizeIfChanged(res[3]);
        curveGraph.addScale(scale3);

        // Only curveGraph is a chart child; the header reaches the chart through setRootView.
        chart.setRootView(baseView);
        chart.addChild(curveGraph);
        // curveRootView uses layout mode 1 and the same -1 fixed sizes as the chart.
        curveRootView.setLayoutMode(1);
        CurveLayout.CurveLayoutParams params12 = new CurveLayout.CurveLayoutParams();
        params12.fixedHeight = -1;
        params12.fixedWidth = -1;
        curveRootView.setLayoutParams(params12);
        curveRootView.addChild(chart);
    }

}
