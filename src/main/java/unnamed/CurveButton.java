/*
 * Draws a button-style element onto a shared canvas: a themed nine-patch background stretched over
 * the element's bounds, a centred text that is shrunk to fit the width, and an optional red dot
 * just after the text. Drawing always translates the canvas to (left, top) first, so every helper
 * works in coordinates local to the button. A separate icon path draws a cached bitmap at the same
 * bounds or at a given size and corner. Both paths save the paint's text size before fitting the
 * text and restore it afterwards, so later drawing keeps the configured size.
 */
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
	
	public CurveButton() {
		super();

		this.paint.setTextSize(defaultTextSize);
		this.paint.setTextAlign(Paint.Align.LEFT);
		this.paint.setAntiAlias(true);
	}

	/**
	 * Negative ids are ignored, so the previous id (initially -1, meaning no icon) is kept and the
	 * icon methods return without drawing.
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
			canvas.translate(this.left,this.top);
			drawButton(canvas);
			canvas.restore();

	}
	
	/**
	 * Restores the save made by an earlier onDraw or redraw and then opens a new one that is left
	 * open, so each redraw must be matched by a later restore or another redraw.
	 */
	public void redraw(Canvas canvas){
		//先取消上次的画布的平移
		canvas.restore();
		//重新开启一个画布，并把画布向(mLeft,mTop)平移
		canvas.save();
		canvas.translate(this.left, this.top);
		drawButton(canvas);
	}
	
	/**
	 * The background is drawn at alpha 150, then the text colour is set with setColor, which also
	 * replaces the alpha. The text is centred between the paddings: width 200, text 80 and
	 * paddings 10 each give x = (200 - 80 - 20) / 2 = 50.
	 */
	private void drawButton(Canvas canvas) {
		if(canvas == null){
			return;
		}
		//只在location为0时绘制按钮
		if (this.state != 0) {
			return;
		}
		Bitmap btmButton = ThemeManager.getBitmap(HexinApplication.getHxApplication(), 0, com.evtanix.android.futures.R.drawable.curve_button);
		
		if( btmButton == null || btmButton.isRecycled() )
			return;
		
		 textColor = ThemeManager.getColor(HexinApplication.getHxApplication(), com.evtanix.android.futures.R.color.curve_button_text_color);
		this.paint.setAlpha(150);
		
		Rect drawRect = new Rect(1, 0, this.width, this.height);
		NinePatch ninePatch = new NinePatch(btmButton, btmButton.getNinePatchChunk(), null);
		ninePatch.draw(canvas, drawRect, this.paint);
		
		this.paint.setAlpha(255);
		//调整之前的字体大小
		float oldTextSize = this.paint.getTextSize();
		
		CurveHelper.fitTextToWidth(this.paint, text, this.width);
		float textHeight = getTextHeight();
		float textWidth = this.paint.measureText(text);
		float textLeft = 0;
		textLeft = (this.width - textWidth - this.style.paddingLeft - this.style.paddingRight)/2f;
		// Places the baseline a third of the text height below the vertical middle, which looks
		// roughly centred.
		float textTop = this.height / 2 + textHeight / 3f;
		this.paint.setColor(textColor);
		canvas.drawText(text, textLeft, textTop, this.paint);
		
		if(showRedPoint) {
			Bitmap b = ThemeManager.getTransformedBitmap(HexinApplication.getHxApplication(), 0, com.evtanix.android.futures.R.drawable.analysis_redpoint);
			if(b != null && !b.isRecycled()){
				canvas.drawBitmap(b, buildRedPointMatrix(b.getWidth(), b.getHeight(), textLeft + textWidth, textTop, textHeight), this.paint);
			}
		}
		
		this.paint.setTextSize(oldTextSize);
	}
	
	/**
	 * Reused for every red-dot draw, so a returned matrix is only valid until the next
	 * obtainMatrix call.
	 */
	private Matrix mMatrix;
	
	private Matrix obtainMatrix(){
		if(mMatrix == null){
			mMatrix = new Matrix();
		}
		mMatrix.reset();
		return mMatrix;
	}

	/**
	 * Scales the dot to a quarter of the button height: height 60 and a 30 px drawable give sx =
	 * 0.5. The dot sits at the end of the text, its top one text height above the baseline. If it
	 * would pass the right edge, it is pinned so it ends at width. A zero drawable height keeps
	 * scale 1 and avoids dividing by zero.
	 */
	private Matrix buildRedPointMatrix(int drawableWidth, int drawableHeight, float left, float top, float textHeight){
		Matrix mx = obtainMatrix();

		float sx = drawableHeight == 0 ? 1 : this.height / 4f / drawableHeight;
		mx.postScale(sx, sx);
		mx.postTranslate(drawableWidth + left >= this.width ? this.width - drawableWidth : left, top - textHeight);

		return mx;
	}

	/**
	 * Recomputes bounds from the given corner, fills them with the bitmap, then draws the fitted
	 * text centred in width and offset by paddingLeft, using the paint's current colour.
	 */
	protected void drawIcon(int top, int left, Canvas canvas) {
		if(bitmapId < 0) {
			return;
		}
		Bitmap btm = BitmapCacheManager.getInstance().getBitmap(HexinApplication.getHxApplication(), bitmapId);
		if (btm != null && !btm.isRecycled()) {

			updateBounds(top, left);
			
			canvas.save();
			canvas.translate(this.left, this.top);
			drawBitmapScaled(canvas, btm);
			
			//调整之前的字体大小
			float oldTextSize = this.paint.getTextSize();
			
			CurveHelper.fitTextToWidth(this.paint, text, this.width);
			float textWidth = this.paint.measureText(text);
			float textLeft = 0;
			textLeft = this.style.paddingLeft + (this.width - textWidth)/2f;
			
			float textTop = this.height / 2 + getTextHeight() / 3f;
			canvas.drawText(text, textLeft, textTop, this.paint);
			
			this.paint.setTextSize(oldTextSize);
			
			canvas.restore();

		}
	}
	
	/**
	 * A positive fixedWidth or fixedHeight pins that size. -1 fills to the canvas edge minus the
	 * far margin: canvasWidth 480, left 20 and rightMargin 10 give width 450. In both cases the
	 * auto flag is cleared so later measuring won't grow it. Any other value leaves the size and
	 * auto flag as they are.
	 */
	public void updateBounds(int top, int left) {
		this.left = left + this.style.leftMargin;
		this.top = top + this.style.topMargin;
		if (this.style.fixedWidth>0) {
			this.width = this.style.fixedWidth; 
			this.autoWidth = false;
		}
		if (this.style.fixedHeight>0) {
			this.height = this.style.fixedHeight; 
			this.autoHeight = false;
		}
		if (this.style.fixedWidth==-1) {
			this.width = this.canvasWidth - this.left - this.style.rightMargin;
			this.autoWidth = false;
		}
		if (this.style.fixedHeight==-1) {
			this.height = this.canvasHeight - this.top - this.style.bottomMargin;
			this.autoHeight = false;
		}
	}
	
	/**
	 * Restores and reopens a save like redraw, so the caller must have an outstanding save. The
	 * bitmap uses the given size, while the text is still laid out against the element's own width
	 * and height.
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
			float oldTextSize = this.paint.getTextSize();

			CurveHelper.fitTextToWidth(this.paint, text, this.width);
			float textWidth = this.paint.measureText(text);
			float textLeft = 0;
			textLeft = this.style.paddingLeft + (this.width - textWidth) / 2f;

			float textTop = this.height / 2 + getTextHeight() / 3f;
			canvas.drawText(text, textLeft, textTop, this.paint);

			this.paint.setTextSize(oldTextSize);
			canvas.restore();
		}
	}
	
	/**
	 * The corner is used only when the requested size is positive and strictly smaller than the
	 * bounds in both dimensions. Otherwise the bitmap goes to the top-left. Inside that branch, a
	 * gravity other than the four corner combinations leaves the canvas untranslated.
	 */
	private void applyGravity(int height, int width, int gravity, Canvas canvas) {
		if (height > 0 && width > 0 && this.height > height && this.width > width) {
			switch (gravity) {
			case Gravity.TOP | Gravity.LEFT:
				canvas.translate(this.left, this.top);
				break;
			case Gravity.TOP | Gravity.RIGHT:
				canvas.translate(this.left + this.width - width, this.top);
				break;
			case Gravity.BOTTOM | Gravity.LEFT:
				canvas.translate(this.left, this.top + this.height - height);
				break;
			case Gravity.BOTTOM | Gravity.RIGHT:
				canvas.translate(this.left + this.width - width, this.top + this.height
						- height);
				break;
			}
		} else {
			canvas.translate(this.left, this.top);
		}
	}

	/**
	 * Both branches scale the whole bitmap into width by height. The null source rectangle is used
	 * on API 15 and later, and an explicit full-bitmap rectangle on older versions.
	 */
	private void drawBitmapScaled(Canvas canvas, Bitmap btm) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			canvas.drawBitmap(btm, null, new RectF(0, 0, this.width, this.height) , this.paint);
		} else {
			canvas.drawBitmap(
					btm,
					new Rect(0, 0, btm.getWidth(), btm.getHeight()),
					new RectF(0, 0, this.width, this.height), this.paint);
		}
	}

	/**
	 * The given size replaces the element's own size only when both values are nonzero.
	 */
	private void drawBitmapSized(Canvas canvas, Bitmap btm, int sWidth, int sHeight) {
		int realWidth = this.width;
		int realHeight = this.height;
		if (sWidth != 0 && sHeight != 0) {
			realWidth = sWidth;
			realHeight = sHeight;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			canvas.drawBitmap(btm, null, new RectF(0, 0, realWidth, realHeight) , this.paint);
		} else {
			canvas.drawBitmap(
					btm,
					new Rect(0, 0, btm.getWidth(), btm.getHeight()),
					new RectF(0, 0, realWidth, realHeight), this.paint);
		}
	}

	public void setText(String text){
		this.text = text;
	}

}
