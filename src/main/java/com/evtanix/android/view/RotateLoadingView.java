/*
 * Shows a spinning loading image. The image is decoded on the first draw, scaled to the view's
 * size, and drawn rotated about its centre. While rotating, each draw advances the angle by 20
 * degrees and schedules another redraw 80 ms later, so a full turn takes 18 steps, about 1.4 s.
 * Detaching stops the loop and frees the bitmap.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;

public class RotateLoadingView extends View {

	private Bitmap bitmap;
	private Matrix matrix;
	private PaintFlagsDrawFilter drawFilter;
	private boolean clockwise = true;
	private int delayMillis = 80;
	private boolean rotating;
	private final int rotateStep = 20;
	private int rotationDegree = 0;
	private Context context;

	public RotateLoadingView(Context context) {
		super(context);
		initialize(context);
	}

	public RotateLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		matrix = new Matrix();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	private Bitmap scaleBitmap(Bitmap bitmap) {
		int newViewWidth = getWidth();
		int newViewHeight = getHeight();

		// Before layout the size is 0, so the unscaled bitmap is returned. It then stays in use
		// for later draws because it is neither null nor recycled.
		if (newViewWidth <= 0 || newViewHeight <= 0)
			return bitmap;

		Bitmap temp = bitmap;

		bitmap = Bitmap.createScaledBitmap(bitmap, newViewWidth, newViewHeight, false);
		// The source bitmap is recycled only when a new bitmap was actually created.
		if (bitmap != temp) {
			temp.recycle();
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Decodes again after recycleBitmap, so a view that is attached again can still draw.
		if (bitmap == null || bitmap.isRecycled()) {
			int resId = getImageResourceId();
			bitmap = BitmapFactory.decodeResource(getResources(), resId);
			// scale the bitmap to the view's size
			bitmap = scaleBitmap(bitmap);
		}

		matrix.setRotate(rotationDegree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		canvas.setDrawFilter(drawFilter);
		canvas.drawBitmap(bitmap, matrix, null);

		if (rotating) {
			rotationDegree = clockwise ? rotationDegree + rotateStep : rotationDegree - rotateStep;
			// Removing pending callbacks first keeps exactly one redraw queued, even if something
			// else causes extra draws.
			removeCallbacks(rotateRunnable);
			postDelayed(rotateRunnable, delayMillis);
		}
	}

	public void startRotate() {
		// A second call while already spinning would otherwise force an unneeded draw.
		if (rotating) {
			return;
		}

		rotating = true;
		invalidate();
	}

	public void stopRotate() {
		// The next draw will not schedule another frame; removeCallbacks also drops the one
		// already queued.
		rotating = false;
		removeCallbacks(rotateRunnable);
	}

	private void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRotate();
		recycleBitmap();
	}

	public void setIsClockWise(boolean clockwise) {
		this.clockwise = clockwise;
	}

	private int getImageResourceId() {
		return R.drawable.waiting;
	}

	private Runnable rotateRunnable = new Runnable() {

		@Override
		public void run() {
			invalidate();
		}
	};
}
