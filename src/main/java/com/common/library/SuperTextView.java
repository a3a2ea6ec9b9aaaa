/*
 * Text view that takes its background drawable and text color list from a ShapeHelper, and adds
 * the helper's locked drawable state when the shape is disabled. Text colors set through XML or
 * setTextColor become the helper's normal color. When the helper is dirty, useShape applies the
 * built drawable and colors. Two static helpers change the stroke weight of any TextView's text
 * paint.
 */
package com.common.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import unnamed.ShapeView;

public class SuperTextView extends DrawableTextView implements ShapeView  {
	
	private ShapeHelper shapeHelp;
	
	public SuperTextView(Context context) {
		super(context);
		initShape(null);
	}

	public SuperTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initShape(attrs);
	}

	public SuperTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initShape(attrs);
	}
	
	/**
	 * The four-argument superclass constructor exists only from API 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initShape(attrs);
    }

	protected void initShape(AttributeSet attrs){
		shapeHelp = new ShapeHelper(this,attrs);
		// Recorded before useShape, so the built color list starts from the XML text color.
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
		// Uses super so the built list is not recorded back into the helper as the normal color.
		super.setTextColor(shapeHelp.buildTextColor());
		
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		boolean wasEnabled = isEnabled();
		super.setOnClickListener(l);
		// Restores the non-clickable, disabled state that super.setOnClickListener would otherwise
		// override.
		if(!isShapeEnabled() && !wasEnabled){
			setClickable(false);
			setEnabled(false);
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * Thickens the glyphs by also stroking them with a 1-pixel outline, and turns off fake bold so
	 * the two effects do not stack. No redraw is requested here, so the change appears at the
	 * view's next draw.
	 */
	public static void useMediumText(TextView tv){
		TextPaint tp = tv.getPaint();  
		tp.setFakeBoldText(false);  
		tp.setStrokeWidth(1f);
		tp.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public static void fakeBoldText(TextView tv, boolean fakeBoldText){
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(fakeBoldText);
	}
}
