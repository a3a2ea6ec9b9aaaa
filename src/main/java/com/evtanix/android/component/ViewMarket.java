/*
 * A market shortcut button. After inflation it skins its back image with the market drawable, and
 * on click it logs a "market" behavior and runs a StockAction through MiddlewareProxy.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.library.skin.SkinAttrType;
import com.evtanix.lib.photo.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.SkinThemeManager;
import unnamed.BehaviorTracker;

/**
 * 行情按钮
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
        // R here is com.evtanix.lib.photo.R, so the back id comes from that library while the
        // drawable comes from the futures R.
        ImageView imageView = (ImageView) findViewById(R.id.back);
        SkinThemeManager.getInstance().applySkin(imageView, SkinAttrType.drawble_src, com.evtanix.android.futures.R.drawable.theme_hangqing_market);
        // The listener sits on the whole layout, so a tap anywhere on it triggers the action. A
        // new StockAction(1, 2403) is built on each click.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BehaviorTracker.logStockAction(1, "market", null, true);
                ActionRequest actionRequest = new StockAction(1,
                        2403);
                MiddlewareProxy.executorAction(actionRequest);

            }
        });
    }
}
