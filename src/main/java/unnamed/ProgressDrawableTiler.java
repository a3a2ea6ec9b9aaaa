/*
 * Restyles a ProgressBar by rebuilding its indeterminate and progress drawables from style
 * attributes, turning bitmap drawables into rounded shapes painted with a horizontally repeating
 * bitmap shader. applyStyle reads both attributes, sends the indeterminate one through
 * tileAnimation and the progress one through tileDrawable, then recycles the typed array.
 * tileDrawable recurses through wrapped and layered drawables. Layers with the progress or
 * secondary progress id, and every animation frame, are wrapped in a ClipDrawable so the drawable
 * level controls how much shows. The first bitmap met is kept for getCachedBitmap.
 */
package unnamed;

import androidx.appcompat.widget.TintTypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressDrawableTiler {

    /**
     * The index order here is what applyStyle reads: 0 is the indeterminate drawable, 1 the
     * progress drawable.
     */
    private static final int[] styleAttrs = { android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable };
    private final ProgressBar progressBar;
    /**
     * Holds the first bitmap tileDrawable meets; later bitmaps never overwrite it.
     */
    private Bitmap cachedBitmap;

    public ProgressDrawableTiler(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void applyStyle(final AttributeSet attrs, final int defStyle) {
        final TintTypedArray a = TintTypedArray.obtainStyledAttributes(progressBar.getContext(), attrs, styleAttrs, defStyle, 0);
        {
            final Drawable indeterminateDrawable = a.getDrawableIfKnown(0);
            if (indeterminateDrawable != null) {
                progressBar.setIndeterminateDrawable(tileAnimation(indeterminateDrawable));
            }
            final Drawable progressDrawable = a.getDrawableIfKnown(1);
            if (progressDrawable != null) {
                progressBar.setProgressDrawable(tileDrawable(progressDrawable, false));
            }
        }
        a.recycle();
    }

    private Drawable tileDrawable(Drawable inputDrawable, final boolean ignoreToGreyscale) {
        // A wrapper is kept and only its inner drawable is replaced in place, so the same object
        // is returned.
        if (inputDrawable instanceof androidx.core.graphics.drawable.WrappedDrawable) {
            final androidx.core.graphics.drawable.WrappedDrawable wrappedDrawable = ((androidx.core.graphics.drawable.WrappedDrawable) inputDrawable);
            final Drawable wrappedToTile = wrappedDrawable.getWrappedDrawable();
            if (wrappedToTile != null) {
                final Drawable replacedDrawable = tileDrawable(wrappedToTile, ignoreToGreyscale);
                wrappedDrawable.setWrappedDrawable(replacedDrawable);
            }
            return inputDrawable;
        }
        // The layers are rebuilt into a new LayerDrawable with their ids copied over, because
        // ProgressBar finds the progress and secondaryProgress layers by id; only those two layers
        // are clipped, and the rest stay whole.
        if (inputDrawable instanceof LayerDrawable) {
            final LayerDrawable background = (LayerDrawable) inputDrawable;
            final int numberOfLayers = background.getNumberOfLayers();
            final Drawable[] outDrawables = new Drawable[numberOfLayers];
            for (int i = 0; i < numberOfLayers; i++) {
                final int id = background.getId(i);
                outDrawables[i] = tileDrawable(background.getDrawable(i), id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }
            final LayerDrawable newBackground = new LayerDrawable(outDrawables);
            for (int i2 = 0; i2 < numberOfLayers; i2++) {
                newBackground.setId(i2, background.getId(i2));
            }
            return newBackground;
        }
        if (inputDrawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) inputDrawable;
            final Bitmap tileBitmap = bitmapDrawable.getBitmap();
            if (cachedBitmap == null) {
                cachedBitmap = tileBitmap;
            }
            final Shape bitmapClip = createTileShape();
            final ShapeDrawable shapeDrawable = new ShapeDrawable(bitmapClip);
            // REPEAT tiles the bitmap across the width; CLAMP stretches its edge pixels down the
            // height instead of repeating.
            final Shader bitmapTiler = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapTiler);
            // The original paint's color filter is carried over so tinting survives the
            // replacement.
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            // With the flag true the tiled shape is clipped horizontally, so the drawable level
            // decides the visible width.
            if (ignoreToGreyscale) {
                return new ClipDrawable(shapeDrawable, 3, ClipDrawable.HORIZONTAL);
            }
            return shapeDrawable;
        }
        // Any other drawable type passes through unchanged.
        return inputDrawable;
    }

    /**
     * Each frame of an animation is tiled and clipped, keeping its duration and the one-shot
     * setting; a non-animation drawable is returned unchanged.
     */
    private Drawable tileAnimation(final Drawable inputDrawable) {
        if (inputDrawable instanceof AnimationDrawable) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) inputDrawable;
            final int frameCount = animationDrawable.getNumberOfFrames();
            final AnimationDrawable outputDrawable = new AnimationDrawable();
            outputDrawable.setOneShot(animationDrawable.isOneShot());
            for (int i = 0; i < frameCount; i++) {
                Drawable frame = animationDrawable.getFrame(i);
                frame = tileDrawable(frame, true);
                // 10000 is the maximum drawable level, so each clipped frame, and the whole
                // animation below, draws at full width.
                frame.setLevel(10000);
                outputDrawable.addFrame(frame, animationDrawable.getDuration(i));
            }
            outputDrawable.setLevel(10000);
            return outputDrawable;
        }
        return inputDrawable;
    }

    private Shape createTileShape() {
        // The eight values are the x and y radii of the four corners, all 5.
        final float[] outerRadii = new float[] { 5, 5, 5, 5, 5, 5, 5, 5, };
        return new RoundRectShape(outerRadii, null, null);
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

}
