/*
 * Text view that shows a key preview, square in width and re-themed both on inflation and on every
 * attach to a window.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class KeyPreview extends TextView {
    public KeyPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initWidth();
        applyTheme();
    }

    private void initWidth(){
        Resources resources = getResources();
        int height = resources.getDimensionPixelSize(R.dimen.keyboard_key_preview_height);
        // Width takes the preview height dimension, so a preview of that height is square.
        setWidth(height);
    }

    private void applyTheme(){
        setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.key_preview_bg));
        setTextColor(ThemeManager.getColor(getContext(), R.color.key_label_textcolor));
    }

    @Override
    protected void onAttachedToWindow() {
        // Reapplying on attach picks up a theme change made while the view was detached.
        super.onAttachedToWindow();
        applyTheme();
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Index 3 is the bottom compound drawable. With empty text, the canvas moves up by half
        // the space left after the drawable and its padding: height 120, icon 40, padding 8 gives
        // a 36 px shift.
        Drawable drawable = getCompoundDrawables()[3];
        if (drawable != null && getText().toString().isEmpty()) {
            int padding = getCompoundDrawablePadding();
            float textHeight = padding + drawable.getIntrinsicHeight();
            float realSpace = getHeight() - textHeight;
            canvas.translate(0, -realSpace / 2);
        }
        super.onDraw(canvas);
    }
}
