package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots under the headline ad banner (NewsTouTiaoAdsView): the view package's PageIndex,
 * set up with the banner's width and page count and told of each page change.
 */
public class PageIndex extends com.evtanix.android.view.PageIndex {

    public PageIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PageIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndex(Context context) {
        super(context);
    }

    /** Sets the page count; the dots are centred in the width the banner has. */
    public void setParam(int width, int count) {
        setPosition(CENTER);
        setCount(count);
        invalidate();
    }

    /** Marks page position as the current one. */
    public void notifyPageChanged(int position) {
        setCurrentIndex(position);
        invalidate();
    }
}
