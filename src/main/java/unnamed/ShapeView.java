/*
 * Builds state-dependent backgrounds and text colors for views that implement this interface, and
 * lets those views be locked (disabled and not clickable) for a while. Each view supplies a
 * ShapeHelper that holds colors, corners, stroke and gradient, read from stv_ attributes or set
 * through chained setters; a setter marks the helper dirty when a value changes. useShape turns
 * the helper's state into a StateListDrawable of ClampedGradientDrawables and sets it as the view
 * background. Locking goes through the helper's enabled flag, and lockFor posts the view itself as
 * a Runnable whose run unlocks it.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;

/**
 * Implementations must be View subclasses, because the default methods cast this to View.
 */
public interface ShapeView extends Runnable {
    /*********************** 公共属性设置********************************/

    /**
     * 获取背景属性辅助类
     *
     * @return ShapeHelper 实例
     */
    ShapeHelper getShapeHelp();

    /**
     * 设置填充色
     *
     * @param solidColor 颜色
     * @return ShapeView
     */
    default ShapeView setSolidColor(int solidColor){
        // Returns whatever the helper returns, which is the helper's owning ShapeView, so calls
        // can be chained.
        return getShapeHelp().setSolidColor(solidColor);
    }

    /**
     * 设置描边颜色
     *
     * @param strokeColor 颜色
     * @return ShapeView
     */
    default ShapeView setStrokeColor(int strokeColor){
        return getShapeHelp().setStrokeColor(strokeColor);
    }

    /*********************** Normal属性设置********************************/

    /**
     * 设置 ShapeView 非 Checked/Selected/Pressed 状态下文字颜色
     *
     * @param textColor 文字颜色
     * @return ShapeView
     */
    default ShapeView setNormalTextColor(int textColor){
        // The normal text color reaches text only through buildTextColor; useShape sets just the
        // background.
        return getShapeHelp().setNormalTextColor(textColor);
    }

    /*********************** Checked属性设置********************************/

    /**
     * 设置 ShapeView Checked 状态文字颜色
     *
     * @param textColor 文字颜色
     * @return ShapeView
     */
    default ShapeView setCheckedTextColor(int textColor){
        return getShapeHelp().setCheckedTextColor(textColor);
    }

    /*********************** Selected属性设置********************************/

    /**
     * 设置 ShapeView Selected 状态下的背景色
     *
     * @param solidColor 背景色
     * @return ShapeView
     */
    default ShapeView setSelectedColor(int solidColor){
        return getShapeHelp().setSelectedColor(solidColor);
    }

    /**
     * 设置 ShapeView Selected 状态下的边线颜色
     *
     * @param strokeColor 边线色
     * @return ShapeView
     */
    default ShapeView setSelectedStrokeColor(int strokeColor){
        return getShapeHelp().setSelectedStrokeColor(strokeColor);
    }

    /*********************** Pressed属性设置********************************/

    /**
     * 设置 ShapeView 按下状态下的文字颜色
     *
     * @param textColor 文字颜色
     * @return ShapeView
     */
    default ShapeView setPressedTextColor(int textColor){
        return getShapeHelp().setPressedTextColor(textColor);
    }

    /**
     * 设置 ShapeView 按下状态下的背景色
     *
     * @param solidColor 背景色
     * @return ShapeView
     */
    default ShapeView setPressedColor(int solidColor){
        return getShapeHelp().setPressedColor(solidColor);
    }

    /**
     * 设置 ShapeView 按下状态下的边线颜色
     *
     * @param strokeColor 边线色
     * @return ShapeView
     */
    default ShapeView setPressedStrokeColor(int strokeColor){
        return getShapeHelp().setPressedStrokeColor(strokeColor);
    }

    /*********************** Locked属性设置********************************/

    /**
     * 设置锁定状态下的文字颜色
     *
     * @param textColor 文字颜色
     * @return ShapeView
     */
    default ShapeView setLockedTextColor(int textColor){
        return getShapeHelp().setLockedTextColor(textColor);
    }

