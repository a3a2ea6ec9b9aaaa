/*
 * Header row shown above a custom keyboard. Once it is inflated, the base class calls initViews,
 * which gives three child views KeyInfo codes and hooks each one to the base click handler. That
 * handler forwards the code, hint and label to the listener. initTheme then paints the dividers,
 * background, key text and hide icon from ThemeManager colours and drawables. It uses the fields
 * that initViews set, so it must only run after inflation.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.inputmethod.head.BaseKeyboardHeadLayout;

import unnamed.CustomKeyboard.KeyInfo;

public class MetalVolumeHeaderKeyboardFrame extends BaseKeyboardHeadLayout {
    private TextView duoKeyongView;
    private TextView kongKeyongView;
    private View hideKey;
    private ImageView hideIcon;

    public MetalVolumeHeaderKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalVolumeHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Each tag-plus-listener pair here does what the base bindKey does. The tag must be set
        // before a click can be forwarded, because the handler ignores any view whose tag is not a
        // KeyInfo.
        duoKeyongView = findViewById(R.id.key_duo_keyong);
        duoKeyongView.setTag(new KeyInfo(-60011));
        setOnHexinKeyListener(duoKeyongView);
        kongKeyongView = findViewById(R.id.key_kong_keyong);
        kongKeyongView.setTag(new KeyInfo(-60014));
        setOnHexinKeyListener(kongKeyongView);
        hideKey = findViewById(R.id.key_hide);
        hideKey.setTag(new KeyInfo(-3));
        setOnHexinKeyListener(hideKey);
        hideIcon = findViewById(R.id.iv_hide);
    }

    @Override
    public void initTheme() {
        int lineColor = ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_1b1b1e);
        findViewById(R.id.key_devider1).setBackgroundColor(lineColor);
        findViewById(R.id.key_devider2).setBackgroundColor(lineColor);
        int bgColor = ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c);
        int textColor = ThemeManager.getColor(getContext(), R.color.theme_general_4765c4_4765c4);
        setBackgroundColor(bgColor);
        duoKeyongView.setTextColor(textColor);
        kongKeyongView.setTextColor(textColor);
        hideIcon.setImageResource(ThemeManager.getDrawableRes(getContext(),R.drawable.theme_keyboard_hide));
    }
}
