/*
 * Strokes a themed outline around a LinearLayout whose bottom edge has a V notch at the horizontal
 * centre, with the tip pointing down. On every draw pass, onDraw rebuilds seven vertices from the
 * current width and height, joins them into a closed path and strokes it with a 1 px anti-aliased
 * line.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class IrregularBorderContainer extends LinearLayout {
	/** 边框顶点 */
	private List<int[]> borderPoints = new ArrayList<int[]>();
	/** 间隔高度 */
	int dividerOffset = getResources().getDimensionPixelOffset(
			R.dimen.land_curve_techlist_container_dy);

	public IrregularBorderContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// ViewGroups skip onDraw by default, so clearing the flag in each constructor is what lets
		// the border be drawn.
		this.setWillNotDraw(false);
	}

	public IrregularBorderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}

	public IrregularBorderContainer(Context context) {
		super(context);
		this.setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint pt = new Paint();
		pt.setColor(ThemeManager.getColor(R.color.theme_line_dddddd_3d3d42));
		pt.setAntiAlias(true);
		pt.setStrokeWidth(1);
		pt.setStyle(Paint.Style.STROKE);
		// This must run before the path is built: with an empty list, get(0) would throw.
		buildBorderPoints();
		Path borderPath = new Path();
		// With width 200, height 100 and dividerOffset 10, the path runs (0,0), (200,0), (200,90),
		// (110,90), (100,100), (90,90), (0,90), then closes back to (0,0).
		borderPath.moveTo(borderPoints.get(0)[0], borderPoints.get(0)[1]);
		for (int i = 1; i < borderPoints.size(); i++) {
			borderPath.lineTo(borderPoints.get(i)[0], borderPoints.get(i)[1]);
		}
		// Closing the path draws the left edge from the last vertex back up to the top-left
		// corner.
		borderPath.close();
		canvas.drawPath(borderPath, pt);
        pt.setColor(ThemeManager.getColor(R.color.theme_line_dddddd_3d3d42));
        pt.setStyle(Paint.Style.STROKE);
        canvas.drawPath(borderPath, pt);
	}

	/**
	 * 构造图案边框
	 */
	private void buildBorderPoints() {
		// 每次绘制都按当前尺寸重新生成顶点
		borderPoints.clear();

		int[] point1 = new int[] { this.getWidth(), 0 };
		int[] point2 = new int[] { this.getWidth(),
				this.getHeight() - dividerOffset };
		// Each side of the notch moves dividerOffset both across and down, so the sides run at 45
		// degrees and the tip reaches the view's bottom edge.
		int[] point3 = new int[] { this.getWidth() / 2 + dividerOffset,
				this.getHeight() - dividerOffset };
		int[] point4 = new int[] { this.getWidth() / 2, this.getHeight() };
		int[] point5 = new int[] { this.getWidth() / 2 - dividerOffset,
				this.getHeight() - dividerOffset };
		int[] point6 = new int[] { 0, this.getHeight() - dividerOffset };

		// 第一个点(左上角)也是路径的起点
		borderPoints.add(new int[] { 0, 0 });
		// 右上角
		borderPoints.add(point1);
		borderPoints.add(point2);
		borderPoints.add(point3);
		borderPoints.add(point4);
		borderPoints.add(point5);
		borderPoints.add(point6);
	}

}
