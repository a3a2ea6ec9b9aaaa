/*
 * Builds a two-pane curve page inside curveRootView: a main unit weighted 68 and a technical unit
 * weighted 32, added in that order. The main unit holds a text line and a graph carrying left,
 * right and bottom scales plus three floaters. The technical unit holds a graph carrying a
 * two-line header, a left scale, a floater and a bitmap zoom overlay. Each view gets its parent,
 * layout params and text size, with sizes read by position from CurveResourceConfig's pixel table
 * and fixed margins multiplied by Density.scale.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.util.HexinUtils;

import unnamed.CurveColorText;
import unnamed.CurveResourceConfig;
import unnamed.BitmapOverlayView;
import unnamed.DoubleLineCurveRenderer;
import unnamed.CurveGraph;
import unnamed.CurveLayout;
import unnamed.CurveUnit;
import unnamed.CurveView;
import unnamed.FenshiAxisGraph;
import unnamed.FenshiCurveUnit;
import unnamed.CurveCursorView;
import unnamed.TechCurveUnit;
import unnamed.CfqGraphMoving;
import unnamed.Density;

public class FenshiVerticalPage extends CurveSurfaceView {

    public FenshiVerticalPage(Context context) {
        super(context);
    }

    public FenshiVerticalPage(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public FenshiVerticalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        int[] sizes = CurveResourceConfig.dimensionPixels;
        float density = Density.scale;

        FenshiCurveUnit unit = new FenshiCurveUnit();
        // The same layout mode and market type are given to the technical unit below, so both
        // panes follow this page's rid.
        unit.setLayoutMode(1);
        unit.setMarketType(this.rid);
        CurveLayout.CurveLayoutParams layoutParams = new CurveLayout.CurveLayoutParams();
        // The 68 and 32 weights divide the root's space between the main unit and the technical
        // unit.
        layoutParams.weight = 68;
        layoutParams.width = -1;
        layoutParams.height = -1;
        unit.setLayoutParams(layoutParams);

        CurveColorText text = new CurveColorText();
        text.setState(8);
        CurveLayout.CurveLayoutParams textParams = new CurveLayout.CurveLayoutParams();
        // The text line spans the window width; its padding and text size come from the shared
        // pixel table.
        textParams.width = HexinUtils.getWindowWidth();
        textParams.height = 1;
        textParams.leftMargin = 0;
        textParams.paddingTop = sizes[24];
        textParams.paddingBottom = sizes[25];
        text.setLayoutParams(textParams);
        text.setTextSizeIfChanged((float) sizes[37]);
        text.setParent(unit);
        CurveGraph graph = new FenshiAxisGraph(CurveCursor.Mode.Cursor, 4, 4);
        CurveLayout.CurveLayoutParams rootProps = new CurveLayout.CurveLayoutParams();
        rootProps.height = -1;
        rootProps.width = -1;
        rootProps.leftMargin = 0;
        rootProps.rightMargin = 0;
        rootProps.bottomMargin = (int) (density * 10.0F);
        graph.setLayoutParams(rootProps);
        graph.setIndex(6);
        graph.setCachedLayout(CurveResourceConfig.getCachedLayout(this.rid));
        // The unit handles touches on its own graph, and the moving handler wraps that same graph.
        graph.setOnCurveTouchListener((CurveView.OnCurveTouchListener) unit);
        graph.setParent(unit);
        graph.setTouchHandler((new CfqGraphMoving(graph)));
        unit.setCurveGraph(graph);
        unit.addChild(text);
        unit.addChild(graph);
        // The text view is both a child of the unit and its K-line model, so one instance is drawn
        // and updated.
        unit.setKlineModel(text);

        // 左侧刻度
        CurveScale left_scale = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, false);
        CurveLayout.CurveLayoutParams cStyle = new CurveLayout.CurveLayoutParams();
        // Top and bottom padding shorten the height over which this scale spreads its three
        // labels.
        cStyle.paddingTop = (int) (density * 3.0F);
        cStyle.paddingBottom = (int) (density * 3.0F);
        left_scale.setLayoutParams(cStyle);
        left_scale.setParent(unit);
        left_scale.setTextAlign(Paint.Align.LEFT);
        left_scale.setTextSizeIfChanged((float) sizes[3]);
        graph.addScale(left_scale);

        // 右侧刻度（百分比）
        CurveScale right_scale = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, true);
        CurveLayout.CurveLayoutParams rScale = new CurveLayout.CurveLayoutParams();
        rScale.paddingTop = (int) (density * 3.0F);
        rScale.paddingBottom = (int) (density * 3.0F);
        right_scale.setLayoutParams(rScale);
        right_scale.setParent(unit);
        // The percentage scale skips index 1, so only its top and bottom labels are drawn.
        right_scale.setDoubleSided(true);
        right_scale.setAlign(CurveScale.ScaleAlign.RIGHT);
        right_scale.setExcludedIndex(1);
        right_scale.setTextSizeIfChanged((float) sizes[3]);
        graph.addScale(right_scale);

        // 底部刻度
        CurveScale bottom_scale = new CurveScale(3, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        bottom_scale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        bottom_scale.setParent(unit);
        // With withOffset false and showTimeLabels left at its default, bindPoints fills this
        // scale with plain scale labels.
        bottom_scale.setWithOffset(false);
        bottom_scale.setTextSizeIfChanged((float) sizes[3]);
        graph.addScale(bottom_scale);

        // The main graph gets three floaters in its primary, tertiary and extra slots; only the
        // primary one is right-aligned and highlighted.
        CurveFloater floater = new CurveFloater(0);
        floater.setParent(unit);
        floater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        floater.setTextSizeIfChanged((float) sizes[5]);
        floater.setHighlighted(true);
        graph.setPrimaryFloater(floater);

        CurveFloater ydFloat = new CurveFloater(4);
        ydFloat.setParent(unit);
        ydFloat.setTextSizeIfChanged((float) sizes[5]);
        graph.setTertiaryFloater(ydFloat);

        CurveFloater gapFloat = new CurveFloater(2);
        gapFloat.setParent(unit);
        gapFloat.setTextSizeIfChanged((float) sizes[5]);
        graph.setExtraFloater(gapFloat);

        // 指标
        TechCurveUnit tech = new TechCurveUnit(this.rid);
        tech.setLayoutMode(1);
        tech.setMarketType(this.rid);
        CurveLayout.CurveLayoutParams techStyle = new CurveLayout.CurveLayoutParams();
        techStyle.weight = 32;
        techStyle.width = -1;
        techStyle.height = -1;
        tech.setLayoutParams(techStyle);
        CurveGraph techGraph = new CurveCursorView(CurveCursor.Mode.Line, 2, 4);
        CurveLayout.CurveLayoutParams lStyle = new CurveLayout.CurveLayoutParams();
        lStyle.height = -1;
        lStyle.width = -1;
        lStyle.topMargin = (int) (density * 8.0F);
        lStyle.leftMargin = 0;
        lStyle.rightMargin = 0;
        techGraph.setLayoutParams(lStyle);
        // Both graphs use the cached layout for the same rid.
        techGraph.setCachedLayout(CurveResourceConfig.getCachedLayout(this.rid));
        techGraph.setIndex(4);
        techGraph.setParent(tech);
        techGraph.setOnCurveTouchListener((CurveView.OnCurveTouchListener) tech);
        tech.addChild(techGraph);
        tech.setCurveGraph(techGraph);

        CurveColorText header = new DoubleLineCurveRenderer();
        CurveLayout.CurveLayoutParams headerParams = new CurveLayout.CurveLayoutParams();
        headerParams.width = -1;
        headerParams.height = -2;
        headerParams.leftMargin = 5;
        headerParams.paddingTop = sizes[22];
        headerParams.paddingBottom = sizes[23];
        header.setLayoutParams(headerParams);
        header.setParent(tech);
        header.setTextSizeIfChanged((float) sizes[4]);
        header.setVisible(true);
        techGraph.setInfoLayer(header);
        // The header is cast to CurveUnit.CursorVisibleListener, so its class must implement that
        // type for this line to run.
        tech.setOnCurveTouchListener((CurveUnit.CursorVisibleListener) header);

        // 指标 技术坐标系的左侧刻度线
        CurveScale tech_left_scale = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
        CurveLayout.CurveLayoutParams tScale = new CurveLayout.CurveLayoutParams();
        // Top padding uses the same pixel-table entry as the header's top padding.
        tScale.paddingTop = sizes[22];
        // Empty-value mode makes vertical drawing skip labels whose display text is null, which
        // suits this single-label scale.
        tech_left_scale.getModel().setEmptyValueMode(true);
        tech_left_scale.setLayoutParams(tScale);
        tech_left_scale.setParent(tech);
        tech_left_scale.setAlign(CurveScale.ScaleAlign.LEFT);
        tech_left_scale.setTextAlign(Paint.Align.LEFT); // 文字默认右对齐，此处改为左对齐
        tech_left_scale.setEnabled(true);
        tech_left_scale.setTextSizeIfChanged((float) sizes[3]);
        techGraph.addScale(tech_left_scale);

        // 指标 技术指标图形的浮动层
        CurveFloater techFloater = new CurveFloater(0);
        techFloater.setParent(tech);
        techFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        techFloater.setTextSizeIfChanged((float) sizes[5]);
        techFloater.setHighlighted(true);
        techGraph.setPrimaryFloater(techFloater);

        // The overlay becomes the technical graph's zoom listener and is parented to the technical
        // unit.
        BitmapOverlayView zoomListener = new BitmapOverlayView();
        zoomListener.setParent(tech);
        zoomListener.setLayoutParams(new CurveLayout.CurveLayoutParams());
        techGraph.setZoomListener(zoomListener);
        // The root takes the same layout mode as both units and receives them in order, main unit
        // first.
        curveRootView.setLayoutMode(1);
        CurveLayout.CurveLayoutParams rootStyle = new CurveLayout.CurveLayoutParams();
        rootStyle.width = -1;
        rootStyle.height = -1;
        curveRootView.setLayoutParams(rootStyle);
        curveRootView.addChild(unit);
        curveRootView.addChild(tech);

    }
}
