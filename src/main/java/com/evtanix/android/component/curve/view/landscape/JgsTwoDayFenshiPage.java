/*
 * Builds the view tree for a two-day chart page in initView, following the same layout as the
 * five-day page. A FenshiCurveUnit with period "2" and market type rid owns a CurveColorText in a
 * base layout, and owns a TwoDayFenshiGraph with five floaters and three scales. The differences
 * from the five-day page are the graph's arguments 1 and 2, scale counts of 3, 3 and 2, segment
 * mode 2, and one excluded index on the right vertical scale. The unit is added as the single
 * child of curveRootView.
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
import unnamed.TwoDayFenshiGraph;
import unnamed.Density;

/**
 * Content is created only in initView; the constructors forward to CurveSurfaceView unchanged.
 */
public class JgsTwoDayFenshiPage extends CurveSurfaceView {

    public JgsTwoDayFenshiPage(Context context) {
        super(context);
    }

    public JgsTwoDayFenshiPage(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public JgsTwoDayFenshiPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void initView() {
        // res is indexed by the same fixed positions as in the five-day page, so margins and text
        // sizes match between the two.
        int[] res = CurveResourceConfig.dimensionPixels;
        float density = Density.scale;
        FenshiCurveUnit chart = new FenshiCurveUnit();
        // The period becomes the String "2" through concatenation.
        chart.setPeriod(2 + "");
        // rid is the inherited market type, also used below as the key for the cached layout.
        chart.setMarketType(rid);
        CurveLayout.CurveLayoutParams params = new CurveLayout.CurveLayoutParams();
        params.widthPercent = 100;
        params.fixedHeight = -1;
        params.fixedWidth = -1;
        // The chart takes the same 100 width percent and -1 fixed sizes as the five-day page.
        chart.setLayoutParams(params);

        // baseView holds only the colour text and becomes the chart's root view rather than one of
        // its children.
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
        // The colour text is parented to and modelled by the chart, while baseView lays it out.
        colorText.setParent(chart);
        colorText.setTextSizeIfChanged(res[37]);
        chart.setKlineModel(colorText);
        baseView.addChild(colorText);

        // TwoDayFenshiGraph takes 1 and 2 where the five-day graph takes 4 and 5.
        CurveGraph curveGraph = new TwoDayFenshiGraph(CurveCursor.Mode.Cursor, 1, 2);
        CurveLayout.CurveLayoutParams params4 = new CurveLayout.CurveLayoutParams();
        params4.fixedWidth = -1;
        params4.fixedHeight = -1;
        params4.topMargin = res[29];
        params4.bottomMargin = res[29];
        params4.leftMargin = res[30];
        // res[6] is added to the right margin only, giving the graph a wider right edge than left.
        params4.rightMargin = res[6] + res[30];
        curveGraph.setLayoutParams(params4);
        curveGraph.setIndex(6);
        // The cached layout is fetched per rid, so it depends on the market type being set first.
        curveGraph.setCachedLayout(CurveResourceConfig.getCachedLayout(rid));
        // The chart is the graph's touch listener as well as its parent and owner.
        curveGraph.setOnCurveTouchListener(chart);
        curveGraph.setParent(chart);
        chart.setCurveGraph(curveGraph);

        // The floaters take the arguments 0, 4, 2, 4 and 0 and share the res[5] text size; the two
        // built with 0 are aligned RIGHT.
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

        // This floater is installed through setRightFloater with a custom model; edits to the
        // right slot belong here.
        CurveFloater leftBottomFloater = new CurveFloater(4);
        leftBottomFloater.setParent(chart);
        leftBottomFloater.setTextSizeIfChanged(res[5]);
        leftBottomFloater.setHighlighted(true);
        leftBottomFloater.setUseCustomModel(true);
        curveGraph.setRightFloater(leftBottomFloater);

        // This floater fills the left slot, highlighted and with a custom model.
        CurveFloater rightTopFloater = new CurveFloater(0);
        rightTopFloater.setParent(chart);
        rightTopFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        rightTopFloater.setTextSizeIfChanged(res[5]);
        rightTopFloater.setHighlighted(true);
        rightTopFloater.setUseCustomModel(true);
        curveGraph.setLeftFloater(rightTopFloater);
        // The move handler wraps the graph after all of its floaters are attached.
        curveGraph.setTouchHandler(new CfqGraphMoving(curveGraph));

        // Both vertical scales are built with 3. This one has the fixed height res[0] and
        // left-aligned text.
        CurveScale scale1 = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, false);
        CurveLayout.CurveLayoutParams params8 = new CurveLayout.CurveLayoutParams();
        params8.fixedHeight = res[0];
        params8.fixedWidth = -2;
        scale1.setLayoutParams(params8);
        scale1.setParent(chart);
        scale1.setTextAlign(Paint.Align.LEFT);
        scale1.setTextSizeIfChanged(res[3]);
        curveGraph.addScale(scale1);

        CurveScale scale2 = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, true);
        CurveLayout.CurveLayoutParams params9 = new CurveLayout.CurveLayoutParams();
        scale2.setLayoutParams(params9);
        scale2.setParent(chart);
        scale2.setDoubleSided(true);
        // This is the only scale setting not present in the five-day page: index 1 is excluded on
        // this double-sided right scale.
        scale2.setExcludedIndex(1);
        scale2.setAlign(CurveScale.ScaleAlign.RIGHT);
        scale2.setTextSizeIfChanged(res[3]);
        scale2.setMultiLine(true);
        curveGraph.addScale(scale2);

        // The horizontal scale uses 2, and its segment mode 2 matches the two days of the period.
        CurveScale scale3 = new CurveScale(2, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        CurveLayout.CurveLayoutParams params11 = new CurveLayout.CurveLayoutParams();
        scale3.setLayoutParams(params11);
        scale3.setParent(chart);
        scale3.setSegmentMode(2);
        scale3.setMultiLine(true);
        scale3.setTextSizeIfChanged(res[3]);
        curveGraph.addScale(scale3);

        // The header is attached through setRootView, and only the graph is added as a chart
        // child.
        chart.setRootView(baseView);
        chart.addChild(curveGraph);
        // The root view uses layout mode 1 and -1 fixed sizes, then receives the chart as its
        // single child.
        curveRootView.setLayoutMode(1);
        CurveLayout.CurveLayoutParams params12 = new CurveLayout.CurveLayoutParams();
        params12.fixedHeight = -1;
        params12.fixedWidth = -1;
        curveRootView.setLayoutParams(params12);
        curveRootView.addChild(chart);
    }

}
