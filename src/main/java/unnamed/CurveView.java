/*
 * Base for chart views arranged in a tree of CurveLayout containers. It keeps a view's bounds in
 * parent coordinates and computes them in layout from its CurveLayoutParams and the canvas size.
 * It also routes touch events down the tree in two passes: views whose style position is 1 are
 * tried first, then views whose position is 0. A view whose touch is enabled claims any event
 * inside its bounds in its pass, even when its listener is not called. onDraw reports changed
 * bounds to an optional layout listener by comparing them with the bounds stored by the previous
 * onDraw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * 曲线相关视图的抽象基类.
 */
public abstract class CurveView {

    /**
     * 上次通知布局变化时的边界
     */
    public int marginLeft, marginTop, marginRight, marginBottom;

    /** ----------------------------------------------------------------------------------- */

    // 0: 正常; 8: 不参与布局, 大小为 0
    protected int state = 0;

    /** ----------------------------------------------------------------------------------- */

    /**
     * 父视图坐标系
     */
    public int top, left, width, height;

    /**
     * 画布的大小
     */
    public int canvasWidth, canvasHeight;

    /**
     * Cleared by layout once a fixed or fill size sets the width or height; nothing here sets them
     * back to true.
     */
    public boolean autoWidth = true;
    public boolean autoHeight = true;

    protected float offsetX;
    protected float offsetY;

    /**
     * Passed back to the touch listener with every event, so one listener can tell views apart.
     */
    protected int index;

    protected float posX, posY;

    /**
     * Set by setOnCurveTouchListener and read by isTouchEnabled.
     */
    public boolean hasTouchListener = false;
    /**
     * dragging gates delivery of ACTION_MOVE and pressEnabled gates ACTION_DOWN; ACTION_UP reaches
     * the listener without either.
     */
    public boolean dragging = false;
    public boolean pressEnabled = false;

    /**
     * The one paint used for text measuring by setTextSizeIfChanged and getTextHeight.
     */
    protected Paint paint;

    /** 曲线布局属性 */
    public CurveLayout.CurveLayoutParams style = null;

    /** -------------------------------------------------------------------------------------- */

    public CurveView parentView;

    protected OnCurveTouchListener touchListener;

    /** -------------------------------------------------------------------------------------- */

    public CurveView() {
        paint = new Paint();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public CurveLayout.CurveLayoutParams getStyle() {
        return style;
    }

    public void setLayoutParams(CurveLayout.CurveLayoutParams c) {
        // The time-share pages give the sizes as width and height, which layout reads as
        // fixedHeight (the width) and fixedWidth (the height).
        if (c != null && c.fixedHeight == 0 && c.fixedWidth == 0) {
            c.fixedHeight = c.width;
            c.fixedWidth = c.height;
        }
        this.style = c;
    }

    public int getTop2() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return left + width;
    }

    public int getBottom2() {
        return top + height;
    }

    /* -------------------------------------------------------------------------- */

    public int getHeight2() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    public float getPosY() {
        return posY;
    }

    public void setOffsetX(float x) {
        offsetX = x;
    }

    public void setOffsetY(float y) {
        offsetY = y;
    }

    protected boolean isTouchEnabled() {
        return hasTouchListener;
    }

    // 先处理 position == 1 的视图, 再处理 position == 0 的视图
    protected boolean dispatchTouchEvent(MotionEvent event) {
        // Each pass recurses through the same pass on the children, so every position-1 view is
        // tried before any position-0 view. When nothing consumes the event, the children are walked
        // twice.
        if (handleTouchType1(event)) {
            return true;
        }
        if (dispatchTouchEvent0(event)) {
            return true;
        }
        return false;
    }

