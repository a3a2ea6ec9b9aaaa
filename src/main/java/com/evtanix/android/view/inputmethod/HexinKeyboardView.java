/*
 * Extends the platform KeyboardView so the key grid fits its view and follows the day/night theme.
 * Each layout change runs fitToView. fitToView compares the view's inner size with the keyboard's
 * and, when they differ, calls the keyboard's non-public resize method through reflection. On API
 * 10 and older, onSizeChanged scales key widths by hand instead. Every onDraw first writes theme
 * colours into private KeyboardView fields, then swaps in themed icons for three special key codes
 * before the platform draws. Long presses on the delete code also go to an optional listener.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import unnamed.AppLog;
import unnamed.TextIconDrawable;

public class HexinKeyboardView extends KeyboardView {
    /**
     * Told only about long presses on the delete code; while null, none are reported.
     */
    private KeyLongClickListener longClickListener;
    /**
     * Copy kept by setKeyboard; onMeasure and both resize methods read it, while fitToView and
     * onDraw ask the superclass instead.
     */
    private Keyboard keyboard;
    /**
     * Keyboard height captured when the keyboard was set, before any later resize;
     * getKeyboardHeight returns this value.
     */
    private int keyboardHeight;

    public HexinKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HexinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only API 10 (GINGERBREAD_MR1) and older take the manual scaling; the new width w is
        // passed as the parameter named oldw.
        if (keyboard != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            forceResizeAPI10(w, h); 
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Re-fits on every layout pass, so a change in the view's size or padding resizes the keys
        // without any outside call.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                fitToView(v);
            }
        });
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a keyboard, the height spec is ignored: a 600 px keyboard with 10 px padding top
        // and bottom measures 620 px high at the offered width.
        if (keyboard == null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(widthSize, keyboard.getHeight() + this.getPaddingTop() + this.getPaddingBottom());
        }       
    }    

    public interface KeyLongClickListener {
        public boolean onKeyLongClick(Keyboard.Key key);
    }

    /**
     * Resizes only when a positive content dimension differs from the keyboard's; for example, a
     * 1080-wide keyboard in a view with 1040 px of content width leads to forceResize(1040, h).
     */
    private void fitToView(View search) {
        Keyboard keyboard = getKeyboard();
        
        if (keyboard == null) {
            return ;
        }
        
        int height = keyboard.getHeight();
        int width = keyboard.getMinWidth();
        
        int h = search.getHeight() - search.getPaddingTop() - search.getPaddingBottom();
        int w = search.getWidth() - search.getPaddingLeft() - search.getPaddingRight();
        
        if ((h > 0 && h != height) || (w > 0 && w != width)) {
            forceResize(w, h);
        }
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        super.setKeyboard(keyboard);
        // Precondition: keyboard is non-null, since its height is read right after the superclass
        // call.
        keyboardHeight = keyboard.getHeight();
    }

    /**
     * 强制重新设置软键盘key的显示宽高
     */
    public void forceResizeAPI10(int oldw, int oldh) {
    	// Treats keys as rows of three: the loop adds width plus gap for indices 0 to 2 and stops,
    	// giving the first row's width.
    	int keyboardWidth = keyboard.getMinWidth();
        List<Key> keys = keyboard.getKeys();
        int line1Width = 0;
        int i = 0;
        for(Key key: keys) {
            line1Width += key.width + key.gap;
            if ( i % 3 == 2) {
                break;
            }
            i++;
        }
        // Scales only when the keyboard is more than 10 px wider than the view and the first row
        // overflows. With min width 1080, oldw 720 and three 340 px keys with 20 px gaps (row
        // 1080), scale is 0.667, each width becomes 226, and x runs 0, 246, 492.
        if (keyboardWidth > oldw + 10 && line1Width > oldw)
        {
            float scale = ((float)oldw) / keyboardWidth;
            int x = 0;
            for(i = 0 ; i < keys.size();i++)
            {
                Key key = keys.get(i);
                // Only widths shrink; gaps and y keep their values, and the int cast truncates.
                key.width = (int)(key.width * scale);
                key.x = x;
                x = x + key.width + key.gap;
                // x restarts after indices 2, 5, 8 and so on, so each group of three keys is laid
                // out as one row.
                if ( i % 3 == 2) {
                    x = 0;
                }
            }

        }

        // The private total width is set to the view width whether or not keys were scaled; if
        // reflection fails, the error is logged and the width stays as it was.
        try {
            Field mTotalWidth = Keyboard.class.getDeclaredField("mTotalWidth");
            mTotalWidth.setAccessible(true);
            mTotalWidth.set(keyboard, oldw);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("SoftKeyboard", "forceResizeAPI10 forceResize:e:" + e.toString());
        }
    }

    /**
     * Does nothing without a keyboard; a reflection failure is logged and leaves the keyboard
     * unchanged.
     */
    public void forceResize(int width, int height) {
        if (keyboard != null) {
            try {
                Method method = Keyboard.class.getDeclaredMethod("resize",int.class, int.class);
                method.setAccessible(true);

                method.invoke(keyboard, width, height);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logError("SoftKeyboard", "updateKeyBoardViewShow forceResize:e:" + e.toString());
            }
        }
    }

    @Override
    protected boolean onLongPress(Key popupKey) {
        if(popupKey != null) {
            // -5 is the value of Keyboard.KEYCODE_DELETE. The superclass still handles every long
            // press, so its popup behaviour stays.
            if (popupKey.codes[0] == -5) {
                if (longClickListener != null) {
                    longClickListener.onKeyLongClick(popupKey);
                }
            }
        }

        return super.onLongPress(popupKey);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Reapplied before each draw so a day/night switch shows on the next redraw.
        initTheme();
        List<Key> keys = getKeyboard().getKeys();
        for (Key key : keys) {
            Resources resources = HexinApplication.getHxApplication().getResources();
            Drawable backgroundDrawable;
            int textColor;
            // Theme 0 selects the day text colour and key background; any other value selects the
            // night pair.
            if (ThemeManager.getCurrentTheme() == 0) {
                textColor = Color.parseColor("#555555");
                backgroundDrawable = resources.getDrawable(R.color.theme_fg_ffffff_242429);
            } else {
                textColor = Color.parseColor("#dddddd");
                backgroundDrawable = resources.getDrawable(R.color.theme_fg_ffffff_242429_night);
            }
            // Key code 46 gets a generated icon showing '·' at the 20dp text size over the themed
            // background.
            if (key.codes[0] == 46) {
                key.icon = TextIconDrawable.newBuilder()
                        .setWidth(key.width)
                        .setHeight(key.height)
                        .setTextSize(resources.getDimensionPixelSize(R.dimen.dimen_20dp))
                        .setTextColor(textColor)
                        .build("·", backgroundDrawable);
                // Clearing the label and icon preview makes the superclass draw only the new icon
                // and show no preview image.
                key.label = null;
                key.iconPreview = null;
            } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                BitmapDrawable deleteDrawable = null;
                if (ThemeManager.getCurrentTheme() == 0) {
                    deleteDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.theme_latinkey_delete);
                } else {
                    deleteDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.theme_latinkey_delete_night);
                }
                key.icon = TextIconDrawable.newBuilder()
                        .setWidth(key.width)
                        .setHeight(key.height)
                        .setIcon(deleteDrawable, resources.getDimensionPixelSize(R.dimen.dimen_23dp),
                                resources.getDimensionPixelSize(R.dimen.dimen_15dp))
                        .build("", backgroundDrawable);
                key.label = null;
                key.iconPreview = null;
            } else if (key.codes[0] == -3) {
                BitmapDrawable keyboardDrawable = null;
                if (ThemeManager.getCurrentTheme() == 0) {
                    keyboardDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.theme_keyboard_hide);
                } else {
                    keyboardDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.theme_keyboard_hide_night);
                }
                key.icon = TextIconDrawable.newBuilder()
                        .setWidth(key.width)
                        .setHeight(key.height)
                        .setIcon(keyboardDrawable, resources.getDimensionPixelSize(R.dimen.dimen_18dp),
                                resources.getDimensionPixelSize(R.dimen.dimen_18dp))
                        .build("", backgroundDrawable);
                key.label = null;
                key.iconPreview = null;
            }
        }
        // Icons are replaced before this call, so they appear in this same frame.
        super.onDraw(canvas);
    }

    public void setOnHexinKeyLongClickListener(KeyLongClickListener listener) {
        this.longClickListener = listener;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * The background goes through the public API, but the key text colour and key background are
     * written into private KeyboardView fields by reflection. A failure is only printed: fields
     * set before it keep their new values.
     */
    public void initTheme(){
        try {
            int backgroundColor = ThemeManager.getColor(getContext(),
                R.color.theme_line_eeeeee_1b1b1e);
            setBackgroundColor(backgroundColor);
            int keyTextColor = ThemeManager.getColor(getContext(),
                R.color.theme_text_222222_dddddd);
            Drawable drawable = null;

            if (ThemeManager.getCurrentTheme()== 0) {
                drawable = getResources().getDrawable(R.drawable.keyboard_key_bg);
            } else {
                drawable = getResources().getDrawable(R.drawable.keyboard_key_bg_night);
            }

            Field mKeyTextColorField = KeyboardView.class
                .getDeclaredField("mKeyTextColor");
            mKeyTextColorField.setAccessible(true);
            mKeyTextColorField.setInt(this, keyTextColor);

            Field mKeyBackgroundField = KeyboardView.class
                .getDeclaredField("mKeyBackground");
            mKeyBackgroundField.setAccessible(true);
            mKeyBackgroundField.set(this, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
