/*
 * Runs the bottom tab bar of the landscape chart page, where the user picks a chart period and
 * opens the technical-indicator list. Built-in tabs sit at list positions 0 to 8, and the longer
 * periods 9 to 15 are picked from a popup opened by the "more" tab at position 8. Tab clicks and
 * popup picks both go through doTabClicked or doChangeMinutePeriod, which tell the
 * ItemChangedListener and then update the selection fields and highlights. In draw-line mode, a
 * period change first cancels line creation and, if lines were edited, waits for a save-or-discard
 * dialog before switching. The shared fields selectedTabIndex, selectedMinuteIndex, periodType and
 * jetonTechHideReason decide which tab is lit, how the "more" tab is labelled and whether the
 * indicator button is shown.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.HuaxianMenuView;
import com.evtanix.android.component.HuaxianSingleOperateMenuView;
import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.ArrayList;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.ComponentLifecycle;
import unnamed.DialogFactory;

public class LandCurvePageBottomBar extends RelativeLayout implements View.OnClickListener,
        PopupWindow.OnDismissListener, ComponentLifecycle {

    /**
     * K线周期与tabIndex的对应
     */
    public static SparseIntArray KLINE_PERIOD_TABINDEX_2_VALUE = new SparseIntArray();

    public static final int LAND_INVALID_ID           = -1;
    public static final int TAB_ITEM_COUNT            = 7;
    public static final int ITEM_INDEX_INVALID        = -1;
    /**
     * Values 0 to 8 also serve as positions in tabItemViews, because inits adds the views in that
     * order; values 9 to 15 have no view of their own and are reached only through the popup
     * opened from position 8.
     */
    public static final int ITEM_INDEX_FENSHI         = 0;
    public static final int ITEM_INDEX_2FENSHI        = 1;
    public static final int ITEM_INDEX_5FENSHI        = 2;
    public static final int ITEM_INDEX_RIK            = 3;
    public static final int ITEM_INDEX_ZHOUK          = 4;
    public static final int ITEM_INDEX_YUEK           = 5;
    public static final int ITEM_INDEX_4HOURS         = 6;//4小时
    public static final int ITEM_INDEX_60MK           = 7;
    public static final int ITEM_INDEX_MINUTEK        = 8;
    public static final int ITEM_INDEX_MINUTEK_1      = 9;
    public static final int ITEM_INDEX_MINUTEK_5      = 10;
    public static final int ITEM_INDEX_MINUTEK_15     = 11;
    public static final int ITEM_INDEX_MINUTEK_30     = 12;
    public static final int ITEM_INDEX_2HOURS         = 13;
    public static final int ITEM_INDEX_YEAR           = 14;
    public static final int ITEM_INDEX_SEASION        = 15;

    public static final int LAND_JETON_ID = 1;

    public static final int ACCESS_BTN_ANIMATOR_NOT_START = 0;
    public static final int ACCESS_BTN_NOT_CLICKED        = 1;
    public static final int ACCESS_BTN_CLICKED            = 2;

    private LandScapeCurvePageContainer  pageContainer;
    private TextView techTextView;
    private AnimatorSet animatorSet;

    private ImageView jetonAccessView;

    /**
     * Holds a tabItemViews position, not a period: while a popup period is active it is
     * ITEM_INDEX_MINUTEK (8) and the actual period sits in selectedMinuteIndex.
     */
    private int selectedTabIndex = ITEM_INDEX_INVALID; // 当前选中项
    private int previousTabIndex = ITEM_INDEX_INVALID;
    /**
     * Keeps the last popup pick (7 or 9 to 15); selecting an ordinary tab leaves it unchanged, so
     * readers must check selectedTabIndex first, as getCurSelectTabIndexWithSub does.
     */
    private int selectedMinuteIndex = ITEM_INDEX_INVALID;
    private ArrayList<LandCurveBottomBarItemView> tabItemViews = new ArrayList<LandCurveBottomBarItemView>();

    /**********各tab按钮的AJ点击事件添加请实现该接口的onItemChanged方法**********/
    ItemChangedListener itemChangedListener = null;
    TechButtonClickListener techButtonListener = null;
    ChipButtonClickListener chipButtonListener = null;

    private boolean techListVisible = false; //技术指标条目是否显示
    /**
     * A value other than -1 stops updateTechContainerVisibility and doChangeMinutePeriod from
     * showing the indicator button again until showJetonAndTechButton clears it.
     */
    private int jetonTechHideReason = ITEM_INDEX_INVALID;

    private RelativeLayout  techContainer;
    private HuaxianSingleOperateMenuView singleOperateMenuView;
    /**
     * 0 shows the 60-minute tab and hides the 4-hour tab; 1 does the reverse and moves 60 minutes
     * into the "more" popup (see isTabIndexInMoreMenu).
     */
    private int periodType = 0;
    /**
     * These two tags are only compared inside the dialog callbacks, to choose between
     * doChangeMinutePeriod and doTabClicked once the user has answered.
     */
    private final String minutePeriodTag = "period_is_minute";
    private final String nonMinutePeriodTag = "period_is_not_minute";


    static {
        // Maps tab indexes to integer period values; the intraday tabs 0 to 2 and the "more" tab 8
        // get no entry, so SparseIntArray.get returns its default for them.
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_MINUTEK_1, 0);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_MINUTEK_5, 1);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_MINUTEK_15, 2);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_MINUTEK_30, 3);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_60MK, 4);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_2HOURS, 10);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_4HOURS, 11);

        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_RIK, 5);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_ZHOUK, 6);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_YUEK, 7);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_YEAR, 9);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_SEASION, 8);

    }


    public LandCurvePageBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inits();
    }


    public LandCurvePageBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inits();
    }

    public LandCurvePageBottomBar(Context context) {
        super(context);
        inits();
    }

    /**
     * Every constructor calls this, so the child views, click listeners and theme are in place
     * before any setter can run.
     */
    public void inits() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_land_curve_tab_bar, this);

        // ArrayList.add(index, e) needs index <= size; adding in ascending order 0..8 keeps each
        // index equal to the current size, so list position always equals the ITEM_INDEX constant.
        tabItemViews.add(ITEM_INDEX_FENSHI, (LandCurveBottomBarItemView) findViewById(R.id.item_fenshi));
        tabItemViews.add(ITEM_INDEX_2FENSHI, (LandCurveBottomBarItemView) findViewById(R.id.item_2fenshi));
        tabItemViews.add(ITEM_INDEX_5FENSHI, (LandCurveBottomBarItemView) findViewById(R.id.item_5fenshi));
        tabItemViews.add(ITEM_INDEX_RIK, (LandCurveBottomBarItemView) findViewById(R.id.item_rik));
        tabItemViews.add(ITEM_INDEX_ZHOUK, (LandCurveBottomBarItemView) findViewById(R.id.item_zhouk));
        tabItemViews.add(ITEM_INDEX_YUEK, (LandCurveBottomBarItemView) findViewById(R.id.item_yuek));
        tabItemViews.add(ITEM_INDEX_4HOURS, (LandCurveBottomBarItemView) findViewById(R.id.item_4hk));
        tabItemViews.add(ITEM_INDEX_60MK, (LandCurveBottomBarItemView) findViewById(R.id.item_60mk));
        tabItemViews.add(ITEM_INDEX_MINUTEK, (LandCurveBottomBarItemView) findViewById(R.id.item_minutes));

        tabItemViews.get(ITEM_INDEX_FENSHI).setItemName("分时");
        tabItemViews.get(ITEM_INDEX_2FENSHI).setItemName("2日");
        tabItemViews.get(ITEM_INDEX_5FENSHI).setItemName("5日");
        tabItemViews.get(ITEM_INDEX_RIK).setItemName("日K");
        tabItemViews.get(ITEM_INDEX_ZHOUK).setItemName("周K");
        tabItemViews.get(ITEM_INDEX_YUEK).setItemName("月K");
        tabItemViews.get(ITEM_INDEX_60MK).setItemName("60分");
        tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("更多");
        tabItemViews.get(ITEM_INDEX_4HOURS).setItemName("4小时");

        tabItemViews.get(ITEM_INDEX_MINUTEK).setIvLogoVisiable(VISIBLE); //指定更多按钮显示向下的箭头小图标

        tabItemViews.get(ITEM_INDEX_FENSHI).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_5FENSHI).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_2FENSHI).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_RIK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_ZHOUK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_YUEK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_60MK).setOnClickListener(this);

        tabItemViews.get(ITEM_INDEX_MINUTEK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_4HOURS).setOnClickListener(this);

        techTextView = (TextView) findViewById(R.id.item_tech);
        techContainer = (RelativeLayout) findViewById(R.id.item_tech_container);
        techContainer.setOnClickListener(this);
        jetonAccessView = (ImageView) findViewById(R.id.item_jeton_access);
        jetonAccessView.setOnClickListener(this);

        // periodType is still 0 here, so a fresh bar shows the 60-minute tab and hides the 4-hour
        // tab.
        updateSubTabVisibility(periodType);
        applyThemeColors();
    }

    private void updateSubTabVisibility(int periodType) {
        // Guards against a layout that lacks either tab, since findViewById would then have stored
        // null; any periodType other than 0 or 1 leaves visibility as it is.
        if(tabItemViews.get(ITEM_INDEX_4HOURS)==null||tabItemViews.get(ITEM_INDEX_60MK)==null){
            return;
        }
        switch (periodType){
            case 0:
                tabItemViews.get(ITEM_INDEX_4HOURS).setVisibility(GONE);
                 tabItemViews.get(ITEM_INDEX_60MK).setVisibility(VISIBLE);
                break;
            case 1:
                tabItemViews.get(ITEM_INDEX_60MK).setVisibility(GONE);
                tabItemViews.get(ITEM_INDEX_4HOURS).setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private void applyThemeColors() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        Drawable techDrawable = getResources().getDrawable(
                ThemeManager.getDrawableRes(getContext(), R.drawable.land_tech));
        // setCompoundDrawables draws using the drawable's own bounds, so without this line the
        // icon would have zero size and not appear.
        techDrawable.setBounds(0, 0, techDrawable.getMinimumWidth(), techDrawable.getMinimumHeight());
        techTextView.setCompoundDrawables(techDrawable, null, null, null);
        jetonAccessView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.land_kline_access));
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    public void setLandScapeCurvePageContainer(LandScapeCurvePageContainer container) {
        pageContainer = container;
    }

    /**
     * Switches to period type 1 whatever stock is passed, swapping the 60-minute tab for the
     * 4-hour tab.
     */
    public void setPeriodType(EQBasicStockInfo stockInfo){
        periodType = 1;
        updateSubTabVisibility(periodType);
    }

    /**
     * Decides whether an index is shown through the "more" tab. With type 0, 7 (60 min) gives
     * false and 11 (15 min) gives true; with type 1, 7 gives true, 6 (4 hours) and 8 give false;
     * any other type always gives false.
     */
    private boolean isTabIndexInMoreMenu(int tabIndex){
        boolean isInMore = false;
        switch (periodType){
            case 0:
                if(tabIndex>8){
                    isInMore = true;
                }
                break;
            case 1:
                if(tabIndex>6&&tabIndex!=8){
                    isInMore = true;
                }
                break;
            default:
                break;
        }
        return isInMore;
    }

    /**
     * Updates only the display state and fields and tells no listener, so callers such as
     * doTabClicked notify first. A popup period lights the "more" tab and labels it; for example,
     * with type 0, index 11 sets the label "15分", selectedMinuteIndex 11 and selectedTabIndex 8.
     */
    public void setSelectedIndex(int selectedIndex) {
        if(isTabIndexInMoreMenu(selectedIndex)){
            switch (selectedIndex) {
                case ITEM_INDEX_60MK: {
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("60分");

                    break;
                }
                case ITEM_INDEX_2HOURS:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("2小时");
                    break;
                case ITEM_INDEX_YEAR:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("年");
                    break;
                case ITEM_INDEX_SEASION:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("季");
                    break;
                case ITEM_INDEX_MINUTEK_1:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("1分");
                    break;
                case ITEM_INDEX_MINUTEK_5:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("5分");
                    break;
                case ITEM_INDEX_MINUTEK_15:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("15分");
                    break;
                case ITEM_INDEX_MINUTEK_30:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("30分");
                    break;
                default:
                    break;
            }
            selectedMinuteIndex = selectedIndex;
            // previousTabIndex is always the top-level position that was lit before this call, not
            // the previous popup period.
            previousTabIndex = selectedTabIndex;
            selectedTabIndex = ITEM_INDEX_MINUTEK;
        } else {
            previousTabIndex = selectedTabIndex;
            selectedTabIndex = selectedIndex;
            // Any non-popup index restores the "更多" label but keeps selectedMinuteIndex as it was.
            tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("更多");
        }

        // Lights exactly the item at selectedTabIndex; an index of -1 or one at or beyond the list
        // size lights none.
        for (int i = 0; i < tabItemViews.size(); i++) {
            if (i == selectedTabIndex) {
                tabItemViews.get(i).setItemSelectStatus(true);
            } else {
                tabItemViews.get(i).setItemSelectStatus(false);
            }
        }
        updateTechContainerVisibility();
    }

    @Override
    public void onClick(View v) {
        // The toggled state goes only to the listener; the bar itself does not open or close any
        // list.
        if (v.getId() == R.id.item_tech_container) {
            techListVisible = !techListVisible;

            if (techButtonListener != null) {
                techButtonListener.onTechButtonClicked(techListVisible);
            }
        }
        else if (v.getId() != R.id.item_jeton_access) { // the jeton image is no period tab
            int selectedTabIndex;

            // pageContainer must have been set through setLandScapeCurvePageContainer before a
            // period tab is clicked, as it is dereferenced here with no check.
            singleOperateMenuView = pageContainer.getSingleOperateMenuView();

            switch (v.getId()) {
                case R.id.item_fenshi: {
                    selectedTabIndex = ITEM_INDEX_FENSHI;
                    break;
                }
                case R.id.item_2fenshi: {
                    selectedTabIndex = ITEM_INDEX_2FENSHI;
                    break;
                }
                case R.id.item_rik: {
                    selectedTabIndex = ITEM_INDEX_RIK;
                    break;
                }
                // Opening the popup drops any pending line creation and closes the operate
                // sub-menus, whether or not a period is chosen afterwards.
                case R.id.item_minutes: { //更多
                    selectedTabIndex = ITEM_INDEX_MINUTEK;

                    if(singleOperateMenuView != null){
                        singleOperateMenuView.hideAllSubMenu();
                    }
                    setCreateLineButtonBackgroundAndCancelDrawLine();

                    break;
                }
                case R.id.item_yuek: {
                    selectedTabIndex = ITEM_INDEX_YUEK;
                    break;
                }
                case R.id.item_60mk: {
                    selectedTabIndex = ITEM_INDEX_60MK;
                    break;
                }
                case R.id.item_5fenshi: {
                    selectedTabIndex = ITEM_INDEX_5FENSHI;
                    break;
                }
                case R.id.item_zhouk: {
                    selectedTabIndex = ITEM_INDEX_ZHOUK;
                    break;
                }
                case R.id.item_4hk:{
                    selectedTabIndex = ITEM_INDEX_4HOURS;
                    break;
                }
                default: {
                    selectedTabIndex = LAND_INVALID_ID;
                    break;
                }
            }

            // Only a real change to another top-level tab leaves draw-line mode; clicking the lit
            // tab, or the "more" tab, passes straight to doTabClicked.
            if(LineDataManager.getInstance().isDrawLineMode() && selectedTabIndex !=ITEM_INDEX_MINUTEK && selectedTabIndex != this.selectedTabIndex) {
                if(singleOperateMenuView != null){
                    singleOperateMenuView.hideAllSubMenu();
                }
                setCreateLineButtonBackgroundAndCancelDrawLine();
                if(pageContainer.getCurveSurfaceView().getTopCurveGraph().hasLineChanges()){
                    // The switch is deferred: the dialog's buttons call doTabClicked with this
                    // same index after saving or discarding the lines.
                    showHuaxianDataSaveDialog(nonMinutePeriodTag , selectedTabIndex, true ,null);
                }
                else {
                    doTabClicked(selectedTabIndex, true);
                    if(singleOperateMenuView != null){
                        singleOperateMenuView.hide();
                    }
                }
            }
            else{
                doTabClicked(selectedTabIndex, true);
            }
        }
    }

    /**
     * isUserClicked is passed through to the listener only. Clicking the "more" tab only opens the
     * popup, and the selection changes once a popup item is chosen in doChangeMinutePeriod.
     */
    public void doTabClicked(int tabIndex, boolean isUserClicked) {
        if (tabIndex != selectedTabIndex) {
            if (tabIndex == ITEM_INDEX_MINUTEK) {
                showMinuteSubItems();
                tabItemViews.get(ITEM_INDEX_MINUTEK).setSubItemOpenStatus(true);
            }
            else {
                if (selectedTabIndex == ITEM_INDEX_MINUTEK) {
                    //切换到其他分时/日k周期后将更多按钮状态初始化
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("更多");
                }

                // The listener is told before setSelectedIndex runs, so during the callback the
                // fields still describe the old period and oldIndex is the old top-level position.
                if (itemChangedListener != null) {
                    itemChangedListener.onItemChanged(selectedTabIndex, tabIndex, isUserClicked);
                }
                setSelectedIndex(tabIndex);

                //切换到分时类周期时关闭技术指标列表
                if (selectedTabIndex == ITEM_INDEX_FENSHI ||
                        selectedTabIndex == ITEM_INDEX_5FENSHI ||
                        selectedTabIndex == ITEM_INDEX_2FENSHI) {
                    // XOR with true on a true value clears the flag, so moving to an intraday tab
                    // records the indicator list as closed without calling techButtonListener.
                    if (techListVisible) {
                        techListVisible = techListVisible ^ true;
                    }
                }
            }
        }
        else {
            // Clicking the lit tab again does nothing except reopen the popup when that tab is
            // "more".
            if (tabIndex == ITEM_INDEX_MINUTEK) {
                showMinuteSubItems();
                tabItemViews.get(ITEM_INDEX_MINUTEK).setSubItemOpenStatus(true);
            }
        }
        //分时类周期隐藏指标按钮
        updateTechContainerVisibility();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the other tabs do not
     * shift when it hides for intraday tabs or draw-line mode.
     */
    private void updateTechContainerVisibility() {
        if (selectedTabIndex == ITEM_INDEX_FENSHI ||
                selectedTabIndex == ITEM_INDEX_2FENSHI ||
                selectedTabIndex == ITEM_INDEX_5FENSHI) {
            if (techContainer.getVisibility() == VISIBLE) {
                techContainer.setVisibility(INVISIBLE);
            }
        }
        else {
            if(LineDataManager.getInstance().isDrawLineMode()) {
                techContainer.setVisibility(INVISIBLE);
            }
            else{
                // A reason stored by hideJetonAndTechButton takes priority, so the button stays
                // hidden even on a K-line tab.
                if (techContainer.getVisibility() != VISIBLE && jetonTechHideReason == LAND_INVALID_ID) {
                    techContainer.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Runs on every popup dismissal, whether by an outside touch or by doChangeMinutePeriod, so
     * the "more" tab's open indicator is always reset.
     */
    @Override
    public void onDismiss() {
        tabItemViews.get(ITEM_INDEX_MINUTEK).setSubItemOpenStatus(false);
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onBackground() {
        // Ends a running animation when the page goes to the background, so it does not keep
        // running while unseen.
        checkAndStopAnimation();
    }

    @Override
    public void onForeground() {
        checkAndStartAnimation();
    }

    @Override
    public void onActivity() {
    }

    public void setmOnItemChangedListener(ItemChangedListener listener) {
        itemChangedListener = listener;
    }

    public void setOnChipButtonClickedListener(ChipButtonClickListener listener) {
        chipButtonListener = listener;
    }

    public void setmOnTechButtonClickedListener(TechButtonClickListener techButtonListener) {
        this.techButtonListener = techButtonListener;
    }

    /**
     * Builds a new popup unless one is already showing, so a reopened popup picks up the current
     * theme colour.
     */
    public void showMinuteSubItems() {
        int yOffset = getResources().getDimensionPixelSize(R.dimen.land_curve_bottombar_height); //底部栏高度作为弹窗的纵向偏移
        if(minutePopup == null || !minutePopup.isShowing()) {
            createMinutePopup();
        }

        View itemMinutes = findViewById(R.id.item_minutes);
        int[] locations = new int[2];
        itemMinutes.getLocationInWindow(locations);

        // LEFT|BOTTOM makes y count up from the bottom of the window, so an offset of one bar
        // height puts the popup just above the bar, with its left edge at the "more" tab's x in
        // window coordinates.
        minutePopup.showAtLocation(this,  Gravity.LEFT|Gravity.BOTTOM, locations[0], yOffset);//显示PopupWindow
    }

    PopupWindow minutePopup;

    /**
     * Must run before the popup is shown; showMinuteSubItems calls it whenever minutePopup is null
     * or hidden.
     */
    private void createMinutePopup() {

        minutePopup = new PopupWindow(getContext());
        int pixel1 = getResources().getDimensionPixelOffset(R.dimen.dimen_10dp);
        int pixel2 = getResources().getDimensionPixelOffset(R.dimen.dimen_30dp);

        // Eight 30dp rows for the eight period items plus 10dp; at a density of 2 this gives
        // 8*60+20 = 500 px.
        int popupWindowHeight = 8*pixel2 + pixel1;

        minutePopup.setHeight(popupWindowHeight);
        minutePopup.setWidth(LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with a non-null transparent background let a
        // touch outside the popup dismiss it, which then reaches onDismiss.
        minutePopup.setFocusable(true);
        minutePopup.setOutsideTouchable(true);
        minutePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.land_minutes_subitem, null);
        TextView tv_minutes1 =  (TextView)popupView.findViewById(R.id.tv_minutes1 );
        TextView tv_minutes5 =  (TextView)popupView.findViewById(R.id.tv_minutes5 );
        TextView tv_minutes15 =  (TextView)popupView.findViewById(R.id.tv_minutes15 );
        TextView tv_minutes30 =  (TextView)popupView.findViewById(R.id.tv_minutes30 );
        TextView tv_minutes60 =  (TextView)popupView.findViewById(R.id.tv_minutes60 );
        TextView tv_hours2 =  (TextView)popupView.findViewById(R.id.tv_hours2 );
        TextView tv_year =  (TextView)popupView.findViewById(R.id.tv_year );
        TextView tv_season =  (TextView)popupView.findViewById(R.id.tv_season );
        tv_minutes1.setOnClickListener(minuteClickListener);
        tv_minutes5.setOnClickListener(minuteClickListener);
        tv_minutes15.setOnClickListener(minuteClickListener);
        tv_minutes30.setOnClickListener(minuteClickListener);
        tv_hours2.setOnClickListener(minuteClickListener);
        tv_minutes60.setOnClickListener(minuteClickListener);
        tv_year.setOnClickListener(minuteClickListener);
        tv_season.setOnClickListener(minuteClickListener);


        int colo = ThemeManager.getColor(getContext(), R.color.land_curve_minutesk_item_text_color);
        tv_minutes1.setTextColor(colo);
        tv_minutes5.setTextColor(colo);
        tv_minutes15.setTextColor(colo);
        tv_minutes30.setTextColor(colo);
        tv_minutes60.setTextColor(colo);
        tv_hours2.setTextColor(colo);
        tv_year.setTextColor(colo);
        tv_season.setTextColor(colo);
        minutePopup.setContentView(popupView);
        // Registers the bar as dismiss listener, so closing the popup resets the "more" tab state
        // in onDismiss.
        minutePopup.setOnDismissListener(this);
    }

    /**
     * Follows the same draw-line steps as the tab path in onClick, but runs them for every popup
     * pick, even one equal to the current period.
     */
    View.OnClickListener minuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(LineDataManager.getInstance().isDrawLineMode()) {
                setCreateLineButtonBackgroundAndCancelDrawLine();
                if(pageContainer.getCurveSurfaceView().getTopCurveGraph().hasLineChanges()){
                    // The period id is unused on this path; the clicked view v is kept so the
                    // dialog can pass it to doChangeMinutePeriod later.
                    showHuaxianDataSaveDialog(minutePeriodTag, 0, false, v);
                }
                else{
                    doChangeMinutePeriod(v);
                    if(singleOperateMenuView != null){
                        singleOperateMenuView.hide();
                    }
                }
            }
            else {
                doChangeMinutePeriod(v);
            }
        }
    };
    /**
     * Turns a popup pick into a period change, notifies the listener, updates selection and label,
     * refreshes the indicator button and closes the popup. It is also called from the dialog
     * callbacks with the saved anchor view.
     */
    public void doChangeMinutePeriod(View view){
        // Starting from the current pick means an unknown view id changes no index and, when
        // "more" is already lit, fires no listener call.
        int index = selectedMinuteIndex;
        switch(view.getId()) {
            case R.id.tv_minutes1:
                index = ITEM_INDEX_MINUTEK_1;
                tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("1分");
                break;
            case R.id.tv_minutes5:
                index = ITEM_INDEX_MINUTEK_5;
                tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("5分");
                break;
            case R.id.tv_minutes15:
                index = ITEM_INDEX_MINUTEK_15;
                tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("15分");
                break;

            case R.id.tv_minutes30:
                index = ITEM_INDEX_MINUTEK_30;
                tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("30分");
                break;
            case R.id.tv_minutes60:
                index = ITEM_INDEX_60MK;
                tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("60分");
                break;
            case R.id.tv_hours2:
                index = ITEM_INDEX_2HOURS;
                tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("2小时");
                break;
            case R.id.tv_year:
                index = ITEM_INDEX_YEAR;
                tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("年");
                break;
            case R.id.tv_season:
                index = ITEM_INDEX_SEASION;
                tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("季");
                break;
            default:
                break;

        }
        // Coming from an ordinary tab, the listener gets (old tab position, new period index). For
        // example, from day K (3) picking 15 min gives onItemChanged(3, 11, true).
        if(selectedTabIndex != ITEM_INDEX_MINUTEK){
            if(itemChangedListener != null){
                itemChangedListener.onItemChanged(selectedTabIndex, index, true);
            }
            selectedMinuteIndex = index;
            // setSelectedIndex overwrites previousTabIndex with 8, since selectedTabIndex was
            // already set to 8, so the real previous tab is saved here and restored afterwards.
            // With type 0, picking 60 min gives setSelectedIndex(7), which is not a popup index,
            // so the 60-minute tab is lit and the label goes back to "更多".
            int previousIndex = selectedTabIndex;
            selectedTabIndex = ITEM_INDEX_MINUTEK;
            setSelectedIndex(selectedMinuteIndex);
            previousTabIndex = previousIndex;
        } else if(index != selectedMinuteIndex ) {
            if(itemChangedListener != null){
                itemChangedListener.onItemChanged(selectedTabIndex, index, true);
            }
            selectedMinuteIndex = index;
        }
        // Same rule as the K-line branch of updateTechContainerVisibility, applied directly
        // because every popup period is a K-line period.
        if(LineDataManager.getInstance().isDrawLineMode()) {
            techContainer.setVisibility(INVISIBLE);
        }
        else {
            if (techContainer.getVisibility() != VISIBLE && jetonTechHideReason == LAND_INVALID_ID) {
                techContainer.setVisibility(VISIBLE);
            }
        }
        // Dismissing calls onDismiss, which clears the open state of the "more" tab.
        if(minutePopup != null){
            minutePopup.dismiss();
        }
    }


    /**
     * 获取当前周期类型，包括细分类型
     */
    public int getCurSelectTabIndexWithSub() {
        // Gives the real period: with "more" lit and 15 min picked it returns 11; with day K lit
        // it returns 3 even if an old pick remains in selectedMinuteIndex.
        int tabIndex = selectedTabIndex;
        if (selectedTabIndex == ITEM_INDEX_MINUTEK
                && selectedMinuteIndex != ITEM_INDEX_INVALID) {
            tabIndex = selectedMinuteIndex;
        }
        return tabIndex;
    }
    /**
     * Holds the top-level position lit before the last selection change; a popup period counts as
     * 8.
     */
    public int getpreSelectedTabIndex(){
        return previousTabIndex;
    }
    /**
     * 获取当前选中tabIndex的统计id
     */
    public String getCBASid() {
        // Uses the top-level position; to tag a popup period, pass getCurSelectTabIndexWithSub()
        // to the overload instead.
        return getCBASid(selectedTabIndex);
    }

    /**
     * 获得cba统计id
     */
    public String getCBASid(int tabIndex) {
        // Indexes with no case, such as 8 or -1, return this initial empty string.
        String childcodetype = "";
        switch (tabIndex) {
            case ITEM_INDEX_FENSHI:
                childcodetype = "fenshi";
                break;

            case ITEM_INDEX_2FENSHI:
                childcodetype = "twofenshi";
                break;

            case ITEM_INDEX_5FENSHI:
                childcodetype = "fivefenshi";
                break;

            case ITEM_INDEX_RIK:
                childcodetype = "day";
                break;

            case ITEM_INDEX_ZHOUK:
                childcodetype = "week";
                break;

            case ITEM_INDEX_YUEK:
                childcodetype = "month";
                break;

            case ITEM_INDEX_MINUTEK_1:
                childcodetype = "min1";
                break;

            case ITEM_INDEX_MINUTEK_5:
                childcodetype = "min5";
                break;

            case ITEM_INDEX_MINUTEK_15:
                childcodetype = "min15";
                break;

            case ITEM_INDEX_MINUTEK_30:
                childcodetype = "min30";
                break;

            case ITEM_INDEX_60MK:
                childcodetype = "min60";
                break;
            case ITEM_INDEX_4HOURS:
                childcodetype = "hour4";
                break;
            case ITEM_INDEX_2HOURS:
                childcodetype = "hour2";
                break;
            case ITEM_INDEX_YEAR:
                childcodetype = "year";
                break;
            case ITEM_INDEX_SEASION:
                childcodetype = "season";
                break;
            default:
                break;
        }

        return childcodetype;
    }

    public int OnNotifyProcess(String aStrEventId) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg0) {
    }

    /**
     * GONE removes the button from the layout, unlike the INVISIBLE used elsewhere. The reason is
     * kept until showJetonAndTechButton; passing -1 records no reason, so the next update may show
     * the button again.
     */
    public void hideJetonAndTechButton(int reason) {
        techContainer.setVisibility(GONE);
        if(jetonTechHideReason != reason) {
            jetonTechHideReason = reason;
        }
    }

    /**
     * Clears the hide reason, so later selection updates may show or hide the button again by
     * their own rules.
     */
    public void showJetonAndTechButton() {
        techContainer.setVisibility(VISIBLE);
        jetonTechHideReason = ITEM_INDEX_INVALID;
    }

    /**
     * A set that exists but is not running is kept; only a running one is ended and dropped.
     */
    public void checkAndStopAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
            animatorSet = null;
        }
    }

    public void checkAndStartAnimation() {
    }

    public boolean getTechListVisiable() {
        return techListVisible;
    }

    /**
     * Only stores the flag; unlike the tech button click, it does not notify techButtonListener.
     */
    public void setTechListVisiable(boolean visibility) {
        techListVisible = visibility;
    }
    /**
     * 切换周期前弹出画线保存对话框
     * @param revisePeriodMinute 周期类型标记：分钟周期或非分钟周期
     * @param sPeriodId 目标tab索引
     * @param sKid 是否用户点击触发
     * @param anchorView 点击的分钟周期View
     */

    public void showHuaxianDataSaveDialog(final String revisePeriodMinute, final int sPeriodId,final boolean sKid, final  View anchorView) {
        // Reads the menu from the container again, because the callbacks below hide it after the
        // switch.
        singleOperateMenuView = pageContainer.getSingleOperateMenuView();

        String prompt_title = getResources().getString(R.string.revise_notice);
        String prompt_content = getResources().getString(R.string.drawline_dialog_content);
        String cancel_btn = getResources().getString(R.string.drawline_dialog_cancel);
        String ok_btn = getResources().getString(R.string.drawline_dialog_ok);

        final Dialog dialog = DialogFactory.createWeituoConfirmDialog(getContext(), prompt_title, prompt_content, cancel_btn, ok_btn);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
        Button okButton = (Button)dialog.findViewById(R.id.ok_btn);
        TextView promptContent = (TextView)dialog.findViewById(R.id.prompt_content);
        promptContent.setGravity(Gravity.CENTER);


        // Discards the edits by reloading the lines from cache, ends editing, then makes the
        // deferred period switch chosen by the tag.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //不保存画线
                String currKey = pageContainer.getCurveSurfaceView().getTopCurveGraph().getLineKey();
                LineDataManager.getInstance().loadLinesFromCache(currKey);
                LineDataManager.getInstance().finishEditing(currKey);
                // Tags are compared with equals, so only the two tag fields route the switch;
                // anchorView is null on the tab path and sPeriodId is unused on the minute path.
                if(revisePeriodMinute.equals(minutePeriodTag)){
                    doChangeMinutePeriod(anchorView);
                }else if(revisePeriodMinute.equals(nonMinutePeriodTag)){
                    doTabClicked(sPeriodId, sKid);
                }
                dialog.dismiss();
                if(singleOperateMenuView != null){
                    singleOperateMenuView.hide();
                }
                BehaviorTracker.logStockAction(1, "huaxian.bcqx", null, false);
            }
        });

        // Saves the edited lines before ending editing, then makes the same deferred switch as the
        // cancel button; only the logged action id differs.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //保存画线
                String currKey = pageContainer.getCurveSurfaceView().getTopCurveGraph().getLineKey();
                LineDataManager.getInstance().persistLines(currKey);
                LineDataManager.getInstance().finishEditing(currKey);

                if(revisePeriodMinute.equals(minutePeriodTag)){
                    doChangeMinutePeriod(anchorView);
                }else if(revisePeriodMinute.equals(nonMinutePeriodTag)){
                    doTabClicked(sPeriodId, sKid);
                }
                dialog.dismiss();
                if(singleOperateMenuView != null){
                    singleOperateMenuView.hide();
                }
                BehaviorTracker.logStockAction(1, "huaxian.bc", null, false);
            }
        });
        dialog.show();
    }

    /**
     * Resets the create-line button and clears the surface view's pattern-line flag; each step is
     * skipped when the container returns null for that view.
     */
    public void setCreateLineButtonBackgroundAndCancelDrawLine(){
        HuaxianMenuView huaxianMenuView = pageContainer.getHuaxianMenuView();
        if(huaxianMenuView != null){
            huaxianMenuView.setCreateLineButtonBackground();
        }

        CurveSurfaceView curveSurfaceView = pageContainer.getCurveSurfaceView();
        if(curveSurfaceView != null){
            curveSurfaceView.setCreatePatternLineFlag(0);
        }
    }


    /**
     * newIndex can be a top-level position or a popup period 7 or 9 to 15. oldIndex is always the
     * top-level position, so it is 8 when leaving any popup period.
     */
    public interface ItemChangedListener {
        /**
         * K线周期改变时触发该接口
         *
         * @param oldIndex   旧周期的索引
         * @param newIndex   新周期的索引
         * @param isClick : 是否是用户点击操作触发
         */
        void onItemChanged(int oldIndex, int newIndex, boolean isClick);
    }

    /**
     * 筹码分布按钮的点击监听
     */
    public interface ChipButtonClickListener {
    }

    /**
     * 技术指标按钮的点击监听
     *
     */
    public interface TechButtonClickListener {
        /**
         * @param isShowTechList : true,显示; false,不显示
         */
        void onTechButtonClicked(final boolean isShowTechList);
    }


}
