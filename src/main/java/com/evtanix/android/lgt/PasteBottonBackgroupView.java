/*
 * Draws a grey bubble background behind its children: a rounded rectangle with a downward arrow
 * centered under it.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;

public class PasteBottonBackgroupView extends RelativeLayout {
    int arrowHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_7dp);

    public PasteBottonBackgroupView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    public PasteBottonBackgroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_cccccc));
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        // Example: 200 x 50 px with a 14 px arrow gives a body 36 px high and a triangle from x 86
        // to 114 at y 36, down to its tip at (100, 50).
        RectF rectF = new RectF(0.0f, 0.0f, getWidth(), getHeight() - this.arrowHeight);
        path.addRoundRect(rectF, 4.0f, 4.0f, Path.Direction.CCW);
        path.moveTo(getWidth() / 2 + this.arrowHeight, getHeight() - this.arrowHeight);
        path.lineTo(getWidth() / 2, getHeight());
        path.lineTo((getWidth() / 2) - this.arrowHeight, getHeight() - this.arrowHeight);
        canvas.drawPath(path, paint);
    }
}
