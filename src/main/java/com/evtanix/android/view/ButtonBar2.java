/*
 * Builds a horizontal row of tab buttons on top of ButtonBar, in one of two forms. In simple mode
 * each button is a plain TextView with a left, middle or right segment background. Otherwise each
 * button is a RelativeLayout cell holding a label, an indicator bar and an optional divider.
 * readAttributes fills the sizes, flags and resource ids from the ButtonBar styleable, and
 * applyTheme turns theme resources into the background and into the selected, unselected and
 * indicator colors. layoutButtons reads these fields: it creates the children when none exist and
 * only restyles them later, with getCurrentSelectedIndex choosing the button that gets the
 * selected look.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

/**
 * 自定义顶部导航button
 *
 */
public class ButtonBar2 extends ButtonBar {
    /**
     * 标题样式，如选中的button有颜色，且颜色会受主题换肤影响
     */
    protected boolean titleStyle = false;
    /**
     * 简单样式，每个按钮为单个TextView，宽高由属性指定
     */
    protected boolean simpleMode = false;

    /**
     * Only the value 1 is tested, in setButtonBackground, where it replaces the default segment
     * drawables with the left, middle and right ids read below.
     */
    protected int customBgStyle = 0;

    //选中outside
    protected int leftSelectedBgRes;
    //未选中outside
    protected int leftNormalBgRes;
    //未选中middle
    protected int middleNormalBgRes;
    //选中middle
    protected int middleSelectedBgRes;
    //选中outside
    protected int rightSelectedBgRes;
    //未选中outside
    protected int rightNormalBgRes;

    /**
     * Width in pixels of each button. In simple mode it comes from an attribute; otherwise it is
     * the window width split evenly, and fillWidth recomputes it with side margins.
     */
    protected int buttonWidth;
    protected int itemHeight;
    /**
     * Both text sizes are pixel values applied with COMPLEX_UNIT_PX, and they are 0 when the
     * attribute is absent.
     */
    protected int normalTextSize;
    protected int selectedTextSize;
    protected int indicatorWidth;
    protected int indicatorHeight;
    protected int dividerHeight;
    /**
     * The color fields hold resolved color values written by applyTheme, not resource ids.
     */
    protected int unselectedTextColor;
    protected int selectedTextColor;
    protected int indicatorColor;
    protected int indicatorBottomMargin;
    protected boolean hasTabImages;
    /**
     * A value of 0 means the attribute was not given, so applyTheme keeps the palette color.
     */
    protected int selectedTextColorRes;
    protected int unselectedTextColorRes;
    /**
     * 0 selects a theme drawable as the background; any other id is resolved as a color.
     */
    protected int backgroundRes;
    protected boolean fillWidth;

    public ButtonBar2(Context context) {
        super(context);
    }

