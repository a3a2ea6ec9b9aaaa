/*
 * Keeps its own copy of the suggestion list and lays the words out left to right while drawing,
 * recording each word's right edge. A lifted touch is matched against those edges, and the word's
 * index goes to the SoftKeyboard given to setService.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.SoftKeyboard;

/**
 * The soft keyboard's candidate strip: shows the suggestions in one row, the typed word first
 * when it is valid, and hands a tapped suggestion's index to the keyboard.
 */
public class CandidateView extends View {

    private static final int PADDING = 10;

    private SoftKeyboard service;
    private final List<String> suggestions = new ArrayList<String>();
    private boolean typedWordValid;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Right edge of each drawn word, rebuilt on every draw; taps before the first draw find no
     * entry.
     */
    private final List<Float> bounds = new ArrayList<Float>();

    public CandidateView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 18);
        // The minimum height is twice the text size, which leaves room for one line of words.
        setMinimumHeight((int) (paint.getTextSize() * 2));
    }

    public void setService(SoftKeyboard service) {
        this.service = service;
    }

    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        this.suggestions.clear();
        if (suggestions != null) {
            this.suggestions.addAll(suggestions);
        }
        this.typedWordValid = typedWordValid;
        requestLayout();
        invalidate();
    }

    public void clear() {
        setSuggestions(null, false, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.clear();
        float x = 0;
        // A baseline that centres the text vertically in the view's height.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < suggestions.size(); i++) {
            String word = suggestions.get(i);
            // The typed word is drawn bold when it is valid.
            paint.setFakeBoldText(i == 0 && typedWordValid);
            canvas.drawText(word, x + PADDING, y, paint);
            // Each word takes its width plus PADDING on both sides: widths 40 and 60 give edges 60
            // and 140.
            x += paint.measureText(word) + PADDING * 2;
            bounds.add(x);
        }
        paint.setFakeBoldText(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && service != null) {
            for (int i = 0; i < bounds.size(); i++) {
                // Picks the first word whose right edge lies past the touch, so a tap at x 100
                // picks index 1 in the example above; taps beyond the last edge pick nothing.
                if (event.getX() < bounds.get(i)) {
                    service.pickCandidate(i);
                    break;
                }
            }
        }
        // Returns true for every event, so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    }
}
