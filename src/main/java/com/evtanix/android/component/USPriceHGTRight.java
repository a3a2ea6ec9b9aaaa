/*
 * After inflation, the three border views are looked up by id and then setBgStyle is called.
 * setBgStyle does nothing in this class.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;

public class USPriceHGTRight extends RelativeLayout {
    private View leftBorder;
    private View rightBorder;
    private View bottomBorder;

    public USPriceHGTRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USPriceHGTRight(Context context) {
        super(context);
    }



    private void initBorders() {
        leftBorder = findViewById(R.id.left_border);
        rightBorder = findViewById(R.id.right_border);
        bottomBorder = findViewById(R.id.bottom_border);
        // Called after the lookup, so all three border fields are assigned when setBgStyle runs.
        setBgStyle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initBorders();
    }

    public void setBgStyle() {

    }

}
