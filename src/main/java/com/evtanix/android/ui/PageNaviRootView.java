/*
 * Linear layout that, once inflated, looks up an optional child with the back id and makes a tap
 * on it send a back-key action through the middleware proxy. It keeps no state and adds nothing
 * beyond that one listener.
 */
package com.evtanix.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BackKeyAction;

public class PageNaviRootView extends LinearLayout {

    public PageNaviRootView(Context context) {
        super(context);
    }

    public PageNaviRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PageNaviRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View backBtn = this.findViewById(R.id.back);
        // Layouts without a back child are allowed; no listener is set then.
        if (backBtn != null) {
            backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MiddlewareProxy.executorAction(new BackKeyAction(1));
                }
            });
        }
    }

}
