/*
 * Builds the landscape intraday chart for the gold and silver market by assembling a tree of curve
 * components under the inherited curveRootView. initView creates one FenshiCurveUnit, which takes
 * the inherited rid as its market type and becomes the parent of every text, scale and floater
 * made here. The unit holds a status row with a colour text line, followed by a wrapper layout
 * around a FenshiAxisGraph. The graph gets three scales, five floaters and a sliding touch
 * handler, and reports its touches back to the unit. The method only wires objects together, and
 * the finished unit is attached to the root as the final step.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;

import unnamed.CurveColorText;
import unnamed.CurveResourceConfig;
import unnamed.CurveGraph;
import unnamed.CurveLayout;
import unnamed.FenshiAxisGraph;
import unnamed.FenshiCurveUnit;
import unnamed.CfqGraphMoving;
import unnamed.Density;

/**
 * 黄金/白银 分时界面
 * 参考 MetalFenshiVerticalPage.java
 */
public class MetalFenshiHorizontalPage extends CurveSurfaceView {

    public MetalFenshiHorizontalPage(Context context) {
        super(context);
    }

    public MetalFenshiHorizontalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalFenshiHorizontalPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        // Every element below reads sizes from this shared array by fixed index, so it must hold
        // at least 38 entries before initView runs; 37 is the highest index used.
        int[] dimens = CurveResourceConfig.dimensionPixels;

        // 预加载横屏光标相关图片
        BitmapCacheManager.getInstance().getBitmap(getContext(), R.drawable.horizon_left_click_bar);
        BitmapCacheManager.getInstance().getBitmap(getContext(), R.drawable.horizon_right_click_bar);
        // The pressed-symbol bitmap goes through ThemeManager instead of the cache manager; the
        // return values of all three calls are discarded, so only their side effects matter.
        ThemeManager.getBitmap(getContext(), 0, R.drawable.kline_symbol_pressed);

        float density = Density.density;

        FenshiCurveUnit fsCurveUnit = new FenshiCurveUnit();
        fsCurveUnit.setLayoutMode(1);

        // 设置市场类型
        fsCurveUnit.setMarketType(rid);

        // layout for curve unit
        CurveLayout.CurveLayoutParams clp = new CurveLayout.CurveLayoutParams();
        // widthPercent is 90 here, while the portrait page uses 100 for the same unit.
        clp.widthPercent = 90;
        clp.width = -1;
        clp.height = -1;
        fsCurveUnit.setLayoutParams(clp);

        // 状态栏
        CurveLayout statusLayout = new CurveLayout();
        CurveLayout.CurveLayoutParams sllp = new CurveLayout.CurveLayoutParams();
        sllp.width = -1;
        sllp.height = -2;
        statusLayout.setLayoutParams(sllp);

        // 详细信息界面
        CurveColorText fmkline = new CurveColorText();

        CurveLayout.CurveLayoutParams fmkclp = new CurveLayout.CurveLayoutParams();
        fmkclp.width = -2;
        fmkclp.height = -2;
        fmkclp.topMargin = dimens[29];
        fmkclp.bottomMargin = dimens[29];
        fmkclp.leftMargin = dimens[31];
        fmkline.setLayoutParams(fmkclp);
        // The text points at fsCurveUnit as its parent before the unit registers it as its kline
        // model, so the unit and the text refer to each other.
        fmkline.setParent(fsCurveUnit);
        fmkline.setTextSizeIfChanged(dimens[37]);
        fsCurveUnit.setKlineModel(fmkline);

        // statusLayout is added to fsCurveUnit later as its first child, ahead of the wrapper that
        // holds the graph.
        statusLayout.addChild(fmkline);

        // 分时的曲线布局
        CurveGraph fenshiCurve = new FenshiAxisGraph(CurveCursor.Mode.Cursor, 6, 4);
        CurveLayout.CurveLayoutParams lp = new CurveLayout.CurveLayoutParams();
        lp.height = -1;
        lp.width = -1;
        lp.bottomMargin = dimens[29];
        lp.topMargin = dimens[29];
        lp.leftMargin = dimens[30];
        // The right margin adds 8 dp, converted to pixels and truncated, to a configured
        // dimension. At density 2.75 this is 8 × 2.75 = 22.0, so 22 px is added to dimens[6]. At
        // density 1.33 it is 10.64, which truncates to 10.
        lp.rightMargin = dimens[6] + (int) (density * 8.0F);
        fenshiCurve.setLayoutParams(lp);
        fenshiCurve.setIndex(6);
        // Plain touch events on the graph are forwarded to fsCurveUnit, and a separate touch
        // handler is installed further down.
        fenshiCurve.setOnCurveTouchListener(fsCurveUnit);
        fenshiCurve.setParent(fsCurveUnit);

