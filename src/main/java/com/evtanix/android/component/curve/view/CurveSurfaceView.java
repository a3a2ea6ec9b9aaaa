/*
 * Custom Android view that lays out and paints a tree of chart units held in curveRootView, and
 * turns touch gestures into numbered events for the shared CurveController. The XML constructors
 * read rid and the touch slop, and subclasses fill the tree in initView. When the controller calls
 * notifyCurveCtrlInitComplete with a key, the units are wired back to this view, bound to data and
 * requested, and each later data event posts WHAT_MEASURE so the tree is re-measured and redrawn.
 * Touch handling keeps gesture flags in fields and posts delayed messages (long press, cursor
 * visibility, repeat loops) to CurveMessageHandler, which reads and changes the same fields. The
 * lifecycle callbacks attach the view to the controller on foreground, and detach it and clear
 * unit state on background, activity and removal.
 */
package com.evtanix.android.component.curve.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.component.HuaxianMenuView;
import com.evtanix.android.component.HuaxianSingleOperateMenuView;
import com.evtanix.android.component.curve.CurveTech;
import com.evtanix.android.component.curve.CurveXmlConfig;
import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.line.BaseLine;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.ButtonBar;
import com.evtanix.android.view.KlineVerticalToolBar;
import com.evtanix.android.view.PeroidTechL2ButtonList;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQTechStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.ActionResult;
import unnamed.TradeCalcUtil;
import unnamed.CurveGraph;
import unnamed.CurveUnit;
import unnamed.CurveCtrlCallback;
import unnamed.CurveResourceConfig;
import unnamed.CurveConfigManager;
import unnamed.CurveController;
import unnamed.ComponentLifecycle;
import unnamed.CurveLayout;
import unnamed.TechCurveUnit;
import unnamed.CurveView;
import unnamed.ComponentItem;
import unnamed.DialogFactory;
import unnamed.ExpandFoldListener;
import unnamed.FenshiCurveUnit;
import unnamed.TechDataManager;
import unnamed.CurveLineSet;
import unnamed.KlineUnit;
import unnamed.KlineZoom;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.FenshiLayoutHelper;
import unnamed.OnSelectedChangeListener;
import unnamed.OnStructDataListener;
import unnamed.CurvePageInfo;
import unnamed.PriceLabelPainter;
import unnamed.ActionArgs;
import unnamed.RuntimeDataManager;
import unnamed.BehaviorTracker;
import unnamed.ToastUtils;
import unnamed.BundleIntHolder;
import unnamed.WeakHandler;

/**
 * Subclasses only have to build the unit tree in initView. The many listener interfaces let units,
 * toolbars, the line-drawing menus and an enclosing ViewScroller all call back into this one view.
 */
