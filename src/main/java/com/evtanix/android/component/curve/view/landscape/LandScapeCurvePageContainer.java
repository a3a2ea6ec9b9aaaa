/*
 * Drives the landscape chart page. One container swaps between an intraday view, a K-line view and
 * five- and two-minute views, sends lifecycle events to the chart components found in the visible
 * view, switches stocks by list tap or vertical swipe, and runs the line-drawing mode. A page
 * parameter enters through parseRuntimeParam, which sets the current stock and the per-tab frame
 * ids. Bottom-bar changes go through handleTabChange and switchCurveTab into replaceCurveView and
 * refreshComponents, and stock changes go through changeStock and changeStockAndRefresh. When a
 * stock's market id is not numeric, the change waits: a stock-info request is sent and
 * dispatchStockInfo finishes the change according to changeType. All these paths read and update
 * curTabIndex/preTabIndex, frameIds/lastFrameIds and the per-tab component vectors.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.GGBasePageButton;
import com.evtanix.android.component.HuaxianMenuView;
import com.evtanix.android.component.HuaxianSingleOperateMenuView;
import com.evtanix.android.component.StockBaseMMPriceView;
import com.evtanix.android.component.curve.patternline.DrawLineMenuItemView;
import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.line.BaseLine;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.fenshitab.component.FenShiHeadLineComponent;
import com.evtanix.android.component.hangqing.qihuo.QhFenshiYDMMCJMXView;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.PeroidTechL2ButtonList;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.ActionArgs;
import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.LandscapeSwitcher;
import unnamed.CurveUiHelper;
import unnamed.CurveColorText;
import unnamed.CurveResourceConfig;
import unnamed.CurveGraph;
import unnamed.CurveHelper;
import unnamed.CurveView;
import unnamed.KlineUnit;
import unnamed.TechCurveUnit;
import unnamed.FenshiFieldConfig;
import unnamed.FenshiLayoutHelper;
import unnamed.CurLandFrameListener;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.DataReceiver;
import unnamed.TradeUiManager;
import unnamed.PageStackController;
import unnamed.DialogFactory;
import unnamed.RuntimeDataManager;
import unnamed.UserInfoManager2;
import unnamed.CurveSeries;
import unnamed.StockInfoHttpClient;
import unnamed.UserStateListener;
import unnamed.ObserverRegistry;
import unnamed.AppLog;
import unnamed.ToastUtils;
import unnamed.SharedPrefs;

/**
 * The chart surface (line selection, vertical swipes), the bottom bar (tab change, tech button),
 * the stock-info request and the page lifecycle all call back into this one view, so each of those
 * callbacks can change the shared tab and stock state.
 */