    // 处理 position == 1 的视图
    protected boolean handleTouchType1(MotionEvent event) {
        // 判断是不是在大的区域内
        if (this.containsPoint(event.getX(), event.getY())) {
            // Children of a layout are tried before the layout itself, so a matching child claims
            // the event first.
            if (this instanceof CurveLayout) {
                CurveLayout curveLayout = (CurveLayout) this;
                for (CurveView child : curveLayout.getChildren()) {
                    if (child.handleTouchType1(event)) {
                        return true;
                    }
                }
            }

            // style must be set before touch reaches a view with a listener. Returning true ends
            // dispatch even when the listener is skipped because state is not 0 or the action is
            // not forwarded.
            if (this.isTouchEnabled()
                    && this.style.position == 1) {

                if (touchListener != null && this.state == 0) {
                    // ACTION_MASK strips the pointer index bits, so multi-touch actions compare as
                    // their base action. Pointer down, pointer up and cancel fall to default and
                    // are not forwarded.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (pressEnabled) {
                            touchListener.onCurveTouch(this, index, event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            touchListener.onCurveTouch(this, index, event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchListener.onCurveTouch(this, index, event);
                        break;
                    default:
                        break;
                    }
                }
                return true;
            }
        }
        return false;
    }

    // 处理 position == 0 的视图
    protected boolean dispatchTouchEvent0(MotionEvent event) {
        // 判断是不是在大的区域内
        if (this.containsPoint(event.getX(), event.getY())) {
            // Same steps as handleTouchType1, but this pass claims only views whose style position
            // is 0.
            if (this instanceof CurveLayout) {
                CurveLayout curveLayout = (CurveLayout) this;
                for (CurveView child : curveLayout.getChildren()) {
                    if (child.dispatchTouchEvent0(event)) {
                        return true;
                    }
                }
            }

            if (this.isTouchEnabled()
                    && this.style.position == 0) {

                if (touchListener != null && this.state == 0) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (pressEnabled) {
                            touchListener.onCurveTouch(this, index, event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            touchListener.onCurveTouch(this, index, event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchListener.onCurveTouch(this, index, event);
                        break;
                    default:
                        break;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 设置画布的大小
     */
    public void setCanvasSize(int width, int height) {
        // The canvas size feeds the -1 fill case in layout, so a zero or negative size throws
        // rather than being stored.
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException(" width,  height 不能为空!");
        }
        this.canvasHeight = height;
        this.canvasWidth = width;
    }

    public boolean containsPoint(float x, float y) {
        // Both edges are included, so a point on the right or bottom border is inside.
        return x >= left && x <= this.getRight() && y >= top
                && y <= this.getBottom2();
    }

    public void setTextSizeIfChanged(float textSize) {
        if (textSize <= 0) {
            return;
        }
        // Non-positive sizes are ignored, and an equal size is not set again.
        if (paint.getTextSize() != textSize) {
            paint.setTextSize(textSize);
        }
    }

    protected void onDraw(Canvas canvas) {
        // The margin fields hold the left, top, right and bottom bounds from the previous onDraw,
        // not spacing. The first draw compares against 0, 0, 0, 0; the current bounds are then
        // stored for the next draw.
        this.notifyLayoutChanged(this, left, top, getRight(), getBottom2(),
                marginLeft, marginTop, marginRight, marginBottom);
        this.setMargins(left, top, getRight(), getBottom2());
    }

    /**
     * 布局组件x, y
     */
    protected void layout(int offsetY, int offsetX) {
        // A view in state 8 collapses to a zero rect at the origin and keeps its auto flags.
        if (state == 8) {
            this.left = 0;
            this.top = 0;
            width = 0;
            height = 0;

            return;
        }
        // The layout params pair as CurveLayout reads them: fixedWidth, leftMargin and rightMargin
        // are vertical, fixedHeight, topMargin and bottomMargin horizontal.
        this.left = offsetX + style.topMargin;
        this.top = offsetY + style.leftMargin;

        // A positive fixed size wins, and 0 leaves the size unchanged. -1 fills the canvas minus
        // both margins, e.g. canvasWidth 400 with topMargin 10 and bottomMargin 20 gives width
        // 370.
        if (style.fixedHeight > 0) {
            this.width = style.fixedHeight;
            this.autoWidth = false;
        }
        if (style.fixedWidth > 0) {
            this.height = style.fixedWidth;
            this.autoHeight = false;
        }
        // -1 表示充满画布
        if (style.fixedHeight == -1) {
            this.width = canvasWidth - style.topMargin - style.bottomMargin;
            this.autoWidth = false;
        }
        if (style.fixedWidth == -1) {
            this.height = canvasHeight - style.leftMargin - style.rightMargin;
            this.autoHeight = false;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int nState) {
        // Layout collapses the view when the state is 8, and the touch listener is called only
        // when it is 0.
        this.state = nState;
    }

    public interface OnCurveTouchListener {
        void onCurveTouch(CurveView view, int index, MotionEvent event);
    }

    public void setOnCurveTouchListener(
            OnCurveTouchListener onCurveTouchListener) {
        // A null listener is ignored, so touch cannot be switched off through this method.
        if (onCurveTouchListener != null) {
            this.touchListener = onCurveTouchListener;
            hasTouchListener = true;
        }
    }

    public interface OnLayoutChangeListener {
        void OnCurveViewLayoutChange(CurveView v, int left, int top,
                                     int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);
    }

    private OnLayoutChangeListener mLayoutListener;

    public void clearLayoutListener() {
        mLayoutListener = null;
    }

    public void setLayoutListener(OnLayoutChangeListener l) {
        this.mLayoutListener = l;
    }

    protected void notifyLayoutChanged(CurveView v, int nx, int ny, int nx2,
                                       int ny2, int ox, int oy, int ox2, int oy2) {
        if (mLayoutListener == null)
            return;

        // Fires only when at least one edge differs from its old value.
        if (nx != ox || ny != oy || nx2 != ox2 || ny2 != oy2) {
            mLayoutListener.OnCurveViewLayoutChange(v, nx, ny, nx2, ny2, ox,
                    oy, ox2, oy2);
        }
    }

    public float getTextHeight() {
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        // Rounds the ascent-to-descent span up to whole pixels, e.g. ascent -10.6 and descent 2.9
        // give 13.5, rounded up to 14.
        return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    public CurveView getParent() {
        return parentView;
    }

    public void setParent(CurveView parent) {
        this.parentView = parent;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // onDraw stores the current bounds here, and the next onDraw compares against them.
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }
}
