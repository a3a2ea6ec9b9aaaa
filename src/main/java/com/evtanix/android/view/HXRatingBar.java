package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The star rating of the IM agent's card (UserInfoView): shows a number of stars, halves included.
 */
public class HXRatingBar extends RatingBar {

    public HXRatingBar(Context context) {
        super(context);
    }

    public HXRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float star) {
        setRating(star);
    }
}
