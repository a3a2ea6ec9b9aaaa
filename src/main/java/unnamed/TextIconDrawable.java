/*
 * Drawable that paints an optional background, centred text and an optional icon scaled to fit a
 * maximum box. When no size is given, it takes its size from the text. A Builder collects the
 * settings, and build stores the text and background before creating the drawable. The drawable
 * keeps the builder and reads its fields on every draw. Width and height are fixed in the
 * constructor and returned as both the intrinsic and the minimum size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class TextIconDrawable extends Drawable{

    /**
     * Held by reference. Calling build again on the same builder changes the text and background
     * that this drawable draws.
     */
    private Builder builder;
    private int width;
    private int height;
    private Paint textPaint;
    /**
     * Reused across draws and reset before each use.
     */
    private Matrix matrix = new Matrix();
    
    public TextIconDrawable(Builder builder) {
        this.builder = builder;

        // With no text, no paint is created, so setAlpha and setColorFilter have no effect, and
        // the size is exactly the builder's width and height.
        if (TextUtils.isEmpty(builder.text)) {
            this.width = builder.width;
            this.height = builder.height;
        } else {
            textPaint = new Paint();
            textPaint.setColor(builder.textColor);
            textPaint.setAntiAlias(true);
            textPaint.setDither(true);
            textPaint.setFakeBoldText(builder.bold);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(builder.typeface);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(builder.textSize);

            // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 37.6
            // becomes 38.1, then 38.
            double textWidth = (double) textPaint.measureText(builder.text, 0,
                    builder.text.length()) + 0.5;
            width = builder.width <= 0 ? (int) textWidth : builder.width;
            // A non-positive width or height, such as the default -1, is replaced by the measured
            // text width or the font's line spacing.
            height = builder.height <= 0 ? textPaint.getFontMetricsInt(null) : builder.height;
        }

    }

    @Override
    public void draw(Canvas funkyCanvas) {
        Rect bound = getBounds();

        if (builder.background != null) {
            // The background is sized to the drawable's own width and height from the bounds'
            // corner, not to the full bounds.
            builder.background.setBounds(bound.left, bound.top, bound.left + width,
                    bound.top + height);
            builder.background.draw(funkyCanvas);
        }

        if (!TextUtils.isEmpty(builder.text)) {
            // Centre alignment puts the text's middle at width / 2. Since ascent is negative, the
            // baseline formula centres the glyphs vertically. For example, height 40, ascent -14
            // and descent 4 give (40 - 4 + 14) / 2 = 25. Both coordinates are measured from the
            // canvas origin.
            funkyCanvas.drawText(builder.text.toString(), width / 2,
                    (height - textPaint.descent() - textPaint.ascent()) / 2, textPaint);
        }

        final Drawable icon = builder.icon;
        if (null != icon) {
            // The save count is recorded so that the matrix applied below is undone after the icon
            // is drawn.
            final int count = funkyCanvas.getSaveCount();
            funkyCanvas.save();
            final int iconW = icon.getIntrinsicWidth();
            final int iconH = icon.getIntrinsicHeight();

            // An icon without an intrinsic size is stretched to the smaller of the maximum box and
            // the drawable's own size.
            if (iconH == 0 || iconW == 0) {
                icon.setBounds(bound.left, bound.top,
                        bound.left + Math.min(builder.iconMaxWidth, width),
                        bound.top + Math.min(builder.iconMaxHeight, height));
            } else {
                icon.setBounds(bound.left, bound.top, bound.left + iconW, bound.top + iconH);

                matrix.reset();

                final int maxW = builder.iconMaxWidth;
                final int maxH = builder.iconMaxHeight;
                // Scaling happens only when the icon exceeds the box, and the tighter ratio is
                // used. For example, a 48 x 48 icon in a 24 x 32 box scales by min(0.5, 0.667) =
                // 0.5. With width 40, that gives dx = round((40 - 24) * 0.5) = 8.
                float scale = (iconW <= maxW && iconH <= maxH) ? 1.0f : Math.min((float) maxW
                        / (float) iconW, (float) maxH / (float) iconH);
                float dx = Math.round((width - iconW * scale) * 0.5f);
                float dy = Math.round((height - iconH * scale) * 0.5f);
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx, dy);
                funkyCanvas.concat(matrix);
            }
            icon.draw(funkyCanvas);
            funkyCanvas.restoreToCount(count);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the text, not the background or the icon.
        if (textPaint != null) {
            textPaint.setAlpha(alpha);
        }

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (textPaint != null) {
            textPaint.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    public interface TextIconBuilder {
        public TextIconBuilder setWidth(int width);
        public TextIconBuilder setHeight(int height);

        public TextIconBuilder setTextColor(int textColor);

        public TextIconBuilder setTextSize(int textSize);

        public TextIconBuilder setIcon(Drawable icon, int w, int h);

        public TextIconDrawable build(CharSequence text, Drawable background);
    }

    /**
     * The Builder constructor is private, so this is the only way to obtain a builder.
     */
    public static TextIconBuilder newBuilder() {
        return new Builder();
    }

    public static class Builder implements TextIconBuilder {
        private CharSequence text = "";
        private int textColor = Color.RED;
        private int width = -1;
        private int height = -1;
        private Drawable background;
        private Drawable icon;
        /**
         * Passed straight to Paint.setTextSize, so it is in pixels.
         */
        private int textSize = 15;
        private int iconMaxWidth;
        private int iconMaxHeight;
        private boolean bold = false;
        private Typeface typeface = Typeface.DEFAULT;

        private Builder() {
        }


        @Override
        public TextIconDrawable build(CharSequence text, Drawable background) {
            this.text = text;
            this.background = background;
            return new TextIconDrawable(this);
        }

        @Override
        public TextIconBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public TextIconBuilder setHeight(int height) {
            this.height = height;
            return this;
        }
      
        @Override
        public TextIconBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        @Override
        public TextIconBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }
       
        @Override
        public TextIconBuilder setIcon(Drawable icon,  int maxWidth, int maxHeight) {
            // If either maximum is 0, the call is ignored and any earlier icon and limits are
            // kept.
            if(0 != maxWidth && 0 != maxHeight){
                this.icon = icon;
                this.iconMaxHeight = maxHeight;
                this.iconMaxWidth = maxWidth;
            }
            return this;
        }
        
    }
}