public abstract class CurveSurfaceView extends View 
	implements 	
		CurveCtrlCallback, CurveUnit.DrawListener,
		CurveView.OnLayoutChangeListener, TechCurveUnit.TechChangeListener, TechCurveUnit.TechClickListener, ComponentLifecycle, 
		OnSelectedChangeListener, HuaxianMenuView.HuaXianMenuOperationListener, HuaxianSingleOperateMenuView.OnSingleMenuOperationListener, 
		PeroidTechL2ButtonList.OnPeroidTechChangeListener, ViewScroller.InterceptTouchListener {

	/** 上下移动最小偏移 */
	public static final int MOVE_UP_DOWN_MIN_OFFSET = 20;
	/**
	 * Log tag for touch and lifecycle logging. The WHAT_* values below are the message codes that
	 * CurveMessageHandler switches on and that cancelMessages removes.
	 */
	public static final String TAG = "curveview";
	/** TAG_UP_DOWN */
	public static final String TAG_UP_DOWN = "upOrDown";
	/** cursor 消失时间, 毫秒 */
	public static final long DISMISS_CURSOR_TIME = 500;
	/** 长按 超时时间, 毫秒*/
	public static final long LONG_PRESS_TIMEOUT = 500;
	/** 长按 超时 消息what */
	public static final int WHAT_LONG_PRESS = 1;
	/** 绘制 消息what */
	public static final int WHAT_DRAW = 0;
	/** 测量 消息what */
	public static final int WHAT_MEASURE = 2;
	/** 移动按钮区域 消息what */
	public static final int WHAT_MOVE_BUTTON_ANIMATION = 3;
	/** 设置cursor是否可见 消息what */
	public static final int WHAT_SET_CURSOR_VISIBILITY = 4;
	/** 步长更新 消息what */
	public static final int WHAT_UPDATE_STEP = 5;
	/** 放大 消息what */
	public static final int WHAT_ZOOM_UP = 6;
	/** 缩小 消息what */
	public static final int WHAT_ZOOM_DOWN = 7;
	/** 七档盘口浮层 消息what */
    public static final int WHAT_PANKOU_POPUPWINDOW_SHOW = 8;
	/** 移动  消息 延迟间隔时间 */
	public static final long MOVE_DELAY_TIME = 20;
	/** 移动  默认步长 */
	public static final int DEFAULT_MOVE_STEP = 1;
	/** kline verticaltoolbar 周期*/
	public static final int KLINE_VERTICAL_PERIOD = 1;
	/** kline verticaltoolbar 指标*/
	public static final int KLINE_VERTICAL_TECH = 2;
	
	
	/**图形类型*/
	protected int rid;
	/** 图形跟视图 */
	protected CurveLayout curveRootView = new CurveLayout();
	/** 消息 handler */
	protected Handler handler;
	/** 分时头部颜色视图 */
	private CurveColorView fenshiHeadView;
	/** 买卖五档 数据核心提供类 */
	private PriceLabelPainter weituoPriceDataProvider;
	/** K线放大缩小 索引 */
	protected int zoomIndex;
	/** 是否是触屏往左右滑动 */
	private boolean scrollState;
	/** 最后一次 x 坐标 */
	private float lastMotionX;
	/** 最后一次 y 坐标 */
	private float lastMotionY;
	/** 拖动 余数 */
	private float scrollRemainder;
	/** 空白间隔值，来自接口返回数据 */
    private double blankValue;
	/** 第一个手指 ,第二个手指 move间距 */
	private float pinchDistance;
	/** 手指按下时的x坐标 */
	private float downX;
	/** 手指按下时的y坐标 */
	private float downY;	
	/** 十字线在曲线上中对应的x的值 */
	private float dValueCursorX;
	/** 十字线在曲线上中对应的y的值 */
	private float dValueCursorY;
	/**cursor是否可见 */
	private boolean cursorVisible;
	/** 最后的cursor是否可见 */
	private boolean lastCursorVisible;
	/**
	 * Key for every CurveController call made by this view. It is null until
	 * notifyCurveCtrlInitComplete runs.
	 */
	private String curveKey;
	/** 开始窗口数据位置 */
	private int currentWindowPos;
	
	/** 是否是触屏的多指触控 */
	private boolean multiPoint;
	/** 是否处于长按状态 */
	private boolean longPressState;
	/** 手指是否触屏在当前view上 */
	private boolean touchContain;
	/** 是否是往左或往右移动一个数据 */
	private boolean needLoop;
	/** 是否是放大缩小K线 */
	private boolean zoomNeedLoop;
	/** 手指是否抬起 */
	private boolean pointerReleased;
	/** 移动次数 */
	private int moveCount;

	/**
	 * Stays null until the first onForeground, so notifyRequest, unregisterCurveCtrl,
	 * refreshVerticalView and the request clearing in clear do nothing before then.
	 */
	private CurveController curveController = null;
	/**
	 * Reset to false by onForeground and tested in onActivity.
	 */
	private boolean backgroundFlag = false;

	/**
	 * Told about cursor visibility after every CurveUnit child has been told, in
	 * notifyCursorVisible(boolean).
	 */
	private CurveUnit.CursorVisibleListener onCursorVisibleListener;
	private ExpandFoldListener fenshiExpandFoldListener;
	/**
	 * Only stored and returned by this class.
	 */
	private int []everyDayPointsCount;
	
	
	// 最小滑动 平方
	private int touchSlopSquared;
	
	/** 全屏页面分割*/
    private LandScapeCurvePageContainer landScapeCurvePageContainer;
    
    /** 上下移动事件监听 */
    private TouchMoveUpDownListener touchMoveUpDownListener = null;
    /**
     * Gets foreground and background calls forwarded; onSelectedIdChange and setButtonFoucs read
     * its selection and do nothing while it is null.
     */
    private ButtonBar buttonBar;
    /**
     * Current stock. request pushes it to every unit, and setStockInfo replaces it without
     * requesting.
     */
    private EQBasicStockInfo stockInfo;
    /** 上下移动，上移监听 */
	public interface TouchMoveUpDownListener {
		/**
		 * handleMoveUpDown calls this only in landscape, after a vertical swipe of more than
		 * MOVE_UP_DOWN_MIN_OFFSET pixels, when the lift point is at or above the down point.
		 * onMoveDown is called when the lift point is below it.
		 */
		void onMoveUp();
		void onMoveDown();
	}
	
	/** 外层可滑动容器 */
	private ViewScroller viewScroller;
	/**
	 * True only while this view is registered as the ViewScroller's intercept listener;
	 * isNeedInterceptTouchEvent returns false whenever it is false.
	 */
	private boolean interceptListenerSet = false;
	/** 1:让父空间不传递事件，直接用本空间的事件 */
	private boolean needIntercept = false;
    // 上次进入前台的时间
    private long lastForegroundTime = 0L;
    /**
     * Found by initToolBar under the parent, or else under the grandparent; stays null when
     * neither holds R.id.verticaltoolbar.
     */
    private KlineVerticalToolBar klineVerticalToolBar;
	
	/**
	 * This code-only constructor reads no rid and skips initTouchSlop, so rid stays 0 and
	 * touchSlopSquared stays 0. With a slop of 0 the squared-distance test in moveAction passes on
	 * any move.
	 */
	public CurveSurfaceView(Context context) {
		super(context);
		handler = new CurveMessageHandler(this);
	}

	/**
	 * Inflation constructor. rid must be present in the attributes, the slop is read before the
	 * handler is created, and initView runs later, from onFinishInflate.
	 */
	public CurveSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseRidFromAttr2(context, attrs);
		initTouchSlop();
		handler = new CurveMessageHandler(this);
	}
	
	/**
	 * Filled in order by addAxisPos, which skips null arrays, and emptied by clearAxisPosList;
	 * getAxisPosList hands out this same list.
	 */
	private List<int[]> axisPosList = new ArrayList<int[]>();//x轴数据和图形X对应的坐标 点击x轴时
	
	/**
	 * Same setup as the two-argument constructor; defStyle is only passed on to View.
	 */
	public CurveSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseRidFromAttr2(context, attrs);
		initTouchSlop();
		handler = new CurveMessageHandler(this);
	}

	public PriceLabelPainter getWeituoPriceDataProvider() {
		return weituoPriceDataProvider;
	}

	public void setWeituoPriceDataProvider(PriceLabelPainter weituoPriceDataProvider) {
		this.weituoPriceDataProvider = weituoPriceDataProvider;
	}
	
	public double getBlankValue() {
		return blankValue;
	}

	public void setBlankValue(double blankValue) {
		this.blankValue = blankValue;
	}
	/**
	 * Draw counts keyed by an int. SparseIntArray.get returns 0 for a missing key, and
	 * notifyCurveCtrlInitComplete forces a measure while the array is still empty.
	 */
	private SparseIntArray drawCounts = new SparseIntArray();
	
	 /**
	  * Reads index 0 of the CurveType styleable with -1 as the default. A missing attribute throws
	  * IllegalArgumentException, so every inflated instance has a rid other than -1.
	  */
	 private void parseRidFromAttr2(Context context, AttributeSet attrs) {
	        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CurveType);
	        rid = t.getInt(0, -1);
	        AppLog.logInfo(TAG, "parseRidFromAttr():rid="+rid);
	        if (rid == -1) {
	        	throw new IllegalArgumentException("your rid is error!");
			}
	        t.recycle();
	    }
	
	 /**
	  * Keeps the slop squared so moveAction can compare squared distances with no square root.
	  * With a slop of 8 the limit is 64: a move of (5,5) gives 50 and does not start a scroll,
	  * while (6,6) gives 72 and does.
	  */
	 private void initTouchSlop() {
			Context cx = getContext();
			ViewConfiguration configuration = ViewConfiguration.get(cx);
			int touchSlop = configuration.getScaledTouchSlop();
			this.touchSlopSquared = touchSlop * touchSlop;
		}		

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * These cursor coordinates are set from outside; CurveMessageHandler resets both to 0 each
	 * time the cursor is hidden.
	 */
	public float getdValueCursorX() {
		return dValueCursorX;
	}

	public void setdValueCursorX(float dValueCursorX) {
		this.dValueCursorX = dValueCursorX;
	}

	public float getdValueCursorY() {
		return dValueCursorY;
	}

	public void setdValueCursorY(float dValueCursorY) {
		this.dValueCursorY = dValueCursorY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		AppLog.logDebug(TAG, "curveview_onDraw:time1="+System.currentTimeMillis());
		curveRootView.drawChildren(canvas);
		AppLog.logDebug(TAG, "curveview_onDraw:time2="+System.currentTimeMillis());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		forceMeasure();
		if (AppLog.logEnabled) {
			AppLog.logDebug(TAG, "curveview_onMeasure:getMeasuredHeight()"
					+ getMeasuredHeight() + ",getMeasuredWidth()"
					+ getMeasuredWidth()+",class="+this);
		}
	}

	/**
	 * Wires each CurveUnit back to this view: context, root, draw listener, handler and touch
	 * listener. The tech change listener is set only for non-overlay rid types, while the tech
	 * click listener is set on every TechCurveUnit.
	 */
	private void attachCurveUnits() {
		// Only direct children of the root are visited, and of those only CurveUnit instances are
		// wired.
		for (CurveView curveElement : curveRootView.getChildren()) {
			if (curveElement instanceof CurveUnit) {
				CurveUnit curveUnit = (CurveUnit) curveElement;
				curveUnit.setContext(getContext());
				curveUnit.setRootView(curveRootView);
				curveUnit.setDrawListener(this);
				curveUnit.setSurfaceView(this);
				curveUnit.setHandler(handler);
				if (curveElement instanceof TechCurveUnit) {
					// The explicit casts choose which of this view's listener roles is passed,
					// since the class implements several listener interfaces.
					if (CurveResourceConfig.isNotOverlayType(rid)) {
						((TechCurveUnit) curveElement).setOnCurveTouchListener((TechCurveUnit.TechChangeListener) this);
					}
					
				}
				// Each unit's graph, tech or not, reports touches to this view.
				curveUnit.getCurveGraph().setOnCurveTouchListener(this);
				if (curveElement instanceof TechCurveUnit) {
					((TechCurveUnit) curveElement).setLayoutListener((TechCurveUnit.TechClickListener) this);
				}
			}
		}
	}

	/**
	 * Counterpart of attachCurveUnits. It clears the draw listener, handler and layout listener of
	 * every unit. The TechCurveUnit getter calls discard their results.
	 */
	private void detachCurveUnits() {
		// Undoes attachCurveUnits for the same direct children. Clearing the handler keeps units
		// from posting messages to this view after clear.
		for (CurveView curveElement : curveRootView.getChildren()) {
			if (curveElement instanceof CurveUnit) {
			    boolean isTechUnit = curveElement instanceof TechCurveUnit;//技术指标线
			    CurveUnit curveUnit = (CurveUnit) curveElement;
			    curveUnit.clearDrawListener();
			    curveUnit.setHandler(null);
				if (isTechUnit) {
					((TechCurveUnit)curveElement).clearTechChangeListener();
				}
				CurveGraph graph = curveUnit.getCurveGraph();
				graph.clearLayoutListener();
				if (isTechUnit) {
					TechCurveUnit curveTechUnit = ((TechCurveUnit) curveElement);
					curveTechUnit.isTradeEnabled();
				}
			}
		}
	}
	
	/**
	 * 通知子元素显示与否
	 */
	public void notifyCursorVisible(boolean disPlay) {
		// Units are told before the external listener. CurveMessageHandler calls this with the
		// state it has just stored in cursorVisible.
		for (CurveView curveElement : curveRootView.getChildren()) {
			if (curveElement instanceof CurveUnit) {
				CurveUnit curveUnit = (CurveUnit) curveElement;
				curveUnit.notifyCursorListener(disPlay);
			}
		}
		if (onCursorVisibleListener != null) {
			onCursorVisibleListener.onCursorVisible(disPlay);
		}
	}

	/**
	 * 发送点击事件到视图树
	 * @param motionEvent
	 */
	private void sendTouchToRoot(MotionEvent motionEvent) {
		// A null event is dropped; otherwise the root forwards it to its children.
		if (motionEvent != null) {
			curveRootView.dispatchTouchEvent(motionEvent);
		}
	}
	
	/**
	 * 重置分时根节点 滚动
	 */
	private void resetRootScroll() {
		// Moves the root back to the origin; clear and onRemove both start here.
		curveRootView.setPosition(0, 0);
	}
	
	/**
	 * 确定第一个手指、第二个手指move 间距
	 *
	 * @param event
	 * @return
	 */
	private float pinchDistance(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1. For pointers at (100,0) and (400,400) the
		// deltas are -300 and -400, giving 500. With one pointer it returns 0, which moveAction
		// treats as no pinch.
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		return 0.0f;
	}

	/**
	 * Walks up the parent chain until it reaches a ViewScroller and caches it. If one is already
	 * cached it is only registered again. When the chain ends without one, nothing is registered
	 * and interceptListenerSet keeps its value.
	 */
	protected void setInterceptVSListener(ViewParent parent){
		if(viewScroller != null){
			viewScroller.setInterceptTouchListener(this);
			interceptListenerSet = true;
		}
		if(parent != null && viewScroller == null){
			if(parent instanceof ViewScroller){
				viewScroller = (ViewScroller)parent;
				viewScroller.setInterceptTouchListener(this);
				interceptListenerSet = true;
			}else{
				setInterceptVSListener(parent.getParent());
			}
		}
	}
	
	/**
	 * Unregisters and forgets the cached scroller, so the next ACTION_DOWN searches the parent
	 * chain again.
	 */
	protected void clearInterceptListener(){
		if(viewScroller != null){
			viewScroller.removeInterceptTouchListener();
		}
		viewScroller = null;
		interceptListenerSet = false;
	}
	
	
	public boolean isNeedIntercept() {
		return needIntercept;
	}

	/**
	 * While true, and while the intercept listener is registered, isNeedInterceptTouchEvent
	 * returns true even with the cursor hidden.
	 */
	public void setNeedIntercept(boolean needIntercept) {
		this.needIntercept = needIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		AppLog.logDebug(TAG, "curveview_CurveSurface_onTouch:x=" + x + ",y=" + y);
		// Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (action & MotionEvent.ACTION_MASK) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:// 单点触控 按下事件		
			// Registration with the enclosing scroller happens on every down, because endTouch
			// removes it at the end of each gesture.
			setInterceptVSListener(getParent());
			pointerReleased = false;
			touchContain = true;// 触摸是否在这个view中
			// Drops a cursor hide still pending from an earlier gesture or from onBackground, so
			// it cannot fire during this gesture.
			cancelMessages(WHAT_SET_CURSOR_VISIBILITY);
			downY = y;
			downX = x;
			lastMotionX = x;
			lastMotionY = y;
			scrollState = false;
			// Fires after LONG_PRESS_TIMEOUT unless a move of more than 3 px, a second finger, UP
			// or CANCEL removes it first. The handler then sets longPressState and shows the
			// cursor.
			handler.sendEmptyMessageDelayed(WHAT_LONG_PRESS, LONG_PRESS_TIMEOUT);
			sendTouchToRoot(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:// 多点触控 放开事件
			// Stays true until the next ACTION_DOWN, so the final ACTION_UP of a multi-finger
			// gesture neither clicks nor counts as a swipe.
			pointerReleased = true;
			cancelMessages(WHAT_LONG_PRESS, WHAT_MOVE_BUTTON_ANIMATION, WHAT_UPDATE_STEP);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 多点触控 按下事件
			// Stays true until endTouch; from here on each move goes through moveAction.
			multiPoint = true;// 分时允许多点
			// 取消定时消息
			cancelMessages(WHAT_LONG_PRESS, WHAT_MOVE_BUTTON_ANIMATION, WHAT_UPDATE_STEP,
					WHAT_ZOOM_UP, WHAT_ZOOM_DOWN);
			scrollState = false;

			try {
				// A POINTER_DOWN reporting fewer than two pointers leaves the previous pinch
				// baseline in place.
				if (event.getPointerCount() < 2) {
					break;
				}
				// Baseline that moveAction compares each later spread against.
				pinchDistance = pinchDistance(event);
			} catch (Exception e) {
				AppLog.logError("AM_CURVE", "curveview_onTouch():error msg=" + e.getMessage());
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_MOVE:
			// A change of more than 3 px in x or y since the previous event removes the pending
			// long press.
			if (Math.abs(x - lastMotionX) > 3 || Math.abs(y - lastMotionY) > 3) {
				// 移动超出阀值 取消长按消息
				cancelMessages(WHAT_LONG_PRESS);
			}
			// Every move reaches the unit tree, including moves during a pinch.
			sendTouchToRoot(event);
			lastMotionX = x;
			lastMotionY = y;
			// Only multi-finger moves go to moveAction here, so of its branches only the pinch
			// zoom can act on this path.
			if (multiPoint) {
				moveAction(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A click needs no long press, no second finger at any point and a hidden cursor.
			if(isClickCandidate()){
				performClick();// 触发OnClick事件
			}
			
			// endTouch runs before the swipe check; it cancels every timed message, including the
			// pending long press.
			endTouch(event, true);
			if (!pointerReleased && !multiPoint) {
				// Compares the lift point with the down point of the same gesture.
				handleMoveUpDown(x, y);
			}
			touchContain = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// Same cleanup as ACTION_UP, but no click and no swipe check.
			endTouch(event, true);
			touchContain = false;
			break;
		}
		return true;
	}
	
	private boolean isClickCandidate(){
		// Single tap test. Any of long press, second finger or visible cursor rules the click out.
		return !longPressState && !pointerReleased && !multiPoint && !cursorVisible;
	}

	private void handleMoveUpDown(float x,float y){
		// Example: down at (100,100) and up at (110,150) give a vertical delta of 50, above 20,
		// and a horizontal delta of 10, below 50. The swipe is vertical, and since y - downY is
		// positive onMoveDown is called.
		if(HexinUtils.isLandscape() && isNeedtoDealWithMoveUpDown(x, y, downX, downY)) { // 横屏时滑动
			// Swipes are ignored while the cursor is shown or line drawing is active, so those
			// modes keep the finger.
			if(!cursorVisible && !LineDataManager.getInstance().isDrawLineMode()){
				// A page switch is about to happen, so a cursor visibility change still queued is
				// dropped.
				handler.removeMessages(WHAT_SET_CURSOR_VISIBILITY);
				if (y - downY > 0) {
					touchMoveUpDownListener.onMoveDown();
				} else {
					touchMoveUpDownListener.onMoveUp();
				}
			}
		}
	}
	
	/** 上下移动，是否要处理*/
	public boolean isNeedtoDealWithMoveUpDown(float nowX, float nowY,float downX,float downY) {
		// A non-null listener is required here, and handleMoveUpDown calls the listener only after
		// this returns true.
		if (touchMoveUpDownListener != null) {
			if ((Math.abs(nowY - downY) > MOVE_UP_DOWN_MIN_OFFSET)) {
				if (isMoveDirection(nowX, nowY, downX, downY, MOVE_DIRECTION_VERTICAL)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	// 上下左右移动方向，主要判断是水平移动还是竖直移动
	public static final int MOVE_DIRECTION_HORIZONTAL = 0;
	public static final int MOVE_DIRECTION_VERTICAL = 1;

	/** 上下左右移动方向，主要判断是水平移动还是竖直移动 */
	private boolean isMoveDirection(float x, float y, float xStart, float yStart, int direction) {
		// Ties go to vertical. With |dx| equal to |dy|, HORIZONTAL returns false and VERTICAL
		// returns true; any other direction code returns false.
		float x_ = x - xStart;
		float y_ = y - yStart;
		switch (direction) {
		case MOVE_DIRECTION_HORIZONTAL:// 上下左右滑动判断，是水平还是竖直方向滑动
			if (Math.abs(x_) > Math.abs(y_)) {
				return true;
			}
			break;
		case MOVE_DIRECTION_VERTICAL:
			if (Math.abs(x_) > Math.abs(y_)) {

			} else {
				return true;
			}
			break;
		}
		return false;
	}
	
	/**
	 * ACTION_CANCEL、ACTION_UP 时的召回方法
	 */
	private void endTouch(MotionEvent event, boolean sendTouchToRoot) {
		// Every timed message is cancelled, including a pending cursor visibility change.
		// pointerReleased is left as it is, and callers reset touchContain themselves.
		cancelMessages(WHAT_LONG_PRESS, WHAT_MOVE_BUTTON_ANIMATION, WHAT_UPDATE_STEP, WHAT_SET_CURSOR_VISIBILITY, WHAT_ZOOM_UP, WHAT_ZOOM_DOWN);
		moveCount = 0;
		scrollRemainder = 0;
		if(sendTouchToRoot)
			sendTouchToRoot(event);
		scrollState = false;
		longPressState = false;
		multiPoint = false;
		// Releases the scroller so it gets events normally until the next ACTION_DOWN registers
		// this view again.
		clearInterceptListener();
	}

	/**
	 * 计算当前窗口到数据末端的偏移，写入事件的index
	 * @param toolbarEvent
	 * @param curveUnit
	 */
	private void fillWindowOffset(BundleIntHolder toolbarEvent, CurveUnit curveUnit) {
		// Stores in index how many data points lie after the window start, clamped at 0. With
		// count 200, currentWindowPos 150, startIndex 0 and padding 2 it gives 200 - 1 - 152 = 47.
		// A negative sum counts as 0. A null unit, graph or model leaves index unchanged.
		if (curveUnit == null) {
			return;
		}
		final CurveGraph curveGraph = curveUnit.getCurveGraph();
		if (curveGraph == null) {
			return;
		}
		final CurveLineSet graphDataModel = curveGraph.getGraphModel();
		if (graphDataModel == null) {
			return;
		}
		int startIndex = graphDataModel.getStartIndex();
		graphDataModel.getEndIndex();
		int count = curveGraph.getCurveObj().getCount();
		int dValue = count - 1 - (currentWindowPos + startIndex + curveUnit.getGraphPadding() < 0 ? 0 : (currentWindowPos + startIndex + curveUnit.getGraphPadding()));
		if (dValue < 0) {
			dValue = 0;
		}
		AppLog.logInfo(TAG_UP_DOWN,"当前所有数据个数: "+count);
		AppLog.logInfo(TAG_UP_DOWN,"mCurrentWindowPos: "+currentWindowPos+"  start: "+ startIndex+"  curveUnit.getBlankUnit(): "+curveUnit.getGraphPadding());
		AppLog.logInfo(TAG_UP_DOWN,"dValue: "+dValue);
		toolbarEvent.index = dValue;
	}
	
	/**
	 * 移动操作
	 * @param event
	 */
	public void moveAction(MotionEvent event) {
		// Three cases. A multi-finger move on a non-overlay rid zooms. A single-finger move that
		// starts a scroll pans the kline. Any other single-finger move drags the cursor.
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_MOVE && multiPoint
				&& CurveResourceConfig.isNotOverlayType(rid)) { // 多点触控放缩
			// 取消定时消息
			cancelMessages(WHAT_LONG_PRESS, WHAT_MOVE_BUTTON_ANIMATION, WHAT_UPDATE_STEP, WHAT_SET_CURSOR_VISIBILITY);
			// The zoom works only when the unit at index 0 is a KlineUnit.
			KlineUnit klineUnit = getKlineUnit();
			if (klineUnit == null) {
				return;
			}
			float newPinchDistance = pinchDistance(event);
			if (newPinchDistance > 0) {
				float d = newPinchDistance - pinchDistance;
				// The baseline is moved 4 px past the current spread, so the next step needs a
				// further change of more than 12 px. For example, with a baseline of 200, a spread
				// of 210 gives d = 10 and zooms in, and the new baseline becomes 214; the next
				// zoom in needs a spread above 222.
				if (d > 8) {
					pinchDistance = newPinchDistance + 4;
					// 放大
					if (zoomIndex < KlineZoom.getLevelCount() - 1) {
						BundleIntHolder toolbarEvent = new BundleIntHolder(7);
						// The offset is taken before zoomIndex changes, so it describes the window
						// the zoom starts from. Holder 7 or 8 with event 11 is the same pair that
						// WHAT_ZOOM_UP and WHAT_ZOOM_DOWN send.
						fillWindowOffset(toolbarEvent, klineUnit);
						
						zoomIndex++;
						BehaviorTracker.logStockClick(2, "fangda", getStockInfo());
						CurveController.getInstance().sendEvent(curveKey, 11, toolbarEvent);
					}
				} else if (d < -8) {
					pinchDistance = newPinchDistance - 4;
					// 缩小
					if (zoomIndex > 0) {
						BundleIntHolder toolbarEvent = new BundleIntHolder(8);
						fillWindowOffset(toolbarEvent, klineUnit);
						
						zoomIndex--;
						BehaviorTracker.logStockClick(2, "suoxiao", getStockInfo());
						CurveController.getInstance().sendEvent(curveKey, 11, toolbarEvent);
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && touchContain
				&& getCurveGraphByXY(lastMotionX, lastMotionY) != null) {
			
			// The slop test runs only until scrolling starts. scrollState then stays latched until
			// endTouch, a new POINTER_DOWN or a long press.
			if (!scrollState && !longPressState  && CurveResourceConfig.isNotOverlayType(rid) && cursorVisible == false) {
				float dX = lastMotionX - x;
				float dY = lastMotionY - y;
				if (dX * dX + dY * dY >= touchSlopSquared ) {
					scrollState = true;
				}
				
			}
			// Panning also requires that no drawn line is selected on the top graph, so a selected
			// line keeps the finger.
			if (!multiPoint&& cursorVisible == false && scrollState
					&& CurveResourceConfig.isNotOverlayType(rid)
					&& getTopCurveGraph().getSelectedLine() == null) {
				// 单点触控 平移操作
				cancelMessages(WHAT_LONG_PRESS, WHAT_MOVE_BUTTON_ANIMATION, WHAT_UPDATE_STEP, WHAT_SET_CURSOR_VISIBILITY);
				float moveDX = lastMotionX - x;// 水平
				float moveDY = lastMotionY - y;
				// dX is the last position minus the current one, so a finger moving left gives a
				// positive dX.
				doCurveScroll(moveDX, moveDY);
				
			
			}else if(!multiPoint){
				//移动十字光标
				cancelMessages(WHAT_MOVE_BUTTON_ANIMATION, WHAT_UPDATE_STEP);
				BundleIntHolder toolbarEvent = new BundleIntHolder(6);
				toolbarEvent.putFloat("cursorX", x);
				toolbarEvent.putFloat("cursorY", y);
				CurveController.getInstance().sendEvent(curveKey, 6, toolbarEvent);
			}
		}
	}
	
	/**
	 * 取消消息队列中的 消息
	 * @param whatArr
	 */
	private void cancelMessages(int... whatArr) {
		// Removes every queued message with each given code from this view's handler.
		for (int i = 0; i < whatArr.length; i++) {
			handler.removeMessages(whatArr[i]);
		}
	}

	public void initToolBar() {
		// Assumes the view is already attached, since the parent is cast to ViewGroup and
		// searched.
		ViewGroup parent = (ViewGroup) this.getParent();
		klineVerticalToolBar = (KlineVerticalToolBar) parent.findViewById(R.id.verticaltoolbar);
		
		if (klineVerticalToolBar != null) {
			klineVerticalToolBar.setStockInfo(getStockInfo());
			klineVerticalToolBar.initPeriod(getStockInfo());
		}
		else {
			parent = (ViewGroup) parent.getParent();
			if (parent != null) {
				klineVerticalToolBar = (KlineVerticalToolBar) parent.findViewById(R.id.verticaltoolbar);
				if (klineVerticalToolBar != null) {
					klineVerticalToolBar.setStockInfo(getStockInfo());
					klineVerticalToolBar.initPeriod(getStockInfo());
				}
			}
		}

		HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> techMap = CurveController
				.getInstance().getTechMap();

		if(techMap != null){
			
			// Tech lists are keyed first by rid and then by KLINE_VERTICAL_PERIOD.
			HashMap<Integer, ArrayList<Integer>> peroidTechs = techMap.get(rid);
			if (peroidTechs != null) {
				ArrayList<Integer> techList = peroidTechs.get(KLINE_VERTICAL_PERIOD);
				// The list is filtered in place, then pushed to both toolbars.
				filterTechList(techList);
				setPeroidTechL2Values(techList);
			}
			
		}
		
		
		// The landscape container routes its two line-drawing menus back to this view.
		if (this.landScapeCurvePageContainer != null) {
			
			this.landScapeCurvePageContainer.setOnHuaXianMenuOperationListener(this);
			this.landScapeCurvePageContainer.setOnSingleHuaXianMenuOperationListener(this);
		}
	}

	/**
	 * @return the klineVerticalToolBar
	 */
	public KlineVerticalToolBar getKlineVerticalToolBar() {
		return klineVerticalToolBar;
	}
	
	/**
	 * 过滤技术指标集合
	 * 
	 * @param techList
	 *            技术指标集合
	 */
	private void filterTechList(ArrayList<Integer> techList) {
		// Changes the list in place. On a big screen with a primary rid three ids are removed. For
		// a secondary non-overlay rid with a stock, 7109 ends up present exactly when
		// TradeCalcUtil accepts the stock's market and code.
		if (techList == null) {
			return;

		}

		if (HexinUtils.isBigScreen() && CurveResourceConfig.isPrimaryNonSecondary(rid)) // 如果是大屏，并且是主图
		{
			// Integer.valueOf selects List.remove(Object), which removes by value; a plain int
			// would select remove(int) and remove by position.
			if (techList.contains(7102))
				techList.remove(Integer.valueOf(7102));

			if (techList.contains(7108))
				techList.remove(Integer
						.valueOf(7108));

			if (techList.contains(7109))
				techList.remove(Integer
						.valueOf(7109));
		}

		EQBasicStockInfo stockInfo = getStockInfo();
		if (CurveResourceConfig.isSecondaryNonOverlay(rid) && stockInfo != null) {
			if (!TradeCalcUtil.isValidTradeCode(stockInfo.getMarket(), stockInfo.getCode())
					&& techList.contains(7109)) {
				techList.remove(Integer.valueOf(7109));
			}

			if (TradeCalcUtil.isValidTradeCode(stockInfo.getMarket(), stockInfo.getCode())
					&& !techList.contains(7109)) {
				techList.add(Integer.valueOf(7109));
			}
		}

	}

	
	
	/*
	 * 设置周期技术中第二级指标的值。
	 */
	public void setPeroidTechL2Values(List<Integer> peroidTechs) {
		// A null or empty list changes nothing. The menu list is null only when TechDataManager
		// has no map.
		if (peroidTechs == null || peroidTechs.isEmpty()) {
			return;
		}
		// Reordered before the menus are built, so menu order follows the same list.
		MACDToListFirst(peroidTechs);
		ArrayList<ComponentItem> l2Menus = getMenuList(peroidTechs);
		if(l2Menus == null)
			return;

		int klineHorTechId = getKlineHorizontalInitTechId();
		// The stored id is used only when it is non-zero and present in the list; otherwise the
		// first entry is the initial tech. A stored 0 therefore always falls back to the first
		// entry.
		if (klineHorTechId == 0 || peroidTechs.indexOf(klineHorTechId) == -1) {
			klineHorTechId = peroidTechs.get(0);
		}
		if (this.klineVerticalToolBar != null) {
			this.klineVerticalToolBar.setOnPeroidTechL2ButtonListListener(this);
			this.klineVerticalToolBar.setValue(klineHorTechId, getCurrentPeriod(), peroidTechs, l2Menus);
		}
		if (this.landScapeCurvePageContainer != null) {
			this.landScapeCurvePageContainer.setmOnPeroidTechL2ButtonListListener(this);
			this.landScapeCurvePageContainer.setValue(klineHorTechId, getCurrentPeriod(), peroidTechs);
		}
	}	
	

	//KlineVerticalToolBar 指标菜单放到第一位置。
	public void MACDToListFirst(List<Integer> peroidTechs){
		// Moves macdid to the front, on big screens only. For [7101, 7103, 7105] the match is at i
		// = 1: after add(0, ...) the list is [7103, 7101, 7103, 7105], i becomes 2, and removing
		// index 2 leaves [7103, 7101, 7105]. The loop stops at once when the first entry is
		// already macdid.
		if(!HexinUtils.isBigScreen()) return;
		
		int macdid = 7103;
		for(int i = 0; i < peroidTechs.size();i++){
			if(peroidTechs.get(0) == macdid) break;
			if(macdid == peroidTechs.get(i)){
				peroidTechs.add(0, peroidTechs.get(i));
				i+=1;
				peroidTechs.remove(i);
				break;
			}
		}
	}
	
	/**
	 * 是否拥有特殊指标
	 * 
	 * @return <code>true</code>拥有特殊指标；<code>false</code>没有特殊指标
	 */
	protected boolean hasSpecialTech() {
		// Scans every tech map configured for this rid and returns true at the first key 7102 or
		// 7108; a rid with no config returns false.
		CurveXmlConfig config = CurveConfigManager.getInstance().getConfigMap().get(rid);
		if (config == null) {
			return false;
		}
		int tecMapCount = config.getTechMapCount();
		for (int i = 0; i < tecMapCount; i++) {
			HashMap<Integer, CurveTech> techMap = config.getTechMap(i);
			if (techMap == null) {
				continue;
			}

			for (Map.Entry<Integer, CurveTech> entry : techMap.entrySet()) {
				Integer technicId = entry.getKey();
				if (technicId.intValue() == 7102 || 
					technicId.intValue() == 7108) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * 获取二级技术指标菜单。
	 */
	public ArrayList<ComponentItem> getMenuList(List<Integer> peroidTechs) {
		// One menu item per id that TechDataManager knows. Unknown ids are skipped, so the menu
		// can be shorter than the list while keeping its order.
		ArrayList<ComponentItem> menuList = new ArrayList<ComponentItem>();
		HashMap<Integer, TechDataManager.TechItem> techmap = TechDataManager.getInstance().getTechById();
		if (techmap == null) {
			return null;
		}
		int size = peroidTechs.size();
		for (int i = 0; i < size; i++) {
			int tech = peroidTechs.get(i);
			TechDataManager.TechItem item = techmap.get(tech);
			if (item != null) {
				menuList.add(new ComponentItem(0, item.getName(), null, 4, 0, tech, 0));
			}
		}
		return menuList;
	}

	/**
	 * 获取K线默认指标ID
	 * 
	 * @return 默认指标ID
	 */
	private int getKlineHorizontalInitTechId() {
		// The default tech id comes from the settings' step count; 0 when the runtime manager or
		// its settings are missing, which setPeroidTechL2Values treats as no default.
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		int techId = 0;
		if (runtimeDataManager != null) {
			CurvePageInfo pageSettings = runtimeDataManager.getSettings();
			if (pageSettings != null) {
				techId = pageSettings.getStepCount();
			}
		}
		return techId;
	}
	
	/**
	 * 获取默认周期
	 * 
	 * @return 默认周期
	 */
	private int getCurrentPeriod() {
		// The period is the settings' page size, which setRuntimePeriod writes from a dateId. 5 is
		// returned only when there is no runtime manager.
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			CurvePageInfo pageSettings = runtimeDataManager.getSettings();
			return pageSettings.getPageSize();
		}
		return 5;
	}
	
	@Override
	public void onPeroidOrTechChanage(int eventId, int pos) {
		switch (eventId) {
			case KLINE_VERTICAL_PERIOD:
			case R.id.textview_bar_period: {
				int period = pos;
				Collection<? extends CurveView> units = curveRootView.getChildren();
				// Units get the new period before the controller changes it, and the cursor is
				// hidden at once afterwards.
				for (CurveView unit : units) {
					if (unit instanceof CurveUnit) {
						((CurveUnit) unit).setPeriod(period);
					}
				}
				AppLog.logInfo("AM_CURVE", "curveview_onPeroidOrTechChanage():period=" + period);
				CurveController.getInstance().changePeriod(curveKey, period);
				notifyCursorVisible(false, 0);
	
				break;
			}
	
			case KLINE_VERTICAL_TECH:
			case R.id.textview_bar_tech: {
				int tech = pos;
				changeTech(tech);
				break;
			}
	
			default: {
				break;
			}
	
		}
	
	}
	
	/**
	 * 技术指标切换
	 * @param techCode  技术指标id
	 */
	public void changeTech(int techCode){
		// Units whose change is locked keep their current tech.
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof TechCurveUnit) {
				TechCurveUnit curveTechUnit = (TechCurveUnit) unit;
				boolean islockChangeTech = curveTechUnit.isChangeLocked();
				if (!islockChangeTech) {
					TechCurveUnit techUnit = (TechCurveUnit) unit;
					techUnit.changeTechById(techCode);
					
				}
			}
		}
	}
	
	@Override
	public void onTechChange(int techId) {
		// Mirrors a tech chosen on the chart into the portrait toolbar and the landscape
		// container.
		if (klineVerticalToolBar != null) {
			klineVerticalToolBar.setShowText(techId);
		}
		if (landScapeCurvePageContainer != null) {
			landScapeCurvePageContainer.notifyTechChangedByCurveViewClicked(techId);
		}
	}
	@Override
	public void OnCurveViewLayoutChange(CurveView curveElement, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Layout changes of tree elements go only to the landscape container, if one is set.
		notifyLayoutChange(curveElement, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
	}
	
	public void notifyLayoutChange(CurveView curveElement, int left,
			int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (landScapeCurvePageContainer != null){
			landScapeCurvePageContainer.onCurveViewLayoutChange(curveElement, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
		}
	}
	
	@Override
	public void onSelectedIdChange(int commandId) {
		// Acts only when the selected button's id falls in category 1 of getTechCategory. Its
		// command value becomes the stock code of a new stock with a null first argument, and a
		// request follows. commandId itself is not read.
		ButtonBar buttonBar_ = this.buttonBar;
		if (buttonBar_ != null) {
			if (getTechCategory(buttonBar_.getButtonId(buttonBar_.getCurrentSelectedIndex())) == 1) {
				
				String stockCode = buttonBar_.getCommandValue(buttonBar_.getCurrentSelectedIndex());
				EQBasicStockInfo stockInfo = new EQBasicStockInfo(null, stockCode);
				setStockInfo(stockInfo);
				request();
			}
		}
	}

	/**
	 * 重新请求数据
	 */
	public void notifyRequest(){
		// Stop then start, so only one request stays active for the key; does nothing before the
		// first onForeground.
		if (curveController != null) {
			curveController.stopRequest(curveKey);
			curveController.startRequest(curveKey);
		}
	}
	
	public void updateRequestTime() {
	}
	
	/**
	 * Order matters here. curveKey is stored first, because later steps and all CurveController
	 * calls use it. Units are attached before data is bound and the callback registered. A forced
	 * measure runs only when no draw count has been saved yet. The request is stopped before it is
	 * restarted, so only one is active for this key.
	 */
	@Override
	public void notifyCurveCtrlInitComplete(String curveKey, CurveController curveController, boolean register) {
		this.curveKey = curveKey;
		initToolBar();
		// hideMiddleTech returns true only after it has changed unit weights, so the tree is
		// re-measured before the units are wired.
		if (hideMiddleTech()) {
			forceMeasure();
		}
		attachCurveUnits();
		if (register) {
			bindCurveData(curveKey, curveController);
			// eventListener turns each structured data event into a WHAT_MEASURE message.
			curveController.registerCallback(curveKey, eventListener);
		}
		prepareUnits();
		if (drawCounts.size() <= 0) {
			forceMeasure();
		}
		curveController.stopRequest(this.curveKey);
		curveController.startRequest(curveKey);
		AppLog.logInfo("curveview", "curveview_notifyCurveCtrlInitComplete_notifyRequestSend:RID="+rid);
	}
	
	/**
	 * A fenshi unit gets the head color view only if setFenshiHeadView ran before this.
	 */
	private void bindCurveData(String curveKey, CurveController ctrl) {
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof CurveUnit) {
				((CurveUnit) unit).bindStock(curveKey, ctrl);
				if (unit instanceof FenshiCurveUnit && fenshiHeadView != null) {
					((FenshiCurveUnit)unit).setColorView(fenshiHeadView);
				}
			}
		}
	}
	
	private void prepareUnits() {
		// Runs after binding, so each unit updates its graph mode for the data it now has.
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof CurveUnit) {
				((CurveUnit) unit).updateGraphMode();
			}
		}
	}
	
	@Override
	public void notifyDraw() {
		AppLog.logDebug("curveview", "curveview_notifyDraw");
		invalidate();
	}

	@Override
	public void onNotifyDraw() {
		AppLog.logDebug("curveview", "curveview_onNotifyDraw");
		invalidate();
	}
	
	public void onNotifyDrawNow() {
		AppLog.logDebug("curveview", "curveview_onNotifyDrawNow");
		invalidate();
	}

	public void request() {
		// Does nothing until notifyCurveCtrlInitComplete has stored a key. Units are told about
		// the stock, when there is one, before the controller loads data.
		if (curveKey != null) {
			Collection<? extends CurveView> units = curveRootView.getChildren();
			for (CurveView unit : units) {
				if (unit instanceof CurveUnit) {
					if(stockInfo != null){
						((CurveUnit) unit).onStockInfoChanged(stockInfo);
					}
				}
			}
			CurveController.getInstance().loadData(curveKey);
		}
	}
	
	public void request(EQBasicStockInfo stockInfo) {
		// A null stock or one with a null code is ignored, and the previous stock stays.
		if(stockInfo != null && stockInfo.getCode() != null){
			this.setStockInfo(stockInfo);
			request();
		}
	}
	
	private CurveLineSet getKlineGraphModel() {
		// Finds the first KlineUnit at any child index, while getKlineUnit looks only at index 0,
		// so the two can differ.
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof KlineUnit) {
				return ((KlineUnit) unit).getGraphModel();
			}
		}
		return null;
	}
	
	public KlineUnit getKlineUnit() {
		// Only index 0 is checked; a kline elsewhere in the tree is not returned.
		CurveUnit baseKlineUnit = getCurveUnit(0);
		if (baseKlineUnit instanceof KlineUnit) {
			return (KlineUnit) baseKlineUnit;
		}
		return null;
	}
	
	public FenshiCurveUnit getFenshiUnit() {
		CurveUnit baseKlineUnit = getCurveUnit(0);
		if (baseKlineUnit instanceof FenshiCurveUnit) {
			return (FenshiCurveUnit) baseKlineUnit;
		}
		return null;
	}
	
	public TechCurveUnit getTechUnit() {
		// The tech unit is looked for only at index 1.
		CurveUnit baseKlineUnit = getCurveUnit(1);
		if (baseKlineUnit instanceof TechCurveUnit) {
			return (TechCurveUnit)baseKlineUnit;
		}
		return null;
	}	
	
	/**
	 * view 是否触屏在当前view中
	 * @return
	 */
	public boolean isTouchContain() {
		return touchContain;
	}
	
	public CurveGraph getCurveGraphByXY(float x, float y) {
		// Hit test from the root, using the rule of findCurveGraph.
		return findCurveGraph(x, y, curveRootView);
	}
	
	/**
	 * Only CurveLayout nodes are descended into. Any other element matches only if it is a
	 * CurveGraph containing the point, and the first match in child order wins.
	 */
	private CurveGraph findCurveGraph(float x, float y, CurveView curveElement) {
		if (curveElement instanceof CurveLayout) {
			for (CurveView ele : ((CurveLayout) curveElement).getChildren()) {
				CurveGraph curveGraph = findCurveGraph(x, y, ele);
				if (curveGraph != null) {
					return curveGraph;
				}
			}
			return null;
		}
		if (curveElement instanceof CurveGraph && curveElement.containsPoint(x, y)) {
			return (CurveGraph) curveElement;
		}
		return null;
	}
	
	/**
	 * 当前点（x,y）是否落在CurveRootView内
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isMaxCurveViewGroupContain(float x, float y){
		// Tests only the root's bounds, not those of any child.
		if(curveRootView.containsPoint(x, y)) {
			return true;
		}
		return false;
	}
	
	public CurveUnit getCurveUnit(int index) {
		// An index outside the children, or a child that is not a CurveUnit, yields null.
		if (index >= 0 && index < curveRootView.getChildCount()) {
			CurveView curveElement = curveRootView.getChildren().get(index);
			if (curveElement instanceof CurveUnit) {
				return (CurveUnit) curveElement;
			}
		}
		return null;
	}
	
	/**
	 * The first unit that is not a TechCurveUnit. Returns null when there is none.
	 */
	public CurveGraph getTopCurveGraph() {
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof CurveUnit) {
				if (unit instanceof TechCurveUnit) {
					continue;
				}
				CurveUnit curveUnit = (CurveUnit) unit;
				return curveUnit.getCurveGraph();
			}
		}
		return null;
	}
	
	/**
	 * k线左右移动
	 * @param dX
	 * @param dY
	 */
	public void doCurveScroll(float dX, float dY) {
		// Pixels are turned into whole data steps at the current zoom, and the leftover fraction
		// is kept for the next call.
		final CurveLineSet srcGraphModel = getKlineGraphModel();
		KlineUnit klineUnit = getKlineUnit();
		if (srcGraphModel == null || klineUnit == null) {
			AppLog.logError(
					"AM_CURVE",
					"curveview onScroll() terminal, unreasonable,for graphModel="
							+ srcGraphModel + ", klineUnit=" + klineUnit);
			return;
		}
		scrollRemainder += dX;
		int zoomOffset = KlineZoom.getOffset(zoomIndex);
		// With an offset of 10, a remainder of 0 and dX 23, this gives 2 steps and keeps 3. A next
		// dX of 8 makes 11, giving 1 step and keeping 1. The kept remainder carries its sign.
		int steps = (int) (Math.abs(scrollRemainder) / zoomOffset);
		float zoomsRemain = scrollRemainder;
		zoomsRemain -= (int) (zoomsRemain / zoomOffset) * zoomOffset;
		scrollRemainder = zoomsRemain;

		// The direction follows this call's dX; a call that does not reach a full step sends
		// nothing.
		if (dX > 0 && steps > 0) {
			BundleIntHolder toolbarEvent = new BundleIntHolder(10);
			toolbarEvent.index = steps;
			CurveController.getInstance().sendEvent(curveKey, 11, toolbarEvent);
			BehaviorTracker.logStockClick(2, "pingyizuo", getStockInfo());
		} else if (dX < 0 && steps > 0) {
			BundleIntHolder toolbarEvent = new BundleIntHolder(9);
			toolbarEvent.index = steps;
			CurveController.getInstance().sendEvent(curveKey, 11, toolbarEvent);
			BehaviorTracker.logStockClick(2, "pingyiyou", getStockInfo());
		}
	}	
	
	
	public void forceMeasure(){
		// Skipped while width or height is 0. The canvas is the measured size minus padding, and
		// the children are laid out from the top and left padding. Any exception is logged, not
		// thrown.
		try{
			if (getMeasuredHeight() != 0 && getMeasuredWidth() != 0) {
				
				curveRootView.setCanvasSize(getMeasuredWidth()
								- this.getPaddingRight() - this.getPaddingLeft(),
							getMeasuredHeight() - this.getPaddingTop()
								- this.getPaddingBottom());
				curveRootView.resetLayout();
				curveRootView.measureChildren(getPaddingTop(), getPaddingLeft());
			}
			AppLog.logDebug("curveview", "curveviewforceMeasure:ok");
		}catch(Exception e){
			AppLog.logError("curveview", "curveviewforceMeasure:measure error!"+e.getMessage());
		}
	}
	
	
	public void openSlide(String code) {
		// A null or empty code is replaced by a fixed default code before the stock is set.
		if(code == null || "".equals(code)){
			code = "1A0001";
		}
		EQBasicStockInfo stockInfo = new EQBasicStockInfo(null, code);
		setStockInfo(stockInfo);
		// Runs the page hooks in order: inflate, then foreground, which attaches to the
		// controller, then button focus.
		onPageFinishInflate();
		onForeground();		
		setButtonFoucs(code);
	}

	private void setButtonFoucs(String commandValue){
	   // A command value that matches no button (-1) leaves the focus as it is.
	   if(buttonBar == null) return;
	   buttonBar.initThemeAndView();    
	   int selIndex = buttonBar.getIndexWithCommandValue(commandValue);
	   if (selIndex != -1) {
		   buttonBar.setButtonFocus(selIndex);
	   }
	}

	/**
	 * 当前新价
	 */
	public double getCurrentNewPrice() {
		// Returns 0 when index 0 holds no kline, so callers cannot tell a zero price from a
		// missing unit.
		KlineUnit klineUnit = getKlineUnit();
		if (klineUnit != null) {
			return klineUnit.getLastValue();
		}
		return 0;
	}
	
	/**
	 * 当前昨收
	 */
	public double getZSPrice() {
		KlineUnit klineUnit = getKlineUnit();
		if (klineUnit != null) {
			return klineUnit.getPrevValue();
		}
		return 0;
	}
	
	@Override
	public void onRemove() {
		AppLog.logInfoWithCaller(TAG, "onRemove(), this="+this);
		resetRootScroll();
		clear();
		notifyUnitsRemove();
	}

	@Override
	public void onBackground() {
		AppLog.logInfoWithCaller(TAG, "onBackground(), this="+this);
		// Stops the button and zoom repeat loops: their handlers see the false flags on the next
		// message and stop.
		needLoop = false;
		zoomNeedLoop = false;
		if (buttonBar != null) {
			buttonBar.onBackground();
		}
		clearInterceptListener();
		Message msg = Message.obtain();
		msg.what = WHAT_SET_CURSOR_VISIBILITY;
		msg.arg1 = View.INVISIBLE;
		// The cursor hide is queued after DISMISS_CURSOR_TIME; the next ACTION_DOWN or endTouch
		// cancels it.
		handler.sendMessageDelayed(msg, DISMISS_CURSOR_TIME);
		unregisterCurveCtrl();
		dismissKlineDialog();
		
	}
	private void dismissKlineDialog() {
		// The popup is dismissed, emptied and dropped, so a later show must build a new one.
		KlineUnit klineUnit = getKlineUnit();
		if (klineUnit != null) {
			if(klineUnit.quotePopup != null){
				klineUnit.quotePopup.dismiss();
				klineUnit.quotePopup.setContentView(null);
				klineUnit.quotePopup = null;
			}
		}
	}
	
	protected void unregisterCurveCtrl() {
		// Detaches this view under its key; does nothing before the first onForeground.
		if (curveController != null) {
			curveController.detachView(curveKey, this);
		}
	}

	/**
	 * 通知光标是否显示  
	 * @param visible
	 * @param delayTime 光标消失的延时
	 */
	public void notifyCursorVisible(boolean visible, long delayTime) {
		// Goes through the handler so a change can be delayed and later cancelled by
		// cancelMessages. The handler also refuses to show the cursor while line drawing is
		// active.
		Message msg = Message.obtain();
		msg.arg1 = visible ? View.VISIBLE : View.INVISIBLE;
		msg.what = WHAT_SET_CURSOR_VISIBILITY;
		handler.sendMessageDelayed(msg, delayTime);
	}

	/**
	 * Lets each unit reset its own button.
	 */
	private void notifyUnitsActivity() {
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof CurveUnit) {
				((CurveUnit) unit).resetXuanguButton();
			}
		}
	}
	
	public void refreshVerticalView(){
		// Detaching and then attaching again makes the controller treat this view as newly
		// attached.
		if (curveController != null) {
			curveController.detachView(curveKey, this);
			curveController.attachView(this);
		}
	}

	/**
	 * The controller is taken lazily from CurveController on first foreground. Until then,
	 * notifyRequest, unregisterCurveCtrl and refreshVerticalView do nothing.
	 */
	@Override
	public void onForeground() {
		AppLog.logInfoWithCaller(TAG, "onForeground(), this="+this);
		
		if (curveController == null) {
			curveController = CurveController.getInstance();
		}
		curveController.attachView(this);
		if (buttonBar != null) {
			buttonBar.onForeground();
		}
		backgroundFlag = false;
        lastForegroundTime = System.currentTimeMillis();
        // Only a primary rid with a known stock sets the head popup visibility, from
        // FenshiLayoutHelper's test of the stock's market.
        if (CurveResourceConfig.isPrimaryNonSecondary(rid) && stockInfo != null ) {
        	KlineUnit klineUnit = getKlineUnit();
        	if(klineUnit != null && klineUnit.headTextHolder != null){
        		klineUnit.headTextHolder.setPopVisible(FenshiLayoutHelper.isSpecialCode(
        				stockInfo.getMarket()));
        	}
		}
	}
	
	@Override
	public void onActivity() {
		AppLog.logInfoWithCaller(TAG, "onActivity(), this="+this);
		clear();
		notifyUnitsActivity();
        if (resetVerticalWeight()) {
			forceMeasure();
		}
		unregisterCurveCtrl();
		if (backgroundFlag) {
			
		}
	}
	
	/**
	 * 清除画布及曲线单元状态
	 */
	public void clear() {
		// Order: scroll reset, unit state cleared, redraw, listeners detached, then the
		// controller's request for the key cleared. Units are wired again by the next
		// notifyCurveCtrlInitComplete.
		resetRootScroll();
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof CurveUnit) {
				((CurveUnit) unit).clearState();
			}
		}
		notifyDraw();
		detachCurveUnits();
		if (curveController != null) {
			curveController.clearRequest(curveKey);
		}
	}
	
	private void notifyUnitsRemove() {
		// Drops each unit's data, unlike clear, which only resets unit state.
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof CurveUnit) {
				((CurveUnit) unit).clearData();
			}
		}
	}
	
	public boolean isDoubleTechMode(){
		// Exactly three children counts as double tech mode; the middle child is the one hidden
		// and restored.
		return curveRootView.getChildCount() == 3;
	}
	
	/**
	 * Restores the configured weights for all three units and shows the middle one again.
	 * CurveResourceConfig.columnWidths must hold at least as many entries as there are children. Returns
	 * true only when a re-measure is needed.
	 */
	public boolean resetVerticalWeight() {  
		if (CurveResourceConfig.isPrimaryNonSecondary(rid)) {
			int count = curveRootView.getChildCount();
			if (isDoubleTechMode()) {
				int[] widthWeights = CurveResourceConfig.columnWidths;
				if (widthWeights != null) {
					for (int i = 0; i < count; i++) {
						CurveUnit curveUnit = getCurveUnit(i);
						if (curveUnit != null) {
							curveUnit.getStyle().weight = widthWeights[i];
						}
					}
					CurveUnit curveUnit = getCurveUnit(1);
					if (curveUnit != null) {
						// State 0 here and state 8 in hideMiddleTech are the show and hide pair
						// for the middle unit.
						curveUnit.setState(0);
					}
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hideMiddleTech() {
		// For a primary rid in double tech mode with no special tech, the weights become {ratio0,
		// 0, ratio1}. With ratios {3, 2} the weights are {3, 0, 2}, the middle unit gets state 8
		// and reports its usage as false. columnRatios must hold at least two entries.
		if (CurveResourceConfig.isPrimaryNonSecondary(rid)) {
			if(hasSpecialTech()) {
				return false;
			}
			int count = curveRootView.getChildCount();
			if (isDoubleTechMode()) {
				int[] splitRatios = CurveResourceConfig.columnRatios;
				int[] widthWeights = new int[] { splitRatios[0], 0, splitRatios[1] };
				for (int i = 0; i < count; i++) {
					CurveUnit curveUnit = getCurveUnit(i);
					if (curveUnit != null) {
						curveUnit.getStyle().weight = widthWeights[i];
					}
				}
				CurveUnit curveUnit = getCurveUnit(1);
				if (curveUnit != null) {
					curveUnit.setState(8);
					TechCurveUnit cur = (TechCurveUnit)curveUnit;
					if(cur != null){
						cur.reportUsage(false);
					}
					
				}
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void parseRuntimeParam(ActionArgs requestParams) {
		// blankValue is reset on every call, even when requestParams is null.
		blankValue = 0;
		if (requestParams == null) {
			return;
		}
		int actionId = requestParams.getActionId();
		switch (actionId) {
			case 1: {
				// A new stock clears the old chart state before the stock is replaced.
				clear();
				setStockInfo((EQBasicStockInfo) requestParams.getPayload());
				break;
			}
	
			case 21: {
				clear();
				setStockInfo((EQTechStockInfo) requestParams.getPayload());
				// Reads back the value just stored, so the tech id and period come from the same
				// payload.
				EQTechStockInfo eqTechStockInfo = (EQTechStockInfo) this.stockInfo;
				setTechStockInfoToUnit(eqTechStockInfo);
				setRuntimePeriod(eqTechStockInfo);
				break;
			}
	
			case 30: {
				ActionResult actionResult = (ActionResult) requestParams.getPayload();
				// Category 2 changes the controller's cfq status, using getCFQStatus to map the
				// result status.
				int category = getTechCategory(actionResult.getCode());
				int code = actionResult.getCode();
				if (category == 2) {
					CurveLineSet graphDataModel = getCurveDataGraphModelFromKlineUnit();
					CurveController.getInstance().changeCfqStatus(curveKey, getCFQStatus(actionResult.getStatus()),
							graphDataModel);
				}
				// Both codes send the same action, with the current tech id from the first
				// TechCurveUnit (-1 when none).
				if(code == 6043){
					ActionRequest request = new StockAction(1, 1724, false);
					request.addParam(new ActionParam(0, Integer.valueOf(getTechFromTechUnit())));
					MiddlewareProxy.executorAction(request);
				}else if(code == 6085){
					ActionRequest request = new StockAction(1, 1724, false);
					request.addParam(new ActionParam(0, Integer.valueOf(getTechFromTechUnit())));
					MiddlewareProxy.executorAction(request);					
				}
				break;
			}
	
			default: {
				break;
			}
		}
		// The cast in case 21 shows that EQTechStockInfo is an EQBasicStockInfo, so this hook runs
		// for action 21 payloads as well as action 1.
		if (requestParams.getPayload() instanceof EQBasicStockInfo) {
			onStockInfoChanged();
		}
	}
	
	protected void onStockInfoChanged() {
	}
	
	/**
	 * 获取复权状态
	 * 
	 * @return 复权状态
	 */
	public int getCFQStatus(int noifyType) {
		// 272 maps to 0 and 274 to 1; any other value gives 10.
		int cfqStatus = 10;
		switch (noifyType) {
			case 272:
				cfqStatus = 0;
				break;
	
			case 274:
				cfqStatus = 1;
				break;
	
			default:
				break;
		}
	
		return cfqStatus;
	}

	@Override
	public void onHuaXianMenuOperation(int menuId, int param) {
		// Needs a top graph and landScapeCurvePageContainer to be set before any menu operation.
		String stockKey = getTopCurveGraph().getStockKey();
		
		HuaxianSingleOperateMenuView menuView = landScapeCurvePageContainer.getSingleOperateMenuView();
		
		switch (menuId) {
		
		case 1:
			// The param becomes the line type the next drawing creates; 0 cancels drawing.
			setCreatePatternLineFlag(param);
			if (menuView != null) {
				menuView.hideAllSubMenu();
			}
			break;
		
		case 2:
		{
			setCreateLineButtonBackgroundAndCancelDrawLine();
			if (menuView != null) {
				menuView.hideAllSubMenu();
			}
			// Undo needs more than one snapshot. The lines of the snapshot returned by
			// removeLastSnapshot go through LineDataManager.deepCopy before they are installed,
			// and the selected line is taken from them.
			if (LineDataManager.getInstance().getSnapshotCount(stockKey) > 1)
			{
				LineDataManager.Snapshot snapshot = LineDataManager.getInstance().getLastSnapshot(stockKey);
				// A snapshot recorded by case 3 has first value 3 and keeps that call's param as
				// its second value, so undoing it restores the menu's show or hide state (param 2
				// meaning shown).
				if (snapshot != null && snapshot.getFirstValue() == 3)
				{	
					boolean isDemo = snapshot.getSecondValue() == 2;
					landScapeCurvePageContainer.getHuaxianMenuView().setHideAndShowAllOperateViewState(isDemo);
				}
				snapshot = LineDataManager.getInstance().removeLastSnapshot(stockKey);
				
				List<BaseLine> lines = snapshot == null ? null : snapshot
						.getLines();

				lines = LineDataManager.deepCopy(lines);
				
				LineDataManager.getInstance().setLines(stockKey, lines);
				BaseLine line = LineDataManager.getInstance().findSelectedLine(lines);
				getTopCurveGraph().setSelectedLine(line);
				getTopCurveGraph().notifyLineMenu(line);
				notifyDraw();
			}
			else
			{
				ToastUtils.show(getResources().getString(R.string.drawline_cannot_undo));
			}
			break;
		}
		
		case 3: {
			setCreateLineButtonBackgroundAndCancelDrawLine();
			// param 2 shows the lines and re-opens the menu for the selected line; any other value
			// hides the single-line menu.
			boolean demo = param == 2;
			if (demo) {
				getTopCurveGraph().notifyLineMenu(LineDataManager.getInstance().getSelectedLine(stockKey));
			} else if (menuView != null) {
				menuView.hide();
			}
			// A snapshot is recorded only when the visibility actually changed, with type 3 and
			// the param so that undo can restore the menu state.
			if (LineDataManager.getInstance().setLinesVisible(stockKey, demo)) {
				getTopCurveGraph().setLineEdited(true);
				LineDataManager.getInstance().addSnapshot(stockKey, 3, param,
						LineDataManager.deepCopy(LineDataManager.getInstance().getLines(stockKey)));
			}
			notifyDraw();
			break;
		}
		
		case 4: {
			if (menuView != null) {
				menuView.hideAllSubMenu();
			}
			setCreateLineButtonBackgroundAndCancelDrawLine();
			// Nothing is cleared until the dialog's OK button is pressed.
			showClearLineDialog();
			break;
		}
			default: {
				break;
			}
		}
	}

	private void showClearLineDialog() {
		// Without a current activity no dialog is shown and nothing is cleared.
		final Activity currentActivity = MiddlewareProxy.getCurrentActivity();
		if (currentActivity == null)
		{
			return;
		}
		final Dialog promptDialog = DialogFactory.createWeituoConfirmDialog(currentActivity, 
				currentActivity.getResources().getString(R.string.revise_notice), currentActivity.getResources().getString(R.string.drawline_clear_tip), 
				currentActivity.getResources().getString(R.string.button_cancel), currentActivity.getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
		TextView tipTextView = (TextView) promptDialog.findViewById(R.id.prompt_content);
		tipTextView.setGravity(Gravity.CENTER);
		Button cancelbutton = (Button) promptDialog.findViewById(R.id.cancel_btn);
		Button okbutton = (Button) promptDialog.findViewById(R.id.ok_btn);
		
		cancelbutton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if (promptDialog != null) {
					promptDialog.dismiss();
				}
				BehaviorTracker.logStockAction(1, "huaxian_bianji.buqingkong", null, false);

			}
		});
		
		okbutton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if (promptDialog != null) {
					promptDialog.dismiss();
				}
				// On OK, the stock's snapshots are removed before its lines, so no undo can
				// restore the cleared lines. Auto save is then reset and the graph marked as
				// edited.
				String stockKey = getTopCurveGraph().getStockKey();
				//通知画线菜单当前无选中线
				getTopCurveGraph().notifyLineMenu((BaseLine)null);
				//删除stockKey相关所有管理器
				LineDataManager.getInstance().clearSnapshots(stockKey);
				//删除画线数据
				LineDataManager.getInstance().removeLines(stockKey);
				//对是否会自动存储进行初始化
				getTopCurveGraph().setPatternAutoSave(true);
				//标记画画线状态线修改
				getTopCurveGraph().setLineEdited(true);	
				//刷新
				notifyDraw();
				BehaviorTracker.logStockAction(1, "huaxian_bianji.qingkong", null, false);

			}
		});
		
		promptDialog.show();
	}

	@Override
	public void onSingleLineMenuOperation(int menuId, int param) {
		// Does nothing without a selected line. Each case sets operation only when something
		// changed, and only then is a type 1 snapshot recorded.
		String stockKey = getTopCurveGraph().getStockKey();
		BaseLine line = LineDataManager.getInstance().getSelectedLine(stockKey);
		if (line == null) {
			return;
		}
		boolean operation = false;
		HuaxianSingleOperateMenuView menuView = landScapeCurvePageContainer.getSingleOperateMenuView();
		switch (menuId)
		{
		    case 1: {
		    	int specColor = HuaxianSingleOperateMenuView.getLineColor(param);
		    	// A color equal to the current one records no snapshot.
		    	if (specColor != line.getColor()) {
		    		line.setColor(specColor);
		    		line.applyColor(specColor);
		    		operation = true;
				}
		    	break;
		    }
		    case 2: {
		    	float[] theLineWidth = HuaxianSingleOperateMenuView.getLineWidth(param);
		    	// The width entry must hold exactly three values: line width (its level), key point radius and halo radius.
		    	// Any other length is ignored.
		    	if (theLineWidth.length == 3) 
				{
		    		int reansId = (int) theLineWidth[0];
		    		float theLineW = theLineWidth[1];
		    		float theLineWOffset = theLineWidth[2];
		    		// The level is compared with the integer part of the current width, so picking
		    		// the level already in use changes nothing.
		    		if ((int) line.getLineWidth() != reansId) {
		    			line.setLineWidth(theLineWidth[0]);
		    			line.setPointRadius(theLineW);
		    			line.setPointOuterRadius(theLineWOffset);
		    			operation = true;
					}
					
				}
				
		    	break;
		    }
		    case 3: {
				setCreateLineButtonBackgroundAndCancelDrawLine();
				boolean demo = param == 2;
				// param 2 is passed to removeAndAddLine as the demo flag.
				operation = LineDataManager.getInstance().removeAndAddLine(line, demo);
		    	break;
		    }
		    case 4: {
				setCreateLineButtonBackgroundAndCancelDrawLine();
	    		// The line is removed and the graph's selection is cleared.
	    		operation = LineDataManager.getInstance().removeLine(stockKey, line);
	    		getTopCurveGraph().setSelectedLine((BaseLine) null);
		    	break;
		    }
		    case 5: {
		    	if (menuView != null) {
		    		// Cases 5 and 6 run the same steps: the menu's visibility toggle is applied
		    		// only to a visible line, then drawing is cancelled.
		    		if (line.isVisible()) {
			    		menuView.changeLineVisibility();
					}
				}
				setCreateLineButtonBackgroundAndCancelDrawLine();
		    	break;
		    }
		    case 6: {
		    	if (menuView != null) {
		    		if (line.isVisible()) {
			    		menuView.changeLineVisibility();
					}
				}
		    	setCreateLineButtonBackgroundAndCancelDrawLine();
		    	break;
		    }	    
		    case 7: {
		    	// Case 7 reports through the menu and then toggles visibility without checking the
		    	// line's state.
		    	if (menuView != null) {
		    		menuView.sendCbasOnChangeLineVisibility();
		    		menuView.changeLineVisibility();
				}
		    	break;
		    }
		}
		
		if (operation) 
		{
			List<BaseLine> lines = LineDataManager.getInstance().getLines(stockKey);
			getTopCurveGraph().setLineEdited(true);
			LineDataManager.getInstance().addSnapshot(stockKey, 1, 0, LineDataManager.deepCopy(lines));
			notifyDraw();
		}
		
	}
	
	/**
	 * 更新曲线的技术指标
	 * 
	 * @param symbol  股票信息
	 */
	public void setTechStockInfoToUnit(EQTechStockInfo symbol) {
		// A value of -1 leaves each tech unit's id unchanged.
		if (symbol == null) {
			return;
		}
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof TechCurveUnit) {
				int techValue = symbol.getValue();
				if (techValue != -1) {
					((TechCurveUnit)unit).setTechId(techValue);
				}
			}
		}
	}
	
	public void setRuntimePeriod(EQTechStockInfo symbol) {
		// Needs a dateId entry among the extra params; a non-numeric dateId makes Integer.valueOf
		// throw NumberFormatException.
		if (symbol == null) {
			return;
		}
		if (symbol.getMoreParams() == null
				|| !symbol.getMoreParams().containsKey("dateId")) {
			return;
		}
		int dateId = Integer.valueOf(symbol.getMoreParams().get("dateId"));
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			CurvePageInfo settings = runtimeDataManager.getSettings();
			// getCurrentPeriod later returns this value.
			settings.setPageSize(dateId);
		}
	}

	public CurveLineSet getCurveDataGraphModelFromKlineUnit() {
		// Same search as getKlineGraphModel: the first KlineUnit at any child index.
		CurveLineSet dataModel = null;
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof KlineUnit) {
				dataModel = ((KlineUnit) unit).getGraphModel();
				break;
			}
		}
		return dataModel;
	}
	
	/**
	 * 从TechUnit获取技术指标id
	 */
	public int getTechFromTechUnit(){
		// The first TechCurveUnit's id, or -1 when the tree has none.
		int techId = -1;
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof TechCurveUnit) {
				techId =  ((TechCurveUnit) unit).getTechId();
				break;
			}
		}
		return techId;
	}
	
	/**
	 * 某个指标或周期下，存储画主图曲线圆点的个数
	 */
	public void saveDrawCount(int key,int value){
		// A negative key or a value of 0 or less is ignored, so getDrawCount keeps returning 0 for
		// it.
		if(key >= 0 && value > 0){
			drawCounts.put(key, value);
		} 
	}
	
	public int getDrawCount(int key){
		return drawCounts.get(key);
	}
	
	/**
	 * 获取x坐标轴数据位置集合
	 * @return
	 */
	public List<int[]> getAxisPosList(){
		// Returns the live list, not a copy.
		return axisPosList;
	}
	
	/**
	 * 将时间和对应d1点* 按次序存储起来
	 * @return
	 */
	public void addAxisPos(int[] axisPos){
		if (axisPos != null) {
			axisPosList.add(axisPos);
		}
	}
	
	/**
	 * 清理坐标
	 */
	public void clearAxisPosList() {
		axisPosList.clear();
	}

	public boolean isInLongPressState() {
		return longPressState;
	}

	public boolean isScrollState() {
		return scrollState;
	}

	public int getZoomIndex() {
		return zoomIndex;
	}

	public void setZoomIndex(int zoomIndex) {
		this.zoomIndex = zoomIndex;
	}

	public boolean isCursorVisible() {
		return cursorVisible;
	}

	public void setCursorVisible(boolean cursorVisible) {
		this.cursorVisible = cursorVisible;
	}

	public boolean isLastCursorVisible() {
		return lastCursorVisible;
	}

	public void setLastCursorVisible(boolean lastCursorVisible) {
		this.lastCursorVisible = lastCursorVisible;
	}

	public void setNeedLoop(boolean needLoop) {
		this.needLoop = needLoop;
	}

	public void setZoomneedLoop(boolean zoomNeedLoop) {
		this.zoomNeedLoop = zoomNeedLoop;
	}
	
	public CurveLayout getCurveRootView() {
		return curveRootView;
	}

	public int getCurrentWindowPos() {
		return currentWindowPos;
	}

	public void setCurrentWindowPos(int currentWindowPos) {
		this.currentWindowPos = currentWindowPos;
	}

	public void setStockInfo(EQBasicStockInfo stockInfo) {
		this.stockInfo = stockInfo;
	}

	public EQBasicStockInfo getStockInfo() {
		return stockInfo;
	}

	public void setFenshiHeadView(CurveColorView cv) {
		this.fenshiHeadView = cv;
	}
	
	public void setOnCursorVisibleListener(CurveUnit.CursorVisibleListener onCursorVisibleListener) {
		this.onCursorVisibleListener = onCursorVisibleListener;
	}
	
	public ExpandFoldListener getFenshiExpandFoldListener() {
		return fenshiExpandFoldListener;
	}

	public void setFenshiExpandFoldListener(ExpandFoldListener fenshiExpandFoldListener) {
		this.fenshiExpandFoldListener = fenshiExpandFoldListener;
	}
	
	public float getLastMotionX(){
		return lastMotionX;
	}
	
	public float getLastMotionY(){
		return lastMotionY;
	}
	
	public boolean ismIsMultiPoint(){
		return multiPoint;
	}
	
	@Override
	public void notifyCFQChanage() {
		Collection<? extends CurveView> units = curveRootView.getChildren();
		for (CurveView unit : units) {
			if (unit instanceof CurveUnit) {
				((CurveUnit) unit).refreshGraph(true);
			}
		}
	}
	
	
	/**
	 * 设置全屏页面容器
	 * @param landScapeCurvePageContainer
	 */ 
	public void setmLandScapeCurvePageContainer(LandScapeCurvePageContainer landScapeCurvePageContainer) {
		this.landScapeCurvePageContainer = landScapeCurvePageContainer;
	}
    //获取全屏信息
	public LandScapeCurvePageContainer getmLandScapeCurvePageContainer() {
		return landScapeCurvePageContainer;
	}
	
	// 获得界面ID
	public int getmRid() {
		return this.rid;
	}
	
	@Override
	public Handler getHandler(){
		return this.handler;
	}
	
	public int[] getEveryDayPointsCount() {
		return everyDayPointsCount;
	}

	public void setEveryDayPointsCount(int[] everyDayPointsCount) {
		this.everyDayPointsCount = everyDayPointsCount;
	}
	
	private OnStructDataListener eventListener = new OnStructDataListener() {
		// Both arguments are ignored. Every data event leads to a re-measure followed by a redraw,
		// run through the handler.
		@Override
		public void onStructData(int actionType, BundleIntHolder toolBarEvent) {
			AppLog.logDebug(TAG, "curveviewonEventAction:ok");
			handler.sendEmptyMessage(WHAT_MEASURE);
		}
	};
	
	public void setmTouchMoveUpDownListener(TouchMoveUpDownListener mTouchMoveUpDownListener) {
		this.touchMoveUpDownListener = mTouchMoveUpDownListener;
	}
	

	// 全屏时所画线类型create patter line flag
	private int createPatternLineFlag;
	
	/**
	 * 0 means no line is being drawn; setCreateLineButtonBackgroundAndCancelDrawLine resets it to
	 * 0.
	 */
	public void setCreatePatternLineFlag(int flag)
	{
		AppLog.logInfoWithCaller("drawline", "this=" + this + "setCreatePatternLineFlag(), createPatternLineFlag=" + flag);
		createPatternLineFlag = flag;
	}
	
	public int getCreatePatternLineFlag()
	{
		AppLog.logInfoWithCaller("drawline", "this=" + this + "getCreatePatternLineFlag(), createPatternLineFlag=" + createPatternLineFlag);
		return createPatternLineFlag;
	}

	@Override
	public void OnTechUnitClick() {
		// Touching a tech unit closes the single-line submenus and cancels drawing, but only when
		// the landscape container and its menu exist.
		if (landScapeCurvePageContainer != null) {
			HuaxianSingleOperateMenuView menuView = landScapeCurvePageContainer.getSingleOperateMenuView();
			if (menuView != null) {
				menuView.hideAllSubMenu();
				setCreateLineButtonBackgroundAndCancelDrawLine();
			}
		}
		
		
	}

	/**
	 * 设置所有画线按钮背景，并取消画线
	 */ 
	public void setCreateLineButtonBackgroundAndCancelDrawLine() {
		// Needs landScapeCurvePageContainer to be set; the drawing flag is reset even when there
		// is no menu view.
		HuaxianMenuView huaxianMenuView = landScapeCurvePageContainer.getHuaxianMenuView();
		if (huaxianMenuView != null) {
			huaxianMenuView.setCreateLineButtonBackground();
		}
		setCreatePatternLineFlag(0);		
	}
	
	/**
	 * 是否需要父View的OnTouch事件
	 * @param event 
	 * @return true:需要	false:不需要
	 */
	@Override
	public boolean isNeedInterceptTouchEvent(MotionEvent event) {
		// For example, while registered, a visible cursor makes the scroller give events to this
		// view, so dragging the cursor does not scroll the page.
		if(interceptListenerSet && (cursorVisible || needIntercept)){
			return true;
		}else{
			return false;
		}
	}

	
	
	/**
	 * 获取突发类型，分时、周期、除权、历史、日线...
	 * 
	 * @param techCode
	 * @return 类型 0:周期类型; 1:分时; 2:前复权后复权; 3:历史
	 */
	private int getTechCategory(int techCode) {
		// Ranges are checked in order and anything outside them gives -1. For example 6605 falls
		// in 6604..6610 and gives 0, while 6601 gives 1.
		int category = -1;
		if ((techCode >= 6022 && techCode <= 6028)
				|| (techCode >= 6604 && techCode <= 6610)
		) {
			category = 0;
		} else if(techCode >= 6600 && techCode <= 6603){
			category = 1;
		} else if(techCode == 6089 || 
				techCode == 6090){
			category = 2;
		} else if((techCode >= 6045 && techCode <= 6052) || (techCode >= 6059 && techCode <= 6067) || 
				techCode == 6080){
			category = 3;
		}
		return category;
	}

	/**
	 * A static nested class holds no implicit reference to the view. The view is reached only
	 * through the WeakHandler referent, and messages are dropped once that referent is gone.
	 */
	static class CurveMessageHandler extends WeakHandler<CurveSurfaceView> {
		/**
		 * Private, so only the view's constructors create it.
		 */
		private CurveMessageHandler(CurveSurfaceView curveSurfaceView) {
			super(curveSurfaceView);
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after the view is gone is dropped before any field is
			// touched.
			if(!isReferenceAlive()){
				return;				
			}
			super.handleMessage(msg);
			final CurveSurfaceView surface = getReferent();
			if (msg == null || surface == null) {
				return;
			}

			switch (msg.what) {
				case WHAT_LONG_PRESS: {
					// longPressState blocks clicks and new scrolls until endTouch; the cursor is
					// shown at once.
					surface.longPressState = true;
					surface.scrollState = false;
					surface.notifyCursorVisible(true, 0);
					break;
				}

				case WHAT_DRAW: {
					surface.notifyDraw();
					break;
				}
	
				case WHAT_MEASURE: {
					surface.forceMeasure();
					surface.notifyDraw();
					break;
				}
	
				case WHAT_MOVE_BUTTON_ANIMATION: {
					int currentState = CurveController.getInstance().getCurrentState();
					// Repeats every MOVE_DELAY_TIME while needLoop holds and the controller state
					// is not 1. Each step moves moveCount + 1 points; WHAT_UPDATE_STEP raises
					// moveCount every 500 ms and caps it at 5, so steps grow from 1 up to 6.
					if (surface.needLoop && currentState != 1) {
						int movecode = msg.arg1;
						BundleIntHolder toolbarEvent = new BundleIntHolder(movecode);
						toolbarEvent.index = surface.moveCount + 1;
						CurveController.getInstance().sendEvent(surface.curveKey, 11, toolbarEvent);
						Message moveMsg = Message.obtain();
						moveMsg.what = WHAT_MOVE_BUTTON_ANIMATION;
						moveMsg.arg1 = movecode;
						// When history fenshi is shown, its container follows the newest window
						// position after each step.
						if (surface.getKlineUnit() != null && surface.getKlineUnit().isHistoryFenshiShown()) {
							surface.getKlineUnit().getCurveGraph().historyContainer.setDataPos(surface.getKlineUnit().maxWindowPos());
							surface.getKlineUnit().getCurveGraph().historyContainer.requestDedaly();
						}
						sendMessageDelayed(moveMsg, MOVE_DELAY_TIME);
					} else {
						surface.needLoop = false;
						removeMessages(WHAT_MOVE_BUTTON_ANIMATION);
						removeMessages(WHAT_UPDATE_STEP);
					}
					break;
				}
	
				case WHAT_SET_CURSOR_VISIBILITY: {
					// Hiding the cursor also resets its stored value coordinates. Showing is
					// refused during line drawing, and the controller gets an empty event 6 in
					// both cases.
					if (msg.arg1 != View.VISIBLE) {
						surface.dValueCursorX = 0;
						surface.dValueCursorY = 0;
					}
					surface.setCursorVisible(msg.arg1 == View.VISIBLE && !LineDataManager.getInstance().isDrawLineMode() ? true : false);
					surface.notifyCursorVisible(surface.cursorVisible);
					BundleIntHolder toolbarEvent = new BundleIntHolder(6);
					CurveController.getInstance().sendEvent(surface.curveKey, 6, toolbarEvent);
					break;
				}
	
				case WHAT_UPDATE_STEP: {
					surface.moveCount++;
					// Counts up once per 500 ms and stops rescheduling once the count would pass
					// 5.
					if (surface.moveCount > 5) {
						surface.moveCount = 5;
					} else {
						sendEmptyMessageDelayed(WHAT_UPDATE_STEP, 500);
					}
					break;
				}
	
				case WHAT_ZOOM_UP: {
					// 放大
					int currentState = CurveController.getInstance().getCurrentState();
					if (surface.zoomNeedLoop && currentState != 1) {
						// At the top level the loop stops with a toast instead of zooming.
						if (surface.zoomIndex >= KlineZoom.getLevelCount() - 1) {
							surface.zoomNeedLoop = false;
							ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(), "不能再放大了", 2000, 1);
							break;
						}
						CurveUnit klineUnit = surface.getKlineUnit();
						surface.zoomIndex++;
	
						if (klineUnit.isCursorVisible()) {
							// Keeps the cursor over the same data by rescaling the window
							// position. With position 100, an old offset of 10 and a new one of
							// 12, it becomes 100 * 10 / 12 = 83, which clampWindowPos then keeps
							// in range.
							int pos = surface.getCurrentWindowPos() * KlineZoom.getOffset(surface.zoomIndex - 1)
									/ KlineZoom.getOffset(surface.zoomIndex);
							surface.currentWindowPos = klineUnit.clampWindowPos(klineUnit.getCurveData(), pos);
						} else {
							KlineUnit ku = surface.getKlineUnit();
							if (ku != null && !ku.isHistoryFenshiShown()) {
								// Without the cursor the window jumps to the newest data, unless
								// history fenshi is shown.
								klineUnit.moveWindowToEnd();
							}
						}
	
						BundleIntHolder toolbarEvent = new BundleIntHolder(7);
						CurveController.getInstance().sendEvent(surface.curveKey, 11, toolbarEvent);
	
						Message zoomMsg = Message.obtain();
						zoomMsg.what = WHAT_ZOOM_UP;
						// Repeats every 80 ms until zoomNeedLoop is cleared, the limit is reached
						// or the controller state becomes 1.
						sendMessageDelayed(zoomMsg, 80);
					} else {
						surface.zoomNeedLoop = false;
						removeMessages(WHAT_ZOOM_UP);
					}
					break;
				}
	
				case WHAT_ZOOM_DOWN: {
					// 缩小
					int currentState = CurveController.getInstance().getCurrentState();
					if (surface.zoomNeedLoop && currentState != 1) {
						// At level 0 the loop stops with a toast instead of zooming out.
						if (surface.zoomIndex <= 0) {
							surface.zoomNeedLoop = false;
							ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(), "不能再缩小了", 2000, 1);
							break;
						}
						CurveUnit klineUnit = surface.getKlineUnit();
						surface.zoomIndex--;
	
						if (klineUnit.isCursorVisible()) {
							// Mirror of the zoom-in rescale, with the old offset at zoomIndex + 1.
							int pos = surface.getCurrentWindowPos() * KlineZoom.getOffset(surface.zoomIndex + 1)
									/ KlineZoom.getOffset(surface.zoomIndex);
							surface.currentWindowPos = klineUnit.clampWindowPos(klineUnit.getCurveData(), pos);
						} else {
							KlineUnit ku = surface.getKlineUnit();
							if (ku != null && !ku.isHistoryFenshiShown()) {
								klineUnit.moveWindowToEnd();
							}
						}
	
						BundleIntHolder toolbarEvent = new BundleIntHolder(8);
						CurveController.getInstance().sendEvent(surface.curveKey, 11, toolbarEvent);
	
						Message zoomMsg = Message.obtain();
						zoomMsg.what = WHAT_ZOOM_DOWN;
						sendMessageDelayed(zoomMsg, 80);
					} else {
						surface.zoomNeedLoop = false;
						removeMessages(WHAT_ZOOM_DOWN);
					}
					break;
				}
                case WHAT_PANKOU_POPUPWINDOW_SHOW: {
					KlineUnit klineUnit = surface.getKlineUnit();
					// msg.obj must hold a Boolean; it opens or closes the head popup, and a redraw
					// follows either way.
					if (klineUnit != null && klineUnit.getHeadTextHolder() != null) {
						klineUnit.getHeadTextHolder().setPopOpen(
								(Boolean) msg.obj);
					}
					surface.notifyDraw();
                    break;
                }
	
				default: {
					break;
				}
	
			}
		}
	}
	
	/**
	 * Must fill curveRootView; it runs from onFinishInflate, before any controller key exists.
	 */
	protected abstract void initView();
	
	@Override
	public void onPageFinishInflate(){
		
	}
	
	@Override
	public void lock(){
		
	}
	@Override
	public void onSelectedChange(int oldIndex, int newIndex) {
		
	}
	
	@Override
	public void unlock(){
		
	}
	
	/**
	 * 七档盘口回调
	 */
    public int OnNotifyProcess(String rowdata) {
    	// Returns 0 for any row data.
    	return 0;
    }
	
	
}
