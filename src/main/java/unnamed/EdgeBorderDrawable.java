/*
 * Wraps another drawable and paints a colored bar along two opposite edges: left and right when
 * the bounds are at least as wide as tall, otherwise top and bottom. setBounds can first reshape
 * the requested bounds through a BoundsProvider. It then insets the wrapped drawable by the two
 * bar widths on that same axis, so draw paints the wrapped content first and the bars over the
 * freed strips. Alpha, color filter and opacity pass straight to the wrapped drawable, and the bar
 * paint ignores them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class EdgeBorderDrawable extends Drawable{
    private Drawable wrappedDrawable;
    /**
     * A value of 0 or less means the intrinsic size comes from the wrapped drawable.
     */
    private int intrinsicHeight = 0;
    private int intrinsicWidth = 0;
    private Paint paint = new Paint();
    // 左（上）右（下）边线
    private int leftColor,rightColor,leftWidth,rightWidth;
    /**
     * Handed back to the BoundsProvider on every setBounds call so it can be filled in place.
     */
    private Rect cachedBounds;
    private BoundsProvider boundsProvider;


    public EdgeBorderDrawable(Drawable drawable,BoundsProvider boundsProvider){
        wrappedDrawable = drawable;
        this.boundsProvider = boundsProvider;
        initPaint();
    }

    private void initPaint(){
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
        int width = getBounds().width();
        int height = getBounds().height();
        // This is the same orientation test as in setBounds, so the bars land in the strips the
        // wrapped drawable was inset from; square bounds count as horizontal.
        if (width >= height){
            // 边线布局为竖线
            if (leftColor != 0 && leftWidth > 0){
                paint.setColor(leftColor);
                canvas.drawRect(getBounds().left, getBounds().top, getBounds().left + leftWidth, getBounds().bottom,paint);
            }
            if (rightColor != 0 && rightWidth > 0){
                paint.setColor(rightColor);
                canvas.drawRect(getBounds().right - rightWidth, getBounds().top, getBounds().right, getBounds().bottom, paint);
            }
        }else {
            paint.setStrokeWidth(width);
            if (leftColor != 0 && leftWidth > 0){
                paint.setColor(leftColor);
                canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().top + leftWidth, paint);
            }
            if (rightColor != 0 && rightWidth > 0){
                paint.setColor(rightColor);
                canvas.drawRect(getBounds().left, getBounds().bottom - rightWidth, getBounds().right, getBounds().bottom, paint);
            }

        }
    }

    public void setLeftColor(int color){
        leftColor = color;
    }

    public void setRightColor(int color){
        rightColor = color;
    }

    /**
     * draw uses the new width at once, but the wrapped drawable's inset changes only at the next
     * setBounds, so widths should be set before bounds.
     */
    public void setLeftWidth(int w){
        leftWidth = w;
    }

    public void setRightWidth(int w){
        rightWidth = w;
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrappedDrawable.setColorFilter(colorFilter);
    }

    public Drawable getWrappedDrawable(){
        return wrappedDrawable;
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicHeight() {
        if (intrinsicHeight > 0){
            return intrinsicHeight;
        }
        return wrappedDrawable.getIntrinsicHeight();
    }

    public void setIntrinsicHeight(int height){
        intrinsicHeight = height;
    }

    @Override
    public int getIntrinsicWidth() {
        if (intrinsicWidth > 0){
            return intrinsicWidth;
        }
        return wrappedDrawable.getIntrinsicWidth();
    }
    public void setIntrinsicWidth(int width){
        intrinsicWidth = width;
    }


    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Without a provider, the requested bounds are used unchanged.
        if (boundsProvider != null){
            if (cachedBounds == null){
                cachedBounds = new Rect();
            }
            // The returned Rect replaces the cached one, so the next call passes that Rect back
            // in.
            cachedBounds = boundsProvider.getBounds(cachedBounds,left,top,right,bottom);
            left = cachedBounds.left;
            top = cachedBounds.top;
            right = cachedBounds.right;
            bottom = cachedBounds.bottom;
        }

        super.setBounds(left, top, right, bottom);
        int width = getBounds().width();
        int height = getBounds().height();
        // Example: bounds 0,0,200,50 with widths 10 and 20 give the wrapped drawable 10,0,180,50.
        // Bounds 0,0,50,200 would give it 0,10,50,180.
        if (width >= height){
            wrappedDrawable.setBounds(left + leftWidth, top, right - rightWidth, bottom);
        }else {
            wrappedDrawable.setBounds(left, top + leftWidth, right, bottom - rightWidth);
        }
    }
}
