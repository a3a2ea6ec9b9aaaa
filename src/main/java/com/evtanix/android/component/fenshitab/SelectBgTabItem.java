/*
 * Tab item that marks selection by showing an underline bar and bolding and checking its text
 * view, with a red tip toggled on that same text view. The bar and the text are found in
 * onFinishInflate, so the setters rely on inflation having run. setTabName sizes the bar to the
 * measured text width, and the touch overrides only delegate to the superclass.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.futures.R;

public class SelectBgTabItem extends BaseTabItem {
    private View indicatorBar;
    protected com.evtanix.android.view.RedTipTextView tabNameView;

    public SelectBgTabItem(Context context) {
        super(context);
    }

    public SelectBgTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicatorBar = findViewById(R.id.bar);
        tabNameView = (com.evtanix.android.view.RedTipTextView) findViewById(R.id.redtiptext);
    }

    @Override
    public void setDefaultBg() {
        // Invisible rather than gone, so the bar keeps its space and the tab does not shift
        // between states.
        indicatorBar.setVisibility(View.INVISIBLE);
        tabNameView.getPaint().setFakeBoldText(false);
        tabNameView.setChecked(false);
    }

    @Override
    public void setSelectedBg() {
        indicatorBar.setVisibility(View.VISIBLE);
        tabNameView.getPaint().setFakeBoldText(true);
        tabNameView.setChecked(true);
    }

    @Override
    public void showNewTip(boolean showTip) {
        if (showTip) {
            tabNameView.setRedTipVisibility(View.VISIBLE);
        } else {
            // Hiding uses the text view's own RED_TIP_INVISIBLE constant rather than a View
            // visibility value.
            tabNameView.setRedTipVisibility(com.evtanix.android.view.RedTipTextView.RED_TIP_INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setTabName(String tabName) {
        if (tabNameView != null && tabName != null) {
            tabNameView.setText(tabName);
            // The bar's width becomes the name's drawn width in pixels under the current paint, so
            // the bar spans exactly the text.
            indicatorBar.getLayoutParams().width = (int) tabNameView.getPaint().measureText(tabName);
        }
    }

}
