/*
 * Moves a price label along a curved path while its text size changes, then hands the price to a
 * listener. floatingText() styles the view and runs a position animator and a text size animator
 * together for 300 ms. When they finish, it detaches the view from its parent and only then calls
 * notifySelectPrice with the same text. The view must already sit in a parent for the movement to
 * show.
 */
package com.common.library.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.evtanix.android.component.StockTradeYDMM;
import com.evtanix.android.futures.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import unnamed.PointFEvaluator;

/**
 * 飘动文字的textview.
 */
public class FloatingTextView extends TextView{
    public FloatingTextView(Context context) {
        super(context);
    }

    public FloatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * startPoint and endPoint are in the parent's coordinates, because they are written straight
     * into the view's X and Y. endSize is in pixels, like the start size. listener must not be
     * null, since it is called without a check when the animation ends.
     */
    public  void floatingText(PointF startPoint, final PointF endPoint
            , final String text,int color, final float endSize, final StockTradeYDMM.StockPriceSelectListener listener){

        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        setText(text);
        setTextColor(color);

        // This is a pixel value. It is applied in pixels, as the size animator below also sets
        // pixels.
        float startSize = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);

        PointF ControlP1 = new PointF();
        // Both control points sit at y = 0, the parent's top edge, which pulls the path upward.
        // Their x values scale the sum of the two end x values: a start x of 100 and an end x of
        // 300 give 280 and 120.
        ControlP1.x = (startPoint.x + endPoint.x) * 0.7f;
        ControlP1.y = 0;

        PointF ControlP2 = new PointF();
        ControlP2.x = (startPoint.x + endPoint.x) * 0.3f;
        ControlP2.y = 0;

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointFEvaluator(ControlP1,ControlP2) ,startPoint,endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF)animation.getAnimatedValue();
                // Setting X and Y on each frame moves the view without requesting a new layout.
                ViewHelper.setX(FloatingTextView.this,pointF.x);
                ViewHelper.setY(FloatingTextView.this,pointF.y);
            }
        });

        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(startSize,endSize);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float size = (float)animation.getAnimatedValue();
                // Each frame sets the size in pixels, so the text moves from the 12dp pixel size
                // to endSize in step with the movement.
                setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator, sizeAnimator);
        // The duration and interpolator set on the AnimatorSet apply to both child animators, so
        // position and size start and finish together.
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed before the listener runs, so the listener sees it already
                // detached. A parent that is not a ViewGroup leaves the view where it is.
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(FloatingTextView.this);
                }
                listener.notifySelectPrice(text);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

    }
}
