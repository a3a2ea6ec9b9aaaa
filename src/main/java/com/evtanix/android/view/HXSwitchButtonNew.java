/*
 * A switch view that paints its track as a rounded rectangle and its thumb as a circle in theme
 * colours, keeping the three bitmaps only for text placement, touch bounds and the ready check.
 * init loads the bitmaps and sets up the paints, onLayout scales them to the view, onDraw reads
 * the shared position field, and onTouch and handleRelease move position and set checked. State
 * changes are reported to an OnCheckedChangeListener and an InverseBindingListener. The static
 * helpers at the end set, read and observe the checked state of a given view.
 */
package com.evtanix.android.view;

import androidx.databinding.InverseBindingListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;


public class HXSwitchButtonNew extends View implements View.OnTouchListener {

    private Bitmap activeBitmap;
    private Bitmap inactiveBitmap;
    private Bitmap thumbBitmap;
    /**
     * downX marks where the press began, to tell a tap from a drag; position is the x that places
     * the circle and picks the track colour.
     */
    private float downX, position;
    private OnCheckedChangeListener onChangedListener;
    /**
     * Told after each release and each setChecked, after the checked listener.
     */
    private InverseBindingListener bindingListener;
    private boolean dragging = false;
    private boolean checked = false;
    private String onText = "";
    private String offText = "";
    private int textColor = Color.BLACK;
    private float textSize = 12;
    private boolean recycled = false;

    /**
     * Shared across draws; onDraw sets their colour and size each time.
     */
    private Paint bgPaint,thumbPaint,textPaint;

