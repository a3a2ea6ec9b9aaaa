/*
 * Builds the landscape K-line screen as a tree of curve widgets under the inherited curveRootView.
 * One side is a KlineUnit holding the price model text and a KlineGraph. The other is a
 * TechCurveUnit holding the indicator model text and a CurveCursorView. All of the work happens in
 * initView; the constructors only pass through to CurveSurfaceView. Each widget gets its own
 * CurveLayoutParams and its unit as parent, and is then registered with its graph or unit as
 * model, scale, floater or listener. The two units go into the root price first, with width
 * percents 66 and 33.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;

import unnamed.BitmapOverlayView;
import unnamed.CfqGraphMoving;
import unnamed.CurveColorText;
import unnamed.CurveCursorView;
import unnamed.CurveGraph;
import unnamed.CurveLayout.CurveLayoutParams;
import unnamed.CurveResourceConfig;
import unnamed.Density;
import unnamed.DoubleLineCurveRenderer;
import unnamed.KlineGraph;
import unnamed.KlineUnit;
import unnamed.KlineZoom;
import unnamed.MultiLineTextView;
import unnamed.TechCurveUnit;
import unnamed.CurveUnit;

public class KlineHorizontalPage extends CurveSurfaceView {

    @Override
    //初始化views，及其layoutParams等属性
    public void initView() {
        // dimenPixels is read by index up to 37 below, so CurveResourceConfig.dimensionPixels must
        // hold at least 38 entries or initView throws ArrayIndexOutOfBoundsException.
        zoomIndex = KlineZoom.getMaxZoomIndex();
        // 分辨率相关尺寸信息
        int[] dimenPixels = CurveResourceConfig.dimensionPixels;

        //预先加载左滑与右滑按钮图片
        BitmapCacheManager.getInstance().getBitmap(
                HexinApplication.getHxApplication(), R.drawable.horizon_left_click_bar);
        BitmapCacheManager.getInstance().getBitmap(
                HexinApplication.getHxApplication(), R.drawable.horizon_right_click_bar);
        // The returned bitmap is not kept; as with the two cache calls above, only the loading
        // side effect matters here.
        ThemeManager.getBitmap(HexinApplication.getHxApplication(), 0, R.drawable.fenshi_symbol_pressed);

        float density = Density.density;
        // This one padding is the bottom margin of the price model text, the K-line graph and the
        // indicator graph.
        int shouDingYiJianPadding = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp);
        KlineUnit ku = new KlineUnit();
        ku.setLayoutMode(1);
        ku.setMarketType(rid);
        CurveLayoutParams ks = new CurveLayoutParams();
        // 66 percent here and 33 for the technical unit share the row, 99 percent in total.
        ks.widthPercent = 66;
        ks.fixedHeight = -1;
        ks.fixedWidth = -1;
        ku.setLayoutParams(ks);

        // k线模型
        CurveColorText cmv = new CurveColorText();
        CurveLayoutParams cms = new CurveLayoutParams();
        cms.fixedHeight = -1;
        cms.fixedWidth = -2;
        cms.topMargin = dimenPixels[29];
        cms.bottomMargin = shouDingYiJianPadding;
        cms.leftMargin = dimenPixels[35];
        cmv.setLayoutParams(cms);
        cmv.setParent(ku);
        cmv.setBreakIndex(0);
        cmv.setTextSizeIfChanged(dimenPixels[37]);
        ku.setKlineModel(cmv);

        // The time slider is never added as a child of any unit; kg reaches it only through
        // setTimeSlider. Its text is two pixels smaller than the model text, so 30 becomes 28.
        MultiLineTextView mtv = new MultiLineTextView();
        CurveLayoutParams cgs = new CurveLayoutParams();
        cgs.fixedWidth = -2;
        cgs.fixedHeight = -2;
        mtv.setLayoutParams(cgs);
        mtv.setTextSizeIfChanged(dimenPixels[37] - 2);

        // k线图 , KlineUnit的部分
        KlineGraph kg = new KlineGraph(CurveCursor.Mode.Cursor, 4, 4);
        // cgs is rebound to a new object before each widget, so values set here never land on the
        // object already passed to mtv.setLayoutParams.
        cgs = new CurveLayoutParams();
        cgs.fixedWidth = -1;
        cgs.fixedHeight = -1;
        cgs.topMargin = dimenPixels[29];
        cgs.bottomMargin = shouDingYiJianPadding;
        cgs.leftMargin = dimenPixels[34];
        kg.setLayoutParams(cgs);
        // The product is truncated to int: with dimenPixels[6] at 7, 7 * 1.5 = 10.5 gives a gap of
        // 10.
        kg.setGapHeight((int)(dimenPixels[6]*1.5));
        kg.setIndex(6);
        // ku receives the graph's touch callbacks, while the CfqGraphMoving handler is built
        // around kg itself.
        kg.setOnCurveTouchListener(ku);
        kg.setTouchHandler(new CfqGraphMoving(kg));
        kg.setTimeSlider(mtv);
        kg.setParent(ku);
        ku.setCurveGraph(kg);

        CurveScale xAxis = new CurveScale(5, CurveScale.ScaleOrientation.VERTICAL, true, false);
        cgs = new CurveLayoutParams();
        cgs.fixedHeight = dimenPixels[0];
        cgs.fixedWidth = -2;
        // Both gravityY and spacing get five density-scaled pixels, truncated: density 2.75 gives
        // 13.75, so 13.
        cgs.gravityY = (int) (5f * density);
        cgs.spacing = cgs.gravityY;
        xAxis.setLayoutParams(cgs);
        xAxis.setParent(ku);
        xAxis.setTextAlign(Paint.Align.LEFT); // 文本左对齐
        xAxis.setTextSizeIfChanged(dimenPixels[3]);
        kg.addScale(xAxis);

        // k线浮窗
        CurveFloater priceFloater = new CurveFloater(0);
        priceFloater.setParent(ku);
        priceFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        priceFloater.setTextSizeIfChanged(dimenPixels[5]);
        priceFloater.setHighlighted(true);
        kg.setPrimaryFloater(priceFloater);

        CurveFloater volFloater = new CurveFloater(4);
        volFloater.setParent(ku);
        volFloater.setTextSizeIfChanged(dimenPixels[5]);
        kg.setTertiaryFloater(volFloater);

        CurveFloater avFloater = new CurveFloater(2);
        avFloater.setParent(ku);
        avFloater.setTextSizeIfChanged(dimenPixels[5]);
        kg.setExtraFloater(avFloater);

        // The right and left floaters differ from the other three by setUseCustomModel(true). The
        // right one shares constructor argument 4 with volFloater; the left one shares 0 and the
        // RIGHT alignment with priceFloater.
        CurveFloater curPositionFloater = new CurveFloater(4);
        curPositionFloater.setParent(ku);
        curPositionFloater.setTextSizeIfChanged(dimenPixels[5]);
        curPositionFloater.setHighlighted(true);
        curPositionFloater.setUseCustomModel(true);
        kg.setRightFloater(curPositionFloater);

        CurveFloater leftquantityFloater = new CurveFloater(0);
        leftquantityFloater.setParent(ku);
        leftquantityFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        leftquantityFloater.setTextSizeIfChanged(dimenPixels[5]);
        leftquantityFloater.setHighlighted(true);
        leftquantityFloater.setUseCustomModel(true);
        kg.setLeftFloater(leftquantityFloater);


        // Only cmv and kg become children of ku; the scale and floaters are attached to kg, not to
        // the unit.
        ku.addChild(cmv);
        ku.addChild(kg);


        // 技术分析
        TechCurveUnit tcu = new TechCurveUnit(rid);
        tcu.setLayoutMode(1);
        tcu.setMarketType(rid);
        cgs = new CurveLayoutParams();
        cgs.widthPercent = 33;
        cgs.fixedHeight = -1;
        cgs.fixedWidth = -1;
        tcu.setLayoutParams(cgs);

        // 技术分析模型
        CurveColorText techModel = new DoubleLineCurveRenderer();
        cgs = new CurveLayoutParams();
        cgs.fixedHeight = -1;
        cgs.fixedWidth = -2;
        cgs.leftMargin = (int) (5f * density);
        cgs.rightMargin = (int) (2f * density);

        cgs.topMargin = dimenPixels[29];
        techModel.setLayoutParams(cgs);
        techModel.setParent(tcu);
        techModel.setHighlightEnabled(true);
        techModel.setTextSizeIfChanged(dimenPixels[4]);
        // The cast is needed because techModel is declared as CurveColorText. It succeeds only if
        // the DoubleLineCurveRenderer instance implements CursorVisibleListener; otherwise a
        // ClassCastException is thrown here.
        tcu.setOnCurveTouchListener((CurveUnit.CursorVisibleListener) techModel);
        tcu.setKlineModel(techModel);

        // 技术分析走势图
        CurveCursorView techCurveGraph = new CurveCursorView(CurveCursor.Mode.Line, 2, 4);
        cgs = new CurveLayoutParams();
        cgs.fixedWidth = -1;
        cgs.fixedHeight = -1;
        cgs.leftMargin = 5;
        // The left margin is a raw 5 px, but the right one adds eight density-scaled pixels:
        // dimenPixels[6] of 10 at density 2 gives 10 + 16 = 26.
        cgs.rightMargin = dimenPixels[6] + (int) (density * 8f);
        cgs.topMargin = dimenPixels[29];
        cgs.bottomMargin = shouDingYiJianPadding;
        techCurveGraph.setIndex(4);
        techCurveGraph.setLayoutParams(cgs);
        techCurveGraph.setParent(tcu);
        techCurveGraph.setOnCurveTouchListener(tcu);
        tcu.setCurveGraph(techCurveGraph);

        tcu.addChild(techModel);
        tcu.addChild(techCurveGraph);

        // 技术分析标尺
        CurveScale techScaleV = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
        cgs = new CurveLayoutParams();
        cgs.fixedHeight = dimenPixels[0];
        cgs.fixedWidth = -2;
        techScaleV.setLayoutParams(cgs);
        techScaleV.setParent(tcu);
        techScaleV.getModel().setEmptyValueMode(true);
        techScaleV.setAlign(CurveScale.ScaleAlign.LEFT);
        techScaleV.setTextAlign(Paint.Align.LEFT);
        techScaleV.setTextSizeIfChanged(dimenPixels[3]);
        techCurveGraph.addScale(techScaleV);

        CurveScale techScaleH = new CurveScale(2, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        techScaleH.setLayoutParams(new CurveLayoutParams());
        techScaleH.setParent(tcu);
        techScaleH.setWithOffset(true);
        techScaleH.setTextSizeIfChanged(dimenPixels[3]);
        techCurveGraph.addScale(techScaleH);

        CurveFloater mainTechFloater = new CurveFloater(0);
        mainTechFloater.setParent(tcu);
        mainTechFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        mainTechFloater.setTextSizeIfChanged(dimenPixels[5]);
        mainTechFloater.setHighlighted(true);
        techCurveGraph.setPrimaryFloater(mainTechFloater);

        CurveFloater techFloater = new CurveFloater(1);
        techFloater.setParent(tcu);
        techFloater.setTextSizeIfChanged(dimenPixels[5]);
        techCurveGraph.setSecondaryFloater(techFloater);

        // The overlay is not added to tcu; the graph reaches it only as its zoom listener.
        BitmapOverlayView btmv = new BitmapOverlayView();
        btmv.setParent(tcu);
        btmv.setLayoutParams(new CurveLayoutParams());
        techCurveGraph.setZoomListener(btmv);

        // 整体布局
        curveRootView.setLayoutMode(1);
        CurveLayoutParams curveRootViewLayoutParams = new CurveLayoutParams();
        curveRootViewLayoutParams.fixedHeight = -1;
        curveRootViewLayoutParams.fixedWidth = -1;
        curveRootView.setLayoutParams(curveRootViewLayoutParams);
        curveRootView.addChild(ku);
        curveRootView.addChild(tcu);
    }

    /**
     * The constructors only delegate; the widget tree is built later in initView, not at
     * construction.
     */
    public KlineHorizontalPage(Context context) {
        super(context);
    }

    public KlineHorizontalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KlineHorizontalPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
