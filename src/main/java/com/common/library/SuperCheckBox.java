/*
 * Check box whose background drawable and text color list come from a ShapeHelper. The text color
 * set through XML or setTextColor is passed to the helper as the normal color. When the helper is
 * dirty, useShape installs the built background and color list.
 */
package com.common.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import unnamed.ShapeView;

public class SuperCheckBox extends CheckBox implements ShapeView {

    private ShapeHelper shapeHelp;

    public SuperCheckBox(Context context) {
        super(context);
        initShape(null);
    }

    public SuperCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape(attrs);
    }

    public SuperCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initShape(attrs);
    }

    protected void initShape(AttributeSet attrs) {
        // The current text color is recorded before useShape, so the color list built from it
        // keeps the XML color as its normal state.
        shapeHelp = new ShapeHelper(this, attrs);
        shapeHelp.setNormalTextColor(getCurrentTextColor());
        shapeHelp.useShape();
    }

    @Override
    @Deprecated
    public void setBackground(Drawable drawable) {
        super.setBackground(drawable);
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested for the merged locked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (!isShapeEnabled()) {
            mergeDrawableStates(drawableState, ShapeHelper.LOCKED_STATES);
        }
        return drawableState;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // shapeHelp is still null while the superclass constructor runs and sets the initial text
        // color, so the null check is needed.
        if (shapeHelp != null) {
            shapeHelp.setNormalTextColor(getCurrentTextColor());
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        if (shapeHelp != null) {
            shapeHelp.setNormalTextColor(getCurrentTextColor());
        }
    }

    @Override
    public ShapeHelper getShapeHelp() {
        return shapeHelp;
    }

    @Override
    public void useShape() {
        // Nothing is rebuilt unless the helper reports changes.
        if (!shapeHelp.isDirty())
            return;
        // setBackground only exists from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(shapeHelp.buildStateDrawable());
        } else {
            setBackground(shapeHelp.buildStateDrawable());
        }
        // Calls super directly so the built color list is not recorded back into the helper as the
        // normal color.
        super.setTextColor(shapeHelp.buildTextColor());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        boolean wasEnabled = isEnabled();
        super.setOnClickListener(l);
        // Keeps a disabled view non-clickable after super.setOnClickListener makes it clickable.
        if (!isShapeEnabled() && !wasEnabled) {
            setClickable(false);
            setEnabled(false);
        }
    }

    public int getSelectedTextColor() {
        return shapeHelp.getCheckedTextColor();
    }

    public int getSelectedSolid() {
        return shapeHelp.getSelectedColor();
    }

    public int getSelectedStrokeColor() {
        return shapeHelp.getSelectedTextColor();
    }
}
