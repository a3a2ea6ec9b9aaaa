/*
 * Hosts an extra key panel above the keyboard, picked by keyboard type. It relays the panel's key
 * codes to the soft keyboard. Callers set the type and soft keyboard, then call onFinishInit.
 * onFinishInit replaces any current child with the new panel and, when the panel is a
 * ThemedKeyboard, registers this container as its listener. onInitTheme re-themes that panel on
 * request.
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

public class KeyboardHeaderAreaComponentContainer extends LinearLayout implements HexinKeyListener {

    /**
     * Receiver of forwarded codes; while null, onHexinKey returns false and the key is reported as
     * unhandled.
     */
    private SoftKeyboard softKeyboard;
    private int keyboardType;
    /**
     * Only a ThemedKeyboard panel is kept here, so a plain panel is never re-themed by
     * onInitTheme.
     */
    private ThemedKeyboard componentView;

    public KeyboardHeaderAreaComponentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardHeaderAreaComponentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardHeaderAreaComponentContainer(Context context) {
        super(context);
    }

    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * Needs setKeyboardType first, since the type picks the layout. When no layout matches, it
     * returns false before removing anything, so an earlier panel stays in place.
     */
    public boolean onFinishInit() {
        View view = createComponentView();
        if (view != null) {
            if(view instanceof ThemedKeyboard) {
                componentView = (ThemedKeyboard) view;
                componentView.setOnHexinKeyListener(this);
            }
            // Full width but wrapped height, so the header is only as tall as its panel.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            // Removing first lets repeated calls swap the panel instead of stacking a second one.
            this.removeAllViews();
            addView(view, layoutParams);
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
        // Types 2, 14, 20, 21, 22, 24, 25, 26 and 27 each map to their own layout, while 15 and 23
        // share the volume header; any other type leaves view null.
        switch (keyboardType){
            case 2:
                // Inflating with this parent but without attaching resolves the layout's own
                // params, while onFinishInit decides when and how it is added.
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_trans_price_type_header_keyboard, this, false);
                break;
            case 14:
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_weituo_order_price_header_keyboard, this, false);
                break;
            case 15:
            case 23:
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_weituo_order_volume_header_keyboard, this, false);
                break;
            case 20:
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_condition_volume_header_keyboard, this, false);
                break;
            case 21:
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_condition_order_price_header_keyboard, this, false);
                break;
            case 27:
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_profitloss_price_header_keyboard_old, this, false);
                break;
            case 22:
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_profit_loss_volume_header_keyboard, this, false);
                break;
            case 26:
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_profit_loss_volume_header_keyboard2, this, false);
                break;
            case 25:
                view = LayoutInflater.from(getContext()).inflate(R.layout.keyboard_head_min_chang_newst_zhang_die, this, false);
                break;
            case 24:
                view = LayoutInflater.from(getContext()).inflate(R.layout.keyboard_head_max_num_open_positions, this, false);
                break;
        }
        return view;
    }

    @Override
    public boolean onHexinKey(int code, String hint, String label) {
        if (softKeyboard != null){
            // Only the code is relayed; hint and label are dropped and the second argument is
            // null.
            softKeyboard.onKey(code, null);
            return true;
        }
        return false;
    }
}
