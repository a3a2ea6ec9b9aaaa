/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** Watches its visible height and reports the soft keyboard's height when it changes. */
public abstract class AutoHeightLayout extends RelativeLayout {
    protected int mSoftKeyboardHeight;
    private int maxBottom;

    public AutoHeightLayout(Context context) {
        this(context, null);
    }

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        addViewLimit(getChildCount(), child);
        super.addView(child, index, params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        maxBottom = Math.max(maxBottom, visible.bottom);
        int keyboardHeight = maxBottom - visible.bottom;
        if (keyboardHeight > 0 && keyboardHeight != mSoftKeyboardHeight) {
            mSoftKeyboardHeight = keyboardHeight;
            onSoftKeyboardHeightChanged(keyboardHeight);
        }
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    /** Told before each child is added, with the number of children so far. */
    public void addViewLimit(int childSum, View child) {
    }
}
