/*
 * Keyboard header row whose hide key forwards its KeyInfo code to a HexinKeyListener, and whose
 * trans_view area passes touches on to the hosting Activity. initViews runs from onFinishInflate
 * and must come before initTheme, which uses hideIcon. The click handler reads keyListener when
 * the click happens, so clicks before a listener is set are dropped.
 */
package com.evtanix.android.view.inputmethod;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import unnamed.CustomKeyboard.KeyInfo;
import unnamed.SoftKeyboard;
import unnamed.ThemedKeyboard;

/**
 * 期货交易,切换价格类型 自定义软键盘头部
 */
public class TransPriceTypeHeaderKeyboardFrame extends LinearLayout implements ThemedKeyboard {
    private View hideKey;
    private ImageView hideIcon;
    private SoftKeyboard.HexinKeyListener keyListener;

    public TransPriceTypeHeaderKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransPriceTypeHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    protected void initViews() {
        hideKey = findViewById(R.id.key_hide);
        hideKey.setTag(new KeyInfo(-3));
        setOnHexinKeyListener(hideKey);
        hideIcon = findViewById(R.id.iv_hide);
        // Touches on trans_view are not handled by this row. They are handed to the Activity's own
        // dispatch.
        findViewById(R.id.trans_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is moved to raw screen coordinates because coordinates relative to
                // this view would not match at the Activity level. Returning true consumes the
                // event here. The view's context must be an Activity, or the cast throws.
                event.setLocation(event.getRawX(), event.getRawY());
                ((Activity) v.getContext()).dispatchTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public void setOnHexinKeyListener(SoftKeyboard.HexinKeyListener listener) {
        keyListener = listener;
    }

    private void setOnHexinKeyListener(View keyV) {
        if (keyV == null) {
            return;
        }
        keyV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (keyListener != null && tag instanceof KeyInfo) {
                    KeyInfo info = (KeyInfo) tag;
                    keyListener.onHexinKey(info.code, info.hint, info.label);
                }
            }
        });
    }

    @Override
    public void initTheme() {
        // Here the drawable id is used directly instead of being resolved through ThemeManager.
        hideIcon.setImageResource(R.drawable.theme_keyboard_hide);
    }
}
