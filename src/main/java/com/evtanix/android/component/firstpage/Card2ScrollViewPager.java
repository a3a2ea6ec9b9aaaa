/*
 * Adjusts the card pager for a wider side inset: pages sit 10dp apart, card images are scaled to
 * the screen width minus 105dp, and card clicks report under their own tracking key. The padding
 * around the selected card is recalculated each time the selection changes. The padding always
 * adds up to the same 105dp that getMyWidth subtracts, so the visible card width matches the width
 * the images were scaled to.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.component.ad.AdsItemEntity;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import unnamed.BehaviorTracker;

public class Card2ScrollViewPager extends CardScrollViewPager {

    public Card2ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyPageMargin(int type) {
        viewPager.setPageMargin(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp));

    }

    @Override
    protected int getMyWidth() {
        // Worked example: on a screen 1080px wide where 105dp resolves to 315px, cards are scaled
        // to 1080 - 315 = 765px wide.
        return getResources().getDisplayMetrics().widthPixels -
                HexinApplication.getHxApplication().getResources().getDimensionPixelOffset(R.dimen.dimen_105dp);
    }

    @Override
    protected void reportItemExposure(AdsItemEntity item, int index) {
        // The 0-based card index and the item's adId fill the two %s slots, in that order.
        BehaviorTracker.report(String.format("shouye_cpyunyingwei.%s.yyw%s", index, item.adId), null, false, "11");
    }

    @Override
    protected void rebuildDisplayIfNeeded() {
        // With no pages there is no selected card to place, so the existing padding is left
        // unchanged.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        // The outer side gets 15dp on the first and last cards, leaving 90dp on the inner side for
        // the neighbour to peek. Middle cards get 52dp on the left and the rest of 105dp on the right.
        if (currentIndex == 0) {
            // 首项
            viewPager.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_15dp), 0,
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_90dp), 0);
        } else if (currentIndex == adapter.getCount() - 1) {
            // 末项
            viewPager.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_90dp), 0,
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_15dp), 0);
        } else {
            // 中间
            viewPager.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_52dp), 0,
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_105dp)
                            - HexinApplication.getDimensionPixelOffset(R.dimen.dimen_52dp), 0);
        }
    }
}
