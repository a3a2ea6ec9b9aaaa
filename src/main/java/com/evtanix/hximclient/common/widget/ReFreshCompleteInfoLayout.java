package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner over the chat that tells the state of the login and of the agent's assignment. It
 * shows a text for a number of milliseconds, or until the next text when the time is negative;
 * a click listener makes it a retry button.
 */
public class ReFreshCompleteInfoLayout extends FrameLayout {

    private final TextView messageView;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ReFreshCompleteInfoLayout(Context context) {
        this(context, null);
    }

    public ReFreshCompleteInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setBackgroundColor(0xFFFFF3D6);
        messageView.setTextColor(0xFF8A5A00);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        messageView.setPadding(pad, pad, pad, pad);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void click(View.OnClickListener listener) {
        messageView.setOnClickListener(listener);
        messageView.setClickable(listener != null);
    }

    public void show(String message, int time) {
        removeCallbacks(hide);
        messageView.setText(message);
        setVisibility(VISIBLE);
        if (time >= 0) {
            postDelayed(hide, time);
        }
    }
}
