/*
 * A floating, draggable menu acts on one drawn line through a row of buttons: color, width,
 * visibility, delete and move. Two pop-up panels let the user pick a color or a width. Each click
 * becomes a (type, value) pair sent to the registered listener, and most clicks are also logged
 * through BehaviorTracker. Opening a panel grows the menu's height by the panel height. Unless the
 * operate box sits within that height of the window top, it also shifts the whole view up by the
 * same amount and stores that amount in a keyed view tag, so hiding the panel can undo the shift.
 * Touches on the move button pass through a GestureDetector, which translates the view while
 * keeping it inside the window.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.view.ViewHelper;

import unnamed.AppLog;
import unnamed.BehaviorTracker;

public class HuaxianSingleOperateMenuView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    // *************************** UI属性 ***************************
    private HuaxianSingleOperateMenuView singleMenuView;
    private RelativeLayout lineOperateBox;                    //线操作框 背景框
    private RelativeLayout colorSelectBox;                    //线颜色选择框 背景框
    private RelativeLayout lineWidthSelectBox;                //线宽选择框 背景框
    private View topDivider;
    private View bottomDivider;
    private View yellowColorView;
    private View whiteColorView;
    private View lightBlueColorView;
    private View greenColorView;
    private View pinkColorView;
    private View blueColorView;
    private View lineWidthTopDivider;
    private View lineWidthBottomDivider;
    private RelativeLayout lineWidth2pxBtn;
    private RelativeLayout lineWidth4pxBtn;
    private RelativeLayout lineWidth6pxBtn;
    private RelativeLayout lineColorChangeBtn;                //颜色选择按钮
    private ImageView lineCurrentColor;                    //当前线颜色显示
    private ImageView lineWidthChangeBtn;                    //线宽调整按钮
    private ImageView lineVisibilityChangeBtn;            //线可见不可见按钮
    private ImageView lineDeleteBtn;                        //删除线按钮
    private ImageView lineMoveBtn;                        //拖动菜单按钮

    // *************************** 内部属性 ***************************
    private OnSingleMenuOperationListener operationListener;

    // *************************** UI 相关属性 ***************************
    private int colorBoxHeight = this.getResources().getDimensionPixelSize(R.dimen.dimen_66dp);
    /**
     * Serves both as the panel height added to the menu and as the threshold: an operate box whose
     * window y is below this gets its width panel placed underneath instead of above.
     */
    private int lineWidthBoxHeight = this.getResources().getDimensionPixelSize(R.dimen.dimen_75dp);
    private int menuBaseHeight = this.getResources().getDimensionPixelOffset(R.dimen.dimen_30dp); //按钮正常高度

    // *************************** TOUCH ***************************
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        // Clamps each step so the menu's window rectangle stays within the window size reported by
        // HexinUtils, then adds the step to the current translation.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //防止拖动后选择框摆出界外
            int[] location = new int[2];
            // The position of the whole menu, not the move button, is what the four edge checks
            // compare against the window size.
            singleMenuView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            float screenWidth = HexinUtils.getWindowWidth();
            float screenHeight = HexinUtils.getWindowHeight();

            // Both events are local to the move button, which moves with this view, so e2 minus e1
            // is how far the finger has drifted from the point it first grabbed, and adding it
            // keeps that point under the finger.
            float deltaX = e2.getX() - e1.getX();
            float deltaY = e2.getY() - e1.getY();

            // Left edge: for example, location x=10 and deltaX=-30 becomes deltaX=-10, landing the
            // menu exactly at x=0.
            if (location[0] + deltaX < 0) {
                deltaX = -location[0];
            }

            if (location[1] + deltaY < 0) {
                deltaY = -location[1];
            }

            // Right edge: with window width 1080, x=900 and view width 200, deltaX=50 becomes
            // 1080-900-200=-20. A menu that already overhangs is pulled back inside.
            if (location[0] + singleMenuView.getWidth() + deltaX > screenWidth) {
                deltaX = screenWidth - location[0] - singleMenuView.getWidth();
            }

            if (location[1] + singleMenuView.getHeight() + deltaY > screenHeight) {
                deltaY = screenHeight - location[1] - singleMenuView.getHeight();
            }

            setTranslationX2(getTranslationX2() + deltaX);
            setTranslationY2(getTranslationY2() + deltaY);
            // Returning true reports the scroll as handled.
            return true;
        }
    });

    /**
     * Only the XML constructor exists, so the view must be inflated from a layout; fields that
     * read dimensions are filled in as the instance is constructed.
     */
    public HuaxianSingleOperateMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only after inflation, and applyTheme dereferences the fields set by initView,
     * so the order of these two calls matters.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        applyTheme();
    }

    public void initView() {
        // The cast requires the view with this id, whether this view or a nested one, to be a
        // HuaxianSingleOperateMenuView. All later height changes apply to that view's layout
        // params.
        singleMenuView = (HuaxianSingleOperateMenuView) findViewById(R.id.single_menu_view);

        lineOperateBox = (RelativeLayout) findViewById(R.id.line_operate_box);

        lineColorChangeBtn = (RelativeLayout) findViewById(R.id.line_color_change_btn);
        lineCurrentColor = (ImageView) findViewById(R.id.line_current_color);
        lineColorChangeBtn.setOnClickListener(this);

        lineWidthChangeBtn = (ImageView) findViewById(R.id.line_width_change_btn);
        lineWidthChangeBtn.setOnClickListener(this);

        lineVisibilityChangeBtn = (ImageView) findViewById(R.id.line_visibale_change_btn);
        lineVisibilityChangeBtn.setOnClickListener(this);

        lineDeleteBtn = (ImageView) findViewById(R.id.line_delete_btn);
        lineDeleteBtn.setOnClickListener(this);

        lineMoveBtn = (ImageView) findViewById(R.id.line_operate_menu_move_btn);
        // The move button gets a touch listener rather than a click listener, so its whole gesture
        // goes to the GestureDetector.
        lineMoveBtn.setOnTouchListener(this);

        colorSelectBox = (RelativeLayout) findViewById(R.id.color_select_box);
        topDivider = findViewById(R.id.top_divider);
        bottomDivider = findViewById(R.id.bottom_divider);
        yellowColorView = findViewById(R.id.yellow_color);
        yellowColorView.setOnClickListener(this);
        whiteColorView = findViewById(R.id.white_color);
        whiteColorView.setOnClickListener(this);
        lightBlueColorView = findViewById(R.id.light_blue_color);
        lightBlueColorView.setOnClickListener(this);
        greenColorView = findViewById(R.id.green_color);
        greenColorView.setOnClickListener(this);
        pinkColorView = findViewById(R.id.pink_color);
        pinkColorView.setOnClickListener(this);
        blueColorView = findViewById(R.id.blue_color);
        blueColorView.setOnClickListener(this);

        lineWidthSelectBox = (RelativeLayout) findViewById(R.id.line_width_select_box);
        lineWidthTopDivider = findViewById(R.id.line_width_top_divider);
        lineWidthBottomDivider = findViewById(R.id.line_width_bottom_divider);
        lineWidth2pxBtn = (RelativeLayout) findViewById(R.id.line_width_2px);
        lineWidth2pxBtn.setOnClickListener(this);
        lineWidth4pxBtn = (RelativeLayout) findViewById(R.id.line_width_4px);
        lineWidth4pxBtn.setOnClickListener(this);
        lineWidth6pxBtn = (RelativeLayout) findViewById(R.id.line_width_6px);
        lineWidth6pxBtn.setOnClickListener(this);

    }

    /**
     * Theme 0 starts the current-color swatch blue and theme 1 starts it yellow. Any other theme
     * value leaves the swatch background unset.
     */
    private void applyTheme() {
        int themeBg = ThemeManager.getDrawableRes(R.drawable.selector_huaxian_single_menu_btn_bg);

        colorSelectBox.setBackgroundResource(themeBg);

        lineColorChangeBtn.setBackgroundResource(themeBg);
        if (ThemeManager.getCurrentTheme() == 0) {
            lineCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_blue_color)); //默认蓝色
        } else if (ThemeManager.getCurrentTheme() == 1) {
            lineCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_yellow_color)); //默认黄色
        }

        lineWidthChangeBtn.setBackgroundResource(themeBg);
        lineWidthChangeBtn.setImageResource(ThemeManager.getDrawableRes(R.drawable.bold_change_img));

        lineVisibilityChangeBtn.setBackgroundResource(themeBg);
        lineVisibilityChangeBtn.setImageResource(ThemeManager.getDrawableRes(R.drawable.invisiable_change_img));
        // The tag holds the unthemed drawable id as the visibility state; changeLineVisibility and
        // sendCbasOnChangeLineVisibility compare it against R.drawable ids, not against the themed
        // resource.
        lineVisibilityChangeBtn.setTag(R.drawable.invisiable_change_img);

        lineDeleteBtn.setBackgroundResource(themeBg);
        lineDeleteBtn.setImageResource(ThemeManager.getDrawableRes(R.drawable.delete_single_img));

        lineMoveBtn.setBackgroundResource(themeBg);
        lineMoveBtn.setImageResource(ThemeManager.getDrawableRes(R.drawable.menu_move_img));

        // This color fills the sample line inside each width button; the buttons share the same
        // selector background as the other buttons.
        int dividerColor = ThemeManager.getColor(R.color.color_333333_dddddd);
        lineWidth2pxBtn.setBackgroundResource(themeBg);
        View px2 = findViewById(R.id.line_2px);
        px2.setBackgroundColor(dividerColor);
        lineWidth4pxBtn.setBackgroundResource(themeBg);
        View px4 = findViewById(R.id.line_4px);
        px4.setBackgroundColor(dividerColor);
        lineWidth6pxBtn.setBackgroundResource(themeBg);
        View px6 = findViewById(R.id.line_6px);
        px6.setBackgroundColor(dividerColor);

        yellowColorView.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_yellow_color));
        whiteColorView.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_white_color));
        lightBlueColorView.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_light_blue_color));
        greenColorView.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_green_color));
        pinkColorView.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_pink_color));
        blueColorView.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_blue_color));
    }

    /**
     * The listener codes for type are: 1 color, 2 width, 3 visibility (sent from
     * changeLineVisibility), 4 delete, 5 color button, 6 width button, 7 visibility button. Event
     * names are the prefix plus a suffix added per case.
     */
    @Override
    public void onClick(View v) {
        //判断位置，进行界面相应处理
        int[] location = new int[2];
        lineOperateBox.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
        String cbasGrid = "huaxian_gongju.";
        switch (v.getId()) {
            // The width panel is hidden first so that only one panel is open at a time. The layout
            // rules are set before the toggle so the panel opens on the side matching the current
            // position.
            case R.id.line_color_change_btn: { //显示颜色
                hideLineWidthSelectBox();
                adjustColorBoxPosition();
                changeColorSelectBoxVisibility();
                notifyOperation(5, 0);
                break;
            }
            // The position read here only feeds the log line. The actual placement happens later
            // in the posted runnable.
            case R.id.line_width_change_btn: {  //显示线宽
                hideColorSelectBox();
                int[] position = new int[2];
                lineOperateBox.getLocationInWindow(position); //获取在当前窗口内的绝对坐标
                AppLog.d("drawline", "position[0]=" + position[0] + " ,position[1]=" + position[1] + " ,LINE_WIDTH_BOX_HEIGHT=" + lineWidthBoxHeight);

                // Runs 100 ms later, after hideColorSelectBox may have changed the height and
                // translation, so the box position is read after those changes have had time to
                // lay out.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        adjustLineWidthBoxPosition();
                        changeLineWidthSelectBoxVisibility();
                    }
                }, 100);

                notifyOperation(6, 0);
                break;
            }
            // Only the panels are closed here; the icon and tag are left unchanged, since
            // changeLineVisibility is what flips them.
            case R.id.line_visibale_change_btn: {
                hideAllSubMenu();
                notifyOperation(7, 0);
                break;
            }
            // The listener is notified before the menu hides, and hide also closes and un-shifts
            // any open panel.
            case R.id.line_delete_btn: { //删除线
                cbasGrid += "shanchu";
                notifyOperation(4, 0);
                hide(); //删除线后，隐藏单根线的操作菜单
                break;
            }
            // The color values 1 yellow, 2 white, 3 light blue, 4 green, 5 pink and 6 blue match
            // the cases of getLineColor, so the listener can turn the value back into a color.
            case R.id.green_color: { //绿色
                cbasGrid += "lv";
                lineCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_green_color));
                notifyOperation(1, 4);
                break;
            }
            case R.id.yellow_color: { //黄色
                cbasGrid += "huang";
                lineCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_yellow_color));
                notifyOperation(1, 1);
                break;
            }
            case R.id.white_color: { //白色
                cbasGrid += "bai";
                lineCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_white_color));
                notifyOperation(1, 2);
                break;
            }
            case R.id.light_blue_color: { //浅蓝
                cbasGrid += "qianlan";
                lineCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_light_blue_color));
                notifyOperation(1, 3);
                break;
            }
            case R.id.pink_color: { //粉色
                cbasGrid += "hong";
                lineCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_pink_color));
                notifyOperation(1, 5);
                break;
            }
            case R.id.blue_color: { //深蓝
                cbasGrid += "shenlan";
                lineCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.huaxian_blue_color));
                notifyOperation(1, 6);
                break;
            }
            // The width values 1, 2 and 3 match the cases of getLineWidth.
            case R.id.line_width_2px: { //2px，细线
                cbasGrid += "xixian";
                notifyOperation(2, 1);
                break;
            }
            case R.id.line_width_4px: { //4px，中等
                cbasGrid += "zhongxian";
                notifyOperation(2, 2);
                break;
            }
            case R.id.line_width_6px: { //6px，粗线
                cbasGrid += "cuxian";
                notifyOperation(2, 3);
                break;
            }
            default: {
                break;
            }
        }
        // Runs for every id, including the panel-opening buttons; sendCbas itself filters those
        // out.
        sendCbas(cbasGrid, v.getId());
    }

    /**
     * 切换线的可见不可见状态
     */
    public void changeLineVisibility() {
        // The tag shows which icon is displayed. If the invisible icon is showing, the code swaps
        // to the visible icon and sends (3,1); otherwise it swaps back and sends (3,2).
        if (((Integer) lineVisibilityChangeBtn.getTag()).intValue() == R.drawable.invisiable_change_img) { //可见状态
            lineVisibilityChangeBtn.setImageResource(ThemeManager.getDrawableRes(R.drawable.visiable_change_img));
            lineVisibilityChangeBtn.setTag(R.drawable.visiable_change_img);
            //修改当前正在操作线的可见属性
            notifyOperation(3, 1);
        } else { //不可见状态
            lineVisibilityChangeBtn.setImageResource(ThemeManager.getDrawableRes(R.drawable.invisiable_change_img));
            lineVisibilityChangeBtn.setTag(R.drawable.invisiable_change_img);
            //修改当前正在操作线的可见属性
            notifyOperation(3, 2);
        }
    }

    /**
     * 发送切换线可见性时的CBAS
     */
    public void sendCbasOnChangeLineVisibility() {
        String cbasName = "huaxian_gongju.";
        // The name is built from the tag's current state, so the logged event differs depending on
        // whether this runs before or after changeLineVisibility.
        if (((Integer) lineVisibilityChangeBtn.getTag()).intValue() == R.drawable.invisiable_change_img) { //可见状态
            cbasName += "yincang";
        } else { //不可见状态
            cbasName += "xianshi";
        }
        BehaviorTracker.logStockAction(1, cbasName, null, false);
    }

    /**
     * 调整颜色选择框位置 
     * <p> 
     * 默认颜色选择框在线操作框上方，当操作框在屏幕顶部时，替换上下布局位置（颜色框布局在下，操作框布局在上） 
     */
    private void adjustColorBoxPosition() {
        int[] position = new int[2];
        lineOperateBox.getLocationInWindow(position); //获取在当前窗口内的绝对坐标
        AppLog.d("drawline", "position[0]=" + position[0] + " ,position[1]=" + position[1] + " ,COLOR_BOX_HEIGHT=" + colorBoxHeight);

        // For example, an operate box at y=40 with colorBoxHeight=66dp in pixels counts as near
        // the top, so the panel moves below the buttons.
        if (position[1] < colorBoxHeight) { //位于屏幕顶部边缘
            RelativeLayout.LayoutParams lineOperateBoxParams = (RelativeLayout.LayoutParams) lineOperateBox.getLayoutParams(); //取控件lineOperateBox当前的布局参数 
            // In RelativeLayout, adding a rule with value 0 removes that rule, which releases the
            // box from the parent's bottom.
            lineOperateBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lineOperateBox.setLayoutParams(lineOperateBoxParams);

            RelativeLayout.LayoutParams colorSelectBoxParams = (RelativeLayout.LayoutParams) colorSelectBox.getLayoutParams(); //取控件colorSelectBox当前的布局参数 
            colorSelectBoxParams.addRule(RelativeLayout.BELOW, R.id.line_operate_box);
            // Both BELOW and ABOVE are written on each call because the rules persist across
            // calls; clearing the opposite rule prevents both from being set at once.
            colorSelectBoxParams.addRule(RelativeLayout.ABOVE, 0);
            colorSelectBox.setLayoutParams(colorSelectBoxParams);

        } else {
            RelativeLayout.LayoutParams lineOperateBoxParams = (RelativeLayout.LayoutParams) lineOperateBox.getLayoutParams(); //取控件lineOperateBox当前的布局参数 
            // With the box pinned to the bottom, extra height added to the menu appears above the
            // buttons, which is where the panel goes.
            lineOperateBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lineOperateBox.setLayoutParams(lineOperateBoxParams);

            RelativeLayout.LayoutParams colorSelectBoxParams = (RelativeLayout.LayoutParams) colorSelectBox.getLayoutParams(); //取控件colorSelectBox当前的布局参数 
            colorSelectBoxParams.addRule(RelativeLayout.BELOW, 0);
            colorSelectBoxParams.addRule(RelativeLayout.ABOVE, R.id.line_operate_box);
            colorSelectBox.setLayoutParams(colorSelectBoxParams);
        }
    }

    /**
     * 调整线宽选择框位置 
     * <p> 
     * 默认线宽选择框在线操作框上方，当操作框在屏幕顶部时，替换上下布局位置（线宽框布局在下，操作框布局在上） 
     */
    private void adjustLineWidthBoxPosition() {
        int[] position = new int[2];
        lineOperateBox.getLocationInWindow(position); //获取在当前窗口内的绝对坐标
        AppLog.d("drawline", "position[0]=" + position[0] + " ,position[1]=" + position[1] + " ,LINE_WIDTH_BOX_HEIGHT=" + lineWidthBoxHeight);

        // This uses the same test as adjustColorBoxPosition, but with the width panel's height as
        // the threshold.
        if (position[1] < lineWidthBoxHeight) { //位于屏幕顶部边缘
            RelativeLayout.LayoutParams lineOperateBoxParams = (RelativeLayout.LayoutParams) lineOperateBox.getLayoutParams(); //取控件lineOperateBox当前的布局参数 
            lineOperateBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lineOperateBox.setLayoutParams(lineOperateBoxParams);

            RelativeLayout.LayoutParams lineWidthSelectBoxParams = (RelativeLayout.LayoutParams) lineWidthSelectBox.getLayoutParams(); //取控件lineWidthSelectBox当前的布局参数 
            lineWidthSelectBoxParams.addRule(RelativeLayout.BELOW, R.id.line_operate_box);
            lineWidthSelectBoxParams.addRule(RelativeLayout.ABOVE, 0);
            lineWidthSelectBox.setLayoutParams(lineWidthSelectBoxParams);

        } else {
            RelativeLayout.LayoutParams lineOperateBoxParams = (RelativeLayout.LayoutParams) lineOperateBox.getLayoutParams(); //取控件lineOperateBox当前的布局参数 
            lineOperateBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lineOperateBox.setLayoutParams(lineOperateBoxParams);

            RelativeLayout.LayoutParams lineWidthSelectBoxParams = (RelativeLayout.LayoutParams) lineWidthSelectBox.getLayoutParams(); //取控件lineWidthSelectBox当前的布局参数 
            lineWidthSelectBoxParams.addRule(RelativeLayout.BELOW, 0);
            lineWidthSelectBoxParams.addRule(RelativeLayout.ABOVE, R.id.line_operate_box);
            lineWidthSelectBox.setLayoutParams(lineWidthSelectBoxParams);
        }
    }

    /**
     * 隐藏单线操作菜单及其选项框
     */
    public void hide() {
        // The panels are closed first so that any upward shift they applied is undone before the
        // view is hidden.
        hideAllSubMenu();
        this.setVisibility(View.GONE);
    }

    /**
     * 显示单线操作菜单
     */
    public void show() {
        // Visibility is the only thing changed here; panels, height and translation stay as they
        // were.
        this.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏所有选项框
     */
    public void hideAllSubMenu() {
        hideColorSelectBox();
        hideLineWidthSelectBox();
    }

    /**
     * 颜色框切换显示和隐藏
     */
    public void changeColorSelectBoxVisibility() {
        // This only checks for GONE, so an INVISIBLE panel is treated as open and gets hidden.
        if (colorSelectBox.getVisibility() == View.GONE) {
            showColorSelectBox();
        } else {
            hideColorSelectBox();
        }
    }

    /**
     * 显示颜色框
     */
    public void showColorSelectBox() {
        // The early return prevents a second height increase and a second upward shift when the
        // panel is already open.
        if (colorSelectBox.getVisibility() == View.VISIBLE) {
            return;
        }

        int[] position = new int[2];
        lineOperateBox.getLocationInWindow(position); //获取在当前窗口内的绝对坐标

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleMenuView.getLayoutParams();//取控件singleMenuView当前的布局参数 
        // For example, 30dp plus 66dp gives a 96dp menu. The operate box is bottom-aligned, so it
        // is pushed down within the view.
        layoutParams.height = menuBaseHeight + colorBoxHeight;// 控件的高度设为按钮高度加颜色框高度 
        singleMenuView.setLayoutParams(layoutParams);

        colorSelectBox.setVisibility(View.VISIBLE);

        // This uses the same threshold as adjustColorBoxPosition, so the visible divider sits
        // between the buttons and the panel on whichever side the panel was placed.
        if (position[1] < colorBoxHeight) { // 位于屏幕顶部边缘
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.GONE);
        } else {
            // Shifting up by the panel height cancels the push-down from the added height, keeping
            // the buttons where they were with the panel above them.
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.VISIBLE);
            // 上移
            translateUpColorBoxHeight();
        }
    }

    /**
     * 隐藏颜色框
     */
    public void hideColorSelectBox() {
        // The early return stops the height reset and the down-shift from being repeated on a
        // panel that is already closed.
        if (colorSelectBox.getVisibility() == View.GONE) {
            return;
        }

        colorSelectBox.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleMenuView.getLayoutParams();// 取控件singleMenuView当前的布局参数 
        layoutParams.height = menuBaseHeight;// 控件的高度强制设成30dp 
        singleMenuView.setLayoutParams(layoutParams);
        // 下移
        Object viewTag = this.getTag(R.id.drawline_menu_translate_up_distance_linecolor);
        // The menu shifts down only if the last show shifted it up. A missing tag fails the
        // instanceof test, and the 0 written by translateDownColorBoxHeight fails the comparison.
        if (viewTag instanceof Integer && ((Integer) viewTag).intValue() == colorBoxHeight) {
            translateDownColorBoxHeight();
        }
    }

    /**
     * 线宽框切换显示和隐藏
     */
    public void changeLineWidthSelectBoxVisibility() {
        if (lineWidthSelectBox.getVisibility() == View.GONE) {
            showLineWidthSelectBox();
        } else {
            hideLineWidthSelectBox();
        }
    }

    /**
     * This mirrors showColorSelectBox using the width panel, its dividers and lineWidthBoxHeight.
     */
    public void showLineWidthSelectBox() {
        if (lineWidthSelectBox.getVisibility() == View.VISIBLE) {
            return;
        }

        int[] position = new int[2];
        lineOperateBox.getLocationInWindow(position); //获取在当前窗口内的绝对坐标
        AppLog.i("drawline", "position[0]=" + position[0] + " ,position[1]=" + position[1]);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleMenuView.getLayoutParams(); //取控件singleMenuView当前的布局参数 
        layoutParams.height = menuBaseHeight + lineWidthBoxHeight;// 控件的高度设为按钮高度加线宽框高度 
        singleMenuView.setLayoutParams(layoutParams);

        lineWidthSelectBox.setVisibility(View.VISIBLE);

        // Same threshold as adjustLineWidthBoxPosition, so divider placement matches the panel's
        // side.
        if (position[1] < lineWidthBoxHeight) { // 位于屏幕顶部边缘
            lineWidthTopDivider.setVisibility(View.VISIBLE);
            lineWidthBottomDivider.setVisibility(View.GONE);
        } else {
            lineWidthTopDivider.setVisibility(View.GONE);
            lineWidthBottomDivider.setVisibility(View.VISIBLE);
            // 上移
            translateUpLineWidthBoxHeight();
        }
    }

    /**
     * This mirrors hideColorSelectBox; the height always returns to the base height, and the
     * position is restored only if a recorded upward shift exists.
     */
    public void hideLineWidthSelectBox() {
        if (lineWidthSelectBox.getVisibility() == View.GONE) {
            return;
        }

        lineWidthSelectBox.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) singleMenuView.getLayoutParams();// 取控件singleMenuView当前的布局参数 
        lparams.height = menuBaseHeight;// 控件的高度强制设成30dp 
        singleMenuView.setLayoutParams(lparams);

        // 下移
        Object viewTag = this.getTag(R.id.drawline_menu_translate_up_distance_linewidth);
        // The check uses its own tag key, separate from the color panel's, so each panel undoes
        // only its own shift.
        if (viewTag instanceof Integer && ((Integer) viewTag).intValue() == lineWidthBoxHeight) {
            translateDownLineWidthBoxHeight();
        }
    }

    // UI translate
    /**
     * 上移颜色框高度数
     */
    public void translateUpColorBoxHeight() {
        // The tag records the shift so that hideColorSelectBox can tell whether it needs to
        // reverse it.
        setTag(R.id.drawline_menu_translate_up_distance_linecolor, colorBoxHeight);
        setTranslationY2(getTranslationY2() - colorBoxHeight);
    }

    /**
     * 下移颜色框高度数
     */
    public void translateDownColorBoxHeight() {
        setTag(R.id.drawline_menu_translate_up_distance_linecolor, Integer.valueOf(0));   //标签置0表示当前未上移
        setTranslationY2(getTranslationY2() + colorBoxHeight);
    }

    /**
     * 上移线宽框高度数
     */
    public void translateUpLineWidthBoxHeight() {
        // This records the width panel's shift under its own key and moves the menu up by that
        // height.
        setTag(R.id.drawline_menu_translate_up_distance_linewidth, lineWidthBoxHeight);
        setTranslationY2(getTranslationY2() - lineWidthBoxHeight);
    }

    /**
     * 下移线宽框高度数
     */
    public void translateDownLineWidthBoxHeight() {
        setTag(R.id.drawline_menu_translate_up_distance_linewidth, Integer.valueOf(0)); //标签置0表示当前未上移
        setTranslationY2(getTranslationY2() + lineWidthBoxHeight);
    }

    /**
     * 恢复至默认
     */
    public void restoreTranslation() {
        // Both offsets are set to zero directly; the two shift tags keep whatever values they
        // held.
        setTranslationX2(0);
        setTranslationY2(0);
    }

    /**
     * The translation helpers route through nineoldandroids' ViewHelper; the drag and the panel
     * shifts both add to these same offsets.
     */
    private void setTranslationX2(float translationX2) {
        ViewHelper.setTranslationX(this, translationX2);
    }

    private float getTranslationX2() {
        return ViewHelper.getTranslationX(this);
    }

    private void setTranslationY2(float translationY2) {
        ViewHelper.setTranslationY(this, translationY2);
    }

    private float getTranslationY2() {
        return ViewHelper.getTranslationY(this);
    }

    /**
     * Returning true for every event keeps the move button receiving the whole gesture, which the
     * GestureDetector needs in order to see the down event and then report scrolls.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    // *************************** interface ***************************
    private void notifyOperation(int type, int value) {
        // With no listener set, the operation is dropped, while the UI changes made in onClick
        // still take effect.
        if (operationListener != null) {
            operationListener.onSingleLineMenuOperation(type, value);
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null turns notifications
     * off.
     */
    public void setOnSingleMenuOperationListener(OnSingleMenuOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * type names the action and value its argument, using the codes listed above onClick.
     */
    public interface OnSingleMenuOperationListener {

        public void onSingleLineMenuOperation(int type, int value);
    }

    public void sendCbas(String cbasName, int viewId) {
        // The panel-opening buttons and the visibility button are excluded; the visibility event
        // is sent by sendCbasOnChangeLineVisibility instead.
        if (viewId == R.id.line_color_change_btn
                || viewId == R.id.line_width_change_btn
                || viewId == R.id.color_select_box
                || viewId == R.id.line_visibale_change_btn) {
            // 这些按钮不在此发送CBAS
        } else {
            BehaviorTracker.logStockAction(1, cbasName, null, false);
        }
    }

    /**
     * 获取线颜色
     */
    public static int getLineColor(int type) {
        // The starting value is the theme default: blue for theme 0, yellow for theme 1 and 0 for
        // any other theme. A type outside 1 to 6 returns that default, so type 9 under theme 0
        // yields blue.
        int color = 0;
        if (ThemeManager.getCurrentTheme() == 0) {
            color = ThemeManager.getColor(R.color.huaxian_blue_color); // 默认
        } else if (ThemeManager.getCurrentTheme() == 1) {
            color = ThemeManager.getColor(R.color.huaxian_yellow_color); // 默认
        }
        switch (type) {
            case 1: {
                //黄色
                color = ThemeManager.getColor(R.color.huaxian_yellow_color);
                break;
            }
            case 2: {
                //白色
                color = ThemeManager.getColor(R.color.huaxian_white_color);
                break;
            }
            case 3: {
                //浅蓝
                color = ThemeManager.getColor(R.color.huaxian_light_blue_color);
                break;
            }
            case 4: {
                //绿色
                color = ThemeManager.getColor(R.color.huaxian_green_color);
                break;
            }
            case 5:
                //粉色
                color = ThemeManager.getColor(R.color.huaxian_pink_color);
                break;
            case 6:
                //深蓝
                color = ThemeManager.getColor(R.color.huaxian_blue_color);
                break;
            default:
                break;
        }
        return color;

    }

    /**
     * 获取线宽度
     */
    public static float[] getLineWidth(int type) {
        // Returns three pixel sizes per width level, rounded to whole pixels by
        // getDimensionPixelSize. Type 1 and any unknown type both yield the 1dp, 3dp and 8dp set;
        // type 2 gives 2, 4 and 9dp; type 3 gives 3, 5 and 10dp.
        Resources res = HexinApplication.getHxApplication().getResources();
        //默认细线参数
        float lineWidth1 = res.getDimensionPixelSize(R.dimen.dimen_1dp);
        float lineWidth2 = res.getDimensionPixelSize(R.dimen.dimen_3dp);
        float lineWidth3 = res.getDimensionPixelSize(R.dimen.dimen_8dp);

        switch (type) {
            case 1: //2px
                //细线参数
                lineWidth1 = res.getDimensionPixelSize(R.dimen.dimen_1dp);
                lineWidth2 = res.getDimensionPixelSize(R.dimen.dimen_3dp);
                lineWidth3 = res.getDimensionPixelSize(R.dimen.dimen_8dp);
                break;
            case 2: //4px
                //中等粗细线
                lineWidth1 = res.getDimensionPixelSize(R.dimen.dimen_2dp);
                lineWidth2 = res.getDimensionPixelSize(R.dimen.dimen_4dp);
                lineWidth3 = res.getDimensionPixelSize(R.dimen.dimen_9dp);
                break;
            case 3: //6px
                //粗线参数
                lineWidth1 = res.getDimensionPixelSize(R.dimen.dimen_3dp);
                lineWidth2 = res.getDimensionPixelSize(R.dimen.dimen_5dp);
                lineWidth3 = res.getDimensionPixelSize(R.dimen.dimen_10dp);
                break;
        }
        return new float[]{lineWidth1, lineWidth2, lineWidth3};

    }
}
