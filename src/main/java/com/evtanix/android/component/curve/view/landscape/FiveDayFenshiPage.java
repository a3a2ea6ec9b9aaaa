/*
 * Builds the landscape five-day intraday screen in initView. It uses the same two-unit structure
 * as the single-day page: an intraday unit at 66 percent width and a technical unit at 33 percent,
 * both added to the inherited curveRootView. The five-day setup differs in several places. The
 * intraday unit gets period "5" and a FiveDayFenshiGraph. The scales and the technical graph take
 * 5 where the single-day page passes 3, 4 or 2. The technical graph uses TechCursor mode with its
 * own drag handler instead of a zoom overlay, and no images are preloaded.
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
import unnamed.CurveResourceConfig;
import unnamed.CurveUnit;
import unnamed.CurveView;
import unnamed.Density;
import unnamed.DoubleLineCurveRenderer;
import unnamed.FenshiCurveUnit;
import unnamed.FiveDayFenshiGraph;
import unnamed.TechCurveUnit;

/**
 * 横屏五日分时
 */
public class FiveDayFenshiPage extends CurveSurfaceView{
    
	@Override
	public void initView(){

		// Indexes mean the same as on the single-day page. Indexes 32 and 33 also supply the
		// technical graph and header left margins here, replacing fixed or density-based values.
		int[] resIds = CurveResourceConfig.dimensionPixels;

		// Here density only sets the technical header's right margin; at density 3 that margin is
		// 6 px.
		float density = Density.density;
      //fenshi curve unit
      FenshiCurveUnit fenshiCurveUnit = new FenshiCurveUnit();
        // The period is passed as the string "5", made by concatenating the number 5 with an empty
        // string.
        fenshiCurveUnit.setPeriod(5+"");
        fenshiCurveUnit.setLayoutMode(1);
        fenshiCurveUnit.setMarketType(rid);
        CurveLayout.CurveLayoutParams unitParams = new CurveLayout.CurveLayoutParams();
        unitParams.widthPercent = 66;
        unitParams.fixedHeight = -1;
        unitParams.fixedWidth = -1;
        fenshiCurveUnit.setLayoutParams(unitParams);
        
        //curve枢纽
        CurveLayout layout = new CurveLayout();
        // This wrapper layout holds only the header colour-text, so the header enters the unit as
        // one child ahead of the graph.
        CurveLayout.CurveLayoutParams layoutParams = new CurveLayout.CurveLayoutParams();
        layoutParams.fixedHeight = -1;
        layoutParams.fixedWidth = -2;
        layout.setLayoutParams(layoutParams);

      //初始化顶部colordraw
        CurveColorText cursorColorText = new CurveColorText();
        CurveLayout.CurveLayoutParams colorTextParams = new CurveLayout.CurveLayoutParams();
        colorTextParams.fixedHeight = -2;
        colorTextParams.fixedWidth = -2;
        colorTextParams.topMargin = resIds[29];
        colorTextParams.bottomMargin = resIds[29];
        colorTextParams.leftMargin = resIds[31];
        cursorColorText.setLayoutParams(colorTextParams);
        cursorColorText.setParent((CurveView)fenshiCurveUnit);
        cursorColorText.setTextSizeIfChanged(resIds[37]);
        fenshiCurveUnit.setKlineModel(cursorColorText);
        // The header instance is registered on the unit as its kline model and also placed in the
        // wrapper.
        layout.addChild(cursorColorText);

        //分时graph
        CurveGraph fenshiGraph = new FiveDayFenshiGraph(CurveCursor.Mode.Cursor, 4, 5);
        // The five-day graph is constructed with 4 and 5, where the single-day axis graph gets 4
        // and 4.
        CurveLayout.CurveLayoutParams graphParams = new CurveLayout.CurveLayoutParams();
        graphParams.fixedWidth = -1;
        graphParams.fixedHeight = -1;
        graphParams.topMargin = resIds[29];
        graphParams.bottomMargin = resIds[29];
        graphParams.leftMargin = resIds[30];
        fenshiGraph.setLayoutParams(graphParams);
        fenshiGraph.setFlags(6);
        // The axis level is read from the same cached layout for rid as the technical graph below.
        fenshiGraph.setAxisLevel(CurveResourceConfig.getCachedLayout(rid));
        fenshiGraph.setOnCurveTouchListener((CurveView.OnCurveTouchListener)fenshiCurveUnit);

        // The unit is both the graph's parent and, through setCurveGraph, its owner. It also
        // receives the graph's touch events.
        fenshiGraph.setParent((CurveView)fenshiCurveUnit);
        fenshiCurveUnit.setCurveGraph(fenshiGraph);
        
        
        //当前
        CurveFloater primaryFloater = new CurveFloater(0);
        // The five floaters repeat the single-day arrangement. All use the text size at index 5,
        // two are right aligned, and the two set as right and left floaters use a custom model.
        primaryFloater.setParent((CurveView)fenshiCurveUnit);
        primaryFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        primaryFloater.setTextSizeIfChanged(resIds[5]);
        primaryFloater.setHighlighted(true);
        fenshiGraph.setPrimaryFloater(primaryFloater);
        
        //三(四)档
        CurveFloater tertiaryFloater = new CurveFloater(4);
        tertiaryFloater.setParent((CurveView)fenshiCurveUnit);
        tertiaryFloater.setTextSizeIfChanged(resIds[5]);
        fenshiGraph.setTertiaryFloater(tertiaryFloater);
        
        //买（卖）一
        CurveFloater extraFloater = new CurveFloater(2);
        extraFloater.setParent((CurveView)fenshiCurveUnit);
        extraFloater.setTextSizeIfChanged(resIds[5]);
        fenshiGraph.setExtraFloater(extraFloater);
        
        //左边平均线
        CurveFloater rightFloater = new CurveFloater(4);
        rightFloater.setParent((CurveView)fenshiCurveUnit);
        rightFloater.setTextSizeIfChanged(resIds[5]);
        rightFloater.setHighlighted(true);
        rightFloater.setUseCustomModel(true);
        fenshiGraph.setRightFloater(rightFloater);
        
      //右边涨跌
        CurveFloater leftFloater = new CurveFloater(0);
        leftFloater.setParent((CurveView)fenshiCurveUnit);
        leftFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        leftFloater.setTextSizeIfChanged(resIds[5]);
        leftFloater.setHighlighted(true);
        leftFloater.setUseCustomModel(true);
        fenshiGraph.setLeftFloater(leftFloater);
        
        // The drag handler is built around this graph instance and must be created after it.
        fenshiGraph.setTouchHandler(new CfqGraphMoving(fenshiGraph));
        
        // Unlike the single-day page, scales are added after the floaters and the touch handler.
        // Both vertical scales pass 5 as their first argument instead of 3.
        CurveScale scale = new CurveScale(5,CurveScale.ScaleOrientation.VERTICAL, false, false);
        CurveLayout.CurveLayoutParams scaleParams = new CurveLayout.CurveLayoutParams();
        scaleParams.fixedHeight = resIds[0];
        scaleParams.fixedWidth = -2;
        scale.setLayoutParams(scaleParams);
        scale.setParent((CurveView)fenshiCurveUnit);
        scale.setTextAlign(Paint.Align.LEFT);
        scale.setTextSizeIfChanged(resIds[3]);
        fenshiGraph.addScale(scale);

        //右方坐标
        CurveScale rightScale = new CurveScale(5,CurveScale.ScaleOrientation.VERTICAL, false, true);
        rightScale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        rightScale.setParent((CurveView)fenshiCurveUnit);
        rightScale.setDoubleSided(true);
        rightScale.setAlign(CurveScale.ScaleAlign.RIGHT);
        rightScale.setTextSizeIfChanged(resIds[3]);
        // The right scale is compact (multi-line), unlike the single-day page.
        rightScale.setMultiLine(true);
        fenshiGraph.addScale(rightScale);
        
      //将curveunit的顶部枢纽,和分时图graph控件add到curveunit.
        fenshiCurveUnit.addChild(layout);
        // The wrapper is added before the graph, so the header is the unit's first child.
        fenshiCurveUnit.addChild(fenshiGraph);
        
      //右技术指标
        TechCurveUnit technicalCurveUnit = new TechCurveUnit(rid);
        // rid reaches the technical unit through both the constructor and setMarketType.
        technicalCurveUnit.setLayoutMode(1);
        technicalCurveUnit.setMarketType(rid);
        CurveLayout.CurveLayoutParams techUnitParams = new CurveLayout.CurveLayoutParams();
        techUnitParams.widthPercent = 33;
        techUnitParams.fixedHeight = -1;
        techUnitParams.fixedWidth = -1;
        technicalCurveUnit.setLayoutParams(techUnitParams);

        // The two-line header takes its left margin from index 33. It is cast to
        // CursorVisibleListener to serve as the unit's touch listener and is also set as the
        // unit's kline model.
        CurveColorText technicalColorText = new DoubleLineCurveRenderer();
        technicalColorText.setState(0);
        CurveLayout.CurveLayoutParams techColorTextParams = new CurveLayout.CurveLayoutParams();
        techColorTextParams.fixedHeight = -1;
        techColorTextParams.fixedWidth = -2;
        techColorTextParams.leftMargin = resIds[33];
        techColorTextParams.rightMargin = (int)(density*2);
        techColorTextParams.topMargin = resIds[29];
        technicalColorText.setLayoutParams(techColorTextParams);
        technicalColorText.setParent((CurveView)technicalCurveUnit);
        technicalColorText.setTextSizeIfChanged(resIds[4]);
        technicalColorText.setVisible(true);
        technicalCurveUnit.setOnCurveTouchListener((CurveUnit.CursorVisibleListener)technicalColorText);
        technicalCurveUnit.setKlineModel(technicalColorText);

        // TechCursor mode with 2 and 5. The margins come from index 32 on the left and from
        // indexes 6 plus 30 on the right.
        CurveGraph technicalCursor = new CurveCursorView(CurveCursor.Mode.TechCursor, 2, 5);
        CurveLayout.CurveLayoutParams techGraphParams = new CurveLayout.CurveLayoutParams();
        techGraphParams.fixedWidth = -1;
        techGraphParams.fixedHeight = -1;
        techGraphParams.leftMargin = resIds[32];
        techGraphParams.rightMargin = resIds[6]+resIds[30];
        techGraphParams.topMargin = resIds[29];
        techGraphParams.bottomMargin = resIds[29];
        technicalCursor.setFlags(4);
        technicalCursor.setAxisLevel(CurveResourceConfig.getCachedLayout(rid));
        technicalCursor.setLayoutParams(techGraphParams);
        technicalCursor.setParent((CurveView)technicalCurveUnit);
        technicalCursor.setOnCurveTouchListener((CurveView.OnCurveTouchListener)technicalCurveUnit);
        technicalCurveUnit.setCurveGraph(technicalCursor);
        // Header first, then graph, as in the intraday unit.
        technicalCurveUnit.addChild(technicalColorText);       
        technicalCurveUnit.addChild(technicalCursor);
        
        //技术指标的左侧坐标轴
        scale = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
        scale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        scale.setParent((CurveView)technicalCurveUnit);
        scale.getModel().setEmptyValueMode(true);
        scale.setEnabled(true);
        scale.setTextAlign(Paint.Align.LEFT);
        scale.setTextSizeIfChanged(resIds[3]);
        technicalCursor.addScale(scale);
        
        //背离
        CurveFloater floater = new CurveFloater(1);
        floater.setParent((CurveView)technicalCurveUnit);
        floater.setTextSizeIfChanged(resIds[5]);
        technicalCursor.setSecondaryFloater(floater);
        
        //当前
        floater = new CurveFloater(0);
        floater.setParent((CurveView)technicalCurveUnit);
        floater.setHighlighted(true);
        // The technical graph gets its own drag handler here, while the single-day page attaches a
        // zoom overlay to its technical graph instead.
        technicalCursor.setTouchHandler(new CfqGraphMoving(technicalCursor));
        floater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        floater.setTextSizeIfChanged(resIds[5]);
        floater.setHighlighted(true);
        technicalCursor.setPrimaryFloater(floater);
        
      //技术指标的时间坐标轴
      scale = new CurveScale(5,CurveScale.ScaleOrientation.HORIZONTAL, true, false);
      scale.setLayoutParams(new CurveLayout.CurveLayoutParams());
      scale.setParent((CurveView)technicalCurveUnit);
      scale.setSegmentMode(5);
      scale.setMultiLine(true);
      scale.setTextSizeIfChanged(resIds[3]);
      technicalCursor.addScale(scale);
      
        //组合
        curveRootView.setLayoutMode(1);
        CurveLayout.CurveLayoutParams rootParams = new CurveLayout.CurveLayoutParams();
        rootParams.fixedHeight = -1;
        rootParams.fixedWidth = -1;
        curveRootView.setLayoutParams(rootParams);
        
        curveRootView.addChild(fenshiCurveUnit);
        curveRootView.addChild(technicalCurveUnit);
	}
	
	/**
	 * The constructors only pass through to CurveSurfaceView.
	 */
	public FiveDayFenshiPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FiveDayFenshiPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveDayFenshiPage(Context context) {
        super(context);
    }

}
