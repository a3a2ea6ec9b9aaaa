/*
 * Draws a line chart of the most recent fps samples, at most maxFpsCount of them, on a fixed 0 to
 * 60 vertical scale labelled 0, 30 and 60. Callers push samples with addFps or drop them all with
 * clearFps, and each call invalidates the view. onSizeChanged derives the left offset and the
 * per-sample step sizes from the current size, and onDraw uses them to place one dot per sample, a
 * path joining the dots and the latest value as text. Colours, dot radius, text size and sample
 * capacity come from the FpsDiagramView styleable, with resource defaults.
 */
package com.evtanix.performance.floatwindow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.futures.R;

import java.util.LinkedList;

import unnamed.DensityUtil;
import unnamed.PerfLog;

public class FpsDiagramView extends View {
    private int viewWidth;
    private int viewHeight;
    private int startX;
    private int axisX;
    private int segmentWidth;
    private int segmentHeight;
    private LinkedList<Integer> fpsValues = new LinkedList<>();
    /**
     * Size floors used by onMeasure; as field initialisers they are read during construction,
     * before the constructor body runs.
     */
    private int minWidth = getResources().getDimensionPixelSize(R.dimen.dimen_120dp);
    private int minHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_80dp);
    private int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_6dp);
    private int pointRadius;
    private int maxFpsCount;

    public FpsDiagramView(Context context) {
        this(context, null);
    }

    public FpsDiagramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Paint linePaint;
    private Paint axisPaint;
    private Paint pointPaint;
    private Paint valuePaint;
    private Paint labelPaint;

    public FpsDiagramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FpsDiagramView);
        // Styleable values are read by fixed index (4 line colour, 2 point colour, 3 radius, 5
        // capacity, 0 text colour, 1 text size), so these indices must follow the attribute order
        // of the styleable declaration.
        int lineColor = typedArray.getColor(4, getResources().getColor(android.R.color.holo_orange_dark));
        int pointColor = typedArray.getColor(2, getResources().getColor(android.R.color.holo_green_dark));
        pointRadius = typedArray.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.dimen_5dp));
        // Defaults to 15 samples; it must be at least 2, because onSizeChanged divides by
        // maxFpsCount - 1.
        maxFpsCount = typedArray.getInteger(5, 15);
        int textColor = typedArray.getColor(0, getResources().getColor(android.R.color.white));
        int textSize = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.dimen_16dp));
        typedArray.recycle();

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(2.0F));

        axisPaint = new Paint();
        axisPaint.setColor(lineColor);
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(DensityUtil.dpToPx(1.0F));

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(pointColor);
        pointPaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(textSize);
        valuePaint.setColor(textColor);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        // Axis labels use half the size of the value text.
        labelPaint.setTextSize(textSize / 2.0F);
        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        int height = heightSize;
        // An AT_MOST or too-small width is raised to at least minWidth; assuming minWidth is 240,
        // AT_MOST 300 keeps 300 while EXACTLY 100 becomes 240.
        if (widthMode == MeasureSpec.AT_MOST || widthSize < minWidth) {
            width = Math.max(widthSize, minWidth);
        }
        // Height is handled differently: under AT_MOST it becomes exactly minHeight even when more
        // room is offered, so AT_MOST 500 with a minHeight of 200 gives 200.
        if (heightMode == MeasureSpec.AT_MOST || heightSize < minHeight) {
            height = minHeight;
        }
        setMeasuredDimension(width, height);
    }

    public void addFps(int fps) {
        // Keeps a sliding window: once full, the oldest sample is dropped before the new one is
        // appended, so with capacity 15 the 16th call removes the first value.
        if (fpsValues.size() == maxFpsCount) {
            fpsValues.pollFirst();
        }
        fpsValues.add(fps);
        invalidate();
    }

    public void clearFps() {
        fpsValues.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Reserves 1.5 times the width of the label text "30" on the left for the y-axis labels.
        int axisCoordinateTextWidth = (int) (labelPaint.measureText(String.valueOf(30)) * 1.5);
        startX = padding + axisCoordinateTextWidth + pointRadius;
        axisX = padding + axisCoordinateTextWidth;
        // Horizontal step that fits maxFpsCount points inside the padding, the label area and one
        // radius on each side; width 300, padding 10, labels 30, radius 5 and capacity 15 give
        // (300-20-30-10)/14 = 17 px after integer division.
        segmentWidth = (viewWidth - 2 * padding - axisCoordinateTextWidth - pointRadius * 2) / (maxFpsCount - 1);
        // Vertical pixels per fps unit over 59 intervals; height 200, padding 10 and radius 5 give
        // (200-20-5)/59 = 2 px, truncated.
        segmentHeight = (viewHeight - 2 * padding - pointRadius) / 59;
        PerfLog.log("FpsDiagramView", "mWidth=" + viewWidth + "\n" +
                "mHeight=" + viewHeight + "\n" +
                "axisCoordinateWidth=" + axisCoordinateTextWidth + "\n" +
                "mStartX=" + startX + "\n" +
                "LINE_SEGMENT_WIDTH=" + segmentWidth + "\n" +
                "LINE_SEGMENT_HEIGHT=" + segmentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The start time serves only the costTime entry logged at the end.
        long startTime = System.currentTimeMillis();
        int mStartX = startX;
        int mStartY = padding;
        int index = 0;
        // Both axes are redrawn on every frame from the sizes cached in onSizeChanged.
        canvas.drawLine(axisX, padding, axisX, viewHeight - padding, axisPaint);//y轴
        canvas.drawLine(axisX, viewHeight - padding, viewWidth - padding, viewHeight - padding, axisPaint);//x轴
        canvas.drawText(String.valueOf(0), padding, viewHeight - padding, labelPaint);
        canvas.drawText(String.valueOf(30), padding, padding + (viewHeight - 2 * padding) / 2f, labelPaint);
        // The 60 label's baseline sits on the top padding line, so the text is drawn mostly above
        // it.
        canvas.drawText(String.valueOf(60), padding, padding, labelPaint);
        Path path = new Path();
        boolean isMoved = false;
        for (int fps : fpsValues) {
            mStartX = startX + segmentWidth * index;
            // Higher fps plots higher: y = padding + (60 - fps) * segmentHeight, so fps 45 with a
            // step of 2 and padding 10 gives y = 40, and values above 60 land above the top
            // padding.
            mStartY = padding + (60 - fps) * segmentHeight;
            //画点
            canvas.drawCircle(mStartX, mStartY, pointRadius, pointPaint);
            // The first sample starts the path and each later one extends it with a straight
            // segment.
            if (!isMoved) {
                path.moveTo(mStartX, mStartY);
                isMoved = true;
            } else {
                path.lineTo(mStartX, mStartY);
            }
            index++;
        }
        PerfLog.log("FpsDiagramView", "index=" + index);
        // index counts the plotted samples; with none, only the axes and labels appear.
        if (index > 0) {
            //画线
            canvas.drawPath(path, linePaint);
            //画尾部Fps数值
            int lastFps = fpsValues.peekLast();
            String fpsText = String.valueOf(lastFps);
            float textWidth = valuePaint.measureText(fpsText);
            int x = (int) (mStartX - textWidth / 2f);
            // Above 30 the number is drawn four radii below the last dot, otherwise four radii
            // above it, keeping it away from the top and bottom of the chart.
            int y = lastFps > 30 ? mStartY + pointRadius * 4 : mStartY - pointRadius * 4;
            canvas.drawText(fpsText, x, y, valuePaint);
        }
        long costTime = System.currentTimeMillis() - startTime;
        PerfLog.log("FpsDiagramView", "costTime=" + costTime);
    }
}