    /**
     * Outside simple mode the buttons share the window width equally: 1080 px over 3 buttons gives
     * 360 each. Integer division drops the remainder, so 1080/7 gives 154 and leaves 2 px unused.
     * The buttonCount check prevents division by zero.
     */
    public ButtonBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.simpleMode && buttonCount > 0) {
            this.buttonWidth = HexinUtils.getWindowWidth()/buttonCount;
        }
    }

    @Override
    protected void applyTheme() {
        Context context = getContext();

        // titleStyle chooses between two palettes. Simple mode also matters inside the title
        // palette but not in the other one.
        if (titleStyle) {
            if (backgroundRes!=0) {
                setBackgroundColor(ThemeManager.getColor(getContext(), backgroundRes));
            }else {
                setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.titlebar_normal_bg_img));
            }
            indicatorColor = ThemeManager.getColor(context, R.color.lingzhanggu_select_textcolor);
            if (simpleMode) {
                selectedTextColor = ThemeManager.getColor(getContext(), R.color.stock_price_prewarning_color);
                unselectedTextColor = ThemeManager.getColor(getContext(), R.color.stock_price_prewarning_unselected_color);
            } else {
                selectedTextColor = ThemeManager.getColor(context, R.color.lingzhanggu_select_textcolor);
                unselectedTextColor = ThemeManager.getColor(context, R.color.weituo_pagenavi_unselect_textcolor);
            }
        } else {
            if (backgroundRes!=0) {
                setBackgroundColor(ThemeManager.getColor(getContext(), backgroundRes));
            }else {
                setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.dragable_list_title_bg));
            }
            indicatorColor = ThemeManager.getColor(context, R.color.theme_general_4765c4_4765c4);
            selectedTextColor = ThemeManager.getColor(context, R.color.new_red);
            unselectedTextColor = ThemeManager.getColor(context, R.color.text_dark_color);
        }

        // 特定页面按VIP状态切换背景
        if (pageId == 3114 ||
            pageId == 3115 ||
            pageId == 3125) {
            // This runs after both palettes, so on these three page ids it replaces any background
            // set above, including one from backgroundRes.
            if(HexinUtils.isUserVIP()) {
                setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.titlebar_vip_bg_img));
            } else {
                setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.titlebar_normal_bg_img));
            }
        }
        // The explicit color attributes are applied last, so they override the colors of either
        // palette.
        if(selectedTextColorRes!=0){
            selectedTextColor = ThemeManager.getColor(getContext(), selectedTextColorRes);
        }
        if(unselectedTextColorRes!=0){
            unselectedTextColor = ThemeManager.getColor(getContext(), unselectedTextColorRes);
        }

        // Two 10dp margins are removed before the width is split. If dimen_10dp resolves to 30 px,
        // 4 buttons on a 1080 px window get (1080-60)/4 = 255 px each.
        if(fillWidth && buttonCount > 0){
            int margin = 2*getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
            buttonWidth = (HexinUtils.getWindowWidth()-margin)/buttonCount;
        }
    }

    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        // The base class reads its own attributes first; the ButtonBar styleable is then read
        // again here by position.
        super.readAttributes(context, attrs);
        if (context != null && attrs != null) {
            TypedArray typArr = context.obtainStyledAttributes(attrs,
                    R.styleable.ButtonBar);//解析自定义属性
            // Each number is a position in R.styleable.ButtonBar. A missing attribute yields the
            // default shown, so most sizes become 0 while dividerHeight falls back to 55 px.
            normalTextSize = typArr.getDimensionPixelSize(18, 0);
            selectedTextSize = typArr.getDimensionPixelSize(17, 0);
            titleStyle = typArr.getBoolean(12, false);
            indicatorBottomMargin = typArr.getDimensionPixelSize(16, 0);
            indicatorWidth = (int)typArr.getDimension(2, 0);
            indicatorHeight = (int)typArr.getDimension(1, 0);
            dividerHeight = (int)typArr.getDimension(5, 55);
            simpleMode = typArr.getBoolean(14, false);
            // buttonWidth and itemHeight are read only in simple mode. Only buildTextViewButtons
            // uses itemHeight.
            if (simpleMode) {
                buttonWidth = (int)typArr.getDimension(6, 0);
                itemHeight = (int)typArr.getDimension(4, 0);
            }
            hasTabImages = typArr.getBoolean(10, false);
            customBgStyle = typArr.getInteger(7, 0);

            // -1 marks an absent custom background. setButtonBackground compares against -1 to
            // fall back to the built-in drawables.
            leftSelectedBgRes = typArr.getResourceId(9, -1);
            leftNormalBgRes = typArr.getResourceId(8, -1);
            middleSelectedBgRes = typArr.getResourceId(22, -1);
            middleNormalBgRes = typArr.getResourceId(21, -1);
            rightSelectedBgRes = typArr.getResourceId(20, -1);
            rightNormalBgRes = typArr.getResourceId(19, -1);

            backgroundRes = typArr.getResourceId(3,0);

            fillWidth=typArr.getBoolean(11,false);

            selectedTextColorRes = typArr.getResourceId(23,0);
            unselectedTextColorRes = typArr.getResourceId(24,0);
            // recycle must come after the last read, because the TypedArray cannot be used once it
            // is recycled.
            typArr.recycle();
        }
        // The list starts empty here. setBackgroundFromName reads it by button index, so it needs
        // one entry per button before layoutButtons runs.
        if (hasTabImages) {
            tabImageNames = new ArrayList<String>();
        }
    }

    @Override
    protected void layoutButtons() {
        // With no buttons neither builder runs, so no children are created.
        if (buttonCount == 0) {
            return;
        }
        if (this.simpleMode) {
            buildTextViewButtons();
        } else {
            buildLayoutButtons();
        }
    }



    /**
     * Whether the bar already has children decides the path. With none, one TextView is created
     * per button, sized buttonWidth by itemHeight, tagged with getButtonCBASId and recorded
     * through setLastSelectButton. Otherwise the existing children are recolored, with each
     * child's position taken as its button index.
     */
    private void buildTextViewButtons(){
        int lastSelectedButtonIndex = -1;
        TextView selectedButtonView = null;

        int count = this.getChildCount();
        TextView buttonView = null;
        int index = getCurrentSelectedIndex();

        if(count == 0){//首次进入
            String str = null;
            String id = null;
            this.buttonViews = new ArrayList<TextView>(buttonCount);
            for (int i = 0; i < buttonCount; i++) {//添加控件
                str = getButtonName(i);
                id = getButtonCBASId(i);
                buttonView = new TextView(getContext());
                buttonView.setTag(id);
                buttonView.setSingleLine();
                buttonView.setText(str);
                buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                if (i == index) {
                   // On the first build the previous index passed is -1, since no button was
                   // selected yet.
                   changeSelectedIndex(lastSelectedButtonIndex, i);
                   lastSelectedButtonIndex = i;
                   buttonView.setTextColor(selectedTextColor);
                   setButtonBackground(buttonView,index,buttonCount,true);
                   selectedButtonView = buttonView;
                } else {
                   buttonView.setTextColor(unselectedTextColor);
                   setButtonBackground(buttonView,i,buttonCount,false);
                }
                buttonView.setOnClickListener(this);
                buttonView.setGravity(Gravity.CENTER);
                this.buttonViews.add(buttonView);
                this.addView(buttonView, new LinearLayout.LayoutParams(this.buttonWidth, this.itemHeight));
            }
            setLastSelectButton(selectedButtonView);
        } else {
            // count here is the number of children, and it is passed on to setButtonBackground, so
            // the right-hand segment goes to the last child.
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof TextView) {
                    buttonView = (TextView)view;
                    if (i == index) {
                        buttonView.setSelected(true);
                        buttonView.setTextColor(selectedTextColor);
                        //+++++++背景变化++++++++
                        setButtonBackground(buttonView,i,count,true);
                        //-------背景变化--------
                    } else {
                        buttonView.setSelected(false);
                        buttonView.setTextColor(unselectedTextColor);
                        setButtonBackground(buttonView,i,count,false);
                    }
                }
            }
        }
    }

    /**
     * The drawable is chosen by position. With count 3, index 0 gets left, 1 gets middle and 2
     * gets right. With a single button, index 0 matches the first test and gets the left drawable.
     */
    private void setButtonBackground(TextView buttonView, int index, int count, boolean hasSelected){
        if (buttonView == null) {
            return;
        }
        if(index==0){ //左侧按钮
            if(hasSelected){ //第一个
                buttonView.setBackgroundResource(R.drawable.stock_warning_menu_left_selected);
            }else{
                buttonView.setBackgroundResource(R.drawable.stock_warning_menu_left_normal);
            }
        } else if (index == count - 1) { //右侧按钮
            if(hasSelected){
                buttonView.setBackgroundResource(R.drawable.stock_warning_menu_right_selected);
            }else{
                buttonView.setBackgroundResource(R.drawable.stock_warning_menu_right_normal);
            }
        } else { //中间按钮
            if(hasSelected){
                buttonView.setBackgroundResource(R.drawable.stock_warning_menu_middle_selected);
            }else{
                buttonView.setBackgroundResource(R.drawable.stock_warning_menu_middle_normal);
            }
        }

        // 定制按钮背景样式
        if(customBgStyle==1){
            // In this style the default just set is replaced by a theme-resolved drawable: the
            // attribute id when one was given, otherwise the gznhg left or right drawables.
            if (index == 0) { //左侧按钮
                if (hasSelected) { //第一个
                    if (leftSelectedBgRes == -1) {
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.gznhg_buttonbar_left_click));
                    } else {
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), leftSelectedBgRes));
                    }
                } else {
                    if (leftNormalBgRes == -1) {
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.gznhg_buttonbar_left_normal));
                    } else {
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), leftNormalBgRes));
                    }
                }
            } else if (index == count - 1) { //右侧按钮
                if (hasSelected) {
                    if(rightSelectedBgRes == -1){
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.gznhg_buttonbar_right_click));
                    } else {
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), rightSelectedBgRes));
                    }
                } else {
                    if(rightNormalBgRes == -1){
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.gznhg_buttonbar_right_normal));
                    } else {
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), rightNormalBgRes));
                    }
                }
            } else { //中间按钮
                // Middle buttons have no fallback here; with -1 they keep the default segment
                // drawable set above.
                if (hasSelected) {
                    if (middleSelectedBgRes != -1) {
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), middleSelectedBgRes));
                    }
                } else {
                    if (middleNormalBgRes != -1) {
                        buttonView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), middleNormalBgRes));
                    }
                }
            }
        }
    }

    /**
     * The first loop restyles the cells that already exist and returns if any were found. Only a
     * bar with no RelativeLayout children reaches the building loop.
     */
    private void buildLayoutButtons(){
        int lastSelectedButtonIndex = -1;
        TextView selectedButtonView = null;
        // isFirstTime turns false as soon as one RelativeLayout child is seen, and that skips the
        // building loop below.
        boolean isFirstTime = true;
        int count = getChildCount();
        int index = getCurrentSelectedIndex();
        for (int i = 0; i < count; i++) {
            View layout = getChildAt(i);
            if (layout instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) layout;
                TextView buttonView;
                int layoutChildCount = relativeLayout.getChildCount();
                for (int j = 0; j < layoutChildCount; j++) {
                    if (!(relativeLayout.getChildAt(j) instanceof TextView)) {
                        continue;
                    }
                    buttonView = (TextView) relativeLayout.getChildAt(j);
                    if(hasTabImages){
                        setBackgroundFromName(i, buttonView);
                    }
                    // Labels tagged "0000001" are skipped by this pass and keep their current
                    // style.
                    if (buttonView.getTag() instanceof String && TextUtils.equals("0000001", (String) buttonView.getTag())) {

                    } else {
                        if (i == index) {
                            buttonView.setSelected(true);
                            buttonView.setTextColor(selectedTextColor);
                            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                            // 8888 is the id given to each indicator bar when it is built below.
                            // Toggling it shows the bar only under the selected tab.
                            layout.findViewById(8888).setVisibility(View.VISIBLE);
                        } else {
                            buttonView.setSelected(false);
                            buttonView.setTextColor(unselectedTextColor);
                            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                            layout.findViewById(8888).setVisibility(View.INVISIBLE);
                        }
                        // Dividers are re-themed only where one was built. findViewById returns
                        // null when dividerHeight was 0, and the null check covers that case.
                        if (!this.titleStyle && i != buttonCount - 1) {
                            View v2 = layout.findViewById(getDataId(i));
                            if (v2 != null) {
                                ((ImageView)v2).setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.navi_divider));
                            }
                        }
                    }
                }
                isFirstTime = false;
                continue;
            }
        }


        int length = buttonCount;
        if (!isFirstTime) {
            return;
        } else {
            // A new list is created only on first build, so refreshes keep the original
            // buttonViews.
            this.buttonViews = new ArrayList<TextView>(length);
        }
        for (int i = 0; i < length; i++) {
            RelativeLayout r = new RelativeLayout(getContext());
            String str = getButtonName(i);
            String id = getButtonCBASId(i);
            TextView buttonView = new TextView(getContext());
            buttonView.setTag(id);
            buttonView.setSingleLine();
            buttonView.setText(str);
            if(hasTabImages){
                setBackgroundFromName(i, buttonView);
            }
            buttonView.setContentDescription(str);

            if (i == index) {
               changeSelectedIndex(lastSelectedButtonIndex, i);
               lastSelectedButtonIndex = i;
               buttonView.setTextColor(selectedTextColor);
               buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
               // The selected tab's id is passed to setTabCBAS only while building, not on later
               // refreshes.
               setTabCBAS(id);
               selectedButtonView = buttonView;
            } else {
               buttonView.setTextColor(unselectedTextColor);
               buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            }
            buttonView.setOnClickListener(this);
            buttonView.setGravity(Gravity.CENTER);
            this.buttonViews.add(buttonView);
            // 以上为文字
            final RelativeLayout r2 = new RelativeLayout(getContext());
            // r2 is a full-width strip indicatorHeight tall, pinned to the cell bottom. p2 is the
            // object already given to r2, so setting bottomMargin afterwards still lifts the
            // strip.
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
            p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            r2.setLayoutParams(p2);
            p2.bottomMargin = indicatorBottomMargin;
            // The indicator is indicatorWidth wide and centered in the strip, filled with
            // indicatorColor.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView v = new ImageView(this.getContext());
            v.setLayoutParams(p);
            v.setBackgroundColor(indicatorColor);
            v.setId(8888);
            if (i == index) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
            r2.addView(v);
            r.addView(r2);
            // The divider is 1 px wide and dividerHeight tall, centered vertically on the cell's
            // right edge. It is left out after the last button, in title style, or when
            // dividerHeight is 0.
            if (!this.titleStyle && i != buttonCount - 1 && dividerHeight != 0) {
                RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(1, dividerHeight);
                p3.addRule(RelativeLayout.CENTER_VERTICAL);
                p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ImageView v2 = new ImageView(this.getContext());
                v2.setLayoutParams(p3);
                v2.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.navi_divider));
                v2.setId(getDataId(i));
                r.addView(v2);
            }
            RelativeLayout.LayoutParams lp;
            // The last label takes MATCH_PARENT, so it fills whatever width remains; the others
            // are buttonWidth wide.
            if(i == buttonCount - 1){
                lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                buttonView.setLayoutParams(lp);
            }else{
                lp = new RelativeLayout.LayoutParams(buttonWidth,
                        LayoutParams.MATCH_PARENT);
                buttonView.setLayoutParams(lp);
            }
            // The label is added after the strip and divider, so it is drawn above them.
            r.addView(buttonView);
            int dividerId = getDataId(i);
            // The hook runs before the cell is attached to the bar, and it gets the divider id for
            // positioning against it.
            onButtonLayoutCreated(r, i, buttonCount, dividerId);
            // The cell itself uses the same width rule as its label: the last cell fills the rest,
            // the others are buttonWidth.
            if (i == buttonCount - 1) {
                lp = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                lp = new RelativeLayout.LayoutParams(buttonWidth,
                        LayoutParams.MATCH_PARENT);
            }
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.addView(r, lp);
        }
        // Recording the selected label lets later selection changes find the previous button.
        setLastSelectButton(selectedButtonView);
    }

    /**
     * This looks up a drawable by the tab's name in the app package. An empty name, or a name
     * getIdentifier cannot find (it returns 0), leaves the current background as it is.
     */
    private void setBackgroundFromName(int index, TextView buttonView) {
        if (TextUtils.isEmpty(tabImageNames.get(index))) {
            return;
        }
        int resId = getContext().getResources().getIdentifier(tabImageNames.get(index), "drawable", getContext().getPackageName());
        if (resId == 0) {
            return;
        }
        buttonView.setBackgroundResource(resId);
    }




    /**
     * This is overridden with an empty body, so nothing runs here when the selection changes.
     */
    @Override
    protected void onSelectionChanged() {}

    /**
     * This empty hook is called once per cell during buildLayoutButtons, for subclasses to add
     * views to the cell.
     */
    public void onButtonLayoutCreated(RelativeLayout parent, int index, int length, int dividerId) {
    }


}
