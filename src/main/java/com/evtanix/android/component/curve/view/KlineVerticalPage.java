/*
 * Builds the portrait K-line screen and keeps its header in step with the current stock. initView
 * fills curveRootView with a KlineUnit and a TechCurveUnit, plus a second TechCurveUnit on big
 * screens, sizing the columns from CurveResourceConfig. The KlineUnit holds a head box, the model
 * text beside a button, and a KlineGraph wrapped in a margin layout. The header and historyText
 * fields are set only in initView. Afterwards, onStockInfoChanged refreshes the header from the
 * stock info. onForeground hands the stock code to sendBy15Cbas, which may log an indicator
 * action. hasSpecialTech returns false for a listed set of codes.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.BitmapOverlayView;
import unnamed.CfqGraphMoving;
import unnamed.CurveButton;
import unnamed.CurveColorText;
import unnamed.CurveCursorView;
import unnamed.CurveGraph;
import unnamed.CurveLayout;
import unnamed.CurveLayout.CurveLayoutParams;
import unnamed.CurveResourceConfig;
import unnamed.CursorBubble;
import unnamed.Density;
import unnamed.DoubleLineCurveRenderer;
import unnamed.FenshiFieldConfig;
import unnamed.FenshiHeadGraph;
import unnamed.KlineGraph;
import unnamed.KlineUnit;
import unnamed.KlineZoom;
import unnamed.MarketTypeUtils;
import unnamed.MultiLineTextView;
import unnamed.RuntimeDataManager;
import unnamed.SharedPrefs;
import unnamed.TechCurveUnit;
import unnamed.CurveUnit;

/**
 * K线图竖屏页面
 */
public class KlineVerticalPage extends CurveSurfaceView {

    /**
     * Set only in initView and read by onStockInfoChanged, which returns early while this is still
     * null.
     */
    private FenshiHeadGraph header; // 头部

    /**
     * Never added to a layout; kg holds it through setIndicatorView.
     */
    private CursorBubble historyText;


