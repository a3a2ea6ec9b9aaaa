/*
 * Shows a progress bar over a Browser while a page loads. The Browser reports page start and
 * progress through OnPageStateListener. On start the bar is reset and shown, and forward progress
 * is animated. Reaching 100 fades the bar out while pushing it to full. A task posted on each
 * start hides the bar after 3 seconds if the page has passed 10% by then. fadeAnimator is kept so
 * a new page start can cancel a fade still running.
 */
package com.evtanix.android.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;

public class ProgressBrowser extends RelativeLayout implements Browser.OnPageStateListener {

	private Context context;
	private ProgressBar progressBar;
	private Browser browser;
	private ObjectAnimator fadeAnimator;
	
	/**
	 * Progress the browser must exceed for the 3-second timeout to hide the bar; at or below it
	 * the bar stays until progress reaches 100.
	 */
	final private int progressThreshold = 10;

	public ProgressBrowser(Context context) {
		super(context);
		this.context = context;
	}

	public ProgressBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		browser = (Browser) this.findViewById(R.id.browser);
		browser.setOnPageStateListener(this);
	}

	@Override
	public void onPageStarted() {
		// Cancelling a running fade still runs its onAnimationEnd, which hides the bar, so the
		// check below then resets and shows it again.
		if (fadeAnimator != null) {
			fadeAnimator.cancel();
		}
		if ( progressBar.getVisibility() != View.VISIBLE){
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setAlpha(1f);
		}
		// Removing first keeps a single pending timeout, restarted from each page start.
		removeCallbacks(hideProgressTask );
		postDelayed(hideProgressTask, 3000);
	}

	/**
	 * 3s后还没结束，自动消失
	 */
	private Runnable hideProgressTask  = new Runnable(){

		@Override
		public void run() {
			if( browser == null ){
				return;
			}
			if ( browser.getProgress() > progressThreshold ){
				hideProgress(browser.getProgress());
			}
		}
		
	};

	@Override
	public void onProgressChanged(WebView view, final int newProgress) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			return;
		}
		int currentProgress = progressBar.getProgress();
		// Progress only moves forward; e.g. with the bar at 40, a report of 30 or 40 does nothing.
		if (currentProgress < newProgress) {
			// 100 sets the bar to full and starts the fade instead of animating.
			if (newProgress == 100) {
				progressBar.setProgress(newProgress);
				hideProgress(newProgress);
			} else {
				animateProgress(currentProgress, newProgress);
			}
		}
	}

	private void animateProgress(int startProgress, int endProgress) {
		ObjectAnimator progressAnimation = ObjectAnimator.ofInt(progressBar,
				"progress", startProgress, endProgress);
		progressAnimation.setDuration(300);
		progressAnimation.setInterpolator(new DecelerateInterpolator());
		progressAnimation.start();
	}

	@Override
	public void onPageFinished() {
	}

	private void hideProgress(int progress) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			return;
		}
		removeCallbacks(hideProgressTask);
		fadeOutProgress(progress);
	}

	@TargetApi(12)
	private void fadeOutProgress(final int progress) {
		ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(progressBar,
				"alpha", 1f, 0f);
		progressAnimation.setDuration(300);
		progressAnimation.setInterpolator(new DecelerateInterpolator());
		progressAnimation
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(
							ValueAnimator animation) {
						float factor = animation.getAnimatedFraction();
						// Pushes the bar from the given progress toward 100 as it fades; e.g. from
						// 60 at fraction 0.5 it shows 60 + 40 * 0.5 = 80.
						progressBar.setProgress((int) (progress + (100 - progress) * factor));
					}
				});
		fadeAnimator = progressAnimation;
		progressAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Once hidden, onProgressChanged returns early until the next onPageStarted shows
				// the bar.
				progressBar.setVisibility(View.GONE);
			}
		});
		progressAnimation.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending timeout so it does not run after the view leaves the window.
		removeCallbacks(hideProgressTask);
	}
}
