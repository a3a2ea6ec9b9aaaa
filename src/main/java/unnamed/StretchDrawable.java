package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;

/**
 * A drawable that stretches the drawable it wraps over its whole bounds (ScaleImagView's
 * background and image when its attribute {@code stretch} is true).
 */
public class StretchDrawable extends Drawable {
    private final Drawable content;

    private StretchDrawable(Drawable content) {
        this.content = content;
    }

    /** A wrapper with no content when the attributes ask for stretching, else null. */
    public static StretchDrawable fromAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return null;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleImagView);
        boolean stretch = array.getBoolean(R.styleable.ScaleImagView_stretch, false);
        array.recycle();
        return stretch ? new StretchDrawable(null) : null;
    }

    /**
     * The drawable wrapped for stretching when a wrapper is given (null when none is: no
     * stretching); a wrapper given again is unwrapped first, so wrappers do not nest.
     */
    public static StretchDrawable wrap(Drawable drawable, StretchDrawable current) {
        if (current == null) {
            return null;
        }
        if (drawable instanceof StretchDrawable) {
            drawable = ((StretchDrawable) drawable).content;
        }
        return drawable == current.content ? current : new StretchDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        if (content != null) {
            content.setBounds(getBounds());
            content.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (content != null) {
            content.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return content == null ? -1 : content.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return content == null ? -1 : content.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (content != null) {
            content.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (content != null) {
            content.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return content == null ? PixelFormat.TRANSPARENT : content.getOpacity();
    }
}