    public HXSwitchButtonNew(Context context) {
        super(context);
        init();
        // bottomPadding is only set after init, so it is 0 during the setChecked call inside init;
        // no drawing happens there.
        bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.curve_layer_bottompadding);
    }

    public void init() {
        activeBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                R.drawable.weituo_login_sliding_bg_checked));
        inactiveBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                R.drawable.weituo_login_sliding_bg_normal));
        thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(),
                R.drawable.weituo_login_sliding_ring));
        setOnTouchListener(this);

        bgPaint=new Paint();
        thumbPaint=new Paint();
        //抗区分率
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);

        textPaint=new Paint();
        // Aligns position with a checked value read from XML before any listener is attached.
        setChecked(this.checked);
    }

    public HXSwitchButtonNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the same styleable and indices as HXSwitchButton, but no drawable attributes; the
        // bitmaps are always the fixed sliding ones.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HXSwitchButton);
        textSize = t.getDimension(5, 12);
        textColor = t.getColor(4, Color.BLACK);
        onText = t.getString(7);
        offText = t.getString(6);
        checked = t.getBoolean(3, false);
        t.recycle();
        init();
        bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.curve_layer_bottompadding);
    }

    private int viewWidth,viewHeight;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isReady()) {
            return;
        }
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        activeBitmap = scaleBitmap(activeBitmap, viewWidth, viewHeight, false);
        inactiveBitmap = scaleBitmap(inactiveBitmap, viewWidth, viewHeight, false);
        // The thumb is scaled by height only into a viewHeight-square, matching the round thumb.
        thumbBitmap = scaleBitmap(thumbBitmap, viewHeight, viewHeight, true);
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean heightScaled) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        float heightRatio = (float) newHeight / oldHeight;
        float ratio = heightScaled ? heightRatio : (float) newWidth / oldWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, heightRatio);
        // Skips createBitmap for a bitmap with no width or height and returns it as it is.
        if(oldHeight > 0 && oldWidth > 0){
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //留出指定的边距
    private int bottomPadding;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track colour is chosen by the view's own half width, not by the bitmap's, and is
        // read from ThemeManager on every draw.
        if (position < (getWidth() / 2)) {
            //背景1
            bgPaint.setColor(ThemeManager.getColor(getContext(), R.color.switch_off_bg));
            // Corner radius of half the height gives fully round ends.
            canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()) , getHeight()/2, getHeight()/2, bgPaint);
            this.setContentDescription("已关闭");
            // Text needs the bitmaps for its placement, so it is skipped when they are not ready;
            // the track and circle are still drawn.
            if (offText != null && isReady()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);
                /**
                 *  偏移 =(父布局-支持部分-文字总长度)/2+支持布局的长度
                 */
                float textLength = activeBitmap.getWidth() - thumbBitmap.getWidth() - measureText(textPaint, offText);
                float textX = thumbBitmap.getWidth() + textLength / 2;
                float textY = activeBitmap.getHeight() / 2 + getTextHeight(textPaint) / 2 - textPaint.getFontMetrics().descent;
                canvas.drawText(offText, textX, textY, textPaint);
            }
        } else {
            //背景2
            bgPaint.setColor(ThemeManager.getColor(getContext(), R.color.switch_on_bg));
            canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()) , getHeight()/2, getHeight()/2, bgPaint);
            this.setContentDescription("已开启");
            if (onText != null && isReady()) {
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

        //thumb内部填充

        //position位置,但是不管怎样都不能在边界之外
        float initPosition = position ;
        // The circle is kept between the two insets. Its radius r is height/2 minus the padding:
        // with width 100, height 40 and padding 4, r is 16.
        if(position < bottomPadding){
            initPosition = bottomPadding;
        }
        float minLeft = (getHeight()/2-bottomPadding) ;
        float maxRight = getWidth() - bottomPadding;
        // The largest position puts the circle's right edge at width - padding: 96 - 32 = 64 in
        // the example.
        float minPosition = maxRight - 2*minLeft;
        if(initPosition > minPosition){
            //保证在圆圈下
            initPosition = getWidth()-bottomPadding - 2*minLeft;
        }

        thumbPaint.setColor(ThemeManager.getColor(getContext(), R.color.switch_circle));
        // The centre x is initPosition + r, so a position of 0 is raised to 4 and the centre is
        // 20, while position 100 is capped at 64 and the centre is 80.
        canvas.drawCircle(initPosition + getHeight()/2 - this.bottomPadding, getHeight()/2 , getHeight()/2-bottomPadding, thumbPaint);

    }

    private float measureText(Paint paint, String text) {
        return paint.measureText(text);
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.top;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isReady()) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // After onLayout the bitmap size equals the view size, so this rejects presses
                // outside the view's measured area.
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
                // Cancel puts position back at the end that matches checked.
                position = checked ? activeBitmap.getWidth() - (thumbBitmap.getWidth() / 2.f) : 0;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * A release within 1 px toggles; otherwise the release side decides. Both listeners fire on
     * every release, the checked listener first.
     */
    private void handleRelease(MotionEvent event) {
        dragging = false;
        if (Math.abs(event.getX() - downX) <= 1.0) {
            checked = !checked;
            if (checked) {
                //float转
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
        if (bindingListener != null) {
            bindingListener.onChange();
        }
    }

    public void setOnChangedListener(OnCheckedChangeListener listener) {
        this.onChangedListener = listener;
    }

    /**
     * Both listeners fire on every call, even when checked does not change, and then the view
     * repaints.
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
        if (bindingListener != null) {
            bindingListener.onChange();
        }
        invalidate();
    }

    private boolean isReady() {
        return (!recycled && activeBitmap != null && !activeBitmap.isRecycled() && inactiveBitmap != null && !inactiveBitmap.isRecycled()
                && thumbBitmap != null && !thumbBitmap.isRecycled());
    }

    /**
     * After clear, isReady stays false: touches are ignored and no text is drawn, but onDraw still
     * paints the track and circle.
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

    public static interface OnCheckedChangeListener {

        void onCheckedChanged(HXSwitchButtonNew button, boolean checked);

    }



    public void setBindingListener(InverseBindingListener bindingListener) {
        this.bindingListener = bindingListener;
    }

    /**
     * Sets the state through setChecked, so both listeners fire.
     */
    public static void switchBtnChecked(HXSwitchButtonNew v, boolean isCheck){
        v.setChecked(isCheck);
    }

    public static Boolean getSwitchBtnChecked(HXSwitchButtonNew v) {
        return v.isChecked();
    }

    /**
     * Stores the listener that handleRelease and setChecked notify.
     */
    public static void setOnCheckChanged(HXSwitchButtonNew v, InverseBindingListener listener) {
        v.setBindingListener(listener);
    }
}
