/*
 * Navigation bar for the market board. It shows or hides itself on visibility callbacks and
 * reports news only on tab 0 until that tab's red dot has once been hidden. The hidden flag is
 * read from shared preferences when inflation finishes and written when position 0's dot is
 * hidden, so new instances start with the stored state.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.OnVisibleChangeListener;
import unnamed.SharedPrefs;

/**
 * 行情看板导航条
 */
public class HangQingPageQueueNavBar extends ZiXunPageQueueNavBar implements OnVisibleChangeListener {

    private boolean hideRedDot = false;// 隐藏行情看板红点

    public HangQingPageQueueNavBar(Context context) {
        super(context);
    }

    public HangQingPageQueueNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reads the same preference file and key that onHideRedPoint writes, defaulting to false
        // so the dot shows on first use.
        hideRedDot = SharedPrefs.getBoolean(getContext(),
                "_sp_hexin_hangqing",
                "hangqing_hide_reddot_navibar", false);
    }

    @Override
    public void onVisibleChange(boolean isVisible) {
        if (!isVisible) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isTabExistsNews(int index) {
        // Only the first tab can report news, and only while the stored flag was false at
        // inflation.
        if (!hideRedDot && index == 0) {
            return true;
        }
        return false;

    }

    @Override
    public boolean needClearTabNews() {
        return true;
    }

    @Override
    public void onHideRedPoint(int position) {
        super.onHideRedPoint(position);
        // Only hiding position 0 stores the flag; hideRedDot itself is read back at the next
        // onFinishInflate.
        if (position == 0) {
            SharedPrefs.saveBoolean(getContext(), "_sp_hexin_hangqing",
                    "hangqing_hide_reddot_navibar", true);
        }
    }
}
