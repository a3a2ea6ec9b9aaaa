/*
 * onInterceptTouchEvent detects the drag and takes the gesture from the children once the movement
 * is mainly horizontal. onTouchEvent then moves the front child's translationX between minus the
 * menu width and 0, and on lift snaps it open or closed. opened changes only on lift or through
 * goToDefault, and the listener hears only the changes a drag makes.
 */
package com.evtanix.android.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row that opens sideways: its last child (the front) slides left by the width of its first
 * child (the menu behind it, e.g. a delete button) when dragged left past half that width, and
 * closes when dragged back or reset.
 */
public class SlideView extends FrameLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_ON = 1;

    public interface SwipeListener {
        void onSlide(View view, int status);
    }

    private SwipeListener listener;
    private boolean canBeOpened = true;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private final int touchSlop;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void setCanBeOpened(boolean canBeOpened) {
        this.canBeOpened = canBeOpened;
        if (!canBeOpened) {
            goToDefault();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /** Closes the row without telling the listener. */
    public void goToDefault() {
        opened = false;
        View front = front();
        if (front != null) {
            front.setTranslationX(0);
        }
    }

    private View front() {
        // Needs at least two children; with fewer, front returns null and the row cannot be
        // dragged.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canBeOpened || front() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Takes over only after the finger passes the touch slop horizontally and moves
                // more sideways than up or down, so vertical scrolling still reaches the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Stops the parent list from intercepting the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int width = menuWidth();
        // The drag starts from the resting position, which is -width when opened, and the result
        // is kept within -width..0: with width 120, an open row dragged right by 50 sits at -70.
        float start = opened ? -width : 0;
        float offset = Math.max(-width, Math.min(0, start + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                front().setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Opens when pulled past half the menu width: with width 120 a row at -70 opens
                // because 70 > 60; a zero-width menu never opens.
                boolean open = width > 0 && -offset > width / 2f;
                front().setTranslationX(open ? -width : 0);
                // The listener hears only a real change of state, not a drag that ends where it
                // began.
                if (open != opened) {
                    opened = open;
                    if (listener != null) {
                        listener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
