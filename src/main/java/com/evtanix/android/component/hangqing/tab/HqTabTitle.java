/*
 * Tab strip for the market pages with four buttons: overview, self-selected, main contracts and
 * foreign markets. Each hosting page calls one select method after inflation to mark its own
 * button. A click on an unselected button logs the choice and dispatches navigation; the page that
 * opens then marks its own button. Selection lives only in the buttons' selected flags, and the
 * select methods depend on the views found in onFinishInflate having been looked up.
 */
package com.evtanix.android.component.hangqing.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.CommonKt;
import unnamed.StockAction;

/**
 * tab buttons: overview, self code, main contracts and foreign markets
 */
public class HqTabTitle extends ConstraintLayout {
    private TextView zhuliBtn, zixuanBtn, zonglanBtn;
    private TextView waipanBtn;
    private View divider;

    private List<TextView> tabButtons;

    public HqTabTitle(Context context) {
        super(context);
    }

    public HqTabTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HqTabTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        zonglanBtn = (TextView) findViewById(R.id.zonglan_btn);
        zixuanBtn = (TextView) findViewById(R.id.zixuan_btn);
        zhuliBtn = (TextView) findViewById(R.id.zhuli_btn);
        waipanBtn = (TextView) findViewById(R.id.btn_waipan);
        divider = findViewById(R.id.divider3);
        // Every button starts unselected until a page calls one of the select methods.
        zonglanBtn.setSelected(false);
        zixuanBtn.setSelected(false);
        zhuliBtn.setSelected(false);
        waipanBtn.setSelected(false);

        // Holds all four buttons so updateSelection can set or clear each one in a single loop.
        tabButtons = new ArrayList<>();
        tabButtons.add(zonglanBtn);
        tabButtons.add(zixuanBtn);
        tabButtons.add(zhuliBtn);
        tabButtons.add(waipanBtn);

        // The handlers are static and read only the clicked view, so they keep no reference to
        // this title.
        zonglanBtn.setOnClickListener(HqTabTitle::onZonglanClick);
        zixuanBtn.setOnClickListener(HqTabTitle::onZixunClick);
        zhuliBtn.setOnClickListener(HqTabTitle::onZhuliClick);
        waipanBtn.setOnClickListener(HqTabTitle::onWaipanClick);

    }

    private static void onZonglanClick(View view) {
        // A tap on the tab that is already selected returns at once, so re-tapping the current
        // page neither logs nor navigates again.
        if (view.isSelected()) return;
        BehaviorTracker.logStockAction(1, "zonglan", null, true);
        MiddlewareProxy.executorAction(new StockAction(1, 2204));
    }

    private static void onZixunClick(View view) {
        if (view.isSelected()) return;
        BehaviorTracker.logStockAction(1, "zixuan", null, true);
        MiddlewareProxy.executorAction(new StockAction(1, 2201));
    }

    private static void onZhuliClick(View view) {
        if (view.isSelected()) return;
        BehaviorTracker.logStockAction(1, "zhuli", null, true);
        // The main contract tab navigates through ZhuLiQihuoListPage.jump, which attaches a
        // pending action, instead of sending a bare StockAction.
        ZhuLiQihuoListPage.jump();
    }

    private static void onWaipanClick(View view) {
        if (view.isSelected()) return;
        BehaviorTracker.logStockAction(1, "waipan", null, true);
        MiddlewareProxy.executorAction(new StockAction(1, 2222));
    }

    public void selectZonglan() {
        // Only the overview tab hides the divider; the other three select methods show it.
        divider.setVisibility(View.GONE);
        updateSelection(zonglanBtn);
    }

    public void selectZixun() {
        updateSelection(zixuanBtn);
        divider.setVisibility(View.VISIBLE);
    }

    public void selectZhuli() {
        updateSelection(zhuliBtn);
        divider.setVisibility(View.VISIBLE);
    }

    public void selectWaiPan() {
        updateSelection(waipanBtn);
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the chosen button medium text and attaches the selected indicator below it. It then
     * sets the selected flag on that button and clears it on the other three.
     */
    private void updateSelection(TextView btn) {
        SuperTextView.useMediumText(btn);
        CommonKt.attachBelowId(btn, R.id.selected_indicator);
        for (TextView bb :
                tabButtons) {
            bb.setSelected(bb == btn);
        }
    }

}
