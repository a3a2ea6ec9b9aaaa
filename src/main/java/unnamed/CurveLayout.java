package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that measures and draws child views. Children with style.position 0 flow in order, and
 * position 1 children overlay the parent. top and height follow the x argument, and left and
 * width follow y. fixedWidth pairs with height, and fixedHeight pairs with width.
 */
public class CurveLayout extends CurveView {

    private boolean showBackground = false;

    /**
     *布局方式 0表示为横向布局，1为竖向布局
     */
    public int layoutMode;

    /**
     * 曲线View列表
     */
    private List<CurveView> children;

    public CurveLayout() {
        // Any mode other than 1 takes the horizontal branch of arrangeChildren, so this default
        // lays children out horizontally.
        layoutMode = 2;
        children = new ArrayList<CurveView>();
    }

    /**
     * 是否绘制背景<br>
     *
     * @param show true绘制背景
     */
    public void setShowBackground(boolean show) {
        showBackground = show;
    }

    /**
     * 设置布局方式
     *
     * @param layoutMode
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * 设置布局尺寸
     *
     * @param width
     * @param height
     */
    @Override
    public void setCanvasSize(int width, int height) {
        super.setCanvasSize(width, height);
        for (CurveView view : this.children) {
            view.setCanvasSize(width, height);
        }
    }

    /**
     * 遍历布局，绘图
     *
     * @param canvas
     */
    public void drawChildren(Canvas canvas) {
        // A layout needs style and at least one child; an empty layout throws rather than drawing
        // nothing.
        if (this.style == null) {
            throw new IllegalStateException("CurveLayoutParams 不能为空!");
        }
        if (this.children == null || this.children.size() == 0) {
            throw new IllegalStateException("mChilds 不能为空!");
        }
        if (getState() != 0) {
            return;
        }
        this.onDraw(canvas);
        // Normal children are drawn first and position 1 children second, so overlays paint on
        // top. Other position values are never drawn, and visibility is checked only for normal
        // leaf views.
        for (int position = 0; position < children.size(); position++) {
            // 绘制 position 为0(normal)的子布局及曲线
            if (children.get(position).style.position != 0) {

            } else {
                CurveView child = children.get(position);
                if (child instanceof CurveLayout) {
                    ((CurveLayout) child).drawChildren(canvas);
                } else {
                    if (child.getState() != 0) {
                        continue;
                    } else {
                        child.onDraw(canvas);
                    }
                }
            }
        }
        for (int position = 0; position < children.size(); position++) {
            // 绘制position为 1（parent）的子布局及曲线
            if (children.get(position).style.position != 1) {

            } else {
                CurveView child = children.get(position);
                if (child instanceof CurveLayout) {
                    ((CurveLayout) child).drawChildren(canvas);
                } else {
                    child.onDraw(canvas);
                }
            }
        }
    }

    /**
     * 遍历布局 计算子布局在parent布局内的位置大小
     *
     * @param positionX
     * @param positionY
     */
    public synchronized void measureChildren(int positionX, int positionY) {
        // 计算子布局在父布局中的位置、宽、高
        //检查合法性
        if (this.style == null) {
            throw new IllegalStateException("CurveLayoutParams 不能为空!");
        }
        if (this.children == null || this.children.size() == 0) {
            throw new IllegalStateException("mChilds 不能为空!");
        }

        // If both sizes are at most zero, the layout wraps to its children; otherwise the
        // fixed-size path is used. Overlay placement runs last because bottom and right alignment
        // read the final height and width.
        this.top = positionX + style.leftMargin;
        this.left = positionY + style.topMargin;
        //根据子布局类型（横向、纵向）和宽高类型（固定、自适应）计算子布局位置。父布局按照子布局计算结果重新计算布局位置、尺寸
        if (this.height <= 0 && this.width <= 0) {
            arrangeChildren(top, left);
        } else {// 父view设置了宽、高
            distributeSpace(top, left);
        }
        positionParentAligned(top, left);
    }

