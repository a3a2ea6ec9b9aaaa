/*
 * Draws one themed line of text at the view's offset, and separately draws a filled box with
 * wrapped multi-line text on a canvas the caller supplies. layout can size the view to its text
 * when autoWidth or autoHeight is set.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.util.List;

/**
 * 多行文本控件
 */
public class MultiLineTextView extends CurveView {

    private String text;

    private RectF textBounds;

    public MultiLineTextView() {
        text = "";
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null || "".equals(text)) {
            return;
        }
        canvas.save();
        canvas.translate(left, top);
        paint.setColor(ThemeManager.getColor(HexinApplication.getHxApplication(), com.evtanix.android.futures.R.color.text_dark_color));
        float gap = 1.0f;
        // y is a text baseline, so the text sits on the bottom edge of the box, 1px in from its
        // left side.
        float y = height;
        canvas.drawText(text, gap, y, paint);
        canvas.restore();
    }

    public void drawMultiLineText(Canvas canvas, List<String> lines, int lineWidth) {
        if (canvas == null || lines == null || lines.size() <= 0 || lineWidth <= 0) {
            return;
        }

        float maxWidth = 0;
        double alpha = 0.6;
        StringBuffer sb = new StringBuffer();

        // Lines are joined with CRLF so that StaticLayout breaks at each one; it also wraps any
        // line longer than lineWidth.
        for (int i =0; i < lines.size(); i++) {
            maxWidth = Math.max(paint.measureText(lines.get(i)),maxWidth);
            sb.append(lines.get(i));
            if (i < lines.size() - 1) {
                sb.append("\r\n");
            }
        }

        // The box height assumes each line is as tall as this view, so 3 lines in a 20px view give
        // 60px. Its width is the widest line capped at lineWidth, and both sizes grow by 3px.
        float curHeight = height * lines.size();
        paint.setAlpha((int)(paint.getAlpha() * alpha));
        paint.setColor(ThemeManager.getColor(HexinApplication.getHxApplication(), com.evtanix.android.futures.R.color.cfqxx_bg));

        float padLeft = -3;
        float padTop = 3;
        float rectRight = Math.min(maxWidth, lineWidth);
        float rectBottom = curHeight;
        canvas.drawRect(getTextBounds(padLeft, padTop, rectRight + padTop, rectBottom + padTop), paint);

        TextPaint tPaint = new TextPaint();
        tPaint.setColor(ThemeManager.getColor(HexinApplication.getHxApplication(), com.evtanix.android.futures.R.color.cfqxx_text_color));
        tPaint.setTextSize(paint.getTextSize());
        tPaint.setAntiAlias(true);
        StaticLayout sl = new StaticLayout(sb.toString(), tPaint, lineWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // StaticLayout draws from the canvas origin, so the caller must translate the canvas to
        // where the text belongs.
        sl.draw(canvas);
    }

    @Override
    protected void layout(int width, int height) {
        super.layout(width, height);
        // autoWidth replaces the size from super.layout with the measured text width.
        if (autoWidth && text != null) {
            this.width = (int) paint.measureText(text);
        }
        if (autoHeight) {
            this.height = (int)getTextHeight() + style.paddingBottom + style.paddingTop;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    private RectF getTextBounds(float x, float y, float w, float h) {
        if (textBounds == null) {
            textBounds = new RectF();
        }
        textBounds.set(x, y, w, h);
        return textBounds;
    }

}
