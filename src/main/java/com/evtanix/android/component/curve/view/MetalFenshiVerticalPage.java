/*
 * Builds the portrait intraday chart for the gold and silver market with the same kind of
 * component tree as the landscape page. It leaves out the preloaded cursor bitmaps, the left and
 * right floaters and the sliding touch handler. initView hangs a FenshiCurveUnit under the
 * inherited curveRootView and gives it the inherited rid as market type. It then adds two children
 * in order: a layout holding a colour text line, and the FenshiAxisGraph itself, which gets three
 * scales and three floaters parented to the unit.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import unnamed.CurveColorText;
import unnamed.CurveResourceConfig;
import unnamed.CurveGraph;
import unnamed.CurveLayout;
import unnamed.FenshiAxisGraph;
import unnamed.FenshiCurveUnit;
import unnamed.ActionArgs;
import unnamed.Density;

/**
 * 黄金\白银分时界面（纵向)
 *
 */
public class MetalFenshiVerticalPage extends CurveSurfaceView {

    public MetalFenshiVerticalPage(Context context) {
        super(context);
    }

    public MetalFenshiVerticalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalFenshiVerticalPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        // The override adds nothing, so runtime arguments are parsed exactly as in
        // CurveSurfaceView.
        super.parseRuntimeParam(args);

    }

    @Override
    public void initView() {

        int[] dimens = CurveResourceConfig.dimensionPixels;

        float density = Density.density;

        FenshiCurveUnit fsCurveUnit = new FenshiCurveUnit();
        fsCurveUnit.setLayoutMode(1);

        // 设置市场类型
        fsCurveUnit.setMarketType(rid);

        // layout for curve unit
        CurveLayout.CurveLayoutParams clp = new CurveLayout.CurveLayoutParams();
        clp.widthPercent = 100;
        clp.width = -1;
        clp.height = -1;
        fsCurveUnit.setLayoutParams(clp);

        // 详细信息界面
        CurveColorText fmkline = new CurveColorText();
        // The state is set before layout params are attached, and the landscape page never sets a
        // state on its text.
        fmkline.setState(8);
        CurveLayout.CurveLayoutParams fmkclp = new CurveLayout.CurveLayoutParams();
        fmkclp.width = -2;
        // The height is a literal 1 instead of the -1 or -2 values used elsewhere in both pages.
        fmkclp.height = 1;

        fmkclp.topMargin = 0;
        // gravityY and spacing are scaled by density and truncated: at density 1.5, 5 × 1.5 = 7.5
        // becomes 7 px and 2 × 1.5 = 3.0 becomes 3 px.
        fmkclp.gravityY = (int) (5.0F * density);
        fmkclp.spacing = (int) (2.0F * density);
        fmkline.setLayoutParams(fmkclp);

        fmkline.setTextSizeIfChanged(dimens[37]);
        fmkline.setParent(fsCurveUnit);

        CurveLayout fmlayout = new CurveLayout();
        CurveLayout.CurveLayoutParams fmclp2 = new CurveLayout.CurveLayoutParams();
        fmclp2.width = -1;
        fmclp2.height = -2;
        fmlayout.setLayoutParams(fmclp2);
        fmlayout.addChild(fmkline);

        // 分时的曲线布局
        CurveGraph fenshiCurve = new FenshiAxisGraph(CurveCursor.Mode.Cursor, 6, 4);
        CurveLayout.CurveLayoutParams lp = new CurveLayout.CurveLayoutParams();
        lp.height = -1;
        lp.width = -1;
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        // The right margin is 24 dp truncated to pixels, so density 3.0 gives 72 px and density
        // 1.33 gives 31.92, which truncates to 31. No left margin is set, while the landscape page
        // uses dimens[30].
        lp.rightMargin = (int) (density * 24.0F);
        fenshiCurve.setLayoutParams(lp);
        fenshiCurve.setIndex(6);
        fenshiCurve.setOnCurveTouchListener(fsCurveUnit);
        fenshiCurve.setParent(fsCurveUnit);

        fsCurveUnit.setCurveGraph(fenshiCurve);

        fsCurveUnit.addChild(fmlayout);
        fsCurveUnit.addChild(fenshiCurve);
        // The kline model is registered only after both children are added, which the landscape
        // page does earlier; the text's parent was already set above.
        fsCurveUnit.setKlineModel(fmkline);

        // 分时的坐标轴
        CurveScale leftScale = new CurveScale(7, CurveScale.ScaleOrientation.VERTICAL, false, false);
        // Here the left scale gets default params, without the fixed dimens[0] width the landscape
        // page gives it.
        leftScale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        leftScale.setParent(fsCurveUnit);
        leftScale.setTextAlign(Paint.Align.LEFT);
        leftScale.setTextSizeIfChanged(dimens[3]);
        fenshiCurve.addScale(leftScale);

        CurveScale rightScale = new CurveScale(7, CurveScale.ScaleOrientation.VERTICAL, false, true);
        rightScale.setLayoutParams(new CurveLayout.CurveLayoutParams());
        rightScale.setParent(fsCurveUnit);
        rightScale.setDoubleSided(true);
        rightScale.setAlign(CurveScale.ScaleAlign.RIGHT);
        rightScale.setTextSizeIfChanged(dimens[3]);
        fenshiCurve.addScale(rightScale);

        CurveScale hscale = new CurveScale(5, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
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

        // add curve unit to root curve view
        curveRootView.setLayoutMode(1);
        // The root receives the same -1 width and height as in the landscape page before the unit
        // is attached as the last step.
        CurveLayout.CurveLayoutParams crlp = new CurveLayout.CurveLayoutParams();
        crlp.width = -1;
        crlp.height = -1;
        curveRootView.setLayoutParams(crlp);
        curveRootView.addChild(fsCurveUnit);

    }

}