        fsCurveUnit.setCurveGraph(fenshiCurve);

        // 分时的坐标轴
        CurveScale leftScale = new CurveScale(7, CurveScale.ScaleOrientation.VERTICAL, false, false);
        CurveLayout.CurveLayoutParams lscp = new CurveLayout.CurveLayoutParams();
        // Only the left scale gets a fixed width, dimens[0]; the right and horizontal scales keep
        // default layout params.
        lscp.width = dimens[0];
        lscp.height = -2;
        leftScale.setLayoutParams(lscp);
        leftScale.setParent(fsCurveUnit);
        leftScale.setTextAlign(Paint.Align.LEFT);
        leftScale.setTextSizeIfChanged(dimens[3]);
        fenshiCurve.addScale(leftScale);

        // The two vertical scales differ only in the last constructor flag and in the right one
        // being double-sided and right-aligned.
        CurveScale rightScale = new CurveScale(7, CurveScale.ScaleOrientation.VERTICAL, false, true);
        rightScale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        rightScale.setParent(fsCurveUnit);
        rightScale.setDoubleSided(true);
        rightScale.setAlign(CurveScale.ScaleAlign.RIGHT);
        rightScale.setTextSizeIfChanged(dimens[3]);
        fenshiCurve.addScale(rightScale);

        CurveScale hscale = new CurveScale(5,
                CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        hscale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        hscale.setParent(fsCurveUnit);
        hscale.setWithOffset(false);
        hscale.setTextSizeIfChanged(dimens[3]);
        fenshiCurve.addScale(hscale);

        // 浮动信息
        CurveFloater primaryFloater = new CurveFloater(0);
        primaryFloater.setParent(fsCurveUnit);
        primaryFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        primaryFloater.setTextSizeIfChanged(dimens[5]);
        primaryFloater.setHighlighted(true);
        fenshiCurve.setPrimaryFloater(primaryFloater);

        CurveFloater tertiaryFloater = new CurveFloater(4);
        tertiaryFloater.setParent(fsCurveUnit);
        tertiaryFloater.setTextSizeIfChanged(dimens[5]);
        fenshiCurve.setTertiaryFloater(tertiaryFloater);

        CurveFloater extraFloater = new CurveFloater(2);
        extraFloater.setParent(fsCurveUnit);
        extraFloater.setTextSizeIfChanged(dimens[5]);
        fenshiCurve.setExtraFloater(extraFloater);

        // Unlike the portrait page, this page also sets right and left floaters, both highlighted
        // and both using a custom model.
        CurveFloater rightFloater = new CurveFloater(4);
        rightFloater.setParent(fsCurveUnit);
        rightFloater.setTextSizeIfChanged(dimens[5]);
        rightFloater.setHighlighted(true);
        rightFloater.setUseCustomModel(true);
        fenshiCurve.setRightFloater(rightFloater);

        CurveFloater leftFloater = new CurveFloater(0);
        leftFloater.setParent(fsCurveUnit);
        leftFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        leftFloater.setTextSizeIfChanged(dimens[5]);
        leftFloater.setHighlighted(true);
        leftFloater.setUseCustomModel(true);
        fenshiCurve.setLeftFloater(leftFloater);

        // The handler is constructed around the same graph it is then installed on.
        CfqGraphMoving cfqSlipeTouchHandler = new CfqGraphMoving(fenshiCurve);
        fenshiCurve.setTouchHandler(cfqSlipeTouchHandler);

        CurveLayout fmk = new CurveLayout();
        CurveLayout.CurveLayoutParams fmclp = new CurveLayout.CurveLayoutParams();
        fmclp.width = -1;
        fmclp.height = -1;
        fmk.setLayoutParams(fmclp);
        // fmk only wraps the graph, whereas the portrait page adds the graph to the unit directly.
        fmk.addChild(fenshiCurve);

        fsCurveUnit.addChild(statusLayout);
        fsCurveUnit.addChild(fmk);

        curveRootView.setLayoutMode(1);

        // 黄金 分时曲线界面布局
        CurveLayout.CurveLayoutParams crlp = new CurveLayout.CurveLayoutParams();
        crlp.width = -1;
        crlp.height = -1;
        // The root gets its layout mode and params before the unit is attached to it below.
        curveRootView.setLayoutParams(crlp);


        // add curve unit to root curve view
        curveRootView.addChild(fsCurveUnit);
    }


}
