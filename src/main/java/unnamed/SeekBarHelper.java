/*
 * Adds a tick-mark drawable, drawn at each step, to a SeekBar. applyStyle reads thumb, tick-mark
 * and tint attributes from the AppCompatSeekBar styleable. tileAnimation installs the tick mark,
 * and applyTickMarkTint wraps and tints it. refreshDrawableState and createTileShape move its
 * state along with the view's, and drawTickMarks paints max + 1 copies across the padded width.
 * The tick mark follows the view's state only through these calls.
 */
package unnamed;

import androidx.appcompat.widget.DrawableUtils;
import androidx.core.view.ViewCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.widget.TintTypedArray;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.R;

public class SeekBarHelper extends ProgressDrawableTiler {
    private final SeekBar seekBar;

    private Drawable tickMarkDrawable;
    private ColorStateList tickMarkTintList = null;
    private PorterDuff.Mode tickMarkTintMode = null;
    private boolean hasTintList = false;
    private boolean hasTintMode = false;

    public SeekBarHelper(SeekBar view) {
        super(view);
        seekBar = view;

    }

    @Override
    public void applyStyle(AttributeSet attrs, int defStyleAttr) {
        super.applyStyle(attrs, defStyleAttr);

        final TintTypedArray array =
                TintTypedArray.obtainStyledAttributes(
                        seekBar.getContext(),
                        attrs,
                        R.styleable.AppCompatSeekBar,
                        defStyleAttr,
                        0);

        ViewCompat.saveAttributeDataForStyleable(
                seekBar,
                seekBar.getContext(),
                R.styleable.AppCompatSeekBar,
                attrs,
                array.getWrappedTypeArray(),
                defStyleAttr,
                0);

        // getDrawableIfKnown returns null when the thumb attribute is absent, and the SeekBar then
        // keeps its current thumb.
        final Drawable drawable = array.getDrawableIfKnown(R.styleable.AppCompatSeekBar_android_thumb);
        if (drawable != null) {
            seekBar.setThumb(drawable);
        }

        // A missing tickMark attribute passes null, which clears any tick mark set earlier.
        tileAnimation(array.getDrawable(R.styleable.AppCompatSeekBar_tickMark));

        if (array.hasValue(R.styleable.AppCompatSeekBar_tickMarkTintMode)) {
            // parseTintMode with -1 falls back to the current tickMarkTintMode when the stored
            // value is not a known mode.
            tickMarkTintMode =
                    DrawableUtils.parseTintMode(
                            array.getInt(R.styleable.AppCompatSeekBar_tickMarkTintMode, -1), tickMarkTintMode);
            // The flags record that a tint was declared, so applyTickMarkTint wraps the drawable
            // only then.
            hasTintMode = true;
        }

        if (array.hasValue(R.styleable.AppCompatSeekBar_tickMarkTint)) {
            tickMarkTintList = array.getColorStateList(R.styleable.AppCompatSeekBar_tickMarkTint);
            hasTintList = true;
        }
        // Recycled only after every value has been copied out.
        array.recycle();

        // Runs again because tileAnimation above ran before the tint fields were read.
        applyTickMarkTint();
    }

    void tileAnimation(Drawable tickMark) {
        if (tickMarkDrawable != null) {
            // Detaching the old drawable stops it from invalidating the SeekBar after it is
            // replaced.
            tickMarkDrawable.setCallback(null);
        }
        tickMarkDrawable = tickMark;
        if (tickMark != null) {
            // With the SeekBar as callback, the tick mark's own invalidations redraw the view; it
            // also takes the view's layout direction and current state.
            tickMark.setCallback(seekBar);
            DrawableCompat.setLayoutDirection(tickMark, ViewCompat.getLayoutDirection(seekBar));
            if (tickMark.isStateful()) {
                tickMark.setState(seekBar.getDrawableState());
            }
            applyTickMarkTint();
        }

        seekBar.invalidate();
    }

    private void applyTickMarkTint() {
        if (tickMarkDrawable != null && (hasTintList || hasTintMode)) {
            // mutate keeps the tint from changing other drawables that share this one's state. The
            // field then holds the wrapper, so later calls act on the tinted copy.
            tickMarkDrawable = DrawableCompat.wrap(tickMarkDrawable.mutate());
            if (hasTintList) {
                DrawableCompat.setTintList(tickMarkDrawable, tickMarkTintList);
            }
            if (hasTintMode) {
                DrawableCompat.setTintMode(tickMarkDrawable, tickMarkTintMode);
            }
            if (tickMarkDrawable.isStateful()) {
                tickMarkDrawable.setState(seekBar.getDrawableState());
            }
        }
    }

    public void createTileShape() {
        final Drawable tickMark = tickMarkDrawable;
        if (tickMark != null) {
            // Skips any state-change animation so the tick mark shows its final state at once.
            tickMark.jumpToCurrentState();
        }
    }

    public void refreshDrawableState() {
        final Drawable tickMark = this.tickMarkDrawable;
        if (tickMark != null && tickMark.isStateful()) {
            // setState returns true only when the look changed, so the view is redrawn only then.
            if (tickMark.setState(seekBar.getDrawableState())) {
                // Drawable changed
                seekBar.invalidateDrawable(tickMark);
            }
        }
    }

    public void drawTickMarks(Canvas canvas) {
        if (tickMarkDrawable != null) {
            final int count = seekBar.getMax();
            // A max of 0 or 1 draws no ticks.
            if (count > 1) {
                final int w = tickMarkDrawable.getIntrinsicWidth();
                final int h = tickMarkDrawable.getIntrinsicHeight();
                // A negative intrinsic size, reported by drawables without one, gives a 2 × 2 box;
                // the bounds are centred on the origin so each tick is centred on its point.
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;
                tickMarkDrawable.setBounds(-halfW, -halfH, halfW, halfH);

                final float spacing =
                        (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / (float) count;
                // Restoring to this count undoes every translate from the loop.
                final int saveCount = canvas.save();
                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int i = 0; i <= count; i++) {
                    tickMarkDrawable.draw(canvas);
                    canvas.translate(spacing, 0);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
