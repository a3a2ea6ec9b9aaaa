/*
 * A themed guide card whose button logs the tap, stores that the sync-to-watchlist tip was shown,
 * and dispatches action 10003. The layout is inflated into this RelativeLayout in onFinishInflate.
 * initView must run after that, because it looks up the inflated children and applies
 * theme-resolved backgrounds to them.
 */
package com.evtanix.android.weituo.component.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpGuideRecode;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.StockAction;
import unnamed.TradeCalcUtil;
import unnamed.BehaviorTracker;

/**
 * 持仓同步至 自选提示
 */
public class ChiCangToSelfGuide extends RelativeLayout implements View.OnClickListener {
    public ChiCangToSelfGuide(Context context) {
        super(context);
    }

    public ChiCangToSelfGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChiCangToSelfGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates with this view as the parent, so the layout's children attach directly to this
        // card.
        LayoutInflater.from(getContext()).inflate(R.layout.trade_guide_sync_chicang_to_self, this);
        initView();
    }

    public void initView() {
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rlChicangToSelf);
        rlRoot.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.common_bg_ffffffff_ff3d3d42_5_5));
        Button btnGuide = (Button) rlRoot.findViewById(R.id.btnGuide);

        //设置背景
        View viewShadow = findViewById(R.id.viewChiCangToSelf);
        viewShadow.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.trade_shadow_tip_chicang_sync_self));

        btnGuide.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.common_bg_ff4765c4_ff628aed_5_5));
        btnGuide.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The shown flag is stored before the action is dispatched, so it is set even if the
        // navigation leaves this view.
        recordTipShown();
        SpGuideRecode.INSTANCE.setHasShowSyncToSelfInTrade(true);
        MiddlewareProxy.executorAction(new StockAction(1, 10003));
    }

    // 记录点击
    private void recordTipShown() {
        // The key becomes "jiaoyi.tishi.jiazixuan" in real trading and
        // "monijiaoyi.tishi.jiazixuan" while simulated trading is active.
        String tipString = "jiaoyi";
        if (TradeCalcUtil.isCurrentSimulated()) {
            tipString = "monijiaoyi";
        }
        String prefix = tipString + ".tishi.jiazixuan";
        BehaviorTracker.logPageToggle(prefix, false);
    }
}
