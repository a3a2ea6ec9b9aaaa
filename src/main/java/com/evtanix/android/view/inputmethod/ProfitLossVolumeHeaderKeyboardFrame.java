/*
 * Header row for a custom keyboard that forwards clicks on its hide key and on one more key to a
 * HexinKeyListener. onFinishInflate calls initViews, which gives each key view a KeyInfo tag and a
 * click handler. The handler reads the keyListener field when the click happens, so the listener
 * can be supplied after inflation, and clicks before then are dropped. initTheme sets the hide
 * icon and needs initViews to have run first.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.CustomKeyboard.KeyInfo;
import unnamed.SoftKeyboard;
import unnamed.ThemedKeyboard;

public class ProfitLossVolumeHeaderKeyboardFrame extends LinearLayout implements ThemedKeyboard {
    private LinearLayout hideKey;
    private ImageView hideIcon;
    private SoftKeyboard.HexinKeyListener keyListener;

    public ProfitLossVolumeHeaderKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfitLossVolumeHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    protected void initViews() {
        hideIcon = findViewById(R.id.iv_hide);
        // The found view is stored in a LinearLayout field, so key_hide must be a LinearLayout in
        // the inflated layout.
        hideKey = findViewById(R.id.key_hide);
        hideKey.setTag(new KeyInfo(-3));
        setOnHexinKeyListener(hideKey);
        View kyKey = findViewById(R.id.key_keyong);
        kyKey.setTag(new KeyInfo(-60018));
        setOnHexinKeyListener(kyKey);
    }

    @Override
    public void setOnHexinKeyListener(SoftKeyboard.HexinKeyListener listener) {
        keyListener = listener;
    }

    /**
     * This overload of the interface method is picked by its View parameter. A missing view is
     * skipped.
     */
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
        hideIcon.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_keyboard_hide));
    }
}
