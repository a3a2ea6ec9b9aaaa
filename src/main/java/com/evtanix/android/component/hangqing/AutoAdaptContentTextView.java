/*
 * Shrinks the text size one pixel at a time on each draw until the current text fits the view's
 * inner width. When the text fits at a size smaller than the starting size, the size first grows
 * back to the starting size. onDraw measures with a copy of the paint, then applies the result
 * with setTextSize before the TextView draws.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import unnamed.AppLog;

public class AutoAdaptContentTextView extends DigitalTextView {
    private final String TAG = "AutoAdaptContentTextView";
    private float textSize;
    private Paint paint;

    /**
     * Despite the name, this holds the size the paint had at construction, which adaptTextSize
     * treats as the ceiling it restores to.
     */
    private float minTextSize;

    public AutoAdaptContentTextView(Context context) {
        super(context);
        initTextSize();
    }

    public AutoAdaptContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextSize();
    }

   
    public AutoAdaptContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextSize();
    }

    private void initTextSize() {
        minTextSize = getPaint().getTextSize();
    }

    /*
          需要的参数，一定要设置view的宽度固定
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Logs for any width other than MATCH_PARENT; the params are applied either way.
        if (params != null && params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            AppLog.logWarn("AutoAdaptContentTextView", "AutoAdaptContentTextView need set width is LayoutParams.MATCH_PARENT or set the exact Width");
        }
    }

    private void adaptTextSize(String text, int width) {
        if (width <= 0 || text == null) {
            return;
        }

        paint = new Paint();
        paint.set(this.getPaint());
        // 获取单行字符串的长度
        int viewWidth = width - getPaddingLeft() - getPaddingRight();
        int textWidths = (int) paint.measureText(text);

        textSize = getTextSize();
        // Restoring first lets the size recover when a shorter text replaces a long one; the loop
        // below shrinks again if the starting size is too wide.
        if (textWidths < viewWidth && textSize < minTextSize) {
            //恢复初始字体大小
            paint.setTextSize(minTextSize);
            textSize = minTextSize;
            textWidths = (int) paint.measureText(text);
        }

        // Stops at 1px, so a zero or negative inner width cannot drive the size to zero or below.
        while (textWidths > viewWidth && textSize > 1.0f) {
            textSize -= 1.0f;
            paint.setTextSize(textSize);
            textWidths = (int) paint.measureText(text);
        }
        AppLog.logInfo(TAG, "mTextSize=" + textSize);
        if (textSize < 20) {
            String viewText = getText().toString();
            if (viewText != null) {
                AppLog.logWarn(TAG, "Text:" + viewText + " textlength:" +
                        viewText.length() + " textWidths:" + textWidths + " availableWidth:" +
                        viewWidth + "textSize:" + textSize);
            }
        }
        // 设置当前文本的字体大小，单位为像素
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        adaptTextSize(getText().toString(), getWidth());
        super.onDraw(canvas);
    }
}
