/*
 * Title-bar component that binds a left layout, a right text, two themed separator lines and a tip
 * label from its inflated layout, and offers setters for them. Every view is looked up in
 * onFinishInflate, so the setters only work after inflation. setText, setTextColor and
 * setContentClickListener check for a missing view; setTipsView and setSplitLine do not.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * @description: 标题栏上的文字、提示及分割线控件
 */
public class TitleBarTextView extends RelativeLayout {

    /**
     * Values for setSplitLine: LEFT shows only the divider line, RIGHT only the fen line, NO shows
     * neither and ALL shows both.
     */
    public static final int SPLIT_LEFT = 1;
    public static final int SPLIT_RIGHT = 2;
    public static final int SPLIT_NO = 3;
    public static final int SPLIT_ALL = 4;

    /**
     * 左边的父布局
     */
    private View leftLayout;
    /**
     * 右边的控件
     */
    private TextView rightText;

    /**
     * 分割线
     */
    private ImageView fenLineView;
    private ImageView dividerLineView;
    private TextView tipsView;

    public TitleBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarTextView(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftLayout = findViewById(R.id.titlebar_left_layout);
        // The left layout gets a themed transparent background at inflation.
        leftLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_transparent_transparent));
        rightText = (TextView) findViewById(R.id.titlebar_rightview_text);
        fenLineView = (ImageView) findViewById(R.id.title_bar_fenline_iv);
        // Both lines use the same themed drawable, resolved once here.
        fenLineView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.title_bar_fenline));
        dividerLineView = (ImageView) findViewById(R.id.title_bar_dividerline_iv);
        dividerLineView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.title_bar_fenline));
        tipsView = (TextView) findViewById(R.id.tips_view);

    }

    /**
     * 设置右边文字描述
     * @param text
     */
    public void setText(String text){
        if(rightText != null){
            rightText.setText(text);
        }
    }

    /**
     * Null or empty text leaves the tip untouched, so a tip that was already shown keeps its old
     * text and stays visible. The text color is white whatever background is passed.
     */
    public void setTipsView(String text,int backgroundRes) {
        if (!TextUtils.isEmpty(text)) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(text);
            tipsView.setTextColor(getResources().getColor(com.evtanix.android.futures.R.color.white));
            tipsView.setBackgroundResource(backgroundRes);
        }

    }

    public void setTextColor(int color){
        if(rightText != null){
            rightText.setTextColor(color);
        }
    }

    /**
     * 点击左边布局所要传递的事件
     * @param listener
     */
    public void setContentClickListener(OnClickListener listener){
        // Replaces any click listener already on the left layout, including the popup handler a
        // subclass sets there.
        if(leftLayout != null){
            leftLayout.setOnClickListener(listener);
        }
    }

    /**
     * 设置分割线的显示与隐藏
     */
    public void setSplitLine(int type){
        // Any value other than the four constants leaves both lines as they are.
        switch (type) {
            case SPLIT_LEFT:

                fenLineView.setVisibility(GONE);
                dividerLineView.setVisibility(VISIBLE);
                break;
            case SPLIT_RIGHT:
                fenLineView.setVisibility(VISIBLE);
                dividerLineView.setVisibility(GONE);
                break;
            case SPLIT_NO:
                dividerLineView.setVisibility(GONE);
                fenLineView.setVisibility(GONE);
                break;
            case SPLIT_ALL:
                fenLineView.setVisibility(VISIBLE);
                dividerLineView.setVisibility(VISIBLE);
                break;
        }

    }

}
