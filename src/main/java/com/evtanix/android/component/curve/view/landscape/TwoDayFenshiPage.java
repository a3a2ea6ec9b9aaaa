/*
 * Builds the landscape two-day intraday chart page: initView assembles a tree of curve components
 * and hangs it on the inherited root view. Two units sit side by side. A FenshiCurveUnit at 66
 * percent width holds an info bar and a TwoDayFenshiGraph with five floaters and two vertical
 * scales. A TechCurveUnit at 33 percent width holds a double-line model and a cursor graph with
 * its own floaters and scales. Every floater, scale, model and graph gets its unit as parent, and
 * each graph names its unit as its touch listener. Margins and text sizes come from entries of
 * CurveResourceConfig.dimensionPixels.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveFloater;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;

import unnamed.CfqGraphMoving;
import unnamed.CurveColorText;
import unnamed.CurveCursorView;
import unnamed.CurveGraph;
import unnamed.CurveLayout;
import unnamed.CurveLayout.CurveLayoutParams;
import unnamed.CurveResourceConfig;
import unnamed.CurveUnit;
import unnamed.Density;
import unnamed.DoubleLineCurveRenderer;
import unnamed.FenshiCurveUnit;
import unnamed.TechCurveUnit;
import unnamed.TwoDayFenshiGraph;

public class TwoDayFenshiPage extends CurveSurfaceView {

    public TwoDayFenshiPage(Context context) {
        super(context);
    }

    public TwoDayFenshiPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoDayFenshiPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        // Margins and text sizes below index into this pixel table; density is used only for the
        // tech model's right margin.
        int[] resource = CurveResourceConfig.dimensionPixels;
        float density = Density.density;

        FenshiCurveUnit unit1 = new FenshiCurveUnit();
        // setPeriod takes a String, so the int 2 is concatenated into "2". The inherited rid
        // becomes the market type, and the same value later fetches both graphs' cached layouts.
        unit1.setPeriod(2 + "");
        unit1.setLayoutMode(1);
        unit1.setMarketType(rid);
        CurveLayoutParams unit1LayoutParams = new CurveLayoutParams();
        // Paired with unit2's 33, the two units split the row roughly two to one.
        unit1LayoutParams.widthPercent = 66;
        unit1LayoutParams.fixedHeight = -1;
        unit1LayoutParams.fixedWidth = -1;
        unit1.setLayoutParams(unit1LayoutParams);

        CurveLayout infoBar = new CurveLayout();
        CurveLayoutParams infoBarParams = new CurveLayoutParams();
        infoBarParams.fixedHeight = -1;
        infoBarParams.fixedWidth = -2;
        infoBar.setLayoutParams(infoBarParams);


        // The kline model is wired twice: it is registered on unit1 through setKlineModel and
        // added as a child of the info bar. The info bar itself joins unit1 only after the graph
        // is built.
        CurveColorText klineModel = new CurveColorText();
        CurveLayoutParams klineModelParams = new CurveLayoutParams();
        klineModelParams.fixedHeight = -2;
        klineModelParams.fixedWidth = -2;
        klineModelParams.topMargin = resource[29];
        klineModelParams.bottomMargin = resource[29];
        klineModelParams.leftMargin = resource[31];
        klineModel.setLayoutParams(klineModelParams);
        klineModel.setParent(unit1);
        klineModel.setTextSizeIfChanged(resource[37]);
        unit1.setKlineModel(klineModel);
        infoBar.addChild(klineModel);

        // graph1 gets index 6 and the cached layout fetched with rid. unit1 is both its parent and
        // its touch listener, and setCurveGraph makes it the unit's graph.
        CurveGraph graph1 = new TwoDayFenshiGraph(CurveCursor.Mode.Cursor, 1, 2);
        CurveLayoutParams graph1Params = new CurveLayoutParams();
        graph1Params.fixedWidth = -1;
        graph1Params.fixedHeight = -1;
        graph1Params.topMargin = resource[29];
        graph1Params.bottomMargin = resource[29];
        graph1Params.leftMargin = resource[30];
        graph1.setLayoutParams(graph1Params);

        graph1.setIndex(6);
        graph1.setCachedLayout(CurveResourceConfig.getCachedLayout(rid));
        graph1.setOnCurveTouchListener(unit1);
        graph1.setParent(unit1);
        unit1.setCurveGraph(graph1);

        // Five floaters fill distinct slots on graph1 (primary, tertiary, extra, right, left), all
        // sized from the same table entry. floater1 and floater9 share constructor value 0, and
        // floater6 and floater8 share 4.
        CurveFloater floater1 = new CurveFloater(0);
        floater1.setParent(unit1);
        floater1.setAlign(CurveFloater.FloaterAlign.RIGHT);
        floater1.setTextSizeIfChanged(resource[5]);
        floater1.setHighlighted(true);
        graph1.setPrimaryFloater(floater1);

        CurveFloater floater6 = new CurveFloater(4);
        floater6.setParent(unit1);
        floater6.setTextSizeIfChanged(resource[5]);
        graph1.setTertiaryFloater(floater6);

        CurveFloater floater3 = new CurveFloater(2);
        floater3.setParent(unit1);
        floater3.setTextSizeIfChanged(resource[5]);
        graph1.setExtraFloater(floater3);

        CurveFloater floater8 = new CurveFloater(4);
        floater8.setParent(unit1);
        floater8.setTextSizeIfChanged(resource[5]);
        floater8.setHighlighted(true);
        // floater8 and floater9 are the only floaters on this page that switch on the custom
        // model.
        floater8.setUseCustomModel(true);
        graph1.setRightFloater(floater8);

        CurveFloater floater9 = new CurveFloater(0);
        floater9.setParent(unit1);
        floater9.setAlign(CurveFloater.FloaterAlign.RIGHT);
        floater9.setTextSizeIfChanged(resource[5]);
        floater9.setHighlighted(true);
        floater9.setUseCustomModel(true);
        graph1.setLeftFloater(floater9);
        // The moving handler is built around the same graph it is installed on; graph2 later gets
        // its own instance the same way.
        graph1.setTouchHandler(new CfqGraphMoving(graph1));

        // scale1 takes a fixed height from the first table entry and draws left-aligned text.
        // scale2 differs in the last constructor flag and is double-sided, right-aligned and
        // multi-line, with index 1 excluded.
        CurveScale scale1 = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, false);
        CurveLayoutParams scale1LayoutParams = new CurveLayoutParams();
        scale1LayoutParams.fixedHeight = resource[0];
        scale1LayoutParams.fixedWidth = -2;
        scale1.setLayoutParams(scale1LayoutParams);
        scale1.setParent(unit1);
        scale1.setTextAlign(Paint.Align.LEFT);
        scale1.setTextSizeIfChanged(resource[3]);
        graph1.addScale(scale1);

        CurveScale scale2 = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, true);
        CurveLayoutParams scale2LayoutParams = new CurveLayoutParams();
        scale2.setLayoutParams(scale2LayoutParams);
        scale2.setParent(unit1);
        scale2.setDoubleSided(true);
        scale2.setExcludedIndex(1);
        scale2.setAlign(CurveScale.ScaleAlign.RIGHT);
        scale2.setTextSizeIfChanged(resource[3]);
        scale2.setMultiLine(true);
        graph1.addScale(scale2);

        // infoBar is added before graph1, so unit1 holds its children in that order.
        unit1.addChild(infoBar);
        unit1.addChild(graph1);


        // TechCurveUnit receives rid in its constructor and again as its market type.
        TechCurveUnit unit2 = new TechCurveUnit(rid);
        unit2.setLayoutMode(1);
        unit2.setMarketType(rid);
        CurveLayoutParams unit2LayoutParams = new CurveLayoutParams();
        unit2LayoutParams.widthPercent = 33;
        unit2LayoutParams.fixedHeight = -1;
        unit2LayoutParams.fixedWidth = -1;
        unit2.setLayoutParams(unit2LayoutParams);

        // The model is typed as CurveColorText but built as DoubleLineCurveRenderer. The cast to
        // CurveUnit.CursorVisibleListener, used when registering it as unit2's touch listener,
        // relies on that runtime class and throws ClassCastException otherwise.
        CurveColorText multiKlineModel = new DoubleLineCurveRenderer();
        multiKlineModel.setState(0);
        CurveLayoutParams klineModelParams2 = new CurveLayoutParams();
        klineModelParams2.fixedWidth = -2;
        klineModelParams2.fixedHeight = -1;
        klineModelParams2.leftMargin = resource[33];
        // Scales 2 by display density and truncates toward zero, e.g. density 2.75 gives 5.5 and
        // then 5 pixels.
        klineModelParams2.rightMargin = (int) (2 * density);
        klineModelParams2.topMargin = resource[29];
        multiKlineModel.setLayoutParams(klineModelParams2);
        multiKlineModel.setParent(unit2);
        multiKlineModel.setTextSizeIfChanged(resource[4]);
        multiKlineModel.setVisible(true);
        unit2.setOnCurveTouchListener((CurveUnit.CursorVisibleListener) multiKlineModel);
        unit2.setKlineModel(multiKlineModel);

        CurveGraph graph2 = new CurveCursorView(CurveCursor.Mode.TechCursor, 2, 2);
        CurveLayoutParams graph2Params = new CurveLayoutParams();
        graph2Params.fixedWidth = -1;
        graph2Params.fixedHeight = -1;
        graph2Params.leftMargin = resource[32];
        // The right margin is the sum of two table entries, while the left margin uses a single
        // one.
        graph2Params.rightMargin = resource[6] + resource[30];
        graph2Params.topMargin = resource[29];
        graph2Params.bottomMargin = resource[29];
        graph2.setIndex(4);
        graph2.setCachedLayout(CurveResourceConfig.getCachedLayout(rid));
        graph2.setLayoutParams(graph2Params);
        graph2.setParent(unit2);
        graph2.setOnCurveTouchListener(unit2);
        unit2.setCurveGraph(graph2);
        unit2.addChild(multiKlineModel);
        unit2.addChild(graph2);

        // scale3 is explicitly enabled, and its model is switched into empty-value mode.
        CurveScale scale3 = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
        scale3.setLayoutParams(new CurveLayoutParams());
        scale3.setParent(unit2);
        scale3.setEnabled(true);
        scale3.getModel().setEmptyValueMode(true);
        scale3.setTextAlign(Paint.Align.LEFT);
        scale3.setTextSizeIfChanged(resource[3]);
        graph2.addScale(scale3);

        CurveFloater floater4 = new CurveFloater(1);
        floater4.setParent(unit2);
        floater4.setTextSizeIfChanged(resource[5]);
        graph2.setSecondaryFloater(floater4);

        CurveFloater floater7 = new CurveFloater(0);
        floater7.setParent(unit2);
        floater7.setHighlighted(true);
        graph2.setTouchHandler(new CfqGraphMoving(graph2));
        floater7.setAlign(CurveFloater.FloaterAlign.RIGHT);
        floater7.setTextSizeIfChanged(resource[5]);
        floater7.setHighlighted(true);
        graph2.setPrimaryFloater(floater7);

        // scale5 is the only horizontal scale on the page, with segment mode 2 and multi-line
        // text.
        CurveScale scale5 = new CurveScale(2, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        scale5.setLayoutParams(new CurveLayoutParams());
        scale5.setParent(unit2);
        scale5.setSegmentMode(2);
        scale5.setMultiLine(true);
        scale5.setTextSizeIfChanged(resource[3]);
        graph2.addScale(scale5);

        // curveRootView is inherited from CurveSurfaceView. It gets the same -1 size values as the
        // units, then receives unit1 followed by unit2.
        curveRootView.setLayoutMode(1);
        CurveLayoutParams rootViewLayoutParams = new CurveLayoutParams();
        rootViewLayoutParams.fixedHeight = -1;
        rootViewLayoutParams.fixedWidth = -1;
        curveRootView.setLayoutParams(rootViewLayoutParams);

        curveRootView.addChild(unit1);
        curveRootView.addChild(unit2);

    }

}
