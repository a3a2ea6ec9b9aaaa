/*
 * A FrameLayout page whose only behavior lies in its title bar. It does not consume menu
 * selections, its container lifecycle callbacks do nothing, and it reports the bottom bar as
 * visible. getTitleStruct builds a new title on every call. The middle holds a two-button menu
 * with zixuan_btn checked, the right holds a search view and the left a market view. Tapping
 * zhuli_btn logs the click and hands a StockAction to MiddlewareProxy.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.evtanix.android.component.ViewSearch;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.SelfStockListener;
import unnamed.BehaviorTracker;
import unnamed.TitleStruct;

public class HangQingSelfcodePage extends FrameLayout implements SelfStockListener {

    public HangQingSelfcodePage(Context context) {
        super(context);
    }

    public HangQingSelfcodePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HangQingSelfcodePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        // Inflated with a null parent, so the root's layout attributes are not applied until the
        // view is attached; ZhuLiQihuoListPage inflates the same layout with the checked states
        // swapped.
        View middleView = LayoutInflater.from(getContext()).inflate(R.layout.view_stock_hangqing_menu, null);
        ((CheckedTextView) middleView.findViewById(R.id.zixuan_btn)).setChecked(true);
        CheckedTextView zhuliBtn = (CheckedTextView) middleView.findViewById(R.id.zhuli_btn);
        zhuliBtn.setChecked(false);
        // Only zhuli_btn gets a click listener here, so tapping the already checked zixuan_btn
        // runs no code from this page.
        zhuliBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged under "zhuli" first, then the action is executed with its
                // numeric arguments passed as given.
                BehaviorTracker.logStockAction(1, "zhuli", null, true);
                MiddlewareProxy.executorAction(new StockAction(1, 2276));
            }
        });
        titleStruct.setMiddleView(middleView);
        // The right view is cast to ViewSearch, so the root of view_title_search must be of that
        // type or the cast throws.
        ViewSearch viewSearch = (ViewSearch) LayoutInflater.from(getContext()).inflate(R.layout.view_title_search, null, false);
        titleStruct.setRightView(viewSearch);
        View marketView = LayoutInflater.from(getContext()).inflate(R.layout.view_title_market, null, false);
        titleStruct.setLeftView(marketView);
        return titleStruct;
    }

    public void onComponentContainerForeground() {
    }

    public void onComponentContainerBackground() {
    }

    public void onComponentContainerRemove() {
    }

    public boolean getBottomVisiable() {
        return true;
    }
}
