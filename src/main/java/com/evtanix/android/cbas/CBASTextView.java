/*
 * A small-text TextView that shows a pressed background while it is touched. On a long press it
 * copies its own text to the system clipboard and shows a short toast.
 */
package com.evtanix.android.cbas;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.futures.R;

import unnamed.ToastUtils;

public class CBASTextView extends TextView implements View.OnLongClickListener {

    private Context context;

    /**
     * Only this constructor keeps the context, registers the view as its own long-click listener
     * and sets 10 sp text. The inflation constructors just call super.
     */
    public CBASTextView(Context context) {
        super(context);
        this.context = context;
        this.setOnLongClickListener(this);
        setTextSize(10f);
    }

    public CBASTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBASTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The pressed colour is set on ACTION_DOWN and cleared on every other action, so the first
        // ACTION_MOVE already removes it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(getContext().getResources().getColor(R.color.cbasview_info_item_pressed_bg));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clp = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        clp.setText(getText());
        ToastUtils.showWithDuration("埋点信息已复制", Toast.LENGTH_SHORT);
        // Returning false reports the long click as not consumed.
        return false;
    }
}
