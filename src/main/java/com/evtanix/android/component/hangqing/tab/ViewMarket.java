/*
 * Market button in the market tab header. It themes its icon through SkinManager and, when tapped,
 * logs a market action and dispatches a StockAction through MiddlewareProxy.
 */
package com.evtanix.android.component.hangqing.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.library.skin.SkinAttrType;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.SkinManager;
import unnamed.StockAction;

/**
 * "市场"按钮
 */
public class ViewMarket extends LinearLayout {

    public ViewMarket(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewMarket(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ImageView v = (ImageView) findViewById(R.id.back);
        // The icon's image is assigned through SkinManager with the themed market drawable rather
        // than set on the ImageView directly.
        SkinManager.getInstance().setSkinAttr(v, SkinAttrType.drawble_src, R.drawable.theme_hangqing_market);

        // The listener is set on the whole layout, so a tap anywhere on the button triggers it,
        // not only a tap on the icon.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorTracker.logStockAction(1, "market", null, true);
                MiddlewareProxy.executorAction(new StockAction(1, 2403));
            }
        });
    }
}
