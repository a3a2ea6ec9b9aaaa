/*
 * Right-hand key column with add and subtract keys and an optional clear key. After inflation,
 * each key view gets a KeyInfo tag and a click handler. A click reports the tag's code, hint and
 * label to the listener set through the ThemedKeyboard interface. initTheme recolours dividers,
 * background, icons and the clear label, skipping parts a layout leaves out.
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

import unnamed.CustomKeyboard.KeyInfo;
import unnamed.SoftKeyboard.HexinKeyListener;
import unnamed.ThemedKeyboard;

/**
 *金属右侧小键盘框架
 */
public class MetalPriceRightKeyboardFrame extends LinearLayout implements ThemedKeyboard {

    /**
     * Read at click time, so it may be set after inflation; while null, clicks are ignored.
     */
    private HexinKeyListener keyListener;
    private View addKeyView;//加价键
    private View subKeyView;//减价键
    private View clearKeyView;//清除键
    private ImageView addIconView;
    private ImageView subIconView;

    public MetalPriceRightKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MetalPriceRightKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Wiring happens here because the child views exist only once inflation has finished.
        initViews();
    }

    /**
     * The add and sub ids are required, since they are tagged without null checks; the clear key
     * is optional and is skipped when absent.
     */
    protected void initViews() {
        //加号
        addKeyView=findViewById(R.id.key_add);
        addKeyView.setTag(new KeyInfo(-60009));
        setOnHexinKeyListener(addKeyView);
        //减号
        subKeyView=findViewById(R.id.key_sub);
        subKeyView.setTag(new KeyInfo(-60010));
        setOnHexinKeyListener(subKeyView);
        //清除
        clearKeyView = findViewById(R.id.key_clear);
        if (clearKeyView != null) {
            clearKeyView.setTag(new KeyInfo(-60015));
            setOnHexinKeyListener(clearKeyView);
        }
        
        addIconView = (ImageView) findViewById(R.id.addImageView);
        subIconView = (ImageView) findViewById(R.id.subImageView);
    }



    /**
     * This public overload only stores the listener; the private overload below wires views.
     */
    @Override
    public void setOnHexinKeyListener(HexinKeyListener listener) {
        this.keyListener = listener;
    }

    @Override
    public void initTheme() {
        // key_devider1 must exist, while the second divider and the clear label are optional,
        // which supports layouts without a clear key.
        int lineColor = ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_1b1b1e);//分割线
        findViewById(R.id.key_devider1).setBackgroundColor(lineColor);
        View dividerView2=findViewById(R.id.key_devider2);
        if(dividerView2!=null){
            dividerView2.setBackgroundColor(lineColor);
        }
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_242429));
        addIconView.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.keyboard_add));
        subIconView.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.keyboard_sub));
        int totalKeyColor = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);//按键字体颜色
        TextView tvKeyboardClear = ((TextView) findViewById(R.id.tvKeyboardClear));
        if(tvKeyboardClear != null){
            tvKeyboardClear.setTextColor(totalKeyColor);
        }
    }

    /**
     * Null views are skipped. Each click reads the tag and listener at that moment, ignores taps
     * whose tag is not a KeyInfo, and passes code, hint and label unchanged.
     */
    private void setOnHexinKeyListener(View keyView) {
        if (keyView == null) {
            return;
        }
        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (keyListener != null && tag instanceof KeyInfo) {
                    KeyInfo keyInfo = (KeyInfo) tag;
                    keyListener.onHexinKey(keyInfo.code, keyInfo.hint, keyInfo.label);
                }
            }
        });
    }
}
