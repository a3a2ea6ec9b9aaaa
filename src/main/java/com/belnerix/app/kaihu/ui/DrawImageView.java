/*
 * Outlines a translucent red rectangle over the image, inset from a screen size that is kept in
 * static fields shared by all instances and set through setScreenWH.
 */
package com.belnerix.app.kaihu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DrawImageView extends ImageView {
	private static int screenWidth, screenHeight;
	Paint paint = new Paint();

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		// 设置画笔的颜色为红色
		paint.setColor(Color.RED);
		// 设置样式为空心矩形
		paint.setStyle(Paint.Style.STROKE);
		// 设置空心矩形边框的宽度
		paint.setStrokeWidth(2.5f);
		// This must follow setColor, because setColor replaces the alpha too.
		paint.setAlpha(100);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int l = 100;
		int t = 50;
		// With a 1080 by 1920 screen, the rectangle runs from (100, 50) to (980, 1820).
		int r = screenWidth - l;
		int b = screenHeight - 100;
		// 画空心的矩形
		canvas.drawRect(new Rect(l, t, r, b), paint);
	}

	public static void setScreenWH(int w, int h) {
		if (h <= 0) {
			h = 720;
		}
		if (w <= 0) {
			w = 1280;
		}
		screenWidth = w;
		screenHeight = h;
	}
}
