/*
 * Stand-in for the app's fork of DragSortListView (com.mobeta.android.dslv; the fork is not served).
 * A small working drag-and-drop list: a long press lifts an item, moving drags it (drag listener),
 * releasing drops it at the row under the finger (drop listener). Positions exclude header views.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.PageVerticalScrollListener;

public class DragSortListView extends ListView {

    /** Told when an item is dropped from one position to another. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told while an item is dragged over another position. */
    public interface DragListener {
        void drag(int from, int to);
    }

    /** Told when an item is removed. */
    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    private DropListener dropListener;
    private DragListener dragListener;
    private RemoveListener removeListener;
    private PageVerticalScrollListener pageVerticalScrollListener;
    private int floatViewBackgroundColor = Color.LTGRAY;
    private final GestureDetector gestureDetector;
    private int dragFrom = -1;
    private int dragTo = -1;
    private View dragView;
    private Drawable dragViewBackground;
    private float downY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag((int) e.getX(), (int) e.getY());
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewBackGroundColor(int color) {
        floatViewBackgroundColor = color;
    }

    public void setmPageVerticalScrollListener(PageVerticalScrollListener listener) {
        pageVerticalScrollListener = listener;
    }

    /** An adapter that is itself a drop, drag or remove listener is registered as one. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DropListener) {
            setDropListener((DropListener) adapter);
        }
        if (adapter instanceof DragListener) {
            setDragListener((DragListener) adapter);
        }
        if (adapter instanceof RemoveListener) {
            setRemoveListener((RemoveListener) adapter);
        }
    }

    /** Removes the item at the position (headers excluded) through the remove listener. */
    public void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    private boolean isDraggable(int position) {
        return position != INVALID_POSITION && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount();
    }

    /**
     * Unlike the library, which draws a floating copy of the item while the other rows shift to
     * open a gap, this stub lifts the pressed row itself and only translates it, so the other rows
     * stay where they are.
     */
    private void startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (!isDraggable(position)) {
            return;
        }
        dragFrom = dragTo = position;
        dragView = getChildAt(position - getFirstVisiblePosition());
        downY = y;
        if (dragView != null) {
            dragViewBackground = dragView.getBackground();
            dragView.setBackgroundColor(floatViewBackgroundColor);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return dragFrom >= 0 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom < 0) {
            gestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
        int headers = getHeaderViewsCount();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (dragView != null) {
                    dragView.setTranslationY(ev.getY() - downY);
                }
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (isDraggable(position) && position != dragTo) {
                    if (dragListener != null) {
                        dragListener.drag(dragTo - headers, position - headers);
                    }
                    dragTo = position;
                }
                scrollNearEdge(ev.getY());
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int from = dragFrom;
                int to = dragTo;
                endDrag();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null && from != to) {
                    dropListener.drop(from - headers, to - headers);
                }
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * The library scrolls the list itself, at a speed set by how far the finger is into the scroll
     * region; here each move event in the top or bottom sixth scrolls a fixed step, through the
     * page scroll listener when one is set.
     */
    private void scrollNearEdge(float y) {
        int edge = getHeight() / 6;
        int step = 0;
        if (y < edge) {
            step = -Math.max(1, edge / 4);
        } else if (y > getHeight() - edge) {
            step = Math.max(1, edge / 4);
        }
        if (step != 0) {
            if (pageVerticalScrollListener != null) {
                pageVerticalScrollListener.scroll(0, step);
            } else {
                smoothScrollBy(step, 0);
            }
        }
    }

    private void endDrag() {
        if (dragView != null) {
            dragView.setTranslationY(0);
            dragView.setBackground(dragViewBackground);
        }
        dragView = null;
        dragViewBackground = null;
        dragFrom = dragTo = -1;
    }
}