    //父布局设置了宽、高
    private void distributeSpace(int x, int y) {
        // A fixed height wins when both sizes are set. Each normal child gets fixedWidth =
        // height and the same origin, and width only grows to the widest child.
        if (height > 0) {//高度固定
            for (int position = 0; position < children.size(); position++) {
                // 对 position为0 的子布局设置固定尺寸后定位
                if (children.get(position).style.position == 0) {
                    CurveView child = children.get(position);
                    child.style.fixedWidth = height;
                    if (child instanceof CurveLayout) {
                        // With height > 0, a nested layout's own measureChildren takes the
                        // fixed-size path.
                        child.height = child.style.fixedWidth;
                    }
                    child.layout(x, y);
                    if (child.getWidth() > width) {
                        width = child.getWidth();
                    }
                }
            }

        } else if (width > 0) {//宽度固定
            for (int position = 0; position < children.size(); position++) {
                // 对 position为0 的子布局设置固定尺寸后定位
                if (children.get(position).style.position == 0) {
                    CurveView child = children.get(position);
                    child.style.fixedHeight = width;
                    child.layout(x, y);
                    if (child.height > height) {
                        height = child.height;
                    }
                }
            }
        }
    }

    /**
     * 计算每个子布局位置及宽、高
     *
     * @param x
     * @param y
     */
    private void arrangeChildren(int x, int y) {
        // Vertical mode. Both loops stop at the first child whose position is not 0, so normal
        // children must come before overlays or they are skipped.
        if (layoutMode == 1) {
            // stack vertically, stopping at the first child that is not a Normal layout
            for (int position = 0; position < children.size() && children.get(position).style.position == 0; position++) {
                // Normal布局（前后）布局中的位置随所有子布局位置定位
                CurveView child = children.get(position);

                // calculate width/height if parent layout is calculating wrap height
                if (position == children.size() - 1 && this.style.widthPercent != 0 && this.style.fixedWidth == -1) {
                    // The last child fills the rest of the percentage when fixedWidth is -1. E.g.
                    // widthPercent 50 and canvasHeight 800 give tw 400; with height 300 and
                    // margins 10+10, fixedWidth becomes 80.
                    int tw = this.style.widthPercent * this.canvasHeight / 100;
                    child.style.fixedWidth = tw - height - getMarginSum(child, 1);
                    if (child instanceof CurveLayout) {
                        child.height = child.style.fixedWidth;
                    }
                }

                if (child instanceof CurveLayout) {
                    if (child.getState() != 0) {
                        continue;
                    }
                    ((CurveLayout) child).measureChildren(height + x, y);
                } else {
                    // views except CurveLayout instance
                    child.layout(height + x, y);
                }
                // The next child starts after this one's far edge plus its trailing margin.
                height = child.getBottom2() + child.style.rightMargin - top;
                if (child.getWidth() > width) {
                    width = child.getWidth();
                }
            }
            // centerInParent
            for (int position = 0; position < children.size() && children.get(position).style.position == 0; position++) {
                // 只对Normal布局方位进行调整
                CurveView child = children.get(position);
                // This is done after the loop because it needs the final height. E.g. top 0,
                // height 100 and child height 40 give child top 30.
                if (child.style.centerInParent)
                    child.top = top + height / 2 - child.height / 2;
            }
        } else {
            // stack horizontally, stopping at the first child that is not a Normal layout
            boolean hasRightOfParent = false;
            for (int position = 0; position < children.size() && children.get(position).style.position == 0; position++) {
                // 只对Normal布局方位进行定位
                CurveView child = children.get(position);

                // the last child takes the remaining space or aligns to the right of the parent
                if (position == children.size() - 1) {
                    if (this.style.heightPercent != 0 && this.style.fixedHeight == -1) {
                        // E.g. heightPercent 50 and canvasWidth 1080 give th 540; with width 400
                        // and margins 10+10, fixedHeight becomes 120.
                        int th = this.style.heightPercent * this.canvasWidth / 100;
                        child.style.fixedHeight = th - width - getMarginSum(child, 2);
                        if (child instanceof CurveLayout) {
                            child.width = th - width - getMarginSum(child, 2);
                        }
                    }
                    if (child.style.alignRightOfParent && child instanceof CurveView) {
                        // Puts the last child against the canvas edge. E.g. canvasWidth 1080,
                        // fixedHeight 200 and margins 10+10 give width 860, so the child is laid
                        // out at y + 860.
                        width = canvasWidth - child.style.fixedHeight - getMarginSum(child, 2);
                        hasRightOfParent = true;
                    }
                }

                if (child instanceof CurveLayout) {
                    if (child.getState() != 0) {
                        continue;
                    }
                    ((CurveLayout) child).measureChildren(x, width + y);
                } else {
                    child.layout(x, width + y);
                }
                int right = child.getRight() + child.style.bottomMargin - y;
                if (right > width) {
                    width = right;
                }
                child.getBottom2();

                if (child.height > height) {
                    height = child.height;
                }

                // The flag is set only at the last index, and size > 1 keeps position - 1 valid.
                // E.g. canvasWidth 1080, previous left 0, child width 200 and margins 20 give
                // fixedHeight 860. The previous child was already laid out, so only later reads
                // see this value.
                if (hasRightOfParent && this.children.size() > 1) {
                    // adjust the width of previous one to close to child
                    CurveView lastChild = this.children.get(position - 1);
                    lastChild.style.fixedHeight = canvasWidth - lastChild.left - child.width - getMarginSum(child, 2);
                }
            }
            // centerInParent
            for (int position = 0; position < children.size() && children.get(position).style.position == 0; position++) {
                CurveView child = children.get(position);
                if (child.style.centerInParent) {
                    child.top = top + height / 2 - child.height / 2;
                }
            }
        }
    }

