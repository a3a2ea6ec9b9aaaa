/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import sj.keyboard.data.PageSetEntity;

/** One dot per page of the current page set; the current page's dot is dark. */
public class EmoticonsIndicatorView extends LinearLayout {
    private final int dotSize;

    public EmoticonsIndicatorView(Context context) {
        this(context, null);
    }

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void playTo(int position, PageSetEntity pageSetEntity) {
        removeAllViews();
        int count = pageSetEntity == null ? 0 : pageSetEntity.getPageCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.leftMargin = params.rightMargin = dotSize / 2;
            addView(dot, params);
        }
        select(position);
    }

    public void playBy(int startPosition, int nextPosition, PageSetEntity pageSetEntity) {
        if (pageSetEntity != null && getChildCount() != pageSetEntity.getPageCount()) {
            playTo(nextPosition, pageSetEntity);
        } else {
            select(nextPosition);
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
