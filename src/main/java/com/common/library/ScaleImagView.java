/*
 * An ImageView that uses StretchDrawable.fromAttributes to read stretch settings from XML
 * attributes. When that returns a drawable, every background and image set on the view is wrapped
 * with StretchDrawable.wrap, and images are shown as FIT_XY. savedScaleType remembers the scale
 * type chosen outside that path, so it can be restored when wrapping returns null.
 */
package com.common.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.StretchDrawable;

/**
 * 支持按属性配置拉伸的ImageView，启用拉伸时图片以FIT_XY方式显示。
 */
public class ScaleImagView extends ImageView {
    /**
     * This is the current wrapper; each set call replaces it with the result of wrap, which
     * receives the previous one.
     */
    private StretchDrawable scaleDrawable;
    private ScaleType savedScaleType = null;

    public ScaleImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScaleImagView(Context context) {
        super(context);
        init(null);
    }

    public ScaleImagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * 根据属性创建拉伸drawable，并重新设置已有的背景和图片
     */
    private void init(AttributeSet attrs) {
        scaleDrawable = StretchDrawable.fromAttributes(getContext(), attrs);

        if (scaleDrawable != null) {
            // Captures the scale type before setImageDrawable forces FIT_XY, and re-applies the
            // background and image the superclass constructor set before scaleDrawable existed, so
            // they get wrapped too.
            savedScaleType = getScaleType();
            Drawable bgDrawable = this.getBackground();
            if (bgDrawable != null) {
                setBackgroundDrawable(bgDrawable);
            }
            Drawable drawable = getDrawable();
            if (drawable != null) {
                setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable bg) {
        scaleDrawable = StretchDrawable.wrap(bg, scaleDrawable);

        if (scaleDrawable != null) {
            super.setBackgroundDrawable(scaleDrawable);
        } else {//否则，给加上
            super.setBackgroundDrawable(bg);
        }

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        scaleDrawable = StretchDrawable.wrap(drawable, scaleDrawable);
        if (scaleDrawable != null) {
            // super.setScaleType bypasses this class's override, so savedScaleType keeps the
            // caller's choice rather than FIT_XY.
            super.setScaleType(ScaleType.FIT_XY);
            super.setImageDrawable(scaleDrawable);
        } else {
            if (savedScaleType != null) {
                super.setScaleType(savedScaleType);
            }
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Reads the type back from the view after the superclass applies it.
        savedScaleType = getScaleType();
    }

    @Override
    public void setImageResource(int resId) {
        // Resource id 0 becomes a null drawable, and either case goes through the same wrapping
        // path as setImageDrawable.
        Drawable d = resId == 0 ? null : getContext().getResources().getDrawable(resId);
        this.setImageDrawable(d);
    }

}
