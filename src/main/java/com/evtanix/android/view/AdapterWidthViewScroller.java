/*
 * Scroller that reports its own last positive measured width as the window width, and uses the
 * parent class's getWindowWidth until a positive measure has happened.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;

import unnamed.AppLog;

/**
 * 调整容器的大小为adapter容器大小的的菜单栏
 * 通过改变windows的宽度的方式达到同步的目的
 */
public class AdapterWidthViewScroller extends ViewScroller {
    //固定一行
    private int visibleCount = 1;
    //测量得到的宽度
    private int measuredWidth;

    public AdapterWidthViewScroller(Context context) {
        super(context);
    }

    public AdapterWidthViewScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewScroller, defStyle, 0);
        // Only this constructor reads visibleCount from attributes; the other two keep the default
        // of 1.
        visibleCount = ta.getInt(R.styleable.ViewScroller_visibleCount, 1);
        ta.recycle();
    }

    public AdapterWidthViewScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero-width measure pass keeps the previous value, so getWindowWidth does not fall back
        // once a positive width is known.
        if (getMeasuredWidth() > 0) {
            //记录测量宽度，供getWindowWidth使用
            measuredWidth = getMeasuredWidth();
        }
        AppLog.logDebug("AutoAdppterWidthViewScroller", "onMeasure:" + measuredWidth + " getWindowWidth():" + getWindowWidth());

    }

    /**
     * A measuredWidth of zero or less means no positive measure has happened yet.
     */
    @Override
    protected int getWindowWidth() {
        //优先使用测量得到的宽度
        return measuredWidth <= 0 ? super.getWindowWidth() : measuredWidth;
    }
}
