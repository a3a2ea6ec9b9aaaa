/*
 * Header row above the keyboard with price shortcut keys and a hide key. initViews tags each key
 * view with a KeyInfo code and hands it to the base class's setOnHexinKeyListener(View). initTheme
 * applies one colour to the text keys, sets the background, and sets the hide icon from the
 * current theme.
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

/**
 *小键盘头部视图
 */
public class MetalPriceHeaderKeyboardFrame extends BaseKeyboardHeadLayout {

    private TextView buyPriceView;
    private TextView paiduijiaView;//排队键
    private TextView latestPriceView;//最新价键
    private TextView overPriceView;//超价
    private TextView limitPriceView;//限价
    private View hideKeyView;//收起键
    private ImageView hideIconView;

    public MetalPriceHeaderKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalPriceHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Each id here must exist in the inflated layout, because every result is tagged without a
        // null check.
        buyPriceView = (TextView) findViewById(R.id.key_puzhuang);
        buyPriceView.setTag(new KeyInfo(-60005));
        setOnHexinKeyListener(buyPriceView);
        //排队
        paiduijiaView = (TextView) findViewById(R.id.key_paiduijia);
        paiduijiaView.setTag(new KeyInfo(-60006));
        setOnHexinKeyListener(paiduijiaView);
        //最新价
        latestPriceView = (TextView) findViewById(R.id.key_zuixinjia);
        latestPriceView.setTag(new KeyInfo(-60007));
        setOnHexinKeyListener(latestPriceView);        
        //限价
        limitPriceView = (TextView) findViewById(R.id.key_xianjia);
        limitPriceView.setTag(new KeyInfo(-60013));
        setOnHexinKeyListener(limitPriceView);
        //超价
        overPriceView = (TextView) findViewById(R.id.key_chaojia);
        overPriceView.setTag(new KeyInfo(-60012));
        setOnHexinKeyListener(overPriceView);
        //收起
        hideKeyView = findViewById(R.id.key_shouqi);
        // -3 matches Keyboard.KEYCODE_CANCEL, the same code HexinKeyboardView draws with a hide
        // icon.
        hideKeyView.setTag(new KeyInfo(-3));
        setOnHexinKeyListener(hideKeyView);
        
        // Kept only so initTheme can swap its drawable; taps are taken by hideKeyView.
        hideIconView = (ImageView) findViewById(R.id.key_shouqiImage);
    }

    @Override
    public void initTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        // One colour shared by all five text keys.
        int headKeyColor = ThemeManager.getColor(getContext(), R.color.theme_general_4765c4_4765c4);//头部按键颜色
        paiduijiaView.setTextColor(headKeyColor);
        buyPriceView.setTextColor(headKeyColor);
        latestPriceView.setTextColor(headKeyColor);
        overPriceView.setTextColor(headKeyColor);
        limitPriceView.setTextColor(headKeyColor);
        // The drawable id is passed through ThemeManager, which returns the resource for the
        // current theme.
        hideIconView.setImageResource(ThemeManager.getDrawableRes(getContext(),
        		 R.drawable.theme_keyboard_hide));
    }
}
