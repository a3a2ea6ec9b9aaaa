/*
 * List row that shows a name, a right arrow and a divider line, all colored from the current
 * theme. Its views are looked up and themed at inflation. initTheme can be called again to re-read
 * the theme resources.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * @description: 实现条目的分割线条以及箭头的显示
 */
public class TitleItem extends RelativeLayout {

    private TextView nameView;
    private ImageView arrowView;
    private View lineView;

    public TitleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.name);
        arrowView = (ImageView) findViewById(R.id.img);
        lineView = findViewById(R.id.line0);
        initTheme();
    }

    /**
     * Resolves the background, divider and text colors and the arrow drawable again on every call,
     * so it can restyle an existing row without inflating it again. It needs the views found in
     * onFinishInflate.
     */
    public void initTheme() {
        int bgColor = ThemeManager.getColor(getContext(),R.color.apply_item_bg);
        int lineColor = ThemeManager.getColor(getContext(),R.color.list_divide_color);
        int arrowRes = ThemeManager.getDrawableRes(getContext(),R.drawable.rzrq_function_item_right_arrow);
        int textColor = ThemeManager.getColor(getContext(),R.color.text_dark_color);
        this.setBackgroundColor(bgColor);
        lineView.setBackgroundColor(lineColor);
        arrowView.setImageResource(arrowRes);
        nameView.setTextColor(textColor);
    }

    /**
     * A null name keeps the previous text, while an empty string clears it.
     */
    public void setNameValue(String name) {
        if (name != null) {
            nameView.setText(name);
        }
    }

}