    @Override
    //初始化视图，及其layoutParams
    public void initView() {
        // dimenPixels is read by index up to 37 below, so CurveResourceConfig.dimensionPixels
        // needs at least 38 entries.
        zoomIndex = KlineZoom.getMaxZoomIndex();
        // 分辨率相关尺寸信息
        int[] dimenPixels = CurveResourceConfig.dimensionPixels;
        float density = Density.density;
        int shouDingYiJianPadding = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp);
        // Both paddings read the same dimen_10dp resource, so they are equal. The first is used
        // for top margins and the second for bottom margins.
        int shouDingErJianPadding = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp);


        // Big screens read three widths from columnWidths. Otherwise columnRatios is read only at
        // indices 0 and 1, because index 2 is used only for the big-screen unit.
        boolean isBigscreen = HexinUtils.isBigScreen();
        int[] layoutInfos = isBigscreen ? CurveResourceConfig.columnWidths : CurveResourceConfig
                .columnRatios;

        KlineUnit ku = new KlineUnit();
        ku.setLayoutMode(1);
        ku.setMarketType(rid);
        CurveLayoutParams ks = new CurveLayoutParams();
        // columnRatios must hold at least 2 entries and columnWidths at least 3, or these reads
        // throw ArrayIndexOutOfBoundsException.
        ks.widthPercent = layoutInfos[0];
        ks.fixedHeight = -1;
        ks.fixedWidth = -1;
        ku.setLayoutParams(ks);

        // 头部
        CurveLayout headBox = new CurveLayout();
        // headBox draws a background and holds only the header. It is added to ku before ckb and
        // btnLayout, so it is ku's first child.
        headBox.setLayoutMode(1);
        headBox.setShowBackground(true);
        CurveLayoutParams headBoxParams = new CurveLayoutParams();
        headBoxParams.fixedHeight = -1;
        headBoxParams.fixedWidth = -2;
        headBox.setLayoutParams(headBoxParams);

        // The local CurveLayoutParams below is also named header and shadows this field, so the field
        // must be reached through this.
        this.header = new FenshiHeadGraph(getContext());
        CurveLayoutParams header = new CurveLayoutParams();
        header.fixedHeight = -1;
        header.fixedWidth = -2;
        // The chained assignment gives innerPadding and gravityX the same value: density 3 gives
        // (int) 24.0 = 24 px.
        header.innerPadding = header.gravityX = (int) (density * 8);
        this.header.setLayoutParams(header);
        this.header.setParent(ku);
        this.header.setTextSizeIfChanged(dimenPixels[27]);
        this.header.setLargeTextSize(dimenPixels[26]);
        this.header.setOnCurveTouchListener(ku);

        headBox.addChild(this.header);
        ku.addChild(headBox);
        // ku reaches the header both through headBox as a nested child and directly as its head
        // text holder; touches on the header also go to ku.
        ku.setHeadTextHolder(this.header);

        CurveColorText cmv = new CurveColorText();
        CurveLayoutParams cms = new CurveLayoutParams();
        cms.fixedHeight = -1;
        cms.fixedWidth = -2;
        cms.centerInParent = true;
        cms.topMargin = shouDingYiJianPadding;
        cms.gravityY = dimenPixels[24];
        cms.spacing = dimenPixels[25];
        cmv.setLayoutParams(cms);
        cmv.setParent(ku);
        cmv.setBreakIndex(0);
        cmv.setTextSizeIfChanged(dimenPixels[37]);
        cmv.setCompactMode(true);
        ku.setKlineModel(cmv);
        // The cast is checked at run time: cmv is a plain CurveColorText, so this line throws
        // ClassCastException unless that class implements CursorVisibleListener.
        ku.setOnCurveTouchListener((CurveUnit.CursorVisibleListener) cmv);

        // 选股通
        CurveButton cb = new CurveButton();
        cb.setState(8);
        cb.setIndex(18);
        cms = new CurveLayoutParams();
        cms.fixedHeight = dimenPixels[0];
        cms.fixedWidth = dimenPixels[1];
        cms.bottomMargin = shouDingErJianPadding;
        cms.alignRightOfParent = true;
        cms.centerInParent = true;
        cb.setLayoutParams(cms);
        cb.setParent(ku);
        cb.setOnCurveTouchListener(ku);
        cb.setTextSizeIfChanged(dimenPixels[2]);
        // cb is registered with ku as its Xuangu button but is placed inside ckb next to cmv, not
        // added directly to ku.
        ku.setXuanguButton(cb);

        CurveLayout ckb = new CurveLayout();
        // ckb is the only layout here in mode 2; it holds cmv first and then cb.
        ckb.setLayoutMode(2);
        CurveLayoutParams ckbs = new CurveLayoutParams();
        ckbs.fixedHeight = -1;
        ckbs.fixedWidth = -2;
        ckbs.leftMargin = 0;
        ckbs.rightMargin = 0;
        ckb.setLayoutParams(ckbs);
        ckb.addChild(cmv);
        ckb.addChild(cb);
        ku.addChild(ckb);

        // K线图右边留出一段空白
        CurveLayout btnLayout = new CurveLayout();
        btnLayout.setLayoutMode(1);
        CurveLayoutParams btnSize = new CurveLayoutParams();
        btnSize.fixedWidth = -1;
        btnSize.fixedHeight = -1;
        // The right margin uses dimenPixels[5], the same value later given to kg as its gap
        // height.
        btnSize.rightMargin = dimenPixels[5];
        btnLayout.setLayoutParams(btnSize);

        historyText = new CursorBubble();
        CurveLayoutParams hs = new CurveLayoutParams();
        hs.fixedWidth = -2;
        hs.fixedHeight = -2;
        // Margins use getDimensionPixelOffset, which truncates, while the text size uses
        // getDimensionPixelSize, which rounds and is never below 1 px. At density 0.75, 10dp is
        // 7.5, giving 7 and 8.
        int dimen2 = getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);
        hs.leftMargin = hs.rightMargin = dimen2;
        historyText.setText(getResources().getString(R.string.history_text));
        historyText.setLayoutParams(hs);
        historyText.setOnCurveTouchListener(ku);
        historyText.setTextSizeIfChanged(getResources().getDimensionPixelSize(R.dimen.dimen_10dp));

        MultiLineTextView mtv = new MultiLineTextView();
        CurveLayoutParams cgs = new CurveLayoutParams();
        cgs.fixedWidth = -2;
        cgs.fixedHeight = -2;
        mtv.setLayoutParams(cgs);
        mtv.setTextSizeIfChanged(dimenPixels[37] - 2);

        // k线图
        KlineGraph kg = new KlineGraph(CurveCursor.Mode.Cursor, 4, 1);
        cgs = new CurveLayoutParams();
        cgs.fixedWidth = -1;
        cgs.fixedHeight = -1;
        cgs.topMargin = shouDingYiJianPadding;
        cgs.bottomMargin = shouDingErJianPadding;
        cgs.rightInset = 0;
        kg.setLayoutParams(cgs);
        kg.setGapHeight(dimenPixels[5]);
        kg.setIndex(6);
        kg.setOnCurveTouchListener(ku);
        kg.setParent(ku);
        kg.setTouchHandler(new CfqGraphMoving(kg));
        kg.setTimeSlider(mtv);
        kg.setIndicatorView(historyText);

        // kg sits inside btnLayout, so the margin layout is ku's child, yet ku.setCurveGraph still
        // refers to kg directly.
        btnLayout.addChild(kg);
        ku.addChild(btnLayout);
        ku.setCurveGraph(kg);

        // 标尺 向左对齐
        CurveScale yAxis = new CurveScale(5, CurveScale.ScaleOrientation.VERTICAL, true, false);
        cgs = new CurveLayoutParams();
        // Spacing and gravityY both get five density-scaled pixels, truncated: density 2.625 gives
        // 13.125, so 13.
        cgs.spacing = (int) (Density.density * 5f);
        cgs.gravityY = (int) (Density.density * 5f);
        yAxis.setLayoutParams(cgs);
        yAxis.setAlign(CurveScale.ScaleAlign.LEFT);
        yAxis.setTextAlign(Paint.Align.LEFT);
        yAxis.setParent(ku);
        yAxis.setTextSizeIfChanged(dimenPixels[3]);
        yAxis.setScaleSize(5);
        kg.addScale(yAxis);

        // The yAxis variable is reused for a horizontal scale of size 2; the vertical scale was
        // already passed to kg.addScale.
        yAxis = new CurveScale(2, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        yAxis.setLayoutParams(new CurveLayoutParams());
        yAxis.setParent(ku);
        yAxis.setWithOffset(true);
        yAxis.setTextSizeIfChanged(dimenPixels[3]);
        yAxis.setScaleSize(2);
        kg.addScale(yAxis);


        // Only three floaters are set on this graph, with no left or right floater.
        CurveFloater priceFloater = new CurveFloater(0);
        priceFloater.setParent(ku);
        priceFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        priceFloater.setHighlighted(true);
        priceFloater.setTextSizeIfChanged(dimenPixels[5]);
        kg.setPrimaryFloater(priceFloater);

        CurveFloater volFloater = new CurveFloater(4);
        volFloater.setParent(ku);
        volFloater.setTextSizeIfChanged(dimenPixels[5]);
        kg.setTertiaryFloater(volFloater);

        CurveFloater avFloater = new CurveFloater(2);
        avFloater.setParent(ku);
        avFloater.setTextSizeIfChanged(dimenPixels[5]);
        kg.setExtraFloater(avFloater);

        // 技术分析
        TechCurveUnit tcu = new TechCurveUnit(rid );
        tcu.setLayoutMode(1);
        tcu.setMarketType(rid);
        cgs = new CurveLayoutParams();
        // The indicator column takes the second layout entry: a percent from columnRatios, or a
        // value from columnWidths on big screens.
        cgs.widthPercent = layoutInfos[1];
        cgs.fixedHeight = -1;
        cgs.fixedWidth = -1;
        tcu.setLayoutParams(cgs);

        CurveColorText techModel = new DoubleLineCurveRenderer();
        cgs = new CurveLayoutParams();
        cgs.fixedHeight = -1;
        cgs.fixedWidth = -2;
        cgs.topMargin = shouDingYiJianPadding;
        cgs.gravityX = 3;
        cgs.gravityY = dimenPixels[22];
        cgs.spacing = dimenPixels[23];
        techModel.setLayoutParams(cgs);
        techModel.setParent(tcu);
        techModel.setTextSizeIfChanged(dimenPixels[4]);
        techModel.setHighlightEnabled(true);
        tcu.setOnCurveTouchListener((CurveUnit.CursorVisibleListener) techModel);

        // bmvf is not added to tcu; the graph reaches it only through setMarkLayer below, and tcu
        // gets no Xuangu button.
        CurveButton bmvf = new CurveButton();
        bmvf.setState(8);
        bmvf.setIndex(18);
        cgs = new CurveLayoutParams();
        cgs.fixedHeight = dimenPixels[0];
        cgs.fixedWidth = dimenPixels[1];
        bmvf.setLayoutParams(cgs);
        bmvf.setParent(tcu);
        bmvf.setOnCurveTouchListener(tcu);
        bmvf.setTextSizeIfChanged(dimenPixels[2]);

        CurveCursorView techCurveGraph = new CurveCursorView(CurveCursor.Mode.Line, 2, 1);
        cgs = new CurveLayoutParams();
        cgs.fixedWidth = -1;
        cgs.fixedHeight = -1;
        cgs.leftMargin = 5;
        cgs.rightMargin = 5;
        cgs.topMargin = shouDingYiJianPadding;
        cgs.bottomMargin = shouDingErJianPadding;
        techCurveGraph.setIndex(4);
        techCurveGraph.setLayoutParams(cgs);
        techCurveGraph.setParent(tcu);
        techCurveGraph.setOnCurveTouchListener(tcu);
        tcu.addChild(techCurveGraph);
        tcu.setCurveGraph(techCurveGraph);
        // techModel and bmvf reach the graph as its info and mark layers; techCurveGraph is the
        // only child tcu receives.
        techCurveGraph.setInfoLayer(techModel);
        techCurveGraph.setMarkLayer(bmvf);


        // yAxis is rebound a third time, now for tcu, with the model's empty-value mode switched
        // on before layout params are set.
        yAxis = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
        cgs = new CurveLayoutParams();
        cgs.fixedHeight = dimenPixels[0];
        cgs.fixedWidth = -2;
        cgs.gravityY = dimenPixels[22];
        yAxis.getModel().setEmptyValueMode(true);
        yAxis.setLayoutParams(cgs);
        yAxis.setTextAlign(Paint.Align.LEFT);
        yAxis.setAlign(CurveScale.ScaleAlign.LEFT);
        yAxis.setParent(tcu);
        yAxis.setTextSizeIfChanged(dimenPixels[3]);
        techCurveGraph.addScale(yAxis);

        // The overlay is not a child of tcu; the graph reaches it only as its zoom listener.
        BitmapOverlayView btmv = new BitmapOverlayView();
        btmv.setParent(tcu);
        btmv.setLayoutParams(new CurveLayoutParams());
        techCurveGraph.setZoomListener(btmv);


        CurveFloater mainTechFloater = new CurveFloater(0);
        mainTechFloater.setParent(tcu);
        mainTechFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        mainTechFloater.setHighlighted(true);
        mainTechFloater.setTextSizeIfChanged(dimenPixels[5]);
        techCurveGraph.setPrimaryFloater(mainTechFloater);





        // 整体布局
        curveRootView.setLayoutMode(1);
        CurveLayoutParams cs = new CurveLayoutParams();
        cs.fixedHeight = -1;
        cs.fixedWidth = -1;
        curveRootView.setLayoutParams(cs);

        // Children are taken in order: ku, then tcu, then tcu2 when the big-screen branch appends
        // it last.
        curveRootView.addChild(ku);
        curveRootView.addChild(tcu);



        // 大屏时，增加右侧的技术指标
        if(isBigscreen){
            // 技术分析
            TechCurveUnit tcu2 = new TechCurveUnit(rid);
            tcu2.setLayoutMode(1);
            tcu2.setMarketType(rid);
            cgs = new CurveLayoutParams();
            // Only reached on big screens, where layoutInfos is columnWidths and its third entry
            // sizes this extra column.
            cgs.widthPercent = layoutInfos[2];
            cgs.fixedHeight = -1;
            cgs.fixedWidth = -1;
            tcu2.setLayoutParams(cgs);

            // Unlike bmvf, this button gets a bottom margin and right alignment. It is set both as
            // tcu2's Xuangu button and as its graph's mark layer.
            CurveButton bmvf2 = new CurveButton();
            bmvf2.setState(8);
            bmvf2.setIndex(18);
            cgs = new CurveLayoutParams();
            cgs.fixedHeight = dimenPixels[0];
            cgs.fixedWidth = dimenPixels[1];
            cgs.bottomMargin = shouDingErJianPadding;
            cgs.alignRightOfParent = true;
            bmvf2.setLayoutParams(cgs);
            bmvf2.setParent(tcu2);
            bmvf2.setOnCurveTouchListener(tcu2);
            bmvf2.setTextSizeIfChanged(dimenPixels[2]);
            tcu2.setXuanguButton(bmvf2);

            // This model is a plain CurveColorText rather than a DoubleLineCurveRenderer, and
            // tcu2.setKlineModel is called with it.
            CurveColorText techModel2 = new CurveColorText();
            cgs = new CurveLayoutParams();
            cgs.fixedHeight = -1;
            cgs.fixedWidth = -2;
            cgs.topMargin = shouDingYiJianPadding;
            cgs.gravityX = 3;
            cgs.gravityY = dimenPixels[22];
            cgs.spacing = dimenPixels[23];
            techModel2.setLayoutParams(cgs);
            techModel2.setParent(tcu2);
            techModel2.setTextSizeIfChanged(dimenPixels[4]);

            tcu2.setKlineModel(techModel2);
            techModel2.setHighlightEnabled(true);
            // The cast succeeds only if CurveColorText implements CursorVisibleListener; otherwise
            // it throws ClassCastException.
            tcu2.setOnCurveTouchListener((CurveUnit.CursorVisibleListener) techModel2);

            CurveCursorView techCurveGraph2 = new CurveCursorView(CurveCursor.Mode.Line, 2, 1);
            cgs = new CurveLayoutParams();
            cgs.fixedWidth = -1;
            cgs.fixedHeight = -1;
            cgs.leftMargin = 5;
            cgs.rightMargin = 5;
            cgs.topMargin = shouDingYiJianPadding;
            cgs.bottomMargin = shouDingErJianPadding;
            techCurveGraph2.setIndex(4);
            techCurveGraph2.setLayoutParams(cgs);
            techCurveGraph2.setParent(tcu2);
            techCurveGraph2.setOnCurveTouchListener(tcu2);
            tcu2.addChild(techCurveGraph2);
            tcu2.setCurveGraph(techCurveGraph2);
            techCurveGraph2.setInfoLayer(techModel2);
            techCurveGraph2.setMarkLayer(bmvf2);

            CurveScale yAxis2 = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
            cgs = new CurveLayoutParams();
            cgs.gravityY = dimenPixels[22];
            cgs.fixedHeight = dimenPixels[0];
            cgs.fixedWidth = -2;
            yAxis2.getModel().setEmptyValueMode(true);
            yAxis2.setLayoutParams(cgs);
            yAxis2.setAlign(CurveScale.ScaleAlign.LEFT);
            yAxis2.setTextAlign(Paint.Align.LEFT);
            yAxis2.setParent(tcu2);
            yAxis2.setTextSizeIfChanged(dimenPixels[3]);
            techCurveGraph2.addScale(yAxis2);


            BitmapOverlayView btmv2 = new BitmapOverlayView();
            btmv2.setParent(tcu2);
            btmv2.setLayoutParams(new CurveLayoutParams());
            techCurveGraph2.setZoomListener(btmv2);

            CurveFloater mainTechFloater2 = new CurveFloater(0);
            mainTechFloater2.setParent(tcu2);
            mainTechFloater2.setAlign(CurveFloater.FloaterAlign.RIGHT);
            mainTechFloater2.setHighlighted(true);
            mainTechFloater2.setTextSizeIfChanged(dimenPixels[5]);
            techCurveGraph2.setPrimaryFloater(mainTechFloater2);

            // Appended after ku and tcu, so it becomes the third child of the root.
            curveRootView.addChild(tcu2);
        }
    }

    public KlineVerticalPage(Context context) {
        super(context);
    }

    public KlineVerticalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KlineVerticalPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onForeground() {
        // The superclass call runs first. The code is sent only when stock info is present, so a
        // page without a stock skips it.
        super.onForeground();
        if (getStockInfo() != null) {
            sendBy15Cbas(getStockInfo().getCode());
        }

    }

    /**
     * Reads two settings and logs one action only when all conditions hold. The page-size value
     * for the code must be 2, the step count must be 7170, the user must pass isLevel3Vip, and the
     * SharedPrefs flag for the current user id must be true. If the runtime data manager is null,
     * stockId falls back to 5, so nothing is logged.
     */
    public void sendBy15Cbas(String code) {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        int stockId;
        if (runtimeDataManager != null) {
            stockId = runtimeDataManager.getSettings().getPageSizeFor(code);
        } else {
            stockId = 5;
        }
        if (2 == stockId) {
            int type = -1;
            if (runtimeDataManager != null) {
                // type stays -1 when the manager is null, which can never equal 7170. This only
                // matters if stockId were 2 without a manager, and the fallback of 5 already
                // prevents that.
                type = runtimeDataManager.getSettings().getStepCount();
            }
            if (7170 == type) {
                if (HexinUtils.isLevel3Vip()
                        && SharedPrefs.getBoolean("sp_name_jiaoyi_xihao_push_status",
                                MiddlewareProxy.getUserId(), true)) {
                    // The action name is the prefix kxian_ followed by the indicator name
                    // BehaviorTracker gives for the step count.
                    String resultTwo = "kxian_" + BehaviorTracker.getIndicatorName(type);
                    BehaviorTracker.logStockAction(0, resultTwo, null, false);
                }
            }
        }
    }


    @Override
    protected void onStockInfoChanged() {
        super.onStockInfoChanged();
        // The header is created in initView, so a stock change arriving before that is ignored
        // after the superclass has handled it.
        if (header == null) {
            return;
        }
        // A new FenshiFieldConfig is built from the current stock info on every change and pushed
        // to the header.
        FenshiFieldConfig config = new FenshiFieldConfig(getStockInfo());
        header.setHeadData(config);
    }

    @Override
    protected boolean hasSpecialTech() {
        // Returns false when MarketTypeUtils.isOneOf accepts the code against the five listed
        // values. Otherwise, and whenever stock info is null, the superclass decides.
        if(getStockInfo()!=null && MarketTypeUtils.isOneOf(getStockInfo().getCode(), "88","216","97","98","100")){
            return false;
        }
        return super.hasSpecialTech();
    }
}
