/*
 * Full-screen opening overlay for the home page: parseParam sets its type, link and enable flag,
 * and onForeground decides whether to show the image. When shown, it stays up for a delay read
 * from MiddlewareProxy and then plays a half-second zoom-and-fade. At the end of the animation it
 * clears the image and, through onRemove, asks the hosting TabActivity to drop it. A tap on an
 * enabled overlay that has a link opens the link and hides the overlay at once.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.TabActivity;
import com.evtanix.android.futures.R;

import unnamed.ActionArgs;
import unnamed.ClientHtmlJump;
import unnamed.ComponentLifecycle;
import unnamed.KaipingParam;

public class FirstpageKaiping extends RelativeLayout implements ComponentLifecycle {

    public FirstpageKaiping(Context context) {
        super(context);
    }

    public FirstpageKaiping(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstpageKaiping(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ImageView mContentView;

    /**
     * Set only by parseParam. While it is false, taps on the overlay are consumed but do nothing.
     */
    private boolean mEnableFlag = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = (ImageView) findViewById(R.id.content);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //消费事件; an opening ad (enabled) opens its link in the browser, and the overlay goes
                if (mEnableFlag && !TextUtils.isEmpty(mJumpUrl)) {
                    ClientHtmlJump.openUrl(mJumpUrl, mTitle, 2804);
                    // Passing false hides the overlay at once and restores the status bar, with no
                    // dismiss animation.
                    updateForegroundState(false);
                }
            }
        });
    }

    public int OnNotifyProcess(String value) {
        return 0;
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs param) {

    }

    @Override
    public void onActivity() {

    }

    /**
     * Starts true, so isInAnimation reports the overlay as busy before onForeground runs. It is
     * set by updateForegroundState and cleared when the dismiss animation ends.
     */
    private boolean inAnimation = true;

    private boolean mShown = false;

    @Override
    public void onForeground() {
        // Only type 100 makes the image visible. For any other type, mShown keeps its earlier
        // value, which starts false, so the overlay is hidden right away.
        if (mType == 100) {
            mContentView.setVisibility(View.VISIBLE);
            mShown = true;
        }
        updateForegroundState(mShown);
    }

    @Override
    public void onBackground() {

    }

    private void updateForegroundState(boolean enterAnimation) {
        inAnimation = enterAnimation;
        long delay = MiddlewareProxy.getDelayWaitFirstpageNodecreate();
        if (enterAnimation) {
            setVisibility(View.VISIBLE);
            // The dismiss animation is posted on the view's message queue after the delay, so the
            // overlay stays up for that long first.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    playDismissAnimation();
                }
            }, delay);
        } else {
            MiddlewareProxy.resetStatusTranslucentForFirstpage();
            setVisibility(View.GONE);
        }
    }

    private void playDismissAnimation() {
        // Scales from 1.0 to 1.5 around the view's centre while fading from opaque to transparent,
        // both over 500 ms. fillAfter holds the last, invisible frame until the view is set GONE.
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The activity's base background is shown behind the fading overlay at the start
                // of the animation and hidden again at its end.
                showActivityBackground();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the image and clears it to release its drawable, restores the status bar
                // and hides the background, and only then calls onRemove.
                inAnimation = false;
                mContentView.setVisibility(View.GONE);
                clearImage(mContentView);
                MiddlewareProxy.resetStatusTranslucentForFirstpage();
                hideActivityBackground();
                onRemove();
            }
        });
        startAnimation(animationSet);

    }

    public boolean isInAnimation() {
        return inAnimation;
    }

    public void setIsInAnimation(boolean flag) {
        inAnimation = flag;
    }

    private void clearImage(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void onRemove() {
        setVisibility(View.GONE);
        resetParams();
        Context mContext = getContext();
        // Only a TabActivity host is told to clear the overlay; with any other context the overlay
        // is just hidden.
        if (mContext instanceof TabActivity) {
            ((TabActivity) mContext).clearKaiping();
        }
    }

    private void showActivityBackground() {
        Context mContext = MiddlewareProxy.getCurrentActivity();
        if (mContext instanceof TabActivity) {
            ((TabActivity) mContext).setHexinBaseLayoutBg();
        }
    }

    private void hideActivityBackground() {
        Context mContext = MiddlewareProxy.getCurrentActivity();
        if (mContext instanceof TabActivity) {
            ((TabActivity) mContext).setHexinBaseLayoutBgGone();
        }
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    private int mType;
    private String mParamValue;
    private String mJumpUrl;
    private String mTitle;

    public void parseParam(KaipingParam param) {
        if (param != null) {
            mType = param.type;
            mParamValue = param.paramValue;
            mEnableFlag = param.enableFlag;
            mJumpUrl = param.jumpUrl;
            mTitle = param.title;
        } else {
            resetParams();
        }
    }

    /**
     * Leaves mJumpUrl and mTitle in place, but with mEnableFlag false the click handler ignores
     * them. mType -1 keeps onForeground from showing the image.
     */
    private void resetParams() {
        mType = -1;
        mParamValue = null;
        mEnableFlag = false;
    }
}
