/*
 * Draws a crosshair as a dashed vertical line over the view's full height at the cursor's x.
 * drawCursor stores x, sets the theme cursor color and the configured stroke width, and then
 * draws, but only while visible is true.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

public class CursorLineDrawer extends CurveView {
    private float cursorX;
    private int index;
    private boolean visible = true;
    private float strokeWidth;
    public void setIndex(int index) {
        this.index = index;
    }

    public void drawCursor(int startIndex, int endIndex, Canvas canvas, float x, float y) {
        if(this.visible) {
            this.cursorX = x;
            // The reset clears the style and path effect on every call, so onDraw has to set them
            // again after the color and width set here.
            paint.reset();
            paint.setColor(ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.curve_cursor));
            paint.setStrokeWidth(strokeWidth);
            onDraw(canvas);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        // The dash pattern is 10 px drawn, then a 4 px gap, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{10, 4}, 0));
        Path path = new Path();
        path.moveTo(cursorX, 0);
        path.lineTo(cursorX, height);
        canvas.drawPath(path, paint);
    }

    public void setStrokeWidth(float width){
        this.strokeWidth = width;
    }

    public void setVisible(boolean visible){
        this.visible  = visible;
    }
}
