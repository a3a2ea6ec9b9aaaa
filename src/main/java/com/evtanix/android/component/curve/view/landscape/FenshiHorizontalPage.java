/*
 * Builds the drawable tree for the landscape single-day intraday screen in initView, the setup
 * hook that CurveSurfaceView subclasses override. The inherited curveRootView gets two units side
 * by side. The intraday unit, at 66 percent width, holds a header colour-text and an axis graph
 * with two vertical scales and five floaters. The technical-indicator unit, at 33 percent, holds a
 * two-line header and a cursor graph with a value scale, a time scale, two floaters and a zoom
 * overlay. Each piece is given layout params, a parent unit and a text size from a shared
 * dimension array, then attached to the graph or unit that owns it.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveFloater;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;

import unnamed.BitmapOverlayView;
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
import unnamed.FenshiAxisGraph;
import unnamed.FenshiCurveUnit;
import unnamed.TechCurveUnit;

/**
 * 
 * 横屏分时
 * 
 */
public class FenshiHorizontalPage extends CurveSurfaceView{
	
	@Override
	public void initView(){

		// Sizes are picked from this shared array by index. Index 29 gives the vertical margins,
		// 30, 31 and 36 the horizontal margins, 37 the header text, 3 the scale text, 4 the
		// technical header text, 5 the floater text, and 0 and 6 the scale height and technical
		// right margin.
		int[] resIds = CurveResourceConfig.dimensionPixels;

		// 预先加载图片到缓存
		BitmapCacheManager.getInstance().getBitmap(HexinApplication.getHxApplication(),R.drawable.horizon_left_click_bar);
		// These calls only fill the bitmap caches ahead of use; their return values are not kept.
		BitmapCacheManager.getInstance().getBitmap(HexinApplication.getHxApplication(), R.drawable.horizon_right_click_bar);
		ThemeManager.getBitmap(HexinApplication.getHxApplication(), 0, R.drawable.kline_symbol_pressed);

		// Density scales the technical header's side margins; at density 2 they come to 10 px on
		// the left and 4 px on the right.
		float density = Density.density;
    //fenshi curve unit
      FenshiCurveUnit fenshiCurveUnit = new FenshiCurveUnit();
        // The unit gets the market id rid, inherited from the superclass, and layout mode 1, the
        // same mode later set on the technical unit and on the root.
        fenshiCurveUnit.setLayoutMode(1);
        fenshiCurveUnit.setMarketType(rid);
        CurveLayout.CurveLayoutParams unitParams = new CurveLayout.CurveLayoutParams();
        unitParams.widthPercent = 66;
        unitParams.fixedHeight = -1;
        unitParams.fixedWidth = -1;
        fenshiCurveUnit.setLayoutParams(unitParams);
        
        //curve枢纽
        CurveLayout layout = new CurveLayout();
        // This layout only wraps the header colour-text, so the header enters the unit as one
        // child placed ahead of the graph.
        CurveLayout.CurveLayoutParams layoutParams = new CurveLayout.CurveLayoutParams();
        layoutParams.fixedHeight = -1;
        layoutParams.fixedWidth = -2;
        layout.setLayoutParams(layoutParams);
        
        //初始化顶部colortext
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
        // The same header instance is both registered on the unit as its kline model and placed
        // inside the wrapper layout.
        fenshiCurveUnit.setKlineModel(cursorColorText);
        layout.addChild(cursorColorText);
        
      //分时graph
        CurveGraph fenshiGraph = new FenshiAxisGraph(CurveCursor.Mode.Cursor, 4, 4);
        // The axis graph is created in cursor mode and wired to the intraday unit in three ways:
        // as its touch listener, as its parent and, through setCurveGraph, as its owner.
        CurveLayout.CurveLayoutParams graphParams = new CurveLayout.CurveLayoutParams();
        graphParams.fixedWidth = -1;
        graphParams.fixedHeight = -1;
        graphParams.topMargin = resIds[29];
        graphParams.bottomMargin = resIds[29];
        graphParams.leftMargin = resIds[30];
        fenshiGraph.setLayoutParams(graphParams);
        fenshiGraph.setFlags(6);
        // The axis level comes from the cached layout for rid, the same source the technical graph
        // reads below.
        fenshiGraph.setAxisLevel(CurveResourceConfig.getCachedLayout(rid));
        fenshiGraph.setOnCurveTouchListener((CurveView.OnCurveTouchListener)fenshiCurveUnit);
        fenshiGraph.setParent((CurveView)fenshiCurveUnit);
        fenshiCurveUnit.setCurveGraph(fenshiGraph);
        
        //初始化左右两边的坐标轴
        CurveScale scale = new CurveScale(3,CurveScale.ScaleOrientation.VERTICAL, false, false);
        // The left value scale has a fixed height from index 0 and left-aligned text. The right
        // scale created next uses default params, is double sided and right aligned. Both scales
        // go to the same graph.
        CurveLayout.CurveLayoutParams scaleParams = new CurveLayout.CurveLayoutParams();
        scaleParams.fixedHeight = resIds[0];
        scaleParams.fixedWidth = -2;
        scale.setLayoutParams(scaleParams);
        scale.setParent((CurveView)fenshiCurveUnit);
        scale.setTextAlign(Paint.Align.LEFT);
        scale.setTextSizeIfChanged(resIds[3]);
        fenshiGraph.addScale(scale);
        //右方坐标
        CurveScale rightScale = new CurveScale(3,CurveScale.ScaleOrientation.VERTICAL, false, true);
        rightScale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        rightScale.setParent((CurveView)fenshiCurveUnit);
        rightScale.setDoubleSided(true);
        rightScale.setAlign(CurveScale.ScaleAlign.RIGHT);
        rightScale.setTextSizeIfChanged(resIds[3]);
        fenshiGraph.addScale(rightScale);
        
        //当前
        CurveFloater primaryFloater = new CurveFloater(0);
        // Five floaters are attached through separate setters: primary, tertiary, extra, right and
        // left. All use the text size at index 5, but they differ in constructor argument,
        // alignment, highlighting and the custom-model flag.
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
        // The drag handler is built around this graph instance, so it must be created after the
        // graph exists.
        fenshiGraph.setTouchHandler(new CfqGraphMoving(fenshiGraph));
        
      //将curveunit的顶部colortext(枢纽),和分时图graph控件add到curveunit.
        fenshiCurveUnit.addChild(layout);
        // The header wrapper is added before the graph, so it is the unit's first child.
        fenshiCurveUnit.addChild(fenshiGraph);  
        
        
        //右边技术指标
        TechCurveUnit technicalCurveUnit = new TechCurveUnit(rid);
        // rid reaches the technical unit twice, once through the constructor and once through
        // setMarketType.
        technicalCurveUnit.setLayoutMode(1);
        technicalCurveUnit.setMarketType(rid);
        CurveLayout.CurveLayoutParams techUnitParams = new CurveLayout.CurveLayoutParams();
        techUnitParams.widthPercent = 33;
        techUnitParams.fixedHeight = -1;
        techUnitParams.fixedWidth = -1;
        technicalCurveUnit.setLayoutParams(techUnitParams);
        
      //初始化顶部tech colortext
        CurveColorText technicalColorText = new DoubleLineCurveRenderer();
        technicalColorText.setState(0);
        CurveLayout.CurveLayoutParams techColorTextParams = new CurveLayout.CurveLayoutParams();
        techColorTextParams.fixedHeight = -1;
        techColorTextParams.fixedWidth = -2;
        techColorTextParams.leftMargin = (int)(5*density);
        techColorTextParams.rightMargin = (int)(density*2);
        techColorTextParams.topMargin = resIds[29];
        technicalColorText.setLayoutParams(techColorTextParams);
        technicalColorText.setParent((CurveView)technicalCurveUnit);
        technicalColorText.setVisible(true);
        technicalColorText.setTextSizeIfChanged(resIds[4]);
        // The two-line header is cast to CursorVisibleListener and registered as the unit's touch
        // listener, and it is also set as the unit's kline model.
        technicalCurveUnit.setOnCurveTouchListener((CurveUnit.CursorVisibleListener)technicalColorText);
        technicalCurveUnit.setKlineModel(technicalColorText);
        
        // The technical graph is a line-mode cursor view. Its left margin is a fixed 5 px, while
        // its right margin adds the values at indexes 6 and 36.
        CurveGraph technicalCursor = new CurveCursorView(CurveCursor.Mode.Line, 2, 4);
        CurveLayout.CurveLayoutParams techGraphParams = new CurveLayout.CurveLayoutParams();
        techGraphParams.fixedWidth = -1;
        techGraphParams.fixedHeight = -1;
        techGraphParams.leftMargin = 5;
        techGraphParams.rightMargin = resIds[6]+resIds[36];
        techGraphParams.topMargin = resIds[29];
        techGraphParams.bottomMargin = resIds[29];
        technicalCursor.setFlags(4);
        technicalCursor.setAxisLevel(CurveResourceConfig.getCachedLayout(rid));
        technicalCursor.setLayoutParams(techGraphParams);
        
        technicalCursor.setParent((CurveView)technicalCurveUnit);
        technicalCursor.setOnCurveTouchListener((CurveView.OnCurveTouchListener)technicalCurveUnit);
        technicalCurveUnit.setCurveGraph(technicalCursor);
        // Header first, then graph, matching the child order used in the intraday unit.
        technicalCurveUnit.addChild(technicalColorText);       
        technicalCurveUnit.addChild(technicalCursor);
        
        //技术指标的左侧坐标轴
        scale = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
        // The scale variable is reused. Each new CurveScale is handed to addScale before the
        // variable is reassigned, so the graph keeps every earlier scale.
        scale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        scale.setParent((CurveView)technicalCurveUnit);
        // The technical value scale is put in empty-value mode and enabled explicitly.
        scale.getModel().setEmptyValueMode(true);
        scale.setEnabled(true);
        scale.setTextAlign(Paint.Align.LEFT);
        scale.setTextSizeIfChanged(resIds[3]);
        technicalCursor.addScale(scale);
        
        //技术指标的时间坐标轴
        scale = new CurveScale(2,CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        // The horizontal time axis for the technical graph is built with setWithOffset(false).
        scale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        scale.setParent((CurveView)technicalCurveUnit);
        scale.setWithOffset(false);
        scale.setTextSizeIfChanged(resIds[3]);
        technicalCursor.addScale(scale);
        
      //当前
        CurveFloater floater = new CurveFloater(0);
        // The primary floater is right aligned and highlighted; the secondary floater below uses
        // argument 1 with default alignment.
        floater.setParent((CurveView)technicalCurveUnit);
        floater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        floater.setTextSizeIfChanged(resIds[5]);
        floater.setHighlighted(true);
        technicalCursor.setPrimaryFloater(floater);
        
        //技术(背离)
        floater = new CurveFloater(1);
        floater.setParent((CurveView)technicalCurveUnit);
        floater.setTextSizeIfChanged(resIds[5]);
        technicalCursor.setSecondaryFloater(floater);
        
        //缩放鼠标事件
        BitmapOverlayView bitmapOverlayView = new BitmapOverlayView();
        // The overlay is parented to the technical unit and registered only as the graph's zoom
        // listener; it is not added as a child.
        bitmapOverlayView.setParent((CurveView)technicalCurveUnit);
        bitmapOverlayView.setLayoutParams(new CurveLayout.CurveLayoutParams());
        technicalCursor.setZoomListener(bitmapOverlayView);
        
      //组合
        curveRootView.setLayoutMode(1);
        // The root is configured only after both units are complete. The intraday unit is added
        // first, then the technical unit.
        CurveLayout.CurveLayoutParams rootParams = new CurveLayout.CurveLayoutParams();
        rootParams.fixedHeight = -1;
        rootParams.fixedWidth = -1;
        curveRootView.setLayoutParams(rootParams);
        
        curveRootView.addChild(fenshiCurveUnit);
        curveRootView.addChild(technicalCurveUnit);
	}
	
	/**
	 * The constructors only pass through to CurveSurfaceView; the tree is built in initView.
	 */
	public FenshiHorizontalPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FenshiHorizontalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FenshiHorizontalPage(Context context) {
        super(context);
    }

}
