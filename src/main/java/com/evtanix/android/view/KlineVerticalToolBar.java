/*
 * A vertical K-line toolbar: day, week and month tabs, a minute entry that opens a scrollable list
 * of sub-periods, an indicator entry that opens a list of indicator names, and a settings icon
 * that fires a stock action. Taps and popup picks reach the chart through the registered
 * OnPeroidTechChangeListener, with type 1 for a period id and type 2 for an indicator id, and are
 * also logged through BehaviorTracker. setValue supplies the indicator ids and the current period
 * and indicator from outside, and updatePeriodView keeps the tab selection and the minute label in
 * step. The minuteTextSet latch decides when that label may be rewritten. Lifecycle callbacks
 * track the attached and background state that gate the one-off guide popup, close popups, and
 * remove the layout listener that initViews adds.
 */
package com.evtanix.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;
import java.util.List;

import unnamed.CbasJumpPageModel;
import unnamed.ComponentItem;
import unnamed.CurveHelper;
import unnamed.ComponentLifecycle;
import unnamed.ObserverRegistry;
import unnamed.SharedPrefs;
import unnamed.ActionArgs;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.RuntimeDataManager;
import unnamed.BehaviorTracker;

/**
 * Every view field is looked up in onFinishInflate, so the click, layout and popup callbacks
 * assume inflation has finished before they run.
 */
