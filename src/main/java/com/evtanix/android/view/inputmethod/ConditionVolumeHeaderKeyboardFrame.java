/*
 * Builds a small keyboard header from an inflated layout. Three views (the hide area and the
 * duoKeyongKey and kongKeyongKey text keys) each get a CustomKeyboard.KeyInfo tag that holds a
 * fixed key code, plus their own click listener. A click reads the tag back and forwards its code,
 * hint and label to the SoftKeyboard.HexinKeyListener stored by the public setOnHexinKeyListener.
 * initTheme recolours the frame and keys through ThemeManager and uses the views bound in
 * onFinishInflate, so it has to run after inflation.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.CustomKeyboard;
import unnamed.SoftKeyboard;
import unnamed.ThemedKeyboard;

public class ConditionVolumeHeaderKeyboardFrame extends LinearLayout implements ThemedKeyboard {

    /**
     * Read on every click rather than captured when the click listeners are attached, so a key
     * listener that is set or replaced after inflation still gets every click; while it is null,
     * clicks are dropped.
     */
    private SoftKeyboard.HexinKeyListener keyListener;

    private LinearLayout hideLayout;
    private ImageView hideImage;
    private TextView duoKeyongKey;
    private TextView kongKeyongKey;

    public ConditionVolumeHeaderKeyboardFrame(Context context,
                                              AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionVolumeHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views only exist once inflation has finished, so keys are bound here and not in
        // the constructors.
        bindViews();
    }

    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        super.onLayout(arg0, arg1, arg2, arg3, arg4);
    }

    /**
     * The layout must contain all three ids: hideLayout and both keys are dereferenced by setTag
     * before any null check, so a missing id throws a NullPointerException here.
     */
    protected void bindViews() {
        hideImage = (ImageView) findViewById(R.id.imageView_hide);
        hideLayout = (LinearLayout) findViewById(R.id.hideLayout);
        // each key view carries its key code as tag
        hideLayout.setTag(new CustomKeyboard.KeyInfo(-3));
        setOnHexinKeyListener(hideLayout);

        duoKeyongKey = (TextView) findViewById(R.id.key_duo_keyong);
        duoKeyongKey.setTag(new CustomKeyboard.KeyInfo(-60011));
        setOnHexinKeyListener(duoKeyongKey);

        kongKeyongKey = (TextView) findViewById(R.id.key_kong_keyong);
        kongKeyongKey.setTag(new CustomKeyboard.KeyInfo(-60014));
        setOnHexinKeyListener(kongKeyongKey);
    }

    @Override
    public void setOnHexinKeyListener(
            SoftKeyboard.HexinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public void initTheme() {
        Context context = getContext();
        // The frame and the hide area are given the same theme colour.
        setBackgroundColor(ThemeManager.getColor(context, R.color.theme_fg_ffffff_27272c));
        int color = ThemeManager.getColor(context, R.color.theme_fg_ffffff_27272c);
        hideLayout.setBackgroundColor(color);

        int textColor = ThemeManager.getColor(context,
                R.color.theme_general_4765c4_4765c4);
        ((TextView) findViewById(R.id.key_duo_keyong)).setTextColor(textColor);
        ((TextView) findViewById(R.id.key_kong_keyong)).setTextColor(textColor);

        hideImage.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.theme_keyboard_hide));
    }
    /**
     * A null view is skipped without a message. Otherwise one anonymous listener per view calls
     * back into this frame, and clicks on a view without a KeyInfo tag, or while keyListener is
     * null, do nothing.
     */
    private void setOnHexinKeyListener(View v) {
        if (null == v) {
            return;
        }
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (keyListener != null && tag instanceof CustomKeyboard.KeyInfo) {
                    CustomKeyboard.KeyInfo keyInfo = (CustomKeyboard.KeyInfo) tag;
                    keyListener.onHexinKey(keyInfo.code, keyInfo.hint, keyInfo.label);
                }
            }
        });
    }
}
