/*
 * A banner with a message and an action button that flies in from the title bar. show wires both
 * clicks, sets the text, and then runs a 1500 ms set of animations together: scale from 0 to 1,
 * fade in, and a move from the title bar's right icon to the top-left of page_content. Close only
 * hides the banner, while the button hides it and fires an action request carrying the action
 * code. It consumes every touch that reaches it.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HexinBaseLayout;
import com.evtanix.middleware.MiddlewareProxy;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import unnamed.ActionRequest;
import unnamed.CbasJumpPageModel;
import unnamed.PriorityStockAction;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;

/**
 * 快速入金
 */

public class KuaiSuRuJinView extends RelativeLayout {

    private TextView messageView;
    private Button actionButton;
    private View closeView;

    public KuaiSuRuJinView(Context context) {
        super(context);
    }

    public KuaiSuRuJinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be found before applyTheme, because applyTheme uses all three of them.
        findViews();
        applyTheme();
    }

    private void findViews() {
        messageView = (TextView) findViewById(R.id.msgTextView);
        actionButton = (Button) findViewById(R.id.kuaiSuRuJinBtn);
        closeView = findViewById(R.id.closeView);
    }

    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_ffffff_3d3d42));
        messageView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_000000_ffffff));
        actionButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.shape_bg_kuaisurujin));
        actionButton.setTextColor(ThemeManager.getColor(getContext(), R.color.textcolor_yellow_b28550_ffae00));
    }

    /**
     * 展示窗口，以及“移入”的动画
     */
    public void show(CharSequence title, final String actionCode) {
        // The parent must be a HexinBaseLayout, or the cast throws; with no parent, the banner is
        // not shown at all.
        final HexinBaseLayout hexinLayout = (HexinBaseLayout) getParent();
        if (hexinLayout == null) {
            return;
        }
        // The theme is applied again on each show, so a theme change since inflation is picked up.
        applyTheme();
        setVisibility(View.VISIBLE);
        // Both listeners are replaced on each show, so the button always acts on the latest
        // actionCode.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trackCloseClick();
                setVisibility(View.GONE);
            }
        });
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trackConfirmClick();
                setVisibility(View.GONE);
                executeAction(actionCode);
            }
        });
        messageView.setText(title);
        // Assumes the current activity has the title bar container with its right image view;
        // otherwise this throws NullPointerException.
        LinearLayout containerLinearLayout = (LinearLayout) MiddlewareProxy.getUiManager().getActivity().findViewById(R.id.title_bar_right_container);
        View rightImageView = containerLinearLayout.findViewById(R.id.rl_rightImageView);
        int[] location = new int[2];
        rightImageView.getLocationOnScreen(location);//获取按钮的中心、宽高

        // The start is the icon's horizontal centre on screen, but only half its height
        // vertically; for example, an icon at x = 1000, 48 px wide and 48 px tall, gives a start
        // of (1024, 24).
        final float startX = location[0] + rightImageView.getWidth() / 2;
        final float startY = 0 + rightImageView.getHeight() / 2;
        // The end is page_content's left and top inside its parent, not a screen position.
        final float endX = hexinLayout.findViewById(R.id.page_content).getLeft();
        final float endY = hexinLayout.findViewById(R.id.page_content).getTop();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f);
        ValueAnimator translation = new ValueAnimator();
        //这里一定要指定ObjectValues类型为PointF
        translation.setObjectValues(new PointF(startX, startY), new PointF(endX, endY));
        // The evaluator uses the captured start and end values rather than its parameters; these
        // hold the same points, so the result is a straight linear move.
        translation.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                point.x = startX + (endX - startX) * fraction;
                point.y = startY + (endY - startY) * fraction;
                return point;
            }
        });
        translation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                ViewHelper.setX(KuaiSuRuJinView.this, p.x);
                ViewHelper.setY(KuaiSuRuJinView.this, p.y);
            }
        });
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, translation, alpha);
        animatorSet.setDuration(1500);
        //先加速再减速
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The drawing cache is off while the animation runs and back on only when it ends;
                // a cancel leaves it off.
                KuaiSuRuJinView.this.setAnimationCacheEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                KuaiSuRuJinView.this.setAnimationCacheEnabled(true);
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

    public void hide() {
        setVisibility(View.GONE);
    }


    private void trackConfirmClick() {
        BehaviorTracker.logRecordFlag("ksrujin", new CbasJumpPageModel("12021"), true);
    }

    private void trackCloseClick() {
        BehaviorTracker.logPageToggle("ksguanbi", true);
    }

    /**
     * The payload is wrapped in ActionArgs and run through MiddlewareProxy as a
     * PriorityStockAction.
     */
    protected void executeAction(String payload) {

        ActionRequest actionRequest = new PriorityStockAction(1, 12020, 12021);
        actionRequest.setRequestParams(new ActionArgs(0, payload));
        MiddlewareProxy.executorAction(actionRequest);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so taps on the banner never reach the views beneath
        // it.
        return true;
    }
}