public class KlineVerticalToolBar extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, ComponentLifecycle,
        ObserverRegistry.Event, KlineToolBarPopView.OnSelectedIndexChangeListener {
    /**
     * PEROID and TECHLIST are the type codes passed to showDetailPopup and handed back by
     * KlineToolBarPopView through onSelectedIndexChange; FEEDBACK_TIMES caps the counter in
     * incrementDkGuideCount.
     */
    public static final int PEROID = 1;
    public static final int TECHLIST = 2;
    public static final int FEEDBACK_TIMES = 3;
    /**
     * Each id here pairs by index with defaultPeriodNames, so id 11 at index 0 goes with the first
     * name. Tapping the minute entry selects index 0. Ids 5, 6 and 7 are not in the list because
     * the day, week and month tabs use them.
     */
    public static final int[] PERIOD_NAME_EXPAND_DATAID = {
            11,
            10,
            4,
            3,
            2,
            1,
            0,
            9,
            8
    };
    /*
     * 周期名
     */
    protected static final String[] defaultPeriodNames = {
            "4小时", "2小时", "60分", "30分", "15分", "5分", "1分", "年", "季"
    };
    /**
     * This flag is static, so it is shared by every instance. Once any toolbar gets past the guide
     * checks, later calls to initAndShowGuidePopWindow return early in the whole process.
     */
    private static boolean guideShown = false;
    private static boolean popupFlag = false;
    /**
     * These two arrays must stay the same length and aligned by index, because findPeriodIndex and
     * onSelectedIndexChange read both at the same position; initPeriod resets them to the
     * defaults.
     */
    protected int[] periodDataIds = PERIOD_NAME_EXPAND_DATAID;
    protected String[] periodNames = defaultPeriodNames;
    /*
     * 技术名
     */
    protected String[] techNames = null;
    /*
     * 技术指标的缩写
     */
    protected String[] techAbbrs = null;
    /**
     * Parallel by index to techNames and techAbbrs. It is filled only by setValue when it gets a
     * non-empty list, and stays null until then.
     */
    protected int[] techIds = null;
    /*
     * 主图指标id和主图指标textview对应值存储map
     */
    private HashMap<Integer, String> techTextMap = null;
    private EQBasicStockInfo stockInfo = null;
    private PopupWindow detailPopWindow;//周期/指标详情弹窗
    private LinearLayout periodLayout;//周期根布局
    private TextView dayPeriodTv;//日周期
    private TextView weekPeriodTv;//周周期
    private TextView monthPeriodTv;//月周期
    private TextView minutePeriodTv;//分钟周期
    private LinearLayout minutePeriodLayout;//分钟周期点击包围视图
    private RelativeLayout techLayout;//技术指标包围视图
    private ImageView periodImg;//分钟周期右面的箭头
    private ImageView techImg;//技术指标右面的箭头
    private TextView techTv;//技术指标
    private ObserverRegistry.Listener guideHandler;
    private Dialog dialog;
    private PopupWindow settingPopWindow; // setting按钮popwindow
    /**
     * attached follows window attach and detach. inBackground starts true, so the guide cannot
     * show until onForeground has run.
     */
    private boolean attached = false;
    private boolean inBackground = true;
    private ImageView settingImg;
    private LinearLayout bottomLayout;
    private PeroidTechL2ButtonList.OnPeroidTechChangeListener peroidTechListener;
    /**
     * Becomes true once the minute label shows a sub-period name. While it is true,
     * updatePeriodView leaves the label alone and notifyPeriodChanged sends nothing. Day, week and
     * month taps clear it, as do setValue with ids 5 to 9 and onBackground.
     */
    private boolean minuteTextSet = false;
    private PopupWindow guidePopWindow;
    private boolean pendingFlag = false;
    /**
     * 记录上次的窗口高度，用来判断是否改变
     */
    private int lastWindowHeight;
    /**
     * The activity content view that initViews watches for layout changes; it is kept so onRemove
     * can unregister the same listener.
     */
    private View contentView;
    /**
     * Makes sure the follow-up guide runs at most once per instance, whether the guide closes by
     * tap or by timeout.
     */
    private boolean guideEnabled = true;
    private GuideTimeoutTask guideTask;

    public KlineVerticalToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public KlineVerticalToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KlineVerticalToolBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        initExtras();
    }

    /**
     * The layout listener goes on the activity content view rather than on this view, so a window
     * resize anywhere triggers onGlobalLayout. If there is no current activity, no listener is
     * added and open popups are not closed on resize.
     */
    private void initViews() {
        periodLayout = (LinearLayout) findViewById(R.id.periodlayout);
        dayPeriodTv = (TextView) findViewById(R.id.dayperiodtv);
        dayPeriodTv.setOnClickListener(this);
        weekPeriodTv = (TextView) findViewById(R.id.weekperiodtv);
        weekPeriodTv.setOnClickListener(this);
        monthPeriodTv = (TextView) findViewById(R.id.monthperiodtv);
        monthPeriodTv.setOnClickListener(this);
        minutePeriodTv = (TextView) findViewById(R.id.minuteperiodtv);
        techTv = (TextView) findViewById(R.id.techtv);
        minutePeriodLayout = (LinearLayout) findViewById(R.id.minuteperiodlayout);
        minutePeriodLayout.setOnClickListener(this);
        minutePeriodLayout.setContentDescription(getContext().getString(R.string.minute_list));
        techLayout = (RelativeLayout) findViewById(R.id.techlayout);
        techLayout.setOnClickListener(this);
        techLayout.setContentDescription(getContext().getString(R.string.tech_list));
        settingImg = (ImageView) findViewById(R.id.setlayout_img);
        settingImg.setOnClickListener(this);
        techTextMap = new HashMap<Integer, String>();
        periodImg = (ImageView) findViewById(R.id.periodimg);
        techImg = (ImageView) findViewById(R.id.techimg);
        // The indicator arrow starts in the up state; showDetailPopup flips it down and the
        // popup's dismiss listener puts it back.
        techImg.setBackgroundResource(R.drawable.kline_toolbar_up);
        if (MiddlewareProxy.getCurrentActivity() != null) {
            contentView = MiddlewareProxy.getCurrentDecorView(MiddlewareProxy.getCurrentActivity()).findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * 清除所有周期的选中状态
     */
    private void clearPeriodSelection() {
        dayPeriodTv.setSelected(false);
        weekPeriodTv.setSelected(false);
        monthPeriodTv.setSelected(false);
        minutePeriodTv.setSelected(false);
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onClick(View v) {
        // Each tab passes its fixed id (day 5, week 6, month 7) to both the listener and
        // updatePeriodView. minuteTextSet is cleared first because notifyPeriodChanged sends
        // nothing while it is set.
        if (v == dayPeriodTv) {
            clearPeriodSelection();
            dayPeriodTv.setSelected(true);
            minuteTextSet = false;
            notifyPeriodChanged(5);
            updatePeriodView(5);
        } else if (v == weekPeriodTv) {
            clearPeriodSelection();
            weekPeriodTv.setSelected(true);
            minuteTextSet = false;
            notifyPeriodChanged(6);
            updatePeriodView(6);
        } else if (v == monthPeriodTv) {
            clearPeriodSelection();
            monthPeriodTv.setSelected(true);
            minuteTextSet = false;
            notifyPeriodChanged(7);
            updatePeriodView(7);
        } else if (v == minutePeriodLayout) {
            clearPeriodSelection();
            minutePeriodTv.setSelected(true);
            notifyPeriodChanged(periodDataIds[0]);
            updatePeriodView(periodDataIds[0]);
            dismissPopUpWindow(detailPopWindow);
            showDetailPopup(PEROID, periodNames);
        } else if (v == techLayout) {
            dismissPopUpWindow(detailPopWindow);
            showDetailPopup(TECHLIST, techNames);
        } else if (v == settingImg) {
            if (settingPopWindow != null && settingPopWindow.isShowing()) {
                dismissPopUpWindow(settingPopWindow);
            }
            incrementDkGuideCount();
            sendKlineCommand();
        } else if (v == bottomLayout) {
            dismissPopUpWindow(settingPopWindow);
        }
    }

    /**
     * The listener hears about a period change only when it is set and the minute latch is clear.
     * The tracking event is sent only in that same case, under the period's name.
     */
    private void notifyPeriodChanged(int kxianid) {
        if (peroidTechListener != null) {
            if (!minuteTextSet) {
                peroidTechListener.onPeroidOrTechChanage(1, kxianid);
                BehaviorTracker.logStockClick(1, BehaviorTracker.getKlinePeriodName(kxianid),getStockInfo());
            }
        }
    }

    /**
     * The same page id goes into both the tracking model and the StockAction, so the logged jump
     * matches the page that is opened.
     */
    private void sendKlineCommand() {
        BehaviorTracker.sendEvent(1, "setkxian", true, null,getStockInfo(), new CbasJumpPageModel(String.valueOf(1724)));
        MiddlewareProxy.executorAction(new StockAction(1, 1724, false));
    }

    private void onForegroundExtras() {

    }

    private void initExtras() {

    }

    /**
     * The indicator arrays are rebuilt only for a non-empty list; a null or empty list keeps the
     * earlier arrays. techTextMap is never cleared, so ids from earlier calls stay mapped to their
     * abbreviations.
     */
    public void setValue(int currentVersion, int currentKXianNum, List<Integer> techIdList, List<ComponentItem> industryList) {
        if (techIdList != null && !techIdList.isEmpty()) {
            int size = techIdList.size();
            techNames = new String[size];
            techIds = new int[size];
            techNames = CurveHelper.getIndexNames(techIdList, false);
            techAbbrs = CurveHelper.getIndexNames(techIdList, true);
            for (int i = 0; i < size; i++) {
                techIds[i] = techIdList.get(i);
                techTextMap.put(techIds[i], techAbbrs[i]);
            }
        }
        // This clears the latch for ids 5 to 9. Ids 5 to 7 ignore the latch, so the practical
        // effect is that ids 8 and 9 may rewrite the minute label; other minute ids keep a label
        // that is already latched.
        if(currentKXianNum>4&&currentKXianNum<10){
            minuteTextSet = false;
        }
        updatePeriodView(currentKXianNum);
        // If currentVersion has no abbreviation (missing or empty), the first indicator is picked
        // through onSelectedIndexChange(2, 0, -1). The -1 never equals 0, so techIds[0] is sent as
        // type 2 and its abbreviation is shown. This only happens when a listener is set.
        String showText = techTextMap.get(currentVersion);//更新主图指标文字
        if ("".equals(showText) || showText == null) {
            onSelectedIndexChange(2, 0, -1);
        } else {
            techTv.setText(showText);
        }
    }

    /**
     * Ids 5, 6 and 7 reset the minute label to the generic text, restore the up arrow and select
     * one tab. Minute ids select the minute entry. Any other id selects the minute entry without
     * touching the label.
     */
    private void updatePeriodView(int kxianid) {
        switch (kxianid) {
            case 5:
                minutePeriodTv.setText("分钟");
                periodImg.setBackgroundResource(R.drawable.kline_toolbar_up);
                dayPeriodTv.setSelected(true);
                weekPeriodTv.setSelected(false);
                monthPeriodTv.setSelected(false);
                minutePeriodLayout.setSelected(false);
                break;
            case 6:
                minutePeriodTv.setText("分钟");
                periodImg.setBackgroundResource(R.drawable.kline_toolbar_up);
                dayPeriodTv.setSelected(false);
                weekPeriodTv.setSelected(true);
                monthPeriodTv.setSelected(false);
                minutePeriodLayout.setSelected(false);
                break;
            case 7:
                minutePeriodTv.setText("分钟");
                periodImg.setBackgroundResource(R.drawable.kline_toolbar_up);
                dayPeriodTv.setSelected(false);
                weekPeriodTv.setSelected(false);
                monthPeriodTv.setSelected(true);
                minutePeriodLayout.setSelected(false);
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
                // The label and arrow are written only for the first minute id after the latch was
                // cleared. After that, onSelectedIndexChange updates the label directly.
                if (!minuteTextSet) {
                    minutePeriodTv.setText(periodNames[findPeriodIndex(kxianid)]);
                    periodImg.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.kline_toolbar_black_up));
                    minuteTextSet = true;
                }
                dayPeriodTv.setSelected(false);
                weekPeriodTv.setSelected(false);
                monthPeriodTv.setSelected(false);
                minutePeriodLayout.setSelected(true);
                break;
            default:
                dayPeriodTv.setSelected(false);
                weekPeriodTv.setSelected(false);
                monthPeriodTv.setSelected(false);
                minutePeriodLayout.setSelected(true);
                break;
        }
    }

    /**
     * This is a linear search. It returns 0 for a negative id or an id that is not in the list, so
     * an unknown id is labelled with the first period name.
     */
    private int findPeriodIndex(int kxianid) {
        if (kxianid < 0) {
            return 0;
        }
        for (int i = 0; i < periodDataIds.length; i++) {
            if (periodDataIds[i] == kxianid) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Only resets the period arrays to the defaults; the stock argument is not read.
     */
    public void initPeriod(EQBasicStockInfo stockInfo) {
        periodDataIds = PERIOD_NAME_EXPAND_DATAID;
        periodNames = defaultPeriodNames;
    }

    @SuppressLint("NewApi")
    public void initAndShowGuidePopWindow() {
        if (peroidTechListener != null && peroidTechListener instanceof CurveSurfaceView) {
            CurveSurfaceView curveSurfaceView = (CurveSurfaceView) peroidTechListener;
            EQBasicStockInfo stockInfo = curveSurfaceView.getStockInfo();
            if (stockInfo == null || !isStockInfoValid(stockInfo)) {
                //判断如果stockinfo为空或者不合法
                showGuideIfBigScreen();
                return;
            }
        }

        if (guideShown || !attached || inBackground) {
            return;
        }
        guideShown = true;
        // The count read here is raised by one and written back only after the popup is shown, so
        // a call that returns before showing does not use up a showing.
        int showCount = SharedPrefs.getInt("_sp_addtechguid_tip", "kline_cje_setting_yindao_tip", 0);
        if (showCount < 2 && HexinUtils.isBigScreen()) { // 只在大屏的板式上显示
            if (guidePopWindow != null && guidePopWindow.isShowing()) {
                return;
            }
            showCount++;
            final int tmpShowCount = showCount;
            guidePopWindow = new PopupWindow(getContext());
            guidePopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            guidePopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            guidePopWindow.setFocusable(true);
            guidePopWindow.setOutsideTouchable(true);
            guidePopWindow.setBackgroundDrawable(new BitmapDrawable());
            RelativeLayout container = new RelativeLayout(getContext());
            container.setBackgroundResource(R.drawable.ggqq_yindao_bg);
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final ImageView guideView = new ImageView(getContext());
            // Element 0 is the guide image height and element 1 its vertical offset. Below API 14
            // the offset goes into the top margin; otherwise it is applied with setY.
            int[] imageOffset = getGuidePopWindowStartOffsetY();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageOffset[0]);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                layoutParams.topMargin = imageOffset[1];
            } else {
                guideView.setY(imageOffset[1]);
            }
            guideView.setBackgroundResource(R.drawable.kline_cje_guide_double);
            container.addView(guideView, layoutParams);
            // A tap anywhere on the overlay closes the guide. guideEnabled then ensures the
            // follow-up step runs only once, even if the timeout task also fires.
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopUpWindow(guidePopWindow);
                    if (guideEnabled && HexinUtils.isBigScreen()) {
                        handleEneGuidePopupwindow();
                        guideEnabled = false;
                    }
                }
            });
            // Removing guideTask on dismiss stops the 4000 ms timeout from firing after a tap has
            // already closed the guide. guideHandler, set by showGuide, is then told the guide has
            // finished.
            guidePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    removeCallbacks(guideTask);
                    if (guideHandler != null) {
                        guideHandler.onEvent(KlineVerticalToolBar.this);
                    }
                }
            });
            guidePopWindow.setContentView(container);
            // Anchored at bottom centre and lifted by the stock bottom bar height.
            guidePopWindow.showAtLocation(KlineVerticalToolBar.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    getResources().getDimensionPixelSize(R.dimen.stock_bottom_height));
            SharedPrefs.putInt("_sp_addtechguid_tip", "kline_cje_setting_yindao_tip", tmpShowCount);

            guideTask = new GuideTimeoutTask();
            postDelayed(guideTask, 4000);
        } else {
            showGuideIfBigScreen();
        }
    }

    /**
     * Posted with a 4000 ms delay. It does the same as a tap on the overlay: it closes the guide
     * and runs the follow-up once.
     */
    class GuideTimeoutTask implements Runnable {

        private GuideTimeoutTask() {
        }

        @Override
        public void run() {
            dismissPopUpWindow(guidePopWindow);
            if (guideEnabled && HexinUtils.isBigScreen()) {
                handleEneGuidePopupwindow();
                guideEnabled = false;
            }
        }
    }

    /**
     * 计算引导图片的高度和纵向偏移，需要去掉布局距离底部的高度（如导航栏）
     */
    private int[] getGuidePopWindowStartOffsetY() {
        int[] result = {0, 0};
        // 首先确定开始截取的图片的区域
        int statusBarHeight = HexinUtils.getStatusBarHeight();
        int titlePartHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        // The product is cast to int after multiplying, so a density of 2.75 gives 151.
        int bottomSpace = (int) (HexinUtils.getDensity() * 55);
        int useHeight = statusBarHeight + titlePartHeight + bottomSpace;
        // The longer window side is used, so the height is the same in either orientation.
        int advHeight = HexinUtils.getWindowHeight() > HexinUtils.getWindowWidth() ? HexinUtils.getWindowHeight() : HexinUtils.getWindowWidth();
        advHeight = advHeight - useHeight;

        // 去掉根布局之外的底部高度
        View rootView = getRootView();
        if (rootView != null) {
            int allSpace = getBottomSpace(rootView);
            advHeight = advHeight - allSpace;
        }

        // 确定截取的高度
        String wHeight = getContext().getResources().getString(R.dimen.cje_guide_popwin_imgheight_weight);
        // Both weights are resource strings parsed as floats; a value that is not numeric makes
        // Float.parseFloat throw NumberFormatException.
        float weightForHeight = Float.parseFloat(wHeight);

        String wMargin = getContext().getResources().getString(R.dimen.cje_guide_popwin_margintop_weight);
        float weightForMargin = Float.parseFloat(wMargin);

        // 计算出截取区域的高度,并计算出偏移
        int offset = (int) (advHeight * 0.64);
        float clipHeight = (int) (advHeight * 0.18);
        advHeight = (int) (weightForHeight * clipHeight);

        // 计算出偏移所在的距离
        useHeight = statusBarHeight + titlePartHeight;
        offset = useHeight + offset;

        // 减去margin的高度
        offset = offset - (int) (clipHeight * weightForMargin);

        result[0] = advHeight;
        result[1] = offset;

        return result;
    }

    /**
     * Window height minus the root view's longer side. For example, 1920 - 1794 gives 126 px of
     * space below the root, such as a navigation bar.
     */
    private int getBottomSpace(View view) {
        return HexinUtils.getWindowHeight() - (view.getHeight() > view.getWidth() ? view.getHeight() : view.getWidth());
    }

    /**
     * The handler is called when the guide popup is dismissed. onBackground clears it.
     */
    public void showGuide(ObserverRegistry.Listener handler) {
        guideHandler = handler;
        showGuideIfBigScreen();
    }

    public int OnNotifyProcess(String data) {
        return 0;
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg0) {

    }

    /**
     * Only the detail popup closes on a height change; the setting and guide popups stay open.
     */
    @Override
    public void onGlobalLayout() {
        if(isWindowHeightChanged()) {//窗口高度变化时，关闭弹窗
            if (detailPopWindow != null && detailPopWindow.isShowing()) {
                detailPopWindow.dismiss();
            }
        }
    }

    /**
     * 只要任意两次之间有高度变化就为true
     */
    private boolean isWindowHeightChanged(){
        int thisHeight = HexinUtils.getWindowHeight();
        if(lastWindowHeight != thisHeight){
            lastWindowHeight = thisHeight;
            return true;
        }else{
            return false;
        }
    }

    /**
     * lastWindowHeight is seeded before opening, so the next layout pass does not see a change
     * from 0 and close the popup that was just opened.
     */
    private void showDetailPopup(final int type, String[] dataArray) {
        if (lastWindowHeight == 0) {
            lastWindowHeight = HexinUtils.getWindowHeight();
        }
        if (type == PEROID) {
            periodImg.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.kline_toolbar_black_down));
        } else if (type == TECHLIST) {
            techImg.setBackgroundResource(R.drawable.kline_toolbar_down);
        }
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_kline_v_toolbar_detail, null);
        final View dividerView = contentView.findViewById(R.id.bottom_divider);
        final KlineToolBarPopView popView = (KlineToolBarPopView) contentView.findViewById(R.id.toolbar_index);
        final HorizontalScrollView scrollView = (HorizontalScrollView) contentView.findViewById(R.id.hscroll_period);
        popView.initToolBarModel(type, dataArray);
        popView.addStateChangeListener(KlineVerticalToolBar.this);
        int bottomHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_36dp);

        // A new popup is built on every call, and the caller closes the previous one first. The
        // local contentView shadows the field that holds the activity content view.
        detailPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        detailPopWindow.setFocusable(true);
        initItemStartPosition(type, popView, scrollView, dataArray);
        detailPopWindow.setOutsideTouchable(true);
        detailPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
        // The negative y offset moves the popup up from the toolbar's bottom edge by the toolbar
        // height plus 36dp, so its top sits 36dp above the toolbar.
        detailPopWindow.showAsDropDown(this, 0, -(bottomHeight + getHeight()));
        detailPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (type == PEROID) {
                    periodImg.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.kline_toolbar_black_up));
                } else if (type == TECHLIST) {
                    techImg.setBackgroundResource(R.drawable.kline_toolbar_up);
                }
            }
        });
    }

    private void incrementDkGuideCount() {
        // The counter stops rising at FEEDBACK_TIMES (3); further taps leave the stored value at
        // 3.
        int haveShownCount = SharedPrefs.getInt(getContext(), "_sp_addtechguid_tip", "kline_dk_setting_yindao_tip", 0);
        if (haveShownCount < FEEDBACK_TIMES) {
            haveShownCount++;
            SharedPrefs.putInt(getContext(), "_sp_addtechguid_tip", "kline_dk_setting_yindao_tip", haveShownCount);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setStockInfo(EQBasicStockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    /**
     * 设置主图指标显示值
     */
    public void setShowText(int currentVersion) {
        // An id missing from the map sets null, so the indicator text shows empty.
        if (techTv != null && techTextMap != null) {
            techTv.setText(techTextMap.get(currentVersion));
        }
    }

    @Override
    public void onSelectedIndexChange(int type, int newSelected, int currentSelected) {

        if (peroidTechListener != null) {
            switch (type) {
                case PEROID:
                    if (currentSelected != newSelected) {
                        peroidTechListener.onPeroidOrTechChanage(1, periodDataIds[newSelected]);
                        minutePeriodTv.setText(periodNames[newSelected]);
                        BehaviorTracker.logStockClick(1, BehaviorTracker.getKlinePeriodName(periodDataIds[newSelected]),getStockInfo());
                        // The new period id is also passed on for the extra indicator log below.
                        sendBy15Cbas(periodDataIds[newSelected]);
                    }
                    break;
                case TECHLIST:
                    dismissPopUpWindow(detailPopWindow);
                    if(currentSelected == newSelected){
                    	return;
                    }
                    int key = techIds[newSelected];
                    peroidTechListener.onPeroidOrTechChanage(2, key);
                    if (techTextMap != null) {
                        techTv.setText(techTextMap.get(key));
                        BehaviorTracker.logStockClick(1, BehaviorTracker.getIndicatorName(key),getStockInfo());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换到该周期时，满足条件则发送当前指标的统计
     */
    public void sendBy15Cbas(int type) {
        if (2 == type) {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            int currentVersion = -1;
            if (runtimeDataManager != null) {
                currentVersion = runtimeDataManager.getSettings().getStepCount();
            }
            if (7170 == currentVersion
                    && HexinUtils.isLevel3Vip()
                    && SharedPrefs.getBoolean("sp_name_jiaoyi_xihao_push_status",
                    MiddlewareProxy.getUserId(), true)) {
                BehaviorTracker.logStockAction(0, "kxian_"
                        + BehaviorTracker.getIndicatorName(currentVersion), null, false);
            }
        }
    }

    /**
     * 如果是大屏的板式，就引导
     */
    private void showGuideIfBigScreen() {
        if (HexinUtils.isBigScreen()) {
            handleEneGuidePopupwindow();
        }
    }

    public void handleEneGuidePopupwindow() {
    }

    /**
     * The popup's children are assumed to alternate between an item and a divider, so item i is
     * child 2i. The scroll is posted so it runs after layout, and it is skipped for index 0.
     */
    public void initItemStartPosition(int type, KlineToolBarPopView popView, final HorizontalScrollView scrollView, String[] dataArray) {
        int selectedIndex = findSelectedIndex(type, dataArray);
        final int offset = measureItemsOffset(popView, popView.getChildCount(), selectedIndex);
        if (selectedIndex != 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollView.getScrollX() + offset, scrollView.getScrollY());
                }
            });
        }
        View showView = popView.getChildAt(selectedIndex * 2);
        if (showView instanceof TextView) {
            popView.setShowClick(showView);
        }
    }

    /**
     * @param length        复杂布局需要循环的次数
     * @param selectedIndex 当前应该选中的值
     */
    private int measureItemsOffset(KlineToolBarPopView popView, int length, int selectedIndex) {
        int result = 0;
        int index = 0;
        for (int i = 0; i < length; i++) {
            View v = popView.getChildAt(i);
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                if (index == selectedIndex) {
                    return result;
                }
                Paint paint = new Paint();
                paint.setTextSize(textView.getTextSize());
                int tmpWidth = (int) (paint.measureText((String) textView.getText()) + getResources().getDimension(R.dimen.kline_toolbar_detail_item_left) * 2 + 1);
                result += tmpWidth;
                index++;
            }
        }
        return result;
    }

    /**
     * For periods, returns the index whose name equals the minute label, or -1 when none matches.
     * For indicators, matches the label against the abbreviations and falls back to 0.
     */
    private int findSelectedIndex(int type, String[] dataArray) {
        int result = -1;
        if (type == PEROID) {
            String string = minutePeriodTv.getText().toString();
            for (int i = 0; i < periodNames.length; i++) {
                if (periodNames[i].equals(string)) {
                    result = i;
                    break;
                }
            }

        } else if (type == TECHLIST) {
            int t = -1;
            String techString = techTv.getText().toString();
            if (techNames != null) {
                for (int i = 0; i < techAbbrs.length; i++) {
                    if (techAbbrs[i].equals(techString)) {
                        t = i;
                        break;
                    }
                }
            }
            if (t == -1) {
                t = 0;
            }
            result = t;
        }
        return result;
    }

    /**
     * Safe to call with null or an already-closed popup.
     */
    public void dismissPopUpWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnPeroidTechL2ButtonListListener(PeroidTechL2ButtonList.OnPeroidTechChangeListener listener) {
        peroidTechListener = listener;
    }

    @Override
    public void onBackground() {
        inBackground = true;
        dismissPopUpWindow(detailPopWindow);
        dismissPopUpWindow(settingPopWindow);
        dismissDialog();
        minuteTextSet = false;
        if (guideHandler != null) {
            guideHandler = null;
        }
    }

    @Override
    public void onForeground() {
        onForegroundExtras();
        inBackground = false;

    }

    @Override
    public void onRemove() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (contentView != null) {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }else{
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * Only a null stock and a missing market count as invalid; no other field is checked.
     */
    private boolean isStockInfoValid(EQBasicStockInfo mStockInfo) {
        if (mStockInfo == null) {
            return false;
        }
        if (mStockInfo.getMarket() == null) {
            return false;
        }
        return true;
    }
}