    /**
     * 绘图时对父布局的定位 及 父布局位置调整后子布局的重新定位
     *
     * @param x
     * @param y
     */
    private void positionParentAligned(int x, int y) {
        CurveView overlayChild = null;

        // Only the last position 1 child is aligned; earlier overlays are not laid out here.
        for (int position = 0; position < this.children.size(); position++) {
            if (this.children.get(position).style.position != 1) {

            } else {
                overlayChild = this.children.get(position);
            }
        }
        if (overlayChild != null && overlayChild.getStyle() != null) {
            CurveLayout.CurveLayoutParams params = overlayChild.getStyle();

            // other parent positioning
            // leave position defined by layout by default
            int newTop = 0;
            int newLeft = 0;

            if (params.alignTopOfParent == true && params.alignBottomOfParent == true) {
                // can not both topOfParent and bottomOfParent
                throw new IllegalArgumentException("can not both topOfParent and bottomOfParent");
            }
            if (params.alignLeftOfParent == true && params.alignRightOfParent == true) {
                // can not both leftOfParent and rightOfParent
                throw new IllegalArgumentException("can not both leftOfParent and rightOfParent");
            }

            if (params.alignTopOfParent == true) {
                // TOP_OF_PARENT
                newTop = x + params.leftMargin;
            } else if (params.alignBottomOfParent == true) {
                // Bottom
                newTop = x + this.height - params.fixedWidth - params.rightMargin;
            }

            if (params.alignLeftOfParent == true) {
                newLeft = y + params.topMargin;
            } else if (params.alignRightOfParent == true) {
                newLeft = y + this.width - params.fixedHeight - params.bottomMargin;
            }

            // Zero means no alignment, so an alignment that works out to exactly 0 also keeps the
            // caller's x or y.
            if (newTop != 0)
                x = newTop;
            if (newLeft != 0)
                y = newLeft;

            if (overlayChild instanceof CurveLayout) {
                ((CurveLayout) overlayChild).measureChildren(x, y);
            } else {
                overlayChild.layout(x, y);
            }
        }
    }

    /**
     * 根据布局方向(横向、纵向),获取布局的上下左右边距之和
     *
     * @param child
     * @param mode
     * @return
     */
    private int getMarginSum(CurveView child, int mode) {
        // A child in state 8 adds no margins to remainder sums.
        if (child.getState() == 8) {
            return 0;
        }
        int left = 0, right = 0;
        // Mode 1 sums left and right margins; any other mode sums top and bottom.
        if (mode == 1) {
            left = child.style.leftMargin;
            right = child.style.rightMargin;
        } else {
            left = child.style.topMargin;
            right = child.style.bottomMargin;
        }
        return left + right;
    }

