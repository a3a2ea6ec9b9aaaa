/*
 * Wraps another Drawable and draws it uniformly scaled and placed inside this drawable's bounds,
 * capped by a configured target box. A prototype holding only target height, width and gravity
 * comes from the constructor or XML attributes. wrapDrawable copies it around a concrete drawable
 * and precomputes the fitted intrinsic size with computeScale. Each bounds change rebuilds a
 * scale-then-translate matrix in updateDrawMatrix, which draw concatenates onto the canvas. Alpha,
 * filter, tint, state, level, hotspot and mirroring calls go to the wrapped drawable, or to the
 * base Drawable when nothing is wrapped.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.evtanix.android.futures.R;

/**
 * A drawable that wraps another drawable and scales it to fit a target size.
 */
public class ScaleBitmapDrawable extends Drawable {

    // Target dimensions
    /**
     * The height in pixels of the target size which the bitmap should fill
     */
    private int targetHeight;

    /**
     * The width in pixels of the target size which the bitmap should fill
     */
    private int targetWidth;

    // resulting dimensions
    private int scaledHeight;

    /**
     * Set only by wrapDrawable and zero otherwise. It is reported as the intrinsic width and caps
     * the fitted width in updateDrawMatrix.
     */
    private int scaledWidth;

    /**
     * Null for prototypes. In that case draw does nothing and the overrides fall back to
     * Drawable's own behaviour.
     */
    private Drawable drawable;

    // Matrix used for pre-scaling
    private Matrix baseMatrix;

    /**
     * Stays null until updateDrawMatrix runs with a wrapped drawable. After that it is the same
     * object as baseMatrix.
     */
    private Matrix drawMatrix = null;

    private int gravity = Gravity.TOP | Gravity.LEFT;

    public ScaleBitmapDrawable(int height, int width, int gravity) {
        this.gravity = gravity;
        targetHeight = height;
        targetWidth = width;
        // Normalize gravity
        normalizeGravity(gravity);
        // Allocated once and reused on every bounds change.
        baseMatrix = new Matrix();
    }

