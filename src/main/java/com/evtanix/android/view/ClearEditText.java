/*
 * Shows a clear icon in the right drawable slot only while the field has focus and holds text, and
 * empties the text when an up-touch lands on that icon. Each constructor ends in initClearIcon,
 * which builds the scaled icon and makes the view its own focus listener. onFocusChange and
 * onTextChanged both decide visibility through setClearIconVisible. hideClearIcon decides whether
 * losing focus hides the icon.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evtanix.android.futures.R;

import unnamed.ScaleBitmapDrawable;

public class ClearEditText extends EditText implements View.OnFocusChangeListener {

    private ScaleBitmapDrawable clearIcon;
    private boolean hideClearIcon = true;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    private void initClearIcon() {
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is a right drawable
        // set in XML; it is reused as the icon, and the default resource is used only when none
        // was set.
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.clear_editview);
        }
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_18dp);
        // Wraps the drawable at the pixel size of R.dimen.dimen_18dp for both width and height.
        clearIcon = ScaleBitmapDrawable.wrapDrawable(drawable, new ScaleBitmapDrawable(height, height, 21));
        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have no size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Starts hidden, which also takes any XML right drawable out of its slot until text
        // appears.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
        setCompoundDrawablePadding(padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot holds something only while the icon is shown, so a hidden icon never
        // clears text.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only x is tested, strictly between the icon's left edge and the right padding:
                // width 300, paddingRight 10 and icon width 36 give 254 < x < 290.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getBounds().width())
                        && event.getX() < (getWidth() - getPaddingRight());
                if (touchable) {
                    setText("");
                }
            }
        }
        // The event still reaches the superclass, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else if (hideClearIcon) {
            setClearIconVisible(false);
        }
    }

    /**
     * With false, losing focus leaves the icon as it was instead of hiding it.
     */
    public void setHideClearIcon(boolean hideClearIcon) {
        this.hideClearIcon = hideClearIcon;
    }

    protected void setClearIconVisible(boolean visible) {
        // Returns early while clearIcon is still null, that is, before initClearIcon has run.
        if (clearIcon == null) {
            return;
        }
        Drawable right = visible ? clearIcon : null;
        // Replaces only the right slot and keeps the other three drawables.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public ScaleBitmapDrawable getClearDrawable() {
        return clearIcon;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (hasFocus()) {
            setClearIconVisible(getText().length() > 0);
        } else if (hideClearIcon) {
            setClearIconVisible(false);
        }
    }
}
