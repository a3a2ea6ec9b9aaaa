/*
 * A LinearLayout that keeps a SoftKeyboard.HexinKeyListener and acts as a click listener. When
 * onClick gets a view tagged with a CustomKeyboard.KeyInfo, it passes that tag's code, hint and
 * label to the stored listener. initTheme sets only the background colour from ThemeManager.
 * setupViews runs after inflation and has an empty body.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.CustomKeyboard;
import unnamed.SoftKeyboard;
import unnamed.ThemedKeyboard;

public class FlashOrderKeyboardBottomView extends LinearLayout implements View.OnClickListener, ThemedKeyboard {

    private SoftKeyboard.HexinKeyListener keyListener;

    public FlashOrderKeyboardBottomView(Context _context) {
        super(_context);
    }

    public FlashOrderKeyboardBottomView(Context _context,
                                        AttributeSet _attrs) {
        super(_context, _attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    @Override
    public void setOnHexinKeyListener(
            SoftKeyboard.HexinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public void initTheme() {
        Context context = getContext();
        setBackgroundColor(ThemeManager.getColor(context, R.color.kline_label_backgroud));
    }

    @Override
    public void onClick(View v) {
        // A view without a KeyInfo tag is ignored, and so is any click made while no key listener
        // is set.
        Object obj = v.getTag();
        if (obj instanceof CustomKeyboard.KeyInfo) {
            CustomKeyboard.KeyInfo keyInfo = (CustomKeyboard.KeyInfo) obj;
            if (null != keyListener) {
                keyListener.onHexinKey(keyInfo.code, keyInfo.hint, keyInfo.label);
            }
        }
    }

    private void setupViews() {}

}
