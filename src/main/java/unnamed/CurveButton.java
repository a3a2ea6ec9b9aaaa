package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;

import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;

/**
 * 九宫格按钮
 *
 */
public class CurveButton extends CurveView {

	//绘制图标的id
	private int bitmapId = -1;
	//文本内容
	private String text = "";
	//字体颜色
	private int textColor = -1;
	
	private boolean showRedPoint;
	
	private static float defaultTextSize = 19f;
	
	/**
	 * Text is left-aligned because every draw computes its own centred x from the measured width.
	 */
	public CurveButton() {
		super();

		mPaint.setTextSize(defaultTextSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setAntiAlias(true);
	}

	/**
	 * Negative ids are ignored, so the id stays -1 and drawIcon and drawIconWithGravity draw
	 * nothing.
	 */
	public void setBitmapId(int bitmapId) {
		if(bitmapId < 0) {
			return;
		}
		this.bitmapId = bitmapId;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
			canvas.save();
			canvas.translate(mLeft,mTop);
			drawButton(canvas);
			canvas.restore();

	}
	
	/**
	 * Expects the canvas to hold an unmatched save; the new save is left open for the next redraw.
	 */
	public void redraw(Canvas canvas){
		//先取消上次的画布的平移
		canvas.restore();
		//重新开启一个画布，并把画布向(mLeft,mTop)平移
		canvas.save();
		canvas.translate(mLeft, mTop);
		drawButton(canvas);
	}
	
	private void drawButton(Canvas canvas) {
		if(canvas == null){
			return;
		}
		//只在location为0时绘制按钮
		if (location != 0) {
			return;
		}
		Bitmap btmButton = ThemeManager.getBitmap(HexinApplication.getHxApplication(), 0, com.evtanix.android.futures.R.drawable.curve_button);
		
		if( btmButton == null || btmButton.isRecycled() )
			return;
		
		 // The colour is looked up on every draw, so a theme change shows on the next frame.
		 textColor = ThemeManager.getColor(HexinApplication.getHxApplication(), com.evtanix.android.futures.R.color.curve_button_text_color);
		// The background is drawn at alpha 150; alpha goes back to 255 before the text is drawn.
		mPaint.setAlpha(150);
		
		Rect drawRect = new Rect(1, 0, mWidth, mHeight);
		NinePatch ninePatch = new NinePatch(btmButton, btmButton.getNinePatchChunk(), null);
		ninePatch.draw(canvas, drawRect, mPaint);
		
		mPaint.setAlpha(255);
		//调整之前的字体大小
		float oldTextSize = mPaint.getTextSize();
		
		// This may shrink the text size; the old size is restored at the end of the method.
		CurveHelper.fitTextToWidth(mPaint, text, mWidth);
		float textHeight = getTextHeight();
		float textWidth = mPaint.measureText(text);
		float textLeft = 0;
		// Example: width 100, text 40, padding 5 and 5 gives x = 25.
		textLeft = (mWidth - textWidth - offset.paddingLeft - offset.paddingRight)/2f;
		// The baseline sits a third of the text height below the middle. Example: height 60, text
		// 18 gives 30 + 6 = 36.
		float textTop = mHeight / 2 + textHeight / 3f;
		mPaint.setColor(textColor);
		canvas.drawText(text, textLeft, textTop, mPaint);
		
		if(showRedPoint) {
			Bitmap b = ThemeManager.getTransformedBitmap(HexinApplication.getHxApplication(), 0, com.evtanix.android.futures.R.drawable.analysis_redpoint);
			if(b != null && !b.isRecycled()){
				canvas.drawBitmap(b, buildRedPointMatrix(b.getWidth(), b.getHeight(), textLeft + textWidth, textTop, textHeight), mPaint);
			}
		}
		
		mPaint.setTextSize(oldTextSize);
	}
	
	private Matrix mMatrix;
	
	/**
	 * The matrix is shared and reset on each call, so a returned matrix is only valid until the
	 * next call.
	 */
	private Matrix obtainMatrix(){
		if(mMatrix == null){
			mMatrix = new Matrix();
		}
		mMatrix.reset();
		return mMatrix;
	}

	private Matrix buildRedPointMatrix(int drawableWidth, int drawableHeight, float left, float top, float textHeight){
		Matrix mx = obtainMatrix();

		// Scales the dot to a quarter of the button height. Example: height 40, image 20 gives
		// 0.5. A zero image height keeps scale 1 instead of an infinite one.
		float sx = drawableHeight == 0 ? 1 : mHeight / 4f / drawableHeight;
		mx.postScale(sx, sx);
		// Places the dot after the text end, one text height above the baseline. It is pinned to
		// the right edge using the unscaled image width.
		mx.postTranslate(drawableWidth + left >= mWidth ? mWidth - drawableWidth : left, top - textHeight);

		return mx;
	}

	/**
	 * The save and restore are balanced here. The text uses the paint's current colour.
	 */
	protected void drawIcon(int top, int left, Canvas canvas) {
		if(bitmapId < 0) {
			return;
		}
		Bitmap btm = BitmapCacheManager.getInstance().getBitmap(HexinApplication.getHxApplication(), bitmapId);
		if (btm != null && !btm.isRecycled()) {

			updateBounds(top, left);
			
			canvas.save();
			canvas.translate(mLeft, mTop);
			drawBitmapScaled(canvas, btm);
			
			//调整之前的字体大小
			float oldTextSize = mPaint.getTextSize();
			
			CurveHelper.fitTextToWidth(mPaint, text, mWidth);
			float textWidth = mPaint.measureText(text);
			float textLeft = 0;
			textLeft = offset.paddingLeft + (mWidth - textWidth)/2f;
			
			float textTop = mHeight / 2 + getTextHeight() / 3f;
			canvas.drawText(text, textLeft, textTop, mPaint);
			
			mPaint.setTextSize(oldTextSize);
			
			canvas.restore();

		}
	}
	
	/**
	 * A fixed size above 0 is used as is. -1 stretches to CS or CH minus the margins. Any other
	 * value keeps the current size and auto flags. Example: CS 480, left 10, left margin 5, right
	 * margin 5 gives mLeft 15 and width 460.
	 */
	public void updateBounds(int top, int left) {
		mLeft = left + offset.leftMargin;
		mTop = top + offset.topMargin;
		if (offset.fixedWidth>0) {
			mWidth = offset.fixedWidth; 
			isAutoWidth = false;
		}
		if (offset.fixedHeight>0) {
			mHeight = offset.fixedHeight; 
			isAutoHeight = false;
		}
		if (offset.fixedWidth==-1) {
			mWidth = CS - mLeft - offset.rightMargin;
			isAutoWidth = false;
		}
		if (offset.fixedHeight==-1) {
			mHeight = CH - mTop - offset.bottomMargin;
			isAutoHeight = false;
		}
	}
	
	/**
	 * Expects an unmatched save on the canvas: it restores first and ends with one more restore
	 * than save.
	 */
	protected void drawIconWithGravity(int top, int left, Canvas canvas,
			int width, int height, int gravity) {
		if (bitmapId < 0) {
			return;
		}
		Bitmap btm = BitmapCacheManager.getInstance().getBitmap(
				HexinApplication.getHxApplication(), bitmapId);
		if (btm != null && !btm.isRecycled()) {
			updateBounds(top, left);
			canvas.restore();
			canvas.save();
			applyGravity(height, width, gravity, canvas);
			drawBitmapSized(canvas, btm, width, height);

			// 调整之前的字体大小
			float oldTextSize = mPaint.getTextSize();

			CurveHelper.fitTextToWidth(mPaint, text, mWidth);
			float textWidth = mPaint.measureText(text);
			float textLeft = 0;
			textLeft = offset.paddingLeft + (mWidth - textWidth) / 2f;

			float textTop = mHeight / 2 + getTextHeight() / 3f;
			canvas.drawText(text, textLeft, textTop, mPaint);

			mPaint.setTextSize(oldTextSize);
			canvas.restore();
		}
	}
	
	private void applyGravity(int height, int width, int gravity, Canvas canvas) {
		// Gravity applies only when the requested size is positive and smaller than the bounds on
		// both axes. A gravity value not listed here translates nothing.
		if (height > 0 && width > 0 && mHeight > height && mWidth > width) {
			switch (gravity) {
			case Gravity.TOP | Gravity.LEFT:
				canvas.translate(mLeft, mTop);
				break;
			case Gravity.TOP | Gravity.RIGHT:
				canvas.translate(mLeft + mWidth - width, mTop);
				break;
			case Gravity.BOTTOM | Gravity.LEFT:
				canvas.translate(mLeft, mTop + mHeight - height);
				break;
			case Gravity.BOTTOM | Gravity.RIGHT:
				canvas.translate(mLeft + mWidth - width, mTop + mHeight
						- height);
				break;
			}
		} else {
			canvas.translate(mLeft, mTop);
		}
	}

	private void drawBitmapScaled(Canvas canvas, Bitmap btm) {
		// Both branches draw the whole bitmap stretched to the bounds.
		if (Build.VERSION.SDK_INT >= 15) {
			canvas.drawBitmap(btm, null, new RectF(0, 0, mWidth, mHeight) , mPaint);
		} else {
			canvas.drawBitmap(
					btm,
					new Rect(0, 0, btm.getWidth(), btm.getHeight()),
					new RectF(0, 0, mWidth, mHeight), mPaint);
		}
	}

	private void drawBitmapSized(Canvas canvas, Bitmap btm, int sWidth, int sHeight) {
		int realWidth = mWidth;
		int realHeight = mHeight;
		// A zero width or height falls back to the bounds.
		if (sWidth != 0 && sHeight != 0) {
			realWidth = sWidth;
			realHeight = sHeight;
		}
		if (Build.VERSION.SDK_INT >= 15) {
			canvas.drawBitmap(btm, null, new RectF(0, 0, realWidth, realHeight) , mPaint);
		} else {
			canvas.drawBitmap(
					btm,
					new Rect(0, 0, btm.getWidth(), btm.getHeight()),
					new RectF(0, 0, sWidth, sHeight), mPaint);
		}
	}

	public void setText(String text){
		this.text = text;
	}

}
