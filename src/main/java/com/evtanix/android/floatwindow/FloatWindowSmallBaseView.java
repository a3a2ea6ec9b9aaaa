/*
 * Keeps a small draggable floating window that cycles through the user's saved stocks in a
 * carousel and colours itself from the stock being shown. Saved models load on the main thread
 * when the view is built, and sendRequest subscribes to live quotes for them. receive turns each
 * quote table into a new item list, and the main-thread handler swaps that list in and pushes it
 * to the carousel. Touch moves the window through the shared layoutParams, so setParams must run
 * before any touch or anchoring. Releasing the window slides it to the nearest side; three seconds
 * later the content shifts partly off-screen, and the int state field tracks each step until
 * destroy.
 */
package com.evtanix.android.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.app.ScreenLockUnlockManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.FloatWindowHomeKeyReceive;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.FloatWindowManager;
import unnamed.HqDataModel;
import unnamed.RequestParamsBuilder;
import unnamed.ResponseData;
import unnamed.SelfStockFloatManager;
import unnamed.SelfStockListener;
import unnamed.AuthListener2;
import unnamed.StockCodeListener;

/**
 * 悬浮窗控件基类
 *
 */
public abstract  class FloatWindowSmallBaseView extends LinearLayout implements StockCodeListener,
        DataReceiver, SelfStockListener, AuthListener2, ScreenLockUnlockManager.ScreenStateListener {
    /**
     * Tag passed to every AppLog call in this class.
     */
    protected static final String LOG_TAG = "FloatWindowSmallBaseView";//日志前缀

    /**
     * Index used to pick up the content view that initLayout adds as the first child.
     */
    public static final int FIRST_CHILD = 0;//子视图第一个子孩子
    /**
     * Divisor used to split the screen width when deciding which edge the window is nearer to.
     */
    public static final int HALF = 2;//一半

    //视图状态
    public static final int STATE_DEFAULT = 0;//默认状态
    /**
     * Set while the off-screen slide is running; the side is recorded only when it finishes.
     */
    public static final int STATE_ANCHOR_SIDE_DEEP_RUNNING = 1;//锚定屏幕边缘过程中状态
    public static final int STATE_ANCHOR_SIDE_DEEP_LEFT = 2;//锚定屏幕左边缘状态
    public static final int STATE_ANCHOR_SIDE_DEEP_RIGHT = 3;//锚定屏幕右边缘状态
    /**
     * Once set by destroy, anchoring and each pending AnchorAnimator step return at once.
     */
    public static final int STATE_DESTROYED = 4;//destroy状态

    /**
     * Field ids sent with the quote subscription and read back by id in convertToDataItems, so
     * their order here only sets the column order of the temporary matrices.
     */
    private static final int[] FIELD_IDS = new int[]{
            55,
            10,
            34818,
            4,
            34338
    };//行情字段

    /**
     * Width and height are copied from the first child's layout params, not measured, so they stay
     * 0 if initLayout adds no child.
     */
    protected int viewWidth;//内容视图宽度
    protected int viewHeight;//内容视图高度

    protected WindowManager windowManager;//窗口管理器
    protected View contentView;//悬浮窗子视图
    protected AutoScrollWithAnimView scrollView;//控件轮播窗
    /**
     * Holds one of the STATE_ constants; it decides whether the deep slide is skipped and whether
     * anchoring still runs.
     */
    protected int state;//子视图状态
    private int statusBarHeight;//状态栏高度
    protected Handler handler;//消息处理类

    /**
     * Window parameters shared by dragging and anchoring; x counts from the left or the right
     * screen edge, depending on the current gravity.
     */
    private WindowManager.LayoutParams layoutParams;//悬浮窗口参数
    private float rawX;//触摸点相对屏幕左边的x坐标
    private float rawY;//触摸点相对屏幕顶部的y坐标（已减去状态栏高度）
    private float downRawX;//按下点相对屏幕左边的x坐标
    private float downRawY;//按下点相对屏幕顶部的y坐标（已减去状态栏高度）
    private float touchX;//相对视图左边的X坐标
    private float touchY;//相对视图顶部的Y坐标

	/**
	 * Only modes 0 and 1 take the background from the carousel's current item; any other mode
	 * passes null.
	 */
	protected int mode;//悬浮窗模式
    /**
     * Items the carousel shows; it is replaced by each non-empty quote result and compared with
     * the saved list in hasDataChanged.
     */
    private List<DataItemModel> dataItems;
    public static final String TRANSLATION_X = "translationX";

    /**
     * Kept so a new touch can cancel the off-screen slide while it is running.
     */
    private ObjectAnimator translateAnimator;
    /**
     * The most recent edge-snap runnable; keeping the same instance lets removeCallbacks stop it,
     * because it re-posts itself.
     */
    private AnchorAnimator anchorAnimator;
    /**
     * Runs three seconds after a release; scheduleAutoAnchor and cancelPendingAnimations both
     * remove it first, so only one is ever pending.
     */
    private Runnable autoAnchorTask = () -> animateToDeepSide();

    /**
     * Registered and unregistered together with the other listeners.
     */
    private FloatWindowHomeKeyReceive homeKeyReceiver = new FloatWindowHomeKeyReceive();

    /**
     * The order matters: initView must create the carousel before refreshData loads the saved
     * items into it, and the handler must exist before any quote can arrive.
     */
    public FloatWindowSmallBaseView(Context context, int mode) {
        super(context);
        this.mode = mode;
        // Bound to the main looper, so list swaps, carousel updates and AnchorAnimator steps all
        // run on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message with what 1 carries a converted quote list from receive.
                if (msg.what == 1) {
	                if( dataItems == null ){
		                return ;
	                }
                    // A null result is ignored here; an empty one gets through this check.
                    if (msg.obj instanceof ArrayList) {
                        List<DataItemModel> models = (List<DataItemModel>) msg.obj;
                        // The current list is emptied in place first, so an empty result leaves
                        // the carousel with no items; a non-empty result replaces the list.
                        dataItems.clear();
                        if (!models.isEmpty()) {
                            dataItems = models;
                        }
                        refreshScrollData();
                    }
                }
            }
        };
        // Listeners are registered only after the layout exists, since their callbacks may touch
        // the carousel.
        initView(context);
        registerListeners();
        refreshData();
    }

    /**
     * 初始化控件
     */
    private void initView(Context context) {
        // The window manager is needed for screen size and for every layout update while dragging
        // or anchoring.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initLayout(context);
        // Relies on initLayout having added the content view as child 0.
        contentView = getChildAt(FIRST_CHILD);
        if (contentView != null) {
            viewWidth = contentView.getLayoutParams().width;
            viewHeight = contentView.getLayoutParams().height;
        }
        scrollView = (AutoScrollWithAnimView) findViewById(R.id.viewAnimator);
        if (scrollView != null) {
            scrollView.setSmallWindow(this);
	        // The size mode is reset only when the layout holds a carousel.
	        resetSizeMode();
        }
    }

	/**
	 * 重置轮播窗大小模式
	 */
	protected void resetSizeMode() {
		// Size mode 0 is the default; subclasses may override this method to choose another mode.
		if( scrollView != null ) {
			scrollView.setSizeMode(0);
		}
	}

    /**
     * 初始化布局
     * @param context
     */
    protected abstract void initLayout(Context context);

    /**
     * 注册监听器
     */
    private void registerListeners() {
        // Each registration here has a matching removal in unregisterListeners, which destroy
        // calls.
        MiddlewareProxy.addSelfStockChangeListener(this);
        MiddlewareProxy.addAuthProcessListener(this);
        ScreenLockUnlockManager.getInstance().addListener(this);
        FloatWindowHomeKeyReceive.registerHomeKeyReceiver(homeKeyReceiver);
    }

    /**
     * 取消注册监听器
     */
    private void unregisterListeners() {
        MiddlewareProxy.removeSelfStockChangeListener(this);
        MiddlewareProxy.removeAuthProcessListener(this);
        ScreenLockUnlockManager.getInstance().removeListener(this);
        FloatWindowHomeKeyReceive.unregisterHomeKeyReceiver(homeKeyReceiver);
    }

    @Override
    public void receive(final ResponseData responseData) {
        // Only table responses carry quote rows; any other response type is dropped.
        if (!(responseData instanceof StuffTableStruct)) {
            return;
        }
        AppLog.logInfo(LOG_TAG, "floatwindow realdata receive");
        StuffTableStruct data = (StuffTableStruct) responseData;
        // The conversion runs on the calling thread; only the finished list is handed to the main
        // thread.
        List<DataItemModel> items = convertToDataItems(data);
	    // The list goes through the handler, so dataItems is only replaced on the main looper.
	    if (handler != null) {
		    Message msg = Message.obtain();
		    msg.what = 1;
		    msg.obj = items;
		    handler.sendMessage(msg);
	    }
    }

    @Override
    public void request() {
    }

    /**
     * 返回是否包含指定股票
     * @param code 自选股代码
     * @return
     */
    protected boolean containsStock(String code) {
        // Scans the whole list and returns true if any non-null item has the same code; an empty
        // code or list gives false.
        if (TextUtils.isEmpty(code) || dataItems == null || dataItems.isEmpty()) {
            return false;
        }
        boolean has = false;
        for (DataItemModel item : dataItems) {
            if (item != null && TextUtils.equals(item.getCode(), code)) {
                has = true;
            }
        }
        return has;
    }

    /**
     * 刷新数据
     */
    protected void refreshData() {
        // Loading touches views, so a call from a worker thread is posted to this view's queue
        // instead.
        if (HexinUtils.isMainThread()) {
            loadLocalData();
        }else{
            post(() -> loadLocalData());
        }
    }

    /**
     * 读取本地数据
     */
    private void loadLocalData() {
        // Replaces the list with the saved models; the carousel is initialised only when there is
        // at least one.
        dataItems = SelfStockFloatManager.getSavedModels();
        if (!dataItems.isEmpty()) {
            initScrollData();
        }
    }

    /**
     * 数据是否有变化
     * @return
     */
    protected boolean hasDataChanged() {
        List<DataItemModel> localItems = SelfStockFloatManager.getSavedModels();
        // A null list counts the same as an empty one.
        boolean isNull = dataItems == null || dataItems.isEmpty();
        boolean isLocalNull = localItems.isEmpty();
        if (isNull && isLocalNull) {
            return false;
        } else if ((isNull && !isLocalNull) || (!isNull && isLocalNull)) {
            return true;
        } else {
            // Both are non-empty: they match only if they are the same length and have the same
            // codes in the same order; names and prices are ignored.
            if (localItems.size() != dataItems.size()) {
                return true;
            }
            for (int i = 0, size = localItems.size(); i < size; i++) {
                if (!TextUtils.equals(dataItems.get(i).getCode(), localItems.get(i).getCode())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 初始化滚动栏数据
     */
    private void initScrollData() {
        // An empty list leaves the carousel's existing data untouched.
        if (dataItems == null || dataItems.isEmpty()) {
            return;
        }
        if (scrollView != null) {
            scrollView.initData(dataItems);
        }
    }

    /**
     * 刷新滚轮数据
     */
    private void refreshScrollData() {
        // Unlike initScrollData, an empty list is still passed on, so the carousel can clear
        // itself.
        if (dataItems == null) {
            return;
        }
        if (scrollView != null) {
            scrollView.updateData(dataItems);
        }
    }

    /**
     * Builds the stock and market lists in step and subscribes for live quotes on them; with no
     * items nothing is sent.
     */
    public void sendRequest() {
        if (dataItems == null || dataItems.isEmpty()) {
            return;
        }
        List<String> stockList = new ArrayList<>();
        List<String> marketList = new ArrayList<>();
        DataItemModel item;
        String market;
        for (int i = 0, size = dataItems.size(); i < size; i++) {
            item = dataItems.get(i);
            // Items without a code are skipped together with their market, so both lists stay the
            // same length.
            if (item == null || TextUtils.isEmpty(item.getCode())) {
                continue;
            }
            stockList.add(item.getCode());
            market = item.getMarket();
            // A missing market is sent as "0", keeping the pipe-joined lists aligned; e.g. codes A
            // and B with markets "17" and "" give "A|B" and "17|0".
            if (TextUtils.isEmpty(market)) {
                market = "0";
            }
            marketList.add(market);
        }
        String text = buildRequestParams(stockList, marketList);
        if (text != null) {
            // The old subscription is stopped first, so each call leaves a single live
            // subscription on this id pair.
            unsubscribeRealData();
            AppLog.logInfo(LOG_TAG, "floatwindow real data request");
            // The instance id comes from the registry for this view, and the same field ids are
            // used later to read the reply.
            MiddlewareProxy.subscribeRequest(9001, 1206,
                    ClientInstanceRegistry.tryAllocateInstanceId(this), text, true, false, FIELD_IDS,
                    stockList.toArray(new String[0]), 1);
        }
    }

    private String buildRequestParams(List<String> stockList, List<String> marketList) {
        // Returns null if the lists are missing, differ in length or are empty, for example when
        // every item lacked a code; sendRequest then sends nothing.
        if (stockList == null || marketList == null ||
                stockList.size() != marketList.size() || stockList.size() == 0) {
            return null;
        }
        int size = stockList.size();
        RequestParamsBuilder builder = new RequestParamsBuilder(false);
        StringBuilder tempBuilder = new StringBuilder();
        // Codes are joined with "|" and no trailing separator: three codes give "A|B|C".
        for (int i = 0; i < size; i++) {
            tempBuilder.append(stockList.get(i));
            if (i != size - 1) {//最后一个元素后面不加"|"
                tempBuilder.append("|");
            }
        }
        //key
        builder.put("stocklist", tempBuilder.toString());
        //市场编码列表
        tempBuilder.delete(0, tempBuilder.length());
        for (int i = 0; i < size; i++) {
            tempBuilder.append(marketList.get(i));
            if (i != size - 1) {//最后一个元素后面不加"|"
                tempBuilder.append("|");
            }
        }
        // rowcount is the number of codes sent, so the reply has one row per requested stock.
        builder.put("marketlist", tempBuilder.toString())//市场列表
                .put("rowcount", size)//请求条数
                .put("newrealtime", "1");
        return builder.build();
    }

    /**
     * The reply is column-based, one array per field id, while items are row-based; this
     * transposes the columns into a row-by-field matrix and builds one item per row.
     */
    private List<DataItemModel> convertToDataItems(StuffTableStruct data) {
        int rowCount = data.getRowCount();
        int colCount = data.getColumnCount();
        int fieldIdCount = FIELD_IDS.length;
        // Both matrices are sized by the fixed field list, not by the reply's column count.
        String[][] columnDatas = new String[rowCount][fieldIdCount];
        int[][] dataTypes = new int[rowCount][fieldIdCount];
        int fieldId;
        String[] fieldDatas;
        int[] fieldTypes;
        // Column i of the matrices holds the field at FIELD_IDS[i].
        for (int i = 0; i < fieldIdCount; i++) {
            fieldId = FIELD_IDS[i];
            fieldDatas = data.getData(fieldId);
            fieldTypes = data.getDataTypes(fieldId);
            // A field absent from the reply is skipped, leaving null values and 0 types in that
            // column.
            if (fieldDatas == null || fieldTypes == null) {
                continue;
            }
            for (int j = 0; j < rowCount; j++) {
                columnDatas[j][i] = fieldDatas[j];
                dataTypes[j][i] = fieldTypes[j];
            }
        }
        // The matrices go into the data model so each value can be looked up by row and field id.
        HqDataModel dataModel = new HqDataModel();
        dataModel.ids = FIELD_IDS;
        dataModel.rows = rowCount;
        dataModel.cols = colCount;
        dataModel.values = columnDatas;
        dataModel.colors = dataTypes;
        List<DataItemModel> items = new ArrayList<>();
        DataItemModel item;
        // Each row becomes one item; name, price, change, code and market are read by field id, so
        // the order of FIELD_IDS does not matter here.
        for (int i = 0; i < dataModel.rows; i++) {
            item = new DataItemModel();
            item.setName(dataModel.getValue(i, 55));
            item.setPrice(dataModel.getValue(i, 10));
            item.setRiseFail(dataModel.getValue(i, 34818));
            item.setCode(dataModel.getValue(i, 4));
            item.setMarket(dataModel.getValue(i, 34338));
            items.add(item);
        }
        return items;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In landscape the status bar offset is 0; otherwise raw y values are shifted so y counts
        // from below the bar, matching the window's y.
        int statusBarHeight = FloatWindowManager.isLandscape() ? 0 : getStatusBarHeight();
        switch (event.getAction()) {
            // The touch offset inside the view and the press point are saved; the move and release
            // steps measure from them.
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - statusBarHeight;
                rawX = event.getRawX();
                rawY = event.getRawY() - statusBarHeight;
                // A new touch stops any edge snap, pending deep slide or off-screen offset, so the
                // window follows the finger from its true spot.
                cancelPendingAnimations();
                break;
            // Each move recomputes the window position from the finger and the saved offset in the
            // view.
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY() - statusBarHeight;
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 抬起点与按下点的距离都在触摸阈值内，则视为触发了单击事件。
                if (Math.abs(downRawX - rawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(downRawY - rawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    openMainPage();
                    // The tag suffix depends on whether the communication service exists and is in
                    // active mode.
                    BehaviorTracker.logPageToggle("dingpan." + (CommunicationService.getInstance() != null &&
                            !CommunicationService.getInstance().isActiveMode() ? "small.in" : "small.out"), false);
                }
                // Runs on every release, taps included, so the window always snaps back to an edge
                // and re-arms the deep slide.
                anchorToSideAndDeepSideIfNeeded();
                break;
        }
        return true;
    }

    @SuppressLint("RtlHardcoded")
    private boolean isGravityLeft() {
        // The low four bits hold the horizontal gravity, so TOP|LEFT still compares equal to LEFT.
        return (layoutParams.gravity & 0xf) == Gravity.LEFT;
    }

    @SuppressLint("RtlHardcoded")
    private boolean isGravityRight() {
        return (layoutParams.gravity & 0xf) == Gravity.RIGHT;
    }

    /**
     * Both size helpers read the display size again on each call, so rotation is picked up.
     */
    private int getScreenWidth() {
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }

    private int getScreenHeight() {
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.y;
    }


    /**
     * 根据情况固定在左右边缘以及延伸两边边缘
     */
    public void anchorToSideAndDeepSideIfNeeded() {
        // Does nothing after destroy; otherwise it snaps to the edge now and schedules the
        // off-screen slide.
        if (state == STATE_DESTROYED) {
            return;
        }
        startAnchorAnimation();
        scheduleAutoAnchor();
    }

    private void startAnchorAnimation() {
        // Moves x to the edge that the current gravity counts from, and pulls y back inside the
        // screen if the window is past the top or bottom.
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        // The margin from the edges is computed from 0dp.
        int deltaDistance = HexinUtils.dp2px(0f);
        // Because x counts from the nearer edge, this distance is simply the negated offset.
        int xDistance = deltaDistance - layoutParams.x;
        int yDistance = 0;
        // Above the top margin, the window is pushed down to the margin.
        if (layoutParams.y < deltaDistance) {
            yDistance = deltaDistance - layoutParams.y;
        } else if ((layoutParams.y + getHeight() + deltaDistance) < screenHeight) {
            // 竖直方向在屏幕内，无需移动
        } else {
            // Past the bottom, the window is pulled up so its bottom edge meets the screen height
            // less the margin.
            yDistance = (screenHeight - deltaDistance - layoutParams.y) - getHeight();
        }
        AppLog.logInfo(LOG_TAG, "xDistance=" + xDistance + " ,yDistance=" + yDistance);
        int animTime;
        // The duration scales with the share of the screen covered: 600 ms for a full width, 900
        // ms for a full height; e.g. x at 540 on a 1080 px screen gives -300, used as 300 ms.
        int xDisTime = (int) ((float) xDistance / (float) screenWidth * 600f);
        int yDisTime = (int) ((float) yDistance / (float) screenHeight * 900f);
        // The axis with the longer move sets the duration; a window already in place gets 0, and
        // the animator then jumps straight to the end.
        if (Math.abs(xDistance) > Math.abs(yDistance)) {
            animTime = xDisTime;
        } else {
            animTime = yDisTime;
        }
        AppLog.logInfo(LOG_TAG, "animTime=" + animTime);
        // Start and end are fixed from layoutParams now; the step runs on the handler.
        AnchorAnimator animator = new AnchorAnimator(Math.abs(animTime), xDistance, yDistance, System.currentTimeMillis());
        anchorAnimator = animator;
        handler.post(animator);
    }


    /**
     * Any earlier pending slide is dropped, so the three-second delay restarts from the latest
     * release.
     */
    private void scheduleAutoAnchor() {
        handler.removeCallbacks(autoAnchorTask);
        handler.postDelayed(autoAnchorTask, 3 * 1000);
    }

    /**
     * 执行深度锚定动画
     */
    private void animateToDeepSide() {
        // Already slid off-screen, so there is nothing to do.
        if (state == STATE_ANCHOR_SIDE_DEEP_LEFT || state == STATE_ANCHOR_SIDE_DEEP_RIGHT) {
            return;
        }
        boolean gravityLeft = isGravityLeft();
        // The offset is a 16dp dimension; it is negated for left gravity, so the content always
        // slides toward the edge it is anchored to.
        float offsetX = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        offsetX = gravityLeft ? -offsetX : offsetX;
        translateAnimator = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, offsetX);
        translateAnimator.setDuration(500);
        // The listener updates state at the start and end and redraws the background each time, so
        // subclasses can style the running and final states.
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_ANCHOR_SIDE_DEEP_RUNNING;
                refreshBackground();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The side is taken from the gravity read when the slide began.
                if (gravityLeft) {
                    state = STATE_ANCHOR_SIDE_DEEP_LEFT;
                } else {
                    state = STATE_ANCHOR_SIDE_DEEP_RIGHT;
                }
                refreshBackground();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        translateAnimator.start();
    }

    /**
     * Called on touch down: it removes both pending runnables, stops the slide and puts the
     * content back at offset 0 in the default state.
     */
    private void cancelPendingAnimations() {
        handler.removeCallbacks(autoAnchorTask);
        // Works because AnchorAnimator posts the same instance again on each step.
        handler.removeCallbacks(anchorAnimator);
        cancelTranslateAnimation();
        resetTranslation();
    }

    private void cancelTranslateAnimation() {
        if (translateAnimator != null && translateAnimator.isRunning()) {
            translateAnimator.cancel();
        }
    }

    /**
     * Undoes the slide offset and returns state to default; the background is redrawn to match.
     */
    private void resetTranslation() {
        ViewHelper.setTranslationX(contentView, 0f);
        state = STATE_DEFAULT;
        refreshBackground();
    }

    /**
     * Called with the item the carousel has just moved to, so the background follows the displayed
     * stock.
     */
    public void onCurrentPlayedDataChanged(DataItemModel item) {
	    setBackground( item );
    }


    /**
     * 刷新悬浮窗背景色
     */
    private void refreshBackground() {
        // Modes 0 and 1 colour from the current carousel item; any other mode passes null and
        // leaves the choice to the subclass.
        if (mode == 0 || mode == 1) {
	        if( scrollView != null ) {
		        setBackground( scrollView.getCurrentDisplayedData() );
	        }

        } else {
            setBackground( (DataItemModel) null );
        }
    }

    /**
     * 设置悬浮窗背景
     * @param item
     */
    protected abstract void setBackground(DataItemModel item);

    /**
     * Applies the background of the item the carousel shows right now.
     */
    public void onDataChanged() {
        DataItemModel item = scrollView.getCurrentDisplayedData();
        setBackground( item );
    }

    /**
     * 重置到侧边
     */
    private void anchorOnParamsSet() {
        // Placing or moving the window by new params snaps it to an edge and schedules the slide
        // at once.
        anchorToSideAndDeepSideIfNeeded();
    }

    /**
     * 设置悬浮窗视图参数
     * @param params 悬浮框参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        // The params object is kept, not copied; dragging and anchoring change its fields and send
        // it back to the window manager.
        layoutParams = params;
        anchorOnParamsSet();
    }

    /**
     * Distance from the gravity edge to the view's centre; with right gravity it counts from the
     * right edge.
     */
    private int getXOffsetOfView() {
        return layoutParams.x + getWidth() / 2;
    }

    @SuppressLint("RtlHardcoded")
    private void updateWindowPosition() {
        // When the centre crosses the screen middle, the gravity flips so x always counts from the
        // nearer edge, which the edge snap relies on.
        int viewHalfWidth = getXOffsetOfView();
        // With left gravity, a centre past the middle switches to right gravity.
        if (isGravityLeft()) {
            if (viewHalfWidth > getScreenWidth() / HALF) {
                float fillWidth = getWidth() - touchX;
                // x becomes the gap between the view's right side and the screen's right edge;
                // e.g. screen 1080, width 200, touchX 50, rawX 700 gives 1080 - 850 = 230.
                layoutParams.x = getScreenWidth() - (int) (rawX + fillWidth);
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            } else {
                layoutParams.x = (int) (rawX - touchX);
            }
            // y puts the press point under the finger, using the offset saved on touch down.
            layoutParams.y = (int) (rawY - touchY);
        } else if (isGravityRight()) {
            // With right gravity, the centre's distance from the right edge past half the screen
            // means the view is now on the left half.
            if (viewHalfWidth > getScreenWidth() / HALF) {
                // Switches to left gravity with x measured from the left edge.
                layoutParams.x = (int) (rawX - touchX);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            } else {
                float fillWidth = getWidth() - touchX;
                layoutParams.x = getScreenWidth() - (int) (rawX + fillWidth);
            }
            layoutParams.y = (int) (rawY - touchY);
        }
        updateLayout(this, layoutParams);
    }

    /**
     * Exceptions from the window manager are caught and printed, so a failed update does not end
     * dragging or animation.
     */
    private void updateLayout(View v, ViewGroup.LayoutParams params) {
        try {
            windowManager.updateViewLayout(v, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The big window opens at its saved location, then the small one is hidden.
     */
    private void openMainPage() {
        FloatWindowManager.showBigWindowAtSavedLocation(getContext());
        FloatWindowManager.hideSmallWindow(getContext());
    }

    private int getStatusBarHeight() {
        // 0 means not yet looked up; a lookup that throws or returns 0 is tried again on the next
        // call.
        if (statusBarHeight == 0) {
            try {
                statusBarHeight = HexinUtils.getStatusBarHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public int getState() {
        return state;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

	/**
	 * 设置轮播视图可滚动
	 * @param canScroll
	 */
	public abstract void setScrollEnabled(boolean canScroll);

    /**
     * Moves the window from its start to start plus delta on an accelerate-decelerate curve by
     * re-posting itself until the duration has passed.
     */
    class AnchorAnimator implements Runnable {

        private int duration;//动画时间
        private long startTime;//动画开始时间
        private Interpolator interpolator;//插值器
        private int deltaX;//x变化量
        private int deltaY;//y变化量
        private int startX;//开始x值
        private int startY;//开始y值

        /**
         * The start position is read from layoutParams when it is built, so each step is placed
         * from a fixed origin.
         */
        public AnchorAnimator(int duration, int deltaX, int deltaY, long startTime) {
            this.duration = duration;
            this.startTime = startTime;
            this.interpolator = new AccelerateDecelerateInterpolator();
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            // These fields are read from the outer layoutParams, which must already be set.
            startX = layoutParams.x;
            startY = layoutParams.y;
        }

        /**
         * Does nothing after destroy, even if a step is still queued.
         */
        public void run() {
            if (state == STATE_DESTROYED) {
                return;
            }
            int xMoveDistance = 0;
            int yMoveDistance = 0;
            AppLog.logInfo(LOG_TAG, "run(), currentTimeMillis=" + System.currentTimeMillis() + " ,currentStartTime=" + startTime + " ,animTime=" + duration);
            // Once the time is up, the full delta is applied and the run ends; this also covers a
            // duration of 0, so no division by zero happens.
            if (System.currentTimeMillis() >= (startTime + duration)) {
                xMoveDistance = (int) (deltaX * 1.0f);
                yMoveDistance = (int) (deltaY * 1.0f);
                layoutParams.x = startX + xMoveDistance;
                layoutParams.y = startY + yMoveDistance;
                updateLayout(FloatWindowSmallBaseView.this, layoutParams);
            } else {
                // Elapsed time over duration gives a fraction from 0 to 1, which the interpolator
                // eases; e.g. 150 ms into 300 ms gives 0.5.
                float delta = interpolator.getInterpolation((float) (System.currentTimeMillis() - startTime) / duration);
                AppLog.logInfo(LOG_TAG, "delta=" + delta);
                xMoveDistance = (int) (deltaX * delta);
                yMoveDistance = (int) (deltaY * delta);
                AppLog.logInfo(LOG_TAG, "xMoveDistance=" + xMoveDistance + " ,yMoveDistance=" + yMoveDistance);
                layoutParams.x = startX + xMoveDistance;
                layoutParams.y = startY + yMoveDistance;
                updateLayout(FloatWindowSmallBaseView.this, layoutParams);
                // The next step is posted with no delay, so it runs as soon as the main queue is
                // free.
                handler.post(this);
            }
        }
    }

    /**
     * 取消订阅消息
     */
    protected void unsubscribeRealData() {
        // Stops real-time pushes and removes this view's subscription for the same id pair
        // sendRequest uses.
        MiddlewareProxy.requestStopRealTimeData(9001);
        MiddlewareProxy.unSubscribe(9001, 1206, this);
    }
    /**
     * Marks the view destroyed, removes listeners and the subscription, clears every queued
     * handler task and stops the carousel.
     */
    public void destroy() {
        // State is set first, so any anchoring call or queued step that still runs returns without
        // moving the window.
        state = STATE_DESTROYED;
        unregisterListeners();
        unsubscribeRealData();
        // Null removes all callbacks and messages, including anchor steps, the deep slide and
        // pending quote lists.
        handler.removeCallbacksAndMessages(null);
	    if( scrollView != null ) {
		    scrollView.destroy();
	    }
    }

}
