/*
 * Right-hand panel of a keyboard with four clickable areas: the hide area,
 * counterpartyPriceLayout, marketPriceLayout and orderLayout. bindViews tags each area with a
 * CustomKeyboard.KeyInfo holding a fixed code and registers this view as the click listener for
 * all four. onClick reads the tag of whichever area was clicked and passes its code, hint and
 * label to the stored SoftKeyboard.HexinKeyListener. initTheme colours the background, three
 * dividers, three of the areas, the hide icon and two labels, using views cached by bindViews, so
 * it must run after inflation.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.CustomKeyboard;
import unnamed.SoftKeyboard;
import unnamed.ThemedKeyboard;

public class FlashOrderPriceKeyboardRightView extends LinearLayout
        implements View.OnClickListener, ThemedKeyboard {

    private SoftKeyboard.HexinKeyListener keyListener;

    private RelativeLayout hideLayout;
    private ImageView hideImage;
    private RelativeLayout counterpartyPriceLayout;
    private RelativeLayout marketPriceLayout;
    private RelativeLayout orderLayout;

    private TextView counterpartyPriceText;
    private TextView marketPriceText;
    private TextView orderPriceText;
    private TextView orderTypeText;

    public FlashOrderPriceKeyboardRightView(Context context) {
        super(context);
    }

    public FlashOrderPriceKeyboardRightView(Context context,
                                            AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Each cast assumes the layout declares that id with the matching widget type; a different
     * type throws a ClassCastException here, and a missing clickable id throws a
     * NullPointerException at setTag.
     */
    private void bindViews() {
        hideImage = (ImageView) findViewById(R.id.hideImageView);
        counterpartyPriceText = (TextView) findViewById(R.id.duiShouJiaTextView);
        marketPriceText = (TextView) findViewById(R.id.shiJiaTextView);
        orderPriceText = (TextView) findViewById(R.id.orderPriceTextView);
        orderTypeText = (TextView) findViewById(R.id.orderTypeTextView);

        hideLayout = (RelativeLayout) findViewById(R.id.hideLayout);
        // The hide area (-3) and the order area (-101) use the same codes as the matching areas in
        // FlashOrderVolumeKeyboardRightView, and -3 also matches the hide area of
        // ConditionVolumeHeaderKeyboardFrame, so one listener receives identical events from each
        // panel.
        hideLayout.setTag(new CustomKeyboard.KeyInfo(-3));
        hideLayout.setOnClickListener(this);

        counterpartyPriceLayout = (RelativeLayout) findViewById(R.id.duiShouJiaLayout);
        counterpartyPriceLayout.setTag(new CustomKeyboard.KeyInfo(-60005));
        counterpartyPriceLayout.setOnClickListener(this);

        marketPriceLayout = (RelativeLayout) findViewById(R.id.shiJiaLayout);
        marketPriceLayout.setTag(new CustomKeyboard.KeyInfo(-60013));
        marketPriceLayout.setOnClickListener(this);

        orderLayout = (RelativeLayout) findViewById(R.id.orderLayout);
        orderLayout.setTag(new CustomKeyboard.KeyInfo(-101));
        orderLayout.setOnClickListener(this);
    }

    @Override
    public void setOnHexinKeyListener(SoftKeyboard.HexinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public void initTheme() {
        Context context = getContext();
        int dividerLineColor = ThemeManager.getColor(context, R.color.theme_line_eeeeee_1b1b1e);
        // The whole view takes the divider colour; the areas below are then filled with the
        // foreground colour over it.
        setBackgroundColor(dividerLineColor);
        findViewById(R.id.dividerline1).setBackgroundColor(dividerLineColor);
        findViewById(R.id.dividerline2).setBackgroundColor(dividerLineColor);
        findViewById(R.id.dividerline3).setBackgroundColor(dividerLineColor);

        int color = ThemeManager.getColor(context, R.color.theme_fg_ffffff_27272c);
        hideLayout.setBackgroundColor(color);
        counterpartyPriceLayout.setBackgroundColor(color);
        marketPriceLayout.setBackgroundColor(color);
        hideImage.setImageResource(ThemeManager
                .getDrawableRes(context, R.drawable.theme_keyboard_hide));

        int textColor = ThemeManager.getColor(context, R.color.theme_text_222222_dddddd);
        counterpartyPriceText.setTextColor(textColor);
        marketPriceText.setTextColor(textColor);

    }

    @Override
    public void onClick(View v) {
        // One handler serves all four areas, and the clicked view's tag decides the code sent.
        // Clicks are dropped while no listener is set.
        Object obj = v.getTag();
        if (obj instanceof CustomKeyboard.KeyInfo) {
            CustomKeyboard.KeyInfo keyInfo = (CustomKeyboard.KeyInfo) obj;

            if (keyListener != null) {
                keyListener.onHexinKey(keyInfo.code, keyInfo.hint,
                        keyInfo.label);
            }
        }
    }
}
