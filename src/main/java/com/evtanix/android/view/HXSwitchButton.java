/*
 * A switch view that draws an on or off background bitmap, optional label text and a thumb bitmap,
 * and moves the thumb with touch. init loads the three bitmaps through ThemeManager and
 * BitmapCacheManager and registers for theme changes, onLayout stretches them to the view's size,
 * onDraw paints them from the shared position, dragging and checked fields, and onTouch and
 * handleRelease update those fields. The background is picked from position, but the resting thumb
 * is placed from checked, so both must be kept in step. clear recycles the bitmaps for good, and
 * isReady then blocks drawing and touch.
 */
package com.evtanix.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;

import unnamed.ThemeChangeListener;

/**
 * Custom button which acts like a iPhone's Switch button. 仿苹果的开关按钮
 */
public class HXSwitchButton extends View implements View.OnTouchListener, ThemeChangeListener {

    /**
     * Background shown once position reaches half of this bitmap's width; its width also bounds
     * the thumb's travel.
     */
    private Bitmap activeBitmap;
    private Bitmap inactiveBitmap;
    private Bitmap thumbBitmap;
    /**
     * downX is the x of ACTION_DOWN, used to tell a tap from a drag; position is the current x of
     * the finger or the resting end, in view pixels.
     */
    private float downX, position;
    private OnCheckedChangeListener onChangedListener;
    private boolean dragging = false;
    private boolean checked = false;
    private String onText = "";
    private String offText = "";
    private int textColor = Color.BLACK;
    private float textSize = 12;
    /**
     * Set only by clear; once true, isReady stays false.
     */
    private boolean recycled = false;
    /**
     * -1 means no attribute was given, and init falls back to the built-in switch_btn drawables.
     */
    private int onDrawableRes = -1, offDrawableRes = -1, thumbDrawableRes = -1;
    private int drawableVariant = -1;

    public HXSwitchButton(Context context) {
        super(context);
        init();
    }

