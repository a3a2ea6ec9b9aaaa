/*
 * A small floating window that shows a scrolling list of quotes and can be dragged around the
 * screen. refreshData loads the static item list and feeds AutoScrollWithAnimView, and sendRequest
 * subscribes for those codes. receive parses each table reply and posts it to the main-thread
 * handler, which refills the list and updates the scroll view. Touches drag the window through
 * WindowManager, and release either opens the big window or snaps to the edge, and three seconds
 * later the inner layout slides partly off screen. setParams must run before any touch or snap,
 * because both dereference layoutParams, and destroy sets STATE_DESTROYED, which stops pending
 * work.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.StockDataTable;
import unnamed.DingpanManager;
import unnamed.FloatWindowController;
import unnamed.SelfStockChangeListener;
import unnamed.RequestManager;
import unnamed.ResponseData;
import unnamed.AuthProcessListener;
import unnamed.DataReceiver;
import unnamed.LogUtil;
import unnamed.NetworkUtils;

/**
 * 浮动窗口小窗式View
 *
 */
public class FloatWindowSmallView extends LinearLayout implements SelfStockChangeListener
        , AuthProcessListener, DataReceiver {
    private static final String logTag = "FloatWindowSmallView";

    /**
     * 初始状态，触摸后也回到该状态
     */
    public static final int STATE_DEFAULT = 0;
    /**
     * 表示正在向屏幕边缘滑出
     */
    public static final int STATE_ANCHOR_SIDE_DEEP_RUNNING = 1;
    /**
     * 停在屏幕左侧深处时的状态
     */
    public static final int STATE_ANCHOR_SIDE_DEEP_LEFT = 2;
    /**
     * 停在屏幕右侧深处时的状态
     */
    public static final int STATE_ANCHOR_SIDE_DEEP_RIGHT = 3;
    /**
     * 表示已经调用了destroy方法，即快要destroy了
     */
    public static final int STATE_DESTROYED = 4;
    /**
     * Static and shared by every instance: set from the inner layout's declared size each time a
     * view is inflated, so the last constructed view wins.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Zero means not resolved yet, so a failed lookup is retried on every call to
     * getStatusBarHeight.
     */
    private static int cachedStatusBarHeight;
    /**
     * Static list: refreshData replaces the reference, while the handler's what=1 path clears and
     * refills the existing object in place.
     */
    public static List<DataItemModel> mDataItemModels;
    private WindowManager windowManager;
    /**
     * 当前的状态，取值为STATE_开头的常量
     */
    private int state;
    private ViewGroup smallWindowLayout;
    private WindowManager.LayoutParams layoutParams;
    private AutoScrollWithAnimView autoScrollView;
    /**
     * touchOffset is the finger's position inside the view at ACTION_DOWN; the raw values have the
     * status bar height subtracted so they share the window's y coordinates.
     */
    private float touchOffsetX, touchOffsetY, downRawX, downRawY, lastRawX, lastRawY;
    private ObjectAnimator translateAnimator;
    /**
     * Posted by scheduleAutoHide 3000 ms after a snap and removed on every touch down, so the
     * slide-out only happens after an idle period.
     */
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            FloatWindowSmallView.this.slideToSide();
        }
    };
    /**
     * Bound to the main looper so that parsed replies from receive change the shared list and the
     * views on the UI thread; what=1 carries a List of DataItemModel.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // No list is loaded yet, so the reply is dropped rather than creating one
                    // here.
                    if (mDataItemModels == null) {
                        return;
                    }
                    List<DataItemModel> array = (List<DataItemModel>) msg.obj;
                    mDataItemModels.clear();
                    mDataItemModels.addAll(array);
                    updateListData();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The EdgeSnapRunnable currently in flight, kept so that a new snap or a touch down can remove
     * it from the handler before it reposts itself.
     */
    private Runnable snapAnimation;
    /**
     * Column ids sent with the subscription; their order fixes each column's index in the arrays
     * built by parseStuffTable, where 55, 10, 34818 and 4 fill latestValue, changePercent,
     * changeValue and stockCode.
     */
    private static final int[] requestColumns = new int[]{55, 10, 34818, 4};

    public FloatWindowSmallView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: views must exist before refreshData hands data to autoScrollView. The
     * callback is only passed here; later refreshes pass null.
     */
    public FloatWindowSmallView(Context context, DingpanManager.DingpanCallback dingpanCallback) {
        super(context);
        initViews(context);
        registerListeners();
        refreshData(dingpanCallback);
        sendRequest();
    }

    private void initViews(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        smallWindowLayout = (ViewGroup) findViewById(R.id.small_window_layout);
        if (smallWindowLayout != null) {
            // Read from the inflated layout params, so these are the sizes declared in the layout,
            // not measured ones.
            viewWidth = smallWindowLayout.getLayoutParams().width;
            viewHeight = smallWindowLayout.getLayoutParams().height;
        }
        autoScrollView = (AutoScrollWithAnimView) findViewById(R.id.viewAnimator);
        // Gives the scroll view a reference back to this window.
        autoScrollView.setmSmallWindow(this);
        initOfflineView();
    }

    private void registerListeners() {
        MiddlewareProxy.addSelfStockChangeListener(this);
        MiddlewareProxy.addAuthProcessListener(this);
    }

    private void unregisterListeners() {
        MiddlewareProxy.removeSelfStockChangeListener(this);
        MiddlewareProxy.removeAuthProcessListener(this);
    }

    @Override
    public void receive(ResponseData stuffBase) {
        // Replies that are not tables are ignored; parsing happens here and only the finished list
        // crosses to the handler.
        if (!(stuffBase instanceof StuffTableStruct)) {
            return;
        }
        List<DataItemModel> tmp = parseStuffTable((StuffTableStruct) stuffBase);
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = tmp;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void syncSelfStockSuccess() {
        // Posted so the refresh runs on the main thread; temporary users keep their current data.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //临时用户不刷新数据
                if (!MiddlewareProxy.isUserInfoTemp()) {
                    refreshData(null);
                    sendRequest();
                }
            }
        });
    }

    @Override
    public void onAuthSuccess(boolean isRefreshPassport) {
        LogUtil.debug(logTag, "onAuthSuccess(), isRefreshPassport=" + isRefreshPassport);
        // Waits 500 ms before refreshing and, unlike the stock-sync path, does not skip temporary
        // users.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData(null);
                sendRequest();
            }
        }, 500);
    }

    /**
     * 重新获取mDataItemModels并初始化滚动显示的数据
     */
    private void refreshData(DingpanManager.DingpanCallback dingpanCallback) {
        // The manager's list replaces the static reference; when it is null or empty
        // initAdapterData skips the scroll view, which keeps showing its previous data.
        mDataItemModels = DingpanManager.getDataItemModels(dingpanCallback);
        initAdapterData();
    }

    private void initAdapterData() {
        if (mDataItemModels != null && mDataItemModels.size() != 0) {
            autoScrollView.initData(mDataItemModels);
        }
    }

    private void updateListData() {
        if (mDataItemModels == null) {
            return;
        }
        autoScrollView.updateData(mDataItemModels);
    }

    /**
     * 对于选中的指数进行的改变，需要更新现在的数据（数据和样式）
     */
    public void onSelectedMetalsChanged() {
        // Same reload-then-resubscribe sequence used after stock sync and auth success.
        refreshData(null);
        sendRequest();
    }

    /**
     * 发送数据请求
     */
    public void sendRequest() {
        // Codes and markets are collected in step so index i of both lists describes one item;
        // null models and empty codes are skipped.
        List<String> tmpStockItemCodes = new ArrayList<String>();
        List<String> tmpStockItemMarkets = new ArrayList<String>();
        if (mDataItemModels != null && mDataItemModels.size() > 0) {
            int totalSize = mDataItemModels.size();
            for (int i = 0; i < totalSize; i++) {
                DataItemModel model = mDataItemModels.get(i);
                if (model != null && !TextUtils.isEmpty(model.stockCode)) {
                    tmpStockItemCodes.add(model.stockCode);
                    String market = model.market;
                    if (TextUtils.isEmpty(market)) {
                        // An empty market becomes "0" so that the two lists never differ in
                        // length.
                        market = "0";
                    }
                    tmpStockItemMarkets.add(market);
                }
            }
        }

        String param = buildRequestParams(tmpStockItemCodes, tmpStockItemMarkets);
        // With no usable codes buildRequestParams returns null and no subscription is sent at all.
        if (param != null) {
            MiddlewareProxy.subscribeRequest(9001, 1206, RequestManager.getInstanceId(this), param, true, false,
                    requestColumns, null, 1);
        }
    }

    /**
     * 根据自选股代码和自选股市场编号，创建请求参数
     */
    private String buildRequestParams(List<String> stockItems, List<String> stockMarkets) {
        // Returns null on null, mismatched or empty lists. Example: codes [A, B] and markets [1,
        // 0] give "newrealtime=1\r\nstocklist=A|B\r\nmarketlist=1|0\r\nrowcount=15".
        if (stockItems == null || stockMarkets == null || stockItems.size() != stockMarkets.size
                () || stockItems.size() == 0) {
            return null;
        }
        int stockCount = stockItems.size();
        StringBuilder builder = new StringBuilder();
        builder.append("newrealtime=1\r\n");
        builder.append("stocklist=");
        for (int i = 0; i < stockCount; i++) {
            builder.append(stockItems.get(i));
            if (i != stockCount - 1) {
                builder.append("|");
            }
        }
        builder.append("\r\n");

        builder.append("marketlist=");
        for (int i = 0; i < stockCount; i++) {
            builder.append(stockMarkets.get(i));
            if (i != stockCount - 1) {
                builder.append("|");
            }
        }
        builder.append("\r\n");

        builder.append("rowcount=15");
        return builder.toString();
    }

    /**
     * Pivots the per-column arrays into [row][column position] arrays, then reads each row by
     * column id. A column whose values or colors are missing stays null or 0 for every row. Each
     * column array is indexed up to rowCount, so it must hold at least that many entries.
     */
    private List<DataItemModel> parseStuffTable(StuffTableStruct stuff) {
        String[][] stringValueArray;
        int[][] stringColorArray;
        int rowCount = stuff.getRowCount();
        int totalRowCount = stuff.getTotalRowCount();
        stringValueArray = new String[rowCount][requestColumns.length];
        stringColorArray = new int[rowCount][requestColumns.length];
        int length = requestColumns.length;
        for (int i = 0; i < length; i++) {
            int requestColumn = requestColumns[i];
            String[] stringValue = stuff.getColumnValues(requestColumn);
            int[] stringColor = stuff.getColumnColors(requestColumn);

            if (stringValue != null && stringColor != null) {
                for (int j = 0; j < rowCount; j++) {
                    stringValueArray[j][i] = stringValue[j];
                    stringColorArray[j][i] = stringColor[j];
                }
            }
        }

        StockDataTable table = new StockDataTable();
        table.columnIds = requestColumns;
        table.rowCount = rowCount;
        table.totalRowCount = totalRowCount;
        table.values = stringValueArray;
        table.colors = stringColorArray;

        //解析好数据，再放入成员变量
        List<DataItemModel> dataList = new ArrayList<>();
        // 解析StockDataTable中的数据，并将其赋值给adapter中的数据
        for (int i = 0; i < table.rowCount; i++) {
            DataItemModel model = new DataItemModel();

            model.latestValue = table.getValue(i, 55);
            // Each raw color is passed through getTransformedColor with the application instance
            // before it is stored.
            model.latestValueColor = HexinUtils.getTransformedColor(table.getColor(i, 55), HexinApplication
                    .getInstance());
            model.changePercent = table.getValue(i, 10);
            model.changePercentColor = HexinUtils.getTransformedColor(table.getColor(i, 10), HexinApplication
                    .getInstance());
            model.changeValue = table.getValue(i, 34818);
            model.changeValueColor = HexinUtils.getTransformedColor(table.getColor(i, 34818), HexinApplication
                    .getInstance());
            // The code comes back in the reply, so rows are matched by code rather than by request
            // order.
            model.stockCode = table.getValue(i, 4);
            dataList.add(model);
        }

        return dataList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int statusBarHeight;
        if (HexinUtils.isLandscape()) {
            //横屏就没状态栏
            statusBarHeight = 0;
        } else {
            // Subtracted from raw y below so finger positions match the window's y, which starts
            // below the status bar.
            statusBarHeight = getStatusBarHeight();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - statusBarHeight;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY() - statusBarHeight;
                //重置布局
                resetOnTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY() - statusBarHeight;
                moveWithTouch();
                break;
            case MotionEvent.ACTION_UP:
                // 如果手指离开屏幕时，X/Y方向上，xOffset值和yOffset值均小于一定范围，
                // 则视为点击事件，自动滑入边缘的小窗口取消显示并转为大浮动窗口。
                // 如果以上不满足触发点击事件的的条件，则视为拖动小浮动窗结束
                if (Math.abs(downRawX - lastRawX) <= ViewConfiguration.get(getContext())
                        .getScaledTouchSlop() && Math.abs(downRawY - lastRawY) <=
                        ViewConfiguration.get(getContext())
                                .getScaledTouchSlop()) {
                    onTapped();
                }
                //抬起后吸边并贴边
                anchorToSideAndDeepSideIfNeeded();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isGravityLeft() {
        // Masks the horizontal gravity bits so TOP or other vertical flags do not affect the
        // comparison.
        return (layoutParams.gravity & 0xf) == Gravity.LEFT;
    }

    private boolean isGravityRight() {
        return (layoutParams.gravity & 0xf) == Gravity.RIGHT;
    }

    private int getScreenWidth() {
        return windowManager.getDefaultDisplay().getWidth();
    }

    private int getScreenHeight() {
        return windowManager.getDefaultDisplay().getHeight();
    }

    public void anchorToSideAndDeepSideIfNeeded() {
        // After destroy no snap or auto-hide is started.
        if (state == STATE_DESTROYED) {
            return;
        }
        startAnchorAnimation();
        scheduleAutoHide();
    }

    /**
     * layoutParams.x is measured from the gravity side, so destX = margin - x always moves the
     * window to that edge; margin is 0 px here. destY is only non-zero when the window sticks out
     * above or below the screen. Duration follows the larger axis, scaled to 600 ms per full width
     * or 900 ms per full height. Example: x = 540 on a 1080-wide screen gives destX = -540 and
     * animTime = -300, used as 300 ms.
     */
    private void startAnchorAnimation() {
        int destX = 0, destY = 0;
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int xOffset = layoutParams.x;
        int halfViewWidth = getWidth() / 2;
        int margin = HexinUtils.dp2px(0);
        destX = margin - layoutParams.x;
        if (layoutParams.y < margin) {
            destY = margin - layoutParams.y;
        } else if (layoutParams.y + getHeight() + margin >= screenHeight) {
            destY = screenHeight - margin - layoutParams.y - getHeight();
        }

        LogUtil.debug(logTag, "xDistance=" + destX + " ,yDistance=" + destY);
        int animTime;
        if (Math.abs(destX) > Math.abs(destY)) {
            animTime = (int) ((float) destX / screenWidth * 600f);
        } else {
            animTime = (int) ((float) destY / screenHeight * 900f);
        }
        LogUtil.debug(logTag, "animTime=" + animTime);
        // Removing the old runnable first keeps two snaps from fighting over layoutParams.
        handler.removeCallbacks(snapAnimation);
        snapAnimation = new EdgeSnapRunnable(Math.abs(animTime), destX, destY, System
                .currentTimeMillis());

        handler.post(snapAnimation);
    }

    private void scheduleAutoHide() {
        //一定的时间过后要自动隐藏，设置相关的动画
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, 3000);
    }


    /**
     * Leaves the window in place and animates the inner layout's translationX out by the
     * dimen_16dp size, negative for a left-anchored window. With one value the animator starts
     * from the current translation.
     */
    private void slideToSide() {
        if (state == STATE_ANCHOR_SIDE_DEEP_LEFT || state == STATE_ANCHOR_SIDE_DEEP_RIGHT) {
            return;
        }
        final boolean isLeft = isGravityLeft();
        int slideOutDistanceDp = getContext().getResources()
                .getDimensionPixelSize(R.dimen.dimen_16dp);
        if (isLeft) {
            slideOutDistanceDp = -slideOutDistanceDp;
        }
        translateAnimator = ObjectAnimator.ofFloat(smallWindowLayout, "translationX",
                new float[]{slideOutDistanceDp});
        translateAnimator.setDuration(500);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (isLeft) {
                    FloatWindowSmallView.this.state = STATE_ANCHOR_SIDE_DEEP_RUNNING;
                } else {
                    FloatWindowSmallView.this.state = STATE_ANCHOR_SIDE_DEEP_RUNNING;
                }
                notifyStateChanged();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // cancel also delivers onAnimationEnd, so a cancelled slide still moves to a deep
                // state here unless the view was destroyed.
                if (FloatWindowSmallView.this.state == STATE_DESTROYED) {
                    return;
                }
                if (isLeft) {
                    FloatWindowSmallView.this.state =
                            STATE_ANCHOR_SIDE_DEEP_LEFT;
                } else {
                    FloatWindowSmallView.this.state =
                            STATE_ANCHOR_SIDE_DEEP_RIGHT;
                }
                notifyStateChanged();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translateAnimator.start();
    }

    /**
     * 触摸时的操作：停止自动隐藏的倒计时、停下滑出动画并恢复位置
     */
    private void resetOnTouchDown() {
        handler.removeCallbacks(autoHideRunnable);
        handler.removeCallbacks(snapAnimation);
        // Cancel must come before resetPosition: the cancelled animator's end callback sets a deep
        // state, which resetPosition then overrides back to STATE_DEFAULT.
        cancelSlideAnimation();
        resetPosition();
    }

    private void cancelSlideAnimation() {
        if (translateAnimator != null && translateAnimator.isRunning()) {
            translateAnimator.cancel();
        }
    }

    private void resetPosition() {
        // Undoes the slide-out offset on the inner layout; the window position itself is not
        // touched.
        ViewHelper.setTranslationX(smallWindowLayout, 0);
        state = STATE_DEFAULT;
        notifyStateChanged();
    }

    public void onCurrentPlayedDataChanged(DataItemModel currentPlayedData) {
        setBackground(currentPlayedData);
    }

    private void notifyStateChanged() {
        //状态变化后也要重新设置背景
        setBackground(autoScrollView.getCurrentDisplayedData());
        if (autoScrollView != null) {
            autoScrollView.onStateChanged(this.state);
        }
    }

    public void onDataChanged() {
        setBackground(autoScrollView.getCurrentDisplayedData());
    }

    private void setBackground(DataItemModel data) {
        if (data == null) {
            return;
        }
        // The flag from changeValue picks the color: -1 green, 0 white, 1 red; any other value
        // leaves the background unchanged.
        int color = HexinUtils.getZhangdiefuFlag(data.changeValue);
        if (color == -1) {
            // Pressed variants are shown while in the default or running state; the deep left or
            // right states, and destroyed, use the plain ones.
            if (state == STATE_DEFAULT || state == STATE_ANCHOR_SIDE_DEEP_RUNNING) {
                smallWindowLayout.setBackgroundResource(R.drawable.floatwindow_green_pressed);
            } else {
                smallWindowLayout.setBackgroundResource(R.drawable.floatwindow_green);
            }
        } else if (color == 0) {
            if (state == STATE_DEFAULT || state == STATE_ANCHOR_SIDE_DEEP_RUNNING) {
                smallWindowLayout.setBackgroundResource(R.drawable.floatwindow_white_pressed);
            } else {
                smallWindowLayout.setBackgroundResource(R.drawable.floatwindow_white);
            }
        } else if (color == 1) {
            if (state == STATE_DEFAULT || state == STATE_ANCHOR_SIDE_DEEP_RUNNING) {
                smallWindowLayout.setBackgroundResource(R.drawable.floatwindow_red_pressed);
            } else {
                smallWindowLayout.setBackgroundResource(R.drawable.floatwindow_red);
            }
        }
    }

    private void anchorAfterParamsSet() {
        anchorToSideAndDeepSideIfNeeded();
    }

    public void setParams(WindowManager.LayoutParams params) {
        // Keeps the caller's params object: drags and snaps mutate it and pass it back to
        // WindowManager, and the window snaps immediately.
        layoutParams = params;
        anchorAfterParamsSet();
    }

    private int getXOffsetOfView() {
        // Horizontal center measured from the current gravity side: distance from the left edge
        // for LEFT, from the right edge for RIGHT.
        return layoutParams.x + getWidth() / 2;
    }

    /**
     * 在触摸过程中的移动
     */
    private void moveWithTouch() {
        int midXOffsetOfView;

        midXOffsetOfView = getXOffsetOfView();
        if (isGravityLeft()) {
            if (midXOffsetOfView <= getScreenWidth() / 2) {
                layoutParams.x = (int) (lastRawX - touchOffsetX);
                layoutParams.y = (int) (lastRawY - touchOffsetY);
            } else {
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                layoutParams.x = getScreenWidth() - (int) (lastRawX + (getWidth() - touchOffsetX));
                layoutParams.y = (int) (lastRawY - touchOffsetY);
            }
        } else if (isGravityRight()) {
            if (midXOffsetOfView <= getScreenWidth() / 2) {
                layoutParams.x = getScreenWidth() - (int) (lastRawX + (getWidth() - touchOffsetX));
                layoutParams.y = (int) (lastRawY - touchOffsetY);
            } else {
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.x = (int) (lastRawX - touchOffsetX);
                layoutParams.y = (int) (lastRawY - touchOffsetY);
            }
        }
        updateViewLayout(this, layoutParams);
    }

    private void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        // WindowManager throws when the view is not attached, so the exception is printed and the
        // move is skipped.
        try {
            windowManager.updateViewLayout(view, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 点击小窗口时的处理
     */
    private void onTapped() {
        // The small window is removed before the big one is shown.
        FloatWindowController.removeSmallWindow(getContext());
        FloatWindowController.showBigWindow(getContext());
    }

    /**
     * Resolves the status bar height through reflection on the platform's internal dimen class. On
     * failure the value stays 0, so y is not adjusted and the lookup repeats on the next touch.
     */
    private int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }

    public int getState() {
        return state;
    }

    @Override
    public void request() {

    }

    //动画来完成贴边效果
    class EdgeSnapRunnable implements Runnable {

        private Interpolator interpolator;
        private int animTime;
        private int deltaX;
        private int deltaY;
        private long startTime;
        private int startX;
        private int startY;

        public EdgeSnapRunnable(int animTime, int deltaX, int deltaY, long startTime) {
            this.animTime = animTime;
            this.startTime = startTime;
            interpolator = new AccelerateDecelerateInterpolator();
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            startX = layoutParams.x;
            startY = layoutParams.y;
        }

        @Override
        public void run() {
            // Checked on each frame so a destroyed view stops moving even if a post slipped
            // through.
            if (state == STATE_DESTROYED) {
                return;
            }

            LogUtil.debug(logTag, "run(), currentTimeMillis=" + System.currentTimeMillis() + " ," +
                    "currentStartTime=" + startTime + " ,animTime=" + animTime);
            if (System.currentTimeMillis() >= startTime + animTime) {
                // Once the time is up the full delta is applied, so the window lands exactly on
                // the target and the runnable is not posted again.
                int moveDistanceForX = (int) (deltaX * 1.0f);
                int moveDistanceForY = (int) (deltaY * 1.0f);
                layoutParams.x = startX + moveDistanceForX;
                layoutParams.y = startY + moveDistanceForY;
                updateViewLayout(FloatWindowSmallView.this, layoutParams);
            } else {
                float delta = interpolator.getInterpolation((System.currentTimeMillis() -
                        startTime) / (float) animTime);
                LogUtil.debug(logTag, "delta=" + delta);
                int moveDistanceForX = (int) (deltaX * delta);
                int moveDistanceForY = (int) (deltaY * delta);
                LogUtil.debug(logTag, "xMoveDistance=" + moveDistanceForX + " ,yMoveDistance=" +
                        moveDistanceForY);
                layoutParams.x = startX + moveDistanceForX;
                layoutParams.y = startY + moveDistanceForY;
                updateViewLayout(FloatWindowSmallView.this, layoutParams);
                //重复执行
                handler.post(this);
            }
        }
    }

    public void onNetworkConnectivityChanged(boolean isNetworkAvailable) {
        // The offline icon is shown only while no network is available.
        setOfflineImageViewVisibility(isNetworkAvailable);
    }

    private void initOfflineView() {
        setOfflineImageViewVisibility(NetworkUtils.isNetworkAvailable());
    }

    private void setOfflineImageViewVisibility(boolean isNetworkAvailable) {
        ImageView offlineImageView = (ImageView) findViewById(R.id.offlineImageView);
        if (isNetworkAvailable) {
            offlineImageView.setVisibility(GONE);
        } else {
            offlineImageView.setVisibility(VISIBLE);
        }
    }

    public void destroy() {
        // The state is set first so pending snap frames and a slide end callback see
        // STATE_DESTROYED and stop. Clearing the handler also drops queued data updates. The
        // static mDataItemModels is left as it is.
        state = STATE_DESTROYED;
        cancelSlideAnimation();
        unregisterListeners();
        MiddlewareProxy.unSubscribe(this);
        RequestManager.removeInstance(this);
        handler.removeCallbacksAndMessages(null);

        if (autoScrollView != null) {
            autoScrollView.destroy();
        }
    }

    @Override
    public void selfStockChange(boolean requestSucc, String msg) {

    }
}