public class LandScapeCurvePageContainer extends RelativeLayout implements
        CurveGraph.SingleLineMenuListener, View.OnClickListener, ComponentLifecycle, StockInfoHttpClient.StockInfoCallback,
        CurveSurfaceView.TouchMoveUpDownListener, LandCurvePageBottomBar.ItemChangedListener,
        LandCurvePageBottomBar.TechButtonClickListener
{
    public static final String TAG = "LandScapeCurvePageContainer";

    /**
     * Event codes accepted by dispatchEvent. Each code maps to one ComponentLifecycle call, except
     * EVENT_REQUEST, which is handled outside the switch and reaches only components that are
     * DataReceivers.
     */
    public static final int EVENT_ONBACKGROUND = 1;

    public static final int EVENT_ONFOREGROUND = 2;

    public static final int EVENT_ONREMOVE = 3;

    public static final int EVENT_ONLOCK = 4;

    public static final int EVENT_ONUNLOCK = 5;

    public static final int EVENT_REQUEST = 6;

    public static final int EVENT_ONPAGEFINISHLOAD = 7;

    public static final int EVENT_STOPREALDATE = 8;

    public static final int EVENT_ONACTIVITY = 9;

    /**
     * 分时视图
     */
    private View fenshiCurveView;
    /**
     * K线视图
     */
    private View klineCurveView;
    /**
     * 5分钟
     */
    private View fiveMinCurveView;
    /**
     * 2分钟
     */
    private View twoMinCurveView;

    /**
     * Head view for the K-line tab. In overlay mode initViews creates it standalone rather than
     * finding it in the layout, so replaceCurveView always has a head to attach when tab 1 is
     * shown.
     */
    private KlineLandscapeHeadView klineHeadView;
    /**
     * One head line per minute-based tab. Each must be a separate instance because a view can have
     * only one parent. replaceCurveView picks one by curTabIndex, and rebuildCurveViews or
     * switchCurveTab recreate them.
     */
    private FenShiHeadLineComponent fenshiHeadLine, fiveMinHeadLine, twoMinHeadLine;
    /**
     * K-line unit of the current surface. It is re-read from the new surface after every swap to
     * tab 1 and linked to klineHeadView so the head shows its data.
     */
    private KlineUnit klineUnit; 
    /**
     * Each tab view carries its own surface, so this field is re-pointed by replaceCurveView on
     * every swap. Many methods dereference it directly, so it must be set before any tab change or
     * drawing action.
     */
    private CurveSurfaceView curveSurfaceView;

    private LinearLayout curveHeadContainer;

    private TextView stockNameView;
    private TextView stockCodeView;
    private TextView smallWindowTextView;
    private ImageView closeImage;

    private ImageView columnIndicatorImage;

    private ImageView smallWindowImage;
    private LinearLayout stockListContainer;
    private LinearLayout techListContainer;
    private LinearLayout fenshiKlineContainer;

    private ListView stockListView;
    private ListView techListView;
    private StockListAdapter stockAdapter;
    private TechListAdapter techAdapter;

    private List<EQBasicStockInfo> stockList;

    /**
     * Components keyed by tab index (0 intraday, 1 K-line, 2 five-minute, 3 two-minute), not by
     * frame id. getComponentsForTab stores an empty vector on first access, so lookups through it
     * never return null.
     */
    private Map<Integer, Vector<ComponentLifecycle>> componentsByFrame = new HashMap<Integer, Vector<ComponentLifecycle>>();
    /**
     * When set, dispatchEvent reports container-level foreground, background and remove to it,
     * around the per-component calls.
     */
    private ComponentContainer containerListener;
    /**
     * Last parameter given to parseRuntimeParam. dispatchParam overwrites its payload with
     * currentStock before passing it to each component, and notifyUiManagerFrame does nothing
     * while it is null.
     */
    private ActionArgs runtimeParam;
    private EQBasicStockInfo currentStock = null;

    /**
     * Source of the swipeable stock list, read in getStockList. dispatchStockInfo only redraws the
     * stock list when this is set.
     */
    private CurveSeries titleLabelList;

    /** 曲线视图的rid */
    private int curRid = -1;
    /**
     * 切换股票或者周期类型
     */
    private int changeType = -1; 

    /**
     * Passed to MiddlewareProxy.requestFlush after each foreground or component refresh.
     */
    private boolean needFlush = false;

    private LandCurvePageBottomBar bottomBar;
    /**
     * Receives indicator changes picked in the tech list, as type 2 with the indicator id.
     */
    private PeroidTechL2ButtonList.OnPeroidTechChangeListener peroidTechListener;
    /**
     * Set to false just before the tech list asks peroidTechListener to change the indicator. The
     * call that comes back through notifyTechChangedByCurveViewClicked is then swallowed once and
     * the flag restored, so the list's own highlight update is not repeated.
     */
    private boolean techChangeEnabled = true;

    /**
     * Frame ids indexed by tab index, from FenshiLayoutHelper.getTabIds for the stock's market and
     * code. Every access uses curTabIndex or preTabIndex (0 to 3), so the array needs four
     * entries.
     */
    private int[] frameIds;
    /**
     * Previous frameIds array, kept so stats after a stock change can report the frame the user
     * came from.
     */
    private int[] lastFrameIds;
    /**
     * Tab index of the view on screen, in the order 0 intraday, 1 K-line, 2 five-minute, 3
     * two-minute. This differs from the bottom bar's index order.
     */
    private int curTabIndex = 0;
    /**
     * Tab shown before the last switch. dispatchBackgroundAndRemove and the stats getters read it.
     */
    private int preTabIndex = 0;

    private List<TechItem> techItems = new ArrayList<TechItem>();

    /**
     * Start index from settings. It only decides which rights button is highlighted.
     */
    int defaultTabIndex = -1;
    private StockInfoHttpClient marketIdRequest;

    /**
     * True when applyFrameIds saw the first three ids change. The current views are then rebuilt
     * rather than reused.
     */
    private boolean frameIdsChanged = false;
    /**
     * stockListExpanded drives toggleStockList. techListHidden records that hideTechListIfVisible
     * closed the list. techMarginSet makes adjustTechListMargins run once.
     */
    private boolean stockListExpanded = false, techListHidden = false, techMarginSet = false;

    /**
     * Stock indexes are positions in stockList, and -1 means the current stock is not in the list.
     * From -1 a swipe up selects index 0, while a swipe down does nothing. changeSource, just
     * below, is 1 for a tap and 2 for a swipe. sendCbasChangeEvent uses it to choose the stats
     * event.
     */
    private int lastStockIndex = -1, curStockIndex = -1, curTechIndex = -1;
    /** 切换股票的来源：1 点击，2 滑动 */
    private int changeSource = -1;
    /**
     * 除权和前复权按钮
     */
    TextView exRightsBtn,preRightsBtn;
    /**
     * 股票详情按钮
     */
    private View priceButton;
	/**
	 * priceButtonYidang and futuresCjmxView are found inside the active tab view by
	 * initWDMXVisibilityState. updateWdmPriceButtons may clear one of priceButton and
	 * futuresCjmxView, after which visibility changes skip it.
	 */
	private View priceButtonYidang;
	private View futuresCjmxView;

    // 画线
    /** 画线主菜单，即子按钮列表 */
    private HuaxianMenuView huaxianMenuView;
    /** 画单根线的菜单 */
    private HuaxianSingleOperateMenuView singleOperateMenuView;
    /** 画线入口按钮 */
    private ImageView huaxianEntranceBtn;
    /** 画线状态下退出按钮 */
    private TextView huaxianCloseBtn;

    /** 分时、k线页面，分布在分时k线区域 */
    private RelativeLayout curveMainView;

    /**
     * Dismissed in onBackground so no popup outlives the foreground page.
     */
    PopupWindow popupWindow;

    public LandScapeCurvePageContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public LandScapeCurvePageContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LandScapeCurvePageContainer(Context context)
    {
        super(context);
    }

    /**
     * Children can only be looked up once inflation has finished. applyTheme runs after initViews
     * because it uses the fields initViews fills.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        initViews();
        applyTheme();
    }
    
    public void setSmallWindowVisibilityGONE()
    {
    	// Does nothing unless both small-window views have been assigned.
    	if(smallWindowImage != null && smallWindowTextView != null)
		{
    		smallWindowTextView.setVisibility(GONE);
    		smallWindowImage.setVisibility(GONE);
		}
    }
    
    public void setSmallWindowVisibilityVisible()
    {
    	// Besides showing both views, registers this container as their click listener.
    	if(smallWindowImage != null && smallWindowTextView != null)
		{
    		smallWindowTextView.setVisibility(VISIBLE);
    		smallWindowImage.setVisibility(VISIBLE);
    		smallWindowTextView.setOnClickListener(this);
    		smallWindowImage.setOnClickListener(this);
		}
    }

    /**
     * Looks up the child views, wires the click and callback listeners, and picks the starting tab
     * from the surface's rid. Overlay types start on tab 0, with the container registered as the
     * intraday view. Other types start on tab 1, with the container registered as the K-line view
     * and the bottom bar showing no selection (-1). Either way the other tab's view field stays
     * null until switchCurveTab inflates it. preTabIndex starts equal to curTabIndex, so the first
     * switch backgrounds the right components.
     */
    private void initViews()
    {
        curveHeadContainer = (LinearLayout) findViewById(R.id.ll_curvehead_container);
        curveHeadContainer.setOnClickListener(this);
        stockNameView = (TextView) findViewById(R.id.tv_stockname);
        stockCodeView = (TextView) findViewById(R.id.tv_stockcode);

        closeImage = (ImageView) findViewById(R.id.tv_close);
        columnIndicatorImage = (ImageView) findViewById(R.id.iv_columnlist_indicator);

        LinearLayout headContainer = (LinearLayout) findViewById(R.id.ll_stockinfo_container);
        headContainer.setOnClickListener(this);

        LinearLayout back = (LinearLayout) findViewById(R.id.ll_backbtn_container);
        back.setOnClickListener(this);

        stockListContainer = (LinearLayout) findViewById(R.id.ll_stocklist_container);
        techListContainer = (LinearLayout) findViewById(R.id.ll_techlist_container);
        fenshiKlineContainer = (LinearLayout) findViewById(R.id.ll_fenshi_kline_container);

        stockListView = (ListView) findViewById(R.id.lv_stocklist);
        techListView = (ListView) findViewById(R.id.lv_techlist);
        // The adapter copies techItems, so setValue later clearing this shared list does not empty
        // the adapter until updateItems is called.
        techAdapter = new TechListAdapter(techItems);
        techListView.setAdapter(techAdapter);

        /** 除权和前复权按钮 */
        exRightsBtn = (TextView) findViewById(R.id.tv_chuquan);
        preRightsBtn = (TextView) findViewById(R.id.tv_qianfuquan);
        exRightsBtn.setOnClickListener(this);
        preRightsBtn.setOnClickListener(this);

        curveSurfaceView = (CurveSurfaceView) findViewById(R.id.curveview);
        // Gives the surface a back-reference to this container.
        curveSurfaceView.setmLandScapeCurvePageContainer(this);

        // 画线
        huaxianMenuView = (HuaxianMenuView) findViewById(R.id.ll_huaxian_menu_container);
        singleOperateMenuView = (HuaxianSingleOperateMenuView) findViewById(R.id.huaxian_single_menu);
        huaxianEntranceBtn = (ImageView) findViewById(R.id.huaxian_entrance_btn);
        huaxianEntranceBtn.setOnClickListener(this);

        huaxianCloseBtn = (TextView) findViewById(R.id.huaxian_close);
        curveMainView = (RelativeLayout) findViewById(R.id.curve_main_view);

        // Line selections on the top graph arrive in onSingleLineMenuShow. Each new surface needs
        // this registration again, which onItemChangedDone and rebuildCurveViews repeat.
        curveSurfaceView.getTopCurveGraph().setOnCurveTouchListener(this);

        bottomBar = (LandCurvePageBottomBar) findViewById(R.id.land_bottom_bar);
        bottomBar.setmOnItemChangedListener(this);
        bottomBar.setmOnTechButtonClickedListener(this);
        bottomBar.setLandScapeCurvePageContainer(this);

        if (curveSurfaceView != null)
        {
            curRid = curveSurfaceView.getmRid();
            curveSurfaceView.setmTouchMoveUpDownListener(this);
            
            if(CurveResourceConfig.isOverlayType(this.curRid))
            {
                curTabIndex = 0;
                fenshiCurveView = findViewById(R.id.ll_curveview_container);
                fenshiHeadLine = (FenShiHeadLineComponent) findViewById(R.id.price_title);
                // Created standalone so a K-line head exists for the first switch to tab 1.
                klineHeadView = new KlineLandscapeHeadView(getContext());
                bottomBar.setSelectedIndex(0);
            }
            else{
                curTabIndex = 1;
                klineCurveView = findViewById(R.id.ll_curveview_container);
                klineHeadView = (KlineLandscapeHeadView) findViewById(R.id.kline_head_view);
                // The head view listens for cursor visibility on the surface, so the values it
                // shows follow the cursor.
                curveSurfaceView.setOnCursorVisibleListener(klineHeadView);
                klineUnit = curveSurfaceView.getKlineUnit();
                if (klineUnit != null) {
					klineUnit.setLandscapeHead(klineHeadView);
				}
                updateKlineHeadData();
                refreshKlineHead();
                bottomBar.setSelectedIndex(-1);
            }
            
            preTabIndex = curTabIndex;
        }
        // The start index only sets the colours of the two rights buttons.
        defaultTabIndex = MiddlewareProxy.getmRuntimeDataManager().getSettings().getStartIndex();
        updateTabTextColor(defaultTabIndex);
    }
    
    /**
     * Builds the K-line head's field configuration from currentStock. refreshKlineHead simply
     * calls this.
     */
    private void updateKlineHeadData() {
    	final FenshiFieldConfig fieldConfig = new FenshiFieldConfig(currentStock);
    	klineHeadView.setKlineHeadData(fieldConfig);
    }

    /**
     * Each colour and drawable is resolved through ThemeManager so the active theme's variant is
     * used. The page background and the head container share one colour key.
     */
    private void applyTheme()
    {
    	this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_ffffff_212125));
    	closeImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.land_kline_close));
        columnIndicatorImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.land_curve_page_arrow_down));
        findViewById(R.id.rl_land_curve_page_head_container).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_ffffff_212125));
        findViewById(R.id.tv_divider_chq_techs).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_3d3d42));
        findViewById(R.id.tv_divider_header_middler).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_3d3d42));
        findViewById(R.id.tv_divider_middler_bottom).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_3d3d42));
        huaxianEntranceBtn.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.huanxian_entrance_img));
    }

    /**
     * The argument is the start index, not a colour. Exactly one of the two rights buttons gets
     * the highlight colour and the other gets the normal colour.
     */
    private void updateTabTextColor(int color)
    {
        int normalColor = ThemeManager.getColor(getContext(), R.color.land_curve_normal_text_color);
        int hightColor = ThemeManager.getColor(getContext(), R.color.land_curve_hightlight_text_color);

        // 10 为前复权
        if (color == 10)
        {
            exRightsBtn.setTextColor(normalColor);
            preRightsBtn.setTextColor(hightColor);
        }
        else
        {
            exRightsBtn.setTextColor(hightColor);
            preRightsBtn.setTextColor(normalColor);
        }
    }

    /**
     * Returns the four tab views in tab-index order (0 intraday, 1 K-line, 2 five-minute, 3
     * two-minute). Existing views are reused and only missing ones inflated, unless remove is
     * true, in which case all four are inflated fresh. For example, with only the K-line view
     * present and remove false, slots 0, 2 and 3 are inflated and slot 1 is the existing view.
     * Layouts depend on market and code, so the market string must parse as an integer. Returns
     * null when there is no current stock.
     */
    private View[] inflateCurveViews(boolean remove)
    {
        if (this.currentStock == null)
        {
            return null;
        }
        View[] views = new View[] { fenshiCurveView, klineCurveView, fiveMinCurveView, twoMinCurveView };
        int marketId = Integer.parseInt(this.currentStock.getMarket());
        if (klineCurveView == null || remove)
        {
            int layoutId = FenshiLayoutHelper.getLayoutId(marketId, 1, currentStock.getCode());
            views[1] = LayoutInflater.from(getContext()).inflate(layoutId, null);
        }
        if (fenshiCurveView == null || remove)
        {
            int layoutId = FenshiLayoutHelper.getLayoutId(marketId, 0, currentStock.getCode());
            views[0] = LayoutInflater.from(getContext()).inflate(layoutId, null);
        }
        if (fiveMinCurveView == null || remove)
        {
            int layoutId = FenshiLayoutHelper.getLayoutId(marketId, 2, currentStock.getCode());
            views[2] = LayoutInflater.from(getContext()).inflate(layoutId, null);
        }
        if (twoMinCurveView == null || remove)
        {
            int layoutId = FenshiLayoutHelper.getLayoutId(marketId, 3, currentStock.getCode());
            views[3] = LayoutInflater.from(getContext()).inflate(layoutId, null);
        }
        return views;
    }

    /**
     * Inflates a new head line for the current market and code. Each call returns its own
     * instance, which is why rebuildCurveViews calls it once per minute-based tab.
     */
    private FenShiHeadLineComponent createHeadLineComponent()
    {
        int marketId = Integer.parseInt(this.currentStock.getMarket());
        int headLayoutId = FenshiLayoutHelper.getHeadlineLayoutId(marketId, this.currentStock.getCode());
        return (FenShiHeadLineComponent) LayoutInflater.from(getContext()).inflate(headLayoutId, null);
    }
    
    /**
     * Each tab view has its own copies of the price buttons, so the fields are re-pointed at the
     * copies inside the view on screen. For tabs 0 and 3, updateWdmPriceButtons then chooses
     * between priceButton and futuresCjmxView; tabs 1 and 2 keep all three references as found. A
     * GGBasePageButton finally re-checks permission and restyles itself.
     */
    public void initWDMXVisibilityState(){
		if(curTabIndex == 0 && fenshiCurveView != null){
			priceButtonYidang = fenshiCurveView.findViewById(R.id.page_gg_price_button_yidang);
			priceButton = fenshiCurveView.findViewById(R.id.page_gg_price_button);
			futuresCjmxView = fenshiCurveView.findViewById(R.id.page_qh_gg_price_yidang_cjmx);
			updateWdmPriceButtons();
		} else if(curTabIndex == 3){
    		priceButtonYidang = twoMinCurveView.findViewById(R.id.page_gg_price_button_yidang);
        	priceButton = twoMinCurveView.findViewById(R.id.page_gg_price_button);
        	futuresCjmxView = twoMinCurveView.findViewById(R.id.page_qh_gg_price_yidang_cjmx);
        	updateWdmPriceButtons();
    	} else if(curTabIndex == 2){
			priceButtonYidang = fiveMinCurveView.findViewById(R.id.page_gg_price_button_yidang);
        	priceButton = fiveMinCurveView.findViewById(R.id.page_gg_price_button);
        	futuresCjmxView = fiveMinCurveView.findViewById(R.id.page_qh_gg_price_yidang_cjmx);
    	} else if(curTabIndex == 1){
    		priceButtonYidang = klineCurveView.findViewById(R.id.page_gg_price_button_yidang);
        	priceButton = klineCurveView.findViewById(R.id.page_gg_price_button);
        	futuresCjmxView = klineCurveView.findViewById(R.id.page_qh_gg_price_yidang_cjmx);
    	}
  
		if(priceButton instanceof GGBasePageButton){
			((GGBasePageButton)priceButton).checkPermissionAndSetStyle();
		}
	}
    
    /**
     * 更新全屏期货个股和外盘期货盘口按钮的显示
     */
    private void updateWdmPriceButtons()
    {
    	// When isUseWDHangqing returns true, priceButton shows and futuresCjmxView hides;
    	// otherwise the reverse. The field of the hidden one is then set to null, so
    	// setPriceButtonVisibility and setHuaxianEntranceBtnPosition no longer touch it.
    	boolean isShowWdmButton = HexinUtils.isUseWDHangqing(currentStock);
    	if(futuresCjmxView != null)
		{
    		futuresCjmxView.setVisibility(isShowWdmButton?View.GONE:View.VISIBLE);
    		if(!isShowWdmButton && futuresCjmxView instanceof QhFenshiYDMMCJMXView)
			{
    			((QhFenshiYDMMCJMXView)futuresCjmxView).showOrHideGotoPayBtn(currentStock);
			}
		} 
    	if(priceButton != null)
		{
    		priceButton.setVisibility(isShowWdmButton?View.VISIBLE:View.GONE);
		}
    	if(isShowWdmButton)
    	{
    		futuresCjmxView = null;
    	}else{
    		priceButton = null;
    	}
    }

    /**
     * Tells each current-tab component that implements CurLandFrameListener which frame id the tab
     * shows. Does nothing until frameIds is set. refreshComponents calls it right after
     * recollecting components.
     */
    public void initComponentsFrameid()
    {
        if (frameIds != null)
        {
            for (ComponentLifecycle component : getComponents())
            {
                if (component instanceof CurLandFrameListener)
                {
                    ((CurLandFrameListener) component).setmCurLandFrameid(frameIds[curTabIndex]);
                }
            }
        }
    }

    /**
     * 替换当前显示的曲线视图
     * 
     * @param curveView
     */
    public void replaceCurveView(View curveView)
    {
        // Exceptions are logged and swallowed, so callers carry on after a failed swap.
        try
        {
            if (fenshiKlineContainer == null || curveHeadContainer == null) { return; }
            // Order matters: the outgoing tab's components are backgrounded and removed while
            // preTabIndex still names them, before their view leaves the container.
            dispatchBackgroundAndRemove(); // 切换时，对原有组件分发退后台和移除事件
            fenshiKlineContainer.removeAllViews();

            // A view still attached to another parent cannot be added, so it is detached first.
            detachFromParent(curveView); // 从之前的父容器中移出
            fenshiKlineContainer.addView(curveView);
            // Every tab view has its own CurveSurfaceView, so the field is re-pointed and the
            // swipe and container callbacks are registered on the new one.
            curveSurfaceView = (CurveSurfaceView) curveView.findViewById(R.id.curveview);
            curveSurfaceView.setmTouchMoveUpDownListener(this);
            curveSurfaceView.setmLandScapeCurvePageContainer(this);
            curveHeadContainer.removeAllViews();
            // The head above the chart follows curTabIndex. For tab 1, the new surface's K-line
            // unit is linked to the shared head view and the head data is rebuilt.
            View headLine = null;
            if(curTabIndex == 0){
            	headLine = fenshiHeadLine;
            }else if(curTabIndex == 2){
            	headLine = fiveMinHeadLine;
            }else if(curTabIndex == 3){
            	headLine = twoMinHeadLine;
            }else if(curTabIndex == 1){
            	headLine = klineHeadView;
            }
            detachFromParent(headLine);
            curveHeadContainer.addView(headLine);
            if(curTabIndex == 1){
            	klineUnit = curveSurfaceView.getKlineUnit();
            	if (klineUnit != null) {
					klineUnit.setLandscapeHead(klineHeadView);
				}
            	updateKlineHeadData();
            	refreshKlineHead();
            }
        }
        catch (Exception e)
        {
            AppLog.logThrowable(e);
        }
    }

    private void detachFromParent(View v)
    {
        // Removes every child of the current parent, not only this view. A null view, or one whose
        // parent is not a ViewGroup, is left alone.
        if (v != null) {
			if (v.getParent() instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) (v.getParent());
				vg.removeAllViews();
			}
		}
    }

    /**
     * 切换曲线视图时调用
     */
    private void dispatchBackgroundAndRemove()
    {
        // Targets preTabIndex, so switchCurveTab must have stored the old tab there before
        // replaceCurveView runs.
        dispatchEvent(EVENT_ONBACKGROUND, preTabIndex);
        dispatchEvent(EVENT_ONREMOVE, preTabIndex);
    }

    public void requestStockMarketID(EQBasicStockInfo stockInfo)
    {
        // Each call replaces the stored client. The reply is delivered to dispatchStockInfo, which
        // releases the client on its normal path.
        AppLog.logInfo(TAG, "requestStockMarketID()");
        marketIdRequest = new StockInfoHttpClient();
        marketIdRequest.setCallback(this);
        marketIdRequest.requestStockInfo(stockInfo);
    }

    @Override
    public void onClick(View v)
    {
        // The back area doubles as the drawing-mode exit. The close image is visible outside
        // drawing mode and huaxianCloseBtn inside it; enterDrawLineMode and closeDrawLineMode swap
        // the two.
        switch (v.getId())
        {
            case R.id.ll_backbtn_container:
            	if (closeImage.getVisibility() == View.VISIBLE) {
					onBackButtonClicked();
				} else if (huaxianCloseBtn.getVisibility() == View.VISIBLE) {
					sendCbasAtCloseDrawLine();
					singleOperateMenuView.hideAllSubMenu();
					setCreateLineButtonBackgroundAndCancelDrawLine();
					// Edited lines bring up the save dialog, whose buttons end in
					// doClickDialogBtn. Unedited lines close drawing mode at once, with no stats
					// event id.
					if (curveSurfaceView.getTopCurveGraph().isLineEdited()) {
						showHuaxianDataSaveDialog("close_huaxian", 0, null);
					} else {
						doClickDialogBtn("close_huaxian", 0, null, null);
					}
				}
            	break;
            case R.id.ll_stockinfo_container:
                // Tapping the stock header toggles the list and also cancels any pending line
                // creation.
                toggleStockList();
                singleOperateMenuView.hideAllSubMenu();
				setCreateLineButtonBackgroundAndCancelDrawLine();
                break;
            case R.id.huaxian_entrance_btn:
                sendCbasAtEnterDrawLine();
                enterDrawLineMode();
                break;
        }
    }

	public void sendCbasAtEnterDrawLine() {
		String str = "";
		// The key follows the bottom bar's index order (0 intraday, 1 two-minute, 2 five-minute,
		// anything else K-line), not curTabIndex's order.
		if (bottomBar.getCurSelectTabIndexWithSub() == 0) {
			str = "fenshi.huaxian";
		} else if (bottomBar.getCurSelectTabIndexWithSub() == 1) {
			str = "twofenshi.huaxian";
		} else if (bottomBar.getCurSelectTabIndexWithSub() == 2) {
			str = "fivefenshi.huaxian";
		} else {
			str = "kxian.huaxian";
		}
		BehaviorTracker.logStockAction(1, str, null, false);
	}

	public void sendCbasAtCloseDrawLine() {
		BehaviorTracker.logStockAction(1, "huaxian.tuichu", null, false);
	}

	/**
	 * Puts the shared LineDataManager into drawing mode and starts editing the lines of the top
	 * graph's stock. Then it swaps the header close image for the drawing exit button, hides the
	 * entrance and price buttons, and hides the bottom bar's tech container and any open tech
	 * list.
	 */
	public void enterDrawLineMode() {
		LineDataManager.getInstance().setDrawLineMode(true);
		LineDataManager.getInstance().startEditing(curveSurfaceView.getTopCurveGraph().getStockKey());
		CurveUiHelper.setScreenOrientation(6);

		// The guide overlay keeps appearing on every entry until the shared-preference flag reads
		// true; its default here is false.
		if (!SharedPrefs.getBoolean("sp_name_save_first_draw_line_flag", "sp_key_first_draw_line_flag", false)) {
			findViewById(R.id.drawline_guide_view).setVisibility(View.VISIBLE);
		}

		curveSurfaceView.notifyCursorVisible(false, 500L);

		ImageView folder = (ImageView) huaxianMenuView.findViewById(R.id.huaxian_fold_operate_img);
		folder.setImageResource(ThemeManager.getDrawableRes(R.drawable.close_huaxian_menu_bg_selector));
		huaxianMenuView.setVisibility(View.VISIBLE);
		huaxianMenuView.findViewById(R.id.huaxian_main_menu_view).setVisibility(View.VISIBLE);

		closeImage.setVisibility(View.GONE);
		huaxianCloseBtn.setVisibility(View.VISIBLE);
		huaxianEntranceBtn.setVisibility(View.GONE);
		setPriceButtonVisibility(View.GONE);

		// The chart area's right margin becomes negative. With a 5dp dimension of 10 px it is set
		// to -10 px, extending the chart 10 px past the container's right edge. closeDrawLineMode
		// puts it back to 0.
		int interval = -HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curveMainView.getLayoutParams();
		params.setMargins(0, 0, interval, 0);
		curveMainView.setLayoutParams(params);
		bottomBar.findViewById(R.id.item_tech_container).setVisibility(View.INVISIBLE);

		if (techListContainer.getVisibility() == View.VISIBLE) {
			techListContainer.setVisibility(View.GONE);
			bottomBar.setTechListVisiable(false);
		}

	}

	/**
	 * Undoes enterDrawLineMode. Editing is finished, and resetCurveGraph then persists and reloads
	 * the stock's lines. The hide-all button returns to its hide state, and the exit and close
	 * controls swap back.
	 */
	public void closeDrawLineMode() {
		LineDataManager.getInstance().setDrawLineMode(false);

		// The orientation is only reset when landscape was not entered manually.
		if (!MiddlewareProxy.isInLandscapeByManual()) { 
			CurveUiHelper.setScreenOrientation(2);
		}

		LineDataManager.getInstance().finishEditing(curveSurfaceView.getTopCurveGraph().getStockKey());
		resetCurveGraph();

		huaxianMenuView.setVisibility(View.GONE);
		DrawLineMenuItemView button = (DrawLineMenuItemView) huaxianMenuView.findViewById(R.id.huaxian_hide_and_show_all_operate);
		button.setLineImage(ThemeManager.getDrawableRes(R.drawable.hide_all_line));
		button.setLineText(getResources().getString(R.string.drawline_hide));

		closeImage.setVisibility(View.VISIBLE);
		huaxianCloseBtn.setVisibility(View.GONE);
		huaxianEntranceBtn.setVisibility(View.VISIBLE);
		setPriceButtonVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curveMainView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		curveMainView.setLayoutParams(params);

		// The tech container reappears only for bottom-bar indexes other than 0, 1 and 2, that is,
		// K-line periods.
		if (bottomBar.getCurSelectTabIndexWithSub() != 0 && bottomBar.getCurSelectTabIndexWithSub() != 2
				&& bottomBar.getCurSelectTabIndexWithSub() != 1) {
			bottomBar.findViewById(R.id.item_tech_container).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Only the buttons still referenced are changed. A button cleared by updateWdmPriceButtons
	 * keeps the visibility that method gave it.
	 */
	public void setPriceButtonVisibility(int visibility)
	{
		if (priceButton != null)
		{
			priceButton.setVisibility(visibility);
		}

		if (priceButtonYidang != null)
		{
			priceButtonYidang.setVisibility(visibility);
		}
		if(futuresCjmxView != null)
		{
			futuresCjmxView.setVisibility(visibility);
		}
	}

	/**
	 * Asks whether edited lines should be kept before closing drawing mode or changing stock.
	 * Cancel reloads the stock's lines from cache, dropping the edits; OK persists them. Both
	 * finish editing and then run the pending action through doClickDialogBtn, each with its own
	 * stats id. stockIndex and stocks matter only for change_stock.
	 */
	public void showHuaxianDataSaveDialog(final String actionName, final int stockIndex, final List<EQBasicStockInfo> stocks) {
		String titleOfdialog = getResources().getString(R.string.revise_notice);
		String contentOfDailog = getResources().getString(R.string.drawline_dialog_content);
		String cancelBtnString = getResources().getString(R.string.drawline_dialog_cancel);
		String okString = getResources().getString(R.string.drawline_dialog_ok);
		final Dialog dialog = DialogFactory.createWeituoConfirmDialog(getContext(), titleOfdialog, contentOfDailog, cancelBtnString, okString);

		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		TextView content = (TextView) dialog.findViewById(R.id.prompt_content);
		content.setGravity(Gravity.CENTER);

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The stock key is read when the button is pressed, so it names the stock on the
				// top graph at that moment.
				String stockKey = curveSurfaceView.getTopCurveGraph().getStockKey();
				LineDataManager.getInstance().loadLinesFromCache(stockKey);
				LineDataManager.getInstance().finishEditing(stockKey);
				doClickDialogBtn(actionName, stockIndex, stocks, "huaxian.bcqx");
				dialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String stockKey = curveSurfaceView.getTopCurveGraph().getStockKey();
				LineDataManager.getInstance().persistLines(stockKey);
				LineDataManager.getInstance().finishEditing(stockKey);
				doClickDialogBtn(actionName, stockIndex, stocks, "huaxian.bc");
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 点击“是否保存数据”对话框的确定按钮或者取消按钮
	 * 
	 */
	public void doClickDialogBtn(String actionName, int stockIndex, List<EQBasicStockInfo> stocks, String cbasClickEventId) {
		// close_huaxian leaves drawing mode. change_stock switches to stocks[stockIndex] as a
		// tapped change.
		if (actionName.equals("close_huaxian")) {
			closeDrawLineMode();
		}

		if (actionName.equals("change_stock")) {
			changeSource = 1;
			// Picking the stock already shown returns here, which also skips hiding the menu and
			// sending the stats event.
			if (curStockIndex == stockIndex) {
				return;
			}
			// The old index is saved first so setListItemHighLight can restore that row's colour.
			lastStockIndex = curStockIndex;
			curStockIndex = stockIndex;
			EQBasicStockInfo stockInfo = stocks.get(stockIndex);
			changeStock(stockInfo);
			setListItemHighLight(stockIndex, lastStockIndex, stockListView);
		}

		singleOperateMenuView.hide();
		// The stats event is only sent when an id is given; the direct path from onClick passes
		// null.
		if(!TextUtils.isEmpty(cbasClickEventId)){
			BehaviorTracker.logStockAction(1, cbasClickEventId, null, false);
		}
	}

    /**
     * 强制刷新
     * 
     */
    private void sendRefreshMessage()
    {
        // Posts a cursor-visibility message carrying INVISIBLE through the surface's handler.
        // Returns quietly when the surface is missing or not attached, since getHandler then gives
        // null.
        if (curveSurfaceView == null) { return; }
        Handler handle = curveSurfaceView.getHandler();
        if (handle == null) { return; }
        Message msg = handle.obtainMessage();
        msg.arg1 = View.INVISIBLE;
        msg.what = CurveSurfaceView.WHAT_SET_CURSOR_VISIBILITY;
        handle.sendMessage(msg);
    }

    private void onBackButtonClicked()
    {
        // Nothing happens, not even the stat, when the landscape activity or its UI manager is
        // missing.
        LandscapeActivity landActivity = MiddlewareProxy.getLandscapeActivity();
        if (landActivity == null || landActivity.getUiManager() == null) { return; }

        TradeUiManager uiManager = landActivity.getUiManager();
        int stackSize = getLandUIControllerSize(uiManager);
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null)
        {
            // With more than one controller on the landscape page stack, back pops one. With one
            // or none, LandscapeSwitcher leaves landscape using the rid and the stock. Without a
            // runtime data manager the activity is finished.
            if (stackSize > 1)
            {
                uiManager.goBack();
            }
            else
            {
                LandscapeSwitcher.switchOrientationByTech(curRid, currentStock);
            }
        }
        else
        {
            landActivity.finish();
        }
        sendCbasCloseLandscape();
    }

    /**
     * 关闭横屏的统计
     */
    private void sendCbasCloseLandscape()
    {
        BehaviorTracker.logStockAction(1, "hengping.close", currentStock, false);
    }

    private void refreshStockHeader()
    {
        updateStockNameAndCode(currentStock);
    }

    private void updateStockNameAndCode(EQBasicStockInfo stock)
    {
        // A stock without a code leaves the header unchanged.
        if (stock == null || stock.getCode() == null) { return; }
        HexinUtils.isStockNameAvailable(stock.getName());

        String stockname = stock.getName();
        // An empty name is replaced by "--" on the stock object itself, so later hasName checks
        // see a name.
        if (TextUtils.isEmpty(stockname))
        {
            stockname = "--";
            stock.setName(stockname);
        }
        stockNameView.setText(stock.getName());
        stockCodeView.setText(stock.getCode());

        // Font size shrinks with name length: under 5 characters 15dp, exactly 5 13dp, more 11dp.
        // "--" has 2 characters and gets 15dp.
        int cnt = stock.getName().length();
        if (cnt == 5)
        {
            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.dimen_13dp));
        }
        else if (cnt < 5)
        {
            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
        }
        else
        {
            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.dimen_11dp));
        }
    }

    /**
     * 收集所有组件
     * 
     * @param rootView
     */
    private void collectComponents(ViewGroup rootView)
    {
        // Walks the tree depth first and adds each ComponentLifecycle view to the current tab's
        // vector, without descending into a component's own children. The container is itself a
        // ComponentLifecycle, so it is excluded at the root to avoid adding itself. Only the
        // active tab's view is attached, so starting from the container collects that tab's
        // components.
        if (rootView == null) { return; }
        Vector<ComponentLifecycle> components = getComponents();
        if (rootView instanceof ComponentLifecycle && !(rootView instanceof LandScapeCurvePageContainer))
        {
            components.add((ComponentLifecycle) rootView);
        }
        else
        {
            int cnt = rootView.getChildCount();
            for (int i = 0; i < cnt; i++)
            {
                View child = rootView.getChildAt(i);
                if (child instanceof ComponentLifecycle)
                {
                    components.add((ComponentLifecycle) child);
                    continue;
                }
                if (child instanceof ViewGroup)
                {
                    collectComponents((ViewGroup) child);
                }
            }
        }
    }

    /**
     * 获取component组件
     */
    protected void ensureComponentsCollected()
    {
        // collectComponents does not check for duplicates, so it only runs on an empty vector.
        // refreshComponents clears the vector first when it wants a fresh collection.
        if (getComponents().isEmpty())
        {
            collectComponents(this);
        }
    }

    
    public void dispatchEvent(int event)
    {
        // Targets only the current tab's components.
        dispatchEvent(event, getComponents());
    }

    /**
     * 向指定tab的组件分发事件
     * 
     * @param event
     * @param tabId
     */
    public void dispatchEvent(int event, int tabId)
    {
        // tabId is a tab index (0 to 3), the same key componentsByFrame uses.
        Vector<ComponentLifecycle> components = getComponentsForTab(tabId);
        dispatchEvent(event, components);
    }

    public void dispatchEvent(int event, Vector<ComponentLifecycle> components)
    {
        // Container-level calls bracket the loop: foreground is reported before the components,
        // background and remove after them. A null or empty vector still gets these container
        // calls.
        if (containerListener != null && event == EVENT_ONFOREGROUND)
        {
            containerListener.onComponentContainerForeground();
        }
        if (components != null && !components.isEmpty())
        {
            int length = components.size();
            for (int i = 0; i < length; i++)
            {
                ComponentLifecycle component = components.elementAt(i);
                switch (event)
                {
                    case EVENT_ONBACKGROUND:
                        component.onBackground();
                        break;
                    case EVENT_ONFOREGROUND:
                        component.onForeground();
                        break;
                    case EVENT_ONREMOVE:
                        component.onRemove();
                        break;
                    case EVENT_ONLOCK:
                        component.lock();
                        break;
                    case EVENT_ONUNLOCK:
                        component.unlock();
                        break;
                    case EVENT_ONPAGEFINISHLOAD:
                        component.onPageFinishInflate();
                        break;
                    case EVENT_ONACTIVITY:
                        component.onActivity();
                    default:
                        break;
                }

                // EVENT_REQUEST matches no switch case and is handled here, reaching only
                // components that are DataReceivers.
                if (event == EVENT_REQUEST && (component instanceof DataReceiver))
                {
                    ((DataReceiver) component).request();
                }

            }
        }
        if (containerListener != null && event == EVENT_ONBACKGROUND)
        {
            containerListener.onComponentContainerBackground();
        }
        if (containerListener != null && event == EVENT_ONREMOVE)
        {
            containerListener.onComponentContainerRemove();
        }
    }

    public void dispatchParam()
    {
        // Nothing is dispatched until parseRuntimeParam has stored a parameter. frameIds is filled
        // from the market on first use, then every current-tab component receives the same
        // parameter carrying currentStock.
        if (runtimeParam == null) { return; }
        if (frameIds == null)
        {
            if (currentStock != null && currentStock.getMarket() != null)
            {
                int[] ids = getNewFrameIdsByMarket(currentStock.getMarket());
                applyFrameIds(ids);
            }
        }
        runtimeParam.setPayload(currentStock);
        for (ComponentLifecycle component : getComponents())
        {
            component.parseRuntimeParam(runtimeParam);
        }
    }

    private Vector<ComponentLifecycle> getComponents()
    {
        // Reads curTabIndex at call time, so after a tab switch it returns the new tab's vector.
        return getComponentsForTab(curTabIndex);
    }

    private Vector<ComponentLifecycle> getComponentsForTab(int tabId)
    {
        // A missing tab gets a fresh vector stored in the map, so components added to the returned
        // vector stay registered.
        if (componentsByFrame.keySet().contains(tabId))
        {
            return componentsByFrame.get(tabId);
        }
        else
        {
            Vector<ComponentLifecycle> components = new Vector<ComponentLifecycle>();
            componentsByFrame.put(Integer.valueOf(tabId), components);
            return components;
        }
    }

    @Override
    public void onPageFinishInflate()
    {
        // Collects components if none are held yet, then sends onActivity only to the
        // StockBaseMMPriceView components.
        ensureComponentsCollected();
        Vector<ComponentLifecycle> components = getComponents();
        for (ComponentLifecycle componentLifecycle : components)
        {
            if (componentLifecycle instanceof StockBaseMMPriceView)
            {
                componentLifecycle.onActivity();
            }
        }

    }

    @Override
    public void onBackground()
    {
        // Keep-screen-on is cleared only when the setting enables it, mirroring onForeground.
        if (shouldKeepScreenOn())
        {
            this.setKeepScreenOn(false);
        }
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
        dispatchEvent(EVENT_ONBACKGROUND);
    }

    @Override
    public void onForeground()
    {
        if (shouldKeepScreenOn())
        {
            this.setKeepScreenOn(true);
        }

        // Sequence: re-point the price buttons, foreground the components, ask data receivers for
        // data, flush, update the UI manager's frame, then send stats.
        initWDMXVisibilityState();
        dispatchEvent(EVENT_ONFOREGROUND);
        dispatchEvent(EVENT_REQUEST); // 页面push后，请求列表组件数据
        MiddlewareProxy.requestFlush(needFlush);
        notifyUiManagerFrame();
        sendCbasPageStats();
        sendCbasPageEvent();

        // 需要时直接进入画线模式
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        // The flag is cleared before entering drawing mode, so later foregrounds do not enter it
        // again.
        if (runtimeDataManager.isFirstLoad())
        {
            runtimeDataManager.setFirstLoad(false);
            enterDrawLineMode(); 
        }
        // 手动进入横屏时，恢复为随传感器的横屏
        if (MiddlewareProxy.isEnterLandscapeByManual())
        {
            // The manual flag is only cleared once the activity exists, so a later foreground
            // retries if it is null now.
            Activity landscapeActivity = MiddlewareProxy.getLandscapeActivity();
            if (landscapeActivity != null)
            {
                MiddlewareProxy.setEnterLandscapeByManual(false);
                landscapeActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        
        // initWDMXVisibilityState may have shown price buttons again; while the drawing exit is
        // visible they are hidden.
        if(huaxianCloseBtn != null && huaxianCloseBtn.getVisibility() == View.VISIBLE){
        	setPriceButtonVisibility(View.GONE);
        }
    }

    private boolean shouldKeepScreenOn()
    {
        return SpSystemSeting.INSTANCE.isScreenKeepOn();
    }

    @Override
    public void onRemove()
    {
        // Unlike dispatchEvent, this removes the components of every tab, not just the current
        // one. A priceButton that listens to user state is also unregistered, and drawing mode is
        // left so LineDataManager does not stay in it after the page goes.
        for (Vector<ComponentLifecycle> components : componentsByFrame.values())
        {
            for (int i = 0; i < components.size(); i++)
            {
                ComponentLifecycle component = components.get(i);
                component.onRemove();
            }
        }
        if (priceButton instanceof UserStateListener)
        {
            UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
            if (userInfo != null)
            {
                userInfo.removeLicense((UserStateListener) priceButton);
            }
        }
        ObserverRegistry.getInstance().reset();

        noopRemoveHook();

        if (LineDataManager.getInstance().isDrawLineMode())
        {
            closeDrawLineMode();
        }
    }

    @Override
    public void onActivity()
    {
        dispatchEvent(EVENT_ONACTIVITY);
    }

    @Override
    public void lock()
    {
        dispatchEvent(EVENT_ONLOCK);
    }

    @Override
    public void unlock()
    {
        dispatchEvent(EVENT_ONUNLOCK);
    }

    @Override
    public void parseRuntimeParam(ActionArgs param)
    {
        // A payload that is not a stock keeps the previous currentStock.
        if (param != null)
        {
            this.runtimeParam = param;
            Object obj = param.getPayload();
            if (obj instanceof EQBasicStockInfo)
            {
                currentStock = (EQBasicStockInfo) obj;
            }
        }
        // The bottom bar's period is set from the stock, and the parameter is dispatched, before
        // the stock list is loaded.
        bindBottomBarPeriod();
        dispatchParam();
        stockList = getStockList();
        // currentStock is replaced by the list's own instance with the same code and market, so
        // later field copies reach the list entry too.
        matchCurrentStockInList();
        // The adapter is only built for two or more stocks. onMoveUp, onMoveDown and
        // toggleStockList stop early without it, so single-stock pages never switch.
        if (stockList != null && stockList.size() > 1)
        {
            stockAdapter = new StockListAdapter(stockList);
            stockListView.setAdapter(stockAdapter);
            if(stockListView.getVisibility() == View.VISIBLE)
            {
            	// Scrolls so the current stock is the second visible row.
            	selectListItem(stockListView, curStockIndex, 2);
            }
        }
        else
        {
            columnIndicatorImage.setVisibility(View.GONE);
        }

        if (currentStock != null && currentStock.getMarket() != null)
        {
            refreshKlineHead();
            // Frame ids are recomputed for the stock's market, which sets frameIdsChanged and
            // shifts the old array into lastFrameIds.
            int[] frameIds = getNewFrameIdsByMarket(currentStock.getMarket());
            applyFrameIds(frameIds);
        }
        refreshStockHeader();
    }

    private void matchCurrentStockInList()
    {
        // Keeps the incoming object when it is not found in the list.
        if (currentStock != null && stockList != null)
        {
            int index = findStockIndex(currentStock);
            if (index != -1) { 
                currentStock = stockList.get(index);
            }
        }
    }

    private int findStockIndex(EQBasicStockInfo findStock)
    {
        // Both code and market must match; -1 means no list, an empty list, a stock missing code
        // or market, or no match.
        if (stockList == null || stockList.size() == 0 || !findStock.hasCode() || !findStock.hasMarket()) { return -1; }
        for (int i = 0; i < stockList.size(); i++)
        {
            EQBasicStockInfo stockInfo = stockList.get(i);
            if (stockInfo.hasCode() && TextUtils.equals(findStock.getCode(), stockInfo.getCode()) &&
                    TextUtils.equals(findStock.getMarket(), stockInfo.getMarket()))
            {
                return i;
            }
        }
        return -1;
    }

    private void selectListItem(ListView list, int selectPos, int pos)
    {
    	if(list != null && list.getAdapter() != null){
    		// Puts selectPos pos-1 rows below the top. With pos 2 and selectPos 7, row 6 becomes
    		// first and row 7 second; for selectPos 0 the value passed is -1.
    		list.setSelection(selectPos - pos + 1);
    	}
    }

    public int[] getNewFrameIdsByMarket(String strMarket)
    {
        // Returns null for a null or non-numeric market, logging the parse error; otherwise the
        // per-tab frame ids for the market and current code.
        if (strMarket == null) { return null; }
        int ids[] = null;
        try
        {
            int mMarket = Integer.parseInt(strMarket);
            ids = FenshiLayoutHelper.getTabIds(mMarket, currentStock.getCode());
        }
        catch (NumberFormatException e)
        {
            AppLog.logThrowable(e);
            AppLog.logError("LandCurve", "mMarket NumberFormatException,strMarket = " + strMarket);

        }
        return ids;
    }

    /**
     * 更新frameids
     * 
     * @param activeFrameIds
     */
    private void applyFrameIds(int[] activeFrameIds)
    {
        // frameIdsChanged is set on the first call, or when any of the first three ids differ.
        // Index 3 is not compared, so {1,2,3,4} followed by {1,2,3,5} counts as unchanged. The old
        // array then moves to lastFrameIds; on the first call both fields point at the same array.
        if (activeFrameIds == null || currentStock == null || currentStock.getMarket() == null) { return; }

        if (frameIds != null)
        {
            if (activeFrameIds[0] != frameIds[0] || activeFrameIds[1] != frameIds[1] || activeFrameIds[2] != frameIds[2])
            {
                frameIdsChanged = true;
            }
            else
            {
                frameIdsChanged = false;
            }
        }
        else
        {
            frameIdsChanged = true;
        }

        if (frameIds != null)
        {
            lastFrameIds = frameIds;
            frameIds = activeFrameIds;
        }
        else
        {
            frameIds = lastFrameIds = activeFrameIds;
        }
    }

    private List<EQBasicStockInfo> getStockList()
    {
        // Both indexes are set to the current stock's position found by code alone. Returns null
        // when no shared list exists.
        titleLabelList = MiddlewareProxy.getTitleLabelListStruct();
        if (titleLabelList != null && currentStock != null)
        {
            curStockIndex = titleLabelList.getValues().findIndex(currentStock.getCode());
            lastStockIndex = curStockIndex;
        }
        return titleLabelList != null ? titleLabelList.buildStockInfos() : null;
    }

    @Override
    public void onMoveUp()
    {
        // changeSource is set to 2 before the early return, so it changes even when no switch
        // happens.
        changeSource = 2;
        if (stockList == null || stockAdapter == null) { return; }
        // Moves to the next stock; at the last one a toast is shown instead. From -1 the first
        // swipe up selects index 0.
        if (curStockIndex < stockList.size() - 1)
        {
            lastStockIndex = curStockIndex;
            EQBasicStockInfo stock = stockList.get(++curStockIndex);
            if (stock != null)
            {
                changeStock(stock);
                // The list is only re-highlighted while visible; otherwise the adapter colours the
                // row from curStockIndex when it is next bound.
                if(stockListView.getVisibility() == View.VISIBLE)
                {
                	setListItemHighLight(curStockIndex, lastStockIndex, stockListView);
                }
            }
        }
        else if (curStockIndex == stockList.size() - 1)
        {
            ToastUtils.show(getResources().getString(R.string.land_change_stock_warning_last));
        }
    }

    @Override
    public void onMoveDown()
    {
        changeSource = 2;
        if (stockList == null || stockAdapter == null) { return; }
        // Moves to the previous stock; at index 0 a toast is shown. With index -1 neither branch
        // runs.
        if (curStockIndex > 0)
        {
            lastStockIndex = curStockIndex;
            EQBasicStockInfo stock = stockList.get(--curStockIndex);
            if (stock != null)
            {
                changeStock(stock);
                if(stockListView.getVisibility() == View.VISIBLE)
                {
                	setListItemHighLight(curStockIndex, lastStockIndex, stockListView);
                }
            }
        }
        else if (curStockIndex == 0)
        {
            ToastUtils.show(getResources().getString(R.string.land_change_stock_warning_first));
        }
    }

    @Override
    public void onItemChanged(int lastIndex, int index, boolean isFromlist)
    {
    	// In drawing mode the old view's price buttons are shown before the switch;
    	// onItemChangedDone hides the new ones again.
    	showPriceButtonsIfDrawing();
        // changeType 1 marks a tab change, so a stock-info reply replays it from the bottom bar's
        // previous and current indexes.
        changeType = 1;
        if (currentStock == null) { return; }
        // Without a numeric market id the switch waits: a request is sent and dispatchStockInfo
        // completes it.
        if (currentStock.getMarket() == null || !FenshiLayoutHelper.isNumericMarketId(currentStock.getMarket()))
        {
            requestStockMarketID(currentStock);
            return;
        }

        handleTabChange(lastIndex, index, isFromlist);
        onItemChangedDone();
    }

	/**
	 * 画线状态下先显示价格按钮
	 */
	private void showPriceButtonsIfDrawing()
	{
		boolean isDraw = LineDataManager.getInstance().isDrawLineMode();
		if (isDraw) {
			setPriceButtonVisibility(View.VISIBLE);
		}
	}

	private void onItemChangedDone() {
		// Each tab view has its own top graph, so the touch listener is registered again after a
		// switch.
		CurveGraph topCurveGraph = curveSurfaceView.getTopCurveGraph();
		topCurveGraph.setOnCurveTouchListener(this);

		boolean isDraw = LineDataManager.getInstance().isDrawLineMode();
		if (isDraw) {
			setPriceButtonVisibility(View.GONE);
		}
	}

    /** 周期切换的切换逻辑 */
    private void handleTabChange(int lastIndex, int index, boolean isFromList)
    {
        // index is a bottom-bar index: 0 intraday, 1 two-minute, 2 five-minute, higher values
        // K-line periods. The tech list and jetons button are reset only when coming from outside
        // the three minute-based indexes. For example, lastIndex 4 to index 0 runs
        // hideTechListAndShowJetons, while 2 to 0 does not.
        switch (index)
        {
            case 0:
                // Only index 0 restricts the click stat and the page stat to changes coming from
                // the list.
                if(isFromList){
                    sendCbasTabClick(frameIds[0], index);
                }
                switchCurveTab(index);
            	if(lastIndex != 2 && lastIndex != 1){
            		hideTechListAndShowJetons();
            	}
            	showTechList(false);

            	if(isFromList){
            		sendCbasPageEvent();
            	}
                break;
            case 1:
                sendCbasTabClick(frameIds[3], index);
                switchCurveTab(index);
            	if(lastIndex != 0 && lastIndex != 2){
            		hideTechListAndShowJetons();
            	}
            	showTechList(false);

            	sendCbasPageEvent();
                break;
            case 2:
                sendCbasTabClick(frameIds[2], index);
                switchCurveTab(index);
            	if(lastIndex != 0 && lastIndex != 1){
            		hideTechListAndShowJetons();
            	}
            	showTechList(false);

            	sendCbasPageEvent();
                break;
            default:
                // K-line periods send the page stat only when arriving from a minute-based index,
                // below 3.
                switchPeriodTab(lastIndex, index, true);
                if(lastIndex < 3){
                    sendCbasPageEvent();
                }
                noopStockChangeHook();
                break;
        }
    }

    /** K线周期切换逻辑处理 */
    private void switchPeriodTab(int lastIndex, int index, boolean isFromList)
    {
        // From a minute-based index the K-line view is swapped in. Between K-line periods the view
        // stays and only the graph's line state is reset.
        if (lastIndex < 3)
        {
            if(isFromList){
                sendCbasTabClick(frameIds[1], index);
            }
            switchCurveTab(index);
        }
        else
        {
            sendCbasKlinePeriod(index);
            resetCurveGraph();
        }

        // The period value is looked up from the bar index and applied to the surface only when
        // its rid is a secondary non-overlay type; the bar selection is updated in the same case.
        int period = LandCurvePageBottomBar.KLINE_PERIOD_TABINDEX_2_VALUE.get(index);
        if (CurveResourceConfig.isSecondaryNonOverlay(curveSurfaceView.getmRid()))
        {
            noopPeriodHook();
            curveSurfaceView.onPeroidOrTechChanage(1, period);
            bottomBar.setSelectedIndex(index);
        }
    }

    @Override
    public void onTechButtonClicked(boolean isShow)
    {
        showTechList(isShow);
        // After the list shows or hides, the cursor is hidden through sendRefreshMessage.
        sendRefreshMessage();
    }

    public int getLandUIControllerSize(TradeUiManager uiManager)
    {
        // Returns 0 when the UI manager, its stack controller or the controller list is missing.
        if (uiManager == null) { return 0; }
        PageStackController stackController = uiManager.getPageStackController();
        if (stackController == null || stackController.getControllers() == null) { return 0; }
        return stackController.getControllers().size();
    }

    private void hideTechListIfVisible(boolean isShow)
    {
        // Only acts when the bar reports the list as visible. Passing false closes it and records
        // techListHidden as true.
        if (bottomBar != null && bottomBar.getTechListVisiable())
        {
            onTechButtonClicked(isShow);
            techListHidden = !isShow;
        }
    }
    

    /** 隐藏指标列表并显示筹码和指标按钮 */
    private void hideTechListAndShowJetons(){
    	// 隐藏指标
    	hideTechListIfVisible(false);
    	// 显示筹码
    	bottomBar.showJetonAndTechButton();
    }

    @Override
    public void onSingleLineMenuShow(BaseLine line)
    {
        // Any pending line creation is cancelled before the menu reacts to the selection.
        setCreateLineButtonBackgroundAndCancelDrawLine();
        if (line == null)
        {
            singleOperateMenuView.hide();
        }
        else
        {
            singleOperateMenuView.hideAllSubMenu();
            int lineColor = line.getColor();
            boolean isVisible = line.isVisible();

            View colorView = singleOperateMenuView.findViewById(R.id.line_current_color);
            colorView.setBackgroundColor(lineColor);

            ImageView visibilityBtn = (ImageView) singleOperateMenuView.findViewById(R.id.line_visibale_change_btn);
            // The button offers the opposite state: a visible line shows the invisible image. The
            // tag stores the same drawable id as the image.
            if (isVisible)
            {
                visibilityBtn.setImageResource(ThemeManager.getDrawableRes(R.drawable.invisiable_change_img));
                visibilityBtn.setTag(R.drawable.invisiable_change_img);
            }
            else
            {
                visibilityBtn.setImageResource(ThemeManager.getDrawableRes(R.drawable.visiable_change_img));
                visibilityBtn.setTag(R.drawable.visiable_change_img);
            }
            singleOperateMenuView.show();
        }
    }

    public void setListItemHighLight(int currIndex, int lastIndex, ListView listView, int paddingTop, int paddingBottom, int spacing)
    {
        if (listView == null) { return; }

        // Only rows on screen exist as children, so positions are turned into child indexes by
        // subtracting firstVisiblePosition. An off-screen old row is recoloured by the adapter
        // when it is bound again.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0)
        {
	        if (lastIndex >= firstVisiblePosition && lastIndex <= lastVisiblePosition) {
				int defaultColor = ThemeManager.getColor(getContext(), R.color.theme_text_000000_eeeeee);
				setStockNameColor(listView, lastIndex - firstVisiblePosition, defaultColor);
				setRightViewVisible(listView, lastIndex - firstVisiblePosition, false);
			}
	        // A new row on screen is highlighted and scrolled fully into view if it sits at an
	        // edge. A row above the window is scrolled to the top, and a row below it is placed at
	        // the bottom.
	        if (currIndex >= firstVisiblePosition && currIndex <= lastVisiblePosition) {
				int targetColor = ThemeManager.getColor(getContext(), R.color.theme_general_4765c4_4765c4); // 高亮显示
				setStockNameColor(listView, currIndex - firstVisiblePosition, targetColor);
				setRightViewVisible(listView, currIndex - firstVisiblePosition, true);
	
				scrollListIfNeeded(listView, currIndex, firstVisiblePosition, lastVisiblePosition, paddingTop,
						paddingBottom, spacing);
			} else if (currIndex < firstVisiblePosition) {
				listView.setSelection(currIndex);
			} else if (currIndex > lastVisiblePosition) {
				scrollListToPosition(currIndex, listView, paddingTop, paddingBottom, spacing);
			}
		}
    }

    public void setListItemHighLight(int currIndex, int lastIndex, ListView listView)
    {
        // Defaults to no padding and 1 px between rows.
        setListItemHighLight(currIndex, lastIndex, listView, 0, 0, 1);
    }

    private void scrollListToPosition(int index, ListView listView, int paddingTop, int paddingBottom, int spacing)
    {
        // Puts index at the bottom of the visible area, using the first child's height as the row
        // height. With height 300, no padding, spacing 1 and rows 49 high, (300+1)/(49+1) gives 6
        // rows with remainder 1. The row six above index then becomes first, pulled up by 48 px.
        // With no remainder, index minus the count plus one becomes first.
        int visibleHeight = listView.getHeight() - paddingTop - paddingBottom;
        View sample = listView.getChildAt(0);
        int visibleCount = (visibleHeight + spacing) / (sample.getHeight() + spacing);
        int remainder = (visibleHeight + spacing) % (sample.getHeight() + spacing);
        if (remainder > 0)
        {
            listView.setSelectionFromTop(index - (visibleCount + 1) + 1, -(sample.getHeight() - remainder));
        }
        else
        {
            listView.setSelection(index - visibleCount + 1);
        }
    }

    private void scrollListIfNeeded(ListView listView, int currIndex, int firstVisiblePosition, int lastVisiblePosition, int paddingTop, int paddingBottom, int spacing)
    {
        // Only rows exactly at an edge can be partly cut off, so rows strictly inside the window
        // are not moved.
        if (currIndex == firstVisiblePosition)
        {
            listView.setSelection(currIndex);
        }
        else if (currIndex == lastVisiblePosition)
        {
            scrollListToPosition(currIndex, listView, paddingTop, paddingBottom, spacing);
        }
    }

    private void setStockNameColor(ListView listView, int position, int color)
    {
        // Both item layouts name their text tv_stockname, so this serves the stock list and the
        // tech list.
        View stockItemView = listView.getChildAt(position);
        TextView stockNameTV = (TextView) stockItemView.findViewById(R.id.tv_stockname);
        stockNameTV.setTextColor(color);
    }

    private void setRightViewVisible(ListView listView, int position, boolean visible)
    {
        View stockItemView = listView.getChildAt(position);
        // Tech rows have this mark and stock rows do not, hence the null check.
        View rightView = stockItemView.findViewById(R.id.rightView);
        if (rightView != null)
        {
            rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 换股
     * 
     * @param stock
     */
    public void changeStock(EQBasicStockInfo stock)
    {
        // All four tabs' components get onActivity before the stock is checked, even when the
        // stock then turns out to have no code.
        dispatchEvent(EVENT_ONACTIVITY, 0);
        dispatchEvent(EVENT_ONACTIVITY, 1);
        dispatchEvent(EVENT_ONACTIVITY, 2);
        dispatchEvent(EVENT_ONACTIVITY, 3);

        if (stock != null && stock.getCode() != null)
        {
            currentStock = stock;
            refreshStockHeader();
            // changeType 0 marks a stock change, so a stock-info reply finishes it along the
            // stock-change path.
            changeType = 0;
            changeStockAndRefresh();
        }
    }

    private void bindBottomBarPeriod()
    {
        if (bottomBar != null)
        {
            // The bar derives its period set from currentStock, so this runs after every stock or
            // info change.
            bottomBar.setPeriodType(currentStock);
        }
    }

    public void setmOnPeroidTechL2ButtonListListener(PeroidTechL2ButtonList.OnPeroidTechChangeListener listener)
    {
        peroidTechListener = listener;
    }
    
    public void setOnHuaXianMenuOperationListener(HuaxianMenuView.HuaXianMenuOperationListener onHuaXianMenuOperationListener)
    {
    	if(huaxianMenuView != null)
    	{
    		huaxianMenuView.setOnHuaXianMenuOperationListener(onHuaXianMenuOperationListener);
    	}
    }
    
    public void setOnSingleHuaXianMenuOperationListener(HuaxianSingleOperateMenuView.OnSingleMenuOperationListener onSingleMenuOperationListener)
    {
    	if(singleOperateMenuView != null)
    	{
    		singleOperateMenuView.setOnSingleMenuOperationListener(onSingleMenuOperationListener);
    	}
    }

    /**
     * 设置指标到指标面板中
     * 
     * @param techId
     *            指标id
     * @param modelid
     *            当前K线周期值
     * @param datas
     *            指标的列表
     */
    public void setValue(int techId, int modelid, List<Integer> datas)
    {
        // Items are rebuilt from datas after reorderTechIds rearranges that list in place, so the
        // caller's list is modified. curTechIndex follows the entry equal to techId and keeps its
        // old value when none matches.
        if (techItems == null) { return; }
        techItems.clear();
        if (datas != null && !datas.isEmpty())
        {
            reorderTechIds(datas);

            int count = datas.size();
            // Names are fetched after reordering, so names[i] lines up with datas.get(i).
            String[] names = CurveHelper.getIndexNames(datas, true);
            for (int i = 0; i < count; i++)
            {
                int r_techId = datas.get(i);
                String name = names[i];
                TechItem item = new TechItem(r_techId, name);
                techItems.add(item);
                if (r_techId == techId)
                {
                    curTechIndex = i;
                }
            }
        }
        if (techAdapter != null)
        {
            techAdapter.updateItems(techItems);
        }
        if (bottomBar != null)
        {
            // The bar's period selection is only synced while the K-line tab is shown.
            if (curTabIndex == 1)
            {
                setBottomBarSelectedIndexByPeriod(modelid);
            }
        }
    }

    /**
     * 重排技术指标ID列表，把7102、7108、7109依次移到列表前面。
     */
    private void reorderTechIds(List<Integer> datas)
    {
        if (datas == null) { return; }

        // Worked example: [5, 7109, 7108, 7102] first becomes [7102, 5, 7109, 7108], then [7102,
        // 7108, 5, 7109], then [7102, 7108, 7109, 5].
        int chipIndex = datas.indexOf(Integer.valueOf(7102));
        if (chipIndex != -1)
        {
            if (chipIndex != 0)
            {
                // remove is given an int position, so it removes by index rather than by value.
                datas.remove(chipIndex);
                datas.add(0, Integer.valueOf(7102));
            }
        }

        int volIndex = datas.indexOf(Integer.valueOf(7108));
        int maIndex = datas.indexOf(Integer.valueOf(7109));
        // 7109 is only moved when 7108 is present. Without 7102 it is also left alone when 7108
        // was already first.
        if (volIndex != -1)
        {
            if (chipIndex != -1)
            {
                if (volIndex != 1)
                {
                    datas.remove(volIndex);
                    datas.add(1, Integer.valueOf(7108));
                    maIndex = datas.indexOf(Integer.valueOf(7109));
                }
                if (maIndex != -1)
                {
                    datas.remove(maIndex);
                    datas.add(2, Integer.valueOf(7109));
                }
            }
            else
            {
                if (volIndex != 0)
                {
                    datas.remove(volIndex);
                    datas.add(0, Integer.valueOf(7108));
                    maIndex = datas.indexOf(Integer.valueOf(7109));
                    if (maIndex != -1)
                    {
                        datas.remove(maIndex);
                        datas.add(1, Integer.valueOf(7109));
                    }
                }
            }
        }
    }

    private void setBottomBarSelectedIndexByPeriod(int modelid)
    {
        // Reverse lookup in the index-to-period table: the first tab index whose period equals
        // modelid is selected. No match leaves the selection unchanged.
        for (int i = 0; i < LandCurvePageBottomBar.KLINE_PERIOD_TABINDEX_2_VALUE.size(); i++)
        {
            if (LandCurvePageBottomBar.KLINE_PERIOD_TABINDEX_2_VALUE.valueAt(i) == modelid)
            {
                int index = LandCurvePageBottomBar.KLINE_PERIOD_TABINDEX_2_VALUE.keyAt(i);
                bottomBar.setSelectedIndex(index);
                break;
            }
        }
    }

    /**
     * 当选中的技术改变是调用
     * 
     * @param techType
     *            技术id
     */
    public void notifyTechChangedByCurveViewClicked(int techType)
    {
        if (!techChangeEnabled)
        {
            techChangeEnabled = true;
            return;
        }
        if (techAdapter == null) { return; }

        List<TechItem> datas = techAdapter.getItems();
        if (datas == null || datas.size() <= 0) { return; }
        // curIndex is -1 when techType is not in the list, and it is stored as is.
        int curIndex = findTechIndex(datas, techType);
        int lastIndex = curTechIndex; // 用于记录上一次选择的技术指标位置
        curTechIndex = curIndex; // 标示选中技术指标位置
        if (techListView.getVisibility() == View.VISIBLE)
        {
            // The bottom padding is the list container's offset dimension, with no spacing between
            // rows.
            int padding = getResources().getDimensionPixelOffset(R.dimen.land_curve_techlist_container_dy);
            setListItemHighLight(curIndex, lastIndex, techListView, 0, padding, 0);
        }
    }


    /**
     * 通过指标id查找相应的指标的index
     * 
     * @param techType
     * @return
     */
    private int findTechIndex(List<TechItem> techListItems, int techType)
    {
        // Returns the first row whose techId matches, or -1.
        int index = -1;
        for (int i = 0; i < techListItems.size(); i++)
        {
            TechItem tt = techListItems.get(i);
            if (tt.techId == techType)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    private void toggleStockList()
    {
        // Lists of one stock or none cannot expand, matching parseRuntimeParam hiding the
        // indicator.
        if (stockList == null || stockList.size() <= 1) { return; }

        stockListExpanded = !stockListExpanded;
        sendCbasHengpingExpand(stockListExpanded);
        stockListContainer.setVisibility(stockListExpanded ? View.VISIBLE : View.GONE);
        int resId = stockListExpanded ? R.drawable.land_curve_page_arrow_up : R.drawable.land_curve_page_arrow_down;
        columnIndicatorImage.setImageResource(ThemeManager.getDrawableRes(getContext(), resId));
        if (stockListExpanded)
        {
            // When the list opens, the current stock becomes its second visible row.
            selectListItem(stockListView, curStockIndex, 2);
        }
    }

    private void showTechList(boolean isShow)
    {
        techListContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow)
        {
            // When shown, the list scrolls so the current indicator is second, and the margins are
            // set the first time.
            selectListItem(techListView, curTechIndex, 2);
            adjustTechListMargins();
        }
    }

    private void adjustTechListMargins()
    {
        // Runs once per page. The margins come from resource dimensions and the K-line model's
        // text height as they are at first show; later changes to that height are not picked up.
        if (!techMarginSet)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) techListContainer.getLayoutParams();
            CurveColorText colorText = curveSurfaceView.getKlineUnit() != null ? curveSurfaceView.getKlineUnit().getKlineModel() : null;
            lp.topMargin = (colorText != null ? (int) colorText.getTextHeight() : 0) + CurveResourceConfig.dimensionPixels[35]
                    + CurveResourceConfig.dimensionPixels[34]; 
            lp.bottomMargin = CurveResourceConfig.dimensionPixels[6]
                    + CurveResourceConfig.dimensionPixels[36]
                    - (int) getResources().getDimension(R.dimen.land_curve_techlist_container_dy);
            techListContainer.setLayoutParams(lp);
            techMarginSet = true;
        }
    }
    
    private void changeStockAndRefresh()
    {
        if (currentStock==null)
            return;

        // A stock needs a numeric market and a name to switch at once; otherwise a stock-info
        // request is sent and dispatchStockInfo finishes the change because changeType is 0.
        if (FenshiLayoutHelper.isNumericMarketId(currentStock.getMarket()) && currentStock.hasName())
        {
            noopPeriodHook();
            bindBottomBarPeriod();
            int[] activeFrameIds = getNewFrameIdsByMarket(currentStock.getMarket());
            if (activeFrameIds == null) { return; }
            // The change stat uses the new array's id for the current tab and is sent before
            // applyFrameIds updates the fields.
            sendCbasChangeEvent(activeFrameIds[curTabIndex]);

            applyFrameIds(activeFrameIds);

            // Unchanged frame ids reuse the current views and only refresh components. Changed ids
            // rebuild all four views, because layouts depend on the market.
            if (!frameIdsChanged)
            {
                if (curTabIndex == 1) {
                    refreshKlineHead();
                }
                refreshComponents(false);
            }
            else
            {
                rebuildCurveViews();
            }
            sendCbasPageEvent();

            noopLoadHook();
        }
        else
        {
            requestStockMarketID(currentStock);
        }
    }

    @Override
    public void dispatchStockInfo(EQBasicStockInfo info)
    {
        // A reply whose code differs from currentStock's is replaced by currentStock itself, so
        // only data for the shown stock is applied.
        if (info == null || info.getCode() == null) { return; }
        if (currentStock != null)
        {
            if (!info.getCode().equals(currentStock.getCode()))
            {
                info = currentStock;
            }
        }

        // A missing market is set to "--" before FenshiLayoutHelper.fixMarketId adjusts it.
        if (info.getMarket() == null)
        {
            info.setMarket("--");
        }
        FenshiLayoutHelper.fixMarketId(info);

        // When the stock had no name, the header and list are redrawn with the name just received.
        if (!currentStock.hasName())
        {
            copyStockInfo(info);
            updateStockNameAndCode(currentStock);

            if (titleLabelList != null && stockAdapter != null)
            {
                stockAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            copyStockInfo(info);
        }

        bindBottomBarPeriod();

        // changeType 0 reruns the stock-change path with the now-known market. changeType 1
        // replays the bottom bar's last tab change.
        if (changeType == 0)
        {
            int[] activeFrameIds = getNewFrameIdsByMarket(currentStock.getMarket());
            if (activeFrameIds != null){
            	sendCbasChangeEvent(activeFrameIds[curTabIndex]);
            	applyFrameIds(activeFrameIds);
            }else{
            	return;
            }

            if (!frameIdsChanged)
            {
                refreshComponents(false);
            }
            else
            {
                rebuildCurveViews();
            }
            sendCbasPageEvent();
        }
        else if (changeType == 1)
        {
            if (frameIds == null || frameIds.length == 0)
            {
                int[] activeFrameIds = getNewFrameIdsByMarket(currentStock.getMarket());
                if (activeFrameIds != null){
                	applyFrameIds(activeFrameIds);
                }else{
                	return;
                }
            }
            handleTabChange(bottomBar.getpreSelectedTabIndex(), bottomBar.getCurSelectTabIndexWithSub(), true);
        }

        // The early returns above, taken when no frame ids are available, end before this release.
        if (marketIdRequest != null)
        {
            marketIdRequest.release();
        }
    }

    private void copyStockInfo(EQBasicStockInfo stockInfo)
    {
        if (stockInfo == null) { return; }
        // Fields are copied into the existing object rather than replacing it, so the same
        // instance held in stockList sees the update.
        if (currentStock == null)
        {
            currentStock = stockInfo;
        }
        else
        {
            currentStock.setMarket(stockInfo.getMarket());
            currentStock.setCode(stockInfo.getCode());
            currentStock.setName(stockInfo.getName());
        }
    }

    private void rebuildCurveViews()
    {
        // Runs when the market's frame ids change. All four views and the three minute-based head
        // lines are recreated and the current one swapped in; klineHeadView is kept.
        if (currentStock == null || !FenshiLayoutHelper.isNumericMarketId(currentStock.getMarket()))
        {
            AppLog.logDebug(TAG, "marketid is null while updateCurveview by changedstock");
            return;
        }
        View[] views = inflateCurveViews(true);
        fenshiCurveView = views[0];
        klineCurveView = views[1];
        fiveMinCurveView = views[2];
        twoMinCurveView = views[3];

        fenshiHeadLine = createHeadLineComponent();
        fiveMinHeadLine = createHeadLineComponent();
        twoMinHeadLine = createHeadLineComponent();

        if(curTabIndex == 0){
        	replaceCurveView(fenshiCurveView);
        }else if(curTabIndex == 1){
        	replaceCurveView(klineCurveView);
        }else if(curTabIndex == 2){
        	replaceCurveView(fiveMinCurveView);
        }else if(curTabIndex == 3){
        	replaceCurveView(twoMinCurveView);
        }

        // The discarded views' components in every tab receive onRemove and their vectors are
        // emptied. refreshComponents then collects the current tab's components from the new view.
        for (Vector<ComponentLifecycle> set : componentsByFrame.values())
        {
            for (int i = 0; i < set.size(); i++)
            {
                ComponentLifecycle component = set.get(i);
                component.onRemove();
            }
            set.clear();
        }

        refreshComponents(true);
        CurveGraph topCurveGraph = curveSurfaceView.getTopCurveGraph();
        topCurveGraph.setOnCurveTouchListener(this);

        // Price buttons of the new view are hidden again while drawing.
        boolean isDraw = LineDataManager.getInstance().isDrawLineMode();
        if (isDraw)
        {
            setPriceButtonVisibility(View.GONE);
        }
    }

    private void switchCurveTab(int index)
    {
        // preTabIndex is stored first so replaceCurveView backgrounds and removes the outgoing
        // tab. The bottom-bar index then maps to a tab index: 0 to 0, 1 to 3, 2 to 2, anything
        // else to 1.
        preTabIndex = curTabIndex;
        switch (index)
        {
            case 0:
                curTabIndex = 0;
                break;
            case 1:
                curTabIndex = 3;
                break;
            case 2:
                curTabIndex = 2;
                break;
            default:
                curTabIndex = 1;
                break;
        }

        if (!isCurveViewsMissing())
        {
            if(curTabIndex == 0){
            	replaceCurveView(fenshiCurveView);
            }else if(curTabIndex == 1){
            	replaceCurveView(klineCurveView);
            }else if(curTabIndex == 2){
            	replaceCurveView(fiveMinCurveView);
            }else if(curTabIndex == 3){
            	replaceCurveView(twoMinCurveView);
            }
        }
        else
        {
            // When any view or head line is missing, only the target tab's view is assigned, plus
            // its head line for minute-based tabs; the K-line tab reuses klineHeadView.
            if(curTabIndex == 0){
            	fenshiCurveView = inflateCurveViews(false)[0];
            	fenshiHeadLine = createHeadLineComponent();
            	replaceCurveView(fenshiCurveView);
            }else if(curTabIndex == 1){
            	klineCurveView = inflateCurveViews(false)[1];
            	replaceCurveView(klineCurveView);
            }else if(curTabIndex == 2){
            	fiveMinCurveView = inflateCurveViews(false)[2];
            	fiveMinHeadLine = createHeadLineComponent();
            	replaceCurveView(fiveMinCurveView);
            }else if(curTabIndex == 3){
            	twoMinCurveView = inflateCurveViews(false)[3];
            	twoMinHeadLine = createHeadLineComponent();
            	replaceCurveView(twoMinCurveView);
            }
        }

        dispatchEvent(EVENT_ONBACKGROUND, preTabIndex);

        // reInit clears the new tab's vector before collecting, so components held from an earlier
        // visit to that tab are dropped.
        refreshComponents(true);
    }

    /**
     * 检查各曲线视图和头部是否都已创建
     */
    private boolean isCurveViewsMissing()
    {
        // True when any of the four views or the three minute-based head lines is still null.
        return fenshiCurveView == null || klineCurveView == null || fenshiHeadLine == null
                || fiveMinCurveView == null || fiveMinHeadLine == null || twoMinCurveView == null
                || twoMinHeadLine == null;
    }

    /**
     * 刷新当前tab的组件
     * 
     * @param reInit
     */
    private void refreshComponents(boolean reInit)
    {
        // With reInit, the current tab's vector is emptied, refilled from the attached view tree,
        // and each component is told the tab's frame id.
        if (reInit)
        {
            getComponents().clear();
            ensureComponentsCollected();
            initComponentsFrameid();
        }

        // The remaining steps run in order, so components have the parameter before they are
        // foregrounded and asked for data.
        resetCurveGraph();
        dispatchParam();
        notifyUiManagerFrame();
        initWDMXVisibilityState();
        dispatchEvent(EVENT_ONFOREGROUND);
        sendCbasPageStats();
        dispatchEvent(EVENT_REQUEST);
        MiddlewareProxy.requestFlush(needFlush);
        boolean isDraw = LineDataManager.getInstance().isDrawLineMode();
        if (isDraw)
        {
            setPriceButtonVisibility(View.GONE);
        }
    }

    /**
     * 画线设置
     * 
     */
    private void resetCurveGraph()
    {
        // Clears the top graph's selected line and edited flag, turns on auto-save, persists the
        // stock's lines, reloads them from cache, and restores the single-line menu's position. It
        // runs on every view or period change, so line edits are persisted at those points.
        AppLog.logInfo(TAG, "initCurveGraph()");
        CurveGraph topCurveGraph = curveSurfaceView.getTopCurveGraph();
        String stockKey = topCurveGraph.getStockKey();
        topCurveGraph.setPatternAutoSave(true);
        topCurveGraph.setSelectedLine((BaseLine) null);
        topCurveGraph.setLineEdited(false);
        LineDataManager.getInstance().persistLines(stockKey);
        LineDataManager.getInstance().loadLinesFromCache(stockKey);
        singleOperateMenuView.restoreTranslation();
    }

    private void notifyUiManagerFrame()
    {
        LandscapeActivity activity = MiddlewareProxy.getLandscapeActivity();
        // The frame update is skipped until the activity, frame ids, parameter and UI manager all
        // exist.
        if (activity == null || frameIds == null || runtimeParam == null || activity.getUiManager() == null) { return; }
        activity.getUiManager().updateFrame(frameIds[curTabIndex], runtimeParam);
    }

    public int getCurFrameid()
    {
        // Returns 0 until frame ids are known.
        if (frameIds != null) { return frameIds[curTabIndex]; }
        return 0;
    }

    /**
     * 获取切换前的frameid
     * 
     * @return
     */
    public int getCBASlastFrameid()
    {
        // After a stock change (changeType 0), the previous frame is the same tab in the old
        // market's ids. Otherwise it is the previous tab in the current ids. For example, with
        // frameIds {11,12,13,14} after a switch from tab 0 to tab 1, it returns 11.
        if (changeType == 0)
        { 
            if (lastFrameIds != null) { return lastFrameIds[curTabIndex]; }
        }
        if (frameIds != null) { return frameIds[preTabIndex]; }
        return 0;
    }

    public String getCBASlastPrex()
    {
        // Same choice as getCBASlastFrameid: the current tab's prefix after a stock change,
        // otherwise the previous tab's.
        if (changeType == 0)
        { 
            return getCbasPrefix(curTabIndex);
        }
        return getCbasPrefix(preTabIndex);
    }

    public String appendPrefix2CBASObj(String obj)
    {
        // Example: "shang" on the K-line tab becomes "kxian.shang"; for an unmapped tab the empty
        // prefix gives ".shang".
        if (obj == null) { return null; }
        String prefix = getCbasPrefix() + ".";
        return prefix + obj;
    }

    public String getCbasPrefix()
    {
        // Uses curTabIndex, whose order differs from the bottom bar's index order.
        return getCbasPrefix(curTabIndex);
    }

    private void sendCbasPageEvent()
    {
        // The key is built from the tab's name, its current components and the stock. For any tab
        // index outside 0 to 3 the key stays null but is still logged.
        String event = null;
        if (curTabIndex == 0)
        {
            event = FenshiLayoutHelper.buildStatKey("fenshi", getComponents(), currentStock);
        }
        else if (curTabIndex == 2)
        {
            event = FenshiLayoutHelper.buildStatKey("fivefenshi", getComponents(), currentStock);
        }
        else if (curTabIndex == 3)
        {
            event = FenshiLayoutHelper.buildStatKey("twofenshi", getComponents(), currentStock);
        }
        else if (curTabIndex == 1)
        {
            event = FenshiLayoutHelper.buildKlineKey(getComponents(), currentStock);
        }
        BehaviorTracker.logStockAction(0, event, currentStock, false);
    }

    private void sendCbasChangeEvent(int frameId)
    {
        // A swipe is logged as "shang" when the index grew and "xia" otherwise, against the stock
        // swiped away from. Taps and other sources log "hengping." plus the new code.
        if (changeSource == 2)
        {
            String action = (curStockIndex > lastStockIndex) ? "shang" : "xia";
            sendCbasStockSwitch(frameId, action);
        }
        else
        {
            sendCbasStockChange(frameId);
        }
    }

    private void sendCbasHengpingExpand(boolean expand)
    {
        // Logged every time the stock list opens or closes.
        String action = expand ? "hengping.hyzhankai" : "hengping.hyshouqi";
        BehaviorTracker.logStockAction(1, action, currentStock, false);
    }

    private void sendCbasKlinePeriod(int index)
    {
        // The bar supplies the stats id for the period index, prefixed with the current tab's
        // name.
        String event = bottomBar.getCBASid(index);
        String obj = appendPrefix2CBASObj(event);
        BehaviorTracker.logStockAction(1, obj, currentStock, false);
    }

    /**
     * 切换时统计的点击事件
     * 
     * @param frameid
     * @param index
     */
    private void sendCbasTabClick(int frameid, int index)
    {
        // The prefix comes from curTabIndex as it is when called, before switchCurveTab changes
        // it.
        String event = bottomBar.getCBASid(index);
        sendCbasEvent(appendPrefix2CBASObj(event), 1, frameid, currentStock);
    }

    private void sendCbasStockSwitch(int frameid, String action)
    {
        // Skipped when lastStockIndex is -1 or outside the list.
        if (stockList != null && stockList.size() > lastStockIndex && lastStockIndex >= 0)
        {
            sendCbasEvent(appendPrefix2CBASObj(action), changeSource, frameid, stockList.get(lastStockIndex));
        }
    }

    private void sendCbasStockChange(int frameid)
    {
        // The object is "hengping." plus the new stock's code.
        String prex = "hengping." + currentStock.getCode();
        sendCbasEvent(prex, changeSource, frameid, currentStock);
    }

    private void sendCbasEvent(String actiontag, int actiontype, int frameid, EQBasicStockInfo stock)
    {
        // The event carries the given stock, while the model records currentStock's code and the
        // frame id. The page transition is then recorded with the previous frame and prefix.
        if (stock == null || stock.getCode() == null || currentStock == null) { return; }
        CbasJumpPageModel constant = new CbasJumpPageModel();
        constant.setFrameId(String.valueOf(frameid)); 
        constant.setStockCode(currentStock.getCode());
		BehaviorTracker.sendEvent(actiontype, actiontag, false, null, stock, constant);
        BehaviorTracker.recordPageEvent(getCBASlastFrameid(), getCBASlastPrex());
    }

    private void sendCbasPageStats()
    {
        // Reuses the pending record from the previous page if there is one, and stamps it with
        // this page's frame and stock. When no object was set and a prefix exists, it adds tfug_
        // plus the prefix. The record is stored and the current one cleared.
        CbasJumpPageModel constant = BehaviorTracker.getPreviousRecord();
        if (constant == null)
        {
            constant = new CbasJumpPageModel();
        }
        constant.setFrameId(String.valueOf(getCurFrameid())); 
        if (constant.getCbasObj() == null && !TextUtils.isEmpty(getCbasPrefix()))
        {
            constant.setCbasObj("tfug_" + getCbasPrefix());
        }
        constant.setStockCode(currentStock != null ? currentStock.getCode() : null);
        BehaviorTracker.updateRecord(constant);
        BehaviorTracker.setCurrentRecord((CbasJumpPageModel) null);
        
        // A record that came from the web also clears the runtime map, unless the current frame is
        // an order page.
        if( constant.isFromWeb() && !BehaviorTracker.isOrderPage(getCurFrameid())){
       		BehaviorTracker.setRuntimeMap((HashMap) null);
        }
    }

    public String getCbasPrefix(int type)
    {
        // Maps a tab index to its stats name. Any other value gives an empty string.
        String cbasPrefix = "";
        switch (type)
        {
            case 0:
                cbasPrefix = "fenshi";
                break;
            case 1:
                cbasPrefix = "kxian";
                break;
            case 2:
                cbasPrefix = "fivefenshi";
                break;
            case 3:
                cbasPrefix = "twofenshi";
                break;
            default:
                break;
        }
        return cbasPrefix;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Exceptions thrown while children draw are logged rather than propagated.
        try
        {
            super.dispatchDraw(canvas);
        }
        catch (Exception e)
        {
            AppLog.logThrowable(e);
        }
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus)
    {
        // Exceptions from children handling focus changes are logged rather than propagated.
        try
        {
            super.dispatchWindowFocusChanged(hasFocus);
        }
        catch (Exception e)
        {
            AppLog.logThrowable(e);
        }
    }
    
    private void refreshKlineHead(){
    	updateKlineHeadData();
    }

    private void noopLoadHook()
    {
    }

    private void noopPeriodHook()
    {
    }

    private void noopStockChangeHook()
    {
    }

    private void noopRemoveHook()
    {
    }

    public int OnNotifyProcess(String message)
    {
        return 0;
    }

    /**
     * Pairs an indicator id with its display name. List taps and findTechIndex match rows on
     * techId.
     */
    public static class TechItem
    {
        public int techId;
        public String techName;

        public TechItem(int techId, String techName)
        {
            this.techId = techId;
            this.techName = techName;
        }
    }

    /**
     * Row holder for the stock list; stored as the row's tag so recycled rows skip the lookups.
     */
    public static class StockViewHolder
    {
        LinearLayout nameContainer;
        TextView nameView;
    }

    /**
     * Row holder for the tech list, including the mark shown beside the selected indicator.
     */
    public static class TechViewHolder
    {
        ViewGroup nameContainer;
        TextView nameView;
        View rightMarkView;
    }

    public HuaxianSingleOperateMenuView getSingleOperateMenuView()
    {
        return singleOperateMenuView;
    }

    public HuaxianMenuView getHuaxianMenuView()
    {
        return huaxianMenuView;
    }

    public CurveSurfaceView getCurveSurfaceView()
    {
        return curveSurfaceView;
    }

    public void setCreateLineButtonBackgroundAndCancelDrawLine()
    {
        // Resets the menu's create-line button and sets the surface's pattern-line creation flag
        // to 0. Menu, list and dialog actions call this before doing anything else.
        if (huaxianMenuView != null)
        {
            huaxianMenuView.setCreateLineButtonBackground();
        }
        if (curveSurfaceView != null)
        {
            curveSurfaceView.setCreatePatternLineFlag(0);
        }
    }

    public void onCurveViewLayoutChange(CurveView curveView, int left, int top, int right, int bottom, int oldleft, int oldtop, int oldright, int oldbottom)
    {
		// Each time a curve view is laid out again, the single-line menu and the drawing entrance
		// are repositioned from the new graph bounds.
		AppLog.logVerbose("drawline", "onCurveViewLayoutChange(), curveView="
				+ curveView + " ,left=" + left + " ,top=" + top + " ,oldLeft="
				+ oldleft + " ,oldTop=" + oldtop);
		setSingleOperateMenuViewPosition();
		setHuaxianEntranceBtnPosition();
	}

	public void setSingleOperateMenuViewPosition() {
		// The menu goes 45dp below the top of the tech sub-graph, aligned to its left. Without a
		// tech unit it goes 45dp below two thirds of the surface height, aligned to the main
		// graph. With a surface 600 px high and 45dp of 90 px, the top margin is 90+400=490.
		int margin = getResources().getDimensionPixelSize(R.dimen.dimen_45dp);
		CurveSurfaceView curveSurfaceView = getCurveSurfaceView();
		CurveGraph curveGraph2 = curveSurfaceView.getCurveUnit(0).getCurveGraph();
		TechCurveUnit techUnit = curveSurfaceView.getTechUnit();
		int topmargin = 0;
		int leftmargin = 0;
		if (techUnit != null) {
			CurveGraph subCurveGraph = techUnit.getCurveGraph();
			topmargin = margin + subCurveGraph.top;
			leftmargin = subCurveGraph.left;
		} else {
			topmargin = margin + (int) (curveSurfaceView.getHeight() * 2 * 1.0f / 3.0f);
			leftmargin = curveGraph2.left;
		}
		LayoutParams layoutParams = (LayoutParams) singleOperateMenuView.getLayoutParams();
		layoutParams.topMargin = topmargin;
		layoutParams.leftMargin = leftmargin;
		singleOperateMenuView.setLayoutParams(layoutParams);
	}

	public void setHuaxianEntranceBtnPosition() {
		// The right margin is the window width minus the graph's right edge, measured as container
		// left plus graph right. The bottom margin is the bottom bar height plus the space below
		// the graph inside the surface. Both measure from the tech sub-graph when one exists.
		int btnWidth = 0, bottomMargin = 0;
		getResources().getDimensionPixelSize(R.dimen.dimen_45dp);
		int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.land_curve_bottombar_height);

		CurveSurfaceView curveSurfaceView = getCurveSurfaceView();
		CurveGraph curveGraph2 = curveSurfaceView.getCurveUnit(0).getCurveGraph();
		TechCurveUnit subTechCurve = curveSurfaceView.getTechUnit();
		int rightmargin = 0;
		if (subTechCurve != null) {
			CurveGraph subCurveGraph = subTechCurve.getCurveGraph();
			rightmargin = HexinUtils.getWindowWidth() - (fenshiKlineContainer.getLeft() + subCurveGraph.getRight());
			bottomMargin = bottomBarHeight + curveSurfaceView.getHeight() - subCurveGraph.getBottom2();
		} else {
			rightmargin = HexinUtils.getWindowWidth() - (fenshiKlineContainer.getLeft() + curveGraph2.getRight());
			bottomMargin = bottomBarHeight + curveSurfaceView.getHeight() - curveGraph2.getBottom2();
		}

		// The last visible one of price button, yidang button and tech list sets btnWidth.
		boolean hasOprtBtn = false;
		if (priceButton != null && priceButton.getVisibility() == View.VISIBLE) {
			btnWidth = priceButton.getWidth();
			hasOprtBtn = true;
		}
		if (priceButtonYidang != null && priceButtonYidang.getVisibility() == View.VISIBLE) {
			btnWidth = priceButtonYidang.getWidth();
			hasOprtBtn = true;
		}
		if (techListContainer != null && techListContainer.getVisibility() == View.VISIBLE) {
			btnWidth = techListContainer.getWidth();
			hasOprtBtn = true;
		}

		// When the margin would overlap that control, the button moves past it. With btnWidth 120,
		// 5dp of 10 px and a visible control, the margin becomes 120+2*10=140. With no control and
		// a negative margin, it becomes one 5dp.
		if (rightmargin < btnWidth) {
			HexinApplication application = HexinApplication.getHxApplication();
			rightmargin = btnWidth + (hasOprtBtn ? 2 : 1)
					* application.getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
		}
		LayoutParams layoutParams = (LayoutParams) huaxianEntranceBtn.getLayoutParams();
		layoutParams.rightMargin = rightmargin;
		layoutParams.bottomMargin = bottomMargin;
		huaxianEntranceBtn.setLayoutParams(layoutParams);
	}

    /**
     * Adapter for the indicator list. The highlighted row follows the container's curTechIndex.
     */
    public class TechListAdapter extends BaseAdapter
    {
        List<TechItem> items = new ArrayList<LandScapeCurvePageContainer.TechItem>();

        /**
         * Keeps its own copy of the list, independent of techItems.
         */
        public TechListAdapter(List<TechItem> datas)
        {
            items.clear();
            items.addAll(datas);
        }

        public void updateItems(List<TechItem> newItems)
        {
            // When FenshiLayoutHelper.isSameSegments says the lists match, nothing is copied or
            // redrawn.
            if (FenshiLayoutHelper.isSameSegments(newItems, items))
            {
                return;
            }
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();

            // A visible list jumps so the current indicator is its first row.
            if (techListView.getVisibility() == View.VISIBLE)
            {
                techListView.setSelection(curTechIndex);
            }
        }

        public List<TechItem> getItems()
        {
            return items;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int pos)
        {
            return items != null ? items.get(pos) : null;
        }

        @Override
        public long getItemId(int pos)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Every bind resets colour and mark before highlighting curTechIndex, because a
            // recycled row keeps the previous row's state.
            TechViewHolder holder = new TechViewHolder();
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_land_curve_techlist, null);
                holder.nameContainer = (ViewGroup) convertView.findViewById(R.id.ll_stockname_container);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_stockname);
                holder.rightMarkView = convertView.findViewById(R.id.rightView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (TechViewHolder) convertView.getTag();
            }

            holder.nameView.setText(items.get(position).techName);
            holder.nameView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
            holder.rightMarkView.setVisibility(View.GONE);
            if (curTechIndex == position)
            {
            	holder.nameView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_general_4765c4_4765c4));
            	holder.rightMarkView.setVisibility(View.VISIBLE);
            }

            holder.nameContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Tapping another row asks the listener to switch (type 2 with the id) after
                    // setting techChangeEnabled false, so the call coming back is ignored once.
                    // The highlight is updated here directly, and the bounds check guards against
                    // a list that shrank after binding.
                    if (curTechIndex != position && position < items.size())
                    {
                        int techId = items.get(position).techId;
                        if (peroidTechListener != null)
                        {
                            techChangeEnabled = false;
                            noopPeriodHook();
                            peroidTechListener.onPeroidOrTechChanage(2, techId);
                        }
                        String cbasObj = BehaviorTracker.getIndicatorName(techId);
                        BehaviorTracker.logStockClick(1, cbasObj, currentStock);
                        setListItemHighLight(position, curTechIndex, techListView);
                        curTechIndex = position;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Copies the stocks it is built with; parseRuntimeParam creates a new adapter when the list
     * changes.
     */
    public class StockListAdapter extends BaseAdapter
    {
        List<EQBasicStockInfo> stocks = new ArrayList<EQBasicStockInfo>();

        public StockListAdapter(List<EQBasicStockInfo> datas)
        {
            stocks.clear();
            stocks.addAll(datas);
        }

        @Override
        public int getCount()
        {
            return stocks != null ? stocks.size() : 0;
        }

        @Override
        public Object getItem(int pos)
        {
            return stocks != null ? stocks.get(pos) : null;
        }

        @Override
        public long getItemId(int pos)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Only curStockIndex's row gets the highlight colour; every other bind resets to the
            // normal colour.
            StockViewHolder holder = new StockViewHolder();
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_land_curve_stocklist, null);
                holder.nameContainer = (LinearLayout) convertView.findViewById(R.id.ll_stockname_container);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_stockname);
                convertView.setTag(holder);
            }
            else
            {
                holder = (StockViewHolder) convertView.getTag();
            }

            holder.nameView.setText(stocks.get(position).getName());
            holder.nameView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
            if (curStockIndex == position)
            {
                holder.nameView.setTextColor(
                        ThemeManager.getColor(getContext(), R.color.theme_general_4765c4_4765c4));
            }

            holder.nameContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    changeSource = 1; // 从点击切换
                    if (curStockIndex == position) { return; }

                    // In drawing mode the change goes through the save dialog, or straight to
                    // doClickDialogBtn when nothing was edited, and that path moves the indexes.
                    // Outside drawing mode they move here.
                    if(LineDataManager.getInstance().isDrawLineMode())
                    {
                    	singleOperateMenuView.hideAllSubMenu();
						setCreateLineButtonBackgroundAndCancelDrawLine();
						if (curveSurfaceView.getTopCurveGraph().isLineEdited()) {
							showHuaxianDataSaveDialog("change_stock", position, stocks);
						} else {
							doClickDialogBtn("change_stock", position, stocks, null);
						}
                    }else{
                    	lastStockIndex = curStockIndex;
                        curStockIndex = position;// 改变当前选中的股票下标
                        EQBasicStockInfo stockInfo = stocks.get(position);

                        changeStock(stockInfo);
						setListItemHighLight(position, lastStockIndex, stockListView);
                    }
                }
            });

            return convertView;
        }
    }

}
