/*
 * Draws a framing overlay once on a transparent surface placed above other content. When the
 * surface is created, a one-shot thread locks the canvas. It dims the whole area with translucent
 * black, clears a centred rectangle back to transparent, and draws green bracket corners at that
 * rectangle's four corners. Only the two-argument constructor registers the callback and builds
 * the paints, so a view made with the Context-only constructor never draws.
 */
package com.belnerix.app.kaihu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;

public class BorderView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private SurfaceHolder holder;
	private Thread drawThread;
	/**
	 * This is shared between lockCanvas and the unlock in finally. It stays non-null after the
	 * first successful lock.
	 */
	private Canvas canvas;
	private Paint clearPaint;
	private Paint linePaint;
	private int viewWidth;
	private int viewHeight;

	public BorderView(Context context) {
		super(context);
	}

	public BorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawThread = new Thread(this);
		holder = getHolder();
		holder.addCallback(this);
		// A transparent format plus a surface placed on top lets the cleared rectangle show
		// whatever lies beneath this view.
		holder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
		
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setColor(Color.RED);
		clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// CLEAR mode zeroes the pixels it covers, so the red colour never shows. It only defines
		// the area cut out of the dimmed layer.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		linePaint = new Paint();
		linePaint.setColor(Color.GREEN);
		linePaint.setStrokeWidth(3);
		
		setKeepScreenOn(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		try {
			// A Thread can start only once, so a fresh thread is made each time the surface is
			// created and no draw is running.
			if (!drawThread.isAlive()) {
	            // The thread runs drawBorder once and ends, so each new surface gets exactly one
	            // draw.
	            drawThread = new Thread(this);
	            drawThread.start();
	        }
		} catch (Exception e) {
			
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
	}

	private void drawBorder() {
		// Any failure, including a null canvas from lockCanvas, is swallowed. The finally block
		// posts only a canvas that was actually locked.
		try {
			// 锁定

			canvas = holder.lockCanvas();
            
            // 更新画图
			canvas.drawARGB(100, 0, 0, 0);
			// The measured width is replaced by height × 4/3, so the frame depends only on the
			// height. For height 600: viewWidth is 800, the rectangle runs from (100,100) to
			// (700,500), and it is 600×400 in integer arithmetic.
			viewWidth = viewHeight * 4 / 3;
			
			// 第一个部分："中点横坐标-宽度的2/3+上下剪切区域的宽度"
			// 第二个部分："上下剪切区域的宽度"
			// 第三个部分："中点横坐标+宽度的2/3-上下剪切区域的宽度"
			// 第四个部分："高度-上下剪切区域的宽度"
			RectF r = new RectF(viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6,
					viewHeight * 1 / 6, viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6,
					viewHeight - viewHeight * 1 / 6);
			canvas.drawRect(r, clearPaint);
			
			// This is the length in pixels of each bracket arm. Each corner gets one vertical and
			// one horizontal arm, both pointing into the rectangle.
			int m1 = 50;
			
			// 第一部分
			// 上
			canvas.drawLine(viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6,
					viewHeight * 1 / 6, 
					viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6,
					viewHeight * 1 / 6 + m1, linePaint);
			// 右
			canvas.drawLine(viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6,
					viewHeight * 1 / 6, 
					viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6 + m1,
					viewHeight * 1 / 6, linePaint);
			
			// 第二部分
			// 上
			canvas.drawLine(viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6,
					viewHeight * 1 / 6, 
					viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6,
					viewHeight * 1 / 6 + m1, linePaint);
			// 左
			canvas.drawLine(viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6,
					viewHeight * 1 / 6, 
					viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6 - m1,
					viewHeight * 1 / 6, linePaint);
			
			// 第三部分
			// 下
			canvas.drawLine(viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6,
					viewHeight - viewHeight * 1 / 6, 
					viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6,
					viewHeight - viewHeight * 1 / 6 - m1, linePaint);
			// 右
			canvas.drawLine(viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6,
					viewHeight - viewHeight * 1 / 6, 
					viewWidth / 2 - viewHeight * 2 / 3 + viewHeight * 1 / 6 + m1,
					viewHeight - viewHeight * 1 / 6, linePaint);
			
			// 第四部分
			// 下
			canvas.drawLine(viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6,
					viewHeight - viewHeight * 1 / 6, 
					viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6,
					viewHeight - viewHeight * 1 / 6 - m1, linePaint);
			// 左
			canvas.drawLine(viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6,
					viewHeight - viewHeight * 1 / 6, 
					viewWidth / 2 + viewHeight * 2 / 3 - viewHeight * 1 / 6 - m1,
					viewHeight - viewHeight * 1 / 6, linePaint);
			
		} catch (Exception e) {

		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void run() {
		// Drawing happens once per thread; nothing redraws until the surface is created again.
		drawBorder();
	}
}
