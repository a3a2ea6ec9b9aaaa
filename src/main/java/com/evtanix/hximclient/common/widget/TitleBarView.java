package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

/**
 * The chat's title: the name of the agent the user talks to, or the service's own name before one
 * is assigned. The agent's type is kept as the view's tag.
 */
public class TitleBarView extends FrameLayout {

    private final TextView titleView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleView.setText(R.string.zhineng_kefu);
    }

    public void setTitle(String title, String type) {
        titleView.setText(TextUtils.isEmpty(title) ? getResources().getString(R.string.zhineng_kefu) : title);
        setTag(type);
    }

    /** The page went to the background: the title holds nothing that runs, so nothing stops. */
    public void onBackground() {
    }
}
