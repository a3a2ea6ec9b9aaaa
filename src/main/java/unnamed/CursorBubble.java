/*
 * Draws a rounded, theme-coloured text label that is centred horizontally on the cursor x position
 * held in left and kept within viewWidth. It reports the same box for touch tests. onDraw measures
 * the text, stores width and height, and paints the background and then the text. getLeft repeats
 * the same centring from the text, so hit tests line up with the drawing. containsPoint only
 * returns true while the bubble is both visible and not hidden. Its vertical range is shifted by
 * offsetY2.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

public class CursorBubble extends CurveView {
    private String text = "";
    private int cursorPos = -1;
    private boolean visible;
    private boolean hide;
    private RectF bgRect;
    /**
     * Shift added only to the hit-test top and bottom (getTop2, getBottom2); onDraw does not use
     * it.
     */
    public int offsetY2 = 0;
    /**
     * Right limit for the bubble's x in both onDraw and getLeft; callers must set it before
     * drawing.
     */
    public int viewWidth = 0;

    /**
     * Corner radii of the background rounded rect, read from a 5dp dimension once per instance.
     */
    private int cornerX = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(
            R.dimen.dimen_5dp);
    private int cornerY = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(
            R.dimen.dimen_5dp);

    public CursorBubble() {
        this.paint.setAntiAlias(true);
        this.index = 23;
    }

    @Override
    public int getLeft() {
        // Hit-test width matches the drawn width, text + 40. Example: text 60 and
        // left 30 give w 100, x -20, clamped to 0.
        int w = (int) this.paint.measureText(this.text) + 40;
        int x = this.left - w / 2;
        if (x < 0)
            x = 0;

        // The right clamp tests the centred x + w, as onDraw does.
        if ((x + w) > viewWidth) {
            x = viewWidth - w;
        }
        return x;
    }

    @Override
    public int getRight() {
        // Adds the width stored by the last onDraw or layout, not the fresh text width that
        // getLeft measures.
        return this.getLeft() + this.width;
    }

    @Override
    public int getBottom2() {
        return this.top + this.height + offsetY2 + 10;//底部多增加10像素
    }

    @Override
    public int getTop2() {
        return this.top + offsetY2;
    }

    /**
     * Reuses one RectF after the first call, so repeated draws do not allocate a new rectangle.
     */
    private void setRect(float left, float top, float right, float bottom) {
        if (this.bgRect == null)
            this.bgRect = new RectF(left, top, right, bottom);
        else
            this.bgRect.set(left, top, right, bottom);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        if (!this.visible)
            return false;

        if (hide)
            return false;

        return x >= getLeft() && x <= getRight() && y >= getTop2()
                && y <= getBottom2();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible || hide) return;
        // A left of -1 means there is no cursor position; empty or null text also draws nothing.
        if (this.text == null || "".equals(text) || left == -1)
            return;
        // save and restore bracket the translate so that later drawing on the shared canvas is not
        // shifted.
        canvas.save();
        this.width = (int) this.paint.measureText(this.text) + 40;
        int x = this.left - this.width / 2;
        if (x < 0)
            x = 0;
        if ((x + this.width) > viewWidth) {
            x = viewWidth - this.width;
        }
        canvas.translate(x, this.top);
        this.height = (int) this.getTextHeight();
        // The baseline sits at -ascent, so the text top touches y 0 of the translated canvas; an
        // ascent of -12 gives a baseline of 12.
        int textY = (int) (0 - this.paint.ascent());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThemeManager
                .getColor(R.color.theme_line_dde3f6_374678));
        setRect(style.x, style.y, style.x + width, height + style.y);
        canvas.drawRoundRect(bgRect, cornerX, cornerY, this.paint);
        paint.setColor(ThemeManager
                .getColor(R.color.theme_4765c4_ffffff));
        this.paint.setAntiAlias(true);
        // Text is inset 20 px, half of the 40 added to the width, so both side margins are equal.
        canvas.drawText(this.text, this.style.x + 20, textY + this.style.y,
                this.paint);
        canvas.restore();
    }

    @Override
    protected void layout(int width, int height) {
        super.layout(width, height);
        if (this.autoWidth && this.text != null) {
            // With autoWidth the width is the bare text width; the next onDraw replaces it with
            // text width plus 40.
            this.width = (int) this.paint.measureText(text);
        }
        this.height = (int) this.getTextHeight() + this.style.paddingTop
                + this.style.paddingBottom;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHidden(boolean hide) {
        this.hide = hide;
    }

}