    /**
     * Returns null when attrs is null or when either dimension is absent or not positive. Gravity
     * defaults to -1.
     */
    public static ScaleBitmapDrawable fromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleBitmapDrawable);
            int gravity = a.getInt(0, -1);
            int scaledHeight = a.getDimensionPixelOffset(1, 0);
            int scaledWidth = a.getDimensionPixelOffset(2, 0);
            // The values are already copied into locals, so the TypedArray can be returned to the
            // pool before construction.
            a.recycle();
            if (scaledHeight > 0 && scaledWidth > 0) {
                return new ScaleBitmapDrawable(scaledHeight, scaledWidth, gravity);
            }
        }
        return null;
    }

    /**
     * Returns null without a prototype. If the prototype already wraps other, the same prototype
     * is returned, so repeated calls do not allocate.
     */
    public static ScaleBitmapDrawable wrapDrawable(Drawable other, ScaleBitmapDrawable originalWrapper) {
        if (originalWrapper == null) {
            return null;
        }

        if (originalWrapper.drawable == other) {
            return originalWrapper;
        }

        ScaleBitmapDrawable wrapper = new ScaleBitmapDrawable(originalWrapper.targetHeight,
                originalWrapper.targetWidth, originalWrapper.gravity);

        wrapper.drawable = other;

        Rect inRect = new Rect(0, 0,
                other.getIntrinsicWidth(),
                other.getIntrinsicHeight());

        Rect outRect = new Rect(0, 0,
                wrapper.targetWidth,
                wrapper.targetHeight);

        float scale = computeScale(inRect, outRect);

        // Example: a 200x100 drawable in a 100x100 target gets scale 0.5, so the scaled size is
        // 100x50. Products are truncated to int.
        wrapper.scaledHeight = (int) ((other.getIntrinsicHeight() * scale));
        wrapper.scaledWidth = (int) ((other.getIntrinsicWidth() * scale));
        // The new wrapper has empty bounds and no matrix until a setBounds call triggers
        // onBoundsChange.
        return wrapper;
    }

    @Override
    public void draw(Canvas canvas) {

        if (drawable == null) {
            return;
        }

        if (drawMatrix == null) {
            drawable.draw(canvas);
        } else {
            // Restoring to the saved count keeps the concatenated matrix from leaking into later
            // drawing on this canvas.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            if (drawMatrix != null) {
                canvas.concat(drawMatrix);
            }
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Layouts size this wrapper to the fitted box rather than to the wrapped drawable. Prototypes
     * report 0.
     */
    @Override
    public int getIntrinsicHeight() {
        return scaledHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return scaledWidth;
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable == null) {
            return;
        }
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (drawable == null) {
            return;
        }
        drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return drawable == null ? PixelFormat.TRANSLUCENT : drawable.getOpacity();
    }

    /**
     * The matrix is recomputed here because the gravity offsets depend on the bounds' size and
     * position.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateDrawMatrix();
    }

    /**
     * Adds LEFT when no horizontal bits are set and TOP when no vertical bits are set. This
     * happens only when op differs from the current gravity field.
     */
    private void normalizeGravity(int op) {
        if (gravity != op) {
            // Normalize horizontal gravity
            if ((op & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                op |= Gravity.LEFT;
            }
            // Normalize the vertical gravity
            if ((op & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                op |= Gravity.TOP;
            }
            gravity = op;
        }

    }

    /**
     * Computes a uniform scale factor that fits the source rectangle into the target rectangle
     * without exceeding the target's bounds.
     */
    public static float computeScale(Rect source, Rect target) {
        final int dh = target.height();
        final int dw = target.width();
        int heightBound = dh;
        int widthBound = dw;

        final int sourceWidth = source.width();
        final int sourceHeight = source.height();

        float scale;

        /**
         * 1:1 mapping
         */
        if (sourceHeight == dh && dw == sourceWidth) {
            return 1.0f;
        }
        // The source is at least as large as the target in one dimension
        if (sourceHeight >= dh || sourceWidth >= dw) {

            // The bounds use integer division, which truncates, and the source width and height
            // act as divisors, so both must be non-zero.
            if (dh < dw) {
                // we are scaling highest point to fill target width
                heightBound = dw * sourceHeight / sourceWidth;

                // Example: source 300x300, target 200x100. First heightBound = 200*300/300 = 200,
                // which exceeds 100, so the bounds become 100x100 and scale = 1/3.
                if (heightBound > dh) {
                    // the height is now bounded
                    heightBound = dh;
                    widthBound = dh * sourceWidth / sourceHeight;
                }

            } else {
                // we are scaling highest point to fill target height
                widthBound = dh * sourceWidth / sourceHeight;

                if (widthBound > dw) {
                    // the width is now bounded
                    widthBound = dw;

                    heightBound = dw * sourceHeight / sourceWidth;
                }
            }

            // Scaling to the largest size and not exceeding heightBound and widthBound.
            scale = Math.min((float) widthBound / sourceWidth, (float) heightBound / sourceHeight);

        } else {
            // the source is smaller than the target in both dimensions and is scaled up uniformly.
            if (dh < dw) {
                // fill the target height
                widthBound = dh * sourceWidth / sourceHeight;

                // Example: source 50x20, target 200x100. widthBound = 100*50/20 = 250, which
                // exceeds 200, so widthBound = 200 and heightBound = 200*20/50 = 80, giving scale
                // 4 and a 200x80 result.
                if (widthBound > dw) {
                    // hence, the width is now bounded

                    widthBound = dw;
                    heightBound = dw * sourceHeight / sourceWidth;
                }
            } else {
                // fill the target width
                heightBound = dw * sourceHeight / sourceWidth;

                if (heightBound > dh) {
                    // hence, the height is now bounded

                    heightBound = dh;
                    widthBound = dh * sourceWidth / sourceHeight;
                }
            }

            // again we scale as much as we can
            scale = Math.min((float) widthBound / sourceWidth, (float) heightBound / sourceHeight);
        }

        // Taking the minimum of both ratios keeps the scaled source inside both bounds despite
        // truncation.
        return scale;
    }

    private void updateDrawMatrix() {
        if (drawable == null) {
            return;
        }

        // 首先将图片缩放至合适的尺寸
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // The wrapped drawable sits at the origin at its intrinsic size. All scaling and placement
        // come from the matrix, not from its bounds.
        drawable.setBounds(0, 0, width, height);
        // setScale below resets the shared matrix, which discards the previous translation before
        // the new one is added.
        drawMatrix = baseMatrix;
        // 整体合适尺寸
        int rw = Math.min(getBounds().width(), scaledWidth);
        // Fitting into the smaller of the bounds and the precomputed scaled size keeps the image
        // from growing past scaledWidth x scaledHeight inside larger bounds.
        int rh = Math.min(getBounds().height(), scaledHeight);

        // Perform pre-scaling
        Rect inRect = new Rect(0, 0, width, height);
        Rect outRect = new Rect(0, 0, rw, rh);

        final float scale = computeScale(inRect, outRect);
        drawMatrix.setScale(scale, scale);

        int availableWidth = getBounds().width();
        int availableHeight = getBounds().height();
        // applying gravity and allocate the offset for the final drawing
        float xOffset = getBounds().left;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            default:
            // A missing or unknown horizontal gravity shares the LEFT case and keeps the left
            // edge.
            case Gravity.LEFT:
                // nothing to do
                break;
            case Gravity.CENTER_HORIZONTAL:
                // Example: bounds 300 wide, drawable 100 wide, scale 2. The drawn width is 200, so
                // xOffset = left + round(50).
                xOffset += (float) Math.round(((float) availableWidth - (float) width * scale) * 0.5f);
                break;
            case Gravity.RIGHT:
                xOffset += (float) availableWidth - (float) width * scale;
                break;
        }

        float yOffset = getBounds().top;

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            // An unmatched vertical gravity keeps the top edge, the same as TOP.
            default:
                // no operation
                break;
            case Gravity.TOP:
                // nothing to do
                break;
            case Gravity.CENTER_VERTICAL:
                yOffset += (float) Math.round(((float) availableHeight - scale * (float) height) * 0.5f);
                break;
            case Gravity.BOTTOM:
                yOffset += (float) availableHeight - (float) height * scale;
                break;
        }
        // postTranslate applies after the scale, so the offsets are in canvas pixels, not source
        // pixels.
        drawMatrix.postTranslate(xOffset, yOffset);
    }

    /**
     * Tint goes to the wrapped drawable when there is one, otherwise to the base implementation.
     * The following overrides use the same rule.
     */
    @Override
    public void setTintList(ColorStateList tint) {
        if (drawable == null) {
            super.setTintList(tint);
        } else {
            drawable.setTintList(tint);
        }
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        if (drawable == null) {
            super.setTintMode(tintMode);
        } else {
            drawable.setTintMode(tintMode);
        }
    }

    @Override
    public boolean isStateful() {
        return drawable == null ? super.isStateful() : drawable.isStateful();
    }

    /**
     * Returns the wrapped drawable's result, so callers invalidate only when its appearance
     * actually changed.
     */
    @Override
    public boolean setState(int[] state) {
        return drawable == null ? super.setState(state) : drawable.setState(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returns whether the wrapped drawable changed, which Drawable.setLevel uses to decide
        // whether to invalidate.
        return drawable == null ? super.onLevelChange(level) : drawable.setLevel(level);
    }

    @Override
    public void jumpToCurrentState() {
        if (drawable == null) {
            super.jumpToCurrentState();
        } else {
            drawable.jumpToCurrentState();
        }
    }

    @Override
    public void setHotspot(float x, float y) {
        if (drawable == null) {
            super.setHotspot(x, y);
        } else {
            drawable.setHotspot(x, y);
        }
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        if (drawable == null) {
            super.setHotspotBounds(left, top, right, bottom);
        } else {
            drawable.setHotspotBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        if (drawable == null) {
            super.setAutoMirrored(mirrored);
        } else {
            drawable.setAutoMirrored(mirrored);
        }

    }

}
