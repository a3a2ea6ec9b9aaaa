/*
 * Radio button that stays checked when toggled again, and takes its background drawable and text
 * color list from a ShapeHelper. The text color set through XML or setTextColor becomes the
 * helper's normal color, and useShape installs the built results only when the helper is dirty.
 */
package com.common.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import unnamed.ShapeView;

public class SuperRadioButton extends RadioButton implements ShapeView{

	private ShapeHelper shapeHelp;
	
	public SuperRadioButton(Context context) {
		super(context);
		initShape(null);
	}

	public SuperRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initShape(attrs);
	}

	public SuperRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initShape(attrs);
	}
	
	@Override
	public void toggle() {
		// A checked button ignores toggle, so a second click does not uncheck it.
		if(isChecked())
			return;
		super.toggle();
	}
	
	protected void initShape(AttributeSet attrs){
		shapeHelp = new ShapeHelper(this,attrs);
		// The current text color is recorded before useShape, so the built color list keeps it as
		// the normal state.
		shapeHelp.setNormalTextColor(getCurrentTextColor());
		shapeHelp.useShape();
	}
	@Override
	@Deprecated
	public void setBackground(Drawable drawable){
		super.setBackground(drawable);
	}
	@Override
	@Deprecated
	public void setBackgroundResource(int resid){
		super.setBackgroundResource(resid);
	}
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background){
		super.setBackgroundDrawable(background);
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the locked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (!isShapeEnabled()) {
            mergeDrawableStates(drawableState, ShapeHelper.LOCKED_STATES);
        }
        return drawableState;
    }
	
	@Override
	public void setTextColor(int color){
		super.setTextColor(color);
		// shapeHelp is null while the superclass constructor sets the initial text color.
		if(shapeHelp != null){
			shapeHelp.setNormalTextColor(getCurrentTextColor()); 
		}
	}
	
	@Override
	public void setTextColor(ColorStateList colors){
		super.setTextColor(colors);
		if(shapeHelp != null){
			shapeHelp.setNormalTextColor(getCurrentTextColor());
		}
	}
	
	@Override
	public ShapeHelper getShapeHelp() {
		return shapeHelp;
	}

	@Override
	public void useShape() {
		if (!shapeHelp.isDirty())
			return;
		// setBackground only exists from API 16.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			setBackgroundDrawable(shapeHelp.buildStateDrawable());
		}else{
			setBackground(shapeHelp.buildStateDrawable());
		}
		// Uses super so the built color list is not stored back into the helper as the normal
		// color.
		super.setTextColor(shapeHelp.buildTextColor());
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		boolean wasEnabled = isEnabled();
		super.setOnClickListener(l);
		// super.setOnClickListener makes the view clickable, so a disabled view with a disabled
		// shape is made non-clickable again.
		if(!isShapeEnabled() && !wasEnabled){
			setClickable(false);
			setEnabled(false);
		}
	}
	
	public int getSelectedTextColor(){
		return shapeHelp.getCheckedTextColor();
	}
	
	public int getSelectedSolid(){
		return shapeHelp.getSelectedColor();
	}
	
	public int getSelectedStrokeColor(){
		return shapeHelp.getSelectedTextColor();
	}
}