    /**
     * Each bitmap uses the resource given in XML with drawableVariant when one was set, and
     * otherwise the default drawable mapped by ThemeManager. The bitmaps are not scaled here; that
     * waits for onLayout.
     */
    public void init() {
        if(onDrawableRes == -1){
            activeBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                    R.drawable.switch_btn_on_drawable));
        }else{
            activeBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), onDrawableRes,drawableVariant));
        }

        if(offDrawableRes == -1){
            inactiveBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                    R.drawable.switch_btn_off_drawable));
        }else{
            inactiveBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), offDrawableRes,drawableVariant));
        }

        if(thumbDrawableRes == -1){
            thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                    R.drawable.switch_btn_thumb_drawable));
        }else{
            thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), thumbDrawableRes,drawableVariant));
        }
        // Registered again in onAttachedToWindow and removed in onDetachedFromWindow.
        ThemeManager.addThemeChangeListener(this);
        setOnTouchListener(this);
    }

    /**
     * The current bitmaps are recycled before reloading, so old references must not be used after
     * this. The defaults and drawableVariant match those used in init. Sizes come from
     * the last onLayout and are 0 before the first one.
     */
    public void initTheme() {
        if(activeBitmap != null && !activeBitmap.isRecycled()){
            activeBitmap.recycle();
        }
        if(inactiveBitmap != null && !inactiveBitmap.isRecycled()){
            inactiveBitmap.recycle();
        }
        if(thumbBitmap != null && !thumbBitmap.isRecycled()){
            thumbBitmap.recycle();
        }
        if(onDrawableRes == -1){
            activeBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                    R.drawable.switch_btn_on_drawable));
        }else{
            activeBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), onDrawableRes,drawableVariant));
        }

        if(offDrawableRes == -1){
            inactiveBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                    R.drawable.switch_btn_off_drawable));
        }else{
            inactiveBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), offDrawableRes,drawableVariant));
        }

        if(thumbDrawableRes == -1){
            thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                    R.drawable.switch_btn_thumb_drawable));
        }else{
            thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), thumbDrawableRes,drawableVariant));
        }

        // The thumb is scaled by height only, so it stays in proportion; the backgrounds are
        // stretched to the full view size.
        activeBitmap = scaleBitmap(activeBitmap, viewWidth, viewHeight, false);
        inactiveBitmap = scaleBitmap(inactiveBitmap, viewWidth, viewHeight, false);
        thumbBitmap = scaleBitmap(thumbBitmap, viewWidth, viewHeight, true);

        // Only repaints; touch and draw use the new bitmaps from here on.
        invalidate();
    }

    private int viewWidth,viewHeight;

    public HXSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by their index in the HXSwitchButton styleable, so the numbers must
        // match the order of its entries.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HXSwitchButton);
        textSize = t.getDimension(5, 12);
        textColor = t.getColor(4, Color.BLACK);
        // getString gives null when the attribute is absent, and onDraw then skips that label.
        onText = t.getString(7);
        offText = t.getString(6);
        checked = t.getBoolean(3, false);
        onDrawableRes = t.getResourceId(2, -1);
        offDrawableRes = t.getResourceId(1,-1);
        thumbDrawableRes = t.getResourceId(8,-1);
        drawableVariant = t.getInteger(0,-1);
        t.recycle();
        // init runs after the attributes are read, so the chosen drawable ids take effect.
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skips scaling when a bitmap is missing or recycled, for example after clear.
        if (!isReady()) {
            return;
        }
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The bitmaps are replaced by their scaled copies; later layouts scale copies that already
        // match the view, so the ratio is 1.
        activeBitmap = scaleBitmap(activeBitmap, viewWidth, viewHeight, false);
        inactiveBitmap = scaleBitmap(inactiveBitmap, viewWidth, viewHeight, false);
        thumbBitmap = scaleBitmap(thumbBitmap, viewWidth, viewHeight, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.addThemeChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This pairs with the registration in init and onAttachedToWindow.
        ThemeManager.removeThemeChangeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * With heightScaled false, both axes are scaled to fit exactly: a 100x40 bitmap into a 200x60
     * view gets ratios 2 and 1.5 and becomes 200x60. With heightScaled true, the height ratio is
     * used for both axes, so a 40x40 thumb becomes 60x60 and newWidth is ignored. If createBitmap
     * throws, the stack trace is printed and the input bitmap is returned unscaled.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean heightScaled) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        float heightRatio = (float) newHeight / oldHeight;
        float ratio = heightScaled ? heightRatio : (float) newWidth / oldWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, heightRatio);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float thumbX = 0;
        // Integer half width decides the side: with a 200 px background, a position below 100
        // draws the off bitmap and off text.
        if (position < (activeBitmap.getWidth() / 2)) {
            canvas.drawBitmap(inactiveBitmap, matrix, paint);
            if (offText != null) {
                Paint textPaint = new Paint();
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);
                /**
                 *  偏移 =(父布局-支持部分-文字总长度)/2+支持布局的长度
                 */
                float textLength = activeBitmap.getWidth() - thumbBitmap.getWidth() - measureText(textPaint, offText);
                float textX = thumbBitmap.getWidth() + textLength / 2;
                // Centres the text vertically, turning the centre line into a baseline by way of
                // the font's top and descent.
                float textY = activeBitmap.getHeight() / 2 + getTextHeight(textPaint) / 2 - textPaint.getFontMetrics().descent;
                canvas.drawText(offText, textX, textY, textPaint);
            }
        } else {
            canvas.drawBitmap(activeBitmap, matrix, paint);
            if (onText != null) {
                Paint textPaint = new Paint();
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);
                /**
                 *  偏移 =(父布局-支持部分-文字总长度)/2
                 */
                float textLength = activeBitmap.getWidth() - thumbBitmap.getWidth() - measureText(textPaint, onText);
                float textX = 0 + textLength / 2;
                float textY = activeBitmap.getHeight() / 2 + getTextHeight(textPaint) / 2 - textPaint.getFontMetrics().descent;
                canvas.drawText(onText, textX, textY, textPaint);
            }
        }
        if (dragging) {
            // While dragging, the thumb is centred on the finger, and a finger past the right edge
            // is held at the edge.
            if (position >= (activeBitmap.getWidth())) {
                thumbX = activeBitmap.getWidth() - (thumbBitmap.getWidth() / 2);
            } else {
                thumbX = (position - (thumbBitmap.getWidth() / 2));
            }
        } else {
            // At rest the thumb depends on checked only: right end when checked, otherwise left at
            // 0.
            if (checked) {
                thumbX = (activeBitmap.getWidth() - thumbBitmap.getWidth());
            }
        }
        // Keeps the thumb inside the background: with width 200 and thumb 60, a finger at 20 gives
        // -10, clamped to 0, and a finger at 190 gives 160, clamped to 140.
        if (thumbX < 0) {
            thumbX = 0;
        } else if (thumbX > activeBitmap.getWidth() - thumbBitmap.getWidth()) {
            thumbX = activeBitmap.getWidth() - thumbBitmap.getWidth();
        }
        canvas.drawBitmap(thumbBitmap, thumbX, 0, paint);
    }

    private float measureText(Paint paint, String text) {
        return paint.measureText(text);
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Full text height from the top of the font to the bottom of its descent.
        return fm.descent - fm.top;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The event is consumed but ignored while the bitmaps are not usable.
        if (!isReady()) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down press outside the background bitmap is left unconsumed and starts no
                // drag.
                if (event.getX() > inactiveBitmap.getWidth() || event.getY() > inactiveBitmap.getHeight()) {
                    return false;
                }
                dragging = true;
                downX = event.getX();
                position = downX;
                break;

            case MotionEvent.ACTION_MOVE:
                position = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                handleRelease(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // On cancel the switch goes back to its checked state: the right end, minus half a
                // thumb, or 0.
                position = checked ? activeBitmap.getWidth() - (thumbBitmap.getWidth() / 2.f) : 0;
                break;
        }
        invalidate();
        return true;
    }

    private void handleRelease(MotionEvent event) {
        dragging = false;
        // A release within 1 px of the down point counts as a tap and toggles. Otherwise the side
        // of the release point decides. The listener fires on every release, even when
        // checked did not change.
        if (Math.abs(event.getX() - downX) <= 1.0) {
            checked = !checked;
            if (checked) {
                position = activeBitmap.getWidth() - (thumbBitmap.getWidth() / 2.f);
            } else {
                position = 0;
            }
        } else if (event.getX() >= (activeBitmap.getWidth() / 2)) {
            checked = true;
            position = activeBitmap.getWidth() - (thumbBitmap.getWidth() / 2.f);
        } else {
            checked = false;
            position = 0;
        }
        if (onChangedListener != null) {
            onChangedListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnChangedListener(OnCheckedChangeListener listener) {
        this.onChangedListener = listener;
    }

    /**
     * Moves position to the matching end so the background follows. If the off bitmap is missing,
     * position stays 0 even when checked. The listener fires on every call, even when the value
     * does not change.
     */
    public void setChecked(boolean checked) {
        if (checked && inactiveBitmap != null) {
            position = inactiveBitmap.getWidth();
        } else {
            position = 0;
        }
        this.checked = checked;
        if (onChangedListener != null) {
            onChangedListener.onCheckedChanged(this, this.checked);
        }
        invalidate();
    }

    /**
     * True only while clear has not run and all three bitmaps exist and are not recycled.
     */
    private boolean isReady() {
        return (!recycled && activeBitmap != null && !activeBitmap.isRecycled() && inactiveBitmap != null && !inactiveBitmap.isRecycled()
                && thumbBitmap != null && !thumbBitmap.isRecycled());
    }

    /**
     * After this the view neither draws nor reacts to touch, even if a theme change loads new
     * bitmaps, because recycled stays true.
     */
    public void clear() {
        recycled = true;
        if (activeBitmap != null) {
            activeBitmap.recycle();
            activeBitmap = null;
        }
        if (inactiveBitmap != null) {
            inactiveBitmap.recycle();
            inactiveBitmap = null;
        }
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int value) {
        this.textColor = value;
        invalidate();
    }

    /**
     * Called after each release and on each setChecked, with the state after the change.
     */
    public static interface OnCheckedChangeListener {

        void onCheckedChanged(HXSwitchButton button, boolean checked);

    }

    @Override
    public void notifyThemeChanged() {
        initTheme();
    }
}
