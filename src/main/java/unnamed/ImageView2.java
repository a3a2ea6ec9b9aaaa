/*
 * Draws a bitmap scaled into the view's box at its offset, but only while state is 0. layout falls
 * back to the bitmap's own size when no positive size was set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 图片
 */
public class ImageView2 extends CurveView {

    Bitmap image;

    RectF imageBounds;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (state == 0) {
            canvas.save();
            canvas.translate(left, top);
            if (image != null) {
                setImageBounds(0.0F, 0.0F, width, height);
                canvas.drawBitmap(image, null, imageBounds, paint);
            }
            canvas.restore();
        }
    }

    @Override
    protected void layout(int width, int height) {
        super.layout(width, height);
        if (state == 4) {
            return;
        }
        // Skipped when state is 4; a width or height of 0 or less makes both values come from the
        // image.
        if (image != null && (this.width <= 0 || this.height <= 0)) {
            this.width = image.getWidth();
            this.height = image.getHeight();
        }
    }

    private void setImageBounds(float left, float top, float width, float height) {
        if (imageBounds == null) {
            imageBounds = new RectF();
        }
        // RectF.set takes right and bottom, which equal width and height here because the canvas
        // is already translated.
        imageBounds.set(left, top, width, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

}
