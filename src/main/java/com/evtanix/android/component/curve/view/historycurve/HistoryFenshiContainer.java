/*
 * Shows one past day's intraday chart in an overlay above a K-line chart, and lets the user step
 * that day back and forward. Touches on the before and after buttons post messages to
 * CursorHandler. Each step moves the window on the linked K-line graph, writes the new position
 * into fenshiPage, and then schedules a reload through the shared handler and historyRequest.
 * setKlineGraph must be called before any step, because both step methods use klineGraph straight
 * away. closeHistory reverses the open state: it unlocks page scrolling, hides the crosshair,
 * cancels pending work, and detaches the overlay from the layout given by setKlineRootView.
 */
package com.evtanix.android.component.curve.view.historycurve;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.ComponentLifecycle;
import unnamed.CurveColorTextModel;
import unnamed.CurveData;
import unnamed.CurveGraph;
import unnamed.CurveLineSet;
import unnamed.CurveSettings;
import unnamed.CursorChangeListener;
import unnamed.KlineUnit;
import unnamed.ActionArgs;
import unnamed.RuntimeDataManager;
import unnamed.Page;

public class HistoryFenshiContainer extends LinearLayout implements CursorChangeListener, ComponentLifecycle {


    /**
     * Runs historyRequest, either delayed or at once, on the thread that built this view;
     * closeHandler clears every pending post.
     */
    private Handler handler = new Handler();

    /**
     * Layout that holds this overlay's HistoryFenshiRoot parent. closeHistory detaches the parent
     * from it only when this is set, and then clears it.
     */
    private ViewGroup klineRootView ;

    /**
     * Takes the button messages 1 to 4, which move one step left or right, either repeating or
     * once; see CursorHandler.
     */
    private CursorHandler cursorHandler = new CursorHandler();

    private TextView afterText;

    private View afterGroup;

    private View beforeGroup;

    private TextView beforeText;

    private ImageView beforeImage;

    private ImageView afterImage;

    private TextView dateText;

    private HistoryFenshiTop titleBar;

    private HistoryFenshiPage fenshiPage;

    private LinearLayout closeButton;


    /**
     * K-line graph whose window and cursor are stepped. closeHistory clears this field and the
     * graph's historyContainer back-reference, so both sides let go of each other.
     */
    protected CurveGraph klineGraph;

    /**
     * Page scroller shared with the host screen; it stays null when the looked-up view is not a
     * ViewScroller, and then scroll locking and page-index calls do nothing.
     */
    private ViewScroller scroller;


    public HistoryFenshiContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HistoryFenshiContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryFenshiContainer(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        initThemeColors();
        bindListeners();
        this.setScrollLocked(true);
        showScrollIndex(false);
    }


    public void setKlineRootView(ViewGroup layout) {
        klineRootView = layout;
    }

    public void showScrollIndex(boolean flag) {
        if (scroller != null) {
            scroller.setDrawPageIndex(flag);
        }
    }

