/*
 * Hosts an extra key panel to the right of the keyboard, picked by keyboard type, and sends its
 * key codes to the soft keyboard. Callers set the type and soft keyboard, then call onFinishInit.
 * onFinishInit inflates the panel and, for a ThemedKeyboard panel, registers this container as its
 * key listener. onInitTheme re-themes that panel later.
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

public class KeyboardRightAreaComponentContainer extends LinearLayout implements HexinKeyListener {

    /**
     * Receiver of forwarded codes; while null, onHexinKey returns false.
     */
    private SoftKeyboard softKeyboard;
    private int keyboardType;
    private ThemedKeyboard componentView;

    public KeyboardRightAreaComponentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardRightAreaComponentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRightAreaComponentContainer(Context context) {
        super(context);
    }

    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * Needs setKeyboardType first. Returns false with nothing added for types lacking a panel.
     * Children are not cleared first, so every successful call adds one more view.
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
        View view = null;
        // Types 20 to 27 share the add/reduce/clear panel. 14 and 15 share a price panel. 10 and
        // 11 each use their own panel. Any other type gets null.
        switch (keyboardType){
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                view = LayoutInflater.from(getContext()).inflate(R.layout.keyboard_right_add_reduce_clear, this, false);
                break;
            case 14:
            case 15:
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_weituo_order_price_right_keyboard, this, false);
                break;
            case 10:
                view = LayoutInflater.from(getContext()).inflate(R.layout.flash_order_volume_keyboard_rightview, this, false);
                break;
            case 11:
                view = LayoutInflater.from(getContext()).inflate(R.layout.flash_order_price_keyboard_rightview, this, false);
                break;
        }
        return view;
    }

    @Override
    public boolean onHexinKey(int code, String hint, String label) {
        if (softKeyboard != null){
            // Only the code reaches the soft keyboard; hint and label are dropped.
            softKeyboard.onKey(code, null);
            return true;
        }
        return false;
    }
}
