/*
 * Right-hand panel of a keyboard with three clickable areas: the hide area, volumeLayout and
 * orderLayout. bindViews tags each area with a CustomKeyboard.KeyInfo holding a fixed code and
 * makes this view their shared click listener. onClick reads the clicked area's tag and hands its
 * code, hint and label to the SoftKeyboard.HexinKeyListener stored through setOnHexinKeyListener.
 * initTheme recolours the background, two dividers, two areas, the hide icon and the volume label
 * from ThemeManager, using the fields set after inflation.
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

public class FlashOrderVolumeKeyboardRightView extends LinearLayout
        implements View.OnClickListener, ThemedKeyboard {

    private SoftKeyboard.HexinKeyListener keyListener;

    private RelativeLayout hideLayout;
    private ImageView hideImage;
    private RelativeLayout volumeLayout;
    private RelativeLayout orderLayout;

    private TextView volumeText;
    private TextView orderPriceText;
    private TextView orderTypeText;

    public FlashOrderVolumeKeyboardRightView(Context context) {
        super(context);
    }

    public FlashOrderVolumeKeyboardRightView(Context context,
                                             AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * The casts assume these ids name widgets of the listed types. The three clickable ids must be
     * present, since setTag dereferences them directly.
     */
    private void bindViews() {
        hideImage = (ImageView) findViewById(R.id.hideImageView);
        volumeText = (TextView) findViewById(R.id.volumeTextView);
        orderPriceText = (TextView) findViewById(R.id.orderPriceTextView);
        orderTypeText = (TextView) findViewById(R.id.orderTypeTextView);

        hideLayout = (RelativeLayout) findViewById(R.id.hideLayout);
        hideLayout.setTag(new CustomKeyboard.KeyInfo(-3));
        hideLayout.setOnClickListener(this);

        volumeLayout = (RelativeLayout) findViewById(R.id.volumeLayout);
        // -60002 is also the code FlashOrderLeftKeyboardFrame gives oneThirdKey, so a listener
        // cannot tell these two keys apart by code alone.
        volumeLayout.setTag(new CustomKeyboard.KeyInfo(-60002));
        volumeLayout.setOnClickListener(this);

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
        // The view background uses the divider colour; hideLayout and volumeLayout are then
        // painted with the foreground colour on top of it.
        setBackgroundColor(dividerLineColor);
        findViewById(R.id.dividerline1).setBackgroundColor(dividerLineColor);
        findViewById(R.id.dividerline2).setBackgroundColor(dividerLineColor);

        int color = ThemeManager.getColor(context, R.color.theme_fg_ffffff_27272c);
        hideLayout.setBackgroundColor(color);
        volumeLayout.setBackgroundColor(color);
        hideImage.setImageResource(ThemeManager
                .getDrawableRes(context, R.drawable.theme_keyboard_hide));

        int textColor = ThemeManager.getColor(context, R.color.theme_text_222222_dddddd);
        volumeText.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        // Whichever area was clicked supplies the code through its tag. A view without a KeyInfo
        // tag, or a click while no listener is set, produces no key event.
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
