/*
 * Holds two tappable TextView tabs, each tagged with an integer id, and colours the selected one
 * differently. A click on a different tab updates curIndex, re-colours the children and notifies
 * the OnTabChangeListener. setmCurIndex re-colours without notifying.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.OnTabChangeListener;

public class HangQingTitleView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts equal to the tag given to the tv_zx tab, so that tab is coloured as selected after
     * inflation.
     */
    private int curIndex = 5022;
    /**
     * Null until setmOnTabChangeListener is called; clicks then only re-colour the tabs.
     */
    OnTabChangeListener tabChangeListener;

    public HangQingTitleView(Context context) {
        super(context);
    }

    public HangQingTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HangQingTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindTabClicks();
    }

    private void bindTabClicks() {
        TextView tvZlhy = (TextView) findViewById(R.id.tv_zlhy);
        tvZlhy.setTag(4076);
        TextView tvZx = (TextView) findViewById(R.id.tv_zx);
        tvZx.setTag(5022);

        tvZlhy.setOnClickListener(this);
        tvZx.setOnClickListener(this);

        initTheme();
    }

    /**
     * Casts every child to TextView, so the layout must contain only TextViews or a
     * ClassCastException is thrown. Children without an Integer tag keep their colour.
     */
    public void initTheme() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            if (tv.getTag() instanceof Integer) {
                if (((int) (Integer) tv.getTag()) == curIndex) {
                    tv.setTextColor(ThemeManager.getColor(getContext(), R.color.switch_circle));
                } else {
                    tv.setTextColor(ThemeManager.getColor(getContext(), R.color.lingzhanggu_unselect_textcolor));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = -1;
        // A view without an Integer tag gives index -1, which still becomes the selection unless
        // -1 is already current.
        if (v.getTag() instanceof Integer) {
            index = (int) (Integer) v.getTag();

        }
        if (index == curIndex) {
            return;
        }
        curIndex = index;
        initTheme();
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(curIndex);
        }
    }

    public int getmCurIndex() {
        return curIndex;
    }

    /**
     * Re-colours only on a real change and never calls the listener, so callers can sync the
     * selection without triggering onTabChanged.
     */
    public void setmCurIndex(int mCurIndex) {
        if (this.curIndex != mCurIndex) {
            this.curIndex = mCurIndex;
            initTheme();
        }
    }

    public void setmOnTabChangeListener(OnTabChangeListener l) {
        this.tabChangeListener = l;
    }

}
