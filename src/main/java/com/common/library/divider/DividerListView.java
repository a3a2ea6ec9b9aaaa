/*
 * Wraps every non-null divider given to the list in an EdgeBorderDrawable that uses the list
 * itself as its bounds provider, so left and right edge widths, edge colors and divider height can
 * be changed later through the list. The padding setters and setDividerHeight reach the wrapper
 * only when the current divider is one, which holds only after a non-null setDivider. getBounds
 * returns the row edges it is given unchanged. Each scroll change is passed to a per-view
 * PaddingDispatcher after the framework handles it. Drawing exceptions are printed instead of
 * thrown, and the selector is always transparent.
 */
package com.common.library.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.BoundsProvider;
import unnamed.EdgeBorderDrawable;
import unnamed.PaddingDispatcher;

public class DividerListView extends ListView implements BoundsProvider {
    /**
     * One dispatcher per list; getScrollChangeHelper hands it out so callers can use the same
     * instance that onScrollChanged feeds.
     */
    private PaddingDispatcher scrollChangeHelper = new PaddingDispatcher();

    public DividerListView(Context context) {
        this(context, null);
    }

    public DividerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Margin params are only logged; whether they are accepted is still decided by super.
        if (p instanceof ViewGroup.MarginLayoutParams) {
            Log.e("DividerListView", "listview item layoutparams margin is ivalide");
        }
        return super.checkLayoutParams(p);
    }

    /**
     * Ignored when the divider is null or was never wrapped, because the cast applies only to an
     * EdgeBorderDrawable; the three setters below follow the same rule.
     */
    public void setDividerPaddingLeft(int width) {
        Drawable divider = getDivider();
        if (divider instanceof EdgeBorderDrawable) {
            ((EdgeBorderDrawable) divider).setLeftWidth(width);
        }
    }

    public void setDividerPaddingRight(int width) {
        Drawable divider = getDivider();
        if (divider instanceof EdgeBorderDrawable) {
            ((EdgeBorderDrawable) divider).setRightWidth(width);
        }
    }

    public void setDividerPaddingLeftColor(int color) {
        Drawable divider = getDivider();
        if (divider instanceof EdgeBorderDrawable) {
            ((EdgeBorderDrawable) divider).setLeftColor(color);
        }
    }

    public void setDividerPaddingRightColor(int color) {
        Drawable divider = getDivider();
        if (divider instanceof EdgeBorderDrawable) {
            ((EdgeBorderDrawable) divider).setRightColor(color);
        }
    }

    @Override
    public void setDivider(Drawable divider) {
        // A null divider is passed through unwrapped, after which every padding setter does
        // nothing.
        if (divider != null) {
            EdgeBorderDrawable edgeBorderDrawable = new EdgeBorderDrawable(divider, this);
            // The wrapper takes the height current at wrap time; setDividerHeight keeps it in step
            // afterwards.
            edgeBorderDrawable.setIntrinsicHeight(getDividerHeight());
            divider = edgeBorderDrawable;
        }
        super.setDivider(divider);
    }

    @Override
    public void setDividerHeight(int height) {
        Drawable divider = getDivider();
        // The wrapper's intrinsic height is updated along with the list's own height, so both stay
        // equal.
        if (divider instanceof EdgeBorderDrawable) {
            ((EdgeBorderDrawable) divider).setIntrinsicHeight(height);
        }
        super.setDividerHeight(height);
    }

    @Override
    public Rect getBounds(Rect outRect, int l, int t, int r, int b) {
        // Returns the given edges as they are, e.g. (0, 10, 480, 12) gives exactly that rectangle
        // in outRect.
        outRect.set(l, t, r, b);
        return outRect;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any exception during child or divider drawing is printed and swallowed, so the frame may
        // be partly drawn instead of the app crashing.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after super, so the view's scroll offsets already match l and t when the dispatcher
        // sees them.
        scrollChangeHelper.dispatchPadding(this, l, t, oldl, oldt);
    }

    public PaddingDispatcher getScrollChangeHelper() {
        return scrollChangeHelper;
    }

    @Override
    public void setSelector(Drawable sel) {
        // The passed drawable is ignored; the transparent color resource is always installed, so
        // no selector is visible.
        super.setSelector(getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    @Override
    public void setSelectionAfterHeaderView() {
        super.setSelectionAfterHeaderView();
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }

    @Override
    public void smoothScrollToPositionFromTop(int position, int offset) {
        super.smoothScrollToPositionFromTop(position, offset);
    }

    @Override
    public void smoothScrollToPosition(int position, int boundPosition) {
        super.smoothScrollToPosition(position, boundPosition);
    }

    @Override
    public void smoothScrollToPositionFromTop(int position, int offset, int duration) {
        super.smoothScrollToPositionFromTop(position, offset, duration);
    }
}