    /**
     * 重置布局
     */
    public void resetLayout() {
        // With both sizes back at 0, the next measureChildren wraps to children. Sizes written
        // into the children's style are not reset.
        this.height = this.width =
                this.left = this.top = 0;
        if (this.children != null) {
            for (CurveView child : this.children) {
                if (child instanceof CurveLayout) {
                    ((CurveLayout) child).resetLayout();
                } else {
                    child.height = child.width =
                            child.left = child.top = 0;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The first child in list order that consumes the event stops the rest.
        for (CurveView curveView : this.children) {
            if (curveView.dispatchTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public void addChild(CurveView child) {
        if (this.children == null) {
            this.children = new ArrayList<CurveView>();
        }
        this.children.add(child);
    }

    public int getChildCount() {
        return this.children == null ? 0 : this.children.size();
    }

    public List<CurveView> getChildren() {
        return this.children;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showBackground) {
            Paint paint = new Paint();
            HexinApplication hxApplication = HexinApplication.getHxApplication();
            paint.setColor(ThemeManager.getColor(hxApplication, R.color.theme_line_ffffff_212125));
            canvas.drawRect(new RectF(0, 0, getWidth(), getHeight2()), paint);
        }
    }

    /**
     * 曲线布局的布局参数
     *
     */
    public static class CurveLayoutParams implements Cloneable {

        /**
         * <li>横向布局时：
         * <ul>{@link #leftMargin 左}外边距
         * <li>纵向布局时：
         * <ul>{@link #topMargin 上}外边距
         */
        public int leftMargin;

        /**
         * <li>横向布局时：
         * <ul>{@link #rightMargin 右}外边距
         * <li>纵向布局时：
         * <ul>{@link #bottomMargin 下}外边距
         */
        public int rightMargin;

        /**
         * <li>横向布局时：
         * <ul>{@link #topMargin 上}外边距
         * <li>纵向布局时：
         * <ul>{@link #leftMargin 左}外边距
         */
        public int topMargin;

        /**
         * <li>横向布局时：
         * <ul>{@link #bottomMargin 下}外边距
         * <li>纵向布局时：
         * <ul>{@link #rightMargin 右}外边距
         */
        public int bottomMargin;
        public int gravityX;
        public int gravityY;
        public int spacing;
        public int padding;

        /**
         * 固定宽度
         */
        public int fixedWidth;

        /**
         * 固定高度
         */
        public int fixedHeight;

        /**
         * 宽度百分比
         */
        public int widthPercent;

        /**
         * 高度百分比
         */
        public int heightPercent;

        /**
         * 是否在父布局中居中
         */
        public boolean centerInParent;

        /**
         * <li>横向布局时：
         * <ul>{@link #alignLeftOfParent 左}对齐父布局
         * <li>纵向布局时：
         * <ul>{@link #alignTopOfParent 上}对齐父布局
         */
        public boolean alignLeftOfParent;

        /**
         * <li>横向布局时：
         * <ul>{@link #alignRightOfParent 右}对齐父布局
         * <li>纵向布局时：
         * <ul>{@link #alignBottomOfParent 下}对齐父布局
         */
        public boolean alignRightOfParent;

        /**
         * <li>横向布局时：
         * <ul>{@link #alignTopOfParent 上}对齐父布局
         * <li>纵向布局时：
         * <ul>{@link #alignLeftOfParent 左}对齐父布局
         */
        public boolean alignTopOfParent;

        /**
         * <li>横向布局时：
         * <ul>{@link #alignBottomOfParent 下}对齐父布局
         * <li>纵向布局时：
         * <ul>{@link #alignRightOfParent 右}对齐父布局
         */
        public boolean alignBottomOfParent;

        /**
         * <li>0：Normal布局（前后布局）
         * <li>1：parent布局（重叠布局）
         * <li>默认0
         */
        public int position;

        // Read by the views that pad, place or weight their content (scales, cursors, bubbles).
        public int paddingLeft, paddingTop, paddingRight, paddingBottom;
        public int topPadding, bottomPadding, innerPadding, rightInset;
        public int x, y, width, height;
        public int weight;
        public int gap;

        public CurveLayoutParams() {
            super();
            position = 0;
        }

        @Override
        protected Object clone() {
            // All fields are primitives, so super.clone gives a full copy. The catch is
            // unreachable because this class implements Cloneable.
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
