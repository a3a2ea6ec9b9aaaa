/*
 * Hosts one inflated quote layout and forwards quote data to it for display; loadHangqingLayout
 * must run before resetHQData, which casts that layout to PrewarningDisplayer.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import unnamed.PrewarningDisplayer;

/**
 * 行情预警区域的容器，填充行情数据
 */

public class PrewarningHangqingContainer extends LinearLayout {

    private LinearLayout hangqingLayout;

    public PrewarningHangqingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadHangqingLayout(String cellConfig) {
        // Each call inflates and adds another child that fills the container, and the field points
        // to the newest one.
        hangqingLayout = (NormalHangqingWarning)LayoutInflater.from(getContext()).inflate(R.layout.component_normal_hangqing_warning, null);
        addView(hangqingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void resetHQData(PrewarningAddCondition.StockInfo info, int textColor, int focusColor, int backgroundColor) {
        // A null info leaves the current display unchanged.
        if (info == null){
            return;
        }
        ((PrewarningDisplayer)hangqingLayout).display(info, textColor, focusColor, backgroundColor);
    }
}
