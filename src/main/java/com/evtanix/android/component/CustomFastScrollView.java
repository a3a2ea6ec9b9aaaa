/*
 * Draws a draggable scroll thumb over a list near the right edge, and lets the user drag it to
 * jump through the list. The host forwards its list scroll callbacks to onScroll and
 * onScrollStateChanged. These place the thumb in proportion to the first visible item, and
 * schedule a hide message 3000 ms after scrolling goes idle. onInterceptTouchEvent claims touches
 * that land near the thumb, so that onTouchEvent can turn the finger's position into a list
 * selection. The thumb only works while the list's own vertical scroll bar is off, which
 * doFastScrollBarStatus arranges for empty lists and lists of 40 or more items.
 * setListViewListener must run before any of this takes effect.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.TradeUiManager;

public class CustomFastScrollView extends FrameLayout
{

    /**
     * Display state: -1 before any touch-driven scroll or after onBackground, 1 shown, 2 hidden;
     * dispatchDraw paints the thumb only in state 1.
     */
    private int displayState = -1;
    /**
     * Top edge of the thumb in view pixels, kept within 0 to height minus thumbHeight.
     */
    private float thumbY;
    /**
     * onScroll skips recomputing the thumb when the first visible item has not changed since the
     * last call.
     */
    private int lastFirstVisibleItem;

    private ListView listView;

    private RectF thumbRect;
    private Paint paint;
    private int thumbWidth;
    private int thumbHeight;
    private boolean dragging;
    private int thumbColor;

    /**
     * 是否有滚动事件，有触摸事件
     */
    private int touchStatus = -1;
    /**
     * Cached night or day thumb color, reloaded only when ThemeManager reports a theme different
     * from lastTheme.
     */
    private int themeThumbColor;
    private int lastTheme = -1;

    /**
     * Last item passed to setSelection during a drag, so moves that map to the same item do not
     * select it again; -1 until the first drag move.
     */
    private int selectedPosition = -1;

    /**
     * Main-looper handler whose message 2 hides the thumb unless a drag is under way; it is posted
     * when scrolling goes idle and when a drag ends.
     */
    private Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                hideScrollBar();
            }
        }
    };
    /**
     * Distance the thumb's right edge sits in from the view's right edge; onForeground sets it to
     * three thumb widths under a TradeUiManager and to 0 otherwise.
     */
    private int scrollBarInset = 0;

    public final static int FLAG_TOUCH_SCREEN = 1;
    public final static int FLAG_TOUCH_UP = 2;

    /**
     * Latest visible count from onScroll, which scrollListByRatio uses to bound the target item.
     */
    private int visibleItemCount = 0;

    /**
     * Removes every pending callback and message on the handler, not only the hide message.
     */
    private void cancelHideMessage() {
        hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置listview的listener
     * <p>
     * 右侧滚动条  触发ontouch   ondraw  onScroll  onScrollStateChanged   holditem 对应第一个可见的item
     */
    public void setListViewListener(ListView listView) {
        this.listView = listView;
    }

    public CustomFastScrollView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CustomFastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomFastScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Reads the thumb color, width and height from the styleable by indices 0, 5 and 1, falling
     * back to resource defaults; without attrs the same defaults are used.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        thumbRect = new RectF();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFastScrollView);
            /**
             * <attr name="thumbColor" format="color" />
             <attr name="thumbWidth" format="dimension" />
             <attr name="thumbHeight" format="dimension" />
             */
            thumbColor = typedArray.getColor(0, getResources().getColor(R.color.zx_listview_fastScroll_color));
            thumbWidth = typedArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.dimen_5dp));
            thumbHeight = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.dimen_50dp));

            typedArray.recycle();
        } else {
            thumbColor = getResources().getColor(R.color.zx_listview_fastScroll_color);
            thumbWidth = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
            thumbHeight = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
        }
    }

    /**
     * A pending hide that fires mid-drag is ignored, so the thumb stays under the finger.
     */
    private void hideScrollBar() {
        if (!dragging) {
            displayState = 2;
            invalidate();
        }
    }

    private void showScrollBar() {
        displayState = 1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children draw, so the thumb paints on top of the list; while dragging it
        // uses the attribute color instead of the theme color.
        if (displayState == 1 && isCustomScrollBarActive()) {
            if (dragging) {
                paint.setColor(thumbColor);
            } else {
                //因为要动态换肤，所以只能把color放在这里，但是每次都从ThemeManager中拿，不合理，对于多次获取color的做法应该是做一个缓存。
                if (lastTheme != ThemeManager.getCurrentTheme()) {
                    lastTheme = ThemeManager.getCurrentTheme();
                    themeThumbColor = (ThemeManager.getCurrentTheme() == 0) ?
                            getResources().getColor(R.color.zx_listview_scrollbar_style) :
                            getResources().getColor(R.color.zx_listview_scrollbar_style_night);
                }
                paint.setColor(themeThumbColor);
            }
            // With width 720, thumbWidth 10 and inset 0, the thumb spans x 710 to 720 and y thumbY
            // to thumbY plus thumbHeight.
            thumbRect.set(getWidth() - thumbWidth - scrollBarInset, thumbY,
                    getWidth() - scrollBarInset, thumbY + thumbHeight);
            canvas.drawRect(thumbRect, paint);
        }

    }

    /**
     * Sets thumbY to (height − thumbHeight) × first ÷ (total − visible) in integer arithmetic:
     * height 1000, thumbHeight 100, 100 items, 10 visible and first 45 give 900 × 45 ÷ 90 = 450.
     * Lists under 40 items are skipped. thumbY is left alone during a drag, so the finger keeps
     * control. The thumb is shown only once a touch has set touchStatus.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /*
         * 防止自带滚动条 和fastScroll同时显示
		 */
        if (!(listView == null) && totalItemCount >= 40
                && firstVisibleItem != lastFirstVisibleItem) {
            int maxScrollItem = totalItemCount - visibleItemCount;
            lastFirstVisibleItem = firstVisibleItem;
            if (maxScrollItem > 0 && !dragging) {
                thumbY = (getHeight() - thumbHeight) * firstVisibleItem
                        / maxScrollItem;
            }
            if (touchStatus != -1) {
                showScrollBar();
            }
        }
        // Stored on every call, even when the thumb update above is skipped.
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * Resets touch and display state, so no thumb draws until a touch-driven scroll shows it
     * again.
     */
    public void onBackground() {
        cancelHideMessage();
        touchStatus = -1;
        displayState = -1;
    }

    public void onRemove() {
        listView = null;
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
    }

    /**
     * Any state change cancels a pending hide. On idle, unless dragging, touchStatus is cleared
     * and a hide is queued 3000 ms later; at the top of the list the view is also redrawn.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isCustomScrollBarActive()) {
            cancelHideMessage();
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (listView.getFirstVisiblePosition() == 0) {
                    invalidate();
                }
                if (!dragging) {
                    touchStatus = -1;
                    Message msg = hideHandler.obtainMessage();
                    msg.what = 2;
                    hideHandler.sendMessageDelayed(msg, 3000);
                }
            }
        }
    }

    /**
     * 没有拖动时，右侧放开可以点击区域
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        switch (action) {
            /*
			 * 有拖动，点击，每次相应的坐标大于当前显示区域。。
			 */
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The list count is checked again on every down and move, so the choice between
                // the native bar and the custom thumb follows data changes.
                doFastScrollBarStatus();
                touchStatus = CustomFastScrollView.FLAG_TOUCH_SCREEN;
                if (isCustomScrollBarActive()) {
                    // The hit band is three thumb widths wide and reaches 10 px beyond each thumb
                    // end. With width 720, thumbWidth 10 and inset 0, x runs from 690 to 720. A
                    // hit intercepts the gesture so onTouchEvent receives the drag; a miss clears
                    // dragging and passes the touch on.
                    if (x >= getWidth() - scrollBarInset - thumbWidth * 3
                            && x <= getWidth() - scrollBarInset) {
                        if (y >= thumbY - 10
                                && y <= thumbY + thumbHeight + 10) {
                            dragging = true;
                            invalidate();
                            return true;
                        }
                    }
                    dragging = false;
                }
        }
        return false;
    }

    public void onForeground() {
        doFastScrollBarStatus();
        scrollBarInset = MiddlewareProxy.getUiManager() instanceof TradeUiManager
                ? thumbWidth * 3 : 0;
    }

    /**
     * Lists with 1 to 39 items keep the native scroll bar. Empty lists and lists of 40 or more
     * disable it, which is what activates the custom thumb.
     */
    public void doFastScrollBarStatus() {
        if (listView == null) {
            return;
        }
        if (listView.getCount() < 40
                && listView.getCount() != 0) {
            listView.setVerticalScrollBarEnabled(true);
        } else {
            listView.setVerticalScrollBarEnabled(false);
        }
    }

    private boolean isCustomScrollBarActive() {
        return (listView != null) && !listView.isVerticalScrollBarEnabled();
    }

    /**
     * Picks item (int)(percent × (count − visible + 1)): 100 items, 10 visible and percent 0.5
     * give (int)(91 × 0.5) = 45.
     */
    private void scrollListByRatio(float percent) {
        if (listView == null) {
            return;
        }
        int itemCount = listView.getCount() - visibleItemCount + 1;
        int item = (int) (percent * itemCount);
        if (selectedPosition != item) {
            selectedPosition = item;
            listView.setSelection(item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes the event. On a move while dragging, the thumb is centred on the finger
        // and clamped to 0 to height − thumbHeight, then divided by that range. With height 1000,
        // thumbHeight 100 and the finger at y 550, thumbY is 500 and percent is 500 ÷ 900 ≈ 0.56.
        int xPosition;
        int yPosition;
        int maxThumbY;
        xPosition = (int) event.getX();
        yPosition = (int) event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStatus = CustomFastScrollView.FLAG_TOUCH_SCREEN;
                if (xPosition >= getWidth() - scrollBarInset - thumbWidth * 3
                        && xPosition <= getWidth() - scrollBarInset) {
                    if (yPosition >= thumbY - 10
                            && yPosition <= thumbY + thumbHeight + 10) {
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchStatus = CustomFastScrollView.FLAG_TOUCH_SCREEN;
                if (dragging) {
                    maxThumbY = getHeight();
                    thumbY = event.getY() - thumbHeight / 2.0F;
                    if (thumbY < 0) {
                        thumbY = 0;
                    } else if (thumbY + thumbHeight > maxThumbY) {
                        thumbY = (maxThumbY - thumbHeight);
                    }
                    maxThumbY = getHeight() - thumbHeight;
                    float percent = thumbY / maxThumbY;
                    scrollListByRatio(percent);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    touchStatus = CustomFastScrollView.FLAG_TOUCH_UP;
                    if (listView != null) {
                        // selectedPosition is still -1 if the drag never moved, so it is raised to
                        // 0 before the final setSelection.
                        selectedPosition = selectedPosition > 0 ? selectedPosition
                                : 0;
                        listView.setSelection(selectedPosition);
                    }
                    invalidate();
					/*重置hide message**/
                    cancelHideMessage();
                    Message msg = hideHandler.obtainMessage();
                    msg.what = 2;
                    hideHandler.sendMessageDelayed(msg, 3000);

                }
                break;
            default:
                break;
        }
        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    /*
     * 返回当前的触摸状态
     */
    public int getTouchStatus() {
        return touchStatus;
    }
}