    /**
     * 设置锁定状态下的背景颜色
     *
     * @param solidColor 填充色
     * @return ShapeView
     */
    default ShapeView setLockedColor(int solidColor){
        // This entry is drawn only when the view's drawable state contains stv_locked, as added in
        // buildStateDrawable.
        return getShapeHelp().setLockedColor(solidColor);
    }

    /**
     * 设置锁定状态下的描边颜色
     *
     * @param strokeColor 描边色
     * @return ShapeView
     */
    default ShapeView setLockedStrokeColor(int strokeColor){
        return getShapeHelp().setLockedStrokeColor(strokeColor);
    }

    /**
     * 使当前设置生效
     * 属性未改变时不重新设置背景
     */
    default void useShape(){
        // This check leaves the dirty flag set. ShapeHelper.useShape calls back here and clears
        // the flag afterwards, so a call made directly on the view rebuilds the background again
        // next time.
        if (!getShapeHelp().isDirty()){
            return;
        }
        // setBackground exists only from API 16 (JELLY_BEAN), so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ((View) this).setBackgroundDrawable(getShapeHelp().buildStateDrawable());
        } else {
            ((View) this).setBackground(getShapeHelp().buildStateDrawable());
        }
    }

    /**
     * 锁定当前 ShapeView
     */
    default void lock(){
        setLocked(true);
    }

    /**
     * 判断当前 ShapeView 是否未被锁定，没有 ShapeHelper 时视为未锁定
     * @return 判断结果
     */
    default boolean isShapeEnabled(){
        ShapeHelper shapeHelp = getShapeHelp();
        return shapeHelp == null ? true: shapeHelp.isShapeEnabled();
    }

    /**
     * 延时结束后取消锁定
     */
    @Override
    default void run(){
        // Posted by lockFor, this runs on the view's message queue when the delay ends.
        unlock();
    }

    /**
     * 锁定一段时间
     * @param time 锁定时长（毫秒）
     */
    default void lockFor(long time){
        // Example: lockFor(500) locks now and unlocks about 500 ms later. Calling it again
        // restarts the timer, because lock removes the pending callback before this posts a new
        // one.
        lock();
        ((View) this).postDelayed(this, time);
    }

    /*********************** 其他********************************/

    /**
     * 设置锁定或取消锁定状态
     *
     * @param locked 是否锁定
     */
    default void setLocked(boolean locked){
        View  v = (View) this;
        // Dropping a pending delayed unlock stops an earlier lockFor from undoing this explicit
        // state.
        v.removeCallbacks(this);
        getShapeHelp().applyLockedState(v, locked);
    }

    /**
     * 取消锁定
     */
    default void unlock(){
        View  v = (View) this;
        v.removeCallbacks(this);
        getShapeHelp().applyUnlockedState(v);
    }

    /**
     * A View implementation supplies this. ShapeHelper uses it to reach its owner's context,
     * including inside its own constructor.
     */
    Context getContext();

    /**
     * 背景属性类
     */
    class ShapeHelper implements ShapeView {
        //未指定状态
        public static final int[] EMPTY_STATES = new int[0];
        //已锁定状态
        public static final int[] LOCKED_STATES = new int[]{R.attr.stv_locked};

        // 所有背景属性
        /**
         * 是否激活 -----   true
         */
        private boolean enabled = true;
        /**
         * 控件圆角度 -----   0px
         */
        private float cornerRadius;
        /**
         * 各个角是否使用圆角 -- true
         */
        private boolean cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft;
        /**
         * 控件填充颜色 ------ 透明
         */
        private int solidColor;
        /**
         *  边框粗细 -------0px
         */
        private int strokeWidth;
        /**
         * 边框颜色-----  正常 / 按下 / 锁定 / 选中
         */
        private int strokeColor, pressedStrokeColor, lockedStrokeColor, selectedStrokeColor;
        /**
         * 控件背景颜色 ------  按下 / 锁定 / 选中
         */
        private int pressedColor, lockedColor, selectedColor;
        /**
         * 开始渐变颜色
         */
        private int startColor;
        /**
         * 结束渐变颜色
         */
        private int endColor;
        /**
         * 渐变角度 -------   0
         */
        private int angle = 0;
        /**
         * 文字颜色 ---------  正常 / 锁定 / 按下 / 选中态
         */
        private int normalTextColor, lockedTextColor, pressedTextColor, checkedTextColor;
        /**
         * 控件圆角数组
         */
        private float cornerRadii[] = new float[8];
        /**
         * textColor 状态数组
         */
        private int[][] stateKeys;

        /**
         * 状态颜色数组
         */
        private int[] stateColors;

        /**
         * 属性是否发生变化
         */
        private boolean dirty = false;

        /**
         * The owning view: the setters return it for chaining, and useShape delegates the
         * background swap to it.
         */
        private ShapeView shapeView;

        /**
         * Order matters, because ColorStateList uses the first matching entry: locked beats
         * pressed, pressed beats selected, selected beats checked, and the empty set is the
         * fallback. buildTextColor fills stateColors in the same index order. shapeView must
         * already return a context here, since loadAttributes reads styled attributes through it.
         */
        public ShapeHelper(ShapeView shapeView, AttributeSet attrs) {
            this.shapeView = shapeView;
            stateKeys = new int[][]{LOCKED_STATES, {android.R.attr.state_pressed}, {android.R.attr.state_selected}, {android.R.attr.state_checked}, EMPTY_STATES};
            stateColors = new int[stateKeys.length];
            // A null attrs leaves every state color at the not-set marker and dirty false.
            loadAttributes(attrs);
        }

        private void loadAttributes(AttributeSet attrs) {
            // 默认为未设置标记 0x0001
            strokeColor = pressedColor = pressedTextColor = pressedStrokeColor =
                    selectedColor = selectedStrokeColor = lockedColor = lockedStrokeColor = lockedTextColor =
                            checkedTextColor = 0x0001;
            // dirty stays false unless at least one stv_ attribute is present, so a view without
            // any keeps its existing background when useShape runs.
            dirty = false;
            if (attrs != null) {
                boolean hasStyle = false;
                // The scan only checks that some attribute name starts with stv_, and it stops at
                // the first one.
                for (int i = 0;i < attrs.getAttributeCount();i++){
                    String attrName = attrs.getAttributeName(i);
                    if (attrName.startsWith("stv_") == false){
                        continue;
                    }
                    hasStyle = true;
                    break;
                }
                if (hasStyle == false){
                    return;
                }
                dirty = true;
                // Values are read at fixed indices of the ShapeHelp styleable. A default of 0x0001
                // keeps the not-set marker for any color the XML leaves out.
                TypedArray a = shapeView.getContext().obtainStyledAttributes(attrs,R.styleable.ShapeHelp);
                // 圆角设置
                cornerRadius = a.getDimension(0, 0);
                // The corner flags default to true, so when no flag is given every corner is
                // rounded and createDrawable takes the single-radius path.
                cornerTopLeft = a.getBoolean(5, true);
                cornerTopRight = a.getBoolean(18, true);
                cornerBottomRight = a.getBoolean(4, true);
                cornerBottomLeft = a.getBoolean(17, true);
                //边线设置
                strokeWidth = a.getDimensionPixelSize(26, 0);
                solidColor = a.getColor(24, 0);
                // The float is truncated and then reduced modulo 360. Example: 405 becomes 45 and
                // passes; 100 fails the multiple-of-45 check and throws.
                angle = (int)a.getFloat(1, angle) % 360;
                if (angle % 45 != 0) {
                    throw new RuntimeException(a.getPositionDescription() + "<gradient> tag requires 'angle' attribute to be a multiple of 45");
                }
                // 渐变色
                startColor = a.getColor(3, 0x0001);
                endColor = a.getColor(2, 0x0001);
                // 边框色及各状态颜色
                strokeColor = a.getColor(25, 0x0001);
                pressedTextColor = a.getColor(16, 0x0001);
                pressedColor = a.getColor(14, 0x0001);
                pressedStrokeColor = a.getColor(15, 0x0001);
                selectedColor = a.getColor(21, 0x0001);
                selectedStrokeColor = a.getColor(22, 0x0001);
                checkedTextColor = a.getColor(23, 0x0001);
                lockedColor = a.getColor(9, 0x0001);
                lockedStrokeColor = a.getColor(10, 0x0001);
                lockedTextColor = a.getColor(11, 0x0001);
                //回收 TypedArray
                a.recycle();
            }
        }

        /**
         * 根据当前控件属性生成背景
         * @param borderColor 边框颜色
         * @param solidColor 填充色，多个颜色时为渐变
         * @return 生成的背景
         */
        private GradientDrawable createDrawable(int borderColor, int... solidColor) {
            //设置shape drawable的背景
            GradientDrawable bg = new ClampedGradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            //设置圆角
            // 传统圆角模式
            if (cornerTopLeft && cornerTopRight && cornerBottomRight && cornerBottomLeft) {
                bg.setCornerRadius(cornerRadius);
            } else {
                // 指定圆角
                cornerRadii[0] = 0;
                cornerRadii[1] = 0;
                cornerRadii[2] = 0;
                cornerRadii[3] = 0;
                cornerRadii[4] = 0;
                cornerRadii[5] = 0;
                cornerRadii[6] = 0;
                cornerRadii[7] = 0;
                if (cornerTopLeft) cornerRadii[0] = cornerRadii[1] = cornerRadius;
                if (cornerTopRight) cornerRadii[2] = cornerRadii[3] = cornerRadius;
                if (cornerBottomRight) cornerRadii[4] = cornerRadii[5] = cornerRadius;
                if (cornerBottomLeft) cornerRadii[6] = cornerRadii[7] = cornerRadius;
                bg.setCornerRadii(cornerRadii);
            }
            //设置边框粗细和颜色
            if (strokeWidth != 0 && borderColor != 0x0001 && borderColor != 0) {
                bg.setStroke(strokeWidth, borderColor);
            }
            //设置填充色
            if (solidColor.length > 1) {
                GradientDrawable.Orientation orientation = null;
                // Angles turn counter-clockwise from left-to-right: 90 runs bottom to top and 270
                // runs top to bottom.
                if (angle == 0) {
                    orientation =GradientDrawable.Orientation.LEFT_RIGHT;
                } else
                    switch (angle) {
                        case 45:
                            orientation = GradientDrawable.Orientation.BL_TR;
                            break;
                        case 90:
                            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                            break;
                        case 135:
                            orientation = GradientDrawable.Orientation.BR_TL;
                            break;
                        case 180:
                            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                            break;
                        case 225:
                            orientation = GradientDrawable.Orientation.TR_BL;
                            break;
                        case 270:
                            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                            break;
                        case 315:
                            orientation = GradientDrawable.Orientation.TL_BR;
                            break;
                     }
                bg.setOrientation(orientation);
                bg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                bg.setColors(solidColor);
            } else {
                bg.setColor(solidColor[0]);
            }
            return bg;
        }

        /**
         * 根据状态创建不同的 StateListDrawable
         * @return 各状态背景
         */
        public StateListDrawable buildStateDrawable() {
            // States are added in priority order, because StateListDrawable uses the first
            // matching entry: locked, pressed, selected, checked, then the empty-state default.
            StateListDrawable stateListDrawable = new StateListDrawable();
            // A color still at the not-set marker adds no entry for its state.
            if (lockedColor != 0x0001) {
                //LockedColor mode
                addStateDrawable(stateListDrawable, new int[]{lockedColor}, lockedStrokeColor, LOCKED_STATES);
            }
            if (pressedColor != 0x0001) {
                //Pressed mode
                addStateDrawable(stateListDrawable, new int[]{pressedColor}, pressedStrokeColor, new int[]{android.R.attr.state_pressed});
            }
            if (selectedColor != 0x0001) {
                //Selected mode
                addStateDrawable(stateListDrawable, new int[]{selectedColor}, selectedStrokeColor, new int[]{android.R.attr.state_selected});
            }
            // The checked state reuses the selected fill and stroke colors.
            if (selectedColor != 0x0001) {
                //Checked mode
                addStateDrawable(stateListDrawable, new int[]{selectedColor}, selectedStrokeColor, new int[]{android.R.attr.state_checked});
            }
            // A gradient needs both start and end set. Otherwise the solid color is the default,
            // unless it equals the not-set marker.
            if (!(startColor == 0x0001 || endColor == 0x0001)) {
                // The empty state set matches every state, so it has to be added last.
                addStateDrawable(stateListDrawable, new int[]{startColor, endColor}, strokeColor, new int[]{});
            } else if (solidColor != 0x0001) {
                addStateDrawable(stateListDrawable, new int[]{solidColor}, strokeColor, new int[]{});
            }
            return stateListDrawable;
        }

        /**
         * 添加新的状态 Drawable
         * @param stateListDrawable 目标 StateListDrawable
         * @param solidColor 填充色
         * @param borderColor 边框颜色
         * @param state 对应状态
         */
        private void addStateDrawable(StateListDrawable stateListDrawable, int[] solidColor, int borderColor, int... state) {
            stateListDrawable.addState(state, createDrawable(borderColor, solidColor));
        }

        /**
         * 使用当前的 Drawable 配置 View 属性
         */
        @Override
        public void useShape(){
            // Skips the rebuild when nothing changed; the flag is cleared only after the owning
            // view has set its new background.
            if (!dirty){
                return;
            }
            shapeView.useShape();
            dirty = false;
        }

        @Override
        public Context getContext(){
            return shapeView.getContext();
        }
        /**
         * 构造用于 StateText Text 颜色
         * @return 文字颜色状态列表
         */
        public ColorStateList buildTextColor() {
            // Fallbacks: locked and checked default to the normal color, selected shares checked,
            // and pressed defaults to the checked slot. Example: normal black and checked red,
            // with nothing else set, give locked black, pressed red, selected red, checked red and
            // default black.
            if (lockedTextColor == 0x0001) stateColors[0] = (normalTextColor);
            else stateColors[0] = lockedTextColor;
            if (checkedTextColor == 0x0001)
                stateColors[3] = stateColors[2] = normalTextColor;
            else stateColors[2] = stateColors[3] = checkedTextColor;
            if (pressedTextColor == 0x0001) stateColors[1] = stateColors[3];
            else stateColors[1] = pressedTextColor;
            stateColors[4] = normalTextColor;
            return new ColorStateList(stateKeys, stateColors);
        }

        /**
         * 更新属性标志
         * @param oldRec 旧值
         * @param newRec 新值
         */
        private void markDirtyIfChanged(int oldRec,int newRec){
            if (oldRec != newRec) {
                dirty = true;
            }
        }

        public boolean isDirty() {
            return dirty;
        }


        /********************* setter && getter **************************/
        @Override
        public ShapeView setSolidColor(int solidColor) {
            markDirtyIfChanged(this.solidColor,solidColor);
            this.solidColor = solidColor;
            return shapeView;
        }

        @Override
        public ShapeView setStrokeColor(int strokeColor) {
            markDirtyIfChanged(this.strokeColor,strokeColor);
            this.strokeColor = strokeColor;
            return shapeView;
        }

        @Override
        public ShapeView setNormalTextColor(int normalTextColor) {
            // Compares against the constant -1 rather than the stored value, so setting any color
            // except -1 marks the helper dirty, even when the color is unchanged.
            markDirtyIfChanged(-1,normalTextColor);
            this.normalTextColor = normalTextColor;
            return shapeView;
        }

        @Override
        public ShapeView setCheckedTextColor(int checkedTextColor) {
            markDirtyIfChanged(this.checkedTextColor,checkedTextColor);
            this.checkedTextColor = checkedTextColor;
            return shapeView;
        }

        @Override
        public ShapeView setSelectedColor(int selectedColor) {
            markDirtyIfChanged(this.selectedColor, selectedColor);
            this.selectedColor = selectedColor;
            return shapeView;
        }

        @Override
        public ShapeView setSelectedStrokeColor(int selectedStrokeColor) {
            markDirtyIfChanged(this.selectedStrokeColor,selectedStrokeColor);
            this.selectedStrokeColor = selectedStrokeColor;
            return shapeView;
        }

        @Override
        public ShapeView setPressedTextColor(int pressedTextColor) {
            markDirtyIfChanged(this.pressedTextColor,pressedTextColor);
            this.pressedTextColor = pressedTextColor;
            return shapeView;
        }

        @Override
        public ShapeView setPressedColor(int pressedColor) {
            markDirtyIfChanged(this.pressedColor,pressedColor);
            this.pressedColor = pressedColor;
            return shapeView;
        }

        @Override
        public ShapeView setPressedStrokeColor(int pressedStrokeColor) {
            markDirtyIfChanged(this.pressedStrokeColor,pressedStrokeColor);
            this.pressedStrokeColor = pressedStrokeColor;
            return shapeView;
        }

        @Override
        public ShapeView setLockedTextColor(int lockedTextColor) {
            markDirtyIfChanged(this.lockedTextColor,lockedTextColor);
            this.lockedTextColor = lockedTextColor;
            return shapeView;
        }

        @Override
        public ShapeView setLockedColor(int lockedColor) {
            markDirtyIfChanged(this.lockedColor, lockedColor);
            this.lockedColor = lockedColor;
            return shapeView;
        }

        @Override
        public ShapeView setLockedStrokeColor(int lockedStrokeColor) {
            markDirtyIfChanged(this.lockedStrokeColor,lockedStrokeColor);
            this.lockedStrokeColor = lockedStrokeColor;
            return shapeView;
        }

        /**
         * Unlocking defers to applyUnlockedState. Locking a helper that is already locked returns
         * early, so the view is not touched twice.
         */
        public void applyLockedState(View v, boolean locked) {
            if (!locked) {
                applyUnlockedState(v);
                return;
            }
            if (enabled == false){
                return;
            }
            enabled = false;
            // locked is true here, so both calls disable the view. refreshDrawableState recomputes
            // the drawable state so state-dependent backgrounds and colors update, and
            // postInvalidate requests a redraw from any thread.
            v.setClickable(!locked);
            v.setEnabled(!locked);
            v.refreshDrawableState();
            v.postInvalidate();
        }


        public void applyUnlockedState(View v) {
            // If the helper is already unlocked, this returns without touching the view's
            // clickable or enabled flags.
            if (enabled == true){
                return;
            }
            enabled = true;
            v.setClickable(true);
            v.setEnabled(true);
            v.refreshDrawableState();
            v.postInvalidate();
        }

        @Override
        public boolean isShapeEnabled() {
            return enabled;
        }

        public int getCheckedTextColor() {
            return checkedTextColor;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        /**
         * Returns the same value as getCheckedTextColor, because selected and checked share one
         * text color.
         */
        public int getSelectedTextColor() {
            return checkedTextColor;
        }

        @Override
        public ShapeHelper getShapeHelp() {
            return null;
        }
    }


    /**
     * 校正后的 Drawable 防止圆角大于自身宽高
     */
    class ClampedGradientDrawable extends GradientDrawable {
        /**
         * Holds the last radii passed to setCornerRadii, or null after setCornerRadius; draw
         * clamps from these values rather than from the drawable's own state.
         */
        private float[] radii;

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
        }

        @Override
        public void draw(Canvas canvas) {
            // Example: radii of 40 on 100x60 bounds become 30, which is half of the shorter side,
            // 60. A uniform setCornerRadius is drawn unclamped.
            if (radii != null) {
                Rect bounds = getBounds();
                int count = radii.length;
                float[] clamped = new float[count];
                for (int idx = 0;idx < count;idx++){
                    // 保证每个角的圆角不超过宽高一半
                    clamped[idx] = Math.min(radii[idx], Math.min(bounds.width() , bounds.height()) * 0.5F);
                }
                // This calls the super setter, so the stored radii stay as given and each draw
                // clamps them against the current bounds.
                super.setCornerRadii(clamped);
            }
            super.draw(canvas);
        }

        @Override
        public void setCornerRadii(float[] radii) {
            this.radii = radii;
            super.setCornerRadii(radii);
        }

        @Override
        public void setCornerRadius(float radius) {
            // Clearing radii turns off clamping for the uniform radius.
            radii = null;
            super.setCornerRadius(radius);
        }
    }

}
