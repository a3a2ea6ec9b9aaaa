/*
 * A LinearLayout for a dialog that, once measured, caps the height of its content_scroll
 * ScrollView at 70% of the screen when the dialog reaches 80% of the screen height, so long
 * content scrolls.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

public class HXTwoBtnDialog extends LinearLayout {

    public HXTwoBtnDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HXTwoBtnDialog(Context context) {
        super(context);
    }

    private ScrollView scrollView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found after inflation, so the layout must contain a ScrollView with id content_scroll.
        scrollView = (ScrollView)findViewById(R.id.content_scroll);
    }

    /*
     * 根据屏幕高度和dialog内容大小，动态调整显示的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without an activity there is no screen size, so the height is left as measured.
        if(MiddlewareProxy.getUiManager()==null||MiddlewareProxy.getUiManager().getActivity()== null) return;

        DisplayMetrics dm = new DisplayMetrics();
        MiddlewareProxy.getUiManager().getActivity()
                .getWindowManager().getDefaultDisplay().getMetrics(dm);
        double height = dm.heightPixels;
        //高度取0.7
        //大于80%用滚动
        if (height*0.8 <= getMeasuredHeight()) {
            LayoutParams params = (LayoutParams) scrollView
                    .getLayoutParams();
            params.height = (int) (height*0.7);
            // setLayoutParams asks for a new layout, so the capped height applies on the next
            // layout pass.
            scrollView.setLayoutParams(params);
        }
    }

}
