/*
 * Binds five text keys of a keyboard column after inflation. Each key is tagged with a
 * CustomKeyboard.KeyInfo holding its own fixed key code and gets its own click listener. A click
 * forwards the tag's code, hint and label to the SoftKeyboard.HexinKeyListener stored by the
 * public setOnHexinKeyListener. That field is read on each click, so the listener may be set at
 * any time. initTheme paints the frame and four divider views in one colour and gives every key a
 * shared background drawable and text colour. It uses the cached key fields, so it has to follow
 * onFinishInflate.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.CustomKeyboard;
import unnamed.SoftKeyboard;
import unnamed.ThemedKeyboard;

public class FlashOrderLeftKeyboardFrame extends LinearLayout implements ThemedKeyboard {

    private SoftKeyboard.HexinKeyListener keyListener;

    private TextView allKey;
    private TextView halfKey;
    private TextView oneThirdKey;
    private TextView twoThirdKey;
    private TextView oneFourthKey;

    public FlashOrderLeftKeyboardFrame(Context context,
                                       AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashOrderLeftKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Codes belong to each view, not to its position: twoThirdKey gets -60004 and oneFourthKey
     * gets -60003, so reordering these blocks leaves every key's code unchanged. All five ids must
     * be present, because setTag runs before the null check in setOnHexinKeyListener.
     */
    protected void bindViews() {

        allKey = (TextView) findViewById(R.id.key_all);
        allKey.setTag(new CustomKeyboard.KeyInfo(-60000));
        setOnHexinKeyListener(allKey);

        halfKey = (TextView) findViewById(R.id.key_half);
        halfKey.setTag(new CustomKeyboard.KeyInfo(-60001));
        setOnHexinKeyListener(halfKey);

        oneThirdKey = (TextView) findViewById(R.id.key_one_third);
        oneThirdKey.setTag(new CustomKeyboard.KeyInfo(-60002));
        setOnHexinKeyListener(oneThirdKey);

        twoThirdKey = (TextView) findViewById(R.id.key_two_third);
        twoThirdKey.setTag(new CustomKeyboard.KeyInfo(-60004));
        setOnHexinKeyListener(twoThirdKey);

        oneFourthKey = (TextView) findViewById(R.id.key_one_fourth);
        oneFourthKey.setTag(new CustomKeyboard.KeyInfo(-60003));
        setOnHexinKeyListener(oneFourthKey);
    }

    @Override
    public void setOnHexinKeyListener(
            SoftKeyboard.HexinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public void initTheme() {
        Context context = getContext();

        int dividerLineColor = ThemeManager.getColor(context,
                R.color.key_dividerline_color);
        // Each divider id is dereferenced directly, so all four must exist in the inflated layout
        // or initTheme throws.
        findViewById(R.id.key_devider1).setBackgroundColor(dividerLineColor);
        findViewById(R.id.key_devider2).setBackgroundColor(dividerLineColor);
        findViewById(R.id.key_devider3).setBackgroundColor(dividerLineColor);
        findViewById(R.id.key_devider4).setBackgroundColor(dividerLineColor);

        int imageBackgrond = ThemeManager.getDrawableRes(context,
                R.drawable.key_image_bg);

        int keyLabelTextColor = ThemeManager.getColor(context, R.color.key_label_textcolor);
        // The frame's own background takes the divider colour, and each key then gets the
        // key_image_bg drawable on top.
        setBackgroundColor(dividerLineColor);
        allKey.setBackgroundResource(imageBackgrond);
        allKey.setTextColor(keyLabelTextColor);
        halfKey.setBackgroundResource(imageBackgrond);
        halfKey.setTextColor(keyLabelTextColor);
        oneThirdKey.setBackgroundResource(imageBackgrond);
        oneThirdKey.setTextColor(keyLabelTextColor);
        twoThirdKey.setBackgroundResource(imageBackgrond);
        twoThirdKey.setTextColor(keyLabelTextColor);
        oneFourthKey.setBackgroundResource(imageBackgrond);
        oneFourthKey.setTextColor(keyLabelTextColor);
    }

    /**
     * Logs an error and attaches nothing when the view is null.
     */
    private void setOnHexinKeyListener(View v) {
        if (null == v) {
            Log.e("FlashOrderLeftKeyboardFrame", "Button is null when excute setOnHexinKeyListener()...");
            return;
        }
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // A missing listener and a tag that is not a KeyInfo both end here, with the same
                // log message and no key event.
                if (keyListener == null || !(tag instanceof CustomKeyboard.KeyInfo)) {
                    Log.e("FlashOrderLeftKeyboardFrame", "OnHexinKeyListener not registed ...");
                    return;
                }
                CustomKeyboard.KeyInfo keyInfo = (CustomKeyboard.KeyInfo) tag;
                keyListener.onHexinKey(keyInfo.code, keyInfo.hint, keyInfo.label);
            }
        });
    }
}
