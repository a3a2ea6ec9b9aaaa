/*
 * Abstract base for keyboard header rows. Once inflated, it calls the subclass's initViews, where
 * key views get KeyInfo codes and the shared click handler, either through bindKey or through the
 * two steps done separately. Each click forwards the tag's code, hint and label to the
 * HexinKeyListener set through the ThemedKeyboard method. initTheme is left to subclasses.
 */
package com.evtanix.android.view.inputmethod.head;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.CustomKeyboard.KeyInfo;
import unnamed.SoftKeyboard;
import unnamed.ThemedKeyboard;

/**
 * 键盘的头部布局，绑定按键并实现了ThemedKeyboard接口。
 */
public abstract class BaseKeyboardHeadLayout extends LinearLayout implements ThemedKeyboard {
    /**
     * Read when a click happens, so it may be set after initViews. While it is null, clicks are
     * dropped.
     */
    private SoftKeyboard.HexinKeyListener keyListener;

    public BaseKeyboardHeadLayout(Context context) {
        super(context);
    }

    public BaseKeyboardHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseKeyboardHeadLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    protected abstract void initViews();

    /**
     * A null view is ignored, so a key that is missing from a layout can be bound without a check.
     */
    protected void bindKey(View key, int keyCode) {
        if (key == null) {
            return;
        }
        key.setTag(new KeyInfo(keyCode));
        setOnHexinKeyListener(key);
    }

    @Override
    public void setOnHexinKeyListener(SoftKeyboard.HexinKeyListener listener) {
        keyListener = listener;
    }

    protected void setOnHexinKeyListener(View keyV) {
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
}
