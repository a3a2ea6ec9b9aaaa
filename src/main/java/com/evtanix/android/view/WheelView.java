/*
 * Turns touch into a pixel offset of the rows. GestureDetector drags and Scroller flings both feed
 * scrollBy, which keeps offset within half a row of rest by moving currentItem whenever another
 * row reaches the middle, and it tells the listener at each such change. When the finger lifts or
 * a fling ends, settle animates offset back to zero so the current item lands centred. onDraw
 * reads only currentItem and offset, and both measuring and scrolling take the row height from the
 * larger of the two text sizes.
 */
package com.evtanix.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import unnamed.WheelAdapter;

/**
 * A vertical picker wheel: the adapter's items in rows, the current one in the middle row drawn
 * with the value text size and colour. Dragging or flinging turns the wheel; when it stops, it
 * settles on the nearest row and the listener hears the old and new item. A cyclic wheel wraps
 * around; otherwise it stops at the first and last item.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelView wheel, int oldItem, int newItem);
    }

    /**
     * The same callback under the name the date picker implements.
     */
    public interface IWheelItemSelectedListener extends OnItemSelectedListener {
    }

    private static final int SHADOW_START = 0xC0FFFFFF;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private float textSize;
    private float valueTextSize;
    private int textColor = 0xFF888888;
    private int valueColor = 0xFF222222;
    private Drawable centerDrawable;
    private boolean enableShadows = true;
    private Interpolator interpolator = new DecelerateInterpolator();
    private OnItemSelectedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestures;
    private ValueAnimator settleAnimator;
    /** Pixels the rows are moved from their rest position; positive moves them down. */
    private float offset;
    /**
     * Scroller's y at the previous frame; a fling always starts at 0, so each frame moves the
     * wheel by the difference.
     */
    private int lastFlingY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both sizes start at 16 scaled pixels, which gives 32-pixel rows at scaledDensity 1
        // because getItemHeight doubles the size.
        textSize = valueTextSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settling, so the finger takes over the wheel
                // where it is.
                scroller.forceFinished(true);
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // distanceY is the previous position minus the current one, so its negation moves
                // the rows with the finger: dragging up 40 pixels gives scrollBy(-40).
                scrollBy(-dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                lastFlingY = 0;
                // The huge bounds leave the fling unclamped here; scrollBy clamps a non-cyclic
                // wheel and stops the scroller at either end.
                scroller.fling(0, 0, 0, (int) vy, 0, 0, -100000, 100000);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemCount();
        // Keeps currentItem inside the new adapter's range; with an empty adapter it becomes 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the given item in the middle row without calling the listener.
     */
    public void setInitialItem(int index) {
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        // Clamps the index, so 12 with 10 items shows item 9, and the offset is dropped so that
        // row sits exactly in the middle.
        currentItem = Math.max(0, Math.min(count - 1, index));
        offset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setTextSize(float size) {
        textSize = size;
        requestLayout();
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
        requestLayout();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setValueColor(int color) {
        valueColor = color;
        invalidate();
    }

    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;
        invalidate();
    }

    public void setEnableShadows(boolean enable) {
        enableShadows = enable;
        invalidate();
    }

    /**
     * Shapes the settling movement onto the nearest row.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Row height is twice the larger text size, so the bigger middle text still fits, and all the
     * scroll and draw arithmetic uses this value.
     */
    private int getItemHeight() {
        return (int) (Math.max(textSize, valueTextSize) * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows plus padding, for example 5 rows of 32 pixels give 160; the
        // width is the width of "0" times adapter.getMaxTextLength(), or 4 when no adapter is set.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        paint.setTextSize(Math.max(textSize, valueTextSize));
        int maxLength = adapter == null ? 4 : adapter.getMaxTextLength();
        int width = (int) (paint.measureText("0") * maxLength) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemCount();
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        if (centerDrawable != null) {
            // The centre drawable covers exactly the middle row across the full width and is drawn
            // before the text, so it sits behind it.
            centerDrawable.setBounds(0, (int) (centerY - itemHeight / 2f), getWidth(), (int) (centerY + itemHeight / 2f));
            centerDrawable.draw(canvas);
        }
        if (count > 0) {
            // Draws one row more than half the visible count on each side, for example rows -3 to
            // 3 for 5 visible, so rows sliding in at the edges are already drawn while offset is
            // non-zero.
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (cyclic) {
                    // Wraps the index into 0..count-1, negatives included: with 10 items, -1
                    // becomes 9.
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                String text = adapter.getItem(index);
                if (text == null) {
                    continue;
                }
                // Only the row at i == 0 gets the value style, even mid-drag; because scrollBy
                // switches currentItem at half a row, the styled row changes at that point.
                boolean value = i == 0;
                paint.setTextSize(value ? valueTextSize : textSize);
                paint.setColor(value ? valueColor : textColor);
                float rowCenter = centerY + i * itemHeight + offset;
                // Shifts the baseline by half of ascent plus descent so that the text's vertical
                // middle sits on rowCenter.
                float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(text, centerX, baseline, paint);
            }
        }
        if (enableShadows) {
            // Each shadow covers the rows above or below the middle row (2 rows for 5 visible) and
            // fades from SHADOW_START at the edge to transparent towards the centre; the gradients
            // are rebuilt each frame because they depend on the view height.
            float shadowHeight = itemHeight * (visibleItems / 2);
            shadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, SHADOW_START, 0, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), shadowHeight, shadowPaint);
            shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - shadowHeight, SHADOW_START, 0, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - shadowHeight, getWidth(), getHeight(), shadowPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refusing the touch when disabled or empty keeps scrollBy and settle from running without
        // items.
        if (!isEnabled() || getItemCount() == 0) {
            return false;
        }
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        // After a lift with no fling the wheel settles at once; when a fling has started,
        // computeScroll settles it once the scroller finishes.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Passes the change since the last frame, not the absolute position, because scrollBy
            // works on deltas.
            scrollBy(y - lastFlingY);
            lastFlingY = y;
            // A clamp in scrollBy finishes the scroller early, so reaching the end of a wheel also
            // arrives here and settles.
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Moves the rows by dy pixels; each half row passed makes the next item the current one.
     */
    private void scrollBy(float dy) {
        int count = getItemCount();
        int itemHeight = getItemHeight();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        // position: pixels from the first row to the row in the middle
        float position = currentItem * itemHeight - offset - dy;
        // position is currentItem times the row height minus offset minus dy: item 3 with 64-pixel
        // rows, offset 0 and dy -40 gives 232. A cyclic wheel wraps position into one turn of all
        // rows, so with 10 rows of 64, -20 becomes 620.
        if (cyclic) {
            float span = (float) count * itemHeight;
            position = ((position % span) + span) % span;
        } else {
            // A non-cyclic wheel stops at its first and last row, and hitting either end also
            // stops a fling.
            float max = (count - 1) * itemHeight;
            if (position < 0 || position > max) {
                position = Math.max(0, Math.min(max, position));
                scroller.forceFinished(true);
            }
        }
        // Rounds to the nearest row and keeps the remainder in offset: 232 / 64 = 3.625 rounds to
        // row 4 and offset becomes 256 - 232 = 24, so item 4 sits 24 pixels below centre, never
        // more than half a row away.
        int row = Math.round(position / itemHeight);
        offset = row * itemHeight - position;
        int oldItem = currentItem;
        // A cyclic position near a full turn can round to row count, and the modulo maps that back
        // to 0: 620 rounds to 10, giving item 0 with offset 20.
        currentItem = row % count;
        invalidate();
        // The listener hears every change of the middle row during a drag or fling, which can
        // happen several times in one gesture.
        if (oldItem != currentItem && listener != null) {
            listener.onItemSelected(this, oldItem, currentItem);
        }
    }

    /**
     * Animates the rows back onto the current item.
     */
    private void settle() {
        // currentItem is already the nearest row, so settling only animates the remaining offset
        // to zero over 200 ms with the set interpolator; onDown cancels the animation if a touch
        // comes first.
        if (offset == 0) {
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(offset, 0);
        settleAnimator.setInterpolator(interpolator);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(animation -> {
            offset = (Float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.start();
    }
}
