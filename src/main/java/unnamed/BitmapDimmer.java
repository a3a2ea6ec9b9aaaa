/*
 * Darkens a bitmap by drawing it onto a new ARGB_8888 bitmap of the same size through a color
 * filter that scales red, green and blue by scale and leaves alpha alone. Each call resets and
 * reuses the same matrix and paint.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.lang.ref.SoftReference;

public class BitmapDimmer {

	private Paint paint;

	private ColorMatrix colorMatrix;

	/**
	 * Multiplier for each color channel, so a pixel of (200, 100, 50) is drawn as (160, 80, 40).
	 */
	private float scale = 0.8f;

	public BitmapDimmer() {
		paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
	}

	public Bitmap dim(Bitmap src) {
		// create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
		Bitmap newb = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		if (colorMatrix == null) {
			colorMatrix = new ColorMatrix();
		}
		colorMatrix.reset();
		colorMatrix.setScale(scale, scale, scale, 1);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		cv.drawBitmap(src, 0, 0, paint);
		Bitmap destBitmap = newb;
		SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(destBitmap);
		destBitmap = softRef.get();
		return destBitmap;
	}

}
