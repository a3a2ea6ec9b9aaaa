/*
 * Hosts an extra key panel to the left of the keyboard, picked by keyboard type, and sends that
 * panel's key codes to the soft keyboard. Callers set the type and soft keyboard, then call
 * onFinishInit. onFinishInit inflates the panel and registers this container as its listener when
 * the panel is a ThemedKeyboard. onInitTheme re-themes it later.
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

public class KeyboardLeftAreaComponentContainer extends LinearLayout implements HexinKeyListener {

    /**
     * Receiver of forwarded codes; while null, onHexinKey returns false.
     */
    private SoftKeyboard softKeyboard;
    private int keyboardType;
    private ThemedKeyboard componentView;

    public KeyboardLeftAreaComponentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardLeftAreaComponentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLeftAreaComponentContainer(Context context) {
        super(context);
    }

    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * Must follow setKeyboardType. Returns false for types without a panel. Children are not
     * cleared, so each successful call adds one more panel.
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
        // Only type 12 has a left panel; every other type returns null.
        switch (keyboardType){
            case 12:
                return LayoutInflater.from(getContext()).inflate(R.layout.view_flash_order_left_keyboard, this, false);
        }
        return null;
    }

    @Override
    public boolean onHexinKey(int code, String hint, String label) {
        if (softKeyboard != null){
            // Forwards just the code, with null as the second argument; hint and label are not
            // used.
            softKeyboard.onKey(code, null);
            return true;
        }
        return false;
    }
}
