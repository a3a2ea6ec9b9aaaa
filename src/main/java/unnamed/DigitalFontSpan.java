/*
 * Draws text in the application's digital typeface. A StyleSpan subclass applies the normal or
 * bold style and then replaces the paint's typeface, for both measuring and drawing. The static
 * helpers wrap a whole CharSequence in one such span.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.evtanix.plat.android.HexinApplication;

public class DigitalFontSpan extends StyleSpan {

    public DigitalFontSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setTypeface(HexinApplication.getHxApplication().getDigitalTypeFace());
    }

    /**
     * Sets the same typeface used for drawing, so layout measures glyph widths in the font they
     * are drawn in.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        paint.setTypeface(HexinApplication.getHxApplication().getDigitalTypeFace());
    }

    /**
     * Null or empty input yields an empty string with no span. Otherwise the span covers 0 to
     * length with EXCLUSIVE_EXCLUSIVE flags, so text inserted later at either end stays unstyled.
     */
    public static CharSequence spanDigitalText(CharSequence text, boolean isBold) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString spanableInfo = SpannableString.valueOf(text);
        spanableInfo.setSpan(new DigitalFontSpan(isBold ? Typeface.BOLD : Typeface.NORMAL), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    public static CharSequence spanDigitalText(CharSequence text) {
        return spanDigitalText(text, false);
    }

}
