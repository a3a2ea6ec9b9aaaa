/*
 * Adds AppCompat-style image tinting to a plain ImageView. loadFromAttributes reads srcCompat,
 * tint and tintMode from XML. setImageResource loads drawables through AppCompatResources, and the
 * tint setters store a list and mode in mImageTint. setImageResource and the tint setters then
 * call applySupportImageTint, which picks one tint source and applies it to the current drawable
 * through DrawableTinter. The order is the view's own tint from ImageViewCompat when framework
 * tinting is allowed, then mImageTint, then mInternalTint.
 */
package unnamed;

import androidx.appcompat.widget.DrawableUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintInfo;
import androidx.appcompat.widget.TintTypedArray;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.R;

public class ImageViewHelper {

    /**
     * Fallback tint, used only when mImageTint is null and no framework tint was applied.
     */
    private TintInfo mInternalTint;
    private final ImageView imageView;
    /**
     * Created on the first tint setter call. Once present, it always takes precedence over
     * mInternalTint.
     */
    private TintInfo mImageTint;
    /**
     * Scratch object reused by applyFrameworkTintIfNeeded so it does not allocate on every call.
     */
    private TintInfo mTmpInfo;

    public ImageViewHelper(ImageView view) {
        this.imageView = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Drawable drawable;
        int images;
        // defStyleRes is 0, so only attrs and the theme entry named by defStyleAttr supply values.
        // The array must be recycled, which the finally block ensures.
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(this.imageView.getContext(), attrs, R.styleable.AppCompatImageView, defStyleAttr, 0);
        // Records where each attribute value came from, for view inspection tools; the view's
        // appearance does not change.
        ViewCompat.saveAttributeDataForStyleable(this.imageView, this.imageView.getContext(), R.styleable.AppCompatImageView, attrs, attributes.getWrappedTypeArray(), defStyleAttr, 0);
        try {
            drawable = this.imageView.getDrawable();
            // srcCompat is read only when the view has no drawable yet, so an image already set
            // wins over it. -1 marks an absent resource id.
            if (drawable == null && (images = attributes.getResourceId(R.styleable.AppCompatImageView_srcCompat, -1)) != -1 && (drawable = AppCompatResources.getDrawable(this.imageView.getContext(), images)) != null) {
                this.imageView.setImageDrawable(drawable);
            }
            if (drawable != null) {
                DrawableUtils.fixDrawable(drawable);
            }
            if (attributes.hasValue(R.styleable.AppCompatImageView_tint)) {
                ImageViewCompat.setImageTintList(this.imageView, attributes.getColorStateList(R.styleable.AppCompatImageView_tint));
            }
            if (attributes.hasValue(R.styleable.AppCompatImageView_tintMode)) {
                // An unrecognised mode value gives the null default passed to parseTintMode.
                ImageViewCompat.setImageTintMode(this.imageView, DrawableUtils.parseTintMode(attributes.getInt(R.styleable.AppCompatImageView_tintMode, -1), null));
            }
        } finally {
            attributes.recycle();
        }
    }

    /**
     * resId 0 clears the image. The tint is applied again afterwards so the new drawable picks up
     * the stored support tint.
     */
    public void setImageResource(int resId) {
        if (resId != 0) {
            Drawable drawable = AppCompatResources.getDrawable(this.imageView.getContext(), resId);
            if (drawable != null) {
                DrawableUtils.fixDrawable(drawable);
            }
            this.imageView.setImageDrawable(drawable);
        } else {
            this.imageView.setImageDrawable(null);
        }
        this.applySupportImageTint();
    }

    /**
     * Returns false only on API 21 or later with a RippleDrawable background; in every other case
     * it returns true.
     */
    public boolean hasRippleBackground() {
        Drawable background = this.imageView.getBackground();
        return Build.VERSION.SDK_INT < 21 || !(background instanceof RippleDrawable);
    }

    /**
     * Sets mHasTintList even for a null list, so a null tint still counts as set and keeps
     * mInternalTint from being used.
     */
    public void setImageTintList(ColorStateList tint) {
        if (this.mImageTint == null) {
            this.mImageTint = new TintInfo();
        }
        TintInfo tintInfo = this.mImageTint;
        tintInfo.mTintList = tint;
        tintInfo.mHasTintList = true;
        this.applySupportImageTint();
    }

    /**
     * Returns null both when no tint was ever set and when a null tint was set.
     */
    public ColorStateList getImageTintList() {
        TintInfo tintInfo = this.mImageTint;
        return tintInfo != null ? tintInfo.mTintList : null;
    }

    public void setImageTintMode(PorterDuff.Mode tintMode) {
        if (this.mImageTint == null) {
            this.mImageTint = new TintInfo();
        }
        TintInfo tintInfo = this.mImageTint;
        tintInfo.mTintMode = tintMode;
        tintInfo.mHasTintMode = true;
        this.applySupportImageTint();
    }

    public PorterDuff.Mode getImageTintMode() {
        TintInfo tintInfo = this.mImageTint;
        return tintInfo != null ? tintInfo.mTintMode : null;
    }

    /**
     * Does nothing without a drawable. The framework tint is tried first and ends the method if it
     * applied; otherwise mImageTint is used, or mInternalTint if mImageTint is absent.
     */
    public void applySupportImageTint() {
        Drawable drawable = this.imageView.getDrawable();
        if (drawable != null) {
            DrawableUtils.fixDrawable(drawable);
        }
        if (drawable != null) {
            if (this.shouldApplyFrameworkTint()) {
                if (this.applyFrameworkTintIfNeeded(drawable)) {
                    return;
                }
            }
            if (this.mImageTint != null) {
                DrawableTinter.applyTint(drawable, this.mImageTint, this.imageView.getDrawableState());
            } else if (this.mInternalTint != null) {
                DrawableTinter.applyTint(drawable, this.mInternalTint, this.imageView.getDrawableState());
            }
        }
    }

    /**
     * Always true on API 21 and always false below it. Above 21 it is true only when mInternalTint
     * is set. So on API 22 or later without an internal tint, mImageTint is applied directly.
     */
    private boolean shouldApplyFrameworkTint() {
        if (Build.VERSION.SDK_INT > 21) {
            return this.mInternalTint != null;
        }
        return Build.VERSION.SDK_INT == 21;
    }

    /**
     * Returns true, after tinting, only when ImageViewCompat reports a tint list or mode for the
     * view. Otherwise it leaves the drawable untouched so the caller falls through to the stored
     * tints.
     */
    private boolean applyFrameworkTintIfNeeded(Drawable drawable) {
        if (this.mTmpInfo == null) {
            this.mTmpInfo = new TintInfo();
        }
        TintInfo info = this.mTmpInfo;
        // Resets the reused scratch object so values from an earlier call cannot carry into this
        // one.
        info.mTintList = null; info.mHasTintList = false; info.mTintMode = null; info.mHasTintMode = false;
        ColorStateList tintList = ImageViewCompat.getImageTintList(this.imageView);
        if (tintList != null) {
            info.mHasTintList = true;
            info.mTintList = tintList;
        }
        PorterDuff.Mode mode = ImageViewCompat.getImageTintMode(this.imageView);
        if (mode != null) {
            info.mHasTintMode = true;
            info.mTintMode = mode;
        }
        if (!info.mHasTintList && !info.mHasTintMode) {
            return false;
        }
        DrawableTinter.applyTint(drawable, info, this.imageView.getDrawableState());
        return true;
    }
}
