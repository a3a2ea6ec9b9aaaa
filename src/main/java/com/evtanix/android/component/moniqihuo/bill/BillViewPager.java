package com.evtanix.android.component.moniqihuo.bill;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the simulated-bill page (R.id.mViewPager of MoniFutureQueryFuturesBill): one page
 * per bill table, switched together with the BillHistoryScrollView tabs.
 */
public class BillViewPager extends ViewPager {

    public BillViewPager(Context context) {
        super(context);
    }

    public BillViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
