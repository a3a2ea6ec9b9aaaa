package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;

/**
 * 位图覆盖图
 */
public class BitmapOverlayView extends CurveView {

    private Rect reusableRect;

    private int bitmapId;

    //位图水平、竖直边距
    public void drawBitmap(int x, int y, int width, int height, int wpadding, int hpadding, Canvas canvas) {
        Bitmap tempBmp;

        // Draws nothing when the id is 0, the cache has no bitmap, or the cached bitmap was
        // already recycled by another user of the cache.
        if (bitmapId != 0 && (tempBmp = BitmapCacheManager.getInstance().getBitmap(HexinApplication.getHxApplication(), bitmapId)) != null && !tempBmp.isRecycled()) {
            drawScaledBitmap(x, y, width, height, tempBmp, wpadding, hpadding, canvas);
        }
    }

    //位图宽高均按传入高度计算，靠右绘制
    private void drawScaledBitmap(int x, int y, int width, int height, Bitmap image, int wpadding, int hpadding, Canvas canvas) {
        // The image is sized from the height alone and placed against the right edge with a 1 px
        // inset. For x=100, width=50, height=20 this gives w=19, h=18, left=130, top=y+1.
        this.height = height - 2;
        this.width = height - 1;
        this.left = (x + width) - this.width - 1;
        this.top = y + 1;

        canvas.save();
        canvas.translate(left, top);

        Rect imageBounds = reuseRect(0, 0, this.width, this.height);

        Bitmap scaled = scaleBitmap(image, this.width, this.height);
        canvas.drawBitmap(scaled, null, imageBounds, new Paint());
        if (scaled != image) {
            scaled.recycle();
        }

        canvas.restore();
    }

    private Bitmap scaleBitmap(Bitmap origin, int targetWidth, int targetHeight) {
        // createScaledBitmap can return the source itself when the size already matches. The
        // source is the cached bitmap and stays owned by the cache, so it is never recycled here.
        Bitmap result = Bitmap.createScaledBitmap(origin, targetWidth, targetHeight, false);

        return result;
    }

    public void setBitmapId(int bitmapId) {
        // state changes only when the id actually changes: 4 for id 0 and 0 for any other id.
        if(this.bitmapId != bitmapId) {
            this.bitmapId = bitmapId;

            if (bitmapId == 0) {
                state = 4;
            } else {
                state = 0;
            }
        }
    }

    private Rect reuseRect(int left, int top, int right, int bottom) {
        if (reusableRect == null) {
            reusableRect = new Rect();
        }

        reusableRect.set(left, top, right, bottom);

        return reusableRect;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight2() {
        return height;
    }

    public int getOffsetX() {
        return left;
    }

    public int getOffsetY() {
        return top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected boolean isTouchEnabled() {
        return true;
    }
}
