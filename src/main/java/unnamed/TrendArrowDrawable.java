/*
 * Draws a themed up or down arrow, picked by setChecked, shrunk to fit a 10dp square and centred
 * in it. draw reloads the themed drawable each time, sizes it to its intrinsic size and applies a
 * scale-then-translate matrix between save and restore. isTouchInside hit-tests the bounds with 10
 * pixels of slack and calls the TouchCallback on a hit. Alpha and colour filters are ignored.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

public class TrendArrowDrawable extends Drawable {
    private boolean up;
    private Matrix matrix = new Matrix();
    private TouchCallback clickListener; // 触摸反馈

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = null;
        if (up) {
            drawable = HexinApplication.getHxApplication().getResources()
                    .getDrawable(ThemeManager.getDrawableRes(R.drawable.theme_tradefenshi_up));
        } else {
            drawable = HexinApplication.getHxApplication().getResources()
                    .getDrawable(ThemeManager.getDrawableRes(R.drawable.theme_tradefenshi_down));
        }

        if (drawable != null) {
            canvas.save();
            int imgWidth = drawable.getIntrinsicWidth();
            int imgHeight = drawable.getIntrinsicHeight();
            // The image is placed at the canvas origin at its own size; this drawable's
            // getBounds() does not affect placement.
            drawable.setBounds(0, 0, imgWidth, imgHeight);

            matrix.reset();
            float scale = 1.0f;
            int viewWidth = getIntrinsicWidth();
            int viewHeight = getIntrinsicHeight();
            // Scaling only shrinks. Example: a 40x20 image in a 30x30 box gives scale min(0.75,
            // 1.5) = 0.75, a 30x15 result, dx = 0 and dy = round(7.5) = 8. Smaller images stay at
            // 1 and are only centred.
            if (imgWidth > viewWidth || imgHeight > viewHeight) {
                scale = Math.min((float) viewWidth / (float) imgWidth,
                        (float) viewHeight / (float) imgHeight);
            }
            float dx = Math.round((getIntrinsicWidth() - imgWidth * scale) * 0.5f);
            float dy = Math.round((getIntrinsicHeight() - imgHeight * scale) * 0.5f);
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            canvas.concat(matrix);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Only stores the flag; the other arrow appears on the next draw.
     */
    public void setChecked(boolean up) {
        this.up = up;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp);
    }

    @Override
    public int getIntrinsicWidth() {
        return HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp);
    }

    public boolean isTouchInside(float x, float y) {
        Rect rect = getBounds();
        // The comparisons are strict: with left 100 and right 120, x hits only when strictly
        // between 90 and 130.
        if (x > rect.left - 10 && x < rect.right + 10) {
            if (y > rect.top - 10 && y < rect.bottom + 10) {
                if (clickListener != null) {
                    clickListener.onTap();
                }
                return true;
            }
        }
        return false;
    }

    public interface TouchCallback {
        void onTap();
    }
}
