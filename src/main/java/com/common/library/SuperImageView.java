/*
 * Image view that can route its drawable through a ScaleBitmapDrawable wrapper built from the XML
 * attributes, and takes its background from a ShapeHelper. When the wrapper is used, the scale
 * type is forced to FIT_XY; otherwise the last scale type set by the caller is restored.
 */
package com.common.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ScaleBitmapDrawable;
import unnamed.ShapeView;

public class SuperImageView extends ImageView implements ShapeView {

    private ScaleBitmapDrawable drawableHelper;
    private ScaleType defaultScaleType = null;
    private ShapeHelper shapeHelp;

    public SuperImageView(Context context) {
        super(context);
        initShape(null);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape(attrs);
    }

    public SuperImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initShape(attrs);
    }

    private void initShape(AttributeSet attrs) {
        // fromAttributes may return null. In that case no wrapper is used and drawables pass
        // straight through.
        drawableHelper = ScaleBitmapDrawable.fromAttributes(getContext(), attrs);
        if (drawableHelper != null) {
            defaultScaleType = getScaleType();
            Drawable originDrawable = getDrawable();
            if (originDrawable != null) {
                // Re-applies the drawable that the ImageView constructor loaded, so it goes
                // through the wrapper too.
                setImageDrawable(originDrawable);
            }
        }
        shapeHelp = new ShapeHelper(this, attrs);
        shapeHelp.useShape();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The wrapper is rebuilt for each new drawable, with the previous wrapper passed in.
        drawableHelper = ScaleBitmapDrawable.wrapDrawable(drawable, drawableHelper);
        if (drawableHelper != null) {
            // Calls super so defaultScaleType keeps the caller's choice instead of FIT_XY.
            super.setScaleType(ScaleType.FIT_XY);
            super.setImageDrawable(drawableHelper);
        } else {
            if (defaultScaleType != null) {
                super.setScaleType(defaultScaleType);
            }
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        defaultScaleType = getScaleType();
    }

    @Override
    public void setImageResource(int resId) {
        // A resource id of 0 clears the image. Resources go through setImageDrawable so they are
        // wrapped as well.
        setImageDrawable(resId == 0 ? null : getContext().getResources().getDrawable(resId));
    }

    @Override
    public ShapeHelper getShapeHelp() {
        return shapeHelp;
    }

}
