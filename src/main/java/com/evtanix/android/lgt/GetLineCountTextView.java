/*
 * Reports its line count to a listener after every draw, so the owner learns how many lines the
 * wrapped text takes once it is laid out.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class GetLineCountTextView extends TextView {
    private LineCountListener lineCountListener;

    public GetLineCountTextView(Context context) {
        super(context);
    }

    public GetLineCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetLineCountTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLineCountListener(LineCountListener lineCountListener) {
        this.lineCountListener = lineCountListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This runs on every draw, not only when the count changes, and a listener has to be set
        // before the first draw.
        this.lineCountListener.onLineCountChanged(getLineCount());
    }

    public interface LineCountListener {
        void onLineCountChanged(int lineCount);
    }
}