    private void initThemeColors() {
        //初始化视图
        beforeImage = (ImageView) findViewById(R.id.before_imageview);
        afterImage = (ImageView) findViewById(R.id.after_imageview);
        titleBar.setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.theme_fg_ffffff_242429));
        fenshiPage.setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.theme_fg_ffffff_242429));
        findViewById(R.id.history_bottom).setBackgroundColor(
                ThemeManager.getColor(getContext(), R.color.theme_bg_f8f8f8_27272c));
    }

    private void findViews() {
        beforeText = (TextView) findViewById(R.id.before);
        afterText = (TextView) findViewById(R.id.after);
        afterGroup = findViewById(R.id.after_group);
        beforeGroup = findViewById(R.id.before_group);
        dateText = (TextView) findViewById(R.id.date);
        fenshiPage = (HistoryFenshiPage) findViewById(R.id.curveview);
        closeButton = (LinearLayout) findViewById(R.id.close);
        titleBar = (HistoryFenshiTop) findViewById(R.id.history_titlebar);
        // The scroller is looked up through MiddlewareProxy, not among this layout's children,
        // because it belongs to the screen around the overlay.
        View currentHexinView = MiddlewareProxy.getHexin().findViewById(R.id.queue_scroller);
        if (currentHexinView instanceof ViewScroller) {
            scroller = (ViewScroller) currentHexinView;
        }
    }

    public void refresh() {
        fenshiPage.onNotifyDrawNow();
    }


    //创建事件监听
    private void bindListeners() {
        // Press and hold: ACTION_DOWN drops pending steps and any queued reload, then posts
        // message 2 after 250 ms, and that message re-posts itself every 100 ms. ACTION_UP drops
        // the repeats and sends message 4 for one last step and an immediate reload. Example: a
        // 100 ms tap gives only the release step; a 500 ms hold gives repeat steps at 250, 350 and
        // 450 ms and then the release step, four steps in all.
        OnTouchListener afterTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cursorHandler.removeCallbacksAndMessages(null);
                        handler.removeCallbacks(historyRequest);
                        cursorHandler.sendEmptyMessageDelayed(2, 250);
                        break;
                    case MotionEvent.ACTION_UP:
                        cursorHandler.removeCallbacksAndMessages(null);
                        cursorHandler.sendEmptyMessage(4);
                        break;
                    // A cancelled gesture only stops the repeats; unlike ACTION_UP, it makes no
                    // final step and no reload.
                    case MotionEvent.ACTION_CANCEL:
                        cursorHandler.removeCallbacksAndMessages(null);
                        break;
                    default:
                        break;
                }
                // Returning true claims the gesture, so this listener still gets the ACTION_UP or
                // ACTION_CANCEL that ends the hold.
                return true;
            }
        };
        afterText.setOnTouchListener(afterTouchListener);
        afterImage.setOnTouchListener(afterTouchListener);

        // Same hold logic for stepping back: message 1 repeats, and message 3 makes the single
        // step on release.
        OnTouchListener beforeTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cursorHandler.removeCallbacksAndMessages(null);
                        handler.removeCallbacks(historyRequest);
                        cursorHandler.sendEmptyMessageDelayed(1, 250);
                        break;
                    case MotionEvent.ACTION_UP:
                        cursorHandler.removeCallbacksAndMessages(null);
                        cursorHandler.sendEmptyMessage(3);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cursorHandler.removeCallbacksAndMessages(null);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        beforeText.setOnTouchListener(beforeTouchListener);
        beforeImage.setOnTouchListener(beforeTouchListener);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BehaviorTracker.logStockAction(
                        1,
                        "kxian_drfenshi.close", null, false);
                closeHistory();
            }
        });

        // Consuming every touch on the two button groups stops touches that miss the text or image
        // from reaching the parent views beneath.
        afterGroup.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        beforeGroup.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // The page reports cursor moves back through cursorChange, which refreshes the button
        // colors and the title bar.
        fenshiPage.setCursorListener(this);
    }


    public int OnNotifyProcess(String data) {
        return 0;
    }

    /**
     * Asks the current page to reset its components, and does nothing when no page is current.
     */
    public void initComponents() {
        Page currentContainer = MiddlewareProxy.getCurrentPage();
        if (currentContainer != null) {
            currentContainer.resetComponents();
        }
    }

    //关闭历史信息界面
    public void closeHistory() {
        setScrollLocked(false) ;
        showScrollIndex(true);
        if (fenshiPage != null) {
            fenshiPage.onBackground();
        }
        // The crosshair is hidden and the unit redrawn while the graph is still referenced; after
        // that, the crosshair and both links are dropped.
        if (klineGraph != null) {//去掉k线界面中十字光标
            if (klineGraph.crosshairView != null) {
                klineGraph.crosshairView.setVisible(false);
                if (klineGraph.indicatorView != null) {
                    klineGraph.indicatorView.setHidden(true);
                }
                klineGraph.getUnit().notifyDraw();
                klineGraph.crosshairView = null;
            }
            klineGraph.historyContainer = null;
            klineGraph = null;
        }

        //清理定时器
        closeHandler() ;

        // The parent must be a HistoryFenshiRoot, or the cast fails. The overlay is taken out of
        // its parent first, and then the parent out of the host layout; neither happens unless
        // setKlineRootView was called.
        HistoryFenshiRoot parentView = (HistoryFenshiRoot) getParent();
        if (parentView != null) {
            if (klineRootView != null) {
                parentView.removeView(this);
                klineRootView.removeView(parentView);
                klineRootView = null;
            }
        }
        scroller = null ;
        // Both runtime flags are reset; isAlert is the flag that makes onBackground close the
        // overlay through closeIfNeeded.
        RuntimeDataManager manager=MiddlewareProxy.getmRuntimeDataManager();
        if(manager!=null){
        	manager.setLocal(false);
            manager.setAlert(false);
        }
       
    }

    //清理定时器
    private void closeHandler() {
        // Passing null removes every message and runnable, including CursorHandler's self-posted
        // repeats, so nothing touches the graph after it is released.
        cursorHandler.removeCallbacksAndMessages(null) ;
        handler.removeCallbacksAndMessages(null) ;
    }

    //移动到前一天
    public void moveKlineCursorLeft() {
        // One step back. realStart is the model's start index plus the unit's padding. A position
        // before realStart, other than 0, snaps to realStart with window position 0. A position
        // past realStart moves down by one. Anything else (exactly realStart, or 0) scrolls the
        // K-line window one bar with moveRightOrCursor and takes maxWindowPos as the new position.
        // Example: start 40 and padding 2 give realStart 42; position 45 becomes 44 with window
        // position 2.
        CurveLineSet model = klineGraph.getGraphModel() ;
        fenshiPage.setKlineCurveObj(klineGraph.getCurveObj());
        if (model == null) {
            return;
        }

        int klineEndIndex = model.getEndIndex();
        KlineUnit klineUnit = (KlineUnit) klineGraph.getUnit();
        if (klineUnit == null) {
            return;
        }

        int klineDataCount = klineUnit.getCurveData().getCount();

        // When the model's end index runs past the data count, the window position is reset to 0
        // before the step is worked out.
        if (klineEndIndex > klineDataCount) {
            klineUnit.setWindowPos(0);
        }
        int klineStartIndex = model.getStartIndex() ;
        int gloalOffset = klineUnit.getGraphPadding();
        int realStart = klineStartIndex + gloalOffset;
        int startIndex = fenshiPage.getDataPos();
        if (startIndex < realStart && startIndex != 0) {
            //位置在可见区域起点之前时,移到起点
            startIndex = realStart;
            fenshiPage.setDataPos(startIndex);
            klineUnit.setWindowPos(0);
            klineUnit.notifyDraw();
        } else {
            if (klineGraph != null) {
                if (klineGraph.getUnit() instanceof KlineUnit) {
                    if (startIndex > realStart) {
                        startIndex--;
                        int position = startIndex - realStart;
                        klineUnit.setWindowPos(position);
                        fenshiPage.setDataPos(startIndex);
                        klineUnit.notifyDraw();
                    } else {
                        klineUnit.moveRightOrCursor(1, true);
                        int maxWindowPos = klineUnit.maxWindowPos();
                        fenshiPage.setDataPos(maxWindowPos);
                        klineUnit.notifyDraw();
                    }
                }
            }
        }
        // Every branch that gets this far refreshes the graph and logs the step; the early returns
        // skip both.
        klineUnit.refreshGraph(true);
        BehaviorTracker.logStockAction(
			 1,
             "kxian_drfenshi.lastday", null, false);
    }

  //移动到下一天
    public void moveKlineCursorRight() {
        // One step forward, mirroring moveKlineCursorLeft. A position at or past the data count
        // greys the after button and returns. A position below the visible end minus one moves up
        // by one within the window. At the visible end, the window scrolls one bar with
        // moveLeftOrCursor, unless the position is already the last bar. Example: realStart 42,
        // realEnd 60, count 100: position 50 becomes 51 with window position 9, and position 59
        // scrolls the window.
        CurveLineSet model =  klineGraph.getGraphModel();
        if (model == null) {
            return;
        }
        fenshiPage.setKlineCurveObj(klineGraph.getCurveObj());
        int historyPos = fenshiPage.getDataPos();
        KlineUnit klineUnit = (KlineUnit) klineGraph.getUnit();
        int realStart = model.getStartIndex() + klineUnit.getGraphPadding();
        int realEnd = model.getEndIndex() ;
        AppLog.logDebug("HistoryFenshi_Container", "  moveKlineCursorRight historyPos " + historyPos + "  start: " + realStart + "  end: " + realEnd);
        int count = klineUnit.getCurveData().getCount() ;
        if (historyPos >= count) {
            setAfterLast(true);
            return;
        } else {
            if (historyPos < realStart && historyPos != 0) {
                //位置在可见区域起点之前时,移到起点
                historyPos = realStart;
                fenshiPage.setDataPos(historyPos);
                klineUnit.setWindowPos(0);
                klineUnit.notifyDraw();
            } else {
                historyPos = fenshiPage.getDataPos();
                if (klineGraph != null) {
                    if (klineGraph.getUnit() instanceof KlineUnit) {
                        if (historyPos < realEnd - 1) {
                            historyPos++;
                            int historyPostion = historyPos - realStart;
                            if (historyPos < count) {
                                klineUnit.setWindowPos(historyPostion);
                            }
                            // This check runs after the increment, so a step that would reach the
                            // data count leaves dataPos unchanged and skips the redraw, the
                            // refresh and the log.
                            if (historyPos >= count) {
                                return;
                            }
                            fenshiPage.setDataPos(historyPos);
                            klineUnit.notifyDraw();
                        } else {
                            // Already on the last bar (count minus one), so there is nothing to
                            // scroll to.
                            if (historyPos >= count - 1) {
                                return;
                            }
                            klineUnit.moveLeftOrCursor(1, true);
                            int newPos = klineUnit.maxWindowPos();
                            fenshiPage.setDataPos(newPos);
                            klineUnit.notifyDraw();

                        }
                    }
                }
            }
        }
        klineUnit.refreshGraph(true);
        BehaviorTracker.logStockAction(
            1,
            "kxian_drfenshi.nextday", null, false);
    }

    //设置前一天和后一天显示颜色
    public void handleBottomTextColor() {
        handleAfterTextColor();
        handleBeforeTextColor();
    }

    public void handleBeforeTextColor() {
        // The before button is greyed only when the unit's data model reports isHidden, the
        // model's start is at or below 0, and the position is 0; in every other case it stays
        // active.
        if (klineGraph == null) {
            return;
        }
        CurveLineSet model = klineGraph.getGraphModel();
        CurveSettings dataModel = klineGraph.getUnit().getDataModel();
        if (model == null) {
            return;
        }
        int start = model.getStartIndex();
        int historyPos = fenshiPage.getDataPos();
        if (dataModel.isHidden() && start <= 0 && historyPos == 0) {
            setBeforeLast(true);
        } else {
            setBeforeLast(false);
        }
    }

    /**
     * The after button is greyed when the position is on the last bar or beyond. Example: count
     * 100 greys it at 99 and above; an empty data set (count 0) greys it at position 0 as well.
     */
    public void handleAfterTextColor() {
        if (klineGraph == null) {
            return;
        }
        if (klineGraph.getGraphModel() == null) {
            return;
        }
        int count = klineGraph.getUnit().getCurveData().getCount();
        int pos = fenshiPage.getDataPos();
        if (pos >= count - 1) {
            setAfterLast(true);
        } else {
            setAfterLast(false);
        }
    }

    /**
     * Brings the page to the foreground, which recomputes the shown day from dataPos, then updates
     * both button colors.
     */
    public void request() {
        AppLog.logDebug("HistoryFenshi", " HistoryFenshiContainer  request  ");
        fenshiPage.onForeground();
        handleBottomTextColor();
    }

    /**
     * A single shared instance, so removeCallbacks can find and cancel a queued reload.
     */
    private Runnable historyRequest = new Runnable() {
        public void run() {
            AppLog.logDebug("HistoryFenshi", " HistoryFenshiContainer  historyReqeust run  ");
            request();
        }

    };

    /**
     * Debounce: each call cancels the queued reload and schedules a new one 500 ms out. While a
     * held button steps every 100 ms, the reload keeps moving back, and it runs only 500 ms after
     * the last step.
     */
    public void requestDedaly() {
        handler.removeCallbacks(historyRequest);
        handler.postDelayed(historyRequest, 500);
    }

    /**
     * Cancels any debounced reload and queues one to run on the next pass of the message loop, so
     * a released button reloads right away.
     */
    public void requestUp() {
        handler.removeCallbacks(historyRequest);
        handler.post(historyRequest);
    }

    /**
     * Messages 1 and 2 step left or right and re-post themselves every 100 ms until the touch
     * listener or closeHandler removes them. Messages 3 and 4 step once and reload at once. Other
     * codes are ignored.
     */
    public class CursorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                moveKlineCursorLeft();
                requestDedaly();
                cursorHandler.sendEmptyMessageDelayed(1, 100);
            } else if (msg.what == 2) {

                moveKlineCursorRight();
                requestDedaly();
                cursorHandler.sendEmptyMessageDelayed(2, 100);
            } else if (msg.what == 3) {
                moveKlineCursorLeft();
                requestUp();
            } else if (msg.what == 4) {
                moveKlineCursorRight();
                requestUp();
            }
        }
    }

    /**
     * 锁定或解锁左右滚屏
     */
    private void setScrollLocked(boolean locked) {
        if (scroller != null) {
            if (locked) {
                scroller.lockScroll();
            } else {
                scroller.unLockScroll();
            }
        }
    }

    public HistoryFenshiPage getFenShiUnit() {
        return fenshiPage;
    }

    public void setKlineGraph(CurveGraph graph) {
        klineGraph = graph;
    }


    public void setDataPos(int dataPos){
        fenshiPage.setDataPos(dataPos);
    }

    /**
     * Returns 0 when the page view was not found.
     */
    public int getDataPos(){
        if(fenshiPage == null){
            return 0;
        }
        return fenshiPage.getDataPos();
    }

    /**
     * 最后一天
     */
    public void setAfterLast(boolean flag) {
        if (flag) {
            afterText.setTextColor(ThemeManager.getColor(getContext(),
                    R.color.theme_text_bbbbbb_666666));
            afterImage.setImageResource(ThemeManager
                    .getDrawableRes(R.drawable.theme_history_fenshi_no_after));
        } else {
            afterImage.setImageResource(ThemeManager
                    .getDrawableRes(R.drawable.theme_history_fenshi_after));
            afterText.setTextColor(ThemeManager.getColor(getContext(),
                    R.color.theme_4765c4_ffffff));
        }
    }


    /**
     * 第一天
     */
    public void setBeforeLast(boolean flag) {
        if (flag) {
            beforeText.setTextColor(ThemeManager.getColor(getContext(),
                    R.color.theme_text_bbbbbb_666666));
            beforeImage.setImageResource(ThemeManager
                    .getDrawableRes(R.drawable.theme_history_fenshi_no_before));
        } else {
            beforeImage.setImageResource(ThemeManager
                    .getDrawableRes(R.drawable.theme_history_fenshi_before));
            beforeText.setTextColor(ThemeManager.getColor(getContext(),
                    R.color.theme_4765c4_ffffff));
        }
    }

    @Override
    public void onBackground() {
        closeIfNeeded(false);
    }

    /**根据条件进行关闭操作
     */
    private void closeIfNeeded(boolean force) {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null && runtimeDataManager.isAlert() || force) {
            closeHistory();
        }
    }

    @Override
    public void onForeground() {
        // Uses the 500 ms debounced reload rather than loading at once.
        requestDedaly() ;
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onRemove() {
        closeIfNeeded(true);
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs params) {

    }

    @Override
    public void onActivity() {
        closeIfNeeded(true);
    }

    @Override
    public void cursorChange(CurveColorTextModel model, String formattedDate, int dataPos, CurveData data) {
        handleBottomTextColor();
        titleBar.cursorChange(model, formattedDate, dataPos, data);
    }

}
