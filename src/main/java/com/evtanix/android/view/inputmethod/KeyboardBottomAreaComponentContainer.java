/*
 * Hosts an extra key panel below the keyboard, picked by keyboard type, and sends that panel's key
 * codes to the soft keyboard. Callers set the type and soft keyboard and then call onFinishInit.
 * onFinishInit inflates the panel and, when the panel is a ThemedKeyboard, registers this
 * container as its key listener. onInitTheme re-themes that panel later.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import unnamed.SoftKeyboard;
import unnamed.SoftKeyboard.HexinKeyListener;
import unnamed.ThemedKeyboard;

public class KeyboardBottomAreaComponentContainer extends LinearLayout implements HexinKeyListener {

    /**
     * Receiver of forwarded codes; while null, onHexinKey returns false.
     */
    private SoftKeyboard softKeyboard;
    private int keyboardType;
    /**
     * Set only when the panel implements ThemedKeyboard; otherwise onInitTheme does nothing.
     */
    private ThemedKeyboard componentView;

    public KeyboardBottomAreaComponentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardBottomAreaComponentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardBottomAreaComponentContainer(Context context) {
        super(context);
    }

    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * Must follow setKeyboardType. Returns false and adds nothing when the type has no panel.
     * Existing children are not removed, so each successful call adds another panel.
     */
    public boolean onFinishInit() {
        View view = createComponentView();
        if (view != null) {
            if(view instanceof ThemedKeyboard) {
                componentView = (ThemedKeyboard) view;
                componentView.setOnHexinKeyListener(this);
            }
            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return true;
        }
        return false;
    }

    public void onInitTheme(){
        if(componentView != null) {
            componentView.initTheme();
        }
    }

    private View createComponentView() {
        // Types 10 and 11 share one layout; every other type gets none.
        switch (keyboardType){
            case 10:
            case 11:
                return LayoutInflater.from(getContext()).inflate(R.layout.flash_order_keyboard_bottomview, this, false);
        }
        return null;
    }

    @Override
    public boolean onHexinKey(int code, String hint, String label) {
        if (softKeyboard != null){
            // Only the code is passed on; hint and label are dropped and the second argument is
            // null.
            softKeyboard.onKey(code, null);
            return true;
        }
        return false;
    }
}
